package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletBajoElAgua extends CMidlet {
    public CMidletBajoElAgua() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("BAJOELAGUA");
    }
}
