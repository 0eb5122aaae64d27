package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletYoigo extends CMidlet {

    public CMidletYoigo() {
        GameManager.getInstance().getGameState().setLanguage("es");
        GameManager.getInstance().loadLanguage("YOIGO");
    }
}
