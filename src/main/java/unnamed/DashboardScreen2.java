/*
 * Runs the app's start screen, with a search field, soft-key buttons, an options list and a
 * language list. start must run first: it loads strings and width-dependent images, restores the
 * last search term and language, resets the page stack to one dashboard request and registers
 * every widget as a layer. paint draws either the list header bars or the full home view, and the
 * home view only while repaintNeeded is set. onWidgetEvent moves between the home view, the
 * options list and the language list, and it saves and submits searches. commandAction returns
 * from the native TextBox used for typing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class DashboardScreen2 extends InputAdapter implements CommandListener {
    /**
     * Record shared by start, which reads it, and the search submit path, which writes it; the
     * layout is the search term string followed by the language code string.
     */
    private static String lastSearchFile = "carrier_lastsearch.kcf";
    private EditField searchField;
    private InputField optionsButton;
    private InputField deleteButton;
    private InputField okButton;
    private ResultList optionsList;
    private ResultList languageList;
    private Bounds globeImage;
    private Bounds logoImage;
    private Bounds headerIcon;
    private Bounds butterflyImage;
    private TextFont captionFont;
    /**
     * Overwritten in initSearchField with screenHeight / 15 (a 320-pixel-high screen gives 21), so
     * paint and the search field's position use the same vertical spacing.
     */
    private int margin = 20;
    /**
     * True while the options or language list is shown; paint draws the header and back label
     * instead of the home view when it is set.
     */
    private boolean inSelectMode = false;
    private Rect contentArea;
    private Bounds tileImage;
    /**
     * Gates the full home-view redraw in paint, which clears it. update, commandAction and returns
     * to the home view set it again.
     */
    private boolean repaintNeeded = true;
    private String okText;
    private String cancelText;
    private String deleteText;
    private String optionsText;
    private String exitAppText;
    private String backButtonText;
    private String changeLanguageText;
    private String languageInfoText;
    private String enterText;
    private String searchText;
    private String wikipediaText;
    private String languagesText;
    private TextFont softKeyFont;
    private String multiLanguageSupport = AppConfig.getSetting("support_multi_language");
    private TextBox searchBox;
    private Command searchCommand;
    private Command backCommand;

    public final void start() {
        ArchiveEntry currentEntry = App.getInstance().getClientInfo();
        Canvas2 display = ServiceLocator.getPainter();
        Hashtable stringTable = App.getInstance().getStringTable();
        // Every key must be in the string table, because toString is called directly on each
        // lookup result.
        this.okText = stringTable.get("_ok_txt").toString();
        this.cancelText = stringTable.get("_cancel_txt").toString();
        this.deleteText = stringTable.get("_delete_txt").toString();
        this.optionsText = stringTable.get("_options_txt").toString();
        this.exitAppText = stringTable.get("_exit_app_txt").toString();
        this.backButtonText = stringTable.get("_back_button").toString();
        this.changeLanguageText = stringTable.get("_change_language_txt").toString();
        this.languageInfoText = stringTable.get("_language_info_txt").toString();
        this.enterText = stringTable.get("_enter_txt").toString();
        this.searchText = stringTable.get("_search_txt").toString();
        this.wikipediaText = stringTable.get("_wikipedia_menu0_txt").toString();
        this.languagesText = stringTable.get("_languages_txt").toString();
        // The app language is the default here, and a saved record read below can replace it.
        currentEntry.setLanguage(App.getInstance().getLanguage());
        this.softKeyFont = display.loadFont((byte) 0, (byte) 1);
        this.headerIcon = display.loadImage("/aag40-8_hj1ck.png");
        this.butterflyImage = display.loadImage("/aae20-22_butterfly.png");
        // Three size tiers by width: up to 128, 129 to 199, and 200 or more. A 176-pixel-wide
        // screen takes the middle pair.
        if (display.getWidth() <= 128) {
            this.globeImage = display.loadImage("/wde20-25_globe.png");
            this.logoImage = display.loadImage("/wde37-11_carrier.png");
        } else if (display.getWidth() < 200) {
            this.globeImage = display.loadImage("/wde40-49_globe.png");
            this.logoImage = display.loadImage("/wde75-22_carrier.png");
        } else {
            this.globeImage = display.loadImage("/wde80-98_globe.png");
            this.logoImage = display.loadImage("/wde155-45_carrier.png");
        }
        // The tile's height sets the top and bottom bars, the soft-key baseline and the list
        // bounds below.
        this.tileImage = display.loadImage("/wae1-22_htile.png").stretch(0, 550, 0, 0);
        this.captionFont = display.loadFont((byte) 0, (byte) 1);
        // Stays empty when the record is missing or unreadable.
        String initialText = "";
        try {
            // Both catch blocks swallow failures. If the term reads but the language does not, the
            // term is kept and the language stays as set above.
            ByteStream recordStream = ServiceLocator.getRecordStore().openRecordForRead(lastSearchFile);
            if (recordStream != null) {
                try {
                    initialText = recordStream.readString();
                    currentEntry.setLanguage(recordStream.readString());
                } catch (Exception ex) {
                } finally {
                    // Runs whether or not the reads succeed.
                    recordStream.close();
                }
            }
        } catch (Exception ex) {
        }
        // The stack is left with the single dashboard request as current, so the options
        // TextFlowBox below attaches to it.
        App.getInstance().getPageStack().clearPages();
        RequestItem dashboardRequest = new RequestItem(-1, null, "DASHBOARD", (byte) 0);
        App.getInstance().getPageStack().push(dashboardRequest);
        App.getInstance().getPageStack().setCurrent(dashboardRequest);
        LayerManager layerManager = App.getInstance().getLayerManager();
        // Must come after the logo and globe load, because the field's vertical position uses
        // their heights.
        initSearchField(initialText);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        this.contentArea = new Rect(2, 3, screenWidth, screenHeight);
        int fontHeight = this.softKeyFont.getHeight();
        int deleteWidth = this.softKeyFont.stringWidth(this.deleteText);
        App.getInstance().getNavigator().setBounds(this.contentArea);
        // Soft keys sit buttonInset above the bottom edge. With a 22-pixel tile and a 14-pixel
        // font, buttonInset is 11 + 7 = 18, the options key is at x = 4 and the delete key ends 4
        // pixels from the right edge.
        int buttonInset = this.tileImage.getHeight() / 2 + fontHeight / 2;
        int deleteX = screenWidth - deleteWidth - buttonInset / 4;
        int buttonAreaTop = screenHeight - buttonInset;
        int optionsX = buttonInset / 4;
        // Centres the OK label horizontally.
        int okX = screenWidth / 2 - this.softKeyFont.stringWidth(this.okText) / 2;
        // Ids 30, 25 and 35 are the cases handled in onWidgetEvent; the delete button with id 25
        // acts as the back key in select mode. All three start disabled.
        this.optionsButton = new InputField(30, 17, this, this.optionsText, 0, this.softKeyFont, optionsX, buttonAreaTop, 0, 0, 0);
        this.deleteButton = new InputField(25, 18, this, this.deleteText, 0, this.softKeyFont, deleteX, buttonAreaTop, 0, 0, 1);
        this.okButton = new InputField(35, 16, this, this.okText, 0, this.softKeyFont, okX, buttonAreaTop, 0, 0, 0);
        this.optionsButton.setEnabled(false);
        this.deleteButton.setEnabled(false);
        this.okButton.setEnabled(false);
        // Ids 40 and 50 are matched in onWidgetEvent. Both lists fill the band between the top and
        // bottom tile bars: y equals the tile height, and the height is screenHeight minus twice
        // that.
        this.optionsList = new ResultList(40, this, 0, 13553358, this.softKeyFont.getHeight() / 2, 0, this.tileImage.getHeight(), screenWidth, screenHeight - 2 * this.tileImage.getHeight(), null, App.getInstance().getNavigator(), 197379);
        this.languageList = new ResultList(50, this, 0, 13553358, this.softKeyFont.getHeight() / 2, 0, this.tileImage.getHeight(), screenWidth, screenHeight - 2 * this.tileImage.getHeight(), null, App.getInstance().getNavigator(), 197379);
        this.optionsList.disableSeparators(false);
        this.languageList.disableSeparators(false);
        // Selection wraps from the last item to the first and back.
        this.optionsList.setCircular(true);
        this.languageList.setCircular(true);
        TextFlowBox optionsScreen = new TextFlowBox(0, "OPTIONS", false, true);
        App.getInstance().getPageStack().getCurrent().getChildren().add(optionsScreen);
        App.getInstance().getNavigator().replaceContent(optionsScreen, true);
        display = ServiceLocator.getPainter();
        int menuWidth = display.getWidth();
        TextFont textFont = display.loadFont((byte) 1, (byte) 1);
        this.optionsList.clearItems();
        // The change-language item exists only when the setting equals "true", so the options list
        // holds one or two items and exit is always the last. The options-list handler relies on
        // this by treating the last index as exit.
        if (this.multiLanguageSupport.equals("true")) {
            MenuItem changeLanguageItem = new MenuItem(0, null, null, 1, false, -1, true, false);
            ResultItem changeLanguageLabel = new ResultItem(this.changeLanguageText, 16777215, 0, textFont.getStyleCode());
            changeLanguageLabel.getLineMetrics().wrap(changeLanguageLabel.getText(), textFont, 0, true, menuWidth);
            changeLanguageItem.getChildren().add(changeLanguageLabel);
            changeLanguageItem.finish();
            this.optionsList.addItem(changeLanguageItem);
        }
        MenuItem exitItem = new MenuItem(0, null, null, 1, false, -1, true, false);
        ResultItem exitLabel = new ResultItem(this.exitAppText, 16777215, 0, textFont.getStyleCode());
        exitLabel.getLineMetrics().wrap(exitLabel.getText(), textFont, 0, true, menuWidth);
        exitItem.getChildren().add(exitLabel);
        exitItem.finish();
        this.optionsList.addItem(exitItem);
        display = ServiceLocator.getPainter();
        int width2 = display.getWidth();
        TextFont textFont2 = display.loadFont((byte) 1, (byte) 1);
        this.languageList.clearItems();
        String[] languages = App.getInstance().getLanguageNames();
        // Only languages whose code EditField supports get an item, so list indices need not match
        // getLanguageNames. The selection handler maps back by the item's text.
        for (int i = 0; i < languages.length; i += 1) {
            if (EditField.isSupported(App.getInstance().findLanguageCode(languages[i]))) {
                MenuItem languageItem = new MenuItem(0, null, null, 1, false, -1, true, false);
                ResultItem languageLabel = new ResultItem(languages[i], 16777215, 0, textFont2.getStyleCode());
                languageLabel.getLineMetrics().wrap(languageLabel.getText(), textFont2, 0, true, width2);
                languageItem.getChildren().add(languageLabel);
                languageItem.finish();
                this.languageList.addItem(languageItem);
            }
        }
        // Initial state is the home view: both lists and the delete button are hidden, and the
        // options and OK buttons stay visible.
        this.languageList.setVisible(false);
        this.optionsList.setVisible(false);
        this.deleteButton.setVisible(false);
        this.inSelectMode = false;
        // Registers all six widgets; destroy removes the same six. The search field is made the
        // active layer.
        layerManager.addLayer(this.optionsButton, false);
        layerManager.addLayer(this.deleteButton, false);
        layerManager.addLayer(this.okButton, false);
        layerManager.addLayer(this.searchField, false);
        layerManager.addLayer(this.optionsList, false);
        layerManager.addLayer(this.languageList, false);
        layerManager.setActiveLayer(this.searchField);
        // Native text entry allowing up to 9999 characters of any input. Its commands come back to
        // commandAction.
        this.searchBox = new TextBox(this.enterText, "", 9999, TextField.ANY);
        this.searchCommand = new Command(this.searchText, Command.OK, 1);
        this.backCommand = new Command(this.cancelText, Command.CANCEL, 1);
        this.searchBox.addCommand(this.backCommand);
        this.searchBox.addCommand(this.searchCommand);
        this.searchBox.setCommandListener(this);
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    /**
     * Removes the layers that start added. The TextBox and its commands are left as they are.
     */
    public final void destroy() {
        LayerManager layerManager = App.getInstance().getLayerManager();
        layerManager.removeLayer(this.optionsButton);
        layerManager.removeLayer(this.deleteButton);
        layerManager.removeLayer(this.okButton);
        layerManager.removeLayer(this.searchField);
        layerManager.removeLayer(this.optionsList);
        layerManager.removeLayer(this.languageList);
    }

    /**
     * Marks the app dirty on every tick in every mode; paint decides what to draw.
     */
    public final void onTick(long time) {
        App.getInstance().markDirty();
    }

    /**
     * Returns true on both paths.
     */
    public final boolean paint() {
        Canvas2 display = ServiceLocator.getPainter();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Select mode redraws the bars on every call without checking repaintNeeded. The back
        // label is right-aligned in the bottom bar. The header is centred in the top bar and reads
        // the wikipedia text while the options list is visible, otherwise the languages text.
        if (this.inSelectMode) {
            display.setClip(0, 0, screenWidth, screenHeight);
            display.drawImage(this.tileImage, 0, 0);
            display.drawImage(this.tileImage, 0, screenHeight - this.tileImage.getHeight());
            // Same inset formula as the soft keys in start; captionFont is loaded with the same
            // arguments as softKeyFont.
            int buttonInset = this.tileImage.getHeight() / 2 + this.captionFont.getHeight() / 2;
            int initialX = screenWidth - this.captionFont.stringWidth(this.backButtonText) - buttonInset / 4;
            int buttonY = screenHeight - buttonInset;
            display.setPaint(0xFFFFFF);
            display.drawString(this.backButtonText, initialX, buttonY);
            String headerText = this.optionsList.isVisible() ? this.wikipediaText : this.languagesText;
            TextFont headerFont = display.loadFont((byte) 1, (byte) 1);
            initialX = screenWidth / 2 - headerFont.stringWidth(headerText) / 2;
            int headerY = this.tileImage.getHeight() / 2 - headerFont.getHeight() / 2;
            display.setFont(headerFont);
            display.drawString(headerText, initialX, headerY);
            return true;
        }
        ArchiveEntry clientInfo = App.getInstance().getClientInfo();
        String languageName = App.getInstance().findLanguageName(clientInfo.getLanguage());
        TextFont infoFont = display.loadFont((byte) 0, (byte) 8);
        // The home view uses a fixed 11 in place of half the tile height.
        int buttonInset = 11 + this.captionFont.getHeight() / 2;
        int initialX = buttonInset / 4;
        int buttonY = screenHeight - buttonInset;
        // The language line sits half a caption-font height below the search field's bottom edge.
        int infoX = this.searchField.getTarget().getLeft();
        int infoY = this.searchField.getTarget().getBottom() + this.captionFont.getHeight() / 2;
        // Mirrors the options label's inset from the right edge.
        int deleteX = screenWidth - initialX - this.captionFont.stringWidth(this.deleteText);
        display.setClip(0, 0, screenWidth, screenHeight);
        // The background, images and labels are drawn once per set of the flag; later calls skip
        // them until update or an event sets it again.
        if (this.repaintNeeded) {
            this.repaintNeeded = false;
            display.fillScreen(0xF5812F);
            // The logo is one margin from the top and the globe one margin below the logo,
            // matching the stack that initSearchField uses for the field's y.
            display.drawImage(this.logoImage, (screenWidth - this.logoImage.getWidth()) / 2, this.margin);
            display.drawImage(this.globeImage, (screenWidth - this.globeImage.getWidth()) / 2, this.margin + this.logoImage.getHeight() + this.margin);
            display.setPaint(0xFFFFFF);
            display.setFont(infoFont);
            display.drawString(this.languageInfoText + " " + languageName, infoX, infoY);
            display.setFont(this.captionFont);
            display.drawString(this.optionsText, initialX, buttonY);
            display.drawString(this.deleteText, deleteX, buttonY);
            int searchX = screenWidth / 2 - this.captionFont.stringWidth(this.okText) / 2;
            display.drawString(this.okText, searchX, buttonY);
            Rect searchArea = this.searchField.getTarget();
            // Fills a rectangle 2 pixels larger on every side than the search field, using the
            // current paint.
            display.fillRect(searchArea.getLeft() - 2, searchArea.getTop() - 2, searchArea.getWidth() + 4, searchArea.getHeight() + 4);
            // Right-aligned, inset by a quarter of the butterfly image's width, and vertically
            // centred in a 22-pixel band.
            display.drawImage(this.headerIcon, screenWidth - this.headerIcon.getWidth() - this.butterflyImage.getWidth() / 4, (22 - this.headerIcon.getHeight()) / 2);
        }
        return true;
    }

    /**
     * Only requests a redraw; the next paint draws the home view.
     */
    public final void update() {
        this.repaintNeeded = true;
    }

    // Creates the search field below the logo and globe images.
    private void initSearchField(String text) {
        Canvas2 display = ServiceLocator.getPainter();
        TextFont textFont = display.loadFont((byte) 2, (byte) 1);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        this.margin = screenHeight / 15;
        // The field is 24 pixels narrower than the screen and centred. On a 240-wide screen, width
        // = 216 and left = 2 + (236 − 216) / 2 = 12.
        int width = screenWidth - 4 - 20;
        int left = 2 + (screenWidth - 4 - width) / 2;
        // Stacks a 2-pixel offset, margin, logo, margin, globe and margin, placing the field just
        // under the globe as paint draws it.
        int y = 2 + this.margin + this.logoImage.getHeight() + this.margin + this.globeImage.getHeight() + this.margin;
        // The sixth argument is 1 on screens up to 128 pixels wide and 2 otherwise.
        if (display.getWidth() <= 128) {
            this.searchField = new EditField(20, this, left, y, width, 1, textFont);
        } else {
            this.searchField = new EditField(20, this, left, y, width, 2, textFont);
        }
        // Uses the client language, which a restored record may already have changed.
        this.searchField.setLocale(App.getInstance().getClientInfo().getLanguage());
        this.searchField.setBackgroundColor(15395562);
        this.searchField.setText(text);
    }

    public final boolean onPointerDragged(int startX, int startY, int endX, int endY) {
        return false;
    }

    public final boolean onKeyPressed(int key) {
        return false;
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    public final boolean onSizeChanged(int newWidth, int newHeight) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    // Receives events from the child components: the first value is the component id, the second the event code.
    public final void onWidgetEvent(int id, int event) {
        switch (id) {
            case 20:
                switch (event) {
                    // Copies the field text into the TextBox and shows it; commandAction brings
                    // the canvas back.
                    case 40:
                        this.searchBox.setString(this.searchField.getText());
                        Display.getDisplay(MidletContext.getMidlet()).setCurrent(this.searchBox);
                        return;
                    // Submit path, also reached from the OK button and the TextBox search command.
                    // An empty term does nothing.
                    case 10:
                        String searchTerm = this.searchField.getText();
                        if (searchTerm.length() == 0) {
                            return;
                        }
                        ByteStream recordStream = null;
                        try {
                            // Writes in the same order that start reads. Failures are swallowed,
                            // so the search still starts without a saved record.
                            recordStream = ServiceLocator.getRecordStore().openRecord(lastSearchFile, true);
                            recordStream.writeString(searchTerm);
                            recordStream.writeString(App.getInstance().getClientInfo().getLanguage());
                            recordStream.close();
                        } catch (Exception ex) {
                        } finally {
                            if (recordStream != null) {
                                try {
                                    recordStream.close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                        // Clears the page stack before the search request starts.
                        SearchRequest searchRequest = new SearchRequest(this.searchField.getText());
                        App.getInstance().getPageStack().clearPages();
                        App.getInstance().start(searchRequest, -999, 0, false);
                        return;
                }
                return;
            // Back key, active only in select mode. From the options list it returns to the home
            // view; from the language list it returns to the options list and stays in select
            // mode.
            case 25:
                switch (event) {
                    case 0:
                        if (this.inSelectMode) {
                            if (this.optionsList.isVisible()) {
                                this.optionsList.setVisible(false);
                                this.searchField.setVisible(true);
                                this.inSelectMode = false;
                                this.repaintNeeded = true;
                                this.optionsButton.setVisible(true);
                                this.deleteButton.setVisible(true);
                                this.okButton.setVisible(true);
                            } else if (this.languageList.isVisible()) {
                                this.languageList.setVisible(false);
                                this.optionsList.setVisible(true);
                                this.deleteButton.setVisible(true);
                                this.okButton.setVisible(false);
                            }
                        }
                        return;
                }
                return;
            // Opens the options list scrolled to the top, hides the field and the options and OK
            // keys, and shows the delete key, which paint labels as back.
            case 30:
                switch (event) {
                    case 0:
                        if (!this.inSelectMode) {
                            this.optionsList.setScrollOffset(0);
                            this.optionsList.setVisible(true);
                            this.searchField.setVisible(false);
                            this.inSelectMode = true;
                            this.repaintNeeded = true;
                            this.optionsButton.setVisible(false);
                            this.deleteButton.setVisible(true);
                            this.okButton.setVisible(false);
                        }
                        return;
                }
                return;
            // OK submits exactly as the field's own submit event does.
            case 35:
                switch (event) {
                    case 0:
                        onWidgetEvent(20, 10);
                        return;
                }
                return;
            // The last item is always exit; when multi-language support is off it is the only
            // item, so any selection shuts down.
            case 40:
                switch (event) {
                    case 10:
                        int selectedIndex = this.optionsList.getSelectedIndex();
                        if (selectedIndex == this.optionsList.getItemCount() - 1) {
                            ServiceLocator.getDeviceInfo().shutdown();
                        } else {
                            this.optionsList.setVisible(false);
                            this.languageList.setScrollOffset(0);
                            this.languageList.setVisible(true);
                            this.okButton.setVisible(false);
                        }
                        return;
                }
                return;
            // Reads the selected item's ResultItem text, maps that name to a language code,
            // applies it to the client info and the field locale, and returns to the home view.
            case 50:
                switch (event) {
                    case 10:
                        int selectedIndex = this.languageList.getSelectedIndex();
                        ObjectList selectedItem = this.languageList.getItem(selectedIndex).getChildren();
                        String selectedLanguageName = ((ResultItem) selectedItem.findByClass(ResultItem.class)).getText();
                        String selectedLanguageKey = App.getInstance().findLanguageCode(selectedLanguageName);
                        App.getInstance().getClientInfo().setLanguage(selectedLanguageKey);
                        this.searchField.setLocale(selectedLanguageKey);
                        this.inSelectMode = false;
                        this.repaintNeeded = true;
                        this.searchField.setVisible(true);
                        this.languageList.setVisible(false);
                        this.optionsButton.setVisible(true);
                        this.deleteButton.setVisible(false);
                        this.okButton.setVisible(true);
                        return;
                }
                return;
        }
    }

    /**
     * Search copies the TextBox text into the field, restores the full-screen canvas and submits.
     * Back restores the canvas without copying the text.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.searchCommand) {
            this.searchField.setText(this.searchBox.getString());
            Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
            App.getInstance().markDirty();
            ServiceLocator.getPainter().setFullScreenMode(true);
            this.repaintNeeded = true;
            onWidgetEvent(20, 10);
        } else if (command == this.backCommand) {
            Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
            App.getInstance().markDirty();
            ServiceLocator.getPainter().setFullScreenMode(true);
            this.repaintNeeded = true;
        }
    }
}
