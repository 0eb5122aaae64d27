/*
 * Runs the application as one shared instance. startSite loads language strings, records device
 * details in the client info, restores a stored session key and theme, then starts either the
 * site's screen or a loading screen. After that the host loop drives it: update ticks the layer
 * manager and screen and performs any switch queued by setNextScreen or start, and paint redraws
 * only while active and dirty. Input goes to the layer manager first, then to the screen. Stored
 * records must be written in saveTheme and saveSessionKey in the order loadTheme and
 * loadSessionKey read them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class App implements Container, InputHandler {

	/**
	 * Set once by create; getInstance returns null until create has run.
	 */
	private static App instance = null;

	/**
	 * Repeated calls keep the first instance, so its state survives later calls.
	 */
	public static void create() {
		if (instance == null) {
			instance = new App();
		}
	}

	public static App getInstance() {
		return instance;
	}

	private Vector layers = new Vector();
	/**
	 * Counts update calls made while active.
	 */
	private int frameCount = 0;
	private boolean active = true;
	private SiteTable registry;
	private StateHolder themeHolder = new StateHolder();
	private ViewCache imageCache;
	private ScreenStack backHistory;
	/**
	 * Starts at 1; see nextSizeRevision for how it advances.
	 */
	private int sizeRevision = 1;
	/**
	 * Page handed to the next TweetComposer; reset to this starting value each time one is built.
	 */
	private int pageId = -999;
	private int scrollPosition;
    private AbstractScreen currentScreen = null;
    private LayerManager layerManager = null;
    private BoundedCursor pageScroll;

	private PageStack pageStack = new PageStack();
    private TextFlowLayout navigator;

    private ArchiveEntry clientInfo = new ArchiveEntry();
    private SessionRequest request;

	private boolean paused = false;
	private boolean goingBack = false;
	private boolean autoLogin;
	private boolean initialized;

	/**
	 * Screen type queued by setNextScreen; update replaces the current screen on its next active
	 * tick and then clears this.
	 */
	private Class nextScreenClass = null;
	/**
	 * Starts true so the first active paint draws; paint clears it and markDirty sets it again.
	 */
	private boolean dirty = true;

	private String exitText;
	private String startText;
	private String backText;
	private String cancelText;
	private String connecting0Text;
	private String connecting1Text;
	private String connecting2Text;
	private String connecting3Text;
	private String loading0Text;
	private String loading1Text;
	private String loading2Text;
	private String loading3Text;
	private String errorMessageText;
	private String loadingMessageText;

    private Hashtable languages;
    private Hashtable strings;
    private String language;
    private String[] languageNames;

    private App() {
		registry = new SiteTable();
		imageCache = new ViewCache();
		navigator = new TextFlowLayout(imageCache);
		backHistory = new ScreenStack();
    }

	/**
	 * Loads the language tables, collects the device information and starts the first screen.
	 */
	public void startSite(String siteName) {
		 // Must be loaded before setLanguage, which looks the chosen table up in it.
		 languages = AppConfig.getLanguageBundle().getBundles();

        // Prefers the client's language and falls back to the configured default.
        setLanguage( clientInfo.getLanguage() != null ? clientInfo.getLanguage() : AppConfig.getSetting("default_language") );

        loadStrings();

        try {
      	   // Created here, so the key handlers and paint need startSite to have run, since they
      	   // use it without a null check.
      	   layerManager = new LayerManager();
      	   DeviceInfo deviceInfo = ServiceLocator.getDeviceInfo();
            Canvas2 painter = ServiceLocator.getPainter();
            deviceInfo.collectGarbage();
            clientInfo.setFreeMemory( deviceInfo.getFreeMemory() );
            clientInfo.setWidth(painter.getWidth());
            clientInfo.setHeight( painter.getHeight() );
            clientInfo.setWantsImages(true);
            clientInfo.setPlatform( deviceInfo.getPlatform() );
            clientInfo.setImei( deviceInfo.getImei() );
            clientInfo.setEncoding( deviceInfo.getEncoding() );
            clientInfo.setVideoEncodings( deviceInfo.getVideoEncodings() );

				// Indexed by three font faces and sizes 1 to 15, so fontHeights[f][s] is the
				// height loaded for face f at size s; column 0 of each row is never filled and
				// stays 0.
				int[][] fontHeights = new int[3][16];

				for (byte f = 0; f < 3; f++) {
					for (byte s = 1; s < 16; s++) {
						TextFont font = painter.loadFont(f, s);

						fontHeights[f][s] = font.getHeight();
					}
				}

				clientInfo.setFontHeights(fontHeights);
      	   clientInfo.setSiteName(siteName);

            // Looked up by the site name set just above.
            ScreenEntry entry = (ScreenEntry) registry.sites.get(clientInfo.getSiteName());

            pageScroll = new BoundedCursor();

            // Both loads run even if the first fails, so a stored theme is restored into the theme
            // holder whenever it exists.
            boolean sessionKeyExists = loadSessionKey();
				boolean themeExists = loadTheme();

            // With both stored, the site's screen class starts directly; otherwise a LoadingScreen
            // gets a RegisterRequest flagged for whichever is missing, e.g. key present and theme
            // absent gives (false, true).
            if (sessionKeyExists && themeExists) {
					currentScreen = (AbstractScreen) entry.screenClass.newInstance();
				} else {
					currentScreen = new LoadingScreen(new RegisterRequest(!sessionKeyExists, !themeExists), entry.logoPath, 0, entry.exitOnBack, loadingMessageText, entry.screenClass);
				}

            if (currentScreen != null) {
            	   currentScreen.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Reads the session key from the record named after the site; true only when that record opens
	 * and its string is read, false when it is absent or on any error.
	 */
	private boolean loadSessionKey() {
		try {
            ByteStream in = ServiceLocator.getRecordStore().openRecordForRead(clientInfo.getSiteName());

            if (in != null) {
               clientInfo.setSessionKey(in.readString());
					in.close();

					return true;
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
	}

 	/**
 	 * Rebuilds the shared theme from the stored record in exactly the order saveTheme writes it:
 	 * three config ints, then the style, layout and frame lists, each preceded by its count, with
 	 * 2, 1 and 12 ints per entry. For 2 styles, 1 layout and 1 frame that is 3 + 5 + 2 + 13 = 23
 	 * ints.
 	 */
 	private boolean loadTheme() {
		try {
			   ByteStream in;

			   if ( (in = ServiceLocator.getRecordStore().openRecordForRead("rp")) != null) {
				   try {
		     	     StateHolder holder = themeHolder;

				     // Reuses an existing theme object, replacing its config and lists in place.
				     if ( holder.getTheme() == null ) {
					  	  holder.setTheme( new Theme() );
					 }

					 holder.getTheme().config = holder.getTheme().newConfig();
					 holder.getTheme().config.fontSize = (byte) in.readInt();
					 holder.getTheme().config.start = in.readInt();
					 holder.getTheme().config.end = in.readInt();

					 int nStyles = in.readInt();

					 holder.getTheme().styles = new Dimension2[ nStyles ];

					 for ( int i = 0; i < holder.getTheme().styles.length; i++ ) {
						  holder.getTheme().styles[ i ] = holder.getTheme().newStyle();

						  holder.getTheme().styles[ i ].widthPercent = in.readInt();
						  holder.getTheme().styles[ i ].height = in.readInt();
					 }

					 int nLayouts = in.readInt();

					 holder.getTheme().layouts = new RowLayout[ nLayouts ];

					 for ( int i = 0; i < holder.getTheme().layouts.length; i++ ) {
						  holder.getTheme().layouts[ i ] = holder.getTheme().newLayout();

						  holder.getTheme().layouts[ i ].indentPercent = in.readInt();
					 }

					 int nFrames = in.readInt();

					 holder.getTheme().frames = new BlockStyle[ nFrames ];

					 for ( int i = 0; i < holder.getTheme().frames.length; i++ ) {
						  holder.getTheme().frames[ i ] = holder.getTheme().newFrame();

						  holder.getTheme().frames[ i ].iconAlign = in.readInt();
						  holder.getTheme().frames[ i ].marginLeft = in.readInt();
						  holder.getTheme().frames[ i ].marginTop = in.readInt();
						  holder.getTheme().frames[ i ].marginRight = in.readInt();
						  holder.getTheme().frames[ i ].marginBottom = in.readInt();
						  holder.getTheme().frames[ i ].borderColor = in.readInt();
						  holder.getTheme().frames[ i ].iconGap = in.readInt();
						  holder.getTheme().frames[ i ].borderWidth = in.readInt();
						  holder.getTheme().frames[ i ].paddingLeft = in.readInt();
						  holder.getTheme().frames[ i ].paddingTop = in.readInt();
						  holder.getTheme().frames[ i ].paddingRight = in.readInt();
						  holder.getTheme().frames[ i ].paddingBottom = in.readInt();
					 }
				   } finally {
					 in.close();
				   }

					 return true;
			   }

			   return false;
		} catch (Exception ex) {
			  return false;
		}
	}

	public int getSizeRevision() {
		return sizeRevision;
	}

 	/**
 	 * Returns the current value, then increments: the first call returns 1 and getSizeRevision
 	 * then reports 2.
 	 */
 	public int nextSizeRevision() {
		return sizeRevision++;
	}

    /**
     * Only records the request; the switch happens in update, so calls made during a tick take
     * effect on the next one.
     */
    public void setNextScreen(Class type, boolean goingBack, boolean autoLogin) {
    	nextScreenClass = type;

    	this.goingBack = goingBack;
    	this.autoLogin = autoLogin;
	}

	/**
	 * Marks dirty in the finally block so a redraw is scheduled even when the content refresh
	 * throws, which is swallowed.
	 */
	public void refreshScreen() {
        Canvas2 painter = ServiceLocator.getPainter();

        if (painter != null) {
            if (currentScreen != null) {
                currentScreen.update();
            }
        }

        try {
            TextFlowBox box = TextFlowLayout.getContent();
            ResultList owner = box != null ? box.getOwner() : null;

            if (owner != null) {
                owner.refresh();
            }
        } catch (Exception e) {
        } finally {
            markDirty();
        }
    }

    /**
     * Layers get first refusal; the screen sees the key only when no layer consumed it, and either
     * consumption schedules a redraw.
     */
    public boolean onKeyPressed(int code) {
    	if (layerManager.onKeyPressed(code)) {
    		markDirty();

    		return true;
    	}

    	if (currentScreen != null) {
			if (currentScreen.onKeyPressed(code)) {
				markDirty();

				return true;
			}
		}

    	return false;
	}

    public boolean onKeyReleased(int code) {
    	if (layerManager.onKeyReleased(code)) {
			return true;
		}

    	// Only screens that are InputAdapter instances receive releases; a release consumed by a
    	// layer returns true without marking dirty.
    	if (currentScreen instanceof InputAdapter && currentScreen.onKeyReleased(code)) { markDirty(); return true; }
    	return false;
	}

    public boolean onKeyRepeated(int code) {
        if ( layerManager.onKeyRepeated(code) ) {
           markDirty();

           return true;
        }

        if (currentScreen != null) {
			if (currentScreen.onKeyReleased(code)) {
				markDirty();

				return true;
			}
		}

    	return false;
	}

    /**
     * Pointer presses and releases always reach both the layers and the screen, and false is
     * returned in every case; only layer consumption marks dirty.
     */
    public boolean onPointerPressed(int x, int y) {
    	if (layerManager.onPointerPressed(x, y)) {
    		markDirty();
    	}

		if (currentScreen != null) {
			currentScreen.onPointerPressed(x, y);
		}

		return false;
	}

    public boolean onPointerReleased(int x, int y) {
    	if (layerManager.onPointerReleased(x, y)) {
    		markDirty();
    	}

		if (currentScreen != null) {
			currentScreen.onPointerReleased(x, y);
		}

		return false;
	}

    /**
     * A drag reaches both layers and screen; either consuming it marks dirty, and false is still
     * returned.
     */
    public boolean onPointerDragged(int startX, int startY, int endX, int endY) {
    	if (layerManager.onPointerDragged(startX, startY, endX, endY)) {
    		markDirty();
    	}

    	if (currentScreen != null) {
			if (currentScreen.onPointerDragged(startX, startY, endX, endY)) {
				markDirty();
			}
		}

    	return false;
	}

    public void onWidgetEvent(int id, int event) {
   	    if (currentScreen != null) {
			    currentScreen.onWidgetEvent(id, event);
		  }
	 }

	/**
	 * Clears paused, forwards the new size to the screen and layers, and always reports the change
	 * as handled.
	 */
	public boolean onSizeChanged(int width, int height) {
        paused = false;

        if (currentScreen != null) {
            currentScreen.onSizeChanged(width, height);
        }

        if (layerManager != null) {
            layerManager.onSizeChanged(width, height);
        }

        return true;
    }

	/**
	 * Toggling active gates both paint and update.
	 */
	public void showScreen() {
	   if (currentScreen != null) {
	      currentScreen.onShow();
	   }

      active = true;
    }

	public void hideScreen() {
	   if (currentScreen != null) {
	      currentScreen.onHide();
	   }

      active = false;
   }

	/**
	 * Stops painting and ticking without notifying the screen, unlike hideScreen.
	 */
	public void deactivate() {
        active = false;
    }

	/**
	 * Destroys and drops the screen; update builds a new one only when a next screen is queued.
	 */
	public void disposeScreen() {
        if (currentScreen != null) {
            currentScreen.destroy();
            currentScreen = null;
        }
    }

    /**
     * Draws only when active and dirty, and returns whether a frame was drawn. Clearing dirty
     * before drawing means a markDirty made during painting schedules another frame.
     */
    public boolean paint(long elapsed) {
        if (active && dirty) {
         	dirty = false;

		    // While a TweetComposer is receiving and the device is not the emulator, sleep(30)
		    // runs before each drawn frame.
		    if (currentScreen != null &&
		    		currentScreen instanceof TweetComposer &&
		   	    !ServiceLocator.getDeviceInfo().getWtkEmulator() &&
		   	    ((TweetComposer) currentScreen).isReceiving())
		    {
			   ServiceLocator.getDeviceInfo().sleep(30);
		    }

         	if (currentScreen != null) {
               currentScreen.paint();
			}

         	// Layers draw after the screen so they appear over it.
         	layerManager.paint(elapsed);

         	return true;
        }

        return false;
    }

    /**
     * Stores the request and page for the next TweetComposer and queues that screen; requestInit
     * runs only on the first call, guarded by initialized.
     */
    public void start(SessionRequest request, int pageId, int scrollPosition, boolean goingBack) {
    	this.request = request;

				 if ( !initialized ) {
					  this.request.requestInit();
				 }
				 initialized = true;

	     this.pageId = pageId;
	     this.scrollPosition = scrollPosition;

        setNextScreen(TweetComposer.class, goingBack, false);
    }

    public void update(long elapsed) {
    	try {
        if (active) {
        	// Same receiving check as paint, with sleep(20) on each tick.
        	if (currentScreen != null && currentScreen instanceof TweetComposer) {
			   if ( !ServiceLocator.getDeviceInfo().getWtkEmulator() ) {
				   if ( ((TweetComposer) currentScreen).isReceiving() ) {
					  ServiceLocator.getDeviceInfo().sleep(20);
				   }
			   }
			}

				frameCount++;

            // Layers tick before the screen, and both tick before a queued switch, so the outgoing
            // screen gets one last tick.
            if (layerManager != null) {
            	layerManager.onTick(elapsed);
            }

         	if (currentScreen != null) {
               currentScreen.onTick(elapsed);
            }

		    if (nextScreenClass != null) {
		      	   // Taken before destroy: whether the outgoing screen was a TweetComposer, passed
		      	   // to the new one as keepState.
		      	   boolean keepState = currentScreen instanceof TweetComposer;

		      	   if (currentScreen != null) {
		      	      currentScreen.destroy();
     	      	      currentScreen = null;

     	      	      // Clears the display to white between screens.
     	      	      ServiceLocator.getPainter().fillScreen(0xFFFFFF);
                  }

                  ScreenEntry entry = (ScreenEntry) registry.sites.get(clientInfo.getSiteName());

                  // TweetComposer gets the connecting texts in row 0 and the loading texts in row
                  // 1, plus the exit or start label depending on the site's showExit.
                  if (nextScreenClass == TweetComposer.class) {
                  	   String[][] textArray = new String[2][4];

                  	   textArray[0][0] = connecting0Text;
                  	   textArray[0][1] = connecting1Text;
                  	   textArray[0][2] = connecting2Text;
                  	   textArray[0][3] = connecting3Text;

                  	   textArray[1][0] = loading0Text;
                  	   textArray[1][1] = loading1Text;
                  	   textArray[1][2] = loading2Text;
                  	   textArray[1][3] = loading3Text;

                  	   String exitLabel = null;

                  	   if ( entry.showExit ) {
                  	   	 exitLabel = exitText;
                  	   } else {
                  	   	 exitLabel = startText;
                  	   }

                       currentScreen = new TweetComposer(request, pageId, scrollPosition, entry.headerPath, entry.textColor, entry.backgroundColor, entry.tilePath, exitLabel, backText, cancelText, textArray, entry.dividerColor, entry.highlightColor, entry.showDecor, entry.showLogo, errorMessageText, keepState, goingBack);

                        // The request and page are consumed: a later switch to TweetComposer
                        // without another start gets a null request and page -999.
                        request = null;
                        pageId = -999;
	                } else if (nextScreenClass == LoadingScreen.class) {
                        // Flags are recomputed from current state: no session key in memory, and
                        // no stored theme record.
                        currentScreen = new LoadingScreen(new RegisterRequest( clientInfo.getSessionKey() == null, !ServiceLocator.getRecordStore().hasRecord("rp")), entry.logoPath, 0, entry.exitOnBack, loadingMessageText, entry.screenClass);
                  } else {
                  	  try {
                  	     // Any other class is created reflectively; a failure is swallowed,
                  	     // leaving currentScreen null.
                  	     currentScreen = (AbstractScreen) nextScreenClass.newInstance();

		     	        	  // Screens that are InputAdapter instances start with no layers.
		     	        	  if (InputAdapter.class.isInstance(currentScreen)) {
		     	        	     instance.layerManager.clearLayers();
		     	        	  }

		     	        	  if ( currentScreen instanceof AccountsScreen ) {
										((AccountsScreen) currentScreen).setAutoLogin(autoLogin);
				              }
                  	  } catch (Exception ex) {

                  	  }
	                }

	               // Cleared before start, so a screen whose start queues another one, as
	               // BlankScreen does through App.start, keeps that request for the next tick.
	               nextScreenClass = null;

		         	if (currentScreen != null) {
		         	   currentScreen.start();
		         	}
		      }
        }
        } catch (Exception e) {
            // Errors are printed, and the message is drawn at the top-left corner.
            String err = e.toString();
            e.printStackTrace();
            ServiceLocator.getPainter().drawString(err, 0, 0);
        }
    }

    public void markDirty() {
    	dirty = true;
	}

	public PageStack getPageStack() {
		return pageStack;
	}

	public ArchiveEntry getClientInfo() {
	    return clientInfo;
	}

	public StateHolder getThemeHolder() {
		return themeHolder;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public ScreenStack getBackHistory() {
		return backHistory;
	}

	public ViewCache getImageCache() {
		return imageCache;
	}

	public BoundedCursor getPageScroll() {
		return pageScroll;
	}

	/**
	 * Sets the theme in memory first, then writes it in the order loadTheme reads; a write error
	 * is swallowed, so the in-memory theme can differ from the stored record.
	 */
	public void saveTheme(Theme theme) {
			themeHolder.setTheme(theme);

			try {
	         ByteStream out = ServiceLocator.getRecordStore().openRecord("rp", true);

	         // the config values, then each list preceded by its length
	         out.writeInt(themeHolder.getTheme().config.fontSize);
	         out.writeInt(themeHolder.getTheme().config.start);
	         out.writeInt(themeHolder.getTheme().config.end);

	         out.writeInt(themeHolder.getTheme().styles.length);

	         for (int i = 0, count = themeHolder.getTheme().styles.length; i < count; i++) {
	      	   out.writeInt(themeHolder.getTheme().styles[i].widthPercent);
	          out.writeInt(themeHolder.getTheme().styles[i].height);
       	  }

	         out.writeInt(themeHolder.getTheme().layouts.length);

	         for (int i = 0, count = themeHolder.getTheme().layouts.length; i < count; i++) {
	         	out.writeInt(themeHolder.getTheme().layouts[i].indentPercent);
            }

	         out.writeInt(themeHolder.getTheme().frames.length);

	         for (int i = 0, count = themeHolder.getTheme().frames.length; i < count; i++) {
	         	out.writeInt(themeHolder.getTheme().frames[i].iconAlign);
	         	out.writeInt(themeHolder.getTheme().frames[i].marginLeft);
	         	out.writeInt(themeHolder.getTheme().frames[i].marginTop);
	         	out.writeInt(themeHolder.getTheme().frames[i].marginRight);
	         	out.writeInt(themeHolder.getTheme().frames[i].marginBottom);
	         	out.writeInt(themeHolder.getTheme().frames[i].borderColor);
	         	out.writeInt(themeHolder.getTheme().frames[i].iconGap);
	         	out.writeInt(themeHolder.getTheme().frames[i].borderWidth);
	         	out.writeInt(themeHolder.getTheme().frames[i].paddingLeft);
	         	out.writeInt(themeHolder.getTheme().frames[i].paddingTop);
	         	out.writeInt(themeHolder.getTheme().frames[i].paddingRight);
	         	out.writeInt(themeHolder.getTheme().frames[i].paddingBottom);
            }

	         out.close();
			} catch ( Exception e ) {

			}
	}

	/**
	 * The key is set in memory before writing, under the record named after the site that
	 * loadSessionKey reads; write errors are swallowed.
	 */
	public void saveSessionKey(String key) {
		clientInfo.setSessionKey(key);
        String name = clientInfo.getSiteName();

		try {
         ByteStream out = ServiceLocator.getRecordStore().openRecord(name, true);

         out.writeString(key);
         out.close();
		} catch ( Exception e ) {

		}
	}

   /**
    * Caches UI texts from the current table; every key must be present, since a missing one makes
    * toString throw NullPointerException.
    */
   private void loadStrings() {
      exitText = strings.get("_exit_txt").toString();
      startText = strings.get("_start_txt").toString();
      backText = strings.get("_back_txt").toString();
      cancelText = strings.get("_cancel_txt").toString();
      connecting0Text = strings.get("_connecting0_txt").toString();
      connecting1Text = strings.get("_connecting1_txt").toString();
      connecting2Text = strings.get("_connecting2_txt").toString();
      connecting3Text = strings.get("_connecting3_txt").toString();
      loading0Text = strings.get("_loading0_txt").toString();
      loading1Text = strings.get("_loading1_txt").toString();
      loading2Text = strings.get("_loading2_txt").toString();
      loading3Text = strings.get("_loading3_txt").toString();
       errorMessageText = strings.get("_error_message_txt").toString();
       loadingMessageText = strings.get("_loading_message_txt").toString();
   }

   public Hashtable getStringTable() {
   	   return strings;
   }

   public String getLanguage() {
   	   return language;
   }

   public String[] getLanguageNames() {
   	   return languageNames;
   }

   /**
    * Selects the table for lang, rebuilds the list of language display names and recaches the
    * texts; lang must be a key of the languages loaded by startSite.
    */
   public void setLanguage(String lang) {
   	   getInstance().clientInfo.setUiLanguage(lang);
   	   strings = (Hashtable) languages.get(lang);
   	   language = lang;

   	   findLanguageName(lang);

   	   Vector names = new Vector();
   	   Enumeration keys = strings.keys();
   	   int index = 0;

   	   // Each entry whose key ends with "lang" contributes its value; the order follows the
   	   // Hashtable enumeration, which is unspecified.
   	   while (keys.hasMoreElements()) {
   	   	    Object key = keys.nextElement();

   	   	    if (((String) key).endsWith("lang")) {
         	    names.addElement(strings.get(key).toString());

         	    index++;
   	   	    }
      }

   	   languageNames = new String[names.size()];
   	   names.copyInto(languageNames);

   	   loadStrings();
   }

    /**
     * Returns the value of the first key ending with "lang" that contains lang anywhere in it, or
     * an empty string when none does.
     */
    public String findLanguageName(String lang) {
   	   String found = "";

   	   Enumeration keys = strings.keys();

   	   while (keys.hasMoreElements()) {
   	   	  Object key = keys.nextElement();

   	   	  if ( ((String) key).endsWith("lang") ) {
   	   	  	  if ( ((String) key).indexOf(lang) != -1 ) {
   	   	  	  	  found = strings.get(key).toString();
   	   	  	  	  break;
   	   	  	  }
   	   	  }
		}

   	   return found;
	}

   /**
    * Scans all entries for a value equal to displayName and returns the element at index 1 of its
    * key split on "_" by HttpPost.split; returns an empty string when none matches.
    */
   public String findLanguageCode(String displayName) {
   	   String found = "";

   	   Enumeration keys = strings.keys();

   	   while (keys.hasMoreElements()) {
   	   	  Object key = keys.nextElement();
   	   	  String name = strings.get(key).toString();

   	   	  if (name.equals(displayName)) {
   	   	  	  String[] parts = HttpPost.split((String) key, "_");

   	   	  	  found = parts[1];
   	   	  	  break;
   	   	  }
		}

   	   return found;
	}

	public SiteTable getRegistry() {
		return registry;
	}

	public TextFlowLayout getNavigator() {
		return navigator;
	}

}
