package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.Font;

/**
 * The dealer's cards, and the shoe of shuffled decks that every card on the table comes from.
 */
public final class DealerHand {
	Card[] cards;
	// the shoe's cards, numbered 0 to 52 * decks - 1, and the next one to deal
	int[] shoe;
	int next;
	private final Image[] cardImages;
	private final Font font;
	private final Random random = new Random();

	/**
	 * tableY is not needed here: BlackjackScreen places the cards.
	 */
	DealerHand(int decks, Image[] cardImages, int tableY, Font font) {
		this.shoe = new int[52 * decks];
		this.next = this.shoe.length;
		this.cardImages = cardImages;
		this.font = font;
	}

	/**
	 * Deals the shoe's next card, shuffling all the decks again once the shoe is empty.
	 */
	final Card newCard() {
		if (this.next == this.shoe.length) {
			for (int i = 0; i < this.shoe.length; ++i) {
				int j = this.random.nextInt(i + 1);
				this.shoe[i] = this.shoe[j];
				this.shoe[j] = i;
			}
			this.next = 0;
		}
		int card = this.shoe[this.next++] % 52;
		return new Card(card % 13 + 1, card / 13, this.cardImages, this.font);
	}

	final Card holeCard() {
		return this.cards[1];
	}

	final boolean isFinished() {
		for (int i = 0; i < this.cards.length; ++i) {
			if (!this.cards[i].isRevealed()) {
				return false;
			}
		}
		return true;
	}

	final int getValue() {
		return this.hand().getValue();
	}

	final boolean isBlackjack() {
		return this.hand().isBlackjack();
	}

	/**
	 * True when the up card is an ace: its callers offer insurance then.
	 */
	final boolean showsAce() {
		return this.cards[0].isAce();
	}

	final void paint(Graphics g) {
		for (int i = 0; i < this.cards.length; ++i) {
			this.cards[i].paint(g);
		}
	}

	// counts the cards as the player's hand is counted
	private Hand hand() {
		Hand hand = new Hand(0);
		hand.addCards(this.cards, 0, 0);
		return hand;
	}
}
