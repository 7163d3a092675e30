import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/**
 * What the horse tests share: one game-server stand-in for the whole run (the editor's log readers
 * and the players' loggers keep polling it), a home folder for the editor's defaults file, and an
 * editor whose grid holds four verbs conjugated by the example rules file.
 */
abstract class HorseStandIn {

	static HttpServer server;
	static File home;

	static synchronized void startStandIn() throws Exception {
		// One server serves the whole run, and later calls return at once. Being synchronized, two
		// tests can never start two servers.
		if (server != null) return;
		home = Files.createTempDirectory("horse").toFile();
		// This is set before any Main exists, so defaults files land in the temporary folder.
		System.setProperty("user.home", home.getPath());
		server = GameServer.start(0, home.getPath());
		// All HTTP goes through the local server as a proxy, so the code under test keeps its own
		// server names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	static Main editor() throws Exception {
		startStandIn();
		Main m = new Main();
		m.init();
		m.start();
		// The empty names leave rows 4 to 7 with no verb.
		String[] verbs = { "parler", "aimer", "manger", "aller", "", "", "", "" };
		for (int i = 0; i < verbs.length; i++) m.verbText[i].setText(verbs[i]);
		m.rulesFile = "rules/french.bsr.txt";
		m.applyRules();
		return m;
	}

	static void options(Main m, boolean typing, String rounds, String words, String time) {
		m.typingMode.setSelected(typing);
		m.maxRounds.setSelectedItem(rounds);
		m.roundSize.setSelectedItem(words);
		m.maxTime.setSelectedItem(time);
	}

	/** An editor with these options that has started its game: the number is in info. */
	static Main posted(boolean typing, String rounds, String words, String time) throws Exception {
		Main m = editor();
		options(m, typing, rounds, words, time);
		m.startServer();
		return m;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for at most 400 tries, about 20 seconds, and returns even if the
		// condition never holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
	}
}
