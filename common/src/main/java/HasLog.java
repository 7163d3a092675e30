import java.io.IOException;

/**
 * An editor whose log view a LogReader or NewLogReader keeps up to date.
 */
public interface HasLog {
	String getLog(String fileNumber) throws IOException;
	/**
	 * Called once for each newly seen id, with its number counting from 1.
	 */
	void nameAdded(int number, String name);
}
