package engine;

/**
 * A text field typed on the keypad as on a phone: each digit key stands for its letters, and the
 * same key pressed again within a second turns the last letter into the key's next one. The text
 * is kept within the field's width; the caller draws the field, so its height and border are not
 * used here.
 */
public final class TextInput {
	private static final String[] KEYS = { " 0", ".1", "ABC2", "DEF3", "GHI4", "JKL5",
			"MNO6", "PQRS7", "TUV8", "WXYZ9" };
	private static final int PAUSE = 1000;
	private final Font font;
	private final int width;
	private StringBuffer text = new StringBuffer();
	private int lastKey;
	private long lastTime;
	private int letter;

	public TextInput(Font font, int width, int height, boolean border) {
		this.font = font;
		this.width = width;
	}

	public final void setText(String text) {
		this.text = new StringBuffer(text);
		this.lastKey = 0;
	}

	public final String getText() {
		return this.text.toString();
	}

	public final boolean handleKey(int keyCode) {
		if (keyCode < 48 || keyCode > 57) {
			return false;
		}
		String letters = KEYS[keyCode - 48];
		long now = System.currentTimeMillis();
		if (keyCode == this.lastKey && now - this.lastTime < PAUSE) {
			this.letter = (this.letter + 1) % letters.length();
			this.text.setCharAt(this.text.length() - 1, letters.charAt(this.letter));
		} else if (this.font.font.stringWidth(this.text.toString() + letters.charAt(0)) <= this.width) {
			this.letter = 0;
			this.text.append(letters.charAt(0));
		} else {
			return true;
		}
		this.lastKey = keyCode;
		this.lastTime = now;
		return true;
	}
}
