package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletTwitter extends CMidlet {
    public CMidletTwitter() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("TWITTER");
    }
}
