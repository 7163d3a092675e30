/*
 * Checks that NewLogReader, polling the log script of a local GameServer, renders its current
 * file's entries and, after changeFileName, reads the new file from its start and numbers that
 * file's names afresh, so Bob is again (1). The proxy properties send the test's own posts and the
 * reader's http requests to the local server, whose port is picked at random.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class NewLogReaderTest {

	static final String SERVER = "http://www.main-site.example/";

	NewLogReader reader;
	String shown;

	/**
	 * Posts one entry to a log file with a hand-built form body, then reads the reply so the write
	 * has finished before the next step.
	 */
	static void log(String file, String data) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "php-bin/gamelog.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("file=" + file + "&data=" + data).getBytes("ISO-8859-1"));
		}
		c.getInputStream().readAllBytes();
	}

	@Test
	void aChangedFileIsReadFromItsStartWithItsOwnNames() throws Exception {
		HttpServer server = GameServer.start(0, Files.createTempDirectory("logs").toString());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			log("1", "11$Ann: Start!");
			log("2", "22$Bob: Round!");
			HasLog view = new HasLog() {
				public String getLog(String fileNumber) throws IOException {
					// The reader is null while its constructor polls, so the view keeps the last
					// shown text until the field is set.
					if (reader != null)
						shown = reader.getLog("", fileNumber, "");
					return shown;
				}

				public void nameAdded(int number, String name) {
				}
			};
			reader = new NewLogReader("1", view, SERVER);
			reader.execute();
			assertEquals("(1) Ann: Start!\n", shown);

			// Switching files repaints through the view at once, so the assertion needs no wait.
			reader.changeFileName("2");
			assertEquals("(1) Bob: Round!\n", shown);
			reader.end();
		} finally {
			server.stop(0);
		}
	}
}
