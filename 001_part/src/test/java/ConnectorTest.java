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
		HttpServer server = GameServer.start(0, "../stubs/gamedata");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			String type = Connector.getReponse("102");
			assertEquals("ShipClient", type);
			assertNotNull(MainWindow.class.getResource("/files/" + type + ".jar"));

			MainWindow.startGame("Ann", "999");
			assertTrue(EntryPanel.Error.isVisible());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aGameThatIsNotBundledShowsTheError() throws Exception {
		Path folder = Files.createTempDirectory("games");
		Files.writeString(folder.resolve("7data.txt"), "NoSuchClient\n");
		HttpServer server = GameServer.start(0, folder.toString());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			MainWindow.startGame("Ann", "7");
			assertTrue(EntryPanel.Error.isVisible());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void anEmptyReplyShowsTheError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			MainWindow.startGame("Ann", "102");
			assertTrue(EntryPanel.Error.isVisible());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void anUnreachableServerShowsTheError() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		MainWindow.startGame("Ann", "102");
		assertTrue(EntryPanel.Error.isVisible());
	}
}
