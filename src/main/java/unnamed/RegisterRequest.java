package unnamed;

public class RegisterRequest extends SessionRequest {

	public RegisterRequest(boolean includeId, boolean includeRp) {

		ArchiveEntry gstate = App.getInstance().getClientInfo();

		addParam("cmd", "register");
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
		int dstCells[][] = gstate.getFontHeights();
		addParam("w", Integer.toString(gstate.getWidth()));
		addParam("h", Integer.toString(gstate.getHeight()));
		addParam("dev", gstate.getPlatform());
		addParam("mem", Long
				.toString(gstate.getFreeMemory()));
		addParam("charset", gstate.getEncoding());
		addParam("imei", gstate
				.getImei());
		addParam("imgformats", gstate.getVideoEncodings());

		addParam("fsp", Integer.toString(dstCells[0][1]));
		addParam("fmp", Integer.toString(dstCells[1][1]));
		addParam("fbp", Integer.toString(dstCells[2][1]));
		addParam("fsb", Integer.toString(dstCells[0][2]));
		addParam("fmb", Integer.toString(dstCells[1][2]));
		addParam("fbb", Integer.toString(dstCells[2][2]));

		addParam("fsu", Integer.toString(dstCells[0][4]));
		addParam("fmu", Integer.toString(dstCells[1][4]));
		addParam("fbu", Integer.toString(dstCells[2][4]));

		addParam("fsi", Integer.toString(dstCells[0][8]));
		addParam("fmi", Integer.toString(dstCells[1][8]));
		addParam("fbi", Integer.toString(dstCells[2][8]));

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

	public RegisterRequest() {
		addParam("cmd", "cmd");
		addParam("cn", "synch");
	}

}
