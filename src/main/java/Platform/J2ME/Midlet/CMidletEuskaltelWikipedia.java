package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelWikipedia extends CMidlet {
    public CMidletEuskaltelWikipedia() {
        App.getInstance().getGameState().setCaption("es");
        App.getInstance().loadLanguage("EUSKALTEL_WIKIPEDIA");
    }
}
