package unnamed;

/**
 * Start screen of the news sites that have none of their own (Marca, El Pais, Hoy, Bajo el Agua and
 * the Euskaltel edition of Marca): like DeiaScreen and ElCorreoScreen, it opens the site's front page
 * at once. The page's url is the site's name in lower case, without the carrier's prefix.
 */
public final class NewsScreen extends InputAdapter {

	public final void start() {
		ArchiveEntry clientInfo = App.getInstance().getClientInfo();
		clientInfo.setLanguage("es");
		// For example, "Euskaltel_Marca" gives "marca".
		String url = clientInfo.getSiteName().toLowerCase();
		// Checked after lower-casing, so the prefix matches in any case.
		if (url.startsWith("euskaltel_")) {
			url = url.substring("euskaltel_".length());
		}
		App.getInstance().start(new UrlPostRequest(url, null), -999, 0, false);
	}
}
