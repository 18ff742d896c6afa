/*
 * Plays the game through the Phone harness, which starts it, rigs the shoe, presses keys, waits
 * for table states and reads the drawn text and private table fields by name through Phone.get.
 * Round tests start from table(), which fixes the bankroll, and deal(), which bets and deals a
 * shoe whose cards go out in order: the player's two, the dealer's up card, then the hole card.
 * The last four tests build hands and a shoe directly to check values, blackjack, playability and
 * reshuffling.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A round at the table, through the real screens: the bet, the deal, insurance, the choices, the
 * dealer's turn and the tally.
 */
public class TableTest {
	/**
	 * State numbers compared with phone.state() and passed to awaitState; only the states these
	 * tests reach are named.
	 */
	private static final int BETTING = 0, DEALING = 1, INSURANCE = 2, CHOOSING = 4, INSURING = 7,
			TALLY = 10, END = 11;

	/**
	 * setChips after newGame overrides the bankroll newGame set, so each round test starts from a
	 * known stake.
	 */
	private static Phone table(int chips) throws Exception {
		Phone phone = Phone.start(true);
		phone.newGame();
		phone.table().player.setChips(chips);
		return phone;
	}

	// bets by pressing up, deals the shoe's cards and waits for the player's turn (or the offer)
	private static void deal(Phone phone, int bet, int state, int... shoe) throws Exception {
		// The shoe must be rigged before OK, because OK starts the deal.
		phone.shoe(shoe);
		for (int i = 0; i < bet; ++i) {
			phone.press(Phone.UP);
		}
		phone.press(Phone.OK);
		phone.awaitState(state);
	}

	/**
	 * Returns the label under the cursor by indexing the table's options array with its selected
	 * field.
	 */
	private static String option(Phone phone) throws Exception {
		String[] options = (String[]) Phone.get(phone.table(), null, "options");
		return options[((Integer) Phone.get(phone.table(), null, "selected")).intValue()];
	}

	// the result the tally shows, once the round is settled
	private static String result(Phone phone) throws Exception {
		phone.awaitState(TALLY);
		// The tally state can be reached before its text is set, so this polls every 10 ms until
		// resultText is no longer empty.
		while ("".equals(Phone.get(phone.table(), null, "resultText"))) {
			Thread.sleep(10);
		}
		return (String) Phone.get(phone.table(), null, "resultText");
	}

	@Test
	public void betShowsTheChipsAndStaysWithinThem() throws Exception {
		Phone phone = Phone.start(true);
		phone.newGame();
		assertTrue(phone.shown().startsWith("Place Your Bet|$ 0|Press to 0 to exit|Bet-|Bet+|Place|Bet|$ 10|"));
		Hand player = phone.table().player;
		// UP and DOWN step the bet by 1, RIGHT and LEFT by 5, held between 0 and the chips: from
		// 0, UP and RIGHT give 6, RIGHT stops at 10, then UP, LEFT and DOWN give 4.
		phone.press(Phone.DOWN);
		assertEquals(0, player.getBet());
		// OK with a zero bet does not deal.
		phone.press(Phone.OK);
		assertEquals(BETTING, phone.state());
		phone.press(Phone.UP, Phone.RIGHT);
		assertEquals(6, player.getBet());
		phone.press(Phone.RIGHT);
		assertEquals(10, player.getBet());
		phone.press(Phone.UP, Phone.LEFT, Phone.DOWN);
		assertEquals(4, player.getBet());
		phone.press(Phone.LEFT);
		assertEquals(0, player.getBet());
	}

	@Test
	public void okDealsTwoCardsEachMovingFromTheDeck() throws Exception {
		Phone phone = table(10);
		phone.shoe(5, 6, 9, 7);
		phone.press(Phone.UP, Phone.OK);
		assertEquals(DEALING, phone.state());
		// Dealing is animated, so right after OK the first card is still undealt and the test must
		// wait for CHOOSING.
		assertFalse(phone.table().player.getCards()[0].isDealt());
		phone.awaitState(CHOOSING);
		String shown = phone.shown();
		assertTrue(shown, shown.contains("5S|6S|9S|"));
		// The dealer's second card, the 7, is the hole card and is not drawn face up.
		assertFalse(shown, shown.contains("7S|"));
	}

	@Test
	public void insuranceIsOfferedOnAnAceUpWithinItsLimits() throws Exception {
		Phone phone = table(14);
		deal(phone, 10, INSURANCE, 10, 9, 1, 7);
		assertTrue(phone.shown().contains("Insure?|Yes|No|"));
		// DOWN moves to No; then, with 14 chips not covering a double down, LEFT from Hit wraps to
		// Surrender, which loses half of 10, leaving 9.
		phone.press(Phone.DOWN, Phone.OK);
		assertEquals(CHOOSING, phone.state());
		phone.press(Phone.LEFT, Phone.OK);
		phone.awaitState(BETTING);
		assertEquals(9, phone.table().player.getChips());

		// the bet stays at 10 for the next round
		phone.table().player.setChips(14);
		deal(phone, 0, INSURANCE, 10, 9, 1, 13);
		phone.press(Phone.OK);
		assertEquals(INSURING, phone.state());
		Hand player = phone.table().player;
		// Six presses stop at 4, the limit with 14 chips and a bet of 10.
		phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals(4, player.getInsurance());
		phone.press(Phone.DOWN, Phone.RIGHT);
		assertEquals(3, player.getInsurance());
		phone.press(Phone.LEFT, Phone.RIGHT);
		assertEquals(0, player.getInsurance());
		phone.press(Phone.UP, Phone.OK);
		assertEquals(CHOOSING, phone.state());
		// 14 chips less the bet of 10 and an insurance of 1 leave $3 shown; losing the 10 and
		// getting the 1 back with 2 more leaves 6.
		assertTrue(phone.shown().contains("$ 3|"));
		// the dealer's blackjack takes the bet and pays the insurance 2 to 1
		phone.press(Phone.RIGHT, Phone.OK);
		assertEquals("LOSE!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(6, player.getChips());
	}

	@Test
	public void noInsuranceWithoutChipsToCoverIt() throws Exception {
		Phone phone = table(10);
		// With 10 chips all bet nothing is left to insure, so the ace up goes straight to
		// CHOOSING.
		deal(phone, 10, CHOOSING, 10, 9, 1, 7);
	}

	@Test
	public void theCursorStandsOnTheNamedButton() throws Exception {
		Phone phone = table(10);
		// Chips of 10 cover twice a bet of 5, so all four options are offered and the cursor
		// starts on Hit.
		deal(phone, 5, CHOOSING, 5, 6, 9, 7);
		int[] x = { 5, 48, 91, 134 };
		String[] names = { "Double Down", "Hit", "Stand", "Surrender" };
		for (int i = 1; i < 6; ++i) {
			assertEquals(names[i % 4], option(phone));
			// shown() is called for its drawing, so the image list read next matches the current
			// cursor.
			phone.shown();
			assertEquals(x[i % 4], ((int[]) phone.images.elementAt(7))[0]);
			phone.press(Phone.RIGHT);
		}
		// Five RIGHTs wrapped the cursor to Stand; three LEFTs pass Hit and Double Down and wrap
		// to Surrender.
		phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals("Surrender", option(phone));
	}

	@Test
	public void doubleDownIsOfferedOnlyWhenTheChipsCoverTwiceTheBet() throws Exception {
		Phone phone = table(10);
		deal(phone, 6, CHOOSING, 5, 6, 9, 7);
		assertEquals("Hit", option(phone));
		// Twice 6 is 12, more than 10 chips, so Double Down drops out and only three options
		// remain.
		assertEquals(3, ((String[]) Phone.get(phone.table(), null, "options")).length);
	}

	@Test
	public void hitDoubleDownStandAndSurrender() throws Exception {
		Phone phone = table(10);
		Hand player = phone.table().player;
		// hit: a third card and the choice again; double down: twice the bet, one card, then the dealer
		deal(phone, 5, CHOOSING, 5, 6, 10, 7, 2, 8, 10);
		phone.press(Phone.OK);
		phone.awaitState(CHOOSING);
		assertEquals(3, player.cardCount());
		// LEFT from Hit reaches Double Down; the player has 5+6+2 and draws the 8 for 21 against
		// the dealer's 17, winning the doubled 10 for 20 chips.
		phone.press(Phone.LEFT, Phone.OK);
		assertEquals(10, player.getBet());
		assertEquals("WIN!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(20, player.getChips());
		// after a double down, a hit of the next round still leaves the choice
		deal(phone, 1, CHOOSING, 2, 3, 10, 8, 4);
		phone.press(Phone.OK);
		phone.awaitState(CHOOSING);
		// stand: the dealer turns the hole card
		assertFalse(phone.shown().contains("8S|"));
		phone.press(Phone.RIGHT, Phone.OK);
		phone.awaitState(TALLY);
		assertTrue(phone.shown().contains("10S|8S|"));
		phone.awaitState(BETTING);
		// surrender gives up half the bet
		deal(phone, 4, CHOOSING, 5, 6, 10, 7);
		// Surrender settles at once and returns to BETTING without a tally.
		phone.press(Phone.LEFT, Phone.LEFT, Phone.OK);
		assertEquals(BETTING, phone.state());
		assertEquals(17, player.getChips());
	}

	@Test
	public void theTallyShowsEachOutcomeAndSettlesTheChips() throws Exception {
		Phone phone = table(10);
		Hand player = phone.table().player;
		// the player busts
		deal(phone, 2, CHOOSING, 10, 6, 10, 7, 10);
		phone.press(Phone.OK);
		phone.awaitState(TALLY);
		assertTrue(phone.shown().contains("BUST!|"));
		assertEquals("LOSE!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(8, player.getChips());
		// the dealer busts
		deal(phone, 2, CHOOSING, 10, 8, 10, 6, 10);
		phone.press(Phone.RIGHT, Phone.OK);
		phone.awaitState(TALLY);
		assertTrue(phone.shown().contains("DEALER BUST!|"));
		assertEquals("WIN!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(10, player.getChips());
		// equal hands push
		deal(phone, 2, CHOOSING, 10, 8, 10, 8);
		phone.press(Phone.RIGHT, Phone.OK);
		assertEquals("PUSH!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(10, player.getChips());
		// a lower hand loses
		deal(phone, 2, CHOOSING, 10, 7, 10, 9);
		phone.press(Phone.RIGHT, Phone.OK);
		assertEquals("LOSE!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(8, player.getChips());
		// a blackjack pays 3 to 2
		deal(phone, 2, TALLY, 1, 13, 10, 9);
		assertEquals("WIN!", result(phone));
		phone.awaitState(BETTING);
		assertEquals(11, player.getChips());
	}

	@Test
	public void gameOverWhenTheChipsAreGoneAndOkReturnsToTheMenu() throws Exception {
		Phone phone = table(5);
		// The whole bankroll of 5 is bet on 17 against 19, so losing ends the game; newGame
		// afterwards restores 10 chips.
		deal(phone, 5, CHOOSING, 10, 7, 10, 9);
		phone.press(Phone.RIGHT, Phone.OK);
		phone.awaitState(END);
		assertTrue(phone.shown().contains("GAME OVER!|"));
		phone.press(Phone.OK);
		assertSame(phone.menu, phone.screen());
		phone.newGame();
		assertEquals(BETTING, phone.state());
		assertEquals(10, phone.table().player.getChips());
	}

	@Test
	public void theBankrollLeftAtExitComesBackOnTheNextStart() throws Exception {
		Phone phone = table(10);
		// Winning a bet of 2 on the dealer's bust leaves 12, which the later start with false
		// shows again.
		deal(phone, 2, CHOOSING, 10, 8, 10, 6, 10);
		phone.press(Phone.RIGHT, Phone.OK);
		phone.awaitState(BETTING);
		phone.press(Phone.BACK, Phone.OK);
		assertSame(phone.menu, phone.screen());
		phone.press(Phone.BACK);
		phone = Phone.start(false);
		phone.newGame();
		assertTrue(phone.shown().contains("$ 12|"));
	}

	/**
	 * Builds a hand of cards with the given points, suit 0 and no images.
	 */
	private static Hand hand(int... points) {
		Card[] cards = new Card[points.length];
		for (int i = 0; i < points.length; ++i) {
			cards[i] = new Card(points[i], 0, null, null);
		}
		Hand hand = new Hand(10);
		hand.addCards(cards, 0, 0);
		return hand;
	}

	@Test
	public void handValuesCountOneAceAsElevenWhenItFits() {
		// Only one ace counts 11, and only while the total stays at 21 or under: 11+1+9 is 21, but
		// 11+10+5 would be 26, so that ace counts 1 for 16; face cards count 10, so 12, 13, 5 is
		// 25.
		assertEquals(21, hand(1, 1, 9).getValue());
		assertEquals(16, hand(1, 13, 5).getValue());
		assertEquals(12, hand(1, 1).getValue());
		assertEquals(25, hand(12, 13, 5).getValue());
	}

	@Test
	public void blackjackIsAnAceWithATenValuedCard() {
		assertTrue(hand(1, 10).isBlackjack());
		// A jack is ten-valued, so an ace with it is a blackjack in either order.
		assertTrue(hand(11, 1).isBlackjack());
		assertFalse(hand(1, 9).isBlackjack());
		assertFalse(hand(10, 13).isBlackjack());
	}

	@Test
	public void aHandIsPlayableUnderTwentyTwoUnlessItIsABlackjack() {
		assertTrue(hand(10, 10).hasPlayableHand());
		assertFalse(hand(10, 10, 5).hasPlayableHand());
		// 20 is playable; 25 is over 21 and a blackjack is already settled.
		assertFalse(hand(1, 10).hasPlayableHand());
	}

	@Test
	public void theShoeDealsEveryCardOfItsDecksThenShufflesAgain() {
		DealerHand shoe = new DealerHand(4, null, 0, null);
		int[] count = new int[14];
		// Four decks of 52 give 208 cards; each of the 13 ranks must appear 4 decks times 4 suits,
		// 16 times, and the next card after that still comes.
		for (int i = 0; i < 4 * 52; ++i) {
			count[shoe.newCard().getPoints()]++;
		}
		for (int points = 1; points <= 13; ++points) {
			assertEquals(16, count[points]);
		}
		assertNotNull(shoe.newCard());
	}
}
