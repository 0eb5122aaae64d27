/*
 * Builds a command request for the given id, then adds each names[i]=values[i] pair, so values
 * must be at least as long as names.
 */
package unnamed;

public final class CommandRequest extends SessionRequest {

	public CommandRequest(String id, String[] names, String[] values) {
		addParam("cmd", "cmd");
		addParam("cn", id);
		for (int i = 0; i < names.length; i++) {
			addParam(names[i], values[i]);
		}
	}

}
