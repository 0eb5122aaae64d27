/*
 * Builds a search request for the term, tagged with the language from the app's client info.
 */
package unnamed;

public final class SearchRequest extends SessionRequest {

	public SearchRequest(String term) {
		ArchiveEntry clientInfo = App.getInstance().getClientInfo();
		addParam("cmd", "search");
		addParam("what", term);
		addParam("language", clientInfo.getLanguage());
	}

}
