/*
 * Runs a login screen: a centred name image above a rounded box with username and password fields,
 * three soft keys along the bottom, and an options list of saved accounts plus an optional
 * language list. start() reads the remembered credentials record, builds and registers every
 * widget with the layer manager, and may log in at once. Afterwards the widgets report back
 * through onWidgetEvent using the numeric ids given to their constructors, while key, pointer and
 * resize callbacks change visibility and layout. paint() and the handlers share the menuMode and
 * repaintPending flags. Text entry goes through native TextBox screens whose commands come back to
 * commandAction, and a complete attempt saves the credentials and hands a LoginRequest to the
 * application.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class AccountsScreen extends InputAdapter implements CommandListener {
   /**
    * When false, start() only fills the fields from the remembered credentials and never logs in;
    * start() is the only reader, so setAutoLogin has an effect only when it is called before
    * start().
    */
   private boolean autoLogin = true;
   /**
    * Gate for the form branch of paint(): the form is drawn only while this is set, and paint
    * clears it, so every handler that changes the form must set it again.
    */
   private boolean repaintPending = true;
   /**
    * Compared with "true" to decide whether the accounts list gets a change-language row and
    * whether its second-to-last row opens the language list.
    */
   private String multiLanguageEnabled = AppConfig.getSetting("support_multi_language");
   /**
    * True while the accounts or language list is on screen; paint() then draws the header and
    * footer bars instead of the form, and the right and left keys act as back and delete.
    */
   private boolean menuMode = false;
   private InputField rightSoftKey;
   private InputField leftSoftKey;
   private InputField selectKey;
   private ResultList accountsMenu;
   private ResultList languageMenu;
   private EditField usernameField;
   private EditField passwordField;
   private Bounds upperLeftCorner;
   private Bounds upperRightCorner;
   private Bounds lowerRightCorner;
   private Bounds lowerLeftCorner;
   private Bounds nameImage;
   private Bounds headerImage;
   private DragScrollBar listPanel;
   private Rect contentBounds;
   private Rect panelBounds;
   private String usernameLabel;
   private String okLabel;
   private String cancelLabel;
   private String passwordLabel;
   private String deleteLabel;
   private String optionsLabel;
   private String exitLabel;
   private String backLabel;
   private String accountsTitle;
   private String changeLanguageLabel;
   private TextFont font;
   /**
    * Number of non-account rows at the end of the accounts list: 1 for the exit row, 2 once
    * fillAccountsMenu also adds the change-language row. An item count equal to it means no
    * account is left, which hides the delete key.
    */
   private int fixedItemCount = 1;
   private int nameX;
   private int topY;
   private int leftX;
   private int contentY;
   private int contentWidth;
   private int boxHeight;
   private int usernameX;
   private int usernameY;
   private int passwordX;
   private int passwordY;
   private TextBox usernameBox;
   private Command usernameOkCommand;
   private Command cancelCommand;
   private TextBox passwordBox;
   private Command passwordOkCommand;
   private Command passwordCancelCommand;
   // largest fixed-point slope dy/dx still accepted as a horizontal swipe
   private int swipeAngleLimit = (int)(((long)(1763 << FixedPoint.shift) << FixedPoint.shift) / (10000 << FixedPoint.shift));
   /**
    * Set by a press inside contentBounds; cleared by release, by a drag leaving the bounds, or by
    * an accepted swipe, so one drag triggers at most one back step.
    */
   private boolean gestureArmed = true;
   /**
    * Minimum drag length, kept squared so the comparison with dx*dx + dy*dy needs no square root.
    */
   private int swipeThresholdSq;
   /**
    * Record holding the remembered login as two strings, username then password. Each saved
    * account has its own record, named after the account with a .twa suffix, whose first string is
    * its password.
    */
   private static String credentialsFile = "twitter.kcf";

   public final void start() {
      // Clears cached images before buildLayout loads this screen's images.
      App.getInstance().getImageCache().clear();
      String username = "";
      String password = "";

      try {
         ByteStream stream;
         // A null stream from openRecordForRead leaves both strings empty, and a failed read does
         // too, so a missing or unreadable record just yields an empty form.
         if((stream = ServiceLocator.getRecordStore().openRecordForRead(credentialsFile)) != null) {
            try {
               username = stream.readString();
               password = stream.readString();
            } catch (Exception e) {
               // an unreadable record leaves the fields empty
            } finally {
               stream.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Both branches build the layout; a login is tried only when autoLogin is set and at least
      // one remembered string is non-empty. If only one of them is non-empty, attemptLogin finds
      // the fields holding the same partial values, so no login starts and it at most moves the
      // focus.
      if(username.length() == 0 && password.length() == 0 || !this.autoLogin) {
         this.buildLayout(username, password);
      } else if(this.autoLogin) {
         this.buildLayout(username, password);
         this.attemptLogin(username, password);
      }

      // The swipe threshold is the square of the current font height, e.g. a 16-pixel font gives
      // 256; without a font, 400 stands for a 20-pixel drag.
      Canvas2 painter;
      if((painter = ServiceLocator.getPainter()).getFont() != null) {
         int height = painter.getFont().getHeight();
         this.swipeThresholdSq = height * height;
      } else {
         this.swipeThresholdSq = 400;
      }
   }

   /**
    * Reads every label from the current language's string table, and is called again after a
    * language change so rows and soft keys pick up the new text. Each key must be present, because
    * toString() is called on the Hashtable lookup and a missing key yields null.
    */
   private void loadLabels() {
      Hashtable table = App.getInstance().getStringTable();
      this.usernameLabel = table.get("_username_txt").toString();
      this.okLabel = table.get("_ok_txt").toString();
      this.cancelLabel = table.get("_cancel_txt").toString();
      this.passwordLabel = table.get("_password_txt").toString();
      this.deleteLabel = table.get("_delete_txt").toString();
      this.optionsLabel = table.get("_options_txt").toString();
      this.exitLabel = table.get("_exit_app_txt").toString();
      this.backLabel = table.get("_back_button").toString();
      this.accountsTitle = table.get("_accounts_menu_title_txt").toString();
      this.changeLanguageLabel = table.get("_change_language_txt").toString();
   }

   /**
    * Must run before any other handler, since it creates every widget the rest of the class
    * dereferences. The name, corner and header images are loaded before layoutComponents, which
    * reads their sizes and computes the positions the edit fields are created at further down.
    */
   private void buildLayout(String username, String password) {
      this.loadLabels();
      Canvas2 painter = ServiceLocator.getPainter();
      int width = painter.getWidth();
      int height = painter.getHeight();
      this.headerImage = painter.loadImage("/twbg1-22_htile.png").stretch(0, width, 0, 0);
      this.font = painter.loadFont((byte)0, (byte)1);
      Bounds name = painter.loadImage("/tw210-37_name.png");
      // The name image is scaled as if it were designed for a 240-pixel-wide screen and is only
      // ever shrunk: a 200-pixel image on a 180-pixel screen becomes 150 wide with its height kept
      // in proportion, while on a 320-pixel screen it keeps its 200.
      int scaledWidth = name.getWidth() * width / 240;
      int scaledHeight = scaledWidth * name.getHeight() / name.getWidth();
      if(scaledWidth < name.getWidth()) {
         this.nameImage = name.scale(scaledWidth, scaledHeight);
      } else {
         this.nameImage = name;
      }

      this.upperLeftCorner = painter.loadImage("/adg5-5_box-lu.png");
      this.upperRightCorner = painter.loadImage("/adg5-5_box-ru.png");
      this.lowerRightCorner = painter.loadImage("/adg5-5_box-rd.png");
      this.lowerLeftCorner = painter.loadImage("/adg5-5_box-ld.png");
      this.layoutComponents(width, height);
      // Resets the page stack to one dashboard page; the options box added to its children below
      // is what the navigator is told to show.
      App.getInstance().getPageStack().clearPages();
      RequestItem dashboard = new RequestItem(-1, null, "DASHBOARD", (byte)0);
      App.getInstance().getPageStack().push(dashboard);
      App.getInstance().getPageStack().setCurrent(dashboard);

      Canvas2 layoutPainter = ServiceLocator.getPainter();
      TextFont fieldFont = layoutPainter.loadFont((byte)1, (byte)1);
      int screenHeight = layoutPainter.getHeight();
      int screenWidth = layoutPainter.getWidth();
      // Fields are inset by two corner widths on each side of the box, matching the label inset
      // used for usernameX in layoutComponents.
      int fieldWidth = this.contentWidth - 4 * this.upperLeftCorner.getWidth();
      int keyHeight = this.font.getHeight();
      int deleteWidth = this.font.stringWidth(this.deleteLabel);
      this.contentBounds = new Rect(2, 3, screenWidth, screenHeight);
      LayerManager layerManager = App.getInstance().getLayerManager();
      App.getInstance().getNavigator().setBounds(this.contentBounds);
      // Centres the soft-key labels vertically in a footer as tall as the header image, with the
      // side keys inset by a quarter of that offset; a 24-pixel header and a 14-pixel font give an
      // offset of 19 and an inset of 4.
      int barHeight = this.headerImage.getHeight() / 2 + keyHeight / 2;
      int rightKeyX = screenWidth - deleteWidth - barHeight / 4;
      int keyY = screenHeight - barHeight;
      int leftKeyX = barHeight / 4;
      int selectKeyX = screenWidth / 2 - this.font.stringWidth(this.okLabel) / 2;
      // 25, 45 and 35 are the ids these keys report to onWidgetEvent: right (delete on the form,
      // back in a list), left (options on the form, delete in a list) and centre (OK).
      this.rightSoftKey = new InputField(25, 18, this, this.deleteLabel, 0, this.font, rightKeyX, keyY, 0, 0, 1);
      this.leftSoftKey = new InputField(45, 17, this, this.optionsLabel, 0, this.font, leftKeyX, keyY, 0, 0, 0);
      this.selectKey = new InputField(35, 16, this, this.okLabel, 0, this.font, selectKeyX, keyY, 0, 0, 0);
      // Both lists start out spanning the full width between header and footer; layoutMenu narrows
      // them when they are opened to leave the right-hand strip for the scroll panel.
      int listHeight = screenHeight - 2 * this.headerImage.getHeight();
      this.accountsMenu = new ResultList(40, this, 0, 13553358, this.font.getHeight() / 2, 0, this.headerImage.getHeight(), screenWidth, listHeight, null, App.getInstance().getNavigator(), 197379);
      this.languageMenu = new ResultList(50, this, 0, 13553358, this.font.getHeight() / 2, 0, this.headerImage.getHeight(), screenWidth, listHeight, null, App.getInstance().getNavigator(), 197379);
      this.accountsMenu.disableSeparators(false);
      TextFlowBox options = new TextFlowBox(0, "OPTIONS", false, true);
      App.getInstance().getPageStack().getCurrent().getChildren().add(options);
      this.languageMenu.disableSeparators(false);
      this.accountsMenu.setCircular(true);
      this.languageMenu.setCircular(true);
      App.getInstance().getNavigator().replaceContent(options, true);
      // The scroll panel sits right of 96 percent of the width; for 240 pixels it spans x 232 to
      // 239.
      int panelLeft = screenWidth * 96 / 100 + 2;
      int panelTop = this.contentBounds.getTop() + this.headerImage.getHeight();
      int panelRight = screenWidth - 1;
      int panelBottom = this.contentBounds.getBottom() - this.headerImage.getHeight();
      this.panelBounds = new Rect(panelLeft, panelTop, panelRight, panelBottom);
      this.listPanel = new DragScrollBar(60, this, this.panelBounds, 12639981);
      // Both lists are filled now but stay hidden until the left key opens the accounts list.
      this.fillAccountsMenu();
      this.fillLanguageMenu();
      this.listPanel.setVisible(false);
      this.accountsMenu.setVisible(false);
      this.languageMenu.setVisible(false);
      this.menuMode = false;
      this.leftSoftKey.setEnabled(false);
      this.rightSoftKey.setEnabled(false);
      this.selectKey.setEnabled(false);
      // The username field sits 1.4 font heights below its label and the password field 4.2
      // heights below it, leaving the password label at 2.8 heights; with a 20-pixel font that is
      // 28, 84 and 56 pixels.
      int usernameTop = this.usernameY + fieldFont.getHeight() * 14 / 10;
      this.usernameField = new EditField(20, this, this.usernameX, usernameTop, fieldWidth, 1, fieldFont);
      this.usernameField.setTextMargins(20, fieldWidth - 20);
      this.usernameField.setBackgroundColor(15395562);
      this.usernameField.setLocale("en");
      this.usernameField.setText(username);
      int passwordTop = this.usernameY + fieldFont.getHeight() * 3 * 14 / 10;
      this.passwordField = new EditField(30, this, this.passwordX, passwordTop, fieldWidth, 1, fieldFont);
      this.passwordField.setTextMargins(20, fieldWidth - 20);
      this.passwordField.setBackgroundColor(15395562);
      this.passwordField.setLocale("en");
      this.passwordField.setPlainText(false);
      this.passwordField.setText(password);
      layerManager.addLayer(this.usernameField, false);
      layerManager.addLayer(this.passwordField, false);
      layerManager.addLayer(this.accountsMenu, true);
      layerManager.addLayer(this.languageMenu, true);
      layerManager.addLayer(this.rightSoftKey, false);
      layerManager.addLayer(this.leftSoftKey, false);
      layerManager.addLayer(this.selectKey, false);
      layerManager.addLayer(this.listPanel, false);
      // The username field is made active so key input starts there.
      layerManager.setActiveLayer(this.usernameField);
      // The native editors are created once and reused; each show call adds fresh commands and
      // commandAction removes them again. Both accept at most 140 characters, and the password box
      // uses the MIDP PASSWORD constraint, which masks input.
      this.usernameBox = new TextBox(this.usernameLabel, "", 140, TextField.ANY);
      Form form = new Form("DashBoard Form");
      TextField field = new TextField(this.usernameLabel, "", 140, TextField.ANY);
      this.passwordBox = new TextBox(this.passwordLabel, "", 140, TextField.PASSWORD);
      form.append(field);
      this.usernameBox.setCommandListener(this);
      this.passwordBox.setCommandListener(this);
   }

   /**
    * Opens the native username editor preloaded with the field's current text. New OK and cancel
    * commands are created on each call, so commandAction has to remove and null them before the
    * next call or the box would hold several pairs.
    */
   private void showUsernameForm() {
      this.usernameOkCommand = new Command(this.okLabel, Command.OK, 1);
      this.cancelCommand = new Command(this.cancelLabel, Command.CANCEL, 1);
      this.usernameBox.addCommand(this.cancelCommand);
      this.usernameBox.addCommand(this.usernameOkCommand);
      this.usernameBox.setString(this.usernameField.getText());
      this.usernameBox.setTitle(this.usernameLabel);
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(this.usernameBox);
   }

   /**
    * Same as showUsernameForm for the password field, with its own command pair so commandAction
    * can tell the two editors apart.
    */
   private void showPasswordForm() {
      this.passwordOkCommand = new Command(this.okLabel, Command.OK, 1);
      this.passwordCancelCommand = new Command(this.cancelLabel, Command.CANCEL, 1);
      this.passwordBox.addCommand(this.passwordCancelCommand);
      this.passwordBox.addCommand(this.passwordOkCommand);
      this.passwordBox.setString(this.passwordField.getText());
      this.passwordBox.setTitle(this.passwordLabel);
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(this.passwordBox);
   }

   /**
    * Matches the command by identity against the four stored ones. OK copies the edited text into
    * the canvas field; both choices switch the display back to the midlet's controller, restore
    * full-screen mode and force a form repaint. The commands are then removed and nulled so a
    * stale one can no longer match.
    */
   public void commandAction(Command command, Displayable displayable) {
      if(command == this.usernameOkCommand) {
         this.usernameField.setText(this.usernameBox.getString());
         Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
         App.getInstance().markDirty();
         // Full-screen mode is set again on return from the native screen, before the form is
         // repainted.
         ServiceLocator.getPainter().setFullScreenMode(true);
         this.repaintPending = true;
         this.usernameBox.removeCommand(this.cancelCommand);
         this.usernameBox.removeCommand(this.usernameOkCommand);
         this.cancelCommand = null;
         this.usernameOkCommand = null;
      } else if(command == this.cancelCommand) {
         Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
         App.getInstance().markDirty();
         ServiceLocator.getPainter().setFullScreenMode(true);
         this.repaintPending = true;
         this.usernameBox.removeCommand(this.cancelCommand);
         this.usernameBox.removeCommand(this.usernameOkCommand);
         this.cancelCommand = null;
         this.usernameOkCommand = null;
      } else if(command == this.passwordCancelCommand) {
         Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
         App.getInstance().markDirty();
         ServiceLocator.getPainter().setFullScreenMode(true);
         this.repaintPending = true;
         this.passwordBox.removeCommand(this.passwordCancelCommand);
         this.passwordBox.removeCommand(this.passwordOkCommand);
         this.passwordCancelCommand = null;
         this.passwordOkCommand = null;
      } else if(command == this.passwordOkCommand) {
         this.passwordField.setText(this.passwordBox.getString());
         Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
         App.getInstance().markDirty();
         ServiceLocator.getPainter().setFullScreenMode(true);
         this.repaintPending = true;
         this.passwordBox.removeCommand(this.passwordCancelCommand);
         this.passwordBox.removeCommand(this.passwordOkCommand);
         this.passwordCancelCommand = null;
         this.passwordOkCommand = null;
      }

   }

   /**
    * Rebuilds the language list from the application's language names in their given order; each
    * row is a menu item holding one text item wrapped to the screen width. It clears the list
    * first, so calling it after a language change does not duplicate rows.
    */
   private void fillLanguageMenu() {
      Canvas2 painter = ServiceLocator.getPainter();
      int width = painter.getWidth();
      TextFont itemFont = painter.loadFont((byte)1, (byte)1);
      this.languageMenu.clearItems();
      String[] languages = App.getInstance().getLanguageNames();

      for(int i = 0; i < languages.length; ++i) {
         MenuItem entry = new MenuItem(0, null, null, 1, false, -1, true, false);
         ResultItem item = new ResultItem(languages[i], 16777215, 0, itemFont.getStyleCode());
         item.getLineMetrics().wrap(item.getText(), itemFont, 0, true, width);
         entry.getChildren().add(item);
         entry.finish();
         this.languageMenu.addItem(entry);
      }
   }

   /**
    * Appends one row per record whose name ends in .twa, then the optional change-language row and
    * finally the exit row, so exit is always last and change-language second to last;
    * onWidgetEvent relies on this order. It does not clear the list, so callers clear it before
    * refilling.
    */
   private void fillAccountsMenu() {
      Canvas2 painter = ServiceLocator.getPainter();
      int width = painter.getWidth();
      TextFont itemFont = painter.loadFont((byte)1, (byte)1);
      String[] records = ServiceLocator.getRecordStore().listRecordNames();

      for(int i = 0; i < records.length; ++i) {
         if(records[i].endsWith(".twa")) {
            // Strips the four-character suffix: a record named abc.twa becomes the row abc.
            String account = records[i].substring(0, records[i].length() - 4);
            MenuItem entry = new MenuItem(0, null, null, 1, false, -1, true, false);
            ResultItem item = new ResultItem(account, 16777215, 0, itemFont.getStyleCode());
            item.getLineMetrics().wrap(item.getText(), itemFont, 0, true, width);
            entry.getChildren().add(item);
            entry.finish();
            this.accountsMenu.addItem(entry);
         }
      }

      if(this.multiLanguageEnabled.equals("true")) {
         MenuItem languageEntry = new MenuItem(0, null, null, 1, false, -1, true, false);
         ResultItem languageItem = new ResultItem(this.changeLanguageLabel, 16777215, 0, itemFont.getStyleCode());
         languageItem.getLineMetrics().wrap(languageItem.getText(), itemFont, 0, true, width);
         // Two trailing rows are now fixed instead of one.
         this.fixedItemCount = 2;
         languageEntry.getChildren().add(languageItem);
         languageEntry.finish();
         this.accountsMenu.addItem(languageEntry);
      }

      MenuItem exitEntry = new MenuItem(0, null, null, 1, false, -1, true, false);
      ResultItem exitItem = new ResultItem(this.exitLabel, 16777215, 0, itemFont.getStyleCode());
      exitItem.getLineMetrics().wrap(exitItem.getText(), itemFont, 0, true, width);
      exitEntry.getChildren().add(exitItem);
      exitEntry.finish();
      this.accountsMenu.addItem(exitEntry);
   }

   /**
    * Sets the content area to the band between header and footer, from 1 percent of the width to
    * 96 percent. For a 240 by 320 screen with a 24-pixel header: left 2, right 230, top 24, bottom
    * 295. Pointer presses outside this rectangle are ignored.
    */
   private void updateContentBounds(int width, int height) {
      int left = (int)(width * 0.01);
      int right = (int)(width * 0.95) + left;
      int top = this.headerImage.getHeight();
      int bottom = height - this.headerImage.getHeight() - 1;
      if(this.contentBounds == null) {
         this.contentBounds = new Rect(0, 0, 0, 0);
      }

      this.contentBounds.setCorners(left, top, right, bottom);
   }

   /**
    * Places the scroll panel in the strip right of the list, spanning the same rows as
    * contentBounds, so updateContentBounds must have run first. Both the stored panelBounds and
    * the panel's own target rectangle are moved.
    */
   private void layoutPanel(int screenWidth) {
      int x1 = screenWidth * 96 / 100 + 2;
      int y1 = this.contentBounds.getTop();
      int x2 = screenWidth - 1;
      int y2 = this.contentBounds.getBottom();
      this.panelBounds.setCorners(x1, y1, x2, y2);
      this.listPanel.getTarget().setCorners(x1, y1, x2, y2);
   }

   /**
    * Computes the vertical placement of name image and box and the label and field positions. It
    * reads the name, corner and header images, so they must be loaded first; it runs from
    * buildLayout before the fields exist and from onSizeChanged afterwards, which is why field
    * rectangles are only moved when the fields are non-null.
    */
   private void layoutComponents(int screenWidth, int screenHeight) {
      Canvas2 painter = ServiceLocator.getPainter();
      TextFont fieldFont = painter.loadFont((byte)1, (byte)1);
      // Margin is 8 percent of the height: 320 pixels gives 2560 / 100 = 25.
      int margin = (screenHeight << 3) / 100;
      this.contentWidth = screenWidth * 95 / 100;
      // Box height fits 6.2 font heights of labels and fields plus one corner height at top and at
      // bottom.
      this.boxHeight = fieldFont.getHeight() * 62 / 10 + 2 * this.lowerLeftCorner.getHeight();
      this.nameX = (screenWidth - this.nameImage.getWidth()) / 2;
      this.leftX = (screenWidth - this.contentWidth) / 2;
      // Centres the stack vertically; the name image height counts twice and the header height is
      // added, so a tall image or a short screen can push topY below zero.
      this.topY = (screenHeight - margin - (this.nameImage.getHeight() << 1) - this.boxHeight + this.headerImage.getHeight()) / 2;

      if(this.topY < 0) {
         // shrink the name image so the box still fits
         float ratio = (float)this.nameImage.getHeight() / this.nameImage.getWidth();
         int nameSize;
         // The new image height is whatever the box, margin and header leave; if nothing is left
         // it falls back to the margin, so scale still gets a positive height, and the width
         // follows the kept aspect ratio.
         if((nameSize = screenHeight - this.boxHeight - margin - this.headerImage.getHeight()) <= 0) {
            nameSize = margin;
         }

         this.nameImage = this.nameImage.scale((int)(nameSize / ratio), nameSize);
         this.topY = (screenHeight - (margin << 1) - (this.nameImage.getHeight() << 1) - this.boxHeight + this.headerImage.getHeight()) / 2;
         this.nameX = (screenWidth - this.nameImage.getWidth()) / 2;
      }

      this.contentY = this.topY + this.nameImage.getHeight() + margin;
      // If the box would reach the footer bar, the gap under the name image is halved.
      if(this.contentY + this.boxHeight >= screenHeight - this.headerImage.getHeight()) {
         this.contentY = this.topY + this.nameImage.getHeight() + margin / 2;
      }

      if(this.headerImage != null) {
         this.headerImage = null;
      }

      // The header is reloaded at the given width so that after a resize it is stretched to the
      // new screen width.
      this.headerImage = painter.loadImage("/twbg1-22_htile.png").stretch(0, screenWidth, 0, 0);
      // Labels start two corner sizes inside the box; both fields share the same left edge.
      this.usernameX = this.leftX + 2 * this.upperLeftCorner.getWidth();
      this.usernameY = this.contentY + 2 * this.upperLeftCorner.getHeight();
      this.passwordX = this.usernameX;
      this.passwordY = this.usernameY + (fieldFont.getHeight() << 1) * 14 / 10;
      int passwordTop = this.usernameY + fieldFont.getHeight() * 3 * 14 / 10;
      int usernameTop = this.usernameY + fieldFont.getHeight() * 14 / 10;
      int fieldWidth = this.contentWidth - 4 * this.upperLeftCorner.getWidth();
      if(this.usernameField != null) {
         this.usernameField.getTarget().setCorners(this.passwordX, usernameTop, this.passwordX + fieldWidth - 1, usernameTop + fieldFont.getHeight() - 1);
      }

      if(this.passwordField != null) {
         this.passwordField.getTarget().setCorners(this.passwordX, passwordTop, this.passwordX + fieldWidth, passwordTop + fieldFont.getHeight() - 1);
      }

   }

   /**
    * Fills the screen with one colour and sizes the list from x 0 to int(0.96 * width) + 2 and
    * from top to height - top - 1, so top serves as both header and footer height. For 240 by 320
    * with top 24 the list spans x 0 to 232 and y 24 to 295. A null list is ignored.
    */
   private static void layoutMenu(ResultList menu, int width, int height, int top) {
      if(menu != null) {
         ServiceLocator.getPainter().fillScreen(16777215);
         int menuWidth = width - (width - ((int)(width * 0.96) + 3));
         menu.getTarget().setCorners(0, top, 0 + menuWidth - 1, top + (height - top - top) - 1);
      }
   }

   /**
    * Key code 20 goes to the same handler as the right soft key (id 25, action 0); any other key
    * is left unhandled by returning false.
    */
   public final boolean onKeyPressed(int keyCode) {
      if(keyCode == 20) {
         this.onWidgetEvent(25, 0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only while both fields are visible, that is on the form rather than a list, key code 11 or
    * the pound key opens the native editor for the selected field. After the username editor
    * opens, selection moves to the password field, so the next press edits the password.
    */
   public final boolean onKeyReleased(int keyCode) {
      if(this.usernameField.isVisible() && this.passwordField.isVisible() && (keyCode == 11 || keyCode == Canvas.KEY_POUND)) {
         if(this.usernameField.isSelected()) {
            this.showUsernameForm();
            this.usernameField.setSelected(false);
            this.passwordField.setSelected(true);
         } else if(this.passwordField.isSelected()) {
            this.showPasswordForm();
         }

         return true;
      } else {
         return false;
      }
   }

   public final void onHide() {
   }

   public final void onShow() {
      // Marks the form for a full redraw when the screen is shown again.
      this.repaintPending = true;
   }

   /**
    * Drops widget and command references and clears the shared layer manager and page stack, so
    * start() must run again before this screen is used; handlers called afterwards would
    * dereference the nulled fields.
    */
   public final void destroy() {
      this.accountsMenu.clearItems();
      App.getInstance().getPageStack().clearPages();
      this.usernameField = null;
      this.passwordField = null;
      this.usernameBox = null;
      this.usernameOkCommand = null;
      this.cancelCommand = null;
      this.passwordBox = null;
      this.passwordOkCommand = null;
      this.passwordCancelCommand = null;
      App.getInstance().getLayerManager().clearLayers();
      this.leftSoftKey = null;
      this.rightSoftKey = null;
      this.selectKey = null;
   }

   /**
    * Asks the application to refresh on every tick; whether the form is redrawn still depends on
    * repaintPending.
    */
   public final void onTick(long time) {
      App.getInstance().refreshScreen();
   }

   /**
    * Draws one of two views and always returns true. In menu mode the header with the title and
    * the footer with the soft-key labels are drawn on every call; otherwise the full form is drawn
    * only when repaintPending is set.
    */
   public final boolean paint() {
      Canvas2 painter = ServiceLocator.getPainter();
      int width = painter.getWidth();
      int height = painter.getHeight();
      if(this.menuMode) {
         painter.resetClip();
         painter.setPaint(0);
         painter.drawImage(this.headerImage, 0, 0);
         // The right key label is switched on each paint: back while a list is shown, delete on
         // the form.
         this.rightSoftKey.setText(this.backLabel);
         String title = this.accountsTitle;
         // largest font that still fits into the header bar
         Canvas2 fontPainter = ServiceLocator.getPainter();
         TextFont mediumFont = fontPainter.loadFont((byte)1, (byte)1);
         TextFont smallFont = fontPainter.loadFont((byte)0, (byte)1);
         TextFont largeFont = fontPainter.loadFont((byte)2, (byte)1);
         // Takes the large font if it fits the header height, else medium, else small without a
         // further check; with a 24-pixel header and fonts of 28, 22 and 16 pixels the medium one
         // is chosen.
         TextFont titleFont = largeFont.getHeight() <= this.headerImage.getHeight() ? largeFont : (mediumFont.getHeight() <= this.headerImage.getHeight() ? mediumFont : smallFont);
         int titleX = width / 2 - titleFont.stringWidth(title) / 2;
         int titleY = (this.headerImage.getHeight() - titleFont.getHeight()) / 2;
         painter.setFont(titleFont);
         painter.setPaint(0);
         painter.drawString(title, titleX, titleY);
         // The same header image is reused as the footer bar.
         painter.drawImage(this.headerImage, 0, height - this.headerImage.getHeight());
         TextFont keyFont = painter.loadFont((byte)0, (byte)1);
         painter.setFont(keyFont);
         int barHeight = this.headerImage.getHeight() / 2 + keyFont.getHeight() / 2;
         int rightKeyX = width - keyFont.stringWidth(this.rightSoftKey.getText()) - barHeight / 4;
         int keyY = height - barHeight;
         int leftKeyX = barHeight / 4;
         painter.drawString(this.rightSoftKey.getText(), rightKeyX, keyY);
         // The left label is drawn only while its key is visible, so delete disappears when no
         // account is left.
         if(this.leftSoftKey.isVisible()) {
            painter.drawString(this.leftSoftKey.getText(), leftKeyX, keyY);
         } else {
            painter.drawString("", leftKeyX, keyY);
         }

         return true;
      }

      painter.resetClip();
      // Clearing the flag first means later paints skip the form until some handler sets it again.
      if(this.repaintPending) {
         this.repaintPending = false;
         this.rightSoftKey.setText(this.deleteLabel);
         TextFont labelFont = painter.loadFont((byte)1, (byte)1);
         painter.fillScreen(12639981);
         painter.drawImage(this.nameImage, this.nameX, this.topY);
         int boxX = this.leftX;
         int boxY = this.contentY;
         int boxWidth = this.contentWidth;
         int boxHeight = this.boxHeight;
         int fillColor = 16251129;
         int borderColor = 14675705;
         // The box is built from four corner images, four border strips between them and a filled
         // centre; with width 200, height 130 and 5-pixel corners the top and bottom strips are
         // 190 wide and the side strips 120 tall.
         int cornerWidth = this.upperLeftCorner.getWidth();
         int cornerHeight = this.upperLeftCorner.getHeight();
         painter.drawImage(this.upperLeftCorner, boxX, boxY);
         painter.drawImage(this.upperRightCorner, boxX + boxWidth - cornerWidth, boxY);
         painter.drawImage(this.lowerRightCorner, boxX + boxWidth - cornerWidth, boxY + boxHeight - cornerHeight);
         painter.drawImage(this.lowerLeftCorner, boxX, boxY + boxHeight - cornerHeight);
         painter.setPaint(borderColor);
         painter.fillRect(boxX + cornerWidth, boxY, boxWidth - cornerWidth * 2, cornerHeight);
         painter.fillRect(boxX + cornerWidth, boxY + boxHeight - cornerHeight, boxWidth - cornerWidth * 2, cornerHeight);
         painter.fillRect(boxX, boxY + cornerHeight, cornerWidth, boxHeight - cornerHeight * 2);
         painter.fillRect(boxX + boxWidth - cornerWidth, boxY + cornerHeight, cornerWidth, boxHeight - cornerHeight * 2);
         painter.setPaint(fillColor);
         painter.fillRect(boxX + cornerWidth, boxY + cornerHeight, boxWidth - cornerWidth * 2, boxHeight - cornerHeight * 2);
         painter.setPaint(0);
         painter.setFont(labelFont);
         painter.drawString(this.usernameLabel, this.usernameX, this.usernameY);
         painter.drawString(this.passwordLabel, this.passwordX, this.passwordY);
         TextFont keyFont = painter.loadFont((byte)0, (byte)1);
         int barHeight = 11 + keyFont.getHeight() / 2;
         int leftKeyX = barHeight / 4;
         int keyY = height - barHeight;
         int rightKeyX = width - leftKeyX - keyFont.stringWidth(this.rightSoftKey.getText());
         int selectKeyX = width / 2 - keyFont.stringWidth(this.selectKey.getText()) / 2;
         painter.setFont(keyFont);
         painter.drawString(this.rightSoftKey.getText(), rightKeyX, keyY);
         painter.drawString(this.leftSoftKey.getText(), leftKeyX, keyY);
         painter.drawString(this.selectKey.getText(), selectKeyX, keyY);
         // Each field gets a frame 2 pixels wider on every side than its rectangle.
         painter.setPaint(16777215);
         Rect usernameBounds = this.usernameField.getTarget();
         Rect passwordBounds = this.passwordField.getTarget();
         painter.fillRect(passwordBounds.getLeft() - 2, passwordBounds.getTop() - 2, passwordBounds.getWidth() + 4, passwordBounds.getHeight() + 4);
         painter.fillRect(usernameBounds.getLeft() - 2, usernameBounds.getTop() - 2, usernameBounds.getWidth() + 4, usernameBounds.getHeight() + 4);
      }

      return true;
   }

   /**
    * Dispatches on the id the reporting widget was created with: 20 username field, 30 password
    * field, 25 right key, 45 left key, 35 centre key, 40 accounts list, 50 language list. Actions
    * are matched as the widgets report them; other ids and actions are ignored.
    */
   public final void onWidgetEvent(int itemId, int action) {
      switch(itemId) {
      case 20:
         switch(action) {
         case 10:
            // Empty arguments make attemptLogin use the field texts, or move focus to the empty
            // field when one is missing.
            this.attemptLogin("", "");
            break;
         case 20:
            // This action, like action 30 on the password field, hands focus to the other field;
            // actions 40 and 50 open the native editor.
            App.getInstance().getLayerManager().setActiveLayer(this.passwordField);
            return;
         case 40:
            this.showUsernameForm();
            return;
         case 50:
            this.showUsernameForm();
            return;
         default:
            break;
         }
         return;
      case 25:
         switch(action) {
         case 0:
            // Back from a list: from the accounts list to the form, from the language list up to
            // the accounts list, restoring the soft keys each view expects. Outside menu mode the
            // key does nothing.
            if(this.menuMode) {
               if(this.accountsMenu.isVisible()) {
                  this.accountsMenu.setVisible(false);
                  this.listPanel.setVisible(false);
                  this.usernameField.setVisible(true);
                  this.passwordField.setVisible(true);
                  this.menuMode = false;
                  this.leftSoftKey.setText(this.optionsLabel);
                  this.leftSoftKey.setVisible(true);
                  this.rightSoftKey.setVisible(true);
                  this.selectKey.setVisible(true);
                  this.repaintPending = true;
                  return;
               }

               if(this.languageMenu.isVisible()) {
                  this.languageMenu.setVisible(false);
                  this.accountsMenu.setVisible(true);
                  TextFlowLayout.getContent().setOwner(this.accountsMenu);
                  this.listPanel.setVisible(true);
                  this.rightSoftKey.setVisible(true);
                  this.selectKey.setVisible(false);
                  this.leftSoftKey.setVisible(true);
                  this.leftSoftKey.setText(this.deleteLabel);
                  // With only the fixed rows left there is nothing to delete, so the left key
                  // stays hidden.
                  if(this.accountsMenu.getItemCount() == this.fixedItemCount) {
                     this.leftSoftKey.setVisible(false);
                  }
               }
            }
            return;
         default:
            return;
         }
      case 30:
         switch(action) {
         case 10:
            this.attemptLogin("", "");
            break;
         case 30:
            App.getInstance().getLayerManager().setActiveLayer(this.usernameField);
            return;
         case 40:
            this.showPasswordForm();
            return;
         case 50:
            this.showPasswordForm();
            return;
         default:
            break;
         }
         return;
      case 35:
         switch(action) {
         case 0:
            // The centre key always tries a login from the field texts.
            this.attemptLogin("", "");
            break;
         default:
            break;
         }
         return;
      case 40:
         switch(action) {
         case 10:
            int selected;
            // Row roles follow fillAccountsMenu's order: the last row exits the application, the
            // second to last opens the language list when that option is on, and any other row is
            // a saved account.
            if((selected = this.accountsMenu.getSelectedIndex()) == this.accountsMenu.getItemCount() - 1) {
               ServiceLocator.getDeviceInfo().shutdown();
               return;
            }

            if(selected == this.accountsMenu.getItemCount() - 2 && this.multiLanguageEnabled.equals("true")) {
               this.accountsMenu.setVisible(false);
               // The language list is reset to its top and laid out with fresh content bounds and
               // panel position as it is shown.
               this.languageMenu.setScrollOffset(0);
               TextFlowLayout.getContent().setOwner(this.languageMenu);
               this.languageMenu.setVisible(true);
               this.selectKey.setVisible(false);
               this.leftSoftKey.setVisible(false);
               Canvas2 painter = ServiceLocator.getPainter();
               this.listPanel.setVisible(true);
               this.updateContentBounds(painter.getWidth(), painter.getHeight());
               layoutMenu(this.languageMenu, painter.getWidth(), painter.getHeight(), this.headerImage.getHeight());
               this.layoutPanel(painter.getWidth());
               break;
            }

            String password = "";
            // The account name is the text of the row's first child; its password is the first
            // string in the matching .twa record. If reading fails the stack trace is printed and
            // the password stays empty, so attemptLogin falls back to the field texts.
            String account = ((ResultItem)this.accountsMenu.getItem(selected).getChildren().getAt(0)).getText();

            try {
               ByteStream stream = ServiceLocator.getRecordStore().openRecordForRead(account + ".twa");
               try {
                  password = stream.readString();
               } finally {
                  stream.close();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The list and right key are hidden before the login starts.
            this.accountsMenu.setVisible(false);
            this.rightSoftKey.setVisible(false);
            this.attemptLogin(account, password);
            break;
         default:
            break;
         }

         // Runs after any action here other than exit, including opening the language list, so the
         // delete key is shown only while an account row is selected.
         String title;
         if((title = ((ResultItem)this.accountsMenu.getItem(this.accountsMenu.getSelectedIndex()).getChildren().getAt(0)).getText()) != this.exitLabel && title != this.changeLanguageLabel) {
            this.leftSoftKey.setVisible(true);
            return;
         }

         this.leftSoftKey.setVisible(false);
         return;
      case 45:
         switch(action) {
         case 0:
            // From the form the left key opens the accounts list; in menu mode the same key
            // deletes the selected account.
            if(!this.menuMode) {
               if(!this.accountsMenu.isVisible()) {
                  this.accountsMenu.setScrollOffset(0);
                  this.accountsMenu.setVisible(true);
                  TextFlowLayout.getContent().setOwner(this.accountsMenu);
                  this.usernameField.setVisible(false);
                  this.passwordField.setVisible(false);
                  this.menuMode = true;
                  this.leftSoftKey.setText(this.deleteLabel);
                  // An empty account list hides the delete key right away.
                  if(this.accountsMenu.getItemCount() == this.fixedItemCount) {
                     this.leftSoftKey.setVisible(false);
                  } else {
                     this.leftSoftKey.setVisible(true);
                  }

                  this.rightSoftKey.setVisible(true);
                  this.selectKey.setVisible(false);
                  this.repaintPending = true;
                  Canvas2 painter = ServiceLocator.getPainter();
                  this.listPanel.setVisible(true);
                  this.updateContentBounds(painter.getWidth(), painter.getHeight());
                  layoutMenu(this.accountsMenu, painter.getWidth(), painter.getHeight(), this.headerImage.getHeight());
                  this.layoutPanel(painter.getWidth());
               }
               return;
            }

            int selected = this.accountsMenu.getSelectedIndex();
            String account;
            // Exit and change-language rows are never deleted. For an account row its .twa record
            // is removed and the row dropped; a failed record delete only prints the stack trace
            // and the row is still removed.
            if((account = ((ResultItem)this.accountsMenu.getItem(selected).getChildren().getAt(0)).getText()) != this.exitLabel && account != this.changeLanguageLabel) {
               this.leftSoftKey.setVisible(false);
               String recordName = account + ".twa";

               try {
                  ServiceLocator.getRecordStore().deleteRecord(recordName);
               } catch (AppException e) {
                  e.printStackTrace();
               }

               this.accountsMenu.removeItem(selected);
               // When the last account goes, the fields and the remembered credentials are cleared
               // too, so start() no longer fills or logs in with them.
               if(this.accountsMenu.getItemCount() == this.fixedItemCount) {
                  this.leftSoftKey.setVisible(false);
                  this.usernameField.setText("");
                  this.passwordField.setText("");

                  try {
                     ServiceLocator.getRecordStore().deleteRecord(credentialsFile);
                  } catch (AppException e) {
                     e.printStackTrace();
                  }
               } else {
                  try {
                     ByteStream stream;
                     // Otherwise the remembered login is replaced only if it named the deleted
                     // account, found by adding the .twa suffix to the stored username and
                     // comparing with the deleted record name.
                     if((stream = ServiceLocator.getRecordStore().openRecordForRead(credentialsFile)) != null) {
                        String savedRecord;
                        try {
                           savedRecord = stream.readString() + ".twa";
                        } finally {
                           stream.close();
                        }
                        if(recordName.equals(savedRecord)) {
                           // the remembered account was deleted: remember the first remaining one instead
                           ServiceLocator.getRecordStore().deleteRecord(credentialsFile);
                           this.usernameField.setText("");
                           this.passwordField.setText("");
                           String[] records = ServiceLocator.getRecordStore().listRecordNames();
                           String nextAccount = "";
                           String nextPassword = "";

                           // Takes the first remaining .twa record in listRecordNames order, or
                           // writes two empty strings if none is found; the on-screen fields stay
                           // empty either way. Example: with abc.twa and xyz.twa stored and abc
                           // remembered, deleting abc remembers xyz with its stored password.
                           for(int i = 0; i < records.length; ++i) {
                              if(!records[i].endsWith(".twa")) {
                                 continue;
                              }

                              ByteStream accountStream = ServiceLocator.getRecordStore().openRecordForRead(records[i]);
                              try {
                                 nextAccount = records[i].substring(0, records[i].length() - 4);
                                 nextPassword = accountStream.readString();
                              } finally {
                                 accountStream.close();
                              }
                              break;
                           }

                           // Written as two strings in the same order start() reads them; finally
                           // closes the stream even when a write throws.
                           ByteStream out = ServiceLocator.getRecordStore().openRecord(credentialsFile, true);
                           try {
                              out.writeString(nextAccount);
                              out.writeString(nextPassword);
                           } finally {
                              out.close();
                           }
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  this.leftSoftKey.setVisible(true);
               }
            }

            // The list is refreshed after every left-key press in menu mode, also when an exit or
            // change-language row was selected and nothing changed.
            this.accountsMenu.refresh();
            break;
         default:
            break;
         }
         return;
      case 50:
         switch(action) {
         case 10:
            // The chosen row's text is mapped back to a language code and the language switched;
            // every label and both lists are then rebuilt in the new language, the accounts list
            // cleared first because fillAccountsMenu only appends. The screen returns to the form
            // with its soft keys restored.
            int selected = this.languageMenu.getSelectedIndex();
            ObjectList entry = this.languageMenu.getItem(selected).getChildren();
            String languageName = ((ResultItem)entry.findByClass(ResultItem.class)).getText();
            String language = App.getInstance().findLanguageCode(languageName);
            App.getInstance().setLanguage(language);
            this.loadLabels();
            this.fillLanguageMenu();
            this.accountsMenu.clearItems();
            this.fillAccountsMenu();
            this.menuMode = false;
            this.repaintPending = true;
            this.usernameField.setVisible(true);
            this.passwordField.setVisible(true);
            this.accountsMenu.setVisible(false);
            this.languageMenu.setVisible(false);
            this.listPanel.setVisible(false);
            this.leftSoftKey.setText(this.optionsLabel);
            this.selectKey.setText(this.okLabel);
            this.leftSoftKey.setVisible(true);
            this.rightSoftKey.setVisible(true);
            this.selectKey.setVisible(true);
            this.rightSoftKey.setVisible(false);
            this.selectKey.setVisible(true);
            break;
         default:
            break;
         }
         return;
      default:
         break;
      }
   }

   /**
    * Tries the given pair first, then the field texts; each needs both strings non-empty. Before
    * starting, the pair is written to the remembered-credentials record so the next start() can
    * log in at once, and a write failure does not stop the login. The page stack is cleared and a
    * LoginRequest handed to the application.
    */
   private void attemptLogin(String account, String password) {
      if(account.length() > 0 && password.length() > 0) {
         try {
            ByteStream out = ServiceLocator.getRecordStore().openRecord(credentialsFile, true);
            try {
               out.writeString(account);
               out.writeString(password);
            } finally {
               out.close();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         LoginRequest request = new LoginRequest(account, password);
         App.getInstance().getPageStack().clearPages();
         App.getInstance().start(request, -999, 0, false);
      } else if(this.usernameField.getText().length() > 0 && this.passwordField.getText().length() > 0) {
         String username = this.usernameField.getText();
         String typedPassword = this.passwordField.getText();

         try {
            ByteStream out = ServiceLocator.getRecordStore().openRecord(credentialsFile, true);
            try {
               out.writeString(username);
               out.writeString(typedPassword);
            } finally {
               out.close();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         LoginRequest request = new LoginRequest(username, typedPassword);
         App.getInstance().getPageStack().clearPages();
         App.getInstance().start(request, -999, 0, false);
      } else {
         // move the focus to whichever field is still empty
         int usernameLength = this.usernameField.getText().length();
         int passwordLength = this.passwordField.getText().length();
         LayerManager layerManager = App.getInstance().getLayerManager();
         // Focus only moves from a filled, active field to the empty one: password typed, username
         // empty and password active makes the username active. Both empty, or the empty field
         // already active, leaves focus unchanged.
         if(usernameLength == 0 && passwordLength > 0 && layerManager.getActiveLayer() == this.passwordField) {
            layerManager.setActiveLayer(this.usernameField);
         } else if(passwordLength == 0 && usernameLength > 0 && layerManager.getActiveLayer() == this.usernameField) {
            layerManager.setActiveLayer(this.passwordField);
         }
      }
   }

   public final void setAutoLogin(boolean autoLogin) {
      this.autoLogin = autoLogin;
   }

   /**
    * Forces the next paint to redraw the form.
    */
   public final void update() {
      this.repaintPending = true;
   }

   /**
    * Treats a right-to-left swipe as a back step. Nothing is judged until the drag reaches the
    * threshold distance; then dx must be positive, exceed an eighth of the width, and have a slope
    * within the limit. Example: press at (200,100), now at (150,105), threshold 256, width 240: dx
    * 50, dy -5, distance squared 2525, slope 0.1, and 50 > 30, so it is accepted.
    */
   public final boolean onPointerDragged(int pressX, int pressY, int currentX, int currentY) {
      if(this.gestureArmed) {
         if(!this.contentBounds.contains(currentX, currentY)) {
            this.gestureArmed = false;
         } else {
            Canvas2 painter = ServiceLocator.getPainter();
            int dx = pressX - currentX;
            int dy = pressY - currentY;
            if(dx * dx + dy * dy >= this.swipeThresholdSq) {
               // -1 marks a purely vertical drag, which then fails the slope >= 0 test, so
               // division by zero cannot happen.
               int slope = -1;
               if(dx != 0) {
                  slope = FixedPoint.divide(FixedPoint.fromInt(Math.abs(dy)), FixedPoint.fromInt(Math.abs(dx)));
               }

               if(dx > 0 && dx > dy && dx > painter.getWidth() / 8 && slope >= 0 && slope <= this.swipeAngleLimit) {
                  // An accepted swipe does what the right key does in menu mode: accounts list
                  // back to the form, language list back to the accounts list. Outside menu mode
                  // it only disarms the gesture.
                  if(this.menuMode) {
                     if(this.accountsMenu.isVisible()) {
                        this.accountsMenu.setVisible(false);
                        this.usernameField.setVisible(true);
                        this.passwordField.setVisible(true);
                        this.menuMode = false;
                        this.listPanel.setVisible(false);
                        this.leftSoftKey.setText(this.optionsLabel);
                        this.leftSoftKey.setVisible(true);
                        this.rightSoftKey.setVisible(true);
                        this.selectKey.setVisible(true);
                        this.repaintPending = true;
                     } else if(this.languageMenu.isVisible()) {
                        this.languageMenu.setVisible(false);
                        this.accountsMenu.setVisible(true);
                        TextFlowLayout.getContent().setOwner(this.accountsMenu);
                        this.rightSoftKey.setVisible(true);
                        this.selectKey.setVisible(false);
                        this.leftSoftKey.setVisible(true);
                        this.leftSoftKey.setText(this.deleteLabel);
                        if(this.accountsMenu.getItemCount() == this.fixedItemCount) {
                           this.leftSoftKey.setVisible(false);
                        }

                        this.repaintPending = true;
                     }
                  }

                  // Disarming stops the rest of this drag from triggering a second back step; a
                  // drag past the threshold that fails the direction tests stays armed and is
                  // judged again as it continues.
                  this.gestureArmed = false;
               }

               // Once past the threshold the drag is reported as handled even when it was not
               // accepted.
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Only presses inside contentBounds arm a gesture; contentBounds must already exist, which
    * buildLayout ensures.
    */
   public final boolean onPointerPressed(int x, int y) {
      if(this.contentBounds.contains(x, y)) {
         this.gestureArmed = true;
         App.getInstance().markDirty();
         return true;
      } else {
         return false;
      }
   }

   public final boolean onPointerReleased(int x, int y) {
      this.gestureArmed = false;
      return false;
   }

   /**
    * Recomputes everything that depends on screen size: content bounds first, then the three
    * soft-key rectangles, the form layout, whichever list is visible and the scroll panel. The
    * right key is placed from the delete label's width but sized from its current text. It ends by
    * advancing the application's size revision and refreshing, and returns false.
    */
   public final boolean onSizeChanged(int width, int height) {
      this.repaintPending = true;
      this.updateContentBounds(width, height);
      int keyHeight = this.font.getHeight();
      int deleteWidth = this.font.stringWidth(this.deleteLabel);
      int barHeight = this.headerImage.getHeight() / 2 + keyHeight / 2;
      int rightKeyX = width - deleteWidth - barHeight / 4;
      int keyY = height - barHeight;
      int rightKeyWidth = this.font.stringWidth(this.rightSoftKey.getText());
      int leftKeyX = barHeight / 4;
      int leftKeyWidth = this.font.stringWidth(this.leftSoftKey.getText());
      int selectKeyX = width / 2 - this.font.stringWidth(this.okLabel) / 2;
      int selectKeyWidth = this.font.stringWidth(this.selectKey.getText());
      this.rightSoftKey.getTarget().setCorners(rightKeyX, keyY, rightKeyX + rightKeyWidth - 1, keyY + keyHeight - 1);
      this.leftSoftKey.getTarget().setCorners(leftKeyX, keyY, leftKeyX + leftKeyWidth, keyY + keyHeight - 1);
      this.selectKey.getTarget().setCorners(selectKeyX, keyY, selectKeyX + selectKeyWidth, keyY + keyHeight - 1);
      this.rightSoftKey.updateBounds();
      this.leftSoftKey.updateBounds();
      this.selectKey.updateBounds();
      // layoutComponents runs before layoutMenu because it reloads the header image at the new
      // width, whose height layoutMenu then uses as the top offset.
      this.layoutComponents(width, height);
      if(this.accountsMenu.isVisible()) {
         layoutMenu(this.accountsMenu, width, height, this.headerImage.getHeight());
      } else if(this.languageMenu.isVisible()) {
         layoutMenu(this.languageMenu, width, height, this.headerImage.getHeight());
      }

      // The panel reads contentBounds, already updated for the new size above.
      if(this.listPanel.isVisible()) {
         this.layoutPanel(width);
      }

      App.getInstance().nextSizeRevision();
      App.getInstance().refreshScreen();
      return false;
   }
}
