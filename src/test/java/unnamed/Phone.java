package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubserver.StubServer;

/**
 * Test helper: runs one MIDlet of the suite in MicroEmulator's headless mode, in this JVM (each test
 * class gets a JVM of its own), against the stand-in server on the tests' port (the test
 * config.conf), and works it as a user does: keys, pointer, the native screens' commands.
 */
final class Phone {
	static final int PORT = port();
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;
	static StubServer server;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the stand-in server and the MIDlet (a class name of Platform.J2ME.Midlet). */
	static void start(final String midlet) throws Exception {
		if (server == null) {
			server = new StubServer(new File("stubs/server/pages"));
			server.start(PORT);
		}
		Thread emulator = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Platform.J2ME.Midlet." + midlet});
			}
		};
		emulator.setDaemon(true);
		emulator.start();
		waitFor("the MIDlet to start", new Condition() {
			public boolean holds() {
				return MidletContext.getMidlet() != null && App.getInstance() != null && App.getInstance().getOutput() != null;
			}
		});
	}

	/** The port of the server that the test config.conf names. */
	private static int port() {
		java.util.Scanner config = new java.util.Scanner(Phone.class.getResourceAsStream("/config.conf"), "UTF-8");
		String text = config.useDelimiter("\\A").next();
		config.close();
		java.util.regex.Matcher server = java.util.regex.Pattern.compile("server=localhost:(\\d+)").matcher(text);
		server.find();
		return Integer.parseInt(server.group(1));
	}

	static void waitFor(String what, Condition condition) throws Exception {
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
		Thread.sleep(300);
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
		Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		commands.setAccessible(true);
		Vector list = (Vector) commands.invoke(screen, new Object[0]);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				Thread.sleep(200);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}
}
