/*
 * Runs after the base MIDlet setup, sets Spanish as the client language, then starts this site
 * key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelWikipedia extends CMidlet {
    public CMidletEuskaltelWikipedia() {
        App.getInstance().getClientInfo().setLanguage("es");
        App.getInstance().startSite("EUSKALTEL_WIKIPEDIA");
    }
}
