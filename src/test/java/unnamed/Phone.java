package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import engine.GameCanvas;

/**
 * Runs the program as it starts, in MicroEmulator's headless host, and works it as a user does:
 * device keys in, and the text that a paint of the screen draws out.
 */
final class Phone {
	// device key codes
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, BACK = -8;

	final BlackjackMIDlet midlet;
	final MainCanvas canvas;
	MenuScreen menu;

	private Phone(BlackjackMIDlet midlet) {
		this.midlet = midlet;
		this.canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Starts the program; fresh forgets what earlier runs kept in the record stores. */
	static Phone start(boolean fresh) throws Exception {
		if (fresh) {
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		}
		MIDlet last = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "unnamed.BlackjackMIDlet" });
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == last
				|| Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the program did not start");
			}
			Thread.sleep(10);
		}
		Phone phone = new Phone((BlackjackMIDlet) MIDletBridge.getCurrentMIDlet());
		phone.menu = (MenuScreen) phone.await(MenuScreen.class, 10000);
		return phone;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; ++i) {
			delete(files[i]);
		}
		file.delete();
	}

	Object screen() throws Exception {
		return get(this.canvas, GameCanvas.class, "screen");
	}

	/** Waits until the canvas shows a screen of the given type. */
	Object await(Class type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!type.isInstance(this.screen())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + type.getName() + " but " + this.screen());
			}
			Thread.sleep(20);
		}
		return this.screen();
	}

	/** Presses the keys and waits until the program has handled them. */
	void press(int... keys) throws Exception {
		// taken first, as a key that ends the program takes its context away
		Display display = Display.getDisplay(this.midlet);
		DisplayAccess device = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
		for (int key : keys) {
			device.keyPressed(key);
		}
		final Object done = new Object();
		synchronized (done) {
			display.callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
	}

	boolean running() {
		return MIDletBridge.getCurrentMIDlet() == this.midlet;
	}

	BlackjackScreen table() throws Exception {
		return (BlackjackScreen) get(this.menu, null, "game");
	}

	/** Chooses NEW GAME on the menu. */
	BlackjackScreen newGame() throws Exception {
		this.press(OK);
		return (BlackjackScreen) this.await(BlackjackScreen.class, 1000);
	}

	/** Sets the table's shoe to deal cards of these points, in order. */
	void shoe(int... points) throws Exception {
		DealerHand dealer = (DealerHand) get(this.table(), null, "dealer");
		dealer.shoe = new int[points.length];
		for (int i = 0; i < points.length; ++i) {
			dealer.shoe[i] = points[i] - 1;
		}
		dealer.next = 0;
	}

	int state() throws Exception {
		return ((Integer) get(this.table(), null, "state")).intValue();
	}

	/** Waits until the table reaches the state. */
	void awaitState(int state) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (this.state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + this.state() + ", not " + state);
			}
			Thread.sleep(10);
		}
	}

	Assets assets() throws Exception {
		return (Assets) get(this.menu, null, "assets");
	}

	/** The centre x of each string the last shown() drew, and each rectangle it filled. */
	final Vector centres = new Vector();
	final Vector rects = new Vector();
	final Vector images = new Vector();

	/** The text a paint of the current screen draws, each piece ending with '|'. */
	String shown() {
		final StringBuffer text = new StringBuffer();
		this.centres.removeAllElements();
		this.rects.removeAllElements();
		this.images.removeAllElements();
		Graphics g = new Graphics() {
			private Font font;

			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('|');
				Phone.this.centres.addElement(new Integer(x + this.font.stringWidth(s) / 2));
			}

			public void drawChar(char c, int x, int y, int anchor) {
				text.append(c);
			}

			public void setFont(Font font) {
				this.font = font;
			}

			public void setColor(int color) {}
			public void setClip(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {
				Phone.this.rects.addElement(new int[] { x, y, w, h });
			}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int x, int y, int x2, int y2) {}
			public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
			public void drawImage(Image img, int x, int y, int anchor) {
				Phone.this.images.addElement(new int[] { x, y });
			}
		};
		synchronized (this.canvas) {
			this.canvas.paint(g);
		}
		return text.toString();
	}

	/** A field of the object, private ones too; type is where it is declared, or null for its class. */
	static Object get(Object object, Class type, String name) throws Exception {
		Field field = (type == null ? object.getClass() : type).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
