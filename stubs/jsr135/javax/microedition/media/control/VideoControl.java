/*
 * Stand-in for the phone camera's JSR-135 (MMAPI) VideoControl, which MicroEmulator 2.0.4 does not
 * ship (it has javax.microedition.media.Control, Player and Manager only). Only the members that
 * CameraCanvas and TweetComposer call are declared, with the JSR-135 signatures.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Unlike JSR-135's VideoControl, this stub omits USE_GUI_PRIMITIVE, setDisplayFullScreen and the
 * size getters.
 */
public interface VideoControl extends Control {
	public static final int USE_DIRECT_VIDEO = 1;

	public Object initDisplayMode(int mode, Object arg);

	public void setDisplayLocation(int x, int y);

	public void setDisplaySize(int width, int height) throws MediaException;

	public void setVisible(boolean visible);

	public byte[] getSnapshot(String imageType) throws MediaException;
}
