package Platform.J2ME.Midlet;

import unnamed.GameManager;

public class CMidletEuskaltelMarca extends CMidlet {
    public CMidletEuskaltelMarca() {
        GameManager.getInstance().getGameState().setLanguage("es");
        GameManager.getInstance().loadLanguage("EUSKALTEL_MARCA.COM");
    }
}
