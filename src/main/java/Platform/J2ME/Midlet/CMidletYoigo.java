package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletYoigo extends CMidlet {

    public CMidletYoigo() {
        App.getInstance().getGameState().setCaption("es");
        App.getInstance().loadLanguage("YOIGO");
    }
}
