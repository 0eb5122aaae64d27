/*
 * An identified item that pairs a session request with a title, a type code and a list of pages,
 * and remembers which listed page is current; ResultList looks up link targets in that list by
 * page id.
 */
package unnamed;

public final class RequestItem extends IdComponent implements ScreenOwner {

	private SessionRequest request;
	private String title;
	private ObjectList pages;
	private TextFlowBox currentPage;
	private byte type;

	public RequestItem(int id, SessionRequest request, String title, byte type) {
		super(id);
		releaseCache();
		this.request = request;
		this.title = title;
		pages = new ObjectList(true);
		this.type = type;
	}

	public final String getTitle() {
		return title;
	}

	public final SessionRequest getRequest() {
		return request;
	}

	/**
	 * Empties the page list and drops it, so getChildren returns null afterwards.
	 */
	public final void releaseCache() {
		if (pages != null) {
			pages.clear();
			pages = null;
		}
	}

	public final ObjectList getChildren() {
		return pages;
	}

	public final void setCurrentPage(TextFlowBox page) {
		// Only null, or a page found in the list by its component id, can become the current page;
		// any other page is ignored.
		if (page == null || pages.getById(page.getComponentId()) != null) {
			this.currentPage = page;
		}
	}

	public final TextFlowBox getCurrentPage() {
		return currentPage;
	}

	public final int getType() {
		return type;
	}

	public final void finish() {}

}
