/*
 * After the base MIDlet setup, sets English as the client language and starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletDeia extends CMidlet {
    public CMidletDeia() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("DEIA.COM");
    }
}
