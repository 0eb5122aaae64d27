package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletElCorreo extends CMidlet {
    public CMidletElCorreo() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("ELCORREO.COM");
    }
}
