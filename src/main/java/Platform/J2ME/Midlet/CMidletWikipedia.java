package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletWikipedia extends CMidlet {
    public CMidletWikipedia() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("WIKIPEDIA");
    }
}
