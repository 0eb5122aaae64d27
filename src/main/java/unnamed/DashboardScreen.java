/*
 * Builds and runs the start screen: a search field below a logo and a globe, three soft buttons,
 * an options menu and a language list, all registered as layers with the app's layer manager.
 * start() must run first; it loads strings, images and the saved last query, resets the page stack
 * to a single dashboard page and creates every widget. Each widget reports back through
 * onWidgetEvent under the number it was created with, which switches between the search view and
 * select mode (menu or language list), saves the query and starts searches. paint() reads the
 * inSelectMode and dirty flags those handlers set, and destroy() undoes what start registered.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class DashboardScreen extends InputAdapter implements CommandListener {

    private EditField searchField;

    private InputField optionsButton;

    private InputField deleteButton;

    private InputField okButton;

    private ResultList menuList;

    private ResultList languageList;

    private Bounds globeImage;

    private Bounds logoImage;

    private TextFont captionFont;

    /**
     * Record name read back in start and written when a search is submitted; it holds the query
     * first, then the language it was made in.
     */
    private static String lastSearchFile = "lastsearch.kcf";

    /**
     * Vertical gap between the logo, globe and field; start replaces it with a fifteenth of the
     * screen height, and paint uses it to place the logo and globe.
     */
    private int spacing = 20;

    /**
     * True while the options menu or the language list is shown; paint then draws only the two
     * caption bars instead of the search view.
     */
    private boolean inSelectMode = false;

    private String okText;

    private String cancelText;

    private String deleteText;

    private String optionsText;

    private String exitText;

    private String backText;

    private String changeLanguageText;

    private String languageInfoText;

    private String enterText;

    private String searchText;

    private String wikipediaText;

    private String languagesText;

    private TextFont font;

    /**
     * Read once per instance; only the exact text "true" adds the change-language entry to the
     * options menu.
     */
    private String multiLanguageSupport = AppConfig.getSetting("support_multi_language");

    private Rect clipArea;

    private Bounds tileImage;

    /**
     * Set by anything that needs the background redrawn; paint draws the logo, globe, language
     * line and button labels only while it is set, then clears it.
     */
    private boolean dirty = true;

    /**
     * Native text entry shown when the search field asks to be edited; its two commands come back
     * through commandAction.
     */
    private TextBox searchBox;

    private Command searchCommand;

    private Command cancelCommand;

    public final void start() {

        ArchiveEntry profile = App.getInstance().getClientInfo();

        Canvas2 canvas = ServiceLocator.getPainter();

        Hashtable table = App.getInstance().getStringTable();

        // Each lookup calls toString on the table value, so every one of these keys must be
        // present in the string table.
        okText = table.get("_ok_txt").toString();

        cancelText = table.get("_cancel_txt").toString();

        deleteText = table.get("_delete_txt").toString();

        optionsText = table.get("_options_txt").toString();

        exitText = table.get("_exit_app_txt").toString();

        backText = table.get("_back_button").toString();

        changeLanguageText = table.get("_change_language_txt").toString();

        languageInfoText = table.get("_language_info_txt").toString();

        enterText = table.get("_enter_txt").toString();

        searchText = table.get("_search_txt").toString();

        wikipediaText = table.get("_wikipedia_menu0_txt").toString();

        languagesText = table.get("_languages_txt").toString();


        // The app language is applied first, so the profile keeps it when the saved record is
        // missing or cannot be read.
        profile.setLanguage(App.getInstance().getLanguage());

        font = canvas.loadFont((byte) 0, (byte) 1);

        // Image sizes are chosen by screen width: up to 128 pixels, 129 to 199, and 200 or more.
        if (canvas.getWidth() <= 128) {

            globeImage = canvas.loadImage("/wdg20-25_globe.png");

            logoImage = canvas.loadImage("/wdg49-10_j1ck.png");

        }
        else if (canvas.getWidth() < 200) {

            globeImage = canvas.loadImage("/wdg40-49_globe.png");

            logoImage = canvas.loadImage("/wdg98-20_j1ck.png");

        }
        else {

            globeImage = canvas.loadImage("/wdg80-98_globe.png");

            logoImage = canvas.loadImage("/wdg200-40_j1ck.png");

        }

        tileImage = canvas.loadImage("/wag1-22_htile.png").stretch(0, 550, 0, 0);


        captionFont = canvas.loadFont((byte) 0, (byte) 1);

        String lastQuery = "";

        // restore the last query and the language it was made in
        try {
            ByteStream stream;

            // With no record the query stays empty; if reading the second line fails, the restored
            // query is kept and the language stays as set above.
            if ((stream = ServiceLocator.getRecordStore().openRecordForRead(lastSearchFile)) != null) {
                try {
                    lastQuery = stream.readLine();

                    profile.setLanguage(stream.readLine());

                }
                catch (Exception ex) {
                }
                finally {
                    stream.close();
                }

            }

        }
        catch (Exception ex) {
        }

        RequestItem dashboardRequest = new RequestItem(-1, null, "DASHBOARD", (byte) 0);



        // Clearing the stack leaves the dashboard request as the only page, and making it current
        // is what lets the options flow box below be attached to it.
        App.getInstance().getPageStack().clearPages();

        App.getInstance().getPageStack().push(dashboardRequest);

        App.getInstance().getPageStack().setCurrent(dashboardRequest);


        LayerManager layerManager = App.getInstance().getLayerManager();



        Canvas2 display;

        TextFont fieldFont = (display = ServiceLocator.getPainter()).loadFont((byte) 2, (byte) 1);

        int screenWidth = display.getWidth();

        int screenHeight = display.getHeight();

        // For a 240 by 320 screen: topY and spacing become 21, paddedWidth 236, searchWidth 216
        // and fieldMarginX (236 - 216) / 2 + 2 = 12, centring the field with 12 pixels on each
        // side.
        int topY = this.spacing = screenHeight / 15;

        int border = 2;

        int paddedWidth = screenWidth - 2 * border;

        int searchWidth = paddedWidth - 20;

        int fieldMarginX = ((paddedWidth - searchWidth) / 2) + border;


        // the search field sits below the logo and the globe
        int searchY = border + topY + this.logoImage.getHeight() + topY + this.globeImage.getHeight() + topY;


        // Screens 128 pixels wide or less pass 1 instead of 2 as the field's sixth argument.
        if (display.getWidth() <= 128) {
            this.searchField = new EditField(20, this, fieldMarginX, searchY, searchWidth, 1, fieldFont);
        }
        else {
            this.searchField = new EditField(20, this, fieldMarginX, searchY, searchWidth, 2, fieldFont);
        }



        // Uses the language restored from the record, so the field matches the restored query.
        this.searchField.setLocale(App.getInstance().getClientInfo().getLanguage());


        this.searchField.setBackgroundColor(0xcacaca);

        this.searchField.setText(lastQuery);

        this.clipArea = new Rect(0 + border, 1 + border, screenWidth, screenHeight);

        int buttonHeight = this.font.getHeight();

        int deleteWidth = this.font.stringWidth(this.deleteText);

        App.getInstance().getNavigator().setBounds(this.clipArea);


        // With a 22-pixel tile and a 14-pixel font the inset is 11 + 7 = 18, giving buttonY =
        // height - 18, optionsX = 4 and deleteX = width - deleteWidth - 4, while OK is centred on
        // its text width.
        int buttonInset = 0 + this.tileImage.getHeight() / 2 + buttonHeight / 2;

        int deleteX = screenWidth - deleteWidth - buttonInset / 4;

        int buttonY = screenHeight - buttonInset;

        int optionsX = buttonInset / 4;

        int okX = screenWidth / 2 - this.font.stringWidth(this.okText) / 2;


        // The first number given to each button is the source number onWidgetEvent switches on: 30
        // options, 25 delete, 35 OK.
        this.optionsButton = new InputField(30, 17, this, this.optionsText, 0, this.font, optionsX, buttonY, 0, 0, 0);

        this.deleteButton = new InputField(25, 18, this, this.deleteText, 0, this.font, deleteX, buttonY, 0, 0, 1);

        this.okButton = new InputField(35, 16, this, this.okText, 0, this.font, okX, buttonY, 0, 0, 0);

        this.optionsButton.setEnabled(false);

        this.deleteButton.setEnabled(false);

        this.okButton.setEnabled(false);


        // Both lists fill the band between the top and bottom tile bars: they start one tile
        // height down and are the screen height minus two tile heights tall; 40 and 50 are their
        // source numbers in onWidgetEvent.
        this.menuList = new ResultList(0 + 40, this, 0, 0xcecece, buttonHeight / 2, 0, this.tileImage.getHeight(), screenWidth, screenHeight - 2 * this.tileImage.getHeight(), null, App.getInstance().getNavigator(), 0x030303);

        this.languageList = new ResultList(0 + 50, this, 0, 0xcecece, buttonHeight / 2, 0, this.tileImage.getHeight(), screenWidth, screenHeight - 2 * this.tileImage.getHeight(), null, App.getInstance().getNavigator(), 0x030303);

        this.menuList.setCircular(true);

        this.languageList.setCircular(true);


        this.menuList.disableSeparators(false);

        this.languageList.disableSeparators(false);


        // Attached to the current page, which is the dashboard request pushed above, and then
        // handed to the navigator as its content.
        TextFlowBox flowBox = new TextFlowBox(0, "OPTIONS", false, true);

        App.getInstance().getPageStack().getCurrent().getChildren().add(flowBox);

        ResultItem item;

        MenuItem entry;



        App.getInstance().getNavigator().replaceContent(flowBox, true);



        Canvas2 menuCanvas;

        int menuWidth = (menuCanvas = ServiceLocator.getPainter()).getWidth();

        TextFont font = menuCanvas.loadFont((byte) 1, (byte) 1);

        this.menuList.clearItems();


        // The change-language entry, when enabled, comes first and the exit entry always last;
        // onWidgetEvent relies on that order to tell them apart.
        if (this.multiLanguageSupport.equals("true")) {
            entry = new MenuItem(0, null, null, 1, false, -1, true, false);

            (item = new ResultItem(this.changeLanguageText, 0xffffff, 0B00000000, font.getStyleCode())).getLineMetrics().wrap(item.getText(), font, 0, true, menuWidth);

            entry.getChildren().add(item);

            entry.finish();

            this.menuList.addItem(entry);

        }



        entry = new MenuItem(0, null, null, 1, false, -1, true, false);

        (item = new ResultItem(this.exitText, 0xffffff, 0B00000000, font.getStyleCode())).getLineMetrics().wrap(item.getText(), font, 0, true, menuWidth);

        entry.getChildren().add(item);

        entry.finish();

        this.menuList.addItem(entry);


        menuWidth = (menuCanvas = ServiceLocator.getPainter()).getWidth();

        font = menuCanvas.loadFont((byte) 1, (byte) 1);

        this.languageList.clearItems();

        String[] languageResult = App.getInstance().getLanguageNames();

        // only languages the search field can display are offered
        for (int counter = 0; counter < languageResult.length; ++counter) {
            if (EditField.isSupported(App.getInstance().findLanguageCode(languageResult[counter]))) {
                entry = new MenuItem(0, null, null, 1, false, -1, true, false);

                (item = new ResultItem(languageResult[counter], 0xffffff, 0B00000000, font.getStyleCode())).getLineMetrics().wrap(item.getText(), font, 0, true, menuWidth);

                entry.getChildren().add(item);

                entry.finish();

                this.languageList.addItem(entry);

            }

        }


        // Both lists stay hidden and select mode off until the options button is pressed.
        this.languageList.setVisible(false);

        this.menuList.setVisible(false);

        this.deleteButton.setVisible(false);

        this.inSelectMode = false;



        // All six widgets are registered so the layer manager can route input and drawing to them;
        // destroy removes the same six.
        layerManager.addLayer(this.optionsButton, false);

        layerManager.addLayer(this.deleteButton, false);

        layerManager.addLayer(this.okButton, false);

        layerManager.addLayer(this.searchField, false);

        layerManager.addLayer(this.menuList, false);

        layerManager.addLayer(this.languageList, false);


        // The search field starts as the active layer, so the search view is what takes input
        // first.
        layerManager.setActiveLayer(this.searchField);

        // native text box used to type the query
        searchBox = new TextBox(enterText, "", 9999, TextField.ANY);

        searchCommand = new Command(searchText, Command.OK, 1);

        cancelCommand = new Command(cancelText, Command.CANCEL, 1);

        searchBox.addCommand(cancelCommand);

        searchBox.addCommand(searchCommand);

        searchBox.setCommandListener(this);


    }

    /**
     * Both commands put the midlet's controller back on the display, restore full-screen mode and
     * force a full repaint, since the native box replaced the canvas; only the search command
     * copies the typed text into the field and submits it as if the field had reported event 10.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == searchCommand) {
            searchField.setText(searchBox.getString());

            Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);

            App.getInstance().markDirty();

            ServiceLocator.getPainter().setFullScreenMode(true);

            dirty = true;

            onWidgetEvent(20, 10);

        }
        else if (command == cancelCommand) {

            Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);

            App.getInstance().markDirty();

            ServiceLocator.getPainter().setFullScreenMode(true);

            dirty = true;

        }


    }

    /**
     * Keys are not handled here; returning false leaves them to the widgets.
     */
    public final boolean onKeyPressed(int code) {
        return false;
    }

    public final boolean onKeyReleased(int code) {
        return false;
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    /**
     * Reverses start: clears the owner each widget was built with, removes the six layers, drops
     * images and fonts and detaches the text box's commands and listener; the null checks cover
     * the owners and the text box, while removeLayer is called regardless.
     */
    public final void destroy() {

        if (searchField != null) {
            searchField.setOwner(null);

        }
        if (optionsButton != null) {
            optionsButton.setOwner(null);
        }
        if (deleteButton != null) {
            deleteButton.setOwner(null);
        }
        if (okButton != null) {
            okButton.setOwner(null);
        }
        if (menuList != null) {
            menuList.setOwner(null);
        }
        if (languageList != null) {
            languageList.setOwner(null);
        }

        App.getInstance().getLayerManager().removeLayer(searchField);

        App.getInstance().getLayerManager().removeLayer(optionsButton);

        App.getInstance().getLayerManager().removeLayer(deleteButton);

        App.getInstance().getLayerManager().removeLayer(okButton);

        App.getInstance().getLayerManager().removeLayer(menuList);

        App.getInstance().getLayerManager().removeLayer(languageList);


        searchField = null;

        optionsButton = null;

        deleteButton = null;

        okButton = null;

        menuList = null;

        languageList = null;

        globeImage = null;

        logoImage = null;

        captionFont = null;


        clipArea = null;

        tileImage = null;

        if (searchBox != null) {

            searchBox.removeCommand(cancelCommand);

            searchBox.removeCommand(searchCommand);

            searchBox.setCommandListener(null);

        }


        searchCommand = null;

        cancelCommand = null;

        searchBox = null;


    }

    /**
     * Marks the whole app for repaint on every tick; the dirty field is left alone, so the static
     * background is not redrawn by ticks.
     */
    public final void onTick(long tick) {


        App.getInstance().markDirty();

    }

    /**
     * Draws either the select-mode caption bars or the search view, and returns true in both
     * cases.
     */
    public final boolean paint() {

        Canvas2 canvas;

        TextFont smallFont = (canvas = ServiceLocator.getPainter()).loadFont((byte) 0, (byte) 8);

        int centerX;

        int width = canvas.getWidth();

        int height = canvas.getHeight();


        // In select mode only the top and bottom tile bars are drawn, with a centred title on top
        // and the back label at the bottom right; the lists draw themselves as layers.
        if (inSelectMode) {

            canvas.resetClip();

            canvas.setFont(smallFont = canvas.loadFont((byte) 0, (byte) 1));

            canvas.drawImage(tileImage, 0, 0);

            canvas.drawImage(tileImage, 0, height - tileImage.getHeight());


            // With a 22-pixel tile and a 14-pixel caption font, space is 11 + 7 = 18, so the back
            // label sits 18 pixels above the bottom edge and about 4 from the right.
            int space = 0 + tileImage.getHeight() / 2 + this.captionFont.getHeight() / 2;

            int backX = width - this.captionFont.stringWidth(backText) - space / 4;


            int startY = height - space;


            canvas.setPaint(0xffffff);

            canvas.drawString(backText, backX, startY);

            String title;


            // The title shows which list is open: the menu title while the menu is visible,
            // otherwise the languages title.
            if (menuList.isVisible()) {
                title = wikipediaText;
            }
            else {

                title = languagesText;
            }


            centerX = width / 2 - smallFont.stringWidth(title) / 2;

            canvas.drawString(title, centerX, tileImage.getHeight() / 2 - smallFont.getHeight() / 2);

            return true;

        }


        ArchiveEntry profile = App.getInstance().getClientInfo();

        String languageName = App.getInstance().findLanguageName(profile.getLanguage());

        // With a 14-pixel caption font space is 11 + 7 = 18, so labels sit at height - 18, options
        // 4 pixels from the left and delete 4 pixels from the right.
        int space = 0 + 11 + this.captionFont.getHeight() / 2;

        int optionsX = space / 4;

        int deleteX = width - optionsX - this.captionFont.stringWidth(deleteText);

        int startY = height - space;

        int infoY;

        // The language line is drawn at the field's left edge, half a caption line below its
        // bottom.
        int infoX = searchField.getTarget().getLeft();

        infoY = searchField.getTarget().getBottom() + this.captionFont.getHeight() / 2;


        canvas.resetClip();


        // the static background is only drawn when something changed
        if (dirty) {

            dirty = false;

            canvas.fillScreen(0xeeeeee);


            canvas.drawImage(logoImage, (width - logoImage.getWidth()) / 2, spacing);

            canvas.drawImage(globeImage, (width - globeImage.getWidth()) / 2, spacing + logoImage.getHeight() + spacing);


            canvas.setPaint(0x444444);


            canvas.setFont(smallFont);

            canvas.drawString(languageInfoText + " " + languageName, infoX, infoY);


            canvas.setFont(this.captionFont);


            centerX = width / 2 - this.captionFont.stringWidth(okText) / 2;

            canvas.drawString("Opt.", optionsX, startY);

            canvas.drawString(deleteText, deleteX, startY);

            canvas.drawString(okText, centerX, startY);


        }


        // Drawn on every call, not only when dirty: a white rectangle 2 pixels larger than the
        // field on each side, giving it a frame.
        canvas.setPaint(0xffffff);


        Rect fieldBounds = searchField.getTarget();

        canvas.fillRect(fieldBounds.getLeft() - 2, fieldBounds.getTop() - 2, fieldBounds.getWidth() + 4, fieldBounds.getHeight() + 4);


        return true;

    }

    /**
     * Forces the static background to be redrawn on the next paint.
     */
    public final void update() {

        dirty = true;

    }

    /**
     * Dispatches on the source number each widget was created with: 20 search field, 25 delete, 30
     * options, 35 OK, 40 menu, 50 language list; pairs not listed are ignored.
     */
    public final void onWidgetEvent(int source, int event) {
        switch (source) {

            case 20:

                switch (event) {

                    case 10:

                        String value = searchField.getText();

                        // An empty query does nothing: nothing is saved and no search starts.
                        if (value.length() != 0) {
                            ByteStream stream = null;

                            // remember the query and its language for the next start
                            try {
                                // Writes the query, then the current language, the order start
                                // reads them back in; any failure is ignored and the search still
                                // starts.
                                stream = ServiceLocator.getRecordStore().openRecord(lastSearchFile, true);

                                stream.writeString(value);

                                stream.writeString(App.getInstance().getClientInfo().getLanguage());

                                stream.close();

                            }
                            catch (Exception ex) {
                            }
                            finally {

                                if (stream != null) {
                                    try {

                                        stream.close();

                                    }
                                    catch (Exception ex) {
                                    }
                                }
                            }

                            SearchRequest request = new SearchRequest(searchField.getText());


                            // The page stack is cleared again so the search results start a fresh
                            // history without the dashboard page.
                            App.getInstance().getPageStack().clearPages();

                            App.getInstance().start(request, -999, 0, false);

                        }


                        break;


                    case 40:


                        // Preloads the native box with the field's current text before showing it;
                        // commandAction copies the text back.
                        searchBox.setString(searchField.getText());

                        Display.getDisplay(MidletContext.getMidlet()).setCurrent(searchBox);


                        break;

                }


                break;

            case 25:

                switch (event) {

                    case 0:
                        // In select mode delete works as back: from the menu it returns to the
                        // search view, from the language list it returns to the menu; outside
                        // select mode it does nothing.
                        if (inSelectMode) {
                            if (menuList.isVisible()) {
                                menuList.setVisible(false);

                                searchField.setVisible(true);

                                inSelectMode = false;

                                dirty = true;

                                optionsButton.setVisible(true);

                                deleteButton.setVisible(true);

                                okButton.setVisible(true);
                            }
                            else if (languageList.isVisible()) {
                                languageList.setVisible(false);

                                menuList.setVisible(true);

                                deleteButton.setVisible(true);

                                okButton.setVisible(false);

                            }

                        }

                        break;

                }

                break;

            case 30:

                switch (event) {

                    case 0:
                        // Opens the menu only from the search view, scrolled back to its first
                        // entry, and hides the search field and the options and OK buttons.
                        if (inSelectMode == false) {
                            menuList.setScrollOffset(0);

                            menuList.setVisible(true);

                            searchField.setVisible(false);

                            inSelectMode = true;

                            dirty = true;

                            optionsButton.setVisible(false);

                            deleteButton.setVisible(true);

                            okButton.setVisible(false);

                        }

                        break;

                }

                break;

            case 35:
                switch (event) {

                    case 0:
                        onWidgetEvent(20, 10);

                        break;

                }

                break;

            case 40:

                switch (event) {

                    case 10:

                        int i = menuList.getSelectedIndex();

                        // the last menu entry exits the application
                        if (i == menuList.getItemCount() - 1) {
                            ServiceLocator.getDeviceInfo().shutdown();

                            return;

                        }

                        // Any other index is the change-language entry, since the menu holds at
                        // most that entry and the exit entry.
                        menuList.setVisible(false);


                        languageList.setScrollOffset(0);

                        languageList.setVisible(true);


                        okButton.setVisible(false);

                        break;

                }


                break;


            case 50:

                switch (event) {

                    case 10:

                        int i = languageList.getSelectedIndex();

                        // Only the entry's displayed language name is stored in it, so the name is
                        // looked up and turned back into a language code.
                        ObjectList objList = languageList.getItem(i).getChildren();


                        ResultItem mi = (ResultItem) (objList.findByClass(ResultItem.class));



                        String languageName = mi.getText();

                        languageName = App.getInstance().findLanguageCode(languageName);

                        App.getInstance().getClientInfo().setLanguage(languageName);

                        searchField.setLocale(languageName);

                        // Returns to the search view with the new language applied to both the
                        // profile and the field, so the next saved query records it.
                        inSelectMode = false;

                        dirty = true;

                        searchField.setVisible(true);

                        languageList.setVisible(false);

                        optionsButton.setVisible(true);

                        deleteButton.setVisible(false);

                        okButton.setVisible(true);


                        break;

                }


                break;

        }
    }

    public final boolean onPointerDragged(int startX, int startY, int endX, int endY) {
        return false;

    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    /**
     * Re-lays the buttons along the bottom edge from the new size; if "*****" is 40 pixels wide on
     * a 240-pixel screen, delete goes to x 200 and OK to x 100, one font height above the bottom,
     * and false is returned.
     */
    public final boolean onSizeChanged(int width, int height) {

        dirty = true;


        TextFont font = ServiceLocator.getPainter().loadFont((byte) 1, (byte) 1);


        int optionsWidth = font.stringWidth("*****");

        int deleteX = width - optionsWidth;

        int okX = width / 2 - optionsWidth / 2;

        int buttonY = height - font.getHeight();


        // soft buttons along the bottom edge
        optionsButton.setPosition(0, buttonY);

        deleteButton.setPosition(deleteX, buttonY);

        okButton.setPosition(okX, buttonY);


        return false;

    }

}
