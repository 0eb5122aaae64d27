/*
 * Runs after the base MIDlet setup, sets English as the client language, then starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletBajoElAgua extends CMidlet {
    public CMidletBajoElAgua() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("BAJOELAGUA");
    }
}
