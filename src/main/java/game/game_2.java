package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows one GameScreen, whose thread calls quit() at its end.
 */
public class game_2 extends MIDlet {
    GameScreen screen;

    public void startApp() {
        // startApp comes again after a pause, so the screen is made once.
        if(screen==null) {
            screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
        GameScreen.bPauseApp=true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
