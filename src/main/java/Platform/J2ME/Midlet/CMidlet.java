package Platform.J2ME.Midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.GameGraphics;
import unnamed.GameManager;
import unnamed.GameScreen;
import unnamed.MidletContext;
import unnamed.Platform;

/**
 * Classe base dos jogos
 *
 */
public abstract class CMidlet extends MIDlet {
    /// GameScreen
    public GameScreen controller = null;
    private boolean started = false;

    /** Construtor */
    protected CMidlet() {
        GameManager.create();

        controller = new GameScreen(this);
        MidletContext.setMidlet(this, controller);

        Platform.init();
        ((GameGraphics) Platform.getPainter()).initialize(controller);
    }

    protected void startApp() {
        if (!started) {
            controller.start();
            started = true;
        }
    }

    protected void destroyApp(boolean unconditional) {
        GameManager.getInstance().disposeScreen();
        Platform.reset();
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public final void terminate() {
        destroyApp(true);
    }
}
