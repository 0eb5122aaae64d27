package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletFacebook extends CMidlet {
    public CMidletFacebook() {
        GameManager.getInstance().getGameState().setLanguage("en");
        GameManager.getInstance().loadLanguage("FACEBOOK");
    }
}
