/*
 * A command that carries an action string and a long label besides the short label handed to
 * Command. The shorter constructor uses its label as the short label, leaves the long label null,
 * and getUnused returns null for both constructors.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {
	private final String unused;
	private final String label;
	private final String action;

	public MenuCommand(String unused, int type, int priority, String action,
			String longLabel, String shortLabel) {
		super(shortLabel, type, priority);
		this.unused = null;
		this.action = action;
		this.label = longLabel;
	}

	public MenuCommand(String action, String label, int type, int priority) {
		this(null, type, priority, action, null, label);
	}

	public final String getUnused() {
		return this.unused;
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getAction() {
		return this.action;
	}
}
