/*
 * After the base MIDlet setup, sets Spanish as the client language, then starts this site key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelFacebook extends CMidlet {
    public CMidletEuskaltelFacebook() {
        App.getInstance().getClientInfo().setLanguage("es");
        App.getInstance().startSite("EUSKALTEL_FACEBOOK");
    }
}
