package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletMarca extends CMidlet {
    public CMidletMarca() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("MARCA.COM");
    }
}
