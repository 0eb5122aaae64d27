package unnamed;

public final class SearchRequest extends SessionRequest {

	public SearchRequest(String term) {
		GameManager app = GameManager.getInstance();
		ArchiveEntry caption = app.getGameState();
		addParam("cmd", "search");
		addParam("what", term);
		addParam("language", caption.getCaption());
	}

}
