/*
 * Fills in the parameters of a session request. The two-argument constructor sends a register
 * command that describes the device: screen size, platform, free memory, encoding, IMEI, image
 * formats, font heights and app details. The no-argument constructor sends only two fixed
 * parameters.
 */
package unnamed;

public class RegisterRequest extends SessionRequest {

	public RegisterRequest(boolean includeId, boolean includeRp) {

		// Screen, memory, encoding and font values come from the app's client info. The cl_ values
		// come from ServiceLocator's device info, so ServiceLocator.init must have run first, or
		// getDeviceInfo returns null.
		ArchiveEntry clientInfo = App.getInstance().getClientInfo();

		addParam("cmd", "register");
		// opt joins the chosen flags with "|": both true gives "id|rp", one alone gives just that
		// flag, and neither gives an empty string.
		StringBuffer buf = new StringBuffer();
		if (includeId) {
			if (buf.length() != 0) {
				buf.append("|");
			}
			buf.append("id");
		}
		if (includeRp) {
			if (buf.length() != 0) {
				buf.append("|");
			}
			buf.append("rp");
		}

		addParam("opt", buf.toString());
		// Rows 0 to 2 are read, and columns 1, 2, 4 and 8 of each. Those column numbers equal the
		// style codes TextMetrics gives plain, bold, underlined and italic. Each row needs at
		// least nine entries, or these reads throw ArrayIndexOutOfBoundsException.
		int fontHeights[][] = clientInfo.getFontHeights();
		addParam("w", Integer.toString(clientInfo.getWidth()));
		addParam("h", Integer.toString(clientInfo.getHeight()));
		addParam("dev", clientInfo.getPlatform());
		addParam("mem", Long
				.toString(clientInfo.getFreeMemory()));
		addParam("charset", clientInfo.getEncoding());
		addParam("imei", clientInfo
				.getImei());
		addParam("imgformats", clientInfo.getVideoEncodings());

		addParam("fsp", Integer.toString(fontHeights[0][1]));
		addParam("fmp", Integer.toString(fontHeights[1][1]));
		addParam("fbp", Integer.toString(fontHeights[2][1]));
		addParam("fsb", Integer.toString(fontHeights[0][2]));
		addParam("fmb", Integer.toString(fontHeights[1][2]));
		addParam("fbb", Integer.toString(fontHeights[2][2]));

		addParam("fsu", Integer.toString(fontHeights[0][4]));
		addParam("fmu", Integer.toString(fontHeights[1][4]));
		addParam("fbu", Integer.toString(fontHeights[2][4]));

		addParam("fsi", Integer.toString(fontHeights[0][8]));
		addParam("fmi", Integer.toString(fontHeights[1][8]));
		addParam("fbi", Integer.toString(fontHeights[2][8]));

		// cl_cert is sent as "yes" or "no"; each of the following calls passes "" as its fallback
		// value.
		addParam("cl_cert", ServiceLocator.getDeviceInfo().isCertified() ? "yes"
				: "no");
		addParamWithFallback("cl_name", ServiceLocator.getDeviceInfo().getAppName(),
				"");
		addParamWithFallback("cl_desc", ServiceLocator.getDeviceInfo()
				.getDescription(), "");
		addParamWithFallback("cl_ver", ServiceLocator.getDeviceInfo().getVersion(),
				"");
		addParamWithFallback("cl_fsize", ServiceLocator.getDeviceInfo().getJarSize(),
				"");
		addParamWithFallback("cl_tsupp", ServiceLocator.getDeviceInfo()
				.getTouchSupport(), "");
		addParamWithFallback("cl_noskp", ServiceLocator.getDeviceInfo()
				.getOnScreenKeypad(), "");
		addParam("cl_type", Integer.toString(0));
	}

	/**
	 * A separate, short form that sets only cmd and cn and no device details.
	 */
	public RegisterRequest() {
		addParam("cmd", "cmd");
		addParam("cn", "synch");
	}

}
