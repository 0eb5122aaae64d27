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

public class TweetComposer extends BaseScreen
  implements CommandListener, ItemStateListener
{
  private StreamLoader player;
  private Font2 font;
  private ActionButton leftButton;
  private ActionButton centerButton;
  private ActionButton rightButton;
  private String statusText;
  private Bitmap titleImage;
  private Rect viewport;
  private Rect contentRect;
  private NetworkTask networkTask;
  private static String storeName = "twitter.kcf";
  private int savedPos;
  private Animator animator;
  private boolean pendingScroll;
  private boolean scrollUp;
  private Form form;
  private String formTitle;
  private Form photoForm;
  private Command sendCmd;
  private Command okCmd;
  private Command backCmd;
  private Command deletePhotoCmd;
  private String dmRecipient;
  private String replyId;
  private String replyUser;
  private String followTarget;
  private boolean followFlag;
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
  private byte[] attachedImage;
  private byte[] snapshotBytes;
  private CameraCanvas camera;
  private Hashtable commandMap = new Hashtable();
  private Vector screenStack = new Vector();
  private int frameIndex = 0;
  private long frameInterval = 1000;
  private long idleTimeout = 3000;
  private long frameElapsed = 0;
  private long statusElapsed = 0;
  private boolean finished = false;
  private EventQueue eventQueue;
  private ScrollPanel scrollPanel;
  private int initialScreenId = -999;
  private int initialPosition = -999;
  private int textColor;
  private Bitmap topBar;
  private Bitmap decorImage;
  private Bitmap sideImage;
  private String[][] pageTexts = null;
  private int pageRow = 0;
  private int bubbleWidth;
  private String errorText;
  private Conversation lastConversation;
  private ListElement lastElement;
  private int lastState;
  private boolean offline;
  private int inputChanges = -1;
  private boolean ended = false;
  private boolean dragActive = true;
  private int dragStartY = 0;
  private int dragThreshold;
  private String centerLabel;
  private String leftLabel;
  private String cancelLabel;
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
  private int scrollX;
  private int scrollMaxX;
  private boolean draggedFar = false;
  // fixed-point 0.1763 (about tan 10 degrees): steepest drag still taken as a horizontal swipe
  private int angleLimit = (int)(((long)(1763 << MathUtil.SHIFT) << MathUtil.SHIFT) / (10000 << MathUtil.SHIFT));

  public TweetComposer(Request request, int screenId, int position, String titlePath, int color, int layoutFlags, String barPath, String centerText, String leftText, String cancelLabelText, String[][] texts, int listFlags, int columnWidth, boolean showDecor, boolean showSide, String errorHeader, boolean reuseButtons, boolean offlineMode)
  {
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

    sendCmd = new Command(sendText, 4, 1);
    backCmd = new Command(backText, 2, 1);
    deletePhotoCmd = new Command(deletePhotoText, 4, 1);
    photoCmd = new Command(photoText, 4, 1);
    okCmd = new Command(acceptText, 4, 1);
    cancelCmd = new Command(cancelText, 3, 1);
    followOkCmd = new Command(acceptText, 4, 1);
    cameraBackCmd = new Command(cancelText, 3, 1);
    captureCmd = new Command(captureText, 4, 1);
    useCmd = new Command(useText, 4, 1);
    retakeCmd = new Command(retakeText, 3, 1);
    discardCmd = new Command(confirmBackText, 4, 1);
    keepEditingCmd = new Command(cancelBackText, 3, 1);
    saveDraftCmd = new Command(saveDraftText, 2, 1);

    networkTask = App.getInstance().getSoundState();

    Graphics2 graphics = Platform.getPainter();

    topBar = graphics.loadImage(barPath).stretch(0, Math.max(graphics.getWidth(), graphics.getHeight()), 0, 0);

    errorText = errorHeader;

    if (showDecor)
    {
      decorImage = graphics.loadImage("/aae20-22_butterfly.png");
    }

    if (showSide)
    {
      sideImage = graphics.loadImage("/aag40-8_hj1ck.png");
    }

    offline = offlineMode;

    textColor = color;
    pageTexts = texts;
    bubbleWidth = columnWidth;

    titleImage = graphics.loadImage(titlePath);
    initialScreenId = screenId;
    initialPosition = position;
    centerLabel = centerText;
    leftLabel = leftText;
    cancelLabel = cancelLabelText;

    setupButtons(reuseButtons);
    layoutBar(graphics.getWidth(), graphics.getHeight());

    graphics.setClip(viewport);
    App.getInstance().getNavigator().setBounds(viewport);

    App.getInstance().getNavigator().setScroll(App.getInstance().getHistory().getPosition());

    eventQueue = new EventQueue(100);
    finished = false;

    player = new StreamLoader(request, eventQueue);

    lastState = player.getState();

    updateButtons(null);
  }

  private void layoutBar(int width, int height)
  {
    int left = (int)(width * 0.01D);
    int right = (int)(width * 0.95D) + left;

    int top = topBar.getHeight();

    int bottom = height - topBar.getHeight() - 1;

    if (viewport == null) {
      viewport = new Rect(0, 0, 0, 0);
    }
    viewport.set(left, top, right, bottom);
  }

  private Form buildComposeForm()
  {
    formTitle = tweetTitle;
    Form localForm = new Form(formTitle);

    TextField localTextField = new TextField("", "", 140, 0);

    if (pendingText != "") {
      localTextField.setString(pendingText);
    }
    localForm.append(localTextField);
    localForm.addCommand(backCmd);
    localForm.addCommand(sendCmd);

    if (System.getProperty("supports.video.capture").equals("true")) {
      localForm.addCommand(photoCmd);
    }
    if (attachedPhoto != null) {
      localForm.append(attachedPhoto);
      localForm.addCommand(deletePhotoCmd);
    }
    localForm.setCommandListener(this);
    localForm.setItemStateListener(this);
    return localForm;
  }

  private void openCamera()
  {
    camera = new CameraCanvas(this);
    camera.addCommand(cameraBackCmd);
    camera.addCommand(captureCmd);
    camera.setCommandListener(this);
  }

  public final void start()
  {
    scrollX = 0;
    scrollMaxX = Platform.getPainter().getWidth() - 1;

    if (sideImage != null) {
      scrollX -= 20;
    }
    Graphics2 graphics = Platform.getPainter();
    graphics.resetClip();
    graphics.setColor(16777215);

    ScreenManager screens = App.getInstance().getOutput();

    contentRect = new Rect();
    scrollPanel = new ScrollPanel(60, this, contentRect, 12639981);

    layoutScroll(graphics.getWidth());
    screens.add(scrollPanel, true);
    scrollPanel.setVisible(true);

    if (graphics.getFont() != null) {
      int fontHeight = graphics.getFont().getHeight();
      dragThreshold = (fontHeight * fontHeight);
    }
    else
    {
      dragThreshold = 400;
    }
  }

  private void layoutScroll(int width)
  {
    int left = width * 96 / 100 + 2;
    int top = viewport.getTop();

    int right = width - 1;
    int bottom = viewport.getBottom();

    contentRect.set(left, top, right, bottom);
    scrollPanel.getBounds().set(left, top, right, bottom);
  }

  public final void handleKey(int id, int event)
  {
    try {
      switch (id) {
      case 20:
        if (event == 0) {
          if (!handleShortcut(17) && player == null && centerButton.isVisible()) {
            goBack(true);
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
          if (ListManager.getCurrent().getOwner() != null) {
            handleKey(50, 10);
            return;
          }
          handleAction(App.getInstance().getNavigator().getSelected());
        }
        return;
      case 40:
        if (event == 10) {
          handleAction(App.getInstance().getNavigator().getSelected());
        }
        return;
      case 50:
        if (event == 0) {
          dragActive = true;
        }
        else if (event == 10) {
          dragActive = true;
          ao list;
          if ((list = ListManager.getCurrent().getOwner()) != null) {
            handleAction(list.getEntry(list.getSelectedIndex()).getAction());
          }
        }
        else if (event == 20) {
          sendQueued();
        }
        return;
      default:
        if (event == 10) {
          Integer key = new Integer(id);
          handleAction((ActionListItem)commandMap.get(key));
        }
        return;
      }
    } catch (Exception e) {
      return;
    }
  }

  public final boolean handleKeyDown(int paramInt)
  {
    boolean bool = handleShortcut(paramInt);

    if (bool) {
      return bool;
    }
    if (paramInt == 15) {
      startAnimation(3 * viewport.getHeight() / 4, true);
      return true;
    }if (paramInt == 14) {
      startAnimation(-3 * viewport.getHeight() / 4, true);
      return true;
    }if (paramInt == 13) {
      if (App.getInstance().getNavigator().selectNext())
        return true;
      startAnimation(viewport.getHeight() / 2, false);
    }
    else if (paramInt == 12) {
      if (App.getInstance().getNavigator().selectPrevious())
        return true;
      startAnimation(-viewport.getHeight() / 2, false);
    }
    else if (paramInt == 16) {
      if (handleAction(App.getInstance().getNavigator().getSelected())) {
        return true;
      }
    }
    else if (paramInt == 20)
    {
      if ((leftButton.isVisible()) && (leftButton.getLabel() == leftLabel)) {
        sendQueued();
      }
      return true;
    }
    return false;
  }

  public final boolean onPointerEvent(int x, int y, int startX, int startY)
  {
    if (dragActive)
    {
      if (!viewport.contains(startX, startY)) {
        dragActive = false;
      }
      else
      {
        Graphics2 graphics = Platform.getPainter();

        int dx = x - startX;
        int dy = y - startY;
        int distance = dx * dx + dy * dy;

        if (distance >= dragThreshold)
        {
          draggedFar = true;

          int slope = -1;

          if (dx != 0) {
            slope = MathUtil.divide(MathUtil.fromInt(Math.abs(dy)), MathUtil.fromInt(Math.abs(dx)));
          }
          if ((dx > 0) && (dx > dy) && (dx > graphics.getWidth() / 8) && (slope >= 0) && (slope <= angleLimit))
          {
            if ((leftButton.isVisible()) && (leftButton.getLabel() == leftLabel)) {
              sendQueued();
            }

            dragActive = false;
          }
          else {
            App.getInstance().getHistory().scrollTo(dragStartY - (startY - y));
          }

          return true;
        }
      }
    }
    return false;
  }

  public final boolean onPointerPressed(int x, int y)
  {
    draggedFar = false;

    if (viewport.contains(x, y))
    {
      dragStartY = App.getInstance().getHistory().getPosition();
      dragActive = true;
      App.getInstance().markDirty();
      App.getInstance().getNavigator().press(x, y);
      return true;
    }
    return false;
  }

  public final boolean onPointerReleased(int x, int y)
  {
    dragActive = false;

    if (!draggedFar)
    {
      ActionListItem item = App.getInstance().getNavigator().release(x, y);

      if (item != null) {
        handleAction(item);
      }
    }
    draggedFar = false;

    return false;
  }

  public final boolean onKeyPressed(int paramInt)
  {
    if (paramInt == 13) {
      return handleKeyDown(paramInt);
    }
    if (paramInt == 12) {
      return handleKeyDown(paramInt);
    }
    if ((paramInt == 8) || (paramInt == 15))
      return handleKeyDown(paramInt);
    if ((paramInt == 2) || (paramInt == 14))
    {
      return handleKeyDown(paramInt);
    }return false;
  }

  public final void pauseMedia()
  {
    if (player != null)
      player.pause();
  }

  public final void resumeMedia()
  {
    if (player != null)
      player.resume();
  }

  public final boolean onSizeChanged(int width, int height)
  {
    layoutBar(width, height);
    layoutScroll(width);
    layoutButtons(width, height);
    layoutColumn(currentList(), width, height, topBar.getHeight());

    App.getInstance().pause();
    App.getInstance().onPause();

    return true;
  }

  public final void release()
  {
    if (player != null) {
      player.cancel();
      player = null;
    }
    networkTask = null;
    titleImage = null;
    leftButton = null;
    centerButton = null;
    rightButton = null;

    if (eventQueue != null) {
      eventQueue.clear();
    }
    eventQueue = null;
    screenStack = null;
    topBar = null;
    decorImage = null;
    sideImage = null;
    pageTexts = null;
    errorText = null;
    lastConversation = null;
    centerLabel = null;
    leftLabel = null;
    cancelLabel = null;

    ScreenManager screens = App.getInstance().getOutput();

    if (screens != null) {
      screens.remove(scrollPanel);
    }
    scrollPanel = null;
  }

  private void setStatus(String text)
  {
    if ((statusText == null) || (!statusText.equals(text)))
    {
      statusText = text;
    }
  }

  public final void onTick(long elapsed)
  {
    if (eventQueue != null)
    {
      Clock clock = Platform.getI18n();
      long startTime = clock.currentTime();

      // handle queued events for at most 10 ms per tick
      while ((eventQueue.size() > 0) && (clock.currentTime() - startTime <= 10L))
      {
        Object next = eventQueue.poll();

        if (next != null)
        {
          if ((next instanceof Event))
          {
            handleEvent((Event)next);
          }
          else if ((next instanceof ListElement))
          {
            handleItem((ListElement)next);
          }
        }
      }

      if ((finished) && (eventQueue.size() == 0))
      {
        eventQueue.clear();
        eventQueue = null;
      }
    }

    Platform.getPainter().getHeight();

    topBar.getHeight();

    if (player != null)
    {
      int state = player.getState();

      boolean changed = lastState != state;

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

        setStatus(pageTexts[pageRow][frameIndex]);

        if (rightButton != null)
        {
          rightButton.setEnabled(false);
          rightButton.setVisible(false);
        }

      }
      else if (state == 6)
      {
        setStatus(statusErrorText);

        if (rightButton != null)
        {
          rightButton.setEnabled(false);
          rightButton.setVisible(false);
        }

        if (App.getInstance().getSettings().getCount() == 0) {
          showError(player.getErrorMessage());
        }

        player.dispose();
        player = null;
        finished = true;
      }
      else if ((state == 4) || (state == 7))
      {
        setStatus("");
        statusElapsed = 0L;

        if (rightButton != null)
        {
          rightButton.setEnabled(true);
          rightButton.setVisible(true);
        }

        player.dispose();
        player = null;
        finished = true;
      }

      if (changed)
      {
        updateButtons(null);
        App.getInstance().markDirty();
      }

      lastState = state;
    }

    if (statusText.compareTo(statusErrorText) == 0)
    {
      statusElapsed += elapsed;
    }
    if ((statusElapsed >= idleTimeout) && (statusText.compareTo("") != 0))
    {
      setStatus("");
    }

    if (animator != null)
    {
      ScrollState history = App.getInstance().getHistory();

      animator.update(elapsed);
      int offset = ((Integer)animator.getValue()).intValue();

      App.getInstance().markDirty();

      if ((!history.scrollTo(savedPos + offset)) && (pendingScroll))
      {
        if (scrollUp) {
          App.getInstance().getNavigator().selectLast();
        }
        else {
          App.getInstance().getNavigator().selectFirst();
        }
        pendingScroll = false;
      }
      if ((animator.isFinished()) || (history.isAtEnd()) || (history.isAtStart()))
      {
        animator = null;
        App.getInstance().onPause();
      }
    }

    App.getInstance().getNavigator().setScroll(App.getInstance().getHistory().getPosition());
  }

  public final boolean paint()
  {
    try {
      Graphics2 graphics = Platform.getPainter();

      int width = graphics.getWidth();
      int height = graphics.getHeight();

      int titleSpan = scrollMaxX - scrollX;

      Account account = App.getInstance().getSettings().getAccount();
      Conversation conversation = account != null ? account.getConversation() : null;

      if ((conversation != null) && ((conversation.getOwner() == null) || (!conversation.getOwner().isVisible())))
      {
        graphics.resetClip();
        graphics.setColor(16777215);
      }

      if ((conversation != null) && (conversation.updateLayout(viewport.getWidth())))
      {
        int max = Math.max(0, conversation.getContentHeight() - viewport.getHeight());

        App.getInstance().getHistory().setScrollable(true);
        App.getInstance().getHistory().setMaximum(max);

        layoutColumn(currentList(), graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
      }

      App.getInstance().getNavigator().paint(viewport);

      graphics.clipRect(0, 0, width, height);
      graphics.drawImage(topBar, 0, 0);

      graphics.drawImage(titleImage, scrollX + (titleSpan - titleImage.getWidth()) / 2, (topBar.getHeight() - titleImage.getHeight()) / 2);

      graphics.setAnchor(2);
      graphics.setFont(graphics.createFont((byte)0, (byte)1));
      graphics.setTextColor(textColor);

      int fontHeight = font.getHeight();
      int textY = height - (topBar.getHeight() / 2 + fontHeight / 2);

      graphics.drawImage(topBar, 0, height - topBar.getHeight());

      if (statusText.length() > 0) {
        graphics.drawString(statusText, width / 2, textY);
      }
      graphics.setAnchor(0);

      if ((decorImage != null) || (sideImage != null))
      {
        if (decorImage != null) {
          graphics.drawImage(decorImage, scrollX, 0);
        }

        if ((decorImage != null) && (sideImage != null)) {
          graphics.drawImage(sideImage, scrollX + titleSpan - sideImage.getWidth() - decorImage.getWidth() / 4, (topBar.getHeight() - sideImage.getHeight()) / 2);
        }
        else if (sideImage != null) {
          graphics.drawImage(sideImage, scrollX + titleSpan - sideImage.getWidth() - (topBar.getHeight() - sideImage.getHeight()) / 2, (topBar.getHeight() - sideImage.getHeight()) / 2);
        }
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    return true;
  }

  public final boolean isRecording()
  {
    if ((player != null) && (player.getState() == 3)) {
      return true;
    }
    return false;
  }

  private static ao currentList()
  {
    Account account = App.getInstance().getSettings().getAccount();
    Conversation conversation = account != null ? ListManager.getCurrent() : null;
    return conversation != null ? conversation.getOwner() : null;
  }

  private void enqueueCurrent()
  {
    ActionQueue queue = App.getInstance().getMenuLayout();

    if (offline) {
      queue.pop();
      return;
    }

    App app = App.getInstance();
    ListManager navigator = app.getNavigator();
    PageStack pages = app.getSettings();
    Account account = pages.getAccount();
    Conversation conversation = account != null ? ListManager.getCurrent() : null;

    int navigatorSelection = navigator.getSelectedIndex();

    if ((account == null) || (conversation == null)) {
      return;
    }
    if (conversation.isTransient()) {
      drainQueue();
      return;
    }
    ao list = conversation.getOwner();

    int accountId = account.getId();
    int pageCount = account.getPageCount();
    int conversationId = conversation.getId();

    int position = App.getInstance().getHistory().getPosition();

    int scrollOffset = -1;
    int selectedIndex = -1;

    Request request = account.getRequest();
    String title = account.getTitle();

    boolean transientPage = conversation.isTransient();

    if ((list != null) && (list.isVisible()))
    {
      scrollOffset = list.getScrollOffset();
      selectedIndex = list.getSelectedIndex();
    }

    queue.push(accountId, pageCount, conversationId, position, scrollOffset, selectedIndex, request, title, transientPage, navigatorSelection);
  }

  private void handleEvent(Event event)
  {
    if ((event instanceof TextEvent))
    {
      String text = ((TextEvent)event).getText();

      showError(text);

      if (text.equals(badLoginText)) {
        try {
          Platform.getScreens().delete("twitter.kcf");
        } catch (StorageException e1) {
          e1.printStackTrace();
        }
      }
    }
    else {
      if ((event instanceof NavigateEvent))
      {
        pageRow = 1;
      }
      else if ((event instanceof OpenEvent))
      {
        App.getInstance().getGameState().clearKey();

        App.getInstance().setNextScreen(bk.class, false, false);
      }
      else {
        if ((event instanceof ClosePageEvent))
        {
          ListContainer top = screenStack.size() > 0 ? 
            (ListContainer)screenStack.lastElement() : null;

          if ((lastElement != null) && (top.getClass().isAssignableFrom(lastElement.getClass()))) {
            lastElement = null;
          }

          top.finish();

          if ((top instanceof ListEntry)) {
            ListEntry entry = (ListEntry)top;
            ao list = lastConversation != null ? lastConversation.getOwner() : null;

            if (list != null) {
              list.addEntry(entry);
              list.refresh();
              App.getInstance().markDirty();
            }

          }

          int size = screenStack.size();

          if (size > 0)
            screenStack.removeElementAt(size - 1);
        }
        else if ((event instanceof ShowFormEvent))
        {
          setStatus("");

          if (rightButton != null)
          {
            rightButton.setEnabled(true);
            rightButton.setVisible(true);
          }

          if ((initialScreenId != -999) && (ListManager.getCurrent() == null)) {
            Account account = App.getInstance().getSettings().getAccount();
            Conversation conversation = account != null ? (Conversation)account.getChildren().findById(initialScreenId) : null;

            if (conversation == null)
            {
              conversation = account != null ? (Conversation)account.getChildren().get(0) : null;
            }
            else {
              App.getInstance().getHistory().setMaximum(conversation.getContentHeight());
              App.getInstance().getHistory().scrollTo(initialPosition);
            }

            showConversation(conversation, true, -1);
          }
          finished = true;
        }
        else if ((event instanceof ShowItemEvent))
        {
          App.getInstance().saveRecord(((ShowItemEvent)event).getItem());
        } else if ((event instanceof ReturnEvent)) {
          App.getInstance().loadSaveData((ReturnEvent)event);
        }
      }
    }
  }

  private void showConversation(Conversation conversation, boolean resetScroll, int selection)
  {
    networkTask.pause();

    Graphics2 graphics = Platform.getPainter();

    ListManager navigator = App.getInstance().getNavigator();
    navigator.show(conversation, resetScroll);
    navigator.select(selection);
    navigator.setScrollingDown(true);

    if (conversation != null) {
      ScrollState history = App.getInstance().getHistory();

      if (conversation.getContentHeight() > 0)
      {
        history.setScrollable(true);
        history.setMaximum(Math.max(0, conversation.getContentHeight() - viewport.getHeight()));
      }
      else {
        history.setScrollable(false);
      }
    }
    graphics.resetClip();
    graphics.setColor(16777215);
  }

  private void handleItem(ListElement element)
  {
    if ((!ended) && (ListElement.isContent(element)) && (lastElement != null)) {
      Conversation currentConv = ListManager.getCurrent();
      if (lastConversation == currentConv) {
        ended = true;
      }
    }
    boolean actionable = ((element instanceof ActionListItem)) || ((element instanceof ListEntry));

    if (actionable) {
      lastElement = element;
    }
    if (!(element instanceof StateItem))
    {
      if (screenStack.size() > 0) {
        ListContainer top = (ListContainer)screenStack.lastElement();
        ((ComponentList)top.getChildren()).add(element);

        if ((lastConversation != null) && (ListElement.isContent(element))) {
          lastConversation.markChanged();
        }
      }

      if ((element instanceof ListContainer)) {
        screenStack.addElement(element);
      }
    }

    if ((ListManager.getCurrent() == lastConversation) && (lastConversation != null)) {
      App.getInstance().markDirty();
    }

    if ((element instanceof Account))
    {
      ScreenManager screenMgr = App.getInstance().getOutput();

      PageStack settings = App.getInstance().getSettings();

      String fileName = "twitter.kcf";

      try
      {
        RecordWriter reader = Platform.getScreens().open(fileName);
        if (reader != null) {
          String name = reader.readString();
          String pwd = reader.readString();
          reader.close();

          RecordWriter writer = Platform.getScreens().create(name + ".twa", true);
          writer.writeString(pwd);
          writer.close();

          RecordWriter store = Platform.getScreens().create(storeName, true);
          store.writeString(name);
          store.writeString(pwd);
          store.close();
        }
      } catch (Exception e3) {
        e3.printStackTrace();
      }
      screenMgr.removeAll(ao.class);

      screenMgr.setFocus((Widget)null);

      if (networkTask != null) {
        networkTask.cancel();
      }

      drainQueue();

      enqueueCurrent();
      showConversation(null, true, -1);

      networkTask.clear();

      settings.clear();
      settings.add((Account)element);
      settings.setAccount((Account)element);

      updateButtons(null);
    }
    else if ((element instanceof Conversation))
    {
      Account account = App.getInstance().getSettings().getAccount();

      Conversation current = account != null ? ListManager.getCurrent() : null;
      ao list = current != null ? current.getOwner() : null;

      if (list != null) {
        for (int index = 0; index < list.getEntryCount(); index++) {
          ListEntry entry = list.getEntry(index);
          ActionListItem action = entry.getAction();

          if (((action instanceof ConversationLink)) && 
            (((ConversationLink)action).getSelection().conversationId == ((Conversation)element).getId()))
          {
            entry.highlight();
            break;
          }
        }
      }

      lastConversation = ((Conversation)element);

      if ((ListManager.getCurrent() == null) && (!lastConversation.isTransient()))
      {
        if (!lastConversation.isDefault())
        {
          if (initialScreenId == -999) {
            return;
          }
        }
        if ((initialScreenId == -999) || (lastConversation.getId() == initialScreenId))
        {
          showConversation(lastConversation, true, -1);
          App.getInstance().getHistory().scrollTo(initialPosition);

          if (lastConversation.getCursor() != null) {
            setStatus("");

            if (rightButton != null) {
              rightButton.setEnabled(true);
              rightButton.setVisible(true);
            }
          }
        }
      }
    } else { if ((element instanceof StateItem))
      {
        StateItem stateItem = (StateItem)element;
        int value = stateItem.getValue();
        networkTask.store(stateItem.getKey(), value);

        Account account = App.getInstance().getSettings().getAccount();

        Conversation current = account != null ? ListManager.getCurrent() : null;
        ao list = current != null ? current.getOwner() : null;

        if (list != null)
          list.refresh();
      }
      else if ((element instanceof ListStart)) {
        ListStart listStart = (ListStart)element;
        ScreenManager screens = App.getInstance().getOutput();
        Graphics2 graphics = Platform.getPainter();

        int padding = font.getHeight() / 2;

        ao newList = new ao(50, this, 0, 16777215, padding, 0, 0, 0, 0, networkTask, App.getInstance().getNavigator(), bubbleWidth);

        if ((lastConversation != null) && (lastConversation.isTransient())) {
          newList.setInteractive(false);
        }
        layoutColumn(newList, graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
        newList.setMode(listStart.getMode());

        lastConversation.setOwner(newList);
        screens.add(newList, true);
        screens.setFocus(newList);

        newList.setVisible(ListManager.getCurrent() == lastConversation);
      }
      else if (((element instanceof cg)) && (lastConversation == ListManager.getCurrent()))
      {
        centerButton.setLabel(((cg)element).getLabel());
        centerButton.setVisible(true);
      } }
  }

  private static void layoutColumn(ao list, int width, int height, int top)
  {
    if (list == null) {
      return;
    }
    int columnRight = (int)(width * 0.96D) + 3;
    int span = width - (width - columnRight);

    int left = 0;

    int right = left + span - 1;
    int bottom = top + (height - top - top) - 1;

    list.getBounds().set(left, top, right, bottom);

    list.relayout();
  }

  private void startAnimation(int distance, boolean wrap)
  {
    if ((animator == null) && (distance != 0))
    {
      ScrollState history = App.getInstance().getHistory();
      savedPos = history.getPosition();

      int start = 0;
      int dy = distance;

      Animator anim = new Animator(start, false, null);

      anim.addKey(0L, new Integer((int)(0.06D * dy)));

      anim.addKey(20L, new Integer((int)(0.1D * dy)));
      anim.addKey(40L, new Integer((int)(0.16D * dy)));

      anim.addKey(80L, new Integer((int)(0.33D * dy)));
      anim.addKey(100L, new Integer((int)(0.53D * dy)));

      anim.addKey(140L, new Integer((int)(0.8D * dy)));
      anim.addKey(160L, new Integer((int)(0.9D * dy)));
      anim.addKey(200L, new Integer(dy));

      animator = anim;
      App.getInstance().getNavigator().setScrollingDown(distance >= 0);

      if (wrap)
      {
        if ((distance > 0) && (history.isAtEnd()))
        {
          pendingScroll = true;
          scrollUp = true;
        } else {
          if ((distance >= 0) || (!history.isAtStart())) {
            return;
          }
          pendingScroll = true;
          scrollUp = false;
        }
      }
    }
  }

  private boolean handleShortcut(int key)
  {
    try {
      Account account = App.getInstance().getSettings().getAccount();
      Conversation conversation = (account != null) && (App.getInstance().getNavigator() != null) ? ListManager.getCurrent() : null;
      if (!centerButton.isVisible()) {
        return false;
      }
      cg shortcut;
      if ((account == null) || (conversation == null) || ((shortcut = (cg)conversation.getChildren().findById(key)) == null) || (!openConversationLink(shortcut.getSelection(), -1))) {
        return false;
      }
      return true;
    }
    catch (Exception localException1)
    {
      return false;
    }
  }

  private boolean handleAction(ActionListItem item)
  {
    if (item == null)
    {
      return false;
    }
    if (player != null)
    {
      int state = player.getState();

      if ((state == 1) || (state == 2) || ((state == 8) && (!ended)))
      {
        return false;
      }
    }
    if ((item instanceof ConversationLink))
    {
      openConversationLink(((ConversationLink)item).getSelection(), -1);
    }
    else if ((item instanceof UserCardLink))
    {
      UserCardLink link = (UserCardLink)item;
      Account account = App.getInstance().getSettings().getAccount();
      Conversation current = account != null ? ListManager.getCurrent() : null;
      if ((account != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new UserCard(link.getUserName(), null), -999, 0, false);
      }
    }
    else if ((item instanceof InfoItem))
    {
      InfoItem info = (InfoItem)item;

      followTarget = info.getTarget();
      followFlag = info.isFollow();

      Form followForm = new Form(followLinkTitle);

      followForm.append(new StringItem("", followLinkMessage));

      followForm.addCommand(cancelCmd);
      followForm.addCommand(followOkCmd);
      followForm.setCommandListener(this);

      Display.getDisplay(AppRoot.getInstance()).setCurrent(followForm);
    }
    else if ((item instanceof ReplyItem))
    {
      Platform.getI18n().openUrl(((ReplyItem)item).getUrl());
    }
    else if ((item instanceof MessageLink))
    {
      Platform.getI18n().compose(((MessageLink)item).getAddress(), ((MessageLink)item).getBody());
    }
    else if ((item instanceof ReloadItem))
    {
      Platform.getI18n().exit();
    }
    else if ((item instanceof ToggleItem))
    {
      goBack(true);
    }
    else if ((item instanceof TweetAction))
    {
      TweetAction dn1 = (TweetAction)item;

      String verb = dn1.getAction();

      if (verb.equals("tweet")) {
        form = buildComposeForm();
        if (dn1.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(dn1.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));
        Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
      }
      else if (verb.startsWith("re_tweet")) {
        form = buildComposeForm();
        if (dn1.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(dn1.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setString(dn1.getText() + pendingText);
        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));
        Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
      }
      else if (verb.startsWith("directMessage")) {
        formTitle = dmTitle;
        form = new Form(formTitle);

        TextField messageField = new TextField("", "", 140, 0);

        if (pendingText != "") {
          messageField.setString(pendingText);
        }
        form.append(messageField);

        form.addCommand(backCmd);
        form.addCommand(sendCmd);

        if (System.getProperty("supports.video.capture").equals("true")) {
          form.addCommand(photoCmd);
        }
        if (attachedPhoto != null) {
          form.append(attachedPhoto);
          form.addCommand(deletePhotoCmd);
        }
        form.setCommandListener(this);
        form.setItemStateListener(this);

        dmRecipient = dn1.getAction().substring(14);

        form.setTitle(StringUtil.replace(dmTitle, "%u", dmRecipient));
        formTitle = form.getTitle();

        if (dn1.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(dn1.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);

        Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
      }
      else if (verb.startsWith("in_reply_to")) {
        formTitle = replyTitle;

        Form replyForm = new Form(formTitle);

        replyForm.append(new TextField("", "", 140, 0));

        replyForm.addCommand(backCmd);

        replyForm.addCommand(sendCmd);

        if (System.getProperty("supports.video.capture").equals("true")) {
          replyForm.addCommand(photoCmd);
        }
        replyForm.setCommandListener(this);
        replyForm.setItemStateListener(this);

        form = replyForm;

        replyUser = dn1.getText().substring(1).trim();
        replyId = dn1.getAction().substring(12);

        if (dn1.getText().length() + pendingText.length() >= 
          ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(dn1.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setString(dn1.getText() + pendingText);

        form.setTitle(StringUtil.replace(replyTitle, "%u", replyUser));
        formTitle = form.getTitle();

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));

        Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
      }

    }
    else
    {
      if (!(item instanceof UserRequestLink)) {
        return false;
      }
      UserRequestLink link = (UserRequestLink)item;
      Account account = App.getInstance().getSettings().getAccount();
      Conversation current = account != null ? ListManager.getCurrent() : null;
      if ((account != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new UserRequest(link.getPath(), link.getValue(), link.getExtra()), -999, 0, false);
      }
    }
    return true;
  }

  private boolean openConversationLink(Selection selection, int unused)
  {
    App app = App.getInstance();
    ListManager navigator = app.getNavigator();
    PageStack pages = app.getSettings();

    Account account = pages.getAccount();
    Conversation current = account != null ? ListManager.getCurrent() : null;

    boolean switched = false;

    if (account == null)
    {
      return false;
    }
    Conversation target = (Conversation)account.getChildren().findById(selection.conversationId);

    ao currentList = current != null ? current.getOwner() : null;
    ao targetList = target != null ? target.getOwner() : null;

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

      App.getInstance().getMenuLayout().push(account.getId(), account.getPageCount(), current.getId(), App.getInstance().getHistory().getPosition(), currentList != null ? currentList.getScrollOffset() : -1, currentList != null ? currentList.getSelectedIndex() : -1, account.getRequest(), account.getTitle(), current.isTransient(), navigator.getSelectedIndex());

      showConversation(target, !current.isTransient(), -1);

      if (!current.isTransient())
      {
        App.getInstance().getHistory().scrollTo(0);
        App.getInstance().getNavigator().setScroll(0);
      }

      switched = true;
    }
    updateButtons(target);

    return switched;
  }

  private void updateButtons(Conversation conversation)
  {
    int state = player != null ? player.getState() : -1;

    ActionQueue queue = App.getInstance().getMenuLayout();

    if (leftButton != null)
    {
      if (player == null)
      {
        leftButton.setLabel(leftLabel);

        boolean visible = queue.size() > 0;

        leftButton.setVisible(visible);

      }
      else if (!ended)
      {
        leftButton.setLabel(cancelLabel);
        leftButton.setVisible(true);
      }
      else {
        QueueEntry entry = queue.peek();
        int queuedAccount = entry != null ? entry.getAccountId() : -1;
        Account account = App.getInstance().getSettings().getAccount();
        int accountId = account != null ? account.getId() : -1;

        leftButton.setLabel(leftLabel);

        boolean visible = (state == 6) && (queue.size() > 0) || ((queuedAccount == accountId) && (queuedAccount != -1));

        leftButton.setVisible(visible);
      }

    }

    Account account = App.getInstance().getSettings().getAccount();
    Conversation active = account != null ? account.getConversation() : null;

    cg shortcut = null;
    if (conversation != null) {
      shortcut = (cg)conversation.getChildren().findByClass(cg.class);
    }

    if ((shortcut == null) && (active != null))
    {
      shortcut = (cg)active.getChildren().findByClass(cg.class);
    }

    boolean cancelling = leftButton.getLabel().equals(cancelLabel);

    if (shortcut != null)
    {
      centerButton.setLabel(shortcut.getLabel());
      centerButton.setVisible(!cancelling);
    }
    else {
      boolean visible;

      if ((conversation != null) && (conversation.isTransient())) {
        visible = false;
      }
      else if (cancelling)
      {
        visible = false;
      }
      else
      {
        centerButton.setLabel(centerLabel);

        Conversation accountConversation = account != null ? account.getConversation() : null;

        if ((accountConversation != null) && (accountConversation.isTransient()))
        {
          visible = false;
        }
        else {
          visible = (player == null) || (state == 6) || (state == 4) || (accountConversation != null);
        }
      }

      centerButton.setVisible(visible);
    }
    if ((centerButton != null) && (state != -1) && (
      (state == 1) || (state == 2)))
      centerButton.setVisible(false);
  }

  private void handleBack()
  {
    if (leftButton.isVisible())
    {
      String label = leftButton.getLabel();

      if (label == leftLabel)
      {
        sendQueued();
      } else {
        if (label != cancelLabel) {
          return;
        }

        if (player != null)
        {
          player.cancel();
          player = null;

          eventQueue.clear();
          eventQueue = null;
        }

        setStatus("");

        if (rightButton != null)
        {
          rightButton.setEnabled(true);
          rightButton.setVisible(true);
          rightButton.setVisible(true);
        }

        updateButtons(null);

        Account account = App.getInstance().getSettings().getAccount();
        if ((account == null) || (account.getPageCount() == 0) || (account.getConversation() == null) || (account.getConversation().getItemCount() == 0))
        {
          goBack(true);
        }
      }
    }
  }

  private void sendQueued()
  {
    Conversation current = ListManager.getCurrent();
    Account account = App.getInstance().getSettings().getAccount();

    try
    {
      ActionQueue queue = App.getInstance().getMenuLayout();
      if (queue.size() <= 0) {
        goBack(false);
        return;
      }
      QueueEntry entry = queue.peek();
      Request request = entry.getRequest();
      if (request == null) {
        return;
      }
      if ((account != null) && (account.getId() == entry.getAccountId()))
      {
        ao currentList = null;
        ao targetList = null;

        if (current != null)
          currentList = current.getOwner();
        Conversation target = (Conversation)
          account.getChildren().findById(entry.getConversationId());
        if (target != null)
          targetList = target.getOwner();

        if (currentList != null) {
          currentList.setVisible(false);
        }

        if (targetList != null)
        {
          targetList.setVisible(true);
          targetList.setScrollOffset(entry.getScrollOffset());
          targetList.setSelectedIndex(entry.getSelectedIndex());
          targetList.refresh();
        }
        else if (target != null)
        {
          App.getInstance().getHistory().setMaximum(target.getContentHeight());
          App.getInstance().getHistory().scrollTo(entry.getScrollPosition());
        }

        if (target != null) {
          showConversation(target, (current == null) || (!current.isTransient()), entry.getListSelection());

          queue.pop();
        }

      }
      else if ((player == null) || (!player.isRunning()))
      {
        if ((request instanceof RetryRequest)) {
          App.getInstance().start(request, -999, 0, true);
        }
        else if (((request instanceof UserRequest)) || 
          ((request instanceof UserCard)) || 
          ((request instanceof Credentials)) || 
          ((request instanceof OutgoingTweet)))
        {
          if ((request instanceof Credentials)) {
            request.setParam("init_session", "false");
          }

          if ((request instanceof OutgoingTweet)) {
            request.setParam("ignore", "true");
          }

          drainQueue();
          enqueueRequest(request, entry.getConversationId(), entry.getScrollPosition(), true);
        }
      }
    } catch (Exception e4) {
      e4.printStackTrace();
      goBack(false);
    }
    updateButtons(null);
  }

  private void closeTransientPage()
  {
    Conversation current = ListManager.getCurrent();
    if ((current != null) && (current.isTransient())) {
      drainQueue();
      sendQueued();
    }
  }

  private static void drainQueue()
  {
    ActionQueue queue = App.getInstance().getMenuLayout();
    QueueEntry entry = queue.peek();

    while ((queue.size() > 0) && (entry != null) && (entry.isSkippable()))
    {
      queue.pop();

      entry = queue.peek();
    }
  }

  private void enqueueRequest(Request request, int conversationId, int position, boolean replace)
  {
    App.getInstance().start(request, conversationId, position, replace);

    ActionQueue queue = App.getInstance().getMenuLayout();

    int skipped = 0;
    while ((queue.size() > 0) && (queue.peek().isSkippable())) {
      handleBack();
      skipped++;
    }
    if ((queue.size() > 0) && (skipped > 0)) {
      handleBack();
    }
  }

  private void goBack(boolean exitAllowed)
  {
    App.getInstance().getSoundState().clear();

    ActionQueue queue = App.getInstance().getMenuLayout();

    if (queue != null) {
      queue.clear();
    }
    if (player != null) {
      player.cancel();
    }
    Constructor screen = (Constructor)App.getInstance().getRegistry().entries.get(App.getInstance().getGameState().getMoveCount());

    if (!screen.isHome)
    {
      if (dt.class.isAssignableFrom(screen.screenClass))
      {
        System.err.println("Its working?? Not really");
      }

      App.getInstance().setNextScreen(screen.screenClass, false, false);
    }
    else if ((screen.exitOnBack) && 
      (exitAllowed))
    {
      Platform.getI18n().exit();
      return;
    }
  }

  private void showError(String message)
  {
    ActionQueue queue = App.getInstance().getMenuLayout();

    while ((queue.size() > 0) && (queue.peek().getType() == 1)) {
      handleBack();
    }

    enqueueCurrent();

    Vector widgets = App.getInstance().getOutput().getWidgets();

    for (int index = 0; index < widgets.size(); index++)
    {
      Object widget = widgets.elementAt(index);

      if ((widget instanceof ao)) {
        ((ao)widget).setVisible(false);
      }
    }

    String[] lines = StringUtil.split(message, "\n");

    Account errorAccount = new Account(305419896, null, "", (byte)1);

    Conversation errorPage = new Conversation(0, "Error!", false, true);
    errorPage.setType(1);

    addItem(errorAccount, errorPage);

    TextItem header = new TextItem(errorText, 0, 0, (byte)2);
    TextLayout headerLayout = header.getLayout();
    Font2 headerFont = Platform.getPainter().createFont((byte)2, (byte)2);
    headerLayout.wrap(header.getText(), headerFont, 10, true, viewport.getWidth());

    SpacerItem spacer = new SpacerItem();

    addItem(errorPage, new ColorItem(2, 16777215));
    addItem(errorPage, spacer);
    addItem(errorPage, header);

    addItem(errorPage, spacer);

    addItem(errorPage, new ColorItem(0, 8421504));
    addItem(errorPage, spacer);

    addItem(errorPage, new ColorItem(2, 16777215));
    addItem(errorPage, spacer);

    for (int index = 0; index < lines.length; index++)
    {
      addItem(errorPage, new TextItem(lines[index], 0, 0, (byte)1));
      addItem(errorPage, new SpacerItem());
    }

    networkTask.clear();

    PageStack pages = App.getInstance().getSettings();

    pages.clear();
    pages.add(errorAccount);
    pages.setAccount(errorAccount);

    showConversation(errorPage, true, -1);
  }

  private static void addItem(ListContainer container, ListElement component)
  {
    if ((container instanceof Conversation) && (ListElement.isContent(component))) {
      ((Conversation)container).markChanged();
    }

    ((ComponentList)container.getChildren()).add(component);
  }

  public final void stop()
  {
  }

  private void layoutButtons(int width, int height)
  {
    font = Platform.getPainter().createFont((byte)0, (byte)1);

    int fontHeight = font.getHeight();
    int centerWidth = font.stringWidth(centerButton.getLabel());
    int leftWidth = font.stringWidth(leftButton.getLabel());
    int rightWidth = font.stringWidth(rightButton.getLabel());
    int buttonHeight = font.getHeight();

    int barOffset = topBar.getHeight() / 2 + fontHeight / 2;
    int leftX = width - leftWidth - barOffset / 4;
    int buttonY = height - barOffset;
    int centerX = barOffset / 4;
    int rightY = buttonY;
    int rightX = width / 2 - rightWidth / 2;

    centerButton.getBounds().set(centerX, buttonY, centerX + centerWidth - 1, buttonY + buttonHeight - 1);

    leftButton.getBounds().set(leftX, buttonY, leftX + leftWidth - 1, buttonY + buttonHeight - 1);

    rightButton.getBounds().set(rightX, rightY, rightX + rightWidth - 1, rightY + buttonHeight - 1);

    centerButton.layout();
    leftButton.layout();
    rightButton.layout();
  }

  private void setupButtons(boolean reuse)
  {
    ScreenManager screens = App.getInstance().getOutput();
    Graphics2 graphics = Platform.getPainter();
    font = graphics.createFont((byte)0, (byte)1);

    setStatus(pageTexts[pageRow][frameIndex]);

    if (reuse) {
      Vector widgets = screens.getWidgets();

      for (int index = 0; index < widgets.size(); index++) {
        Widget widget = (Widget)widgets.elementAt(index);
        if (widget.getListener() != this) {
          widget.setListener(this);
        }

        if ((widget instanceof ActionButton)) {
          ActionButton button = (ActionButton)widget;

          if ((button.getId() == 30) && (button.getKey() == 18))
          {
            leftButton = button;
          }
          else if ((button.getId() == 20) && (button.getKey() == 17))
          {
            centerButton = button;
          }
          else if (button.getId() == 35)
          {
            rightButton = button;

            if (statusText.length() > 0)
            {
              rightButton.setEnabled(false);
              rightButton.setVisible(false);
            }
            else
            {
              rightButton.setEnabled(true);
              rightButton.setVisible(true);
            }
          }
        }
        else if ((widget instanceof ao))
        {
          ao list = (ao)widget;
          if (list.isVisible()) {
            list.refresh();
          }
        }
      }
    }
    else
    {
      leftButton = new ActionButton(30, 18, this, leftLabel, textColor, font, 0, 0, 0, 0, 1);

      centerButton = new ActionButton(20, 17, this, centerLabel, textColor, font, 0, 0, 0, 0, 0);

      rightButton = new ActionButton(35, 16, this, okText, textColor, font, 0, 0, 0, 0, 0);

      screens.add(leftButton, false);
      screens.add(centerButton, false);
      screens.add(rightButton, false);

      centerButton.setVisible(false);
      rightButton.setEnabled(false);
      rightButton.setVisible(false);
    }

    layoutButtons(graphics.getWidth(), graphics.getHeight());
  }

  private Image captureSnapshot()
  {
    Graphics2 graphics = Platform.getPainter();

    try {
      snapshotBytes = camera.getVideoControl().getSnapshot("encoding=jpeg");
      closeCamera();
      int width = graphics.getWidth();

      Image localImage = Image.createImage(snapshotBytes, 0, snapshotBytes.length);

      int imageWidth = localImage.getWidth();

      int scaledHeight = width * localImage.getHeight() / imageWidth;
      int needed = scaledHeight * width * 4;

      long memory = Platform.getI18n().getFreeMemory();
      long budget = memory * 8L / 10L;

      // halve the preview width when the decoded picture would not fit in memory
      if (budget < needed)
      {
        width /= 2;
      }

      return ((ScaledImage)graphics.createImage(snapshotBytes).scaleToWidth(width)).toImage();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private void closeCamera()
  {
    try
    {
      camera.stop();
      camera.close();
      camera = null;
    } catch (Exception localException) {
      System.out.println("Camera already closed");
    }
  }

  private void restoreScreen()
  {
    Display.getDisplay(AppRoot.getInstance()).setCurrent(AppRoot.getInstance().canvas);

    Graphics2 graphics = Platform.getPainter();
    graphics.invalidate(true);
    App.getInstance().markDirty();

    ao list = ListManager.getCurrent().getOwner();
    form = null;

    if (list != null) {
      list.onShow();
    }
    if (camera != null)
      closeCamera();
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == sendCmd)
    {
      if (((TextField)form.get(0)).size() > 140)
      {
        Alert a = new Alert(tooBigTitle, tooBigText, null, AlertType.INFO);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(-2);
        Display.getDisplay(AppRoot.getInstance()).setCurrent(a);
        return;
      }

      if ((((TextField)form.get(0)).size() == 0) && (attachedImage == null))
      {
        Alert a = new Alert(emptyTitle, emptyText, null, AlertType.INFO);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(-2);
        Display.getDisplay(AppRoot.getInstance()).setCurrent(a);
        return;
      }

      OutgoingTweet tweet = null;

      String text = ((TextField)form.get(0)).getString();

      if (d.getTitle().equals(tweetTitle)) {
        tweet = new OutgoingTweet(text, "tweet", attachedImage, "false");
      }
      else if (d.getTitle().equals(StringUtil.replace(dmTitle, "%u", dmRecipient))) {
        tweet = new OutgoingTweet(text, "directMessage " + dmRecipient, attachedImage, "false");
      }
      else if (d.getTitle().equals(StringUtil.replace(replyTitle, "%u", replyUser))) {
        tweet = new OutgoingTweet(text, "in_reply_to " + replyId, attachedImage, "false");
      }

      attachedImage = null;

      Graphics2 graphics = Platform.getPainter();
      graphics.getHeight();

      topBar.getHeight();

      App.getInstance().start(tweet, -999, 0, false);
      Display.getDisplay(AppRoot.getInstance()).setCurrent(AppRoot.getInstance().canvas);
      graphics.invalidate(true);
      App.getInstance().markDirty();

      Conversation current = ListManager.getCurrent();
      ao list = current != null ? current.getOwner() : null;

      if (list != null) {
        list.onShow();
      }
      form = null;
    }
    else if (c == backCmd)
    {
      if (inputChanges <= 0) {
        inputChanges = -1;
        restoreScreen();
      }
      else {
        Form f = new Form(confirmBackTitle);
        StringItem bodyItem = new StringItem("", confirmBackBody);

        f.append(bodyItem);

        f.addCommand(discardCmd);
        f.addCommand(keepEditingCmd);
        f.setCommandListener(this);
        Display.getDisplay(AppRoot.getInstance()).setCurrent(f);
      }
    }
    else if (c == saveDraftCmd) {
      inputChanges = -1;

      pendingText = ((TextField)form.get(0)).getString();

      if (form.size() > 1) {
        attachedPhoto = ((ImageItem)form.get(1)).getImage();
      }
      restoreScreen();
    }
    else if (c == discardCmd) {
      inputChanges = -1;

      if (!pendingText.equals("")) {
        pendingText = "";
      }
      if (attachedPhoto != null) {
        attachedPhoto = null;
      }
      restoreScreen();
    }
    else if (c == keepEditingCmd) {
      Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
    }
    else if (c == okCmd) {
      Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
    }
    else if (c == followOkCmd) {
      Display.getDisplay(AppRoot.getInstance()).setCurrent(AppRoot.getInstance().canvas);

      Graphics2 graphics = Platform.getPainter();
      graphics.invalidate(true);
      App.getInstance().markDirty();

      ao list = ListManager.getCurrent().getOwner();

      if (list != null) {
        list.onShow();
      }

      Platform.getI18n().follow(followTarget, followFlag);
    }
    else if (c == cancelCmd) {
      restoreScreen();
    }
    else if (c == photoCmd) {
      form.removeCommand(photoCmd);
      form.removeCommand(saveDraftCmd);
      openCamera();
    }
    else if (c == cameraBackCmd) {
      if (snapshotBytes != null) {
        snapshotBytes = null;
      }
      if (attachedImage != null) {
        form.removeCommand(deletePhotoCmd);
      }
      Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
      closeCamera();

      form.addCommand(photoCmd);
      form.addCommand(saveDraftCmd);

      if (attachedImage != null) {
        form.addCommand(deletePhotoCmd);
      }
    }
    else if (c == captureCmd)
    {
      Form f = new Form(previewTitle);
      f.addCommand(useCmd);
      f.addCommand(retakeCmd);
      f.setCommandListener(this);

      photoForm = f;
      Display.getDisplay(AppRoot.getInstance()).setCurrent(photoForm);
      photoForm.append(captureSnapshot());
    }
    else if (c == deletePhotoCmd) {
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
      attachedImage = snapshotBytes;

      snapshotBytes = null;
      if (form.size() > 1) {
        form.delete(1);
      }
      form.append(((ImageItem)photoForm.get(0)).getImage());
      photoForm = null;
      form.addCommand(photoCmd);
      form.addCommand(saveDraftCmd);
      form.addCommand(deletePhotoCmd);
      Display.getDisplay(AppRoot.getInstance()).setCurrent(form);
    } else if (c == retakeCmd) {
      photoForm = null;
      if (snapshotBytes != null) {
        snapshotBytes = null;
      }
      openCamera();
    }
  }

  public void itemStateChanged(Item item) {
    int remaining = 140 - ((TextField)form.get(0)).size();
    inputChanges += 1;
    ((TextField)form.get(0)).setLabel(Integer.toString(remaining));

    if (remaining <= 0) {
      ((TextField)form.get(0)).setMaxSize(((TextField)form.get(0)).getMaxSize() + 1);
    }
  }
}
