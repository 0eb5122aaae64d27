package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletTuenti extends CMidlet {
    public CMidletTuenti() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("TUENTI");
    }
}
