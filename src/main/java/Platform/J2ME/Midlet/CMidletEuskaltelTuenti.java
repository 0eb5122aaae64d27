package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelTuenti extends CMidlet {
    public CMidletEuskaltelTuenti() {
        App.getInstance().getGameState().setCaption("es");
        App.getInstance().loadLanguage("EUSKALTEL_TUENTI");
    }
}
