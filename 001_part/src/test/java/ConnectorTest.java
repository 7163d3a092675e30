import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
