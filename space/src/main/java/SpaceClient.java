/*
 * Runs a word-sorting space shooter, either as a browser applet or, through main, inside an
 * undecorated frame sized to the screen. init sizes the playfield, loads sounds and images and
 * calls setupGame, which fetches the word data and builds a five-by-four grid of aliens, each
 * holding a word and a category number. start launches a thread whose run loop calls updateApp,
 * which steps ship, aliens, mystery, bullet and phase in that order, then paintApp, which draws
 * into an offscreen image that is scaled to the real component size. The input handlers mostly set
 * targets or fire, while the loop moves everything; positions are fractions of the playfield,
 * status tracks setup, play, game over and restart, and game_status tracks the phases of a single
 * shot.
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
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JApplet;

/**
 * The class is its own mouse, motion and key listener and its own Runnable, so every handler and
 * the game loop read and write the same fields without any locking apart from the synchronized
 * mouseMoved and shutDown.
 */
public class SpaceClient extends JApplet implements Runnable,
		MouseListener, MouseMotionListener, KeyListener {

	private static final long serialVersionUID = 1L;

	// SOUNDS ////////////////////////////////////////////////////////

	AudioInputStream stream[] = new AudioInputStream[32];
	/**
	 * Sound slots are indexed by the SOUND_ numbers below, so only slots 1 to 5 are filled by
	 * init; shutDown still walks all 32 and skips the null ones.
	 */
	AudioFormat format[] = new AudioFormat[32];
	DataLine.Info info[] = new DataLine.Info[32];
	Clip clip[] = new Clip[32];

	// Name to use to find sound resources	
	String dirname = "/files/";
	boolean finished;

	boolean dropSpace;

	/**
	 * Last press inside the playfield, in playfield coordinates; fireBullet moves the cursor back
	 * here when a wrong alien is picked during the opening turn.
	 */
	int click_x = 0, click_y = 0;
	/**
	 * Fire and move only while a shot can be taken (status 1, phase alien_stay); after the game
	 * has ended any press requests a restart instead.
	 */
	public void mousePressed(MouseEvent e) {

		// MOVE SHIP and fire if you click !!!!!
		if (status == 1 && game_status == game_status_alien_stay) {
			// Converts the press from real component pixels to playfield pixels, because init may
			// enlarge the playfield; with a real height of 480 and a playfield height of 675, a
			// press at y 240 becomes 337.
			int y = (e.getY() * APPHEIGHT) / REALAPPHEIGHT;
			int x = (e.getX() * APPWIDTH) / REALAPPWIDTH;
			click_x = x;
			click_y = y;
			// The top 72 percent of the playfield fires and the bottom 25 percent steers, so a
			// press at a height fraction between 0.72 and 0.75 does neither.
			double yt = (y * 1.0) / APPHEIGHT;
			if (yt < 0.72)
				fireBullet();

			if (yt > 0.75)
				moveShip(x);
		}

		// status -1 makes the next updateApp call setupGame, which rebuilds the round; the cursor
		// is snapped to the press so it starts from there.
		if(status > 1){
			status = -1;
			mouseLocation.x = (e.getX() * APPWIDTH)
					/ REALAPPWIDTH;
			mouseLocation.y = (e.getY() * APPHEIGHT)
					/ REALAPPHEIGHT;

			cursorAtX = mouseLocation.x - cursorImage.getWidth() / 2;
			cursorAtY = mouseLocation.y - cursorImage.getHeight() / 2;

		}
	}

	/**
	 * Maps a playfield x to a ship fraction so the ship centres under that x; with a playfield
	 * width of 1000 and a shipWidth of 162, x 500 gives (500 - 81) / 838, about 0.5. Results
	 * outside 0 to 1 are clamped so the ship stays on screen.
	 */
	void moveShip(int x) {

		double xd = (-(shipWidth / 2) + x * 1.0)
				/ (APPWIDTH - shipWidth * 1.0);

		if (xd < 0.0)
			xd = 0.0;
		if (xd > 1.0)
			xd = 1.0;

		// Only the target is set here; updateShip moves shipPos towards it at a limited speed on
		// later frames.
		targetPos = xd;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public boolean checkActive() {
		return started;
	}

	boolean started = false;

	public void mouseExited(java.awt.event.MouseEvent e) {
	}

	/**
	 * The requested width and height are ignored; the current component size is kept and recorded
	 * as the real size, which mouse scaling and the final blit in paintApp divide or scale by.
	 */
	public void setSize(int w, int h) {
		int width = 0;
		int height = 0;

		width = getSize().width;
		height = getSize().height;

		super.setSize(width, height);

		REALAPPWIDTH = width;
		REALAPPHEIGHT = height;

		validate();
	}

	@SuppressWarnings("restriction")
	GraphicsEnvironment env = GraphicsEnvironment
			.getLocalGraphicsEnvironment();
	@SuppressWarnings("restriction")
	GraphicsDevice device = env.getDefaultScreenDevice();

	Logger logger;


	/**
	 * Setup defaults; setup replaces them from command-line arguments or from the page address
	 * when those are available.
	 */
	boolean enterName = true, pinEntered = false;
	String nameEntry = "";
	int maxTextLen = 10;
	int waitTimer = 0;
	String textPin = "408";
	String serverName = "http://www.games.example/";

	Game gameConnect;

	static String[] args;

	Frame frame;

	/**
	 * Only stores the name returned by Server.getName; setup calls this before any server request.
	 */
	void getServer() {
		serverName = Server.getName(this);
	}

	/**
	 * Builds a fresh Game holder and fills in the player name and pin, then fetches data for that
	 * pin; setupGame calls this every round, so a restart fetches again.
	 */
	public void setup() {
		getServer();

		gameConnect = new Game();

		try {
			// Command-line form: the first argument is the pin and the second the name, and both
			// must be present for either to be used.
			if (args != null && args.length > 1) {
				nameEntry = args[1];
				textPin = args[0];
				pinEntered = true;
			}

			// Splits the decoded page address on ?, = and &, then takes the third token as the
			// name and the fifth as the number; for "page?a=X&b=7" the tokens are page, a, X, b,
			// 7. Any exception, such as fewer than five tokens or no document base when run from
			// main, skips every assignment below, so the earlier values stay.
			URL documentUrl = getDocumentBase();
			String ustring = documentUrl.toString();
			ustring = URLDecoder.decode(ustring, "UTF-8");

			Scanner inpscanner1 = new Scanner(ustring);
			Scanner inpscanner = inpscanner1.useDelimiter("[?=&]");
			String name, number;

			name = inpscanner.next();

			name = inpscanner.next();

			name = inpscanner.next();
			number = inpscanner.next();

			number = inpscanner.next();

			inpscanner.close();
			inpscanner1.close();

			enterName = false;
			nameEntry = name;
			textPin = number;
			pinEntered = true;
		} catch (Exception e) {

		}

		// Category names and the won and lost texts are copied from gameConnect only after this
		// request, so they reflect the server data for textPin.
		gameConnect.getFromServer(textPin, serverName);

		categoryText = gameConnect.pronouns;
		endMessage = gameConnect.wonText;
		endMessageLost = gameConnect.lostText;
	}

	/**
	 * Without a browser the frame has to host the applet and init and start are called by hand;
	 * the frame is packed before init so getSize already reports the preferred size.
	 */
	void mainStartup(int xSize, int ySize) {

		frame = new Frame();
		frame.setUndecorated(true);
		frame.add(this);
		frame.setPreferredSize(new Dimension(xSize, ySize));
		frame.pack();

		init();
		start();

		frame.setVisible(true);
	}

	/**
	 * Stores the arguments for setup and opens a frame as wide as the screen and 48 pixels shorter
	 * than it.
	 */
	public static void main(String[] args) {
		SpaceClient.args = args;

		int xSize = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();
		int ySize = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();


		ySize -= 48;

		SpaceClient app = new SpaceClient();

		app.mainStartup(xSize, ySize);

	}

	public void mouseEntered(java.awt.event.MouseEvent e) {
	}

	/**
	 * A drag is treated like a plain move, so holding the button does not stop the cursor
	 * tracking.
	 */
	public void mouseDragged(java.awt.event.MouseEvent e) {
		mouseMoved(e);
	}

	/**
	 * Arrow keys only set a direction and space fires, all of it only during alien_stay; Escape
	 * stops the loop in any phase.
	 */
	public void keyPressed(java.awt.event.KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_LEFT
				&& game_status == game_status_alien_stay) {

			moveLeft();
		}

		if (e.getKeyCode() == KeyEvent.VK_RIGHT
				&& game_status == game_status_alien_stay) {

			moveRight();
		}

		if (e.getKeyCode() == KeyEvent.VK_SPACE
				&& game_status == game_status_alien_stay) {
			fireBullet();
		}

		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

			stopSpaces();
		}
	}

	/**
	 * Any key release, not only an arrow, clears the direction and stops the ship.
	 */
	public void keyReleased(KeyEvent e) {

		moveShip = 0;

	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Seconds of bonus left for the current word; setAlienOn sets it to bonusTime and updateShip
	 * counts it down, and hitAlien adds five points per remaining second, so a hit with 6 s left
	 * earns 30 extra.
	 */
	double bonus = 0.0;
	final double bonusTime = 10.0; // length of bonus in seconds, after becomes
									// zero
	final double bonusMax = 50.0;

	boolean spacesActive = false;

	boolean spacesVisible = false;

	/**
	 * Records the pointer in playfield coordinates; only the first event snaps the cursor image to
	 * it, after that updateShip glides the cursor towards aimAtX and aimAtY.
	 */
	public synchronized void mouseMoved(java.awt.event.MouseEvent e) {

		mouseLocation.x = (e.getX() * APPWIDTH) / REALAPPWIDTH;
		mouseLocation.y = (e.getY() * APPHEIGHT) / REALAPPHEIGHT;

		// Make cursor follow immediately to start with

		if (!firstSet) {
			cursorAtX = mouseLocation.x - cursorImage.getWidth() / 2;
			cursorAtY = mouseLocation.y - cursorImage.getHeight() / 2;
			firstSet = true;
		}
	}

	boolean firstSet = false;

	/**
	 * Sound numbers are also file names, so SOUND_FIRE loads dirname + "3.wav".
	 */
	final int SOUND_MOVE_1 = 1;
	final int SOUND_MOVE_2 = 2;
	final int SOUND_FIRE = 3;
	final int SOUND_HIT = 4;
	final int SOUND_DIE = 5;

	/**
	 * Loads the numbered wave resource into its own Clip so it can be replayed; exceptions are
	 * printed and the slot may stay empty.
	 */
	public void initSound(int number) {
		try {
			String fileName = dirname + number + ".wav";
			BufferedInputStream myStream = new BufferedInputStream(
					SpaceClient.class.getResourceAsStream(fileName));

			stream[number] = AudioSystem.getAudioInputStream(myStream);

			clip[number] = AudioSystem.getClip();

			clip[number].open(stream[number]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops and rewinds before starting so a sound that is still playing restarts from the
	 * beginning; exceptions, such as an empty slot, are ignored.
	 */
	public void playSound(int number) {




			try {

				clip[number].stop();
				clip[number].setFramePosition(0);
				clip[number].start();
			} catch (Exception e) {
			}

	}



	int correctSpaces = 0;
	String allWords[];
	String newWords[];

	int whichWords = 0;

	/**
	 * Sizes read at construction; init reads them again once the component has its real size and
	 * may enlarge them.
	 */
	int APPWIDTH = getSize().width;
	int APPHEIGHT = getSize().height;

	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;

	Thread appThread = null;

	/**
	 * Offscreen buffer every frame is drawn into before being scaled onto the component; run does
	 * nothing while it is null.
	 */
	Image m_imgOffScr = null;
	Graphics m_gOffScr = null;

	Color m_clrBg = new Color(233, 233, 233);



	private BufferedImage bgImage[] = new BufferedImage[1];

	boolean restart = false;

	/**
	 * Clears the selection and puts the game back into play; drawGame calls this when the restart
	 * flag is set.
	 */
	public void restartNow() {

		selected = -1;
		status = 1;

	}

	/** If false, don't allow reset **/
	boolean resetAllowed = true;
	int[] spaceShuffle;
	String[] spaceWords;

	String answers[][];

	/**
	 * Stores the words and the reset permission and raises the restart flag, which the next
	 * drawGame clears and acts on.
	 */
	public void restartNow(String[] NW, boolean RA) {

		restart = true;
		status = 1;
		newWords = NW;

		spacesActive = true;
		resetAllowed = RA;
	}

	int numSpaces = 0, numPads = 0;

	FontMetrics fontMetrics;
	Font myFont;

	/**
	 * Draws the image scaled to the playfield size, or at its own size when it is smaller in
	 * either dimension, and paints the shore image across the bottom quarter; with h 600 the shore
	 * fills rows 450 to 600.
	 */
	public BufferedImage loadBImage(String fname, BufferedImage shoreImage) {
		Image temp = loadImage(fname);

		int w = APPWIDTH;
		int h = APPHEIGHT;

		if (w > temp.getWidth(null) || h > temp.getHeight(null)) {
			w = temp.getWidth(null);
			h = temp.getHeight(null);
		}

		BufferedImage dest = config.createCompatibleImage(w, h);
		Graphics2D g = dest.createGraphics();

		g.drawImage(temp, 0, 0, w, h, null);

		int sw = shoreImage.getWidth();
		int sh = shoreImage.getHeight();
		g.drawImage(shoreImage, 0, h * 3 / 4, w, h, 0, 0, sw, sh, null);

		return dest;
	}

	/**
	 * Uses the image's own size.
	 */
	public BufferedImage makeColorTransparent(Color color,
			Image oneSpaceimage, String spaceSay) {

		return makeColorTransparent(color, oneSpaceimage, spaceSay,
				oneSpaceimage.getWidth(null), oneSpaceimage.getHeight(null));
	}

	/**
	 * Uses a text band of 32/128 of the height and no vertical offset.
	 */
	public BufferedImage makeColorTransparent(Color color,
			Image oneSpaceimage, String spaceSay, int passx, int passy) {

		return makeColorTransparent(color, oneSpaceimage, spaceSay, passx,
				passy, 32, 0);
	}

	/**
	 * Copies the image scaled into a screen-compatible bitmask image and writes the text centred
	 * on it. The Src composite copies the source alpha as it is instead of blending it, so
	 * transparent pixels stay transparent.
	 */
	public BufferedImage makeColorTransparent(Color color,
			Image oneSpaceimage, String spaceSay, int passx, int passy,
			int offset, int ypos) {
		int aHeight = 0;
		int targetHeight = passy;
		int targetWidth = passx;
		BufferedImage dimg = config.createCompatibleImage(targetWidth,
				targetHeight + aHeight, Transparency.BITMASK);
		// Height allowed for the text: offset 32 on a 128-pixel image gives a 32-pixel band, and
		// the text may use 14/16 of it, 28 pixels.
		int tHeight = (targetHeight * offset) / 128;

		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneSpaceimage, 0, aHeight, targetWidth, targetHeight, null);

		int width = targetWidth;
		int height = tHeight;
		int wordwidth = 1;
		int maxwordwidth = width + 1;

		int wordheight = 0;
		int x = 0, y = 0;

		// Shrink the font until the text fits in the image
		int fontsize = 25;
		// Starting one above the first size tried, each pass shrinks the font by one point until
		// the text is at most 11/16 of the width and 14/16 of the band, stopping at 6 points, the
		// last size drawn. maxwordwidth starts above the limit so at least one pass runs; empty
		// text skips the loop and is drawn at y 0.
		if (spaceSay.length() > 0)
			while ((maxwordwidth > (width * 11) / 16 || wordheight > (height * 14) / 16)
					&& (--fontsize >= 6)) {

				myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
				g.setFont(myFont);
				fontMetrics = g.getFontMetrics();
				wordwidth = fontMetrics.stringWidth(spaceSay);
				wordheight = fontMetrics.getHeight();

				// The baseline sits at (132 + ypos)/256 of the image height plus an eighth of the
				// ascent; with ypos 0 and a height of 128 that is row 66 plus the ascent share.
				int yp = (132 + ypos);
				y = ((yp * targetHeight) / 256)
						+ (fontMetrics.getAscent() / 8);

				maxwordwidth = wordwidth;
			}

		// Centres the text; for empty text wordwidth is still 1, so x is (width - 1) / 2.
		x = (width - wordwidth) / 2;

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(140, 140, 140));
		g.setColor(new Color(100, 100, 54));
		g.setColor(new Color(1, 1, 5));

		g.drawString(spaceSay, x, y);

		g.dispose();

		return dimg;
	}

	/**
	 * Flush image
	 * 
	 * @param img
	 */
	void drop(Image img) {
		if (img != null)
			img.flush();
	}

	int selected = -1;

	int frameIndex;

	/**
	 * Defaults; init recomputes all of these from the playfield size.
	 */
	int bulletWidth = 162;
	int shipWidth = 162;
	int shipHeight = 96;
	int alienWidth = 162;
	int alienHeight = 128;
	int REALAPPWIDTH, REALAPPHEIGHT;

	/**
	 * Returns null for a null image; otherwise copies it unscaled into a bitmask image, keeping
	 * its alpha through the Src composite.
	 */
	public BufferedImage makeTransparent(Color color,
			Image oneSpaceimage) {
		int aHeight = 0;
		if (oneSpaceimage == null)
			return null;

		BufferedImage dimg = config.createCompatibleImage(
				oneSpaceimage.getWidth(null), oneSpaceimage.getHeight(null)
						+ aHeight, Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneSpaceimage, 0, aHeight, null);
		g.dispose();

		return dimg;
	}

	/**
	 * Playfield minimum; a smaller component gets a playfield 5/4 of this size, scaled down again
	 * when drawn.
	 */
	int minwidth = 720;
	int minheight = 410;

	int splashes = 0;
	int smallWidth = 24;

	Image alienSet1Frame1, alienSet1Frame2, alienSet1Highlight, alienSet2Frame1, alienSet2Frame2;
	BufferedImage highlight, mysteryImage[];
	BufferedImage shipImageT, shipImageSmall;
	BufferedImage bulletImage, bulletImage2;

	/**
	 * Sets up the playfield, input, sounds and images, then the first round; the images must be
	 * loaded before setupGame, which draws words onto them.
	 */
	public void init() {

		setBackground(m_clrBg);

		APPWIDTH = getSize().width;
		APPHEIGHT = getSize().height;

		resize(APPWIDTH, APPHEIGHT);
		REALAPPHEIGHT = APPHEIGHT;
		REALAPPWIDTH = APPWIDTH;

		// Keeps the component's aspect ratio when enlarging; a 640x480 window is under 720 wide,
		// so the playfield becomes 900 wide and 900 / 1.333 = 675 high.
		double ratio = APPWIDTH * 1.0 / (APPHEIGHT);

		if (APPWIDTH < minwidth) {
			APPWIDTH = minwidth * 5 / 4;
			APPHEIGHT = (int) (APPWIDTH / ratio);
		}
		if (APPHEIGHT < minheight) {
			APPHEIGHT = minheight * 5 / 4;
			APPWIDTH = (int) (APPHEIGHT * ratio);
		}

		status = 0;

		try {

			// Without the offscreen buffer nothing else is set up and run returns at once.
			m_imgOffScr = config.createCompatibleImage(APPWIDTH, APPHEIGHT);

			m_gOffScr = m_imgOffScr.getGraphics();

		} catch (Exception e) {
			System.out.println("Failed to set up graphics");
			m_imgOffScr = null;
			m_gOffScr = null;
			return;
		}

		m_gOffScr.setColor(m_clrBg);
		m_gOffScr.fillRect(0, 0, APPWIDTH, APPHEIGHT);

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		requestFocus();
		// Asks for keyboard focus again after 1.6 s and then cancels the timer, so key events
		// reach the game even if the first request came too early.
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			public void run() {
				SpaceClient.this.requestFocusInWindow();
				SpaceClient.this.requestFocus();
				timer.cancel();
			}
		}, 1600);

		// ................................................................................

		initSound(SOUND_MOVE_1);
		initSound(SOUND_MOVE_2);
		initSound(SOUND_FIRE);
		initSound(SOUND_HIT);
		initSound(SOUND_DIE);
		allWords = new String[1024];
		allWords[0] = " ";



		// ................................................................................

		Image shore1 = loadImage(dirname + "shore2.png");
		BufferedImage shoreImage = makeTransparent(
				new Color(255, 0, 255), shore1);
		shore1.flush();
		shore1 = null;
		bgImage[0] = loadBImage(dirname + "stars.jpg", shoreImage);
		shoreImage.flush();
		shoreImage = null;

		// Picks a ship width from the playfield size, with both dimensions past each threshold; a
		// 1000x700 playfield passes the first two tests and gets 172.
		shipWidth = 135;
		if (APPWIDTH > 820 && APPHEIGHT > 520)
			shipWidth = 162;
		if (APPWIDTH > 990 && APPHEIGHT > 680)
			shipWidth = 172;
		if (APPWIDTH > 1100 && APPHEIGHT > 840)
			shipWidth = 192;
		if (APPWIDTH > 1299 && APPHEIGHT > 899)
			shipWidth = 212;

		alienWidth = shipWidth;

		// The other sizes keep the proportions of a 162-pixel ship; with a width of 172 that gives
		// a bullet of 16, an alien 135 high, a ship 101 high, and on a 700-high playfield a
		// shipOffset of 87 + 50 = 137.
		bulletWidth = (shipWidth * 16) / 162;
		alienHeight = (shipWidth * 128) / 162;
		shipHeight = (shipWidth * 96) / 162;
		shipOffset = APPHEIGHT / 8 + (shipHeight / 2);

		alienGap = shipWidth;
		alienYGap = (shipWidth * 90) / 162;

		cursorImage = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "click1.png"), "", shipWidth,
				(shipWidth * 2 / 3));

		cursorImage2 = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "click2.png"), "", shipWidth,
				(shipWidth * 2 / 3));

		cursorImage3 = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "click3.png"), "", shipWidth,
				(shipWidth * 2 / 3));

		targetImage = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "target.png"), "", shipWidth,
				(shipWidth * 2 / 3));

		shipImageT = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "invship3.png"), "");

		shipImageSmall = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "invshipsmall.png"), "",
				smallWidth, (smallWidth * 2 / 3));
		alienSet1Frame1 = loadImage(dirname + "in1_1.png");
		alienSet1Frame2 = loadImage(dirname + "in1_2.png");
		alienSet1Highlight = loadImage(dirname + "in1_1hi.png");
		alienSet2Frame1 = loadImage(dirname + "in2t_1.png");
		alienSet2Frame2 = loadImage(dirname + "in2t_2.png");

		// GET FROM SERVER
		setupGame();

		alien[2][1] = alien[2][0];

		// Load explosion frames now apply transparency
		alien[3][0] = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "in_ex1.png"), "");
		alien[3][1] = alien[3][0];
		alien[4][0] = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "in_ex2.png"), "");
		alien[4][1] = alien[4][0];

		// Ship explosion frames drawn by drawGame while shipExplode is 0 or 1.
		explode[0] = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "ins_ex1.png"), "");

		explode[1] = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "ins_ex2.png"), "");

		bulletImage = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "inv_b.png"), "");

		bulletImage2 = makeColorTransparent(new Color(
				255, 0, 255), loadImage(dirname + "inv_b2.png"), "");

		appStarted = false;

	} // init()

	/**
	 * Indexed by alien state and animation frame; states below 2 are drawn from alienBlock
	 * instead, which carries each alien's word.
	 */
	BufferedImage[][] alien = new BufferedImage[6][2];
	BufferedImage[][][] alienBlock;
	BufferedImage[] explode = new BufferedImage[2];

	/**
	 * Stops, rewinds, flushes and closes the clip and closes its stream; exceptions are printed,
	 * so one failing slot does not stop shutDown from clearing the others.
	 */
	public void stopSound(int number) {
		try {

			clip[number].stop();
			clip[number].setFramePosition(0);
			clip[number].flush();

			clip[number].stop();
			clip[number].close();
			if (stream[number] != null)
				stream[number].close();
			stream[number] = null;
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Guards against a second game thread: start only sets appRunning after the first call.
	 */
	boolean appStarted = false;
	public void start() {

		appRunning = true;



		if (!appStarted) {
			appStarted = true;
			appThread = new Thread(this);
			appThread.start();
		}

	} // start()

	/**
	 * Clears appRunning and waits until the loop reports it has left; the loop then calls shutDown
	 * itself.
	 */
	public void stopSpaces() {
		appRunning = false;
		while (stillRunning) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				stop();
			}
		}
	}

	boolean stillRunning = false;
	/**
	 * Stops the loop, waits for it and shuts down; shutDone makes the repeated shutDown calls from
	 * here, the loop's end and destroy harmless.
	 */
	public void stop() {
		appRunning = false;

		while (stillRunning) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				stop();
			}
		}

		shutDown();
	} // stop()

	boolean shutDone = false;

	// stop, the loop's end and destroy all call this; only the first call shuts down.
	synchronized void shutDown() {
		if (shutDone)
			return;
		shutDone = true;

		// Logs the end, waits for the loop, then releases every loaded clip and hides the
		// component. The JavaScript close request needs an applet context; if that call throws,
		// the process exits instead.
		logger.ended();

		appRunning = false;
		while (stillRunning) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				stop();
			}
		}

		for (int i = 0; i < 32; i++) {

			if (clip[i] != null)
				stopSound(i);
			clip[i] = null;

		}

		setVisible(false);

		try {
			getAppletContext().showDocument(new URL("javascript:close();"));
		} catch (Exception e) {
			System.out.println("URL error");
			System.exit(0);
		}
	}

	int loadedCount = 0;

	boolean appRunning = true;

	@SuppressWarnings("restriction")
	GraphicsConfiguration config = device.getDefaultConfiguration();

	/**
	 * Looks up the screen configuration again; init uses config to create compatible images.
	 */
	@SuppressWarnings("restriction")
	public SpaceClient() {
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();

		device = env.getDefaultScreenDevice();
		config = device.getDefaultConfiguration();

	}

	/**
	 * Phases of one shot: start passes straight to wait_on, alienOn moves to alien_on after a
	 * second, the ship gliding in moves it to alien_stay, firing lasts until the bullet hits or
	 * leaves, and alien_off holds while the ship leaves the screen.
	 */
	final int game_status_start = -1;
	final int game_status_wait_on = 0;
	final int game_status_alien_on = 1;
	final int game_status_alien_stay = 2;
	final int game_status_firing = 3;
	final int game_status_alien_off = 4;

	int game_status = game_status_start;

	/**
	 * Ship position as a fraction of the playfield width minus the ship width, so 0 is flush left
	 * and 1 flush right; negative values are off screen to the left.
	 */
	double shipPos = 0.0;

	double shipSpeed = 0.0;
	double shipDirection = 0.0;
	int lives = 1;

	int fireAt = 0;

	/**
	 * Takes one shot from the ship's column. A matching word, or no alien above, starts the
	 * player's bullet; a wrong word makes that alien shoot back, except in the opening turn.
	 */
	void fireBullet() {



		// No shot while the old category label is still fading out after a word change.
		if (shiftTime > 0.0)
			return;

		// Find the alien column the ship is under

		int whichAlien = -1;

		// Each column's centre is alienPos plus i gaps as a fraction; the last column whose left
		// edge, half a gap before that, lies left of the ship wins. With width 1000, gap 162 and
		// alienPos 0 the left edges are -0.097, 0.097, 0.290, so a ship at 0.25 picks column 1.
		for (int i = 0; i < alienColumns; i++) {

			double x = alienPos + (alienGap * i * 1.0)
					/ (APPWIDTH - shipWidth);

			double xc = x - (alienGap * .5) / (APPWIDTH - shipWidth);

			if (xc < shipPos) {
				bulletXPos = x;
				whichAlien = i;
			}
		}

		// The lowest non-empty row is the one facing the ship; exploding aliens (states 3 and 4)
		// still count because only -1 means empty.
		int lowestRow = -1;
		if (whichAlien > -1) {
			for (int i = 0; i < alienRows; i++) {
				if (aliens[whichAlien][i] > -1)
					lowestRow = i;
			}
		}

		fireAt = whichAlien;




		// During the opening turn (menLeft 4) a wrong pick only moves the cursor back to the
		// press, with no shot and no penalty.
		if (lowestRow > -1 && alienAnswers[whichAlien][lowestRow] != currentAnswer) {

			if (menLeft > 3) {
				cursorAtX = click_x - cursorImage.getWidth() / 2;
				cursorAtY = click_y - cursorImage.getHeight() / 2;

				return;
			}

			logger.logMessage("WRONG " + answers[whichAlien][lowestRow]
					+ " is not a " + categoryText[currentAnswer]);

			// The alien's bullet starts at the alien's centre and its height fraction is measured
			// from the top, unlike the player's, which updateBullet and drawGame treat
			// differently.
			bulletStatus = 1;
			// wrong answer: the alien fires back at the ship
			double ypos = (alienYGap * (lowestRow)) + (alienHeight / 2)
					+ alienYOff;
			bulletYPos = ypos / APPHEIGHT;

		} else {

			if (lowestRow > -1)
				logger.logMessage("RIGHT " + answers[whichAlien][lowestRow]
						+ " is a " + categoryText[currentAnswer]);

			// Player bullet starts at the ship's height, measured from the bottom, and directly
			// above the ship.
			bulletYPos = shipHeight * 1.0 / (APPHEIGHT * 1.0);
			bulletXPos = shipPos;
			bulletStatus = 0;
		}

		game_status = game_status_firing;

		playSound(SOUND_FIRE);

	}

	/**
	 * Category index the player must shoot; chooseAnswer and setupGame take it from an alien.
	 */
	int currentAnswer = 0;

	/**
	 * 4 before the first hit, 3 during normal play, 1 when a single alien remains and 0 when none
	 * remain; hitAlien sets it and several speeds and checks depend on it.
	 */
	int menLeft = 4;

	/**
	 * Only acts during play; a loss also sinks the aliens for 12 frames, and a win adds 500 per
	 * remaining life, so 3 lives add 1500.
	 */
	void checkEnd() {

		if (status == 1) {
			if (lives < 1) {

				logger.logMessage("SPACE LOST! Score: " + score);

				alienDownT = 12;
				gameLost = true;
				status++;
				return;
			}

			if (menLeft == 0) {
				logger.logMessage("SPACE WON! Score: " + score);
				gameLost = false;
				score += lives * 500;
				status++;
				return;
			}

		}
	}

	/**
	 * Starts a new word cycle and resets statusTimer, which updateStatus measures the next wait_on
	 * delay with.
	 */
	void alienOn() {
		started = true;
		game_status = game_status_alien_on;
		statusTimer = 0;
		chooseAnswer();
	}

	// Choose a new word from the lowest remaining alien of a random column

	void chooseAnswer() {

		// The first word stays the one setupGame picked until the first hit.
		if (menLeft == 4)
			return;

		// Tries 400 random columns whose top cell is occupied and takes the lowest live alien
		// (state 0 or 1) with nothing live below it. The break leaves only the row loop, so later
		// tries can replace the choice and the last match wins; if none match, currentAnswer keeps
		// its old value.
		for (int i = 0; i < 400; i++) {

			int x = (int) (Math.random() * alienColumns);

			if (aliens[x][0] >= 0)

				for (int y = 0; y < alienRows; y++) {
					if (aliens[x][y] > -1 && aliens[x][y] < 2) {

						if ((y == alienRows - 1) || aliens[x][y + 1] < 0 || aliens[x][y + 1] > 1) {
							currentAnswer = alienAnswers[x][y];

							currentColumn = x;
							break;
						}
					}
				}

		}

	}

	double statusTimer = 0;

	/**
	 * Advances phases by time and ship position; statusTimer is in seconds.
	 */
	void updateStatus(double elapsedTime) {

		statusTimer += elapsedTime / 1000;

		if (game_status == game_status_start)
			game_status = game_status_wait_on;

		if (game_status == game_status_wait_on && statusTimer > 1.0) {
			alienOn();
		}

		// when the alien has started to appear let the ship start moving

		if (game_status == game_status_alien_on && shipPos > 0.05) {

			setAlienOn();
		}

	}

	/**
	 * Each time play opens the bonus countdown restarts at its full length.
	 */
	void setAlienOn() {
		game_status = game_status_alien_stay;
		bonus = bonusTime;
	}

	void moveLeft() {
		moveShip = -1;
	}

	void moveRight() {
		moveShip = 1;
	}

	double targetPos = 0;

	/**
	 * aimAt is where drawGame places the target during the opening turn; cursorAt is where the
	 * cursor image is drawn and glides towards aimAt.
	 */
	int aimAtX = 0, aimAtY = 0, cursorAtX = 0, cursorAtY = 0;
	double cursorSpeed = 800.0;

	/**
	 * Moves the cursor, counts down the bonus and word-change timers, moves the ship for the
	 * current phase and advances the ship explosion.
	 */
	void updateShip(double elapsedTime) {

		if(aimAtX != cursorAtX || aimAtY != cursorAtY){

			double dy =  aimAtY - cursorAtY;
			double dx =  aimAtX - cursorAtX;

			// The cursor moves at most 800 px per second and never overshoots: with a 10 ms step
			// it moves 8 px, or the remaining distance if that is less. The int casts drop
			// fractions toward zero.
			double moveSpeed = (elapsedTime / 1000) * cursorSpeed;

			double moveAmount = Math.min(moveSpeed, Math.sqrt((dx*dx + dy *dy)));

			double angle = Math.atan2(dy, dx);
			double sin = Math.sin(angle);
			double cos = Math.cos(angle);

			int xMove = (int) (cos * moveAmount);
			int yMove = (int) (sin *  moveAmount);

			cursorAtX += xMove;
			cursorAtY += yMove;

		}


		bonus -= elapsedTime / 1000;

		shiftTime -= elapsedTime / 1000;

		if (game_status != game_status_firing) {
			shipSpeed = 1.5;

			if (shipDirection > 0.0)
				shipSpeed = -shipSpeed;

		} else {
			shipSpeed = 0;
		}

		if (game_status != game_status_alien_stay)
			moveShip = 0;

		// Clicks move the ship at 0.7 per second; a held key puts the target only half a step
		// ahead, so with 10 ms steps the ship moves 0.0035 per frame, half the click speed.
		if (game_status == game_status_alien_stay) {
			shipSpeed = .7;

			if (moveShip == 1)
				targetPos = shipPos + (shipSpeed * elapsedTime / 1000) / 2.0;

			if (moveShip == -1)
				targetPos = shipPos - (shipSpeed * elapsedTime / 1000) / 2.0;

			if (targetPos > shipPos) {

				shipPos += shipSpeed * elapsedTime / 1000;

				if (targetPos < shipPos)
					shipPos = targetPos;
			}

			if (targetPos < shipPos) {

				shipPos -= shipSpeed * elapsedTime / 1000;

				if (targetPos > shipPos)
					shipPos = targetPos;
			}

		}

		// No movement after the game has ended, after the last alien has gone, or while the ship
		// is exploding.
		if (status > 1 || menLeft == 0)
			shipSpeed = 0;

		if (shipExplode > -1)
			shipSpeed = 0;

		// While gliding in, the target follows the ship so it does not slide back once play opens.
		if (game_status == game_status_alien_on) {
			shipPos += shipSpeed * elapsedTime / 1000;
			targetPos = shipPos;
		}

		if (game_status == game_status_alien_off) {
			shipPos += shipSpeed * elapsedTime / 1000;
		}

		// Ship explosion frames advance every explodeTimeDefault seconds; explodeTime is shared
		// with the alien explosions. After frame 4 a life is lost and, if any remain, the ship
		// respawns off screen left; with none left shipExplode stays above 4 and the ship is not
		// drawn.
		if (shipExplode > -1 && explodeTime > explodeTimeDefault) {
			shipExplode++;
			explodeTime = 0;
			if (shipExplode > 4) {
				lives--;
				if (lives > 0)
					shipExplode = -1;

				shipPos = -.15;
				shipDirection = 0.0;
				checkEnd();
			}
		}

	}

	int alienDownT = 0;
	int alienDown = 0;
	double alienPos = 0.0;
	double alienSpeed = 0.0;
	double alienFrame = 0.0;
	double alienDirection = 0.0;

	/**
	 * Moves the alien block sideways, bounces it at the edges, animates it and advances the alien
	 * explosions.
	 */
	void updateAlien(double elapsedTime) {

		// After a bounce, and after a loss, the block holds still for 12 frames while alienDown
		// counts up; drawGame zeroes alienDown while status is below 2, so the count only shows as
		// a drop once the game is over.
		if (alienDownT > 0) {
			alienDown++;
			alienDownT--;
			return;
		}

		// 32 px per second expressed as a fraction of the travel width; with a width of 1000 and a
		// gap of 162 that is 32 / 838, about 0.038 per second. The block stays still in the
		// opening turn and speeds up for the last alien and after the game ends.
		int xspace = APPWIDTH - alienGap;
		alienSpeed = 32.0 / xspace;

		if (menLeft == 4)
			alienSpeed = 0;

		if (menLeft == 1)
			alienSpeed *= 2.2;

		// once the game is over the aliens move faster
		if (status > 1)
			alienSpeed *= 2;

		if (alienDirection > 0.0)
			alienSpeed = -alienSpeed;

		// alienFrame cycles once per second, twice as fast for the last alien or after the game
		// ends; drawGame shows frame 1 while it is past 0.5.
		if (menLeft != 4)
			alienFrame += elapsedTime * 1.0 / 1000;

		if (status > 1 || menLeft == 1)
			alienFrame += elapsedTime * 1.0 / 1000;

		if (alienFrame >= 1.0)
			alienFrame -= 1.0;

		alienPos += alienSpeed * elapsedTime / 1000;

		double maxX = APPWIDTH - alienWidth * 1.0;

		int maxC = alienColumns - 1, minC = 0;

		// find leftmost and rightmost column with men in

		if (aliens != null) {

			// Bounds come from the leftmost and rightmost occupied columns, so the block can slide
			// further as outer columns are cleared.
			maxC = 0;
			minC = alienColumns;
			for (int x = 0; x < alienColumns; x++) {

				for (int y = 0; y < alienRows; y++) {
					if (aliens[x][y] > -1) {
						if (x > maxC)
							maxC = x;
						if (x < minC)
							minC = x;
					}
				}
			}
		}

		// maxC becomes a count of columns up to and including the rightmost occupied one; with all
		// five occupied, width 1000 and gap 162 the right bound is (1000 - 810) / 838, about
		// 0.227.
		maxC++;

		// A negative left bound lets empty left columns pass off screen until the first occupied
		// column touches the left edge.
		double minX = 0 - (alienGap * minC * 1.0) / ((APPWIDTH - alienGap) * 1.0);
		maxX = (APPWIDTH - (alienGap * maxC * 1.0)) / maxX;

		if (alienPos > maxX) {
			alienPos = maxX;
			alienDirection = 1.0;
			alienDownT = 12;
		}

		if (alienPos < minX) {
			alienPos = minX;
			alienDirection = 0.0;
			alienDownT = 12;
		}

		explodeTime += elapsedTime / 1000;

		if (aliens != null)
			for (int x = 0; x < alienColumns; x++)
				for (int y = 0; y < alienRows; y++) {

					// Each alien explosion steps 3 to 4 and then to empty, one step per
					// explodeTimeDefault; state 4 is checked first so one cell cannot take both
					// steps in the same pass.
					if (explodeTime > explodeTimeDefault) {
						if (aliens[x][y] == 4) {
							aliens[x][y] = -1;
							checkEnd();
						}
						if (aliens[x][y] == 3) {
							aliens[x][y] = 4;
							explodeTime = 0;
						}

					}

				}

	}

	double explodeTimeDefault = .15;

	final double wordOnSpeed = 1.5;
	double mysteryPos = -0.25;

	double mysterySpeed = 0.0;
	double mysteryDirection = 0.0;

	/**
	 * Slides the mystery position and, in alien_off, ends the cycle once the ship has left past
	 * 1.2 or its explosion reaches frame 3, returning the ship to the left start and the phase to
	 * wait_on.
	 */
	void updateMystery(double elapsedTime) {

		if (status > 1) {
			return;
		}

		mysteryPos += mysterySpeed * elapsedTime / 1000;

		mysterySpeed = 0.0;

		if (game_status == game_status_alien_on) {

			if (mysteryPos > 0.5) {

				mysteryPos = 0.5;
				mysterySpeed = 0;

			} else
				mysterySpeed = wordOnSpeed;

		}

		if (game_status == game_status_alien_off) {

			if (shipPos > 1.2 || shipExplode > 2) {
				mysteryPos = -0.5;
				mysterySpeed = 0;
				game_status = game_status_wait_on;

				shipPos = -.25; // ship start position

			} else
				mysterySpeed = wordOnSpeed;
		}

	}

	double explodeTime = 0.0;
	/**
	 * Bullet height as a fraction of the playfield; -0.25 keeps it off screen. Player bullets
	 * measure from the bottom and alien bullets from the top.
	 */
	double bulletYPos = -0.25;
	double bulletXPos = -0.25;
	double bulletSpeed = 0.0;
	double bulletDirection = 0.0;
	int bulletStatus = 0;

	/**
	 * The ship's top edge is drawn at the playfield height minus this value.
	 */
	int shipOffset = 150;
	int alienGap = 160;
	int alienYGap = 90;
	/**
	 * Fixed at 22 from the initial gap of 90, even after init changes alienYGap.
	 */
	final int alienYOff = alienYGap / 4;

	/**
	 * Scores the hit, starts the alien's explosion and sets menLeft. The hit cell is emptied
	 * before the count so it is not included, then marked state 3.
	 */
	void hitAlien(int x, int y) {

		explodeTime = 0;
		game_status = game_status_alien_off;
		aliens[x][y] = -1;
		score += 100;

		if (bonus > 0)
			score += (int) (5 * bonus);

		int firstRow = 0, secondRow = 0;

		// Shots always take a column's lowest alien, so a column's top row empties last and rows 0
		// and 1 are enough to detect one or no aliens left.
		for (int i = 0; i < alienColumns; i++) {

			if (aliens[i][0] > -1)
				firstRow++;
			if (aliens[i][1] > -1)
				secondRow++;
		}

		aliens[x][y] = 3;
		menLeft = 3;

		if (firstRow == 1 && secondRow == 0) {

			menLeft = 1;

		}

		if (firstRow == 0 && secondRow == 0) {

			menLeft = 0;
		}

	}

	/**
	 * shiftFrame holds the previous category label, which drawGame fades out over shiftTimer
	 * seconds.
	 */
	int shiftFrame = 0;
	double shiftTime = 0;
	final double shiftTimer = 0.35;

	/**
	 * Keeps the old label for the fade, picks the next word through alienOn and starts the fade
	 * timer, during which fireBullet refuses to shoot.
	 */
	void change_word() {

		shiftFrame = currentAnswer;
		alienOn();
		shiftTime = shiftTimer;
		
	}

	/**
	 * Moves the bullet in flight and resolves a hit on the ship or on an alien; outside the firing
	 * phase the bullet is parked off screen.
	 */
	void updateBullet(double elapsedTime) {

		if (game_status != game_status_firing) {
			bulletYPos = -0.25;
			bulletSpeed = 0;
			return;
		}

		if (bulletYPos < 0)
			bulletYPos = 0;

		// The bullet moves 1.15 per second; the first frame of a shot still has speed 0.
		bulletYPos += bulletSpeed * elapsedTime / 1000;

		// The bullet has left the playfield: a miss or a finished alien shot. alienOn inside
		// change_word and then setAlienOn overwrite the phase written here, so play resumes in
		// alien_stay with a new word.
		if (bulletYPos > 1.1) {
			bulletYPos = 1.1;
			bulletSpeed = 0;
			game_status = game_status_alien_off;

			if (menLeft == 1)
				game_status = game_status_alien_on; // alien can still fight
													// after wrong fire

			change_word();

			setAlienOn();

		} else
			bulletSpeed = 1.15;

		if (bulletStatus == 1) {

			// An alien bullet hits once it passes a quarter of the way down the ship: with a
			// height of 700, a shipOffset of 137 and a shipHeight of 101 that is (700 - 137 + 25)
			// / 700, about 0.84.
			double yTarget = (APPHEIGHT - (shipOffset) + (shipHeight * 1 / 4 * 1.0)) / (APPHEIGHT);

			if (bulletYPos > yTarget) {

				// Width of the ship as a fraction of the screen
				double shipX = (shipWidth * 1.0) / (APPWIDTH * 1.0);

				// Horizontally the hit zone is one ship width centred on shipPos; after a hit the
				// bullet jumps to 1.1 so the next frame ends the shot.
				if (bulletXPos > shipPos - shipX / 2.0 && bulletXPos < shipPos + shipX / 2.0) {

					shipExplode = 0;
					game_status = game_status_alien_off;

					playSound(SOUND_DIE);

					explodeTime = 0;

					if (menLeft == 1)
						game_status = game_status_alien_on; // alien can still
															// fight after you
															// get hit

					bulletYPos = 1.1;

				}
			}
		}

		if (bulletStatus == 0) {

			// Find the alien column the bullet is under

			int whichAlien = 0;

			// Same column test as fireBullet, but from the bullet's x; column 0 is the default
			// when none qualifies.
			for (int i = 0; i < alienColumns; i++) {

				double x = alienPos + (alienGap * i * 1.0) / (APPWIDTH - shipWidth);
				double xc = x - (alienGap * .5) / (APPWIDTH - shipWidth);

				if (xc < bulletXPos) 
					whichAlien = i;
				
			}

			int lowestRow = -1;
			for (int i = 0; i < alienRows; i++) {
				if (aliens[whichAlien][i] > -1)
					lowestRow = i;
			}

			// Height of the lowest alien's middle, measured from the bottom; with lowestRow 3, a
			// gap of 95, offset 22 and a height of 700 it is 1 - 354.5 / 700, about 0.49.
			double ypos = (alienYGap * (lowestRow)) + (alienYGap * 2.0 / 4.0) + alienYOff;
			ypos = 1.0 - (ypos / APPHEIGHT);

			// With one alien left, the row 0 alien in the bullet's column is the target.
			if (menLeft == 1) {
				fireAt = whichAlien;
				lowestRow = 0;
			}

			// A bullet at a wrong-category alien passes through and is handled as a miss when it
			// leaves the top.
			if (lowestRow > -1 && alienAnswers[whichAlien][lowestRow] == currentAnswer) {


				// The vertical window runs from a quarter gap below the alien's middle to 1.25
				// gaps above it, and horizontally the window is 1.1 alien widths wide.
				if (bulletYPos > ypos - (alienYGap * 0.25 / APPHEIGHT) && bulletYPos < ypos + (alienYGap * 1.25 / APPHEIGHT)) {



					double hitWidth = (alienWidth * 1.1) / ((APPWIDTH - alienWidth) * 1.0);

					double xapos = alienPos + (alienGap * whichAlien * 1.0) / (APPWIDTH - shipWidth);

					if (bulletXPos > xapos - hitWidth / 2.0 && bulletXPos < xapos + hitWidth / 2.0) {

						hitAlien(whichAlien, lowestRow);

						playSound(SOUND_HIT);

						change_word(); // clear our old word and answer


						setAlienOn();
					}
				}
			}
		}

	}

	/**
	 * Paints without clearing first; paintApp covers the whole component with the scaled buffer
	 * anyway.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * The game loop: step, draw, then pause about 10 ms, until appRunning is cleared. stillRunning
	 * is what stop, stopSpaces and shutDown wait on.
	 */
	public void run() {

		if (m_gOffScr == null)
			return;

		Graphics g = getGraphics();

		while (appRunning) {

			stillRunning = true;

			updateApp();

			paintApp(g);

			try {
				Thread.sleep(10);

			} catch (InterruptedException e) {
				stop();
			}

		}

		stillRunning = false;

		shutDown();

	}

	int loops = 1;
	double totalTime = 0;

	/**
	 * frameIndex counts 30 ms units of total time. Ship updates first, so its explosion uses the
	 * explodeTime that updateAlien advanced on the frame before.
	 */
	public void update(double elapsedTime) {

		totalTime += elapsedTime;

		frameIndex = (int) (totalTime / 30);
		updateShip(elapsedTime);
		updateAlien(elapsedTime);
		updateMystery(elapsedTime);
		updateBullet(elapsedTime);
		updateStatus(elapsedTime);

	}

	/**
	 * Retries every 310 ms until loadImage returns an image, so it blocks for as long as the image
	 * cannot be read.
	 */
	public Image loadImageSync(String filename) {
		Image image = loadImage(filename);

		while (image == null) {

			try {
				Thread.sleep(310);
			} catch (InterruptedException e) {
			}

			image = loadImage(filename);

		}
		return image;
	}

	/**
	 * Reads a classpath resource; an IOException is printed and null returned, and ImageIO also
	 * returns null when no reader handles the format.
	 */
	public static BufferedImage loadImage(String filename) {
		BufferedImage image = null;

		try {
			image = ImageIO.read(SpaceClient.class.getResourceAsStream(filename));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Draws the frame into the offscreen buffer, then scales the whole buffer onto the component
	 * at its real size.
	 */
	void paintApp(Graphics g) {

		Graphics graphs = m_imgOffScr.getGraphics();

		// Seeds placeholder words and sets the restart flag if play has not been set up yet.
		if (status == 0) {
			allWords[0] = "Spelling test here";
			allWords[1] = "word";

			restartNow(allWords, false); // can't reset

			status = 1;
		}

		if (status == 1 || status == 2) {
			drawGame(graphs);
		}

		// Above status 2 every frame also sleeps 310 ms, slowing the loop.
		if (status > 1) {
			if (status > 2) {
				try {
					Thread.sleep(310);
				} catch (InterruptedException e) {
					stop();

				}
			}

		}

		g.drawImage(m_imgOffScr, 0, 0, REALAPPWIDTH, REALAPPHEIGHT, this);

	}

	MyTimer averageTimer = new MyTimer();

	double currentTime = System.currentTimeMillis();

	/**
	 * Runs a pending restart, then measures the wall-clock step in milliseconds and passes
	 * averageTimer's result on as the step for all updates.
	 */
	void updateApp() {

		if (status < 0) {
			// Reset status, pick up any updates from the server
			setupGame();
		}

		double newTime = System.currentTimeMillis();
		double dt = newTime - currentTime;
		currentTime = newTime;

		double lt = averageTimer.updateAverage(dt);

		update(lt);
	}

	String testAnswers[][] = {
			{ "apple", "pear", "grape", "banana" }, 
			{ "cup", "saucer", "plate", "bowl" },
			{ "pen", "pencil", "ruler", "rubber" }, 
			{ "bedroom", "bathroom", "kitchen", "lounge" },
			{ "socks", "shirt", "skirt", "vest" } };

	String testCat[] = { "Fruit", "Crockery", "Stationery", "Room", "Clothing" };

	/**
	 * 0 and 1 are live aliens drawn with their word, 3 and 4 explosion frames, -1 empty; each
	 * column has one extra cell set to -1 after the last row.
	 */
	int aliens[][]; // Holds alien state per column and row, -1 if none
	int alienAnswers[][]; // Holds answer numbers for aliens
	int alienColumns = 5, alienRows = 4;
	String categoryText[];

	int numCategories;

	int score = 0;

	int unusedY;

	/**
	 * Starts a round: fetches data through setup, resets ship, aliens, lives and score, deals
	 * words into the grid and draws the word and label images.
	 */
	void setupGame() {

		alienFrame = 0;
		lastFrame = 0;

		setup();

		lives = 5;
		game_status = game_status_start;
		shipPos = -.3;
		alienPos = 0.0;
		shipExplode = -1;

		menLeft = 4; // all alive

		score = 0;

		int co = 0;

		String localAnswers[][] = gameConnect.answers;

		int count = 0;

		String answerBuffer[] = new String[1024];
		int answerNumberBuffer[] = new int[1024];

		// Collects every non-blank word, and the inner index of a word is its category number, so
		// localAnswers[2][1] is a word of category 1.
		for (int x = 0; x < localAnswers.length; x++)
			for (int y = 0; y < localAnswers[x].length; y++) {

				if (localAnswers[x][y] != null && localAnswers[x][y].trim().length() > 0) {

					answerBuffer[count] = localAnswers[x][y];
					answerNumberBuffer[count] = y;
					count++;

				}

			}

		// Shuffle answerBuffer array

		for (int i = 0; i < 200; i++) {

			int randA = (int) (Math.random() * count);
			int randB = (int) (Math.random() * count);

			int tempNumber = answerNumberBuffer[randA];

			String tempWord = answerBuffer[randA];

			answerBuffer[randA] = answerBuffer[randB];
			answerNumberBuffer[randA] = answerNumberBuffer[randB];

			answerBuffer[randB] = tempWord;
			answerNumberBuffer[randB] = tempNumber;

		}


		alienColumns = 5;
		alienRows = 4;

		answers = new String[alienColumns][alienRows];
		aliens = new int[alienColumns][alienRows + 1];
		alienAnswers = new int[alienColumns][alienRows];

		// randomly populate the aliens

		co = 0;

		// Deals the 20 cells in order and reshuffles whenever the words run out; with 12 words,
		// cells 12 to 19 take the first 8 of the new order.
		for (int x = 0; x < alienColumns; x++)
			for (int y = 0; y < alienRows; y++) {


				answers[x][y] = answerBuffer[co];
				alienAnswers[x][y] = answerNumberBuffer[co];
				co++;

				if (co >= count) {

					co = 0;

					// Reshuffle word order if necessary
					for (int i = 0; i < 200; i++) {

						int randA = (int) (Math.random() * count);
						int randB = (int) (Math.random() * count);

						int tempNumber = answerNumberBuffer[randA];

						String tempWord = answerBuffer[randA];

						answerBuffer[randA] = answerBuffer[randB];
						answerNumberBuffer[randA] = answerNumberBuffer[randB];

						answerBuffer[randB] = tempWord;
						answerNumberBuffer[randB] = tempNumber;

					}

				}

				aliens[x][y] = 0; // field open
				aliens[x][alienRows] = -1; // marks end of line

			}

		numCategories = categoryText.length;
		// The first target is the bottom alien of the middle column, the one the highlight image
		// is drawn for.
		int xp = alienColumns / 2, yp = alienRows - 1;

		// Choose initial alien

		currentAnswer = alienAnswers[xp][yp];
		currentColumn = xp;

		alienBlock = new BufferedImage[alienColumns][alienRows][2];

		highlight = makeColorTransparent(new Color(255, 0, 255),
				alienSet1Highlight, answers[xp][yp], alienWidth, alienHeight);

		mysteryImage = new BufferedImage[numCategories];

		// One ship image per category with that category's name written on it; drawGame picks the
		// image by currentAnswer.
		for (int i = 0; i < numCategories; i++)
			mysteryImage[i] = makeColorTransparent(new Color(255, 0, 255), shipImageT, categoryText[i],
					shipWidth, shipHeight, 48, 50);

		for (int x = 0; x < alienColumns; x++) {

			for (int y = 0; y < alienRows; y++) {

				if (alienBlock[x][y][0] != null)
					alienBlock[x][y][0].flush();

				if (alienBlock[x][y][1] != null)
					alienBlock[x][y][1].flush();

				// Odd rows use the first alien set and even rows the second, both frames per cell
				// carrying the cell's word.
				if ((y & 1) > 0) {
					alienBlock[x][y][0] = makeColorTransparent(new Color(255, 0, 255), alienSet1Frame1,
							answers[x][y], alienWidth, alienHeight);

					alienBlock[x][y][1] = makeColorTransparent(new Color(255, 0, 255), alienSet1Frame2,
							answers[x][y], alienWidth, alienHeight);

				} else {
					alienBlock[x][y][0] = makeColorTransparent(new Color(255, 0, 255), alienSet2Frame1,
							answers[x][y], alienWidth, alienHeight);

					alienBlock[x][y][1] = makeColorTransparent(new Color(255, 0, 255), alienSet2Frame2,
							answers[x][y], alienWidth, alienHeight);
				}

			}

		}

		status = 1;
		started = true;

		// A new Logger is created for every round with the current pin, name and server.
		logger = new Logger(textPin, nameEntry, serverName);
		logger.logMessage("SPACE START!");

	}

	public void destroy() {
		shutDown();
	} // destroy()

	/**
	 * The first line is kept as the end message, later lines longer than two characters become
	 * words, and one more slot is set after the last word; a list longer than the array throws.
	 */
	void getData(BufferedReader br) throws IOException {

		allWords = new String[255];

		String line = br.readLine();

		endMessage = line;

		line = br.readLine();

		int wordpos = 0;

		while (line != null) {
			if (line.length() > 2)
				allWords[wordpos++] = line;

			line = br.readLine();
		}

		allWords[wordpos++] = line;

	}

	@Override
	public void mouseReleased(MouseEvent e) {


	}

	/**
	 * Retries every two seconds until a fetch succeeds, so it can block without end.
	 */
	boolean getFromServer(String fileNumber) {

		while (!getFromServerRetry(fileNumber)) {
			try { Thread.sleep(2010); } catch (InterruptedException e1) {}
		}



		return true;
	}

	/**
	 * The first line must name this game type, or the fetch counts as failed; caching is turned
	 * off so each try reads fresh data, and any exception also counts as a failure.
	 */
	boolean getFromServerRetry(String fileNumber) {


		try {
			URL url = new URL("http://www.games.example/gamedata/" + fileNumber + "data" + ".txt");

			URLConnection urlConn = url.openConnection();

			urlConn.setDoInput(true);
			// Don't use a cached version of URL connection.
			urlConn.setUseCaches(false);

			InputStreamReader dis = new InputStreamReader(urlConn.getInputStream(), "ISO-8859-1");

			BufferedReader bufferedReader = new BufferedReader(dis);

			String gameType = bufferedReader.readLine();

			if (!gameType.equals("SpaceClient")) {

				dis.close();

				return false;
			}

			getData(bufferedReader);

			dis.close();



		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return true;

	}

	int shipExplode = -1;
	int lastFrame = 0;
	int currentColumn;
	BufferedImage cursorImage, cursorImage2, cursorImage3, targetImage;

	/**
	 * Draws background, bullet, aliens, the opening-turn target and cursor, ship or explosion,
	 * lives, end message and score into g.
	 */
	public void drawGame(Graphics g) {

		g.drawImage(bgImage[0], 0, 0, APPWIDTH, APPHEIGHT, null);

		if (restart) {
			restart = false;
			selected = -1;
			restartNow();
		}

		Graphics2D g2 = (Graphics2D) g;

		double multi = 1.0;

		int downMove = (int) (5 * multi);
		// A player bullet is drawn at (1 - bulletYPos) of the height; an alien bullet is drawn at
		// APPHEIGHT - posY, which is bulletYPos of the height from the top.
		int posY = (int) (APPHEIGHT - APPHEIGHT * bulletYPos);
		int posX = (int) ((APPWIDTH - shipWidth) * bulletXPos);

		posX += shipWidth / 2;
		posX -= (bulletWidth + 3) * multi; // Some silly adjustment to make
												// bullet, ship, alien explosion
												// line up

		if (bulletStatus > 0)
			g.drawImage(bulletImage2, posX, APPHEIGHT - posY, null);
		else
			g.drawImage(bulletImage, posX, posY, null);

		int xgap = alienGap, ygap = alienYGap;
		int frame = 0;

		if (alienFrame > .5)
			frame = 1;

		// The march sound alternates with the animation frame while aliens remain, and after the
		// game only until the sinking block has left the screen.
		if (menLeft > 0 && (status == 1 || alienDown * downMove < APPHEIGHT)) {
			if (frame != lastFrame) {
				if (frame == 0)
					playSound(SOUND_MOVE_1);
				else
					playSound(SOUND_MOVE_2);
			}
		}

		lastFrame = frame;

		posX = (int) ((APPWIDTH - alienWidth) * alienPos);

		if (status < 2)
			alienDown = 0;

		// Draw the alien

		for (int x = 0; x < alienColumns; x++) {

			for (int y = 0; y < alienRows; y++) {

				int type = aliens[x][y];

				if (type > -1) {
					int xp = x * xgap + posX;

					int xo = 0;
					int yo = alienDown * downMove;
					// Explosion images are offset from the alien's cell by amounts given for a
					// 162-pixel ship and scaled to the current ship width.
					if (type == 3) {
						xo = 64;
						yo = 49;
					}
					if (type == 4) {
						xo = 56;
						yo = 41;
					}

					xo = (xo * shipWidth) / 162;
					yo = (yo * shipWidth) / 162;

					if (type < 2)
						g.drawImage(alienBlock[x][y][frame], xp + xo, ygap * y + alienYOff + yo, null);
					else
						g.drawImage(alien[type][frame], xp + xo, ygap * y + alienYOff + yo, null);

				}

			}

		}

		// Opening turn only: the target shows which alien to shoot and rises from the ship's
		// height to that alien as the ship moves under it.
		if (menLeft == 4) {

			// Move the target to the currently hovering alien

			int xp = currentColumn * xgap + posX;
			int shipX = (int) ((APPWIDTH - shipWidth) * shipPos);
			int yp = APPHEIGHT - shipOffset;
			int yp2 = ygap * (alienRows) - ygap + alienYOff;
			float fadeup = 0;

			// ratio is (distance / shipWidth - 0.3) * 2 clamped to 0..1, so within 0.3 ship widths
			// the target sits on the alien and from 0.8 widths it sits at the ship row.
			int diff = Math.abs(shipX - xp);
			float ratio = (float) (diff / (shipWidth * 1.0));
			ratio -= .3;
			if (ratio < 0)
				ratio = 0;
			ratio *= 2;
			if (ratio > 1)
				ratio = 1;

			fadeup = 1.0f - ratio;

			yp = (int) (yp - (yp - yp2) * fadeup);

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

			if (shipPos >= 0)
				g2.drawImage(highlight, xp,  yp2, null);

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f));

			g2.drawImage(targetImage, xp, yp, null);

			aimAtX = xp;
			aimAtY = yp;

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

			xp = cursorAtX;
			yp = cursorAtY;
			BufferedImage useCursor = cursorImage;
			// While the cursor rests on the target it cycles through its three images each second
			// by the clock time; while gliding it shows the first image.
			if(currentTime % 1000 > 800){
				useCursor = cursorImage3;
			} else if(currentTime % 1000 > 600){
				useCursor = cursorImage2;
			}
			if(cursorAtX != aimAtX || cursorAtY != aimAtY){
				useCursor = cursorImage;
			}
			g2.drawImage(useCursor, xp, yp, null);


			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		}

		posX = (int) ((APPWIDTH - alienWidth) * mysteryPos);
		posX = (int) ((APPWIDTH - shipWidth) * shipPos);

		// The ship image carries the current category name; during a word change the old label is
		// drawn over it with alpha shiftTime / shiftTimer, fading from 1 to 0.
		BufferedImage shipImageUse = mysteryImage[currentAnswer];

		if (shipExplode < 0) {

			g.drawImage(shipImageUse, posX, APPHEIGHT - shipOffset, null);

			if (shiftTime > 0) {
				float fadeout = (float) (shiftTime / shiftTimer);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeout));
				g2.drawImage(mysteryImage[shiftFrame], posX,  APPHEIGHT - shipOffset, null);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

			}
		}

		else {

			// Explosion offsets are given for a 162-pixel ship, 16 is taken from both, and they
			// are scaled; frames 2 and above draw nothing.
			int xo = 76;
			int yo = 41;

			if (shipExplode == 0) {
				xo = 84;
				yo = 49;
			}

			xo -= 16;
			yo -=16;

			xo = (xo * shipWidth) / 162;
			yo = (yo * shipWidth) / 162;

			if (shipExplode < 2)
				g.drawImage(explode[shipExplode], posX + xo, APPHEIGHT - shipOffset + yo, null);

		}

		// Remaining lives as small ships along the top, 1.25 icon widths apart, 30 px for the
		// 24-pixel icon.
		for (int i = 0; i < lives; i++)
			g.drawImage(shipImageSmall, (i * smallWidth * 5) / 4, 0, null);

		// DRAW Status Information //////////////////////////////////////////////////////////////////

		if (status == 2) {
			drawWon();
		}

		drawScore();

	}

	boolean gameLost = false;
	String endMessage = "You Won!";
	String endMessageLost = "You Lost";

	/**
	 * Draws the score straight into the offscreen buffer 100 px from the right edge, after the
	 * rest of the frame.
	 */
	void drawScore() {

		Font myFont = new Font("Comic Sans MS", Font.PLAIN, 22);
		Graphics2D m_gOffScr2d = (Graphics2D) m_imgOffScr.getGraphics();
		int x = APPWIDTH - 100, y = 22;

		m_gOffScr2d.setFont(myFont);
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		String message = "" + score;
		m_gOffScr2d.setColor(new Color(220, 220, 220));
		m_gOffScr2d.drawString(message, x, y);

	}

	// Draw the end-of-game message, won or lost
	void drawWon() {

		// Counts the frames the end message has been shown.
		waitTimer++;

			Font myFont = new Font("Comic Sans MS", Font.PLAIN, 46);
			Graphics2D m_gOffScr2d = (Graphics2D) m_imgOffScr.getGraphics();
			int x = 102, y = 72;

			m_gOffScr2d.setFont(myFont);
			m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			m_gOffScr2d.setColor(new Color(180, 50, 28));

			String message = endMessage;
			if (gameLost)
				message = endMessageLost;
			m_gOffScr2d.setColor(new Color(220, 220, 220));
			m_gOffScr2d.drawString(message, x, y);

	}

	/**
	 * Held key direction: -1 left, 1 right, 0 none; updateShip clears it outside alien_stay.
	 */
	int moveShip = 0;

	private Point mouseLocation = new Point();

	/**
	 * 0 before the first setup, 1 playing, 2 game over with the message shown, -1 restart
	 * requested by a press.
	 */
	int status = 0;



}
