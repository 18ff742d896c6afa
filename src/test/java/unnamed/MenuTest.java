/*
 * Starts the program in the emulator through Phone and checks the splash delay, a second startApp
 * after a pause, and the menu selector and its blink. It also checks the high-score, about and
 * rules pages, and exit and the back key along with the bankroll they keep. Last come the config
 * reading and GameCanvas.wrapText that those pages rest on. Screens are read as the text a paint
 * draws, with each drawn string followed by a bar.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import engine.GameCanvas;

/**
 * The splash and the menu's jobs, and the config lines, wrapping and scrolling they rest on.
 */
public class MenuTest {
	/**
	 * The five items as a paint of the menu draws them.
	 */
	private static final String MENU = "NEW GAME|HIGH SCORES|ABOUT|HOW TO|EXIT|";

	@Test
	public void logoShowsUntilAssetsAndSplashDurationThenMenu() throws Exception {
		long start = System.currentTimeMillis();
		Phone phone = Phone.start(true);
		// Phone.start returns only once the menu shows, so the whole start must take at least two
		// seconds.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(MENU, phone.shown());
	}

	@Test
	public void aSecondStartAfterAPauseDoesNotStartItAgain() throws Exception {
		Phone phone = Phone.start(true);
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
		access.pauseApp();
		access.startApp();
		// startApp finds its canvas already made and builds nothing, so the same canvas and menu
		// remain.
		assertSame(phone.canvas, Display.getDisplay(phone.midlet).getCurrent());
		assertSame(phone.menu, phone.screen());
	}

	@Test
	public void upAndDownMoveTheSelectorWrappingAndItBlinks() throws Exception {
		Phone phone = Phone.start(true);
		// UP from the first of the five items wraps to the last, 4, and DOWN from there wraps back
		// to 0.
		phone.press(Phone.UP);
		assertEquals(4, Phone.get(phone.menu, null, "selectedIndex"));
		phone.press(Phone.DOWN);
		assertEquals(0, Phone.get(phone.menu, null, "selectedIndex"));
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, Phone.get(phone.menu, null, "selectedIndex"));
		Object frame = Phone.get(phone.menu, null, "selectorImage");
		// The selector swaps between its two frames on a timer, so within about 600 ms the image
		// field must change.
		for (int i = 0; i < 60 && frame == Phone.get(phone.menu, null, "selectorImage"); ++i) {
			Thread.sleep(10);
		}
		assertNotSame(frame, Phone.get(phone.menu, null, "selectorImage"));
	}

	@Test
	public void highScoresShowTheTableAndAKeyReturns() throws Exception {
		Phone phone = Phone.start(true);
		phone.press(Phone.DOWN, Phone.OK);
		String shown = phone.shown();
		// Each row is rank, name and the score with a dollar sign, taken from the default table of
		// a fresh start.
		assertTrue(shown, shown.startsWith(" High Scores|Player|Score|1ACE|$200|2KING|$150|"));
		assertTrue(shown, shown.endsWith("8SEVEN|$20|Back|"));
		phone.press(Phone.OK);
		assertEquals(MENU, phone.shown());
	}

	@Test
	public void aboutShowsTheTextWrappedAndCentred() throws Exception {
		Phone phone = Phone.start(true);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.OK);
		assertEquals("ABOUT|Blackjack|for Java ME phones|Version 1.0||Beat the dealer without going|over 21.|",
				phone.shown());
		// centres holds the centre x of each string as its font measures it; each must be 88
		// within one pixel.
		for (int i = 0; i < phone.centres.size(); ++i) {
			assertEquals(88, ((Integer) phone.centres.elementAt(i)).intValue(), 1);
		}
	}

	@Test
	public void howToScrollsTheRulesAPageAtATimeWithinBothEnds() throws Exception {
		Phone phone = Phone.start(true);
		phone.press(Phone.UP, Phone.UP, Phone.OK);
		// A page is three lines of the highlight font, 30 pixels since getHeight returns 10.
		int page = 3 * phone.assets().highlightFont.getHeight();
		int height = ((Integer) Phone.get(phone.menu, null, "rulesHeight")).intValue();
		assertEquals(92, thumb(phone)[1]);
		phone.press(Phone.DOWN);
		// One DOWN scrolls the text up by a page, so the offset goes negative.
		assertEquals(-page, Phone.get(phone.menu, null, "rulesScroll"));
		for (int i = 0; i < 20; ++i) {
			phone.press(Phone.DOWN);
		}
		// Twenty pages down stops at 100 - rulesHeight and goes no further.
		assertEquals(100 - height, Phone.get(phone.menu, null, "rulesScroll"));
		int[] thumb = thumb(phone);
		// At the bottom the thumb's lower edge reaches 188, which is 96 below the 92 where it
		// starts at the top.
		assertEquals(92 + 96, thumb[1] + thumb[3]);
		phone.press(Phone.UP);
		// One UP from the bottom moves back a full page.
		assertEquals(100 - height + page, Phone.get(phone.menu, null, "rulesScroll"));
		for (int i = 0; i < 20; ++i) {
			phone.press(Phone.UP);
		}
		assertEquals(0, Phone.get(phone.menu, null, "rulesScroll"));
	}

	@Test
	public void rulesThatFitNeverScroll() throws Exception {
		Phone phone = Phone.start(true);
		phone.assets().rulesText = "Short.";
		// Set before the page opens, text this short leaves the offset at 0 even after DOWN.
		phone.press(Phone.UP, Phone.UP, Phone.OK, Phone.DOWN);
		assertEquals(0, Phone.get(phone.menu, null, "rulesScroll"));
	}

	// the scroll bar's thumb: the last rectangle filled
	private static int[] thumb(Phone phone) {
		// Paints again so that rects holds only this paint's rectangles.
		phone.shown();
		return (int[]) phone.rects.lastElement();
	}

	@Test
	public void exitAsksAndNoReturnsToTheMenu() throws Exception {
		Phone phone = Phone.start(true);
		phone.press(Phone.UP, Phone.OK);
		// UP from NEW GAME wraps to EXIT, whose dialog draws over the menu.
		assertEquals(MENU + "Confirm|Are you sure you want to exit?|Yes|No|", phone.shown());
		// DOWN moves the choice to No.
		phone.press(Phone.DOWN, Phone.OK);
		assertEquals(MENU, phone.shown());
		assertTrue(phone.running());
	}

	@Test
	public void exitYesSavesTheBankrollAndEnds() throws Exception {
		Phone phone = Phone.start(true);
		phone.table().player.setChips(42);
		// OK opens EXIT's dialog and a second OK takes Yes, its first choice.
		phone.press(Phone.UP, Phone.OK, Phone.OK);
		assertFalse(phone.running());
		// A start that keeps the record stores reads the saved chips back as startChips.
		assertEquals(42, Phone.start(false).assets().startChips);
	}

	@Test
	public void backOnTheMenuSavesTheBankrollAndEnds() throws Exception {
		Phone phone = Phone.start(true);
		phone.table().player.setChips(17);
		// BACK is the device's clear key, -8, which GameCanvas turns into the engine's back code.
		phone.press(Phone.BACK);
		assertFalse(phone.running());
		assertEquals(17, Phone.start(false).assets().startChips);
	}

	@Test
	public void configLinesAreJoinedAcrossReadsSplitAtBarsAndKeptWithoutANewline()
			throws Exception {
		InputStream in = MenuTest.class.getResourceAsStream("/config.txt");
		String file = new String(readAll(in));
		int line = file.indexOf("rulesText=");
		// the rules line starts in the first 250-char read, goes on past it and ends the file
		assertTrue(line < 250 && file.indexOf('\n', line) < 0 && file.length() > 250);
		Phone phone = Phone.start(true);
		// The 10 skips "rulesText=", and each bar in the file stands for a line break in the text.
		assertEquals(file.substring(line + 10).replace('|', '\n'), phone.assets().rulesText);
		assertEquals(208, phone.assets().panelHeight);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		// Takes available() as the size and reads it in one call.
		byte[] data = new byte[in.available()];
		in.read(data);
		return data;
	}

	@Test
	public void wrapBreaksAtSpacesAndNewlinesWithinTheWidth() throws Exception {
		Phone.start(true);
		engine.Font font = new engine.Font(javax.microedition.lcdui.Font.STYLE_PLAIN, 0);
		// At width 50, "one two three" breaks after "two"; the first '\n' ends "three", the second
		// makes an empty line, and "extraordinarily", too wide to join "four", stands alone.
		Vector lines = GameCanvas.wrapText("one two three\n\nfour extraordinarily", font, 50);
		assertEquals("[one two, three, , four, extraordinarily]", lines.toString());
	}
}
