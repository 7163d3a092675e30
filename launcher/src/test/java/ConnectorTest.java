/*
 * Checks the launcher's path from a game number to a bundled client: Connector.getResponse asks
 * the server for the game's type, and MainWindow.startGame shows EntryPanel.Error when that type
 * has no jar, the reply is empty, or no server answers. The helpers point the proxy settings at a
 * given port; the HttpServer form stops that server once the check is done.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ConnectorTest {

	@Test
	void aKnownNumberNamesABundledGameAnUnknownOneShowsTheError() throws Exception {
		// Serves the sample game data on a free port, and the proxy settings route this JVM's
		// requests to it.
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			String type = Connector.getResponse("102");
			assertEquals("ShipClient", type);
			// The type names a jar packed under /files in the launcher's resources.
			assertNotNull(MainWindow.class.getResource("/files/" + type + ".jar"));

			MainWindow.startGame("Ann", "999");
			assertTrue(EntryPanel.Error.isVisible());
		} finally {
			server.stop(0);
		}
	}

	/** Starts a game through the launcher with the server on that port: tells if the error shows. */
	static boolean errorShows(String number, int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		MainWindow.startGame("Ann", number);
		return EntryPanel.Error.isVisible();
	}

	static boolean errorShows(String number, HttpServer server) {
		try {
			return errorShows(number, server.getAddress().getPort());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aGameThatIsNotBundledShowsTheError() throws Exception {
		Path folder = Files.createTempDirectory("games");
		// Game 7's data names a client with no jar.
		Files.writeString(folder.resolve("7data.txt"), "NoSuchClient\n");
		assertTrue(errorShows("7", GameServer.start(0, folder.toString())));
	}

	@Test
	void anEmptyReplyShowsTheError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// A length of -1 sends a 200 reply with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		assertTrue(errorShows("102", server));
	}

	@Test
	void anUnreachableServerShowsTheError() throws Exception {
		// Opening and closing a socket gives a port nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertTrue(errorShows("102", closed.getLocalPort()));
	}
}
