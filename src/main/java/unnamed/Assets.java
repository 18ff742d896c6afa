package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import engine.Font;
import engine.GameCanvas;

/**
 * The config values, art, fonts and kept data that the screens read. The high-score table comes
 * from the record store that BlackjackScreen writes (names in record 1, scores in record 2, each
 * joined with '¬'); the bankroll is kept in a store of its own.
 */
final class Assets {
	private static final String BANKROLL = "blackjack.bankroll";
	int width;
	int height;
	int panelWidth;
	int panelHeight;
	int tableY;
	int startChips;
	String aboutText;
	String rulesText;
	String[] playerNames;
	int[] highScores;
	Image backgroundImage;
	Image buttonImage;
	Image selectorFrameA;
	Image selectorFrameB;
	Image topImage;
	Image feltImage;
	Image bottomImage;
	Image cursorImage;
	Image[] cardImages;
	Font titleFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, 0x000000);
	Font buttonFont = this.titleFont;
	Font highlightFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, 0x000000);
	Font selectedLabelFont = this.titleFont;
	Font bodyFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, 0xFFFFFF);
	Font textFont = this.bodyFont;
	Font dialogFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, 0xFFFFFF);
	Font labelFont = this.dialogFont;
	Font selectedTextFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, 0xFCCA00);

	Assets(GameCanvas host, Vector config) throws IOException {
		this.width = host.screenWidth;
		this.height = host.screenHeight;
		this.panelWidth = Integer.parseInt(getConfigValue("panelWidth", config));
		this.panelHeight = Integer.parseInt(getConfigValue("panelHeight", config));
		this.aboutText = getConfigValue("aboutText", config);
		this.rulesText = getConfigValue("rulesText", config);
		this.backgroundImage = Image.createImage("/background.png");
		this.buttonImage = Image.createImage("/button.png");
		this.selectorFrameA = Image.createImage("/selector1.png");
		this.selectorFrameB = Image.createImage("/selector2.png");
		this.topImage = Image.createImage("/top.png");
		this.feltImage = Image.createImage("/felt.png");
		this.bottomImage = Image.createImage("/bottom.png");
		this.cursorImage = Image.createImage("/cursor.png");
		this.cardImages = new Image[] { Image.createImage("/card.png"),
				Image.createImage("/back.png") };
		this.tableY = this.topImage.getHeight();
		String[] table = readRecords("brightAI.blackjack.pref");
		if (table == null || table.length < 2) {
			table = new String[] { "ACE\u00acKING\u00acQUEEN\u00acJACK\u00acTEN\u00acNINE\u00acEIGHT\u00acSEVEN",
					"200\u00ac150\u00ac100\u00ac75\u00ac50\u00ac40\u00ac30\u00ac20" };
		}
		this.playerNames = splitItems(table[0]);
		String[] scores = splitItems(table[1]);
		this.highScores = new int[scores.length];
		for (int i = 0; i < scores.length; ++i) {
			this.highScores[i] = Integer.parseInt(scores[i]);
		}
		String[] bankroll = readRecords(BANKROLL);
		if (bankroll != null && bankroll.length > 0) {
			this.startChips = Integer.parseInt(bankroll[0]);
		}
	}

	/**
	 * The text after "key=" in the config line that starts with it, or null.
	 */
	static String getConfigValue(String key, Vector config) {
		for (int i = 0; i < config.size(); ++i) {
			String line = (String) config.elementAt(i);
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		return null;
	}

	/**
	 * The entries of a list joined with '¬'.
	 */
	static String[] splitItems(String items) {
		Vector list = new Vector();
		int start = 0;
		for (int end = items.indexOf('\u00ac'); end >= 0; end = items.indexOf('\u00ac', start)) {
			list.addElement(items.substring(start, end));
			start = end + 1;
		}
		list.addElement(items.substring(start));
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * The amount with a comma between each group of three digits: 12345 gives "12,345".
	 */
	static String formatScore(int score) {
		StringBuffer text = new StringBuffer(Integer.toString(score));
		for (int i = text.length() - 3; i > 0; i -= 3) {
			text.insert(i, ',');
		}
		return text.toString();
	}

	/**
	 * Keeps the chips, which the next start reads as startChips.
	 */
	static void saveBankroll(int chips) {
		try {
			RecordStore store = RecordStore.openRecordStore(BANKROLL, true);
			byte[] data = Integer.toString(chips).getBytes();
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// The bankroll is not kept; the next start begins with 10 chips.
		}
	}

	/**
	 * The records of a store as text, or null when there is no such store.
	 */
	private static String[] readRecords(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			String[] records = new String[store.getNumRecords()];
			for (int i = 0; i < records.length; ++i) {
				records[i] = new String(store.getRecord(i + 1));
			}
			store.closeRecordStore();
			return records;
		} catch (Exception e) {
			return null;
		}
	}
}
