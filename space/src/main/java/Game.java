import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * The space game's words, read from the server in the line layout that the horse editor posts: the
 * pronouns are the categories, and each row of answers holds one word for each category.
 */
public class Game {
	String[] pronouns;
	String[][] answers;
	String wonText, lostText;

	int getInt(BufferedReader bufferedReader) throws IOException {
		return Integer.parseInt(bufferedReader.readLine());
	}

	/**
	 * File order: optional version line (1.2 adds the mode, then any 1.x the rounds, distractors and
	 * time limit, none of which the space game uses), row count, category count, categories, row
	 * names, words row by row, boat count and boats, accent keys, won and lost texts.
	 */
	void getData(BufferedReader bufferedReader) throws IOException {
		String arityS = bufferedReader.readLine();
		if (arityS.contains(".")) {
			if (arityS.equals("1.2"))
				bufferedReader.readLine();
			if (arityS.contains("1."))
				for (int i = 0; i < 3; i++)
					bufferedReader.readLine();
			arityS = bufferedReader.readLine();
		}
		int arity = Integer.parseInt(arityS);
		int numPronouns = getInt(bufferedReader);

		pronouns = new String[numPronouns];
		for (int i = 0; i < numPronouns; i++)
			pronouns[i] = bufferedReader.readLine();

		// The row names (the horse game's verbs) are not shown.
		for (int i = 0; i < arity; i++)
			bufferedReader.readLine();

		answers = new String[arity][numPronouns];
		for (int i = 0; i < arity; i++)
			for (int j = 0; j < numPronouns; j++)
				answers[i][j] = bufferedReader.readLine();

		// Boats and accent keys are the horse game's; skipped.
		int numTypes = getInt(bufferedReader);
		for (int i = 0; i <= numTypes; i++)
			bufferedReader.readLine();

		wonText = bufferedReader.readLine();
		lostText = bufferedReader.readLine();
	}

	/**
	 * Keeps retrying about every 2 seconds until the game's data has loaded.
	 */
	void getFromServer(String fileNumber, String serverName) {
		while (!getFromServerRetry(fileNumber, serverName)) {
			try {
				Thread.sleep(2010);
			} catch (InterruptedException ie) {
			}
		}
	}

	boolean getFromServerRetry(String fileNumber, String serverName) {
		InputStreamReader dis = null;
		try {
			URL url = new URL(serverName + "gamedata/" + fileNumber + "data.txt");
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);

			dis = new InputStreamReader(urlConn.getInputStream(), "ISO-8859-1");
			BufferedReader bufferedReader = new BufferedReader(dis);
			// The first line must be "SpaceClient", otherwise the file is rejected and retried.
			String gameType = bufferedReader.readLine();
			if (!gameType.equals("SpaceClient"))
				throw new IOException("not a SpaceClient game: " + fileNumber);
			getData(bufferedReader);
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (dis != null)
					dis.close();
			} catch (IOException ioe) {
			}
			return false;
		}
		return true;
	}
}
