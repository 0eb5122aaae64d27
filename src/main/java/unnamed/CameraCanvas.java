package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import camera.CameraDevice;

/**
 * The camera's viewfinder, made current as soon as it is built. The compose form's owner adds the
 * back/capture commands, takes the snapshot through getVideoControl() and then stops and closes it.
 */
public final class CameraCanvas extends Canvas {
	private Player player;
	private CameraDevice device;
	private VideoControl videoControl;
	private Image preview;
	private Timer timer;

	/**
	 * The owner is not kept; the compose form reaches this canvas through its own reference.
	 */
	public CameraCanvas(TweetComposer owner) {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
		} catch (Exception e) {
			// realize() can fail after createPlayer() succeeded, so the half-built player is
			// closed to free the camera.
			if (player != null) {
				player.close();
			}
			player = null;
		}

		// no camera player (the emulator): the stand-in camera device
		if (videoControl == null) {
			if (player != null) {
				player.close();
				player = null;
			}

			device = new CameraDevice();
			videoControl = device;
		}

		try {
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			videoControl.setDisplayLocation(0, 0);
			videoControl.setDisplaySize(getWidth(), getHeight());
			videoControl.setVisible(true);

			// From here on exactly one of player and device is set.
			if (player != null) {
				player.start();
			} else {
				device.start();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}

		// Made current even when display set-up failed, so the owner's commands still show.
		Display.getDisplay(MidletContext.getMidlet()).setCurrent(this);

		// a real player draws the video on this canvas; the stand-in's frames are drawn here
		if (device != null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					refreshPreview();
				}
			}, 0, 500);
		}
	}

	public VideoControl getVideoControl() {
		return videoControl;
	}

	private void refreshPreview() {
		try {
			byte[] png = videoControl.getSnapshot(null);

			preview = Image.createImage(png, 0, png.length);
			repaint();
		} catch (Exception e) {
			// the camera was stopped meanwhile
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Read once into a local because the timer thread and close() change the field while
		// painting runs.
		Image image = preview;

		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The preview stops refreshing here; close() still has to free the player or device.
	 */
	public void stop() throws MediaException {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (player != null) {
			player.stop();
		} else if (device != null) {
			device.stop();
		}
	}

	/**
	 * Works whether or not stop() ran first: each part is checked for null and cleared, so a
	 * second call does nothing.
	 */
	public void close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (player != null) {
			player.close();
			player = null;
		} else if (device != null) {
			device.close();
			device = null;
		}

		preview = null;
	}
}
