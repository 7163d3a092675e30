/*
 * Runs ShipClient against GameServer, reached through proxy properties that are set before the
 * first test. One test starts from launcher arguments and polls the server's log for the start
 * line. Another enters a pin that has no game and expects the fault message and a cleared pin. The
 * remaining tests build an aiming client for game 102 with aiming() and call the rules directly:
 * checkPos for placing boats, checkWord for this player's shots, and hisFire and hisShooting for
 * the computer's.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * ShipClient with the game-server stand-in serving stubs/gamedata: the start as the launcher makes
 * it, then the rules of placing and shooting.
 */
class ShipClientTest
{
	/**
	 * Started once and shared by every test.
	 */
	static HttpServer server;

	@BeforeAll
	static void startServer() throws Exception
	{
		server=GameServer.start(0,"../stubs/gamedata");
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+server.getAddress().getPort());
	}

	@AfterAll
	static void stopServer()
	{
		// args is static, so it is cleared to keep later classes from starting with these
		// arguments.
		ShipClient.args=null;
		server.stop(0);
	}

	/**
	 * Reads the log from offset 0; ISO-8859-1 maps each byte the server wrote to one char.
	 */
	static String readLog(String game) throws Exception
	{
		HttpURLConnection c=(HttpURLConnection)new URL("http://www.main-site.example/php-bin/readlog.php").openConnection();
		c.setDoOutput(true);
		try(OutputStream out=c.getOutputStream()) {out.write(("file="+game+"&pos=0").getBytes());}
		try(InputStream in=c.getInputStream()) {return new String(in.readAllBytes(),StandardCharsets.ISO_8859_1);}
	}

	/** A game of the stand-in's 102 at the size a 1280x800 screen gives, aiming with no opponent. */
	static ShipClient aiming()
	{
		ShipClient sc=new ShipClient(null);
		sc.getServer();
		sc.APPWIDTH=1280;
		sc.APPHEIGHT=752;
		sc.logger=new Logger("102","Test",sc.serverName);
		sc.setSizes();
		sc.setImages();
		sc.startAiming();
		return sc;
	}

	@Test
	void startedWithNumberAndNameLoadsThatGameAndLogs() throws Exception
	{
		ShipClient.args=new String[] {"102","Ana"};
		ShipClient sc=new ShipClient(null);
		sc.getServer();
		assertTrue(sc.newGame(0.01));
		assertEquals("comer",sc.verbs[0]);
		assertEquals("comemos",sc.answers[0][3]);
		assertEquals(5,sc.boatTypes.length);

		String log="";
		// The start line can reach the server after newGame returns, so the log is polled up to 50
		// times at 100 ms intervals.
		for(int i=0;i<50&&!log.contains("Ana: Ship START!");i++)
		{
			Thread.sleep(100);
			log=readLog("102");
		}
		assertTrue(log.contains("Ana: Ship START!"),log);
	}

	@Test
	void aPinWithNoGameShowsTheFaultAndAsksForThePinAgain()
	{
		ShipClient.args=null;
		ShipClient sc=new ShipClient(null);
		sc.getServer();
		sc.textPin="999";
		sc.pinEntered=true;
		// The preemptive timeout stops newGame after 10 seconds, so a client that kept retrying
		// fails the test rather than hanging it.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10),()->sc.newGame(0.01)));
		assertEquals("Communication Fault",sc.errorMessage);
		assertFalse(sc.pinEntered);
		assertEquals("",sc.textPin);
	}

	@Test
	void boatsStayOnTheGridAndApart()
	{
		ShipClient sc=aiming();
		// boats 2,2,3,3,4 on a 6x6 grid; orientation 0 runs along x, -1 along y
		sc.boatPos[0]=new Point(0,0);
		sc.orientations[0]=0;
		// Boat 1 is two long, so starting at x=5 along x needs x=6, off the grid. At (1,0) along y
		// it would cover (1,0), which boat 0 already holds. At (0,1) along x it only touches boat
		// 0 and is accepted.
		assertFalse(sc.checkPos(5,0,1,0,sc.orientations,sc.boatPos));
		assertFalse(sc.checkPos(0,5,1,-1,sc.orientations,sc.boatPos));
		assertTrue(sc.checkPos(4,5,1,0,sc.orientations,sc.boatPos));
		assertFalse(sc.checkPos(1,0,1,-1,sc.orientations,sc.boatPos));
		assertTrue(sc.checkPos(0,1,1,0,sc.orientations,sc.boatPos));
	}

	@Test
	void aWrongWordMissesTheShotAndRightWordsSinkEveryBoat()
	{
		ShipClient sc=aiming();
		for(int i=0;i<sc.numBoats;i++)
		{
			sc.hisBoatPos[i]=new Point(0,i);
			sc.hisOrientations[i]=0;
		}

		// Boat i lies on row i from column 0. A wrong word at (1,0) counts as neither hit nor miss
		// and leaves a partial entry for that cell.
		sc.fireNow=new Point(1,0);
		sc.textIn="xyz";
		sc.checkWord();
		assertEquals(0,sc.numHits+sc.numMisses);
		assertEquals("hab___",sc.partials[1][0]);

		// No boat reaches (5,5), so the right word there counts as a miss.
		sc.fireNow=new Point(5,5);
		sc.textIn=sc.answers[5][5];
		sc.checkWord();
		assertEquals(1,sc.numMisses);

		for(int i=0;i<sc.numBoats;i++)
			for(int k=0;k<sc.boatTypes[i];k++)
			{
				// Status 7 must not appear until the last cell of the last boat is hit.
				assertNotEquals(7,sc.status);
				sc.fireNow=new Point(k,i);
				sc.textIn=sc.answers[i][k];
				sc.checkWord();
			}
		assertEquals(sc.numBoats,sc.numhisSunk);
		assertEquals(7,sc.status);
	}

	@Test
	void theComputerHitsMyBoatsOnlyWhenItKnowsTheWord()
	{
		ShipClient sc=aiming();
		for(int i=0;i<sc.numBoats;i++)
		{
			sc.boatPos[i]=new Point(0,i);
			sc.orientations[i]=0;
		}
		// At difficulty 0 the shot at (0,0) counts as nothing; at difficulty 1 it hits there and
		// misses at (5,5).
		sc.difficulty=0;
		sc.hisFireNow=new Point(0,0);
		sc.hisFire(0);
		assertEquals(0,sc.numHisHits+sc.numHisMisses);

		sc.difficulty=1;
		sc.hisFire(0);
		sc.hisFireNow=new Point(5,5);
		sc.hisFire(0);
		assertEquals(1,sc.numHisHits);
		assertEquals(1,sc.numHisMisses);
	}

	@Test
	void aNewGameAfterALostOneGoesOnWhenTheComputersFirstWordIsWrong()
	{
		ShipClient sc=aiming();
		for(int i=0;i<sc.numBoats;i++)
		{
			sc.boatPos[i]=new Point(0,i);
			sc.orientations[i]=0;
		}
		sc.difficulty=1;
		for(int i=0;i<sc.numBoats;i++)
			for(int k=0;k<sc.boatTypes[i];k++)
			{
				sc.hisFireNow=new Point(k,i);
				sc.hisFire(0);
			}
		sc.difficulty=0;
		sc.status=4;
		sc.hisShooting(4);
		assertEquals(6,sc.status);

		// The same hisShooting(4) call gives 5 after newGame instead of 6, so newGame has reset
		// the state from the lost game.
		sc.newGame();
		sc.status=4;
		sc.hisShooting(4);
		assertEquals(5,sc.status);
	}
}
