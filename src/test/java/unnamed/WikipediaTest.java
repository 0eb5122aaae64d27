package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * The Wikipedia search screens (DashboardScreen; DashboardScreen2 in EuskaltelWikipediaTest). Each run is
 * a JVM of its own (main below); the second, on the same record stores, is the "next start", with
 * support_multi_language=false (a config.conf first on its class path).
 */
public class WikipediaTest {
	@Test public void wikipedia() throws Exception { site("CMidletWikipedia"); }

	static void site(String midlet) throws Exception {
		File home = Files.createTempDirectory("wiki-rms").toFile(), conf = new File(home, "conf");
		conf.mkdir();
		String config = new String(Files.readAllBytes(new File(Phone.class.getResource("/config.conf").toURI()).toPath()), "UTF-8");
		Files.write(new File(conf, "config.conf").toPath(), config.replace("support_multi_language=true", "support_multi_language=false").getBytes("UTF-8"));
		for (String cp : new String[] {"", conf + File.pathSeparator}) {
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
					"-Djava.awt.headless=true", "-cp", cp + System.getProperty("java.class.path"), WikipediaTest.class.getName(), midlet);
			Process p = pb.redirectErrorStream(true).start();
			String out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(midlet + (cp.isEmpty() ? " jobs" : " next start") + ":\n" + out, p.waitFor() == 0 && out.contains("WIKI OK"));
		}
	}

	public static void main(String[] args) {
		try {
			run(args[0]);
			System.out.println("WIKI OK");
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
	}

	static Object screen() throws Exception {
		return App.getInstance() == null ? null : get(App.getInstance(), App.class, "currentScreen");
	}

	static Object get(String name) throws Exception {
		Object screen = screen();
		return get(screen, screen.getClass(), name);
	}

	static Object get(Object o, Class c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits for a search screen other than old (back from the viewer makes a new one). */
	static EditField dashboard(final Object old) throws Exception {
		Phone.waitFor("the search screen", () -> screen() != old && (screen() instanceof DashboardScreen || screen() instanceof DashboardScreen2)
				&& get("searchField") != null);
		Thread.sleep(500);
		return (EditField) get("searchField");
	}

	/** The query typed in the native TextBox (a keypad key on the field opens it), then its Search. */
	static void search(String text) throws Exception {
		Phone.key('1');
		((TextBox) Phone.current()).setString(text);
		Phone.command((String) App.getInstance().getStringTable().get("_search_txt"));
	}

	/** In the shown list, down to the item with this title, then fire. */
	static void menu(String list, String title) throws Exception {
		ResultList l = (ResultList) get(list);
		for (int i = 0; i < 3 && !((ResultItem) l.getItem(l.getSelectedIndex()).getScreen().findByClass(ResultItem.class)).getTitle().equals(title); i++) Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
	}

	/** Waits until the viewer has read the whole page with this title. */
	static void page(String title) throws Exception {
		Phone.waitFor(title, () -> screen() instanceof TweetComposer && get("player") == null && TextFlowLayout.getContent() != null
				&& title.equals(TextFlowLayout.getContent().getName()));
		Thread.sleep(300);
	}

	static String list() throws Exception {
		return screen() instanceof DashboardScreen ? "menuList" : "optionsList";
	}

	static void run(String midlet) throws Exception {
		boolean next = new File(System.getProperty("user.home"), ".microemulator").isDirectory();
		Phone.server = new stubserver.StubServer(new File("stubs/server/pages"));
		Phone.server.start(Phone.PORT);
		new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "Platform.J2ME.Midlet." + midlet})).start();
		EditField field = dashboard(null);
		ArchiveEntry state = App.getInstance().getGameState();
		if (next) { // the last search and its language came back; no language item: Exit is the only one
			assertEquals("bilbao", field.getText());
			assertEquals("es".equals(App.getInstance().getLanguage()) ? "en" : "es", state.getCaption());
			Phone.key(Phone.LEFT_SOFT);
			assertEquals(1, ((ResultList) get(list())).getItemCount());
			Phone.key(Phone.FIRE);
			Phone.waitFor("the MIDlet to end", () -> ServiceLocator.getPainter() == null);
			return;
		}
		Object screen = screen();
		int sent = Phone.server.requests.size();
		// an empty query sends nothing and the screen stays
		search("");
		Thread.sleep(500);
		assertEquals(sent, Phone.server.requests.size());
		assertEquals(screen, screen());
		assertEquals(MidletContext.getMidlet().controller, Phone.current());
		// the search language from the options menu
		Phone.key(Phone.LEFT_SOFT);
		menu(list(), (String) App.getInstance().getStringTable().get("_change_language_txt"));
		String language = "es".equals(state.getCaption()) ? "en" : "es";
		menu("languageList", App.getInstance().findLanguageKey(language));
		assertEquals(language, state.getCaption());
		// search: the results page, back to the search screen, which reads the last search again
		search("bilbao");
		Map request = Phone.request(sent + 1);
		assertEquals("search bilbao " + language, request.get("cmd") + " " + request.get("what") + " " + request.get("language"));
		page("bilbao");
		Phone.key(Phone.LEFT_SOFT);
		assertEquals("bilbao", dashboard(screen).getText());
		assertEquals(language, state.getCaption());
		// search again (fire) and open a result
		Phone.key(Phone.FIRE);
		assertEquals("bilbao", Phone.request(sent + 2).get("what"));
		page("bilbao");
		for (int i = 0; i < 9 && !(App.getInstance().getNavigator().getSelectedItem() instanceof LabelEntry
				&& ((LabelEntry) App.getInstance().getNavigator().getSelectedItem()).getLabel().equals("wiki-bilbao")); i++) Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertEquals("open wiki-bilbao", Phone.request(sent + 3).get("cmd") + " " + Phone.request(sent + 3).get("url"));
		page("Bilbao");
		// back, and Exit from the menu
		Phone.key(Phone.LEFT_SOFT);
		dashboard(null);
		Phone.key(Phone.LEFT_SOFT);
		menu(list(), (String) App.getInstance().getStringTable().get("_exit_app_txt"));
		Phone.waitFor("the MIDlet to end", () -> ServiceLocator.getPainter() == null);
	}
}
