/**
 * File-chooser filter for the card pages (.png) that Make Image Files for Printing writes.
 */
public class PNGFileFilter extends BSFileFilter {

	public PNGFileFilter() {
		// The extension carries its dot, matching the *.png shown in the description.
		extension = ".png";
		description = "PNG images (*.png)";
	}
}
