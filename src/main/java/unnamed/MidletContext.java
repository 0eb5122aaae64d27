/*
 * Keeps the running MIDlet statically for global access; setMidlet must run before getMidlet or
 * createDeviceInfo.
 */
package unnamed;

import Platform.J2ME.Midlet.CMidlet;

public final class MidletContext {
	private static CMidlet midlet;

	public static void setMidlet(CMidlet midlet, GameScreen screen) {
		MidletContext.midlet = midlet;
	}

	public static DeviceInfo createDeviceInfo() {
		return new DeviceInfo(midlet);
	}

	public static CMidlet getMidlet() {
		return midlet;
	}
}
