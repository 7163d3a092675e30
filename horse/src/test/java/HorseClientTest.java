/*
 * Tests HorseClient and Game against games posted from the horse editor through HorseStandIn's
 * helpers. The tests cover a lone player whose answers reach the editor's log, the typing-mode
 * deck rules, two players meeting and swapping times, a late reply, a client stopped and started
 * again, and reading an image whose stream reports less than it holds.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class HorseClientTest extends HorseStandIn {

	static void click(HorseClient hc, int x, int y) {
		// A press with one click at logical coordinates x, y.
		hc.mousePressed(new MouseEvent(hc, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	/** The first card of the round, after the pronoun, whose pronoun is (or is not) the round's. */
	static int card(Game game, boolean right) {
		// Each round takes roundSize slots in gameCards, with the pronoun first. A card value
		// taken modulo numPronouns gives its pronoun: with 6 pronouns, value 14 gives pronoun 2.
		int pos = game.round * game.roundSize;
		for (int i = 1; i < game.roundSize; i++) {
			if ((game.gameCards[pos + i] % game.numPronouns == game.gameCards[pos]) == right) return i;
		}
		return -1;
	}

	/** The number of a typing game on the editor's grid with one of aller's cells left empty. */
	static String typingGame(int emptyPronoun) throws Exception {
		Main m = editor();
		// Row 3 is aller; one of its cells is emptied.
		m.gridText[3][emptyPronoun].setText("");
		options(m, true, "3", "4", "5");
		m.startServer();
		return m.info.getText();
	}

	/** Connects two players, the first one then filling the group with two computer players. */
	static void meet(Game ann, Game bob) throws InterruptedException {
		for (int i = 0; i < 600 && (ann.connectStatus() < 11 || bob.connectStatus() < 11); i++) {
			// After 20 passes, about a second, ann starts without waiting, and two computer
			// players fill the group.
			if (i == 20) ann.startNow();
			ann.processConnection(0.05);
			bob.processConnection(0.05);
			Thread.sleep(50);
		}
	}

	@Test
	void aLonePlayerRacesTheComputerAndTheEditorSeesEveryAnswer() throws Exception {
		Main m = posted(false, "3", "3", "2");
		HorseClient.args = new String[] { m.info.getText(), "Ann" };
		HorseClient hc = new HorseClient();
		hc.setSize(0, 0);
		hc.setup();
		hc.REALAPPWIDTH = hc.APPWIDTH;
		hc.REALAPPHEIGHT = hc.APPHEIGHT;
		// An offscreen image stands in for the screen.
		Graphics screen = new BufferedImage(hc.APPWIDTH, hc.APPHEIGHT, BufferedImage.TYPE_INT_RGB).getGraphics();
		click(hc, hc.APPWIDTH / 2 - 250, hc.APPHEIGHT / 2);  // the one-player button, left of centre
		hc.update(0.05);
		assertTrue(hc.playAlone);

		// round 0 the right card, round 1 a wrong one, round 2 no answer
		int answered = -1;
		for (int i = 0; i < 4000 && hc.clipOn[12] + hc.clipOn[13] == 0; i++) {
			Game game = hc.game;
			// Each round gets at most one click: round 0 the right card, round 1 a wrong one,
			// round 2 none.
			if (game.status == game.status_on && game.round > answered && game.round < 2) {
				answered = game.round;
				// The 5 px offset puts the click inside the card.
				click(hc, game.places[card(game, game.round == 0)] + 5, game.targetY + 5);
			}
			hc.update(0.05);
			hc.mypaintApp(screen);
		}
		waitFor(() -> m.logData.getText().contains("Finish!"));
		String[] log = m.logData.getText().split("\n");
		assertEquals("(1) Ann: Horse START!", log[0]);
		assertTrue(log[1].startsWith("(1) Ann: RIGHT! "), log[1]);
		assertTrue(log[2].startsWith("(1) Ann: WRONG! "), log[2]);
		assertTrue(log[3].startsWith("(1) Ann: OUTOFTIME! "), log[3]);
		assertTrue(log[4].startsWith("(1) Ann: Horse Finish! In place "), log[4]);
	}

	@Test
	void typingModeTakesTheTypedFormOfEachPronoun() throws Exception {
		String number = typingGame(5);  // aller has no answer for the last pronoun
		Game game = null;
		for (int g = 0; g < 40; g++) {
			game = new Game(900, 600, 4, new HorseClient(), number, true);
			// In typing mode the second slot holds numPronouns plus the verb.
			int verb = game.gameCards[1] - game.numPronouns;
			// one round a pronoun, in order, all on one verb, ending before an empty cell
			assertEquals(verb == 3 ? 5 : 6, game.maxRounds);
			for (int round = 0; round < game.maxRounds; round++) {
				// With two slots a round, every odd slot holds the same verb card.
				assertEquals(game.gameCards[1], game.gameCards[round * 2 + 1]);
				assertTrue(game.answers[verb][game.gameCards[round * 2]].length() > 0);
			}
		}
		List<String> lines = new ArrayList<>();
		// This logger collects lines instead of posting them.
		game.setLogger(new Logger("0", "Ann", "") {
			public void logMessage(String line) { lines.add(line); }
		});
		String[] forms = game.answers[game.gameCards[1] - game.numPronouns];
		game.cardsOn(0);
		for (int round = 0; round < 2; round++) {
			assertEquals(round, game.gameCards[round * 2]);
			if (round > 0) {
				// Waits for the round to end before the next cards go on.
				for (int i = 0; i < 40 && game.status != game.status_done; i++) game.processGame(0.05);
				game.cardsOn();
			}
			for (int i = 0; i < 40 && game.status != game.status_on; i++) game.processGame(0.05);
			// Round 0 types the form in capitals and still counts as RIGHT; round 1 types x.
			for (char c : (round == 0 ? forms[0].toUpperCase() : "x").toCharArray()) game.typed(c);
			game.typed('\n');
		}
		assertTrue(lines.get(0).startsWith("RIGHT! " + forms[0] + " in "), lines.get(0));
		assertTrue(lines.get(1).startsWith("WRONG! x should be " + forms[1] + " in "), lines.get(1));
	}

	@Test
	void typingModeDrawsAVerbWithAnAnswerForTheFirstPronoun() throws Exception {
		String number = typingGame(0);  // aller has no answer for the first pronoun
		for (int g = 0; g < 40; g++) {
			Game game = new Game(900, 600, 4, new HorseClient(), number, true);
			assertEquals(6, game.maxRounds);
			assertTrue(game.gameCards[1] - game.numPronouns != 3);
		}
	}

	@Test
	void aTypingDeckFromTheFirstPlayerSetsTheOthersRounds() throws Exception {
		String number = typingGame(5);  // aller has five rounds, the other verbs six
		Game ann = new Game(900, 600, 4, new HorseClient(), number, false);
		Game bob = new Game(900, 600, 4, new HorseClient(), number, false);
		// ann's deck is all parler, value numPronouns.
		for (int round = 0; round < 6; round++) ann.gameCards[round * 2 + 1] = ann.numPronouns;  // parler
		ann.maxRounds = 6;
		bob.maxRounds = 5;  // as if bob had drawn aller
		meet(ann, bob);
		// bob takes the round count from ann's deck.
		assertEquals(6, bob.maxRounds);
		assertArrayEquals(ann.gameCards, bob.gameCards);
	}

	@Test
	void everyRoundDealsOneCardOfItsPronounAndNoOtherFormOfIt() throws Exception {
		Main m = posted(false, "8", "6", "5");
		Game game = new Game(900, 600, 4, new HorseClient(), m.info.getText(), true);
		for (game.round = 0; game.round < game.maxRounds; game.round++) {
			int pos = game.round * game.roundSize;
			List<String> forms = Arrays.asList(game.answers[0][game.gameCards[pos]], game.answers[1][game.gameCards[pos]],
					game.answers[2][game.gameCards[pos]], game.answers[3][game.gameCards[pos]]);
			int right = 0;
			for (int i = 1; i < game.roundSize; i++) {
				int card = game.gameCards[pos + i] - game.numPronouns;
				String form = game.answers[card / game.numPronouns][card % game.numPronouns];
				if (card % game.numPronouns == game.gameCards[pos]) right++;
				else assertTrue(!forms.contains(form), form);
			}
			assertEquals(1, right);
		}
	}

	@Test
	void twoPlayersAndStartNowRaceAsFourAndSwapTheirTimes() throws Exception {
		Main m = posted(false, "8", "4", "5");
		String number = m.info.getText();
		Game ann = new Game(900, 600, 4, new HorseClient(), number, false);
		ann.setName("Ann");
		Game bob = new Game(900, 600, 4, new HorseClient(), number, false);
		bob.setName("Bob");
		meet(ann, bob);
		assertEquals(0, ann.getNumber());
		assertEquals(1, bob.getNumber());
		assertArrayEquals(new String[] { "Ann", "Bob", "Computer", "Computer" }, ann.getNames());
		assertArrayEquals(ann.getNames(), bob.getNames());
		assertArrayEquals(ann.gameCards, bob.gameCards);

		ann.sendTime(1.5);
		bob.sendTime(2.5);
		for (int i = 0; i < 200 && !(ann.received && bob.received); i++) {
			if (!ann.received) ann.getTimes(0.05);
			if (!bob.received) bob.getTimes(0.05);
			Thread.sleep(50);
		}
		assertEquals(1.5, bob.getJumps()[0]);
		assertEquals(2.5, ann.getJumps()[1]);
		// A computer's time is the same for both players.
		assertEquals(ann.getJumps()[3], bob.getJumps()[3]);  // a computer's time, the same for both
	}

	@Test
	void aReplyThatComesPastTheAbandonTimeIsTakenAndTheRaceGoesOnAlone() throws Exception {
		Main m = posted(false, "8", "4", "5");
		Game ann = new Game(900, 600, 4, new HorseClient(), m.info.getText(), false);
		Game bob = new Game(900, 600, 4, new HorseClient(), m.info.getText(), false);
		meet(ann, bob);
		ann.sendTime(1.5);
		bob.sendTime(2.5);
		// Both sends must finish before ann asks for the times.
		waitFor(() -> !ann.gc.sendqueue.queueing() && !bob.gc.sendqueue.queueing());
		ann.gc.getArrayAsync(1);  // asks for the times, which come in the background
		waitFor(() -> ann.gc.getqueue.returns[0] != null);
		// Moving the clock past the abandon time makes ann give up on the connection.
		ann.currentTime = ann.sentTime + ann.abandonTime * 2;
		ann.getTimes(0.05);
		// The reply that had already arrived is still used.
		assertTrue(ann.received && !ann.connected());
		assertEquals(2.5, ann.getJumps()[1]);
	}

	@Test
	void aClientStoppedAndStartedAgainPlaysOn() throws Exception {
		Main m = posted(false, "3", "3", "2");
		HorseClient.args = new String[] { m.info.getText(), "Ann" };
		HorseClient hc = new HorseClient();
		hc.mainStartup(900, 600);
		waitFor(() -> hc.status == hc.statusType_choose);
		hc.stop();  // the page is hidden
		// Waits up to 5 s for the loop thread to end.
		HorseClient.m_thrApp.join(5000);
		hc.start();  // and shown again
		click(hc, hc.APPWIDTH / 2 - 250, hc.APPHEIGHT / 2);
		waitFor(() -> hc.playAlone);
		hc.stop();
		hc.frame.dispose();
		assertTrue(hc.playAlone);
	}

	@Test
	void anImageIsReadWholeWhereTheStreamTellsLessThanItHolds() throws Exception {
		URL[] classes = { HorseClient.class.getProtectionDomain().getCodeSource().getLocation(),
				Server.class.getProtectionDomain().getCodeSource().getLocation(),
				Connect.class.getProtectionDomain().getCodeSource().getLocation() };
		// A loader with the platform loader as its parent loads HorseClient again, so HorseClient
		// reads its resources through the wrapped streams.
		ClassLoader archive = new URLClassLoader(classes, ClassLoader.getPlatformClassLoader()) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int available() { return 1; }  // as a stream over the network may
				};
			}
		};
		Object hc = archive.loadClass("HorseClient").getConstructor().newInstance();
		// The class comes from another loader, so it is called by reflection.
		Image image = (Image) hc.getClass().getMethod("loadImage", String.class).invoke(hc, "/files/bg.jpg");
		// The width must match a full read of the same image.
		assertEquals(ImageIO.read(HorseClient.class.getResource("/files/bg.jpg")).getWidth(), image.getWidth(null));
	}
}
