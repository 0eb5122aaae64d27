package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletHoy extends CMidlet {
    public CMidletHoy() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("HOY.ES");
    }
}
