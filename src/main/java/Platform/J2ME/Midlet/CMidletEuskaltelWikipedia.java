package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletEuskaltelWikipedia extends CMidlet {
    public CMidletEuskaltelWikipedia() {
        GameManager.getInstance().getGameState().setLanguage("es");
        GameManager.getInstance().loadLanguage("EUSKALTEL_WIKIPEDIA");
    }
}
