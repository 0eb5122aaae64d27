/*
 * Base game MIDlet. The constructor creates the App singleton, builds the GameScreen, registers
 * both with MidletContext, then initialises ServiceLocator and its painter. Subclass constructors
 * run after this and rely on App existing. startApp starts the screen, and destroyApp disposes the
 * screen, resets services and notifies the platform.
 */
package Platform.J2ME.Midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.GameGraphics;
import unnamed.App;
import unnamed.GameScreen;
import unnamed.MidletContext;
import unnamed.ServiceLocator;

/**
 * Classe base dos jogos
 *
 */
public abstract class CMidlet extends MIDlet {
    /// GameScreen
    public GameScreen controller = null;
    /**
     * Set after the first startApp, so a resume after pauseApp does not start the controller a
     * second time.
     */
    private boolean started = false;

    /** Construtor */
    protected CMidlet() {
        App.create();

        controller = new GameScreen(this);
        MidletContext.setMidlet(this, controller);

        // The locator must be initialised before getPainter is called and cast on the next line.
        ServiceLocator.init();
        ((GameGraphics) ServiceLocator.getPainter()).initialize(controller);
    }

    protected void startApp() {
        if (!started) {
            controller.start();
            started = true;
        }
    }

    protected void destroyApp(boolean unconditional) {
        App.getInstance().disposeScreen();
        ServiceLocator.reset();
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public final void terminate() {
        destroyApp(true);
    }
}
