package unnamed;

/** Link container (tag 15): a server command (its commandId) with its fields, sent as a CommandRequest. */
public final class MultiChoice extends BaseContainer {
	private String commandId;
	private String[] keys;
	private String[] values;

	/**
	 * keys[i] pairs with values[i]. The arrays are kept as given, not copied.
	 */
	public MultiChoice(String commandId, String[] keys, String[] values) {
		this.commandId = commandId;
		this.keys = keys;
		this.values = values;
	}

	public final String getCommandId() {
		return commandId;
	}

	public final String[] getKeys() {
		return keys;
	}

	public final String[] getValues() {
		return values;
	}
}
