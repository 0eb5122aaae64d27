package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import stubserver.StubServer;

public class StartTest {
	@Test
	public void withTheServerDownTheStartShowsTheConnectionErrorInItsLanguage() throws Exception {
		// start() serves only when server is null, so nothing listens on the port.
		Phone.server = new StubServer(new File("stubs/server/pages"));   // never started: nothing listens
		Phone.start("CMidletYoigo");
		final App app = App.getInstance();
		Phone.waitFor("the error", () -> "Error en la conexi\u00f3n. Por favor intentelo de nuevo".equals(Phone.field("message")));
		// Spanish is the string table shown before any setLanguage.
		assertEquals("Salir", app.getStringTable().get("_exit_txt"));

		app.setLanguage("en");
		assertEquals("Exit", app.getStringTable().get("_exit_txt"));
		String[] names = app.getLanguageNames();
		// Sorted, so the order getLanguageNames gives does not matter.
		Arrays.sort(names);
		assertEquals(Arrays.asList("English", "Espa\u00f1ol"), Arrays.asList(names));
	}
}
