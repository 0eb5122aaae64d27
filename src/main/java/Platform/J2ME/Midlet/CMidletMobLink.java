package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletMobLink extends CMidlet {
    public CMidletMobLink() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("MOBLINK");
    }
}
