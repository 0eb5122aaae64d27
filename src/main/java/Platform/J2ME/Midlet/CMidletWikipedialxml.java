package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletWikipedialxml extends CMidlet {
    public CMidletWikipedialxml() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("WIKIPEDIALXML");
    }
}
