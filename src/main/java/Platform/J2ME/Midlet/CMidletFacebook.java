/*
 * After the base MIDlet setup, sets English as the client language and starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletFacebook extends CMidlet {
    public CMidletFacebook() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("FACEBOOK");
    }
}
