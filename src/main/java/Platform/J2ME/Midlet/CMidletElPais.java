package Platform.J2ME.Midlet;

import unnamed.App;

public class CMidletElPais extends CMidlet {
    public CMidletElPais() {
        App.getInstance().getClientInfo().setCaption("en");
        App.getInstance().startSite("ELPAIS.COM");
    }
}
