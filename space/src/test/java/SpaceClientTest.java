/*
 * Exercises the space game's Game and SpaceClient against GameServer, reached through the proxy
 * properties. setup is checked against game 408's categories, words and end texts. getData is fed
 * one word block behind no version line, a 1.1 header and a 1.2 header. getFromServerRetry is
 * shown rejecting a game whose first line names another client, and a number with no game. The
 * last two tests read back a logged message and drive hitAlien and checkEnd on a hand-built alien
 * grid; post is the shared form-sending helper.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * SpaceClient reads the stand-in's game 408 through its Game, then the rules that its play rests on.
 */
class SpaceClientTest {
	/**
	 * With the proxy properties set, requests to this host go to the local server.
	 */
	static final String SERVER = "http://www.main-site.example/";
	static HttpServer server;

	@BeforeAll
	static void startServer() throws IOException {
		server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void setupReadsTheStandInGame() {
		SpaceClient.args = new String[] { "408", "Tester" };
		SpaceClient app = new SpaceClient();
		app.setup();

		assertEquals("408", app.textPin);
		assertEquals("Tester", app.nameEntry);
		assertArrayEquals(new String[] { "yo", "tú", "él", "nosotros", "vosotros", "ellos" }, app.categoryText);
		assertArrayEquals(new String[] { "leo", "lees", "lee", "leemos", "leéis", "leen" }, app.gameConnect.answers[4]);
		assertEquals(6, app.gameConnect.answers.length);
		assertEquals("¡Muy bien, has ganado!", app.endMessage);
		assertEquals("Lo siento, has perdido.", app.endMessageLost);
	}

	@Test
	void versionLinesBeforeTheWordsAreSkipped() throws IOException {
		// The block gives 2 rows and 2 categories, then the category lines, the row names, and the
		// words "apple", "kitchen", "pear" and an empty line, so row 1 is {"pear", ""}. Boat count
		// 1 makes getData skip two lines, since its loop runs count+1 times, which leaves "Won"
		// and "Lost".
		String words = "2\n2\nFruit\nRoom\nrow 1\nrow 2\napple\nkitchen\npear\n\n1\n3\nàé\nWon\nLost\n";
		// none, 1.1 with rounds, distractors and time, 1.2 with the mode before them
		for (String version : new String[] { "", "1.1\n37\n4\n5\n", "1.2\n0\n37\n4\n5\n" }) {
			Game game = new Game();
			game.getData(new BufferedReader(new StringReader(version + words)));

			assertArrayEquals(new String[] { "Fruit", "Room" }, game.pronouns);
			assertArrayEquals(new String[] { "pear", "" }, game.answers[1]);
			assertEquals("Won", game.wonText);
			assertEquals("Lost", game.lostText);
		}
	}

	@Test
	void aHorseGameInTheSameLayoutOrNoGameIsRetried() throws IOException {
		// gamesend.pl stores the type line followed by fields 1 to 9 and replies with the new game
		// number. That game's first line is HorseClient, so the SpaceClient check rejects it.
		String horse = post("cgi-bin/gamesend.pl", "type=HorseClient&1=1&2=1&3=yo&4=comer&5=como&6=0&7=&8=Won&9=Lost").trim();
		Game game = new Game();
		assertFalse(game.getFromServerRetry(horse, SERVER));
		// The server answers 404 here, so reading the reply throws and the retry returns false.
		assertFalse(game.getFromServerRetry("999999", SERVER)); // no such game
	}

	@Test
	void endedSendsWhatIsStillBuffered() throws IOException {
		Logger logger = new Logger("9408", "Tester", SERVER);
		logger.logMessage("SPACE WON! Score: 2500");
		// ended sends the message still buffered; the log script then returns it with the player's
		// name and ": " in front.
		logger.ended();

		assertTrue(post("php-bin/readlog.php", "file=9408&pos=0").contains("Tester: SPACE WON! Score: 2500\n"));
	}

	@Test
	void clearingTheAliensWinsAndLosingTheLastShipLoses() {
		SpaceClient app = new SpaceClient();
		app.logger = new Logger("9408", "Tester", SERVER);
		app.status = 1;
		app.lives = 1;
		// A -1 cell is empty; only row 0 has aliens, at columns 1 and 3.
		app.aliens = new int[5][5];
		for (int[] column : app.aliens)
			java.util.Arrays.fill(column, -1);
		app.aliens[1][0] = 0;
		app.aliens[3][0] = 0;

		// one alien left in the top row, none in the second: it fights on
		app.hitAlien(3, 0);
		assertEquals(1, app.menLeft);
		app.checkEnd();
		assertEquals(1, app.status);

		app.aliens[3][0] = -1; // its explosion is over
		app.hitAlien(1, 0);
		assertEquals(0, app.menLeft);
		app.lives = 2;
		app.checkEnd();
		assertEquals(2, app.status);
		assertFalse(app.gameLost);
		// With lives set to 2 the expected score is 1200, written as 200 + 2 * 500.
		assertEquals(200 + 2 * 500, app.score);

		app.status = 1;
		app.menLeft = 3;
		// With aliens left but no lives, checkEnd still ends the game, this time marked as lost.
		app.lives = 0;
		app.checkEnd();
		assertEquals(2, app.status);
		assertTrue(app.gameLost);
	}

	/**
	 * Sends the body as an ISO-8859-1 form post and reads the reply the same way, so accented
	 * bytes come through unchanged.
	 */
	static String post(String script, String body) throws IOException {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(SERVER + script).openConnection();
		urlConn.setDoOutput(true);
		urlConn.setRequestMethod("POST");
		try (OutputStream out = urlConn.getOutputStream()) {
			out.write(body.getBytes("ISO-8859-1"));
		}
		try (InputStream in = urlConn.getInputStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}
}
