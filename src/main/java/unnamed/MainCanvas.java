package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.GameCanvas;

/**
 * The canvas the program runs on, with a progress sign over the screen and errors shown in an
 * alert.
 */
final class MainCanvas extends GameCanvas {
	private boolean busy;

	MainCanvas(MIDlet midlet) {
		super(midlet);
	}

	final void showProgress() {
		this.busy = true;
		this.repaint();
	}

	final void hideProgress() {
		this.busy = false;
		this.repaint();
	}

	/**
	 * Shows the error in an alert, then this canvas again.
	 */
	final void showError(Exception e) {
		Display.getDisplay(this.midlet).setCurrent(
				new Alert("Error", String.valueOf(e.getMessage()), null, AlertType.ERROR), this);
	}

	/**
	 * Writes the error to the log as well as showing it.
	 */
	final void reportError(Exception e) {
		e.printStackTrace();
		this.showError(e);
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		if (this.busy) {
			g.setColor(0);
			g.fillRect(0, this.getHeight() / 2 - 10, this.getWidth(), 20);
			g.setColor(0xFFFFFF);
			g.drawString("Please wait...", this.getWidth() / 2, this.getHeight() / 2 - 6,
					Graphics.HCENTER | Graphics.TOP);
		}
	}
}
