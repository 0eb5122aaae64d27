package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletTuenti extends CMidlet {
    public CMidletTuenti() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("TUENTI");
    }
}
