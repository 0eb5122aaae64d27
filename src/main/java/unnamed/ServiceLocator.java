package unnamed;

public final class ServiceLocator {
	private static DeviceInfo i18n;

	private static Canvas2 painter;

	private static AssetFactory session;

	private static RecordStoreAccess screens;

	private static AppConfig config;

	public static void init() {
		i18n = MidletContext.createDeviceInfo();
		painter = new GameGraphics();
		session = new AssetFactory();
		screens = new RecordFileSystem();
		config = new AppConfig();
	}

	public static void reset() {
		screens = null;
		session = null;
		painter = null;
		i18n = null;
	}

	public static DeviceInfo getI18n() {
		return i18n;
	}

	public static Canvas2 getPainter() {
		return painter;
	}

	public static AssetFactory getSession() {
		return session;
	}

	public static RecordStoreAccess getScreens() {
		return screens;
	}
}
