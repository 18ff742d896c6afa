package engine;

import javax.microedition.lcdui.Graphics;

/**
 * Stands while the game's loadAssets runs on a thread of its own, keeps the game's picture on
 * screen, and hands the canvas back to the game once loadAssets returns true.
 */
public final class Transition implements GameScreen, Runnable {
	private GameCanvas host;
	private Game game;

	public Transition(GameCanvas host, Game game) {
		this.host = host;
		this.game = game;
	}

	public final void run() {
		while (!this.game.loadAssets()) {
			Thread.yield();
		}
		this.host.setScreen(this.game);
	}

	public final boolean handleKey(int keyCode) {
		return false;
	}

	public final void init(GameCanvas host) {
		// Nothing
	}

	public final void onShow() {
		new Thread(this).start();
	}

	public final void onHide() {
		// Nothing
	}

	public final void paint(Graphics g) {
		this.game.paint(g);
	}

	public final boolean update(int delta) {
		return false;
	}
}
