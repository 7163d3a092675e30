/*
 * Runs a whole frog game against a local GameServer over the stub game data: the editor posts a
 * game, a FrogClient plays both rounds without a window, and the editor's log view, name filter
 * and text filter are checked. The launch button and the view-results path are covered too, along
 * with a number that is no frog game.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FrogGameTest {

	static String waitForLog(Main m, String text) throws InterruptedException {
		// Waits up to 100 checks, 200 ms apart, then returns the log text either way.
		for (int i = 0; i < 100 && !m.logData.getText().contains(text); i++) Thread.sleep(200);
		return m.logData.getText();
	}

	@Test
	void theEditorPostsAGameThatFrogClientPlaysAndTheLogViewShows() throws Exception {
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Start a game also writes the editor's default file, in the file chooser's home
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("frog").toString());
		try {
			Main m = new Main();
			m.init();
			m.wonText.setText("Well done!");
			m.enterText.setText("the :cat sat\nthree word example");
			m.enterTextR2.setText("dog");
			// what Start a game runs
			m.sendGame();
			String number = m.infoText.getText();
			// sendGame shows the new number on the info panel and copies it to the launch box.
			assertTrue(number.matches("[0-9]+") && m.infoPanel.isVisible());
			assertEquals(number, m.launchEntry.getText());

			FrogClient c = new FrogClient();
			c.loadImages();
			c.textPin = number;
			c.nameEntry = "Ann";
			c.pinEntered = true;
			// A single update runs newGame, which loads the data and builds round 0.
			c.updateApp();
			assertEquals("Well done!", c.wonText);
			assertEquals("[the, cat, sat]", java.util.Arrays.toString(c.padWords));
			assertEquals(4, c.frogs.length);
			for (int round = 0; round < 2; round++) {
				assertEquals(1, c.status);
				// Every pad not yet filled gets a free frog with its word.
				for (int p = 0; p < c.pads.length; p++)
					if (!c.filled[p]) FrogClientTest.drop(c, FrogClientTest.frog(c, c.padWords[p]), p);
				// 101 updates end the round: the first sees all pads filled and sets the timer to
				// 100, and the next 100 count it down to nextRound.
				for (int i = 0; i <= 100; i++) c.updateApp();
			}
			assertEquals(2, c.status);

			String log = waitForLog(m, "Finish!");
			assertTrue(log.startsWith("(1) Ann: Start!\n(1) Ann: Round!"), log);
			// The newest entry in the filter box is the player numbered in this file.
			assertEquals("(1) Ann", m.filterBox.getItemAt(m.filterBox.getItemCount() - 1));
			// Launch client plays the same game as Teacher
			m.launchButton.doClick();
			assertTrue(waitForLog(m, "(2) Teacher: Start!").contains("(2) Teacher: Start!"));
			assertEquals("(2) Teacher", m.filterBox.getItemAt(m.filterBox.getItemCount() - 1));
			m.filterText.setText("round!");
			m.filterText.postActionEvent();
			// The filter matches regardless of case and leaves the two round lines, one per
			// sentence.
			assertEquals(2, m.logData.getText().split("\n").length);
			assertTrue(m.logData.getText().contains("Round! sentence 2"));

			// Return to editor, then View game results for the number typed in
			m.infoButton.doClick();
			assertTrue(m.mainPanel.isVisible() && !m.infoPanel.isVisible());
			m.launchEntry.setText(number);
			m.restartButton.doClick();
			// View game results shows the number typed into the launch box.
			assertEquals(number, m.infoText.getText());
			assertTrue(waitForLog(m, "Finish!").contains("Finish!"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aNumberThatIsNoFrogGameSendsThePlayerBackToTheEntry() throws Exception {
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			FrogClient c = new FrogClient();
			// In the stub data, number 5 is no frog game.
			c.textPin = "5";
			c.pinEntered = true;
			c.updateApp();
			assertEquals(0, c.status);
			assertEquals("No game 5", c.message);
			assertEquals("", c.textPin);
		} finally {
			server.stop(0);
		}
	}
}
