/*
 * After the base MIDlet setup, sets English as the language and starts this site key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletMarca extends CMidlet {
    public CMidletMarca() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("MARCA.COM");
    }
}
