package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/**
 * The Wikipedia search screens (DashboardScreen; DashboardScreen2 in EuskaltelWikipediaTest). Each run is
 * a JVM of its own (Phone.twice); the second, on the same record stores, is the "next start", with
 * support_multi_language=false (a config.conf first on its class path).
 */
public class WikipediaTest {
	@Test public void wikipedia() throws Exception { site("CMidletWikipedia"); }

	static void site(String midlet) throws Exception {
		File home = Phone.home(), conf = new File(home, "conf");
		conf.mkdir();
		// String.replace changes nothing unless the base config holds exactly
		// "support_multi_language=true", and then the second run keeps the language item.
		Files.write(new File(conf, "config.conf").toPath(), Phone.config().replace("support_multi_language=true", "support_multi_language=false").getBytes("UTF-8"));
		Phone.twice(WikipediaTest.class, midlet, home, conf + File.pathSeparator);
	}

	/** Waits for a search screen other than old (back from the viewer makes a new one). */
	static EditField dashboard(final Object old) throws Exception {
		// Compared by identity: null accepts any search screen, a screen object waits for a newer
		// one.
		Phone.waitFor("the search screen", () -> Phone.screen() != old && (Phone.screen() instanceof DashboardScreen || Phone.screen() instanceof DashboardScreen2)
				&& Phone.field("searchField") != null);
		Thread.sleep(500);
		return (EditField) Phone.field("searchField");
	}

	/** The options menu. */
	static ResultList list() throws Exception {
		// DashboardScreen names its options menu "menuList", DashboardScreen2 "optionsList".
		return (ResultList) Phone.field(Phone.screen() instanceof DashboardScreen ? "menuList" : "optionsList");
	}

	static void run(boolean next) throws Exception {
		EditField field = dashboard(null);
		ArchiveEntry state = App.getInstance().getClientInfo();
		if (next) { // the last search and its language came back; no language item: Exit is the only one
			assertEquals("bilbao", field.getText());
			// The first run switched away from the language it started with, which this takes to
			// be the app language.
			assertEquals("es".equals(App.getInstance().getLanguage()) ? "en" : "es", state.getLanguage());
			Phone.key(Phone.LEFT_SOFT);
			// Without multi-language support the menu holds Exit alone, so FIRE chooses it.
			assertEquals(1, list().getItemCount());
			Phone.key(Phone.FIRE);
			Phone.waitFor("the MIDlet to end", () -> ServiceLocator.getPainter() == null);
			return;
		}
		Object screen = Phone.screen();
		// Later request indexes count from here, so requests sent during start-up don't matter.
		int sent = Phone.server.requests.size();
		// an empty query sends nothing and the screen stays
		Phone.type("", Phone.text("_search_txt"));
		Thread.sleep(500);
		assertEquals(sent, Phone.server.requests.size());
		assertEquals(screen, Phone.screen());
		assertEquals(MidletContext.getMidlet().controller, Phone.current());
		// the search language from the options menu
		Phone.key(Phone.LEFT_SOFT);
		Phone.choose(list(), Phone.text("_change_language_txt"));
		// Picks whichever of es and en is not current, so the change can be seen.
		String language = "es".equals(state.getLanguage()) ? "en" : "es";
		Phone.choose((ResultList) Phone.field("languageList"), App.getInstance().findLanguageName(language));
		assertEquals(language, state.getLanguage());
		// search: the results page, back to the search screen, which reads the last search again
		Phone.type("bilbao", Phone.text("_search_txt"));
		Map request = Phone.request(sent + 1);
		assertEquals("search bilbao " + language, request.get("cmd") + " " + request.get("what") + " " + request.get("language"));
		Phone.page("bilbao");
		Phone.key(Phone.LEFT_SOFT);
		assertEquals("bilbao", dashboard(screen).getText());
		assertEquals(language, state.getLanguage());
		// search again (fire) and open a result
		Phone.key(Phone.FIRE);
		assertEquals("bilbao", Phone.request(sent + 2).get("what"));
		Phone.page("bilbao");
		Phone.down(() -> Phone.selected() instanceof LabelEntry && ((LabelEntry) Phone.selected()).getUrl().equals("wiki-bilbao"));
		Phone.key(Phone.FIRE);
		assertEquals("open wiki-bilbao", Phone.request(sent + 3).get("cmd") + " " + Phone.request(sent + 3).get("url"));
		Phone.page("Bilbao");
		// back, and Exit from the menu
		Phone.key(Phone.LEFT_SOFT);
		dashboard(null);
		Phone.key(Phone.LEFT_SOFT);
		Phone.choose(list(), Phone.text("_exit_app_txt"));
		Phone.waitFor("the MIDlet to end", () -> ServiceLocator.getPainter() == null);
	}
}
