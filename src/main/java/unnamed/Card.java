package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.Font;

/**
 * A playing card, moved from the deck to its place a step at a time, turned, and painted face
 * down or face up. The art is blank, so a card shows its rank and suit as text. Points are 1 for
 * an ace, 2 to 10, then 11 to 13 for jack, queen and king.
 */
public final class Card {
	private static final String[] RANKS = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"J", "Q", "K" };
	// pixels a card moves in one step, and the steps that turning it takes
	private static final int STEP = 16;
	private static final int TURN = 3;
	private final int points;
	private final int suit;
	private final Image[] images;
	private final Font font;
	private int x;
	private int y;
	private int targetX;
	private int targetY;
	private boolean moving;
	private int turned;
	private boolean faceUp;
	private boolean selected;

	/**
	 * images holds the face and the back.
	 */
	Card(int points, int suit, Image[] images, Font font) {
		this.points = points;
		this.suit = suit;
		this.images = images;
		this.font = font;
	}

	final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final void setTarget(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

	final void startMove() {
		this.moving = true;
	}

	/**
	 * Moves the card one step toward its target.
	 */
	final void deal() {
		this.x += Math.max(-STEP, Math.min(STEP, this.targetX - this.x));
		this.y += Math.max(-STEP, Math.min(STEP, this.targetY - this.y));
		this.moving = this.x != this.targetX || this.y != this.targetY;
	}

	final boolean isDealt() {
		return !this.moving;
	}

	/**
	 * Takes one step of turning the card, moving it first if it has not arrived.
	 */
	final void flip() {
		if (this.moving) {
			this.deal();
		} else if (this.turned < TURN) {
			this.turned++;
		}
	}

	final boolean isRevealed() {
		return !this.moving && this.turned == TURN;
	}

	final void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}

	final boolean isFaceUp() {
		return this.faceUp;
	}

	/**
	 * A selected card, the player's, shows its face.
	 */
	final void setSelected(boolean selected) {
		this.selected = selected;
	}

	final int getPoints() {
		return this.points;
	}

	final boolean isAce() {
		return this.points == 1;
	}

	/**
	 * True for the ten-valued cards, which make a blackjack with an ace.
	 */
	final boolean isFace() {
		return this.points >= 10;
	}

	final void paint(Graphics g) {
		boolean face = this.faceUp || this.selected;
		g.drawImage(this.images[face ? 0 : 1], this.x, this.y, Graphics.LEFT | Graphics.TOP);
		if (face) {
			this.font.drawText(g, RANKS[this.points - 1] + "SHDC".charAt(this.suit), this.x + 2,
					this.y + 2, true);
		}
	}
}
