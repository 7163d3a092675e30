import java.io.File;

import javax.swing.filechooser.FileFilter;

// file chooser filter for the editor's game files (.txt)
public class TXTFileFilter extends FileFilter {
	/**
	 * Case is ignored, so GAME.TXT is listed; folders pass so the user can browse into them.
	 */
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	public String getDescription() {
		return "Text files (*.txt)";
	}
}
