package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletEuskaltelTuenti extends CMidlet {
    public CMidletEuskaltelTuenti() {
        GameManager.getInstance().getGameState().setLanguage("es");
        GameManager.getInstance().loadLanguage("EUSKALTEL_TUENTI");
    }
}
