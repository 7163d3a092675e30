/*
 * Runs a two-board battleship game, as an applet or a full-screen window, in which a shot only
 * lands if the player types the answer string stored for the chosen cell, whose row label comes
 * from verbs and column label from pronouns. The one thread started by start() runs run():
 * updateApp measures the frame time and handles the last click, update advances a state machine
 * keyed on the int status, and paintApp draws the matching screens into an off-screen buffer that
 * is then scaled to the window. Game data is read from a text file on the server. Two-player mode
 * exchanges ship layouts, targets and answer results as string arrays through gameConnection,
 * while solo mode plays against random computer fire.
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
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.ImageIcon;
import javax.swing.JApplet;

/**
 * Every phase hangs on status: -1 name and PIN entry plus the data fetch, 12 choosing one or two
 * players, 11 connecting, 0 placing boats, 1 scrolling to the aim board, 2 aiming and typing, 3
 * scrolling back after an answer, 4 the opponent's shot, 5 scrolling back to aiming, 13 the first
 * slide when the opponent goes first, 6 lost, 7 won, 8 waiting for a click to play again.
 */
public class ShipClient extends JApplet implements Runnable,MouseListener, MouseMotionListener,KeyListener, Sendable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * In solo mode a computer shot counts only when Math.random() is at most this value, so about
	 * 85% of its shots land on the chosen cell, and the rest play the wrong-answer sound instead.
	 */
	double difficulty=0.85;
	
	Color textColour=new Color(35,21,15);
	Color textEntryColour=new Color(55,41,15);
	Color shadowColour=new Color(146,146,146);

	BufferedImage onePlayer;
	BufferedImage twoPlayer;

	/**
	 * These sit above the play phases 0 to 8. connectStatus also returns 11 when there is no
	 * connection, and processConnecting treats any value above 10 as ready to start.
	 */
	final int statusType_connecting = 11;
	final int statusType_choose = 12;
	final int statusType_second = 13;

	
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		mouseIn=false;
	}
	
	/**
	 * started becomes true once newGame has loaded the game data, and setupUpdate sets it again.
	 */
	public boolean checkActive()
	{return started;}
	boolean started=false;
	
	int arity=6;
	/**
	 * Game-data number: the file fetched is serverName + "gamedata/" + fileNumber + "data.txt".
	 * new_init, the PIN entry, newGame and the command-line arguments can all replace it.
	 */
	String fileNumber="302";
	
	Frame frame;

	/**
	 * The width and height passed in are replaced by getSize(), so this re-applies the current
	 * size. That size is then recorded as REALAPPWIDTH and REALAPPHEIGHT, the window size that
	 * paintApp stretches the buffer to and that the mouse handlers scale by.
	 */
	public void setSize(int width, int height)
	{
		width=getSize().width;
		height=getSize().height;
		super.setSize(width,height);
		
		REALAPPWIDTH=width;
		REALAPPHEIGHT=height;
		
		validate();
	}
	
	public ShipClient() {
	}

	/**
	 * main passes null here, and new_init later turns a null fileNumber into "102".
	 */
	public ShipClient(String start) {
		fileNumber = start;
	}



	boolean appMode=false;
	static String args[];

	/**
	 * Window mode. init() is empty, so the thread launched by start() does all set-up through
	 * initApp. Packing the frame first gives the applet a size before new_init reads getSize() on
	 * that thread.
	 */
	void mainStartup(int xSize, int ySize) {
		
		appMode=true;
		frame = new Frame();
		frame.add(this);
		frame.setPreferredSize(new Dimension(xSize,ySize));
		frame.pack();
		init();
		start();frame.pack();
		frame.setVisible(true);
		

		
	}



	/**
	 * The window covers the screen less 48 pixels of height. When argv has at least two entries,
	 * newGame takes the game number from argv[0] and the player name from argv[1] and skips PIN
	 * entry.
	 */
	public static void main(String argv[]) {
		args = argv;
		int xSize = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();
		int ySize = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();
		ySize -= 48;
		
		ShipClient bs = new ShipClient(null);
		bs.mainStartup(xSize, ySize);
	}

	boolean mouseIn=true;
	/**
	 * Focus is requested so that typed keys reach keyTyped. Setting mouseIn also ends the extra
	 * 110 ms sleep that run adds while the pointer is outside.
	 */
	public void mouseEntered(MouseEvent e) {
		requestFocus();
		requestFocusInWindow();
		mouseIn=true;
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public void keyPressed(KeyEvent e) {
		// Escape ends the whole JVM through stopGame, and only in window mode; inside an applet it
		// is ignored.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) if (appMode) {
			stopGame();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Typed characters go to name or PIN entry while status is -1, and to the answer box while
	 * aiming (status 2).
	 */
	public void keyTyped(KeyEvent e) {

		if (status == -1)
			enterNum(e.getKeyChar());
		if (status == 2)
			enterChar(e.getKeyChar());
	}

	/**
	 * The buffer is APPWIDTH by APPHEIGHT but is shown stretched to REALAPPWIDTH by REALAPPHEIGHT,
	 * so window pixels are scaled to buffer units. With a 1000-wide buffer shown 800 wide, x 400
	 * maps to 500.
	 */
	public synchronized void mouseMoved(MouseEvent e) {
		// set the mouse Position data to the current mouse position
		mouseLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
		mouseLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
	}

	/**
	 * The sound number is used directly as the array index. new_init loads numbers 1 to 8.
	 */
	final int MAXSOUNDS = 32;

	AudioInputStream stream[] = new AudioInputStream[MAXSOUNDS];
	AudioFormat format[] = new AudioFormat[MAXSOUNDS];
	DataLine.Info info[] = new DataLine.Info[MAXSOUNDS];
	Clip clip[] = new Clip[MAXSOUNDS];
	String dirname = "/files/";

	
	/**
	 * Loads /files/<number>.wav from the class path into an opened Clip. Any failure is swallowed
	 * and leaves clip[number] null, and playSound's own catch then makes that sound silent.
	 */
	public void initSound(int number) {
		try {
			String fileName = dirname + number + ".wav";
			
			BufferedInputStream myStream = new BufferedInputStream(
					getClass().getResourceAsStream(fileName));
			stream[number] = AudioSystem.getAudioInputStream( myStream );
			 
			format[number] = stream[number].getFormat();
		
		    info[number] = new DataLine.Info(Clip.class, stream[number].getFormat());
		    
		    clip[number] = (Clip) AudioSystem.getLine(info[number]);
		    
		    clip[number].open(stream[number]);
			
		} catch (Exception e) {
		}
	}

	public void playSound(int number) {
		try {
			
			// Stopping and rewinding before start means a repeated call plays the sound again from
			// its first frame.
			clip[number].stop();
			clip[number].setFramePosition(0);
			clip[number].start();
			
		} catch (Exception e) {
		}
	}

	/**
	 * Logical drawing size, set in new_init. All layout, hit tests and mouse coordinates use these
	 * values, never window pixels.
	 */
	int APPWIDTH = 600;
	int APPHEIGHT = 400;
	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;
	Thread m_thrApp = null;
	BufferedImage m_imgOffScr = null;
	Graphics m_gOffScr = null;

	Color m_clrBg = new Color(233, 233, 233);
	Color textBoxCol = new Color(253, 253, 253);

	Graphics2D m_gOffScr2d = null;
	boolean restart = false;
	boolean resetAllowed = true;

	FontMetrics fontMetrics;
	Font myFont;
		
	public void restartNow(){
	}
	
	/**
	 * config creates images in the screen's native format. size_init fetches the same three
	 * objects again before it builds the buffer.
	 */
	GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice device = env.getDefaultScreenDevice();
	GraphicsConfiguration config = device.getDefaultConfiguration();

	
	
	public BufferedImage loadBImage(String fname,BufferedImage shoreImage) {
		Image temp = loadImage(fname);

		int w = APPWIDTH;
		int h = APPHEIGHT;
		if (w > temp.getWidth(null) || h > temp.getHeight(null)) {
			w = temp.getWidth(null);
			h = temp.getHeight(null);
		}
		BufferedImage dest = config.createCompatibleImage(w, h,
				Transparency.BITMASK);

		return dest;
	}
	
	
	/**
	 * Answer hint for each cell, indexed [column][row] as fireNow.x, fireNow.y. It is sized from
	 * the initial arity of 6, and getData rejects any arity larger than that.
	 */
	String partials[][]=new String[arity][arity];
	
	/**
	 * Renders one label into a transparent xs by ys image. The font starts at boatsize/3+3 points
	 * and shrinks by one point at a time until the text takes at most 14/16 of the width and
	 * height, never going below 6 points even if it still overflows. centre 1 right-aligns the
	 * text 3 pixels from the edge; any other value centres it. A grey copy shifted by at least 2
	 * pixels gives the shadow.
	 */
	public BufferedImage makeString(String frogSay, int xs, int ys, int centre) {
		
		BufferedImage dimg = config.createCompatibleImage(xs, ys, Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		
		int width = xs;
		int height = ys;
		
		int wordwidth = 1;
		int wordheight = 0;
		int y = 0;

		int fontsize = boatsize / 3 + 4;
		
		
		// Starting one pixel wider than the box forces at least one measuring pass.
		int maxwordwidth = width + 1;

		// shrink the font until the text fits
		while ((maxwordwidth > width * 14 / 16 || wordheight > height * 14 / 16)
				&& --fontsize >= 6) {
			
			Font myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);

			g.setFont(myFont);
			fontMetrics = g.getFontMetrics();
			
			wordwidth = fontMetrics.stringWidth(frogSay);
			wordheight = fontMetrics.getHeight();
			
			// The baseline sits a quarter of the ascent below the middle; 4 pixels are added after
			// the loop.
			y = height / 2 + fontMetrics.getAscent() / 4;

			maxwordwidth = wordwidth;
		}

		int x = (width - wordwidth) / 2;
		
		y += 4;
		x += 3;

		if (centre == 1)
			x = width - wordwidth - 3;

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// The shadow shift follows the global offset but is never less than 2 pixels.
		int offsetu = offset;
		if (offsetu < 2)
			offsetu = 2;
		g.setColor(shadowColour);
		g.drawString(frogSay, x + offsetu, y + offsetu);

		g.setColor(textColour);
		g.drawString(frogSay, x, y);

		g.dispose();
		return dimg;
	}
	
	int selected = -1;
	int X;
	
	/**
	 * Slot 0 of every array this class sends is left unset, and the payload starts at index 1.
	 * sendShips, sendHit and sendAim, as well as sendWon and sendLost, do the same.
	 */
	public void sendInitial() {
		
		if (gameConnection==null) return;
		String send[]=new String[2];
		send[1]="OK";
		gameConnection.sendArray(send);
		
	}
	/**
	 * Any non-empty reply counts as the other side's handshake. One entry is marked as consumed
	 * with received.
	 */
	public void getInitial() {

		if (gameConnection==null) return;
		String getDeck[] = gameConnection.getArray(1.0);
		if (getDeck==null) return;
		
		if (getDeck.length<1) return;
		gameConnection.gotInitial();
		gameConnection.received(getDeck, 1);
	}
	
	Color transPink=new Color(255,0,255);
	
	public void processConnection(double timer) {
		if (gameConnection!=null)
		gameConnection.process(timer);
	}
	
	/**
	 * This side is marked as going first, and processConnecting clears goingFirst when the
	 * connection reports a status above 11. For solo play gameConnection stays null, and every
	 * network method takes its computer-opponent path on null.
	 */
	void startConnection(boolean alone) {
		
		goingFirst=true;
		playAlone=false;
		gameConnection=null;
		if (!alone)
		gameConnection=new Connect(this,fileNumber,this,2);

		
	}
	
	boolean playAlone=true;
	
	double delayTimer=0;
	/**
	 * Resets the clock and the shot counters and enters boat placement (status 0).
	 */
	void startGame() {
		globalTimer=0;
		status=0;
		numShots=0;
		numLanded=0;
	}
	
	int numShots=0;
	int numLanded=0;
	
	void drawMessage(int x,int y,String textString) {
		// used to make the shadow
			int offset = 2;

			myFont = new Font("Comic Sans MS", Font.PLAIN, 28);

			m_gOffScr2d.setFont(myFont);

			m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			m_gOffScr2d.setColor(shadowColour);
			m_gOffScr2d.drawString(textString, x+offset, y + offset);

			m_gOffScr2d.setColor(textColour);
			m_gOffScr2d.drawString(textString, x, y);
		}
	
	/**
	 * Runs each frame in status 11. A connection status above 10 starts setup, and above 11 this
	 * side goes second. delayTimer only counts time while the connection reports 1.
	 */
	void processConnecting(double et) {
		if (connectStatus()==1)
		delayTimer+=et;
		else delayTimer=0;
		
		if (connectStatus()>10) {
			startGame();
			if (connectStatus()>11)
				goingFirst=false;
		}
		processConnection(et);
		
	}
	
	/**
	 * The one-player button sits one button width left of centre and the two-player button one
	 * width right of it, with a gap of one width between them. chooseClicked tests the same
	 * layout.
	 */
	void drawChoose() {
		int x=(APPWIDTH-onePlayer.getWidth())/2;
		int y=(APPHEIGHT-onePlayer.getHeight())/2;
		
		x-=onePlayer.getWidth();
		m_gOffScr2d.drawImage(onePlayer, x, y, this);
		x+=onePlayer.getWidth();
		x+=onePlayer.getWidth();
		m_gOffScr2d.drawImage(twoPlayer, x, y, this);
		
	}
	
	/**
	 * Higher connection status values give the later messages, because each check overwrites the
	 * one before.
	 */
	void drawConnecting() {
		String topmessage = "Connecting....";
		
		if (connectStatus()>0)
		topmessage="Waiting for an opponent...";
		if (connectStatus()>1)
		topmessage="Waiting for a reply...";
		drawMessage(10,APPHEIGHT-22,topmessage);
	}
	
	/**
	 * Passing -1 as the size keeps the source image's own size.
	 */
	public BufferedImage makeTransparent(Color color,Image oneFrogimageP) {
		return makeTransparent(color,oneFrogimageP,-1,-1);
	}

	
	double helloTimer=12.0;
	double waiting=0;
	
	/**
	 * The disconnect button is offered when a connection exists and the player isn't on the choose
	 * screen, and either the connection status is below 3 or more than helloTimer×5 = 60 seconds
	 * of waiting have built up. secondScrollBackUpdate sets waiting to -30, so after that slide 90
	 * seconds must pass.
	 */
	boolean canDisconnect() {
		if (gameConnection==null) return false;
		if (status==statusType_choose) return false;
		if (waiting>helloTimer*5)
			return true;
		if (connectStatus()<3)
		return true;
		return false;	
	}
	
	/**
	 * The onePlayer image doubles as the disconnect button at the top-right corner. updateApp
	 * tests a click against the same rectangle.
	 */
	void drawDis() {
		if (!canDisconnect()) return;
			int x=APPWIDTH-onePlayer.getWidth();
			int y=0;
			m_gOffScr2d.drawImage(onePlayer, x, y, this);
	}
	
	/**
	 * Copies the image and replaces every pixel whose ARGB value exactly equals color with
	 * 0x8F1C1C. That value has a zero alpha byte, so the pixel becomes transparent in the BITMASK
	 * image. The result is then scaled to xsize by ysize with bilinear filtering. A negative xsize
	 * keeps the source size, and a null image gives null.
	 */
	public BufferedImage makeTransparent(Color color,Image oneFrogimageP,int xsize,int ysize) {
		
		Image oneFrogimage=oneFrogimageP;
		if (oneFrogimage==null) return null;
		if (xsize<0) {
			xsize=oneFrogimage.getWidth(null);
		ysize=oneFrogimage.getHeight(null);
		}
		 	  
		BufferedImage dimg = config.createCompatibleImage(
				oneFrogimage.getWidth(null), oneFrogimage.getHeight(null),
				Transparency.BITMASK);

		Graphics2D g = dimg.createGraphics();

		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, 0, null);

		for (int i = 0; i < dimg.getHeight(); i++) {
			for (int j = 0; j < dimg.getWidth(); j++) {
				if (dimg.getRGB(j, i) == color.getRGB()) {
					dimg.setRGB(j, i, 0x8F1C1C);
				}
			}
		}

		oneFrogimage = dimg;

	
		BufferedImage dimg1 = config.createCompatibleImage(xsize, ysize,
				Transparency.BITMASK);


		Graphics2D g1 = dimg1.createGraphics();
		
		g1.setComposite(AlphaComposite.Src);
		
		g1.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g1.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		g1.drawImage(oneFrogimage, 0, 0, xsize,ysize, null);

		return dimg1;
	}
	

	
	
	int maxSize=4;


	
	// images for the game
	Image test_image;

	BufferedImage hit;  // hit marker

	BufferedImage miss; // miss marker

	BufferedImage bracket; // bracket under the pronouns

	BufferedImage sinkImage; // boat sinking
	BufferedImage back; //  arrow backwards

	BufferedImage next; //  arrow next  ( next phase )

	/**
	 * Indexed by boat length 1 to maxSize; index 0 stays empty. boatsu holds the same boats turned
	 * to run down the grid.
	 */
	BufferedImage boats[] = new BufferedImage[maxSize + 1]; // boats, horizontal

	BufferedImage boatsu[] = new BufferedImage[maxSize + 1]; //  boats rotated (up-down)

	// words of the grid
	String pronouns[] = { "yo", "tú", "él", "nosotros", "vosotros", "ellas",
			"7", "8" };
	String verbs[] = { "hablar", "bailar", "cantar", "navegar", "cocinar",
			"escuchar", "7", "8" };

	// rendered images of the words
	BufferedImage rowText[] = new BufferedImage[pronouns.length];
	BufferedImage columnText[] = new BufferedImage[verbs.length];

	/**
	 * Characters shown on the on-screen keyboard. The data file replaces this string, and
	 * setImages rebuilds accentsu as its upper-case form.
	 */
	String accentsl = "áéíñóúü";
	String accentsu = "ÀÂÄÇÉÈÊËÎÏÔÙÛÜ";
	BufferedImage accentText[];
	BufferedImage accentTextU[];

	
	/**
	 * Each number names the file /files/<n>.wav that initSound loads.
	 */
	int fireSound = 1;
	int missSound = 2;
	int hitSound = 3;
	int wrongSound = 4;
	int lostSound = 5;
	int wonSound = 6;
	int placeSound = 7;
	int sunkSound = 8;


	BufferedImage backImage;
	/**
	 * Shadow shift in pixels: 1, or 2 when the buffer is at least 810 tall.
	 */
	int offset = 1;


	int textBoxY=0;

	Logger logger;

	double sinkTimer=0;
	final double sinkTime=0.76;
	int sinkBoat=0;
	
	/**
	 * Restarts the sinking animation for one of this player's boats. Updating with zero elapsed
	 * time draws the first frame at once.
	 */
	void startSinking(int boat) {
		sinkTimer=sinkTime;
		sinkBoat=boat;
		updateSinking(0);
	}


	/**
	 * Draws at the boat's slot in the stack column beside the grid. The vertical position ignores
	 * scrolling.
	 */
	void drawSinking() {
		if (sinkTimer>0) {
		int xpos = stackx;
		int ypos =  stacky + sinkBoat * stacksize;
	
		m_gOffScr.drawImage(sinkImage, myShipsX + xpos, 0+ ypos, stacksize*4,stacksize,this);
		
		
		}
	}
	
	
	/**
	 * Clears the frame, then redraws the boat yoff = boatsize × (1 − remaining/sinkTime) pixels
	 * lower, so it slides out of the boatsize-high image as the timer runs down. With 0.38 of 0.76
	 * left, a 70-pixel boat is drawn 35 pixels down.
	 */
	void updateSinking(double elapsedTime) {
		if (sinkTimer>0) {
			sinkTimer-=elapsedTime;
			
			Graphics2D g2D = sinkImage.createGraphics();
			 
			g2D.setComposite( AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f) );
			
			Rectangle2D.Double rect = new Rectangle2D.Double(0,0,boatsize*4,boatsize);
			
			g2D.fill( rect );
			
			int size = boatTypes[sinkBoat];
	
			int yoff= boatsize-(int)(boatsize*sinkTimer/sinkTime);
			if (yoff<0) yoff=0;
			g2D.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
			g2D.drawImage(boats[size], 0,  yoff, this);
		}
	}
	/**
	 * Derives every layout number from APPWIDTH, APPHEIGHT and arity, and reallocates the per-boat
	 * arrays from boatTypes, so it must run again after getData changes them. Each smaller grid
	 * budget (576, 528, 480, 420, 360, 312 pixels) replaces the one before when the height or
	 * width is under its threshold, and the budget is divided by arity. A height over 1200 uses
	 * 768 instead. At 1000×600 with arity 6, boatsize is 420/6 = 70.
	 */
	void setSizes() {
		
		
		numBoats=boatTypes.length;
		
		hisOrientations=new int[numBoats];
		boatPos=new Point[numBoats];
		hisBoatPos=new Point[numBoats];
		hisBoatTypes=new int[numBoats];
		
		hisSunk=new int[numBoats];
		sunk=new int[numBoats];
		
		gridx = homex + boatsize * numBoats;
		gridy = homey + boatsize * numBoats;

		boatsize = 576 / arity;
		if (APPHEIGHT<930||APPWIDTH<1136)
			boatsize = 528 / arity;
		if (APPHEIGHT<810||APPWIDTH<990)
			boatsize = 480 / arity;
		if (APPHEIGHT<700||APPWIDTH<855)
			boatsize = 420 / arity;
		if (APPHEIGHT<590||APPWIDTH<721)
			boatsize = 360 / arity;
		if (APPHEIGHT<520||APPWIDTH<635)
			boatsize = 312 / arity;	

		offset = 1;
		if (APPHEIGHT >= 810)
			offset = 2;

		if (APPHEIGHT > 1200)
			boatsize = 768 / arity;
		
		// Continuing the 1000×600 example: homey 35, squareSize 66 (which leaves a 4-pixel gap
		// between cells), homex 175, gridx 595, gridy 455 and stackx 599. The back, switch and
		// next buttons sit at x 280, 350 and 420, with y 490.
		homey = boatsize / 2;

		stacksize = boatsize;
		 
		verbsize = boatsize * 5 / 2;
		pronounSize = boatsize * 14 / 8;
		pronounHeight = boatsize / 2;
		pronounOff = pronounHeight * 22 / 30;
		aimHomey = pronounHeight + pronounOff;

		squareSize = boatsize - 4;
		homex = verbsize;
		aimHomex = verbsize;
		

		
		stackx = boatsize * arity + homex + 4;
		stacky = homey;

		gridx = homex + boatsize * arity;
		gridy = homey + boatsize * arity;

		// The three buttons are centred under the grid: they start (arity−3)/2 cells in, which is
		// 1.5 cells for arity 6.
		backx = homex + (arity - 3) * boatsize / 2;
		backy = gridy + boatsize / 2;

		switchx = backx + boatsize * 1;
		switchy = backy;

		nextx = backx + boatsize * 2;
		nexty = backy;

		
		keyboardX=aimHomex;
		textFont = boatsize * 13 / 32;
		
		
		// The answer box sits a quarter cell below the aim grid, and the keyboard row sits one
		// cell below the box.
		textBoxY=aimHomey+boatsize*arity+boatsize/4;
		keyboardY=textBoxY+boatsize;
		keyboardY2=keyboardY+boatsize/2;
		
		
	}
	
	/**
	 * pronounOff is kept only when some pronoun has 7 or more characters. drawAim then staggers
	 * the column labels at alternating heights. Pronoun images are centred and verb images
	 * right-aligned against the grid. Each call clears all hints.
	 */
	void setTexts() {
		pronounOff = pronounHeight * 22 / 30;
		{
			int longest=0;
			for (int i=0;i<pronouns.length;i++)
				if (pronouns[i].length()>longest)
					longest=pronouns[i].length();
			if (longest<7) pronounOff=0;
		}
		
		for (int i = 0; i < arity; i++)
			for (int j = 0; j < arity; j++) {
				partials[i][j] = "";
				}
		for (int i = 0; i < pronouns.length; i++)
			columnText[i] = makeString(pronouns[i], pronounSize, boatsize * 2 / 3,0);
		for (int i = 0; i < verbs.length; i++)
			rowText[i] = makeString(verbs[i], verbsize, boatsize,1);

	}
	boolean useAccents=true;
	/**
	 * Must follow setSizes, because every image is scaled to boatsize. An empty accent list
	 * becomes a single space key, and useAccents false hides the keyboard. Key width is
	 * boatsize×arity divided by the key count: 7 keys at boatsize 70 and arity 6 are 60 pixels
	 * each.
	 */
	void setImages() {
	
		useAccents=true;
		if (accentsl.length()==0) {accentsl=new String(" ");useAccents=false;}
		
		accentsu=accentsl.toUpperCase();
		
		accentText = new BufferedImage[accentsl.length()];
		accentTextU = new BufferedImage[accentsu.length()];

		hit = makeTransparent(transPink,loadImage(dirname + "hit_sp.png"), boatsize, boatsize);
		
		miss = makeTransparent(transPink,loadImage(dirname + "miss_sp.png"), boatsize,
				boatsize);

		onePlayer=makeTransparent(transPink ,loadImage(dirname + "1player.png"));
		twoPlayer=makeTransparent(transPink ,loadImage(dirname + "2player.png"));
		
		bracket = makeTransparent(transPink ,loadImage(dirname + "bracket.png"),
				pronounSize, pronounSize * 56 / 310);
		
		sinkImage=config.createCompatibleImage(boatsize*4, boatsize, Transparency.BITMASK);
		
		int xsize = boatsize * arity / accentText.length;
		for (int i = 0; i < accentsl.length(); i++) {
			accentText[i] = makeString(String.valueOf(accentsl.charAt(i)), xsize, boatsize * 5 / 8, 0);
		}
		for (int i = 0; i < accentsu.length(); i++) {
			accentTextU[i] = makeString(String.valueOf(accentsu.charAt(i)), xsize, boatsize * 5 / 8, 0);
		}
		
		for (int i = 0; i < maxSize; i++){
			int size = i + 1;
			boats[size] = (makeTransparent(transPink ,loadImage(dirname + "boat" + size
					+ "_sp.png"), boatsize * size, boatsize));
		}
		
		// Size 1 has no rotated file; both tables share the one image.
		boatsu[1] = boats[1];
		for (int i = 1; i < maxSize; i++) {
			int size = i + 1;
			boatsu[size] = (makeTransparent(transPink ,loadImage(dirname + "boat"
					+ size + "_spu.png"), boatsize, boatsize * size));
		}
		
		// The background is scaled once to the buffer size, so paintApp copies it without scaling.
		Image tempImage = loadImage(dirname + "BG.jpg");
				backImage = config.createCompatibleImage(APPWIDTH,
		APPHEIGHT);
		backImage.getGraphics().drawImage(tempImage, 0, 0, APPWIDTH,
				APPHEIGHT, this);
		tempImage.flush();

		
		back = (makeTransparent(transPink ,loadImage(dirname + "back_sp.png"), boatsize,
				boatsize));

		next = makeTransparent(transPink ,loadImage(dirname + "next_sp.png"), boatsize,
				boatsize);

		
		
		
	}
	
	
	boolean getFromServer() throws IOException {
		
			// A failed fetch waits 2.01 s and throws, so getWords reports it and the next try
			// comes from newGame's caller.
			if(!getFromServerRetry()) {
			try { Thread.sleep(2010); } catch (InterruptedException e) {}
			throw new IOException();
			}
			
			return true;
		
		}


	/**
	 * Reads the data file as ISO-8859-1 text with caching turned off; its first line must be
	 * exactly ShipClient. Any exception closes the reader and returns false, including a null line
	 * at the end of input or a parse or range failure in getData. getData writes fields as it
	 * reads, so a failure part-way can leave arity, labels or answers partly replaced.
	 */
	boolean getFromServerRetry() {
		InputStreamReader dis = null;
		try
		  {
		    URL url = new URL(serverName+"gamedata/" + fileNumber+"data.txt");
		    URLConnection urlConn = url.openConnection();
		    urlConn.setDoInput(true);
		    urlConn.setUseCaches(false);

		    // Read
		    dis = new InputStreamReader( urlConn.getInputStream() ,"ISO-8859-1");
		    
		    
		    BufferedReader bufferedReader=new BufferedReader(dis);
		    String gameType=bufferedReader.readLine();
		    if (!gameType.equals("ShipClient")) throw new IOException();
		    
		    getData(bufferedReader);
		    
		    dis.close();
		    return true;
		    
		   
		  }
		  catch (Exception mue) 
		  {
		  	try { if (dis != null) dis.close(); } catch (IOException e) {}
		  	return false;
		  }
	}

	String serverName="http://www.gameserver.example/";
	void getServer() {
		serverName=Server.getName(this);
	}
	
	/**
	 * A failure shows "Communication Fault" for 3 seconds through error().
	 */
	boolean getWords() {
		try {
		      getFromServer();
		  } catch (Exception e) { error("Communication Fault");return false;}
		  return true;
	}

	/**
	 * The whole line must be a bare integer, otherwise NumberFormatException propagates.
	 */
	int getInt(BufferedReader bufferedReader) throws IOException{
		
		String arityS=bufferedReader.readLine();
		return Integer.parseInt(arityS);
		
	}
	
	
	
	/**
	 * Expected line order: arity; that many pronouns; that many verbs; arity×arity answers, with
	 * all columns of the first verb row before the next row (answers[row][column]); the boat
	 * count; one length per boat; the keyboard characters; the won text; the lost text. arity must
	 * fit answers and partials (1 to 6), the count must be 1 to 11, and each length must be 1 to
	 * maxSize and at most arity.
	 */
	void getData(BufferedReader bufferedReader) throws IOException{
	    
		int ar = getInt(bufferedReader);
		if (ar < 1 || ar > answers.length || ar > partials.length)
			throw new IOException();
		arity = ar;
		
		for (int i = 0; i < arity; i++) pronouns[i] = bufferedReader.readLine();
		for (int i = 0; i < arity; i++) verbs[i] = bufferedReader.readLine();
		for (int i = 0; i < arity; i++)
			for (int j = 0; j < arity; j++)  answers[i][j] =bufferedReader.readLine();
		int numTypes=getInt(bufferedReader);
		if (numTypes < 1 || numTypes > orientations.length)
			throw new IOException();
		int types[]=new int[numTypes];
		for (int i=0;i<numTypes;i++) {
			types[i]=getInt(bufferedReader);
			if (types[i] < 1 || types[i] > maxSize || types[i] > arity)
				throw new IOException();
		}
		boatTypes=types;
		accentsl =bufferedReader.readLine();
		
		wonText =bufferedReader.readLine();
		lostText =bufferedReader.readLine();
		
		
	  }
	  
	String wonText="Well Done, you won";
	String lostText="Sorry, you lost";
	

	
	boolean pinEntered=false;
	double errorTime=0;
	String errorMessage;
	String endMessage;
	
	/**
	 * The message is shown for 3 seconds. newGame counts it down only while the entry screen is
	 * up.
	 */
	void error(String message) {
		errorTime=3;
		errorMessage=message;
	}
	
	void drawError() {
	int x=32;
	int y=128;
	
	m_gOffScr2d.setFont(myFont);
	m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	m_gOffScr2d.setColor(new Color(220,220,220));
	m_gOffScr2d.drawString(errorMessage, x+offset, y+offset);
	m_gOffScr2d.setColor(new Color(180,50,28));
	m_gOffScr2d.drawString(errorMessage, x, y);
	}
	
	
	String endMessages[]=new String[2];

	/**
	 * Records this player's line in endMessages[0] and clears slot 1, which getEnd fills with the
	 * opponent's line. sendLost does the same.
	 */
	void sendWon() {
		if (gameConnection==null) return;
	String end=nameEntry+" Won";
	endMessages[0]=end;
	endMessages[1]=null;
	
	String send[]=new String[2];
		send[1]=end;
		gameConnection.sendArray(send);
	}

	void sendLost() {
		if (gameConnection==null) return;
	String end=nameEntry+" Lost";
	endMessages[0]=end;
	endMessages[1]=null;
	
		String send[]=new String[2];
		send[1]=end;
		gameConnection.sendArray(send);
	}
	
	/**
	 * The first entry of the opponent's end message becomes endMessages[1].
	 */
	void getEnd(double time) {
	if (gameConnection==null) return;
		String getDeck[] = gameConnection.getArray(time);
		if (getDeck==null) return;
	
	if (getDeck.length<1) return;
		endMessages[1]=getDeck[0];
	    gameConnection.received(getDeck, 1);
	}

	
	
	/**
	 * Status 6 shows the lost text, 7 the won text, and 8 keeps whichever was set last. With a
	 * connection, both players' result lines go 40 pixels higher: this player's on the left and
	 * the opponent's from mid-screen.
	 */
	void drawEnd() {
		int x = 32;
		int y = keyboardY;
		if (status==6)endMessage=lostText;
		if (status==7)endMessage=wonText;
		m_gOffScr2d.setFont(myFont);
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		String emt=endMessage;
		
		m_gOffScr2d.setColor(new Color(220, 220, 220));
		m_gOffScr2d.drawString(emt, x + offset, y + offset);
		m_gOffScr2d.setColor(new Color(180,50,28));
		m_gOffScr2d.drawString(emt, x, y);
		
		if (gameConnection==null) return;		
		y-=40;
		if (endMessages[0]!=null) {
			emt=endMessages[0];
		
		
		m_gOffScr2d.setColor(new Color(220, 220, 220));
		m_gOffScr2d.drawString(emt, x + offset, y + offset);
		m_gOffScr2d.setColor(new Color(180,50,28));
		m_gOffScr2d.drawString(emt, x, y);
		}
		x+=APPWIDTH/2;
		if (endMessages[1]!=null) {
			emt=endMessages[1];
		
		
		m_gOffScr2d.setColor(new Color(220, 220, 220));
		m_gOffScr2d.drawString(emt, x + offset, y + offset);
		m_gOffScr2d.setColor(new Color(180,50,28));
		m_gOffScr2d.drawString(emt, x, y);
		}
		
	}

	/**
	 * Called each frame in status -1 until it returns true, which moves the game to the choose
	 * screen. Without two arguments it waits for pinEntered and uses the PIN as the game number; a
	 * failed fetch clears the PIN so it is asked for again. With arguments a failed fetch is
	 * retried every frame, and getFromServer sleeps 2.01 s each time. On success the layout,
	 * labels and images are rebuilt in that order for the loaded arity.
	 */
	boolean newGame(double passedtime) {
		

		  
			if (args == null || args.length < 2) {
		

				// Kept at no less than -1 so a later error() always starts from a small value.
				errorTime-=passedtime;
				if (errorTime<-1) errorTime=-1;
				if (!pinEntered)
					return false;

				fileNumber = textPin;

			
				if (!getWords()) {
				
				textPin="";
				pinEntered=false;
				return false;
				}
			} else {
				fileNumber = args[0];
				nameEntry = args[1];
				if (!getWords())
					return false;
			}

			// Logger and Server are only used by name here.
			logger=new Logger(fileNumber,nameEntry,serverName);
			logger.logMessage("Ship START!");
			setSizes();
			setTexts();
			setImages();
			started=true;
			return true;
		

		
	}
	
	int REALAPPWIDTH = 600;
	int REALAPPHEIGHT = 400;
	/**
	 * A buffer narrower or shorter than these is enlarged in new_init, keeping the window's aspect
	 * ratio.
	 */
	int minwidth=759;
	int minheight=459;
	
	/**
	 * Builds the off-screen buffer at the logical size with two graphics contexts on it: m_gOffScr
	 * for plain fills and copies, m_gOffScr2d for fonts and alpha composites. On failure m_gOffScr
	 * is null, and run ends without drawing.
	 */
	public void size_init() {
	
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		device = env.getDefaultScreenDevice();
		config = device.getDefaultConfiguration();
		
		
		try {
			m_imgOffScr = config.createCompatibleImage(APPWIDTH, APPHEIGHT);
			m_gOffScr = m_imgOffScr.getGraphics();
			m_gOffScr2d = m_imgOffScr.createGraphics();

		} catch (Exception e) {
			System.out.println("Failed to set up double-buffered graphics");
			e.printStackTrace();
			m_imgOffScr = null;
			m_gOffScr = null;
		}
		
	}

	
	public void init() {

	}
	
	public void new_init() {
		pinEntered=false;
		try {
			// The decoded page address is split on ?, = and &. The third token is taken as the
			// player name and the fifth as the game number, as from a query shaped like
			// ?a=name&b=number. Fields are assigned only after all five tokens are read, so a
			// short or absent address leaves entry state as it was.
			URL test = getDocumentBase(); 
			String ustring=URLDecoder.decode(test.toString(), "UTF-8");
			Scanner inpscanner1 = new Scanner(ustring);
			Scanner inpscanner = inpscanner1.useDelimiter("[?=&]");
			String name=inpscanner.next();
			name=inpscanner.next();
			name=inpscanner.next();
			String number= inpscanner.next();
			number=inpscanner.next();

	
			
			inpscanner1.close();
			
			enterName=false;
			nameEntry=name;
			textPin=number;	
			
			fileNumber=textPin;
			pinEntered=true;
		} catch (Exception e) {}
		
	    

		// Focus is requested again after 1.2 s, and the timer cancels itself so this happens once.
		Timer timer = new Timer();
	
		timer.schedule(new TimerTask() {
			
			public void run() {
				ShipClient.this.requestFocusInWindow();
				ShipClient.this.requestFocus();
				timer.cancel();
			}
			
		}, 1200);
		requestFocusInWindow();
		requestFocus();
		
		mouseIn=true;
		

		// Example: an 800×400 window passes the width check but fails the height check. Height
		// becomes 459×5/4 = 573, and width 573×2 = 1146 to keep the ratio. A window taller than
		// wide is then widened to a square.
		APPWIDTH = getSize().width;
		APPHEIGHT = getSize().height;
		REALAPPHEIGHT = APPHEIGHT;
		REALAPPWIDTH = APPWIDTH;
		
		double ratio = (double) APPWIDTH
				/ (double) APPHEIGHT;

		if (APPWIDTH  < minwidth) {
			APPWIDTH = minwidth * 5 / 4;
			APPHEIGHT = (int) (APPWIDTH / ratio);
		}

		if (APPHEIGHT  < minheight) {
			APPHEIGHT = minheight * 5 / 4;
			APPWIDTH = (int) (APPHEIGHT * ratio);
		}

		
		if (APPHEIGHT>APPWIDTH)
		APPWIDTH=APPHEIGHT;
		
		// Starts this player's board two screens below view. The scroll phases bring it up later.
		myShipsY=APPHEIGHT*2;
		
		setSizes();
		setTexts();
		
		for (int ns=1;ns<=8;ns++)
		initSound(ns);
		
		
		
		setImages();
		size_init();

		setBackground(m_clrBg);

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		requestFocus();
		finished=false;
		
		
		// Status -1 begins entry. Started without page data, the number defaults to "102". Any
		// non-empty number counts as already entered, so newGame fetches it on the first frame.
		restartNow();
		status=-1;
		if (fileNumber==null) fileNumber="102";
		if (fileNumber.length()>0) {
			textPin=fileNumber;
			pinEntered=true;
		}
		
	}
	
	
	/**
	 * Any running loop thread is stopped and replaced. All initialisation happens on the new
	 * thread in run.
	 */
	public void start() {
		if (m_thrApp != null) {
			m_thrApp.stop();
			m_thrApp = null;
		}
		if (m_thrApp == null) {
			m_thrApp = new Thread(this);
			m_thrApp.start();
		}
	}

	boolean finished=false;
	
	public void stopGame() {
		System.exit(0);
	}

	/**
	 * Clearing m_thrApp also ends the loop condition in run.
	 */
	public void stop() {
		
		if (m_thrApp != null) 
			m_thrApp.stop();
		m_thrApp = null;
	}

	
	
	public void paint(Graphics g) {
	}

	public void update(Graphics g) {
	}
	
	/**
	 * After initialising on this thread, it repeats update, erase and paint with about 10 ms
	 * sleeps. A further 110 ms is added while the mouse is outside and 1.5 s in status 8, which
	 * lowers the frame rate then.
	 */
	public void run() {

		if (!initApp())
			return;

		if (m_gOffScr == null)
			return;

		// Main animation loop:
		Graphics g = getGraphics();
		while (m_thrApp != null) {
			updateApp();
			eraseApp();
			paintApp(g);
			try {
				Thread.sleep(10); 
				if (!mouseIn)
					Thread.sleep(110);
				if (status==8)
					Thread.sleep(1500);
				 
				
			} catch (InterruptedException e) {
				stop();
			}
		}
		
	}
	
	void dropped() {
	}

	public void mouseReleased(MouseEvent e) {		
	}
	
	double fadespeed=4.5;
	int secondY=APPHEIGHT*2;
	
	double boatFader=1.10f;
	
	/**
	 * Runs each frame of boat placement. boatFader above 1 means no fade has started; the next
	 * button sets it to 1.0.
	 */
	void setupUpdate(double passedtime) {
		
		started=true;
		// The side going second skips the fade. It sends its ships and jumps to status 13 with
		// secondY at 1.5 screens, so secondScrollBackUpdate and drawStackSpecial slide the stack
		// into place.
		if (boatFader<=1 && !goingFirst) {
			boatFader=1;
			status=1;
			startAiming();
			backTimer=0;
			sendShips();
			status+=12;
			restartAiming();
			backTimer=0.4f;
			secondY=3*APPHEIGHT/2;
			return;
		}
		
		
		// At fadespeed 4.5 the placed boats fade from 1 to 0 in about 0.22 s. Then status 1
		// scrolls to the aim board, after startAiming has made the opponent's random layout and
		// the ships have been sent.
		if (boatFader<=1)
			boatFader-=passedtime*fadespeed;
		if (boatFader<=0) {
			status=1;
			startAiming();
			backTimer=0;
			sendShips();
			if (!goingFirst) {
				status+=12;
				restartAiming();
				backTimer=0.4f;
			}
		}
		
	}
	
	int textFont=0;
	
	/**
	 * Fixed arrays of arity² points, each with a count. The my* arrays hold this player's shots at
	 * the opponent, and the his* arrays the opponent's shots at this board.
	 */
	Point myMisses[];
	int numMisses=0;
	Point myHits[];
	int numHits=0;
	Point hisMisses[];
	int numHisMisses=0;
	Point hisHits[];
	int numHisHits=0;
	
	
	/**
	 * Sends three values per boat from index 1: x, y and orientation. Clearing gotShips makes the
	 * phases wait for the opponent's layout again.
	 */
	void sendShips() {
		String buffer[]=new String[3*numBoats+1];
		
		int pos=1;
		for (int i=0;i<numBoats;i++) {
			buffer[pos++]=""+boatPos[i].x;
			buffer[pos++]=""+boatPos[i].y;
			buffer[pos++]=""+orientations[i];
		}
		if (gameConnection!=null)
		gameConnection.sendArray(buffer);

		gotShips=false;
	}
	
	
	boolean gotShips=false;
	boolean gotHit=false;
	
	/**
	 * 1 for a correct answer and 0 for a wrong one. The other side reads it in gotShotHit.
	 */
	void sendHit(int hit) {
		String buffer[]=new String[2];
		buffer[1]=""+hit;
		if (gameConnection!=null)
		gameConnection.sendArray(buffer);

	}
	
	/**
	 * Sends the chosen cell and clears gotAim, so the opponent's next target is awaited afresh.
	 */
	void sendAim() {
		gotAim=false;
		String buffer[]=new String[3];
		buffer[1]=""+fireNow.x;
		buffer[2]=""+fireNow.y;
		if (gameConnection!=null)
		gameConnection.sendArray(buffer);

	}
	
	
	boolean gotAim=false;

	/**
	 * Reads the opponent's target and marks two entries as consumed. It is accepted only when it
	 * lies on the grid and hasn't been shot before; otherwise gotAim stays false and gotShot keeps
	 * polling.
	 */
	void receiveAim(double time) {

		if (gameConnection==null) return;
		String getDeck[] = gameConnection.getArray(time);
		if (getDeck==null) return;
		
		if (getDeck.length<2) return;
		
		int pos=0;
		int x=Integer.parseInt(getDeck[pos++]);
		int y=Integer.parseInt(getDeck[pos++]);
		
		hisFireNow=new Point(x,y);
		
	    gameConnection.received(getDeck, 2);
	    waiting=0;
		if (hisFireNow.x>-1 && hisFireNow.x<arity && hisFireNow.y>=0 && hisFireNow.y<arity
				&& !checkGot(hisFireNow))
		gotAim=true;
	}


	
	/**
	 * Reads numBoats triples from index 0. Each boat must have non-negative x and y, an
	 * orientation of 0 or -1, and pass checkPos against the boats of the same layout before it.
	 * After the first bad boat no later boat is copied, and gotShips stays false. hisBoatPos must
	 * already hold points, which setHisBoats in startAiming provides.
	 */
	void receiveShips(double time) {
		 
		if (gameConnection==null) return;
		String getDeck[] = gameConnection.getArray(time);
		
		if (getDeck==null) return;
		
		
		if (getDeck.length<numBoats*3) return;
						
		int pos=0;
		
		boolean valid=true;
		for (int i=0;i<numBoats;i++) {
			int x=Integer.parseInt(getDeck[pos++]);
			
			int y=Integer.parseInt(getDeck[pos++]);
			
			int o=Integer.parseInt(getDeck[pos++]);
			
			if (valid && (x<0 || y<0 || (o!=0 && o!=-1)
					|| !checkPos(x, y, i, o, hisOrientations, hisBoatPos)))
				valid=false;
			if (valid) {
				hisBoatPos[i].x=x;
				hisBoatPos[i].y=y;
				hisOrientations[i]=o;
			}
		}
		
	    gameConnection.received(getDeck, numBoats*3);
	    
		if (valid)
		gotShips=true;
	}
	
	
	/**
	 * The random opponent layout made here is the solo opponent, and receiveShips overwrites it in
	 * two-player mode. Sunk flags and shot lists are cleared, and the answer-box font is set to
	 * the size setSizes chose.
	 */
	void startAiming() {
		
		setHisBoats();
		
		sunk=new int[numBoats];
		hisSunk=new int[numBoats];
		
		for (int i=0;i<numBoats;i++) {
			hisSunk[i]=0;
			sunk[i]=0;
		}
		numSunk=0;
		numhisSunk=0;
		
		myMisses=new Point[arity*arity];
		numMisses=0;
		
		myHits=new Point[arity*arity];
		numHits=0;
		
		hisMisses=new Point[arity*arity];
		numHisMisses=0;
		
		hisHits=new Point[arity*arity];
		numHisHits=0;
		
		checkingWord=false;
		fireNow =new Point(-1,-1);

		
		
		myFont=new Font( "Comic Sans MS", Font.PLAIN, textFont );
		
	}
	
	/**
	 * Clears the target and the typed text. In solo play the computer's next target is also chosen
	 * here, so it is ready before status 4.
	 */
	void restartAiming() {
		checkingWord=false;
		fireNow =new Point(-1,-1);
		textIn = "";
		if (gameConnection==null)
		doHisFire();
	}
	
	void setText(int x,int y) {
		textIn = "";
	}
	

	int myShipsY=0;int myShipsX=0;
	
	
	/**
	 * The setup board moves up and the aim board follows one screen below it. At SCROLLSPEED 2
	 * (screen heights per second) the trip takes about 0.5 s, then aiming starts.
	 */
	void scrollUpdate(double timepassed) {
		setupY -= (int) (APPHEIGHT * timepassed * SCROLLSPEED );
		aimY = setupY + APPHEIGHT;
		if (aimY < 0) {
			aimY = 0;
			status = 2;
			backTimer=0;
		}
		
	}
	
	double SCROLLSPEED = 2;

	/**
	 * Counted from when the opponent's target is known: fire sound at 0.6 s, shot resolved at 2.4
	 * s, and the scroll back at 3.4 s.
	 */
	double timeToFireSound=0.6f;
	double timeToFire = 1.8f+timeToFireSound;
	double timeToScroll = timeToFire + 1;
	
	
	double backTimer = 0;
	double shootTimer=0;
	double backwait = 1.5;
	
	/**
	 * Returns true once the opponent's target is known. In solo play doHisFire picks one when none
	 * is set. In two-player mode the opponent's ships must arrive first, then the aim; until then
	 * hisFireNow is set back to (-1,-1) so no cell is highlighted.
	 */
	boolean gotShot(double time) {
		gotHit=false;
		if (hisFireNow.x<0)
		doHisFire();
		
		if (gameConnection==null)
			return true;
			
		if (gotAim) return true;

		hisFireNow =new Point(-1,-1);
		if (!gotShips)
		receiveShips(time);
		
		if (!gotShips) return false;
		
		if (!gotAim)
		{
			receiveAim(time);
			if (gotAim)
				return true;
		}
		
		return false;
		
		
		
	}


	/**
	 * Returns the opponent's result from sendHit (1 right, 0 wrong), or -1 while no message has
	 * arrived. Solo play always returns 1 here, and hisFire applies difficulty instead.
	 */
	int gotShotHit(double time) {
		if (gameConnection==null)
			return 1;
		String getDeck[] = gameConnection.getArray(time);
		
		if (getDeck==null) return -1;
		if (getDeck.length<1) return -1;
						
		int pos=0;
		
		int x=Integer.parseInt(getDeck[pos++]);

	    gameConnection.received(getDeck, 1);
	    
	    waiting=0;
	    
		return x;
	}
	/**
	 * Runs in status 4. waiting counts the seconds spent here, for canDisconnect.
	 */
	void hisShooting(double timepassed) {
		
		double lTimer=timepassed;
		
		waiting+=timepassed;
		
		if (!gotShot(timepassed)) return;
		
		// This test runs before backTimer advances, so the sound plays on the frame after
		// backTimer passes 0.6 s.
		if (backTimer-lTimer<=timeToFireSound && backTimer>timeToFireSound) 
			playSound(fireSound);
		
		backTimer += lTimer;

		aimY = myShipsY + APPHEIGHT;

		// If the opponent's result hasn't arrived, backTimer is stepped back. The same crossing
		// test then runs again next frame, holding the timer near 2.4 s until the result comes.
		if (backTimer-lTimer<=timeToFire  && backTimer>timeToFire) 
			if (!hisFire(timepassed))
				backTimer-=lTimer;
		
		// Once all of this player's boats are sunk the game is lost; otherwise status 5 scrolls
		// back to aiming.
		if (backTimer > timeToScroll) {
				status = 5;
			backTimer = 0;
			if (numSunk==numBoats)	 {
				status=6;
				playSound(lostSound);
				logger.logMessage("END! Lost");
				sendLost();
				backTimer=0;
			}
		}
	}
	
	/**
	 * backTimer enters at 0.4, already past backwait/4 = 0.375, so sliding starts at once. secondY
	 * falls from 1.5 screens to 0 in about 0.75 s. waiting = -30 then allows 90 seconds before the
	 * disconnect button.
	 */
	void secondScrollBackUpdate(double timepassed) {
		backTimer+=timepassed;
		if (backTimer>backwait/4)
		secondY -=(int) (APPHEIGHT * timepassed * SCROLLSPEED);
		myShipsY=0;
		if (secondY <= 0) {
			myShipsY=0;
			status = 4;
			backTimer = 0;
			secondY=0;
			waiting=-30;
		}
		
	}
	
	
	/**
	 * Shows the answer result for backwait (1.5 s), then moves the aim board down while this
	 * player's board follows one screen above. checkWord starts a wrong answer at backTimer 0.4,
	 * so that pause is only 1.1 s.
	 */
	void scrollBackUpdate(double timepassed) {
		backTimer+=timepassed;
		if (backTimer>backwait)
		aimY +=(int) (APPHEIGHT * timepassed * SCROLLSPEED);
		myShipsY=aimY-APPHEIGHT;
		if (myShipsY >= 0) {
			myShipsY=0;
			status = 4;
			backTimer = 0;
			waiting=0;
		}
		
	}
	
	/**
	 * No pause here: the boards scroll straight back until aiming resumes.
	 */
	void reScrollBackUpdate(double timepassed) {
	
		aimY -=(int) (APPHEIGHT * timepassed * SCROLLSPEED);
		myShipsY=aimY-APPHEIGHT;
		if (aimY <= 0) {
			aimY = 0;
			status = 2;
		}
		
	}
	
	/**
	 * Polls for the opponent's end line until it arrives. After 1.2 s status 8 waits for a click.
	 */
	void ended(double timepassed) {
		if (endMessages[1]==null) {
			getEnd(timepassed);
		}
			
		backTimer+=timepassed;
		if (backTimer>1.2)
		status=8;
	}
	
	int loops = 1;
	double globalTimer=0;
 	/**
 	 * elapsedTime is in milliseconds, and globalTimer accumulates it for the cursor blink; each
 	 * phase method gets seconds in et. The checks run in order, so a phase that changes status can
 	 * let a later check act in the same call. For example, status 3 becoming 4 lets hisShooting
 	 * run that frame.
 	 */
 	public void update(double elapsedTime) {
 		
 		globalTimer+=elapsedTime;
		loops = 1;
		if (elapsedTime > 20)
			loops++;
		if (elapsedTime > 1000 / 33.0)
			loops++;
		if (elapsedTime > 1000 / 22.0)
			loops++;
		if (elapsedTime > 1000 / 16.0)
			loops++;
		if (elapsedTime > 1000 / 13.0)
			loops++;
		if (elapsedTime > 100)
			loops++;
		if (elapsedTime > 125)
			loops++;
		double et=elapsedTime / 1000.f;
	
		if (status==statusType_connecting)
			processConnecting(et);
		
		// The opponent's layout is polled during aiming, the opponent's turn and the first slide
		// until it arrives.
		if ((status==4||status==2||status==statusType_second)&& !gotShips)
			receiveShips(et);

		if (status == 0)
			setupUpdate(et);

		
		if (status == 1)
			scrollUpdate(et);
        
		
		if (status == 3)
			scrollBackUpdate(et);

		if (status == statusType_second)
			secondScrollBackUpdate(et);
		
		updateSinking(et);
		
		if (status == 4)
			hisShooting(et);
		
		if (status == 5)
			reScrollBackUpdate(et);
		
		if (status ==6|| status ==7) {
			ended(et);
		}
		
		if (status==-1)
		if (newGame(et)) status=statusType_choose;
		
	}
		
	
	/**
	 * Both points are in buffer coordinates. mouseDLocation holds the last press, and clicked is
	 * consumed once per frame by updateApp.
	 */
	private Point mouseLocation = new Point();
	private Point mouseDLocation = new Point();
	boolean clicked=false;
	
	
	/**
	 * Press rather than click is used, so a press that moves before release still counts.
	 */
	public void mousePressed(MouseEvent e) {
		mouseDLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
		mouseDLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
		clicked=true;
	}
	
	/**
	 * Tries again every 310 ms until loadImage returns an image.
	 */
	public Image loadImageSync(String filename){
	    Image i = loadImage(filename);
	    while (i == null){
	        try{
	            Thread.sleep(310);
	        } catch (InterruptedException e){}
	        i = loadImage(filename);
	    }
	    return(i);
	}
	
	 /**
	  * Reads the whole class-path resource into memory and builds an image from the bytes.
	  * Wrapping it in ImageIcon waits for the image to finish loading. Any failure returns null.
	  */
	 public Image loadImage(String filename)
	    {
	        Image image = null;
	        try
	        {
	            InputStream in = getClass().getResourceAsStream(filename);
	            BufferedInputStream bufIn = new BufferedInputStream(in);
	            // Reads the whole resource, then closes it.
	            byte[] bytes = bufIn.readAllBytes();
	            bufIn.close();
	            
	            image = Toolkit.getDefaultToolkit().createImage(bytes, 0, bytes.length);
	        }
	        catch (Exception e)
	        {
	        }
	        if (image != null)
	        {
	            return (new ImageIcon(image)).getImage();
	        }
	        return null;
	    }
	
	
	
	boolean initApp() {
		

		new_init();
		
		validate();

		getServer();
		
		return true;
	}

	/**
	 * Default answers: one array per verb row, listed in pronoun (column) order.
	 */
	String answer1[] = { "hablo", "hablas", "habla", "hablamos", "habláis",
			"hablan" };
	String answer2[] = { "bailo", "bailas", "baila", "bailamos", "bailáis",
			"bailan" };
	String answer3[] = { "canto", "cantas", "canta", "cantamos", "cantáis",
			"cantan" };
	String answer4[] = { "navego", "navegas", "navega", "navegamos",
			"navegáis", "navegan" };
	String answer5[] = { "cocino", "cocinas", "cocina", "cocinamos",
			"cocináis", "cocinan" };
	String answer6[] = { "escucho", "escuchas", "escucha", "escuchamos",
			"escucháis", "escuchan" };

	String answers[][] = { answer1, answer2, answer3, answer4, answer5,
			answer6 };

	/**
	 * Screen offsets of the boards. setupX and setupY place the setup board and, during play, this
	 * player's board; aimX and aimY place the aim board. The scroll phases move these.
	 */
	int setupX = 0;
	int setupY = 0;
	
	int homex = 196;
	int homey = 48;
	
	int aimHomex = 196;
	int aimHomey = 48;
	
	int aimX = 0;
	int aimY = 0;
	
	
	int boatsize = 96;
	int stacksize = 96;
	int verbsize = boatsize * 5 / 2;
	int pronounSize = 0;

	int pronounHeight = 0;
	int pronounOff = 0;

	int squareSize = boatsize - 4;
	int stackx = boatsize * arity + homex + boatsize / 4;
	int stacky = homey;
	
	int boatsPlaced = 0;
	/**
	 * Default boat lengths. The per-boat arrays below are sized from the default count, and
	 * setSizes reallocates them.
	 */
	int boatTypes[] = { 2,2,3,3,4 };
	/**
	 * Per boat: 0 runs along x and -1 runs down y. The 11 entries cap the boat count that getData
	 * accepts.
	 */
	int orientations[]=new int[11];
	int numBoats=boatTypes.length;
	
	int hisSunk[]=new int[numBoats];
	int sunk[]=new int[numBoats];
	
	

	int gridx = homex + boatsize * numBoats;
	int gridy = homey + boatsize * numBoats;

	
	int backx = homex + boatsize + boatsize / 2;
	int backy = gridy + boatsize / 2;

	int switchx = backx + boatsize * 1;
	int switchy = backy;

	int nextx = backx + boatsize * 2;
	int nexty = backy;
	

	int status = 0;

	float max(float x, float y) {
		if (x > y)
			return x;
		return y;
	}

	/**
	 * Draws this player's sea and boats while the stack slides up from secondY. The boats fade as
	 * secondY falls: boatFader = secondY×2/(1.5×APPHEIGHT) − 1, so with APPHEIGHT 600 it is 1 at
	 * secondY 900 and 0 at 450, and drawBoat clamps lower values to 0. The buttons move down by
	 * offY as the stack rises.
	 */
	void drawStackSpecial() {
		 
		int offY=3*APPHEIGHT/2-secondY;
		// draw the sea
		for (int i = 0; i < arity; i++) {
			for (int j = 0; j < arity; j++) {
				int xpos = homex + boatsize * i;
				int ypos = (homey + boatsize * j);
				m_gOffScr.setColor(seaCol);
				m_gOffScr.fillRect(myShipsX+xpos, 0+ypos, squareSize, squareSize);
			}
		}
		

		boatFader = secondY*2.0;
		boatFader/=3*APPHEIGHT/2;
		boatFader-=1.0;
		for (int i = 0; i < boatsPlaced; i++) {
			int size = boatTypes[i];
			drawBoat(boatPos[i].x, boatPos[i].y, size,orientations[i]);
		}
		
		
		
		int edge=boatsize-squareSize;

		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(setupX+backx-edge, offY+backy-edge, boatsize+edge,
				boatsize+edge);

		m_gOffScr.fillRect(setupX+switchx-edge, offY+switchy-edge, boatsize+edge,
				boatsize+edge);

		m_gOffScr.fillRect(setupX+nextx-edge, offY+nexty-edge, boatsize+edge, boatsize+edge);

		
		
		m_gOffScr.setColor(boxCol);
		m_gOffScr.fillRect(setupX+backx, offY+backy, squareSize,
				squareSize);

		m_gOffScr.fillRect(setupX+switchx, offY+switchy, squareSize,
				squareSize);

		m_gOffScr.fillRect(setupX+nextx, offY+nexty, squareSize, squareSize);

		m_gOffScr.drawImage(back, setupX+backx, offY+backy, this);
		m_gOffScr.drawImage(next, setupX+nextx, offY+nexty, this);

		

		for (int i = 0; i < numBoats; i++) {

			int size = boatTypes[i];
			int xpos = stackx;
			int ypos = stacky + i * stacksize;
		
			if (sunk[i] == 0)
				m_gOffScr.drawImage(boats[size], myShipsX + xpos, secondY + ypos, stacksize
						* size, stacksize, this);
		}

	}
	
	

	void drawStack() {
		drawStack(0);
	}

	// stack of boats still to be placed
	void drawStack(int offset) {
		float fade=-1;
		
		// fade is the fraction of a cell by which the dragged boat's top-left corner (cursor minus
		// half a cell) lies outside the grid. It is 0 inside the grid and 1 outside the one-cell
		// band around it. Scaling by 10000 before integer division keeps the fraction: at boatsize
		// 70, a corner 35 pixels left of homex gives 0.5.
		int xpos = mouseLocation.x - boatsize / 2;
		int ypos = mouseLocation.y - boatsize / 2;
		if (xpos>homex-boatsize&&xpos<gridx)		
			if (ypos>homey-boatsize&&ypos<gridy) {
				if (xpos<homex)
					fade=max(fade, (homex-xpos)*10000/boatsize);
				if (xpos>gridx-boatsize)
					fade=max(fade, (xpos-(gridx-boatsize))*10000/boatsize);
				if (ypos<homey)
					fade=max(fade, (homey-ypos)*10000/boatsize);
				if (ypos>gridy-boatsize)
					fade=max(fade, (ypos-(gridy-boatsize))*10000/boatsize);
				if (fade<0)
					fade=0;
			fade/=10000;
			}
		
		if (fade<0)
			fade=1;
		// Boats after the next one are drawn fully. The next one uses fade, so it vanishes from
		// the stack as drawCursor's copy over the grid, at 0.75×(1−fade), takes over.
		for (int i = 0; i < numBoats; i++) {

			int size = boatTypes[i];
			int xpos1 = stackx;
			int ypos1 = stacky + i * stacksize;
			if (i>boatsPlaced)
				m_gOffScr.drawImage(boats[size], setupX + xpos1, setupY + ypos1, stacksize
						* size, stacksize, this);

			if (i==boatsPlaced) {
				m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fade ));
				m_gOffScr2d.drawImage(boats[size], setupX + xpos1, setupY + ypos1, stacksize
						* size, stacksize, this);
			}
		}
		if (boatsPlaced>0)
		m_gOffScr.drawImage(back, setupX + backx, setupY + backy, this);
		
		if (boatsPlaced==numBoats)
			m_gOffScr.drawImage(next, setupX + nextx, setupY + nexty, this);
		else {
			// The switch icon draws both orientations of the two-cell boat; the one drawn second
			// lies on top. It is offered only for boats longer than one cell.
			if (boatTypes[boatsPlaced]>1) {
			if (orientation==0) {
				m_gOffScr.drawImage(boats[2], setupX + switchx, setupY + switchy, boatsize, boatsize, this);
		
				m_gOffScr.drawImage(boatsu[2], setupX + switchx, setupY + switchy, boatsize, boatsize, this);
			
			}
			else {
		
				m_gOffScr.drawImage(boatsu[2], setupX + switchx, setupY + switchy, boatsize, boatsize, this);
			
				m_gOffScr.drawImage(boats[2], setupX + switchx, setupY + switchy, boatsize, boatsize, this);
			
			}
		}
		}
		
		
	}
	/**
	 * Only this player's boats that are still afloat stay in the stack beside the board.
	 */
	void drawMyStack() {
		
		for (int i = 0; i < numBoats; i++) {

			int size = boatTypes[i];
			int xpos = stackx;
			int ypos = stacky + i * stacksize;
			if (sunk[i] == 0)
				m_gOffScr.drawImage(boats[size], myShipsX + xpos, myShipsY + ypos, stacksize
						* size, stacksize, this);
		}
	}
	
	/**
	 * These starting values are replaced by setSizes.
	 */
	int keyboardY=aimHomey+boatsize*(arity+1)+boatsize/2;
	int keyboardY2=aimHomey+boatsize*(arity+1)+boatsize;
	int keyboardX=aimHomex;
	
	/**
	 * Lists the opponent's unsunk boats. Once a target is chosen it also draws the answer box, the
	 * hint, the typed text and the keyboard.
	 */
	void drawAimStack() {
		for (int i = 0; i < numBoats; i++) {
			int size = boatTypes[i];
			int xpos = stackx;
			int ypos = stacky + i * stacksize;

			if (hisSunk[i] == 0)
				m_gOffScr.drawImage(boats[size], aimX+xpos, aimY + ypos, stacksize
						* size, stacksize, this);
		}
		
		int x=aimX+aimHomex;
		int y=aimY+textBoxY;
		int edge=boatsize-squareSize;
		int yoff=(boatsize+textFont)*90/256;
		if (fireNow.x<0) return;
		
		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(x-edge, y-edge, boatsize*arity+edge+edge, boatsize+edge+edge-boatsize/5);
		
		m_gOffScr.setColor(boxCol);
		m_gOffScr.fillRect(x, y, boatsize*arity, boatsize-boatsize/5);
		m_gOffScr2d.setFont(myFont);
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// Hint characters beyond what has been typed are appended in a muted colour, so the typed
		// text covers the start of the hint.
		if (fireNow.x>-1) {
			String part=partials[fireNow.x][fireNow.y];
			String dpart=textIn;
			for (int i=dpart.length();i<part.length();i++) {
			char nchar=part.charAt(i);
			dpart=dpart+nchar;
		}
			m_gOffScr2d.setColor(new Color(165,140,64));
			
			m_gOffScr2d.drawString(dpart, x+edge, y+yoff);
		}
		
		// globalTimer counts milliseconds, so bit 512 switches every 512 ms and the underscore
		// cursor blinks.
		String use=textIn+"_";
		int milli=(int)globalTimer;
		if ((milli&(512))==0) use=textIn;
		
		m_gOffScr2d.setColor(shadowColour);
		
		m_gOffScr2d.drawString(use, x + offset+edge, y + offset+yoff);
		
		m_gOffScr2d.setColor(textEntryColour);
		m_gOffScr2d.drawString(use, x+edge, y+yoff);

		
		x=aimX+keyboardX;
		y=aimY+keyboardY;
		
		if (!useAccents) return;
		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(x-edge, y-edge-boatsize/5, boatsize*arity+edge+edge,
				aimY+(keyboardY2-keyboardY)*1+edge+edge);
		
		m_gOffScr.setColor(tBoxCol);
		m_gOffScr.fillRect(x, y-boatsize/5, boatsize*arity, aimY+(keyboardY2-keyboardY)*1);
		y-=boatsize/5;
		y-=boatsize/10;
		int xsize=boatsize*arity/accentText.length;
		for (int i=0;i<accentText.length;i++){
			m_gOffScr2d.drawImage(accentText[i],x + xsize*i, y, this);
		}
		
	}
	/**
	 * Draws the boat about to be placed under the mouse while in setup, at up to 75% opacity over
	 * the grid and fading to nothing one cell away from it.
	 */
	void drawCursor() {

		int xpos = mouseLocation.x - boatsize / 2;
		int ypos = mouseLocation.y - boatsize / 2;

		if (status > 0) return;
		if (boatsPlaced>=numBoats)  return;
		int size = boatTypes[boatsPlaced];
		float fade=-1;
		if (xpos>homex-boatsize&&xpos<gridx)		
			if (ypos>homey-boatsize&&ypos<gridy) {
				if (xpos<homex)
					fade=max(fade, (homex-xpos)*10000/boatsize);
				if (xpos>gridx-boatsize)
					fade=max(fade, (xpos-(gridx-boatsize))*10000/boatsize);
				if (ypos<homey)
					fade=max(fade, (homey-ypos)*10000/boatsize);
				if (ypos>gridy-boatsize)
					fade=max(fade, (ypos-(gridy-boatsize))*10000/boatsize);
				if (fade<0)
					fade=0;
			fade/=10000;
			}
		
		
		if (fade<0)
			fade=1;
		
		fade=1-fade;
		
		fade*=0.75f;
		
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fade ));
		// orientation & 1 is 0 for 0 and 1 for -1, which selects boats or boatsu.
		m_gOffScr2d.drawImage(allBoats[orientation & 1][size], setupX+xpos, setupY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1 ));
		
	}
	
	boolean goingFirst=false;
	
	int maxX=arity-1;
	int maxY=arity-1;
	int orientation=0;

	int hisOrientations[] = new int[numBoats];
	Point boatPos[] = new Point[numBoats];
	
	Point hisBoatPos[] = new Point[numBoats];
	int hisBoatTypes[] = new int[numBoats];
	
	/**
	 * Places each boat at random cells until checkPos accepts it. A one-cell boat is always given
	 * orientation 0.
	 */
	void setHisBoats() {

		for (int i = 0; i < numBoats; i++) {
			hisBoatTypes[i] = boatTypes[i];
			hisOrientations[i] = 0;
			boolean placed = false;
			while (!placed) {
				int x = (int) (Math.random() * arity), y = (int) (Math
						.random() * arity);
				int orientation = 0;
				if (boatTypes[i] > 1)
					if (Math.random() > 0.5)
						orientation = -1;
				if (checkPos(x, y, i, orientation, hisOrientations, hisBoatPos)) {
					hisOrientations[i] = orientation;
					hisBoatPos[i] = new Point(x, y);
					placed = true;
				}
			}
		}
	}
	
	/**
	 * Example with 100-wide buttons and APPWIDTH 948: the left button spans x 324–424 and the
	 * right one 524–624. Clicks between 324 and 624 count, with x over 474 (mid-gap) meaning two
	 * players.
	 */
	void chooseClicked(int xpos,int ypos) {
		int x=(APPWIDTH-onePlayer.getWidth())/2;
		int y=(APPHEIGHT-onePlayer.getHeight())/2;
		
		if (ypos<y||ypos>y+onePlayer.getHeight()) return;
		x-=onePlayer.getWidth();
		if (xpos<x||xpos>x+onePlayer.getWidth()*3) return;
		x+=onePlayer.getWidth();
		x+=onePlayer.getWidth()/2;
		playAlone=true;
		if (xpos>x)
			playAlone=false;
		
			status = statusType_connecting;
			if (playAlone) status=0;
			startConnection(playAlone);
		
		
	}
	
	/**
	 * With a target already chosen, clicks only press keyboard keys, each boatsize×arity/key-count
	 * wide. Otherwise the click picks a cell not yet shot, plays the fire sound and sends the
	 * target.
	 */
	void aimClicked(int xpos,int ypos) {
		
		if (fireNow.x>=0)	 {
			int x=xpos-keyboardX;
			int xsize=boatsize*arity/accentText.length;
			
			if (ypos>keyboardY2+boatsize/2) return;
			if (ypos<keyboardY-boatsize/5) return;
			if (xpos<keyboardX) return;
			
			x/=xsize;
			if (x>=accentText.length) return;
			enterChar(accentsl.charAt(x));
			return;
		}
		
		// homex equals aimHomex after setSizes, so both grids share the same x origin.
		int x = xpos - homex,
		y = ypos - aimHomey;
		if (x < 0 || y < 0) return;
		x/=boatsize;
		y/=boatsize;
		
		if (x > maxX || y > maxY) return;

		for (int i=0;i<numHits;i++) if (x==myHits[i].x&&y==myHits[i].y) return;
		for (int i=0;i<numMisses;i++) if (x==myMisses[i].x&&y==myMisses[i].y) return;
		
		
		numShots++;
		
		playSound(fireSound);
		
		fireNow.x=x;
		fireNow.y=y;
		setText(x,y);
		sendAim();
	
		
	}
			
	/**
	 * Clicks in the button row can undo the last boat (restoring its orientation), toggle
	 * orientation, or press next once all boats are placed. The click is then tried as a placement
	 * on the grid.
	 */
	void setupClicked(int xpos, int ypos) {
		
		if (xpos < homex )
			return;
		if (ypos < homey )
			return;
		if (ypos > backy && ypos < backy + boatsize) {
			if (xpos > backx && xpos < backx + boatsize && boatsPlaced>0) {
				
				boatsPlaced--;
				orientation=orientations[boatsPlaced];
			}
			if (boatsPlaced<numBoats)
			if (boatTypes[boatsPlaced]>1&& xpos > switchx && xpos < switchx + boatsize) {
				// toggles between 0 and -1
				orientation=orientation*orientation-1;
			}

			// Setting boatFader to 1.0 lets setupUpdate start fading the boats.
			if (xpos > nextx && xpos < nextx + boatsize && boatsPlaced>=numBoats) {
				boatFader=1.0f;
			}
		}

		int x = xpos - homex,
		y = ypos - homey;

		x /= boatsize;
		y /= boatsize;

		if (x > maxX || y > maxY)
			return;

		if (boatsPlaced>=numBoats) return;
		if (!checkPos(x, y, boatsPlaced, orientation,orientations,boatPos))
			return;
		
		boatPos[boatsPlaced] = new Point(x, y);
		playSound(placeSound);
		orientations[boatsPlaced]=orientation;
		boatsPlaced++;
		

	}

	/**
	 * drawHit and drawMiss draw on the board at setupX/setupY; drawmyHit and drawmyMiss draw on
	 * the aim board at aimX/aimY.
	 */
	void drawHit(int i, int j) {
		int xpos = homex + boatsize * i;
		int ypos = (homey + boatsize * j);

		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.84f ));
		m_gOffScr2d.drawImage(hit, setupX+xpos, setupY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.f ));
	}
	
	void drawMiss(int i, int j) {
		int xpos = homex + boatsize * i;
		int ypos = (homey + boatsize * j);

		m_gOffScr.drawImage(miss, setupX+xpos, setupY+ypos, this);
	}
	
	void drawmyHit(int i, int j) {
		int xpos = homex + boatsize * i;
		int ypos = (aimHomey + boatsize * j);

		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.84f ));
		m_gOffScr2d.drawImage(hit, aimX+xpos, aimY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.f ));
	}
	
	void drawmyMiss(int i, int j) {
		int xpos = homex + boatsize * i;
		int ypos = (aimHomey + boatsize * j);

		m_gOffScr.drawImage(miss, aimX+xpos, aimY+ypos, this);
	}
	
	/**
	 * The table holds the two arrays themselves, so images put into boats and boatsu later are
	 * seen here.
	 */
	Image allBoats[][] = {boats,boatsu};

	
	
	/**
	 * The boat is drawn with alpha boatFader only while boatFader is at most 1, clamped at 0;
	 * above 1 it is fully opaque.
	 */
	void drawBoat(int i, int j, int size,int orientation) {
		int xpos = homex + boatsize * i;
		int ypos = (homey + boatsize * j);

		Image thisBoat=allBoats[orientation&1][size];
		
		double fader=1;

		if (boatFader<=1)
		fader=boatFader;
		if (fader<0) fader=0;
		
		
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)fader ));
		m_gOffScr2d.drawImage(thisBoat, setupX+xpos, setupY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1 ));
		
	}
	
	void drawMyBoat(int i, int j, int size,int orientation) {
		int xpos = homex + boatsize * i;
		int ypos = (homey + boatsize * j);

		Image thisBoat=allBoats[orientation&1][size];
		
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 ));
		m_gOffScr.drawImage(thisBoat, setupX+xpos, setupY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1 ));
		
	}
	void drawHisBoat(int i, int j, int size,int orientation) {
		int xpos = homex + boatsize * i;
		int ypos = (aimHomey + boatsize * j);

		Image thisBoat=allBoats[orientation&1][size];
		
		
		m_gOffScr.drawImage(thisBoat, aimX+xpos, aimY+ypos, this);
		m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1 ));
		
	}
	 
	// orientation 0 runs along x, -1 runs along y
	boolean checkPoint(int x, int y,int orientations[],int placed,Point boatPos[]) {
		// Returns false when (x, y) lies on any of the first placed boats. Each boat covers x +
		// (o+1)·j, y − o·j, so a boat at (2,1) of length 3 with o = -1 covers (2,1), (2,2) and
		// (2,3).
		for (int i = 0; i < placed; i++) {
			int sizei = boatTypes[i];
			for (int j = 0; j < sizei; j++) {
				if (x == boatPos[i].x + (orientations[i]+1) * j
						&& y == boatPos[i].y +  -orientations[i]
						* j)
					return false;
			}
		}
		return true;
	}

	/**
	 * The boat must end inside the grid: at arity 6, a horizontal length-3 boat may start at x 3
	 * (3+3 = 6) but not at x 4. Each of its cells must also be clear of boats 0 to thisBoat−1.
	 */
	boolean checkPos(int x, int y, int thisBoat,int orientation,int orientations[],Point boatPos[]) {
		int size = boatTypes[thisBoat];
		if (x + (orientation+1) * size > arity)
			return false;
		if (y + -orientation * size > arity)
			return false;
		for (int j = 0; j < size; j++) {
			if (!checkPoint(x + (orientation+1) * j, y + -orientation * j,orientations,thisBoat,boatPos))
				return false;
		}
		return true;
	}

	Color seaColAim = new Color(193,110,80);
	Color seaColAimNow = new Color(193,40,30);
	
	Color seaColC = new Color(63,190,140);
	Color seaCol = new Color(63, 50, 240);
	Color tBoxCol = new Color(175, 155, 40);
	Color boxCol = new Color(200, 180, 50);
	Color edgeCol = new Color(150,130,30);
	/**
	 * x below 0 means no target is chosen yet.
	 */
	Point fireNow=new Point(-1,-1);
	String textIn = new String("");
	/**
	 * A character is added while the length is at most 20, so entries can reach 21 characters.
	 */
	int maxTextLen=20;
	
	boolean checkingWord=false;
	
	boolean enterName=true;
	String nameEntry="";
	
	
	/**
	 * The name is edited first, and Enter with a non-empty name switches to the PIN. The name
	 * accepts letters and spaces, the PIN digits and spaces; Enter on a non-empty PIN sets
	 * pinEntered for newGame.
	 */
	void enterNum(char key) {
		String edit=textPin;
		if (enterName)
			edit=nameEntry;
		boolean entered=false;
		if (key == KeyEvent.VK_BACK_SPACE && edit.length() > 0) {
			
			edit=edit.substring(0, edit.length() - 1);
		}
		if (key == KeyEvent.VK_ENTER && edit.length() > 0) {
			entered=true;

		}
		if (enterName) {
			if ((Character.isLetter(key)||key==' ')&&edit.length()<=maxTextLen)
			edit += key;
			nameEntry=edit;
			if (entered) enterName=false;
		}
		else {
			if ((Character.isDigit(key)||key==' ')&&edit.length()<=maxTextLen)
			edit += key;
			textPin=edit;
			if (entered) pinEntered=true;
		}
	}
	
	/**
	 * Ignored until a target is chosen and while an answer is being checked. In two-player mode
	 * Enter waits until the opponent's ships have arrived.
	 */
	void enterChar(char key) {
		
		if (fireNow.x<0) { textIn="";return;}
				
		if (checkingWord) return;
		if (key == KeyEvent.VK_BACK_SPACE && textIn.length() > 0) {
			
			textIn=textIn.substring(0, textIn.length() - 1);
		}
		if (key == KeyEvent.VK_ENTER && textIn.length() > 0) {
			if (!gotShips && gameConnection!=null) return;
			checkWord();
		}
		if ((Character.isLetter(key)||Character.isDigit(key)||key==' '||key=='\''||key=='.'||key==','||key=='!'||key=='?'||key=='-')&&textIn.length()<=maxTextLen) 
		textIn += key;
	}
	
	
	int numhisSunk=0;
	/**
	 * Recounts every opponent boat from scratch: a boat is sunk when the number of this player's
	 * hits on its cells equals its length. When the total changes, the sound plays and the sinking
	 * animation starts for the newly sunk boat with the highest index.
	 */
	void checkhisSunk() {
		int lastSunk=numhisSunk;
		numhisSunk=0;
		int sunkThis=0;
		for (int i=0;i<numBoats;i++) {
			int x=hisBoatPos[i].x,y=hisBoatPos[i].y;
			int size=boatTypes[i];
			int bang=0;
			for (int j=0;j<numHits;j++) {
				int hitx=myHits[j].x,hity=myHits[j].y;
				// k runs to maxSize, but only the first size cells of the boat are counted.
				for (int k=0;k<maxSize;k++)
					if (size>k&&hitx==x+(hisOrientations[i]+1)*k&&hity==y+-hisOrientations[i]*k) bang++;
			}

		if (bang==size) {
			if (hisSunk[i]==0)
				sunkThis=i;
			hisSunk[i]=1;
			numhisSunk++;
		}
		}
		if(lastSunk!=numhisSunk) {
			playSound(sunkSound);
			startSinking(sunkThis);
		}
	}
	
	int numSunk=0;
	/**
	 * Mirrors checkhisSunk for this player's boats, counting the opponent's hits.
	 */
	void checkSunk() {
		int lastSunk=numSunk;
		int sunkThis=0;
		numSunk=0;
		for (int i=0;i<numBoats;i++) {
			int x=boatPos[i].x,y=boatPos[i].y;
			int size=boatTypes[i];
			int bang=0;
			for (int j=0;j<numHisHits;j++) {
				int hitx=hisHits[j].x,hity=hisHits[j].y;
				for (int k=0;k<maxSize;k++)
				if (size>k&&hitx==x+(orientations[i]+1)*k&&hity==y+-orientations[i]*k) bang++;
			}

		if (bang==size) {
			if (sunk[i]==0)
				sunkThis=i;
			sunk[i]=1;
			numSunk++;
		}
		}
		if(lastSunk!=numSunk) {
			playSound(sunkSound);
			startSinking(sunkThis);
			}
	}


	/**
	 * True when the opponent has already shot at that cell, whether hit or miss.
	 */
	boolean checkGot(Point newP) {
		for (int i=0;i<numHisHits;i++)
			if (hisHits[i].x==newP.x&&hisHits[i].y==newP.y)
				return true;
		for (int i=0;i<numHisMisses;i++)
			if (hisMisses[i].x==newP.x&&hisMisses[i].y==newP.y)
				return true;
		return false;
	}
	
	Point hisFireNow=new Point(-1,-1);
	
	/**
	 * Keeps drawing random cells until it finds one the opponent hasn't shot.
	 */
	void fireOnce() {
	
		hisFireNow.x=(int)(Math.random()*arity);
		hisFireNow.y=(int)(Math.random()*arity);
		
		while (checkGot(hisFireNow)) {
			hisFireNow.x=(int)(Math.random()*arity);
			hisFireNow.y=(int)(Math.random()*arity);
		}
	}
	
	/**
	 * Draws up to 9 random cells and stops at the first one next to an earlier hit, where that hit
	 * is not one of the first four cells of a sunk boat. Failing that, up to two more draws try
	 * for a cell whose x and y have the same parity, which gives a checkerboard pattern.
	 */
	void doHisFire() {
		fireOnce();
		for (int i=0;i<8;i++) {
			for (int j=0;j<numHisHits;j++) {
				int dx=hisHits[j].x-hisFireNow.x;
				int dy=hisHits[j].y-hisFireNow.y;
				if (dx<0) dx=-dx;
				if (dy<0) dy=-dy; 
				if (dx+dy==1) {
					boolean adjacent=true;
					for (int k=0;k<numBoats;k++) {
						int size=boatTypes[k];
						
						if (sunk[k]>0) {
						int xm=1,ym=0;if (orientations[k]!=0) {xm=0;ym=1;};
							
						if (boatPos[k].x==hisHits[j].x&&boatPos[k].y==hisHits[j].y) adjacent=false;
						if (boatPos[k].x+xm==hisHits[j].x&&boatPos[k].y+ym==hisHits[j].y) adjacent=false;
						if (size>2&&boatPos[k].x+xm+xm==hisHits[j].x&&boatPos[k].y+ym+ym==hisHits[j].y) adjacent=false;
						if (size>3&&boatPos[k].x+xm+xm+xm==hisHits[j].x&&boatPos[k].y+ym+ym+ym==hisHits[j].y) adjacent=false;
						}
					}
					if (adjacent) return;
				}
			}
			fireOnce();
		}
		if ((hisFireNow.x&1)!=(hisFireNow.y&1)) fireOnce();
		if ((hisFireNow.x&1)!=(hisFireNow.y&1)) fireOnce();
	}
	
	/**
	 * Returns false only while the opponent's result is still awaited. A wrong answer plays the
	 * wrong sound and marks no cell; a right one marks a hit or a miss on this player's board.
	 */
	boolean hisFire(double time){
		
		int hit=1;
		if (gameConnection!=null) {
			hit=gotShotHit(time);
			if (hit<0) return false;
		}
			
		else if (Math.random() > difficulty)
			hit=0;
		if (hit==0) {
			playSound(wrongSound);
			return true;
		}
		
	
		// checkPoint returning false means one of this player's boats covers the cell.
		if (!checkPoint(hisFireNow.x,hisFireNow.y,orientations,numBoats,boatPos)) {
			hisHits[numHisHits] = new Point(hisFireNow.x, hisFireNow.y);
			numHisHits++;
			checkSunk();
			playSound(hitSound);
		} else {
			hisMisses[numHisMisses] = new Point(hisFireNow.x, hisFireNow.y);
			numHisMisses++;
			playSound(missSound);
		}
		checkSunk();
		
		return true;
	}
	
	/**
	 * Compares the answer ignoring case and moves to status 3 either way. A wrong answer sends 0
	 * and stores a hint: the matching prefix plus one letter, at least 3 letters for answers of 4
	 * or more (length−1 for shorter ones), padded with underscores. A right answer sends 1 and
	 * marks a hit or a miss; sinking the last boat wins.
	 */
	void checkWord(){
		
		if (textIn.length()==0) return;
		checkingWord=true;
		
		backTimer=0;
		status=3;
		String answeru=answers[fireNow.y][fireNow.x].toLowerCase();
		
		String entryu=textIn.toLowerCase();
		if (!answeru.equals(entryu))
		{
			sendHit(0);
			playSound(wrongSound);
			logger.logMessage("WRONG! " + entryu + " NOT " + answeru);
			int m=0;
			// m ends at the first length where the prefixes differ, or at the entry's length. For
			// "haxx" against "hablo", m is 3, so the hint is "hab__".
			for (int i=1;i<entryu.length()+1;i++) {
				m=i;
		if (!entryu.regionMatches(true,0, answeru, 0,i)) break;}
			
			int min=answeru.length()-1;
			if (answeru.length()>=4)
				min=3;
			if (m<min) m=min;
			String part=answeru;
			if (m<answeru.length()) part=answeru.substring(0,m);
			
			while (part.length()<answeru.length())
				part=part+"_";
			partials[fireNow.x][fireNow.y]=part;
			restartAiming();
			backTimer=0.4f;
			return;
		}
		sendHit(1);
		logger.logMessage("RIGHT! " + answeru);
		
		numLanded++;
		
		if (!checkPoint(fireNow.x,fireNow.y,hisOrientations,numBoats,hisBoatPos)) {
			myHits[numHits] = fireNow;
			numHits++;
			checkhisSunk();
			playSound(hitSound);
			if (numhisSunk==numBoats)   {
				status=7;
				backTimer=0;
				playSound(wonSound);
				logger.logMessage("END! Won");
				sendWon();
			}
		} else {
			myMisses[numMisses] = fireNow;
			numMisses++;
			playSound(missSound);
		}
		backTimer=0;
		restartAiming();
	}
	
	
	/**
	 * Cells are shaded for the hovered cell while aiming with no target, and more strongly for the
	 * chosen target. Only the opponent's sunk boats are drawn, under this player's hit and miss
	 * markers.
	 */
	void drawAim() {
		
		int x = mouseLocation.x - aimHomex;
		int y = mouseLocation.y - aimHomey;
		x /= boatsize;
		y/= boatsize;
		
		for (int i = 0; i < arity; i++) {
			for (int j = 0; j < arity; j++) {
				int xpos = aimHomex + boatsize * i;
				int ypos = (aimHomey + boatsize * j);
				m_gOffScr.setColor(seaColC);
				if (status==2&&i==x&&y==j&&fireNow.x<0)
				m_gOffScr.setColor(seaColAim);
				if (status==2&&fireNow.x==i&&fireNow.y==j)
				m_gOffScr.setColor(seaColAimNow);
				m_gOffScr.fillRect(aimX+xpos, aimY+ypos, squareSize, squareSize);
			}
		}

		for (int i = 0; i < numBoats; i++) {
			int size = boatTypes[i];
			if (hisSunk[i]>0)
			drawHisBoat(hisBoatPos[i].x, hisBoatPos[i].y, size,hisOrientations[i]);
		}
		
		for (int i = 0; i < numHits; i++) {
			drawmyHit(myHits[i].x, myHits[i].y);
		}
		for (int i = 0; i < numMisses; i++) {
			drawmyMiss(myMisses[i].x, myMisses[i].y);
		}
		
		// Odd columns drop by pronounOff and even columns get the bracket, so long pronoun labels
		// alternate heights instead of overlapping.
		for (int i = 0; i < arity; i++) {
			int xpos=aimHomex+boatsize*i+aimX;
			int ypos=aimHomey-(pronounHeight+pronounOff)+aimY-3;
			if ((i&1)==1) ypos+=pronounOff;
			if (pronounOff==0)
				ypos-=3;
			ypos-=5;
			xpos-=(pronounSize-boatsize)/2;
			if (pronounOff>0)
			if ((i&1)==0)
			m_gOffScr.drawImage(bracket,xpos+5, ypos+pronounOff*9/8, this);
		m_gOffScr.drawImage(columnText[i],xpos, ypos, this);
		}
		

		for (int j = 0; j < arity; j++) {
			int xpos= aimHomex-verbsize+aimX;
			int ypos= aimHomey + boatsize * j+aimY;
		m_gOffScr.drawImage(rowText[j],xpos, ypos, this);
		}
		drawAimStack();
		
	}
	
	String textPin="";
	int waitTimer;
	/**
	 * waitTimer counts frames, so the underscore cursor changes every 8 frames.
	 */
	void drawWaiting() {
		waitTimer++;
		Font myFont= new Font("Comic Sans MS", Font.PLAIN, 48);
		m_gOffScr2d.setFont(myFont);
		
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	
		m_gOffScr2d.setColor(new Color(100,100,54));
	
		String draw="Enter PIN  "+textPin;
		if (enterName)
			draw="Enter Name  "+nameEntry;
	
	  int x=63;
	  int y=64;
		if ((waitTimer&0x8)==0) 
			m_gOffScr2d.drawString(draw+"_", x, y);
		else
			m_gOffScr2d.drawString(draw, x, y);
	}
	
	
	
	/**
	 * Sets setupX/setupY to this player's board so the shared drawHit, drawMiss, drawMyBoat and
	 * drawCursor land there. The opponent's current target is shaded, and only sunk boats are
	 * drawn on the grid.
	 */
	void drawMyShips() {
		setupY=myShipsY;
		setupX=myShipsX;
		for (int i = 0; i < arity; i++) {
			for (int j = 0; j < arity; j++) {
				int xpos = homex + boatsize * i;
				int ypos = (homey + boatsize * j);
				m_gOffScr.setColor(seaCol);
				if (hisFireNow.x==i&&hisFireNow.y==j)
				m_gOffScr.setColor(seaColAimNow);
				
				m_gOffScr.fillRect(myShipsX+xpos, myShipsY+ypos, squareSize, squareSize);
			}
		}
		for (int i = 0; i < numBoats; i++) {
			int size = boatTypes[i];
			if (sunk[i]>0)
			drawMyBoat(boatPos[i].x, boatPos[i].y, size,orientations[i]);
		}
		
		for (int i = 0; i < numHisHits; i++) {
			drawHit(hisHits[i].x, hisHits[i].y);
		}
		for (int i = 0; i < numHisMisses; i++) {
			drawMiss(hisMisses[i].x, hisMisses[i].y);
		}
				
		drawMyStack();
		
		drawCursor();
	}
	
	/**
	 * Placement screen: sea, button frames, placed boats, the stack, then the boat under the
	 * cursor.
	 */
	void drawSetup() {
		// draw the sea
		for (int i = 0; i < arity; i++) {
			for (int j = 0; j < arity; j++) {
				int xpos = homex + boatsize * i;
				int ypos = (homey + boatsize * j);
				
				m_gOffScr.setColor(seaCol);
				m_gOffScr.fillRect(setupX+xpos, setupY+ypos, squareSize, squareSize);
			}
		}

		int edge=boatsize-squareSize;

		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(setupX+backx-edge, setupY+backy-edge, boatsize+edge,
				boatsize+edge);

		m_gOffScr.fillRect(setupX+switchx-edge, setupY+switchy-edge, boatsize+edge,
				boatsize+edge);

		m_gOffScr.fillRect(setupX+nextx-edge, setupY+nexty-edge, boatsize+edge, boatsize+edge);

		
		
		m_gOffScr.setColor(boxCol);
		m_gOffScr.fillRect(setupX+backx, setupY+backy, squareSize,
				squareSize);

		m_gOffScr.fillRect(setupX+switchx, setupY+switchy, squareSize,
				squareSize);

		m_gOffScr.fillRect(setupX+nextx, setupY+nexty, squareSize, squareSize);

	
		
		for (int i=0;i<boatsPlaced;i++){
			int size=boatTypes[i];
		drawBoat(boatPos[i].x, boatPos[i].y, size,orientations[i]);
		}

			
		drawStack();
		
		drawCursor();
		
		
	}
		
	/**
	 * Layers are drawn in order over the background, depending on status. Status 1 draws both
	 * boards while they scroll together.
	 */
	void paintApp(Graphics g) {
		if (m_gOffScr == null)
			return;
		
		m_gOffScr.drawImage(backImage,0,0,this);
		
		
		
		if (status==0)
		drawSetup();
		
		
		if (status==1) {
		drawSetup();
		drawAim();
		}
		if (status==2||status==3||
				status==5||status==7||status==8)
		drawAim();



		if (status==4||status==3||status==5||status==6||status==8)
			drawMyShips();
		if (status==statusType_second)
			drawStackSpecial();
		drawSinking();
		
		if (status==-1)	 {
		drawWaiting();
			if (errorTime>0)
			drawError();
		}
		if (status ==6|| status ==7|| status==8)
		drawEnd();
		if (status==statusType_connecting)
			drawConnecting();
		if (status==statusType_choose)
			drawChoose();
		if (gameConnection!=null&& connected())
		drawDis();
		
		
		
		// The whole logical buffer is stretched to the window's real size.
		g.drawImage(m_imgOffScr, 0, 0, REALAPPWIDTH, REALAPPHEIGHT,this);
		
		
	}
	
	void eraseApp() {
	}


	
	MyTimer averageTimer=new MyTimer();
	double currentTime=System.currentTimeMillis();
	
	/**
	 * With no connection this reports 11, which processConnecting treats as ready.
	 */
	public int connectStatus() {
		if (gameConnection==null) return 11;
		return gameConnection.getStatus();
	}
	
	Connect gameConnection;

	/**
	 * After this, every gameConnection == null check takes the solo path, so the game carries on
	 * against the computer.
	 */
	public void disconnect() {
		
		gameConnection=null;

	}
	public boolean connected() {
		if (gameConnection!=null) return true;
		return false;
	}
	
	/**
	 * Starts a new round after the end screen: resets the timers and offsets, recomputes the
	 * layout, clears shots and sunk flags, and returns to the choose screen. boatFader 1.1 keeps
	 * the placed boats opaque until next is pressed again.
	 */
	void newGame() {
		
		secondY=APPHEIGHT*2;
		backTimer = 0;
		shootTimer=0;
		
		setupX=0;
		setupY=0;
		myShipsY=0;
		myShipsX=0;
		backx = homex + boatsize + boatsize / 2;
		backy = gridy + boatsize / 2;

		switchx = backx + boatsize * 1;
		switchy = backy;

		nextx = backx + boatsize * 2;
		nexty = backy;
		
		boatFader=1.1f;
		
		goingFirst=false;
		setSizes();
		startAiming();
		boatsPlaced=0;
		
		status=statusType_choose;
		
	}
	
	/**
	 * Frame time in milliseconds is smoothed by averageTimer before update uses it. A pending
	 * click is handled once, according to the current status.
	 */
	void updateApp() {

		double newTime=System.currentTimeMillis();
		double dt=newTime-currentTime;
		 
		currentTime=newTime;	 
		double lt=averageTimer.updateAverage(dt);
	
		
		if (clicked) {
			
			// The same top-right rectangle that drawDis fills with the onePlayer image.
			if (canDisconnect()&&(mouseDLocation.x>APPWIDTH-onePlayer.getWidth()&&mouseDLocation.y<onePlayer.getHeight())) {
				
				disconnect();
				logger.logMessage("disconnected");
				
			}
			if (status==0)
				setupClicked(mouseDLocation.x, mouseDLocation.y);
			if (status==2)
				aimClicked(mouseDLocation.x,mouseDLocation.y);
			if (status==statusType_choose)
				chooseClicked(mouseDLocation.x,mouseDLocation.y);
			if (status==8)
				newGame();
			clicked=false;
		}
		
		update(lt);
	}

	
}
