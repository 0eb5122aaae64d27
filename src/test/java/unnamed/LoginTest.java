package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The log-in sites' start screen (LoginForm). App is one per JVM, so each site's jobs run in a JVM of
 * their own (Phone.twice: the MIDlet as Phone.start starts it, but with record stores on disk, in a
 * home folder), and a second JVM on the same record stores is the "next start". Both sites are on one
 * phone: the MIDlets of the suite share its record stores.
 */
public class LoginTest {
	@Test public void tuentiThenYoigoOnOnePhone() throws Exception {
		File home = Phone.home();
		// Both runs share one home, so Yoigo starts on the record stores Tuenti left behind.
		Phone.twice(LoginTest.class, "CMidletTuenti", home, "");
		Phone.twice(LoginTest.class, "CMidletYoigo", home, "");
	}

	/**
	 * next is false on the first start and true in the second JVM.
	 */
	static void run(boolean next) throws Exception {
		Phone.waitFor("LoginForm", () -> Phone.screen() instanceof LoginForm);
		Thread.sleep(500);
		LayerManager lm = App.getInstance().getLayerManager();
		EditField email = (EditField) Phone.field("emailField"), password = (EditField) Phone.field("passwordField");
		if (next) { // remembered: the fields hold what the site's last log-in stored
			assertEquals("miren@example.com", email.getText());
			assertEquals("bizkaia", password.getText());
			return;
		}
		assertEquals("no other site's account", "", email.getText());
		// Requests are counted from here: sent + 1 is the wrong password, and sent + 2 is the
		// right one.
		int sent = Phone.server.requests.size();
		// empty e-mail: the password's Ok sends nothing and the focus goes to the empty e-mail field
		Phone.key(Phone.DOWN);
		assertEquals("down: focus to the password", password, lm.getActiveLayer());
		Phone.type("bizkaia", "Ok");
		Thread.sleep(500);
		// A password with an empty e-mail must not reach the server.
		assertEquals("nothing sent", sent, Phone.server.requests.size());
		assertEquals("focus to the empty field", email, lm.getActiveLayer());
		// wrong password: the error page with the server's message
		Phone.type("miren@example.com", "Ok");
		assertEquals("miren@example.com", email.getText());
		Phone.key(Phone.DOWN);
		Phone.type("wrong", "Ok");
		assertEquals("login", Phone.request(sent + 1).get("cmd"));
		assertEquals("wrong", Phone.request(sent + 1).get("pwd"));
		String error = Phone.page("Error!");
		assertTrue(error, error.contains(Phone.text("_bad_user_pwd_txt")));
		// back to the form (left soft key), up and down between the fields, the right password
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("LoginForm after the error page", () -> Phone.screen() instanceof LoginForm);
		Thread.sleep(300);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.UP);
		assertEquals("up: focus to the e-mail", Phone.field("emailField"), lm.getActiveLayer());
		Phone.key(Phone.DOWN);
		Phone.type("bizkaia", "Ok");
		assertEquals("bizkaia", Phone.request(sent + 2).get("pwd"));
		assertEquals("miren@example.com", Phone.request(sent + 2).get("usr"));
		String user = Phone.page("miren@example.com");
		assertTrue(user, user.contains("Weekend photos are up"));
		// LoginForm's widgets have left the LayerManager
		for (Object w : lm.getWidgets()) assertTrue("LoginForm's widget left: " + w, !(((Widget) w).getOwner() instanceof LoginForm));
		// back to the form and Exit (left soft key)
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("LoginForm after the user page", () -> Phone.screen() instanceof LoginForm);
		org.microemu.DisplayAccess display = Phone.display(); // the MIDlet may end before the key is up
		display.keyPressed(Phone.LEFT_SOFT);
		display.keyReleased(Phone.LEFT_SOFT);
		// The MIDlet has ended when there is no screen and no painter left.
		Phone.waitFor("the MIDlet to end", () -> Phone.screen() == null && ServiceLocator.getPainter() == null);
	}
}
