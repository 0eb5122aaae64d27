/*
 * Builds, at construction, a table of 18 site entries keyed by each entry's name. Each ScreenEntry
 * gets a name, logo, header and tile image paths, a screen class resolved by reflection, colours
 * and four display flags, and is then put into sites. Every entry has the same background,
 * highlight, divider and foreground colours and a shadow size of 0. They differ only in images,
 * screen class, text colour and flags. Callers look entries up through the public sites Hashtable,
 * so the name string is the key they must use.
 */
package unnamed;

import java.util.Hashtable;

public final class SiteTable {
    /**
     * Maps each entry's name to its ScreenEntry. The 18 names are distinct, so each put adds a new
     * key. A repeated name would make the later put replace the earlier entry.
     */
    public Hashtable sites = new Hashtable();

    /** Resolves a screen class by its name. */
    private static Class loadScreenClass(String className) {
        // Class.forName loads and initialises the class on first lookup. A missing class becomes
        // NoClassDefFoundError, an Error rather than a checked exception, so it leaves the
        // constructor and no table is built.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Builds the entries one after another and resolves eight distinct screen classes through 18
     * forName calls. A class name string that matches no class stops construction at that entry.
     * Each entry is given this table while the table is still being filled.
     */
    SiteTable() {
        // The first entry opens DashboardScreen and shows the logo, with showDecor, showExit and
        // exitOnBack false. The next entry reuses its image paths unchanged.
        ScreenEntry _wikipedia = new ScreenEntry(this);
        _wikipedia.name = "WIKIPEDIA";
        _wikipedia.logoPath = "/wig30-30.png";
        _wikipedia.headerPath = "/wbg102-19_head.png";
        _wikipedia.tilePath = "/wag1-22_htile.png";
        _wikipedia.screenClass = loadScreenClass("unnamed.DashboardScreen");
        _wikipedia.textColor = 0xffffff;
        _wikipedia.backgroundColor = 0xe0e0e0;
        _wikipedia.shadowSize = 0;
        _wikipedia.highlightColor = 0xe0e0e0;
        _wikipedia.dividerColor = 0xc8c8c8;
        _wikipedia.foregroundColor = 0x0e0e0e;
        _wikipedia.showLogo = true;
        _wikipedia.showDecor = false;
        _wikipedia.showExit = false;
        _wikipedia.exitOnBack = false;
        
        // The key is read from the name field, so changing an entry's name also changes the key it
        // is found under.
        sites.put(_wikipedia.name, _wikipedia);
        
        // Same image paths, screen class, colours and flags as the first entry; only the name, and
        // so the key, differs.
        ScreenEntry _wikipedialxml = new ScreenEntry(this);
        _wikipedialxml.name = "WIKIPEDIALXML";
        _wikipedialxml.logoPath = "/wig30-30.png";
        _wikipedialxml.headerPath = "/wbg102-19_head.png";
        _wikipedialxml.tilePath = "/wag1-22_htile.png";
        _wikipedialxml.screenClass = loadScreenClass("unnamed.DashboardScreen");
        _wikipedialxml.textColor = 0xffffff;
        _wikipedialxml.backgroundColor = 0xe0e0e0;
        _wikipedialxml.shadowSize = 0;
        _wikipedialxml.highlightColor = 0xe0e0e0;
        _wikipedialxml.dividerColor = 0xc8c8c8;
        _wikipedialxml.foregroundColor = 0x0e0e0e;
        _wikipedialxml.showLogo = true;
        _wikipedialxml.showDecor = false;
        _wikipedialxml.showExit = false;
        _wikipedialxml.exitOnBack = false;
        
        sites.put(_wikipedialxml.name, _wikipedialxml);
        
        // Opens NewsScreen with showExit and exitOnBack both true. In every entry these two flags
        // are equal. They are true exactly for the entries whose screen class is NewsScreen,
        // ElCorreoScreen, DeiaScreen or BlankScreen.
        ScreenEntry _marcacom = new ScreenEntry(this);
        _marcacom.name = "MARCA.COM";
        _marcacom.logoPath = "/mig30-30.png";
        _marcacom.headerPath = "/mag117-19_head.png";
        _marcacom.tilePath = "/mbg1-22_htile.png";
        _marcacom.screenClass = loadScreenClass("unnamed.NewsScreen");
        _marcacom.textColor = 0xffffff;
        _marcacom.backgroundColor = 0xe0e0e0;
        _marcacom.shadowSize = 0;
        _marcacom.highlightColor = 0xe0e0e0;
        _marcacom.dividerColor = 0xc8c8c8;
        _marcacom.foregroundColor = 0x0e0e0e;
        _marcacom.showLogo = true;
        _marcacom.showDecor = false;
        _marcacom.showExit = true;
        _marcacom.exitOnBack = true;
        
        sites.put(_marcacom.name, _marcacom);
        
        // A copy of the previous entry's images, NewsScreen class, colours and flags under a
        // different name.
        ScreenEntry _marcalxmlcom = new ScreenEntry(this);
        _marcalxmlcom.name = "MARCALXML.COM";
        _marcalxmlcom.logoPath = "/mig30-30.png";
        _marcalxmlcom.headerPath = "/mag117-19_head.png";
        _marcalxmlcom.tilePath = "/mbg1-22_htile.png";
        _marcalxmlcom.screenClass = loadScreenClass("unnamed.NewsScreen");
        _marcalxmlcom.textColor = 0xffffff;
        _marcalxmlcom.backgroundColor = 0xe0e0e0;
        _marcalxmlcom.shadowSize = 0;
        _marcalxmlcom.highlightColor = 0xe0e0e0;
        _marcalxmlcom.dividerColor = 0xc8c8c8;
        _marcalxmlcom.foregroundColor = 0x0e0e0e;
        _marcalxmlcom.showLogo = true;
        _marcalxmlcom.showDecor = false;
        _marcalxmlcom.showExit = true;
        _marcalxmlcom.exitOnBack = true;
        
        sites.put(_marcalxmlcom.name, _marcalxmlcom);
        
        // The first LoginForm entry. Like every LoginForm entry, it shows the logo and keeps
        // showExit and exitOnBack false.
        ScreenEntry _tuenti = new ScreenEntry(this);
        _tuenti.name = "TUENTI";
        _tuenti.logoPath = "/tig30-30.png";
        _tuenti.headerPath = "/tbg77-19_head.png";
        _tuenti.tilePath = "/tbg1-22_htile.png";
        _tuenti.screenClass = loadScreenClass("unnamed.LoginForm");
        _tuenti.textColor = 0xffffff;
        _tuenti.backgroundColor = 0xe0e0e0;
        _tuenti.shadowSize = 0;
        _tuenti.highlightColor = 0xe0e0e0;
        _tuenti.dividerColor = 0xc8c8c8;
        _tuenti.foregroundColor = 0x0e0e0e;
        _tuenti.showLogo = true;
        _tuenti.showDecor = false;
        _tuenti.showExit = false;
        _tuenti.exitOnBack = false;
        
        sites.put(_tuenti.name, _tuenti);
        
        // Also opens LoginForm, with its own logo, header and tile; every other field matches the
        // previous entry.
        ScreenEntry _yoigo = new ScreenEntry(this);
        _yoigo.name = "YOIGO";
        _yoigo.logoPath = "/yig30-40.png";
        _yoigo.headerPath = "/ybg77-19_head.png";
        _yoigo.tilePath = "/ybg1-22_htile.png";
        _yoigo.screenClass = loadScreenClass("unnamed.LoginForm");
        _yoigo.textColor = 0xffffff;
        _yoigo.backgroundColor = 0xe0e0e0;
        _yoigo.shadowSize = 0;
        _yoigo.highlightColor = 0xe0e0e0;
        _yoigo.dividerColor = 0xc8c8c8;
        _yoigo.foregroundColor = 0x0e0e0e;
        _yoigo.showLogo = true;
        _yoigo.showDecor = false;
        _yoigo.showExit = false;
        _yoigo.exitOnBack = false;
        
        sites.put(_yoigo.name, _yoigo);
        
        // A third LoginForm entry, identical to the previous one except for name and image paths.
        // A later entry with showDecor set reuses its header and tile paths.
        ScreenEntry _facebook = new ScreenEntry(this);
        _facebook.name = "FACEBOOK";
        _facebook.logoPath = "/fig30-30.png";
        _facebook.headerPath = "/fbg70-19_head.png";
        _facebook.tilePath = "/fbg1-22_htile.png";
        _facebook.screenClass = loadScreenClass("unnamed.LoginForm");
        _facebook.textColor = 0xffffff;
        _facebook.backgroundColor = 0xe0e0e0;
        _facebook.shadowSize = 0;
        _facebook.highlightColor = 0xe0e0e0;
        _facebook.dividerColor = 0xc8c8c8;
        _facebook.foregroundColor = 0x0e0e0e;
        _facebook.showLogo = true;
        _facebook.showDecor = false;
        _facebook.showExit = false;
        _facebook.exitOnBack = false;
        
        sites.put(_facebook.name, _facebook);
        
        // The only entry whose text colour is 0x000000 rather than 0xffffff, and the only one with
        // showLogo false; it opens AccountsScreen.
        ScreenEntry _twitter = new ScreenEntry(this);
        _twitter.name = "TWITTER";
        _twitter.logoPath = "/twig30-30.png";
        _twitter.headerPath = "/twbg102-18_head.png";
        _twitter.tilePath = "/twbg1-22_htile.png";
        _twitter.screenClass = loadScreenClass("unnamed.AccountsScreen");
        _twitter.textColor = 0x000000;
        _twitter.backgroundColor = 0xe0e0e0;
        _twitter.shadowSize = 0;
        _twitter.highlightColor = 0xe0e0e0;
        _twitter.dividerColor = 0xc8c8c8;
        _twitter.foregroundColor = 0x0e0e0e;
        _twitter.showLogo = false;
        _twitter.showDecor = false;
        _twitter.showExit = false;
        _twitter.exitOnBack = false;
        
        sites.put(_twitter.name, _twitter);
        // Opens DashboardScreen2 rather than DashboardScreen. It is the first of four consecutive
        // entries with showDecor true, the only ones where that flag is set. It shares the first
        // entry's header path but has its own logo and tile.
        ScreenEntry _euskalteleuskara = new ScreenEntry(this);
        _euskalteleuskara.name = "EUSKALTEL_WIKIPEDIA";
        _euskalteleuskara.logoPath = "/wie30-30.png";
        _euskalteleuskara.headerPath = "/wbg102-19_head.png";
        _euskalteleuskara.tilePath = "/wae1-22_htile.png";
        _euskalteleuskara.screenClass = loadScreenClass("unnamed.DashboardScreen2");
        _euskalteleuskara.textColor = 0xffffff;
        _euskalteleuskara.backgroundColor = 0xe0e0e0;
        _euskalteleuskara.shadowSize = 0;
        _euskalteleuskara.highlightColor = 0xe0e0e0;
        _euskalteleuskara.dividerColor = 0xc8c8c8;
        _euskalteleuskara.foregroundColor = 0x0e0e0e;
        _euskalteleuskara.showLogo = true;
        _euskalteleuskara.showDecor = true;
        _euskalteleuskara.showExit = false;
        _euskalteleuskara.exitOnBack = false;
        
        sites.put(_euskalteleuskara.name, _euskalteleuskara);
        
        // The decorated counterpart of the third entry, with the same header, tile and NewsScreen
        // class and its own logo. Unlike the other decorated entries, it has showExit and
        // exitOnBack true.
        ScreenEntry _euskalteles = new ScreenEntry(this);
        _euskalteles.name = "EUSKALTEL_MARCA.COM";
        _euskalteles.logoPath = "/mie30-30.png";
        _euskalteles.headerPath = "/mag117-19_head.png";
        _euskalteles.tilePath = "/mbg1-22_htile.png";
        _euskalteles.screenClass = loadScreenClass("unnamed.NewsScreen");
        _euskalteles.textColor = 0xffffff;
        _euskalteles.backgroundColor = 0xe0e0e0;
        _euskalteles.shadowSize = 0;
        _euskalteles.highlightColor = 0xe0e0e0;
        _euskalteles.dividerColor = 0xc8c8c8;
        _euskalteles.foregroundColor = 0x0e0e0e;
        _euskalteles.showLogo = true;
        _euskalteles.showDecor = true;
        _euskalteles.showExit = true;
        _euskalteles.exitOnBack = true;
        
        sites.put(_euskalteles.name, _euskalteles);
        
        // A decorated LoginForm entry that shares header and tile with the fifth entry but has its
        // own logo; its exit flags stay false.
        ScreenEntry _euskaltelet = new ScreenEntry(this);
        _euskaltelet.name = "EUSKALTEL_TUENTI";
        _euskaltelet.logoPath = "/tie30-30.png";
        _euskaltelet.headerPath = "/tbg77-19_head.png";
        _euskaltelet.tilePath = "/tbg1-22_htile.png";
        _euskaltelet.screenClass = loadScreenClass("unnamed.LoginForm");
        _euskaltelet.textColor = 0xffffff;
        _euskaltelet.backgroundColor = 0xe0e0e0;
        _euskaltelet.shadowSize = 0;
        _euskaltelet.highlightColor = 0xe0e0e0;
        _euskaltelet.dividerColor = 0xc8c8c8;
        _euskaltelet.foregroundColor = 0x0e0e0e;
        _euskaltelet.showLogo = true;
        _euskaltelet.showDecor = true;
        _euskaltelet.showExit = false;
        _euskaltelet.exitOnBack = false;
        
        sites.put(_euskaltelet.name, _euskaltelet);
        
        // The same pattern applied to the seventh entry's header and tile. This is the last entry
        // with showDecor true.
        ScreenEntry _euskaltelef = new ScreenEntry(this);
        _euskaltelef.name = "EUSKALTEL_FACEBOOK";
        _euskaltelef.logoPath = "/fie30-30.png";
        _euskaltelef.headerPath = "/fbg70-19_head.png";
        _euskaltelef.tilePath = "/fbg1-22_htile.png";
        _euskaltelef.screenClass = loadScreenClass("unnamed.LoginForm");
        _euskaltelef.textColor = 0xffffff;
        _euskaltelef.backgroundColor = 0xe0e0e0;
        _euskaltelef.shadowSize = 0;
        _euskaltelef.highlightColor = 0xe0e0e0;
        _euskaltelef.dividerColor = 0xc8c8c8;
        _euskaltelef.foregroundColor = 0x0e0e0e;
        _euskaltelef.showLogo = true;
        _euskaltelef.showDecor = true;
        _euskaltelef.showExit = false;
        _euskaltelef.exitOnBack = false;
        
        sites.put(_euskaltelef.name, _euskaltelef);
        
        // A NewsScreen entry with its own images and the same colours and flags as the third
        // entry: logo shown, no decor, exit and exitOnBack true.
        ScreenEntry _elpais = new ScreenEntry(this);
        _elpais.name = "ELPAIS.COM";
        _elpais.logoPath = "/epig30-30.png";
        _elpais.headerPath = "/epg120-21_head.png";
        _elpais.tilePath = "/epbg1-22_htile.png";
        _elpais.screenClass = loadScreenClass("unnamed.NewsScreen");
        _elpais.textColor = 0xffffff;
        _elpais.backgroundColor = 0xe0e0e0;
        _elpais.shadowSize = 0;
        _elpais.highlightColor = 0xe0e0e0;
        _elpais.dividerColor = 0xc8c8c8;
        _elpais.foregroundColor = 0x0e0e0e;
        _elpais.showLogo = true;
        _elpais.showDecor = false;
        _elpais.showExit = true;
        _elpais.exitOnBack = true;
        
        sites.put(_elpais.name, _elpais);
        
        // Opens ElCorreoScreen, whose start only sets the language and calls App.start and whose
        // paint draws nothing. Its flags match the NewsScreen entries.
        ScreenEntry _elcorreo = new ScreenEntry(this);
        _elcorreo.name = "ELCORREO.COM";
        _elcorreo.logoPath = "/ecig30-30.png";
        _elcorreo.headerPath = "/ecg140-21_head.png";
        _elcorreo.tilePath = "/ecbg1-22_htile.png";
        _elcorreo.screenClass = loadScreenClass("unnamed.ElCorreoScreen");
        _elcorreo.textColor = 0xffffff;
        _elcorreo.backgroundColor = 0xe0e0e0;
        _elcorreo.shadowSize = 0;
        _elcorreo.highlightColor = 0xe0e0e0;
        _elcorreo.dividerColor = 0xc8c8c8;
        _elcorreo.foregroundColor = 0x0e0e0e;
        _elcorreo.showLogo = true;
        _elcorreo.showDecor = false;
        _elcorreo.showExit = true;
        _elcorreo.exitOnBack = true;
        
        sites.put(_elcorreo.name, _elcorreo);
        
        // The same arrangement with DeiaScreen, which is built like ElCorreoScreen apart from the
        // host string in its request.
        ScreenEntry _deia = new ScreenEntry(this);
        _deia.name = "DEIA.COM";
        _deia.logoPath = "/dig30-30.png";
        _deia.headerPath = "/dg120-27_head.png";
        _deia.tilePath = "/dbg1-22_htile.png";
        _deia.screenClass = loadScreenClass("unnamed.DeiaScreen");
        _deia.textColor = 0xffffff;
        _deia.backgroundColor = 0xe0e0e0;
        _deia.shadowSize = 0;
        _deia.highlightColor = 0xe0e0e0;
        _deia.dividerColor = 0xc8c8c8;
        _deia.foregroundColor = 0x0e0e0e;
        _deia.showLogo = true;
        _deia.showDecor = false;
        _deia.showExit = true;
        _deia.exitOnBack = true;
        
        sites.put(_deia.name, _deia);
        
        // Opens BlankScreen with its own images; its exit flags are true, as in the news entries.
        ScreenEntry _moblink = new ScreenEntry(this);
        _moblink.name = "MOBLINK";
        _moblink.logoPath = "/mlk30-30.png";
        _moblink.headerPath = "/mlk137-22_head.png";
        _moblink.tilePath = "/mlk1-22_htile.png";
        _moblink.screenClass = loadScreenClass("unnamed.BlankScreen");
        _moblink.textColor = 0xffffff;
        _moblink.backgroundColor = 0xe0e0e0;
        _moblink.shadowSize = 0;
        _moblink.highlightColor = 0xe0e0e0;
        _moblink.dividerColor = 0xc8c8c8;
        _moblink.foregroundColor = 0x0e0e0e;
        _moblink.showLogo = true;
        _moblink.showDecor = false;
        _moblink.showExit = true;
        _moblink.exitOnBack = true;
        
        sites.put(_moblink.name, _moblink);
        
        // Another NewsScreen entry with its own images; every setting other than name and paths
        // matches the third entry.
        ScreenEntry _bajoelagua = new ScreenEntry(this);
        _bajoelagua.name = "BAJOELAGUA";
        _bajoelagua.logoPath = "/bea30-30.png";
        _bajoelagua.headerPath = "/bea112-22_head.png";
        _bajoelagua.tilePath = "/bea1-22_htile.png";
        _bajoelagua.screenClass = loadScreenClass("unnamed.NewsScreen");
        _bajoelagua.textColor = 0xffffff;
        _bajoelagua.backgroundColor = 0xe0e0e0;
        _bajoelagua.shadowSize = 0;
        _bajoelagua.highlightColor = 0xe0e0e0;
        _bajoelagua.dividerColor = 0xc8c8c8;
        _bajoelagua.foregroundColor = 0x0e0e0e;
        _bajoelagua.showLogo = true;
        _bajoelagua.showDecor = false;
        _bajoelagua.showExit = true;
        _bajoelagua.exitOnBack = true;
        
        sites.put(_bajoelagua.name, _bajoelagua);
        
        // The last entry, also NewsScreen; its put leaves the table with 18 keys when the
        // constructor returns.
        ScreenEntry _hoyes = new ScreenEntry(this);
        _hoyes.name = "HOY.ES";
        _hoyes.logoPath = "/hig30-30.png";
        _hoyes.headerPath = "/hg90-21_head.png";
        _hoyes.tilePath = "/hbg1-22_htile.png";
        _hoyes.screenClass = loadScreenClass("unnamed.NewsScreen");
        _hoyes.textColor = 0xffffff;
        _hoyes.backgroundColor = 0xe0e0e0;
        _hoyes.shadowSize = 0;
        _hoyes.highlightColor = 0xe0e0e0;
        _hoyes.dividerColor = 0xc8c8c8;
        _hoyes.foregroundColor = 0x0e0e0e;
        _hoyes.showLogo = true;
        _hoyes.showDecor = false;
        _hoyes.showExit = true;
        _hoyes.exitOnBack = true;
        
        sites.put(_hoyes.name, _hoyes);

    }
}
