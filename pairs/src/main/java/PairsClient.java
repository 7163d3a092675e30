/*
 * Runs a pairs memory card game, either inside a web page as an applet or in its own window
 * through main, drawing everything to an off-screen image at a fixed game size and scaling it to
 * the real window. The run thread loops through updateApp, which passes the smoothed frame time to
 * update. update calls the process method for the current status value; paintApp then calls the
 * draw method for the same status. At startup, newGame fetches the word data from the server
 * through getFromServerRetry and getData, sizes the card grid and renders one card image per
 * answer. Mouse presses are only recorded on the event thread and handled on the game thread, and
 * the shared status, chosen cards and timers (flipTimer, reflipTimer, offTimer) pace each turn's
 * flip, show, turn-back and move-to-pile animations.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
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

public class PairsClient extends JApplet implements Runnable, MouseListener, MouseMotionListener, KeyListener
{
	/**
	 * Default file number, used by newGame when fewer than two command line arguments exist; init
	 * replaces it with a value read from the page address when one is present.
	 */
	String textPin=new String("5");
	/**
	 * Status codes: update and paintApp compare the status field against these to pick which
	 * process and draw methods run each frame.
	 */
	int statusType_startup=0;
	int statusType_deal=1;
	int statusType_dealt=2;
	int statusType_draw=3;
	int statusType_place=4;
	int statusType_placed=5;
	int statusType_waiting=6;
	int statusType_ended=7;
	int statusType_connecting=8;
	int statusType_choose=9;
	/**
	 * Seconds: processDraw sends a tick move after this long without a flip, and canDisconnect
	 * allows disconnecting once game.getWaiting exceeds 2.5 times it, which is 22.5.
	 */
	double helloTimer=9.0;
	
	/**
	 * Card height over card width, so cardHeight is cardWidth*ratio, for example 140 gives 98.
	 */
	double ratio=0.7071135624381276;   // width of card first
	/**
	 * Seconds for one card to turn over; drawFlip squashes the card through this period.
	 */
	double flipTime=0.4;
	
	int handSize=7;
	
	//Sounds
	final int MAXSOUNDS=32;
	/**
	 * Sound slots indexed by sound number; initSound fills slot n and playSound replays clip n, so
	 * numbers must stay below MAXSOUNDS.
	 */
	AudioInputStream  stream[]=new AudioInputStream[MAXSOUNDS];
	AudioFormat		  format[]=new AudioFormat[MAXSOUNDS];
	DataLine.Info	  info[]=new DataLine.Info[MAXSOUNDS];
	Clip			  clip[]=new Clip[MAXSOUNDS];
	
	/**
	 * Classpath prefix for every image and sound resource.
	 */
	String  dirname="/files/";  // directory containing card images
	boolean finished;    // flag to end thread
	
	/**
	 * Set by mousePressed on the event thread and cleared by mouseClicked() on the game thread, so
	 * each press is handled once, after that frame's state updates.
	 */
	boolean clicked=false;
	
	/**
	 * Handles a recorded press: the disconnect corner is tested first, then at most one handler
	 * runs for the current status. On the end screen a press only restarts once flipPlace passes
	 * 3, that is after four 1.7 second periods.
	 */
	public void mouseClicked()
	{
		clicked=false;
		
		// drop out of 2 player- allow disconnection
		if (canDisconnect() && mouseDLocation.x>APPWIDTH-onePlayer.getWidth()&& mouseDLocation.y<onePlayer.getHeight())
		{
			game.disconnect();
			logger.logMessage("disconnected");
		}
		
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
		if (status==statusType_draw)
		{
			drawClicked();
			return;
		}
		if (status==statusType_ended && flipPlace>3)
		{
			reStart();
			return;
		}
	}
	
	/**
	 * Builds a new solo game with the same deck size and returns to the choose screen so the
	 * player picks one or two players again.
	 */
	void reStart()
	{
		//start another game
		game=new Game(arityRows*arityColumns,this,fileNumber,true);
		status=statusType_connecting;
		status=statusType_choose;
	}
	
	
	/**
	 * Left empty: presses are taken from mousePressed so they can be handled on the game thread.
	 */
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
		mouseIn=false;
	}
	
	String fileNumber="";
	Game game;
	
	public boolean isActive()
	{
		return true;
	}

	/**
	 * True once newGame has loaded the data; startDeal sets it again.
	 */
	public boolean checkActive()
	{
		return started;
	}
	
	
	public PairsClient()
	{
		fileNumber="";
	}
	
	/**
	 * main passes its first argument here as the file number.
	 */
	public PairsClient(String start)
	{
		fileNumber=start;
	}
	
	int dragCard=-1;
	
	Frame frame;
	boolean appMode=false;
	static String[] args;

	/**
	 * Hosts the applet in a Frame for desktop use; init runs after the first pack so getSize
	 * returns the laid-out size that init uses for the game coordinates.
	 */
	void mainStartup(int xSize,int ySize)
	{
		appMode=true;
		frame=new Frame();
		frame.add( this );
		frame.setPreferredSize(new Dimension(xSize,ySize));
		frame.pack();
		init();
		start();
		frame.pack();
		frame.setVisible( true );	
	}
	
	/**
	 * Keeps the arguments in the static args, which newGame reads for the file number and player
	 * name; the window takes the screen size less 48 pixels of height.
	 */
	public static void main( String[] argv )
	{
		args=argv;
		// get the screen size as a java dimension
		int xSize=(int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int ySize=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
				ySize=ySize-48;

		// get a handle on the default screen device
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    @SuppressWarnings("unused")
	    GraphicsDevice device = env.getDefaultScreenDevice();
  
	    String pass="";
	    if (args.length>0)
	    	pass=args[0];
	    PairsClient bs=new PairsClient(pass);
		bs.mainStartup(xSize,ySize);
	}
	
	boolean mouseIn=true;
	int inHand;
	public void mouseEntered(MouseEvent e)
	{
		mouseIn=true;
	}
	
	/**
	 * A drag updates the hover position just like a plain move.
	 */
	public void mouseDragged(MouseEvent e)
	{
		mouseMoved(e);
	}

	/**
	 * Escape exits the program, but only in desktop mode, so a page-hosted applet ignores it.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode()==KeyEvent.VK_ESCAPE && appMode)
		{
			stopGame();
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	 {
	
	}
	
	// scale mouse position from real window to game coordinates
	public synchronized void mouseMoved( MouseEvent e )
	{
		// Integer scaling multiplies before dividing: with a 500 pixel window and APPWIDTH raised
		// to 875, x=100 maps to 100*875/500=175.
		mouseLocation.x=e.getX()*APPWIDTH/REALAPPWIDTH;
		mouseLocation.y=e.getY()*APPHEIGHT/REALAPPHEIGHT;
	}
	
	void flipClicked()
	{
	}
	
	/**
	 * Indexes of the cards turned face up this turn; numChosen runs 0 to 2, since flipCard and
	 * processWait stop at two.
	 */
	int chosen[]=new int[3];
	int numChosen=0;
	
	/**
	 * Sends the local player's choice to the game, records it and starts its flip animation; a
	 * repeat of the first card or a third card is ignored.
	 */
	void  flipCard(int i)
	{
		if (numChosen>0 && chosen[0]==i)
			return;
		if (numChosen>1)
			return;
		game.sendMove(i);
		chosen[numChosen++]=i;
		flipTimer=flipTime;
		
		playSound(2);
	}
	
	/**
	 * Flips each card that is still on the table (cardWon is 0) and lies under the press position.
	 */
	void drawClicked()
	{
		for (int i=0;i<deckSize;i++)
		{
			if (game.cardWon(i)==0)
			if (mouseInCardC(getCardPos(i).x,getCardPos(i).y))
			{
				flipCard(i);
			}
		}
	}
	
	// get pos of card n in pickable card arrangement
	Point getCardPos(int n)
	{
		// Rows start at j=1 so the top row stays free for the opponent's pile. For example, with 5
		// cards across, card 7 is at column 2, row 2, and x is gap/2 + 2*(width+gap).
		int i=n%cardsAcross;
		int j=n/cardsAcross+1;
		double mult=fcardWidth+fcardGap;
		double x=fcardGap/2+i*mult;
				mult=fcardHeight+fcardGapY;
		double y=fcardGapY/2+j*mult;
		return new Point((int)x,(int)y);
	}
	
	// clicked while playing
	void placeClicked()
	{
	}

	
	double inTimer=0.0;
	double outTimer=0.0;
	Point fromPlace;
	Point toPlace;
	int cardPlaceNum;
	
	// start placing a card
	void startPlaced(int where)
	{
	}
					
				
	/**
	 * Loads dirname+number+".wav" from the classpath and opens it as a Clip; any failure is
	 * swallowed and leaves the slot empty, so playSound then only prints a stack trace.
	 */
	public void initSound(int number)
	{
		try
		{
			String fileName =dirname + number +".wav";
			BufferedInputStream myStream = new BufferedInputStream(this.getClass().getResourceAsStream(fileName));
			stream[number]= AudioSystem.getAudioInputStream(myStream);
			format[number]= stream[number].getFormat();
			info[number]= new DataLine.Info(Clip.class,stream[number].getFormat());
			clip[number] = (Clip) AudioSystem.getLine(info[number]);
			clip[number].open(stream[number]);
		}
		catch (Exception e)
		{
		}
	} //end initSound

	/** a very simple method for playing sounds **/
	public void playSound(int number)
	{
		// Stopping and rewinding first lets a sound restart even while it is still playing.
		try	{
			clip[number].stop();
			clip[number].setFramePosition(1); // rewind to the beginning
			clip[number].start(); // start playing
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	} // end playSound
	
	
	
	/**
	 * Game coordinate size, which the drawing and layout use; the window size is kept apart in
	 * REALAPPWIDTH and REALAPPHEIGHT. These initialisers run at construction, and init sets the
	 * real values.
	 */
	int 	 APPWIDTH=getSize().width;
	int 	 APPHEIGHT=getSize().height;
	float	FAPPWIDTH	= APPWIDTH;
	float	FAPPHEIGHT	= APPHEIGHT;
	Thread	 m_thrApp		=null;	
	/**
	 * Off-screen frame drawn at game size; run returns at once if init could not create its
	 * graphics.
	 */
	BufferedImage m_imgOffScr= null;
										
	
	Graphics m_gOffScr=null;					
	Color		m_clrBg			= new Color( 233, 233, 233 );	// background color
	
	Color textBoxCol=new Color(253,253,253);  // typing box colour
	
	Graphics2D	 m_gOffScr2d=null;
	boolean restart=false;
	boolean resetAllowed=true;
	
	FontMetrics fontMetrics;
	Font myFont;
		
	public void restartNow()
	{
	}
	
	/**
	 * Copies an image into a compatible one at the app size, unless the image is smaller in either
	 * dimension, in which case its own size is used for both. For example, with a 875x500 app and
	 * an 800x600 image, the width test picks 800x600 unscaled.
	 */
	public BufferedImage loadBImage(String fname,BufferedImage shoreImage)
	{
		Image temp=loadImage(fname);
		               
		int w=APPWIDTH ;// load entire page
		int h=APPHEIGHT;
		if (w>temp.getWidth(null) ||h>temp.getHeight(null))
		{
			w=temp.getWidth(null) ;// load entire page
			h=temp.getHeight(null);
		}
		BufferedImage dest = config.createCompatibleImage(w, h,Transparency.BITMASK);
		dest.createGraphics().drawImage(temp, 0, 0, w, h, null);
		return dest;
	}
	
	int selected=-1;
	int X;

	Color transPink=new Color(255,0,255);  // default transparent colour
	Color textColour=new Color(5,1,5);  // displayed text colour
	Color shadowColour=new Color(125,120,125);  // shadow text colour
	Color darkShadowColour=new Color(25,30,26);  // shadow text colour onknow background
	Color whiteColour=new Color(225,229,225);  // white
	
	//Make transparent colour any fully transparent color
	public BufferedImage makeTransparent(Color color,Image oneFrogimageP) // scale to fit given width and height
	{
		return makeTransparent(color,oneFrogimageP,-1,-1);
	}
	
	/**
	 * Copies the image onto a bitmask-transparent buffer with the Src rule, replaces every pixel
	 * that exactly matches color with a fixed value, then scales bilinearly to xsize by ysize (the
	 * original size when xsize is negative) and copies the result into a second compatible buffer.
	 */
	public BufferedImage makeTransparent(Color color,Image oneFrogimageP,int xsize,int ysize) // scale to fit given width and height
	{
		Image oneFrogimage=oneFrogimageP;
		// first pnt transparent png onto transparent background- removes the incorrect bits around
		BufferedImage dimg = config.createCompatibleImage(
				oneFrogimage.getWidth(null),
				oneFrogimage.getHeight(null),
				Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, 0,  null);
		// now ise auto transparency detection
		for (int i=0;i<dimg.getHeight();i++)
		{
			for (int j=0;j<dimg.getWidth();j++)
			{
				if (dimg.getRGB(j, i)==color.getRGB())
					dimg.setRGB(j, i, 0x8f1c1c);  // make pink transparent
			}
		}
		// now scale to correct size
		oneFrogimage=dimg;
		if (xsize<0)
		{
			xsize=oneFrogimage.getWidth(null);
			ysize=oneFrogimage.getHeight(null);
		}
		BufferedImage dimg1 = config.createCompatibleImage( xsize,ysize, Transparency.BITMASK);
		Graphics2D g1 = dimg1.createGraphics();
		g1.setComposite(AlphaComposite.Src);
		g1.setRenderingHint(RenderingHints.KEY_INTERPOLATION	,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g1.drawImage(oneFrogimage, 0, 0,  xsize,ysize, null);
		// complete scaling
		BufferedImage dimg2 = config.createCompatibleImage(xsize, ysize, Transparency.BITMASK);
		dimg2.getGraphics().drawImage(dimg1, 0, 0, this);
		g1.dispose();
		return dimg2;
	}
	
	// text data
	int maxSize=4;
	Image test_image;
	String pronouns[]={"yo","tú","él","nosotros","vosotros","ellas","7","8"};
	String verbs[]=  {"hablar","bailar","cantar","navegar","cocinar","escuchar","7","8"};
	
	BufferedImage rowText[]=new BufferedImage[pronouns.length];
	BufferedImage columnText[]=new BufferedImage[verbs.length];
	
	BufferedImage accentText[];  // cards with accents
	BufferedImage accentTextU[];
	
	BufferedImage backImage;
	
	int offset=1;
	int textBoxY=0;

	
	Logger logger;
	void setSizes()
	{
	}
	
	void setTexts()
	{

	}
	
	boolean useAccents=true;
	
	int cardWidth=140;
	/**
	 * Start values only; getSizes replaces every card and gap size once the grid is known.
	 */
	int cardHeight=(int)(cardWidth*ratio);
	
	int cardGap=10;  // between cards
	int cardGapY=30;
	
	double fcardWidth=cardWidth;
	double fcardHeight=cardWidth*ratio;
	double fcardGap=cardGap;
	double fcardGapY=cardGapY;
	
	BufferedImage[] cardFronts;
	BufferedImage   cardSpace;
	BufferedImage[] allCards;  // allcards and numbers
	BufferedImage   cardBack;
	BufferedImage onePlayer;
	BufferedImage twoPlayer;
	BufferedImage arrow;
	
	
	// do this when size changes---------------------------------------
	
	public BufferedImage makeTransparentText(Color color,Image oneFrogimageP,String frogSay,int w,int h) // scale to fit given width and height
	{
		int tHeight=40;  // text box height- ignore
		int aHeight=0;
		Image oneFrogimage=oneFrogimageP;
		// first pnt transparent png onto transparent background- removes the incorrect bits around
		BufferedImage dimg = config.createCompatibleImage(
				oneFrogimage.getWidth(null),
				oneFrogimage.getHeight(null),
				Transparency.BITMASK);
		Graphics2D g = dimg.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(oneFrogimage, 0, 0,  null);
		// now ise auto transparency detection
		for (int i=0;i<dimg.getHeight();i++)
		{
			for (int j=0;j<dimg.getWidth();j++)
			{
				if (dimg.getRGB(j, i)==color.getRGB())
					dimg.setRGB(j, i, 0x8f1c1c);  // make pink transparent
			}
		}
		// now scale to correct size
		oneFrogimage=dimg;
		BufferedImage dimg1 = config.createCompatibleImage( w,h, Transparency.BITMASK);
		Graphics2D g1 = dimg1.createGraphics();
		g1.setComposite(AlphaComposite.Src);
		g1.setRenderingHint(RenderingHints.KEY_INTERPOLATION	,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g1.drawImage(oneFrogimage, 0, aHeight, w, h, null);
		//now put in all the text
		int width=w;
		int height=h;
		int wordwidth=1;
		int maxwordwidth=width+1;
		int wordheight=0;
		
		int y=0;
		
		int fontsize=65;
		// first string only
		String secondLine=null;
		// The pre-decrement makes 64 the first size tried, and 6 is the smallest used. The text
		// must be at most 14/16 of the width and 10/16 of the height, for example 245 pixels on a
		// 280 pixel card.
		while ((maxwordwidth>width*14/16 || wordheight>height*10/16) && (--fontsize)>=6)
		{
			myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
			g1.setFont(myFont);
			fontMetrics=g1.getFontMetrics();
			wordwidth=fontMetrics.stringWidth(frogSay);
			wordheight=fontMetrics.getHeight();
			y=height/2+fontMetrics.getAscent()/4;
			maxwordwidth=wordwidth;
		}
		// The split keeps the space where the longer half is shortest. For "ella habla mucho" (16
		// characters, spaces at 4 and 10), the scores are 12 and 10, so the lines are "ella habla"
		// and "mucho".
		if (frogSay.length()>12 && frogSay.indexOf(' ')>0)
		{
			// split at the space that gives the most even two lines
			int k=frogSay.indexOf(' ');
			int best=Math.max(k,frogSay.length()-k);
			int pos=k;
			while (k>0)
			{
				int cand=Math.max(k,frogSay.length()-k);
				if (cand<best)
				{
					best=cand;
					pos=k;
				}
				k=frogSay.indexOf(' ',k+1);
			}
			secondLine=frogSay.substring(pos+1,frogSay.length());
			frogSay=frogSay.substring(0,pos);
			fontsize=65;
			maxwordwidth=width+1;
			// The two-line fit checks the wider line against the width, and the height against
			// 8/16 so that both lines fit.
			while ((maxwordwidth>width*14/16 || wordheight>height*8/16) && (--fontsize)>=6)
			{
				myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
				g1.setFont(myFont);
				fontMetrics=g1.getFontMetrics();
				wordwidth=fontMetrics.stringWidth(secondLine);
				wordheight=fontMetrics.getHeight();
				maxwordwidth=wordwidth;
				wordwidth=fontMetrics.stringWidth(frogSay);
				y=height/2+fontMetrics.getAscent()/4;
				if (wordwidth>maxwordwidth)
					maxwordwidth=wordwidth;
			}
			
		}
		// Centres on the width last measured, which is the first line's width in both cases.
		int x=(width-wordwidth)/2;
		
		// In the two-line case the first line moves up half an ascent, and the second line is
		// drawn one ascent plus one pixel below it.
		y=y+4;
		if (secondLine!=null)
			y-=fontMetrics.getAscent()/2;
			
		g1.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// shadow
		g1.setColor(shadowColour);
		g1.drawString(frogSay,x+2,y+2);
		g1.setColor(textColour);
		
		g1.drawString(frogSay,x,y);

		if (secondLine!=null)
		{
			wordwidth=fontMetrics.stringWidth(secondLine);
			
			x=(width-wordwidth)/2;
			y=y+fontMetrics.getAscent()+1;
			// shadow
			g1.setColor(shadowColour);
			g1.drawString(secondLine,x+2,y+2);
			g1.setColor(textColour);
			
			g1.drawString(secondLine,x,y);
		}

		g1.dispose();
		return dimg1;
	}

	/**
	 * Walks up the parents to the enclosing Frame and shows a hand cursor only while the local
	 * player may pick a card; also draws the disconnect image when the game reports a connection.
	 */
	void drawHand(int status)
	{
		Component parentComponent;
		//Get the top container
	    for (parentComponent = getParent(); 
	         parentComponent != null && !  (parentComponent instanceof Frame);
	         parentComponent = parentComponent.getParent());
		
	    Frame browserFrame = (Frame) parentComponent;
	    // Set the new cursor
	    if (status==statusType_draw)
	    	browserFrame.setCursor(Frame.HAND_CURSOR);
	    else
	    	browserFrame.setCursor(Frame.DEFAULT_CURSOR);
	    //draw disconnect here
	    if (game!=null)
	    if (game.connected())
	    {
	    	drawDis();
	    }
	}
	int arrowWidth=40;
	int arrowHeight=40;
	
	String answers[][];
	 					   
	int arityRows;
	int arityColumns;

	 /**
	  * Must run after getData, which sets arityRows, arityColumns and answers. getSizes must come
	  * before the card images are scaled, since it fixes cardWidth and cardHeight; each column has
	  * its own front image.
	  */
	 void setImages()
	 {
		 initSound(1);    // load sounds
		 initSound(2);
		 initSound(3);
		 initSound(4);
		 initSound(5);
		 initSound(6);
		 
		 
		 Image tempImage=loadImage(dirname+"BG.jpg"); // load entire page
		 
		 backImage=config.createCompatibleImage(APPWIDTH,APPHEIGHT);
		 backImage.getGraphics().drawImage(tempImage, 0,0,APPWIDTH,APPHEIGHT, this);
		 onePlayer=makeTransparent(transPink,loadImage(dirname+"1player.png"));
		 twoPlayer=makeTransparent(transPink,loadImage(dirname+"2player.png"));
		 Image[] frontImages=new Image[arityColumns];
		 for (int i=0;i<arityColumns;i++)
			 frontImages[i]=loadImage(dirname+"cardf"+i+".png"); // load entire page
		 
		 getSizes();
		 cardBack=makeTransparent(transPink,loadImage(dirname+"cardb.png"),cardWidth,cardHeight); // load entire page
		 cardSpace=makeTransparent(transPink,loadImage(dirname+"cards.png"),cardWidth,cardHeight); // load entire page
		 // Arrow is 2/7 of the card width but at most 1.5 card gaps: a width of 140 and a gap of
		 // 10 give 40, capped to 15.
		 arrowHeight=cardWidth*2/7;
		 if (arrowHeight>cardGap*6/4)
			 arrowHeight=cardGap*6/4;
		 arrowWidth=arrowHeight;
		 
		 arrow=makeTransparent(transPink,loadImage(dirname+"arrow.png"),arrowWidth,arrowHeight); // load arrow
		 
		 tempImage.flush();
		 
		 allCards=new BufferedImage[arityRows*arityColumns];

		 int k=0;
		 for (int i=0;i<arityRows;i++)
		 for (int j=0;j<arityColumns;j++)
		 {
			 // Faces are rendered at twice the card size and scaled down when drawn. The index k
			 // equals i*arityColumns+j, and drawing methods index allCards with game.getCard, so
			 // that value is read in this row-major numbering.
			 allCards[k++]=makeTransparentText(transPink,frontImages[j],answers[i][j],cardWidth*4/2,cardHeight*4/2);
		 }
		 // Deck and discard positions sit in the row below the top row, at the third and fifth
		 // card columns.
		 int mult=cardWidth+cardGap;
		 int y=cardGapY*2+cardHeight*1/1;
		 int x=cardGap+2*mult;
		 deckPlace=new Point(x,y);
		 
		 x=cardGap+4*mult;
		 cardPlace=new Point(x,y);
		 
	 }
	 
	 
	 /**
	  * Tries again about every two seconds until a load succeeds, blocking the calling game thread
	  * meanwhile, and only returns true.
	  */
	 boolean getFromServer()
	 {
			 	while (!getFromServerRetry())
			 	{
			 		try{Thread.sleep(2010);}catch(InterruptedException e){}

			 	}
				return true;
	 }
	
	 
	 
	 /**
	  * Reads serverName+"gamedata/"+fileNumber+"data.txt" as ISO-8859-1. If the first line is not
	  * exactly "PairsClient", if the file is empty, or if any read or parse step throws, the
	  * method closes the reader and returns false so the caller retries.
	  */
	 boolean getFromServerRetry()
		{
			InputStreamReader dis=null;
			try
			{
			 URL url=new URL(serverName+"gamedata/"+fileNumber+"data.txt");
			 System.err.println(url.toString());
			 URLConnection urlConn = url.openConnection();
			    urlConn.setDoInput(true);
			    urlConn.setUseCaches(false);
			 dis=new InputStreamReader(urlConn.getInputStream(),"ISO-8859-1");
			 BufferedReader bufferedReader = new BufferedReader(dis);
			 String gameType=bufferedReader.readLine();
			 if (!gameType.equals("PairsClient"))
				 throw new IOException();
			 getData(bufferedReader);
			 dis.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				try { if (dis!=null) dis.close(); } catch (IOException e) {}
				return false;
			}
			return true;
		}
	 
	 /**
	  * Returns once getFromServer has loaded the data; the catch sets a three-second error
	  * message.
	  */
	 boolean getWords()
	 {
		 try
			{
				getFromServer();
				return true;
			}
			catch (Exception e){
				error("Communication Fault");
				return false;
			}			
				 
	 }
	 
	/**
	 * A line that is not an integer throws NumberFormatException, which getFromServerRetry treats
	 * like any failed load.
	 */
	int getInt(BufferedReader bufferedReader) throws IOException
    {
    	return Integer.parseInt(bufferedReader.readLine());
    }
	
	
	// only get current file - speeds this up
	void getData(BufferedReader bufferedReader) throws  IOException
	{
		arityRows=getInt(bufferedReader);
		arityColumns=getInt(bufferedReader);
		answers=new String[arityRows][arityColumns];
		int good=0;
		for (int i=0;i<arityRows;i++)
		{
			for (int j=0;j<arityColumns;j++)
			{
				answers[i][j]=bufferedReader.readLine();
				if (answers[i][j].length()>0)
					good=i+1;
			}
		}
		// drop trailing empty rows
		arityRows=good;
		// If these lines are missing, the texts become null, and drawLine skips null messages.
		wonText=bufferedReader.readLine();
		lostText=bufferedReader.readLine();
	}
	
	String wonText="Well Done, you won";
	String lostText="Sorry, you lost";
	
	
	boolean pinEntered=false;
	double errorTime=0;
	String errorMessage;
	String endMessage;
	
	// put up error for 3 seconds
	void error(String message)
	{
		errorTime=3;
		errorMessage=message;
	}
	
	void drawError()
	{
		int x=32;
		int B=128;  // base for text
		m_gOffScr2d.setFont(myFont);
		 
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// shadow
		m_gOffScr2d.setColor(new Color(220,220,220));
		
		m_gOffScr2d.drawString(errorMessage,x+offset, B+offset);
		m_gOffScr2d.setColor(new Color(180,50,28));// red text
		m_gOffScr2d.drawString(errorMessage,x,B);
	}
	
	//draw message in text console setup
	void drawMessage(int x,int y,String textString)
	{
		m_gOffScr2d.setFont(myFont);
		 
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		m_gOffScr2d.setColor(textColour);
		
		m_gOffScr2d.drawString(textString,x+offset, y+offset);
		m_gOffScr2d.setColor(shadowColour);
		m_gOffScr2d.drawString(textString,x,y);
	}
	
	/**
	 * Three lines at 3/8, 4/8 and 5/8 of the height, for example 300, 400 and 500 when APPHEIGHT
	 * is 800: the result, the local player with score, then the opponent.
	 */
	void drawEnd()
	{
		int st=3;
		
		drawLine(20,APPHEIGHT*st++/8,endMessage);
		drawLine(20,APPHEIGHT*st++/8,opponentNames[0]);
		drawLine(20,APPHEIGHT*st/8,opponentNames[1]);
	}
	
	
	
	int dissx = -1;
	int dissy = -1;
	

	int REALAPPWIDTH ;
	int REALAPPHEIGHT;

	/**
	 * The local offset of 3 hides the field offset; the dark copy goes down and right, and the
	 * light text is drawn over it.
	 */
	void drawLine(int x,int y,String message)
	{
		if (message==null)
			return;
		
		myFont = new Font("Comic Sans MS", Font.PLAIN, 32);

		m_gOffScr2d.setFont(myFont);
		 
    	m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    	
    	int offset=3;
		 m_gOffScr2d.setColor(darkShadowColour);
		m_gOffScr2d.drawString(message,x+offset, y+offset);
		m_gOffScr2d.setColor(whiteColour);
		m_gOffScr2d.drawString(message,x,y);
	}
	
	
	/**
	 * Disconnecting is blocked on the choose screen and before a game exists; it is allowed when
	 * the game's waiting value exceeds 22.5 or its connect status is below 3.
	 */
	boolean canDisconnect()
	{
		// only allow during placing, can't disconnect if already disconnected
		if (game==null)
			return false;
		
		if (status==statusType_choose)
			return false;
		
		if (game.getWaiting()> helloTimer*5/2)
			return true;  // must have had connection recently
		if (game.connectStatus()<3)  // connected-but still wating
			return true;
		return false;
	}
	// drop out of 2 player- allow disconnection
	void drawDis()
	{
		if (!canDisconnect())
			return;
		int x=APPWIDTH-onePlayer.getWidth();
		int y=0;
		m_gOffScr2d.drawImage(onePlayer, x,y, this);
	}
	
	// called until game is loaded
	boolean newGame(double passedtime)
	{
		pinEntered=true;
		errorTime=errorTime-passedtime;
		if (errorTime<-1)
			errorTime=-1;
		if (args==null || args.length<2)
		{
			if (!pinEntered)
				return false;
			else
			{
				fileNumber=textPin;
				if (!getWords())
				{
					textPin="";
					pinEntered=false;
					return false;
				}
			}
		}
		else
		{
			fileNumber=args[0];
			nameEntry=args[1];
			if (!getWords())
			{
				textPin="";
				pinEntered=false;
				return false;
			}
		}

		logger=new Logger(fileNumber,nameEntry,serverName);
		logger.logMessage("Pairs START!");
		setSizes();
		setTexts();
		
		setImages();
		
		started=true;
		
		return true;
	}
	
	/**
	 * Ignores the requested size and records the current component size as the real window size,
	 * which mouse scaling and the final scaled draw use.
	 */
	public void setSize(int w,int h)
	{
		w=this.getSize().width;
		h=this.getSize().height;
		super.setSize(w, h);
		REALAPPWIDTH=w;
		REALAPPHEIGHT=h;
		validate();
	}
	
	int minwidth=700;
	int minheight=360;

	/**
	 * Used by every createCompatibleImage call; init fetches the configuration again.
	 */
	GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice device = env.getDefaultScreenDevice();
	GraphicsConfiguration config  = device.getDefaultConfiguration();
	
	
	/**
	 * Reads the player name and pin from the page address split on '?', '=' and '&', taking the
	 * third and fifth tokens: "page?n=abc&p=12" gives name "abc" and pin "12". Any failure, as
	 * when run without a page, leaves the defaults.
	 */
	public void init()
	{
		pinEntered=false;
		try {
			URL test=getDocumentBase();
			String ustring=URLDecoder.decode(test.toString(),"UTF-8");
			Scanner inpscanner = new Scanner(ustring).useDelimiter("[?=&]");
			String name=inpscanner.next();
			name=inpscanner.next();
			name=inpscanner.next();
			String number=inpscanner.next();
			number=inpscanner.next();
			nameEntry=name;
			textPin=number;
			pinEntered=true;
		} catch (Exception e) {
			// ignore if not called with parameters
		}
		
		// A one-shot timer asks for keyboard focus again after 1.2 seconds and then cancels
		// itself.
		Timer timer = new Timer();

		   timer.schedule(new TimerTask() {
			      @Override
			      public void run() {
						requestFocusInWindow();
			    		requestFocus();	
			    		timer.cancel();
			      }
				}, 1200);
		
		requestFocusInWindow();
		requestFocus();		
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		device = env.getDefaultScreenDevice();
		config  = device.getDefaultConfiguration();
		mouseIn=true;
		


		APPWIDTH  = getSize().width;
		APPHEIGHT = getSize().height;
		
		REALAPPHEIGHT=APPHEIGHT;
		REALAPPWIDTH=APPWIDTH;
		// The local ratio keeps the window's aspect when the game size is raised to a minimum: a
		// 600x400 window is below 700 wide, so the size becomes 875x583.
		double ratio=((double)APPWIDTH)/APPHEIGHT;

		if (APPWIDTH<minwidth)
		{
			APPWIDTH=minwidth*5/4;
			APPHEIGHT=(int)(APPWIDTH/ratio);
		}
		if (APPHEIGHT<minheight)
		{
			APPHEIGHT=minheight*5/4;
			APPWIDTH=(int)(APPHEIGHT*ratio);
		}
		
		setBackground( m_clrBg );
		try
		{
			// Double buffer at game size; paintApp scales it to the window in one drawImage call.
			m_imgOffScr	= config.createCompatibleImage(APPWIDTH, APPHEIGHT);
		    m_gOffScr	= m_imgOffScr.getGraphics();
		    m_gOffScr2d = m_imgOffScr.createGraphics();
		}
		catch(Exception e)
		{
		    System.out.println("Failed to set up double-buffered graphics");
		    m_imgOffScr = null;
		    m_gOffScr = null;
		    return;
		}
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		requestFocus();
		finished=false;
		

		restartNow();

		// Startup status makes update call newGame each frame until loading succeeds.
		status=statusType_startup;
		
		//now check if string loaded from HTML
		if (fileNumber==null)
		{
			status=statusType_startup;
			fileNumber="";
		}
		// A file number given to the constructor overrides any pin read from the page address.
		if (fileNumber.length()>0)
		{
			textPin=fileNumber;
			pinEntered=true;
		}
	}

	


	/**
	 * Replaces any running loop thread with a new one running run.
	 */
	public void start()
	{
		if (m_thrApp != null )
			m_thrApp.stop();
	
		m_thrApp = new Thread( this );
	
		m_thrApp.start();
	}
	
	public void stopGame()
	{
		// app mode close
		System.exit(0);
	}
	
	/**
	 * Clearing m_thrApp ends the while loop in run.
	 */
	public void stop()
	{
		if ( m_thrApp!= null )
			m_thrApp.stop();
			m_thrApp= null;
		 
	}

	/**
	 * paint and update are left empty because the run thread paints through getGraphics every
	 * frame.
	 */
	public void paint( Graphics g )
	{
	}
			
	public void update(Graphics g)
	{}
		
	/**
	 * initApp sets serverName before the loop. Each frame updates state, then paints, then sleeps
	 * 10 ms, plus 110 ms when the mouse is outside or when the end screen has passed 13 flipDelay
	 * periods (about 23.8 seconds).
	 */
	public void run()
	{
		if ( m_gOffScr == null )
		   return;
		if ( ! initApp() )
		   return;
		Graphics g = getGraphics();
		while ( m_thrApp!= null )
		{
		   updateApp();
		   eraseApp();
		   paintApp( g );
		   try
		   {
			  Thread.sleep(10);
			  if (!mouseIn)
				  Thread.sleep(110);
				  
			  if (status==statusType_ended && flipPlace>13)
				  Thread.sleep(110);
   
			  }
			  catch ( InterruptedException e )
			  {
				 stop();
			  }
		   }
		}
	
	void dropped()
	{

	}
	
	/**
	 * Stores the press in game coordinates; the click is acted on during the next update.
	 */
	public void mousePressed(MouseEvent e)
	{
		mouseDLocation.x=e.getX()*APPWIDTH/REALAPPWIDTH;
		mouseDLocation.y=e.getY()*APPHEIGHT/REALAPPHEIGHT;
		clicked=true;
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	
	// this method does all the calculations and can run as fast as possible
	double switchTime=0.5;
	double switchTimer=0;
	
	int loops=1;
	/**
	 * Takes the frame time in milliseconds. The checks are separate ifs, so a process that changes
	 * status lets the next one in this order run in the same frame: startDeal from
	 * processConnecting is followed by processDeal, and startDraw from processWait is followed by
	 * processDraw.
	 */
	public void update(double elapsedTime)
	{
		// decide how many loop iterations to go through from the frame time
		loops=1;
		// Counts how many thresholds the frame time exceeds: 50 ms passes 20, 30.3 and 45.5 but
		// not 62.5, giving loops=4.
		if (elapsedTime>20)
			loops++;
		if (elapsedTime>(1000.0/33.0))
			loops++;
		if (elapsedTime>(1000.0/22.0))
			loops++;
		if (elapsedTime>(1000.0/16))
			loops++;
		if (elapsedTime>(1000.0/13))
			loops++;
		if (elapsedTime>(1000.0/10))
			loops++;
		if (elapsedTime>(1000.0/8))
			loops++;
		double et=elapsedTime/1000.0;
		crossTimer-=et;
		if (status==statusType_connecting)
			processConnecting(et);
		if (status==statusType_ended)
			processEnded(et);
		if (status==statusType_waiting)
			processWait(et);
		if (status==statusType_place)
			processPlace(et);
		if (status==statusType_draw)
			processDraw(et);
		if (status==statusType_deal)
			processDeal(et);
		if (status==statusType_startup && newGame(et))
		{
			status=statusType_choose;
		}
		if (clicked)
			mouseClicked();
	}
	
	// after a delay start the flips
	double dealTimer=1.2;
	double statusTimer=0;
	
	void startPlace()
	{
		status=statusType_place;
		statusTimer=0;
	}
	
	boolean started=false;
	boolean goingFirst=true;
	
	/**
	 * Each pile array holds its card count in element 0 and card indexes from element 1;
	 * deckSize+2 leaves room for every card. Both arrays are linked into playerstacks so player
	 * numbers 1 and 2 select them.
	 */
	void startDeal()
	{
		crossTimer=0;
		
		playSound(1);
		dragCard=-1;
		status=statusType_deal;
		statusTimer=0;
		
		stack1=new int[deckSize+2]; // how many cards will be stored
		stack2=new int[deckSize+2]; // how many cards will be stored
		playerstacks[1]=stack1;
		playerstacks[2]=stack2;
		
		started=true;
		goingFirst=true;
		opponentNames[0]=null;opponentNames[1]=null;
	}
	
	/**
	 * After 1.2 seconds of dealing the local player's turn begins; if the opponent goes first, the
	 * wait state follows at once.
	 */
	void processDeal(double time)
	{
		statusTimer+=time;
		if (statusTimer>dealTimer)
		{
			logger.logMessage("joined "+game.getGameID());
			startDraw();
			if (!goingFirst)
				startWait();
		}
	}

	
	double pulseCard=0;
	double pulseDeck=0;
	double pulseFreq=1.2f;
	double pulseSize=0.06f;
	double placedTime=1.2f;
	
	
	/**
	 * After placedTime seconds the turn passes to the opponent.
	 */
	void processPlaced(double time)
	{
		statusTimer+=time;
		if (statusTimer>placedTime)
		{
			startWait();
		}
	}

	
	/**
	 * Sub-states for waitstat; startWait resets it to waitOff, and drawWait acts on off and on.
	 */
	int waitStatus_waitOff=0;
	int waitStatus_off=1;
	int waitStatus_waitOn=2;
	int waitStatus_on=3;
	
	int waitstat;
	double waitTimer=0;
	boolean wonGame; 
	int flipPlace=0;
	double flipDelay=1.7;
	
	double pushTimer=0;
	double pushMax=1.0;
	String opponentNames[]=new String[2];
	String opponentName;
	
	int opponents=0;
	
	/**
	 * Keeps the connection serviced and polls for the opponent's name until one arrives; flipPlace
	 * counts flipDelay periods, which gate the restart click and the run loop slowdown.
	 */
	void processEnded(double time)
	{
		pushTimer+=time;   // timer for drop in bar
		statusTimer+=time;
		game.processConnection(time);
		if (opponentNames[1]==null)
		{

			String get=game.getOpponent(nameEntry,time);

			if (get!=null)
			{
				opponentNames[1]=get;
			}
		}
		if (statusTimer>flipDelay)
		{
			statusTimer=0;
			flipPlace++;
		}
	}
	
	void startEnded()
	{
		pushTimer=0;
		statusTimer=0;
		flipPlace=0;
		status=statusType_ended;
	}
	
	/**
	 * Reshuffles with a sound when the deck is empty, then hands play to the opponent with all
	 * wait timers reset.
	 */
	void startWait()
	{
		if (game.deckLeft()<1)
		{
			crossTimer=crossTime;
			game.reshuffle();
			playSound(1);
		}
		else if (cardPlaceNum>-1)
		{
			playSound(4);
		}
		statusTimer=0;
		status=statusType_waiting;
		waitstat=waitStatus_waitOff;
		waitTimer=0;
	}


   String serverName="http://www.pairs-server.example/";

   double reflipTimer=0;
	
	void getServer()
	{
		serverName=Server.getName(this);
	}

	
	
	int stack1[];
	int stack2[];
									
	/**
	 * Opponent's turn. A running move-to-pile animation plays at 1.5 times speed. Otherwise, once
	 * the current flip ends, the next card comes from game.getMove, and a negative result means
	 * none yet, so the method tries again next frame.
	 */
	void processWait(double time)
	{
		game.processConnection(time); //check if closed whilst waiting
		if (offTimer>0)
		{
			processOff(time*3/2);
			return;
		}
		
		statusTimer+=time;
		waitTimer+=time;
		if (reflipTimer>0)
		{
			double r=reflipTimer;
			reflipTimer=reflipTimer-time;
			// Sound 3 marks the moment the shown cards start turning back: reflipTimer starts at
			// 2.8, and the cue plays when it falls through 0.4.
			if (r>flipTime && reflipTimer<=flipTime)
				playSound(3);
			if (reflipTimer<=0)
				numChosen=0;
		}
		flipTimer-=time;
		if (flipTimer<=0 && reflipTimer<=0)
		{
			// time to choose a card
			int cardn=0;
			if (numChosen<2)
			{
				cardn=game.getMove(chosen[0],numChosen,time);
				if (cardn<0)
					return;  // waiting for something
				chosen[numChosen++]=cardn;
				// Resetting flipTimer here makes the pair test below fail this frame, so the else
				// branch plays the flip sound for each card the opponent turns.
				flipTimer=flipTime;
			}
			if (numChosen>1 && flipTimer<=0)
			{
				// A matched pair keeps the turn: offTimer runs the move animation, after which
				// processOff resets numChosen and the opponent picks again. A miss returns play to
				// the local player while the two cards stay shown and then turn back.
				if (game.isPair(chosen[0],chosen[1],arityColumns))
				{
					numChosen=2;
					lastPlayer=2;
					offTimer=offTime2;
					flipTimer=0;
				}
				else
				{
					startDraw();
					game.remember(chosen[0],chosen[1]);
					reflipTimer=flipTime+showDelay;
					numChosen=2;
				}
			}
			else
			{
				playSound(2);
			}
		}
	}

	void processPlace(double time)
	{
		statusTimer+=time;
	}
	
	/**
	 * Indexed by player number, 1 for the local player and 2 for the opponent; the arrays are
	 * still unset here, so startDeal links them.
	 */
	int playerstacks[][]={stack1,stack1,stack2};
	int lastPlayer=0;
	
	/**
	 * When the move animation ends, the pair goes to the pile of lastPlayer. With a count of 4,
	 * the cards go into elements 5 and 6 and the count becomes 6; then the game-won check may end
	 * the game.
	 */
	void processOff(double time)
	{
		offTimer-=time;
		if (offTimer<=0)
		{
			game.pairWon(chosen[0],chosen[1],lastPlayer);
			numChosen=0;// reset
			int pair=playerstacks[lastPlayer][0];
			playerstacks[lastPlayer][pair+1]=chosen[0];
			playerstacks[lastPlayer][pair+2]=chosen[1];
			playerstacks[lastPlayer][0]+=2;
			if (game.gameWon())
			{
				doWon();
				return;
			}
		}
	}
	
	
	/**
	 * Local player's turn: a keep-alive move goes out after each helloTimer seconds without a
	 * flip. The connection is serviced only while no flip is animating or while a pair is moving.
	 * After the second card has turned, a pair keeps the turn and a miss passes it.
	 */
	void processDraw(double time)
	{
		statusTimer+=time;
		flipTimer-=time;
		notChosenTimer+=time;
		if (notChosenTimer>helloTimer)// send connection tick
		{
			game.sendMove(-1);//connection tick or cancel hurry
			notChosenTimer=0;
		}
		//deal with state before end game
		if (offTimer>0)
		{
			game.processConnection(time); // this can end the game duel
			processOff(time);//reset on completion
			return;
		}
		if (flipTimer>0)
			notChosenTimer=0;
		else
			game.processConnection(time);
		if (reflipTimer>0)
		{
			double r=reflipTimer;
			reflipTimer=reflipTimer-time;
			if (r>flipTime && reflipTimer<=flipTime)
				playSound(3);
			if (reflipTimer<=0)
				numChosen=0;
			return;
		}
		if (numChosen==2 && flipTimer<=0)
		{
			if (game.isPair(chosen[0],chosen[1],arityColumns))
			{
				// startDraw clears numChosen and offTimer, so it must come before these
				// assignments, which keep both cards for the move animation.
				startDraw();
				numChosen=2;
				lastPlayer=1;
				offTimer=offTime;
			}
			else
			{
				startWaiting();
				game.remember(chosen[0],chosen[1]);
			}
		}
	}
	
	void processDealt(double time)
	{
		startDraw();
	}
	
	double showDelay=2.4;
	
	/**
	 * Passes the turn to the opponent while the two unmatched cards stay face up; they turn back
	 * after showDelay plus flipTime seconds.
	 */
	void startWaiting()
	{
		reflipTimer=flipTime+showDelay;
		status=statusType_waiting;
		statusTimer=0;
	}
	
	/**
	 * Scores are pile counts halved (a count of 8 gives "name 4"), and a tie counts as a win.
	 * Against the computer the opponent line is built here; otherwise processEnded fetches it from
	 * the game.
	 */
	void doWon()
	{
		//game ended
		String send=nameEntry+" "+stack1[0]/2;  // two cards per pair so halve
		game.sendName(send);
		opponentNames[0]=send;
		if (game.gameConnection==null)
			opponentNames[1]="Computer "+stack2[0]/2;
		if (stack1[0]>=stack2[0])
		{
			startEnded();
			logger.logMessage("WON! "+game.getGameID());
			playSound(6);
			wonGame=true;
		}
		else
		{
			wonGame=false;
			startEnded();
			playSound(5);
			logger.logMessage("LOST! "+game.getGameID());
		}
		
	}
	
	double notChosenTimer=0;
	
	/**
	 * Starts the local player's turn unless the game is already won, and reshuffles with a sound
	 * when the deck is empty.
	 */
	void startDraw()
	{
		notChosenTimer=0;
		numChosen=0;
		flipTimer=0;    // start loop
		offTimer=0;
		if (game.gameWon())
		{
			doWon();
			return;
		}
		status=statusType_draw;
		statusTimer=0;
		if (game.deckLeft()<1)
		{
			crossTimer=crossTime;
			game.reshuffle();
			playSound(1);
		}
	}
	
	int sel_none =1;
	int sel_deck =2;
	
	int sel_card =3;
	
	int select = sel_none;

	/**
	 * Hover position and last press position, both in game coordinates.
	 */
	private Point mouseLocation	= new Point();
	private Point mouseDLocation	= new Point();
	private Point centerLocation= new Point();
	private Point imageLocation	= new Point();
			
	/**
	 * Bounds are inclusive on all four edges.
	 */
	boolean mouseIn(int x,int y,int xmax,int ymax)
	{
		if (mouseLocation.x>=x && mouseLocation.x<=xmax && mouseLocation.y>=y && mouseLocation.y<=ymax)
			return true;
		return false;
	}
	
	boolean mouseInCard(int x,int y)
	{
		return mouseIn(x,y,x+cardWidth,y+cardHeight);
	}
	
	boolean mouseInCard(Point p)
	{
		return mouseIn(p.x,p.y,p.x+cardWidth,p.y+cardHeight);
	}
	
	// for click test
	boolean mouseInC(int x,int y,int xmax,int ymax)
	{
		if (mouseDLocation.x>=x && mouseDLocation.x<=xmax && mouseDLocation.y>=y && mouseDLocation.y<=ymax)
			return true;
		return false;
	}
	
	boolean mouseInCardC(int x,int y)
	{
		return mouseInC(x,y,x+cardWidth,y+cardHeight);
	}
	
	
	boolean playAlone=true;
	
	/**
	 * The choice band is three image widths wide and centred, split at its middle: with APPWIDTH
	 * 1000 and a 200 wide image, the band spans 200 to 800, a press left of 500 picks one player,
	 * and a press to the right picks two.
	 */
	void chooseClicked()
	{
		//got to draw box  in centre with both choices in it
		int x=(APPWIDTH-onePlayer.getWidth())/2;
		int y=(APPHEIGHT-onePlayer.getHeight())/2;
		
		if (mouseDLocation.y<y||mouseDLocation.y>y+onePlayer.getHeight())
			return;
		x=x-onePlayer.getWidth();  // choice area spans 3 image widths
		if (mouseDLocation.x<x||mouseDLocation.x>x+onePlayer.getWidth()*3)
			return;
		x=x+onePlayer.getWidth()+onePlayer.getWidth()/2;
		playAlone=true;
		if (mouseDLocation.x>x)
			playAlone=false;
		status=statusType_connecting;
		game=new Game(arityRows*arityColumns,this,fileNumber,playAlone);
	}

	/**
	 * Polls every 310 ms until loadImage returns an image.
	 */
	public Image loadImageSync(String filename)
	{
		Image i=loadImage(filename);
		while (i==null)
		{
			try{Thread.sleep(310);}catch(InterruptedException e){}
			i=loadImage(filename);
		}
		return i;
	}
	
	/**
	 * Reads the classpath resource into a byte array sized by available(), builds an image from
	 * those bytes and passes it through ImageIcon, which waits for the image to load; any failure
	 * returns null.
	 */
	public Image loadImage( String filename)
	{
			{
					
			Image image = null;
			
        	try
        	{
        		InputStream       in     = getClass().getResourceAsStream(filename);
        		BufferedInputStream bufIn = new BufferedInputStream(in);
        		byte[]       bytes  = new byte[in.available()]; 
        		int          count  = bufIn.read(bytes, 0, in.available());
        		bufIn.close();
        		image= Toolkit.getDefaultToolkit().createImage(bytes, 0, count);
        	}
        	catch (Exception e)
        	{
        	}
        	if (image!=null)
        	return new ImageIcon(image).getImage();
        	return null;
			}
	}
		
	boolean initApp()
	{
		getServer();
		return true;
	}

	float max ( float x, float y )
	{
	   if (x>y)
		   return x;
	   return y;
	}
	
	void drawCursor()
	{
	}
	
	
	void aimClicked(int xpos,int ypos)
	{
	}
	
	void setupClicked(int xpos,int ypos)
	{
	}
	
	Color boxCol=new Color(200,180,50);
	Color edgeCol=new Color(150,130,30);// not used

	String textIn = new String("");      // user input so far
		
 	int 	 status	;
 	String nameEntry="test2";

	private BufferStrategy strategy;
	Point deckPlace;
	Point cardPlace=null;
	int topCard=0;
	double stackOffset=2;
	int maxDiscards=5;
	int across=8;
	int down=5;
	int onTable[]=new int[across*down];
	
	void drawDeck()
	{
		drawDeck(1);
	}
	
	/**
	 * The timer runs from flipTime to 0. The height factor is |1-2*timer/flipTime| eased by a
	 * sine, and the face shows in the second half. With flipTime 0.4 and timer 0.3, the back is
	 * drawn at sin(0.5*pi/2)=0.707 of full height, centred vertically. A negative timer clamps to
	 * full height, face up.
	 */
	void drawFlip(int card,double timer)
	{
		double size=Math.abs(1-2.0*timer/flipTime);
		if (size>1)
			size=1;
		size=Math.sin(size*3.141592/2);
		if (size>1)
			size=1;
		
		Point pos=getCardPos(card);
		
		int x = pos.x;
			int y = pos.y;
		int y1=(int)(y+fcardHeight/2-fcardHeight*size/2);
		int y2=(int)(y+fcardHeight/2+fcardHeight*size/2);
		
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION	,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		if (timer<flipTime/2)	
			m_gOffScr2d.drawImage(allCards[game.getCard(card)], x, y1,cardWidth,y2-y1 ,this);
		else
			m_gOffScr2d.drawImage(cardBack, x, y1,cardWidth,y2-y1, this);
		
		
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION ,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
	}
	
	double stackWidth=12;
	
	/**
	 * Moves both chosen cards from their table positions toward the end of the last player's pile
	 * as offTimer falls, reaching the pile at 0. The opponent's pile sits above the first card
	 * row, the local pile below the last row, and the second card lands one stackWidth further
	 * right.
	 */
	void drawMoving()
	{		//draw 2 moving cards 
		if (offTimer<=0)
			return;
		// draw both cards moving into stack
		Point goTo=getCardPos(0);  // card stacks on top row  
		int x = (int)(goTo.x+playerstacks[lastPlayer][0]*stackWidth);  // get top card and last player
		int y=goTo.y-cardHeight-cardGapY/2;
		if (lastPlayer<2)
		{
			goTo=getCardPos(deckSize-1);  
			y=goTo.y+cardHeight+cardGapY/2;  // bottom row
		}

		double scale=offTimer/offTime;
		
		Point from=getCardPos(chosen[0]);
		double xp=x+(from.x-x)*scale;
		double yp=y+(from.y-y)*scale;
		m_gOffScr2d.drawImage(allCards[game.getCard(chosen[0])], (int)xp, (int)yp ,cardWidth,cardHeight,this);  // top card

		x=(int)(x+stackWidth);
		from=getCardPos(chosen[1]);
		xp=x+(from.x-x)*scale;
		yp=y+(from.y-y)*scale;
		m_gOffScr2d.drawImage(allCards[game.getCard(chosen[1])], (int)xp, (int)yp ,cardWidth,cardHeight,this);
		
		
	}
	
	/**
	 * Cards overlap by stackWidth pixels each; only the top card is drawn with bilinear scaling.
	 */
	void drawStack(int player)
	{
		Point goTo=getCardPos(0);  // card stacks on top row
		int x = goTo.x;
		int y=goTo.y-cardHeight-cardGapY/2;
		if (player<2)
		{
			goTo=getCardPos(deckSize-1);
			y=goTo.y+cardHeight+cardGapY/2;  // bottom row
		}
		
		for (int i=0;i<playerstacks[player][0];i++)
		{
			if (i==playerstacks[player][0]-1)
				m_gOffScr2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION	,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				
			int card=playerstacks[player][i+1];
			m_gOffScr2d.drawImage(allCards[game.getCard(card)], x, y,cardWidth,cardHeight,this);
			x=(int)(x+stackWidth);
		}
		
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION ,RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
		
	}
	
	void drawStacks()
	{
		drawStack(1);
		drawStack(2);// 2 players
	}
	
	/**
	 * During a turn-back, every chosen card is animated with the time passed since reflip began.
	 * Otherwise only the newest card animates while flipTimer runs, and the earlier ones are drawn
	 * fully face up.
	 */
	void drawFaceUp() 
	{
		//don't draw during overtime
		if (offTimer>0)
			return;
		int j=numChosen;
		if (reflipTimer>0)
		{
			for (int i=0;i<j;i++)
			{
				int c=chosen[i];
				drawFlip(c,flipTime-reflipTimer);
			}
		}
		else
		{
			if (flipTimer>0)
			{
				// last chosen card is still turning over
				int c=chosen[numChosen-1];
				drawFlip(c,flipTimer);
				j--;
			}
			for (int i=0;i<j;i++)
			{
				int c=chosen[i];
				drawFlip(c,0);
			}
		}
	}
	
	// draw face down cards, sliding in while dealing
	void drawDeck(double time) 
	{

		for (int i=0;i<arityColumns*arityRows;i++)
		{
			Point pos=getCardPos(i);
			double xp=pos.x-pos.x*2*(1-time)-270*(1-Math.sqrt(time));
			int x=(int)xp;
			
			boolean draw=game.cardWon(i)==0;
			
			for (int j=0;j<numChosen;j++)
				if (i==chosen[j])
					draw=false;   // chosen cards are drawn face up
			
			if (draw)
				m_gOffScr2d.drawImage(cardBack, x, pos.y,this);
		}

	}
	
	void drawOver(double time) 
	{
	}
	

	
	double crossTimer=0.0;
	double crossTime=0.4;   
	
	// card scale for w cards across that fits the screen
	double getSize(int w)
	{
		double yGap=0.03f;
		double xGap=yGap*ratio;
		int num=arityRows*arityColumns;
		int h=(num-1)/w+1;
		h+=2;  // reserve top 1 and bottom 1 lines
					
		double cardh=h+h*yGap;
		double cardw=w+w*xGap;
		double y=APPHEIGHT/cardh;
		double x=APPWIDTH/cardw;
		y=y/ratio;
		return Math.min(x,y);
	}
	int cardsAcross=0;
	int deckSize=0;
		
		/**
		 * Tries every row length from 1 to one less than the card count and keeps the one giving
		 * the largest card. The space left over is split evenly into one gap per card in each
		 * direction, and stackWidth shrinks by one pixel until deckSize overlapped cards plus one
		 * card and gap fit the width.
		 */
		void getSizes()
		{
			deckSize=arityRows*arityColumns;
			double max=0;
			int maxi=0;
			for (int i=1;i<arityColumns*arityRows;i++)
			{
				double m=getSize(i);
				if (m>max)
				{
					max=m;
					maxi=i;
				}
			}
			cardsAcross=maxi;
			double w=getSize(maxi);
			double h=w*ratio;
			
			int hn=(arityColumns*arityRows-1)/maxi+1;
			
			
			hn+=2;  // reserve top 1 and bottom 1 lines
			fcardGap=(APPWIDTH-w*maxi)/maxi;
			fcardGapY=(APPHEIGHT-h*hn)/hn;
			
			fcardWidth=w;
			fcardHeight=h;
			
			cardGap=(int)fcardGap;
			cardGapY=(int)fcardGapY;
			
			cardWidth=(int)w;
			cardHeight=(int)h;
			stackWidth=12;
			while (stackWidth*deckSize+cardWidth+cardGap>APPWIDTH)
				stackWidth--;
		}


	/**
	 * Shows both piles with the end texts; wonGame picks the win or loss line.
	 */
	void drawEnded()
	{
		drawStacks();
		endMessage=lostText;
		if (wonGame)
			endMessage=wonText;
		drawEnd();
	}

	void drawDealt()
	{
		drawDeck();
		drawFaceUp();
		drawStacks();
		drawMoving();//when offTimer>0
	}
	

	int player=0;
	int dealer=1;

	
	/**
	 * Passes deal progress from 0 to 1, which slides the face-down cards in.
	 */
	void drawDeal()
	{
		if (dealTimer>0)
		{
			drawDeck(statusTimer/dealTimer);
		}

	}
	
	double flipTimer=0;
	double slideTimer=0.4;
	
	boolean cardDrawn; 

	
	int cardOffType=0;
	
	double offTimer=0;
	double offTime=0.75;
	double offTime2=0.75;
	
	void drawOff(boolean reverse)
	{
		
	}

	double delayTimer=0;
	
	/**
	 * delayTimer counts time spent at connect status 1. Any status above 10 starts the deal, and
	 * above 11 the opponent moves first. The connection is serviced after these checks.
	 */
	void processConnecting(double et)
	{
		if (game.connectStatus()==1)
			delayTimer+=et;
		else
			delayTimer=0;
		if (game.connectStatus()>10)
		{
			startDeal();
			if (game.connectStatus()>11)
				goingFirst=false;
		}
		game.processConnection(et);  // connect
	}
	
	
	/**
	 * Draws the one-player image one width left of centre and the two-player image one width right
	 * of it, inside the band chooseClicked tests.
	 */
	void drawChoose()
	{
		myFont = new Font("Comic Sans MS", Font.PLAIN, 18);

		int x=(APPWIDTH-onePlayer.getWidth())/2;
		int y=(APPHEIGHT-onePlayer.getHeight())/2;
		x=x-onePlayer.getWidth();
		m_gOffScr2d.drawImage(onePlayer, x,y, this);
		x=x+onePlayer.getWidth();
		x+=onePlayer.getWidth();  // draw other one
		m_gOffScr2d.drawImage(twoPlayer, x,y, this);

	}
	
	/**
	 * Message grows with connect status: 0, 1, then anything above 1.
	 */
	void drawConnecting()
	{
		myFont = new Font("Comic Sans MS", Font.PLAIN, 18);
		String topmessage="Connecting....";
		if (game.connectStatus()>0)
			topmessage="Waiting for an opponent...";
		if (game.connectStatus()>1)
			topmessage="Waiting for a reply...";
		//draw connecting message
		drawMessage(10, APPHEIGHT-22, topmessage);
	}
	
	void drawWait()
	{
		drawDeck();
		drawFaceUp();
		drawStacks();
		drawMoving();//when offTimer>0
		if (waitstat==waitStatus_off)
			drawOff(false);
		if (waitstat==waitStatus_on)
			drawOff(true);
			
	}
	
	void drawPlaced()
	{	
		drawDeck();
	}
	
	void drawPlace()
	{
	}
	
		/**
		 * Draws the background, then the layer for the current status; the draw and dealt states
		 * share drawDealt. It then sets the cursor and disconnect button and scales the frame to
		 * the real window size.
		 */
		void paintApp(Graphics g)
		{
			// Erase the background
			m_gOffScr.drawImage(backImage,0,0,this);
			
		    if (status==statusType_waiting)
		    {
		    	drawWait();
		    }
		    if (status==statusType_placed)
		    {
		    	drawPlaced();
		    }
		    if (status==statusType_place)
		    {
		    	drawPlace();
		    }
		    	
		    if (status==statusType_deal)
		    {
		    	drawDeal();
		    }
		    if (status==statusType_dealt)
		    {
		    	drawDealt();
		    }
		    if (status==statusType_draw)
		    {
		    	drawDealt();
		    }
		    if (status==statusType_ended)
		    {
		    	drawEnded();
		    }
		    if (status==statusType_connecting)
		    {
		    	drawConnecting();
		    }
		    if (status==statusType_choose)
		    {
		    	drawChoose();
		    }

		    drawHand(status);
			
		    g.drawImage( m_imgOffScr,0, 0, REALAPPWIDTH,REALAPPHEIGHT,this );  // smooth scale
		}
	 	
		void eraseApp()
		{
		}
	
		/**
		 * updateApp measures milliseconds since the last frame (the first measured from
		 * construction), smooths the value through MyTimer.updateAverage and hands it to update.
		 */
		MyTimer averageTimer=new MyTimer();
		double currentTime = System.currentTimeMillis();
		void updateApp()
		{
			double newTime = System.currentTimeMillis();
			double dt      = newTime - currentTime;
			currentTime    = newTime;
			double lt=averageTimer.updateAverage(dt);  // averaged frame time
		    update(lt);
		}
}
