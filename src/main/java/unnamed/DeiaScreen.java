package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class DeiaScreen extends InputAdapter implements CommandListener {

    public void commandAction(Command arg0, Displayable arg1) {
    }

    public final boolean onKeyPressed(int arg0) {
        return false;
    }

    public final boolean onKeyReleased(int arg0) {
        return false;
    }

    public final void onHide() {
    }

    public final void start() {
        
        ArchiveEntry gstate = App.getInstance().getGameState();
        gstate.setCaption("es");
        App.getInstance().start(new UrlPostRequest("deia.com",null),-999, 0, false);
    
    }

    public final void onShow() {
    }

    public final void destroy() {
    }

    public final void onTick(long arg0) {
    }

    public final boolean paint() {
        return false;
    }

    public final void onResize(int arg0, int arg1) {

    }

    public final boolean onPointerEvent(int arg0, int arg1, int arg2,
            int arg3) {

        return false;

    }

    public final boolean onKeyPressed(int arg0, int arg1) {

        return false;

    }

    public final boolean onKeyReleased(int arg0, int arg1) {

        return false;

    }

    public final boolean onSizeChanged(int arg0, int arg1) {

        return false;

    }

    public final void update() {
    }
}
