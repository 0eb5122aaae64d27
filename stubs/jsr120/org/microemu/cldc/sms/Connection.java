/*
 * Stand-in for the phone's SMS radio. MicroEmulator's microemu-jsr-120 has the JSR-120 API but an
 * empty connection (open returns null), so Connector.open("sms://NUMBER") gave the MIDlet nothing.
 * This class of the same name, put before microemu-jsr-120.jar on the class path, opens a
 * connection for the address; send "delivers" a text message: it prints "SMS to NUMBER: TEXT" and
 * keeps the message in SENT (what a test looks at). Nothing leaves the machine; no message arrives.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
	/** The text messages sent so far, oldest first. */
	public static final Vector SENT = new Vector();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("the stand-in SMS radio sends text messages only");
		}
		Text message = new Text();
		message.setAddress(to);
		return message;
	}

	public int numberOfSegments(Message message) {
		String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
		return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
	}

	public Message receive() throws IOException {
		throw new IOException("the stand-in SMS radio receives no messages");
	}

	public void send(Message message) throws IOException {
		if (address == null || !(message instanceof Text) || message.getAddress() == null) {
			throw new IOException("not an open SMS connection or no text message");
		}
		((Text) message).time = new Date();
		String number = message.getAddress().startsWith("sms://") ? message.getAddress().substring(6) : message.getAddress();
		System.out.println("SMS to " + number + ": " + ((Text) message).getPayloadText());
		SENT.addElement(message);
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
		address = null;
	}

	/** A text message of the stand-in radio. */
	static final class Text implements TextMessage {
		private String to, text;
		Date time;

		public String getAddress() {
			return to;
		}

		public void setAddress(String address) {
			to = address;
		}

		public Date getTimestamp() {
			return time;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
