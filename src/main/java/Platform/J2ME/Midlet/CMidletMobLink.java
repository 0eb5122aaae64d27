/*
 * After the base MIDlet setup, selects English for the client and starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletMobLink extends CMidlet {
    public CMidletMobLink() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("MOBLINK");
    }
}
