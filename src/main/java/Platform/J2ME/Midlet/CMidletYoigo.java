/*
 * After the base MIDlet setup, sets Spanish as the client language and starts this site.
 */
package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletYoigo extends CMidlet {

    public CMidletYoigo() {
        App.getInstance().getClientInfo().setLanguage("es");
        App.getInstance().startSite("YOIGO");
    }
}
