/*
 * Runs one blackjack table. Keys set the bet, the moves and the insurance, and the per-call update
 * advances the timed card deals, the dealer's play and the tally. paint redraws the screen for the
 * current state. All three read the state number and the Hand, DealerHand and options array that
 * setState prepares. In most states a confirm dialog can end the session: it deducts the
 * outstanding bet, and if the remaining chips beat the lowest stored score it moves to name entry.
 * Name entry inserts the score into the shared high-score tables and rewrites them to the record
 * store.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import engine.GameCanvas;
import engine.GameScreen;
import engine.TextInput;

/**
 * Blackjack table screen built as a state machine: handleKey handles input for the current
 * state, update drives the timed dealing and tally steps, and paint draws whichever state is
 * active. States: 0 betting, 1 dealing, 2 insurance offer, 3 split offer, 4 choosing, 5 closing, 6
 * hitting, 7 insuring, 8 splitting, 9 dealer hitting, 10 tally, 11 end game, 12 name entry.
 * setState is the only place that changes state and sets up each state's options, timer and cards.
 */
public final class BlackjackScreen implements GameScreen {
   // Countdown delays
   private int longDelay = 500, shortDelay = 250, loseDelay = 700,
         winDelay = 700, tallyDelay = 500;
   // Positional parameters
   private int deckX, deckY, playerX, playerY, dealerX, dealerY, midX, midY, cardGap;
   // Actual/current delays
   private int delay, elapsed = 0;
   /**
    * selected indexes into options. state is the current state number, which only setState
    * assigns. frame counts 0 to 13 during name entry to blink the text cursor.
    */
   private int selected = 0, state, frame;
   // Hands and deck
   Hand player;
   /**
    * Also serves as the card source, since every new card comes from dealer.newCard(). startRound
    * replaces it at the start of each round.
    */
   private DealerHand dealer;
   // Options;
   private String[] options;
   /**
    * Holds the name typed in state 12. startRound clears it for every round.
    */
   private TextInput nameInput;
   // Instance variables
   private GameCanvas canvas;
   private Assets resources;
   private Random random;
   private MenuScreen menuScreen;
   /**
    * During the tally, each flag starts true for a hand of 21 or less and false for a bust. update
    * turns them true one delay step at a time, so the bust messages show before the result text.
    */
   private boolean dealerRevealed, playerRevealed;
   /**
    * While true, handleKey sends every key in the play states to handleConfirm, and paint draws
    * the exit dialog over the table.
    */
   private boolean confirming = false;
   /**
    * Set by the tally step to WIN!, LOSE! or PUSH!. paint shows it once both reveal flags are
    * true.
    */
   private String resultText;

   /**
    * Stores the collaborators and fixes the table layout. The deck position sits at the canvas's
    * right edge, so dealt cards slide in from there to the player's slots at y 113 and the
    * dealer's at y 41.
    */
   BlackjackScreen(GameCanvas canvas, Assets resources, MenuScreen menuScreen) {
      this.canvas = canvas;
      this.resources = resources;
      this.random = new Random();
      this.midX = resources.width / 2;
      this.midY = resources.height / 2;
      this.deckX = canvas.screenWidth;
      this.deckY = midY - 40;
      this.playerX = 31;
      this.playerY = 113;
      this.dealerX = 31;
      this.dealerY = 41;
      this.cardGap = 5;
      this.menuScreen = menuScreen;
      // Create a new text input
      this.nameInput = new TextInput(resources.textFont, 180, 20, false);
      // Registers this screen with the canvas scheduler. update counts each call as 20 units
      // toward the current delay and ignores its sinceLastUpdate argument.
      canvas.schedule(this, 20, 20);
      // A startChips of 0 falls back to 10 chips.
      player = new Hand(resources.startChips == 0 ? 10 : resources.startChips);
   }

   public final void init(GameCanvas canvas) {
      // Do nothing
   }

   /**
    * Each time the screen is shown a fresh round starts, so the player's chips carry over from
    * before.
    */
   public final void onShow() {
      startRound();
   }

   /**
    * Clears any open exit dialog. It refills the chips to 10 only when they have run out, then
    * builds a new dealer hand and drops any typed name before betting.
    */
   public final void startRound() {
      this.confirming = false;
      if (player.getChips() == 0) {
         // Fresh start
         player.setChips(10);
      }
      dealer = new DealerHand(4, resources.cardImages, resources.tableY, resources.textFont);
      nameInput.setText("");
      setState(0);
   }

   /**
    * Dispatches on the current state. Every path returns true, and states with no case fall
    * through to the final return.
    */
   public final boolean handleKey(int key) {
      switch (state) {
      // Bet keys step by 1 (-81 down, -84 up) or by 5 (-80 down, -83 up), clamped between 0 and
      // the chips held. Example: 12 chips, a bet of 10 and key -83 give min(12, 15) = 12. The two
      // if chains are separate, but no key matches both.
      case 0: // Betting
         if (confirming) {
            handleConfirm(key);
         } else {
            // Adjust bet
            if (key == -81) {
               player.setBet(Math.max(0, player.getBet() - 1));
            } else if (key == -84) {
               player.setBet(Math.min(player.getChips(), player.getBet() + 1));
            }
            if (key == -80) {
               player.setBet(Math.max(0, player.getBet() - 5));
            } else if (key == -83) {
               player.setBet(Math.min(player.getChips(), player.getBet() + 5));
            } else if (key == -82) {
               // Commit the bet
               if (player.getBet() > 0) {
                  // A bet of zero cannot be committed, so the deal only starts with at least one
                  // chip staked.
                  setState(1);
               }
            } else if (key == -85 || (key >= 48 && key <= 57)) {
               // Key -85 or any digit key (character codes 48 to 57 are '0' to '9') opens the exit
               // dialog with its first option, Yes, preselected.
               confirmIndex = 0;
               confirming = true;
            }
         }
         return true;
      // During the timed deal, only the exit dialog responds to keys.
      case 1: // Dealing
         if (confirming) {
            handleConfirm(key);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      // Here -81 moves to the later option and -84 to the earlier one, stopping at the ends
      // without wrapping.
      case 2: // Insurance offer
         if (confirming) {
            handleConfirm(key);
         } else if (key == -81) {
            if (selected < options.length - 1) {
               selected++;
            }
         } else if (key == -84) {
            if (selected > 0) {
               selected--;
            }
         } else if (key == -82) {
            // Compares by identity against the same string literals that setState stored in
            // options. Equal literals share one instance in Java, so the match holds.
            if (options[selected] == "Yes") {
               setState(7);
            } else if (options[selected] == "No") {
               setState(4);
            }
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      // Choosing No offers insurance when the player has chips and the dealer shows an ace, and
      // otherwise goes to choosing.
      case 3: // Split offer
         if (confirming) {
            handleConfirm(key);
         } else if (key == -81) {
            if (selected < options.length - 1) {
               selected++;
            }
         } else if (key == -84) {
            if (selected > 0) {
               selected--;
            }
         } else if (key == -82) {
            if (options[selected] == "Yes") {
               setState(8);
            } else if (options[selected] == "No") {
               // Offer insurance
               if (player.getChips() > 0 && dealer.showsAce()) {
                  setState(2);
               } else {
                  setState(4);
               }
            }
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      // Keys -80 and -83 wrap around. Example: with 3 options and the first selected, -80 jumps to
      // index 2.
      case 4: // Choosing
         if (confirming) {
            handleConfirm(key);
         } else if (key == -80) {
            if (selected > 0) {
               selected--;
            } else {
               selected = options.length - 1;
            }
         } else if (key == -83) {
            if (selected < options.length - 1) {
               selected++;
            } else {
               selected = 0;
            }
         } else if (key == -82) {
            if (options[selected] == "Hit") {
               setState(6);
               System.out.println("selected hit");
            } else if (options[selected] == "Double Down") {
               // Doubles the stake and deals one card through state 6. Once that card lands,
               // update sees isDoubled and closes the hand instead of returning here.
               player.doubleBet();
               setState(6);
               System.out.println("selected dd");
            } else if (options[selected] == "Stand") {
               setState(5);
               System.out.println("selected stand");
            } else if (options[selected] == "Surrender") {
               // Take half the player's bet and end play
               player.setChips(player.getChips() - player.getBet() / 2);
               // The line above divides by integers, so surrendering a bet of 5 costs 2. Play then
               // returns to betting without a dealer turn or tally.
               setState(0);
               System.out.println("selected fold");
            }
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      case 5: // Closing
         if (confirming) {
            handleConfirm(key);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      case 6: // Hitting
         if (confirming) {
            handleConfirm(key);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      // Insurance is only staked here. Chips change when the tally settles it.
      case 7: // Insuring
         if (confirming) {
            handleConfirm(key);
         } else if (key == -81) {
            // While insuring, the insurance amount may rise to half
            // the bet, and only while the chips left after the bet still cover it. Example: a bet
            // of 10 with 14 chips caps it at 4, not 5.
            if (player.getInsurance() > 0) {
               player.setInsurance(player.getInsurance() - 1);
            }
         } else if (key == -84) {
            if (player.getInsurance() < player.getBet() / 2
                  && player.getChips() - player.getBet() >= player.getInsurance() + 1) {
               player.setInsurance(player.getInsurance() + 1);
            }
         } else if (key == -80) {
            // -80 lowers insurance by 5 but not below 0. -83 adds 5 only if the whole step fits
            // both caps. Example: with a bet of 10 and insurance 2, a step to 7 passes half the
            // bet (5) and is refused, though single steps still reach 5.
            player.setInsurance(Math.max(0, player.getInsurance() - 5));
         } else if (key == -83) {
            if (player.getInsurance() + 5 <= player.getBet() / 2
                  && player.getChips() - player.getBet() >= player.getInsurance()
                        + 5) {
               player.setInsurance(player.getInsurance() + 5);
            }
         } else if (key == -82) {
            // Confirming the insurance amount moves on to the hit/stand choice.
            setState(4);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      case 9: // Dealer hitting
         if (confirming) {
            handleConfirm(key);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      case 10: // Tally
         if (confirming) {
            handleConfirm(key);
         } else if (key == -85 || (key >= 48 && key <= 57)) {
            confirmIndex = 0;
            confirming = true;
         }
         return true;
      // The end-game screen takes only -82, which returns to the menu without the confirm dialog.
      case 11: // End game
         if (key == -82) {
            // Back to menu
            canvas.setScreen(menuScreen);
         }
         return true;
      // -82 saves only if the trimmed name is not blank, and a blank name does nothing. -85 leaves
      // without saving, and every other key edits the name.
      case 12: // Name entry
         if (key == -82) {
            if (!nameInput.getText().trim().equals("")) {
               // Save the score!
               int score = player.getChips();
               String name = nameInput.getText().trim();
               // Find the score in the score table
               String allNames;
               String allScores;
               // Walks from the last slot upward, shifting each beaten entry down one place, and
               // writes the new score just below the first entry it does not beat; the last entry
               // drops off. Example: scores 50, 30, 20 and a score of 40 give 50, 40, 30. A tie
               // lands below the existing equal score. This relies on the score beating the last
               // entry, which handleConfirm checks before entering state 12; otherwise the first
               // pass would write one past the end of the arrays.
               for (int j = resources.highScores.length - 1; j >= -1; j--) {
                  // The j > 0 guard keeps j - 1 in range. At j = 0 a score above the top entry
                  // matches neither branch, so the loop reaches j = -1 and writes it at index 0.
                  // Example: 50, 30, 20 and a score of 60 give 60, 50, 30.
                  if (j > 0 && score > resources.highScores[j]) {
                     // Cascade it down
                     resources.highScores[j] = resources.highScores[j - 1];
                     resources.playerNames[j] = resources.playerNames[j - 1];
                  } else if (j == -1 || score <= resources.highScores[j]) {
                     // Found its spot it this score is new
                     resources.highScores[j + 1] = score;
                     resources.playerNames[j + 1] = name;
                     break;
                  }
               }
               // Save the new scores in the record store
               RecordStore store = null;
               try {
                  // Deleting the store first means the next two addRecord calls start a fresh
                  // store: names go in the first record and scores in the second. The exception
                  // when no store exists yet is ignored.
                  RecordStore.deleteRecordStore("brightAI.blackjack.pref");
               } catch (Exception e) {
                  // Exception if non-existant; do nothing
               }
               try {
                  // The true argument creates the store if it is missing.
                  store = RecordStore.openRecordStore("brightAI.blackjack.pref",
                        true);
                  // Write name set
                  allNames = "";
                  for (int i = 0; i < resources.playerNames.length; i++) {
                     // Entries are joined with '¬' between them and no trailing separator. The
                     // scores record below uses the same format.
                     allNames += (i == 0 ? "" : "¬") + resources.playerNames[i];
                  }
                  byte[] namesBytes = allNames.getBytes();
                  store.addRecord(namesBytes, 0, namesBytes.length);
                  // Write scores set
                  allScores = "";
                  for (int i = 0; i < resources.highScores.length; i++) {
                     allScores += (i == 0 ? "" : "¬") + resources.highScores[i];
                  }
                  byte[] scoreBytes = allScores.getBytes();
                  store.addRecord(scoreBytes, 0, scoreBytes.length);
                  // Close
                  store.closeRecordStore();
               } catch (Exception e) {
                  // Something went wrong; clean up
                  try {
                     // On any write failure the store is closed if it was opened. The in-memory
                     // tables stay updated and the screen still returns to the menu.
                     if (store != null) {
                        store.closeRecordStore();
                     }
                  } catch (Exception ee) {
                     // Can't recover from this
                  }
               }
               // Back to menu
               canvas.setScreen(menuScreen);
            }
         } else if (key == -85) {
            canvas.setScreen(menuScreen);
         } else {
            nameInput.handleKey(key);
         }
         return true;
      }
      return true;
   }

   /**
    * 0 means Yes and 1 means No, in the order the dialog lists them.
    */
   private int confirmIndex;

   /**
    * -81 moves to No, -84 moves to Yes and -82 acts on the choice. Acting on No only closes the
    * dialog and keeps the current state.
    */
   private void handleConfirm(int key) {
      if (key == -81) {
         confirmIndex = Math.min(confirmIndex + 1, 1);
      } else if (key == -84) {
         confirmIndex = Math.max(confirmIndex - 1, 0);
      } else if (key == -82) {
         confirming = false;
         // Yes forfeits the current bet, then needs the remaining chips to be strictly above the
         // lowest table entry. Example: 30 chips and a bet of 10 leave 20, and a lowest entry of
         // 20 sends the player to the menu unsaved.
         if (confirmIndex == 0) {
            // Deduct the bet
            player.setChips(player.getChips() - player.getBet());
            // Yes option
            if (player.getChips() > resources.highScores[resources.highScores.length - 1]) {
               // High score!
               setState(12);
            } else {
               // It's not a high score; back to the menu
               canvas.setScreen(menuScreen);
            }
         }
      }
   }

   public final void onHide() {
      // Do nothing
   }

   /**
    * Fills the whole canvas black, then draws the top bar, the felt at y 20 and the bottom bar
    * aligned to the screen's bottom edge.
    */
   private void drawBackground(Graphics g) {
      g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
      g.setColor(0x00000000);
      g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
      g.drawImage(resources.topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
      g.drawImage(resources.feltImage, 0, 20, Graphics.LEFT | Graphics.TOP);
      g.drawImage(resources.bottomImage, 0, resources.height
            - resources.bottomImage.getHeight(), Graphics.LEFT | Graphics.TOP);
   }

   /**
    * Draws the question at x - 50, then each option 15 pixels apart starting two rows below it,
    * with the selected one in the highlight font.
    */
   private void drawOptions(Graphics g, int x, int y, String question) {
      resources.selectedTextFont.drawText(g, question, x - 50, y, true);
      for (int i = 0; i < options.length; i++) {
         if (i == selected) {
            resources.selectedTextFont.drawText(g, options[i], x - 50, y + 15
                  * (i + 2), true);
         } else {
            resources.textFont.drawText(g, options[i], x - 50, y + 15 * (i + 2),
                  true);
         }
      }
   }

   /**
    * Each case repaints everything from the background up. The exit dialog is drawn last so it
    * covers the table. State 5 never persists, because setState passes straight through it to 9.
    */
   public final void paint(Graphics g) {
      switch (state) {
      case 0:
         // Paint a bit of the table (Yes, really!)
         drawBackground(g);
         // Free text
         resources.labelFont.drawText(g, "Place Your Bet", midX + 30, 35, false);
         resources.labelFont.drawText(g, "$ " + player.getBet(), midX + 30, 45, false);
         resources.textFont.drawText(g, "Press to 0 to exit", midX + 30, 160, false);
         // Draw buttons
         g.drawImage(resources.cursorImage, 134, 181, Graphics.LEFT | Graphics.TOP);
         resources.labelFont.drawText(g, "Bet-", 66, 187, false);
         resources.labelFont.drawText(g, "Bet+", 109, 187, false);
         resources.labelFont.drawText(g, "Place", 152, 184, false);
         resources.labelFont.drawText(g, "Bet", 152, 192, false);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 1:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 2:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawOptions(g, midX + 80, 35, "Insure?");
         drawBalance(g);
         drawRemaining(g);
         g.drawImage(resources.cursorImage, 134, 181, Graphics.LEFT | Graphics.TOP);
         resources.labelFont.drawText(g, "OK", 152, 187, false);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 7:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         resources.labelFont.drawText(g, "Insurance", midX + 55, 35, false);
         resources.labelFont.drawText(g, "$ " + player.getInsurance(), midX + 55, 45, false);
         g.drawImage(resources.cursorImage, 134, 181, Graphics.LEFT | Graphics.TOP);
         resources.labelFont.drawText(g, "-", 66, 187, false);
         resources.labelFont.drawText(g, "+", 109, 187, false);
         resources.labelFont.drawText(g, "Insure", 152, 187, false);
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 3:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawOptions(g, midX, midY, "Split?");
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 4:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         // Four options means Double Down is offered. The cursor slots sit 43 pixels apart (x 5,
         // 48, 91, 134), and the option at each index shifts one slot right when Double Down is
         // absent. The Fold label marks the Surrender option.
         if (options.length == 4) {
            if (selected == 3) {
               // Draw cursor on 'fold'
               g.drawImage(resources.cursorImage, 134, 181, Graphics.LEFT | Graphics.TOP);
            } else if (selected == 2) {
               // Draw cursor on 'stand'
               g.drawImage(resources.cursorImage, 91, 181, Graphics.LEFT | Graphics.TOP);
            } else if (selected == 1) {
               // Draw cursor on 'hit'
               g.drawImage(resources.cursorImage, 48, 181, Graphics.LEFT | Graphics.TOP);
            } else if (selected == 0) {
               // Draw cursor on 'double down'
               g.drawImage(resources.cursorImage, 5, 181, Graphics.LEFT | Graphics.TOP);
            }
            resources.textFont.drawText(g, "Double", 23, 184, false);
            resources.textFont.drawText(g, "Down", 23, 192, false);
            resources.labelFont.drawText(g, "Hit", 66, 187, false);
            resources.labelFont.drawText(g, "Stand", 109, 187, false);
            resources.labelFont.drawText(g, "Fold", 152, 187, false);
         } else {
            if (selected == 2) {
               // Draw cursor on 'fold'
               g.drawImage(resources.cursorImage, 134, 181, Graphics.LEFT | Graphics.TOP);
            } else if (selected == 1) {
               // Draw cursor on 'stand'
               g.drawImage(resources.cursorImage, 91, 181, Graphics.LEFT | Graphics.TOP);
            } else if (selected == 0) {
               // Draw cursor on 'hit'
               g.drawImage(resources.cursorImage, 48, 181, Graphics.LEFT | Graphics.TOP);
            }
            resources.labelFont.drawText(g, "Hit", 66, 187, false);
            resources.labelFont.drawText(g, "Stand", 109, 187, false);
            resources.labelFont.drawText(g, "Fold", 152, 187, false);
         }
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 6:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 9:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawBalance(g);
         drawRemaining(g);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 10:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);
         drawBalance(g);
         drawRemaining(g);
         // The bust messages show first: BUST! while playerRevealed is false, then DEALER BUST!
         // while dealerRevealed is false, and then resultText. Example: a player total of 23
         // starts with BUST! until update sets playerRevealed.
         resources.textFont.drawText(g,
               (!playerRevealed ? "BUST!" : (!dealerRevealed ? "DEALER BUST!"
                     : resultText)), 120, 25, false);
         if (confirming) {
            drawDialog(g, "Confirm",
                  "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.",
                  0, new String[] { "Yes", "No" }, confirmIndex);
         }
         break;
      case 11:
         drawBackground(g);
         player.paint(g);
         dealer.paint(g);

         drawBalance(g);
         drawRemaining(g);
         resources.textFont.drawText(g, "GAME OVER!", 120, 25, false);
         g.drawImage(resources.bottomImage, 0, resources.height
               - resources.bottomImage.getHeight(), Graphics.LEFT | Graphics.TOP);
         // The end-game screen shows a single Exit slot at the first cursor position.
         g.drawImage(resources.cursorImage, 5, 181, Graphics.LEFT | Graphics.TOP);
         resources.labelFont.drawText(g, "Exit", 23, 187, false);
         break;
      case 12:
         // Paint a bit of the table (Yes, really!)
         drawBackground(g);
         // drawDialog returns the bottom of the box. The trailing blank lines in the message leave
         // room for the input box drawn 20 pixels above that bottom.
         int yText = drawDialog(
               g,
               "New High Score!",
               "You obtained a score of $"
                     + player.getChips()
                     + ".\n\nYour score has made it onto the High Score table!\n\nPlease enter your name using the keypad and press OK to submit.\n\n\n",
               0x009199AB, null, 0);
         // Draw input box
         g.setColor(0x00FFFF00);
         g.drawRect(28, yText - 20, canvas.screenWidth - 120, 12);
         g.setColor(0x00333388);
         g.fillRect(29, yText - 19, canvas.screenWidth - 122, 10);
         // Draw content with a blinking cursor
         resources.textFont.drawText(g, nameInput.getText() + (frame/7 == 0 ? "_" : ""), 31, yText - 18, true);
         break;
      }
   }

   /**
    * Box height is 27 plus 10 per wrapped line, plus 13 per option and 4 more when options exist.
    * Example: 5 lines and 2 options give 27 + 50 + 26 + 4 = 107, centred vertically. Three nested
    * rounded rectangles form the border in the given colour, white and dark blue. It returns top +
    * height.
    */
   private int drawDialog(Graphics g, String title, String msg, int color,
         String[] options, int selected) {
      g.setClip(0, 0, resources.width, resources.height);
      // Get wrapped message
      Vector lines = GameCanvas.wrapText(msg, resources.textFont, resources.width - 28);
      // Compute height of bubble
      int height = 27 + lines.size() * 10;
      if (options != null && options.length > 0) {
         height += options.length * 13 + 4;
      }
      int top = (resources.height - height) / 2;
      g.setColor(color);
      g.fillRoundRect(8, top - 2, resources.width - 20 + 5, height + 4, 15, 15);
      g.setColor(0x00ffffff);
      g.fillRoundRect(10, top, resources.width - 20 + 1, height, 15, 15);
      g.setColor(0x0027385D);
      g.fillRoundRect(12, top + 2, resources.width - 20 - 3, height - 4, 15,
            15);
      // Title
      resources.labelFont.drawText(g, title, resources.width / 2, top + 6, false);
      // Content
      canvas.drawLines(lines, resources.textFont, resources.width - 28, 10 + 4,
            top + 20, false);
      // Options
      for (int i = 0; options != null && i < options.length; i++) {
         // Options stack upward from the box bottom, so the last one sits 16 + 13 pixels above the
         // bottom, shifted down by one font height.
         int y = top + height - 16 - 13 * (options.length - i)
               + resources.textFont.getHeight();
         if (i == selected) {
            g.setColor(0x00FCCA00);
            g.fillRect(14, y - 3, resources.width - 28, 12);
         }
         (i == selected ? resources.selectedLabelFont : resources.labelFont)
               .drawText(g, options[i], resources.width / 2, y - 2, false);
      }
      return top + height;
   }

   /**
    * Draws the current bet near the top centre.
    */
   private void drawBalance(Graphics g) {
      resources.labelFont.drawText(g, "$ " + player.getBet(), 100, 10, false);
   }

   /**
    * Shows the chips not yet staked: chips minus bet minus insurance. Chips only change at the
    * tally, so 20 chips with a bet of 5 and insurance of 2 show $13.
    */
   private void drawRemaining(Graphics g) {
      resources.labelFont.drawText(g, "$ " + (player.getChips() - player.getBet() - player.getInsurance()), 40, 10, false);
   }

   /**
    * Each timed state waits by adding 20 per call until elapsed reaches delay, and returns false
    * while waiting. After the wait it returns true. States with no timed work return false.
    */
   public final boolean update(int sinceLastUpdate) {
      switch (state) {
      // After the wait, each call takes one step: deal player cards until allDone, then flip the
      // dealer's cards, then pick the next state. elapsed is reset only when a phase completes, so
      // steps within a phase run on consecutive calls.
      case 1: // Dealing
         if (elapsed < delay) {
            elapsed += 20;
            return false;
         } else {
            // Deal one card to the player
            if (!player.allDone()) {
               player.hitFirst();
               if (player.allDone()) {
                  elapsed = 0;
               }
            } else if (!dealer.isFinished()) {
               // Turn the dealer's first card
               if (!dealer.cards[0].isRevealed()) {
                  // The first dealer card is flipped until revealed and then set face up. The
                  // second is only flipped and stays not face up until state 9 turns it.
                  dealer.cards[0].flip();
                  if (dealer.cards[0].isRevealed()) {
                     dealer.cards[0].setFaceUp(true);
                  }
               } else if (!dealer.cards[1].isRevealed()) {
                  dealer.cards[1].flip();
               }
               if (dealer.isFinished()) {
                  elapsed = 0;
               }
            } else {
               // Check for blackjack
               if (player.isBlackjack()) {
                  // A player blackjack skips all choices and goes straight to closing and then
                  // dealer play.
                  setState(5);
               } else {
                  // Offer insurance
                  if (player.getChips() - player.getBet() > 0 && player.getBet() > 1 && dealer.showsAce()) {
                     setState(2);
                  } else {
                     setState(4);
                  }
               }
            }
         }
         return true;
      // hitAll keeps the new card moving until allDone. A total of 21 or less then closes a
      // doubled hand or returns to choosing. Over 21 returns to choosing if another hand is still
      // playable, and otherwise goes to the tally.
      case 6: // Hitting
         if (elapsed < delay) {
            elapsed += 20;
            return false;
         }
         if (!(player.allDone())) {
            // Continue the hit
            player.hitAll();
            if (player.allDone()) {
               elapsed = 0;
            }
         } else if (player.getValue() <= 21) {
            // If the player has doubled down, close the hand
            if (player.isDoubled()) {
               setState(5);
            } else {
               // Back to deciding
               setState(4);
            }
         } else if (player.hasPlayableHand()) {
            // Next hand
            player.hasPlayableHand();
            setState(4);
         } else {
            setState(10);
         }
         return true;
      // The dealer's turn runs in order: turn the hole card, finish revealing every card, then
      // decide whether to settle, wait or draw.
      case 9: // Dealer hitting
         if (elapsed < delay) {
            elapsed += 20;
            return false;
         }
         System.out.println();
         // A two-card hand whose hole card is not yet face up gets it turned here, and the wait
         // restarts.
         if (dealer.cards.length == 2 && !dealer.holeCard().isFaceUp()) {
            // Turn the hole card
            Card c = dealer.holeCard();
            if (!c.isFaceUp()) {
               c.setFaceUp(true);
               elapsed = 0;
            }
         } else if (!dealer.isFinished()) {
            // Finish revealing the hand
            for (int i = 0; i < dealer.cards.length; i++) {
               Card c = dealer.cards[i];
               if (!c.isRevealed()) {
                  c.flip();
               }
               if (c.isRevealed()) {
                  c.setFaceUp(true);
               }
            }
            if (dealer.isFinished()) {
               elapsed = 0;
            }
         } else if (player.isBlackjack()
               || (dealer.getValue() > 16 && (player.getValue() > 21 || player
                     .getValue() <= dealer.getValue()))) {
            // Player has blackjack or dealer has 17+ and player busts or is below dealer
            setState(10);
         } else if (dealer.getValue() >= 16 && random.nextInt() % 2 != 0) {
            // On 16 or more the dealer sometimes stands
         } else {
            // Hit another card
            Card c = dealer.newCard();
            // First, rearrange current hand to a fan if it's not there already
            int cardNumber = dealer.cards.length;
            // Reached only when no branch above applied. nothing resets elapsed, so an odd random
            // number just skips this call and the test repeats on the next. A negative nextInt
            // gives -1 from % 2, which also counts as odd. When three cards exist, they fan from
            // side-by-side slots to 15-pixel steps (3 * cardGap) before the fourth card lands at
            // dealerX + 45.
            if (cardNumber == 3) {
               // Leave space for second to last card
               Card[] cards = dealer.cards;
               for (int j = 0; j < 3; j++) {
                  cards[j].setPosition(dealerX + j
                        * (resources.cardImages[0].getWidth() + cardGap), dealerY);
                  cards[j].setTarget(dealerX + j * 3 * cardGap, dealerY);
                  cards[j].startMove();
               }
            }
            // Set up the new card
            c.setFaceUp(false);
            c.setPosition(deckX, deckY);
            c.setTarget(dealerX + cardNumber
                  * (cardNumber >= 3 ? 3 * cardGap : resources.cardImages[0]
                        .getWidth()
                        + cardGap), dealerY);
            c.startMove();
            // Attach the new card to the dealer's hand
            Card[] oldCards = dealer.cards;
            // Grows the dealer's array by one and copies the old cards before appending the new
            // one.
            Card[] newCards = new Card[oldCards.length + 1];
            for (int i = 0; i < oldCards.length; i++) {
               newCards[i] = oldCards[i];
            }
            newCards[newCards.length - 1] = c;
            dealer.cards = newCards;
         }
         return true;
      // A delay of 2 * longDelay marks the final pause. Any other delay means the reveal steps and
      // the payout are still running.
      case 10: // Tally
         if (delay == 2 * longDelay) {
            // The final pause starts elapsed at longDelay, so it waits one more longDelay. It then
            // starts a new round if chips remain, and otherwise ends the game.
            if (elapsed < delay) {
               elapsed += 20;
            } else {
               // Instatiate a new hand
               setState(player.getChips() > 0 ? 0 : 11);
            }
         } else {
            if (elapsed < delay) {
               elapsed += 20;
               return false;
            }
            if (!playerRevealed) {
               playerRevealed = true;
            } else if (!dealerRevealed) {
               // After a pause, reveal the dealer's status
               dealerRevealed = true;
            } else {
               // Determine and display winner of the first hand
               if (0 < player.handCount()) {
                  // Chips still hold the stake, so each outcome applies the net change. Example: a
                  // bet of 10 with insurance 2 loses 12 on a loss, loses 6 against a dealer
                  // blackjack (-10 + 4), gains 8 on a plain win and loses 2 on a push.
                  boolean playerBust = player.getValue() > 21;
                  boolean dealerBust = dealer.getValue() > 21;
                  System.out.println("player sum=" + player.getValue());
                  System.out.println("dealer sum=" + dealer.getValue());
                  if (playerBust) {
                     // Player bust loses the bet
                     player.setChips(player.getChips()
                           - player.getBet() - player.getInsurance());
                     resultText = "LOSE!";
                     delay = loseDelay;
                  } else if (player.isBlackjack() && dealer.isBlackjack()) {
                     // Both blackjack pushes
                     player.setChips(player.getChips() + 2 * player.getInsurance());
                     resultText = "PUSH!";
                  } else if (player.isBlackjack()) {
                     // Normal blackjack pays 3:2
                     player.setChips(player.getChips() + 3 * player.getBet() / 2 - player.getInsurance());
                     resultText = "WIN!";
                     delay = winDelay;
                  } else if (dealer.isBlackjack()) {
                     // Player looses bet as dealer has blackjack
                     player.setChips(player.getChips() - player.getBet()
                           + 2 * player.getInsurance());
                     resultText = "LOSE!";
                  } else if (player.getValue() == dealer.getValue()) {
                     // Equal totals lose only the insurance.
                     player.setChips(player.getChips() - player.getInsurance());
                     resultText = "PUSH!";
                  } else if (player.getValue() > dealer.getValue() || dealerBust) {
                     // Player wins the bet (or the dealer busts)
                     player.setChips(player.getChips() + player.getBet()
                           - player.getInsurance());
                     resultText = "WIN!";
                  } else if (player.getValue() < dealer.getValue()) {
                     // Lose the bet (dealer didn't bust)
                     player.setChips(player.getChips()
                           - player.getBet() - player.getInsurance());
                     resultText = "LOSE!";
                     delay = loseDelay;
                  }
                  // A handCount of 1 counts as the last hand. Setting elapsed to longDelay and
                  // delay to 2 * longDelay gives a pause of one longDelay and sends later calls
                  // into the final branch above.
                  if (0 == player.handCount() - 1) {
                     // Long pause after the last hand
                     elapsed = longDelay;
                     delay = 2 * longDelay;
                  } else {
                     // Short pause for all hands other than the last
                     elapsed = 0;
                  }
                  // Clearing the bet and insurance after settling keeps drawRemaining equal to the
                  // chips and stops the next round from reusing the stake.
                  player.setBet(0);
                  player.setInsurance(0);
               }
            }
         }
         return true;
      // Advances the blink counter, wrapping from 13 back to 0.
      case 12: // Name entry
         frame = (frame + 1)%14;
         return true;
      default:
         return false;
      }
   }

   /**
    * Sets up each state's options, timer and cards before switching to it. Some states only
    * switch.
    */
   private void setState(int newState) {
      switch (newState) {
      // Resets the player's hands, doubling and insurance for a new bet.
      case 0:
         // Reset variables for new round
         player.setActiveHand(0);
         player.clearDoubled();
         player.setInsurance(0);
         player.reset();
         selected = 1;
         state = 0;
         break;
      case 1:
         // Provide cards to player and dealer
         Card pc1 = dealer.newCard();
         Card pc2 = dealer.newCard();
         Card dc1 = dealer.newCard();
         Card dc2 = dealer.newCard();
         // Position face-down (deck images)
         pc1.setFaceUp(false);
         pc1.setPosition(deckX, deckY);
         pc1.setTarget(playerX, playerY);
         pc1.startMove();
         pc2.setFaceUp(false);
         pc2.setPosition(deckX, deckY);
         pc2.setTarget(playerX + resources.cardImages[0].getWidth()
               + cardGap, playerY);
         pc2.startMove();
         dc1.setFaceUp(false);
         dc1.setPosition(deckX, deckY);
         dc1.setTarget(dealerX, dealerY);
         dc1.startMove();
         dc2.setFaceUp(false);
         dc2.setPosition(deckX, deckY);
         dc2.setTarget(dealerX + resources.cardImages[0].getWidth()
               + cardGap, dealerY);
         dc2.startMove();
         // Add the cards to the deek and to the players hand
         player.addCards(new Card[] { pc1, pc2 }, playerX, playerY);
         dealer.cards = new Card[] { dc1, dc2 };
         // Pause for long delay
         elapsed = 0;
         delay = longDelay;
         state = 1;
         break;
      case 2:
         System.out.println("toOptInsurance");
         state = 2;
         options = new String[] { "Yes", "No" };
         selected = 0;
         break;
      case 3:
         System.out.println("toOptSplit");
         state = 3;
         options = new String[] { "Yes", "No" };
         selected = 0;
         break;
      case 4:
         System.out.println("toOptChoose");
         state = 4;
         // Double Down is offered only when the chips cover twice the bet. In both layouts the
         // selection starts on Hit (index 1 or 0). Example: 20 chips and a bet of 10 give four
         // options.
         options = (player.getChips() >= (2*player.getBet()) ? new String[] { "Double Down", "Hit", "Stand", "Surrender" }
               : new String[] { "Hit", "Stand", "Surrender" });
         selected = (player.getChips() >= (2*player.getBet()) ? 1 : 0);
         break;
      case 7:
         System.out.println("toInsuring");
         state = 7;
         break;
      case 8:
         System.out.println("toSplitting");
         state = 8;
         break;
      case 6:
         System.out.println("toHitting");
         Card d = dealer.newCard();
         int[] pos = player.getPosition();
         // First, rearrange current hand to a fan if it's not there already
         int i = player.cardCount();
         if (i == 3) {
            // Fan the hand
            System.out.println("fanning");
            Card[] cards = player.getCards();
            for (int j = 0; j < 3; j++) {
               cards[j].setPosition(pos[0]
                     + j * (resources.cardImages[0].getWidth() + cardGap),
                     pos[1]);
               cards[j].setTarget(pos[0] + j * 3 * cardGap, pos[1]);
               cards[j].startMove();
            }
         }
         d.setFaceUp(false);
         d.setPosition(deckX, deckY);
         d.setTarget(pos[0]+i*(i>=3 ? 3 * cardGap : resources.cardImages[0]
               .getWidth()
               + cardGap), pos[1]);
         d.startMove();
         player.addCard(d);
         elapsed = 0;
         // Hits use the short delay between animation steps.
         delay = shortDelay;
         state = 6;
         break;
      case 9:
         System.out.println("toDealerHitting");
         // Set timer
         delay = longDelay;
         state = 9;
         break;
      case 5:
         System.out.println("toClose");
         // Closing is only a pass-through to the dealer's turn, so state 5 never stays current
         // between calls.
         state = 5;
         // Skip to next state
         setState(9);
         break;
      case 10:
         System.out.println("toTally");
         resultText = "";
         // After finishHands, a total of 21 or less counts as already revealed. Only a bust hand
         // gets the extra reveal step with its BUST! message.
         player.finishHands();
         playerRevealed = player.getValue() <= 21;
         dealerRevealed = dealer.getValue() <= 21;
         elapsed = 0;
         delay = tallyDelay;
         state = 10;
         break;
      case 11:
         System.out.println("toEnd");
         state = 11;
         break;
      case 12:
         System.out.println("toNameEntry");
         state = 12;
         break;
      }
   }
}
