package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A small proportional font of the device, drawn in one colour.
 */
public final class Font {
	final javax.microedition.lcdui.Font font;
	private final int color;

	public Font(int style, int color) {
		this.font = javax.microedition.lcdui.Font.getFont(
				javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style,
				javax.microedition.lcdui.Font.SIZE_SMALL);
		this.color = color;
	}

	/**
	 * The line height the screens are laid out for: 10 pixels, which the device's small font
	 * fits in without its leading.
	 */
	public final int getHeight() {
		return 10;
	}

	/**
	 * Draws the text with its top at y, starting at x when left is true, else centred on x.
	 */
	public final void drawText(Graphics g, String text, int x, int y, boolean left) {
		this.drawText(g, text, x, y, 0, left);
	}

	/**
	 * As above, with spacing pixels more (or fewer, when negative) between the letters.
	 */
	public final void drawText(Graphics g, String text, int x, int y, int spacing,
			boolean left) {
		g.setFont(this.font);
		g.setColor(this.color);
		if (!left) {
			x -= (this.font.stringWidth(text) + spacing * (text.length() - 1)) / 2;
		}
		if (spacing == 0) {
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		for (int i = 0; i < text.length(); ++i) {
			g.drawChar(text.charAt(i), x, y, Graphics.LEFT | Graphics.TOP);
			x += this.font.charWidth(text.charAt(i)) + spacing;
		}
	}
}
