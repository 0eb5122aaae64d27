package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletHoy extends CMidlet {
    public CMidletHoy() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("HOY.ES");
    }
}
