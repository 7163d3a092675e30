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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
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

public class RummyClient extends JApplet
	implements Runnable, MouseListener, MouseMotionListener, KeyListener
{
	/**
	 * game status values.
	 */
	int statusType_startup = 0;
	int statusType_deal = 1;
	int statusType_dealt = 2;
	int statusType_draw = 3;
	int statusType_place = 4;
	int statusType_placed = 5;
	int statusType_waiting = 6;
	int statusType_ended = 7;
	int statusType_connecting = 8;
	int statusType_choose = 9;
	/**
	 * checkActive checks to see if the animation class is active
	 * Initialisation calls must be made before this flag is true.
	 */
	public boolean checkActive()
	{
		return started;
	}
	boolean started = false;
	/**
	 * The startup screen graphics, there are two possible values that are initialised in setImages
	 */
	BufferedImage onePlayer, twoPlayer;
	/**
	 * The size of the hands of cards
	 */
	int handSize = 7;
	/**All the loaded sounds, these are the files of the format 1.wav, 2.wav, ...
	 * The sounds are initialised in setImages()
	 */
	final int MAXSOUNDS = 32;
	AudioInputStream[] stream = new AudioInputStream[MAXSOUNDS];
	AudioFormat[] format = new AudioFormat[MAXSOUNDS];
	DataLine.Info[] info = new DataLine.Info[MAXSOUNDS];
	Clip[] clip = new Clip[MAXSOUNDS];
	// resource folder holding the sounds and images
	String dirname = "/files/";
	boolean finished;
	boolean clicked = false;
	public void mouseClicked()
	{
		// The flag is cleared first so each press is handled only once, even when a handler
		// returns early.
		clicked=false;
		// if here is disconnect option, see if we are clicking on it, if so, just end this animation
		if (canDisconnect() == true)
		{
			// The disconnect hot spot is the onePlayer-sized box in the top right corner, drawn by
			// drawDis. After disconnecting, the click is still passed on to the status checks
			// below.
			if (mouseDLocation.x > APPWIDTH-onePlayer.getWidth() && mouseDLocation.y<onePlayer.getHeight())
			{
				game.disconnect();
				logger.logMessage("disconnected");
			}
		}
		// see which stage you are in and process the clicks accordingly
		if (status==statusType_choose)
		{
			chooseClicked();
			return;
		}
		if (status==statusType_place)
		{
			placeClicked();
			return;
		}
		// Flips are checked in every status except choose and place, so the hand can be rearranged
		// while drawing or waiting. The place status handles its own clicks and returns before
		// this line.
		flipClicked();
		if (status==statusType_draw)
		{
			drawClicked();
			return;
		}
		// When you are at the end you can restart by clicking after the
		// game has finished scrolling onto the screen.
		if (status==statusType_ended && flipPlace>handSize+2)
		{
			reStart();
			return;
		}
	}
	/**
	 * can disconnect returns TRUE is we should display the disconnect option
	 * it appears if we have been waiting for a while, or never connected
	 */
	boolean canDisconnect()
	{
		if (game==null) return false;
		if (status==statusType_choose) return false;
		// The disconnect option appears once the game has waited longer than 2.5 hello intervals
		// (22.5 with helloTimer 9.0), or while connectStatus is below 3.
		if (game.getWaiting()>helloTimer*2.5) return true;
		if (game.connectStatus()<3) return true;
		return false;
	}
	/**
	 * draw the disconnect option
	 */
	void drawDis()
	{
		if (canDisconnect()==false) return;
		int x = APPWIDTH-onePlayer.getWidth();
		int y = 0;
		m_gOffScr2d.drawImage(onePlayer, x, y, this);
	}
	/**
	 * Set up a new game after the old one has finished.
	 */
	void reStart()
	{
		game  = new Game(arityRows*arityColumns, fileNumber, this, true);
		startDeal(false);
		status=statusType_choose;
	}
	public void mouseClicked(MouseEvent e){}
	public void mouseExited(MouseEvent e){ mouseIn=false;}
	boolean goingFirst = true;
	boolean playAlone = true;
	/**
	 * Choose clicked processed the click of the choose box, the user can choose
	 * to play alone, or with another person on the internet.
	 */
	void chooseClicked()
	{
		// position of the click, must be on one of the buttons of choose to play alone, or with someone else
		int x = (APPWIDTH-onePlayer.getWidth())/2;
		int y = (APPHEIGHT-onePlayer.getHeight())/2;
		if (mouseDLocation.y<y) return;
		if (mouseDLocation.y>y+onePlayer.getHeight()) return;
		x-=onePlayer.getWidth();
		if (mouseDLocation.x<x) return;
		if (mouseDLocation.x>x+onePlayer.getWidth()*3) return;
		x+=onePlayer.getWidth();
		x+=onePlayer.getWidth()/2;
		// find out which button the click was on, that's how we intend to play, then set up the game accordingly
		playAlone = true;
		if (mouseDLocation.x>x) playAlone=false;
		status=statusType_connecting;
		game  = new Game(arityRows*arityColumns, fileNumber, this, playAlone);
		// Only a solo game is dealt straight away. A network game stays in connecting until
		// processConnecting sees the connection ready.
		if (playAlone==true)
		{
			startDeal(true);
			status=statusType_deal;
		}
	}
	  String fileNumber = "";
	// the string that passes a file number to the server
	Game game;
	// the central game instance containing the game logic and state of the games to be initialised later
	public RummyClient() {fileNumber = "";}
	public RummyClient(String start) {fileNumber = start;}
	// constructor, with optional file number
	int dragCard = -1;
	 Frame frame;
	boolean appMode = false;
	static String args[];
	void mainStartup(int xSize, int ySize)
	{
			appMode = true;
		frame = new Frame();
		frame.add(this);
		frame.setPreferredSize(new Dimension(xSize, ySize));
		frame.pack();
		init();
		start();
		frame.pack();
		frame.setVisible(true);
	}
	/**
	 * 
	 * Main app method, set up application window and pass data from command line.
	 * The app window will occupy the whole screen, without borders.
	 */
	public static void main(String argv[]) {
		args = argv;
			// now make the width and height of the app window the same as the screen
				int xSize = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int ySize =	(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
				// if there's a windows toolbar available take off the size of a slightly taller title bar
		ySize-=48;
		// get the graphics environment and create the actual window
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		env.getDefaultScreenDevice();
		new PassData();
		String pass = "";
		if (args.length>0) pass= args[0];
		RummyClient bs = new RummyClient(pass);
		bs.mainStartup(xSize, ySize);
	}
	boolean mouseIn = true;
	int inHand;
	public void mouseEntered(MouseEvent e){ mouseIn=true;}
	public void mouseDragged(MouseEvent e) {
		mouseMoved( e );
	}
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
			if (appMode) stopGame();
		}
	}
	public void keyReleased(KeyEvent evt) {
	}
	public void keyTyped(KeyEvent e){
	}
		public synchronized void mouseMoved( MouseEvent e ) {
		mouseLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
		mouseLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
	}
	void flipClicked()
	{
		// A second flip is refused while one is animating, because processFlipper swaps using
		// flipCard when the timer runs out and a new value would swap the wrong pair.
		if (switchTimer>0) return;
		int i=0;
		// Each hit area is the gap between card i and card i+1: it runs from the right edge of
		// card i to the left edge of the next card, over the full card height. For handSize 7
		// there are six such gaps.
		while(i<handSize-1)
		{
			Point pos = getCardPos(i,0);
			int x1 = pos.x+cardWidth;
			int y1 = pos.y;
			pos = getCardPos(i+1,0);
			int x2 = pos.x;
			int y2 = pos.y+cardHeight;
			if (mouseInC(x1, y1, x2, y2)==true)
			{
				switchTimer=switchTime;
				flipCard=i;
				playSound(3);
			}
			i++;
		}
	}
	void drawClicked()
	{
		if (crossTimer>0) return;
		if (mouseInCardC(deckPlace.x, deckPlace.y)==true)
		{
			cardDrawn = true;
			game.draw();
			startPlace();
			game.sendMove(0);
			return;
		}
		if (game.numDiscards()>0 && mouseInCardC(cardPlace.x, cardPlace.y)==true)
		{
			cardDrawn = false;
			game.unDiscard();
			startPlace();
			game.sendMove(1);
			return;
		}
	}
	/**
	 * Coordinates of the card whose place number is passed in.
	 */
	Point getCardPos(int i, int hand)
	{
		int mult = cardWidth+cardGap;
		int x = cardGap+i*mult;
		int y = cardGapY/2;
		if (hand<1) y=cardGapY*3+cardHeight*2+cardGapY/2;
		return new Point(x,y);
	}
	/**
	 * If in a place position and clicked, the card that was clicked on, if any
	 * will be put to the discard pile or drawn, then begin waiting for the opponent
	 * to draw / discard in turn
	 */
	void placeClicked()
	{
		int i=0;
		while(i<handSize)
		{
			Point pos = getCardPos(i,0);
			if (mouseInCardC(pos.x, pos.y)==true)
			{
				setUnplaces();
				// The clicked screen slot i is turned into the hand index held in that slot, and
				// that index is sent as the move.
				int card = places[i];
				game.sendMove(card);
				startPlaced(card);
				return;
			}
			// A click on the discard pile sends move 99 and keeps the drawn card out of the hand.
			// This test sits inside the loop, so it runs at the latest while checking slot 0 when
			// no hand card is hit.
			if (mouseInCardC(cardPlace.x, cardPlace.y)==true)
			{
				game.sendMove(99);
				startPlaced(-1);
				return;
			}
			i++;
		}
	}
	double inTimer=0;
	double outTimer=0;
	Point fromPlace;
	Point toPlace;
	int cardPlaceNum;
	/**
	 * where is a hand index, or negative when the drawn card goes straight to the discard pile.
	 * The two timers set how long the card flies to the pile (in) and the old card flies back into
	 * the hand (out). placedTime is the longer of the two, so processPlaced waits for both to
	 * finish.
	 */
	void startPlaced(int where)
	{
		playSound(4);
		cardPlaceNum = where;
		statusTimer=0;
		inTimer = 0.74f;
		outTimer=0.25;
		status=statusType_placed;
		if (where <0) // draw or errant card
		{
			fromPlace = new Point(mouseDLocation.x-cardWidth/2,
					mouseDLocation.y-cardHeight/2);
			inTimer = 0.25;
			outTimer=0;
		}
		else
		{
			// The screen slot is looked up before the swap, so the replaced card starts from where
			// it was shown.
			setUnplaces();
			int wherescreen = unplaces[where];
			fromPlace = getCardPos(wherescreen,0);
			// After this swap, hand slot 'where' holds the drawn card, and the displaced card
			// becomes the held card that drawPlaced flies to the discard pile.
			game.swap(0, where);
			toPlace = new Point(mouseDLocation.x-cardWidth/2,
					mouseDLocation.y-cardHeight/2);
		}
		placedTime = Math.max(inTimer, outTimer);
	}
	/**
	 * Initialise one sound, sounds must
	 * be initialised with this method. Once initialised they can be accessed
	 * by calling playSound.
	 */
	public void initSound(int number)
	{
		try {
			String fileName = dirname+number+".wav";
		    // A sound that is missing or cannot be opened leaves its slot null; the exception is
		    // dropped silently. The number must stay below MAXSOUNDS (32).
		    BufferedInputStream myStream = new BufferedInputStream( getClass().getResourceAsStream( fileName ) );
			stream[number] =AudioSystem.getAudioInputStream(myStream);
			format[number] = stream[number].getFormat();
			info[number] = new DataLine.Info(Clip.class, stream[number].getFormat());
			clip[number] = (Clip) AudioSystem.getLine(info[number]);
			clip[number].open(stream[number]);
		}	catch (Exception e) 
		{		}
	}
	/**
	 * Play the numbered sound, the clip is retrieved, the position is set to the
	 * start, then the sound is played.
	 */
	public void playSound(int number)
	{
		try
		{
			clip[number].stop();
			// Playback restarts at frame 1. If initSound failed, clip[number] is null, and the
			// resulting exception is printed and the sound is skipped.
			clip[number].setFramePosition(1);
			clip[number].start();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * At construction the component has no size yet, so these values are only placeholders. init
	 * sets the real size before anything is drawn.
	 */
	int APPWIDTH  = getSize().width;
	int APPHEIGHT = getSize().height;
	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;
	Thread      m_thrApp = null;
	BufferedImage m_imgOffScr = null;
	Graphics    m_gOffScr = null;
	Color       m_clrBg = new Color( 233, 233, 233);
	Color textBoxCol = new Color(253, 253, 253);
	Graphics2D  m_gOffScr2d = null;
	boolean restart = false;
	boolean resetAllowed = true;
	FontMetrics fontMetrics;
	Font myFont;
	public void restartNow()
	{
	};
	public BufferedImage loadBImage(String fname, BufferedImage shoreImage)
	{
		Image temp = loadImage(fname);
		int w = APPWIDTH;
		int h = APPHEIGHT;
		if ((w>temp.getWidth(null))||(h>temp.getHeight(null)))
		{
			w = temp.getWidth(null);
			h = temp.getHeight(null);
		}
		BufferedImage dest = config.createCompatibleImage( w, h, BufferedImage.BITMASK );
		dest.createGraphics();
		return dest;
	}

	/**
	 * Create a typed string, shaded in the game colours, with colours and size
	 * set automatically.
	 */
	public BufferedImage makeString(String frogSay, int xs, int ys, int centre)
	{
		BufferedImage dimg = config.createCompatibleImage(xs,ys,BufferedImage.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		int width = xs;
		int height =  ys;
		int wordwidth = 1;
		int maxwordwidth = width+1;
		int wordheight = 0;
		int y =0;
		int fontsize = 18; 
		// The font shrinks one point at a time from 17 down to 6, until the text fits within 14/16
		// of the box in both width and height. If even size 6 is too large, the text is drawn at
		// size 6 anyway.
		while (((maxwordwidth>width*14/16) || (wordheight>height*14/16))
				&& (--fontsize>=6))
		{

			Font myFont = new Font("Comic Sans MS", 0, fontsize);
			g.setFont(myFont);
			fontMetrics = g.getFontMetrics();
			wordwidth = fontMetrics.stringWidth(frogSay);
			wordheight = fontMetrics.getHeight();
			y = height/2+fontMetrics.getAscent()/4;
			maxwordwidth = wordwidth;
		}
		// draw the text with its shadow
		int x = (width-wordwidth)/2;
		y+=4;
		x+=3;
		// When centre is 1 the text is aligned right, 3 pixels in from the edge, instead of
		// centred.
		if (centre==1) x=width-wordwidth-3;
		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g.setColor(new Color( 190, 190, 120 ) );
		g.drawString( frogSay, x+offset, y+offset );
		g.setColor(new Color( 100, 100, 54 ) );
		g.drawString( frogSay, x, y );
		g.dispose();
		return dimg;
	}
	int selected = -1;
	int X ;
	Color transPink = new Color(255, 0, 255);
	Color textColour = new Color(5, 1, 5);
	Color shadowColour = new Color(125, 120, 125);
	Color darkShadowColour = new Color(25, 30, 26);
	Color whiteColour = new Color(225, 229, 225);
	/**
	 * Make an image transparent, everything with the specified colour will be alpha'd out, a separate
	 * buffered image is created to do this, then copied into a compatible image and sent back.
	 */
	public Image makeTransparent(Color color, Image oneFrogimage)
	{
		BufferedImage dimg = config.createCompatibleImage(oneFrogimage.getWidth(null),
				oneFrogimage.getHeight(null)+0, BufferedImage.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, 0, null);
		for (int i=0; i<dimg.getHeight(); i++) {
			for (int j=0; j<dimg.getWidth(); j++) {
					// Only pixels that exactly match the key colour are replaced. The replacement
					// value has a zero alpha byte, so on the BITMASK image these pixels become
					// fully transparent.
					if (dimg.getRGB(j, i) == color.getRGB()) 
					{
						dimg.setRGB(j, i, 0x8f1c1c);		
					}	
					}
				} 
		g.dispose();
		// The result is copied into a fresh compatible image, so the returned image has the
		// screen's own format.
		BufferedImage d2 = config.createCompatibleImage(dimg.getWidth(),
				dimg.getHeight(), BufferedImage.BITMASK);
		d2.getGraphics().drawImage(dimg, 0, 0, this );
		g.dispose();
		return d2;
	}
	/**
	 * make transparent scales the passed image to the given size (or keeps its own size if xsize is not
	 * positive), clears the specified colour to transparent and returns it as a bufferedimage
	 */
	public BufferedImage makeTransparent(Color color, Image oneFrogimage, int xsize, int ysize) 
	{
		// A non-positive xsize keeps the image's own size. ysize is then ignored, which lets
		// callers pass 0,0.
		if (xsize<=0)
		{
			xsize = oneFrogimage.getWidth(null);
			ysize = oneFrogimage.getHeight(null) ; 
		}
		BufferedImage dimg = config.createCompatibleImage(xsize,
				ysize, BufferedImage.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g.drawImage(oneFrogimage, 0, 0, xsize, ysize, null);
		for (int i=0; i<dimg.getHeight(); i++) {
			for (int j=0; j<dimg.getWidth(); j++) {
					if (dimg.getRGB(j, i) == color.getRGB()) 
					{
						dimg.setRGB(j, i, 0x8f1c1c);
					}	
				}
			} 
		BufferedImage d2 = config.createCompatibleImage(xsize, ysize, BufferedImage.BITMASK);
		d2.getGraphics().drawImage(dimg, 0, 0, this);
		g.dispose();
		return d2;
	}
		int offset=1;
		int maxSize = 4;
Image test_image;
String pronouns[]= new String[]{"yo","t\u00fa","\u00e9l","nosotros","vosotros","ellas", "7", "8"};
String verbs[]= new String[]{"hablar","bailar","cantar","navegar","cocinar","escuchar", "7", "8"};
BufferedImage rowText[]=new BufferedImage[pronouns.length];
BufferedImage columnText[]=new BufferedImage[verbs.length];
BufferedImage accentText[];
BufferedImage accentTextU[];
BufferedImage backImage;
int textBoxY = 0;
	void setSizes()
	{
		

	}
	void setTexts()
	{
		for (int i=0; i<pronouns.length; i++)
		{
		}
		for (int i=0; i<verbs.length; i++)
		{
			
		}

	}
	// the number of rows and columns of cards on the card fronts, obtained from the file of questions and answers
	int arityRows;
	int arityColumns;
	/**
	 * can we use accents or not
	 */
	boolean useAccents = true;
	/**
	 * card dimensions ratio is close to one off root two, initialised in setImages
	 */
	int cardWidth = 140;
	int cardHeight = (int)(cardWidth*1.4142);
	/**
	 * Card spacing x and y, initialised in setImages
	 */
	int cardGap = 10;
	int cardGapY = 30;
	/**
	 * The card images, the complete set of possible fronts (arityRows*arityColumns of them)
	 * and the back are loaded in setImages, also have a single card space, represented by cardSpace
		 */
	BufferedImage[] cardFronts;
	BufferedImage cardSpace;
	BufferedImage[] allCards;
	BufferedImage cardBack;
	BufferedImage arrow;
	/*
	 * make transparent from, creates an image from the passed image
	 * converts the pass colour into transparent, then writes the passed text on. 
	 * The inputted image is typically of the correct size, but a target size can be
	 * specified
	 */
	public BufferedImage makeTransparentText(Color color, Image oneFrogimageP, String frogSay, int w, int h)
	{
		int aHeight = 0;
		Image oneFrogimage = oneFrogimageP;
		BufferedImage dimg = config.createCompatibleImage(oneFrogimage.getWidth(null),
				oneFrogimage.getHeight(null), BufferedImage.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, 0, null);
		// replace the key colour with a transparent pixel value
		for (int i=0; i<dimg.getHeight(); i++) {
			for (int j=0; j<dimg.getWidth(); j++) {
					if (dimg.getRGB(j, i) == color.getRGB()) 
					{
						dimg.setRGB(j, i, 0x8f1c1c);		
					}	
					}
				} 
		oneFrogimage = dimg;
		
		BufferedImage dimg1 = config.createCompatibleImage(w,h, BufferedImage.BITMASK);
		Graphics2D g1     = dimg1.createGraphics();
		g1.setComposite(AlphaComposite.Src);
		g1.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		g1.drawImage(oneFrogimage, 0, aHeight,w,h, null);
		int width = w;
		int height = h;
		int wordwidth = 1;
		int maxwordwidth = width+1;
		int wordheight = 0;
		int y =0;
		int fontsize = 36; 
		String secondLine = null;
		String thirdLine = null;
		// The single-line size starts at 35 points and must fit within 27/32 of the width and
		// 10/16 of the height.
		while (((maxwordwidth>width*27/32) || (wordheight>height*10/16))
				&& (--fontsize>=6))
		{

			myFont = new Font("Comic Sans MS", 0, fontsize);
			g1.setFont(myFont);
			fontMetrics = g1.getFontMetrics();
			wordwidth = fontMetrics.stringWidth(frogSay);
			wordheight = fontMetrics.getHeight();
			y = height/2+fontMetrics.getAscent()/4;
			maxwordwidth = wordwidth;
		}
		int wc=1;
		// Words are counted as places where a non-space follows a space. The count starts at index
		// 2, so a word starting at index 1 is not counted.
		for (int i=2; i<frogSay.length(); i++)
			if ((frogSay.charAt(i-1)==' ') && (frogSay.charAt(i)!=' ')) wc++;
		// With exactly three words, the first two are kept on line one if together they are longer
		// than 7 characters, and the third word goes to line three. The remaining text may still
		// be split again below.
		if (wc==3)
		{
			int k = frogSay.indexOf(' ');
			k = frogSay.indexOf(' ',k+1);
			int pos=k;
			String newWord = frogSay.substring(0,pos);
			if (newWord.length()>7)
			{
				thirdLine = frogSay.substring(pos+1,frogSay.length());
				frogSay = newWord;
			}
		}
		// Text longer than 7 characters is split at the space that best balances the two parts, by
		// making the longer side as short as possible. Example: "el perro grande" (15 chars) has
		// spaces at 2 and 8; max(8,7)=8 beats max(2,13)=13, so the split is "el perro" / "grande".
		if ((frogSay.length()>7)&&(frogSay.indexOf(' ')>0))
		{
			int k = frogSay.indexOf(' ');
			int best=Math.max(k, frogSay.length()-k);
			int pos=k;
			while (k>0)
			{
				int cand = Math.max(k, frogSay.length()-k);
				if (cand<best)
				{
					best = cand;
					pos = k;
				}
				k = frogSay.indexOf(' ', k+1);
			}
			secondLine = frogSay.substring(pos+1, frogSay.length ());
			frogSay = frogSay.substring(0,pos);
			 fontsize = 26;
			 maxwordwidth = width+1;
 		// Split lines are refitted starting at 25 points, with a tighter limit of 8/16 of the
 		// height. All lines, including a third one, must fit the width.
 		while (((maxwordwidth>width*27/32) || (wordheight>height*8/16))
				&& (--fontsize>=6))
		{

			myFont = new Font("Comic Sans MS", 0, fontsize);
			g1.setFont(myFont);
			fontMetrics = g1.getFontMetrics();
			wordwidth = fontMetrics.stringWidth(secondLine);
			wordheight = fontMetrics.getHeight();
			maxwordwidth = wordwidth;
			if (thirdLine!=null)
			wordwidth = fontMetrics.stringWidth(thirdLine);
			if (wordwidth>maxwordwidth)maxwordwidth=wordwidth;
			wordwidth = fontMetrics.stringWidth(frogSay);
			y = height/2+fontMetrics.getAscent()/4;
			if (wordwidth>maxwordwidth)maxwordwidth=wordwidth;
		}
		}
		// draw the words, split into up to three lines where necessary
		int x = (width-wordwidth)/2;
		y+=4;
		// Each extra line shifts the first line up by half an ascent, so the block stays roughly
		// centred vertically.
		if (secondLine!=null) y-=fontMetrics.getAscent()/2;
		if (thirdLine!=null) y-=fontMetrics.getAscent()/2;
		g1.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g1.setColor(shadowColour);
		g1.drawString( frogSay, x+2, y+2 );
		g1.setColor( textColour );
		g1.drawString( frogSay, x, y );
		if (secondLine!=null)
		{
			wordwidth = fontMetrics.stringWidth(secondLine);
			x = (width-wordwidth)/2;
			y+=fontMetrics.getAscent()+1;
			g1.setColor(shadowColour);
			g1.drawString( secondLine, x+2, y+2);
			g1.setColor( textColour );
			g1.drawString( secondLine, x, y);
		}
		if (thirdLine!=null)
		{
			wordwidth= fontMetrics.stringWidth(thirdLine);
			x = (width-wordwidth)/2;
			y+=fontMetrics.getAscent()+1;
			g1.setColor(shadowColour);
			g1.drawString( thirdLine, x+2, y+2);
			g1.setColor( textColour );
			g1.drawString( thirdLine, x, y);
		}
		g1.dispose();
		return dimg1;
}
	int arrowWidth = 40;
	int arrowHeight = 40;
	String answers[][];
	/**
	 * setImages loads the sounds and creates all of the screen images, it must be called after the size
	 * and the game data are set. The card sizes are fitted to the screen, then every card front
	 * is created once with its text and stored.
	 */
void setImages() 
{
	// initialise all of the sounds in the game.
	initSound(1);
	initSound(2);
	initSound(3);
	initSound(4);
	initSound(5);
	initSound(6);
	// set up the background
	Image tempImage;
	tempImage = loadImage(dirname+"BG.jpg");
	backImage = config.createCompatibleImage( APPWIDTH, APPHEIGHT);
						backImage.getGraphics().drawImage(tempImage, 0, 0, APPWIDTH, APPHEIGHT, this );

	onePlayer = makeTransparent(transPink, loadImage(dirname+"1player.png"), 0,0);
	twoPlayer = makeTransparent(transPink, loadImage(dirname+"2player.png"), 0,0);
	Image[] frontImages = new Image[arityRows];
	for (int i=0; i<arityRows; i++) 
		frontImages[i] = loadImage(dirname+"cardf"+i+".png");
	// The card ratio is 1.4142 of height to width, we make cards as large as possible subject to this
	int gap = APPWIDTH-cardWidth*handSize;
	cardGap = gap/(handSize+1);
	while (cardGap<cardWidth/8) {
		// too cramped, reduce the size of cards
		cardWidth -= 4;
		cardHeight = (int)(cardWidth*1.4142);
		gap = APPWIDTH-cardWidth*handSize;
		cardGap = gap/(handSize+1);
	}
	// vertical gap size, fit three card heights,  comfortable margins
	int gapy = APPHEIGHT-cardHeight*3;
	// The height is divided into four gaps around three rows: the opponent's hand, the deck and
	// pile, and the player's hand. getCardPos places the bottom row at 3.5 gaps plus two card
	// heights.
	cardGapY = gapy/4;
	// now load all the card images.
	cardBack = makeTransparent(transPink, loadImage(dirname+"cardb.png"), cardWidth, cardHeight);
	cardSpace = makeTransparent(transPink, loadImage(dirname+"cards.png"), cardWidth, cardHeight);
	// arrow size, limited so it fits in the gap between cards
	arrowHeight = cardWidth*2/7;
	// The arrow is limited to 1.5 times the card gap, so it fits between the cards.
	if (arrowHeight>cardGap*6/4) arrowHeight = cardGap*6/4;
	arrowWidth = arrowHeight;
	arrow = makeTransparent(transPink, loadImage(dirname+"arrow.png"), arrowWidth, arrowHeight);
	tempImage.flush();
	allCards = new BufferedImage[arityRows*arityColumns];
	game  = new Game(arityRows*arityColumns, fileNumber, this, true);
	int index=0;
	for (int i=0; i<arityRows; i++) 
	{
		for (int j=0; j<arityColumns; j++) 
		{
			// Card indexes are row-major: card i*arityColumns+j has row image i and the text
			// answers[i][j]. Game draws on this same count of arityRows*arityColumns.
			allCards[index++] = makeTransparentText(transPink, frontImages[i],
					answers[i][j], cardWidth, cardHeight);
		}
	}
	int mult = cardWidth+cardGap;
	// The deck sits in the middle row at slot 2 and the discard pile at slot 4, using the same
	// spacing as the hands.
	int y = cardGapY*2+cardHeight*1;
	int x = cardGap+2*mult;
	deckPlace = new Point(x,y);
	x = cardGap+4*mult;
	cardPlace = new Point(x,y);
}
	/**
	 * The server may not be avaliable all the time, so keep retrying
	 * with a short pause until the data has been read.
	 */
	boolean getFromServer()
	{
		// This loop retries every 2 seconds with no limit. It only returns once the data is read,
		// so it always returns true.
		while (getFromServerRetry()==false)
		{
			try 
			{
				Thread.sleep(2010L);
			}
			catch (InterruptedException ignored){}
		}
		return true;
	}
	 /*
	  * getFromServerRetry reads the game data from the file on the server,
	  * [serverName]gamedata/[fileNumber]data.txt
	  * The first line must be RummyClient, the rest is parsed by getData.
	  */

	boolean getFromServerRetry()
	{
		InputStreamReader dis = null;
		try {
			final URL url = new URL(serverName+"gamedata/"+fileNumber+"data.txt");
			final URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			dis = new InputStreamReader(urlConn.getInputStream(),"ISO-8859-1");
			BufferedReader bufferedReader = new BufferedReader(dis);
			String gameType =  bufferedReader.readLine();
			// The first line must match the marker exactly. A missing or wrong marker makes this
			// attempt fail and be retried.
			if (gameType.equals("RummyClient")==false)	throw new IOException();
			getData(bufferedReader);
			dis.close();
			return true;
		} catch (Exception mue) {
			try { if (dis != null) dis.close(); } catch (IOException e) {}
		}
		return false;
	}
	boolean getWords()
	{
		try{
			if (getFromServer()==true) return true;}
		catch (Exception e){}
		error("Communication Fault");
		return false;
	}
	int getInt(BufferedReader bufferedReader) throws IOException
	{
		return Integer.parseInt(bufferedReader.readLine());
	}
	void getData(BufferedReader bufferedReader) throws IOException
	{
		new PassData();
		arityRows = getInt(bufferedReader);
		arityColumns = getInt(bufferedReader);
		// Column headings go into pronouns and row headings into verbs. Both arrays have 8
		// entries, so more than 8 rows or columns throws, and the attempt is retried.
		for (int i=0; i<arityColumns; i++) {
			pronouns[i]=bufferedReader.readLine();
		}
		for (int i=0; i<arityRows; i++)
		{
			verbs[i]=bufferedReader.readLine();
		}
		// One extra column holds the row heading as answer 0, followed by the arityColumns answers
		// read from the file.
		arityColumns++;
		answers = new String[arityRows][arityColumns];
		for (int i=0; i<arityRows; i++)
		{
			answers[i][0]=verbs[i];
			for (int j=1; j<arityColumns; j++)
			{
				answers[i][j] = bufferedReader.readLine();
			}
		}
		int numTypes = getInt(bufferedReader);
		// These type values are read only to move past them in the file.
		int[] boatTypes = new int[numTypes];
		for (int i=0; i<numTypes; i++)
		{
			boatTypes[i] = getInt(bufferedReader);
		}
		// One line is skipped before the won and lost messages.
		bufferedReader.readLine();
		wonText = bufferedReader.readLine();
		lostText = bufferedReader.readLine();
	}
	String wonText = "Well Done, you won";
	 String lostText = "Sorry, you lost";
	boolean pinEntered = false;
	double errorTime =0;
	/**
	 * If the server has not been able to be accessed store an error message to show.
	 */
	String errorMessage;
	String endMessage;
	void error(String message)
	{
		errorTime = 3;
		errorMessage = message;
	}
	/**
	 * draw the error message onto the screen in red.
	 */
	void drawError()
	{
		int x=32;
		int y=128;
		m_gOffScr2d.setFont( myFont );
		m_gOffScr2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		m_gOffScr2d.setColor(new Color( 220, 220, 220 ) );
		m_gOffScr2d.drawString( errorMessage, x+offset, y+offset );
		m_gOffScr2d.setColor(new Color( 180, 50, 28 ) );
		m_gOffScr2d.drawString( errorMessage, x, y );
	}
	/**
	 * drawEnd draws the winning or losing message, and in a network game the result of each player.
	 */
	void drawEnd()
	{
		int x=20;
		int y=APPHEIGHT/2;
		oneMessage(endMessage,x,y);
		if (game.gameConnection==null) return;
		y-=40;
		oneMessage(endings[0],x,y);
		y+=80;
		if (endings[1]!=null) oneMessage(endings[1],x,y);
	}
	void oneMessage(String endMessage, int x, int y)
	{
		myFont = new Font("Comic Sans MS", 0, 32);
		m_gOffScr2d.setFont( myFont );
		m_gOffScr2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		int offset = 3;
		m_gOffScr2d.setColor(darkShadowColour);
		m_gOffScr2d.drawString( endMessage, x+offset, y+offset );
		m_gOffScr2d.setColor( whiteColour );
		m_gOffScr2d.drawString( endMessage, x, y );

	}
	String textPin = new String("205");
	int REALAPPWIDTH;
	int REALAPPHEIGHT;
	/**
	 * This method is run on each frame, if it returns true we have got a valid app to run.
	 */
		boolean newGame(double passedtime)
		{
			pinEntered=true;
		errorTime-=passedtime;
		if (errorTime<-1) errorTime=-1;
		// if the game starts up and we do not have a number, just give up, otherwise try to download from the server 
		if (args==null || args.length<2)
		{
			if (pinEntered==false) return false;
			fileNumber = textPin;
			if (getWords()==false)
			{
				textPin="";
				pinEntered=false;
				return false;
			}
		}
		else
		{
			fileNumber = args[0];
			nameEntry = args[1];
			
			if (getWords()==false)
			{
				textPin="";
				pinEntered=false;
				return false;
			}
		}
				// The logger is created only after the data has loaded, because later handlers
				// call logger without a null check.
				logger = new Logger(fileNumber, nameEntry, serverName);
		logger.logMessage("Rummy START!");
		setSizes();
		setTexts();
		setImages();
		started=true;
		 return true;
	}
	@Override
	public void setSize(int w, int h)
	{
		// The requested size is ignored, and the current component size is used. It becomes the
		// real screen size that mouse input and the final drawImage scale against.
		int width = getSize().width;
		int height = getSize().height;
		super.setSize(width,height);
		REALAPPWIDTH = width;
		REALAPPHEIGHT = height;
		validate();
	}
		Logger logger;
	/**
	 * minimum size of screen, if the screen is too small for these
	 * limits the application size will be enlarged.
	 */
		int minwidth = 699;
		int minheight = 499;
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		GraphicsConfiguration config = device.getDefaultConfiguration();
		public void init() {
			// get the name and the pin from the parameters of the page address
			pinEntered=false;
			try{
				URL test = getDocumentBase();

				// The page address is read as a sequence of tokens split on '?', '=' and '&'. The
				// third token is used as the name and the fifth as the pin. Any parse failure
				// leaves pinEntered false.
				String ustring = URLDecoder.decode(test.toString(), "UTF-8");
				Scanner inpscanner = new Scanner(ustring).useDelimiter("[?=&]");
				String name = inpscanner.next();
				name  = inpscanner.next();
				name  = inpscanner.next();
				String number = inpscanner.next();
				number  = inpscanner.next();
				nameEntry=name;
				textPin = number;
				pinEntered=true;
			}
			catch( Exception e ){/* ignore */ }	
			// check that the focus is on the window
						Timer timer = new Timer();
						timer.schedule( new TimerTask()
						{
							public void run() {
								RummyClient.this.requestFocusInWindow();
								RummyClient.this.requestFocus();
								timer.cancel();
							}  }, 1200 );
						requestFocusInWindow();
						requestFocus();
						env = GraphicsEnvironment.getLocalGraphicsEnvironment();
						device = env.getDefaultScreenDevice();
						config = device.getDefaultConfiguration();
					// get the size of the applet as an indication os the available size of applet, the dimensions here are
					// used to paint the double buffered image to screen later
						mouseIn = true;
						APPWIDTH  = getSize().width;
						APPHEIGHT = getSize().height;
						REALAPPHEIGHT = APPHEIGHT;
						REALAPPWIDTH = APPWIDTH;
						// the ratio is kept when the size is enlarged
						double ratio = (double)APPWIDTH/APPHEIGHT; 
						// A window smaller than the minimum is enlarged to 5/4 of the minimum and
						// the aspect ratio is kept. Example: 600x400 (ratio 1.5) becomes 873x582.
						// The off-screen buffer uses this enlarged size and is scaled down when
						// painted.
						if (APPWIDTH<minwidth)
						{
							APPWIDTH = minwidth*5/4;
							APPHEIGHT = (int)(APPWIDTH/ratio);
						}
						// The height check runs second, so it can enlarge the width again after
						// the width check has run.
						if (APPHEIGHT<minheight)
						{
							APPHEIGHT = minheight*5/4;
							APPWIDTH = (int)(APPHEIGHT*ratio);
						}
					setBackground( m_clrBg );
					// set up a double buffered image to paint into, before transfering to screen.
					try{
					m_imgOffScr = config.createCompatibleImage(APPWIDTH,APPHEIGHT);
					m_gOffScr = m_imgOffScr.getGraphics();
					m_gOffScr2d = m_imgOffScr.createGraphics();}
					catch (Exception e)
					{
						System.out.println("Failed to set up double-buffered graphics");
						m_imgOffScr = null;
						m_gOffScr = null;
						return;
					}
					// set up the mouse and key listeners
					addMouseListener( this );
					addMouseMotionListener( this );
				    addKeyListener(this);
				    setFocusable( true );
					requestFocus();
					finished = false;
					restartNow();
					status = statusType_startup;
					// A null file number is turned into an empty string, so the length test below
					// is safe. A non-empty number supplied at construction is used as the pin.
					if (fileNumber==null) {status=statusType_startup; fileNumber="";}
					if (fileNumber.length()>0)
					{
						textPin = fileNumber;
						pinEntered = true;
					}
					appStarted = false;
		}
		boolean appStarted = false;
		public void start() {
			// A running animation thread is stopped. Because appStarted stays true until stop, a
			// second start without a stop does not create a new one.
			if ( m_thrApp != null ) {
				m_thrApp.stop();
			}
			if (appStarted==false)
			{
				appStarted=true;
				m_thrApp = new Thread( this );
				m_thrApp.start();
			}
		}
		public void stopGame()
		{
			System.exit(0);
		}
		public void stop() {
			if ( m_thrApp != null )
				m_thrApp.stop();
			m_thrApp = null;
			appStarted = false;
		}
		public void paint( Graphics g ) {
		}
		public void update(Graphics g) { }
		public void run() 
		{
			if ( m_gOffScr == null)
				return;
			// Remainder of initialization and animation handled in template methods.
			if ( !initApp() )
				return;
			Graphics g = getGraphics();
			while ( m_thrApp != null )
			{
				updateApp();
				eraseApp();
				paintApp( g );
				try 
				{
					Thread.sleep(10);
					// Frames slow down while the mouse is outside, and after the end reveal has
					// finished, to use less CPU.
					if(mouseIn==false) Thread.sleep(110);
				if (status==statusType_ended) 
					if (flipPlace>13)
							Thread.sleep(110);
				}
				catch( InterruptedException e ) { stop(); }
			}
		}
		void dropped()
		{
			
		}
		public void mouseReleased(MouseEvent e)
		{
		}
		double switchTime = 0.5;
		double switchTimer = 0;
		int flipCard = 0;
		void processFlipper(double time)
		{
			if (switchTimer>0)
			{
				switchTimer-=time;
				if(switchTimer<=0)
				{
					// The swap only happens once the flip animation has run out, so places is
					// never changed while drawFlipper is still using flipCard and flipCard+1.
					int temp1 = places[flipCard];
					// flipCard is always below handSize-1, because flipClicked only sets it from
					// the gaps between adjacent cards, so flipCard+1 stays inside places.
					places[flipCard]=places[flipCard+1];
					places[flipCard+1]=temp1;
				}
			}
		}
		double flipUp = 0.15;
		void drawFlipper()
		{
			if (switchTimer<=0) return; // no cards are being swapped
			double move = switchTimer/switchTime;
			if (move<0) move =0;
			double offset = flipUp*cardHeight*Math.sin(move*3.14159);
			int i = flipCard;
			Point dest = getCardPos(i,0);
			Point source = getCardPos(i+1,0);
			double xd = (dest.x-source.x);
			xd *= move;
			xd = source.x+xd;
			double yd = (dest.y-source.y);
			yd *= move;
			yd = source.y+yd;
			int x = (int)xd;
			int y = (int)yd;
			y = (int)(y-offset);
			int card = places[i];
			m_gOffScr2d.drawImage(allCards[game.getCard(0,card)],x,y,this);
			source = getCardPos(i,0);
			dest = getCardPos(i+1,0);
			xd = (dest.x-source.x);
			xd *= move;
			xd = source.x+xd;
			yd = (dest.y-source.y);
			yd *= move;
			yd = source.y+yd;
			x = (int)xd;
			y = (int)yd;
			y = (int)(y+offset);
			card = places[i+1];
			m_gOffScr2d.drawImage(allCards[game.getCard(0,card)],x,y,this);
		}
		int loops =1;
		public void update(double elapsedTime) 
		{
			loops=1;
			// The average frame time (ms) is bucketed into a step count from 1 to 8. Each
			// threshold is 1000 divided by a frame rate (20 ms = 50 fps, 125 ms = 8 fps).
			if (elapsedTime>20) loops++;
			if (elapsedTime>30.303030303030305) loops++;
			if (elapsedTime>45.45454545454545) loops++;
			if (elapsedTime>62.5) loops++;
			if (elapsedTime>76.92307692307692) loops++;
			if (elapsedTime>100) loops++;
			if (elapsedTime>125) loops++;

			// The elapsed time is converted to seconds. Every timer in the game counts in seconds.
			double et = elapsedTime/1000;
			crossTimer-=et;
			if( status==statusType_connecting) processConnecting(et);
			if( status==statusType_ended) processEnded(et);
			if( status==statusType_waiting) processWait(et);
			if (status ==statusType_placed) processPlaced(et);
			if (status ==statusType_place) processPlace(et);
			if (status ==statusType_draw) processDraw(et);
			if (status ==statusType_dealt) processDealt(et);
			if (status ==statusType_deal) processDeal(et);
			// Startup repeats each frame until the game data loads, and then moves to choose.
			if (status ==statusType_startup) if (newGame(et)) status=statusType_choose;
		
			// Clicks are handled after the state updates for this frame, so the handlers see the
			// status that was just drawn.
			if ((clicked)) mouseClicked();
		}
		double dealTimer = 1.2;
		double statusTimer =0;
		void startPlace()
		{
			playSound(2);
			status=statusType_place;
			statusTimer=0;
		}
		int[] places = new int[handSize];
		int[] unplaces = new int[handSize];
		/**
		 * unplaces, finds the screen position of all cards given the position of all cards
		 */
		void setUnplaces()
		{
			// unplaces is the inverse of places: places[screenSlot] is a hand index and
			// unplaces[handIndex] is its screen slot. Example: places {2,0,1} gives unplaces
			// {1,2,0}. Every entry of places must be a distinct value in 0..handSize-1, or stale
			// or out-of-range slots result.
			for (int i=0; i<handSize; i++) unplaces[places[i]] = i;
		}
		void startDeal(boolean soundp)
		{
			for (int i=0; i<handSize; i++) places[i] = i;
			crossTimer=0;
			if(soundp) playSound(1);
			dragCard = -1;
			status=statusType_deal;
			statusTimer=0;
			flipTimer = 0.6f;
			game.deal(goingFirst);
		}
		void processDeal(double time)
		{
			statusTimer+=time;
			if(statusTimer>dealTimer) status=statusType_dealt;
		}
		double pulseCard =0;
		double pulseDeck =0;
		double pulseFreq = 1.2f;
		double pulseSize = 0.06f;
		double placedTime = 1.2f;
		void processPlaced(double time)
		{
			statusTimer+=time;
			if (statusTimer>placedTime) 
				startWait();
		}
		int waitStatus_waitOff=0;
		int waitStatus_off=1;
		int waitStatus_waitOn=2;
		int waitStatus_on=3;
		int waitstat;
		double waitTimer = 0;
		boolean wonGame;
		int flipPlace =0;
		double flipDelay = 1.0;
		double pushTimer=0;
		double pushMax = 1;
		void processEnded(double time)
		{
			pushTimer+=time;
			statusTimer+=time;
			if (endings[1]==null)
				endings[1] = game.getOpponent(time);
			if (statusTimer>flipDelay)
			{
				statusTimer=0;
				flipPlace++;
				if (flipPlace<=handSize)
				playSound(2);
			}
		}
		void startEnded()
		{
			pushTimer=0;
			flipTimer/=2.0;
			flipDelay = flipTimer+0.05f;
			flipPlace=0;
			statusTimer=0;
			status = statusType_ended;
		}
		String[] endings = new String[2];
		void startWait()
		{
			// check if you won before sending the move on to your opponent
			if (game.gameWon(0,answers, arityColumns)==true)
			{
				String send = nameEntry+" won";
				endings[0] =send;
				endings[1] = null;
				game.sendName(send);
				startEnded();
				logger.logMessage("WON!");
				playSound(6);
				wonGame=true;
				game.discard(game.getHand());
				return;
			}
			game.discard(game.getHand());
			// An empty deck is refilled from the discards. crossTimer runs the slide animation,
			// and the opponent's turn is held until it ends.
			if (game.deckLeft()<1)
			{
				crossTimer=crossTime;
				game.reshuffle();
				playSound(1);
			}
			else
				if (cardPlaceNum>-1) playSound(4);
			statusTimer=0;
			status=statusType_waiting;
			waitstat=waitStatus_waitOff;
			waitTimer=0;
		}
		void startWaitFirst()
		{
			statusTimer=0;
			status=statusType_waiting;
			waitstat=waitStatus_waitOff;
			waitTimer=0;
		}
		String serverName = "http://www.server.example/";
		void getServer()
		{
			 serverName = Server.getName(this);
		 }
		void processWait(double time)
		{
			processFlipper(time);
			statusTimer+=time;
			waitTimer+=time;
			// The wait cycle goes waitOff, then off, then waitOn, then on, then the player's draw.
			// waitOff polls for the opponent's draw, off animates it for offTimer seconds, waitOn
			// polls for their discard, and on animates it before startDraw.
			if (waitstat==waitStatus_off)
			{
				if (waitTimer>offTimer)
				{
					waitTimer=0;
					waitstat=waitStatus_waitOn;
				}
				return;
			}
			if (waitstat==waitStatus_on)
			{
				if (waitTimer>offTimer)
				{
					playSound(4);
					waitTimer=0;
					waitstat=waitStatus_waitOn;
					game.discard(game.getHand());
					startDraw();
				}
				return;
			}
			if (waitstat==waitStatus_waitOff)
			{
				int offType = game.opponentOff(arityColumns);
				// The opponent's draw is not handled while the reshuffle slide is still running.
				if ((offType>-1)&&(crossTimer<=0))
				{
					waitTimer=0;
					waitstat=waitStatus_off;
					cardOffType = offType;
					// Type 0 means the opponent drew from the deck; any other type means they took
					// the discard.
					if (offType==0)game.draw();
					else game.unDiscard();
					playSound(2);
				}
			}
			if (waitstat==waitStatus_waitOn)
			{
				int onType = game.opponentOn(arityColumns);
				if ((onType>-1))
				{
					waitTimer=0;
					waitstat=waitStatus_on;
					cardOffType = 1;
					// An onType at or above handSize means the drawn card was discarded without a
					// swap.
					if (onType<handSize)
						game.swap(1,onType);
				}
			}
		}
		void processPlace(double time)
		{
			processFlipper(time);
			statusTimer+=time;
			if (cardDrawn) pulseDeck=0;
			else pulseCard=0;
			if(pulseCard>0)
			{
				// Once the mouse leaves, the pulse keeps running until it reaches zero.
				// pulseFreq/2 is the peak, so from either half it moves away from the peak and
				// back down to zero.
				pulseCard = pulseCard%pulseFreq;
				if (pulseCard>=pulseFreq/2)
					pulseCard+=time;
				else
					pulseCard-=time;
			}
			if(pulseDeck>0)
			{
				pulseDeck = pulseDeck%pulseFreq;
				if (pulseDeck>=pulseFreq/2)
					pulseDeck+=time;
				else
					pulseDeck-=time;
			}
		}
		void processDraw(double time)
		{
			processFlipper(time);
			int last = select;
			select = sel_none;
			if (mouseInCard(cardPlace.x, cardPlace.y)) 
			{
				pulseCard+=time;
				select = sel_card;
			}
			if (mouseInCard(deckPlace.x, deckPlace.y)) 
			{
				select = sel_deck;
				pulseDeck+=time;
			}
			if (select!=last) statusTimer=0;
			if (select!=sel_card) 
				if (pulseCard>0)
				{
					pulseCard = pulseCard%pulseFreq;
					if (pulseCard>=pulseFreq/2)
						pulseCard+=time;
					else
						pulseCard-=time;
				}
			if (select!=sel_deck) 
				if (pulseDeck>0)
				{
					pulseDeck = pulseDeck%pulseFreq;
					if (pulseDeck>=pulseFreq/2)
						pulseDeck+=time;
					else
						pulseDeck-=time;
				}
		}
		void processDealt(double time)
		{
			if (goingFirst) startDraw();
			else startWaitFirst();
		}
		void startDraw()
		{
			// The opponent's hand (1) is checked at the start of each of the player's turns, so a
			// loss is found before the player can draw.
			if(game.gameWon(1, answers, arityColumns)==true)
			{
				String send = nameEntry+" lost";
				endings[1] = null;
				endings[0] =send;
				game.sendName(send);
				wonGame=false;
				startEnded();
				playSound(5);
				logger.logMessage("LOST!");
				return;
			}
			dragCard = -1;
			status=statusType_draw;
			statusTimer=0;
			if (game.deckLeft()<1)
			{
				crossTimer=crossTime;
				game.reshuffle();
				playSound(1);
			}
		}
		int sel_none=1;
		int sel_deck = 2;
		int sel_card = 3;
		int select = sel_none;
		private Point mouseLocation = new Point();
		private Point mouseDLocation = new Point();
		private Point centerLocation = new Point();
		private Point imageLocation = new Point();
		boolean mouseIn(int x, int y, int xmax, int ymax)
		{
			if (mouseLocation.x<x) return false;
			if (mouseLocation.x>xmax) return false;
			if (mouseLocation.y<y) return false;
			if (mouseLocation.y>ymax) return false;
			return true;
		}
		boolean mouseInCard(int x, int y)
		{
			return mouseIn(x,y,x+cardWidth, y+cardHeight);
		}
		boolean mouseInC(int x, int y, int xmax, int ymax)
		{
			if (mouseDLocation.x<x) return false;
			if (mouseDLocation.x>xmax) return false;
			if (mouseDLocation.y<y) return false;
			if (mouseDLocation.y>ymax) return false;
			return true;
		}
		boolean mouseInCardC(int x, int y)
		{
			return mouseInC(x,y,x+cardWidth, y+cardHeight);
		}
		public void mousePressed(MouseEvent e)
		{
			// Mouse coordinates are scaled from the on-screen size to the off-screen buffer size,
			// because the buffer can be larger than the window (see init) and is stretched to fit
			// when painted. Example: buffer 873 wide, window 600 wide, click at x=300 gives
			// 300*873/600 = 436.
			mouseDLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
			mouseDLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
			// The click is only recorded here and handled on the animation thread in update, so
			// all game-state changes happen on that one thread.
			clicked=true;
		}
		public Image loadImageSync( String filename ) 
		{
			Image i = loadImage( filename );
			while ( i == null ) 
			{
				try 
				{
					Thread.sleep(310);
				}
				catch( InterruptedException e ) {}

				i = loadImage( filename );
			}

			return i;
		}
		public Image loadImage( String filename ) {
			Image image = null;
			try {
				InputStream in = getClass().getResourceAsStream(filename);
			    BufferedInputStream bufIn = new BufferedInputStream(in);
			    byte []bytes = bufIn.readAllBytes();
			    int count = bytes.length;
			    bufIn.close();
			    image = Toolkit.getDefaultToolkit().createImage(bytes, 0, count);
			} catch( Exception e ){/* ignore */ }
			if( image != null )
			{
				return (new ImageIcon( image )).getImage();
			}
			return null;
		}
	boolean initApp() { 
		getServer();
		return true; }

		float max(float x, float y)
		{
			if (x>y) return x;
			return y;
		}
		void drawCursor()
		{
		}
		void aimClicked(int xpos, int ypos)
		{
			
		}
		void setupClicked(int xpos, int ypos)
		{
			
		}

		Color boxCol = new Color( 200, 180, 50 );
		Color edgeCol = new Color( 150, 130, 30 );

		String textIn = new String("");
		int status;
		private BufferStrategy strategy;
		String nameEntry = "test";
		
		Point deckPlace;
		Point cardPlace;
		int topCard=0;
		double stackOffset = 2.0;
		int maxDiscards = 5;
		Point getCardPlace()
		{
			double xo = Math.min(maxDiscards,game.numDiscards());
			xo *= stackOffset;
			int x = (int)xo;
			return new Point(cardPlace.x+x,cardPlace.y);
		}
		Point getDeckPlace()
		{
			// The top of the deck is offset by one stack step per card below it, up to maxDiscards
			// steps. With an empty deck, -1 moves it left by one step.
			double xo = Math.min(maxDiscards,game.deckLeft()-1);
			xo *= stackOffset;
			int x = (int)xo;
			return new Point(deckPlace.x+x,deckPlace.y);
		}
		void drawHands()
		{
			drawHands(-1);
		}
		double moveWinners = cardHeight/6;;
		void drawHandsEnd()
		{
			int[] winners = game.getWinners();
			double timer = pushTimer/pushMax;
			if (timer>1) timer=1;
			for (int i=0; i<handSize; i++)
			{
				Point pos = getCardPos(i,1);
				if (wonGame==false)
				{
					// When the player lost, the opponent's three winning cards (by screen slot)
					// drop down. When the player won, their own winning cards (by hand index) are
					// pushed up.
					if ((i==winners[0])||(i==winners[1])||(i==winners[2]))
					{
						pos.y = (int)(pos.y+moveWinners*timer);
					}
				}
				if (i>flipPlace)
					m_gOffScr2d.drawImage(cardBack,pos.x,pos.y,this);
				if (i<flipPlace)
					m_gOffScr2d.drawImage(allCards[game.getCard(dealer,i)],pos.x,pos.y,this);
				if (i==flipPlace)
				{
					// size goes from 1 down to 0 at half the flip time and back to 1, so the card
					// looks like it turns edge-on. The back is shown before the midpoint and the
					// face after it.
					double size = Math.abs(flipTimer/2.0-statusTimer)/(flipTimer/2);
					if (size>1) size=1;
					size = Math.sin((size*3.141592)/2);
					if (size>1) size = 1;
					int x = pos.x;
					int y = pos.y;
					int y1 = (int)(y+cardHeight/2-cardHeight*size/2.0);
					int y2 = (int)(y+cardHeight/2+cardHeight*size/2.0);
					if (statusTimer>flipTimer/2)
						m_gOffScr2d.drawImage(allCards[game.getCard(dealer,i)],x,y1,cardWidth,y2-y1,this);
					else
						m_gOffScr2d.drawImage(cardBack,x,y1,cardWidth,y2-y1,this);
				}
				pos = getCardPos(i,0);
				setUnplaces();
				int cd=places[i];
				if (wonGame==true)
					if ((cd==winners[0])||(cd==winners[1])||(cd==winners[2])) 
					{
						pos.y = (int)(pos.y-moveWinners*timer);
					}
				// winning cards are pushed out of the hand
				int card = places[i];
				m_gOffScr2d.drawImage(allCards[game.getCard(player,card)],pos.x,pos.y,this);
			}
		}
		void drawHands(int not)
		{
			for (int i=0; i<handSize; i++)
			{
				Point pos = getCardPos(i,1);
				m_gOffScr2d.drawImage(cardBack,pos.x,pos.y,this);
				pos = getCardPos(i,0);
				if (switchTimer>0)
					if ((i>=flipCard)&&(i<=flipCard+1)) continue;
				int card = places[i];
				if (game.getCard(player,card)!=not)
					m_gOffScr2d.drawImage(allCards[game.getCard(player,card)],pos.x,pos.y,this);
			}
		}
		double crossTimer = 0;
		double crossTime = 0.4;
		void drawDeck()
		{
			int y = deckPlace.y;
			int dx = deckPlace.x;
			if (crossTimer>0)
			{
				// During a reshuffle, the deck slides from the discard position back to its own
				// place as crossTimer counts down.
				dx += (int)((cardPlace.x-deckPlace.x)*(crossTimer/crossTime));
			}
			int x = dx;
			int max = Math.min(6,game.deckLeft());
			for (int i=0; i<max; i++)
			{
				m_gOffScr2d.drawImage(cardBack,(int)((x+i*stackOffset)),y,this);
			}
			double pulse = pulseDeck%pulseFreq;
			pulse = Math.abs(pulse-pulseFreq/2);
			pulse = pulseFreq/2-pulse;
			// The enlarged pulsing top card is drawn over the last stacked card.
			x += (int)((max-1)*stackOffset);
			double xoff = cardWidth*pulse*pulseSize;
			double yoff = cardHeight*pulse*pulseSize;
			if (game.deckLeft()>0)
				m_gOffScr2d.drawImage(cardBack,
					(int)(x-xoff),
					(int)(y-yoff),
					(int)(cardWidth+xoff+xoff),
					(int)(cardHeight+yoff+yoff),this);
		}
		void drawDiscards(boolean pulseOn)
		{
			double pulse = pulseCard%pulseFreq;
			pulse = Math.abs(pulse-pulseFreq/2);
			pulse = pulseFreq/2-pulse;
			if (pulseOn==false) pulse=0;
			double xoff = cardWidth*pulse*pulseSize;
			double yoff = cardHeight*pulse*pulseSize;
			int x = cardPlace.x;
			int y = cardPlace.y;
			int max = Math.min(maxDiscards+1,game.numDiscards());
			for (int i=0; i<max; i++)
			{
				m_gOffScr2d.drawImage(allCards[game.getDiscard(i)],(int)(x+i*stackOffset),y,this);
			}
			x=getCardPlace().x;
			y=getCardPlace().y;
			// The top card of the pile is drawn over the last visible card of the stack.
			x = (int)(cardPlace.x+(max-1)*stackOffset);
			if (game.numDiscards()>0)
				m_gOffScr2d.drawImage(allCards[game.getTop()],(int)(x-xoff),(int)(y-yoff),
						(int)(cardWidth+xoff+xoff),
						(int)(cardHeight+yoff+yoff),this);
		}
		void drawEnded()
		{
			drawDeck();
			drawDiscards(false);
			drawHandsEnd();
			endMessage = lostText;
			if (wonGame==true)
				endMessage = wonText;
			drawEnd();
			
		}
		void drawDealt()
		{
			drawHands();
			drawDeck();
			drawDiscards(true);
			drawFlipper();
		}
		int player=0;
		int dealer=1;
		void drawDeal()
		{
			// draw the hands sliding in from the left edge
			double scalar = statusTimer/dealTimer;
			for (int i=0; i<handSize; i++)
			{
				Point cp = getCardPos(i,1);
				int x = cp.x;
				int y = cp.y;
				// Later cards slide in more slowly, by a factor of 12/(i+1). The -0.95 starts each
				// card just left of its slot. The last value also moves the deck and pile.
				scalar = 1.5*statusTimer/dealTimer*12/(i+1)-0.95;
				if (scalar>1) scalar=1;
				x = (int)(x*scalar);
				m_gOffScr2d.drawImage(cardBack,x,y,this);
				cp = getCardPos(i,0);
				y = cp.y;
				m_gOffScr2d.drawImage(allCards[game.getCard(player,i)],x,y,this);
			}
			// draw the deck and discard pile, slide in over the other end
			int y = deckPlace.y;
			int x = deckPlace.x;
			x = (int)(x*scalar);
			int max = Math.min(6,game.deckLeft());
			for (int i=0; i<max; i++)
			{
				m_gOffScr2d.drawImage(cardBack,x+i*2,y,this);
			}
			x = cardPlace.x;
			x = (int)(x*scalar);
			if (game.numDiscards()>0)
				m_gOffScr2d.drawImage(allCards[game.getTop()],x,y,this);
		}
		double flipTimer = 0.6f;
		double slideTimer = 0.4;
		boolean cardDrawn;
		int cardOffType;
		double offTimer = 1;
		void drawOff(boolean reverse)
		{
			double move = waitTimer/offTimer;
			if (move>1) move = 1;
			if (reverse) move = 1-move;
			Point dest = new Point(APPWIDTH/2,-cardHeight*2);
			int whichCard = -1;
			Point source;
			if (cardOffType==0)
				source = getDeckPlace();
			else
			{
				source = getCardPlace();
				whichCard = game.getHand();
			}
			double xd = (dest.x-source.x);
			xd *= move;
			xd = source.x+xd;
			double yd = (dest.y-source.y);
			yd *= move;
			yd = source.y+yd;
			int x = (int)xd;
			int y = (int)yd;
			if (whichCard>-1)
				m_gOffScr2d.drawImage(allCards[game.getHand()],x,y,this);
			else
				m_gOffScr2d.drawImage(cardBack,x,y,this);
		}
		void drawWait()
		{
			drawHands();
			drawDeck();
			drawDiscards(false);
			drawFlipper();
			if (waitstat==waitStatus_off) drawOff(false);
			if (waitstat==waitStatus_on) drawOff(true);
		}
		void drawPlaced()
		{
			// do the animation for placing a card
			if (outTimer>0)
				drawHands(game.getCard(0,cardPlaceNum));
			else
				drawHands();
			drawDeck();
			drawDiscards(false);
			drawFlipper();
			if(inTimer>0)
			{
			// works with a negative card number, if a draw 
				double move = statusTimer/inTimer;
			if (move>1) move = 1;
				Point source = fromPlace;
				Point dest = getCardPlace();
				double xd = (dest.x-source.x);
					xd *= move;
					xd = source.x+xd;
					double yd = (dest.y-source.y);
					yd *= move;
					yd = source.y+yd;
					int x = (int)xd;
					int y = (int)yd;
					m_gOffScr2d.drawImage(allCards[game.getHand()],x,y,this);
			}
			if (outTimer>0)
			{
				// if a true card, slide to the hand
				double move = statusTimer/outTimer;
				if (move>1) move = 1;
					Point source = toPlace;
					setUnplaces();
					int wherescreen = unplaces[cardPlaceNum];
					Point dest = getCardPos(wherescreen,0);
					double xd = (dest.x-source.x);
						xd *= move;
						xd = source.x+xd;
						double yd = (dest.y-source.y);
						yd *= move;
						yd = source.y+yd;
						int x = (int)xd;
						int y = (int)yd;
						m_gOffScr2d.drawImage(allCards[game.getCard(0,cardPlaceNum)],x,y,this);
			}
		}
		void drawPlace()
		{
			drawDealt();
			int x = mouseLocation.x-cardWidth/2;
			int y = mouseLocation.y-cardHeight/2;
			double move = statusTimer/slideTimer;
			if (move>1) move = 1;
				// move from card point
				move = 1-move;
				Point from = cardPlace;
				if (cardDrawn) from = deckPlace;
				// For slideTimer seconds the held card glides from its source pile to the cursor.
				// A card from the deck also flips face up during the first flipTimer seconds.
				x -= (int)((x-from.x)*move);
				y -= (int)((y-from.y)*move);
				if (statusTimer>flipTimer) 
				{
					m_gOffScr2d.drawImage(allCards[game.getHand()],x,y,this);
					return;
				}
				if (cardDrawn)
				{
					double size = Math.abs(flipTimer/2.0-statusTimer)/(flipTimer/2);
					if (size>1) size=1;
					size = Math.sin((size*3.141592)/2);
					if (size>1) size = 1;
					int y1 = (int)(y+cardHeight/2-cardHeight*size/2.0);
					int y2 = (int)(y+cardHeight/2+cardHeight*size/2.0);
					if (statusTimer>flipTimer/2)
						m_gOffScr2d.drawImage(allCards[game.getHand()],x,y1,cardWidth,y2-y1,this);
					else
						m_gOffScr2d.drawImage(cardBack,x,y1,cardWidth,y2-y1,this);
				}
				else
					m_gOffScr2d.drawImage(allCards[game.getHand()],x,y,this);
		}
		void paintApp(Graphics g) {
			m_gOffScr.drawImage(backImage,0,0,this);
			
			// The deck and pile spaces and the swap arrows exist only once the game has been set
			// up. The choose and connecting screens are drawn before setImages has placed them.
			if ((status!=statusType_choose)&&(status!=statusType_connecting))
			{
				// draw the place holder spaces and the swap arrows between the cards
			m_gOffScr.drawImage(cardSpace, cardPlace.x, cardPlace.y, this);
			m_gOffScr.drawImage(cardSpace, deckPlace.x, deckPlace.y, this);
			for (int i=0; i<handSize-1; i++)
			{
				Point pos = getCardPos(i,0);
				Point pos2 = getCardPos(i+1,0);
				int x = pos2.x-(pos2.x-(pos.x+cardWidth))/2;
				x -= arrowWidth/2;
				int y = pos.y+cardHeight/2;
				y -= arrowHeight/2;
				m_gOffScr.drawImage(arrow, x, y, this);
			}
			}
			// draw the current stage of the game
			if (status==statusType_waiting)
				drawWait();
			if (status==statusType_placed)
				drawPlaced();
			if (status==statusType_place)
				drawPlace();
			if (status==statusType_deal)
				drawDeal();
			if (status==statusType_dealt)
				drawDealt();
			if (status==statusType_draw)
				drawDealt();
			if (status==statusType_ended)
				drawEnded();
			if (status==statusType_connecting)
				drawConnecting();
			if (status==statusType_choose)
				drawChoose();
			if (game!=null)
				if (game.connected()) drawDis();

			// The off-screen buffer is scaled to the real window size, the reverse of the scaling
			// done on mouse input.
			g.drawImage( m_imgOffScr, 0, 0, REALAPPWIDTH, REALAPPHEIGHT, this );
		}
		double delayTimer = 0;
		void processConnecting(double et)
		{
			if (game.connectStatus()==1) delayTimer+=et;
			else delayTimer=0;
			// A connectStatus above 10 means the game is ready. 11 means this side plays first and
			// above 11 means it plays second. startDeal moves the status out of connecting, so
			// this runs once.
			if (game.connectStatus()>10)
			{
				goingFirst = true;
				if (game.connectStatus()>11) goingFirst=false;
				startDeal(true);
			}
			game.processConnection(et);
			
		}
		void drawChoose()
		{
			myFont = new Font("Comic Sans MS", 0, 18);
			int x = (APPWIDTH-onePlayer.getWidth())/2;
			int y = (APPHEIGHT-onePlayer.getHeight())/2;
			x-=onePlayer.getWidth();
			m_gOffScr2d.drawImage(onePlayer, x, y, this);
			x+=onePlayer.getWidth();
			x+=onePlayer.getWidth();
			m_gOffScr2d.drawImage(twoPlayer, x, y, this);
		}
		void drawConnecting()
		{
			int x=10;
			int y = APPHEIGHT-20-2;
			myFont = new Font("Comic Sans MS", 0, 18);
			String topmessage = "Connecting....";
			if (game.connectStatus()>0) topmessage = "Waiting for an opponent...";
			if (game.connectStatus()>1) topmessage = "Waiting for a reply...";
			drawMessage(x,y, topmessage);
		}
		/**
		 * Draw a message with the shadow on the main message.
		 */
		void drawMessage(int x, int y, String textString)
		{
			m_gOffScr2d.setFont( myFont );
			m_gOffScr2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
			m_gOffScr2d.setColor( textColour );
			m_gOffScr2d.drawString( textString, x+offset, y+offset );
			m_gOffScr2d.setColor(shadowColour);
			m_gOffScr2d.drawString( textString, x, y );
		}
		void eraseApp() {
		}
		double helloTimer = 9.0;
		MyTimer averageTimer = new MyTimer();
		double currentTime = System.currentTimeMillis();
		void updateApp() {
			double newTime = System.currentTimeMillis();
			double dt = newTime - currentTime;
			currentTime = newTime;
			// The frame time is smoothed by MyTimer before it drives the game. One long frame then
			// cannot make the timers jump.
			double lt = averageTimer.updateAverage(dt);
			update(lt);
		}
	}
