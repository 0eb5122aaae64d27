package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelFacebook extends CMidlet {
    public CMidletEuskaltelFacebook() {
        App.getInstance().getGameState().setCaption("es");
        App.getInstance().loadLanguage("EUSKALTEL_FACEBOOK");
    }
}
