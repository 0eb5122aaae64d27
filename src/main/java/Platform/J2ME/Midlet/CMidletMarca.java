package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletMarca extends CMidlet {
    public CMidletMarca() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("MARCA.COM");
    }
}
