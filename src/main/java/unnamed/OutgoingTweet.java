package unnamed;

/**
 * A tweet, direct message or reply sent from the viewer's compose form.
 * action is "tweet", "directMessage <user>" or "in_reply_to <status id>"; ignore is "true" when the
 * request is only sent again to go back to its result page (the server must not post it again).
 */
public final class OutgoingTweet extends SessionRequest {

	public OutgoingTweet(String text, String action, byte[] image, String ignore) {
		addParam("cmd", "tweet");
		addParam("text", text);
		addParam("action", action);
		addParam("ignore", ignore);
		addBinary("image", image);
	}
}
