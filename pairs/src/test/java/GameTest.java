import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class GameTest
{
	// the stand-in on a free port, with this JVM's requests sent to it
	static HttpServer standIn() throws IOException
	{
		// Port 0 lets the system pick a free port; the chosen one is read back from getAddress
		// below.
		HttpServer server=GameServer.start(0,"../stubs/gamedata");
		// These proxy properties send this JVM's plain HTTP URL connections to the local server,
		// so the client's own server name needs no change. They stay set for the rest of the JVM
		// after the server stops.
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+server.getAddress().getPort());
		return server;
	}

	// as PairsClient plays: two Games on game 5 over the stand-in lay out the same cards, pass the
	// flipped positions (past a keep-alive) and the end lines
	@Test
	void twoPlayersShareTheLayoutAndPassMoves() throws Exception
	{
		HttpServer server=standIn();
		try
		{
			Game first=new Game(12,new PairsClient(),"5",false);
			Game second=new Game(12,new PairsClient(),"5",false);
			// Runs up to 200 rounds of about 50 ms each and stops once first reports 11 and second
			// 12, the values asserted below.
			for (int i=0;i<200 && (first.connectStatus()!=11 || second.connectStatus()!=12);i++)
			{
				first.processConnection(0.1);
				second.processConnection(0.1);
				Thread.sleep(50);
			}
			assertEquals(11,first.connectStatus());
			assertEquals(12,second.connectStatus());
			for (int i=0;i<12;i++)
				assertEquals(first.getCard(i),second.getCard(i));

			// nextMove keeps polling while the result is negative, so the -1 sent first is passed
			// over and only the 7 is expected.
			first.sendMove(-1);
			first.sendMove(7);
			assertEquals(7,nextMove(second));
			second.sendMove(3);
			assertEquals(3,nextMove(first));

			first.sendName("Ann 4");
			String name=null;
			// The loop's update sleeps 50 ms after each try, so the name has about 5 seconds to
			// arrive.
			for (int i=0;i<100 && name==null;i++,Thread.sleep(50))
				name=second.getOpponent("Bob",0.1);
			assertEquals("Ann 4",name);
		}
		finally
		{
			server.stop(0);
		}
	}

	/**
	 * Polls up to 100 times, 50 ms apart. If no move arrives it returns -1, which fails the
	 * caller's assert.
	 */
	int nextMove(Game game) throws InterruptedException
	{
		int move=-1;
		for (int i=0;i<100 && move<0;i++,Thread.sleep(50))
			move=game.getMove(0,0,0.1);
		return move;
	}

	static void click(PairsClient pc,int x,int y)
	{
		// The press and the no-argument handler run in turn on this thread, with no animation loop
		// running.
		pc.mousePressed(new MouseEvent(pc,MouseEvent.MOUSE_PRESSED,0,0,x,y,1,false));
		pc.mouseClicked();
	}

	// the click for a new game after a two-player game asks for the choice with no connection
	// made, and the one-player button then plays alone
	@Test
	void aNewGameAfterTwoPlayersAsksFirstAndOnePlayerPlaysAlone()
	{
		PairsClient pc=new PairsClient();
		pc.APPWIDTH=pc.REALAPPWIDTH=800;
		pc.APPHEIGHT=pc.REALAPPHEIGHT=600;
		pc.onePlayer=new BufferedImage(100,50,BufferedImage.TYPE_INT_RGB);
		pc.arityRows=3;
		pc.arityColumns=2;
		pc.playAlone=false;  // the game that ended was for two
		pc.status=pc.statusType_ended;
		pc.flipPlace=4;
		// The click is at the centre of the 800x600 area.
		click(pc,400,300);
		assertEquals(pc.statusType_choose,pc.status);
		assertFalse(pc.game.connected());
		click(pc,300,300);  // the one-player button, left of centre
		assertEquals(pc.statusType_connecting,pc.status);
		assertFalse(pc.game.connected());
	}

	// as an applet, where main is never called and args stays null, the game of the pin loads
	@Test
	void anAppletWithNoArgumentsLoadsTheGameOfItsPin() throws Exception
	{
		HttpServer server=standIn();
		try
		{
			// The static args is cleared, because another test or main may have set it.
			PairsClient.args=null;
			PairsClient pc=new PairsClient();
			pc.APPWIDTH=800;
			pc.APPHEIGHT=600;
			assertTrue(pc.newGame(0.1));
			assertEquals("5",pc.fileNumber);
			assertEquals("comer",pc.answers[0][0]);
		}
		finally
		{
			server.stop(0);
		}
	}

	// a game alone over the cards given, in rows of two
	Game alone(int... cards)
	{
		PairsClient pc=new PairsClient();
		pc.arityColumns=2;
		Game game=new Game(cards.length,pc,"5",true);
		// The given cards replace the shuffled order, so each position's card is known to the
		// test.
		game.deck.setCards(cards);
		return game;
	}

	@Test
	void theComputerTakesThePairsItHasSeen()
	{
		// row r lies at positions r and r+4
		Game game=alone(0,2,4,6,1,3,5,7);
		game.remember(1,0);
		game.remember(6,4);
		int first=game.getMove(0,0,0.1);
		assertEquals(0,first);
		assertEquals(4,game.getMove(first,1,0.1));
		game.pairWon(0,4,2);
		// a card it turns by chance is matched with one it remembers
		assertEquals(1,game.getMove(5,1,0.1));
	}

	@Test
	void cardsPairWhenTheyShareARow()
	{
		Game game=alone(0,1,2,3,4,5);
		assertTrue(game.isPair(2,3,2));
		assertFalse(game.isPair(3,4,2));
		assertTrue(game.isPair(3,5,3));
	}

	@Test
	void wonCardsLeaveTheTableAndTheLastPairEndsTheGame()
	{
		Game game=alone(0,1,2,3);
		game.pairWon(0,1,2);
		assertEquals(2,game.cardWon(1));
		assertEquals(0,game.cardWon(2));
		assertEquals(2,game.deckLeft());
		assertFalse(game.gameWon());
		// the computer turns only what is still on the table, never the same card twice
		assertEquals(3,game.getMove(2,1,0.1));
		game.pairWon(2,3,1);
		assertTrue(game.gameWon());
	}
}
