/*
 * Builds a Swing editor, run as an applet or as a desktop application, where sentences, optional
 * extra words for each sentence and a winning message are typed in, loaded from or saved to text
 * files, and sent to a game server. Files hold the winning message on their first line and then
 * one sentence per line, with its extra words after an '@'. getAllText and setAllText convert
 * between that form and the two side-by-side text areas. Starting a game posts the lines, reads
 * the game number back, and swaps the editor for a log view that a NewLogReader refreshes through
 * getLog. The signed flag, set in initGui, decides whether local files are touched at all.
 * Loading, saving and posting also copy the game to a defaults file that is restored on the next
 * start.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Scanner;

import javax.swing.BorderFactory;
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
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * HasLog supplies the nameAdded and getLog callbacks below; ActionListener handles this class's
 * own buttons.
 */
public class Main extends JApplet implements ActionListener, HasLog {

	JCheckBox RAButton;
	String extension = ".txt";
	String dataDir = "data/";// default
	/**
	 * initGui prefixes this with defPath, making it the full path used at startup and by
	 * saveDefaults.
	 */
	String defname = ".frog_default" + extension;
	/**
	 * Stays "./" unless signed, in which case initGui replaces it with the file chooser's default
	 * directory.
	 */
	String defPath = "./";

	JButton restartButton;
	JButton fixButton;
	JButton loadButton;
	JButton saveButton;
	JPanel rightPanel = new JPanel();
	JSyntaxArea enterText; // box to enter game data
	JSyntaxArea enterTextR;
	/**
	 * Extra words shown beside the sentences; line n holds the extras for sentence line n.
	 */
	JSyntaxArea enterTextR2;
	JPanel infoPanel;
	JLabel infoText;
	JPanel mainPanel;
	JButton infoButton;
	JButton launchButton;
	String launchText = "Launch client";
	String infoTextL = "Return to editor";
	JPanel allPanel;
	String wonTextD = "Congratulations, you have won!";
	JTextField wonText;

	JLabel filterButton;
	JTextField filterText;
	JTextPane logData;
	JComboBox filterBox;
	JTextField launchEntry;

	/**
	 * True when local files may be read and written, which happens when there is no applet context
	 * or when write permission on dataDir is granted. When false, load and save are disabled and
	 * saveDefaults does nothing.
	 */
	boolean signed = false;

	/**
	 * Last text placed in logData, so a poll that returns the same text does not reset the pane
	 * and its scroll position.
	 */
	String lastOutput = null;

	@Override
	public void nameAdded(int number, String name) {
		// Each name becomes a filter choice of the form "(3) " + name; picking it copies that
		// whole string into the filter field.
		filterBox.addItem("(" + number + ") " + name);

	}

	/**
	 * The empty first entry means no filtering; resetFilter restores this list whenever a log view
	 * opens.
	 */
	String[] presetFilters = { "", "Start!", "Round!", "Finish!" };

	@Override
	public String getLog(String fileNumber) throws IOException {

		// Uses an empty filter while the field is not yet built.
		String filter = "";
		if (filterText != null) {
			filter = filterText.getText();
		}

		if (filter == null) {
			filter = "";
		}

		// Per-game log location handed to the reader; game 42, for example, gives
		// ".../gamedata/42data.new.txt".
		String nname = "http://www.gameserver.example/gamedata/" + fileNumber + "data.new.txt";

		// The reader's thread starts in its constructor and may poll before logReader is set; that
		// poll is skipped, or the thread would end on the null and the view would never fill.
		if (logReader == null) {
			return "";
		}

		String filteredOutput = logReader.getLog(nname, fileNumber, filter);

		// Returns early when nothing changed, leaving the pane's text and scroll position
		// untouched.
		if (lastOutput != null) {
			if (lastOutput.equals(filteredOutput)) {
				return filteredOutput;
			}
		}

		lastOutput = filteredOutput;

		logData.setText(filteredOutput);

		// A point far below normal content makes the pane scroll to its end, so the newest log
		// lines stay visible.
		Rectangle r = new Rectangle(0, 50000, 1, 1);
		logData.scrollRectToVisible(r);

		return filteredOutput;
	}

	String serverName = "http://www.gameserver.example/";
	NewLogReader logReader;

	void initGui() {
		// The field's default is overwritten by Server.getName for this instance.
		serverName = Server.getName(this);
		try {
			// If the system look and feel can't be set, the default one stays and the error is
			// ignored.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		this.setBackground(Color.WHITE);

		signed = false;
		try {
			this.getAppletContext();
		} catch (NullPointerException e) { // no applet context: running as application
			signed = true;
		}

		// A granted write permission on dataDir also sets signed.
		FilePermission permission = new FilePermission(dataDir, "write");
		try {
			AccessController.checkPermission(permission);
			signed = true;
		} catch (AccessControlException e) {
		}
		if (signed) {
			try {
				JFileChooser fc = new JFileChooser("");
				// The second assignment overrides the first, so defPath ends as the chooser's
				// default directory plus "/". Any failure keeps "./".
				defPath = System.getProperty("user.home") + System.getProperty("file.separator");
				defPath = fc.getCurrentDirectory().getCanonicalPath() + "/";
			} catch (Exception e) {
			}

		}
		defname = defPath + defname;

		logData = new JTextPane();
		wonText = new JTextField(wonTextD);
		filterText = new JTextField();
		filterBox = new JComboBox();

		// Choosing a preset or a player name copies it into the filter field and asks the reader
		// to refresh at once.
		ActionListener filterPress = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				filterText.setText((String) filterBox.getSelectedItem());
				if (logReader != null) {
					logReader.execute();
				}
			}
		};

		filterBox.addActionListener(filterPress);

		// Pressing Enter in the filter field triggers the same refresh.
		ActionListener filterEdit = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (logReader != null) {
					logReader.execute();
				}
			}
		};

		filterText.addActionListener(filterEdit);

		enterTextR = new JSyntaxArea();
		enterText = new JSyntaxArea();
		enterText.setPreferredSize(new Dimension(500, 360));

		enterTextR2 = new JSyntaxArea();
		enterTextR2.setPreferredSize(new Dimension(300, 360));

		enterText.setText("three word example\nthis is a six word example");

		// Restores the last session from the defaults file: the first line is the winning message
		// and the rest go through setAllText. Any failure keeps the example sentences.
		if (signed) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(defname));

				wonText.setText(in.readLine());
				setAllText(in);
				in.close();

			} catch (Exception e) {
				enterText.setText("three word example\nthis is a six word example");

			}
		}

		rightPanel = new JPanel();
		launchEntry = new JTextField(4);
		restartButton = new JButton("View game results");
		JPanel launchPanel = new JPanel();
		launchPanel.add(restartButton);
		launchPanel.add(launchEntry);
		launchPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		infoPanel = new JPanel();
		infoText = new JLabel("");
		infoText.setFont(new Font("Comic Sans MS", Font.PLAIN, 26));
		filterButton = new JLabel("Filter text by:");
		infoPanel.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(logData);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(500, 400));

		JPanel filterPanel = new JPanel();
		filterPanel.add(filterButton);
		filterPanel.add(filterBox);
		filterBox.setPreferredSize(new Dimension(130, 25));

		infoPanel.add(scrollPane, BorderLayout.CENTER);
		infoPanel.add(infoText, BorderLayout.WEST);

		infoButton = new JButton(infoTextL);
		launchButton = new JButton(launchText);
		JPanel topP = new JPanel();
		topP.setLayout(new BorderLayout());
		topP.add(launchButton, BorderLayout.EAST);
		topP.add(filterText, BorderLayout.CENTER);
		topP.add(filterPanel, BorderLayout.WEST);
		infoPanel.add(topP, BorderLayout.NORTH); 
		infoPanel.add(infoButton, BorderLayout.SOUTH); 

		launchButton.addActionListener(this);
		infoButton.addActionListener(this);

		wonText.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
				"Winning Message"));
		enterText.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
				"Sentences to be ordered"));
		enterTextR.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
				"Extra Words"));
		enterTextR2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
				"Extra Words"));

		mainPanel = new JPanel();

		JPanel buttonPanel = new JPanel();

		rightPanel.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());

		JButton nextButton = new JButton("Start a game");
		loadButton = new JButton("Load File");
		saveButton = new JButton("Save File");
		fixButton = new JButton("Fix Word in Place");

		nextButton.setBorder(BorderFactory.createLineBorder(Color.BLACK, 4));
		nextButton.setFont(new Font("Comic Sans MS", Font.PLAIN, 20));
		mainPanel.add(nextButton, BorderLayout.SOUTH);

		buttonPanel.add(fixButton);
		buttonPanel.add(loadButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(launchPanel);

		JButton stopButton = new JButton("Exit");
		RAButton = new JCheckBox("Edit Allowed", true);

		allPanel = new JPanel();

		mainPanel.add(infoPanel, BorderLayout.NORTH);
		// Without file access the load and save buttons stay disabled.
		if (!signed) {
			loadButton.setEnabled(false);
			saveButton.setEnabled(false);
		}
		mainPanel.add(rightPanel, BorderLayout.CENTER);
		rightPanel.add(enterText, BorderLayout.CENTER);
		rightPanel.add(enterTextR2, BorderLayout.EAST);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);
		rightPanel.add(wonText, BorderLayout.NORTH);

		this.setLayout(new BorderLayout());
		allPanel.setLayout(new BorderLayout());
		allPanel.add(mainPanel, BorderLayout.CENTER);
		// Adding infoPanel to allPanel moves it out of mainPanel, because a Swing component has
		// only one parent. The log view and the editor are then swapped by toggling their
		// visibility, with the log view hidden at first.
		infoPanel.setVisible(false);
		allPanel.add(infoPanel, BorderLayout.NORTH);

		this.setPreferredSize(new Dimension(900, 500));

		allPanel.setBorder(BorderFactory.createBevelBorder(0));
		add(new JScrollPane(allPanel));

		// identify listening buttons
		fixButton.addActionListener(this);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		restartButton.addActionListener(this);

		ActionListener press = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// At least two characters of sentence text are needed before anything is posted.
				if (enterText.getText().length() > 1) {
					sendGame();
				}
			}
		};

		nextButton.addActionListener(press);

		ActionListener press2 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			}
		};
		stopButton.addActionListener(press2);

		allPanel.revalidate();
		this.setVisible(true);
		Frame f = JOptionPane.getFrameForComponent(this);
		f.validate();
	}

	String getAllText() {
		Scanner s = new Scanner(enterText.getText()).useDelimiter("\n");
		Scanner r = new Scanner(enterTextR2.getText()).useDelimiter("\n");

		String outString = "";

		while (s.hasNext()) {
			String ls = s.nextLine();
			String rs = "";
			if (r.hasNext()) {
				rs = r.nextLine();
			}
			if (rs.length() != 0) {
				outString += ls + " @" + rs + "\n";
			} else {
				outString += ls + "\n";
			}
		}
		return outString;
	}

	/**
	 * Reverses getAllText by splitting each line at its first '@' into a trimmed sentence and
	 * trimmed extras. A line without '@' keeps its sentence untrimmed and adds an empty extras
	 * line, so both areas stay aligned. Empty lines and lines of 164 or more characters are
	 * skipped, and a sentence that itself contains '@' is cut there.
	 */
	void setAllText(BufferedReader in) throws IOException {
		String allWords = "";
		String allWordsR = "";
		String line = in.readLine();
		while (line != null) {
			if ((line.length() > 0) && (line.length() < 164)) {
				int ind = line.indexOf('@');
				if (ind > -1) {
					String sentence = line.substring(0, ind);
					sentence = sentence.trim();
					String extras = line.substring(ind + 1, line.length());
					extras = extras.trim();
					allWords += sentence + "\n";

					allWordsR += extras + "\n";
				} else {
					allWords += line + "\n";
					allWordsR += "\n";
				}
			}
			line = in.readLine();
		}

		enterText.setText(allWords);
		enterTextR.setText(allWordsR);
		enterTextR2.setText(allWordsR);
	}

	/**
	 * Writes the same format as a saved file to defname so that initGui can restore it; write
	 * errors are ignored.
	 */
	void saveDefaults() {
		if (!signed) {
			return;
		}
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(defname));
			out.write(wonText.getText() + "\n");
			out.write(getAllText());
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * postNewItem must run first, because it stores the server's game number in infoText, and the
	 * new reader is built from that number.
	 */
	void sendGame() {
		postNewItem();
		resetFilter();
		infoPanel.setVisible(true);
		mainPanel.setVisible(false);
		logReader = new NewLogReader(infoText.getText(), this, serverName);

		allPanel.revalidate();
		restartButton.setEnabled(true);
		repaint();
	}

	/**
	 * Reopens the results of a game whose number was typed into launchEntry, without posting
	 * anything, and starts the reader explicitly.
	 */
	void restartGame() {
		resetFilter();
		infoPanel.setVisible(true);
		mainPanel.setVisible(false);
		logReader = new NewLogReader(launchEntry.getText(), this, serverName);
		infoText.setText(launchEntry.getText());
		allPanel.revalidate();
		logReader.execute();
		repaint();
	}

	boolean dragMode = false;

	/**
	 * Ends the monitor loop, which then exits the JVM.
	 */
	void stopNow() {
		isRunning = false;
	}

	/**
	 * When set, monitor writes the sentence text to the defaults file on its next pass and then
	 * clears it.
	 */
	boolean newFrog = false;
	boolean isRunning = true;

	void writeOne(String textData, int pos, OutputStreamWriter writer, int local) throws java.io.IOException {

		// A positive local writes plain lines; zero or less writes URL-encoded form fields
		// "pos=text&", for example "0=Congratulations%2C+you+have+won%21&".
		if (local > 0) {
			writer.write(textData + "\n");
		} else {
			writer.write(pos + "=" + URLEncoder.encode(textData, "ISO-8859-1") + "&");
		}
	}

	/**
	 * Dispatches on the action command, which for these buttons is their label, so each branch
	 * matches one button's text.
	 */
	public void actionPerformed(ActionEvent command) {
		String getS = command.getActionCommand(); // which button pressed
		if (getS == restartButton.getText()) {
			restartGame();

			return;
		}
		if (getS == filterButton.getText()) {
			try {
				getLog(infoText.getText());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		// In a browser the client page opens in a new window. With no applet context,
		// getAppletContext throws NullPointerException and the client starts in this JVM with the
		// game number as its only argument.
		if (getS == launchButton.getText()) {
			filterText.setText("");
			String link = serverName + "start/FrogClient.html?name=Teacher&number=" + infoText.getText(); // teacher name hardcoded
			try {
				AppletContext a = this.getAppletContext();
				URL url = new URL(link);
				a.showDocument(url, "_blank");
			} catch (MalformedURLException e) {
				System.out.println(e.getMessage());
			} catch (NullPointerException e) { // application version used
				String[] pass = new String[1];
				pass[0] = infoText.getText();
				FrogClient.main(pass);
				return;
			}
			return;
		}
		// Returns to the editor; the reader is stopped and dropped, so later getLog calls return
		// empty until a new log view opens.
		if (getS == infoButton.getText()) {
			infoPanel.setVisible(false);
			mainPanel.setVisible(true);
			allPanel.revalidate();
			repaint();
			if (logReader != null)
				logReader.stop();
			logReader = null;
			return;
		}
		// Toggles the fix marker at the start of the word holding the caret. For "this is" with
		// the caret at 7, the scan stops on the space at 4, so the marker goes before "is" at 5,
		// or is removed if one is already there.
		if (getS == fixButton.getText()) {

			int pos = enterText.getCaretPosition();
			String text = enterText.getText();
			if (pos < 0) {
				return;
			}
			pos--;

			while (pos >= 0) {
				char c = text.charAt(pos);
				if (Character.isWhitespace(c)) {
					break;
				}
				pos--;
			}
			pos++;
			// There is nothing to mark when the caret sits after trailing whitespace; for example,
			// "ab " with the caret at 3 gives pos 3.
			if (pos >= text.length()) {
				return;
			}

			String before = text.substring(0, pos);
			String after = text.substring(pos, text.length());
			String newText = before + JSyntaxArea.fixChar + after;
			if (text.charAt(pos) == JSyntaxArea.fixChar) {
				after = text.substring(pos + 1, text.length());
				newText = before + after;
			}
			enterText.setText(newText);
			enterText.setCaretPosition(pos);
			return;
		}
		if (getS == loadButton.getText()) {
			JFileChooser fc = new JFileChooser(dataDir);
			TXTFileFilter filter = new TXTFileFilter();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(filter);
			int choice = fc.showOpenDialog(this);
			// After a successful load, saveDefaults copies the loaded game into the defaults file
			// so it is restored on the next start.
			if (choice == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				try {
					BufferedReader in = new BufferedReader(new FileReader(f));
					wonText.setText(in.readLine());
					setAllText(in);
					in.close();
					saveDefaults();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "The file was not loaded: " + e.getMessage());
				}
			}
			return;
		}
		if (getS == saveButton.getText()) {
			JFileChooser fc = new JFileChooser(dataDir);
			TXTFileFilter filter = new TXTFileFilter();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.addChoosableFileFilter(filter);
			int choice = fc.showSaveDialog(this);

			if (choice == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				try {
					String fname = f.getName();
					String pname = f.getAbsolutePath();
					// Adds ".txt" unless the name contains it after its first character, so "game"
					// becomes "game.txt" and "game.txt" is kept.
					if (fname.indexOf(extension) < 1) {
						pname += extension;
					}
					// try-with-resources closes both writers even when a write fails, before the
					// error dialog appears.
					try (FileWriter FR = new FileWriter(pname); BufferedWriter out = new BufferedWriter(FR)) {
						out.write(wonText.getText() + "\n");
						out.write(getAllText());
					}
					saveDefaults();
				}

				catch (Exception e) {
					JOptionPane.showMessageDialog(this, "The game was not saved: " + e.getMessage());
				}
			}
			return;
		}
	}

	/**
	 * Polls every 5 ms. Unlike saveDefaults, it writes only the raw sentence text, without the
	 * winning message or the extras. It ends with System.exit once stopNow clears isRunning.
	 */
	void monitor() {
		while (isRunning) {
			if (newFrog) {
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(defname));
					out.write(enterText.getText());
					out.close();
				} catch (Exception e) {
					System.out.println("file write error");
				}
				newFrog = false;
			}

			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		System.exit(0);
	}

	public void init() {
		initGui();
	}

	String info = "";

	/**
	 * Replaces any player names from an earlier game with the preset filters.
	 */
	void resetFilter() {
		filterBox.removeAllItems();
		for (int i = 0; i < presetFilters.length; i++) {

			filterBox.addItem(presetFilters[i]);
		}

	}

	/**
	 * Posts the game as form fields: "type=FrogClient&", then field 0 with the winning message,
	 * then fields 1, 2 and so on with each line from getAllText, e.g.
	 * "type=FrogClient&0=...&1=three+word+example&". The first line of the response is taken as
	 * the game number and shown in infoText and launchEntry.
	 */
	void postNewItem() {
		HttpURLConnection urlConn = null;
		try {
			saveDefaults();
			// This local variable hides the field and is looked up again for each post.
			String serverName = Server.getName(this);
			URL url = new URL(serverName + "cgi-bin/gamesend.pl");

			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.setRequestMethod("POST");
			OutputStream b = urlConn.getOutputStream();
			OutputStreamWriter wr = new OutputStreamWriter(b, "ISO-8859-1");

			// writeOne URL-encodes each field, so '&' or '=' in a sentence stays in that field.
			wr.write("type=" + "FrogClient&");
			String text = getAllText();
			Scanner ts = new Scanner(text);
			int pos = 0;
			writeOne(wonText.getText(), pos, wr, 0);
			pos++;

			while (ts.hasNext()) {
				String line = ts.nextLine();

				writeOne(line, pos, wr, 0);

				pos++;

			}
			wr.flush();

			// read result

			DataInputStream dis = new DataInputStream(urlConn.getInputStream());

			String s = dis.readLine();

			// Appending "" turns a missing response line into the text "null".
			infoText.setText(s + "");
			launchEntry.setText(s + "");

			dis.close();
		} catch (MalformedURLException e) {

		} catch (IOException ioe) {
			System.out.println(ioe);
			// A malformed URL is ignored silently; other I/O errors are printed and the connection
			// is closed.
			if (urlConn != null) urlConn.disconnect();
		}

	}

	/**
	 * Runs as a desktop application. With no applet stub, initGui treats the program as signed, so
	 * local files are used.
	 */
	public static void main(String[] args) {
		final Main m = new Main();
		m.init();
		final JFrame f = new JFrame();
		f.add(m);
		f.pack();
		f.setVisible(true);

		// Closing the window clears isRunning and exits the JVM.
		f.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				m.stopNow();
				f.dispose();
				System.exit(0);
			}
		});
	}

}
