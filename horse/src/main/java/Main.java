/*
 * Runs as an applet or, through main, as a desktop window for setting up a verb-conjugation game:
 * a grid of 8 verb rows by 6 pronoun columns holds the expected answers, alongside game settings,
 * boat sizes and win and lose messages. start builds the interface through initGui. getData
 * snapshots the widgets into a PassData and putData writes one back, while sendData and
 * getData(BufferedReader) write and read the same line order, used for game files, for the saved
 * defaults and for the server post. Starting a game posts that data to the server, takes the
 * returned game number and hands it to a NewLogReader, which calls getLog back to fill the
 * filtered log pane. A rules file can fill the grid by matching verb endings, and makePictures
 * renders every verb and answer as a card onto PNG pages for printing.
 */
import java.applet.AppletContext;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.security.AccessController;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Serves as the listener for the editor buttons, as the log sink that NewLogReader calls through
 * getLog, and as the Printable used by printpage.
 */
public class Main extends JApplet implements ActionListener, HasLog, Printable  {

	JCheckBox RAButton;

	// extension for rules files
	static String ruleExtension = ".bsr.txt";
	/**
	 * Appended on save when the chosen file name lacks it.
	 */
	static String HorseExtension = ".rm1";


	/**
	 * Starting directories for the data and rules file choosers; write permission on dataDir also
	 * decides whether local file features are enabled.
	 */
	String dataDir = "data/";
	String rulesDir = "data/rules/";
	

	String pronounTitle = "pronouns";
	String accentsTitle = "Mouse-selectable characters";
	String wonTitle = "Winning message";
	String lostTitle = "Losing message";
	String rulesTitle = "Rules filename";

	/**
	 * One digit per preselected boat size, filling boatSelector from the first: "22334" sets five
	 * of the six selectors to sizes 2, 2, 3, 3 and 4 and leaves the last at No boat.
	 */
	String defaultBoats = "22334";

	/**
	 * Defaults file read at startup and rewritten by saveDefaults; it sits in defPath, which
	 * becomes the data chooser's directory once a chooser can be made.
	 */
	String defName = ".Horse_default.txt";
	String defPath = "";

	/**
	 * Path of the rules file that applyRules reads; set by loadRules or putData.
	 */
	String rulesFile;

	String wonText;
	String lostText;
	
	 JTextField wonTextEntry;
	 JTextField lostTextEntry;
	
	/**
	 * Labels of the boat selector items; getData reads the size back from the single character
	 * right after boatText, so sizes must stay single digits, as maxBoatSize 4 ensures.
	 */
	String noboatText;
	String boatText;

	JButton loadButton;
	JButton saveButton;

	JComboBox  maxRounds, roundSize, maxTime;
	

	/**
	 * Grid dimensions: the grid, pronoun and verb arrays and the field counts in the saved layout
	 * are all sized from these, so changing them changes the file format.
	 */
	static int maxColumns = 6;
	static int maxRows = 8;

	/**
	 * Preferred size in pixels of each grid, pronoun and verb field.
	 */
	int boxw = 120;
	int boxh = 30;

	int maxBoatSize = 4;
	int minBoatSize = 1;
	
	JPanel extraPanel;
	
	/**
	 * Creates the widgets and arrays that initGui later lays out, after first taking the server
	 * address from Server.getName.
	 */
	void setup() {
		getServer();
		gridText = new JTextField[maxRows][maxColumns];
		
		extraPanel = new JPanel();
			
		gridPanel = new JPanel();
		rightPanel = new JPanel();
			
		enterText = new JTextArea(20,36);

		rulesName = new JLabel("");

		pronounText = new JTextField[maxColumns];
		pronounPanel = new JPanel();

		noboatText = "No boat";
		boatText = "size ";

		wonText = "Well done, you won!";
		lostText = "Sorry, you lost.";

		wonTextEntry = new JTextField(wonText);
		lostTextEntry = new JTextField(lostText);
		
		verbText = new JTextField[maxRows];
			verbPanel = new JPanel();
			
			accentsText = new JTextField();


			ruleType = new JLabel("");
			ruleChange = new JButton("Load Rules File");
			ruleButton = new JButton("Apply Rules");
			ruleEditButton = new JButton("Edit Rules");

			stopServerButton = new JButton("Return to Editor");

			clientButton = new JButton("Open a client");
			
			serverPanel = new JPanel();
			editPanel = new JPanel();
			info = new JLabel("");

		}

	/**
	 * Number of boat selectors; getData and putData loop over all of them.
	 */
	int maxBoats = 6;
	
	JTextField[][] gridText;
		JPanel gridPanel;
		JPanel rightPanel;

	JTextArea enterText;
	JLabel rulesName;
	JTextField[] pronounText;
	JPanel pronounPanel;
	

	JTextField[] verbText;
	JPanel verbPanel;
	
		JCheckBox landscapeButton;

	JButton resumeButton;
	JButton pictureButton;
	String resumeText = "View results";

	String pictureText = "Make Image Files for Printing";
	
	JCheckBox disablePronouns = new JCheckBox("Disable pronouns");
	JButton clearAll = new JButton("Clear Grid");
	
	JCheckBox typingMode = new JCheckBox("Typing Mode");
	
	JComboBox acrossSelector;

	final int PINDIGITS = 4;

	JTextField accentsText;


	JLabel ruleType;
	JButton ruleChange;
	JButton ruleButton;
	JButton ruleEditButton;


	JButton stopServerButton;
	JButton clientButton;

	JPanel serverPanel;
	JPanel editPanel;
	
	JTextField launchEntry;
	JTextPane logData;

	/**
	 * True when local files may be used; initGui sets it, and when it is false every file button
	 * is disabled and saveDefaults does nothing.
	 */
	boolean signed = false;
	JLabel info;
	
	JPanel boatPanel = new JPanel();
	


	/**
	 * Replaced in initGui by an array of maxBoats selectors.
	 */
	JComboBox boatSelector[] = new JComboBox[5];

	/**
	 * Read from getSize while the object is being constructed, before any layout has happened.
	 */
	int APPWIDTH = getSize().width;
	int APPHEIGHT = getSize().height;


	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;

	JPanel mainPanel = new JPanel();


 	/**
 	 * Adds a player entry to the filter list in the form "(number) name", e.g. "(3) name" for
 	 * number 3.
 	 */
 	public void nameAdded(int number, String name) {
		filterBox.addItem("(" + number + ") "+ name);
	}

	/**
	 * Filter choices restored by resetFilter each time a log view starts.
	 */
	String presetFilters[] = { "","Start!","Wrong!","Right!","End!" };

	/**
	 * Builds the whole editor and log interface, decides whether local files may be used, loads
	 * the saved defaults and wires the buttons; start calls it after init has placed allPanel.
	 */
	void initGui() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		signed = false;

		// getAppletContext throws NullPointerException when there is no applet stub, as when main
		// runs the class directly, so that case counts as having local file access.
		try {
			getAppletContext();
		} catch (NullPointerException e) {
			signed = true;
		}

		// Inside an applet, permission to write the data directory also counts as local file
		// access.
		FilePermission permission = new FilePermission(dataDir,"write");

		try {
			AccessController.checkPermission(permission);
			signed = true;
		} catch (AccessControlException e) {
			// not signed
		}

	if (signed) {
		try {
			
			// defPath first points at the home directory, then at the data chooser's canonical
			// directory; if creating a chooser throws, the home directory remains.
			defPath=System.getProperty("user.home")+System.getProperty("file.separator");
			
			fc = new JFileChooser(dataDir);
			defPath = fc.getCurrentDirectory().getCanonicalPath()+"/";
			
			fcr = new JFileChooser(rulesDir);
		} catch (Throwable e) {
			// not signed...
		}
	}
		filterText = new JTextField();
		filterBox = new JComboBox();
		ActionListener filterPress = new ActionListener() {
		// choosing a preset filter copies it to the filter text and re-reads the log
				public void actionPerformed(ActionEvent evt) {
					filterText.setText((String)filterBox.getSelectedItem());
					if (logReader != null) {
						logReader.execute();
					}
				}
			};
				
		filterBox.addActionListener(filterPress);
		
		ActionListener filterEdit = new ActionListener() {
// re-read the log with the edited filter
			public void actionPerformed(ActionEvent evt) {
				if (logReader != null) {
					logReader.execute();
				}
			}
		};
			

		filterText.addActionListener(filterEdit);

		// filterBox must already exist here, since resetFilter fills it.
		resetFilter();
		
		logData = new JTextPane();

		// Must come before the pronoun, verb and grid loops below, which fill the arrays setup
		// creates.
		setup();
			
		int i,j;
		boatPanel = new JPanel();
		boatSelector = new JComboBox[maxBoats];

// pick the game length
		maxRounds = new JComboBox();
		
		// Rounds are offered from 2 to 12, words per round from 2 to 6 and time per round from 2
		// to 29; putData can only select values that appear in these lists.
		for(i=2;i<13;i++) {
			maxRounds.addItem(""+i);
		}

		maxRounds.setSelectedItem("8");
		
		roundSize = new JComboBox();
		
		for(i=2;i<7;i++) {
			roundSize.addItem(""+i);
		}

		roundSize.setSelectedItem("4");

		maxTime = new JComboBox();
		
		for(i=2;i<30;i++) {
			maxTime.addItem(""+i);
		}

		maxTime.setSelectedItem("5");

		
		resumeButton = new JButton(resumeText);
		pictureButton = new JButton(pictureText);
		
		landscapeButton = new JCheckBox("Landscape");

		// makePictures reads the leading digit of the chosen item as the number of cards per page
		// row, so every item must start with a single digit.
		acrossSelector = new JComboBox();
		acrossSelector.addItem("2 across");
		acrossSelector.addItem("3 across");
		acrossSelector.addItem("4 across");
		acrossSelector.addItem("5 across");
		acrossSelector.addItem("6 across");
		acrossSelector.addItem("7 across");
		acrossSelector.addItem("8 across");
		acrossSelector.addItem("9 across");
		
		acrossSelector.setSelectedItem("6 across");
		

		// Holds the game number returned by the server; it can be edited so that View results
		// follows an earlier game.
		launchEntry = new JTextField(4);

		JPanel resumePanel = new JPanel();
		resumePanel.add(resumeButton);
		resumePanel.add(launchEntry);
		

		for(i=0;i<maxBoats;i++) {
			boatSelector[i] = new JComboBox();
			boatSelector[i].addItem(noboatText);
			for(j=0;j<maxBoatSize;j++) {
				boatSelector[i].addItem(boatText+(j+1));
			}
			boatPanel.add(new JLabel("boat "+(i+1)));
			boatPanel.add(boatSelector[i]);
		}


		// Each character becomes an item such as "size 2"; selectors past the string's length keep
		// their first item, No boat.
		for(i=0;i<defaultBoats.length();i++) {
			boatSelector[i].setSelectedItem(boatText+defaultBoats.charAt(i));
		}


		// Hidden, but getData still reads these selectors, so defaults and loaded files decide
		// which boats are sent.
		boatPanel.setVisible(false);
		
		allPanel.setLayout(new BorderLayout());
		allPanel.add(new JLabel(" "), BorderLayout.CENTER);

		resize(APPWIDTH,APPHEIGHT);

		gridPanel.setLayout(new GridLayout(maxRows,maxColumns));

		JPanel topRowPanel = new JPanel();
		topRowPanel.setLayout(new BorderLayout());
		

		pronounPanel.setLayout(new GridLayout(1,maxColumns+1));
		verbPanel.setLayout(new GridLayout(maxRows,1));
		
		JLabel corner = new JLabel("verbs \\ pronouns");

		corner.setPreferredSize(new Dimension(boxw,boxh));

		topRowPanel.add(corner,BorderLayout.WEST);

		JPanel topmid = new JPanel();

		topmid.setLayout(new BorderLayout());
		topmid.add(acrossSelector,BorderLayout.WEST);

		topmid.add(landscapeButton, BorderLayout.EAST);
			
		topmid.add(pictureButton,BorderLayout.CENTER);

		
		topRowPanel.add(pronounPanel, BorderLayout.CENTER);
		topRowPanel.add(topmid, BorderLayout.NORTH);


		for(i=0;i<maxColumns;i++) {
			pronounText[i] = new JTextField("P"+i);
			pronounText[i].setPreferredSize(new Dimension(boxw,boxh));
			pronounPanel.add(pronounText[i]);
		}

		for(i=0;i<maxRows;i++) {
			verbText[i] = new JTextField("V"+i);
			verbText[i].setPreferredSize(new Dimension(boxw,boxh));
			verbPanel.add(verbText[i]);
		}



		// One index walks the grid row by row: i=13 gives row 13/6=2 and column 13%6=1.
		for(i=0;i<(maxRows*maxColumns);i++) {
			gridText[i/maxColumns][i % maxColumns] = new JTextField("");
			gridText[i/maxColumns][i % maxColumns].setFont(new Font("Comic Sans MS",Font.PLAIN,16));
			gridText[i/maxColumns][i % maxColumns].setPreferredSize(new Dimension(boxw,boxh));

			gridPanel.add(gridText[i/maxColumns][i % maxColumns]);

		}

// load the last-used settings and directories

		if (signed) { 
			// The defaults file holds the saved game lines followed by the data and rules chooser
			// directories; loadFile must consume exactly the game lines for the next two readLine
			// calls to return the directories.
			try {
				FileReader in = new FileReader(defPath+defName);
				BufferedReader br = new BufferedReader(in);

				loadFile(br);


				String dataChooserDir = br.readLine();
				String rulesChooserDir = br.readLine();
				br.close();
				fc = new JFileChooser(dataChooserDir);
				fcr = new JFileChooser(rulesChooserDir);
			} catch (Exception e) {
				if (signed) {
					try {
						fc = new JFileChooser(dataDir);
						fcr = new JFileChooser(rulesDir);
					} catch (Exception e1) {
						// not signed...
					}
				}
			}
		}


		gridPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK,4));
		gridPanel.setPreferredSize(new Dimension(boxw*maxColumns,boxh*maxRows));
		gridPanel.setPreferredSize(new Dimension(boxw*maxColumns,boxh*maxRows));

		JPanel buttonPanel = new JPanel();

		rightPanel.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		JPanel bottomPanel = new JPanel();
		
		bottomPanel.setLayout(new BorderLayout());
		JButton nextButton = new JButton("Start a game");
		loadButton = new JButton("Load File");
		saveButton = new JButton("Save File");
		bottomPanel.add(nextButton,BorderLayout.NORTH);
		bottomPanel.add(resumePanel,BorderLayout.SOUTH);
		bottomPanel.add(boatPanel,BorderLayout.CENTER);
		mainPanel.add(bottomPanel,BorderLayout.SOUTH);

		nextButton.setBorder(BorderFactory.createLineBorder(Color.BLACK,4));
		nextButton.setFont(new Font("Comic Sans MS",Font.PLAIN,26));


		buttonPanel.setLayout(new GridLayout(3,3));

		buttonPanel.add(ruleButton);
		buttonPanel.add(ruleChange);
		buttonPanel.add(rulesName);
		rulesName.setBorder(BorderFactory.createTitledBorder(rulesTitle));

		Border lineBorder = BorderFactory.createLineBorder(Color.black);
		accentsText.setBorder(BorderFactory.createTitledBorder(lineBorder, accentsTitle));
		wonTextEntry.setBorder(BorderFactory.createTitledBorder(lineBorder, wonTitle));
		lostTextEntry.setBorder(BorderFactory.createTitledBorder(lineBorder, lostTitle));

	
		buttonPanel.add(loadButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(ruleEditButton);
		buttonPanel.add(accentsText);
			buttonPanel.add(wonTextEntry);
			buttonPanel.add(lostTextEntry);

		// Without local file access, every button that reads or writes local files is disabled.
		if (!signed) {
			loadButton.setEnabled(false);
			saveButton.setEnabled(false);
			ruleChange.setEnabled(false);
			ruleEditButton.setEnabled(false);
			ruleButton.setEnabled(false);
			pictureButton.setEnabled(false);
		}

		JButton stopButton = new JButton("Exit");
		

		info.setFont(new Font("Comic Sans MS",Font.PLAIN,26));

		serverPanel.setLayout(new BorderLayout());
		serverPanel.add(info,BorderLayout.WEST);


/* put log display in middle of serverPanel */

		JScrollPane scrollPane = new JScrollPane(logData);
		scrollPane.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		scrollPane.setPreferredSize(new Dimension(500, 500));

		serverPanel.add(scrollPane, BorderLayout.CENTER);

		serverPanel.add(stopServerButton,BorderLayout.SOUTH);


		

		filterButton = new JLabel("Filter text by:");


		JPanel filterPanel = new JPanel();
		JPanel topP =  new JPanel();
		topP.setLayout(new BorderLayout());
		filterPanel.add(filterButton);
		filterPanel.add(filterBox);
		filterBox.setPreferredSize(new Dimension(130,25));

		topP.add(clientButton,BorderLayout.EAST);
		topP.add(filterPanel,BorderLayout.WEST);
		topP.add(filterText,BorderLayout.CENTER);
		serverPanel.add(topP,BorderLayout.NORTH);


		// Only the editor in allPanel is visible at first; the start, resume, edit and return
		// actions switch between it, the log panel and the edit panel.
		serverPanel.setVisible(false);
		editPanel.setVisible(false);
			
		extraPanel.setLayout(new FlowLayout());
		extraPanel.add(typingMode);
		extraPanel.add(new JLabel("Number of rounds"));
		extraPanel.add(maxRounds);
		extraPanel.add(new JLabel("Words per round"));
		extraPanel.add(roundSize);
		extraPanel.add(new JLabel("Time per round"));
		extraPanel.add(maxTime);
		extraPanel.add(clearAll);
		
		mainPanel.add(extraPanel,BorderLayout.NORTH);

		
		mainPanel.add(rightPanel,BorderLayout.CENTER);
			
		rightPanel.add(topRowPanel,BorderLayout.NORTH);
		rightPanel.add(verbPanel,BorderLayout.WEST);
		rightPanel.add(gridPanel,BorderLayout.CENTER);
		rightPanel.add(buttonPanel,BorderLayout.SOUTH);

		allPanel.add(mainPanel,BorderLayout.NORTH);
			
		allPanel.setPreferredSize(new Dimension(950,580));
		
		
		JPanel bothPanel = new JPanel();
		bothPanel.setLayout(new BorderLayout());
			
		bothPanel.add(allPanel,BorderLayout.WEST);		
		bothPanel.add(serverPanel,BorderLayout.CENTER);
			
		JPanel uPanel = new JPanel();
		uPanel.setLayout(new BorderLayout());
		uPanel.add(bothPanel,BorderLayout.NORTH);
		uPanel.add(editPanel,BorderLayout.CENTER);
			
		uPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
// Add a scrollbar to the screen, in case we can't see the bottom
// this makes sure we can always exit....


		add(new JScrollPane(uPanel));
	
		setVisible(true);
		
		
		clearAll.addActionListener(this);
		pictureButton.addActionListener(this);
		resumeButton.addActionListener(this);
		ruleEditButton.addActionListener(this);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		ruleChange.addActionListener(this);
		ruleButton.addActionListener(this);

		// Start a game posts the grid and opens the log view through startServer.
		ActionListener press = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				startServer();
			}
		};

		nextButton.addActionListener(press);

		ActionListener press2 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stopNow();
			}
		};

		// Return to Editor stops the log reader and re-enables View results so the same game can
		// be reopened.
		ActionListener pressSS = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stopServer();
				resumeButton.setEnabled(true);
			}
		};

		ActionListener pressLC = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				startClient();
			}
		};

		clientButton.addActionListener(pressLC);
		
		stopServerButton.addActionListener(pressSS);
		stopButton.addActionListener(press2);

		setVisible(true);
		// Revalidates the enclosing frame so that the components added here get laid out.
		Frame f = JOptionPane.getFrameForComponent(this);
		f.validate(); 
	}


	boolean dragMode = false;


	private Dialog d;

	JLabel filterButton;
	JTextField filterText;
	JComboBox filterBox;


/**
* Write a single string, with front-end stuff.

	@param textData the string to be sent
	@param pos the indicator of where in the sequence this parameter falls
	@param writer writing class
	@param local if local mode, then fields are separated by \n. Otherwise they have name=, and are separated by &.
*/



	void writeOne(String textData, int pos, OutputStreamWriter writer, int local) throws IOException {
		// local>0 writes one value per line for files. Otherwise it writes a form field
		// "pos=value&", the value URL-encoded in the writer's ISO-8859-1.
		if (local>0) {
			writer.write(textData+"\n");
		} else {
			// For example pos 3 and value "8" give "3=8&"; the last field also ends with &.
			writer.write(pos +"="+URLEncoder.encode(textData,"ISO-8859-1")+"&");
		}
	}

	/**
	 * A null line at end of input or non-numeric text makes parseInt throw NumberFormatException,
	 * which is not an IOException.
	 */
	int getInt(BufferedReader bufferedReader) throws IOException {
		String arityS = bufferedReader.readLine();
		return Integer.parseInt(arityS);
	}

	/**
	 * Version 1.1 has no mode line, so gameMode is set to 0 before the three counts are read,
	 * while 1.2 reads the mode first; any other dotted version reads nothing here, so the
	 * following line is taken as the row count.
	 */
	void getVersionSpecific(String version, BufferedReader bufferedReader, PassData pd) throws IOException {
			// 1.1 is old model file
			// 1.2 is first one with multiple modes
		
		
		if (version.equals("1.1")) {
			pd.gameMode = 0;
			pd.maxRounds = getInt(bufferedReader);
			pd.roundSize = getInt(bufferedReader);
			pd.maxTime = getInt(bufferedReader);
		}
		
if (version.equals("1.2")) {
			pd.gameMode = getInt(bufferedReader);
			pd.maxRounds = getInt(bufferedReader);
			pd.roundSize = getInt(bufferedReader);
			pd.maxTime = getInt(bufferedReader);
		}

	}

	/**
	 * Parses the line layout that sendData writes in local mode; the row and column counts come
	 * from the file rather than from maxRows and maxColumns.
	 */
	PassData getData(BufferedReader bufferedReader) throws IOException {
		PassData pd = new PassData();
		String arityS = bufferedReader.readLine();
		
		// a line with a dot is a version line; otherwise it is already the row count
		if (arityS.contains(".")) {
			getVersionSpecific(arityS, bufferedReader,pd);
			arityS = bufferedReader.readLine();
		}
	
		// A file with no version line starts directly with the row count, and the settings fields
		// keep the values a new PassData starts with.
		int arityRows = Integer.parseInt(arityS);
		int arityColumns = getInt(bufferedReader);

		for(int i=0;i<arityColumns; i++) {
			pd.pronouns[i] = bufferedReader.readLine();
		}
		
		for(int i=0;i<arityRows; i++) {
			pd.verbs[i] = bufferedReader.readLine();
		}
		
		
		for(int i=0; i<arityRows;i++) {
			for(int j=0;j<arityColumns; j++) {
				pd.answers[i][j] = bufferedReader.readLine();
			}
		}
		
		// The boat count sizes boatTypes exactly: a count of 5 is followed by five size lines.
		int numTypes = getInt(bufferedReader);
		pd.boatTypes = new int[numTypes];

		for(int i=0;i<numTypes; i++) {
			pd.boatTypes[i] = getInt(bufferedReader);
		}
		
		pd.accentsl = bufferedReader.readLine();
		pd.wonText = bufferedReader.readLine();
		pd.lostText = bufferedReader.readLine();
		
		return pd;
	}
	
	/**
	 * Last filtered log that was shown, so getLog can skip updating the pane when nothing has
	 * changed.
	 */
	String lastOutput = null;
	
	NewLogReader logReader;
	Rules ruleStuff;
	
	@Override
	public String getLog(String fileNumber) throws IOException {
		// The reader's thread makes its first call before its constructor has returned, that is
		// before logReader is set: that call reads nothing, and the next poll reads the log.
		if (logReader == null) {
			return "";
		}
		// Path of this game's log on the server: game number 1234 gives serverName followed by
		// "gamedata/1234data.new.txt".
		String nname = serverName+"gamedata/"+fileNumber+"data.new.txt";
		
	
		String filter="";
		if (filterText != null) {
			filter = filterText.getText();
		}

		if (filter == null) {
			filter = "";
		}
		
		String filteredOutput = logReader.getLog(nname,fileNumber,filter);
		
// When the filtered text is unchanged, the pane is not reset and not scrolled.
if (lastOutput != null && lastOutput.equals(filteredOutput))
		{
			return filteredOutput;
		}
		
		lastOutput = filteredOutput;
		logData.setText(filteredOutput);
		// A rectangle far below the text makes the scroll pane go as far down as it can, so the
		// newest lines show; text taller than 50000 pixels would stop short of the end.
		Rectangle r = new Rectangle(0, 50000, 1, 1);

		logData.scrollRectToVisible(r);
		return filteredOutput;
		
	}
	
/**
	 * Send the data over the given connection.
	 * @param writer The writer object for the connection.
	 * @param local 0 for sending to web server, 1 for sending to local file
* @throws IOException if problems writing to file.
	 */

	void sendData(OutputStreamWriter writer, int local) throws IOException {
		// Field order must match getData(BufferedReader): counting pos from 1, the version is 1,
		// mode 2, rounds 3, words 4, time 5, rows 6, columns 7, pronouns 8 to 13, verbs 14 to 21,
		// answers 22 to 69 and the boat count 70; with five boats the sizes take 71 to 75 and the
		// accents, won and lost texts take 76 to 78.
		PassData pd;
		pd = getData();
		
	int pos = 1;
		writeOne("1.2",pos++,writer, local);

		// Typing Mode is saved as mode 1 and otherwise as 0; putData selects Typing Mode for any
		// mode above 0.
		String mode="0";
		
		if (typingMode.isSelected()) {
			mode = "1";
		}

		writeOne(mode,pos++,writer, local);		
		writeOne(maxRounds.getSelectedItem().toString(),pos++,writer, local);
		writeOne(roundSize.getSelectedItem().toString(),pos++,writer, local);
		writeOne(maxTime.getSelectedItem().toString(),pos++,writer, local);
		writeOne(""+maxRows,pos++,writer, local);
		writeOne(""+maxColumns,pos++,writer, local);
		
		for(int i=0;i<maxColumns;i++) {
			writeOne(pd.pronouns[i],pos++,writer, local);
		}
		
		for(int i=0;i<maxRows;i++) {
			writeOne(pd.verbs[i],pos++,writer, local);
		}

		for(int i=0;i<maxRows;i++) {
			for(int j=0;j<maxColumns;j++) {
				writeOne(pd.answers[i][j],pos++,writer, local);
			}
		}
		
		writeOne(""+pd.boatTypes.length,pos++,writer,local);
		for(int i=0;i<pd.boatTypes.length;i++) {	
			writeOne(""+pd.boatTypes[i],pos++,writer, local);

		}
		
		writeOne(pd.accentsl,pos++,writer,local);
		writeOne(pd.wonText,pos++,writer,local);
		writeOne(pd.lostText,pos++,writer,local);

		writer.flush();

	}
	
	

/**
	 * Create a new game on the web server by supplying the new model file, and show the number it returns.
	 */
	void postNewItem()  {
		// The form body starts with type=HorseClient& followed by every sendData field as a
		// numbered pair; the first line of the reply is taken as the new game number and shown in
		// both launchEntry and info, where startServer reads it.
		HttpURLConnection urlConn = null;
		try
		{		
// open up the connection and get ready to read the response
			URL url = new URL(serverName+"/cgi-bin/gamesend.pl");

			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput (true);
			urlConn.setDoOutput (true);
			urlConn.setUseCaches (false);
			
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			urlConn.setRequestMethod ( "POST" );
			OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream(), "ISO-8859-1");
			wr.write("type=HorseClient&");

			sendData(wr, 0);

			wr.flush();


			DataInputStream dis = new DataInputStream(
                     urlConn.getInputStream());
			String s = dis.readLine();
		
			

			
			launchEntry.setText(""+s);
			info.setText(""+s);

	        dis.close();

		} catch ( MalformedURLException e )
		{
		} catch ( IOException ioe )
		{
			System.out.println(ioe);
			if (urlConn != null) urlConn.disconnect();
		}
	}

	/**
	 * Snapshots the editor widgets into a new PassData; boats are compacted so that only selectors
	 * not set to No boat contribute, in selector order.
	 */
	PassData getData() {
		PassData pd = new PassData();
		
		pd.accentsl = accentsText.getText();
		pd.rulesFile = rulesFile;
		pd.rulesFileName = rulesName.getText();
		
		for(int i=0;i<maxRows;i++) {
			pd.verbs[i]= verbText[i].getText();
			pd.answers[i] = new String[maxColumns];
			for(int j=0;j<maxColumns;j++) {
				pd.pronouns[j]= pronounText[j].getText();
				pd.answers[i][j] = gridText[i][j].getText();
			}		
	
		}

		pd.lostText = lostTextEntry.getText();
		pd.wonText = wonTextEntry.getText();

		String aboat;
		int tempBoats[]=new int[maxBoats];
		int gotBoats=0;
		for(int i=0;i<maxBoats;i++) {
			aboat = (String) boatSelector[i].getSelectedItem();
			if (!aboat.equals(noboatText)) {
				// The size digit follows boatText: "size 3" has '3' at index 5, and '3' minus 48
				// is 3.
				tempBoats[gotBoats] = aboat.charAt(boatText.length())-48;
				gotBoats++;
			}
		}
		// Copies into an exact-length array, so selections of size 2, No boat and size 3 give {2,
		// 3}.
		pd.boatTypes = new int[gotBoats];
		for(int i=0;i<gotBoats;i++) {
			pd.boatTypes[i] = tempBoats[i];
		}
		return pd;
	}

/**
 * Writes a PassData back into the widgets, the reverse of getData; because these combo boxes are
 * not editable, a value missing from a list leaves its current choice unchanged.
 */
void putData(PassData pd) {
		accentsText.setText(pd.accentsl);
		rulesFile = pd.rulesFile;
		rulesName.setText(pd.rulesFileName);
		
		// Apply Rules is enabled only when a rules name is known.
		ruleButton.setEnabled(false);
		if (rulesName.getText().length()>0) {
			ruleButton.setEnabled(true);
		}
	
		
		typingMode.setSelected(false);
		if (pd.gameMode>0) {
			typingMode.setSelected(true);
		}
	
		maxRounds.setSelectedItem(""+pd.maxRounds);
		maxTime.setSelectedItem(""+(int)pd.maxTime);
		roundSize.setSelectedItem(""+pd.roundSize);
		
		for(int i=0;i<maxRows;i++) {
			verbText[i].setText(pd.verbs[i]);
			for(int j=0;j<maxColumns;j++) {
				pronounText[j].setText(pd.pronouns[j]);
				gridText[i][j].setText(pd.answers[i][j]);
			}		
		}

		lostTextEntry.setText(pd.lostText);
		wonTextEntry.setText(pd.wonText);

		// Every boat selector is cleared first, then the saved sizes fill selectors from the
		// first, so gaps in the original selection are closed up.
		for(int i=0;i<maxBoats;i++) {
			boatSelector[i].setSelectedItem(noboatText);
		}
		

		for(int i=0;i<pd.boatTypes.length;i++) {
			boatSelector[i].setSelectedItem(boatText+pd.boatTypes[i]);
		}
	}

	/**
	 * Leaves the log view; with logReader cleared, getLog returns an empty string to any later
	 * poll and the filter listeners only change the filter text.
	 */
	void stopServer() {
		allPanel.setVisible(true);
		serverPanel.setVisible(false);
		if (logReader != null) {
			logReader.stop();
			logReader = null;
		}
	}

	/**
	 * Replaces the edit panel's content with a new Rules editor loaded from rulesFile and shows
	 * only that panel; a load failure is printed and the editor is still shown.
	 */
	void editRules() {
		
		ruleStuff = new Rules(this);
		editPanel.removeAll();
		
		try {
			ruleStuff.loadRules(rulesFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		editPanel.add(ruleStuff);
		
		allPanel.setVisible(false);
		serverPanel.setVisible(false);
		editPanel.setVisible(true);
	}

	void stopRules() {
		allPanel.setVisible(true);
		serverPanel.setVisible(false);
		editPanel.setVisible(false);	
	}	

	/**
	 * Default address, replaced by getServer during setup; the post, log and client paths are
	 * appended to it.
	 */
	String serverName = "http://www.horsegame.example/";
	
	void getServer() {
		serverName = Server.getName(this);
	}

	
	
	
	
	void restartServer() { // we want to continue with the current user
		allPanel.setVisible(false);
		serverPanel.setVisible(true);
		
		resetFilter();
		// The number comes from launchEntry, so an earlier game can be reopened by typing its
		// number; unlike startServer, nothing is posted.
		logReader = new NewLogReader(launchEntry.getText(),this,serverName);
		info.setText(launchEntry.getText());
		logReader.execute();
	}

	/**
	 * Replaces the filter list with the presets, dropping player entries added through nameAdded.
	 */
	void resetFilter() {
		filterBox.removeAllItems();
		for (int i = 0; i<presetFilters.length;i++)
		filterBox.addItem(presetFilters[i]);
	}

	
	void startServer() {  // we want to save the data as a new user
		getData();
		// Must run before the reader is created, because postNewItem puts the server's game number
		// into info, which is what the reader is given.
		postNewItem();

		resetFilter();
		
		logReader = new NewLogReader(info.getText(),this,serverName);
		logReader.execute();

		logData.setText("");
		
		allPanel.setVisible(false);
		serverPanel.setVisible(true);
		// Stores the current grid as the startup defaults; this does nothing without local file
		// access.
		saveDefaults();
	}

	/**
	 * Opens the client page for this game in a new browser window, with name Teacher and the
	 * number from info; outside a browser getAppletContext throws NullPointerException and the
	 * client instead runs in this process with the same two values.
	 */
	void startClient() {
		String link = serverName + "start/HorseClient.html?name=Teacher&number="+info.getText();
		try {
			AppletContext context = getAppletContext();
			URL url = new URL(link);
			context.showDocument(url,"_blank");
		} catch ( MalformedURLException e ) {
			System.out.println(e.getMessage());
			
		} catch ( NullPointerException e ) {
			// If it is not being run as an applet, run it locally	
			String pass[]=new String[2];
			pass[0] = info.getText();
			pass[1] = "Teacher";
			
			HorseClient.main(pass);
			return;
		}	
	}

	void saveDefaults() {
		if (!signed) {
			return;
		}

		// attrib is the Windows attribute command: the hidden flag is cleared before the file is
		// rewritten and set again afterwards; where the command fails, the exception is printed
		// and the next block still writes the file.
		try {
			Process process;
			process = Runtime.getRuntime().exec(
			"attrib -h "+defPath+defName);
			process.waitFor();
		
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			String dataChooserDir;
			String rulesChooserDir;

			FileOutputStream fos = new FileOutputStream(defPath+defName);
			OutputStreamWriter osw = new OutputStreamWriter(fos);


			// Same layout as a saved game file, followed by the data and rules chooser directories
			// that initGui reads back.
			sendData(osw, 1);


			dataChooserDir = fc.getCurrentDirectory().getCanonicalPath();
			rulesChooserDir = fcr.getCurrentDirectory().getCanonicalPath();
			
			osw.write(dataChooserDir+"\n");
			osw.write(rulesChooserDir+"\n");
			osw.flush();

			fos.close();
			Process process;
			process = Runtime.getRuntime().exec(
			"attrib +h "+defPath+defName);
			process.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * In a browser the applet is only hidden; without an applet context, the NullPointerException
	 * path ends the process.
	 */
	void stopNow() {
		isRunning = false;

		try {
			getAppletContext();
			setVisible(false);
		} catch ( NullPointerException e ) {
			System.exit(0);
		}
	}

	boolean newFrog = false;
	boolean isRunning = true;


	JFileChooser fc;
	JFileChooser fcr;

	/**
	 * Fill in the grid from the verbs, using the loaded rules file.
	@throws IOException if file problems.
	 */
	void applyRules() throws IOException {

		// Rules file layout: a yes line for prefixing pronouns, a yes line for shortening je
		// before a vowel, the accents line, one pronoun per column, then repeated blocks of an
		// ending line followed by one replacement per column.
		File f = new File(rulesFile);
		FileReader FR = new FileReader(f);

		BufferedReader in = new BufferedReader(FR);

		String pronounsOnString = in.readLine();

		boolean usePronouns = false;
		if (pronounsOnString.equals("yes")) usePronouns = true;

		pronounsOnString = in.readLine();
		boolean useShort = false;

		if (pronounsOnString.equals("yes")) useShort = true;

		String accents = in.readLine();
		accentsText.setText(accents);
	
		for(int i=0;i<maxColumns;i++) {
			String line = in.readLine();
			pronounText[i].setText(line);
		}

		String ending = "";
		String replace[] = new String[maxColumns];
		String replaceEnd = "_!$%";
		String replaceWith[] = new String[maxColumns];

		// For each verb row, the score of the best ending applied so far; a block only rewrites a
		// row when it scores strictly higher, so ties keep the earlier block.
		int bestlen[] = new int[maxRows];
		for(int j=0;j<maxRows;j++) {
			bestlen[j] = 0;
		}

		ending = in.readLine();	
		while (ending != null)  {
			int minlength = ending.length();
			int complength = ending.length();

			// An ending starting with _ is a suffix rule: the underscore is dropped, the score
			// becomes its written length minus 2, and verbs up to 128 characters may match. A
			// plain ending requires the verb to be no longer than the ending, so together with
			// endsWith it matches only the whole verb and scores its full length. For the verb
			// aller, _er scores 1 and a block named aller scores 5, so aller wins in either order.
			if (ending.startsWith("_")) {
				ending = ending.substring(1,ending.length());
				complength -= 2;
				minlength = 128;
			}

			for(int i=0;i<maxColumns;i++) {
				replace[i] = in.readLine();
			}

			for(int j=0;j<maxRows;j++) {
				String checkString = verbText[j].getText();

				if (checkString.length()<=minlength && complength > bestlen[j] && checkString.endsWith(ending)) {
					// Removing the ending leaves the stem: parler with _er gives parl, and each
					// column then gets parl plus that column's replacement.
					checkString = checkString.substring(0,checkString.length()-ending.length());

					for(int k=0;k<maxColumns;k++) {
						String newString = "";
						newString+= checkString+replace[k];
						// With pronouns switched on in the file and not disabled by the checkbox,
						// the column's pronoun and a space come first.
						if (usePronouns && !disablePronouns.isSelected()) {	

							newString = pronounText[k].getText()+" ";
							newString += checkString+replace[k];

							String fullEnd = (checkString+replace[k]);

							// With shortening on, the pronoun je before a form starting with a, e,
							// i, o or u becomes j' with no space: stem aim plus replacement e
							// gives j'aime.
							if (fullEnd.length()>0 && useShort && pronounText[k].getText().toLowerCase().equals("je") &&
							((fullEnd.toLowerCase().charAt(0) == 'a') || (fullEnd.toLowerCase().charAt(0) == 'e')
							 || (fullEnd.toLowerCase().charAt(0) == 'i') || (fullEnd.toLowerCase().charAt(0) == 'o') ||
							(fullEnd.toLowerCase().charAt(0) == 'u'))) {
								newString = "j'"+checkString+replace[k];
							}
						}
						gridText[j][k].setText(newString);
					}
					bestlen[j] = complength;
				}
			}
			ending = in.readLine();
		}
		in.close();
	}



	/**
	 * Lets the user pick a rules file with the rules chooser; the shown name is the file name
	 * minus ruleExtension, so french.bsr.txt gives french.
	 */
	void loadRules() {

		JFileChooser fc = fcr;

		BSRFileFilter filter = new BSRFileFilter();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.addChoosableFileFilter(filter);

		int choice = fc.showOpenDialog(this);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();

			try {
				rulesFile = f.getPath(); 
				String name = f.getName();
				// A name shorter than the extension makes substring throw; the catch prints it
				// after rulesFile has already been set.
				name = name.substring(0,name.length()-ruleExtension.length());
				rulesName.setText(name);

				ruleButton.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Writes the snapshot as a serialized PassData object, a different format from the line layout
	 * that loadFile reads.
	 */
	void saveFile(FileOutputStream out) throws IOException {
		ObjectOutputStream outOOS = new ObjectOutputStream(out);
		PassData pd = getData();
		outOOS.writeObject(pd);
		outOOS.close();
	}

	/**
	 * Reads one game's lines from br and shows them; the reader stays positioned at the next line,
	 * which initGui relies on to read the chooser directories.
	 */
	void loadFile(BufferedReader br) throws IOException {
		PassData pd = getData(br);
		putData(pd);
	}





/**
 * Empties the answers, verbs and pronouns but keeps the settings, boats, messages and rules file.
 */
private void clearGrid() {
	for(int i=0;i<maxRows;i++) {
		for(int j=0;j<maxColumns;j++) {
			gridText[i][j].setText("");
		}
	}
	
	for(int i=0;i<verbText.length;i++) {
		verbText[i].setText("");
	}
	
	for(int i=0;i<pronounText.length;i++) {
		pronounText[i].setText("");
	}
}

	/**
	 * Handles the buttons registered with this in initGui, choosing the branch by comparing the
	 * action command with each button's label, which a JButton uses as its command when none is
	 * set; unmatched commands do nothing.
	 */
	public void actionPerformed(ActionEvent command) {
		String getS = command.getActionCommand();
		
		if (getS == clearAll.getText()) {
			clearGrid();
			return;
		}
		
		// Actions that change files or the rules choice are followed by saveDefaults, so the next
		// start restores them.
		if (getS == ruleEditButton.getText()) {
			editRules();
			saveDefaults();
			return;
		}

		if (getS == pictureButton.getText()) {
			makePicture();
			return;
		}
		
		if (getS == resumeButton.getText()) {
			restartServer();
			return;
		}

		if (getS == ruleChange.getText()) {
			loadRules();
			saveDefaults();
			return;
		}

		if (getS == ruleButton.getText()) {
			try {
				applyRules();	
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		if (getS == loadButton.getText()) {			
			BSFileFilter filter = new BSFileFilter();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(filter);
	
			int choice = fc.showOpenDialog(this);

			if (choice == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				try {
					FileReader in = new FileReader(f);
					BufferedReader br = new BufferedReader(in);

					loadFile(br);
					br.close();
					saveDefaults();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return;
		} 

	if (getS == saveButton.getText()) {

			 BSFileFilter filter = new BSFileFilter();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(filter);

			int choice = fc.showSaveDialog(this);
			if (choice == JFileChooser.APPROVE_OPTION) {

				File f = fc.getSelectedFile();

				try {
					String fname = f.getName();
					String pname = f.getAbsolutePath();
					// Appends .rm1 unless the name contains it after the first character: game
					// becomes game.rm1, while game.rm1 is kept.
					if (fname.indexOf(HorseExtension) < 1) {
						pname += HorseExtension;
					}

					// Saves with sendData in local mode, the line layout that the load branch
					// reads back.
					FileOutputStream fos = new FileOutputStream(pname);
					OutputStreamWriter osw = new OutputStreamWriter(fos);

					sendData(osw, 1);
					fos.close();

					saveDefaults();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		} 
	}

	/**
	 * Shows only a placeholder label; start builds the real interface.
	 */
	public void init() {

	allPanel = new JPanel();

	allPanel.add(new JLabel(" starting "));
	
	add(allPanel);

	allPanel.revalidate();
		setVisible(true);
	}

	

	public void start() {
		// Removes the placeholder before initGui fills allPanel.
		allPanel.removeAll();
		initGui();
	}

	/**
	 * Runs the applet lifecycle by hand inside a JFrame; with no applet stub, initGui grants local
	 * file access and startClient and stopNow take their local paths.
	 */
	public static void main(String[] args) {
		Main m = new Main();
		m.init();
		m.start();
		JFrame f = new JFrame();
		f.add(m);
		f.pack();
		f.setVisible(true);
		f.addWindowListener(new WindowAdapter()
		{       public void windowClosing(WindowEvent we)
			{
				m.stopNow();
				f.dispose();
				System.exit(0);
			}
		});
	}

	JPanel allPanel = new JPanel();

	/**
	 * Key colour that makePictures passes to makeTransparentText.
	 */
	Color transPink = new Color(255,0,255);

	String dirname = "files/";

	
 
	/**
	 * Card layout for printing: 8 rows, each with one verb card followed by its 6 answer cards,
	 * giving 56 front cards.
	 */
	int arityRows = 8;
	int arityColumns = 7;



	Color textColour = new Color(5,1,5);
	Color shadowColour = new Color(125,120,125);

	FontMetrics fontMetrics;
	Font myFont;

	

	// reads the image bytes from the class path resource
	public Image loadImage (String filename) {
		Image image = null;

		try {
			// The path is resolved relative to this class; a missing resource ends in the catch,
			// and null is returned.
			InputStream in = getClass().getResourceAsStream(filename);
		
			BufferedInputStream bufIn = new BufferedInputStream(in);
			// The whole resource is read, however the stream hands it out.
			byte[] bytes = bufIn.readAllBytes();
			bufIn.close();
			image =
			Toolkit.getDefaultToolkit().createImage(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (image != null) {
			// ImageIcon waits until the image data has loaded, so callers can draw the result
			// immediately.
			return new ImageIcon(image).getImage();
		}

		return null;
	}

	GraphicsEnvironment env = GraphicsEnvironment.
                                   getLocalGraphicsEnvironment();
	GraphicsDevice device = env.getDefaultScreenDevice();
	GraphicsConfiguration config = device.getDefaultConfiguration();

	/**
	 * Width in pixels of each output page; its height is paperWidth times 1.4142, which is 2828
	 * for 2000.
	 */
	int paperWidth = 2000;
	boolean landscape = true;

	BufferedImage onePage;

	JLabel progress;

	/**
	 * Card height divided by width; makePictures sets it from the Landscape checkbox.
	 */
	double ratio = 1.4142;

	JLabel progess;
	Dialog waitDialog;

	/**
	 * Runs on its own thread, started by makePicture: it places card images row by row on
	 * page-sized images, writes a page as pname_N.png when the next row would not fit, does the
	 * same for the card backs as pname_back_N.png, and finally hides waitDialog.
	 */
	void makePictures(String pname) {
		progress.setText("starting....");

		double across=5;
		
		String acrossS = (String) acrossSelector.getSelectedItem();
		
		// Takes the leading digit of the selection: "6 across" gives '6' minus 48, which is 6.
		across = acrossS.charAt(0)-48;
		landscape = landscapeButton.isSelected();
		if (landscape) {
			ratio = 0.70711356243812760;
		} else {
			ratio = 1.4142;
		}
		double cardWidth = 420;
		// Each card is first drawn 420 pixels wide, which after truncation gives 593 pixels high
		// in portrait (420 × 1.4142) and 296 in landscape.
		double cardHeight = cardWidth * ratio;

		Image[] frontImages = new Image[arityRows];

		for (int i=0;i<arityRows;i++) {
			if (landscape) {
				frontImages[i] = loadImage(dirname+"lcard"+i+".png");
			} else {
				frontImages[i] = loadImage(dirname+"card"+i+".png");
			}
		}

		double w =  paperWidth;
		double h = paperWidth*1.4142;

		double gapf = 0.10;
		double margin = 0.30;

		// Width budget measured in card widths: across cards, two margins of 0.3 and across−1 gaps
		// of 0.1. For 6 across on 2000 pixels this totals 7.1, so a card is about 281.7 wide and,
		// in portrait, 398.4 high, with a gap of 28.2.
		double awidth = across+ (margin*2+(gapf*(across-1)));

		awidth = w/ awidth;
		double aheight = awidth * ratio;
		double gap = gapf * awidth;


		onePage = config.createCompatibleImage((int)w,(int)h,Transparency.BITMASK);
		Graphics2D g = onePage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);


		double ypos = gap;
		double xpos = gap;
		int ix = 1;

		for(int i=0;i<arityRows*arityColumns;i++) {
			progress.setText("Processing front "+i+"....");

			int j = i/arityColumns;
			int k = i % arityColumns;
	
			// Wraps to the next row when a card would pass the right gap; with the numbers above,
			// six cards fit in each row.
			if (xpos+awidth > (w-gap)) {
				xpos = gap;
				ypos = ypos + aheight + gap;
			} // if overflows

			// Starts a new page when a row would pass the bottom gap; portrait at 6 across fits
			// six rows, or 36 cards, so the 56 fronts fill one page and 20 cards of a second.
			if (ypos+aheight > (h-gap)) {
				try {
					ImageIO.write(onePage,"png", new File(pname+"_"+ix+".png"));
					ix ++;
				} catch (Exception e) { e.printStackTrace(); }
				ypos = gap;
				onePage= config.createCompatibleImage((int)w,(int)h,Transparency.BITMASK);
				g = onePage.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}

			// Column 0 of each card row shows the verb and columns 1 to 6 show that row's answers;
			// every card in a row uses the row's front image.
			String textLine = verbText[j].getText();
			if (k>0) textLine = gridText[j][k-1].getText();

			BufferedImage card = makeTransparentText(transPink, frontImages[j], textLine, (int)cardWidth, (int)cardHeight);

				g.setComposite(AlphaComposite.Src);
				g.drawImage(card,(int) xpos, (int) ypos,(int) awidth, (int)aheight, null);
				
				xpos += (awidth + gap); 


			}
		

		// Writes the last, partly filled page if any card was placed on it.
		if (xpos>gap || ypos > gap) {
				try {
					ImageIO.write(onePage,"png", new File(pname+"_"+ix+".png"));
				} catch (Exception e) { e.printStackTrace(); }
			}

		
		xpos = gap;
		ypos = gap;


		Image cardBack;
		if (landscape) {
			cardBack = loadImage(dirname+"lcardback.png");
		} else {
			cardBack = loadImage(dirname+"cardback.png");
		}


		String textLine = "";
		// Every back is the same card with empty text, so it is built once.
		BufferedImage card = makeTransparentText(transPink, cardBack, textLine, (int)cardWidth, (int)cardHeight);
	 // Page numbering restarts for the back files.
	 ix = 1;
		for(int i=0;i<arityRows*arityColumns;i++) {

		
			progress.setText("Processing back "+i+"....");

			if (xpos+awidth > (w-gap)) {
				xpos = gap;
				ypos = ypos + aheight + gap;
			} // if overflows

			if (ypos+aheight > (h-gap)) {
				
				try {
					ImageIO.write(onePage, "png", new File(pname+"_back_"+ix+".png"));
					ix ++;
				} catch (Exception e) { e.printStackTrace(); }

				ypos = gap;
				onePage= config.createCompatibleImage((int)w,(int)h,Transparency.BITMASK);
				g = onePage.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}


				g.setComposite(AlphaComposite.Src);
				g.drawImage(card,(int) xpos, (int) ypos,(int) awidth, (int)aheight, null);
				xpos += (awidth + gap); 


		}

			if (xpos>gap || ypos>gap) {
				try {
					ImageIO.write(onePage, "png", new File(pname+"_back_"+ix+".png"));
				} catch (Exception e) { e.printStackTrace(); }
			}

			waitDialog.setVisible(false);
	}

	/**
	 * Walks up the container chain to the nearest Frame, or returns null if no Frame encloses
	 * this.
	 */
	private Frame findParentFrame() {
		Container c = this;

		for (; c != null && !(c instanceof Frame); c = c.getParent()) ;

		return (Frame) c;
	}
	
	
/**
 * Asks for an output base name, starts makePictures on a new thread and shows a modal progress
 * dialog, which makePictures hides when it finishes.
 */
void makePicture() {

	
		progress = new JLabel("Starting to process graphics files");
		PNGFileFilter filter = new PNGFileFilter();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.addChoosableFileFilter(filter);

		String pname="default";

		int choice = fc.showSaveDialog(this);

		if (choice == JFileChooser.APPROVE_OPTION) {

			File f = fc.getSelectedFile();

			try {
				pname = f.getAbsolutePath();

				// Drops .png and anything after it: cards.png becomes cards, so the pages become
				// cards_1.png and so on.
				if (pname.indexOf(".png")>=1) {
					int i = pname.indexOf(".png");
					pname = pname.substring(0,i);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else
			return;
		final String passname = pname;
			
		Runnable r = new Runnable() { 
			public void run() {
				makePictures(passname);
			}
		};
		
		Thread t2 = new Thread(r);
		t2.start();
			
			
		progress.setPreferredSize(new Dimension(200,40));
		Frame f = findParentFrame();
		
		waitDialog = new Dialog(f);
		waitDialog.setLocationRelativeTo(f);
		waitDialog.add(progress);
		// A modal dialog blocks this call until it is hidden, while the worker thread keeps
		// updating the progress label.
		waitDialog.setModal(true);
		waitDialog.pack();
		waitDialog.setVisible(true);
		
	}


	/**
	 * Prints the most recently built page image through the print method below, as a one-page Book
	 * at a requested 300 by 300 dots per inch.
	 */
	void printpage() {
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pg = pj.defaultPage();
		PrinterResolution pr = new PrinterResolution(300,300,100);
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(pr);
		Book book = new Book();
		book.append(this, pg);
		pj.setPageable(book);

		if (pj.printDialog()) {
			try { 
				pj.print(attributes);
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Draws onePage at the printable area's origin, scaled by the smaller of the width and height
	 * ratios so the whole page fits undistorted: 2000 by 2828 pixels into 468 by 648 points scales
	 * by about 0.229. Returning PAGE_EXISTS for every index works here because the Book holds a
	 * single page.
	 */
	public int print(Graphics g, PageFormat pageFormat, int page) {
		try {	
			BufferedImage i;
			i= onePage;
			Graphics2D g2d = (Graphics2D)g; g2d.translate(pageFormat.getImageableX(),
			pageFormat.getImageableY());
			AffineTransform at = new AffineTransform();

			at.translate(0,0);
			double xScale = pageFormat.getImageableWidth()/i.getWidth();
			double yScale = pageFormat.getImageableHeight()/i.getHeight();
			double aspectScale = Math.min(xScale,yScale);

			at.scale(aspectScale, aspectScale);

			g2d.drawRenderedImage(i, at);

		} catch (Exception e) { e.printStackTrace(); }
		return Printable.PAGE_EXISTS;
	}


    	/**
    	 * Builds one card: the image scaled to w by h, then the text in the largest font that
    	 * fits, with pixels matching color replaced by a fixed value.
    	 */
    	public BufferedImage makeTransparentText(Color color, Image oneFrogimage, String frogSay, int w, int h) {

		int aHeight = 0;

		BufferedImage dimg = config.createCompatibleImage(w,h,Transparency.BITMASK);

		Graphics2D g = dimg.createGraphics();

		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, aHeight, w, h,  null);

		int width = w;
		int height = h;
		int wordwidth = 1;
		int wordheight = 0;
		int x,y;
		int fontsize = 85;
		x = 0;
		y = 0;

		// Starting above the width forces at least one pass of the fitting loop.
		int maxwordwidth = width+1;
		
		// shrink the font until the text fits on the card
		while((maxwordwidth > width*12/16 || wordheight>height*14/16) && --fontsize >=6) {
			
			// Because of the pre-decrement, the first pass uses size 84. A size passes when the
			// text is at most 3/4 of the width and its line height at most 7/8 of the height, e.g.
			// 315 pixels on a 420-wide card; if no size fits, the loop stops with the size-6
			// measurements.
			myFont = new Font("Comic Sans MS",Font.PLAIN,fontsize);
			g.setFont(myFont);

			fontMetrics = g.getFontMetrics();

			wordwidth = fontMetrics.stringWidth(frogSay);
			wordheight = fontMetrics.getHeight();
			// The baseline sits a quarter of the ascent below the middle, and is moved 4 pixels
			// lower after the loop.
			y = height/2 + fontMetrics.getAscent()/4;

			maxwordwidth = wordwidth;
		} 		

		x = (width - wordwidth)/2;
		
		y += 4;
		
		
		for(int i=0; i < dimg.getHeight(); i++) {
			
			for (int j = 0; j < dimg.getWidth(); j++) {
				
				// color.getRGB includes full alpha, so only opaque pixels of exactly that colour
				// match.
				if (dimg.getRGB(j, i) == color.getRGB()) {
					
					dimg.setRGB(j, i, 0x8F1C1C);
				}


			}

			// draw the word with a shadow

			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// A grey copy offset 2 pixels right and down sits behind the near-black text.
			g.setColor(shadowColour);
			g.drawString(frogSay,x+2,y+2);
			g.setColor(textColour);
			g.drawString(frogSay,x,y);
			g.dispose();
		}

		return dimg;
	}

 }
