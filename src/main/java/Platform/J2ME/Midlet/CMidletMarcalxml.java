package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletMarcalxml extends CMidlet {
    public CMidletMarcalxml() {
        App.getInstance().getGameState().setCaption("en");
        App.getInstance().loadLanguage("MARCALXML.COM");
    }
}
