package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.StubServer;

/** The page viewer (TweetComposer) on Deia's pages from the stand-in server, worked with keys; the steps go on from one another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerTest {
	/** The flow holds runs, the image (its line ended before the rule), the rule and the framed block (no list hides them), each run wrapped to the screen's width. */
	@Test
	public void a_openTheFrontPageAndReadIt() throws Exception {
		Phone.start("CMidletDeia");
		assertEquals("deia.com", Phone.request(2).get("url"));
		TextFlowBox front = page("Deia");
		// No owner: the front page is not a list row.
		assertNull(front.getOwner());
		Vector items = new Vector();
		collect(front.getChildren(), items);
		// kinds is a bit mask: 1 a run, 2 a GridPoint, 4 a ClearLineBreak, 8 a 96-wide icon
		// followed by a PlaceholderScreen. All four together make 15.
		int kinds = 0, width = ServiceLocator.getPainter().getWidth();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			kinds |= item instanceof ResultItem ? 1 : item instanceof GridPoint ? 2 : item instanceof ClearLineBreak ? 4 : 0;
			if (item instanceof Icon && ((Icon) item).getWidth() == 96 && items.elementAt(i + 1) instanceof PlaceholderScreen) kinds |= 8;
			short[] lines = item instanceof ResultItem ? ((ResultItem) item).getLineMetrics().getLineWidths() : null;
			// Strictly narrower than the screen.
			for (int l = 0; lines != null && l < lines.length; l++) assertTrue("line fits", lines[l] < width);
		}
		assertEquals(15, kinds);
	}

	@Test
	public void b_followAUrlAndBackToTheSameScrollPosition() throws Exception {
		select(LabelEntry.class, "deia-athletic");
		Thread.sleep(1000);   // the scroll the keys started
		// The position is saved before leaving, for the check after back.
		int position = App.getInstance().getPageScroll().getPosition();
		Phone.key(Phone.FIRE);
		assertEquals("deia-athletic", Phone.request(3).get("url"));
		page("Athletic 2 - 1");
		select(PlaceholderForm.class, null);
		assertEquals("its back: link says that it leaves Deia", Phone.text("_exit_txt"), ((ResultItem) Phone.selected().getChildren().findByClass(ResultItem.class)).getText());
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("deia.com", Phone.request(4).get("url"));
		page("Deia");
		// Back restores the scroll position.
		assertEquals(position, App.getInstance().getPageScroll().getPosition());
	}

	/** Another page of the document: a list whose rows show their icon; a row followed and back twice. */
	@Test
	public void c_aListPageOfTheSameDocumentAndBackWithItsSelection() throws Exception {
		// The IdValueEntry with page id 3.
		select(IdValueEntry.class, new Integer(3));
		Phone.key(Phone.FIRE);
		ResultList list = page("Headlines").getOwner();
		assertTrue(list.isVisible() && list.getItemCount() == 3 && list.getItem(0).getIcon() != null);
		Phone.key(Phone.DOWN);
		assertEquals(1, list.getSelectedIndex());
		Phone.key(Phone.FIRE);
		assertEquals("elcorreo-metro", Phone.request(5).get("url"));
		page("Metro Bilbao: new station");
		Phone.key(Phone.RIGHT_SOFT);
		// Back keeps the row that was selected.
		assertEquals("the row selected before", 1, page("Headlines").getOwner().getSelectedIndex());
		Phone.key(Phone.RIGHT_SOFT);
		page("Deia");
		// The last back, to a page of the same document, adds no request.
		assertEquals("no request for a page of the same document", 6, Phone.server.requests.size());
	}

	@Test
	public void d_anSmsLinkSendsTheBodyToTheNumberThroughThePhonesRadio() throws Exception {
		select(StringPair.class, null);
		Phone.key(Phone.FIRE);
		// Read by reflection, since the class is looked up by name.
		Vector sent = (Vector) Class.forName("org.microemu.cldc.sms.Connection").getField("SENT").get(null);
		TextMessage sms = (TextMessage) sent.lastElement();
		assertEquals("sms://+34600111222 DEIA ALTA", sms.getAddress() + " " + sms.getPayloadText());
	}

	@Test
	public void e_cancelOnTheBackSoftKeyStopsALoadingPageAndThePageShownStays() throws Exception {
		select(LabelEntry.class, "slow/deia-athletic");
		Phone.key(Phone.FIRE);
		// Waiting only for the request to arrive, the page is still loading.
		Phone.request(7);
		assertEquals("Cancel", softKey().getText());
		Phone.key(Phone.RIGHT_SOFT);
		// Waits longer than the slow page takes, so an answer that arrived late would have shown.
		Thread.sleep(StubServer.SLOW_MS + 1500);
		assertEquals("Deia", TextFlowLayout.getContent().getName());
	}

	/** Back from the error page asks a restarted server (the session expired): Deia registers and opens again, and the error page is not left to go back to. */
	@Test
	public void f_anHttpErrorShowsTheErrorPageAndBackReturnsToThePage() throws Exception {
		select(LabelEntry.class, "http-error/deia-archive");
		Phone.key(Phone.FIRE);
		errorPage("Not Found");
		// The new server forgets the session and restarts its request count, so the next back is
		// its request 3.
		Phone.serve();
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("deia.com", Phone.request(3).get("url"));
		page("Deia");
		Phone.key(Phone.RIGHT_SOFT);
		// The error page was not kept to go back to.
		assertEquals(0, App.getInstance().getBackHistory().size());
	}

	@Test
	public void g_aCommandLinkSendsItsFieldsToTheServer() throws Exception {
		select(MultiChoice.class, null);
		Phone.key(Phone.FIRE);
		// Request 4 on the server started above.
		Map cmd = Phone.request(4);
		assertEquals("poll|athletic|yes", cmd.get("cn") + "|" + cmd.get("question") + "|" + cmd.get("answer"));
		page("poll");
	}

	@Test
	public void h_aServerErrorRecordShowsTheErrorPage() throws Exception {
		// Starts a url that the server answers with an error record.
		App.getInstance().start(new UrlPostRequest("nowhere", null), -999, 0, false);
		errorPage("Page not found: nowhere");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("poll", Phone.request(6).get("cn"));
		page("poll");
	}

	@Test
	public void i_noConnectionWhenBackAsksTheStoppedServerShowsTheErrorPage() throws Exception {
		// Stopped, so the back request cannot connect.
		Phone.server.stop();
		Phone.key(Phone.RIGHT_SOFT);
		errorPage("Error in the connection. Please try again");
	}

	/** The urls MicroEmulator's headless platformRequest reports: it hands them to its Message listeners. */
	static final Vector<String> platform = new Vector<String>();
	static {
		// Registered when the class loads, before any test. a_then1 expects exactly one entry.
		org.microemu.app.ui.Message.addListener((level, title, text, e) -> { if (text.contains(" URL: ")) platform.add(text); });
	}

	/** (Runs after a_, on the front page.) An external link asks first; cancel keeps the page, accept hands the url to the phone. */
	@Test
	public void a_then1_anExternalLinkAsksThenThePhoneOpensIt() throws Exception {
		// NAME_ASCENDING puts "a_then" after "a_open" and before "b_".
		select(LabeledFlag.class, null);
		// Cancel comes first, then accept. Only accept hands the url to the phone.
		for (String choice : new String[] {Phone.text("_cancel_txt"), Phone.text("_accept_txt")}) {
			Phone.key(Phone.FIRE);
			javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) Phone.current();
			assertEquals(Phone.text("_follow_link_txt") + "|" + Phone.text("_follow_link_message_txt"),
					form.getTitle() + "|" + ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
			Phone.command(choice);
			assertEquals("back on the page", MidletContext.getMidlet().controller, Phone.current());
		}
		// Exactly one url after both choices.
		Phone.waitFor("the url handed to the phone", () -> platform.size() == 1);
		assertTrue(platform.get(0), platform.get(0).endsWith(": http://www.deia.eus"));
		// The page is still Deia and the MIDlet still runs.
		assertTrue("still running", Phone.current() == MidletContext.getMidlet().controller && Phone.page("Deia") != null);
	}

	@Test
	public void a_then2_aPhoneLinkDialsTheNumber() throws Exception {
		select(TextValue2.class, null);
		Phone.key(Phone.FIRE);
		// The second url handed over.
		Phone.waitFor("the call handed to the phone", () -> platform.size() == 2);
		assertTrue(platform.get(1), platform.get(1).endsWith(": tel:+34944599100"));
	}

	/** Deia has no start screen (showExit): on its first page (here i_'s error page, nothing to go back to) Exit ends the MIDlet. */
	@Test
	public void l_exitOnTheFirstPageEndsTheMidlet() throws Exception {
		final javax.microedition.midlet.MIDlet midlet = MidletContext.getMidlet();
		// After i_, the error page is first, with an empty history.
		assertEquals("no page to go back to", 0, App.getInstance().getBackHistory().size());
		assertEquals(Phone.text("_exit_txt"), ((InputField) Phone.field("exitButton")).getText());
		Phone.key(Phone.LEFT_SOFT);
		// The context is gone once the MIDlet is destroyed.
		Phone.waitFor("the MIDlet destroyed", () -> org.microemu.MIDletBridge.getMIDletContext(midlet) == null);
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
	}

	/** Waits for the error page; it shows the message. */
	static void errorPage(String message) throws Exception {
		// The message may appear anywhere in the page's title or runs.
		assertTrue(message, Phone.page("Error!").contains(message));
		assertEquals("shown from its top", 0, App.getInstance().getPageScroll().getPosition());
	}

	/** The left soft key (back, or cancel while a page loads). */
	static InputField softKey() {
		// The InputField with id 30, or null.
		return (InputField) App.getInstance().getLayerManager().getWidgets().stream().filter(w -> w instanceof InputField && ((InputField) w).getId() == 30).findFirst().orElse(null);
	}

	static TextFlowBox page(String name) throws Exception {
		Phone.page(name);
		return TextFlowLayout.getContent();
	}

	/** Presses down (then up) until the selected link is of the class (and has the url label or the page id). */
	static void select(Class kind, Object key) throws Exception {
		// At most 30 downs, then 30 ups. The selection is checked before each press.
		for (int i = 0; i < 60; i++) {
			BaseContainer selected = Phone.selected();
			// key matches a LabelEntry's url or an IdValueEntry's page id. Other kinds take a null
			// key.
			Object value = selected instanceof LabelEntry ? (Object) ((LabelEntry) selected).getUrl()
					: selected instanceof IdValueEntry ? new Integer(((IdValueEntry) selected).getValue().pageId) : null;
			if (kind.isInstance(selected) && (key == null || key.equals(value))) return;
			Phone.key(i < 30 ? Phone.DOWN : Phone.UP);
		}
		throw new AssertionError("no " + kind.getName() + " " + key);
	}

	static void collect(ObjectList list, Vector into) {
		for (Enumeration e = list.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			into.addElement(item);
			// Depth first: each owner is added before its children.
			if (item instanceof ScreenOwner) collect(((ScreenOwner) item).getChildren(), into);
		}
	}
}
