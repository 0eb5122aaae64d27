package unnamed;

/** Link container (tag 10): sends an SMS with the given body to the given address. */
public final class StringPair extends BaseContainer {
	private String address;
	private String body;

	public StringPair(String address, String body) {
		this.address = address;
		this.body = body;
	}

	public final String getAddress() {
		return address;
	}

	public final String getBody() {
		return body;
	}
}
