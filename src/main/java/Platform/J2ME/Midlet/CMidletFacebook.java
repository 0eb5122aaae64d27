package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletFacebook extends CMidlet {
    public CMidletFacebook() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("FACEBOOK");
    }
}
