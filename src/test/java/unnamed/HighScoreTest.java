/*
 * Drives the running program through Phone to check leaving the table from each play state, the
 * Yes and No of the leave dialog, and the name entry for a new high score. It covers how the
 * keypad types the name, where the score lands in the table, and that the entry is still there
 * after a start that keeps the record stores. Each test begins with a fresh start, so the table
 * holds its default eight names and scores, the lowest being 20.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Leaving the table, and the high-score name entry that the menu shows and keeps.
 */
public class HighScoreTest {
	/**
	 * Key code of the '0' digit, which engine keys pass through unchanged, and the values of the
	 * table's private state field that the tests wait on.
	 */
	private static final int ZERO = 48, BETTING = 0, DEALING = 1, INSURANCE = 2, CHOOSING = 4,
			HITTING = 6, INSURING = 7, DEALER = 9, TALLY = 10, NAME = 12;

	/**
	 * Reads the table's private confirming flag through reflection; it is false once the dialog
	 * has closed.
	 */
	private static boolean confirming(Phone phone) throws Exception {
		return ((Boolean) Phone.get(phone.table(), null, "confirming")).booleanValue();
	}

	// opens the leave dialog with the key in the state, then chooses No
	private static void leaveAndStay(Phone phone, int state, int key) throws Exception {
		assertEquals(state, phone.state());
		phone.press(key);
		assertTrue(phone.shown().contains("Confirm|Are you sure"));
		// DOWN moves the dialog's choice from Yes to No, and OK takes it.
		phone.press(Phone.DOWN, Phone.OK);
		assertFalse(confirming(phone));
	}

	@Test
	public void zeroOrBackOpensTheLeaveDialogInEachPlayStateAndNoResumes() throws Exception {
		Phone phone = Phone.start(true);
		phone.newGame();
		phone.table().player.setChips(14);
		// Phone.shoe stores each point less one, which newCard turns back into these points, so
		// the cards come out in this order, all of one suit.
		phone.shoe(10, 5, 1, 7, 3, 10);
		leaveAndStay(phone, BETTING, ZERO);
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.OK);
		leaveAndStay(phone, DEALING, Phone.BACK);
		phone.awaitState(INSURANCE);
		leaveAndStay(phone, INSURANCE, ZERO);
		phone.press(Phone.OK);
		leaveAndStay(phone, INSURING, Phone.BACK);
		phone.press(Phone.OK);
		leaveAndStay(phone, CHOOSING, ZERO);
		phone.press(Phone.OK);
		// Here the '5' key opens the leave dialog as well.
		leaveAndStay(phone, HITTING, ZERO + 5);
		phone.awaitState(CHOOSING);
		phone.press(Phone.RIGHT, Phone.OK);
		leaveAndStay(phone, DEALER, Phone.BACK);
		phone.awaitState(TALLY);
		leaveAndStay(phone, TALLY, ZERO);
		phone.awaitState(BETTING);
	}

	@Test
	public void yesTakesTheBetAndReturnsToTheMenuBelowTheHighScores() throws Exception {
		Phone phone = Phone.start(true);
		phone.newGame();
		phone.shoe(10, 5, 10, 7);
		phone.press(Phone.RIGHT, Phone.OK);
		phone.awaitState(CHOOSING);
		// OK with no DOWN takes the dialog's first choice, Yes.
		phone.press(ZERO, Phone.OK);
		assertSame(phone.menu, phone.screen());
		assertEquals(5, phone.table().player.getChips());
	}

	// leaves the table with the chips, which beat the lowest high score, and types the keys
	private static void enter(Phone phone, int chips, int... keys) throws Exception {
		phone.newGame();
		phone.table().player.setChips(chips);
		// Yes on the leave dialog; chips above the lowest score, 20 in the default table, must
		// lead to the NAME state.
		phone.press(ZERO, Phone.OK);
		assertEquals(NAME, phone.state());
		phone.press(keys);
	}

	@Test
	public void aNewHighScoreIsNamedSavedShownAndKept() throws Exception {
		Phone phone = Phone.start(true);
		enter(phone, 40, Phone.OK);
		assertEquals(NAME, phone.state());
		assertTrue(phone.shown().startsWith("New High Score!|You obtained a score of $40.|"));
		// '2','2' gives A then B, '6' three times gives M, N, O, and '2','2' again gives A, B, so
		// the name reads BOB as long as each repeat comes within a second.
		phone.press(50, 50, 54, 54, 54, 50, 50);
		boolean on = false, off = false;
		// The entry's cursor blinks, so polling for about a second must see the text both with and
		// without the trailing underscore.
		for (int i = 0; i < 100 && !(on && off); ++i) {
			String shown = phone.shown();
			on |= shown.endsWith("|BOB_|");
			off |= shown.endsWith("|BOB|");
			Thread.sleep(10);
		}
		assertTrue(on && off);
		phone.press(Phone.OK);
		assertSame(phone.menu, phone.screen());
		phone.press(Phone.DOWN, Phone.OK);
		// 40 ties NINE's 40 and lands below it at 7, pushing EIGHT's 30 to 8 and SEVEN's 20 off
		// the table.
		assertTrue(phone.shown().contains("5TEN|$50|6NINE|$40|7BOB|$40|8EIGHT|$30|Back|"));
		phone.press(Phone.BACK, Phone.BACK);
		// A start that keeps the record stores must show the same table.
		phone = Phone.start(false);
		phone.press(Phone.DOWN, Phone.OK);
		assertTrue(phone.shown().contains("6NINE|$40|7BOB|$40|8EIGHT|$30|Back|"));
	}

	@Test
	public void backOnTheNameEntryLeavesTheTableAsItWas() throws Exception {
		Phone phone = Phone.start(true);
		enter(phone, 300, 50, Phone.BACK);
		assertSame(phone.menu, phone.screen());
		// 300 would have topped the table, yet it stays as it was.
		assertEquals(200, phone.assets().highScores[0]);
		assertEquals("ACE", phone.assets().playerNames[0]);
	}

	@Test
	public void aScoreLandsBelowItsTiesAndPushesTheLowerOnesDown() throws Exception {
		Phone phone = Phone.start(true);
		// Traced: 250 named A tops the table and pushes 20 off; 31 named D beats only 30 and takes
		// its place at 8; 150 named G lands below KING's 150 and pushes D's 31 off.
		enter(phone, 250, 50, Phone.OK);
		enter(phone, 31, 51, Phone.OK);
		enter(phone, 150, 52, Phone.OK);
		assertEquals("[250, 200, 150, 150, 100, 75, 50, 40]",
				java.util.Arrays.toString(phone.assets().highScores));
		assertEquals("[A, ACE, KING, G, QUEEN, JACK, TEN, NINE]",
				java.util.Arrays.toString(phone.assets().playerNames));
		// 41 named J then beats the last 40 and takes the bottom place.
		enter(phone, 41, 53, Phone.OK);
		assertEquals(41, phone.assets().highScores[7]);
	}

	@Test
	public void theKeypadTypesAPhonesLetters() throws Exception {
		Phone phone = Phone.start(true);
		// the same key again turns the letter, past its digit back to the first; another key or a
		// pause starts a new letter
		enter(phone, 40, 55, 55, 55, 55, 55, 55, 48, 49, 49);
		Thread.sleep(1100);
		phone.press(49);
		assertEquals("P 1.", ((engine.TextInput) Phone.get(phone.table(), null, "nameInput")).getText());
	}
}
