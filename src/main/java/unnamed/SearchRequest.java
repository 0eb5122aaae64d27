package unnamed;

public final class SearchRequest extends SessionRequest {

	public SearchRequest(String term) {
		App app = App.getInstance();
		ArchiveEntry caption = app.getClientInfo();
		addParam("cmd", "search");
		addParam("what", term);
		addParam("language", caption.getLanguage());
	}

}
