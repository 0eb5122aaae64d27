package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class App implements Container, InputHandler {

	private static App instance = null;

	public static void create() {
		if (instance == null) {
			instance = new App();
		}
	}

	public static App getInstance() {
		return instance;
	}

	private Vector layers = new Vector();
	private int frameCount = 0;
	private boolean active = true;
	private SiteTable registry;
	private StateHolder saveData = new StateHolder();
	private ViewCache resources;
	private ScreenStack menu;
	private int idCounter = 1;
	private int canvasX = -999;
	private int canvasY;
    private AbstractScreen currentScreen = null;
    private LayerManager inputHandler = null;
    private BoundedCursor resultHolder;

	private PageStack settings = new PageStack();
    private TextFlowLayout navigator;

    private ArchiveEntry gameState = new ArchiveEntry();
    private SessionRequest canvas;

	private boolean paused = false;
	private boolean useLegacyFlag = false;
	private boolean pendingFlag;
	private boolean initialized;

	private Class nextScreenClass = null;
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
		resources = new ViewCache();
		navigator = new TextFlowLayout(resources);
		menu = new ScreenStack();
    }

	/**
	 * Loads the language tables, collects the device information and starts the first screen.
	 */
	public void loadLanguage(String lang) {
		 languages = AppConfig.getHolder().getBundles();

        setLanguage( gameState.getCaption() != null ? gameState.getCaption() : AppConfig.getSetting("default_language") );

        loadStrings();

        try {
      	   inputHandler = new LayerManager();
      	   DeviceInfo i18n = ServiceLocator.getI18n();
            Canvas2 painter = ServiceLocator.getPainter();
            i18n.collectGarbage();
            gameState.setTimestamp( i18n.getFreeMemory() );
            gameState.setWidth(painter.getWidth());
            gameState.setHeight( painter.getHeight() );
            gameState.setDirty(true);
            gameState.setTitle( i18n.getPlatform() );
            gameState.setSubtitle( i18n.getImei() );
            gameState.setAuthor( i18n.getEncoding() );
            gameState.setDescription( i18n.getVideoEncodings() );

				int[][] sizes = new int[3][16];

				for (byte f = 0; f < 3; f++) {
					for (byte s = 1; s < 16; s++) {
						TextFont font = painter.loadFont(f, s);

						sizes[f][s] = font.getHeight();
					}
				}

				gameState.setGrid(sizes);
      	   gameState.setNote(lang);

            ScreenEntry entry = (ScreenEntry) registry.sites.get(gameState.getNote());

            resultHolder = new BoundedCursor();

            boolean configExists = hasRecord();
				boolean resourcesExist = hasResourceRecord();

            if (configExists && resourcesExist) {
					currentScreen = (AbstractScreen) entry.screenClass.newInstance();
				} else {
					currentScreen = new LoadingScreen(new RegisterRequest(!configExists, !resourcesExist), entry.logoPath, 0, entry.showFooter, loadingMessageText, entry.screenClass);
				}

            if (currentScreen != null) {
            	   currentScreen.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	private boolean hasRecord() {
		try {
            ByteStream in = ServiceLocator.getScreens().openRecordForRead(gameState.getNote());

            if (in != null) {
               gameState.setKey(in.readString());
					in.close();

					return true;
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
	}

 	private boolean hasResourceRecord() {
		try {
			   ByteStream in;

			   if ( (in = ServiceLocator.getScreens().openRecordForRead("rp")) != null) {
				   try {
		     	     StateHolder holder = saveData;

				     if ( holder.getState() == null ) {
					  	  holder.setState( new Theme() );
					 }

					 holder.getState().config = holder.getState().newConfig();
					 holder.getState().config.kind = (byte) in.readInt();
					 holder.getState().config.start = in.readInt();
					 holder.getState().config.end = in.readInt();

					 int nStyles = in.readInt();

					 holder.getState().styles = new Dimension2[ nStyles ];

					 for ( int i = 0; i < holder.getState().styles.length; i++ ) {
						  holder.getState().styles[ i ] = holder.getState().newStyle();

						  holder.getState().styles[ i ].width = in.readInt();
						  holder.getState().styles[ i ].height = in.readInt();
					 }

					 int nLayouts = in.readInt();

					 holder.getState().layouts = new RowLayout[ nLayouts ];

					 for ( int i = 0; i < holder.getState().layouts.length; i++ ) {
						  holder.getState().layouts[ i ] = holder.getState().newLayout();

						  holder.getState().layouts[ i ].heightPercent = in.readInt();
					 }

					 int nFrames = in.readInt();

					 holder.getState().frames = new BlockStyle[ nFrames ];

					 for ( int i = 0; i < holder.getState().frames.length; i++ ) {
						  holder.getState().frames[ i ] = holder.getState().newFrame();

						  holder.getState().frames[ i ].field0 = in.readInt();
						  holder.getState().frames[ i ].field1 = in.readInt();
						  holder.getState().frames[ i ].field2 = in.readInt();
						  holder.getState().frames[ i ].field3 = in.readInt();
						  holder.getState().frames[ i ].field4 = in.readInt();
						  holder.getState().frames[ i ].field5 = in.readInt();
						  holder.getState().frames[ i ].field6 = in.readInt();
						  holder.getState().frames[ i ].field7 = in.readInt();
						  holder.getState().frames[ i ].field8 = in.readInt();
						  holder.getState().frames[ i ].field9 = in.readInt();
						  holder.getState().frames[ i ].field10 = in.readInt();
						  holder.getState().frames[ i ].field11 = in.readInt();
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

	public int getMoveCount() {
		return idCounter;
	}

 	public int nextMoveId() {
		return idCounter++;
	}

    public void setNextScreen(Class type, boolean useLegacy, boolean draft) {
    	nextScreenClass = type;

    	useLegacyFlag = useLegacy;
    	pendingFlag = draft;
	}

	public void onPause() {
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

    public boolean onKeyPressed(int code) {
    	if (inputHandler.onKeyPressed(code)) {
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
    	if (inputHandler.onKeyReleased(code)) {
			return true;
		}

    	if (currentScreen instanceof InputAdapter && currentScreen.onKeyReleased(code)) { markDirty(); return true; }
    	return false;
	}

    public boolean onKeyRepeated(int code) {
        if ( inputHandler.onKeyRepeated(code) ) {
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

    public boolean onPointerPressed(int x, int y) {
    	if (inputHandler.onPointerPressed(x, y)) {
    		markDirty();
    	}

		if (currentScreen != null) {
			currentScreen.onPointerPressed(x, y);
		}

		return false;
	}

    public boolean onPointerReleased(int x, int y) {
    	if (inputHandler.onPointerReleased(x, y)) {
    		markDirty();
    	}

		if (currentScreen != null) {
			currentScreen.onPointerReleased(x, y);
		}

		return false;
	}

    public boolean onPointerDragged(int startX, int startY, int endX, int endY) {
    	if (inputHandler.onPointerDragged(startX, startY, endX, endY)) {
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

	public boolean onPointerMoved(int x, int y) {
        paused = false;

        if (currentScreen != null) {
            currentScreen.onSizeChanged(x, y);
        }

        if (inputHandler != null) {
            inputHandler.onPointerMoved(x, y);
        }

        return true;
    }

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

	public void resumeScreen() {
        active = false;
    }

	public void disposeScreen() {
        if (currentScreen != null) {
            currentScreen.destroy();
            currentScreen = null;
        }
    }

    public boolean tick(long elapsed) {
        if (active && dirty) {
         	dirty = false;

		    if (currentScreen != null &&
		    		currentScreen instanceof TweetComposer &&
		   	    !ServiceLocator.getI18n().getWtkEmulator() &&
		   	    ((TweetComposer) currentScreen).isRecording())
		    {
			   ServiceLocator.getI18n().sleep(30);
		    }

         	if (currentScreen != null) {
               currentScreen.paint();
			}

         	inputHandler.paint(elapsed);

         	return true;
        }

        return false;
    }

    public void start(SessionRequest canvas, int width, int height, boolean useLegacy) {
    	this.canvas = canvas;

				 if ( !initialized ) {
					  this.canvas.requestInit();
				 }
				 initialized = true;

	     canvasX = width;
	     canvasY = height;

        setNextScreen(TweetComposer.class, useLegacy, false);
    }

    public void update(long elapsed) {
    	try {
        if (active) {
        	if (currentScreen != null && currentScreen instanceof TweetComposer) {
			   if ( !ServiceLocator.getI18n().getWtkEmulator() ) {
				   if ( ((TweetComposer) currentScreen).isRecording() ) {
					  ServiceLocator.getI18n().sleep(20);
				   }
			   }
			}

				frameCount++;

            if (inputHandler != null) {
            	inputHandler.onTick(elapsed);
            }

         	if (currentScreen != null) {
               currentScreen.onTick(elapsed);
            }

		    if (nextScreenClass != null) {
		      	   boolean keepState = currentScreen instanceof TweetComposer;

		      	   if (currentScreen != null) {
		      	      currentScreen.destroy();
     	      	      currentScreen = null;

     	      	      ServiceLocator.getPainter().setAlpha(0xFFFFFF);
                  }

                  ScreenEntry entry = (ScreenEntry) registry.sites.get(gameState.getNote());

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

                  	   if ( entry.showHeader ) {
                  	   	 exitLabel = exitText;
                  	   } else {
                  	   	 exitLabel = startText;
                  	   }

                       currentScreen = new TweetComposer(canvas, canvasX, canvasY, entry.headerPath, entry.textColor, entry.backgroundColor, entry.tilePath, exitLabel, backText, cancelText, textArray, entry.dividerColor, entry.highlightColor, entry.showSearch, entry.showLogo, errorMessageText, keepState, useLegacyFlag);

                        canvas = null;
                        canvasX = -999;
	                } else if (nextScreenClass == LoadingScreen.class) {
                        currentScreen = new LoadingScreen(new RegisterRequest( gameState.getKey() == null, !ServiceLocator.getScreens().hasRecord("rp")), entry.logoPath, 0, entry.showFooter, loadingMessageText, entry.screenClass);
                  } else {
                  	  try {
                  	     currentScreen = (AbstractScreen) nextScreenClass.newInstance();

		     	        	  if (InputAdapter.class.isInstance(currentScreen)) {
		     	        	     instance.inputHandler.clearLayers();
		     	        	  }

		     	        	  if ( currentScreen instanceof AccountsScreen ) {
										((AccountsScreen) currentScreen).setSaveCredentials(pendingFlag);
				              }
                  	  } catch (Exception ex) {

                  	  }
	                }

	               nextScreenClass = null;

		         	if (currentScreen != null) {
		         	   currentScreen.start();
		         	}
		      }
        }
        } catch (Exception e) {
            String err = e.toString();
            e.printStackTrace();
            ServiceLocator.getPainter().drawString(err, 0, 0);
        }
    }

    public void markDirty() {
    	dirty = true;
	}

	public PageStack getSettings() {
		return settings;
	}

	public ArchiveEntry getGameState() {
	    return gameState;
	}

	public StateHolder getSaveData() {
		return saveData;
	}

	public LayerManager getOutput() {
		return inputHandler;
	}

	public ScreenStack getMenuLayout() {
		return menu;
	}

	public ViewCache getSoundState() {
		return resources;
	}

	public BoundedCursor getHistory() {
		return resultHolder;
	}

	public void loadSaveData(Theme info) {
			saveData.setState(info);

			try {
	         ByteStream out = ServiceLocator.getScreens().openRecord("rp", true);

	         // the config values, then each list preceded by its length
	         out.writeInt(saveData.getState().config.kind);
	         out.writeInt(saveData.getState().config.start);
	         out.writeInt(saveData.getState().config.end);

	         out.writeInt(saveData.getState().styles.length);

	         for (int i = 0, count = saveData.getState().styles.length; i < count; i++) {
	      	   out.writeInt(saveData.getState().styles[i].width);
	          out.writeInt(saveData.getState().styles[i].height);
       	  }

	         out.writeInt(saveData.getState().layouts.length);

	         for (int i = 0, count = saveData.getState().layouts.length; i < count; i++) {
	         	out.writeInt(saveData.getState().layouts[i].heightPercent);
            }

	         out.writeInt(saveData.getState().frames.length);

	         for (int i = 0, count = saveData.getState().frames.length; i < count; i++) {
	         	out.writeInt(saveData.getState().frames[i].field0);
	         	out.writeInt(saveData.getState().frames[i].field1);
	         	out.writeInt(saveData.getState().frames[i].field2);
	         	out.writeInt(saveData.getState().frames[i].field3);
	         	out.writeInt(saveData.getState().frames[i].field4);
	         	out.writeInt(saveData.getState().frames[i].field5);
	         	out.writeInt(saveData.getState().frames[i].field6);
	         	out.writeInt(saveData.getState().frames[i].field7);
	         	out.writeInt(saveData.getState().frames[i].field8);
	         	out.writeInt(saveData.getState().frames[i].field9);
	         	out.writeInt(saveData.getState().frames[i].field10);
	         	out.writeInt(saveData.getState().frames[i].field11);
            }

	         out.close();
			} catch ( Exception e ) {

			}
	}

	public void saveRecord(String key) {
		gameState.setKey(key);
        String name = gameState.getNote();

		try {
         ByteStream out = ServiceLocator.getScreens().openRecord(name, true);

         out.writeString(key);
         out.close();
		} catch ( Exception e ) {

		}
	}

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

   public void setLanguage(String lang) {
   	   getInstance().gameState.setLabel(lang);
   	   strings = (Hashtable) languages.get(lang);
   	   language = lang;

   	   findLanguageKey(lang);

   	   Vector names = new Vector();
   	   Enumeration keys = strings.keys();
   	   int index = 0;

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

    public String findLanguageKey(String lang) {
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

   public String findLanguageName(String start) {
   	   String found = "";

   	   Enumeration keys = strings.keys();

   	   while (keys.hasMoreElements()) {
   	   	  Object key = keys.nextElement();
   	   	  String name = strings.get(key).toString();

   	   	  if (name.equals(start)) {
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
