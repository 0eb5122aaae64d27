/*
 * Runs a full-screen viewer that shows pages streamed from a server request, and hosts the device
 * forms for writing a post, a direct message or a reply, with an optional camera photo.
 * StreamLoader fills eventQueue; onTick drains it, sending BaseScreen events to handleEvent and
 * ItemTypes to handleItem, which nests items into pages through containerStack and lastPage, then
 * polls the loader state to drive the status text and the bottom buttons. Key, pointer and widget
 * input funnel into handleAction, openPageLink and showPreviousPage, which share the App page
 * stack, back history, navigator and page scroll. commandAction handles every command of the
 * forms, alerts and camera canvas the screen opens. The constructor must run before start, because
 * start lays out the scroll bar from the viewport the constructor computes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Acts both as the screen driven by the application's tick, paint and input calls and as the
 * listener for every Form, Alert and camera canvas it shows, so commandAction tells commands apart
 * only by object identity.
 */
public class TweetComposer extends AbstractScreen
  implements CommandListener, ItemStateListener
{
  /**
   * Non-null only while a request is streaming; it is released and nulled on completion, error or
   * cancel, and many branches read loader == null as the idle state.
   */
  private StreamLoader loader;
  private TextFont font;
  private InputField backButton;
  private InputField exitButton;
  private InputField selectButton;
  private String statusText;
  private Bounds titleImage;
  private Rect viewport;
  private Rect scrollBarRect;
  private ViewCache imageCache;
  /**
   * Record that holds the stored sign-in strings; handleItem rewrites it whenever a new document
   * arrives.
   */
  private static String storeName = "twitter.kcf";
  /**
   * Scroll position captured by startAnimation; onTick seeks to savedPos plus the timeline's
   * current offset, so the animation is relative to where it began.
   */
  private int savedPos;
  private EventTimeline animator;
  /**
   * Set by startAnimation when a scroll starts already at an end; onTick then moves the selection
   * to the first or last link once instead of scrolling, with scrollUp choosing which.
   */
  private boolean pendingScroll;
  private boolean scrollUp;
  private Form form;
  private String formTitle;
  private Form photoForm;
  private Command sendCmd;
  private Command okCmd;
  private Command backCmd;
  private Command deletePhotoCmd;
  /**
   * Parsed from the link action in handleAction; commandAction rebuilds the form titles from them
   * to tell which kind of form sent the text.
   */
  private String dmRecipient;
  private String replyId;
  private String replyUser;
  private String followUrl;
  private boolean followForceExit;
  private Command cancelCmd;
  private Command followOkCmd;
  private Command discardCmd;
  private Command keepEditingCmd;
  private Command saveDraftCmd;
  private Command photoCmd;
  private Command cameraBackCmd;
  private Command captureCmd;
  private Command useCmd;
  private Command retakeCmd;
  /**
   * JPEG bytes sent with the next post; snapshotBytes holds a fresh capture until Use moves it
   * here or Retake or Cancel drops it.
   */
  private byte[] attachedImage;
  private byte[] snapshotBytes;
  private CameraCanvas camera;
  /**
   * Maps a widget id boxed as Integer to the container that onWidgetEvent activates for ids
   * without their own case.
   */
  private Hashtable commandMap = new Hashtable();
  /**
   * Stack of containers still open while items stream in: handleItem adds each new item to the top
   * one and pushes containers, and a ResetEvent closes and pops the top.
   */
  private Vector containerStack = new Vector();
  /**
   * frameIndex cycles 0 to 3, one step per frameInterval milliseconds, choosing the column of
   * progressTexts; statusElapsed counts how long the error status has shown, against
   * statusTimeout.
   */
  private int frameIndex = 0;
  private long frameInterval = 1000;
  private long statusTimeout = 3000;
  private long frameElapsed = 0;
  private long statusElapsed = 0;
  /**
   * Once true, onTick drops eventQueue as soon as it is empty.
   */
  private boolean finished = false;
  private RingQueue eventQueue;
  private DragScrollBar scrollPanel;
  /**
   * -999 means no page was requested; otherwise these are the page id and scroll position to
   * restore when the document loads.
   */
  private int initialPageId = -999;
  private int initialPosition = -999;
  /**
   * History entry taken by enqueueCurrent when the screen was opened going back; the ReturnEvent
   * branch uses it to restore the list scroll and selection.
   */
  private ItemSlot returnSlot;
  private int textColor;
  private Bounds topBar;
  private Bounds decorImage;
  private Bounds sideImage;
  /**
   * Rows of four status strings shown while loading; progressRow picks the row and becomes 1 after
   * a DefaultRequest event.
   */
  private String[][] progressTexts = null;
  private int progressRow = 0;
  private int highlightColor;
  private String errorText;
  /**
   * Page currently receiving streamed items; handleItem attaches lists to it and bumps its
   * revision.
   */
  private TextFlowBox lastPage;
  /**
   * lastElement is the latest container or menu item received. ended becomes true once a later
   * display item arrives for the page on screen; after that, actions are allowed during loader
   * state 8 and updateButtons stops offering cancel.
   */
  private ItemTypes lastElement;
  private int lastState;
  private boolean goingBack;
  /**
   * Counts edits since a form opened. It starts at -1, and the itemStateChanged call made when a
   * form opens brings it to 0, so Back with a value of 0 or less leaves without asking.
   */
  private int inputChanges = -1;
  private boolean ended = false;
  /**
   * dragActive allows drag scrolling after a press inside the viewport; dragStartY is the page
   * scroll position at that press; dragThreshold is a squared pixel distance set in start.
   */
  private boolean dragActive = true;
  private int dragStartY = 0;
  private int dragThreshold;
  private String exitLabel;
  private String backLabel;
  private String cancelLabel;
  /**
   * Saved draft text and photo, restored into the next compose form until they are discarded.
   */
  private String pendingText = "";
  private Image attachedPhoto;
  private String tweetTitle;
  private String dmTitle;
  private String replyTitle;
  private String previewTitle;
  private String followLinkTitle;
  private String followLinkMessage;
  private String statusErrorText;
  private String okText;
  private String sendText;
  private String backText;
  private String deletePhotoText;
  private String cancelText;
  private String acceptText;
  private String photoText;
  private String captureText;
  private String useText;
  private String retakeText;
  private String tooBigTitle;
  private String tooBigText;
  private String emptyTitle;
  private String emptyText;
  private String cancelBackText;
  private String confirmBackText;
  private String confirmBackTitle;
  private String confirmBackBody;
  private String saveDraftText;
  private String badLoginText;
  /**
   * Horizontal span used to centre the title image in the top bar; start moves titleLeft 20 pixels
   * left when a side image is shown.
   */
  private int titleLeft;
  private int titleRight;
  /**
   * True once a press has moved beyond the drag threshold, so releasing it does not also activate
   * the item under the finger.
   */
  private boolean draggedFar = false;
  // fixed-point 0.1763 (about tan 10 degrees): steepest drag still taken as a horizontal swipe
  private int angleLimit = (int)(((long)(1763 << FixedPoint.shift) << FixedPoint.shift) / (10000 << FixedPoint.shift));

  /**
   * Reads all text from the string table, creates the commands and images, places the buttons and
   * viewport, then starts the loader last so that it writes into an event queue that already
   * exists.
   */
  public TweetComposer(SessionRequest request, int pageId, int position, String titlePath, int color, int backgroundColor, String barPath, String exitLabelText, String backLabelText, String cancelLabelText, String[][] texts, int dividerColor, int highlightColor, boolean showDecor, boolean showSide, String errorHeader, boolean reuseButtons, boolean goingBack)
  {
    // Each lookup calls toString on the table value, so every key read here must exist or
    // construction fails with a NullPointerException.
    Hashtable map = App.getInstance().getStringTable();

    tweetTitle = map.get("_tweet_form_title_txt").toString();
    dmTitle = map.get("_direct_message_form_title_txt").toString();
    replyTitle = map.get("_in_reply_to_title_form_txt").toString();
    previewTitle = map.get("_preview_txt").toString();
    followLinkTitle = map.get("_follow_link_txt").toString();
    followLinkMessage = map.get("_follow_link_message_txt").toString();
    statusErrorText = map.get("_status_error_txt").toString();
    okText = map.get("_ok_txt").toString();

    map.get("_too_long_tweet_txt").toString();
    map.get("_empty_tweet_txt").toString();
    sendText = map.get("_send_tweet_txt").toString();
    backText = map.get("_back_txt").toString();
    deletePhotoText = map.get("_delete_photo_txt").toString();
    cancelText = map.get("_cancel_txt").toString();
    acceptText = map.get("_accept_txt").toString();
    photoText = map.get("_photo_txt").toString();
    captureText = map.get("_capture_txt").toString();
    useText = map.get("_use_this_txt").toString();
    retakeText = map.get("_retake_txt").toString();
    tooBigTitle = map.get("_alert_too_big_title").toString();
    tooBigText = map.get("_alert_too_big_txt").toString();
    emptyTitle = map.get("_alert_empty_title").toString();
    emptyText = map.get("_alert_empty_txt").toString();
    cancelBackText = map.get("_cancel_back_txt").toString();
    confirmBackText = map.get("_confirm_back_txt").toString();
    confirmBackTitle = map.get("_confirm_back_form_title").toString();
    confirmBackBody = map.get("_confirm_back_form_txt").toString();
    saveDraftText = map.get("_save_draft_txt").toString();
    badLoginText = map.get("_bad_user_pwd_txt").toString();

    map.get("_bb_select_item_txt").toString();
    map.get("_exit_app_txt").toString();

    // okCmd and followOkCmd share a label but are separate objects, as are cancelCmd and
    // cameraBackCmd, so commandAction can route the same visible choice differently depending on
    // which screen offered it.
    sendCmd = new Command(sendText, Command.OK, 1);
    backCmd = new Command(backText, Command.BACK, 1);
    deletePhotoCmd = new Command(deletePhotoText, Command.OK, 1);
    photoCmd = new Command(photoText, Command.OK, 1);
    okCmd = new Command(acceptText, Command.OK, 1);
    cancelCmd = new Command(cancelText, Command.CANCEL, 1);
    followOkCmd = new Command(acceptText, Command.OK, 1);
    cameraBackCmd = new Command(cancelText, Command.CANCEL, 1);
    captureCmd = new Command(captureText, Command.OK, 1);
    useCmd = new Command(useText, Command.OK, 1);
    retakeCmd = new Command(retakeText, Command.CANCEL, 1);
    discardCmd = new Command(confirmBackText, Command.OK, 1);
    keepEditingCmd = new Command(cancelBackText, Command.CANCEL, 1);
    saveDraftCmd = new Command(saveDraftText, Command.BACK, 1);

    imageCache = App.getInstance().getImageCache();

    Canvas2 graphics = ServiceLocator.getPainter();

    // The same bar image is drawn at both the top and the bottom of the screen, and its height
    // sets the viewport's top and bottom margins.
    topBar = graphics.loadImage(barPath).stretch(0, Math.max(graphics.getWidth(), graphics.getHeight()), 0, 0);

    errorText = errorHeader;

    // Decoration images are optional; paint and start check them for null before use.
    if (showDecor)
    {
      decorImage = graphics.loadImage("/aae20-22_butterfly.png");
    }

    if (showSide)
    {
      sideImage = graphics.loadImage("/aag40-8_hj1ck.png");
    }

    this.goingBack = goingBack;

    textColor = color;
    progressTexts = texts;
    this.highlightColor = highlightColor;

    titleImage = graphics.loadImage(titlePath);
    initialPageId = pageId;
    initialPosition = position;
    exitLabel = exitLabelText;
    backLabel = backLabelText;
    cancelLabel = cancelLabelText;

    // setupButtons must follow the label, colour and topBar assignments above, because it builds
    // or adopts the buttons with those labels and layoutButtons measures them to place them in the
    // bottom bar.
    setupButtons(reuseButtons);
    layoutViewport(graphics.getWidth(), graphics.getHeight());

    // Drawing and navigator hit-testing are limited to the viewport, and the navigator starts at
    // the page scroll's current position.
    graphics.setClip(viewport);
    App.getInstance().getNavigator().setBounds(viewport);

    App.getInstance().getNavigator().setScrollY(App.getInstance().getPageScroll().getPosition());

    // The loader fills this 100-slot queue and onTick drains it, so the queue must exist before
    // the loader is created.
    eventQueue = new RingQueue(100);
    finished = false;

    loader = new StreamLoader(request, eventQueue);

    // Seeding lastState with the loader's first state keeps onTick from reporting a change on its
    // first call unless the state has already moved.
    lastState = loader.getState();

    // With a loader running and ended still false, this shows the back button with the cancel
    // label.
    updateButtons(null);
  }

  /**
   * Leaves 1% of the width on the left and ends at 95% of the width past that margin; vertically
   * it sits between the two bars. Example: width 240, height 320 and a 30-pixel bar give corners
   * (2, 30) and (230, 289).
   */
  private void layoutViewport(int width, int height)
  {
    int left = (int)(width * 0.01D);
    int right = (int)(width * 0.95D) + left;

    int top = topBar.getHeight();

    int bottom = height - topBar.getHeight() - 1;

    // The rect is created once and resized in place on later calls.
    if (viewport == null) {
      viewport = new Rect(0, 0, 0, 0);
    }
    viewport.setCorners(left, top, right, bottom);
  }

  /**
   * The text field must stay item 0 and any photo item 1, because commandAction, itemStateChanged
   * and the draft logic read them by those indexes.
   */
  private Form buildComposeForm()
  {
    formTitle = tweetTitle;
    Form composeForm = new Form(formTitle);

    TextField textField = new TextField("", "", 140, TextField.ANY);

    // A saved draft is put back into the new field.
    if (pendingText != "") {
      textField.setString(pendingText);
    }
    composeForm.append(textField);
    composeForm.addCommand(backCmd);
    composeForm.addCommand(sendCmd);

    // The photo command is offered only when the device reports video capture support through this
    // system property.
    if ("true".equals(System.getProperty("supports.video.capture"))) {
      composeForm.addCommand(photoCmd);
    }
    if (attachedPhoto != null) {
      composeForm.append(attachedPhoto);
      composeForm.addCommand(deletePhotoCmd);
    }
    composeForm.setCommandListener(this);
    composeForm.setItemStateListener(this);
    return composeForm;
  }

  /**
   * The canvas is handed this screen, and its commands reach commandAction, where captureCmd takes
   * the picture and cameraBackCmd returns to the form.
   */
  private void openCamera()
  {
    camera = new CameraCanvas(this);
    camera.addCommand(cameraBackCmd);
    camera.addCommand(captureCmd);
    camera.setCommandListener(this);
  }

  /**
   * Completes setup after construction: sizes the title span, adds a draggable scroll bar beside
   * the viewport and derives the drag threshold from the font height.
   */
  public final void start()
  {
    titleLeft = 0;
    titleRight = ServiceLocator.getPainter().getWidth() - 1;

    if (sideImage != null) {
      titleLeft -= 20;
    }
    Canvas2 graphics = ServiceLocator.getPainter();
    graphics.resetClip();
    graphics.setTextAnchor(16777215);

    LayerManager layers = App.getInstance().getLayerManager();

    // The scroll bar's rect must exist before layoutScroll writes its corners.
    scrollBarRect = new Rect();
    scrollPanel = new DragScrollBar(60, this, scrollBarRect, 12639981);

    layoutScroll(graphics.getWidth());
    layers.addLayer(scrollPanel, true);
    scrollPanel.setVisible(true);

    // The threshold is compared with a squared distance in onPointerDragged, so a drag counts once
    // the finger has moved one line height: a 16-pixel font gives 256, which is 16 pixels; 400
    // without a font is 20 pixels.
    if (graphics.getFont() != null) {
      int fontHeight = graphics.getFont().getHeight();
      dragThreshold = (fontHeight * fontHeight);
    }
    else
    {
      dragThreshold = 400;
    }
  }

  /**
   * Places the scroll bar in the right 4% of the screen, spanning the viewport's height; it reads
   * viewport, so layoutViewport must run first. Example: width 240 gives x from 232 to 239.
   */
  private void layoutScroll(int width)
  {
    int left = width * 96 / 100 + 2;
    int top = viewport.getTop();

    int right = width - 1;
    int bottom = viewport.getBottom();

    scrollBarRect.setCorners(left, top, right, bottom);
    scrollPanel.getTarget().setCorners(left, top, right, bottom);
  }

  /**
   * Routes events from the on-screen widgets by id: 20 is exit, 30 back, 35 select and 50 the
   * result lists, while ids without a case look up commandMap. Any exception is swallowed so one
   * bad event does not stop the screen.
   */
  public final void onWidgetEvent(int id, int event)
  {
    try {
      switch (id) {
      case 20:
        if (event == 0) {
          // The exit button first tries a page shortcut registered under key 17, the key code
          // setupButtons gives the exit button; it leaves the viewer only when no request is
          // loading and the button is shown.
          if (!handleShortcut(17) && loader == null && exitButton.isVisible()) {
            leaveViewer(true);
          }
        }
        return;
      case 30:
        if (event == 0) {
          handleBack();
        }
        return;
      case 35:
        if (event == 0) {
          // When the current page has a list, select is handled as a list activation through the
          // id 50 branch, so the list's own selection wins over the navigator's.
          if (TextFlowLayout.getContent().getOwner() != null) {
            onWidgetEvent(50, 10);
            return;
          }
          handleAction(App.getInstance().getNavigator().getSelectedItem());
        }
        return;
      case 40:
        if (event == 10) {
          handleAction(App.getInstance().getNavigator().getSelectedItem());
        }
        return;
      case 50:
        // Events 0 and 10 re-enable dragging; 10 also activates the list's selected entry, and 20
        // steps back a page.
        if (event == 0) {
          dragActive = true;
        }
        else if (event == 10) {
          dragActive = true;
          ResultList list;
          if ((list = TextFlowLayout.getContent().getOwner()) != null) {
            handleAction(list.getItem(list.getSelectedIndex()).getItemData());
          }
        }
        else if (event == 20) {
          showPreviousPage();
        }
        return;
      default:
        if (event == 10) {
          handleAction((BaseContainer)commandMap.get(new Integer(id)));
        }
        return;
      }
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Tries a page shortcut for the key first, then maps keys to scrolling, selection, activation
   * and back. Example: a 260-pixel viewport scrolls 195 pixels for keys 15 and 14, and 130 for
   * keys 13 and 12 when the navigator has no further link to move to.
   */
  public final boolean onKeyReleased(int code)
  {
    boolean handled = handleShortcut(code);

    if (handled) {
      return handled;
    }
    // Page keys scroll by three quarters of the viewport and ask to wrap the selection when the
    // page is already at an end.
    if (code == 15) {
      startAnimation(3 * viewport.getHeight() / 4, true);
      return true;
    }if (code == 14) {
      startAnimation(-3 * viewport.getHeight() / 4, true);
      return true;
    }if (code == 13) {
      if (App.getInstance().getNavigator().selectNext())
        return true;
      startAnimation(viewport.getHeight() / 2, false);
    }
    else if (code == 12) {
      if (App.getInstance().getNavigator().selectPrevious())
        return true;
      startAnimation(-viewport.getHeight() / 2, false);
    }
    else if (code == 16) {
      // When activation is refused, as while loading, the key falls through and false is returned.
      if (handleAction(App.getInstance().getNavigator().getSelectedItem())) {
        return true;
      }
    }
    else if (code == 20)
    {
      // Key 20 goes back only when the visible back button carries backLabel, the text
      // updateButtons sets when idle; with the cancel label the key is consumed and does nothing.
      if ((backButton.isVisible()) && (backButton.getText() == backLabel)) {
        showPreviousPage();
      }
      return true;
    }
    return false;
  }

  /**
   * A move counts once its squared length reaches dragThreshold. A mostly horizontal move to the
   * left, longer than one eighth of the screen width and no steeper than angleLimit, goes back one
   * page and ends the drag; anything else scrolls the page by the vertical movement since the
   * press.
   */
  public final boolean onPointerDragged(int startX, int startY, int endX, int endY)
  {
    if (dragActive)
    {
      if (!viewport.contains(endX, endY)) {
        dragActive = false;
      }
      else
      {
        Canvas2 graphics = ServiceLocator.getPainter();

        int dx = startX - endX;
        int dy = startY - endY;
        int distance = dx * dx + dy * dy;

        if (distance >= dragThreshold)
        {
          draggedFar = true;

          // slope stays -1 for a purely vertical move, which fails the slope check below, so such
          // drags scroll.
          int slope = -1;

          if (dx != 0) {
            slope = FixedPoint.divide(FixedPoint.fromInt(Math.abs(dy)), FixedPoint.fromInt(Math.abs(dx)));
          }
          // Example: on a 240-pixel screen, a drag from (200, 100) to (150, 105) gives dx 50,
          // above 30, and a slope of 5/50, which is 0.1 and under the limit, so it goes back.
          if ((dx > 0) && (dx > dy) && (dx > graphics.getWidth() / 8) && (slope >= 0) && (slope <= angleLimit))
          {
            if ((backButton.isVisible()) && (backButton.getText() == backLabel)) {
              showPreviousPage();
            }

            dragActive = false;
          }
          else {
            // dragStartY is the scroll position at the press, so the page follows the finger:
            // moving it 40 pixels up seeks 40 pixels further down the page.
            App.getInstance().getPageScroll().seek(dragStartY - (endY - startY));
          }

          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only presses inside the viewport start a drag and move the navigator selection to the touched
   * link.
   */
  public final boolean onPointerPressed(int x, int y)
  {
    draggedFar = false;

    if (viewport.contains(x, y))
    {
      dragStartY = App.getInstance().getPageScroll().getPosition();
      dragActive = true;
      App.getInstance().markDirty();
      App.getInstance().getNavigator().selectAt(x, y);
      return true;
    }
    return false;
  }

  /**
   * A release activates the link under it only if the press never passed the drag threshold; the
   * method always returns false.
   */
  public final boolean onPointerReleased(int x, int y)
  {
    dragActive = false;

    if (!draggedFar)
    {
      BaseContainer item = App.getInstance().getNavigator().getItemAt(x, y);

      if (item != null) {
        handleAction(item);
      }
    }
    draggedFar = false;

    return false;
  }

  /**
   * Keys 13, 12, 15 and 14 are forwarded to onKeyReleased so they act on press; 8 and 2 are
   * forwarded too, but there they reach only the shortcut lookup.
   */
  public final boolean onKeyPressed(int code)
  {
    if (code == 13) {
      return onKeyReleased(code);
    }
    if (code == 12) {
      return onKeyReleased(code);
    }
    if ((code == 8) || (code == 15))
      return onKeyReleased(code);
    if ((code == 2) || (code == 14))
    {
      return onKeyReleased(code);
    }return false;
  }

  /**
   * Loading pauses while the screen is hidden and resumes when it is shown.
   */
  public final void onHide()
  {
    if (loader != null)
      loader.pause();
  }

  public final void onShow()
  {
    if (loader != null)
      loader.resume();
  }

  /**
   * Order matters: layoutScroll reads the viewport that layoutViewport writes, and the list column
   * uses the bar height for its top and bottom margins.
   */
  public final boolean onSizeChanged(int width, int height)
  {
    layoutViewport(width, height);
    layoutScroll(width);
    layoutButtons(width, height);
    layoutColumn(currentList(), width, height, topBar.getHeight());

    App.getInstance().nextSizeRevision();
    App.getInstance().refreshScreen();

    return true;
  }

  /**
   * Cancels any request, drops the screen's references and removes the scroll bar layer that start
   * added.
   */
  public final void destroy()
  {
    if (loader != null) {
      loader.cancel();
      loader = null;
    }
    imageCache = null;
    titleImage = null;
    backButton = null;
    exitButton = null;
    selectButton = null;

    if (eventQueue != null) {
      eventQueue.clear();
    }
    eventQueue = null;
    containerStack = null;
    topBar = null;
    decorImage = null;
    sideImage = null;
    progressTexts = null;
    errorText = null;
    lastPage = null;
    exitLabel = null;
    backLabel = null;
    cancelLabel = null;

    LayerManager layers = App.getInstance().getLayerManager();

    if (layers != null) {
      layers.removeLayer(scrollPanel);
    }
    scrollPanel = null;
  }

  /**
   * Assigns only when the text differs from the current one.
   */
  private void setStatus(String text)
  {
    if ((statusText == null) || (!statusText.equals(text)))
    {
      statusText = text;
    }
  }

  /**
   * Each frame, drains queued events for a bounded time, tracks the loader state to drive the
   * status and buttons, expires the error status and advances any scroll animation, then copies
   * the scroll position to the navigator.
   */
  public final void onTick(long elapsed)
  {
    if (eventQueue != null)
    {
      DeviceInfo clock = ServiceLocator.getDeviceInfo();
      long startTime = clock.getTimeMillis();

      // handle queued events for at most 10 ms per tick
      while ((eventQueue.size() > 0) && (clock.getTimeMillis() - startTime <= 10L))
      {
        Object next = eventQueue.poll();

        if (next != null)
        {
          if ((next instanceof BaseScreen))
          {
            handleEvent((BaseScreen)next);
          }
          else if ((next instanceof ItemTypes))
          {
            handleItem((ItemTypes)next);
          }
        }
      }

      // After the loader finishes, the queue is kept until its last events are handled, then
      // dropped.
      if ((finished) && (eventQueue.size() == 0))
      {
        eventQueue.clear();
        eventQueue = null;
      }
    }

    ServiceLocator.getPainter().getHeight();

    topBar.getHeight();

    if (loader != null)
    {
      int state = loader.getState();

      boolean changed = lastState != state;

      // States 1, 2, 3 and 8 are treated as loading: the status cycles through one row of
      // progressTexts and the select button is hidden. Example: with frameInterval 1000,
      // frameIndex goes 0, 1, 2, 3, 0 once per second, so each row needs four strings.
      if ((state == 1) || (state == 3) || (state == 8) || (state == 2))
      {
        statusElapsed = 0;
        frameElapsed += elapsed;

        if (frameElapsed > frameInterval)
        {
          frameElapsed = 0;
          frameIndex += 1;

          if (frameIndex > 3)
          {
            frameIndex = 0;
          }
          App.getInstance().markDirty();
        }

        setStatus(progressTexts[progressRow][frameIndex]);

        if (selectButton != null)
        {
          selectButton.setEnabled(false);
          selectButton.setVisible(false);
        }

      }
      else if (state == 6)
      {
        // State 6 is treated as failure: the error page replaces the content when no pages exist
        // or the loader gave a message, and the loader is then released.
        setStatus(statusErrorText);

        if (selectButton != null)
        {
          selectButton.setEnabled(false);
          selectButton.setVisible(false);
        }

        if ((App.getInstance().getPageStack().pageCount() == 0) || (loader.getErrorMessage().length() > 0)) {
          showError(loader.getErrorMessage());
        }

        loader.release();
        loader = null;
        finished = true;
      }
      else if ((state == 4) || (state == 7))
      {
        // States 4 and 7 end loading normally: the status clears and the select button returns.
        setStatus("");
        statusElapsed = 0L;

        if (selectButton != null)
        {
          selectButton.setEnabled(true);
          selectButton.setVisible(true);
        }

        loader.release();
        loader = null;
        finished = true;
      }

      // The buttons are rebuilt only when the state has moved since the last tick.
      if (changed)
      {
        updateButtons(null);
        App.getInstance().markDirty();
      }

      lastState = state;
    }

    // The timer counts only while the error status is shown, and the loading branches reset it
    // each tick; after statusTimeout, 3000 ms, a non-empty status is cleared.
    if (statusText.compareTo(statusErrorText) == 0)
    {
      statusElapsed += elapsed;
    }
    if ((statusElapsed >= statusTimeout) && (statusText.compareTo("") != 0))
    {
      setStatus("");
    }

    // The timeline yields an offset from savedPos. When seeking fails and a wrap was armed, the
    // selection jumps once to the last or first link. The animation stops when the timeline ends
    // or the scroll reaches either end.
    if (animator != null)
    {
      BoundedCursor scroll = App.getInstance().getPageScroll();

      animator.advance(elapsed);
      int offset = ((Integer)animator.getCurrentValue()).intValue();

      App.getInstance().markDirty();

      if ((!scroll.seek(savedPos + offset)) && (pendingScroll))
      {
        if (scrollUp) {
          App.getInstance().getNavigator().selectLast();
        }
        else {
          App.getInstance().getNavigator().selectFirst();
        }
        pendingScroll = false;
      }
      if ((animator.isFinished()) || (scroll.isAtLimit()) || (scroll.isAtStart()))
      {
        animator = null;
        App.getInstance().refreshScreen();
      }
    }

    App.getInstance().getNavigator().setScrollY(App.getInstance().getPageScroll().getPosition());
  }

  /**
   * Draws the navigator content inside the viewport, then the top bar with the centred title, the
   * bottom bar with the status text, and the optional decorations; any exception is printed and
   * paint still returns true.
   */
  public final boolean paint()
  {
    try {
      Canvas2 graphics = ServiceLocator.getPainter();

      int width = graphics.getWidth();
      int height = graphics.getHeight();

      int titleSpan = titleRight - titleLeft;

      RequestItem document = App.getInstance().getPageStack().getCurrent();
      TextFlowBox page = document != null ? document.getCurrentPage() : null;

      // When the page has no list, or its list is hidden, the whole screen is cleared first,
      // because the navigator alone paints the page.
      if ((page != null) && ((page.getOwner() == null) || (!page.getOwner().isVisible())))
      {
        graphics.resetClip();
        graphics.setTextAnchor(16777215);
        graphics.fillScreen(16777215);
      }

      // When the page reports a new layout for the viewport width, the scroll limit becomes the
      // overflow height. Example: content 900 high in a 260-pixel viewport allows scrolling to
      // 640; content shorter than the viewport gives 0.
      if ((page != null) && (page.layout(viewport.getWidth())))
      {
        int max = Math.max(0, page.getContentHeight() - viewport.getHeight());

        App.getInstance().getPageScroll().setEnabled(true);
        App.getInstance().getPageScroll().setLimit(max);

        layoutColumn(currentList(), graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
      }

      App.getInstance().getNavigator().paint(viewport);

      graphics.setClip(0, 0, width, height);
      graphics.drawImage(topBar, 0, 0);

      // The title image is centred in the span from titleLeft to titleRight, and vertically within
      // the bar.
      graphics.drawImage(titleImage, titleLeft + (titleSpan - titleImage.getWidth()) / 2, (topBar.getHeight() - titleImage.getHeight()) / 2);

      graphics.setTextAnchor(2);
      graphics.setFont(graphics.loadFont((byte)0, (byte)1));
      graphics.setPaint(textColor);

      int fontHeight = font.getHeight();
      // textY centres one line of text in the bottom bar, using the font field that layoutButtons
      // loaded with the same arguments as the font set here.
      int textY = height - (topBar.getHeight() / 2 + fontHeight / 2);

      graphics.drawImage(topBar, 0, height - topBar.getHeight());

      if (statusText.length() > 0) {
        graphics.drawString(statusText, width / 2, textY);
      }
      graphics.setTextAnchor(0);

      if ((decorImage != null) || (sideImage != null))
      {
        if (decorImage != null) {
          graphics.drawImage(decorImage, titleLeft, 0);
        }

        if ((decorImage != null) && (sideImage != null)) {
          // With both images, the side image is pulled left by a quarter of the decor image's
          // width; alone, it keeps a right margin equal to its vertical margin in the bar.
          graphics.drawImage(sideImage, titleLeft + titleSpan - sideImage.getWidth() - decorImage.getWidth() / 4, (topBar.getHeight() - sideImage.getHeight()) / 2);
        }
        else if (sideImage != null) {
          graphics.drawImage(sideImage, titleLeft + titleSpan - sideImage.getWidth() - (topBar.getHeight() - sideImage.getHeight()) / 2, (topBar.getHeight() - sideImage.getHeight()) / 2);
        }
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    return true;
  }

  /**
   * True only while the loader is in state 3.
   */
  public final boolean isReceiving()
  {
    if ((loader != null) && (loader.getState() == 3)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the list owned by the navigator's content page, or null when there is no current
   * document or no content.
   */
  private static ResultList currentList()
  {
    RequestItem document = App.getInstance().getPageStack().getCurrent();
    TextFlowBox page = document != null ? TextFlowLayout.getContent() : null;
    return page != null ? page.getOwner() : null;
  }

  /**
   * Records where the user is before a new document replaces it. When the screen was opened going
   * back, it instead takes the top history entry into returnSlot and pops it. Transient pages are
   * never recorded; transient entries are trimmed off the history instead. List scroll and
   * selection are saved only when the page's list is visible, otherwise -1.
   */
  private void enqueueCurrent()
  {
    ScreenStack backHistory = App.getInstance().getBackHistory();

    if (goingBack) {
      returnSlot = backHistory.peek();
      backHistory.pop();
      return;
    }

    App app = App.getInstance();
    TextFlowLayout navigator = app.getNavigator();
    PageStack pages = app.getPageStack();
    RequestItem document = pages.getCurrent();
    TextFlowBox page = document != null ? TextFlowLayout.getContent() : null;

    int navigatorSelection = navigator.getSelectedIndex();

    if ((document == null) || (page == null) || (document.getRequest() == null)) {
      return;
    }
    if (page.isTransient()) {
      popTransientPages();
      return;
    }
    ResultList list = page.getOwner();

    int documentId = document.getComponentId();
    int documentType = document.getType();
    int pageId = page.getComponentId();

    int position = App.getInstance().getPageScroll().getPosition();

    int scrollOffset = -1;
    int selectedIndex = -1;

    SessionRequest request = document.getRequest();
    String title = document.getTitle();

    boolean transientPage = page.isTransient();

    if ((list != null) && (list.isVisible()))
    {
      scrollOffset = list.getScrollOffset();
      selectedIndex = list.getSelectedIndex();
    }

    backHistory.push(documentId, documentType, pageId, position, scrollOffset, selectedIndex, request, title, transientPage, navigatorSelection);
  }

  /**
   * Handles control events from the stream by type: an error text opens the error page, and if it
   * equals the bad login text the stored sign-in record is deleted; the other types switch the
   * progress row, reset the session, close containers, finish loading, or save a session key or
   * theme.
   */
  private void handleEvent(BaseScreen event)
  {
    if ((event instanceof TextValue))
    {
      String text = ((TextValue)event).getText();

      showError(text);

      if (text.equals(badLoginText)) {
        try {
          ServiceLocator.getRecordStore().deleteRecord("twitter.kcf");
        } catch (AppException e1) {
          e1.printStackTrace();
        }
      }
    }
    else {
      if ((event instanceof DefaultRequest))
      {
        progressRow = 1;
      }
      else if ((event instanceof EmptyScreen))
      {
        // Drops the session key and hands control to LoadingScreen.
        App.getInstance().getClientInfo().clearSessionKey();

        App.getInstance().setNextScreen(LoadingScreen.class, false, false);
      }
      else {
        // Closes the innermost open container. A finished menu item is appended to the list of the
        // page being filled, and lastElement is cleared when its class is the closed container's
        // class or a subclass of it.
        if ((event instanceof ResetEvent))
        {
          ScreenOwner top = containerStack.size() > 0 ? 
            (ScreenOwner)containerStack.lastElement() : null;

          if ((lastElement != null) && (top.getClass().isAssignableFrom(lastElement.getClass()))) {
            lastElement = null;
          }

          top.finish();

          if ((top instanceof MenuItem)) {
            MenuItem entry = (MenuItem)top;
            ResultList list = lastPage != null ? lastPage.getOwner() : null;

            if (list != null) {
              list.addItem(entry);
              list.refresh();
              App.getInstance().markDirty();
            }

          }

          int size = containerStack.size();

          if (size > 0)
            containerStack.removeElementAt(size - 1);
        }
        else if ((event instanceof ReturnEvent))
        {
          // Marks the end of a load: restores the requested page, falling back to the document's
          // first child when its id is missing, reapplies returnSlot's list position, and lets
          // onTick drop the queue.
          setStatus("");

          if (selectButton != null)
          {
            selectButton.setEnabled(true);
            selectButton.setVisible(true);
          }

          if ((initialPageId != -999) && (TextFlowLayout.getContent() == null)) {
            RequestItem document = App.getInstance().getPageStack().getCurrent();
            TextFlowBox page = document != null ? (TextFlowBox)document.getChildren().getById(initialPageId) : null;

            if (page == null)
            {
              page = document != null ? (TextFlowBox)document.getChildren().getAt(0) : null;
            }
            else {
              // The saved position is applied only when the requested page was found; the fallback
              // page gets no saved position.
              App.getInstance().getPageScroll().setLimit(page.getContentHeight());
              App.getInstance().getPageScroll().seek(initialPosition);
            }

            showPage(page, true, -1);
          }
          ResultList returnList = currentList();
          if ((returnSlot != null) && (returnList != null) && (returnList.isVisible()))
          {
            returnList.setScrollOffset(returnSlot.getListScrollOffset());
            returnList.setSelectedIndex(returnSlot.getListSelectedIndex());
            returnList.refresh();
          }
          finished = true;
        }
        else if ((event instanceof NamedValue))
        {
          App.getInstance().saveSessionKey(((NamedValue)event).getSessionKey());
        } else if ((event instanceof Theme)) {
          App.getInstance().saveTheme((Theme)event);
        }
      }
    }
  }

  /**
   * Makes page the navigator content with the given selection, preferring the first link. A page
   * with content height 0 disables scrolling; otherwise the limit is the content height minus the
   * viewport height, never below 0.
   */
  private void showPage(TextFlowBox page, boolean resetScroll, int selection)
  {
    Canvas2 graphics = ServiceLocator.getPainter();

    TextFlowLayout navigator = App.getInstance().getNavigator();
    navigator.replaceContent(page, resetScroll);
    navigator.setSelectedIndex(selection);
    navigator.setPreferFirst(true);

    if (page != null) {
      BoundedCursor scroll = App.getInstance().getPageScroll();

      if (page.getContentHeight() > 0)
      {
        scroll.setEnabled(true);
        scroll.setLimit(Math.max(0, page.getContentHeight() - viewport.getHeight()));
      }
      else {
        scroll.setEnabled(false);
      }
    }
    graphics.resetClip();
    graphics.setTextAnchor(16777215);
  }

  /**
   * Builds the document from streamed items: non-image items join the innermost open container,
   * and containers are opened in turn. Then the item is handled by type: a new document replaces
   * the page stack, a page may be shown, an image goes to the cache, a list start creates the
   * page's list and a named entry sets the exit label.
   */
  private void handleItem(ItemTypes element)
  {
    // ended is set once, when a display item arrives after a container or menu item while the page
    // being filled is the one on screen.
    if ((!ended) && (ItemTypes.isDisplayItem(element)) && (lastElement != null)) {
      if (lastPage == TextFlowLayout.getContent()) {
        ended = true;
      }
    }
    boolean actionable = ((element instanceof BaseContainer)) || ((element instanceof MenuItem));

    if (actionable) {
      lastElement = element;
    }
    // Images are not part of the tree; they are stored in the image cache below.
    if (!(element instanceof ItemEntry))
    {
      if (containerStack.size() > 0) {
        ScreenOwner top = (ScreenOwner)containerStack.lastElement();
        top.getChildren().add(element);

        if ((lastPage != null) && (ItemTypes.isDisplayItem(element))) {
          lastPage.bumpRevision();
        }
      }

      // A container is pushed after being added to its parent, so the items that follow nest
      // inside it until a ResetEvent closes it.
      if ((element instanceof ScreenOwner)) {
        containerStack.addElement(element);
      }
    }

    if ((TextFlowLayout.getContent() == lastPage) && (lastPage != null)) {
      App.getInstance().markDirty();
    }

    // For a new document, the stored sign-in strings are copied into a record named after the
    // first string with .twa appended, and written back to storeName; failures are only printed.
    if ((element instanceof RequestItem))
    {
      LayerManager layers = App.getInstance().getLayerManager();

      PageStack pages = App.getInstance().getPageStack();

      String fileName = "twitter.kcf";

      try
      {
        ByteStream reader = ServiceLocator.getRecordStore().openRecordForRead(fileName);
        if (reader != null) {
          String name = reader.readString();
          String pwd = reader.readString();
          reader.close();

          ByteStream writer = ServiceLocator.getRecordStore().openRecord(name + ".twa", true);
          writer.writeString(pwd);
          writer.close();

          ByteStream store = ServiceLocator.getRecordStore().openRecord(storeName, true);
          store.writeString(name);
          store.writeString(pwd);
          store.close();
        }
      } catch (Exception e3) {
        e3.printStackTrace();
      }
      // The old lists are then removed, the current place is recorded for back, the image cache
      // and page stack are cleared, and the new document becomes the current one.
      layers.removeAll(ResultList.class);

      layers.setActiveLayer(null);

      popTransientPages();

      enqueueCurrent();
      showPage(null, true, -1);

      imageCache.clear();

      pages.clearPages();
      pages.push((RequestItem)element);
      pages.setCurrent((RequestItem)element);

      updateButtons(null);
    }
    else if ((element instanceof TextFlowBox))
    {
      // When a page arrives, the list entry that links to it is redrawn, since its target now
      // exists.
      RequestItem document = App.getInstance().getPageStack().getCurrent();

      TextFlowBox current = document != null ? TextFlowLayout.getContent() : null;
      ResultList list = current != null ? current.getOwner() : null;

      if (list != null) {
        for (int index = 0; index < list.getItemCount(); index++) {
          MenuItem entry = list.getItem(index);
          BaseContainer action = entry.getItemData();

          if (((action instanceof IdValueEntry)) && 
            (((IdValueEntry)action).getValue().pageId == ((TextFlowBox)element).getComponentId()))
          {
            entry.markDirty();
            break;
          }
        }
      }

      lastPage = ((TextFlowBox)element);

      // With nothing on screen, a non-transient page is shown if it is the requested page, or if
      // no page was requested and it is the default page; a page with a cursor also clears the
      // loading status early.
      if ((TextFlowLayout.getContent() == null) && (!lastPage.isTransient()))
      {
        if (!lastPage.isDefault())
        {
          if (initialPageId == -999) {
            return;
          }
        }
        if ((initialPageId == -999) || (lastPage.getComponentId() == initialPageId))
        {
          showPage(lastPage, true, -1);
          App.getInstance().getPageScroll().seek(initialPosition);

          if (lastPage.getCursor() != null) {
            setStatus("");

            if (selectButton != null) {
              selectButton.setEnabled(true);
              selectButton.setVisible(true);
            }
          }
        }
      }
    } else { if ((element instanceof ItemEntry))
      {
        ItemEntry imageItem = (ItemEntry)element;
        imageCache.store(imageItem.getImage(), imageItem.getComponentId());

        RequestItem document = App.getInstance().getPageStack().getCurrent();

        TextFlowBox current = document != null ? TextFlowLayout.getContent() : null;
        ResultList list = current != null ? current.getOwner() : null;

        if (list != null)
          list.refresh();
      }
      else if ((element instanceof FlaggedPanel)) {
        FlaggedPanel listStart = (FlaggedPanel)element;
        LayerManager layers = App.getInstance().getLayerManager();
        Canvas2 graphics = ServiceLocator.getPainter();

        // A list start creates the list for the page being filled, with padding of half a line;
        // its first argument, 50, matches the list case in onWidgetEvent. It is visible only if
        // that page is on screen.
        int padding = font.getHeight() / 2;

        ResultList newList = new ResultList(50, this, 0, 16777215, padding, 0, 0, 0, 0, imageCache, App.getInstance().getNavigator(), highlightColor);

        if ((lastPage != null) && (lastPage.isTransient())) {
          newList.disableSeparators(false);
        }
        layoutColumn(newList, graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
        newList.setCircular(listStart.isCircular());

        lastPage.setOwner(newList);
        layers.addLayer(newList, true);
        layers.setActiveLayer(newList);

        newList.setVisible(TextFlowLayout.getContent() == lastPage);
      }
      else if (((element instanceof NamedEntry)) && (lastPage == TextFlowLayout.getContent()))
      {
        // A named entry on the visible page sets and shows the exit button's label.
        exitButton.setText(((NamedEntry)element).getLabel());
        exitButton.setVisible(true);
      } }
  }

  /**
   * Sizes a list to run from the left edge to 96% of the width plus 3, and between the two bars.
   * Example: width 240, height 320 and top 30 give x from 0 to 232 and y from 30 to 289, the same
   * rows as the viewport.
   */
  private static void layoutColumn(ResultList list, int width, int height, int top)
  {
    if (list == null) {
      return;
    }
    int columnRight = (int)(width * 0.96D) + 3;
    int span = width - (width - columnRight);

    int left = 0;

    int right = left + span - 1;
    int bottom = top + (height - top - top) - 1;

    list.getTarget().setCorners(left, top, right, bottom);

    list.refresh();
  }

  /**
   * Builds a 200 ms ease over the given distance, and ignores the call while another animation
   * runs. Example: distance 200 yields offsets 12, 20, 32, 66, 106, 160, 180 and 200 at 0, 20, 40,
   * 80, 100, 140, 160 and 200 ms.
   */
  private void startAnimation(int distance, boolean wrap)
  {
    if ((animator == null) && (distance != 0))
    {
      BoundedCursor scroll = App.getInstance().getPageScroll();
      savedPos = scroll.getPosition();

      int dy = distance;

      EventTimeline anim = new EventTimeline(0, false, null);

      anim.addEntry(0L, new Integer((int)(0.06D * dy)));

      anim.addEntry(20L, new Integer((int)(0.1D * dy)));
      anim.addEntry(40L, new Integer((int)(0.16D * dy)));

      anim.addEntry(80L, new Integer((int)(0.33D * dy)));
      anim.addEntry(100L, new Integer((int)(0.53D * dy)));

      anim.addEntry(140L, new Integer((int)(0.8D * dy)));
      anim.addEntry(160L, new Integer((int)(0.9D * dy)));
      anim.addEntry(200L, new Integer(dy));

      animator = anim;
      App.getInstance().getNavigator().setPreferFirst(distance >= 0);

      // With wrap set, a scroll forward that is already at the limit, or backward already at the
      // start, arms pendingScroll, so onTick moves the selection to the last or first link
      // instead.
      if (wrap)
      {
        if ((distance > 0) && (scroll.isAtLimit()))
        {
          pendingScroll = true;
          scrollUp = true;
        } else {
          if ((distance >= 0) || (!scroll.isAtStart())) {
            return;
          }
          pendingScroll = true;
          scrollUp = false;
        }
      }
    }
  }

  /**
   * Treats a key code as the id of a NamedEntry child of the current page and follows its link. It
   * works only while the exit button is shown, and any failure, including a child of another type,
   * returns false.
   */
  private boolean handleShortcut(int key)
  {
    try {
      RequestItem document = App.getInstance().getPageStack().getCurrent();
      TextFlowBox page = (document != null) && (App.getInstance().getNavigator() != null) ? TextFlowLayout.getContent() : null;
      if (!exitButton.isVisible()) {
        return false;
      }
      NamedEntry shortcut;
      if ((document == null) || (page == null) || ((shortcut = (NamedEntry)page.getChildren().getById(key)) == null) || (!openPageLink(shortcut.getValue(), -1))) {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Activates a link by its type and returns true for every type it knows; it returns false for
   * null, for unknown types and while loading. Loading blocks actions in states 1 and 2, and in
   * state 8 until ended is set.
   */
  private boolean handleAction(BaseContainer item)
  {
    if (item == null)
    {
      return false;
    }
    if (loader != null)
    {
      int state = loader.getState();

      if ((state == 1) || (state == 2) || ((state == 8) && (!ended)))
      {
        return false;
      }
    }
    if ((item instanceof IdValueEntry))
    {
      openPageLink(((IdValueEntry)item).getValue(), -1);
    }
    else if ((item instanceof LabelEntry))
    {
      // Server links first close a transient page, then start a new request that restores no page
      // or position.
      LabelEntry link = (LabelEntry)item;
      RequestItem document = App.getInstance().getPageStack().getCurrent();
      TextFlowBox current = document != null ? TextFlowLayout.getContent() : null;
      if ((document != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new UrlPostRequest(link.getUrl(), null), -999, 0, false);
      }
    }
    else if ((item instanceof LabeledFlag))
    {
      // Follow links ask for confirmation on a separate form; followOkCmd then opens the stored
      // URL.
      LabeledFlag followLink = (LabeledFlag)item;

      followUrl = followLink.getUrl();
      followForceExit = followLink.isForceExit();

      Form followForm = new Form(followLinkTitle);

      followForm.append(new StringItem("", followLinkMessage));

      followForm.addCommand(cancelCmd);
      followForm.addCommand(followOkCmd);
      followForm.setCommandListener(this);

      Display.getDisplay(MidletContext.getMidlet()).setCurrent(followForm);
    }
    else if ((item instanceof TextValue2))
    {
      // These types hand off to the device: dialling a number, sending a text message, or shutting
      // the application down.
      ServiceLocator.getDeviceInfo().dial(((TextValue2)item).getNumber());
    }
    else if ((item instanceof StringPair))
    {
      ServiceLocator.getDeviceInfo().sendSms(((StringPair)item).getAddress(), ((StringPair)item).getBody());
    }
    else if ((item instanceof EmptyEntry))
    {
      ServiceLocator.getDeviceInfo().shutdown();
    }
    else if ((item instanceof PlaceholderForm))
    {
      leaveViewer(true);
    }
    else if ((item instanceof NamedPair))
    {
      NamedPair tweetLink = (NamedPair)item;

      // The action verb picks the form. The field limit is raised when the preset text plus the
      // draft would reach it, and itemStateChanged is called once so that the label shows the
      // remaining count and inputChanges starts at 0.
      String verb = tweetLink.getAction();

      // A plain post starts from the saved draft alone.
      if (verb.equals("tweet")) {
        form = buildComposeForm();
        if (tweetLink.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(tweetLink.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      }
      else if (verb.startsWith("re_tweet")) {
        // A repost prefills the link text followed by the draft.
        form = buildComposeForm();
        if (tweetLink.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(tweetLink.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setString(tweetLink.getText() + pendingText);
        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      }
      else if (verb.startsWith("directMessage")) {
        formTitle = dmTitle;
        form = new Form(formTitle);

        TextField messageField = new TextField("", "", 140, TextField.ANY);

        if (pendingText != "") {
          messageField.setString(pendingText);
        }
        form.append(messageField);

        form.addCommand(backCmd);
        form.addCommand(sendCmd);

        if ("true".equals(System.getProperty("supports.video.capture"))) {
          form.addCommand(photoCmd);
        }
        if (attachedPhoto != null) {
          form.append(attachedPhoto);
          form.addCommand(deletePhotoCmd);
        }
        form.setCommandListener(this);
        form.setItemStateListener(this);

        // The recipient is the text after the first 14 characters, the length of the verb
        // directMessage plus one space.
        dmRecipient = tweetLink.getAction().substring(14);

        // replaceAll puts the recipient in place of %u; commandAction rebuilds this same title to
        // recognise the form.
        form.setTitle(HttpPost.replaceAll(dmTitle, "%u", dmRecipient));
        formTitle = form.getTitle();

        if (tweetLink.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(tweetLink.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));

        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      }
      else if (verb.startsWith("in_reply_to")) {
        // A reply starts without the draft photo, and its text is the link text followed by the
        // draft.
        formTitle = replyTitle;

        Form replyForm = new Form(formTitle);

        replyForm.append(new TextField("", "", 140, TextField.ANY));

        replyForm.addCommand(backCmd);

        replyForm.addCommand(sendCmd);

        if ("true".equals(System.getProperty("supports.video.capture"))) {
          replyForm.addCommand(photoCmd);
        }
        replyForm.setCommandListener(this);
        replyForm.setItemStateListener(this);

        form = replyForm;

        // Example: text "@abc " and action "in_reply_to 42" give replyUser "abc" and replyId "42",
        // since the verb with its space is 12 characters.
        replyUser = tweetLink.getText().substring(1).trim();
        replyId = tweetLink.getAction().substring(12);

        if (tweetLink.getText().length() + pendingText.length() >= 
          ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(tweetLink.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setString(tweetLink.getText() + pendingText);

        form.setTitle(HttpPost.replaceAll(replyTitle, "%u", replyUser));
        formTitle = form.getTitle();

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));

        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      }

    }
    else
    {
      // A command link runs the server command with its keys and values, after closing a transient
      // page.
      if (!(item instanceof MultiChoice)) {
        return false;
      }
      MultiChoice link = (MultiChoice)item;
      RequestItem document = App.getInstance().getPageStack().getCurrent();
      TextFlowBox current = document != null ? TextFlowLayout.getContent() : null;
      if ((document != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new CommandRequest(link.getCommandId(), link.getKeys(), link.getValues()), -999, 0, false);
      }
    }
    return true;
  }

  /**
   * Switches to another page of the current document without a request: it hides the current list,
   * shows the target's list from its top, records the current place in the back history and shows
   * the target. Scrolling restarts at 0 unless the page being left is transient. It returns true
   * only if a switch happened, and the buttons are updated either way.
   */
  private boolean openPageLink(IdValue link, int unused)
  {
    App app = App.getInstance();
    TextFlowLayout navigator = app.getNavigator();
    PageStack pages = app.getPageStack();

    RequestItem document = pages.getCurrent();
    TextFlowBox current = document != null ? TextFlowLayout.getContent() : null;

    boolean switched = false;

    if (document == null)
    {
      return false;
    }
    TextFlowBox target = (TextFlowBox)document.getChildren().getById(link.pageId);

    ResultList currentList = current != null ? current.getOwner() : null;
    ResultList targetList = target != null ? target.getOwner() : null;

    if ((current != null) && (target != null) && (current != target))
    {
      if (currentList != null) {
        currentList.setVisible(false);
      }
      if (targetList != null)
      {
        targetList.setVisible(true);
        targetList.setScrollOffset(0);
        targetList.refresh();
      }

      App.getInstance().getBackHistory().push(document.getComponentId(), document.getType(), current.getComponentId(), App.getInstance().getPageScroll().getPosition(), currentList != null ? currentList.getScrollOffset() : -1, currentList != null ? currentList.getSelectedIndex() : -1, document.getRequest(), document.getTitle(), current.isTransient(), navigator.getSelectedIndex());

      showPage(target, !current.isTransient(), -1);

      if (!current.isTransient())
      {
        App.getInstance().getPageScroll().seek(0);
        App.getInstance().getNavigator().setScrollY(0);
      }

      switched = true;
    }
    updateButtons(target);

    return switched;
  }

  /**
   * Sets the back and exit buttons from the loader state, the back history and the page's shortcut
   * entry.
   */
  private void updateButtons(TextFlowBox page)
  {
    int state = loader != null ? loader.getState() : -1;

    ScreenStack backHistory = App.getInstance().getBackHistory();

    if (backButton != null)
    {
      // Idle: back shows only when there is history. Loading before ended: back becomes cancel.
      // Loading after ended: back shows on failure with history, or when the top history entry
      // belongs to the current document.
      if (loader == null)
      {
        backButton.setText(backLabel);

        backButton.setVisible(backHistory.size() > 0);

      }
      else if (!ended)
      {
        backButton.setText(cancelLabel);
        backButton.setVisible(true);
      }
      else {
        ItemSlot entry = backHistory.peek();
        int queuedDocument = entry != null ? entry.getDocumentId() : -1;
        RequestItem document = App.getInstance().getPageStack().getCurrent();
        int documentId = document != null ? document.getComponentId() : -1;

        backButton.setText(backLabel);

        boolean visible = (state == 6) && (backHistory.size() > 0) || ((queuedDocument == documentId) && (queuedDocument != -1));

        backButton.setVisible(visible);
      }

    }

    RequestItem document = App.getInstance().getPageStack().getCurrent();
    TextFlowBox active = document != null ? document.getCurrentPage() : null;

    // The exit button takes the label of a named entry from the given page, else from the
    // document's current page, and it is hidden while back reads cancel.
    NamedEntry shortcut = null;
    if (page != null) {
      shortcut = (NamedEntry)page.getChildren().findByClass(NamedEntry.class);
    }

    if ((shortcut == null) && (active != null))
    {
      shortcut = (NamedEntry)active.getChildren().findByClass(NamedEntry.class);
    }

    boolean cancelling = backButton.getText().equals(cancelLabel);

    if (shortcut != null)
    {
      exitButton.setText(shortcut.getLabel());
      exitButton.setVisible(!cancelling);
    }
    else {
      // Without a shortcut, the exit button uses exitLabel and hides on transient pages and while
      // cancelling; otherwise it shows when idle, in states 6 or 4, or when the document has a
      // current page.
      boolean visible;

      if ((page != null) && (page.isTransient())) {
        visible = false;
      }
      else if (cancelling)
      {
        visible = false;
      }
      else
      {
        exitButton.setText(exitLabel);

        TextFlowBox documentPage = document != null ? document.getCurrentPage() : null;

        if ((documentPage != null) && (documentPage.isTransient()))
        {
          visible = false;
        }
        else {
          visible = (loader == null) || (state == 6) || (state == 4) || (documentPage != null);
        }
      }

      exitButton.setVisible(visible);
    }
    // States 1 and 2 hide it regardless of the branches above.
    if ((exitButton != null) && (state != -1) && (
      (state == 1) || (state == 2)))
      exitButton.setVisible(false);
  }

  /**
   * Acts on the back button's current role: with backLabel it steps back a page; with cancelLabel
   * it stops the load, drops queued events, restores the select button and leaves the viewer when
   * there is nothing to return to.
   */
  private void handleBack()
  {
    if (backButton.isVisible())
    {
      String label = backButton.getText();

      if (label == backLabel)
      {
        showPreviousPage();
      } else {
        if (label != cancelLabel) {
          return;
        }

        if (loader != null)
        {
          loader.cancel();
          loader = null;

          eventQueue.clear();
          eventQueue = null;
        }

        setStatus("");

        if (selectButton != null)
        {
          selectButton.setEnabled(true);
          selectButton.setVisible(true);
          selectButton.setVisible(true);
        }

        updateButtons(null);

        RequestItem document = App.getInstance().getPageStack().getCurrent();
        // Nothing to return to means no document, a document of type 0, or a current page with no
        // children.
        if ((document == null) || (document.getType() == 0) || (document.getCurrentPage() == null) || (document.getCurrentPage().getChildren().size() == 0))
        {
          leaveViewer(true);
        }
      }
    }
  }

  /**
   * Returns to the top history entry. An empty history leaves the viewer without exiting, and an
   * entry without a request changes nothing. If the entry belongs to the current document, the
   * page is switched locally, restoring the list scroll and selection or else the page scroll, and
   * the entry is popped. Otherwise, when no load is active, the entry's request is sent again; an
   * exception leaves the viewer.
   */
  private void showPreviousPage()
  {
    TextFlowBox current = TextFlowLayout.getContent();
    RequestItem document = App.getInstance().getPageStack().getCurrent();

    try
    {
      ScreenStack backHistory = App.getInstance().getBackHistory();
      if (backHistory.size() <= 0) {
        leaveViewer(false);
        return;
      }
      ItemSlot entry = backHistory.peek();
      SessionRequest request = entry.getRequest();
      if (request == null) {
        return;
      }
      if ((document != null) && (document.getComponentId() == entry.getDocumentId()))
      {
        ResultList currentList = null;
        ResultList targetList = null;

        if (current != null)
          currentList = current.getOwner();
        TextFlowBox target = (TextFlowBox)
          document.getChildren().getById(entry.getPageId());
        if (target != null)
          targetList = target.getOwner();

        if (currentList != null) {
          currentList.setVisible(false);
        }

        if (targetList != null)
        {
          targetList.setVisible(true);
          targetList.setScrollOffset(entry.getListScrollOffset());
          targetList.setSelectedIndex(entry.getListSelectedIndex());
          targetList.refresh();
        }
        else if (target != null)
        {
          App.getInstance().getPageScroll().setLimit(target.getContentHeight());
          App.getInstance().getPageScroll().seek(entry.getScrollPosition());
        }

        if (target != null) {
          showPage(target, (current == null) || (!current.isTransient()), entry.getSelectedLink());

          backHistory.pop();
        }

      }
      else if ((loader == null) || (!loader.isActive()))
      {
        // Search requests restart through App.start; the other listed request types are resent
        // after transient entries are trimmed, with the page and position to restore. Sign-in
        // requests get init_session set to false and posts get ignore set to true.
        if ((request instanceof SearchRequest)) {
          App.getInstance().start(request, -999, 0, true);
        }
        else if (((request instanceof CommandRequest)) || 
          ((request instanceof UrlPostRequest)) || 
          ((request instanceof LoginRequest)) || 
          ((request instanceof OutgoingTweet)))
        {
          if ((request instanceof LoginRequest)) {
            request.addParam("init_session", "false");
          }

          if ((request instanceof OutgoingTweet)) {
            request.addParam("ignore", "true");
          }

          popTransientPages();
          enqueueRequest(request, entry.getPageId(), entry.getScrollPosition(), true);
        }
      }
    } catch (Exception e4) {
      e4.printStackTrace();
      leaveViewer(false);
    }
    updateButtons(null);
  }

  /**
   * Leaving a transient page first trims transient history entries, so showPreviousPage lands on
   * the page underneath.
   */
  private void closeTransientPage()
  {
    TextFlowBox current = TextFlowLayout.getContent();
    if ((current != null) && (current.isTransient())) {
      popTransientPages();
      showPreviousPage();
    }
  }

  /**
   * Pops entries off the top of the back history while they are transient.
   */
  private static void popTransientPages()
  {
    ScreenStack backHistory = App.getInstance().getBackHistory();
    ItemSlot entry = backHistory.peek();

    while ((backHistory.size() > 0) && (entry != null) && (entry.isTransient()))
    {
      backHistory.pop();

      entry = backHistory.peek();
    }
  }

  /**
   * Starts the request, then calls handleBack once per transient history entry on top, and once
   * more if any were found and history remains.
   */
  private void enqueueRequest(SessionRequest request, int pageId, int position, boolean goingBack)
  {
    App.getInstance().start(request, pageId, position, goingBack);

    ScreenStack backHistory = App.getInstance().getBackHistory();

    int skipped = 0;
    while ((backHistory.size() > 0) && (backHistory.peek().isTransient())) {
      handleBack();
      skipped++;
    }
    if ((backHistory.size() > 0) && (skipped > 0)) {
      handleBack();
    }
  }

  /**
   * Clears the image cache and all history and cancels any load, then looks up the current site's
   * entry in the registry. When the entry does not show exit, the site's screen is opened next;
   * when it exits on back and exitAllowed is true, the application shuts down; otherwise nothing
   * more happens.
   */
  private void leaveViewer(boolean exitAllowed)
  {
    App.getInstance().getImageCache().clear();

    ScreenStack backHistory = App.getInstance().getBackHistory();

    if (backHistory != null) {
      backHistory.clear();
    }
    if (loader != null) {
      loader.cancel();
    }
    ScreenEntry screen = (ScreenEntry)App.getInstance().getRegistry().sites.get(App.getInstance().getClientInfo().getSiteName());

    if (!screen.showExit)
    {
      App.getInstance().setNextScreen(screen.screenClass, false, false);
    }
    else if ((screen.exitOnBack) && 
      (exitAllowed))
    {
      ServiceLocator.getDeviceInfo().shutdown();
      return;
    }
  }

  /**
   * Replaces the content with a generated error page. It first steps back over history entries of
   * document type 1, the type used for the error document built here, so repeated errors do not
   * stack; it then records the current place, hides every list, and builds a page with the header,
   * rules and one text line per line of the message.
   */
  private void showError(String message)
  {
    ScreenStack backHistory = App.getInstance().getBackHistory();

    while ((backHistory.size() > 0) && (backHistory.peek().getDocumentType() == 1)) {
      handleBack();
    }

    enqueueCurrent();

    Vector widgets = App.getInstance().getLayerManager().getWidgets();

    for (int index = 0; index < widgets.size(); index++)
    {
      Object widget = widgets.elementAt(index);

      if ((widget instanceof ResultList)) {
        ((ResultList)widget).setVisible(false);
      }
    }

    // Example: a message "a\nb" gives two lines, each followed by a spacer.
    String[] lines = HttpPost.split(message, "\n");

    RequestItem errorDocument = new RequestItem(305419896, null, "", (byte)1);

    TextFlowBox errorPage = new TextFlowBox(0, "Error!", false, true);
    // A content height of 1 keeps scrolling enabled when showPage runs, with a limit of 0.
    errorPage.setContentHeight(1);

    addItem(errorDocument, errorPage);

    ResultItem header = new ResultItem(errorText, 0, 0, (byte)2);
    TextLineMetrics headerLayout = header.getLineMetrics();
    TextFont headerFont = ServiceLocator.getPainter().loadFont((byte)2, (byte)2);
    // The header is wrapped to the viewport width with the font loaded here.
    headerLayout.wrap(header.getText(), headerFont, 10, true, viewport.getWidth());

    PlaceholderScreen spacer = new PlaceholderScreen();

    addItem(errorPage, new GridPoint(2, 16777215));
    addItem(errorPage, spacer);
    addItem(errorPage, header);

    addItem(errorPage, spacer);

    addItem(errorPage, new GridPoint(0, 8421504));
    addItem(errorPage, spacer);

    addItem(errorPage, new GridPoint(2, 16777215));
    addItem(errorPage, spacer);

    for (int index = 0; index < lines.length; index++)
    {
      addItem(errorPage, new ResultItem(lines[index], 0, 0, (byte)1));
      addItem(errorPage, new PlaceholderScreen());
    }

    imageCache.clear();

    PageStack pages = App.getInstance().getPageStack();

    pages.clearPages();
    pages.push(errorDocument);
    pages.setCurrent(errorDocument);

    App.getInstance().getPageScroll().seek(0);
    showPage(errorPage, true, -1);
  }

  /**
   * Bumps a page's revision when a display item is added, as handleItem does for streamed items.
   */
  private static void addItem(ScreenOwner container, ItemTypes component)
  {
    if ((container instanceof TextFlowBox) && (ItemTypes.isDisplayItem(component))) {
      ((TextFlowBox)container).bumpRevision();
    }

    container.getChildren().add(component);
  }

  public final void update()
  {
  }

  /**
   * Reloads the font and places exit on the left, select in the centre and back on the right of
   * the bottom bar, each one text line high. Example: width 240, a 30-pixel bar and a 16-pixel
   * font give barOffset 23, so the buttons sit at y = height - 23, exit at x 5 and back at 240
   * minus its width minus 5.
   */
  private void layoutButtons(int width, int height)
  {
    font = ServiceLocator.getPainter().loadFont((byte)0, (byte)1);

    int fontHeight = font.getHeight();
    int exitWidth = font.stringWidth(exitButton.getText());
    int backWidth = font.stringWidth(backButton.getText());
    int selectWidth = font.stringWidth(selectButton.getText());
    int buttonHeight = font.getHeight();

    int barOffset = topBar.getHeight() / 2 + fontHeight / 2;
    int backX = width - backWidth - barOffset / 4;
    int buttonY = height - barOffset;
    int exitX = barOffset / 4;
    int selectY = buttonY;
    int selectX = width / 2 - selectWidth / 2;

    exitButton.getTarget().setCorners(exitX, buttonY, exitX + exitWidth - 1, buttonY + buttonHeight - 1);

    backButton.getTarget().setCorners(backX, buttonY, backX + backWidth - 1, buttonY + buttonHeight - 1);

    selectButton.getTarget().setCorners(selectX, selectY, selectX + selectWidth - 1, selectY + buttonHeight - 1);

    exitButton.updateBounds();
    backButton.updateBounds();
    selectButton.updateBounds();
  }

  /**
   * Sets the first status text before anything else, because the reuse branch reads it to decide
   * whether select is shown.
   */
  private void setupButtons(boolean reuse)
  {
    LayerManager layers = App.getInstance().getLayerManager();
    Canvas2 graphics = ServiceLocator.getPainter();
    font = graphics.loadFont((byte)0, (byte)1);

    setStatus(progressTexts[progressRow][frameIndex]);

    // Reuse adopts the widgets already on the layer manager, taking over their ownership and
    // picking out the buttons by id and key code: back is 30 with 18, exit 20 with 17, select 35;
    // visible lists are refreshed. Otherwise three buttons are created, with exit and select
    // hidden until loading allows them.
    if (reuse) {
      Vector widgets = layers.getWidgets();

      for (int index = 0; index < widgets.size(); index++) {
        Widget widget = (Widget)widgets.elementAt(index);
        if (widget.getOwner() != this) {
          widget.setOwner(this);
        }

        if ((widget instanceof InputField)) {
          InputField button = (InputField)widget;

          if ((button.getId() == 30) && (button.getKeyCode() == 18))
          {
            backButton = button;
          }
          else if ((button.getId() == 20) && (button.getKeyCode() == 17))
          {
            exitButton = button;
          }
          else if (button.getId() == 35)
          {
            selectButton = button;

            if (statusText.length() > 0)
            {
              selectButton.setEnabled(false);
              selectButton.setVisible(false);
            }
            else
            {
              selectButton.setEnabled(true);
              selectButton.setVisible(true);
            }
          }
        }
        else if ((widget instanceof ResultList))
        {
          ResultList list = (ResultList)widget;
          if (list.isVisible()) {
            list.refresh();
          }
        }
      }
    }
    else
    {
      backButton = new InputField(30, 18, this, backLabel, textColor, font, 0, 0, 0, 0, 1);

      exitButton = new InputField(20, 17, this, exitLabel, textColor, font, 0, 0, 0, 0, 0);

      selectButton = new InputField(35, 16, this, okText, textColor, font, 0, 0, 0, 0, 0);

      layers.addLayer(backButton, false);
      layers.addLayer(exitButton, false);
      layers.addLayer(selectButton, false);

      exitButton.setVisible(false);
      selectButton.setEnabled(false);
      selectButton.setVisible(false);
    }

    layoutButtons(graphics.getWidth(), graphics.getHeight());
  }

  /**
   * Takes a JPEG snapshot, keeps its bytes in snapshotBytes for the Use command, closes the camera
   * and returns a copy scaled to the screen width; any failure is printed and yields null.
   */
  private Image captureSnapshot()
  {
    Canvas2 graphics = ServiceLocator.getPainter();

    try {
      snapshotBytes = camera.getVideoControl().getSnapshot("encoding=jpeg");
      closeCamera();
      int width = graphics.getWidth();

      Image image = Image.createImage(snapshotBytes, 0, snapshotBytes.length);

      int scaledHeight = width * image.getHeight() / image.getWidth();
      // needed estimates 4 bytes per pixel and is compared with 80% of free memory. Example: a 640
      // by 480 picture on a 240-pixel screen scales to 180 rows, needing 172800 bytes.
      int needed = scaledHeight * width * 4;

      long budget = ServiceLocator.getDeviceInfo().getFreeMemory() * 8L / 10L;

      // halve the preview width when the decoded picture would not fit in memory
      if (budget < needed)
      {
        width /= 2;
      }

      return ((ImageWrapper)graphics.decodeImage(snapshotBytes).scaleToWidth(width)).getImage();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Stops and closes the camera; on an exception only a message is printed and camera keeps its
   * reference.
   */
  private void closeCamera()
  {
    try
    {
      camera.stop();
      camera.close();
      camera = null;
    } catch (Exception e) {
      System.out.println("Camera already closed");
    }
  }

  /**
   * Returns the display to the midlet's main screen in full-screen mode, refreshes the visible
   * list, forgets the form and closes the camera if it is still open.
   */
  private void restoreScreen()
  {
    Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);

    Canvas2 graphics = ServiceLocator.getPainter();
    graphics.setFullScreenMode(true);
    App.getInstance().markDirty();

    ResultList list = TextFlowLayout.getContent().getOwner();
    form = null;

    if (list != null) {
      list.refreshView();
    }
    if (camera != null)
      closeCamera();
  }

  /**
   * Handles every command from the compose forms, alerts, the follow form, the confirm form and
   * the camera. Most paths either return to the form or call restoreScreen, which forgets it.
   */
  public void commandAction(Command c, Displayable d)
  {
    if (c == sendCmd)
    {
      // Texts over 140 characters, which itemStateChanged allows by raising the field limit,
      // trigger an alert whose OK returns to the form.
      if (((TextField)form.get(0)).size() > 140)
      {
        Alert a = new Alert(tooBigTitle, tooBigText, null, AlertType.INFO);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(Alert.FOREVER);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }

      // Empty text is accepted only when a photo is attached.
      if ((((TextField)form.get(0)).size() == 0) && (attachedImage == null))
      {
        Alert a = new Alert(emptyTitle, emptyText, null, AlertType.INFO);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(Alert.FOREVER);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }

      OutgoingTweet tweet = null;

      String text = ((TextField)form.get(0)).getString();

      // The kind of post is chosen by comparing the form title with the titles built when the
      // forms were opened. Example: the direct message title with %u replaced by the recipient
      // produces the verb directMessage, a space and that recipient.
      if (d.getTitle().equals(tweetTitle)) {
        tweet = new OutgoingTweet(text, "tweet", attachedImage, "false");
      }
      else if (d.getTitle().equals(HttpPost.replaceAll(dmTitle, "%u", dmRecipient))) {
        tweet = new OutgoingTweet(text, "directMessage " + dmRecipient, attachedImage, "false");
      }
      else if (d.getTitle().equals(HttpPost.replaceAll(replyTitle, "%u", replyUser))) {
        tweet = new OutgoingTweet(text, "in_reply_to " + replyId, attachedImage, "false");
      }

      // The photo bytes are cleared once handed to the post.
      attachedImage = null;

      Canvas2 graphics = ServiceLocator.getPainter();
      graphics.getHeight();

      topBar.getHeight();

      // The post starts as a new request with no page to restore, and the main screen comes back
      // at once.
      App.getInstance().start(tweet, -999, 0, false);
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);
      graphics.setFullScreenMode(true);
      App.getInstance().markDirty();

      TextFlowBox current = TextFlowLayout.getContent();
      ResultList list = current != null ? current.getOwner() : null;

      if (list != null) {
        list.refreshView();
      }
      form = null;
    }
    else if (c == backCmd)
    {
      // With no edits since the form opened, Back leaves directly; otherwise a confirm form offers
      // discard or keep editing.
      if (inputChanges <= 0) {
        inputChanges = -1;
        restoreScreen();
      }
      else {
        Form f = new Form(confirmBackTitle);
        f.append(new StringItem("", confirmBackBody));

        f.addCommand(discardCmd);
        f.addCommand(keepEditingCmd);
        f.setCommandListener(this);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(f);
      }
    }
    else if (c == saveDraftCmd) {
      // Saving a draft keeps the text and, when present, the photo image in item 1 for the next
      // form.
      inputChanges = -1;

      pendingText = ((TextField)form.get(0)).getString();

      if (form.size() > 1) {
        attachedPhoto = ((ImageItem)form.get(1)).getImage();
      }
      restoreScreen();
    }
    else if (c == discardCmd) {
      // Discarding clears the draft and both photo fields.
      inputChanges = -1;

      if (!pendingText.equals("")) {
        pendingText = "";
      }
      if (attachedPhoto != null) {
        attachedPhoto = null;
      }
      attachedImage = null;
      restoreScreen();
    }
    else if (c == keepEditingCmd) {
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
    }
    else if (c == okCmd) {
      // OK on an alert returns to the same form with its text kept.
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
    }
    else if (c == followOkCmd) {
      // A confirmed follow restores the main screen before opening followUrl, passing
      // followForceExit along.
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);

      Canvas2 graphics = ServiceLocator.getPainter();
      graphics.setFullScreenMode(true);
      App.getInstance().markDirty();

      ResultList list = TextFlowLayout.getContent().getOwner();

      if (list != null) {
        list.refreshView();
      }

      ServiceLocator.getDeviceInfo().openUrl(followUrl, followForceExit);
    }
    else if (c == cancelCmd) {
      restoreScreen();
    }
    else if (c == photoCmd) {
      // While the camera is open, the photo and draft commands are taken off the form;
      // cameraBackCmd puts them back.
      form.removeCommand(photoCmd);
      form.removeCommand(saveDraftCmd);
      openCamera();
    }
    else if (c == cameraBackCmd) {
      // Cancelling the camera drops an unconfirmed snapshot; the delete command is removed and
      // added again after the others.
      if (snapshotBytes != null) {
        snapshotBytes = null;
      }
      if (attachedImage != null) {
        form.removeCommand(deletePhotoCmd);
      }
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      closeCamera();

      form.addCommand(photoCmd);
      form.addCommand(saveDraftCmd);

      if (attachedImage != null) {
        form.addCommand(deletePhotoCmd);
      }
    }
    else if (c == captureCmd)
    {
      // Capture shows an empty preview form first, then fills it with the scaled snapshot.
      Form f = new Form(previewTitle);
      f.addCommand(useCmd);
      f.addCommand(retakeCmd);
      f.setCommandListener(this);

      photoForm = f;
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(photoForm);
      Image snapshot = captureSnapshot();

      if (snapshot == null)
      {
        // no picture from the camera: back to the form as Cancel does, and an alert says so
        commandAction(cameraBackCmd, d);

        Alert a = new Alert(errorText, null, null, AlertType.ERROR);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(Alert.FOREVER);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }
      photoForm.append(snapshot);
    }
    else if (c == deletePhotoCmd) {
      // Deleting the photo clears both the bytes and the image and removes item 1 from the form.
      if (attachedImage != null) {
        attachedImage = null;
      }
      if (attachedPhoto != null) {
        attachedPhoto = null;
      }
      if (form.size() > 1) {
        form.delete(1);
      }
      form.removeCommand(deletePhotoCmd);
    }
    else if (c == useCmd) {
      // Use moves the snapshot bytes to attachedImage and replaces any existing photo item with
      // the preview image.
      attachedImage = snapshotBytes;
      inputChanges += 1; // an attached photo is an edit: back asks before it is lost

      snapshotBytes = null;
      if (form.size() > 1) {
        form.delete(1);
      }
      form.append(((ImageItem)photoForm.get(0)).getImage());
      photoForm = null;
      form.addCommand(photoCmd);
      form.addCommand(saveDraftCmd);
      form.addCommand(deletePhotoCmd);
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
    } else if (c == retakeCmd) {
      // Retake discards the snapshot and opens a new camera canvas.
      photoForm = null;
      if (snapshotBytes != null) {
        snapshotBytes = null;
      }
      openCamera();
    }
  }

  /**
   * Shows the characters left as the field label. When none remain, the field's maximum grows by
   * one so typing can continue and the length check at send catches it. Example: with 140
   * characters typed the label reads 0 and the maximum becomes 141.
   */
  public void itemStateChanged(Item item) {
    int remaining = 140 - ((TextField)form.get(0)).size();
    inputChanges += 1;
    ((TextField)form.get(0)).setLabel(Integer.toString(remaining));

    if (remaining <= 0) {
      ((TextField)form.get(0)).setMaxSize(((TextField)form.get(0)).getMaxSize() + 1);
    }
  }
}
