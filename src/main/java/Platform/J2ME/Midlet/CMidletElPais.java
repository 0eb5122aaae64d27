/*
 * After the base MIDlet setup, sets English as the language and starts this site key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletElPais extends CMidlet {
    public CMidletElPais() {
        App.getInstance().getClientInfo().setLanguage("en");
        App.getInstance().startSite("ELPAIS.COM");
    }
}
