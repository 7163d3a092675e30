/*
 * Drives the editor end to end: conjugating its grid from a rules file, editing and saving that
 * file, saving a model and loading it back, the defaults file read at start, card images, and
 * posting a game that a Game, the log view and a client then read. Each test builds its own editor
 * through editor() or posted(), so every grid starts from the same four verbs, while the server,
 * its home folder and the proxy settings are shared by the whole run.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorseEditorTest extends HorseStandIn {

	/**
	 * JUnit gives each test a fresh folder, so copied rules, saved models and card images never
	 * carry over from one test to the next.
	 */
	@TempDir
	Path dir;

	@Test
	void applyRulesConjugatesEachVerbByItsLongestEnding() throws Exception {
		Main m = editor();
		// Index 5 is the sixth pronoun, filled from the rules file when editor() built the grid.
		assertEquals("ils", m.pronounText[5].getText());
		assertEquals("je parle", m.gridText[0][0].getText());
		assertEquals("j'aime", m.gridText[1][0].getText());         // je before a vowel
		assertEquals("nous mangeons", m.gridText[2][3].getText());  // _ger outranks _er
		assertEquals("ils vont", m.gridText[3][5].getText());       // a whole verb outranks endings
		// Row 4 has an empty verb, so its forms stay empty instead of taking any ending.
		assertEquals("", m.gridText[4][0].getText());
	}

	@Test
	void editRulesSavesTheFileAndGoesBack() throws Exception {
		Main m = editor();
		// The rules are copied into the test's folder so that saving rewrites the copy and never
		// rules/french.bsr.txt, which later tests read.
		Path rules = dir.resolve("french.bsr.txt");
		Files.copy(Path.of(m.rulesFile), rules);
		m.rulesFile = rules.toString();
		m.editRules();
		assertTrue(m.editPanel.isVisible());
		assertFalse(m.allPanel.isVisible());
		// Wrapping ils in newlines replaces only a line holding nothing but ils, leaving other
		// lines that contain those letters untouched.
		m.enterText.setText(m.enterText.getText().replace("\nils\n", "\nelles\n"));
		m.ruleStuff.saveButton.doClick();
		assertTrue(m.allPanel.isVisible());
		assertFalse(m.editPanel.isVisible());
		// applyRules runs again so the grid is conjugated with the saved file.
		m.applyRules();
		assertEquals("elles vont", m.gridText[3][5].getText());
	}

	@Test
	void aSavedModelLoadsBackWithItsOptions() throws Exception {
		Main m = editor();
		// Typing on, 3 rounds, 5 words and 9 seconds; the different options set before loading
		// prove that each value read back came from the file.
		options(m, true, "3", "5", "9");
		File f = dir.resolve("model.rm1").toFile();
		m.sendData(new OutputStreamWriter(new FileOutputStream(f)), 1);
		String[] before = m.getData().answers[2];

		// Clearing empties the grid, so the manger row and its forms can only return through
		// loadFile.
		m.clearAll.doClick();
		assertEquals("", m.gridText[2][3].getText());
		options(m, false, "8", "4", "5");
		m.loadFile(new BufferedReader(new FileReader(f)));
		assertArrayEquals(before, m.getData().answers[2]);
		assertEquals("manger", m.verbText[2].getText());
		assertTrue(m.typingMode.isSelected());
		assertEquals("3", m.maxRounds.getSelectedItem());
		assertEquals("5", m.roundSize.getSelectedItem());
		assertEquals("9", m.maxTime.getSelectedItem());
	}

	@Test
	void theDefaultsFileBringsTheLastModelBackAtStart() throws Exception {
		Main m = editor();
		m.maxTime.setSelectedItem("7");
		// startStandIn pointed user.home at a temporary folder, so the defaults stay out of the
		// real home; a second Main started from them must show the same grid and time.
		m.saveDefaults();
		Main next = new Main();
		next.init();
		next.start();
		assertEquals("nous mangeons", next.gridText[2][3].getText());
		assertEquals("7", next.maxTime.getSelectedItem());
	}

	@Test
	void imageFilesHoldEveryFrontAndBackCard() throws Exception {
		Main m = editor();
		m.progress = new JLabel();
		m.waitDialog = new Dialog(new Frame());
		String name = dir.resolve("cards").toString();
		m.makePictures(name);
		// 8 verbs x (verb + 6 forms) = 56 cards, 36 a page at 6 across
		for (String page : new String[] { "_1", "_2", "_back_1", "_back_2" }) {
			assertTrue(new File(name + page + ".png").exists(), page);
		}
		assertFalse(new File(name + "_3.png").exists());
		BufferedImage front = ImageIO.read(new File(name + "_1.png"));
		BufferedImage back = ImageIO.read(new File(name + "_back_1.png"));
		// Pixel (40,40) lies inside the first card of a page, so its colour tells a front from a
		// back.
		assertEquals(new Color(250, 200, 200), new Color(front.getRGB(40, 40)));  // card0, first verb
		assertEquals(new Color(120, 120, 180), new Color(back.getRGB(40, 40)));   // cardback
	}

	@Test
	void startAGamePostsWhatTheHorseGameReadsBack() throws Exception {
		// The posted number in info must be digits only and is copied to the launch entry.
		Main m = posted(false, "3", "5", "9");
		String number = m.info.getText();
		assertTrue(number.matches("[0-9]+"), number);
		assertEquals(number, m.launchEntry.getText());
		assertTrue(m.serverPanel.isVisible());

		// Builds a Game from the posted number, as a player would, and checks each option it read.
		Game game = new Game(900, 600, 4, new HorseClient(), number, true);
		assertArrayEquals(new String[] { "je", "tu", "il", "nous", "vous", "ils" }, game.pronouns);
		assertEquals("aller", game.verbs[3]);
		assertEquals("nous mangeons", game.answers[2][3]);
		// Row 5 had no verb, so its forms arrive empty.
		assertEquals("", game.answers[5][0]);
		// Typing off arrives as game mode 0.
		assertEquals(0, game.gameMode);
		assertEquals(3, game.maxRounds);
		assertEquals(6, game.roundSize);  // the pronoun card and 5 words
		assertEquals(9.0, game.maxTime);
	}

	@Test
	void theLogViewFiltersTheGamesLinesAndNamesItsPlayers() throws Exception {
		Main m = posted(false, "8", "4", "5");
		String number = m.info.getText();
		Logger ann = new Logger(number, "Ann", m.serverName);
		ann.logMessage("Horse START!");
		ann.logMessage("WRONG! tu vas is not je in 1.2");
		// The log view fills in the background, so waitFor polls up to 20 seconds (400 tries of 50
		// ms) before comparing.
		waitFor(() -> m.logData.getText().contains("WRONG!"));
		// Each line gets the prefix (1) and the player's name, and the filter box gains an entry
		// for that player.
		assertEquals("(1) Ann: Horse START!\n(1) Ann: WRONG! tu vas is not je in 1.2\n", m.logData.getText());
		assertEquals("(1) Ann", m.filterBox.getItemAt(m.filterBox.getItemCount() - 1));

		// The Start! entry leaves only the first line; text in the filter field, applied by the
		// action event, narrows to the line containing it.
		m.filterBox.setSelectedItem("Start!");
		assertEquals("(1) Ann: Horse START!\n", m.logData.getText());
		m.filterText.setText("tu vas");
		m.filterText.postActionEvent();
		assertEquals("(1) Ann: WRONG! tu vas is not je in 1.2\n", m.logData.getText());

		// Stopping returns to the editor; resuming with the same number must show the same number
		// and the lines already logged.
		m.stopServerButton.doClick();
		assertTrue(m.allPanel.isVisible());
		assertFalse(m.serverPanel.isVisible());
		m.launchEntry.setText(number);
		m.resumeButton.doClick();
		assertTrue(m.serverPanel.isVisible());
		waitFor(() -> m.logData.getText().contains("WRONG!"));
		assertEquals(number, m.info.getText());
		assertTrue(m.logData.getText().contains("(1) Ann: WRONG!"));
	}

	@Test
	void openAClientPlaysTheEditorsGameAsTeacher() throws Exception {
		Main m = posted(false, "8", "4", "5");
		// The client is launched with the posted number and the name Teacher, which the assertion
		// reads from HorseClient.args.
		m.clientButton.doClick();
		assertArrayEquals(new String[] { m.info.getText(), "Teacher" }, HorseClient.args);
		HorseClient client = null;
		// The client's frame is found among all visible frames by its first component.
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f.getComponentCount() > 0 && f.getComponent(0) instanceof HorseClient) {
				client = (HorseClient) f.getComponent(0);
			}
		}
		HorseClient shown = client;
		// Waits until the client has drawn an off-screen image before reading its pin and name.
		waitFor(() -> shown.m_gOffScr != null);
		assertEquals(m.info.getText(), shown.textPin);
		assertEquals("Teacher", shown.nameEntry);
		// Stopping the client and closing its frame keeps it from running on into later tests.
		shown.stop();
		shown.frame.dispose();
	}
}
