package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * The log-in sites' start screen (LoginForm). App is one per JVM, so each site's jobs run in a JVM of
 * their own (main below: the MIDlet as Phone.start starts it, but with record stores on disk, in a
 * home folder of the site's own), and a second JVM on the same record stores is the "next start".
 */
public class LoginTest {
	@Test public void tuenti() throws Exception { site("CMidletTuenti"); }
	@Test public void facebook() throws Exception { site("CMidletFacebook"); }
	@Test public void euskaltelFacebook() throws Exception { site("CMidletEuskaltelFacebook"); }
	@Test public void euskaltelTuenti() throws Exception { site("CMidletEuskaltelTuenti"); }
	@Test public void yoigo() throws Exception { site("CMidletYoigo"); }

	/** The jobs in one phone, then the next start of the same phone (its record stores kept). */
	static void site(String midlet) throws Exception {
		File home = Files.createTempDirectory("login-rms").toFile();
		for (String run : new String[] {"jobs", "next start"}) {
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
					"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), LoginTest.class.getName(), midlet);
			Process p = pb.redirectErrorStream(true).start();
			String out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(midlet + " " + run + ":\n" + out, p.waitFor() == 0 && out.contains("LOGIN OK"));
		}
	}

	public static void main(String[] args) {
		try {
			run(args[0]);
			System.out.println("LOGIN OK");
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
	}

	static Object get(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object screen() throws Exception {
		return App.getInstance() == null ? null : get(App.getInstance(), App.class, "currentScreen");
	}

	static EditField field(String name) throws Exception {
		return (EditField) get(screen(), LoginForm.class, name);
	}

	/** A keypad key on the focused field opens the native TextBox; the text is typed there and confirmed. */
	static void type(String text) throws Exception {
		Phone.key('5');
		((TextBox) Phone.current()).setString(text);
		Phone.command("Ok");
	}

	/** The text runs of the page the viewer shows, once it is the page with this title. */
	static String page(String title) throws Exception {
		Phone.waitFor("the page " + title, () -> screen() instanceof TweetComposer && TextFlowLayout.getContent() != null
				&& TextFlowLayout.getContent().getName().equals(title));
		Thread.sleep(500); // the end of the stream
		StringBuilder text = new StringBuilder(TextFlowLayout.getContent().getName());
		for (Enumeration e = TextFlowLayout.getContent().getScreen().elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			if (item instanceof ResultItem) text.append('|').append(((ResultItem) item).getTitle());
		}
		return text.toString();
	}

	static void run(String midlet) throws Exception {
		boolean next = new File(System.getProperty("user.home"), ".microemulator").isDirectory();
		Phone.server = new stubserver.StubServer(new File("stubs/server/pages"));
		Phone.server.start(Phone.PORT);
		new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "Platform.J2ME.Midlet." + midlet})).start();
		Phone.waitFor("LoginForm", () -> screen() instanceof LoginForm);
		Thread.sleep(500);
		LayerManager lm = App.getInstance().getOutput();
		EditField email = field("emailField"), password = field("passwordField");
		if (next) { // remembered: the fields hold what the last log-in stored in tuenti.kcf
			assertEquals("miren@example.com", email.getText());
			assertEquals("bizkaia", password.getText());
			return;
		}
		int sent = Phone.server.requests.size();
		// empty e-mail: the password's Ok sends nothing and the focus goes to the empty e-mail field
		Phone.key(Phone.DOWN);
		assertEquals("down: focus to the password", password, lm.getActiveLayer());
		type("bizkaia");
		Thread.sleep(500);
		assertEquals("nothing sent", sent, Phone.server.requests.size());
		assertEquals("focus to the empty field", email, lm.getActiveLayer());
		// wrong password: the error page with the server's message
		type("miren@example.com");
		assertEquals("miren@example.com", email.getText());
		Phone.key(Phone.DOWN);
		type("wrong");
		assertEquals("login", Phone.request(sent + 1).get("cmd"));
		assertEquals("wrong", Phone.request(sent + 1).get("pwd"));
		String error = page("Error!");
		assertTrue(error, error.contains((String) App.getInstance().getStringTable().get("_bad_user_pwd_txt")));
		// back to the form (left soft key), up and down between the fields, the right password
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("LoginForm after the error page", () -> screen() instanceof LoginForm);
		Thread.sleep(300);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.UP);
		assertEquals("up: focus to the e-mail", field("emailField"), lm.getActiveLayer());
		Phone.key(Phone.DOWN);
		type("bizkaia");
		assertEquals("bizkaia", Phone.request(sent + 2).get("pwd"));
		assertEquals("miren@example.com", Phone.request(sent + 2).get("usr"));
		String user = page("miren@example.com");
		assertTrue(user, user.contains("Weekend photos are up"));
		// LoginForm's widgets have left the LayerManager
		for (Object w : lm.getWidgets()) assertTrue("LoginForm's widget left: " + w, !(((Widget) w).getOwner() instanceof LoginForm));
		// back to the form and Exit (left soft key)
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("LoginForm after the user page", () -> screen() instanceof LoginForm);
		org.microemu.DisplayAccess display = Phone.display(); // the MIDlet may end before the key is up
		display.keyPressed(Phone.LEFT_SOFT);
		display.keyReleased(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> screen() == null && ServiceLocator.getPainter() == null);
	}
}
