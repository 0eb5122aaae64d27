package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletEuskaltelMarca extends CMidlet {
    public CMidletEuskaltelMarca() {
        App.getInstance().getGameState().setCaption("es");
        App.getInstance().loadLanguage("EUSKALTEL_MARCA.COM");
    }
}
