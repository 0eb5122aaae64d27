package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletBajoElAgua extends CMidlet {
    public CMidletBajoElAgua() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("BAJOELAGUA");
    }
}
