package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game once: the canvas, then the splash screen on it. A later startApp, after a
 * pause, finds it running.
 */
public final class BlackjackMIDlet extends MIDlet {
	private MainCanvas canvas;

	protected final void startApp() {
		if (this.canvas == null) {
			this.canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			SplashScreen splash = new SplashScreen();
			try {
				splash.init(this.canvas);
				this.canvas.setScreen(splash);
			} catch (IOException e) {
				this.canvas.reportError(e);
			}
		}
	}

	protected final void pauseApp() {
		// Nothing
	}

	protected final void destroyApp(boolean unconditional) {
		// Nothing
	}
}
