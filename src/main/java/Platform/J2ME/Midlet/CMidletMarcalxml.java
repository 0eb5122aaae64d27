package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletMarcalxml extends CMidlet {
    public CMidletMarcalxml() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("MARCALXML.COM");
    }
}
