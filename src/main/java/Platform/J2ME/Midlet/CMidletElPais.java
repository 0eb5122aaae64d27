package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletElPais extends CMidlet {
    public CMidletElPais() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("ELPAIS.COM");
    }
}
