/**
 * File-chooser filter for the rules files (.bsr.txt) that Apply Rules reads.
 */
public class BSRFileFilter extends BSFileFilter {

	public BSRFileFilter() {
		// Only the two fields change; accept and getDescription come from BSFileFilter.
		extension = Main.ruleExtension;
		description = "Rules files (*"+Main.ruleExtension+")";
	}
}
