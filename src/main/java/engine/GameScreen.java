package engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that a GameCanvas shows: it takes the keys, is painted, and is updated on the timer
 * that GameCanvas.schedule sets. handleKey and update return true when the screen must be
 * repainted.
 */
public interface GameScreen {
	public boolean handleKey(int keyCode);

	public void init(GameCanvas host) throws IOException;

	public void onShow();

	public void onHide();

	public void paint(Graphics g);

	public boolean update(int delta);
}
