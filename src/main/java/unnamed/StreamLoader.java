/*
 * Downloads a server response on its own thread and turns it into item objects. The constructor
 * starts the thread. run posts the request body over HTTP, reads tagged binary records, builds one
 * object per record with the private readers, and offers each to a shared RingQueue for a consumer
 * to take. Callers poll progress through an integer state via getState, isActive and
 * getErrorMessage, while cancel, pause and resume change that state as run works. Every exit from
 * run ends in release, which drops the queue, request, buffer and connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

public final class StreamLoader implements Runnable {
    /**
     * Values set in this class are: 1 after construction, 2 once the reply is OK, 3 after a tag-36
     * record, 8 while blocked on a tag read, 5 paused, 4 after the end marker, 6 on any failure
     * and 7 after cancel.
     */
    private int state;
    /**
     * Holds the state to restore on resume; run also rewrites it when a pause lands during a
     * blocking tag read.
     */
    private int savedState;
    /**
     * Set by cancel so that read errors caused by closing the connection are not reported as
     * failures.
     */
    private boolean cancelled;
    private SessionRequest request;
    private RingQueue queue;
    private HttpPost response;
    /**
     * Chunk buffer shared by readString, readByteArray and skipFully; no single read asks for more
     * than its 1024 bytes.
     */
    private byte[] buffer;
    private Thread thread;
    private String errorMessage;
    private DataInputStream input;

    public StreamLoader(final SessionRequest request, final RingQueue queue) {
        this.state = 0;
        this.savedState = 0;
        this.cancelled = false;
        this.buffer = new byte[1024];
        this.errorMessage = "";

        // Both states start at 1, and every field run needs is assigned before the thread is
        // created and started; priority 3 is below Thread.NORM_PRIORITY.
        this.savedState = 1;
        this.state = 1;
        this.request = request;
        this.queue = queue;
        (this.thread = new Thread(this)).setPriority(3);
        this.thread.start();
    }

    public final int getState() {
        return this.state;
    }

    /**
     * True for states 1, 2, 3 and 5. States 4, 6 and 7 give false, and so does 8, which run holds
     * during each blocking tag read.
     */
    public final boolean isActive() {
        return this.state == 1 || this.state == 2 || this.state == 3 || this.state == 5;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Closing the connection can unblock a read in run. A failed close leaves state 6; otherwise
     * the state becomes 7, and release then drops every reference. run's handlers check cancelled
     * and states 6 and 7, so the errors this provokes do not overwrite the state or message.
     */
    public final void cancel() {
        this.cancelled = true;

        try {
            if (this.response != null) {
                this.response.close();
            }
        } catch (final Throwable t) {
            this.state = 6;
        }
        if (this.state != 6) {
            this.state = 7;
        }
        this.release();
    }

    /**
     * Called both from cancel and from run's finally block, so it can run twice; the null check on
     * response and the ignored close failure let a second call pass.
     */
    public final void release() {
        this.queue = null;
        this.request = null;
        this.buffer = null;

        try {
            if (this.response != null) {
                this.response.close();
            }
            this.response = null;
            this.input = null;
        } catch (final Throwable t) {
        }
        this.thread = null;
    }

    /**
     * A failed loader (6) is left alone; otherwise the current state is remembered and 5 is
     * reported. Only the reported state changes: the read loop keeps reading and delivering.
     */
    public final void pause() {
        if (this.state == 6) {
            return;
        }
        this.savedState = this.state;
        this.state = 5;
    }

    /**
     * Acts only when paused, restoring the state pause remembered or the pre-read state that run
     * put there; in any other state the call does nothing.
     */
    public final void resume() {
        if (this.state != 5) {
            return;
        }
        this.state = this.savedState;
    }

    @Override
    public final void run() {
        try {
            // A cancel that arrives before the thread gets here leaves state 7, and nothing is
            // sent.
            if (this.state == 7) {
                this.thread = null;
                return;
            }
            final String setting = AppConfig.getSetting("server");
            String url;

            // A server given as a bare address (digits, dots and colons) is reached through localhost
            boolean numericHost = false;
            // The check applies only on the WTK emulator. An empty setting passes the loop
            // unchanged and also maps to localhost.
            if (ServiceLocator.getDeviceInfo().getWtkEmulator()) {
                numericHost = true;
                for (int i = 0; i < setting.length(); ++i) {
                    final char character = setting.charAt(i);
                    if (!Character.isDigit(character) && character != '.' && character != ':') {
                        numericHost = false;
                        break;
                    }
                }
            }
            if (numericHost) {
                String port = "";
                final int index = setting.indexOf(":");
                if (index != -1) {
                    port = (index < setting.length() - 1) ? setting.substring(index + 1) : "";
                }
                if (port.length() > 0) {
                    url = ("http://localhost" + ":" + port);
                } else {
                    url = "http://localhost";
                }
            } else {
                // Any other setting, including every setting off the emulator, follows the scheme
                // unchanged.
                url = new StringBuffer("http://").append(setting).toString();
            }
            // The request body is built here on this thread; the HttpPost is kept in response so
            // cancel and release can close it.
            this.response = ServiceLocator.getHttp().createPost(url, this.request.buildBody());
            // A non-200 reply fails with the server's message, each #CR# turned into a line break;
            // the finally block still releases everything.
            if (this.response.getResponseCode() != HttpConnection.HTTP_OK) {
                this.errorMessage = HttpPost.replaceAll(this.response.getResponseMessage(), "#CR#", "\n");
                this.state = 6;
                return;
            }
            this.state = 2;
            this.input = this.response.getInputStream();
            // Reads tagged records until an end marker (42) or an error marker (44)
            int result = 0;
            do {
                final DataInputStream in = this.input;
                final int previousState = this.state;
                // waiting for the next record (8), unless paused; a cancel or pause meanwhile stays
                if (previousState != 5) {
                    this.state = 8;
                }
                final int code = in.read();
                // If nothing touched state during the read, the previous value returns. If pause
                // ran meanwhile, it saved 8, so the pre-read value goes into savedState instead:
                // state 2, the read sets 8, pause saves 8 and sets 5, the read ends, savedState
                // becomes 2, and resume later gives 2. A 7 or 6 from cancel is left as it is.
                if (this.state == 8) {
                    this.state = previousState;
                } else if (this.savedState == 8) {
                    this.savedState = previousState;
                }
                // A stream that ends before the end or error marker counts as an error:
                // EOFException is an IOException and takes that handler below.
                if (code == -1) {
                    throw new EOFException("End of input stream reached!");
                }
                // Only the low byte counts as the tag. Tags with no case go to default, which
                // consumes just the tag byte and reads on.
                final byte tag = (byte) code;
                switch (tag) {
                    case 41: {
                        this.deliver(new DefaultRequest());
                        continue;
                    }
                    case 40: {
                        this.deliver(new EmptyScreen());
                        continue;
                    }
                    case 43: {
                        this.deliver(new NullEvent());
                        continue;
                    }
                    // The ReturnEvent is queued first; setting result then stops the loop, and
                    // state becomes 4 below.
                    case 42: {
                        this.deliver(new ReturnEvent());
                        result = 1;
                        continue;
                    }
                    // Fields arrive as string, int, int, flag byte, flag byte; the second flag
                    // read is passed to TextEntry ahead of the first.
                    case 21: {
                        final String text = this.readString();
                        final int first = in.readInt();
                        final int second = in.readInt();
                        final boolean firstFlag = in.read() != 0;
                        final boolean secondFlag = in.read() != 0;
                        this.deliver(new TextEntry(first, second, text, secondFlag, firstFlag));
                        continue;
                    }
                    case 37: {
                        this.deliver(new NamedValue(this.readString()));
                        continue;
                    }
                    case 36: {
                        final int id = in.readInt();
                        final String text = this.readString();
                        // The item keeps this loader's request. State 3 is set before it is queued
                        // and then serves as the pre-read state for the reads that follow.
                        final RequestItem requestItem = new RequestItem(id, this.request, text, (byte) 2);
                        this.state = 3;
                        this.deliver(requestItem);
                        continue;
                    }
                    case 38: {
                        this.deliver(this.readTheme());
                        continue;
                    }
                    // A menu item record has a layout id, then an optional container, an optional
                    // icon preceded by one ignored byte, an optional background colour (-1 when
                    // absent), two booleans and a line count. A sub-tag picks the container
                    // reader; sub-tags 6 to 15 use the same readers as the top-level tags, and any
                    // other sub-tag leaves the container null.
                    case 18: {
                        final int layoutId = in.readInt();
                        ItemTypes containerData = null;
                        if (in.readBoolean()) {
                            switch ((byte) in.read()) {
                                case 6: {
                                    containerData = this.readStringEntry();
                                    break;
                                }
                                case 7: {
                                    containerData = this.readLabeledFlag();
                                    break;
                                }
                                case 8: {
                                    containerData = this.readTripleEntry();
                                    break;
                                }
                                case 9: {
                                    containerData = this.readSingleString();
                                    break;
                                }
                                case 10: {
                                    containerData = this.readStringPairEntry();
                                    break;
                                }
                                case 11: {
                                    containerData = new EmptyEntry();
                                    break;
                                }
                                case 12: {
                                    containerData = this.readNamedEntry();
                                    break;
                                }
                                case 13: {
                                    containerData = new PlaceholderForm();
                                    break;
                                }
                                case 14: {
                                    containerData = this.readPairEntry();
                                    break;
                                }
                                case 15: {
                                    containerData = this.readArrayEntry();
                                    break;
                                }
                            }
                        }
                        Icon icon = null;
                        if (in.readBoolean()) {
                            in.read();
                            icon = this.readIcon();
                        }
                        final boolean hasBackground = in.readBoolean();
                        int backgroundColor = -1;
                        if (hasBackground) {
                            backgroundColor = in.readInt();
                        }
                        final boolean focusable = in.readBoolean();
                        final boolean selectable = in.readBoolean();
                        final int maxLines = in.readInt();
                        // The container is cast to BaseContainer; a container of another type
                        // makes the cast throw, and the Exception handler fails the load.
                        this.deliver(new MenuItem(layoutId, (BaseContainer) containerData, icon, maxLines, hasBackground, backgroundColor, focusable, selectable));
                        continue;
                    }
                    // The icon layout matches tag 18, but the icon and index presence are single
                    // bytes where any nonzero value means true; index stays -1 when absent.
                    case 19: {
                        final int frameIndex = in.readInt();
                        Icon icon = null;
                        if (in.read() != 0) {
                            in.read();
                            icon = this.readIcon();
                        }
                        final boolean hasIndex = in.read() != 0;
                        int index = -1;
                        if (hasIndex) {
                            index = in.readInt();
                        }
                        this.deliver(new ClearLineBreak(frameIndex, hasIndex, index, icon));
                        continue;
                    }
                    // Records that yield no item are still read field by field so the next tag
                    // starts at the right byte; deliver(null) queues nothing.
                    case 24: {
                        this.readString();
                        in.readInt();
                        in.read();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 11: {
                        this.deliver(new EmptyEntry());
                        continue;
                    }
                    // The error marker's text is queued as a TextValue, and setting result stops
                    // the loop with state 6 below.
                    case 44: {
                        this.deliver(new TextValue(this.readString()));
                        result = -1;
                        continue;
                    }
                    case 6: {
                        this.deliver(this.readStringEntry());
                        continue;
                    }
                    case 7: {
                        this.deliver(this.readLabeledFlag());
                        continue;
                    }
                    case 8: {
                        this.deliver(this.readTripleEntry());
                        continue;
                    }
                    case 23: {
                        this.readString();
                        this.deliver(null);
                        continue;
                    }
                    case 20: {
                        in.readInt();
                        this.readString();
                        this.readString();
                        this.deliver(null);
                        continue;
                    }
                    case 9: {
                        this.deliver(this.readSingleString());
                        continue;
                    }
                    case 10: {
                        this.deliver(this.readStringPairEntry());
                        continue;
                    }
                    case 12: {
                        this.deliver(this.readNamedEntry());
                        continue;
                    }
                    case 13: {
                        this.deliver(new PlaceholderForm());
                        continue;
                    }
                    case 1: {
                        this.deliver(new PlaceholderScreen());
                        continue;
                    }
                    case 14: {
                        this.deliver(this.readPairEntry());
                        continue;
                    }
                    case 15: {
                        this.deliver(this.readArrayEntry());
                        continue;
                    }
                    case 26: {
                        this.readString();
                        this.readString();
                        in.read();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    // Tag 16 carries one flag byte; tag 17 has no payload and builds the same
                    // panel with both flags false.
                    case 16: {
                        final boolean flag = in.read() != 0;
                        this.deliver(new FlaggedPanel(true, flag));
                        continue;
                    }
                    case 17: {
                        this.deliver(new FlaggedPanel(false, false));
                        continue;
                    }
                    case 30: {
                        this.readString();
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 3: {
                        final int first = in.readInt();
                        final int second = in.readInt();
                        this.deliver(new GridPoint(first, second));
                        continue;
                    }
                    case 2: {
                        this.deliver(new IndexedItem(in.readInt()));
                        continue;
                    }
                    // The id is followed by length-prefixed bytes that the painter decodes; bytes
                    // skipped for lack of memory come back as null, so nothing is queued.
                    case 5: {
                        final int id = in.readInt();
                        final byte[] byteArray = this.readByteArray();
                        this.deliver(byteArray != null
                                ? new ItemEntry(id, ServiceLocator.getPainter().decodeImage(byteArray)) : null);
                        continue;
                    }
                    case 4: {
                        this.deliver(this.readIcon());
                        continue;
                    }
                    // Only the text and one style byte come from the stream; the two ints passed
                    // with them are fixed.
                    case 0: {
                        final String text = this.readString();
                        final byte style = (byte) in.read();
                        this.deliver(new ResultItem(text, 16777215, 0, style));
                        continue;
                    }
                    // As with tag 24, only the payload is consumed here and in the null-delivering
                    // cases below.
                    case 22: {
                        this.readString();
                        this.deliver(null);
                        continue;
                    }
                    case 25: {
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 27: {
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 28: {
                        this.readString();
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 29: {
                        in.readInt();
                        this.readString();
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 31: {
                        this.readString();
                        this.readString();
                        in.read();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 32: {
                        this.readString();
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 33: {
                        this.readString();
                        this.deliver(null);
                        continue;
                    }
                    case 34: {
                        this.readString();
                        this.readString();
                        in.read();
                        this.deliver(null);
                        continue;
                    }
                    case 35: {
                        // The id, text and two flag bytes are passed in the order they are read.
                        final int id = in.readInt();
                        final String text = this.readString();
                        final boolean firstFlag = in.read() != 0;
                        final boolean secondFlag = in.read() != 0;
                        this.deliver(new TextFlowBox(id, text, firstFlag, secondFlag));
                        continue;
                    }
                    case 39: {
                        this.deliver(new ResetEvent());
                        continue;
                    }
                    default:
                        continue;

                }
            } while (result == 0);

            // result is -1 only after the error marker; the end marker leads to 4.
            if (result == -1) {
                this.state = 6;
            }
            else {
                this.state = 4;
            }
        }
        catch (SecurityException ex) {

            // A loader already cancelled or failed keeps its state and message. Otherwise the
            // message is localized for Spanish and English, and any other language gets the
            // exception text.
            if (this.state == 7 || this.state == 6) {
                return;
            }

            if ("es".equals(App.getInstance().getLanguage())) {
                this.errorMessage = "Permiso denegado para conexi\u00f3n a internet";
            }
            else {
                if ("en".equals(App.getInstance().getLanguage())) {
                    this.errorMessage = "Permission denied for internet connection";
                }
                else {
                    this.errorMessage = ex.toString();
                }
            }

            this.state = 6;
        }
        catch (ConnectionNotFoundException ex2) {

            // ConnectionNotFoundException is an IOException, so this handler must come before the
            // IOException one to give its own message.
            if (this.state == 7 || this.state == 6) {
                return;
            }

            if ("es".equals(App.getInstance().getLanguage())) {
                this.errorMessage = "Imposible conectar a internet";
            }
            else {
                if ("en".equals(App.getInstance().getLanguage())) {
                    this.errorMessage = "Unable to connect to the internet";
                }
                else {
                    this.errorMessage = ex2.toString();
                }
            }

            this.state = 6;
            ex2.printStackTrace();
        }
        catch (IOException ex3) {

            // Closing the connection in cancel can make the blocked read throw; the cancelled
            // check keeps that from being reported.
            if (this.state == 7 || this.state == 6 || this.cancelled) {
                return;
            }

            if ("es".equals(App.getInstance().getLanguage())) {
                this.errorMessage = "Error en la conexi\u00f3n. Por favor intentelo de nuevo";
            }
            else {
                if ("en".equals(App.getInstance().getLanguage())) {
                    this.errorMessage = "Error in the connection. Please try again";
                }
                else {
                    this.errorMessage = ex3.toString();
                }
            }

            System.err.println(new StringBuffer(" e.toString () : ").append(ex3.toString()).toString());
            this.state = 6;
            ex3.printStackTrace();
        }
        catch (Exception ex4) {

            // Runtime failures end here, such as a null queue after release; a cancelled loader
            // again keeps its state.
            if (this.state == 7 || this.state == 6 || this.cancelled) {
                return;
            }

            this.errorMessage = ex4.toString();
            this.state = 6;
            ex4.printStackTrace();
        }
        catch (Throwable ex5) {
            // Errors such as OutOfMemoryError arrive here whatever the state: the loader fails and
            // the application's image cache is cleared.
            this.state = 6;
            App.getInstance().getImageCache().clear();
            ex5.printStackTrace();
        }
        finally {
            // Runs after every exit, including the early returns in the handlers above.
            this.release();
        }

    }

    /**
     * Reads in a fixed order: the font size (an int kept as a byte), start and end, then three
     * counted arrays of styles (two ints each), layouts (one int) and frames (twelve ints). Each
     * count goes through readLength at 4 bytes per element, and the field order in the frame loop
     * must match the stream.
     */
    private ItemTypes readTheme() throws IOException {
        final Theme theme = new Theme();
        theme.config = theme.newConfig();
        theme.config.fontSize = (byte) this.input.readInt();
        theme.config.start = this.input.readInt();
        theme.config.end = this.input.readInt();
        final int styleCount = this.readLength(4);
        theme.styles = new Dimension2[styleCount];
        for (int i = 0; i < styleCount; ++i) {
            theme.styles[i] = theme.newStyle();
            theme.styles[i].widthPercent = this.input.readInt();
            theme.styles[i].height = this.input.readInt();
        }
        final int layoutCount = this.readLength(4);
        theme.layouts = new RowLayout[layoutCount];
        for (int j = 0; j < layoutCount; ++j) {
            theme.layouts[j] = theme.newLayout();
            theme.layouts[j].indentPercent = this.input.readInt();
        }
        final int frameCount = this.readLength(4);
        theme.frames = new BlockStyle[frameCount];
        for (int k = 0; k < frameCount; ++k) {
            final BlockStyle frame = theme.newFrame();
            theme.frames[k] = frame;
            frame.iconAlign = this.input.readInt();
            frame.marginLeft = this.input.readInt();
            frame.marginTop = this.input.readInt();
            frame.marginRight = this.input.readInt();
            frame.marginBottom = this.input.readInt();
            frame.borderColor = this.input.readInt();
            frame.iconGap = this.input.readInt();
            frame.borderWidth = this.input.readInt();
            frame.paddingLeft = this.input.readInt();
            frame.paddingTop = this.input.readInt();
            frame.paddingRight = this.input.readInt();
            frame.paddingBottom = this.input.readInt();
        }
        return theme;
    }

    private ItemTypes readLabeledFlag() throws IOException {
        return new LabeledFlag(this.readString(), this.input.read() != 0);
    }

    private ItemTypes readStringEntry() throws IOException {
        return new LabelEntry(this.readString());
    }

    /**
     * Java evaluates arguments left to right, so the three ints fill IdValue in stream order; the
     * same holds for every reader here that reads inside an argument list.
     */
    private ItemTypes readTripleEntry() throws IOException {
        return new IdValueEntry(new IdValue(this.input.readInt(), this.input.readInt(), this.input.readInt()));
    }

    private ItemTypes readPairEntry() throws IOException {
        return new NamedPair(this.readString(), this.readString());
    }

    /**
     * The count is a signed short checked at 8 bytes per element, so a negative value fails. The
     * pairs then arrive interleaved as key, value, key, value.
     */
    private ItemTypes readArrayEntry() throws IOException {
        final String title = this.readString();
        final String[] keys = new String[this.checkLength(this.input.readShort(), 8)];
        final String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = this.readString();
            values[i] = this.readString();
        }
        return new MultiChoice(title, keys, values);
    }

    private ItemTypes readNamedEntry() throws IOException {
        // Reads a string and an int, then three ints for the IdValue.
        return new NamedEntry(this.readString(), this.input.readInt(), new IdValue(this.input.readInt(), this.input.readInt(), this.input.readInt()));
    }

    private ItemTypes readSingleString() throws IOException {
        return new TextValue2(this.readString());
    }

    private ItemTypes readStringPairEntry() throws IOException {
        return new StringPair(this.readString(), this.readString());
    }

    private Icon readIcon() throws IOException {
        // Three ints, a single byte and a fourth int, in that order.
        return new Icon(this.input.readInt(), this.input.readInt(), this.input.readInt(), (byte) this.input.read(), this.input.readInt());
    }

    private int readLength(final int bytesPerElement) throws IOException {
        // Reads a 4-byte count and validates it with checkLength.
        return this.checkLength(this.input.readInt(), bytesPerElement);
    }

    private int checkLength(final int length, final int bytesPerElement) throws IOException {
        // Rejects negative counts and any count whose byte estimate reaches free memory. The long
        // product cannot overflow: 600,000,000 elements at 4 bytes is 2,400,000,000, past int
        // range but still compared correctly.
        if (length < 0 || (long) length * bytesPerElement >= ServiceLocator.getDeviceInfo().getFreeMemory()) {
            throw new IOException("Invalid length in input stream: " + length);
        }
        return length;
    }

    /**
     * Fills an array of the checked length in chunks of at most 1024 through buffer, because each
     * read may return fewer bytes than asked; 2500 bytes take at least three reads (1024, 1024,
     * 452). A zero length reads nothing and decodes an empty array. The loop's own update
     * subtracts 0, so only the body counts the bytes down.
     */
    private String readString() throws IOException {
        final int length = this.readLength(1);
        int offset = 0;
        final byte[] bytes = new byte[length];
        for (int remaining = length; remaining > 0; remaining -= 0) {
            final int read;
            if ((read = this.input.read(this.buffer, 0, Math.min(remaining, 1024))) == -1) {
                throw new EOFException("End of input stream reached!");
            }
            ServiceLocator.getDeviceInfo().copyBytes(this.buffer, 0, bytes, offset, read);
            remaining -= read;
            offset += read;
        }
        return HttpPost.decodeUtf8(bytes, 0, bytes.length);
    }

    private byte[] readByteArray() throws IOException {
        // This length is checked here against five times its value instead of through checkLength.
        // Data too large is consumed rather than rejected, so the stream stays aligned.
        int remaining = this.input.readInt();
        if (remaining < 0) {
            throw new IOException("Invalid length in input stream: " + remaining);
        }

        // Data too large for the available memory is skipped
        if ((long) remaining * 5 >= ServiceLocator.getDeviceInfo().getFreeMemory()) {
            this.skipFully(remaining);
            return null;
        }
        try {
            int offset = 0;
            final byte[] byteArray = new byte[remaining];
            while (remaining > 0) {
                final int read;
                if ((read = this.input.read(this.buffer, 0, Math.min(remaining, 1024))) == -1) {
                    throw new EOFException("End of input stream reached!");
                }
                ServiceLocator.getDeviceInfo().copyBytes(this.buffer, 0, byteArray, offset, read);
                remaining -= read;
                offset += read;
            }
            return byteArray;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // If allocating or copying runs out of memory, the image cache is cleared, a
            // collection is requested, and the bytes not yet read (remaining) are skipped so the
            // next tag starts in place.
            App.getInstance().getImageCache().clear();
            ServiceLocator.getDeviceInfo().collectGarbage();
            this.skipFully(remaining);
            return null;
        }
    }

    // Skips the bytes by reading them through: one skip() may skip fewer than asked
    private void skipFully(int remaining) throws IOException {
        // Throws EOFException if the stream ends before the count is used up.
        while (remaining > 0) {
            final int read;
            if ((read = this.input.read(this.buffer, 0, Math.min(remaining, 1024))) == -1) {
                throw new EOFException("End of input stream reached!");
            }
            remaining -= read;
        }
    }

    /**
     * Polls every 10 ms while the queue is full, ignoring interrupts, so this thread blocks until
     * the queue has room again.
     */
    private void waitForRoom() {
        while (this.queue.isFull()) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {
            }
        }
    }

    /**
     * null is how a record with nothing to show reports itself, and it never reaches the queue;
     * any other object waits for room and is then offered.
     */
    private void deliver(final Object o) {
        if (o == null) {
            return;
        }
        this.waitForRoom();
        this.waitForRoom();
        this.queue.offer(o);
    }
}
