package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletElPais extends CMidlet {
    public CMidletElPais() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("ELPAIS.COM");
    }
}
