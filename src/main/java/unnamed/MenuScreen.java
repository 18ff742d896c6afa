/*
 * Runs the main menu and its pages: a list of buttons with a blinking selector, a high-score
 * table, an about page and a scrolling rules page, picked by screenState 0 to 3. handleKey changes
 * the state and selection and sets needsRedraw or dirty; paint clears the whole screen or only the
 * panel to match, draws the page, and then resets both flags. update, registered with
 * host.schedule in the constructor, swaps the selector image on every call while the list is
 * shown. An exit dialog can sit over the list; choosing Yes saves the player's chips and calls
 * goBack on the host, as key -85 does on the list.
 */
package unnamed;

import java.util.Vector;

import engine.Font;
import engine.GameCanvas;
import engine.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen implements GameScreen {
	/**
	 * Five entries, in the order of the selectedIndex cases 0 to 4 in handleKey.
	 */
	private String[] menuItems = Assets
			.splitItems("NEW GAME\u00acHIGH SCORES\u00acABOUT\u00acHOW TO\u00acEXIT");
	private int centerX;
	private int textX;
	private int nameX;
	private int scoreX;
	private int selectedIndex;
	/**
	 * 0 is Yes and 1 is No in the exit dialog.
	 */
	private int dialogSelection;
	private int screenState;
	/**
	 * Set when the whole screen must be cleared on the next paint; dirty clears only the panel at
	 * 6,6.
	 */
	private boolean needsRedraw;
	private boolean dirty;
	private boolean confirmingExit;
	private GameCanvas host;
	private Assets assets;
	private BlackjackScreen game;
	private Image selectorImage;
	private int blinkPhase;
	private int rulesTop;
	/**
	 * Offset added to each rules line's y. It is 0 at the top and goes negative as the text
	 * scrolls, down to rulesViewHeight - rulesHeight.
	 */
	private int rulesScroll;
	private int rulesHeight;
	private int rulesViewHeight;
	private int scrollStep;

	MenuScreen(GameCanvas host, Assets assets) {
		this.host = host;
		this.assets = assets;
		this.selectorImage = assets.selectorFrameA;
		this.blinkPhase = 0;
		this.centerX = 6 + assets.panelWidth / 2;
		this.game = new BlackjackScreen(host, assets, this);
		this.textX = 20;
		this.nameX = 23;
		// Score column x, e.g. panelWidth 162 gives 162 * 7 / 9 + 7 = 133.
		this.scoreX = assets.panelWidth * 7 / 9 + 7;
		host.schedule(this, 50, 500);
	}

	/**
	 * On the list this saves the chips and leaves; on any other page it goes back to the list.
	 */
	private void selectItem() {
		this.needsRedraw = true;
		if (this.screenState == 0) {
			Assets.saveBankroll(this.game.player.getChips());
			this.host.goBack();
			return;
		}
		if (this.screenState == 1) {
			// Puts the highlight back on HIGH SCORES, since opening that page set selectedIndex to
			// 0.
			this.selectedIndex = 1;
		}
		System.gc();
		this.screenState = 0;
		this.dirty = true;
	}

	public final boolean handleKey(int keyCode) {
		// While the dialog is open, every key is used by it and handleKey returns true.
		if (this.confirmingExit) {
			if (keyCode == -81) {
				this.dialogSelection = Math.min(this.dialogSelection + 1, 1);
			} else if (keyCode == -84) {
				this.dialogSelection = Math.max(this.dialogSelection - 1, 0);
			} else if (keyCode == -82) {
				this.confirmingExit = false;
				if (this.dialogSelection == 0) {
					Assets.saveBankroll(this.game.player.getChips());
					this.host.goBack();
				}

				this.dirty = true;
			}
		} else if (keyCode == -85) {
			this.selectItem();
		} else {
			switch (this.screenState) {
			case 0:
				switch (keyCode) {
				case -84:
					if (this.selectedIndex > 0) {
						--this.selectedIndex;
					} else {
						// Moving back from the first item wraps to the last.
						this.selectedIndex = this.menuItems.length - 1;
					}

					return true;
				case -82:
					this.dirty = true;

					if (this.screenState == 0) {
						switch (this.selectedIndex) {
						case 0:
							this.host.setScreen(this.game);
							return true;
						case 1:
							this.selectedIndex = 0;
							this.needsRedraw = true;
							this.screenState = 1;
							return true;
						case 2:
							this.screenState = 2;
							return true;
						case 3:
							// Each scroll step is three lines. rulesHeight is the wrapped line
							// count times the line height, e.g. 20 lines at 10 px give 200. The
							// width of 146 matches the wrap in paint, so both agree on the line
							// count.
							this.scrollStep = this.assets.highlightFont
									.getHeight() * 3;
							this.rulesScroll = 0;
							this.rulesTop = 90;
							this.rulesHeight = GameCanvas.wrapText(
									this.assets.rulesText,
									this.assets.highlightFont, 146).size()
									* this.assets.highlightFont.getHeight();
							this.rulesViewHeight = 100;
							this.screenState = 3;
							return true;
						case 4:
							this.dialogSelection = 0;
							this.confirmingExit = true;
							return true;
						default:
							return true;
						}
					}

					if (this.selectedIndex != 0) {
						this.selectItem();
						return true;
					}

					this.needsRedraw = true;
					break;
				case -81:
					// Since screenState is 0 here, this moves forward until the last item and then
					// wraps to 0.
					if (this.selectedIndex == 0 || this.screenState == 0
							&& this.selectedIndex < this.menuItems.length - 1) {
						this.selectedIndex++;
					} else {
						this.selectedIndex = 0;
					}

					return true;
				default:
					return false;
				}
				break;
			// Any key other than -85 on the high-score or about page returns to the list.
			case 1:
				this.needsRedraw = true;
				this.screenState = 0;
				break;
			case 2:
				this.needsRedraw = true;
				this.screenState = 0;
				break;
			case 3:
				// Key -81 scrolls the text up while its bottom stays below the window's bottom;
				// otherwise it clamps so the last line sits at the bottom. E.g. height 200, view
				// 100, step 30: 0, -30, -60, -90, then -90 - 30 + 200 = 80 is not over 100, so the
				// offset clamps to -100. Text that fits the window does not move.
				if (keyCode == -81) {
					if (this.rulesTop + this.rulesScroll - this.scrollStep
							+ this.rulesHeight > this.rulesTop
							+ this.rulesViewHeight) {
						this.rulesScroll -= this.scrollStep;
					} else if (this.rulesHeight > this.rulesViewHeight) {
						this.rulesScroll = this.rulesViewHeight
								- this.rulesHeight;
					}
				} else if (keyCode == -84) {
					// Key -84 scrolls back by one step while the offset stays at or below 0, then
					// snaps to 0, e.g. -100, -70, -40, -10, 0.
					if (this.rulesTop + this.rulesScroll + this.scrollStep <= this.rulesTop) {
						this.rulesScroll += this.scrollStep;
					} else {
						this.rulesScroll = 0;
					}
				} else {
					// Any other key leaves the rules page through selectItem.
					this.selectItem();
				}

				this.needsRedraw = true;
				break;
			default:
				return true;
			}
		}

		return true;
	}

	public final void init(GameCanvas host) {
		// Nothing
	}

	public final void onShow() {
		this.needsRedraw = true;
	}

	public final void onHide() {
		this.needsRedraw = true;
	}

	private void drawBackground(Graphics g) {
		g.drawImage(this.assets.backgroundImage, this.host.screenWidth / 2, 0,
				Graphics.HCENTER | Graphics.TOP);
	}

	public final void paint(Graphics g) {
		// Resets the clip, since the rules window and the dialog narrow it during the previous
		// paint.
		g.setClip(0, 0, this.host.screenWidth, this.host.screenHeight);
		if (this.needsRedraw) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.host.screenWidth, this.host.screenHeight);
		} else if (this.dirty) {
			g.setColor(0xFFFFFF);
			g.fillRect(6, 6, this.assets.panelWidth, this.assets.panelHeight);
		}

		switch (this.screenState) {
		case 0:
			this.drawBackground(g);
			int item = 0;

			int itemY;
			// Buttons are 28 px apart from y = 60, so the fifth item starts at y = 172. Labels are
			// centered in the button height, and the selected item draws the blinking
			// selectorImage in place of buttonImage.
			for (int startY = 60; item < this.menuItems.length; ++item) {
				itemY = startY + item * 28;
				if (item == this.selectedIndex) {
					g.drawImage(this.selectorImage,
							this.host.screenWidth / 2, itemY,
							Graphics.HCENTER | Graphics.TOP);
					this.assets.buttonFont.drawText(g,
							this.menuItems[item], this.host.screenWidth / 2,
							itemY
									+ (this.assets.buttonImage.getHeight() - this.assets.buttonFont
											.getHeight()) / 2, false);
				} else {
					g.drawImage(this.assets.buttonImage,
							this.host.screenWidth / 2, itemY,
							Graphics.HCENTER | Graphics.TOP);
					this.assets.buttonFont.drawText(g,
							this.menuItems[item], this.host.screenWidth / 2,
							itemY
									+ (this.assets.buttonImage.getHeight() - this.assets.buttonFont
											.getHeight()) / 2, false);
				}
			}
			break;
		case 1:
			this.assets.titleFont.drawText(g, " High Scores", this.centerX, 8,
					false);
			g.setColor(0);
			g.drawLine(11, 22, this.assets.panelWidth, 22);
			this.assets.titleFont.drawText(g, "Player", this.nameX, 27, true);
			this.assets.titleFont.drawText(g, "Score", this.scoreX, 27, false);

			// Rows are 10 px apart from y = 42, one per high score, with playerNames read at the
			// same index.
			for (int i = 0; i < this.assets.highScores.length; i++) {
				this.assets.highlightFont.drawText(g, "" + (i + 1),
						this.textX, 42 + i * 10, 1, false);
				this.assets.highlightFont.drawText(g,
						this.assets.playerNames[i], this.nameX, 42 + i * 10,
						true);
				this.assets.highlightFont.drawText(g,
						"$"
								+ Assets.formatScore(this.assets.highScores[i]),
						this.scoreX, 42 + i * 10, false);
			}

			// The Back button always uses selectorFrameA, since update swaps frames only on the
			// list.
			g.drawImage(this.assets.selectorFrameA, this.host.screenWidth / 2,
					175, Graphics.HCENTER | Graphics.TOP);
			this.assets.buttonFont.drawText(g, "Back",
					this.host.screenWidth / 2, 175 + (this.assets.selectorFrameA
							.getHeight() - this.assets.buttonFont.getHeight()) / 2,
					false);
			break;
		case 2:
			this.drawBackground(g);
			this.assets.titleFont.drawText(g, "ABOUT",
					this.host.screenWidth / 2, 65, false);
			Font font = this.assets.highlightFont;
			int x = (this.host.screenWidth - 166) / 2;
			Vector lines = GameCanvas.wrapText(this.assets.aboutText, font, 166);
			this.host.drawLines(lines, font, 166, x, 95, false);
			break;
		case 3:
			// Wrapped with the same font and width as when rulesHeight was computed, so the scroll
			// limits fit the drawn text.
			Vector rt = GameCanvas.wrapText(this.assets.rulesText,
					this.assets.highlightFont, 146);
			this.drawBackground(g);
			this.assets.titleFont.drawText(g, "RULES",
					this.host.screenWidth / 2, 65, false);
			// Lines scrolled outside the window from rulesTop to rulesTop + rulesViewHeight are
			// clipped away.
			g.setClip(0, this.rulesTop, this.host.screenWidth,
					this.rulesViewHeight);

			for (int i = 0; i < rt.size(); ++i) {
				this.assets.highlightFont.drawText(g, (String) rt.elementAt(i),
						10, this.rulesTop + this.rulesScroll
								+ this.assets.highlightFont.getHeight() * i, -1,
						true);
			}

			// scroll bar
			int trackY = this.rulesTop;
			int trackHeight = this.rulesViewHeight;
			// Thumb length is in proportion to the visible share, e.g. (100 - 4) * 100 / 200 = 48;
			// it is at least 1, or the full track minus 4 when the text fits.
			int thumbH = this.rulesHeight > this.rulesViewHeight ? Math.max(
					(trackHeight - 4) * this.rulesViewHeight
							/ this.rulesHeight, 1) : trackHeight - 4;
			// Thumb offset scales the scroll offset to the free track, e.g. offset -100 gives |48
			// * -100 / 100| = 48, the bottom. When the heights are equal, the check avoids
			// dividing by zero.
			int thumbY = this.rulesHeight != this.rulesViewHeight ? Math.max(
					Math.abs((trackHeight - 4 - thumbH)
							* this.rulesScroll
							/ (this.rulesHeight - this.rulesViewHeight)), 0)
					: 0;
			g.setClip(0, 0, this.host.screenWidth, this.host.screenHeight);
			g.setColor(4796451);
			g.drawRect(166, trackY, 6, trackHeight);
			g.setColor(10386538);
			g.fillRect(167, trackY + 1, 5, trackHeight - 1);
			g.setColor(4796451);
			g.fillRect(168, trackY + 2 + thumbY, 3, thumbH);
		}

		// Drawn last so the dialog sits over whichever page is shown.
		if (this.confirmingExit) {
			this.drawDialog(g, "Confirm",
					"Are you sure you want to exit?", 0, new String[] {
							"Yes", "No" }, this.dialogSelection);
		}

		this.dirty = false;
		this.needsRedraw = false;
	}

	/**
	 * Height is 27 + 10 per message line, plus 13 per option and 4 more, e.g. 2 lines and 2
	 * options give 77. It is centered in the panel and drawn as three nested rounded rectangles:
	 * black edge, white rim and colored fill. Option rows stack up from the bottom, and the
	 * selected one gets a bar and highlightFont. Returns the dialog's bottom y.
	 */
	private int drawDialog(Graphics g, String title, String message, int infoY,
			String[] options, int selectedIndex) {
		g.setClip(0, 0, this.assets.panelWidth, this.assets.panelHeight);
		Vector lines = GameCanvas.wrapText(message, this.assets.bodyFont,
				this.assets.panelWidth - 28);
		int dialogHeight = 27 + lines.size() * 10;
		if (options.length > 0) {
			dialogHeight += options.length * 13 + 4;
		}

		int dialogTop = (this.assets.panelHeight - dialogHeight) / 2;
		g.setColor(0);
		g.fillRoundRect(8, dialogTop - 2, this.assets.panelWidth - 20 + 5,
				dialogHeight + 4, 15, 15);
		g.setColor(0xFFFFFF);
		g.fillRoundRect(10, dialogTop, this.assets.panelWidth - 20 + 1,
				dialogHeight, 15, 15);
		g.setColor(2570333);
		g.fillRoundRect(12, dialogTop + 2, this.assets.panelWidth - 20 - 3,
				dialogHeight - 4, 15, 15);
		this.assets.dialogFont.drawText(g, title, this.assets.panelWidth / 2,
				dialogTop + 6, false);
		this.host.drawLines(lines, this.assets.bodyFont,
				this.assets.panelWidth - 28, 14, dialogTop + 20, false);

		for (int idx = 0; idx < options.length; ++idx) {
			int optionY = dialogTop + dialogHeight - 16
					- (options.length - idx) * 13
					+ this.assets.bodyFont.getHeight();
			if (idx == selectedIndex) {
				g.setColor(16566784);
				g.fillRect(14, optionY - 3, this.assets.panelWidth - 28, 12);
			}

			Font optionFont = idx == selectedIndex ? this.assets.highlightFont
					: this.assets.dialogFont;
			optionFont.drawText(g, options[idx], this.assets.panelWidth / 2,
					optionY - 2, false);
		}

		return dialogTop + dialogHeight;
	}

	public final boolean update(int delta) {
		switch (this.screenState) {
		case 0:
			// blink the selector
			if (this.blinkPhase == 1) {
				this.selectorImage = this.assets.selectorFrameA;
				this.blinkPhase = 0;
			} else if (this.blinkPhase == 0) {
				this.selectorImage = this.assets.selectorFrameB;
				this.blinkPhase = 1;
			}

			return true;
		default:
			return false;
		}
	}
}
