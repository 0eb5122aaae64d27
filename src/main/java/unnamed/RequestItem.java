package unnamed;

public final class RequestItem extends IdComponent implements ScreenOwner {

	private SessionRequest request;
	private String title;
	private ObjectList cache;
	private TextFlowBox listener;
	private byte type;

	public RequestItem(int id, SessionRequest request, String title, byte type) {
		super(id);
		releaseCache();
		this.request = request;
		this.title = title;
		cache = new ObjectList(true);
		this.type = type;
	}

	public final String getTitle() {
		return title;
	}

	public final SessionRequest getRequest() {
		return request;
	}

	public final void releaseCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}

	public final ObjectList getChildren() {
		return cache;
	}

	public final void setListener(TextFlowBox listener) {
		if (listener == null || cache.getById(listener.getComponentId()) != null) {
			this.listener = listener;
		}
	}

	public final TextFlowBox getListener() {
		return listener;
	}

	public final int getType() {
		return type;
	}

	public final void finish() {}

}
