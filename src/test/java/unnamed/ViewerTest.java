package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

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
		page("Headlines");
		Phone.key(Phone.RIGHT_SOFT);
		page("Deia");
		assertEquals("no request for a page of the same document", 6, Phone.server.requests.size());

		// a command link: its fields go back to the server
		select(MultiChoice.class, null);
		Phone.key(Phone.FIRE);
		Map cmd = Phone.request(7);
		assertEquals("poll|athletic|yes", cmd.get("cn") + "|" + cmd.get("question") + "|" + cmd.get("answer"));
		page("poll");

		// a server error record shows the error page with its message
		App.getInstance().start(new UrlPostRequest("nowhere", null), -999, 0, false);
		items.removeAllElements();
		collect(page("Error!").getScreen(), items);
		String text = "";
		for (int i = 0; i < items.size(); i++) text += items.elementAt(i) instanceof ResultItem ? ((ResultItem) items.elementAt(i)).getTitle() : "";
		assertTrue(text, text.contains("Page not found: nowhere"));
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

	/** Presses down until the selected link is of the class (and has the url label or the page id). */
	static void select(Class kind, Object key) throws Exception {
		for (int i = 0; i < 30; i++) {
			BaseContainer selected = App.getInstance().getNavigator().getSelectedItem();
			Object value = selected instanceof LabelEntry ? (Object) ((LabelEntry) selected).getLabel()
					: selected instanceof IdValueEntry ? new Integer(((IdValueEntry) selected).getValue().value) : null;
			if (kind.isInstance(selected) && (key == null || key.equals(value))) return;
			Phone.key(Phone.DOWN);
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
