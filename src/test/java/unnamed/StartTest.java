package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import stubserver.StubServer;

public class StartTest {
	private static Object field(Object owner, String name) throws Exception {
		if (owner == null) return null;
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void withTheServerDownTheStartShowsTheConnectionErrorInItsLanguage() throws Exception {
		Phone.server = new StubServer(new File("stubs/server/pages"));   // never started: nothing listens
		Phone.start("CMidletYoigo");
		final App app = App.getInstance();
		Phone.waitFor("the error", () -> "Error en la conexi\u00f3n. Por favor intentelo de nuevo".equals(field(field(app, "currentScreen"), "message")));
		assertEquals("Salir", app.getStringTable().get("_exit_txt"));

		app.setLanguage("en");
		assertEquals("Exit", app.getStringTable().get("_exit_txt"));
		String[] names = app.getLanguageNames();
		Arrays.sort(names);
		assertEquals(Arrays.asList("English", "Espa\u00f1ol"), Arrays.asList(names));
	}
}
