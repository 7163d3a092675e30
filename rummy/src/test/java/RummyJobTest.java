/*
 * Runs Game against GameServer over HTTP, with the proxy properties sending every request to that
 * local server. The first test connects two Games to game 205, checks that deal(true) and
 * deal(false) give mirrored hands, passes one draw-and-swap turn from one to the other, and
 * exchanges names. It then plays one computer turn in a Game that has no connection. The second
 * test starts the whole RummyClient, stops and restarts it, and checks that a click moves it out
 * of the choose status.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rummy job through Game as RummyClient uses it, over the stand-in's game 205.
 */
class RummyJobTest
{
	/**
	 * Polls every 50 ms for up to 15 seconds and returns the first non-null value. On timeout it
	 * returns null, so the following assertEquals fails instead of the test hanging.
	 */
	String waitFor(Supplier<String> got) throws InterruptedException
	{
		long end = System.currentTimeMillis()+15000;
		String s = got.get();
		while (s==null && System.currentTimeMillis()<end)
		{
			Thread.sleep(50);
			s = got.get();
		}
		return s;
	}
	/**
	 * Game reports "nothing yet" as -1; mapping it to null is what makes waitFor keep polling.
	 */
	String move(int m)
	{
		if (m<0) return null;
		return ""+m;
	}
	@Test
	void twoPlayersShareTheDealAndSeeTheMovesAndResultAndTheComputerPlaysATurn() throws Exception
	{
		// Port 0 lets the JDK pick a free port, which the proxy port property then points at.
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", ""+server.getAddress().getPort());
		try
		{
			RummyClient rc = new RummyClient("205");
			assertTrue(rc.getFromServerRetry());
			int arity = rc.arityColumns;
			int numCards = rc.arityRows*arity;
			Game first = new Game(numCards, "205", rc, false);
			Game second = new Game(numCards, "205", rc, false);
			long end = System.currentTimeMillis()+20000;
			// Drives both connections in 0.05-second steps until first reports 11 and second
			// reports 12, or 20 seconds pass.
			while ((first.connectStatus()!=11 || second.connectStatus()!=12) && System.currentTimeMillis()<end)
			{
				first.processConnection(0.05);
				second.processConnection(0.05);
				Thread.sleep(50);
			}
			assertEquals(11, first.connectStatus());
			assertEquals(12, second.connectStatus());
			// deal(false) fills hand 1 before hand 0, so with equal card orders each side's hand 0
			// is the other's hand 1.
			first.deal(true);
			second.deal(false);
			for (int i=0; i<7; i++)
			{
				assertEquals(first.getCard(0,i), second.getCard(1,i));
				assertEquals(first.getCard(1,i), second.getCard(0,i));
			}
			// the first player draws from the deck and swaps it into slot 3
			first.draw();
			// The two sendMove calls arrive as separate lines: opponentOff reads the first, and
			// after draw clears its cached value, opponentOn reads the second.
			first.sendMove(0);
			first.swap(0, 3);
			first.sendMove(3);
			first.discard(first.getHand());
			assertEquals("0", waitFor(() -> move(second.opponentOff(arity))));
			// The second side repeats the draw so its deck and held card stay in step with the
			// first's.
			second.draw();
			assertEquals("3", waitFor(() -> move(second.opponentOn(arity))));
			second.swap(1, 3);
			second.discard(second.getHand());
			assertEquals(first.getCard(0,3), second.getCard(1,3));
			assertEquals(first.getTop(), second.getTop());
			assertEquals(first.deckLeft(), second.deckLeft());
			first.sendName("Ann won");
			second.sendName("Bob lost");
			// Each side reads the name the other sent; waitFor retries while the call returns
			// null.
			assertEquals("Bob lost", waitFor(() -> first.getOpponent(0.1)));
			assertEquals("Ann won", waitFor(() -> second.getOpponent(0.1)));

			// alone, the computer answers at once: it draws or takes the pile, then places or discards
			Game alone = new Game(numCards, "205", rc, true);
			alone.deal(true);
			alone.draw();
			alone.sendMove(0);
			alone.sendMove(99);
			alone.discard(alone.getHand());
			// With no connection the choice is immediate: 1 when the pile's top card suits the
			// computer's largest row, else 0.
			int off = alone.opponentOff(arity);
			if (off==0) alone.draw();
			else alone.unDiscard();
			int on = alone.opponentOn(arity);
			// computerOn gives either 99 to discard or a slot from 0 to 6 to swap.
			assertTrue(on==99 || (on>=0 && on<7));
			if (on<7) alone.swap(1, on);
			alone.discard(alone.getHand());
			// Each draw or unDiscard is matched by a discard, so deck plus pile still holds the
			// numCards-14 cards left after dealing.
			assertEquals(numCards-14, alone.deckLeft()+alone.numDiscards());
			assertEquals(" ", alone.getOpponent(0.1));
		}
		finally
		{
			server.stop(0);
		}
	}
	@Test
	void afterStopAndStartTheGameAnswersTheClickOnOnePlayer() throws Exception
	{
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", ""+server.getAddress().getPort());
		RummyClient rc = new RummyClient("205");
		try
		{
			rc.mainStartup(1000, 700);
			assertEquals("choose", waitFor(() -> rc.status==rc.statusType_choose ? "choose" : null));
			rc.stop();
			rc.start();
			// This works out to APPWIDTH/2 minus one button width. For example, APPWIDTH 1000 and
			// width 200 give (800/2)-100 = 300. The next line scales it to the real window size.
			int x = (rc.APPWIDTH-rc.onePlayer.getWidth())/2-rc.onePlayer.getWidth()/2;
			int y = rc.APPHEIGHT/2;
			rc.mousePressed(new MouseEvent(rc, MouseEvent.MOUSE_PRESSED, 0, 0, x*rc.REALAPPWIDTH/rc.APPWIDTH, y*rc.REALAPPHEIGHT/rc.APPHEIGHT, 1, false));
			assertEquals("deal", waitFor(() -> rc.status==rc.statusType_choose ? null : "deal"));
		}
		finally
		{
			rc.stop();
			rc.frame.dispose();
			server.stop(0);
		}
	}
}
