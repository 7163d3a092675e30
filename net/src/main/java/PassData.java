/*
 * Holds game settings and texts in one serializable object: boat sizes, mode, answer and word
 * tables, rules file, win and loss texts, and round and time limits. The text tables start out as
 * single-space placeholders.
 */
import java.io.Serializable;

public class PassData implements Serializable
{

	public int boatTypes[] = {2, 2, 3, 3, 4};
	public String accentsl = "áàâäçéèêëïîíñóôöœúùûüÿß";

	public int gameMode = 0;
	
	public String answer1[] = {" ", " ", " ", " ", " ", " "};
	public String answer2[] = {" ", " ", " ", " ", " ", " "};
	public String answer3[] = {" ", " ", " ", " ", " ", " "};
	public String answer4[] = {" ", " ", " ", " ", " ", " "};
	public String answer5[] = {" ", " ", " ", " ", " ", " "};
	public String answer6[] = {" ", " ", " ", " ", " ", " "};
	public String answer7[] = {" ", " ", " ", " ", " ", " "};
	public String answer8[] = {" ", " ", " ", " ", " ", " "};
	public String pronouns[] = {" ", " ", " ", " ", " ", " "};
	public String verbs[] = {" ", " ", " ", " ", " ", " ", " ", " "};
	
	
	/**
	 * The answers table holds the same eight array objects as answer1 to answer8, so changing an
	 * element through either name shows through the other. Assigning a new array to answer1,
	 * however, leaves answers pointing at the old one.
	 */
	public String answers[][] = {answer1, answer2, answer3, answer4, answer5, answer6, answer7, answer8};
	
	public String rulesFileName = " ";
	
	public String rulesFile;
	
	public String wonText;
	public String lostText;
	
	
	int maxRounds;
	int roundSize;
	
	double maxTime;
	
}
