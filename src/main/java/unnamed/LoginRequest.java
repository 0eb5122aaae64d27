/*
 * Builds a session request that logs in with the given credentials and asks for a new session.
 */
package unnamed;

public final class LoginRequest extends SessionRequest {

	public LoginRequest(String login, String pass) {
		addParam("cmd", "login");
		addParam("usr", login);
		addParam("init_session", "true");
		addParam("pwd", pass);
	}

}
