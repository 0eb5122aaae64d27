package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletDeia extends CMidlet {
    public CMidletDeia() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("DEIA.COM");
    }
}
