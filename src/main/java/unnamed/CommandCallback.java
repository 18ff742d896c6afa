/*
 * Adds a fixed command to the canvas on success, shows the exception on the canvas on error, and
 * ignores start.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandCallback implements Callback {
	private final MainCanvas canvas;
	private final Command command;

	public CommandCallback(MainCanvas canvas, Command command) {
		this.canvas = canvas;
		this.command = command;
	}

	public final void onSuccess() {
		this.canvas.addCommand(this.command);
	}

	public final void onStart() {
		// Nothing
	}

	public final void onError(Exception e) {
		this.canvas.showError(e);
	}
}
