/*
 * After the base MIDlet setup, selects English for the client and starts this site key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletWikipedia extends CMidlet {
    public CMidletWikipedia() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("WIKIPEDIA");
    }
}
