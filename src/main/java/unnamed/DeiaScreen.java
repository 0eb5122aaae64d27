/*
 * A screen that acts only in start, where it sets the client language to "es" and then starts the
 * app with a fixed post request. Every key, pointer, size and paint method returns false. The
 * command, show, hide, destroy, tick, widget and update callbacks have empty bodies.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class DeiaScreen extends InputAdapter implements CommandListener {

    public void commandAction(Command c, Displayable d) {
    }

    public final boolean onKeyPressed(int code) {
        return false;
    }

    public final boolean onKeyReleased(int code) {
        return false;
    }

    public final void onHide() {
    }

    public final void start() {
        
        // This runs before App.start, so the client info already holds the language when the app
        // is started.
        App.getInstance().getClientInfo().setLanguage("es");
        // The request gets a fixed host string and null; the other three arguments are passed to
        // start as they stand.
        App.getInstance().start(new UrlPostRequest("deia.com",null),-999, 0, false);
    
    }

    public final void onShow() {
    }

    public final void destroy() {
    }

    public final void onTick(long delta) {
    }

    public final boolean paint() {
        return false;
    }

    public final void onWidgetEvent(int id, int event) {

    }

    public final boolean onPointerDragged(int startX, int startY, int endX,
            int endY) {

        return false;

    }

    public final boolean onPointerPressed(int x, int y) {

        return false;

    }

    public final boolean onPointerReleased(int x, int y) {

        return false;

    }

    public final boolean onSizeChanged(int w, int h) {

        return false;

    }

    public final void update() {
    }
}
