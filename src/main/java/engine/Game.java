package engine;

/**
 * The screen that starts the program: a Transition runs its loadAssets off the paint thread
 * until it returns true.
 */
public interface Game extends GameScreen {
	public boolean loadAssets();
}
