package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletWikipedialxml extends CMidlet {
    public CMidletWikipedialxml() {
        App.getInstance().getClientInfo().setCaption("en");
        App.getInstance().startSite("WIKIPEDIALXML");
    }
}
