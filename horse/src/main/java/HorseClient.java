/*
 * Runs a four-lane horse race with fences, either inside a browser page or in its own window, on
 * one game thread that calls setup once and then repeats updateApp and mypaintApp until appRunning
 * is cleared. The field status picks the screen (choosing players, connecting, running), while
 * running_status steps processRace through start, play, sending, receiving, jumping and finish
 * phases, with the Game object supplying fence timing, jump values, finishing order and names.
 * Input listeners on the event thread only store scaled mouse points, a clicked flag and typed
 * keys, which the game thread consumes on its next frame. Images come from classpath resources,
 * have a key colour turned transparent and are recorded in allLoaded, and sounds are numbered
 * clips tracked by clipOn; shutDown releases both.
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
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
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

public class HorseClient extends JApplet
        implements Runnable,MouseListener,MouseMotionListener,KeyListener {
   
    /**
     * Values for status, the top-level screen: choose draws the one- and two-player buttons,
     * connecting shows the waiting message and start button, and running draws the cards and the
     * race. The separate field Status (capital S) is independent: 0 lets typed keys edit the name
     * and pin, restartNow sets it to 1, and values above 1 draw the end message.
     */
    int statusType_connecting = 8;
    int statusType_choose = 9;
    int statusType_running = 7;
    int status;
    
    int offset=1;
    BufferedImage startNow, onePlayer,twoPlayer, arrow;
    /**
     * Sound tables indexed by sound number. initSound fills slot n from the resource
     * dirname+n+".wav", and clipOn records 0 for stopped, 1 for played once and 2 for looping,
     * which processRace and drawHorses check so a clip is not restarted on every frame.
     */
    AudioInputStream[] stream = new AudioInputStream[32];
    AudioFormat[] format = new AudioFormat[32];
    DataLine.Info[] info = new DataLine.Info[32];
    Clip[] clip = new Clip[32];
    int[] clipOn = new int[32];
    
    String dirname= "/files/";
    
   /**
    * When finished is true, mousePressed only tests the restart area and ignores everything else.
    */
   boolean finished, dropHorse;
    int running_status;
    public void mouseClicked(MouseEvent e) {}
    /**
     * Phases of running_status during a race, advanced by processRace, hasSent and hasFinished;
     * the numbers only need to be distinct.
     */
    int running_start = 6;
    int running_started = 9;
    int running_play = 1;
    int running_sending = 5;
    int running_receiving = 2;
    int running_jumping = 3;
    int running_finish = 4;
    int running_finish_line = 7;
    int running_finish_order = 8;
  
    /**
     * Reports started, which mypaintApp sets the first time the choose screen is drawn.
     */
    public boolean checkActive(){
        return started;
    }
    boolean started = false;

    public void mouseExited(MouseEvent e) {}

    /**
     * Clamps the window to at least 500 by 300 and records the real pixel size. APPWIDTH and
     * APPHEIGHT stay the logical drawing size, and the REAL values are used to scale mouse input
     * down and the finished frame up.
     */
    public void setSize(int w,int h){
        int width = w;
        int height = h;
        if (width<500) width = 500;
        if (height<300) height = 300;
        super.setSize(width,height);
        REALAPPWIDTH = width;
        REALAPPHEIGHT = height;
        validate();
    }

    GraphicsEnvironment env
            = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice device = env.getDefaultScreenDevice();
    public Logger logger;
    Frame frame;
    boolean appMode = false;
    static String[] args;
    /**
     * Standalone start-up: appMode makes Escape call stopHorses, and start is called directly
     * because no browser will call it.
     */
    void mainStartup(int xSize, int ySize) {
        appMode = true;
        frame = new Frame();
        frame.add(this);
        frame.setPreferredSize(new Dimension(xSize, ySize));
        frame.pack();
        frame.setVisible(true);
        start();
    }

    /**
     * Uses the full screen width and the screen height less 48 pixels. The arguments are kept
     * statically so setup can take the pin from args[0] and the name from args[1].
     */
    public static void main(String[] cmdArgs) {
        args = cmdArgs;
        int xSize = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int ySize = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        ySize -= 48;
        HorseClient client = new HorseClient();
        client.mainStartup(xSize, ySize);
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) { mouseMoved(e); }
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            if (appMode) stopHorses();
        }
    }

    public void keyReleased(KeyEvent e) {}

    /**
     * Every typed character goes to the game once one exists; while Status is still 0 it also
     * edits the name or pin through enterNum.
     */
    public void keyTyped(KeyEvent e) {
        if (game != null) game.typed(e.getKeyChar());
        if (Status == 0) {
            enterNum(e.getKeyChar());
        }
    }


    boolean HorsesActive = false;
    boolean HorsesVisible = false;
    /**
     * Converts window pixels to logical coordinates by multiplying before dividing, so integer
     * division loses little. For example, with APPWIDTH 1000 and REALAPPWIDTH 500, a mouse x of
     * 100 becomes 200.
     */
    public synchronized void mouseMoved(MouseEvent e) {

        mouseLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
        mouseLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
    }
 int Status = 0;

 /**
  * Any failure (missing resource, unreadable format, no line available) is swallowed, which can
  * leave clip[number] null; the play, loop and stop methods catch the resulting exception, so a
  * missing sound is silent rather than fatal.
  */
 public void initSound(int number) {
	try {
            String fileName = dirname+number+".wav";
            BufferedInputStream myStream = new BufferedInputStream(getClass().getResourceAsStream(fileName));
            stream[number] = AudioSystem.getAudioInputStream(myStream);
                    
            format[number] = stream[number].getFormat();
            info[number] = new DataLine.Info(Clip.class,stream[number].getFormat());
            clip[number] = (Clip) AudioSystem.getLine(info[number]);
            clipOn[number] = 0;
            clip[number].open(stream[number]);
	} catch (Exception e) {
		// could not open file
	}
	}


    /**
     * Rewinds after stopping so the next play starts from the beginning. clipOn is cleared even
     * when the clip is null and the call throws.
     */
    public void stopSound(int number) {
        clipOn[number]=0;
        try {
            clip[number].stop();
            clip[number].setFramePosition(0);
       } catch (Exception e) {
		
	}
    }

    /**
     * Stops and rewinds first so retriggering a clip that is still playing restarts it instead of
     * being ignored.
     */
    public void playSound(int number) {
        clipOn[number]=1;
        try {
            clip[number].stop();
            clip[number].setFramePosition(0);
            clip[number].start();
	 } catch (Exception e) {
		
	 }
    }
    /**
     * Marks the clip as looping (clipOn 2) so processRace does not restart it each frame.
     */
    public void loopSound(int number) {
        clipOn[number]=2;
        try {
            clip[number].stop();
            clip[number].setFramePosition(0);
            clip[number].loop(Clip.LOOP_CONTINUOUSLY);
	 } catch (Exception e) {
	 }
    }

    
    int correctHorses = 0;
    String[] allWords;
    String[] newWords;
    int whichWords = 0;
    /**
     * Logical size of the drawing surface; both start at 1 and are set from the component size in
     * setup, then possibly enlarged to the minimum size.
     */
    int APPWIDTH = 1;
    int APPHEIGHT = 1;
    float FAPPWIDTH = APPWIDTH;
    float FAPPHEIGHT = APPHEIGHT;
    final float GRAVITY = 100.0f;
    /**
     * Game thread shared across instances; start stops any earlier one before making a new one.
     */
    static Thread m_thrApp = null;
    Image m_imgOffScr = null;
    Graphics m_gOffScr = null;
    Color m_clrBg = new Color(120,43,123);
    /**
     * Only slot 0 is filled by setup, with the track strip that drawHorses tiles across the view.
     */
    private BufferedImage bgImage[] = new BufferedImage[8];
    private BufferedImage nextImage;
    private BufferedImage crossImage;
    private Horse Horses[];
    private Pad pads[];
    boolean restart = false;
    /**
     * Setting Status to 1 ends name and pin typing in keyTyped.
     */
    public void restartNow() {
        Status = 1;
    }

    boolean resetAllowed = true;
    int HorseShuffle[];
    String HorseWords[];
    int numHorses = 0;
    int numPads = 0;
    Color transPink = new Color(255,0,255);
    /**
     * Every image built by makeTransparent, makeColorTransparent and the screen buffer is recorded
     * here, up to 256 entries, so shutDown can flush them; loadedCount is the next free slot.
     */
    Image allLoaded[] = new Image[256];
    int loadedCount = 0;
    BufferedImage crowdimage;
    BufferedImage fenceimage;
    BufferedImage lineimage;
    FontMetrics fontMetrics;
    Font myFont;

    /**
     * Pixel height and width of each horse frame, a quarter of APPHEIGHT. It is also the scale
     * between race units and pixels: a race x becomes x*horseSize/230 pixels.
     */
    int horseSize;
    Color textColour = new Color(225,229,225);
    Color shadowColour = new Color(125,120,125);
    Color darkShadowColour = new Color(25,30,26);
    Color whiteColour = new Color(225,229,225);
    /**
     * One fence per lane; its x is in race units, like the horses' x.
     */
    Fence[] fences;

    /**
     * Builds four horses and their fences. Each horse gets frames in slots 0 to 7 of a nine-slot
     * array from one colour prefix, loaded from files numbered 1 to 7 and then 9; slot 8 stays
     * null. The arrays have numHorses+1 entries, and only the first numHorses are filled.
     * fenceimage must already be loaded, because each Fence receives it here.
     */
    private void makeHorses() {
        this.numHorses = 4;
        Horses = new Horse[numHorses+1];
        fences = new Fence[numHorses+1];
        HorseWords = new String[numHorses+1];
        int hsize = (int) (APPHEIGHT*0.25);
        horseSize = hsize;
        int h;
        for (h=0; h < numHorses; h++) {
            // Every fence starts at race x -1200, behind the start, until processRace or
            // restartGame resets it.
            fences[h] = new Fence(-1200,0,h,fenceimage);
        }
        for (h=0; h < numHorses; h++) {
            BufferedImage[] HorseImages = new BufferedImage[9];
            if (h == 0) {
                HorseImages[0] = makeTransparent(transPink, loadImage(dirname+"gg1.png"),hsize,hsize);
                HorseImages[1] = makeTransparent(transPink, loadImage(dirname+"gg2.png"),hsize,hsize);
                HorseImages[2] = makeTransparent(transPink, loadImage(dirname+"gg3.png"),hsize,hsize);
                HorseImages[3] = makeTransparent(transPink, loadImage(dirname+"gg4.png"),hsize,hsize);
                HorseImages[4] = makeTransparent(transPink, loadImage(dirname+"gg5.png"),hsize,hsize);
                HorseImages[5] = makeTransparent(transPink, loadImage(dirname+"gg6.png"),hsize,hsize);
                HorseImages[6] = makeTransparent(transPink, loadImage(dirname+"gg7.png"),hsize,hsize);
                HorseImages[7] = makeTransparent(transPink, loadImage(dirname+"gg9.png"),hsize,hsize);
            }
            if (h == 1) {
                HorseImages[0] = makeTransparent(transPink, loadImage(dirname+"b1.png"),hsize,hsize);
                HorseImages[1] = makeTransparent(transPink, loadImage(dirname+"b2.png"),hsize,hsize);
                HorseImages[2] = makeTransparent(transPink, loadImage(dirname+"b3.png"),hsize,hsize);
                HorseImages[3] = makeTransparent(transPink, loadImage(dirname+"b4.png"),hsize,hsize);
                HorseImages[4] = makeTransparent(transPink, loadImage(dirname+"b5.png"),hsize,hsize);
                HorseImages[5] = makeTransparent(transPink, loadImage(dirname+"b6.png"),hsize,hsize);
                HorseImages[6] = makeTransparent(transPink, loadImage(dirname+"b7.png"),hsize,hsize);
                HorseImages[7] = makeTransparent(transPink, loadImage(dirname+"b9.png"),hsize,hsize);
            }
            if (h == 2 || h==4) {
                HorseImages[0] = makeTransparent(transPink, loadImage(dirname+"gb1.png"),hsize,hsize);
                HorseImages[1] = makeTransparent(transPink, loadImage(dirname+"gb2.png"),hsize,hsize);
                HorseImages[2] = makeTransparent(transPink, loadImage(dirname+"gb3.png"),hsize,hsize);
                HorseImages[3] = makeTransparent(transPink, loadImage(dirname+"gb4.png"),hsize,hsize);
                HorseImages[4] = makeTransparent(transPink, loadImage(dirname+"gb5.png"),hsize,hsize);
                HorseImages[5] = makeTransparent(transPink, loadImage(dirname+"gb6.png"),hsize,hsize);
                HorseImages[6] = makeTransparent(transPink, loadImage(dirname+"gb7.png"),hsize,hsize);
                HorseImages[7] = makeTransparent(transPink, loadImage(dirname+"gb9.png"),hsize,hsize);
            }
            if (h == 3 || h==4) {
                HorseImages[0] = makeTransparent(transPink, loadImage(dirname+"bd1.png"),hsize,hsize);
                HorseImages[1] = makeTransparent(transPink, loadImage(dirname+"bd2.png"),hsize,hsize);
                HorseImages[2] = makeTransparent(transPink, loadImage(dirname+"bd3.png"),hsize,hsize);
                HorseImages[3] = makeTransparent(transPink, loadImage(dirname+"bd4.png"),hsize,hsize);
                HorseImages[4] = makeTransparent(transPink, loadImage(dirname+"bd5.png"),hsize,hsize);
                HorseImages[5] = makeTransparent(transPink, loadImage(dirname+"bd6.png"),hsize,hsize);
                HorseImages[6] = makeTransparent(transPink, loadImage(dirname+"bd7.png"),hsize,hsize);
                HorseImages[7] = makeTransparent(transPink, loadImage(dirname+"bd9.png"),hsize,hsize);
            }

          // Vertical position from the lane fraction; with APPHEIGHT 600, horse 2 gets 600*0.42 =
          // 252.
          int fy = (int) (APPHEIGHT*horsePlaces[h]);
          Horses[h] = new Horse(1,fy,h,HorseImages,horseSize);
        }
    }

    /**
     * Copies an image into a BITMASK image of the same size, makes the key colour transparent and
     * writes a caption centred on it with a lighter offset copy under darker text. The font is
     * chosen by shrinking: sizes are tried from 54 downward until the text is at most 14/16 of the
     * image width and its line height at most 14/16 of 40 pixels, stopping at size 6.
     */
    public BufferedImage makeColorTransparent(
    Color color, Image oneHorseimage,String HorseSay) {

        int tHeight = 40;
        int aHeight = 0;
        BufferedImage dimg = config.createCompatibleImage(
        oneHorseimage.getWidth(null),oneHorseimage.getHeight(null)+aHeight,Transparency.BITMASK);
        allLoaded[loadedCount++] = dimg;
        Graphics2D g = dimg.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(oneHorseimage, 0, aHeight, null);
        int width = oneHorseimage.getWidth(null);
        int height = tHeight;
        int wordwidth=1,wordheight=0,x=0,y=0;
        int fontsize = 55;
        int maxwordwidth = width+1;
        // shrink the font until the text fits the image
        while ((maxwordwidth > width*14/16 || wordheight > height*14/16) && --fontsize >= 6) {
            myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
            g.setFont(myFont);
            fontMetrics = g.getFontMetrics();
            wordwidth = fontMetrics.stringWidth(HorseSay);
            wordheight = fontMetrics.getHeight();
            y = height/2+fontMetrics.getAscent()/4;
            maxwordwidth = wordwidth;
        }
        // Centres the text horizontally, then nudges it 3 pixels right and 4 pixels down.
        x = (width - wordwidth) / 2;
        y += 4;
        x += 3;
        // Exact matches only: Color.getRGB includes an opaque alpha byte, so only fully opaque
        // pixels of exactly the key colour are replaced. The written value has a zero alpha byte,
        // which makes the pixel transparent in a BITMASK image. The caption is drawn afterwards so
        // its pixels are never replaced.
        for(int i = 0; i < dimg.getHeight(); i++) {
            for(int j = 0; j < dimg.getWidth(); j++) {
                if(dimg.getRGB(j, i) == color.getRGB()) {
                    
               dimg.setRGB(j, i, 0x8F1C1C);
                }
            }
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(190,190,120));
        g.drawString(HorseSay, x+2, y+2);
        g.setColor(new Color(100,100,54));
        g.drawString(HorseSay, x, y);

        g.dispose();
        return dimg;
    }
    int selected = -1;
    int X;
    Main menus;

    int REALAPPWIDTH;
    int REALAPPHEIGHT;
    /**
     * Keeps the aspect ratio: for a 400 by 200 image and ysize 100 the ratio is 2.0, so the width
     * is 200.
     */
    public BufferedImage makeTransparent(
    Color color, Image oneimage, int ysize) {
        int w = oneimage.getWidth(null);
        int h = oneimage.getHeight(null);
        double ratio = w;
        ratio /= h;
        int xs = (int) (ratio*ysize);
        return makeTransparent(color,oneimage,xs,ysize);
    }

    /**
     * Scales the image into an xsize by ysize BITMASK image, replaces key-colour pixels with a
     * zero-alpha value, then copies the result into a second image, which is returned. Both images
     * are recorded in allLoaded, so each call uses two slots.
     */
    public BufferedImage makeTransparent(
    Color color, Image oneimage, int xsize, int ysize) {

         BufferedImage dimg = config.createCompatibleImage(
         xsize,ysize,Transparency.BITMASK);
        allLoaded[loadedCount++] = dimg;
        Graphics2D g = dimg.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawImage(oneimage, 0, 0, xsize,ysize, null);
        for(int i = 0; i < dimg.getHeight(); i++) {
            for(int j = 0; j < dimg.getWidth(); j++) {
                if(dimg.getRGB(j, i) == color.getRGB()) {
                    dimg.setRGB(j, i, 0x8f1c1c);
                }
            }
        }
        BufferedImage d2 = config.createCompatibleImage(xsize,ysize,Transparency.BITMASK);
        allLoaded[loadedCount++] = d2;
        d2.getGraphics().drawImage(dimg,0,0,this);
        g.dispose();
        return d2;
    }



    /**
     * Same recolouring at the image's own size, using one allLoaded slot; aHeight adds no extra
     * rows at 0.
     */
    public BufferedImage makeTransparent(
    Color color, Image oneHorseimage) {
        
        int aHeight = 0;
        BufferedImage dimg = config.createCompatibleImage(oneHorseimage.getWidth(null),
        oneHorseimage.getHeight(null)+aHeight,Transparency.BITMASK);
        allLoaded[loadedCount++] = dimg;
        Graphics2D g = dimg.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(oneHorseimage, 0, aHeight, null);
        for(int i = 0; i < dimg.getHeight(); i++) {
            for(int j = 0; j < dimg.getWidth(); j++) {
                if(dimg.getRGB(j, i) == color.getRGB()) {    
                    dimg.setRGB(j, i, 0x8F1C1C);
                }
            }
        }
        g.dispose();
        return dimg;
    }

    /**
     * Minimum logical size; setup enlarges a smaller surface to 5/4 of these values while keeping
     * the window's ratio.
     */
    int minwidth = 749;
    int minheight = 449;

    /**
     * Loading is deferred to setup, which runs on the game thread started by start.
     */
    public void init() {
        appstarted = false;
    }
    int splashes = 0;

    BufferedImage shadow;
    /**
     * Called once at the top of run. It reads the player name and pin from the page address, lets
     * command-line arguments override them, sizes the logical surface, creates the offscreen
     * buffer, loads images and sounds, builds the horses and clears both buffer slots. Later
     * drawing depends on everything created here.
     */
    public void setup() {
        
        env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        device = env.getDefaultScreenDevice();
        config = device.getDefaultConfiguration();
        try {
            URL test = this.getDocumentBase();
            String ustring = java.net.URLDecoder.decode(test.toString(), "UTF-8");
            // The address is split on '?', '=' and '&'. The third token is taken as the name and
            // the fifth as the pin, so "page?a=Ann&b=12" gives name Ann and pin 12. Any exception,
            // such as no document base or too few tokens, keeps the defaults and leaves enterName
            // true.
            Scanner inpscanner=new Scanner(ustring).useDelimiter("[?=&]");
            String name = inpscanner.next();
            name = inpscanner.next();
            name = inpscanner.next();
            String number = inpscanner.next();
            number = inpscanner.next();
            enterName = false;
            nameEntry = name;
            textPin = number;
            pinEntered=true;
        } catch (Exception e) {}
        if (args != null && args.length>1) {
            textPin = args[0];
            nameEntry = args[1];
        }
        onePlayer = makeTransparent(transPink, loadImage(dirname+"1player.png"));
        twoPlayer = makeTransparent(transPink, loadImage(dirname+"2player.png"));

        setBackground(m_clrBg);
		// Notice that the m_clrBg variable has been used
		// to keep track of the background colour
        APPWIDTH = getSize().width;
	APPHEIGHT = getSize().height;
        resize(APPWIDTH, APPHEIGHT);

        REALAPPHEIGHT = APPHEIGHT;
        REALAPPWIDTH = APPWIDTH;
        
        // Enlarges small surfaces while keeping the ratio. A 600 by 400 window has ratio 1.5 and
        // width under 749, so the logical width becomes 936 and the height 624, which passes the
        // height check; frames are drawn at 936 by 624 and scaled down to 600 by 400.
        double ratio = (double)APPWIDTH/APPHEIGHT;
        if (APPWIDTH< minwidth) {
            APPWIDTH = minwidth*5/4;
            APPHEIGHT = (int)(APPWIDTH/ratio);
        }
        if (APPHEIGHT < minheight) {
            APPHEIGHT = minheight*5/4;
            APPWIDTH = (int)(APPHEIGHT*ratio);
        }
        
        Status = 0;
                try {
                    // Both slots refer to the same image, so the alternation in mypaintApp always
                    // draws to and shows this one buffer.
                    screen[0] = config.createCompatibleImage(APPWIDTH,APPHEIGHT);
                    allLoaded[loadedCount++] = screen[0];
                    screen[1] = screen[0];
                    
                    m_imgOffScr = screen[0];
                    m_gOffScr = m_imgOffScr.getGraphics();
                    
                }
                catch (Exception e) {
                    System.out.println("Failed to set up graphics");
                    m_imgOffScr = null;
                    m_gOffScr = null;
                    return;
                }
                
        m_gOffScr.setColor(m_clrBg);
        m_gOffScr.fillRect(0, 0, APPWIDTH, APPHEIGHT);
         // The arrow and the start button come from the same file, at 1/12 and 1/8 of APPHEIGHT.
         arrow = makeTransparent(transPink,loadImage(dirname+"next_sp.png"),APPHEIGHT/12,APPHEIGHT/12);
         startNow = makeTransparent(transPink,loadImage(dirname+"next_sp.png"),APPHEIGHT/8,APPHEIGHT/8);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        setFocusable(true);
        requestFocus();

        status = statusType_choose;

        // Asks for keyboard focus again once, 1600 ms later, and then cancels the timer, so key
        // events reach this component even if the first request came before it was showing.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule( new TimerTask() {
            @Override
            public void run() {

                requestFocusInWindow();
                requestFocus();
                timer.cancel();
            }
        }, 80*20);

        crossImage = makeColorTransparent(transPink,
        loadImage(dirname+"cross.png"),"");
        // Horizontal gap between finishing places, replacing the default of 105 with a ninth of
        // the width.
        end_gap = APPWIDTH/9;
        // Loads sounds 1 to 14 into their slots. In the shown code, 1 plays at the race start, 2
        // to 5 loop per horse above speed 170, 6 to 9 loop per horse between 20 and 170, 10 and 11
        // alternate on fence hits together with 14, and 12 and 13 play on winning and losing.
        initSound(1);
        initSound(2);
        initSound(3);
        initSound(4);
        initSound(5);
        initSound(6);
        initSound(7);
        initSound(8);
        initSound(9);
        initSound(10);
        initSound(11);
        initSound(12);
        initSound(13);
        initSound(14);

        allWords = new String[1024];
        allWords[0] = " ";
        correctHorses = 0;
        finished = false;
        dropHorse =false;
        
        // The shadow is half of hsize wide and 2/13 of it tall, with hsize at 0.23 of APPHEIGHT.
        int hsize = (int) (APPHEIGHT*0.23);
        shadow = makeTransparent(transPink,loadImage(dirname+"shadow.png"),hsize/2,hsize*2/13);
       
         
         // The crowd, fence, line and track strips are scaled to fractions of APPHEIGHT with their
         // aspect ratios kept.
         crowdimage = makeTransparent(transPink,loadImage(dirname+"bg.jpg"),APPHEIGHT/3);
         fenceimage = makeTransparent(transPink,loadImage(dirname+"fence.png"),APPHEIGHT/6);
         lineimage = makeTransparent(transPink,loadImage(dirname+"line.png"),APPHEIGHT/6);
         Image nImage = loadImage(dirname+"next.png");
        nextImage = makeColorTransparent(transPink,nImage,"");
        nImage = null;
        bgImage[0] =
        makeTransparent(transPink,loadImage(dirname+"track_3.png"),APPHEIGHT/2);
       
       
        makeHorses();
		        // Per-lane horizontal shift, in multiples of horseSize, added to each lane's
		        // horse, shadow, fence and lines so the lanes are staggered; with horseSize 150,
		        // lane 3 moves about 104 pixels right.
		        horseOffsets = new double[4];
                 horseOffsets[0] = 0;
                horseOffsets[1] = 0.23;
                 horseOffsets[2] = 0.465;
                 horseOffsets[3] = 0.695;
               // Clears both slots to the background colour before the first frame is shown.
               Graphics g0 = screen[0].getGraphics();
        g0.setColor(m_clrBg);
        g0.fillRect(0, 0, APPWIDTH, APPHEIGHT);

      
       g0 = screen[1].getGraphics();
       g0.setColor(m_clrBg);
       g0.fillRect(0, 0, APPWIDTH, APPHEIGHT);
       
	}

    /**
     * Fractions of APPHEIGHT: lanePlaces gives the top of each lane's fence and lines, horsePlaces
     * the top of each horse.
     */
    double lanePlaces[] = new double[]{0.28,0.38,0.48,0.58};
    double horsePlaces[] = new double[]{0.21,0.31,0.42,0.53};
    boolean appstarted = false;
    boolean appRunning = true;

    /**
     * Horse indices from first to last, taken from the game; it stays null until a list with at
     * least numHorses entries arrives and restartGame clears it.
     */
    int[] finalOrder = null;
    int[] myOrder = null;

    /**
     * Called each frame once the game is over. It parses the order once (the first string, split
     * on commas), then compares the live order from getOrder with it. While they differ it speeds
     * the intended winner by fenceSpeed/2 (17.5) and slows third and fourth by 17.5 and 35, so the
     * horses sort themselves into that order; when they match it enters the finish-line phase and
     * places the finish line ahead of the view.
     */
    private boolean hasFinished(double et) {
        running_status = running_finish;
        if (running_status == running_finish_line) return false;
          if (finalOrder == null) {
            String[] getOrder = game.getFinishOrder(et);
            if (getOrder == null) return false;
            String firstResult = getOrder[0];
            if (firstResult == null) return false;
            
            String[] results = firstResult.split(",");
            int tempOrder[] = new int[results.length];
            for (int i=0;i<results.length;i++) {
                tempOrder[i] = Integer.parseInt(results[i]);
            }
            if (results.length >= numHorses) finalOrder = tempOrder;
        }
        if (finalOrder != null) {
            // we have our final order - has it been reached?
            int[] current = getOrder();
            for (int i=0;i<finalOrder.length;i++) {
                Horses[finalOrder[0]].setSpeed(runSpeed);
                Horses[finalOrder[1]].setSpeed(runSpeed);
                Horses[finalOrder[2]].setSpeed(runSpeed);
                Horses[finalOrder[3]].setSpeed(runSpeed);
                if (current[i] != finalOrder[i]) {
                    Horses[finalOrder[0]].setSpeed(runSpeed+fenceSpeed/2);
                    Horses[finalOrder[1]].setSpeed(runSpeed+0);
                    Horses[finalOrder[2]].setSpeed(runSpeed-fenceSpeed/2);
                    Horses[finalOrder[3]].setSpeed(runSpeed-fenceSpeed);
                    return false;
                }
            }
            running_status = running_finish_line;
            // Same placement as a fence reset: the right edge of the view, in race units, plus
            // twice horseSize. With screenX 0, APPWIDTH 1000 and horseSize 150, that is 1533 + 300
            // = 1833.
            finishX = ((screenX) * 230 / horseSize)+(APPWIDTH * 230 / horseSize)
            + horseSize + horseSize;
            return true;
        }
        return true;
    }

    /**
     * Returns horse indices by position, leader first. For each horse, above counts horses with a
     * smaller x plus, among equal x, those with an index not above its own, including itself, so
     * it runs from 1 to numHorses and the slot is numHorses-above. With x values 10, 30, 20, 40,
     * horse 3 counts 4 and takes slot 0, and horse 0 counts 1 and takes slot 3. As a side effect
     * every horse's speed is reset to runSpeed.
     */
    public int[] getOrder() {
        int[] positions = new int[numHorses];
       for (int i=0;i<numHorses;i++) {
           int above = 0;
           for (int j=0;j<numHorses;j++) {
               if (Horses[i].getX()>Horses[j].getX()) above++;
               if ((Horses[i].getX() == Horses[j].getX()) && i >= j) above++;
           }
            positions[numHorses-above] = i;
            Horses[i].setSpeed(runSpeed);
        }
        return positions;
    }

    /**
     * Acts only when appstarted is false, at first start or after stop. On the first call
     * numHorses is still 0, so restartGame's loop over fences and horses does nothing before setup
     * creates them.
     */
    public void start() {
        appRunning = true;
        if (!appstarted) {
            appstarted = true;
            if (m_thrApp != null) {
               m_thrApp.stop();
            }
            // After stop(), the new thread's setup makes again what shutDown released, and play
            // starts over from the choice of players.
            restartGame();
            setVisible(true);
            m_thrApp = new Thread(this);
            m_thrApp.start();
        }
    }

    /**
     * Escape reaches this only in standalone mode, where the applet has no stub, so
     * getAppletContext throws and the catch prints a message and ends the process.
     */
    public void stopHorses() {
        try {
            getAppletContext().showDocument(new URL("javascript:close();"));
        } catch (Exception e) {
            System.out.println("URL error");
            System.exit(0);
        }
    }

    /**
     * Clearing appRunning ends the loop in run, which then calls shutDown; clearing appstarted
     * lets a later start create a new thread.
     */
    public void stop() { appRunning = false; appstarted = false; }

    void shutDown() {
        // Clips are stopped, closed and dropped, then every tracked image is flushed so its memory
        // can be reclaimed.
        for (int i=0;i<32;i++) {
            if (clip[i] != null) stopSound(i);
            if (clip[i] != null) clip[i].close();
            clip[i] = null;
        }
        setVisible(false);

        for (int i=0;i<256;i++) {
            if (allLoaded[i] != null) {
                allLoaded[i].flush();
                allLoaded[i] = null;
            }
        }
        // With the count reset, later loads refill allLoaded from slot 0.
        loadedCount = 0;
        Runtime.getRuntime().gc();
     
    }

    public void destroy() {
        shutDown();
    }

    /**
     * Drawing happens only on the game thread through getGraphics, so these and repaint are empty
     * and system repaint requests draw nothing over the frame.
     */
    public void paint(Graphics g) {}
    /**
     * Also set in the constructor and again in setup, where every image is created from it.
     */
    GraphicsConfiguration config = device.getDefaultConfiguration();
    
    public HorseClient() {
        env
            = GraphicsEnvironment.getLocalGraphicsEnvironment();
        device = env.getDefaultScreenDevice();
        config = device.getDefaultConfiguration();
        if (config == null) {
            System.out.println("config error");
        }
    }

    public void update(Graphics g) {}

    public void run() {
        setup();

		// This is the main loop
		// It loops continuously (while the appRunning Boolean condition is true)
		// to repaint the screen and update
		// Each loop, it sleeps for 10 milliseconds to let the
		// system do some work (this is important)
            if(m_gOffScr == null) {
                System.out.println("no buffer");
                return;
            }
		while (appRunning)
		{
                    // A fresh Graphics is taken and disposed each frame; updateApp runs before
                    // mypaintApp, so each frame shows the state just computed.
                    Graphics g = getGraphics( );
                    updateApp(); // update()
                    mypaintApp(g); // paint()
                    g.dispose();

                    try {
                        Thread.sleep(10);
                    }
		    catch (InterruptedException e) {
                        stop( );
                    }
		}
                // Runs once the loop exits, after stop or an interrupted sleep, releasing the
                // clips and images.
                shutDown();
	}


    void dropped() {
        
    }
    boolean dragMode = false;

    public void mouseReleased(MouseEvent e) {
        // Only in drag mode does a release mark the horse as dropped; presses handle the other
        // case.
        if (dragMode) dropHorse = true;
    }

    int numFinished = 0;
    int[] horseFinished = new int[4];
    /**
     * Default gap, replaced in setup by APPWIDTH/9.
     */
    int end_gap = 105;
    double fenceGap = 1700;
  int loops = 1;
  double totalTime = 0;
  /**
   * The play phase begins when totalTime passes 2.5 seconds, and during the following second each
   * frame gives the horses their starting speeds.
   */
  double startTime = 2.5;
  double startupTime = 1.0;

  /**
   * Base horse speed, and the spread fenceSpeed gives around it when jump results or finishing
   * order adjust speeds.
   */
  double runSpeed = 290;
  double fenceSpeed = 35;

  boolean playAlone = false;
   /**
    * Hit test matching drawChoose: the one-player button is one button width left of centre and
    * the two-player button one width right, so the zone spans three widths and is split at the
    * middle of the centre gap. With APPWIDTH 1000 and button width 200, the zone is 200 to 800,
    * and clicks up to 500 choose playing alone. Playing alone goes straight to running; otherwise
    * connecting. Both paths create the game.
    */
   void chooseClicked() {
       int x = (APPWIDTH-onePlayer.getWidth())/2;
       int y = (APPHEIGHT-onePlayer.getHeight())/2;

       if (mouseDLocation.y >= y && mouseDLocation.y <= y+onePlayer.getHeight()) {
            x -= onePlayer.getWidth();
            if (mouseDLocation.x >= x && mouseDLocation.x <= x+onePlayer.getWidth()*3) {
                x += onePlayer.getWidth();
                x += onePlayer.getWidth()/2;
                playAlone = true;
                if (mouseDLocation.x > x) playAlone = false;
                status = statusType_connecting;
                if (playAlone) status = statusType_running;
                getGame();
            }
       }
   }

  /**
   * A press is consumed once per frame, and the first matching case handles it: the choose screen,
   * a restart after the race (only once the horses' summed speed is below 1, so all have stopped),
   * the start button while connecting, or otherwise the game. The game is then advanced, and
   * connecting or racing is processed according to status.
   */
  public void update(double elapsedTime) {

       if (clicked) {
           clicked = false;
           if (status == statusType_choose) {
               chooseClicked();
               return;
           }
           if ((running_status == running_finish_line || running_status == running_finish)
               && game != null && game.gameended()) {
                double tspeed = 0;
                for (int i=0;i<numHorses;i++) {
                    tspeed += Horses[i].getSpeed();
                }
                if (tspeed<1) restartGame();
                return;
            }

           if (status == statusType_connecting) {
               if (mouseDLocation.x > APPWIDTH-startNow.getWidth(null)
                   && mouseDLocation.y < startNow.getHeight(null)) {
                   game.startNow();
               }
               return;
           }
           if (game != null) game.clicked(mouseDLocation.x,mouseDLocation.y);

       }
       if (game != null) game.processGame(elapsedTime);

         // Fences are created in makeHorses during setup; until then the frame stops here.
         if (fences[0] == null) {
             System.out.println("null fences!");
             return;
         }
     
        if (status == statusType_connecting) {
          processConnecting(elapsedTime);
        }
        if (status == statusType_running) {
          processRace(elapsedTime);
        }
	}
    double delayTimer = 0;
    /**
     * delayTimer accumulates only while the connection status is 1 and resets otherwise. Status
     * above 10 starts the race, and above 11 also clears goingFirst.
     */
    void processConnecting(double et) {
        if (game.connectStatus() == 1) delayTimer += et;
        else delayTimer = 0;
        if (game.connectStatus() > 10) {
            startRunning();
            if (game.connectStatus() > 11) goingFirst = false;
        }
        game.processConnection(et);
    }

    boolean goingFirst = false;
    void startRunning() {
        status = statusType_running;
    }

    /**
     * m_gOffScr and the parameter draw to the same buffer, so the clear and the buttons land in
     * one frame. The layout must match chooseClicked's hit test.
     */
    void drawChoose(Graphics m_gOffScr2d) {
        m_gOffScr.setColor( m_clrBg);
        m_gOffScr.fillRect( 0, 0, APPWIDTH, APPHEIGHT);

        myFont = new Font("Comic Sans MS", Font.PLAIN, 18);
        int x = (APPWIDTH-onePlayer.getWidth())/2;
        int y = (APPHEIGHT-onePlayer.getHeight())/2;
        x -= onePlayer.getWidth();
        m_gOffScr2d.drawImage(onePlayer, x, y, this);
        x += onePlayer.getWidth();
        x += onePlayer.getWidth();
        m_gOffScr2d.drawImage(twoPlayer, x, y, this);
            
    }

    double helloTimer = 20;
    /**
     * Draws the text twice, first 2 pixels down and right in the dark shadow colour, then in the
     * text colour on top.
     */
    void drawMessage(int x, int y, String textString, Graphics2D m_gOffScr2d) {
        // our text!
        int offset = 2;
        Font myFont = new Font("Comic Sans MS", Font.PLAIN, 25);
        m_gOffScr2d.setFont(myFont);
        m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        m_gOffScr2d.setColor(darkShadowColour);
        m_gOffScr2d.drawString(textString, x+offset, y+offset);
        m_gOffScr2d.setColor(textColour);
        m_gOffScr2d.drawString(textString, x, y);
        
    }

    /**
     * Picks the message from the connection status and player count pl: it counts down the 4-pl
     * missing opponents, and once the status is above 1 with four or more players it waits for the
     * start. The start button is drawn top right from status 1 on, in the same place update tests
     * for clicks.
     */
    void drawConnecting(Graphics2D m_gOffScr2d) {
        m_gOffScr.setColor( m_clrBg);
        m_gOffScr.fillRect( 0, 0, APPWIDTH, APPHEIGHT);
        String topmessage = "Connecting....";
        int pl = game.getConnection().getPlayers();

        if (game.connectStatus() > 0) {
            topmessage = "Waiting for "+(4-pl)+" opponents...";
        }
        if (game.connectStatus() > 1) {
            topmessage = "Waiting for "+(4-pl)+" opponents...";
            if (pl > 3) topmessage = "Waiting for start...";
        }
       
        drawMessage(10,APPHEIGHT-32,topmessage,m_gOffScr2d);
        if (game.connectStatus() > 0) {
            int x = APPWIDTH-startNow.getWidth(null);
            int y = 0;
            m_gOffScr2d.drawImage(startNow, x, y, this);
        }
    }
   /**
    * Moves the race from sending to receiving; in any other phase it does nothing.
    */
   public void hasSent() {
       if (running_status == running_sending) running_status = running_receiving;
   }

    int neigh = 0;
    /**
     * XOR flips neigh between 0 and 1, so hits alternate sounds 10 and 11, and sound 14 plays on
     * every hit; the lane number is not used.
     */
    public void hitFence(int number) {
        playSound(neigh+10);
        neigh ^= 1;
        playSound(14);
    }

    double nameTime=0;
    /**
     * Advances the race by elapsedTime seconds through running_status: start plays sound 1, play
     * turns the cards on and moves to sending, the game's hasSent moves to receiving, newFence
     * places the fences and moves to jumping, and passing all fences returns to play. Once the
     * game is over it hands off to hasFinished. Each frame it also sets jump speeds, jumps, fence
     * hits and finish stops, moves the horses and recentres the view.
     */
    void processRace(double elapsedTime) {
        totalTime += elapsedTime;
        nameTime += elapsedTime;
        if (running_status == running_start) {
            playSound(1);

            nameTime = 0;
            running_status = running_started;
        }
        // The gallop loops follow each horse: sound i+2 above speed 170 and sound i+6 between 20
        // and 170, both only while the horse is on the ground (getZP at most 0). clipOn keeps a
        // running loop from being restarted.
        for (int i=0;i<numHorses;i++) {
            if (Horses[i].getSpeed() > 170.0 && Horses[i].getZP()<=0) {
                if (clipOn[i+2] == 0) loopSound(i+2);
            } else {
                if (clipOn[i+2] != 0) stopSound(i+2);
            }
            if (Horses[i].getSpeed() > 20.0 &&
                Horses[i].getSpeed() <=170.0 && Horses[i].getZP()<=0) {
                if (clipOn[i+6] == 0) loopSound(i+6);
            } else {
                if (clipOn[i+6] != 0) stopSound(i+6);
            }
            
        }

        // During the one-second window after startTime, each frame gives every horse runSpeed plus
        // up to 12 at random.
        if (totalTime > startTime && totalTime <= startTime + startupTime) {
            running_status = running_play;
            game.cardsOn(0);
            for (int i=0;i<4;i++) {
                Horses[i].setSpeed(runSpeed + Math.random()*12);
            }
        }
        if (running_status == running_play) {
            if (running_status == running_play) game.cardsOn();
          if (game.gameOver()) {
            for (int i=0;i<4;i++) {
                Horses[i].setSpeed(runSpeed);
            }
          }
            running_status = running_sending;
        }

        // All fences are placed at the same race x just beyond the right edge of the view, so they
        // scroll in together.
        if (running_status == running_receiving && game.newFence(elapsedTime)) {
            for (int i=0;i<numHorses;i++) {
                fences[i].reset(((screenX) * 230 / horseSize)+(APPWIDTH * 230 / horseSize)
                + horseSize + horseSize);
            }
            running_status = running_jumping;
        }

        // Back to play only when every horse is past its own fence.
        if (running_status == running_jumping) {
            int passedFence = 0;
            for (int i=0;i<numHorses;i++) {
                if (Horses[i].getX() - fences[i].getX() > 0) {
                    passedFence++;
                }
            }
            if (passedFence == numHorses) running_status = running_play;
        }

        if ((running_status == running_play || running_status == running_finish) && game.gameOver()) {
            // check if we actually have won!
             hasFinished(elapsedTime);
             game.ended();
        }
        // Speeds while a horse is within 230 race units past its fence follow its jump value:
        // tempSpeed = runSpeed + ((1 - value/max) - 0.5) * fenceSpeed. A value of 0 gives 307.5
        // and a value equal to the maximum gives 272.5, so lower values run faster.
        for (int i=0;i<numHorses;i++) {

            if ((running_status == running_jumping ||
            running_status == running_sending) &&
            Horses[i].getX() - fences[i].getX() > 0 &&
            Horses[i].getX() - fences[i].getX() < 230) {


                double[] speeds = game.getJumps();
                double tempSpeed = 1-speeds[i]/game.getMax();
                tempSpeed = runSpeed+(tempSpeed-0.5)*fenceSpeed;
                // A horse more than 700 units behind another is raised to at least that horse's
                // speed, so trailing horses do not fall further back.
                for (int k=0;k<numHorses;k++) {  // don't hit behind!
                    if (Horses[k].getX()-Horses[i].getX() > 700) {
                        tempSpeed = Math.max(tempSpeed,Horses[k].getSpeed());
                    }
                }
                Horses[i].setSpeed(tempSpeed);

            }
            // Near the fence, from 100 units before to 140 after, jumplet is called each frame.
            if (Horses[i].getX() - fences[i].getX() > -100 &&
                Horses[i].getX() - fences[i].getX() < 140) {
                 Horses[i].jumplet();
            }

            // In the window 240 to 190 units before the fence, a horse jumps only if its jump
            // value is below the game maximum, and its fast gallop loop is stopped.
            if (Horses[i].getX() - fences[i].getX() > -240 &&
                Horses[i].getX() - fences[i].getX() < -190) {
                double[] speeds = game.getJumps();
                if (speeds[i] < game.getMax()) {
                    Horses[i].jump();
                    stopSound(i+2);
                }
            }

        }

        for (int i=0;i<numHorses;i++) {
            if (fences[i].checkHit(Horses[i])) hitFence(i);
            fences[i].updateFence(elapsedTime);
            // Past the finish line each horse goes back to runSpeed, then stops at its own place:
            // horseFinished maps a horse to its place.
            if (Horses[i].getX() > finishX) {
                Horses[i].setSpeed(runSpeed);
                if (finalOrder != null) {
                    int[] horseFinished = new int[numHorses];
                    for (int j=0;j<numHorses;j++) {
                        horseFinished[finalOrder[j]] = j;
                    }
                    // endx = finishX - horseSize*offset(i) + horseSize*offset(3) +
                    // (4-place)*end_gap. With horseSize 150 and end_gap 111, the winner of lane 0
                    // stops at finishX + 104 + 444 = finishX + 548, and each later place stops one
                    // gap sooner.
                    double endx = finishX-horseSize*horseOffsets[i] +
                    horseSize*horseOffsets[3];
                    endx += (4-horseFinished[i])*end_gap;
                    if (Horses[i].getX() > endx) {
                        Horses[i].setSpeed(0);
                    }
                }
            }
        }

        for (int i=0;i<numHorses;i++) {
            Horses[i].updateHorse(elapsedTime);
        }

        // The view follows this player's horse. Its race x converted to pixels, less half the
        // width plus half a horse, gives the left edge, clamped at 0 so the view never shows the
        // area before the start.
        if (numHorses >= 1) {
            screenX = (Horses[myHorse].getX() * horseSize / 230.0)-APPWIDTH/2+horseSize/2;
        }
        if (screenX < 0) screenX = 0;
    }

    /**
     * mouseLocation is the last hover point and mouseDLocation the last press point, both in
     * logical coordinates.
     */
    private Point mouseLocation = new Point();
    private Point mouseDLocation = new Point();
    private Point centerLocation = new Point();
    private Point imageLocation = new Point();
    /**
     * Volatile because the event thread sets it and the game thread reads and clears it in update.
     */
    volatile boolean clicked = false;
    public void mousePressed(MouseEvent e) {
        // Clicks use the same scaling as mouseMoved, so hit tests run in logical coordinates
        // rather than window pixels. The game thread reads the point once it sees clicked.
        mouseDLocation.x = e.getX()*APPWIDTH/REALAPPWIDTH;
        mouseDLocation.y = e.getY()*APPHEIGHT/REALAPPHEIGHT;
        clicked = true;

        // After finishing, a restart is requested only for presses in the right half and bottom 80
        // pixels, tested against the last hover position rather than the press point.
        if (finished) {
            int ypos = APPHEIGHT-80;
            if (mouseLocation.x > APPWIDTH/2 &&
            mouseLocation.y > ypos) restart = true;
            return;
        }

        if (selected < 0 || !dragMode) {
            dropHorse = true;
        }
    }
     
    /**
     * Retries every 310 ms until the image loads; a resource that never loads keeps this loop
     * running.
     */
    public Image loadImageSync(String filename){

      Image i = loadImage(filename);
      while(i == null){
        // Wait a bit.
        try {
          Thread.sleep(310);
        } catch (InterruptedException e) {}
        i = loadImage(filename);
      }
      return i;
    }
	public Image loadImage(String filename) {
            Image image = null;
            try {
                InputStream in = getClass().getResourceAsStream(filename);
                BufferedInputStream bufIn =
                new BufferedInputStream(in);
                // The whole resource is read, however the stream hands it out. Any failure,
                // including a missing resource, is swallowed and returns null.
                byte[] bytes = bufIn.readAllBytes();
                bufIn.close();
                image = Toolkit.getDefaultToolkit().createImage(bytes, 0, bytes.length);
                
            }        
            catch (Exception e) { } 
            // Passing the image through ImageIcon waits for it to finish loading, so the
            // getWidth(null) and getHeight(null) calls in makeTransparent see the real size.
            if (image != null) {
                ImageIcon ni = new ImageIcon(image);
                return ni.getImage();
            }
            return null;
        }

    boolean pinEntered = false;
    int maxTextLen = 10;
    int waitTimer = 0;
    String textPin = "407";
    String endMessage = "Well done, you have finished!";
    Game game;
    
    /**
     * waitTimer counts frames; after 220 frames in Status 2 it moves to 3, after which mypaintApp
     * sleeps 310 ms per frame. The text is drawn in light colour over a red copy offset by 1
     * pixel.
     */
    void drawWon() {

        int offset = 1;
        waitTimer++;
        if (Status == 2 && waitTimer > 220) Status = 3;

        Font myFont = new Font("Comic Sans MS", Font.PLAIN, 46);
        Graphics2D m_gOffScr2d;
        m_gOffScr2d = (Graphics2D)m_imgOffScr.getGraphics();
        int x = 32;
        int y = APPHEIGHT*5/8;

        m_gOffScr2d.setFont(myFont);
        m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        m_gOffScr2d.setColor(new Color(180,50,28));
        m_gOffScr2d.drawString(endMessage, x+offset, y+offset);
        m_gOffScr2d.setColor(new Color(220,220,220));
        m_gOffScr2d.drawString(endMessage, x, y);
    }

    /**
     * Order matters: the server name is resolved before the Logger receives it, restartNow ends
     * name and pin typing, the game's number becomes myHorse, which the camera and arrow follow,
     * and running_start makes processRace play the start sound.
     */
    void getGame() {
        getServer();

        game = new Game(APPWIDTH,APPHEIGHT,numHorses,this,textPin,playAlone);
     
        restartNow();
        
        logger = new Logger(textPin,nameEntry,serverName);
        game.setLogger(logger);
        logger.logMessage("Horse START!");
        
        game.makeImages(textPin);
        myHorse = game.getNumber();
        running_status = running_start;
        game.setName(nameEntry);
    }

    /**
     * Returns to the choose screen with a clean race: finishX is set far beyond any reachable x so
     * no horse finishes until hasFinished moves it, every clip state is cleared so win, lose and
     * gallop sounds can play again, and with game null update skips all game calls. Fences are
     * reset to screenX + APPWIDTH*1913/2, which is 956500 for a width of 1000.
     */
    void restartGame() {
        delayTimer = 0;
        running_status = running_start;
        status = statusType_choose;
        screenX = 0;
         totalTime = 0;
        finishX = 23000000;
        finalOrder = null;
        for (int i=0;i<32;i++) clipOn[i]=0;
        
        for (int i=0;i<numHorses;i++) {
          fences[i].reset(screenX+APPWIDTH*1913/2);
          Horses[i].reset();
        }
        game = null;
        
    }

    /**
     * True once the game has waited more than 50 (helloTimer times 2.5) or its connection status
     * is below 3; never on the choose screen or without a game.
     */
    boolean canDisconnect() {
        if (game == null) return false;
        if (status == statusType_choose) return false;
        if (game.getWaiting() > helloTimer*2.5) return true;
        if (game.connectStatus()<3) return true;
        return false;
    }

    /**
     * Shows the one-player image at the top right while disconnecting is allowed.
     */
    void drawDis(Graphics g) {
        if (!canDisconnect()) return;
        int x = APPWIDTH-onePlayer.getWidth();
        int y = 0;
        g.drawImage(onePlayer, x, y, this);
    }
    
    void drawEntry() {
                
    }

    boolean enterName = true;
    String nameEntry = "";
    /**
     * Backspace removes the last character, and Enter with non-empty text finishes the current
     * field. The name accepts letters and spaces, the pin digits and spaces, each added while the
     * text is at most maxTextLen long, so a field reaches 11 characters at most. Finishing the
     * name moves editing to the pin, and finishing the pin sets pinEntered.
     */
    void enterNum(char key) {
        // edits the name first, then the pin
        String edit = textPin;
        if (enterName) edit = nameEntry;

        boolean entered = false;
        if (key == '\b') {
            if (edit.length() > 0) edit = edit.substring(0,edit.length()-1);
        } else {
            if (key == '\n') {
                if (edit.length() > 0) entered = true;
            }
        }
        if (enterName) {
            if ((Character.isLetter(key) || key == ' ') && edit.length() <= maxTextLen) {
                edit = edit+key;
            }
            nameEntry = edit;
            if (entered) {
                enterName = false;
            }
        } else {
            if ((Character.isDigit(key) || key == ' ') && edit.length() <= maxTextLen) {
                edit = edit+key;
            }
            textPin = edit;
            if (entered) {
                pinEntered = true;
            }
        }
    }

    public void repaint() {

    }
  
    /**
     * Draws one frame into the current buffer: the choose or connecting screen, or the cards with
     * the race on top, plus the end message when Status is above 1. The buffer is then scaled to
     * the real window size, and the index flips through &1, so it alternates 0 and 1.
     */
    void mypaintApp(Graphics g){
       
        Graphics2D image = (Graphics2D)m_imgOffScr.getGraphics();
        if (Status == 0) {
            drawEntry();
        }
        if (status == statusType_connecting) {
            drawConnecting(image);
        }
        if (status == statusType_choose) {
            started = true;
            drawChoose(image);
        }  
        if (status == statusType_running) game.drawCards(image);
        if (status == statusType_running) drawHorses(image);
        

        if (Status > 1) {
            drawWon();
            if (Status > 2) {
                try {
                        Thread.sleep(310);
                } catch (InterruptedException e) {
                        stop( );
                }
            }
        }
        g.drawImage(screen[drawScreen],0,0,REALAPPWIDTH,REALAPPHEIGHT,null);
        image.dispose();
        drawScreen = (drawScreen+1)&1;
        m_imgOffScr = screen[drawScreen];
        m_gOffScr = m_imgOffScr.getGraphics();
    }

    /**
     * Index of the buffer shown next; mypaintApp flips it after each frame.
     */
    int drawScreen = 0;
    BufferedImage[] screen = new BufferedImage[2];
    
	/**
	 * Left edge of the view in pixels, set by processRace from this player's horse.
	 */
	double screenX = 0;
    /**
     * Lane of this player's horse; the default 3 is replaced by the game's number in getGame.
     */
    int myHorse = 3;
    
    double[] horseOffsets = new double[4];
    /**
     * Draws back to front: crowd, track, shadows, start and finish lines, fences, horses, then the
     * finish messages or the marker arrow. The crowd scrolls at 1/8 of the view speed for depth.
     */
    public void drawHorses(Graphics g) {
        
        Graphics2D g2 = (Graphics2D) g;
        
        if (restart) {
            restart = false;
            selected = -1;
            restartNow();
        }
        
        // The mask clears the sign bit and lowest bit, giving a non-negative even offset, and
        // tiling starts at minus the remainder. With screenX 2500 and a crowd 300 wide, i is 312
        // and pos 12, so tiles go at -12, 288, and so on.
        int i = (int) screenX/8;
        i &= 0x7ffffffe;
        int x = crowdimage.getWidth(null);
        int pos = i%x;
        int x1;
        for (x1 = -pos;x1<APPWIDTH;x1+=x) {
            g.drawImage(crowdimage, x1, 0, null);
        }
        
        i = (int) screenX;
        i &= 0x7ffffffe;
         x = bgImage[0].getWidth();
         pos = i%x;
         for (x1 = -pos;x1<APPWIDTH;x1+=x) {
            g.drawImage(bgImage[0], x1, APPHEIGHT/4, null);
         }
         
           for (i=0; i < numHorses; i++) {
                int xpos = (int) ((Horses[i].getX() * horseSize / 230.0)-screenX);
                int ypos = (int) (Horses[i].getY());

                xpos += horseSize * horseOffsets[i];

                xpos += horseSize*2/7;
                ypos += horseSize*23/32;

                // Shadows are drawn at 30% opacity at ground level, ignoring jump height, and full
                // opacity is restored before the lines.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                g2.drawImage(shadow, xpos, ypos, null);
            }
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
          // The start line at race x 150 is drawn only while the view is near the start.
          if (screenX < 2000) drawLine(150, g2);
          
    	drawLine(finishX, g2);

        for (int j=0;j<4;j++) drawFence(j,g2);

        for (i=0; i < numHorses; i++) {

            if (i != selected) {

                int xpos = (int) ((Horses[i].getX() * horseSize / 230.0)-screenX);
                int ypos = (int) (Horses[i].getY());

                xpos += horseSize * horseOffsets[i];
                // Jump height in race units is converted to pixels and lifts the horse above its
                // lane.
                ypos  -= Horses[i].getZ() * horseSize/ 230.0;
                g.drawImage(Horses[i].getImage(), xpos, ypos, null);

            }
        }

        if (finished) {
            g.drawImage(nextImage,  APPWIDTH-120+pos, APPHEIGHT-120, null);
        }

        if (running_status == running_finish_line) {
            String[] buffer = game.getNames();

            // Once the finish line is left of the view centre, in race units, the win or lose
            // message appears. Its sound plays only while clipOn shows it idle, and start marks
            // that first frame so the player's place is logged once.
            if (finishX < (screenX + APPWIDTH/2)*230/horseSize) {
                int start = 0;
                if (finalOrder[0] == myHorse) {

                    drawMessage(10,APPHEIGHT*7/8,game.wonText,g2);
                    if (clipOn[12] == 0) {
                        playSound(12);
                        start = 1;
                    }
                } else {

                    drawMessage(10,APPHEIGHT*7/8,game.lostText,g2);
                    if (clipOn[13] == 0) {
                        playSound(13);
                        start = 1;
                    }
                }
                if (start > 0) {
                    for (int j=0;j<numHorses;j++) {
                        if (finalOrder[j] == myHorse) {
                            logger.logMessage("Horse Finish! In place "+(j+1));
                        }
                    }
                }
                // With names available, each is drawn below its horse and the arrow is skipped.
                if (buffer != null) {
                    for (int j=0;j<numHorses;j++) {
                       if (buffer[j] != null) drawMessage(10,(int)(Horses[j].getY()+APPHEIGHT/5),buffer[j],g2);
                   }
                    return;
                }
            }
        } else {
            // The arrow bounces: xmove = |8 - (fraction of the current second)*16| runs 8 to 0 and
            // back each second, giving 4 at a quarter second. After 4 seconds of nameTime the
            // swing is scaled down linearly, reaching 0 at 8 seconds.
            double xmove = (8-(currentTime/1000)%1*16);
            if (xmove < 0) xmove = -xmove;
            if (nameTime > 4) {
                double slow = (8-nameTime)/4;
                if (slow < 0) slow=0;
                xmove *= slow;
            }
            g.drawImage(arrow,(int)xmove,(int)(Horses[myHorse].getY()+APPHEIGHT/8),null);
        }
        
    }

    MyTimer averageTimer = new MyTimer();
    /**
     * Time of the previous frame; since it is set at construction, the first dt also spans setup.
     */
    double currentTime = System.currentTimeMillis();
    /**
     * Far beyond any race x until hasFinished places the finish line.
     */
    double finishX = 23000000;

    /**
     * Converts a race x to pixels for each lane, adds the lane's stagger and draws the line strip
     * at that lane's height.
     */
    void drawLine(double xpos, Graphics2D g2) {
         for (int j=0;j<numHorses;j++) {
                int pos = (int) ((xpos * horseSize / 230.0)-screenX);
                pos += horseSize * horseOffsets[j];
                double f1 = lanePlaces[j];
                g2.drawImage(lineimage, pos, (int)(APPHEIGHT*f1), null);
        
          }
    }

    /**
     * Rotates the fence image by the fence's getPosition value about a point at 0.37 and 0.82 of
     * its height, measured from its top-left corner. Translating first places that corner at the
     * lane position.
     */
    void drawFence(int j, Graphics2D g2) {
            int pos = (int) ((fences[j].getX() * horseSize / 230.0)-screenX);
            pos += horseSize * horseOffsets[j];
            double rotate = fences[j].getPosition();
            double f1 = lanePlaces[j];
            AffineTransform transform = new AffineTransform();
            transform.translate(pos,APPHEIGHT*f1);
            double yp = fenceimage.getHeight(null)*0.82;
            double xp = fenceimage.getHeight(null)*0.37;
            transform.rotate(rotate, xp, yp);
            g2.drawImage(fenceimage,transform,null);
    }

    /**
     * dt is the milliseconds since the previous frame, smoothed by averageTimer and converted to
     * seconds; if the average is 16 ms, update receives 0.016.
     */
    void updateApp() {
        // called once per frame
        double newTime = System.currentTimeMillis();
        double dt;
        dt = newTime - currentTime;
        currentTime = newTime;
        double lt = averageTimer.updateAverage(dt);
        lt /= 1000;
        update(lt);
    }
    
    int errorTime = 0;
    String errorMessage;

    /**
     * Stores the message and sets errorTime to 110; drawError draws it at 32,128, light text under
     * a red copy 1 pixel up and left.
     */
    void error(String message) {
        errorTime = 110;
        errorMessage = message;
    }

    void drawError() {
        int x = 32;
        int y = 128;
        int offset = 1;
        Font myFont = new Font("Comic Sans MS", Font.PLAIN, 48);
        Graphics2D m_gOffScr2d;
        m_gOffScr2d = (Graphics2D)m_imgOffScr.getGraphics();
        m_gOffScr2d.setFont(myFont);
        m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        m_gOffScr2d.setColor(new Color(220,220,220));
        m_gOffScr2d.drawString(errorMessage, x+offset, y+offset);
        m_gOffScr2d.setColor(new Color(180,50,28));
        m_gOffScr2d.drawString(errorMessage, x, y);
    }

    String serverName = "http://www.racing.example/";
    /**
     * Replaces the default server name with Server.getName's result; getGame calls this before the
     * Logger is created with the name.
     */
    void getServer() {
        serverName = Server.getName(this);
    }
}
