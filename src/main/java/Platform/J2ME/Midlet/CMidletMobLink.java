package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletMobLink extends CMidlet {
    public CMidletMobLink() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("MOBLINK");
    }
}
