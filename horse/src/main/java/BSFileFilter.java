import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter for the editor's saved models (.rm1); folders stay visible so the user can
 * move between them.
 */
public class BSFileFilter extends FileFilter {

	String extension = Main.HorseExtension;
	String description = "Horse models (*"+Main.HorseExtension+")";

	public boolean accept(File f) {
		// Names are lower-cased before the check, so case is ignored as long as extension is lower
		// case.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
