package engine;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas every screen draws on. It shows one screen at a time, passes it the keys
 * as engine codes (-84 up, -81 down, -80 left, -83 right, -82 fire, -85 back, digits as they
 * are) and updates the screens on their timers. Paint, keys and updates hold the canvas's lock.
 */
public class GameCanvas extends Canvas {
	public int screenWidth;
	public int screenHeight;
	protected final MIDlet midlet;
	private final Timer timer = new Timer();
	private GameScreen screen;
	private Graphics graphics;

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
	}

	/**
	 * Updates the screen every period milliseconds after delay, while it is the one shown, and
	 * repaints when its update returns true.
	 */
	public final void schedule(final GameScreen screen, int delay, final int period) {
		this.timer.schedule(new TimerTask() {
			public void run() {
				synchronized (GameCanvas.this) {
					if (screen == GameCanvas.this.screen && screen.update(period)) {
						GameCanvas.this.repaint();
					}
				}
			}
		}, delay, period);
	}

	public final synchronized void setScreen(GameScreen next) {
		if (this.screen != null) {
			this.screen.onHide();
		}
		this.screen = next;
		next.onShow();
		this.repaint();
	}

	/**
	 * Leaves the program.
	 */
	public final void goBack() {
		this.timer.cancel();
		this.midlet.notifyDestroyed();
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces and at each '\n'. A word wider
	 * than width stands on a line of its own.
	 */
	public static Vector wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		String line = null;
		int start = 0;
		for (int i = 0; i <= text.length(); ++i) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') {
				continue;
			}
			String word = text.substring(start, i);
			start = i + 1;
			if (line == null) {
				line = word;
			} else if (font.font.stringWidth(line + " " + word) <= width) {
				line = line + " " + word;
			} else {
				lines.addElement(line);
				line = word;
			}
			if (c == '\n') {
				lines.addElement(line);
				line = null;
			}
		}
		return lines;
	}

	/**
	 * Draws the lines one under another from y on the canvas being painted, each starting at x
	 * when left is true, else centred in the width from x.
	 */
	public final void drawLines(Vector lines, Font font, int width, int x, int y, boolean left) {
		for (int i = 0; i < lines.size(); ++i) {
			font.drawText(this.graphics, (String) lines.elementAt(i), left ? x : x + width / 2,
					y + i * font.getHeight(), left);
		}
	}

	protected synchronized void paint(Graphics g) {
		this.graphics = g;
		if (this.screen != null) {
			this.screen.paint(g);
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		if (this.screen != null && this.screen.handleKey(this.engineKey(keyCode))) {
			this.repaint();
		}
	}

	private int engineKey(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			return keyCode;
		} else if (keyCode == -6) {
			// the left soft key is OK, the right one and clear are back
			return -82;
		} else if (keyCode == -7 || keyCode == -8) {
			return -85;
		}
		switch (this.getGameAction(keyCode)) {
		case UP:
			return -84;
		case DOWN:
			return -81;
		case LEFT:
			return -80;
		case RIGHT:
			return -83;
		case FIRE:
			return -82;
		default:
			return keyCode;
		}
	}
}
