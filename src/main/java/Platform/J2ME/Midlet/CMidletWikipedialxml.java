/*
 * Runs after the base MIDlet setup, sets English as the client language, then starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletWikipedialxml extends CMidlet {
    public CMidletWikipedialxml() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("WIKIPEDIALXML");
    }
}
