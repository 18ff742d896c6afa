/*
 * Shows a centered logo on a white screen, then loads settings and assets and hands over to the
 * main menu. The first paint sets loaded and switches the host to a Transition wrapping this
 * screen, and loadAssets does nothing before that. loadAssets then records the screen size, reads
 * /config.txt into trimmed entries, takes splashDuration from them and builds the menu with a new
 * Assets. update switches to that menu once it exists and more than splashDuration milliseconds
 * have passed since init.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import engine.Game;
import engine.GameCanvas;
import engine.Transition;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Game {
	private GameCanvas host;
	private Image logo;
	private long startTime;
	private long splashDuration;
	/**
	 * Set by the first paint, not by loading; loadAssets returns false until then.
	 */
	private boolean loaded = false;
	private MenuScreen menu;

	public final boolean handleKey(int keyCode) {
		return false;
	}

	public final void init(GameCanvas host) throws IOException {
		this.host = host;
		logo = Image.createImage("/logo.png");
		startTime = System.currentTimeMillis();
		host.schedule(this, 1, 100);
	}

	public final void onShow() {
		// Nothing
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, host.getWidth(), host.getHeight());
		g.drawImage(logo, host.getWidth() / 2, host.getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);

		if (!loaded) {
			loaded = true;
			// the logo has been painted once, start the transition
			host.setScreen(new Transition(host, this));
		}
	}

	public final void onHide() {
		// Nothing
	}

	public final boolean loadAssets() {
		if (!loaded) {
			return false;
		} else {
			boolean result;
			try {
				// waits until no other thread holds the canvas lock
				synchronized (this.host) {
				}
				this.host.screenWidth = this.host.getWidth();
				this.host.screenHeight = this.host.getHeight();
				char[] data;
				InputStream file;
				// The leading slash makes the path absolute, so the class used for the lookup does
				// not matter.
				if ((file = "/config.txt".getClass().getResourceAsStream(
						"/config.txt")) == null) {
					throw new IOException("File not found");
				} else {
					Vector config = new Vector();
					InputStreamReader reader = new InputStreamReader(file);
					data = new char[250];
					StringBuffer line = new StringBuffer();

					int read;
					// Reads in chunks of up to 250 chars. A newline ends an entry, a carriage
					// return turns into a space that trim removes, and '|' turns into a newline
					// inside the entry, e.g. "a=x|y" is stored as "a=x\ny". The scan has already
					// passed that index, so the new newline does not split the entry.
					for (read = reader.read(data); read > 0; read = reader
							.read(data)) {
						int start = 0;

						for (int i = 0; i < read; ++i) {
							switch (data[i]) {
							case '\n':
								line.append(data, start, i - start);
								start = i + 1;
								config.addElement(line.toString().trim());
								line.delete(0, line.length());
								break;
							case '\r':
								data[i] = ' ';
								break;
							case '|':
								data[i] = '\n';
							}
						}

						// Keeps the partial entry at the end of a chunk so the next chunk can
						// finish it.
						line.append(data, start, read - start);
					}

					// Keeps a last entry that has no trailing newline.
					if (line.length() > 0) {
						config.addElement(line.toString().trim());
					}

					reader.close();
					System.gc();
					this.splashDuration = Integer.parseInt(Assets
							.getConfigValue("splashDuration", config));
					this.menu = new MenuScreen(this.host, new Assets(this.host,
							config));
					result = true;
				}
			} catch (Exception e) {
				System.out.println(e);
				throw new RuntimeException("Unable to load assets");
			}

			return result;
		}
	}

	public final boolean update(int delta) {
		if (this.menu != null
				&& System.currentTimeMillis() - this.startTime > this.splashDuration) {
			this.host.setScreen(this.menu);

			return true;
		} else {
			// Before the first paint this returns true; after it, false until the menu is shown.
			return !this.loaded;
		}
	}
}
