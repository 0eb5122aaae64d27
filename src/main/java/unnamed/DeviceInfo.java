/*
 * Gathers device and MIDlet facts once, at construction, and exposes them through getters, next to
 * thin wrappers over the runtime, array copying, dialing, SMS, URL opening and shutdown. The
 * constructor reads system properties and application descriptor attributes through the midlet,
 * then derives the certification and device-type flags from them. Network identifiers are not
 * cached: each of those getters walks an ordered list of candidate property keys through
 * lookupProperty on every call. dial and openUrl go through the midlet's platformRequest, and
 * openUrl may end the application through shutdown.
 */
package unnamed;

import Platform.J2ME.Midlet.CMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class DeviceInfo {
	/**
	 * True when the lowercased platform string contains neither of the two substrings tested in
	 * the constructor; set once there.
	 */
	private boolean standardDevice;
	private boolean wtkEmulator;
	private String encoding;
	private String platform;
	private String videoEncodings;
	private String imei;
	private String jarSize;
	private String description;
	private String appName;
	private String version;
	private String onScreenKeypad;
	private String touchSupport;
	private boolean certified;
	private CMidlet midlet;

	public boolean isStandardDevice() {
		return this.standardDevice;
	}

	/**
	 * An interrupt ends the wait early; the exception is printed and not rethrown, so callers
	 * cannot tell a full sleep from a shortened one.
	 */
	public void sleep(long sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public String getImei() {
		return this.imei;
	}

	/**
	 * Returns the first usable value among the keys, tried in order, or null when none has one;
	 * the value is read afresh on every call.
	 */
	public String getCellId() {
		return lookupProperty(new String[]{"Cell-ID", "CellID", "phone.cid", "com.nokia.mid.networkid", "com.nokia.mid.cellid", "com.sonyericsson.net.cellid", "phone.cid", "com.samsung.cellid", "com.siemens.cellid", "cid"});
	}

	public String getLac() {
		return lookupProperty(new String[]{"phone.lac", "com.nokia.mid.lac", "com.sonyericsson.net.lac", "LocAreaCode", "com.samsung.cellid", "com.siemens.cellid", "cid"});
	}

	/**
	 * Same lookup as getCellId, so key order decides which value wins when several keys are set.
	 */
	public String getMnc() {
		return lookupProperty(new String[]{"phone.mnc", "com.sonyericsson.net.mnc", "com.samsung.imei", "com.siemens.imei", "mnc"});
	}

	public String getMcc() {
		return lookupProperty(new String[]{"phone.mcc", "com.nokia.mid.mobinfo.IMSI", "com.sonyericsson.net.mcc", "com.samsung.imei", "com.siemens.imei", "mcc"});
	}

	public boolean isCertified() {
		return this.certified;
	}

	public String getAppName() {
		return this.appName;
	}

	public String getDescription() {
		return this.description;
	}

	public String getVersion() {
		return this.version;
	}

	public String getJarSize() {
		return this.jarSize;
	}

	public String getTouchSupport() {
		return this.touchSupport;
	}

	public String getOnScreenKeypad() {
		return this.onScreenKeypad;
	}

	public String getPlatform() {
		return this.platform;
	}

	public String getVideoEncodings() {
		return this.videoEncodings;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public void collectGarbage() {
		System.gc();
	}

	public void copyBytes(byte[] source, int sourcePos, byte[] destination, int destPos, int length) {
		System.arraycopy(source, sourcePos, destination, destPos, length);
	}

	public void copyInts(int[] source, int sourcePos, int[] destination, int destPos, int length) {
		System.arraycopy(source, sourcePos, destination, destPos, length);
	}

	/**
	 * The number is appended as given, e.g. "12345" becomes "tel:12345". true only means
	 * platformRequest did not throw ConnectionNotFoundException; other runtime exceptions
	 * propagate to the caller.
	 */
	public boolean dial(String number) {
		try {
			this.midlet.platformRequest(new StringBuffer("tel:").append(number).toString());
		} catch (ConnectionNotFoundException ex) {
			return false;
		}
		return true;
	}

	public boolean sendSms(String dst, String text) {
		try {
			String address = new StringBuffer("sms://").append(dst).toString();
			MessageConnection mc = (MessageConnection) Connector.open(address);
			// The finally closes the connection whether send succeeds or throws; any exception,
			// including a failed cast, is printed and the method returns false.
			try {
				TextMessage msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setAddress(address);
				msg.setPayloadText(text);
				mc.send(msg);
				return true;
			} finally {
				mc.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public boolean openUrl(String url, boolean forceExit) {
		try {
			// platformRequest returns true when the platform needs the MIDlet to exit before
			// handling the URL; in that case, or when forceExit is set, the app shuts down and
			// true is still returned. A ConnectionNotFoundException returns false without
			// printing; any other exception is printed first.
			boolean exitRequested = this.midlet.platformRequest(url);
			if (!exitRequested && !forceExit) {
				return true;
			}
			shutdown();
			return true;
		} catch (ConnectionNotFoundException ex) {
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs app deactivation, then controller pause, then midlet termination, in that order;
	 * openUrl and the login form's exit action call it.
	 */
	public void shutdown() {
		App.getInstance().deactivate();
		this.midlet.controller.pause();
		this.midlet.terminate();
	}

	public boolean getWtkEmulator() {
		return this.wtkEmulator;
	}

	public DeviceInfo(CMidlet midlet) {
		this.midlet = midlet;

		// Missing properties become empty strings, so the flag checks at the end can call
		// toLowerCase and equals on the platform without a null check.
		this.videoEncodings = System.getProperty("video.snapshot.encodings");
		if (this.videoEncodings == null)
			this.videoEncodings = "";
		this.platform = System.getProperty("microedition.platform");
		if (this.platform == null)
			this.platform = "";
		this.encoding = System.getProperty("microedition.encoding");
		if (this.encoding == null)
			this.encoding = "";
		this.imei = null;

		// imei stays null when no listed key has a usable value.
		this.imei = lookupProperty(new String[]{"phone.imei", "com.nokia.IMEI", "com.nokia.mid.imei", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.samsung.imei", "com.siemens.imei"});

		// Descriptor attributes are left null when absent; only the three system properties above
		// get an empty default.
		this.jarSize = this.midlet.getAppProperty("MIDlet-Jar-Size");
		this.description = this.midlet.getAppProperty("MIDlet-Description");
		this.appName = this.midlet.getAppProperty("MIDlet-Name");
		this.version = this.midlet.getAppProperty("MIDlet-Version");
		this.onScreenKeypad = this.midlet.getAppProperty("Nokia-MIDlet-On-Screen-Keypad");

		this.touchSupport = this.midlet.getAppProperty("MIDlet-Touch-Support");

		// Certified only when attributes 1-1, 1-2 and 1-3 are all present; their contents are not
		// examined.
		this.certified = (this.midlet.getAppProperty("MIDlet-Certificate-1-1") != null ? true : false) && (this.midlet.getAppProperty("MIDlet-Certificate-1-2") != null ? true : false) && (this.midlet.getAppProperty("MIDlet-Certificate-1-3") != null ? true : false);

		this.standardDevice = ((getPlatform().toLowerCase().indexOf("sonyericsson") == -1) && (getPlatform().toLowerCase().indexOf("wtk") == -1));

		// Exact, case-sensitive match; since "SunMicrosystems_wtk" lowercased contains "wtk",
		// wtkEmulator true always means standardDevice false, but not the reverse.
		this.wtkEmulator = getPlatform().equals("SunMicrosystems_wtk");
	}

	/**
	 * Returns the first value that is non-null, not the literal text "null" and not empty, or null
	 * once every key is exhausted.
	 */
	private static String lookupProperty(String[] keywords) {
		for (int i = 0; i < keywords.length; i++) {
			try {
				String property = System.getProperty(keywords[i]);
				if ((property == null) || (property.equals("null")) || (property.equals(""))) continue;
				return property;
			} catch (Exception ex) { /* unsupported property, try the next key */ }
		}
		return null;
	}
}
