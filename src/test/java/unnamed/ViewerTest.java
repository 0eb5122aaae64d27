package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import stubserver.StubServer;

/** The page viewer (TweetComposer) on Deia's pages from the stand-in server, worked with keys. */
public class ViewerTest {
	@Test
	public void openReadFollowAndGoBack() throws Exception {
		Phone.start("CMidletDeia");
		assertEquals("deia.com", Phone.request(2).get("url"));
		TextFlowBox front = page("Deia");

		// read: the flow holds runs, the image, the rule and the framed block (no list hides them), each
		// run wrapped to the screen's width
		assertNull(front.getOwner());
		Vector items = new Vector();
		collect(front.getScreen(), items);
		int kinds = 0, width = ServiceLocator.getPainter().getWidth();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			kinds |= item instanceof ResultItem ? 1 : item instanceof GridPoint ? 2 : item instanceof ClearLineBreak ? 4 : 0;
			if (item instanceof Icon && ((Icon) item).getWidth() == 96) kinds |= 8;
			short[] lines = item instanceof ResultItem ? ((ResultItem) item).getChildren().getCharOffsets() : null;
			for (int l = 0; lines != null && l < lines.length; l++) assertTrue("line fits", lines[l] < width);
		}
		assertEquals(15, kinds);

		// follow a link to another url, then back: the same page at the same scroll position
		select(LabelEntry.class, "deia-athletic");
		Thread.sleep(1000);   // the scroll the keys started
		int position = App.getInstance().getHistory().getPosition();
		Phone.key(Phone.FIRE);
		assertEquals("deia-athletic", Phone.request(3).get("url"));
		page("Athletic 2 - 1");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("deia.com", Phone.request(4).get("url"));
		page("Deia");
		assertEquals(position, App.getInstance().getHistory().getPosition());

		// another page of the document: a list whose rows show their icon; a row followed and back twice
		select(IdValueEntry.class, new Integer(3));
		Phone.key(Phone.FIRE);
		ResultList list = page("Headlines").getOwner();
		assertTrue(list.isVisible() && list.getItemCount() == 3 && list.getItem(0).getItemSource() != null);
		Phone.key(Phone.DOWN);
		assertEquals(1, list.getSelectedIndex());
		Phone.key(Phone.FIRE);
		assertEquals("elcorreo-metro", Phone.request(5).get("url"));
		page("Metro Bilbao: new station");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("the row selected before", 1, page("Headlines").getOwner().getSelectedIndex());
		Phone.key(Phone.RIGHT_SOFT);
		page("Deia");
		assertEquals("no request for a page of the same document", 6, Phone.server.requests.size());

		// an SMS link: the phone's SMS radio (stubs/jsr120) sends the body to the number
		select(StringPair.class, null);
		Phone.key(Phone.FIRE);
		Vector sent = (Vector) Class.forName("org.microemu.cldc.sms.Connection").getField("SENT").get(null);
		TextMessage sms = (TextMessage) sent.lastElement();
		assertEquals("sms://+34600111222 DEIA ALTA", sms.getAddress() + " " + sms.getPayloadText());

		// cancel (the back soft key reads Cancel while a page loads) stops it: the page shown stays
		select(LabelEntry.class, "slow/deia-athletic");
		Phone.key(Phone.FIRE);
		Phone.request(7);
		assertEquals("Cancel", softKey().getText());
		Phone.key(Phone.RIGHT_SOFT);
		Thread.sleep(StubServer.SLOW_MS + 1500);
		assertEquals("Deia", TextFlowLayout.getContent().getName());

		// a non-200 answer shows the error page with its message; back returns to the page
		select(LabelEntry.class, "http-error/deia-archive");
		Phone.key(Phone.FIRE);
		errorPage("Not Found");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("deia.com", Phone.request(9).get("url"));
		page("Deia");

		// a command link: its fields go back to the server
		select(MultiChoice.class, null);
		Phone.key(Phone.FIRE);
		Map cmd = Phone.request(10);
		assertEquals("poll|athletic|yes", cmd.get("cn") + "|" + cmd.get("question") + "|" + cmd.get("answer"));
		page("poll");

		// a server error record shows the error page with its message
		App.getInstance().start(new UrlPostRequest("nowhere", null), -999, 0, false);
		errorPage("Page not found: nowhere");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("poll", Phone.request(12).get("cn"));
		page("poll");

		// no connection: the server stopped while on a page, back (a request) shows the error page
		Phone.server.stop();
		Phone.key(Phone.RIGHT_SOFT);
		errorPage("Error in the connection. Please try again");
	}

	/** Waits for the error page showing the message. */
	static void errorPage(final String message) throws Exception {
		Phone.waitFor("the error page: " + message, () -> {
			TextFlowBox page = TextFlowLayout.getContent();
			Vector items = new Vector();
			if (page != null && page.getName().equals("Error!")) collect(page.getScreen(), items);
			String text = "";
			for (int i = 0; i < items.size(); i++) text += items.elementAt(i) instanceof ResultItem ? ((ResultItem) items.elementAt(i)).getTitle() : "";
			return text.contains(message);
		});
		assertEquals("shown from its top", 0, App.getInstance().getHistory().getPosition());
	}

	/** The left soft key (back, or cancel while a page loads). */
	static InputField softKey() {
		Vector widgets = App.getInstance().getOutput().getWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			if (widgets.elementAt(i) instanceof InputField && ((InputField) widgets.elementAt(i)).getId() == 30) return (InputField) widgets.elementAt(i);
		}
		return null;
	}


	static TextFlowBox page(final String name) throws Exception {
		Phone.waitFor("page " + name, new Phone.Condition() {
			public boolean holds() {
				TextFlowBox page = TextFlowLayout.getContent();
				return page != null && page.getName().equals(name) && page.getScreen().size() > 0;
			}
		});
		Thread.sleep(500);
		return TextFlowLayout.getContent();
	}

	/** Presses down (then up) until the selected link is of the class (and has the url label or the page id). */
	static void select(Class kind, Object key) throws Exception {
		for (int i = 0; i < 60; i++) {
			BaseContainer selected = App.getInstance().getNavigator().getSelectedItem();
			Object value = selected instanceof LabelEntry ? (Object) ((LabelEntry) selected).getLabel()
					: selected instanceof IdValueEntry ? new Integer(((IdValueEntry) selected).getValue().value) : null;
			if (kind.isInstance(selected) && (key == null || key.equals(value))) return;
			Phone.key(i < 30 ? Phone.DOWN : Phone.UP);
		}
		throw new AssertionError("no " + kind.getName() + " " + key);
	}

	static void collect(ObjectList list, Vector into) {
		for (Enumeration e = list.elements(); e.hasMoreElements();) {
			Object item = e.nextElement();
			into.addElement(item);
			if (item instanceof ScreenOwner) collect(((ScreenOwner) item).getScreen(), into);
		}
	}
}
