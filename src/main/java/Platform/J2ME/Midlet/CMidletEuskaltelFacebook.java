package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletEuskaltelFacebook extends CMidlet {
    public CMidletEuskaltelFacebook() {
        GameManager.getInstance().getGameState().setLanguage("es");
        GameManager.getInstance().loadLanguage("EUSKALTEL_FACEBOOK");
    }
}
