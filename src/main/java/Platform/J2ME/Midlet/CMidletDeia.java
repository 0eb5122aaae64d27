package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletDeia extends CMidlet {
    public CMidletDeia() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("DEIA.COM");
    }
}
