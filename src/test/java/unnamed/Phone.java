package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubserver.StubServer;

/**
 * Test helper: runs one MIDlet of the suite in MicroEmulator's headless mode, in this JVM (each test
 * class gets a JVM of its own), against the stand-in server on the tests' port (the test
 * config.conf), and works it as a user does: keys, pointer, the native screens' commands.
 */
final class Phone {
	/**
	 * Read once, from the test config.conf, so the stub server listens where the MIDlet connects.
	 * The config must contain "server=localhost:<digits>"; otherwise group() throws and the class
	 * fails to load.
	 */
	static final int PORT = port();
	/**
	 * Game keys use negative codes, so they never clash with keypad keys sent as positive
	 * character codes, such as '1' in type().
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;
	static StubServer server;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the stand-in server and the MIDlet (a class name of Platform.J2ME.Midlet), with MicroEmulator's options. */
	static void start(final String midlet, String... options) throws Exception {
		// One server per JVM, kept across starts. A server a test put here itself (never started)
		// is kept and not replaced.
		if (server == null) serve();
		final List<String> args = new ArrayList<String>(Arrays.asList(options));
		// Puts the MIDlet's classes on the system class loader, so MidletContext and App are the
		// classes this code reads; the wait below polls their statics.
		args.add(0, "--usesystemclassloader");
		// The MIDlet class goes last, after all the options.
		args.add("Platform.J2ME.Midlet." + midlet);
		Thread emulator = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(args.toArray(new String[0]));
			}
		};
		// A daemon thread, so the emulator does not keep the JVM alive once the tests end.
		emulator.setDaemon(true);
		emulator.start();
		// start returns only once App has a layer manager, because keys and widgets depend on it.
		waitFor("the MIDlet to start", new Condition() {
			public boolean holds() {
				return MidletContext.getMidlet() != null && App.getInstance() != null && App.getInstance().getLayerManager() != null;
			}
		});
	}

	/** A new stand-in server on the tests' port, in place of the one before. */
	static void serve() {
		// Stops the old server first, since the new one binds the same port.
		if (server != null) server.stop();
		server = new StubServer(new File("stubs/server/pages"));
		server.start(PORT);
	}

	/** The text of the test config.conf. */
	static String config() {
		// The "\A" delimiter makes the whole resource a single token.
		return new java.util.Scanner(Phone.class.getResourceAsStream("/config.conf"), "UTF-8").useDelimiter("\\A").next();
	}

	/** The port of the server that the test config.conf names. */
	private static int port() {
		java.util.regex.Matcher server = java.util.regex.Pattern.compile("server=localhost:(\\d+)").matcher(config());
		server.find();
		return Integer.parseInt(server.group(1));
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// The condition is checked before the deadline is, so a condition that holds at once
		// returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the server has answered n requests; returns the last one's parameters. */
	static java.util.Map request(final int n) throws Exception {
		waitFor(n + " requests", new Condition() {
			public boolean holds() {
				return server.requests.size() >= n;
			}
		});
		// Reaching n requests only means the server has taken them. The pause gives the answer
		// time to reach the MIDlet.
		Thread.sleep(300);
		// Requests are counted from 1, so request(1) is list entry 0.
		return (java.util.Map) server.requests.get(n - 1);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MidletContext.getMidlet()).getDisplayAccess();
	}

	static Displayable current() {
		return Display.getDisplay(MidletContext.getMidlet()).getCurrent();
	}

	/** A key pressed and released, then a pause for the game loop to take it. */
	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(200);
	}

	static void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		Thread.sleep(200);
	}

	/** Chooses the command with this label on the native screen shown now. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		// getDeclaredMethod looks on Displayable itself, so this works whatever subclass the
		// current screen is.
		Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(screen, new Object[0]);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			// The first command whose label matches exactly is the one chosen.
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				Thread.sleep(200);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** A keypad key on the focused field opens the native TextBox; the text is typed there and confirmed. */
	static void type(String text, String ok) throws Exception {
		// The keypad key '1' opens the TextBox. setString then replaces all of its text, so
		// nothing the key typed remains.
		key('1');
		((TextBox) current()).setString(text);
		command(ok);
	}

	/** A text of the string table of the language shown. */
	static String text(String key) {
		return (String) App.getInstance().getStringTable().get(key);
	}

	/** A private field of the object's own class (null for no object). */
	static Object field(Object o, String name) throws Exception {
		// Returning null for no object lets screen() be called before App exists.
		if (o == null) return null;
		// Only fields declared by the runtime class are found. An inherited field throws
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The screen App shows now (null before App is). */
	static Object screen() throws Exception {
		return field(App.getInstance(), "currentScreen");
	}

	/** A private field of the screen App shows now. */
	static Object field(String name) throws Exception {
		return field(screen(), name);
	}

	static BaseContainer selected() {
		return App.getInstance().getNavigator().getSelectedItem();
	}

	/** Presses down until the condition holds (at most 9 times). */
	static void down(Condition until) throws Exception {
		// The condition is checked before each press, so zero presses are made if it already
		// holds. This method does not fail when the condition never holds; the caller's next step
		// does.
		for (int i = 0; i < 9 && !until.holds(); i++) key(DOWN);
	}

	/** The title of a menu's item. */
	static String title(ResultList list, int i) {
		// An item's title is the first ResultItem among its children.
		return ((ResultItem) list.getItem(i).getChildren().findByClass(ResultItem.class)).getText();
	}

	/** Down the menu to the item with this title, then fire. */
	static void choose(final ResultList list, final String title) throws Exception {
		// If no title matches within nine presses, FIRE goes to whatever item is selected then.
		down(() -> title(list, list.getSelectedIndex()).equals(title));
		key(FIRE);
		Thread.sleep(300);
	}

	/** The text runs of the page the viewer shows. */
	static List<String> lines() {
		List<String> lines = new ArrayList<String>();
		// Only the content's direct children are listed. ViewerTest.collect also walks nested
		// owners.
		for (Enumeration e = TextFlowLayout.getContent().getChildren().elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			if (item instanceof ResultItem) lines.add(((ResultItem) item).getText());
		}
		return lines;
	}

	/** Waits until the viewer has read the whole page with this title; returns the title and its text runs. */
	static String page(final String title) throws Exception {
		// A null loader means the load is over. Matching the title keeps the page shown before
		// from counting.
		waitFor(title, () -> screen() instanceof TweetComposer && field("loader") == null && TextFlowLayout.getContent() != null
				&& title.equals(TextFlowLayout.getContent().getName()));
		Thread.sleep(500); // the end of the stream
		String text = title;
		// For example, title "Deia" with runs "a" and "b" gives "Deia|a|b".
		for (String line : lines()) text += "|" + line;
		return text;
	}

	/** A new home folder (user.home) for a JVM of its own. */
	static File home() {
		try {
			// Each call makes a new folder, so runs sharing record stores must share one File.
			return Files.createTempDirectory("moblink-home").toFile();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** A JVM of its own with user.home at home and cp first on the class path, running args (a main class and its args). */
	static ProcessBuilder jvm(File home, String cp, String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Djava.awt.headless=true", "-cp", cp + System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Merges stderr into stdout, so one read captures everything the child prints.
		return new ProcessBuilder(command).redirectErrorStream(true);
	}

	/**
	 * The test class's run(next) in JVMs of its own (main below), on record stores in files under home:
	 * the jobs, then the next start on the same record stores (with cp first on its class path).
	 */
	static void twice(Class test, String midlet, File home, String cp) throws Exception {
		for (String run : new String[] {"jobs", "next start"}) {
			// Both runs use the same home, so the record stores written in "jobs" are there for
			// "next start". Only the second run gets cp.
			Process p = jvm(home, run.equals("jobs") ? "" : cp, Phone.class.getName(), test.getName(), midlet, run).start();
			// The output is read to its end before waitFor, so the child never blocks on a full
			// pipe.
			String out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			// The run passes only with exit code 0 and the marker printed by main.
			if (p.waitFor() != 0 || !out.contains("RUN OK")) throw new AssertionError(midlet + " " + run + ":\n" + out);
		}
	}

	/** A JVM of twice: starts the MIDlet args[1], then runs args[0].run(next: args[2] is the next start). */
	public static void main(String[] args) {
		try {
			boolean next = args[2].equals("next start");
			// File record stores go under user.home, which jvm sets, so they outlive this JVM.
			start(args[1], "--rms", "file");
			// run must be static and take a boolean; it is invoked with no instance.
			Class.forName(args[0]).getDeclaredMethod("run", boolean.class).invoke(null, next);
			System.out.println("RUN OK");
			// exit ends the JVM whatever threads the MIDlet left running.
			System.exit(0);
		} catch (Throwable e) {
			(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
			System.exit(1);
		}
	}
}
