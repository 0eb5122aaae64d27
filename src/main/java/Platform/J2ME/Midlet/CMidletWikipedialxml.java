package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletWikipedialxml extends CMidlet {
    public CMidletWikipedialxml() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("WIKIPEDIALXML");
    }
}
