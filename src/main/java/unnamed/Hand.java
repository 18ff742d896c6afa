/*
 * Holds a blackjack player's cards, bet, chips and insurance, and scores the cards with aces
 * counted as 1 or 11. Cards are stored as an array of hands, but only index 0 is ever created and
 * filled, so most methods act on that one hand. addCards must run before any method that reads
 * cards, since until then that entry is null. Dealing goes through hitFirst or hitAll, and allDone
 * reports when every card is dealt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hand {
	/**
	 * The outer array has length 1 and is never replaced, so handCount returns 1 and the loops
	 * over it visit only index 0.
	 */
	private Card[][] cards;
	private Vector positions;
	private int cursor;
	/**
	 * One slot, read and written by getBet, setBet and doubleBet.
	 */
	private int[] bets;
	private int chips;
	private int insurance;
	private boolean doubled;

	public Hand(int chips) {
		this.chips = chips;
		this.cards = new Card[1][];
		this.cursor = 0;
		this.positions = new Vector();
		this.bets = new int[1];
	}

	/**
	 * Replaces the cards. The x and y they are laid out from are appended, while getPosition always
	 * returns the first pair.
	 */
	public final void addCards(Card[] cards, int x, int y) {
		this.cards[0] = cards;
		this.positions.addElement(new int[] { x, y });
	}

	public final void addCard(Card card) {
		System.out.println("length=" + this.cards[0].length);
		// Copies the hand into an array one longer and puts the new card last, e.g. three cards
		// become four with the new one at index 3.
		Card[] cur = new Card[this.cards[0].length + 1];

		int i;
		for (i = 0; i < this.cards[0].length; ++i) {
			cur[i] = this.cards[0][i];
		}

		cur[cur.length - 1] = card;
		this.cards[0] = cur;
	}

	public final int[] getPosition() {
		return (int[]) this.positions.elementAt(0);
	}

	public final int cardCount() {
		return this.cards[0].length;
	}

	public final int getValue() {
		return this.handValue(0);
	}

	/**
	 * Aces count as 1, and one is raised to 11 if that stays at 21 or less. A,A,9 gives 9 + 11 + 1
	 * = 21, while A,K,5 gives 16. Points above 10 count as 10.
	 */
	private int handValue(int idx) {
		int total = 0;
		int aceCount = 0;

		for (int i = 0; i < this.cards[idx].length; ++i) {
			int points;
			if ((points = this.cards[idx][i].getPoints()) == 1) {
				++aceCount;
			} else {
				total += Math.min(points, 10);
			}
		}

		// total + 11 + aceCount - 1 counts one ace as 11 and every other ace as 1; if that would
		// pass 21, all aces count as 1.
		return aceCount > 0 && total + 11 + aceCount - 1 <= 21 ? total + 11
				+ aceCount - 1 : total + aceCount;
	}

	/**
	 * True if a hand is at 21 or under and is not a blackjack; with one hand, that is just the
	 * current cards.
	 */
	public final boolean hasPlayableHand() {
		for (int i = 0; i < this.cards.length; ++i) {
			if (this.handValue(i) <= 21 && !this.isBlackjackHand(i)) {
				return true;
			}
		}

		return false;
	}

	public final void setBet(int value) {
		this.bets[0] = value;
	}

	public final void clearBets(int value) {
		for (int i = 0; i < this.bets.length; this.bets[i++] = 0) {
			;
		}

	}

	public final boolean isBlackjack() {
		return this.isBlackjackHand(0);
	}

	/**
	 * Needs at least two cards. True when the first two are an ace and a face card in either
	 * order; later cards are not looked at.
	 */
	private boolean isBlackjackHand(int idx) {
		return this.cards[idx][0].isAce() && this.cards[idx][1].isFace()
				|| this.cards[idx][0].isFace() && this.cards[idx][1].isAce();
	}

	public final void doubleBet() {
		// A left shift by one doubles the bet, e.g. 25 becomes 50.
		this.bets[0] <<= 1;
		this.doubled = true;
	}

	public final boolean isDoubled() {
		return this.doubled;
	}

	public final void clearDoubled() {
		this.doubled = false;
	}

	public final void setChips(int value) {
		this.chips = value;
	}

	public final int getChips() {
		return this.chips;
	}

	public final int getBet() {
		return this.bets[0];
	}

	public final void setInsurance(int value) {
		this.insurance = value;
	}

	public final int getInsurance() {
		return this.insurance;
	}

	/**
	 * Deals only the first undealt card among the first two. isDealt is checked again after
	 * deal(), so the card is selected only once it reports dealt.
	 */
	public final void hitFirst() {
		if (!this.cards[0][0].isDealt()) {
			this.cards[0][0].deal();
			if (this.cards[0][0].isDealt()) {
				this.cards[0][0].setSelected(true);
			}
		} else if (!this.cards[0][1].isDealt()) {
			this.cards[0][1].deal();
			if (this.cards[0][1].isDealt()) {
				this.cards[0][1].setSelected(true);
			}
		}

	}

	/**
	 * Unlike hitFirst, this touches every card on each call and also selects cards that were
	 * already dealt.
	 */
	public final void hitAll() {
		for (int i = 0; i < this.cards[0].length; ++i) {
			Card card;
			if (!(card = this.cards[0][i]).isDealt()) {
				card.deal();
			}

			if (card.isDealt()) {
				card.setSelected(true);
			}
		}

	}

	/**
	 * Also true for a hand with no cards.
	 */
	public final boolean allDone() {
		for (int i = 0; i < this.cards[0].length; ++i) {
			if (!this.cards[0][i].isDealt()) {
				return false;
			}
		}

		return true;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.cards[0].length; ++i) {
			this.cards[0][i].paint(g);
		}

	}

	public final void reset() {
		this.cursor = 0;
	}

	public final void setActiveHand(int idx) {
		this.cursor = idx;
	}

	/**
	 * Play is over for every hand: the cursor moves past the last one.
	 */
	public final void finishHands() {
		this.cursor = this.cards.length;
	}

	public final int handCount() {
		return this.cards.length;
	}

	public final Card[] getCards() {
		return this.cards[0];
	}
}
