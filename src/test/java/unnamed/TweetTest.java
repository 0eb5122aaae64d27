package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Twitter's compose forms (TweetComposer) on the signed-in user's page of the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TweetTest {
	/**
	 * The request count is shared by the ordered tests: 2 after signIn, one more for each send.
	 */
	static int requests = 2;

	@BeforeClass
	public static void signIn() throws Exception {
		// the emulated phone has the stand-in camera (stubs/jsr135) and reports it, as a camera phone does
		System.setProperty("supports.video.capture", "true");
		Phone.start("CMidletTwitter");
		Phone.request(1);
		Thread.sleep(2000);
		App.getInstance().start(new LoginRequest("mikel", "txakoli"), -999, 0, false);
		// Request 2 is the login.
		Phone.request(2);
	}

	/** Moves to the page's link (a NamedPair by its action, or null: the link to the other page) and opens it. */
	static void follow(final String action) throws Exception {
		// Pages are drawn on the controller, not on a native Form.
		Phone.waitFor("the page", () -> Phone.current() == MidletContext.getMidlet().controller && TextFlowLayout.getContent() != null);
		Thread.sleep(500);
		// Eight ups start the search from the top. down then presses at most nine times, so the
		// link must be within nine rows of the top.
		for (int i = 0; i < 8; i++) Phone.key(Phone.UP);
		Phone.down(() -> action == null ? Phone.selected() instanceof IdValueEntry
				: Phone.selected() instanceof NamedPair && ((NamedPair) Phone.selected()).getAction().equals(action));
		Phone.key(Phone.FIRE);
	}

	static Form form() {
		return (Form) Phone.current();
	}

	/** Types into the form's text field as the phone's editor does (the field reports each change). */
	static void type(String text) {
		// The text field is the form's first item; a photo is the second.
		TextField field = (TextField) form().get(0);
		field.setString(field.getString() + text);
		// setString alone does not notify the form's ItemStateListener in MIDP.
		field.notifyStateChanged();
	}

	static Map send() throws Exception {
		Phone.command("Send");
		// Each send must add exactly one request.
		return Phone.request(++requests);
	}

	@Test
	public void a_tweetIsCheckedThenPostedAndShown() throws Exception {
		follow("tweet");
		assertEquals("New tweet", form().getTitle());
		// An empty tweet shows an alert and sends nothing.
		Phone.command("Send");
		assertEquals("Empty tweet", ((Alert) Phone.current()).getTitle());
		Phone.command("Accept");
		// 140 characters, so the "!" makes 141.
		type("0123456789012345678901234567890123456789012345678901234567890123456789"
				+ "0123456789012345678901234567890123456789012345678901234567890123456789");
		type("!");   // a full field grows by one as the user goes on typing
		Phone.command("Send");
		assertEquals("Too long", ((Alert) Phone.current()).getTitle());
		Phone.command("Accept");
		((TextField) form().get(0)).setString("");
		type("Kaixo mundua");
		// The alerts sent nothing, so the count is still signIn's two.
		assertEquals(2, Phone.server.requests.size());
		Map tweet = send();
		assertEquals("tweet", tweet.get("cmd"));
		assertEquals("tweet", tweet.get("action"));
		assertEquals("Kaixo mundua", tweet.get("text"));
	}

	@Test
	public void b_replyNamesThePostAndItsAuthor() throws Exception {
		follow("in_reply_to 5");   // the new tweet, shown on the page the server answered
		assertEquals("Reply to mikel", form().getTitle());
		type("eskerrik asko");
		Map reply = send();
		assertEquals("in_reply_to 5", reply.get("action"));
		// The reply's text starts with "@" and the author.
		assertEquals("@mikel eskerrik asko", reply.get("text"));
	}

	@Test
	public void c_directMessageGoesToTheUser() throws Exception {
		// null follows the link to the other page, where the direct message link is.
		follow(null);
		follow("directMessage ane");
		assertEquals("Message to ane", form().getTitle());
		type("Zer moduz?");
		Phone.command("Back");
		assertEquals("Discard message?", Phone.current().getTitle());
		Phone.command("Keep editing");
		Map message = send();
		assertEquals("directMessage ane", message.get("action"));
		assertEquals("Zer moduz?", message.get("text"));
	}

	@Test
	public void d_backAsksThenADraftComesBack() throws Exception {
		follow("tweet");
		Phone.command("Back");
		// With no edits, Back asks nothing.
		assertTrue("no edits: back at once", Phone.current() == MidletContext.getMidlet().controller);
		follow("tweet");
		type("half a tweet");
		Phone.command("Back");
		assertEquals("Discard message?", Phone.current().getTitle());
		Phone.command("Keep editing");
		// The saved draft fills the next compose form.
		Phone.command("Save draft");
		follow("tweet");
		assertEquals("half a tweet", ((TextField) form().get(0)).getString());
		type(" more");
		Phone.command("Back");
		// Discard drops the draft, so the next form is empty.
		Phone.command("Discard");
		follow("tweet");
		assertEquals("", ((TextField) form().get(0)).getString());
		// Leaves the empty form, asking nothing, so the next test starts on the page.
		Phone.command("Back");
	}

	@Test
	public void e_photoFromTheCameraIsShownAndSent() throws Exception {
		follow("tweet");
		Phone.command("Photo");
		assertTrue(Phone.current() instanceof CameraCanvas);
		Phone.command("Capture");
		assertEquals("Preview", Phone.current().getTitle());
		Phone.command("Retake");
		Phone.command("Capture");
		Phone.command("Use this one");
		assertTrue(((ImageItem) form().get(1)).getImage().getWidth() > 0);   // the snapshot, fit to the screen
		Phone.command("Remove photo");
		// Removing the photo leaves only the text field.
		assertEquals(1, form().size());
		Phone.command("Photo");
		Phone.command("Capture");
		Phone.command("Use this one");
		type("Bilbo from the window");
		Map tweet = send();
		// The image parameter carries the PNG bytes, whose signature contains "PNG".
		assertTrue(((String) tweet.get("image")).contains("PNG"));
		assertEquals("tweet|Bilbo from the window", tweet.get("action") + "|" + tweet.get("text"));   // the parts after the image too
	}

	@Test
	public void f_discardingAPhotoKeepsItOutOfTheNextTweet() throws Exception {
		follow("tweet");
		Phone.command("Photo");
		Phone.command("Capture");
		Phone.command("Use this one");
		Phone.command("Back");
		Phone.command("Discard");
		follow("tweet");
		// Discarding also dropped the photo.
		assertEquals(1, form().size());
		type("no photo");
		assertEquals(null, send().get("image"));
	}

	/** The camera stops (the phone takes it back) before the capture: no photo, an error alert, then the form again. */
	@Test
	public void g_aCaptureWithoutPictureSaysSoAndTheFormComesBack() throws Exception {
		follow("tweet");
		Phone.command("Photo");
		((CameraCanvas) Phone.current()).stop();
		Phone.command("Capture");
		assertEquals(Phone.text("_error_message_txt"), ((Alert) Phone.current()).getTitle());
		Phone.command("Accept");
		assertEquals(1, form().size());
		Phone.command("Photo");
	}
}
