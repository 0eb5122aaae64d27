/*
 * After the base MIDlet setup, sets the client language to Spanish and starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelTuenti extends CMidlet {
    public CMidletEuskaltelTuenti() {
        App.getInstance().getClientInfo().setLanguage("es");
        App.getInstance().startSite("EUSKALTEL_TUENTI");
    }
}
