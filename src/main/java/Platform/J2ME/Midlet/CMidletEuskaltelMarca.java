/*
 * After the base MIDlet setup, selects Spanish for the client, then starts this site key.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelMarca extends CMidlet {
    public CMidletEuskaltelMarca() {
        App.getInstance().getClientInfo().setLanguage("es");
        App.getInstance().startSite("EUSKALTEL_MARCA.COM");
    }
}
