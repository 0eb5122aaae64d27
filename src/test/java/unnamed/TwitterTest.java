package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** CMidletTwitter's accounts screen as a user works it; the steps go on from one another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwitterTest {
	@Test
	public void a_logInThroughTheTextBoxes() throws Exception {
		Phone.start("CMidletTwitter");
		// Request 2, since the start sends the first.
		logIn("mikel", "txakoli", 2);
		assertTrue(records().containsAll(Arrays.asList("twitter.kcf", "mikel.twa")));
	}

	@Test
	public void b_wrongPasswordShowsTheBadLoginTextAndForgetsTheCredentials() throws Exception {
		// Back from the user's page to the accounts screen.
		back();
		logIn("ane", "wrong", 3);
		assertEquals("Error!", TextFlowLayout.getContent().getName());
		assertTrue(Phone.lines().contains(Phone.text("_bad_user_pwd_txt")));
		// A failed login removes twitter.kcf.
		assertFalse(records().contains("twitter.kcf"));
		back();
		// The field is left empty after the failed login.
		assertEquals("", ((EditField) App.getInstance().getLayerManager().getActiveLayer()).getText());
	}

	@Test
	public void c_choosingASavedAccountLogsInWithIt() throws Exception {
		logIn("ane", "pintxos", 4);
		back();
		Phone.key(Phone.LEFT_SOFT);
		// The saved accounts come first, then language and Exit.
		assertEquals(Arrays.asList("ane", "mikel", "Change language", "Exit"), titles(menu(40)));
		Phone.choose(menu(40), "mikel");
		// The saved password is sent; nothing is typed.
		Map login = Phone.request(5);
		assertEquals("mikel", login.get("usr"));
		assertEquals("txakoli", login.get("pwd"));
	}

	@Test
	public void d_deleteAnAccountThenBackAndSwipeBack() throws Exception {
		back();
		Phone.key(Phone.LEFT_SOFT);
		Phone.down(() -> titles(menu(40)).get(menu(40).getSelectedIndex()).equals("ane"));
		// LEFT_SOFT on a selected account deletes it.
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(Arrays.asList("mikel", "Change language", "Exit"), titles(menu(40)));
		assertFalse(records().contains("ane.twa"));
		// RIGHT_SOFT closes the menu.
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(menu(40).isVisible());
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(menu(40).isVisible());
		// A drag 90 pixels to the left also closes it.
		Phone.display().pointerPressed(150, 100);
		Phone.display().pointerDragged(60, 104);
		Phone.display().pointerReleased(60, 104);
		Thread.sleep(300);
		assertFalse(menu(40).isVisible());
	}

	@Test
	public void e_languageChangesTheScreensTexts() throws Exception {
		Phone.key(Phone.LEFT_SOFT);
		Phone.choose(menu(40), "Change language");
		Phone.choose(menu(50), "Espa\u00f1ol");
		assertEquals(Arrays.asList("mikel", "Cambiar idioma", "Salir"), titles(menu(40)));
		// Widget 35's label changes language with the rest.
		assertEquals("Aceptar", ((InputField) widget(35)).getText());
	}

	/** The harness's MicroEmulator keeps records in memory, so the next start runs in this JVM: what CMidletTwitter does. */
	@Test
	public void f_theNextStartLogsInWithTheSavedCredentials() throws Exception {
		// Pause, a new site start, then start: a next start within this JVM.
		MidletContext.getMidlet().controller.pause();
		Thread.sleep(300);
		App.getInstance().startSite("TWITTER");
		MidletContext.getMidlet().controller.start();
		// The saved credentials go out with nothing typed.
		Map login = Phone.request(6);
		assertEquals(Arrays.asList("login", "mikel", "txakoli"), Arrays.asList(login.get("cmd"), login.get("usr"), login.get("pwd")));
		Phone.waitFor("the user's page", () -> TextFlowLayout.getContent() != null && "mikel".equals(TextFlowLayout.getContent().getName()));
	}

	@Test
	public void g_theAccountsScreenAskedToSaveTheCredentialsLogsInWithThem() throws Exception {
		App.getInstance().setNextScreen(AccountsScreen.class, false, true);
		Map login = Phone.request(7);
		assertEquals(Arrays.asList("login", "mikel", "txakoli"), Arrays.asList(login.get("cmd"), login.get("usr"), login.get("pwd")));
		Phone.waitFor("the user's page", () -> TextFlowLayout.getContent() != null && "mikel".equals(TextFlowLayout.getContent().getName()));
	}

	@Test
	public void h_exitFromTheMenu() throws Exception {
		back();
		Phone.key(Phone.LEFT_SOFT);
		Phone.down(() -> titles(menu(40)).get(menu(40).getSelectedIndex()).equals("Exit"));
		((AccountsScreen) Phone.screen()).onWidgetEvent(40, 10);   // the menu's fire: it ends the MIDlet and returns
		// The painter is null once the MIDlet has ended.
		Phone.waitFor("the MIDlet to end", () -> ServiceLocator.getPainter() == null);
	}

	private static void logIn(String user, String password, int request) throws Exception {
		Phone.waitFor("the accounts screen", () -> App.getInstance().getLayerManager().getActiveLayer() instanceof EditField);
		Phone.type(user, "OK");
		// DOWN moves focus to the password field.
		Phone.key(Phone.DOWN);
		Phone.type(password, "OK");
		Phone.key(Phone.FIRE);
		Map login = Phone.request(request);
		assertEquals(Arrays.asList("login", user, password), Arrays.asList(login.get("cmd"), login.get("usr"), login.get("pwd")));
		// Waits for any page other than OPTIONS.
		Phone.waitFor("the answer", () -> TextFlowLayout.getContent() != null && !"OPTIONS".equals(TextFlowLayout.getContent().getName()));
		// A wrong password shows the "Error!" page, not the user's page.
		if (!password.equals("wrong")) assertEquals(user, TextFlowLayout.getContent().getName());
	}

	/** The viewer's Start key goes back to the accounts screen. */
	private static void back() throws Exception {
		// Widget 20 is an InputField while a page shows and an EditField on the accounts screen.
		Phone.waitFor("the Start key", () -> widget(20) instanceof InputField && widget(20).isVisible());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("the accounts screen", () -> widget(20) instanceof EditField);
	}

	private static Widget widget(int id) {
		// The first widget with the id, or null if there is none.
		for (Object w : App.getInstance().getLayerManager().getWidgets()) if (((Widget) w).getId() == id) return (Widget) w;
		return null;
	}

	private static ResultList menu(int id) {
		return (ResultList) widget(id);
	}

	private static List<String> titles(ResultList list) {
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getItemCount(); i++) titles.add(Phone.title(list, i));
		return titles;
	}

	private static List<String> records() {
		return Arrays.asList(ServiceLocator.getRecordStore().listRecordNames());
	}
}
