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

public class TweetComposer extends AbstractScreen
  implements CommandListener, ItemStateListener
{
  private StreamLoader player;
  private TextFont font;
  private InputField leftButton;
  private InputField centerButton;
  private InputField rightButton;
  private String statusText;
  private Bounds titleImage;
  private Rect viewport;
  private Rect contentRect;
  private ViewCache networkTask;
  private static String storeName = "twitter.kcf";
  private int savedPos;
  private EventTimeline animator;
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
  private RingQueue eventQueue;
  private DragScrollBar scrollPanel;
  private int initialScreenId = -999;
  private int initialPosition = -999;
  private ItemSlot returnSlot;
  private int textColor;
  private Bounds topBar;
  private Bounds decorImage;
  private Bounds sideImage;
  private String[][] pageTexts = null;
  private int pageRow = 0;
  private int bubbleWidth;
  private String errorText;
  private TextFlowBox lastConversation;
  private ItemTypes lastElement;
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
  private int angleLimit = (int)(((long)(1763 << FixedPoint.shift) << FixedPoint.shift) / (10000 << FixedPoint.shift));

  public TweetComposer(SessionRequest request, int screenId, int position, String titlePath, int color, int layoutFlags, String barPath, String centerText, String leftText, String cancelLabelText, String[][] texts, int listFlags, int columnWidth, boolean showDecor, boolean showSide, String errorHeader, boolean reuseButtons, boolean offlineMode)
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

    networkTask = App.getInstance().getImageCache();

    Canvas2 graphics = ServiceLocator.getPainter();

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

    App.getInstance().getNavigator().setScrollY(App.getInstance().getPageScroll().getPosition());

    eventQueue = new RingQueue(100);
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
    viewport.setCorners(left, top, right, bottom);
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

    if ("true".equals(System.getProperty("supports.video.capture"))) {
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
    scrollMaxX = ServiceLocator.getPainter().getWidth() - 1;

    if (sideImage != null) {
      scrollX -= 20;
    }
    Canvas2 graphics = ServiceLocator.getPainter();
    graphics.resetClip();
    graphics.setTextAnchor(16777215);

    LayerManager screens = App.getInstance().getLayerManager();

    contentRect = new Rect();
    scrollPanel = new DragScrollBar(60, this, contentRect, 12639981);

    layoutScroll(graphics.getWidth());
    screens.addLayer(scrollPanel, true);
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

    contentRect.setCorners(left, top, right, bottom);
    scrollPanel.getTarget().setCorners(left, top, right, bottom);
  }

  public final void onWidgetEvent(int id, int event)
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
          sendQueued();
        }
        return;
      default:
        if (event == 10) {
          Integer key = new Integer(id);
          handleAction((BaseContainer)commandMap.get(key));
        }
        return;
      }
    } catch (Exception e) {
      return;
    }
  }

  public final boolean onKeyReleased(int paramInt)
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
      if (handleAction(App.getInstance().getNavigator().getSelectedItem())) {
        return true;
      }
    }
    else if (paramInt == 20)
    {
      if ((leftButton.isVisible()) && (leftButton.getText() == leftLabel)) {
        sendQueued();
      }
      return true;
    }
    return false;
  }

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

          int slope = -1;

          if (dx != 0) {
            slope = FixedPoint.divide(FixedPoint.fromInt(Math.abs(dy)), FixedPoint.fromInt(Math.abs(dx)));
          }
          if ((dx > 0) && (dx > dy) && (dx > graphics.getWidth() / 8) && (slope >= 0) && (slope <= angleLimit))
          {
            if ((leftButton.isVisible()) && (leftButton.getText() == leftLabel)) {
              sendQueued();
            }

            dragActive = false;
          }
          else {
            App.getInstance().getPageScroll().seek(dragStartY - (endY - startY));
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
      dragStartY = App.getInstance().getPageScroll().getPosition();
      dragActive = true;
      App.getInstance().markDirty();
      App.getInstance().getNavigator().selectAt(x, y);
      return true;
    }
    return false;
  }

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

  public final boolean onKeyPressed(int paramInt)
  {
    if (paramInt == 13) {
      return onKeyReleased(paramInt);
    }
    if (paramInt == 12) {
      return onKeyReleased(paramInt);
    }
    if ((paramInt == 8) || (paramInt == 15))
      return onKeyReleased(paramInt);
    if ((paramInt == 2) || (paramInt == 14))
    {
      return onKeyReleased(paramInt);
    }return false;
  }

  public final void onHide()
  {
    if (player != null)
      player.pause();
  }

  public final void onShow()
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

    App.getInstance().nextSizeRevision();
    App.getInstance().refreshScreen();

    return true;
  }

  public final void destroy()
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

    LayerManager screens = App.getInstance().getLayerManager();

    if (screens != null) {
      screens.removeLayer(scrollPanel);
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

      if ((finished) && (eventQueue.size() == 0))
      {
        eventQueue.clear();
        eventQueue = null;
      }
    }

    ServiceLocator.getPainter().getHeight();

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

        if ((App.getInstance().getPageStack().pageCount() == 0) || (player.getErrorMessage().length() > 0)) {
          showError(player.getErrorMessage());
        }

        player.release();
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

        player.release();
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
      BoundedCursor history = App.getInstance().getPageScroll();

      animator.advance(elapsed);
      int offset = ((Integer)animator.getCurrentValue()).intValue();

      App.getInstance().markDirty();

      if ((!history.seek(savedPos + offset)) && (pendingScroll))
      {
        if (scrollUp) {
          App.getInstance().getNavigator().selectLast();
        }
        else {
          App.getInstance().getNavigator().selectFirst();
        }
        pendingScroll = false;
      }
      if ((animator.isFinished()) || (history.isAtLimit()) || (history.isAtStart()))
      {
        animator = null;
        App.getInstance().refreshScreen();
      }
    }

    App.getInstance().getNavigator().setScrollY(App.getInstance().getPageScroll().getPosition());
  }

  public final boolean paint()
  {
    try {
      Canvas2 graphics = ServiceLocator.getPainter();

      int width = graphics.getWidth();
      int height = graphics.getHeight();

      int titleSpan = scrollMaxX - scrollX;

      RequestItem account = App.getInstance().getPageStack().getCurrent();
      TextFlowBox conversation = account != null ? account.getCurrentPage() : null;

      if ((conversation != null) && ((conversation.getOwner() == null) || (!conversation.getOwner().isVisible())))
      {
        graphics.resetClip();
        graphics.setTextAnchor(16777215);
        graphics.fillScreen(16777215);
      }

      if ((conversation != null) && (conversation.layout(viewport.getWidth())))
      {
        int max = Math.max(0, conversation.getContentHeight() - viewport.getHeight());

        App.getInstance().getPageScroll().setEnabled(true);
        App.getInstance().getPageScroll().setLimit(max);

        layoutColumn(currentList(), graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
      }

      App.getInstance().getNavigator().paint(viewport);

      graphics.setClip(0, 0, width, height);
      graphics.drawImage(topBar, 0, 0);

      graphics.drawImage(titleImage, scrollX + (titleSpan - titleImage.getWidth()) / 2, (topBar.getHeight() - titleImage.getHeight()) / 2);

      graphics.setTextAnchor(2);
      graphics.setFont(graphics.loadFont((byte)0, (byte)1));
      graphics.setPaint(textColor);

      int fontHeight = font.getHeight();
      int textY = height - (topBar.getHeight() / 2 + fontHeight / 2);

      graphics.drawImage(topBar, 0, height - topBar.getHeight());

      if (statusText.length() > 0) {
        graphics.drawString(statusText, width / 2, textY);
      }
      graphics.setTextAnchor(0);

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

  private static ResultList currentList()
  {
    RequestItem account = App.getInstance().getPageStack().getCurrent();
    TextFlowBox conversation = account != null ? TextFlowLayout.getContent() : null;
    return conversation != null ? conversation.getOwner() : null;
  }

  private void enqueueCurrent()
  {
    ScreenStack queue = App.getInstance().getBackHistory();

    if (offline) {
      returnSlot = queue.peek();
      queue.pop();
      return;
    }

    App app = App.getInstance();
    TextFlowLayout navigator = app.getNavigator();
    PageStack pages = app.getPageStack();
    RequestItem account = pages.getCurrent();
    TextFlowBox conversation = account != null ? TextFlowLayout.getContent() : null;

    int navigatorSelection = navigator.getSelectedIndex();

    if ((account == null) || (conversation == null) || (account.getRequest() == null)) {
      return;
    }
    if (conversation.isTransient()) {
      drainQueue();
      return;
    }
    ResultList list = conversation.getOwner();

    int accountId = account.getComponentId();
    int pageCount = account.getType();
    int conversationId = conversation.getComponentId();

    int position = App.getInstance().getPageScroll().getPosition();

    int scrollOffset = -1;
    int selectedIndex = -1;

    SessionRequest request = account.getRequest();
    String title = account.getTitle();

    boolean transientPage = conversation.isTransient();

    if ((list != null) && (list.isVisible()))
    {
      scrollOffset = list.getScrollOffset();
      selectedIndex = list.getSelectedIndex();
    }

    queue.push(accountId, pageCount, conversationId, position, scrollOffset, selectedIndex, request, title, transientPage, navigatorSelection);
  }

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
        pageRow = 1;
      }
      else if ((event instanceof EmptyScreen))
      {
        App.getInstance().getClientInfo().clearSessionKey();

        App.getInstance().setNextScreen(LoadingScreen.class, false, false);
      }
      else {
        if ((event instanceof ResetEvent))
        {
          ScreenOwner top = screenStack.size() > 0 ? 
            (ScreenOwner)screenStack.lastElement() : null;

          if ((lastElement != null) && (top.getClass().isAssignableFrom(lastElement.getClass()))) {
            lastElement = null;
          }

          top.finish();

          if ((top instanceof MenuItem)) {
            MenuItem entry = (MenuItem)top;
            ResultList list = lastConversation != null ? lastConversation.getOwner() : null;

            if (list != null) {
              list.addItem(entry);
              list.refresh();
              App.getInstance().markDirty();
            }

          }

          int size = screenStack.size();

          if (size > 0)
            screenStack.removeElementAt(size - 1);
        }
        else if ((event instanceof ReturnEvent))
        {
          setStatus("");

          if (rightButton != null)
          {
            rightButton.setEnabled(true);
            rightButton.setVisible(true);
          }

          if ((initialScreenId != -999) && (TextFlowLayout.getContent() == null)) {
            RequestItem account = App.getInstance().getPageStack().getCurrent();
            TextFlowBox conversation = account != null ? (TextFlowBox)account.getChildren().getById(initialScreenId) : null;

            if (conversation == null)
            {
              conversation = account != null ? (TextFlowBox)account.getChildren().getAt(0) : null;
            }
            else {
              App.getInstance().getPageScroll().setLimit(conversation.getContentHeight());
              App.getInstance().getPageScroll().seek(initialPosition);
            }

            showConversation(conversation, true, -1);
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

  private void showConversation(TextFlowBox conversation, boolean resetScroll, int selection)
  {
    Canvas2 graphics = ServiceLocator.getPainter();

    TextFlowLayout navigator = App.getInstance().getNavigator();
    navigator.replaceContent(conversation, resetScroll);
    navigator.setSelectedIndex(selection);
    navigator.setPreferFirst(true);

    if (conversation != null) {
      BoundedCursor history = App.getInstance().getPageScroll();

      if (conversation.getContentHeight() > 0)
      {
        history.setEnabled(true);
        history.setLimit(Math.max(0, conversation.getContentHeight() - viewport.getHeight()));
      }
      else {
        history.setEnabled(false);
      }
    }
    graphics.resetClip();
    graphics.setTextAnchor(16777215);
  }

  private void handleItem(ItemTypes element)
  {
    if ((!ended) && (ItemTypes.isDisplayItem(element)) && (lastElement != null)) {
      TextFlowBox currentConv = TextFlowLayout.getContent();
      if (lastConversation == currentConv) {
        ended = true;
      }
    }
    boolean actionable = ((element instanceof BaseContainer)) || ((element instanceof MenuItem));

    if (actionable) {
      lastElement = element;
    }
    if (!(element instanceof ItemEntry))
    {
      if (screenStack.size() > 0) {
        ScreenOwner top = (ScreenOwner)screenStack.lastElement();
        ((ObjectList)top.getChildren()).add(element);

        if ((lastConversation != null) && (ItemTypes.isDisplayItem(element))) {
          lastConversation.bumpRevision();
        }
      }

      if ((element instanceof ScreenOwner)) {
        screenStack.addElement(element);
      }
    }

    if ((TextFlowLayout.getContent() == lastConversation) && (lastConversation != null)) {
      App.getInstance().markDirty();
    }

    if ((element instanceof RequestItem))
    {
      LayerManager screenMgr = App.getInstance().getLayerManager();

      PageStack settings = App.getInstance().getPageStack();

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
      screenMgr.removeAll(ResultList.class);

      screenMgr.setActiveLayer((Widget)null);

      drainQueue();

      enqueueCurrent();
      showConversation(null, true, -1);

      networkTask.clear();

      settings.clearPages();
      settings.push((RequestItem)element);
      settings.setCurrent((RequestItem)element);

      updateButtons(null);
    }
    else if ((element instanceof TextFlowBox))
    {
      RequestItem account = App.getInstance().getPageStack().getCurrent();

      TextFlowBox current = account != null ? TextFlowLayout.getContent() : null;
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

      lastConversation = ((TextFlowBox)element);

      if ((TextFlowLayout.getContent() == null) && (!lastConversation.isTransient()))
      {
        if (!lastConversation.isDefault())
        {
          if (initialScreenId == -999) {
            return;
          }
        }
        if ((initialScreenId == -999) || (lastConversation.getComponentId() == initialScreenId))
        {
          showConversation(lastConversation, true, -1);
          App.getInstance().getPageScroll().seek(initialPosition);

          if (lastConversation.getCursor() != null) {
            setStatus("");

            if (rightButton != null) {
              rightButton.setEnabled(true);
              rightButton.setVisible(true);
            }
          }
        }
      }
    } else { if ((element instanceof ItemEntry))
      {
        ItemEntry stateItem = (ItemEntry)element;
        int value = stateItem.getComponentId();
        networkTask.store(stateItem.getImage(), value);

        RequestItem account = App.getInstance().getPageStack().getCurrent();

        TextFlowBox current = account != null ? TextFlowLayout.getContent() : null;
        ResultList list = current != null ? current.getOwner() : null;

        if (list != null)
          list.refresh();
      }
      else if ((element instanceof FlaggedPanel)) {
        FlaggedPanel listStart = (FlaggedPanel)element;
        LayerManager screens = App.getInstance().getLayerManager();
        Canvas2 graphics = ServiceLocator.getPainter();

        int padding = font.getHeight() / 2;

        ResultList newList = new ResultList(50, this, 0, 16777215, padding, 0, 0, 0, 0, networkTask, App.getInstance().getNavigator(), bubbleWidth);

        if ((lastConversation != null) && (lastConversation.isTransient())) {
          newList.disableSeparators(false);
        }
        layoutColumn(newList, graphics.getWidth(), graphics.getHeight(), topBar.getHeight());
        newList.setCircular(listStart.isCircular());

        lastConversation.setOwner(newList);
        screens.addLayer(newList, true);
        screens.setActiveLayer(newList);

        newList.setVisible(TextFlowLayout.getContent() == lastConversation);
      }
      else if (((element instanceof NamedEntry)) && (lastConversation == TextFlowLayout.getContent()))
      {
        centerButton.setText(((NamedEntry)element).getLabel());
        centerButton.setVisible(true);
      } }
  }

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

  private void startAnimation(int distance, boolean wrap)
  {
    if ((animator == null) && (distance != 0))
    {
      BoundedCursor history = App.getInstance().getPageScroll();
      savedPos = history.getPosition();

      int start = 0;
      int dy = distance;

      EventTimeline anim = new EventTimeline(start, false, null);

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

      if (wrap)
      {
        if ((distance > 0) && (history.isAtLimit()))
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
      RequestItem account = App.getInstance().getPageStack().getCurrent();
      TextFlowBox conversation = (account != null) && (App.getInstance().getNavigator() != null) ? TextFlowLayout.getContent() : null;
      if (!centerButton.isVisible()) {
        return false;
      }
      NamedEntry shortcut;
      if ((account == null) || (conversation == null) || ((shortcut = (NamedEntry)conversation.getChildren().getById(key)) == null) || (!openConversationLink(shortcut.getValue(), -1))) {
        return false;
      }
      return true;
    }
    catch (Exception localException1)
    {
      return false;
    }
  }

  private boolean handleAction(BaseContainer item)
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
    if ((item instanceof IdValueEntry))
    {
      openConversationLink(((IdValueEntry)item).getValue(), -1);
    }
    else if ((item instanceof LabelEntry))
    {
      LabelEntry link = (LabelEntry)item;
      RequestItem account = App.getInstance().getPageStack().getCurrent();
      TextFlowBox current = account != null ? TextFlowLayout.getContent() : null;
      if ((account != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new UrlPostRequest(link.getUrl(), null), -999, 0, false);
      }
    }
    else if ((item instanceof LabeledFlag))
    {
      LabeledFlag info = (LabeledFlag)item;

      followTarget = info.getUrl();
      followFlag = info.isForceExit();

      Form followForm = new Form(followLinkTitle);

      followForm.append(new StringItem("", followLinkMessage));

      followForm.addCommand(cancelCmd);
      followForm.addCommand(followOkCmd);
      followForm.setCommandListener(this);

      Display.getDisplay(MidletContext.getMidlet()).setCurrent(followForm);
    }
    else if ((item instanceof TextValue2))
    {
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
      goBack(true);
    }
    else if ((item instanceof NamedPair))
    {
      NamedPair dn1 = (NamedPair)item;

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
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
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
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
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

        if ("true".equals(System.getProperty("supports.video.capture"))) {
          form.addCommand(photoCmd);
        }
        if (attachedPhoto != null) {
          form.append(attachedPhoto);
          form.addCommand(deletePhotoCmd);
        }
        form.setCommandListener(this);
        form.setItemStateListener(this);

        dmRecipient = dn1.getAction().substring(14);

        form.setTitle(HttpPost.replaceAll(dmTitle, "%u", dmRecipient));
        formTitle = form.getTitle();

        if (dn1.getText().length() + pendingText.length() >= ((TextField)form.get(0)).getMaxSize())
        {
          ((TextField)form.get(0)).setMaxSize(dn1.getText().length() + pendingText.length());
        }

        ((TextField)form.get(0)).setLabel("140");
        form.addCommand(saveDraftCmd);
        itemStateChanged(form.get(0));

        Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
      }
      else if (verb.startsWith("in_reply_to")) {
        formTitle = replyTitle;

        Form replyForm = new Form(formTitle);

        replyForm.append(new TextField("", "", 140, 0));

        replyForm.addCommand(backCmd);

        replyForm.addCommand(sendCmd);

        if ("true".equals(System.getProperty("supports.video.capture"))) {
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
      if (!(item instanceof MultiChoice)) {
        return false;
      }
      MultiChoice link = (MultiChoice)item;
      RequestItem account = App.getInstance().getPageStack().getCurrent();
      TextFlowBox current = account != null ? TextFlowLayout.getContent() : null;
      if ((account != null) && (current != null)) {
        closeTransientPage();
        enqueueRequest(new CommandRequest(link.getCommandId(), link.getKeys(), link.getValues()), -999, 0, false);
      }
    }
    return true;
  }

  private boolean openConversationLink(IdValue selection, int unused)
  {
    App app = App.getInstance();
    TextFlowLayout navigator = app.getNavigator();
    PageStack pages = app.getPageStack();

    RequestItem account = pages.getCurrent();
    TextFlowBox current = account != null ? TextFlowLayout.getContent() : null;

    boolean switched = false;

    if (account == null)
    {
      return false;
    }
    TextFlowBox target = (TextFlowBox)account.getChildren().getById(selection.pageId);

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

      App.getInstance().getBackHistory().push(account.getComponentId(), account.getType(), current.getComponentId(), App.getInstance().getPageScroll().getPosition(), currentList != null ? currentList.getScrollOffset() : -1, currentList != null ? currentList.getSelectedIndex() : -1, account.getRequest(), account.getTitle(), current.isTransient(), navigator.getSelectedIndex());

      showConversation(target, !current.isTransient(), -1);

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

  private void updateButtons(TextFlowBox conversation)
  {
    int state = player != null ? player.getState() : -1;

    ScreenStack queue = App.getInstance().getBackHistory();

    if (leftButton != null)
    {
      if (player == null)
      {
        leftButton.setText(leftLabel);

        boolean visible = queue.size() > 0;

        leftButton.setVisible(visible);

      }
      else if (!ended)
      {
        leftButton.setText(cancelLabel);
        leftButton.setVisible(true);
      }
      else {
        ItemSlot entry = queue.peek();
        int queuedAccount = entry != null ? entry.getDocumentId() : -1;
        RequestItem account = App.getInstance().getPageStack().getCurrent();
        int accountId = account != null ? account.getComponentId() : -1;

        leftButton.setText(leftLabel);

        boolean visible = (state == 6) && (queue.size() > 0) || ((queuedAccount == accountId) && (queuedAccount != -1));

        leftButton.setVisible(visible);
      }

    }

    RequestItem account = App.getInstance().getPageStack().getCurrent();
    TextFlowBox active = account != null ? account.getCurrentPage() : null;

    NamedEntry shortcut = null;
    if (conversation != null) {
      shortcut = (NamedEntry)conversation.getChildren().findByClass(NamedEntry.class);
    }

    if ((shortcut == null) && (active != null))
    {
      shortcut = (NamedEntry)active.getChildren().findByClass(NamedEntry.class);
    }

    boolean cancelling = leftButton.getText().equals(cancelLabel);

    if (shortcut != null)
    {
      centerButton.setText(shortcut.getLabel());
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
        centerButton.setText(centerLabel);

        TextFlowBox accountConversation = account != null ? account.getCurrentPage() : null;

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
      String label = leftButton.getText();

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

        RequestItem account = App.getInstance().getPageStack().getCurrent();
        if ((account == null) || (account.getType() == 0) || (account.getCurrentPage() == null) || (account.getCurrentPage().getChildren().size() == 0))
        {
          goBack(true);
        }
      }
    }
  }

  private void sendQueued()
  {
    TextFlowBox current = TextFlowLayout.getContent();
    RequestItem account = App.getInstance().getPageStack().getCurrent();

    try
    {
      ScreenStack queue = App.getInstance().getBackHistory();
      if (queue.size() <= 0) {
        goBack(false);
        return;
      }
      ItemSlot entry = queue.peek();
      SessionRequest request = entry.getRequest();
      if (request == null) {
        return;
      }
      if ((account != null) && (account.getComponentId() == entry.getDocumentId()))
      {
        ResultList currentList = null;
        ResultList targetList = null;

        if (current != null)
          currentList = current.getOwner();
        TextFlowBox target = (TextFlowBox)
          account.getChildren().getById(entry.getPageId());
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
          showConversation(target, (current == null) || (!current.isTransient()), entry.getSelectedLink());

          queue.pop();
        }

      }
      else if ((player == null) || (!player.isActive()))
      {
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

          drainQueue();
          enqueueRequest(request, entry.getPageId(), entry.getScrollPosition(), true);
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
    TextFlowBox current = TextFlowLayout.getContent();
    if ((current != null) && (current.isTransient())) {
      drainQueue();
      sendQueued();
    }
  }

  private static void drainQueue()
  {
    ScreenStack queue = App.getInstance().getBackHistory();
    ItemSlot entry = queue.peek();

    while ((queue.size() > 0) && (entry != null) && (entry.isTransient()))
    {
      queue.pop();

      entry = queue.peek();
    }
  }

  private void enqueueRequest(SessionRequest request, int conversationId, int position, boolean replace)
  {
    App.getInstance().start(request, conversationId, position, replace);

    ScreenStack queue = App.getInstance().getBackHistory();

    int skipped = 0;
    while ((queue.size() > 0) && (queue.peek().isTransient())) {
      handleBack();
      skipped++;
    }
    if ((queue.size() > 0) && (skipped > 0)) {
      handleBack();
    }
  }

  private void goBack(boolean exitAllowed)
  {
    App.getInstance().getImageCache().clear();

    ScreenStack queue = App.getInstance().getBackHistory();

    if (queue != null) {
      queue.clear();
    }
    if (player != null) {
      player.cancel();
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

  private void showError(String message)
  {
    ScreenStack queue = App.getInstance().getBackHistory();

    while ((queue.size() > 0) && (queue.peek().getDocumentType() == 1)) {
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

    String[] lines = HttpPost.split(message, "\n");

    RequestItem errorAccount = new RequestItem(305419896, null, "", (byte)1);

    TextFlowBox errorPage = new TextFlowBox(0, "Error!", false, true);
    errorPage.setContentHeight(1);

    addItem(errorAccount, errorPage);

    ResultItem header = new ResultItem(errorText, 0, 0, (byte)2);
    TextLineMetrics headerLayout = header.getLineMetrics();
    TextFont headerFont = ServiceLocator.getPainter().loadFont((byte)2, (byte)2);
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

    networkTask.clear();

    PageStack pages = App.getInstance().getPageStack();

    pages.clearPages();
    pages.push(errorAccount);
    pages.setCurrent(errorAccount);

    App.getInstance().getPageScroll().seek(0);
    showConversation(errorPage, true, -1);
  }

  private static void addItem(ScreenOwner container, ItemTypes component)
  {
    if ((container instanceof TextFlowBox) && (ItemTypes.isDisplayItem(component))) {
      ((TextFlowBox)container).bumpRevision();
    }

    ((ObjectList)container.getChildren()).add(component);
  }

  public final void update()
  {
  }

  private void layoutButtons(int width, int height)
  {
    font = ServiceLocator.getPainter().loadFont((byte)0, (byte)1);

    int fontHeight = font.getHeight();
    int centerWidth = font.stringWidth(centerButton.getText());
    int leftWidth = font.stringWidth(leftButton.getText());
    int rightWidth = font.stringWidth(rightButton.getText());
    int buttonHeight = font.getHeight();

    int barOffset = topBar.getHeight() / 2 + fontHeight / 2;
    int leftX = width - leftWidth - barOffset / 4;
    int buttonY = height - barOffset;
    int centerX = barOffset / 4;
    int rightY = buttonY;
    int rightX = width / 2 - rightWidth / 2;

    centerButton.getTarget().setCorners(centerX, buttonY, centerX + centerWidth - 1, buttonY + buttonHeight - 1);

    leftButton.getTarget().setCorners(leftX, buttonY, leftX + leftWidth - 1, buttonY + buttonHeight - 1);

    rightButton.getTarget().setCorners(rightX, rightY, rightX + rightWidth - 1, rightY + buttonHeight - 1);

    centerButton.updateBounds();
    leftButton.updateBounds();
    rightButton.updateBounds();
  }

  private void setupButtons(boolean reuse)
  {
    LayerManager screens = App.getInstance().getLayerManager();
    Canvas2 graphics = ServiceLocator.getPainter();
    font = graphics.loadFont((byte)0, (byte)1);

    setStatus(pageTexts[pageRow][frameIndex]);

    if (reuse) {
      Vector widgets = screens.getWidgets();

      for (int index = 0; index < widgets.size(); index++) {
        Widget widget = (Widget)widgets.elementAt(index);
        if (widget.getOwner() != this) {
          widget.setOwner(this);
        }

        if ((widget instanceof InputField)) {
          InputField button = (InputField)widget;

          if ((button.getId() == 30) && (button.getKeyCode() == 18))
          {
            leftButton = button;
          }
          else if ((button.getId() == 20) && (button.getKeyCode() == 17))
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
      leftButton = new InputField(30, 18, this, leftLabel, textColor, font, 0, 0, 0, 0, 1);

      centerButton = new InputField(20, 17, this, centerLabel, textColor, font, 0, 0, 0, 0, 0);

      rightButton = new InputField(35, 16, this, okText, textColor, font, 0, 0, 0, 0, 0);

      screens.addLayer(leftButton, false);
      screens.addLayer(centerButton, false);
      screens.addLayer(rightButton, false);

      centerButton.setVisible(false);
      rightButton.setEnabled(false);
      rightButton.setVisible(false);
    }

    layoutButtons(graphics.getWidth(), graphics.getHeight());
  }

  private Image captureSnapshot()
  {
    Canvas2 graphics = ServiceLocator.getPainter();

    try {
      snapshotBytes = camera.getVideoControl().getSnapshot("encoding=jpeg");
      closeCamera();
      int width = graphics.getWidth();

      Image localImage = Image.createImage(snapshotBytes, 0, snapshotBytes.length);

      int imageWidth = localImage.getWidth();

      int scaledHeight = width * localImage.getHeight() / imageWidth;
      int needed = scaledHeight * width * 4;

      long memory = ServiceLocator.getDeviceInfo().getFreeMemory();
      long budget = memory * 8L / 10L;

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
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }

      if ((((TextField)form.get(0)).size() == 0) && (attachedImage == null))
      {
        Alert a = new Alert(emptyTitle, emptyText, null, AlertType.INFO);
        a.setCommandListener(this);
        a.addCommand(okCmd);
        a.setTimeout(-2);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }

      OutgoingTweet tweet = null;

      String text = ((TextField)form.get(0)).getString();

      if (d.getTitle().equals(tweetTitle)) {
        tweet = new OutgoingTweet(text, "tweet", attachedImage, "false");
      }
      else if (d.getTitle().equals(HttpPost.replaceAll(dmTitle, "%u", dmRecipient))) {
        tweet = new OutgoingTweet(text, "directMessage " + dmRecipient, attachedImage, "false");
      }
      else if (d.getTitle().equals(HttpPost.replaceAll(replyTitle, "%u", replyUser))) {
        tweet = new OutgoingTweet(text, "in_reply_to " + replyId, attachedImage, "false");
      }

      attachedImage = null;

      Canvas2 graphics = ServiceLocator.getPainter();
      graphics.getHeight();

      topBar.getHeight();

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
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(f);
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
      attachedImage = null;
      restoreScreen();
    }
    else if (c == keepEditingCmd) {
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
    }
    else if (c == okCmd) {
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(form);
    }
    else if (c == followOkCmd) {
      Display.getDisplay(MidletContext.getMidlet()).setCurrent(MidletContext.getMidlet().controller);

      Canvas2 graphics = ServiceLocator.getPainter();
      graphics.setFullScreenMode(true);
      App.getInstance().markDirty();

      ResultList list = TextFlowLayout.getContent().getOwner();

      if (list != null) {
        list.refreshView();
      }

      ServiceLocator.getDeviceInfo().openUrl(followTarget, followFlag);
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
        a.setTimeout(-2);
        Display.getDisplay(MidletContext.getMidlet()).setCurrent(a);
        return;
      }
      photoForm.append(snapshot);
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
