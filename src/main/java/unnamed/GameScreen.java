/*
 * Full-screen canvas that hands the platform's input and lifecycle callbacks to the App singleton,
 * which then handles them on its own game thread. The callbacks for keys, pointer, show/hide,
 * resize and commands only append event objects to Vectors, each under that Vector's lock. run()
 * empties the queues in a fixed order: input, then lifecycle, then size, then commands. It then
 * calls App update and paint, and flushes to the screen only when paint reports a change. The
 * constructor detects a platform code and derives the soft, clear and special keys from it;
 * mapKeyCode uses these to turn raw key codes into the app's own codes. start() then binds the
 * graphics and launches the single game thread.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
	/**
	 * Shared marker instances for the lifecycle queue. run() compares entries by identity, so only
	 * these exact objects trigger a pause or resume.
	 */
	private static Integer EVENT_PAUSE;
	private static Integer EVENT_RESUME;
	private Thread thread = null;
	private long lastTime;
	/**
	 * Set to 1 while paused; run() then idles in 200 ms sleeps until a lifecycle event is queued.
	 */
	private int paused = 0;
	/**
	 * Millisecond accumulator that returns to zero once it reaches 1000.
	 */
	private long elapsedMs;
	/**
	 * False until the first frame, so that frame uses a delta of 1 ms instead of subtracting an
	 * unset lastTime.
	 */
	private boolean started = false;
	private MIDlet midlet;
	/**
	 * Position of the last press, used as the start point of every later drag event.
	 */
	private int pointerX, pointerY;
	/**
	 * Callback threads fill each queue and run() empties it. The Vector itself is the lock on both
	 * sides.
	 */
	private Vector inputQueue = new Vector();
	private Vector commandQueue = new Vector();
	private Vector lifecycleQueue = new Vector();
	private Vector sizeQueue = new Vector();
	private int platform;
	/**
	 * Raw key codes that mapKeyCode turns into the app codes 17, 18, 19 and 20.
	 */
	private int softKeyLeft, softKeyRight, clearKey, specialKey;
	/**
	 * True when no digit key maps to a game action; mapKeyCode then treats incoming key codes as
	 * character codes.
	 */
	private boolean unicodeKeys;
	/**
	 * Looks up the Integer that commandAction queues for a Command; a Command with no entry gives
	 * null.
	 */
	private Hashtable commandMap = new Hashtable();


	static {
		EVENT_PAUSE = new Integer(0);
		EVENT_RESUME = new Integer(1);
	}

	/** Creates a new instance of GameScreen */
	public GameScreen(MIDlet midlet)
	{
		// Passing false keeps the normal keyPressed/keyReleased callbacks, which feed the input
		// queue.
		super(false);
		setCommandListener(this);
		setFullScreenMode(true);
		// The raised priority applies to the calling thread, not to the game thread that start()
		// creates later.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		this.midlet = midlet;
		Display.getDisplay(this.midlet).setCurrent(this);
		// The platform code must be set before the key detectors run, because each of them
		// switches on it.
		this.platform = this.detectPlatform();
		this.softKeyLeft = this.detectLeftSoftKey();
		this.softKeyRight = this.detectRightSoftKey();
		this.clearKey = this.detectClearKey();
		// Only platform code 3 gets a special key of -11; every other platform stores 0.
		this.specialKey = (this.platform == 3 ? -11 : 0);
		// Example: if getGameAction(KEY_NUM2) returns UP, the flag is false and digit keys go
		// through the numeric table in mapKeyCode.
		this.unicodeKeys = (this.getGameAction(KEY_NUM0) == 0 &&
			this.getGameAction(KEY_NUM1) == 0 &&
			this.getGameAction(KEY_NUM2) == 0 &&
			this.getGameAction(KEY_NUM3) == 0 &&
			this.getGameAction(KEY_NUM4) == 0 &&
			this.getGameAction(KEY_NUM5) == 0 &&
			this.getGameAction(KEY_NUM6) == 0 &&
			this.getGameAction(KEY_NUM7) == 0 &&
			this.getGameAction(KEY_NUM8) == 0 &&
			this.getGameAction(KEY_NUM9) == 0);
	}

	public final void start()
	{
		// The shared painter must be a GameGraphics. It receives this canvas's off-screen Graphics
		// before the first frame is drawn.
		GameGraphics g = (GameGraphics)ServiceLocator.getPainter();
		g.setGraphics(this.getGraphics());
		// Calling start again reuses the running thread and only clears the pause flag.
		if(this.thread == null)
		{
			this.thread = new Thread(this);
			this.thread.start();
		}
		this.paused = 0;
	}

	/**
	 * Loops until a Throwable escapes; the Throwable is printed and the thread ends, since there
	 * is no other exit.
	 */
	public final void run()
	{
		App manager = App.getInstance();
		try
		{
			while(true)
			{
				// A paused loop still checks the lifecycle queue, so a resume queued by showNotify
				// wakes it within about 200 ms.
				if(this.paused == 1 && this.lifecycleQueue.size() == 0)
				{
					try
					{
						Thread.sleep(200);
					}
					catch(InterruptedException interruptedexception) {}
					continue;
				}
				long now = ServiceLocator.getDeviceInfo().getTimeMillis();
				// Example: frames at 1000 and 1016 ms give dt = 16; the very first frame always
				// gives dt = 1.
				long dt = this.started ? (now - this.lastTime) : 1L;
				this.lastTime = now;
				this.started = true;
				this.elapsedMs += dt;
				// The accumulator is set to 0 rather than reduced by 1000, so any amount past 1000
				// is dropped.
				if(this.elapsedMs >= 1000L)
				{
					this.elapsedMs = 0L;
				}
				// Events are dispatched while the lock is held, so new callbacks wait until the
				// batch is done and removeAllElements cannot drop an unhandled event.
				synchronized(this.inputQueue)
				{
					int count = this.inputQueue.size();
					for(int idx = 0; idx < count; ++idx)
					{
						ImageRegion evt = (ImageRegion)this.inputQueue.elementAt(idx);
						// Codes match the producers below: 0, 1 and 2 are press, release and
						// repeat with the mapped key; 3 and 4 are pointer press and release read
						// from endX/endY; 5 is a drag from startX/startY to endX/endY.
						switch(evt.code)
						{
							case 0:
								App.getInstance().onKeyPressed(evt.key);
								break;

							case 1:
								App.getInstance().onKeyReleased(evt.key);
								break;

							case 2:
								App.getInstance().onKeyRepeated(evt.key);
								break;

							case 3:
								App.getInstance().onPointerPressed(evt.endX, evt.endY);
								break;

							case 4:
								App.getInstance().onPointerReleased(evt.endX, evt.endY);
								break;

							case 5:
								App.getInstance().onPointerDragged(evt.startX, evt.startY, evt.endX, evt.endY);
								break;
						}
					}
					if(count > 0)
						this.inputQueue.removeAllElements();
				}
				synchronized(this.lifecycleQueue)
				{
					int count = this.lifecycleQueue.size();
					for(int idx = 0; idx < count; ++idx)
					{
						Integer evt = (Integer)this.lifecycleQueue.elementAt(idx);
						// The flag is set before App hides the screen, so the next loop iteration
						// idles unless more lifecycle events are waiting.
						if(evt == EVENT_PAUSE)
						{
							this.paused = 1;
							App.getInstance().hideScreen();
						}
						else if(evt == EVENT_RESUME)
						{
							this.paused = 0;
							App.getInstance().showScreen();
						}
					}
					if(count > 0)
						this.lifecycleQueue.removeAllElements();
				}
				synchronized(this.sizeQueue)
				{
					int count = this.sizeQueue.size();
					for(int idx = 0; idx < count; ++idx)
					{
						Cursor evt = (Cursor)this.sizeQueue.elementAt(idx);
						// Only entries with offset 0 are forwarded; both producers in this class
						// queue offset 0.
						if(evt.offset == 0)
						{
							App.getInstance().onSizeChanged(evt.width, evt.height);
						}
					}
					if(count > 0)
						this.sizeQueue.removeAllElements();
				}
				// Command entries are cleared each frame in the same way as the other queues.
				synchronized(this.commandQueue)
				{
					int count = this.commandQueue.size();
					for(int i = 0; i < count; ++i)
					{
						ScrollState e = (ScrollState)this.commandQueue.elementAt(i);
					}
					if(count > 0)
						this.commandQueue.removeAllElements();
				}
				// update always runs before paint, and both receive the same dt.
				manager.update(dt);
				boolean painted = manager.paint(dt);
				// The 1 ms sleep yields on every frame, even when nothing was painted.
				Thread.sleep(1L);
				// Only a true return from paint pushes the off-screen buffer to the display.
				if(painted)
					this.flushGraphics();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Sets only the flag; App is not told, unlike a pause that comes through the lifecycle queue.
	 */
	public final void pause()
	{
		this.paused = 1;
	}

	/**
	 * Queues a resume and the painter's current size. run() empties the lifecycle queue before the
	 * size queue, so App is shown before it gets the new size. Errors here are swallowed.
	 */
	protected final void showNotify()
	{
		try
		{
			synchronized(this.lifecycleQueue)
			{
				this.lifecycleQueue.addElement(EVENT_RESUME);
				synchronized(this.sizeQueue)
				{
					Canvas2 g = ServiceLocator.getPainter();
					this.sizeQueue.addElement(new Cursor(this, 0, g.getWidth(), g.getHeight()));
				}
			}
		}
		catch(Throwable th)
		{
		}
	}

	/**
	 * Only queues the pause; it takes effect when run() next empties the lifecycle queue.
	 */
	protected final void hideNotify()
	{
		try
		{
			synchronized(this.lifecycleQueue)
			{
				if(this.lifecycleQueue != null)
					this.lifecycleQueue.addElement(EVENT_PAUSE);
			}
		}
		catch(Throwable th)
		{
		}
	}

	/**
	 * Reports pointer-motion support to callers whatever the device can do.
	 */
	public final boolean hasPointerMotionEvents()
	{
		return true;
	}

	/**
	 * Reports key-repeat support to callers whatever the device can do.
	 */
	public final boolean hasRepeatEvents()
	{
		return true;
	}

	protected final void pointerPressed(int x, int y)
	{
		synchronized(this.inputQueue)
		{
			// The press position is stored under the same lock as the queue, so a later drag event
			// pairs with it.
			this.pointerX = x;
			this.pointerY = y;
			this.inputQueue.addElement(new ImageRegion(this, 3, x, y));
		}
	}

	protected final void pointerReleased(int x, int y)
	{
		synchronized(this.inputQueue)
		{
			this.inputQueue.addElement(new ImageRegion(this, 4, x, y));
		}
	}

	protected final void pointerDragged(int x, int y)
	{
		synchronized(this.inputQueue)
		{
			// pointerX/pointerY are not updated here, so each drag carries the whole path from the
			// press. Example: a press at (10,10), then drags to (15,12) and (20,14), give the
			// segments 10,10→15,12 and 10,10→20,14.
			this.inputQueue.addElement(new ImageRegion(this, 5, this.pointerX, this.pointerY, x, y));
		}
	}

	protected final void sizeChanged(int w, int h)
	{
		synchronized(this.sizeQueue)
		{
			// The new size reaches App only when run() next empties the size queue.
			this.sizeQueue.addElement(new Cursor(this, 0, w, h));
		}
	}

	protected final void keyPressed(int keyCode)
	{
		synchronized(this.inputQueue)
		{
			// Keys are translated before they are queued, so App sees mapped codes, with -1 for an
			// unknown key.
			this.inputQueue.addElement(new ImageRegion(this, 0, this.mapKeyCode(keyCode)));
		}
	}

	protected final void keyReleased(int keyCode)
	{
		synchronized(this.inputQueue)
		{
			this.inputQueue.addElement(new ImageRegion(this, 1, this.mapKeyCode(keyCode)));
		}
	}

	protected final void keyRepeated(int keyCode)
	{
		synchronized(this.inputQueue)
		{
			this.inputQueue.addElement(new ImageRegion(this, 2, this.mapKeyCode(keyCode)));
		}
	}

	/**
	 * Picks the left soft key from the platform code. Several platforms get fixed codes; platform
	 * codes 1, 4 and 9 probe key names. The result falls back to -6 when nothing is found or an
	 * error is thrown.
	 */
	private int detectLeftSoftKey()
	{
		int key = 0;
		try
		{
			String r;
			String r1;
			String r2;
			switch(this.platform)
			{
				case 1:
					r = r1 = r2 = "";
					try
					{
						// Each probe has its own try, so a key without a name leaves its string
						// empty and the other probes still run.
						r = this.getKeyName(-21).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					try
					{
						r1 = this.getKeyName(21).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					try
					{
						r2 = this.getKeyName(-20).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					// Names that contain both SOFT and 1 win over names with SOFT and LEFT. Within
					// each round the probes are checked as -21, then 21, then -20.
					if(r.indexOf("SOFT") >= 0 && r.indexOf("1") >= 0)
						return -21;
					else if(r1.indexOf("SOFT") >= 0 && r1.indexOf("1") >= 0)
						return 21;
					else if(r2.indexOf("SOFT") >= 0 && r2.indexOf("1") >= 0)
						return -20;
					else if(r.indexOf("SOFT") >= 0 && r.indexOf("LEFT") >= 0)
						return -21;
					else if(r1.indexOf("SOFT") >= 0 && r1.indexOf("LEFT") >= 0)
						return 21;
					else if(r2.indexOf("SOFT") >= 0 && r2.indexOf("LEFT") >= 0)
						return -20;
					break;

				case 5:
					return -6;

				case 2:
					return -6;

				case 4:
					// Unlike case 1, this probe has no try of its own; an exception reaches the
					// outer catch and gives -6.
					r = this.getKeyName(-1).toUpperCase();
					if(r.indexOf("SOFT") >= 0)
					{
						if(r.indexOf("1") >= 0)
							return -1;
						else if(r.indexOf("LEFT") >= 0)
							return -1;
					}
					break;

				case 3:
					return -6;

				case 0:
					return -6;

				case 7:
					return 57345;

				case 9:
					// Scans key codes -125..125, skipping 0, and stops at the first name that
					// contains SOFT and either 1 or LEFT. Keys whose name lookup throws are
					// skipped.
					for(int i = -125; i <= 125; ++i)
					{
						if(i == 0)
							++i;
						try
						{
							r = this.getKeyName(i).toUpperCase();
						}
						catch(Exception ex)
						{
							continue;
						}
						if(r.indexOf("SOFT") >= 0)
						{
							if(r.indexOf("1") >= 0)
							{
								key = i;
								break;
							}
							else if(r.indexOf("LEFT") >= 0)
							{
								key = i;
								break;
							}
						}
					}
					break;
			}
			if(key != 0)
				return key;
			else
				return -6;
		}
		catch(Throwable e)
		{
			return -6;
		}
	}

	/**
	 * Mirrors detectLeftSoftKey for the right soft key, with -7 as the fallback for no match and
	 * for errors.
	 */
	private int detectRightSoftKey()
	{
		int key = 0;
		try
		{
			String r;
			String r1;
			String r2;
			switch(this.platform)
			{
				case 1:
					r = r1 = r2 = "";
					try
					{
						r = this.getKeyName(21).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					try
					{
						r1 = this.getKeyName(-22).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					try
					{
						r2 = this.getKeyName(22).toUpperCase();
					}
					catch(Exception ex)
					{
					}
					// Names that contain both SOFT and 2 are checked before names with SOFT and
					// RIGHT.
					if(r1.indexOf("SOFT") >= 0 && r1.indexOf("2") >= 0)
						return -22;
					else if(r.indexOf("SOFT") >= 0 && r.indexOf("2") >= 0)
						return -22;
					else if(r2.indexOf("SOFT") >= 0 && r2.indexOf("2") >= 0)
						return 22;
					else if(r1.indexOf("SOFT") >= 0 && r1.indexOf("RIGHT") >= 0)
						return -21;
					else if(r.indexOf("SOFT") >= 0 && r.indexOf("RIGHT") >= 0)
						return 22;
					else if(r2.indexOf("SOFT") >= 0 && r2.indexOf("RIGHT") >= 0)
						return -22;
					break;

				case 5:
					return -7;

				case 2:
					return -7;

				case 4:
					r = this.getKeyName(-4).toUpperCase();
					if(r.indexOf("SOFT") >= 0)
					{
						if(r.indexOf("4") >= 0)
							return -4;
						else if(r.indexOf("RIGHT") >= 0)
							return -4;
					}
					break;

				case 3:
					return -7;

				case 0:
					return -7;

				case 7:
					return 57346;

				case 9:
					// Same scan as the left key, but a match needs SOFT together with 2, 4 or
					// RIGHT.
					for(int i = -125; i <= 125; ++i)
					{
						if(i == 0)
							++i;
						try
						{
							r = this.getKeyName(i).toUpperCase();
						}
						catch(Exception ex)
						{
							continue;
						}
						if(r.indexOf("SOFT") >= 0)
						{
							if(r.indexOf("2") >= 0)
							{
								key = i;
								break;
							}
							else if(r.indexOf("4") >= 0)
							{
								key = i;
								break;
							}
							else if(r.indexOf("RIGHT") >= 0)
							{
								key = i;
								break;
							}
						}
					}
					break;
			}
			if(key != 0)
				return key;
			else
				return -7;
		}
		catch(Throwable e)
		{
			return -7;
		}
	}

	/**
	 * Returns -8 for platform codes 0, 1, 2 and 3 and on any error, and 0x08 for code 8. Code 5
	 * gets -8 only when that key's name contains CLEAR. Every other case returns 0.
	 */
	private int detectClearKey()
	{
		try
		{
			switch(this.platform)
			{
				case 2:
					return -8;

				case 5:
					String keyName = this.getKeyName(-8).toUpperCase();
					if(keyName.indexOf("CLEAR") >= 0)
						return -8;
					else
						return 0;

				case 0:
					return -8;

				case 1:
					return -8;

				case 8:
					return 0x08;

				case 3:
					return -8;
			}
			return 0;
		}
		catch(Throwable e)
		{
			return -8;
		}
	}

	/**
	 * Translates a raw key code into app codes: 0–11 for digits, * and #; 12–16 for up, down,
	 * left, right and fire; 17–20 for left soft, right soft, clear and the special key; 21 for -50
	 * in numeric mode. Anything else gives -1.
	 */
	private int mapKeyCode(int keyCode)
	{
		int gameAction;
		if(this.unicodeKeys)
		{
			// Printable ASCII 32..126 passes through unchanged; for example, 'a' (97) stays 97.
			if(keyCode > 31 && keyCode < 127)
				return keyCode;
			switch(keyCode)
			{
				case '\u00a1':
					return '\u00a1';

				case '\u00bf':
					return '\u00bf';

				case '\u00a4':
					return '\u00f1';

				case '\u00a5':
					return '\u00d1';

				case '\u00f1':
					return '\u00f1';

				case '\u00d1':
					return '\u00d1';

				case '\u00c7':
					return '\u00c7';

				case '\u00e7':
					return '\u00e7';

				// Character 10 (line feed) becomes the fire code 16, and 8 (backspace) becomes the
				// clear code 19.
				case 10:
					return 16;

				case 8:
					return 19;
			}
		}
		else
		{
			switch(keyCode)
			{
				case '0':
					return 0;

				case '1':
					return 1;

				case '2':
					return 2;

				case '3':
					return 3;

				case '4':
					return 4;

				case '5':
					return 5;

				case '6':
					return 6;

				case '7':
					return 7;

				case'8':
					return 8;

				case '9':
					return 9;

				case '*':
					return 10;

				case '#':
					return 11;
			}
		}

		// Soft, clear and special keys are checked in both modes, but only after the character
		// tables, so a code matched by a table never reaches them.
		if(keyCode == this.softKeyLeft)
			return 17;

		if(keyCode == this.softKeyRight)
			return 18;

		if(keyCode == this.clearKey)
			return 19;

		if(keyCode == this.specialKey)
			return 20;

		// The -50 check applies only in numeric mode.
		if(!this.unicodeKeys && keyCode == -50)
			return 21;
		try
		{
			gameAction = getGameAction(keyCode);

			// A zero game action takes the same path as an invalid key code, so both fall through
			// to -1.
			if(gameAction == 0)
				throw new IllegalArgumentException();
			switch(gameAction)
			{
				case FIRE:
					return 16;

				case UP:
					return 12;

				case DOWN:
					return 13;

				case LEFT:
					return 14;

				case RIGHT:
					return 15;
			}
		}
		catch(IllegalArgumentException e)
		{
		}
		new StringBuffer("Unknown key: ").append(Integer.toString(keyCode)).append("/ Name = ").append(this.getKeyName(keyCode)).toString();
		return -1;
	}

	/**
	 * Platform codes: 0 Sun toolkit, 1 Motorola, 2 Nokia, 3 Sony Ericsson,
	 * 4 Siemens, 5 Samsung, 6 mmpp, 7 intent, 8 BlackBerry, 9 other.
	 */
	private int detectPlatform()
	{
		try
		{
			String s = System.getProperty("microedition.platform");
			if(s.indexOf("Nokia") != -1)
				return 2;
			else if(s.indexOf("SonyEricsson") != -1)
				return 3;
			else if(s.indexOf("SunMicrosystems") != -1)
				return 0;
			else if(s.indexOf("intent") != -1)
				return 7;
		}
		catch(Throwable th)
		{
			try
			{
				Class.forName("com.nokia.mid.ui.FullCanvas");
				return 2;
			}
			catch(Throwable t)
			{
			}
		}
		try
		{
			Class.forName("com.samsung.util.Vibration");
			return 5;
		}
		catch(Throwable th)
		{
		}
		try
		{
			Class.forName("com.motorola.multimedia.Vibrator");
			return 1;
		}
		catch(Throwable th)
		{
			try
			{
				Class.forName("com.motorola.graphics.j3d.Effect3D");
				return 1;
			}
			catch(Throwable t)
			{
			}
		}
		try
		{
			Class.forName("com.motorola.multimedia.Lighting");
			return 1;
		}
		catch(Throwable th)
		{
			try
			{
				Class.forName("com.motorola.multimedia.FunLight");
				return 1;
			}
			catch(Throwable t)
			{
			}
		}
		try
		{
			String s = this.getKeyName(-21).toUpperCase();
			if(s.indexOf("SOFT") > -1)
				return 1;
		}
		catch(Throwable th)
		{
			try
			{
				String s = this.getKeyName(21).toUpperCase();
				if(s.indexOf("SOFT") > -1)
					return 1;
			}
			catch(Throwable t1)
			{
				try
				{
					String s = this.getKeyName(-20).toUpperCase();
					if(s.indexOf("SOFT") > -1)
						return 1;
				}
				catch(Throwable t2)
				{
				}
			}
		}
		try
		{
			Class.forName("com.siemens.mp.io.File");
			return 4;
		}
		catch(Throwable th)
		{
			try
			{
				Class.forName("mmpp.media.MediaPlayer");
				return 6;
			}
			catch(Throwable t1)
			{
				try
				{
					Class.forName("mmpp.phone.Phone");
					return 6;
				}
				catch(Throwable t2)
				{
					try
					{
						Class.forName("mmpp.lang.MathFP");
						return 6;
					}
					catch(Throwable t3)
					{
						try
						{
							Class.forName("mmpp.media.BackLight");
							return 6;
						}
						catch(Throwable t4)
						{
							try
							{
								Class.forName("net.rim.device.api.ui.UiApplication");
								return 8;
							}
							catch(Throwable th2)
							{
								return 9;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Queues the Integer mapped to the command, or null when the command has no entry in
	 * commandMap.
	 */
	public final void commandAction(Command cmd, Displayable disp)
	{
		synchronized(this.commandQueue)
		{
			this.commandQueue.addElement(new ScrollState(this, (Integer)this.commandMap.get(cmd), 10));
		}
	}
}
