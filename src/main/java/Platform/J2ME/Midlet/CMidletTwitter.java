package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletTwitter extends CMidlet {
    public CMidletTwitter() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("TWITTER");
    }
}
