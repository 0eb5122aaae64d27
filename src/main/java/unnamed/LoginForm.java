/*
 * Shows a login screen with a logo, a panel holding email and password edit fields, and Exit,
 * Delete and Ok buttons, and submits the entered credentials to start a session. start must run
 * first: it lays out positions from screen and font sizes, restores saved credentials from a
 * record named after the site, registers the widgets with the layer manager and builds two native
 * TextBox screens for full-text entry. Widget events reach onWidgetEvent by widget id and action;
 * edit actions switch the display to a TextBox, and commandAction copies the text back and returns
 * to the canvas. submitCredentials saves both values and hands a LoginRequest to the app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class LoginForm extends InputAdapter implements CommandListener {

	/**
	 * Every branch returns the display to the midlet's controller, requests a redraw and restores
	 * full-screen mode, since the native TextBox had replaced the canvas. The password Ok also
	 * sends event (20, 10), which onWidgetEvent maps to submitCredentials.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Store the email and go back to our widgets
			emailField.setText(usernameBox.getString());
			Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
			App.getInstance().markDirty();
			ServiceLocator.getPainter().setFullScreenMode(true);
		} else if (c == cancelCommand) {
			// Cancelling means going back to our widgets
			Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
			App.getInstance().markDirty();
			ServiceLocator.getPainter().setFullScreenMode(true);
		} else if (c == passwordCancelCommand) {
			Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
			App.getInstance().markDirty();
			ServiceLocator.getPainter().setFullScreenMode(true);
		} else if (c == passwordOkCommand) {
			// Store the password, go back to our widgets and submit the credentials
			passwordField.setText(passwordBox.getString());
			Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
			App.getInstance().markDirty();
			ServiceLocator.getPainter().setFullScreenMode(true);
			onWidgetEvent(20, 10);
		}
	}

	public final boolean onKeyPressed(int keyCode) {
		return false;
	}

	public final boolean onKeyReleased(int keyCode) {
		return false;
	}

	public final void onHide() {
	}

	public final void onShow() {
	}

	/**
	 * Removes the five layers registered in start; before start those fields are still null.
	 */
	public final void destroy() {
		LayerManager lm = App.getInstance().getLayerManager();
		lm.removeLayer(this.emailField);
		lm.removeLayer(this.passwordField);
		lm.removeLayer(this.deleteButton);
		lm.removeLayer(this.exitButton);
		lm.removeLayer(this.okButton);
	}

	/**
	 * Requests a redraw on every tick while this form is active.
	 */
	public final void onTick(long delta) {
		App.getInstance().markDirty();
	}

	/**
	 * Relies on positions and images prepared in start, so it must not run before start.
	 */
	public final boolean paint() {
		Canvas2 painter = ServiceLocator.getPainter();
		int screenWidth = painter.getWidth();
		TextFont paintFont = painter.loadFont((byte) 1, (byte) 1);

		painter.fillScreen(8435935);

		painter.drawImage(logoImage, logoX, logoY);

		// panel: four corner images, the border strips and the filled inside
		int cornerWidth = this.boxUpLeft.getWidth();
		// All four corners and the strip sizes use boxUpLeft's dimensions, so the panel lines up
		// only when every corner image has that size.
		int cornerHeight = this.boxUpLeft.getHeight();
		painter.drawImage(this.boxUpLeft, panelX, panelY);
		painter.drawImage(this.boxUpRight, panelX + panelWidth - cornerWidth, panelY);
		painter.drawImage(this.boxDownRight, panelX + panelWidth - cornerWidth, panelY + boxHeight - cornerHeight);
		painter.drawImage(this.boxDownLeft, panelX, panelY + boxHeight - cornerHeight);
		painter.setPaint(14675705);
		painter.fillRect(panelX + cornerWidth, panelY, panelWidth - cornerWidth * 2, cornerHeight);
		painter.fillRect(panelX + cornerWidth, panelY + boxHeight - cornerHeight, panelWidth - cornerWidth * 2, cornerHeight);
		painter.fillRect(panelX, panelY + cornerHeight, cornerWidth, boxHeight - cornerHeight * 2);
		painter.fillRect(panelX + panelWidth - cornerWidth, panelY + cornerHeight, cornerWidth, boxHeight - cornerHeight * 2);
		painter.setPaint(16251129);
		painter.fillRect(panelX + cornerWidth, panelY + cornerHeight, panelWidth - cornerWidth * 2, boxHeight - cornerHeight * 2);

		painter.setPaint(0);
		painter.setFont(paintFont);

		painter.drawString(this.emailLabel, this.emailX, this.emailY);
		painter.drawString(this.passwordLabel, this.passwordX, this.passwordY);

		// The keypad image is right-aligned and centered vertically within the top 22 pixels.
		painter.drawImage(this.keypadImage, screenWidth - this.keypadImage.getWidth(), (22 - this.keypadImage.getHeight()) / 2);

		return true;
	}

	public final void update() {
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

	public final boolean onSizeChanged(int width, int height) {
		return false;
	}

	private Bounds boxUpLeft;
	private Bounds boxUpRight;
	private Bounds boxDownRight;
	private Bounds boxDownLeft;

	private Bounds logoImage;
	private Bounds keypadImage;

	private int logoX;
	private int logoY;

	private int panelX;
	private int panelY;
	private int panelWidth;
	private int boxHeight;

	private int emailX;
	private int emailY;

	private int passwordX;
	private int passwordY;

	private String emailLabel = "Email:";
	private String passwordLabel = "Password:";

	private EditField emailField;
	private EditField passwordField;

	private InputField exitButton;
	private InputField deleteButton;
	private InputField okButton;

	private TextBox usernameBox;
	private Command okCommand;
	private Command cancelCommand;

	private TextBox passwordBox;
	private Command passwordOkCommand;
	private Command passwordCancelCommand;

	/**
	 * Record name for saved credentials; start replaces this default with the lowercased site name
	 * plus ".kcf", e.g. site "Demo" gives "demo.kcf".
	 */
	private static String storageFile = "tuenti.kcf";

	public final void start() {
		ArchiveEntry clientInfo = App.getInstance().getClientInfo();
		storageFile = clientInfo.getSiteName().toLowerCase() + ".kcf";

		Canvas2 painter = ServiceLocator.getPainter();
		int width = painter.getWidth();
		int height = painter.getHeight();
		TextFont font = painter.loadFont((byte) 1, (byte) 1);
		clientInfo.setLanguage(App.getInstance().getLanguage());
		this.keypadImage = painter.loadImage("/aag40-8_hj1ck.png");
		this.logoImage = painter.loadImage("/tdg150-37_name.png");
		this.boxUpLeft = painter.loadImage("/adg5-5_box-lu.png");
		this.boxUpRight = painter.loadImage("/adg5-5_box-ru.png");
		this.boxDownRight = painter.loadImage("/adg5-5_box-rd.png");
		this.boxDownLeft = painter.loadImage("/adg5-5_box-ld.png");
		// The logo and panel, separated by an 8% margin, are centered vertically as one block:
		// height 320 gives margin 25, and with font height 16, corner height 5 and logo height 40,
		// boxHeight is 99 + 10 = 109, logoY (320-25-40-109)/2 = 73 and panelY 73+40+25 = 138.
		int panelYMargin = height * 8 / 100;
		this.panelWidth = width * 95 / 100;
		this.boxHeight = font.getHeight() * 62 / 10 + (2 * this.boxDownLeft.getHeight());

		this.logoX = (width - this.logoImage.getWidth()) / 2;
		this.logoY = (height - panelYMargin - this.logoImage.getHeight() - this.boxHeight) / 2;
		this.panelX = (width - this.panelWidth) / 2;
		this.panelY = this.logoY + this.logoImage.getHeight() + panelYMargin;
		// Labels are inset from the panel's top-left by twice the corner size; the password label
		// sits 2.8 font heights below the email label, e.g. font 16 gives (32*14)/10 = 44 pixels.
		this.emailX = this.panelX + 2 * this.boxUpLeft.getWidth();
		this.emailY = this.panelY + 2 * this.boxUpLeft.getHeight();
		this.passwordX = this.emailX;
		this.passwordY = this.emailY + (font.getHeight() << 1) * 14 / 10;
		String emailFieldContents = "";
		String passwordFieldContents = "";
		try {
			// Restores a saved email and password when the record exists; a read failure keeps
			// whatever was read before it and leaves the rest empty, and other failures are
			// printed.
			ByteStream byteStream = ServiceLocator.getRecordStore().openRecordForRead(storageFile);
			if (byteStream != null) {
				try {
					emailFieldContents = byteStream.readString();
					passwordFieldContents = byteStream.readString();
				} catch (Exception e) {
				} finally {
					byteStream.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Canvas2 painter2 = ServiceLocator.getPainter();
		int keyMargin = 2;
		TextFont editFont = painter2.loadFont((byte) 1, (byte) 1);
		TextFont menuFont = painter2.loadFont((byte) 0, (byte) 1);
		int screenHeight = painter2.getHeight();
		int screenWidth = painter2.getWidth();
		int keyHeight = menuFont.getHeight();
		int BtnRightWidth = menuFont.stringWidth("Delete");
		int LoginWidth = menuFont.stringWidth("Ok");
		// Edit fields span the panel minus two corner widths on each side, matching the label
		// inset.
		int emailEdit_w = this.panelWidth - 4 * this.boxUpLeft.getWidth();
		LayerManager lm = App.getInstance().getLayerManager();

		// All three buttons sit on the bottom row, one menu-font line high: Exit at the left
		// margin, Delete right-aligned, Ok centered using its text width.
		this.exitButton = new InputField(45, 17, this, "Exit", 16777215, menuFont, keyMargin, screenHeight - keyHeight, 0, 0, 0);

		this.deleteButton = new InputField(25, 18, this, "Delete", 16777215, menuFont, screenWidth - BtnRightWidth - keyMargin, screenHeight - keyHeight, 0, 0, 0);

		this.okButton = new InputField(35, 16, this, "Ok", 16777215, menuFont, screenWidth / 2 - LoginWidth / 2, screenHeight - keyHeight, 0, 0, 0);

		this.exitButton.setEnabled(true);
		this.deleteButton.setEnabled(true);
		this.okButton.setEnabled(true);

		// The email field starts 1.4 font heights below the email label and the password field 4.2
		// font heights below it, e.g. font height 16 gives offsets 22 and 67.
		int emailEdit_y = this.emailY + editFont.getHeight() * 14 / 10;
		this.emailField = new EditField(20, this, this.emailX, emailEdit_y, emailEdit_w, 1, editFont);
		this.emailField.setTextMargins(20, emailEdit_w - 20);
		this.emailField.setBackgroundColor(15395562);
		this.emailField.setLocale("en");
		this.emailField.setText(emailFieldContents);

		int passwordEdit_y = this.emailY + editFont.getHeight() * 3 * 14 / 10;
		this.passwordField = new EditField(30, this, this.passwordX, passwordEdit_y, emailEdit_w, 1, editFont);
		this.passwordField.setTextMargins(20, emailEdit_w - 20);
		this.passwordField.setBackgroundColor(15395562);
		this.passwordField.setLocale("en");
		this.passwordField.setPlainText(false);
		this.passwordField.setText(passwordFieldContents);

		lm.addLayer(this.emailField, false);
		lm.addLayer(this.passwordField, false);
		lm.addLayer(this.deleteButton, false);
		lm.addLayer(this.exitButton, false);
		lm.addLayer(this.okButton, false);

		// Focus starts on the email field.
		lm.setActiveLayer(this.emailField);

		// Native TextBoxes with a 9999-character limit give full keyboard entry; the password box
		// uses PASSWORD mode so MIDP masks input.
		this.usernameBox = new TextBox("username or email address:", "", 9999, TextField.ANY);
		this.okCommand = new Command("Ok", Command.OK, 1);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		this.usernameBox.addCommand(this.cancelCommand);
		this.usernameBox.addCommand(this.okCommand);
		this.usernameBox.setCommandListener(this);
		this.passwordBox = new TextBox("password:", "", 9999, TextField.PASSWORD);
		this.passwordOkCommand = new Command("Ok", Command.OK, 1);
		this.passwordCancelCommand = new Command("Cancel", Command.CANCEL, 1);
		this.passwordBox.addCommand(this.passwordCancelCommand);
		this.passwordBox.addCommand(this.passwordOkCommand);
		this.passwordBox.setCommandListener(this);

		// Clears any pages already stacked, so the login screen starts with an empty page stack.
		App.getInstance().getPageStack().clearPages();
	}

	/**
	 * Ids match the widgets built in start: 20 email field, 30 password field, 35 Ok, 45 Exit.
	 * Action 10 from either field submits, action 20 on the email field moves focus to the
	 * password, action 30 on the password field moves it back, and action 40 opens the matching
	 * TextBox filled with the field's text. Ok submits and Exit shuts down only on action 0; every
	 * other id and action is ignored.
	 */
	public final void onWidgetEvent(int id, int action) {
		switch (id) {
			case 20:
				switch (action) {
					case 10:
						submitCredentials();
						break;
					case 20:
						App.getInstance().
								getLayerManager().setActiveLayer(this.passwordField);
						break;
					case 40:
						this.usernameBox.setString(this.emailField.getText());
						Display.getDisplay(MidletContext.getMidlet()).setCurrent(this.usernameBox);
						break;
				}
				break;
			case 30:
				switch (action) {
					case 10:
						submitCredentials();
						break;
					case 30:
						App.getInstance().
								getLayerManager().setActiveLayer(this.emailField);
						break;
					case 40:
						this.passwordBox.setString(this.passwordField.getText());
						Display.getDisplay(MidletContext.getMidlet()).setCurrent(this.passwordBox);
						break;
				}
				break;
			case 35:
				switch (action) {
					case 0:
						submitCredentials();
						break;
				}
				break;
			case 45:
				if (action == 0) {
					ServiceLocator.getDeviceInfo().shutdown();
				}
				break;
		}
	}

	/**
	 * With either field empty nothing is saved or sent; focus moves only when the other field is
	 * filled and focused, e.g. an empty email with a typed, focused password moves focus to the
	 * email field.
	 */
	private void submitCredentials() {
		if ((this.emailField.getText().length() <= 0) || (this.passwordField.getText().length() <= 0)) {
			int emailFieldLen = this.emailField.getText().length();
			int passwordFieldLen = this.passwordField.getText().length();
			LayerManager lm = App.getInstance().getLayerManager();
			if ((emailFieldLen == 0) && (passwordFieldLen > 0) && (lm.getActiveLayer() == this.passwordField)) {
				lm.setActiveLayer(this.emailField);
			} else if ((passwordFieldLen == 0) && (emailFieldLen > 0) && (lm.getActiveLayer() == this.emailField)) {
				lm.setActiveLayer(this.passwordField);
			}
			return;
		}

		String email = this.emailField.getText();
		String password = this.passwordField.getText();

		// Both values are saved before login starts; any storage failure is ignored and login
		// proceeds unsaved.
		LoginRequest loginRequest = new LoginRequest(email, password);
		try {
			ByteStream byteStream = ServiceLocator.getRecordStore().openRecord(storageFile, true);
			byteStream.writeString(email);
			byteStream.writeString(password);
			byteStream.close();
		} catch (Exception e) {
		}

		App.getInstance().start(loginRequest, -999, 0, false);
	}
}
