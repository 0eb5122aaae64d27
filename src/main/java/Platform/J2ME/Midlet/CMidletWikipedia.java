package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletWikipedia extends CMidlet {
    public CMidletWikipedia() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("WIKIPEDIA");
    }
}
