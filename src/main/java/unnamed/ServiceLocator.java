/*
 * Static holder for shared services. init creates the device info, painter, asset factory, record
 * store and config, and the getters return them. Before init, or after reset, all four getters
 * return null. reset does not clear config.
 */
package unnamed;

public final class ServiceLocator {
	private static DeviceInfo deviceInfo;

	private static Canvas2 painter;

	private static AssetFactory http;

	private static RecordStoreAccess recordStore;

	private static AppConfig config;

	public static void init() {
		deviceInfo = MidletContext.createDeviceInfo();
		painter = new GameGraphics();
		http = new AssetFactory();
		recordStore = new RecordFileSystem();
		config = new AppConfig();
	}

	public static void reset() {
		recordStore = null;
		http = null;
		painter = null;
		deviceInfo = null;
	}

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static Canvas2 getPainter() {
		return painter;
	}

	public static AssetFactory getHttp() {
		return http;
	}

	public static RecordStoreAccess getRecordStore() {
		return recordStore;
	}
}
