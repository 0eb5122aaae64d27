package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletElCorreo extends CMidlet {
    public CMidletElCorreo() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("ELCORREO.COM");
    }
}
