/*
 * Collects named request parameters and serializes them into a boundary-separated body for
 * posting. The constructor seeds session fields from the app's client info and, when the device
 * reports them, network location values; without client info the table starts empty. Strings and
 * byte arrays share one table, and null names or values are dropped. requestInit makes the next
 * buildBody call add an init_session flag.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SessionRequest {
	private boolean needsInit;

	private Hashtable parameters;

	public SessionRequest() {
		this.parameters = new Hashtable();

		ArchiveEntry entry = App.getInstance().getClientInfo();
		if (entry == null) return;

		addParam("tcm", "kwl");
		addParam("cid", entry.getSessionKey());
		addParam("want_images", entry.wantsImages() ? "yes" : "no");
		addParam("ui_lang", entry.getUiLanguage());
		addParam("app", entry.getSiteName());

		DeviceInfo i18n = ServiceLocator.getDeviceInfo();
		String lac = i18n.getLac();
		String mnc = i18n.getMnc();
		String mcc = i18n.getMcc();
		String cellId = i18n.getCellId();
		// Absent location values are left out rather than sent empty.
		if (lac != null) addParam("lac", lac);
		if (mcc != null) addParam("mcc", mcc);
		if (mnc != null) addParam("mnc", mnc);
		if (cellId != null) addParam("cellid", cellId);
	}

	public final byte[] buildBody() {
		String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
		String payloadType = "txt";

		StringBuffer buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The flag is cleared as it is used, so only the first build after requestInit adds
			// init_session; the parameter then stays in the table for later builds.
			if (this.needsInit) {
				this.needsInit = false;
				addParam("init_session", "true");
			}
			// Parts follow Hashtable enumeration order, not insertion order.
			Enumeration e = this.parameters.keys();
			while (e.hasMoreElements()) {
				String paramName = (String) e.nextElement();
				buffer = new StringBuffer(boundary).append("\r\n").append("name=")
						.append(paramName).append("; type=").append(payloadType)
						.append("\r\n\r\n");
				// Part headers use the platform's default encoding, while string values go through
				// HttpPost.encodeUtf8 and byte arrays are written as they are.
				baos.write(buffer.toString().getBytes());
				Object obj = this.parameters.get(paramName);
				if (obj instanceof String) {
					baos.write(HttpPost.encodeUtf8((String) obj));
				} else baos.write((byte[]) obj);
				// each value ends its line, so that the next boundary starts one
				baos.write("\n".getBytes());
			}
			// The body ends with CRLF, the boundary, "--" and CRLF.
			buffer = new StringBuffer("\r\n").append("").append(boundary)
					.append("--").append("\r\n");
			baos.write(buffer.toString().getBytes());
			baos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * A repeated name replaces the earlier value, whether string or binary.
	 */
	public final void addParam(String name, String value) {
		if (name == null || value == null) return;
		this.parameters.put(name, value);
	}

	public final void addBinary(String name, byte[] value) {
		if (name == null || value == null) return;
		this.parameters.put(name, value);
	}

	/**
	 * When both value and defaultValue are null, nothing is added.
	 */
	public final void addParamWithFallback(String name, String value,
	                                       String defaultValue) {
		if (value != null) addParam(name, value); else addParam(name, defaultValue);
	}

	public final void requestInit() {
		this.needsInit = true;
	}
}
