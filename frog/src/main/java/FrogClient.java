/*
 * Runs the frog word game as an applet inside its own Frame. A loop thread calls updateApp and
 * mypaintApp about every 10 ms, while the event thread delivers mouse and key input; the shared
 * round state is changed only in synchronized methods. Once a number is known, from the command
 * line or typed, the game fetches its data text from the server. Each sentence becomes a round
 * with one pad per word and one frog per word, plus frogs for the extra words. A frog dropped on a
 * free pad with its word lands there; any other drop sends it home and counts a mistake, and a
 * Logger records the start, each round and the finish.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import javax.swing.ImageIcon;
import javax.swing.JApplet;

// the frog game: put the frogs on the lily pads in the order of the teacher's sentences
public class FrogClient extends JApplet
		implements Runnable, MouseListener, MouseMotionListener, KeyListener {

	// the logical drawing size; each frame is scaled to the window
	int APPWIDTH = 1024;
	int APPHEIGHT = 640;
	String dirname = "/files/";
	/**
	 * makeTransparent replaces pixels of exactly this colour in every loaded image.
	 */
	Color transPink = new Color(255, 0, 255);
	GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getDefaultScreenDevice().getDefaultConfiguration();
	/**
	 * m_imgOffScr is the frame buffer at the logical size and is made in setup; it must exist
	 * before the first mypaintApp, which run guarantees by calling setup first.
	 */
	BufferedImage m_imgOffScr, pondImage, padImage, frogImage;
	BufferedImage[] blinkImages = new BufferedImage[3];

	/**
	 * Set by main before mainStartup reads it; it stays null when the class is built without main,
	 * as the tests do.
	 */
	static String[] args;
	Frame frame;
	/**
	 * start makes a loop thread only while this is null, so at most one thread is created.
	 */
	Thread m_thrApp = null;
	boolean appRunning = true;
	String serverName = "http://www.frogserver.example/";
	Logger logger;

	// 0 entering name and number, 1 playing, 2 won
	int status = 0;
	/**
	 * Key input edits the name while this is true and the number once Enter ends the name.
	 */
	boolean enterName = true;
	/**
	 * In status 0 a true value makes the next updateApp try newGame.
	 */
	boolean pinEntered = false;
	String nameEntry = "";
	String textPin = "";
	String message = "";
	/**
	 * A key is appended only while the entry is at most 10 long, so an entry can reach 11
	 * characters.
	 */
	int maxTextLen = 10;

	String wonText = "";
	ArrayList<String> sentences = new ArrayList<String>();
	int round = 0;
	int mistakes = 0;
	int gap = 12;
	/**
	 * Counts down once per update after the last pad fills; the next round starts when it reaches
	 * zero.
	 */
	int roundTimer = 0;
	Frog[] frogs = new Frog[0];
	/**
	 * frogWords[i] is the word of frogs[i], with the fix marker removed, so it compares equal to
	 * the pad words.
	 */
	String[] frogWords;
	Pad[] pads = new Pad[0];
	String[] padWords;
	boolean[] filled;
	// the frog being carried, or -1
	int held = -1;
	/**
	 * Tells mouseReleased whether the press turned into a drag; a plain click leaves the frog held
	 * for a second click.
	 */
	boolean dragged = false;
	int mouseX, mouseY, pressX, pressY;

	void mainStartup(int xSize, int ySize) {
		// Number alone (the editor's Launch client) plays as Teacher; number and name come from
		// the launcher; with none, the player types both.
		if (args != null && args.length > 0) {
			textPin = args[0];
			// One argument gives the number alone and plays as Teacher.
			nameEntry = args.length > 1 ? args[1] : "Teacher";
			enterName = false;
			pinEntered = true;
		}
		frame = new Frame("Frog");
		frame.add(this);
		frame.setPreferredSize(new Dimension(xSize, ySize));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				appRunning = false;
				frame.dispose();
				// Started from the editor, the editor's window stays and keeps the process.
				for (Frame f : Frame.getFrames())
					if (f.isDisplayable()) return;
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		// The loop thread calls setup itself, so images load off the event thread.
		start();
	}

	public static void main(String[] cmdArgs) {
		args = cmdArgs;
		int xSize = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int ySize = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		ySize -= 48;
		FrogClient client = new FrogClient();
		client.mainStartup(xSize, ySize);
	}

	public void start() {
		appRunning = true;
		if (m_thrApp == null) {
			m_thrApp = new Thread(this);
			m_thrApp.start();
		}
	}

	public void stop() {
		appRunning = false;
	}

	/**
	 * Drawing happens only from the loop thread in mypaintApp, so AWT repaints draw nothing.
	 */
	public void paint(Graphics g) {}

	public void update(Graphics g) {}

	void setup() {
		// getWords builds the game data address from this base.
		serverName = Server.getName(this);
		loadImages();
		m_imgOffScr = config.createCompatibleImage(APPWIDTH, APPHEIGHT);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		// Focus is needed for keyTyped to receive the name and number.
		requestFocusInWindow();
	}

	void loadImages() {
		pondImage = makeTransparent(transPink, loadImage(dirname + "pond.jpg"));
		padImage = makeTransparent(transPink, loadImage(dirname + "pad.png"));
		frogImage = makeTransparent(transPink, loadImage(dirname + "frog.png"));
		// Loads blink1.png to blink3.png into slots 0 to 2.
		for (int i = 0; i < 3; i++)
			blinkImages[i] = makeTransparent(transPink, loadImage(dirname + "blink" + (i + 1) + ".png"));
	}

	public void run() {
		setup();
		while (appRunning) {
			updateApp();
			mypaintApp();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the loop by clearing appRunning.
				stop();
			}
		}
	}

	synchronized void updateApp() {
		// newGame either starts play (status 1) or clears pinEntered, so it runs once for each
		// entered number.
		if (status == 0 && pinEntered) newGame();
		// Frogs keep moving in every status, so they finish their jumps after the win as well.
		for (int i = 0; i < frogs.length; i++) frogs[i].updateFrog(true);
		if (status != 1) return;
		// A round ends a second after its last pad is filled.
		if (roundTimer > 0) {
			// With roundTimer at 100, the 100th update after the one that set it calls nextRound.
			if (--roundTimer == 0) nextRound();
			return;
		}
		// Any empty pad keeps the round going.
		for (int i = 0; i < filled.length; i++)
			if (!filled[i]) return;
		// The log counts sentences from 1.
		logger.logMessage("Round! sentence " + (round + 1) + " mistakes " + mistakes);
		roundTimer = 100;
	}

	void newGame() {
		// A failed load clears only the number; the name is kept and enterName stays false, so the
		// player types the number again under the message.
		if (!getWords(textPin)) {
			message = "No game " + textPin;
			textPin = "";
			pinEntered = false;
			return;
		}
		message = "";
		// Each game gets a new Logger for this number and name.
		logger = new Logger(textPin, nameEntry);
		logger.logMessage("Start!");
		round = 0;
		mistakes = 0;
		makeRound();
		status = 1;
	}

	void nextRound() {
		round++;
		// After the last sentence, status 2 shows the winning text.
		if (round < sentences.size()) {
			makeRound();
			return;
		}
		logger.logMessage("Finish! mistakes " + mistakes);
		status = 2;
	}

	/**
	 * Reads gamedata/<n>data.txt: "FrogClient", the winning message, then one sentence a line,
	 * with the extra words after '@'.
	 */
	boolean getWords(String number) {
		// Any failure to connect or read counts as no game, as does a file with no usable
		// sentence.
		try {
			URL url = new URL(serverName + "gamedata/" + number + "data.txt");
			URLConnection urlConn = url.openConnection();
			// Caches are turned off so an edited game is read fresh.
			urlConn.setUseCaches(false);
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "ISO-8859-1"));
			// A file whose first line differs is not a frog game, and the previous sentences stay
			// untouched.
			if (!"FrogClient".equals(in.readLine())) {
				in.close();
				return false;
			}
			wonText = in.readLine();
			sentences.clear();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// A line with no words before '@', such as a blank line or "@dog", is skipped.
				if (words(line.split("@")[0]).size() > 0) sentences.add(line);
			}
			in.close();
		} catch (Exception e) {
			return false;
		}
		return sentences.size() > 0;
	}

	/**
	 * Splits on whitespace; blank text gives an empty list.
	 */
	static ArrayList<String> words(String text) {
		ArrayList<String> list = new ArrayList<String>();
		Scanner s = new Scanner(text);
		while (s.hasNext()) list.add(s.next());
		return list;
	}

	// one pad per sentence word, one frog per word at shuffled home spots; fixed words start on their pads
	void makeRound() {
		String line = sentences.get(round);
		int at = line.indexOf('@');
		// For "the :cat sat on the mat @dog", sentence has six words and all has seven: the
		// sentence words first, in order, then the extras.
		ArrayList<String> sentence = words(at < 0 ? line : line.substring(0, at));
		ArrayList<String> all = new ArrayList<String>(sentence);
		if (at > -1) all.addAll(words(line.substring(at + 1)));
		// pads and frogs stand in rows, a gap apart
		int step = padImage.getWidth() + gap;
		// step is one pad plus the gap.
		int perRow = APPWIDTH / step;
		pads = new Pad[sentence.size()];
		padWords = new String[pads.length];
		filled = new boolean[pads.length];
		for (int i = 0; i < pads.length; i++) {
			padWords[i] = sentence.get(i);
			// The fix marker is removed from the pad word, so it matches the frog's word.
			if (padWords[i].charAt(0) == JSyntaxArea.fixChar) padWords[i] = padWords[i].substring(1);
			// Rows are centred: if a pad were 150 wide, step is 162, six fit in 1024, and the left
			// margin is (1024 % 162 + 12) / 2 = 32.
			pads[i] = new Pad((APPWIDTH % step + gap) / 2 + (i % perRow) * step,
					gap + (i / perRow) * (padImage.getHeight() + gap), i, padImage);
		}
		ArrayList<Integer> spots = new ArrayList<Integer>();
		for (int i = 0; i < all.size(); i++) spots.add(i);
		// Home spots are shuffled, but frog i still carries word i, so index i matches pad i for
		// the sentence words.
		Collections.shuffle(spots);
		step = frogImage.getWidth() + gap;
		perRow = APPWIDTH / step;
		// Frog rows stack up from the bottom edge: 7 frogs at 6 per row need (7 - 1) / 6 + 1 = 2
		// rows.
		int top = APPHEIGHT - ((all.size() - 1) / perRow + 1) * (frogImage.getHeight() + gap);
		frogs = new Frog[all.size()];
		frogWords = new String[frogs.length];
		for (int i = 0; i < frogs.length; i++) {
			String word = all.get(i);
			// Only sentence words (i below the pad count) can be fixed. Frog i then has pad i's
			// word and starts on that pad; an extra word keeps a leading marker.
			boolean fixed = i < pads.length && word.charAt(0) == JSyntaxArea.fixChar;
			if (fixed) word = word.substring(1);
			frogWords[i] = word;
			int spot = spots.get(i);
			// Slot 0 is the frog with its word, followed by the three blink images.
			BufferedImage[] images = { makeFrogImage(word), blinkImages[0], blinkImages[1], blinkImages[2] };
			frogs[i] = new Frog((APPWIDTH % step + gap) / 2 + (spot % perRow) * step,
					top + (spot / perRow) * (frogImage.getHeight() + gap), i, images);
			if (fixed) land(i, i);
		}
		// A frog carried over from the last round must not stay held.
		held = -1;
	}

	/**
	 * Sends the frog to the pad centre and marks both as taken; the pad then refuses other frogs.
	 */
	void land(int frog, int pad) {
		frogs[frog].setTarget(pads[pad].getXm(), pads[pad].getYm());
		frogs[frog].setPad(true);
		filled[pad] = true;
	}

	// a frog dropped at x,y lands on a free pad with its word there, else it goes home
	void drop(int x, int y) {
		// Precondition: held is a valid frog index.
		Frog f = frogs[held];
		for (int i = 0; i < pads.length; i++) {
			// With equal words, such as two "the" pads, either frog can fill either free pad of
			// that word.
			if (pads[i].isClicked(x, y) && !filled[i] && padWords[i].equals(frogWords[held])) {
				land(held, i);
				held = -1;
				return;
			}
		}
		// A drop on a wrong or taken pad, or on no pad at all, counts as one mistake.
		f.goHome();
		mistakes++;
		held = -1;
	}

	public synchronized void mousePressed(MouseEvent e) {
		requestFocus();
		// Coordinates are scaled before the status check, so mouseX and mouseY are current in
		// every status.
		scaleMouse(e);
		if (status != 1) return;
		dragged = false;
		pressX = mouseX;
		pressY = mouseY;
		// a second click drops the frog picked up by the first
		if (held > -1) {
			drop(mouseX, mouseY);
			return;
		}
		// Frogs are searched from the last one, which is drawn on top, so the visible frog is the
		// one picked up.
		for (int i = frogs.length - 1; i >= 0; i--) {
			if (frogs[i].isClicked(mouseX, mouseY)) {
				held = i;
				frogs[i].grabbed();
				frogs[i].move(mouseX, mouseY);
				return;
			}
		}
	}

	public synchronized void mouseReleased(MouseEvent e) {
		scaleMouse(e);
		// Only a release after a drag drops the frog; after a plain click the frog follows the
		// mouse until the next press.
		if (held > -1 && dragged) drop(mouseX, mouseY);
	}

	public synchronized void mouseDragged(MouseEvent e) {
		mouseMoved(e);
		// a shaky click is not a drag
		if (Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 10) dragged = true;
	}

	public synchronized void mouseMoved(MouseEvent e) {
		scaleMouse(e);
		if (held > -1) frogs[held].move(mouseX, mouseY);
	}

	void scaleMouse(MouseEvent e) {
		// Maps window pixels to logical ones; in a window 2048 wide, x 1000 becomes 500. Math.max
		// keeps a zero-size component from dividing by zero.
		mouseX = e.getX() * APPWIDTH / Math.max(1, getWidth());
		mouseY = e.getY() * APPHEIGHT / Math.max(1, getHeight());
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	public synchronized void keyTyped(KeyEvent e) {
		// Keys count only in status 0, before the number is entered.
		if (status == 0 && !pinEntered) enterNum(e.getKeyChar());
	}

	// edits the name until Enter, then the number
	void enterNum(char key) {
		String edit = enterName ? nameEntry : textPin;
		// entered is worked out before the edit, so Enter on an empty entry does nothing.
		boolean entered = key == '\n' && edit.length() > 0;
		if (key == '\b' && edit.length() > 0) edit = edit.substring(0, edit.length() - 1);
		if (enterName) {
			// Names take letters and spaces and numbers take digits; every other key, Enter and
			// backspace included, adds nothing.
			if ((Character.isLetter(key) || key == ' ') && edit.length() <= maxTextLen) edit += key;
			nameEntry = edit;
			if (entered) enterName = false;
		} else {
			if (Character.isDigit(key) && edit.length() <= maxTextLen) edit += key;
			textPin = edit;
			if (entered) pinEntered = true;
		}
	}

	synchronized void mypaintApp() {
		Graphics2D g = (Graphics2D) m_imgOffScr.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The pond is scaled to fill the logical size and clears the last frame.
		g.drawImage(pondImage, 0, 0, APPWIDTH, APPHEIGHT, null);
		g.setFont(new Font("Comic Sans MS", Font.PLAIN, 46));
		if (status == 0) {
			// The trailing underscore shows where the next key goes.
			String draw = enterName ? "Enter Name  " + nameEntry : "Enter Number  " + textPin;
			drawMessage(g, draw + "_", 60, 100);
			drawMessage(g, message, 60, 200);
		}
		for (int i = 0; i < pads.length; i++) g.drawImage(pads[i].getImage(), pads[i].getX(), pads[i].getY(), null);
		for (int i = 0; i < frogs.length; i++)
			if (i != held) drawFrog(g, frogs[i]);
		// the carried frog is drawn last, above the others
		if (held > -1) drawFrog(g, frogs[held]);
		if (status == 2) drawMessage(g, wonText, 40, APPHEIGHT / 2);
		g.dispose();
		Graphics wg = getGraphics();
		// getGraphics gives null until the component is displayable, and that frame is skipped.
		if (wg == null) return;
		wg.drawImage(m_imgOffScr, 0, 0, getWidth(), getHeight(), null);
		wg.dispose();
	}

	/**
	 * A blink overlay, when the frog has one, is drawn over the frog at the same place.
	 */
	void drawFrog(Graphics2D g, Frog f) {
		g.drawImage(f.getImage(), f.getX(), f.getY(), null);
		BufferedImage overlay = f.getImageOverlay();
		if (overlay != null) g.drawImage(overlay, f.getX(), f.getY(), null);
	}

	void drawMessage(Graphics2D g, String text, int x, int y) {
		// A dark copy 2 px down and right gives the text a shadow.
		g.setColor(new Color(100, 100, 54));
		g.drawString(text, x + 2, y + 2);
		g.setColor(new Color(220, 220, 220));
		g.drawString(text, x, y);
	}

	// the frog image with its word written across it
	BufferedImage makeFrogImage(String word) {
		BufferedImage dimg = config.createCompatibleImage(frogImage.getWidth(), frogImage.getHeight(),
				Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		// Src copies the frog together with its transparent pixels, and SrcOver then blends the
		// text over it.
		g.setComposite(AlphaComposite.Src);
		g.drawImage(frogImage, 0, 0, null);
		g.setComposite(AlphaComposite.SrcOver);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// the font shrinks until the word fits 14/16 of the width
		int fontsize = 33;
		FontMetrics fontMetrics;
		do {
			g.setFont(new Font("Comic Sans MS", Font.PLAIN, --fontsize));
			fontMetrics = g.getFontMetrics();
		} while (fontMetrics.stringWidth(word) > dimg.getWidth() * 14 / 16 && fontsize > 6);
		int x = (dimg.getWidth() - fontMetrics.stringWidth(word)) / 2;
		// Half the ascent below the middle puts the baseline so the letters sit about centred.
		int y = dimg.getHeight() / 2 + fontMetrics.getAscent() / 2;
		g.setColor(new Color(190, 190, 120));
		g.drawString(word, x + 2, y + 2);
		g.setColor(new Color(30, 60, 20));
		g.drawString(word, x, y);
		g.dispose();
		return dimg;
	}

	/**
	 * Copies the image into a bitmask-transparent image and replaces every pixel equal to color.
	 */
	public BufferedImage makeTransparent(Color color, Image oneimage) {
		BufferedImage dimg = config.createCompatibleImage(oneimage.getWidth(null), oneimage.getHeight(null),
				Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneimage, 0, 0, null);
		for (int i = 0; i < dimg.getHeight(); i++) {
			for (int j = 0; j < dimg.getWidth(); j++) {
				if (dimg.getRGB(j, i) == color.getRGB()) dimg.setRGB(j, i, 0x8F1C1C);
			}
		}
		g.dispose();
		return dimg;
	}

	/**
	 * Reads a classpath resource into bytes; any exception gives null.
	 */
	public Image loadImage(String filename) {
		Image image = null;
		try {
			InputStream in = getClass().getResourceAsStream(filename);
			BufferedInputStream bufIn = new BufferedInputStream(in);
			byte[] bytes = new byte[in.available()];
			int count = bufIn.read(bytes, 0, in.available());
			image = Toolkit.getDefaultToolkit().createImage(bytes, 0, count);
		} catch (Exception e) {}
		// ImageIcon waits for the image to load, so its size is known when makeTransparent reads
		// it.
		if (image != null) return new ImageIcon(image).getImage();
		return null;
	}
}
