/*
 * Builds several Connects in one JVM, each with a Player, and steps them by hand: runUntil calls
 * process on each until the statuses match, and read polls getArray. The tests expect 11 for the
 * first and 12 for the second of a pair, 1 for a player still waiting, and 11 for every member of
 * a group of four. Each test uses its own game number so players from other tests never join its
 * group.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Connect against the game-server stand-in: two players meet and talk to each other only, and
 * four still meet as one group.
 */
class ConnectTest
{
	static HttpServer server;

	/**
	 * One server serves the whole class, and the proxy settings send each request of this JVM to
	 * it.
	 */
	@BeforeAll
	static void startServer() throws Exception
	{
		server=GameServer.start(0,Files.createTempDirectory("connect").toString());
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+server.getAddress().getPort());
	}

	@AfterAll
	static void stopServer()
	{
		server.stop(0);
	}

	/** Plays as a client does: the first sends "OK", the others take the first line they read. */
	static class Player implements Sendable
	{
		Connect c;

		public void sendInitial()
		{
			// As with the other senders here, slot 0 stays null and the data starts at slot 1.
			if(c!=null)c.sendArray(new String[] {null,"OK"});
		}

		public void getInitial()
		{
			// With no Connect yet, or nothing arrived, it just returns; otherwise it marks the
			// initial data as got and passes 1 to received for the line taken.
			String[] got=c==null?null:c.getArray(1.0);
			if(got==null||got.length<1)return;
			c.gotInitial();
			c.received(got,1);
		}
	}

	static Connect[] join(String game,int size,int count)
	{
		Connect[] c=new Connect[count];
		for(int i=0;i<count;i++)
		{
			Player p=new Player();
			// Size 4 uses the constructor without a size, to check that it still forms a group of
			// four.
			c[i]=size==4?new Connect(null,game,p):new Connect(null,game,p,size);
			p.c=c[i];
		}
		return c;
	}

	/** Runs the connections' clocks until each reaches the status wanted, or 10 seconds pass. */
	static void runUntil(Connect[] c,int[] want) throws InterruptedException
	{
		long end=System.currentTimeMillis()+10000;
		boolean done=false;
		while(!done&&System.currentTimeMillis()<end)
		{
			done=true;
			for(int i=0;i<c.length;i++)
			{
				// Each pass advances every clock by 0.02 seconds and then sleeps 20 ms, giving the
				// server time to answer.
				c[i].process(0.02);
				// done stays true only if every player has its wanted status in the same pass.
				done&=c[i].getStatus()==want[i];
			}
			Thread.sleep(20);
		}
		for(int i=0;i<c.length;i++)
			assertEquals(want[i],c[i].getStatus(),"player "+i);
	}

	/** Reads the inbox until it holds at least the lines wanted, or 2 seconds pass. */
	static String[] read(Connect c,int lines) throws InterruptedException
	{
		String[] got=null;
		for(int i=0;i<100&&(got==null||got.length<lines);i++)
		{
			Thread.sleep(20);
			got=c.getArray(1.0);
		}
		return got;
	}

	@Test
	void twoPlayersMeetAndEachReadsOnlyTheOther() throws Exception
	{
		Connect[] c=join("7001",2,2);
		runUntil(c,new int[] {11,12});

		c[0].sendArray(new String[] {null,"3","4"});
		assertArrayEquals(new String[] {"3","4"},read(c[1],2));
		// c[1] marks both lines received, and c[0] then finds nothing, so a player does not read
		// back what it sent.
		c[1].received(new String[] {"3","4"},2);
		assertEquals(0,read(c[0],0).length);

		c[1].sendArray(new String[] {null,"1"});
		assertArrayEquals(new String[] {"1"},read(c[0],1));
		assertEquals(0,read(c[1],0).length);
	}

	@Test
	void accentedTextReachesThePartnerAndTheLogUnchanged() throws Exception
	{
		Connect[] c=join("7004",2,2);
		runUntil(c,new int[] {11,12});
		// The accented letter must survive sendName and getName unchanged.
		c[0].sendName("José");
		String name=null;
		for(int i=0;i<100&&name==null;i++)
		{
			Thread.sleep(20);
			name=c[1].getName(1.0);
		}
		assertEquals("José",name);

		Logger logger=new Logger("7004","José",Server.getName(null));
		logger.logMessage("RIGHT! comés");
		logger.ended();
		java.net.HttpURLConnection log=(java.net.HttpURLConnection)
				new java.net.URL(Server.getName(null)+"php-bin/readlog.php").openConnection();
		log.setDoOutput(true);
		// Asks readlog.php for game 7004's log from offset 0; the reply is decoded as ISO-8859-1
		// before looking for the accented line.
		log.getOutputStream().write("file=7004&pos=0".getBytes());
		assertTrue(new String(log.getInputStream().readAllBytes(),"ISO-8859-1").contains("José: RIGHT! comés"));
	}

	@Test
	void aThirdPlayerWaitsForTheNextPair() throws Exception
	{
		Connect[] c=join("7002",2,3);
		// With pairs, the third player stays at 1 waiting for a partner.
		runUntil(c,new int[] {11,12,1});
	}

	@Test
	void fourPlayersStillMeetAsOneGroup() throws Exception
	{
		Connect[] c=join("7003",4,4);
		runUntil(c,new int[] {11,11,11,11});
		// All four share one partner name, and each counts 4 players.
		assertEquals(c[0].getPartnerName(),c[3].getPartnerName());
		assertEquals(4,c[3].getPlayers());
	}
}
