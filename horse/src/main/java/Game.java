/*
 * Runs one client's side of a multi-horse quiz race. The constructor loads the word data from the
 * server, builds a deck of card numbers for every round in setCards, and opens a Connect unless
 * playing alone. Before play, the deck and names are shared through sendInitial or getInitial and
 * then setNames. Each round, cardsOn and processGame move the status through next, up, on, down
 * and done, while clicked or typed score the answer and sendTime posts it. getTimes and newFence
 * then collect every horse's time. When gc is null, rival times are random, and most network calls
 * return early.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Game implements Sendable {
/**
 * Gives this player's horse index, which indexes names and receiveTimes; it is 0 when no
 * connection exists.
 */
public int getNumber() {

	if (gc==null)
		return 0;
	return gc.getNumber();
}

double myTime=0;
int APPWIDTH=1,APPHEIGHT=1;
public double abandonTime=12;
BufferedImage[] allCards;
int round=0;
int roundSize=25;
int maxRounds=37;
int[] gameCards;
int numWords;
/**
 * Each round's card moves off or done, then next, up, on, down and back to done; end is set only
 * by ended().
 */
int status_off=0,status_up=1,status_on=2,status_down=3,status_done=4,status_next=5,status_end=6;
boolean received;
int status=status_off;
double gameTime=0;
double waitTime=.75;

int numHorses;
double onTime=0;
int cardY;
Connect gc;


double waiting=0;
/**
 * One answer time per horse, in seconds; a value above maxTime counts as a miss.
 */
double [] receiveTimes;
double sentTime,currentTime=0;

void sendName() {
	String[] buffer = new String[2];

	// Slot 0 is left null. The leading space marks a name message for setNames, which splits on
	// commas, so " ,2,Bob" sets names[2] to "Bob".
	buffer[1]=" ,"+getNumber()+","+names[getNumber()];

	if (gc!=null)
		gc.sendArray(buffer);
	for (int i=0;i<numHorses;i++) {
		if (gc!=null && gc.dummy(i)) {
			buffer[1]=" ,"+i+","+"Computer";
			gc.sendArray(buffer);
		}
	}

}
/**
 * Sends this horse's time, plus a random one for each computer-run horse, then clears received so
 * getTimes waits for the next reply. With maxTime 5, a computer time falls between 1.2 and about
 * 7.87.
 */
void sendTime(double time) {
	double ttime;
	String[] buffer = new String[3];
	myTime=time;
	
	if (round>=maxRounds)
		return;
	
	sentTime=currentTime;
	if (gc!=null) { 
		buffer[1]=""+gc.getNumber();
		buffer[2]=""+time;
		gc.sendArray(buffer);
	}
	
	for (int i=0;i<numHorses;i++) {
		ttime=1.2+Math.random()*maxTime*4/3;
		if (gc!=null && gc.dummy(i)) {
			buffer[1]=""+i;
			buffer[2]=""+ttime;
			gc.sendArray(buffer);
		}
	}
	received=false;
	hc.hasSent();
}
int resend=0;
String[] results;
int numLines;
String ended;
String[] names;
/**
 * Playing alone, it invents rival times and puts myTime at hc.myHorse. Connected, it polls for a
 * reply of numLines entries laid out as index/time pairs.
 */
public void getTimes(double et) {

if (gc == null) {
	for (int i=0;i<4;i++)
		receiveTimes[i]=1+Math.random()*maxTime*4/3;
	receiveTimes[hc.myHorse]=myTime;
	received=true; 
	return;
}



String[] getDeck = gc.getArrayAsync(et);
// If no full reply has come within abandonTime (12 s) of sentTime, abandon may shrink numLines or
// drop the connection.
if (currentTime - sentTime> abandonTime)
	abandon(getDeck);

if (getDeck==null)
	return;

	if (getDeck.length<numLines)
		return;
	// Horses missing from a shortened reply keep maxTime+.1, so they score as a miss.
	for (int i=0;i<numHorses;i++)
		receiveTimes[i]=maxTime+.1;
	
	// For the reply ["0","2.5","1","6.1"], receiveTimes[0] becomes 2.5 and receiveTimes[1] becomes
	// 6.1.
	for (int i=0;i<numLines;i+=2) {
		int index=Integer.parseInt(getDeck[i]);
		double time=Double.parseDouble(getDeck[i+1]);
		receiveTimes[index]=time;
	}

	// abandon may have just dropped the connection; the reply that came is still used.
	if (gc!=null)
		gc.received(getDeck,numLines);

	received=true;
}
/**
 * A null reply drops gc at once, and the game goes on alone. So does any wait past 1.5 times
 * abandonTime (18 s). A partial reply of 3 to numHorses*2 entries becomes the new expected length:
 * with 4 horses, 6 entries sets numLines to 6.
 */
public void abandon(String[] getDeck) {

if (getDeck==null) {
	gc=null;
	return;
}

if (currentTime - sentTime> abandonTime*3/2)
	gc=null;
		
if (getDeck.length>2 && getDeck.length<=numHorses*2)
	numLines=getDeck.length;

}
/**
 * An empty name becomes "Horse n", counted from 1.
 */
public void setName(String name) {
	if (name.length()<1)
		name="Horse "+(getNumber()+1);
	names[getNumber()]=name;
}
/**
 * The host sends the whole deck, roundSize*maxRounds entries (25*37 = 925 by default) after a null
 * slot 0. It passes the same values to gc.received, then sends the names.
 */
public void sendInitial() {
	if (gc==null)
		return;
	
	numWords=roundSize*maxRounds;
	String[] decks = new String[numWords+1];
	String[] rec = new String[numWords];
	
	for (int i=0;i<numWords;i++) {
		decks[i+1]=""+gameCards[i];
		rec[i]=decks[i+1];
	}
	if (gc !=null)
		gc.sendArray(decks);
	else
		return;
	gc.received(rec,numWords);
	sendName();
}

/**
 * Returns 1 once a full deck has replaced gameCards, 0 to keep waiting, and -1 for a short reply
 * whose first entry contains '-'.
 */
public int getInitial(double et) {
	numWords=roundSize*maxRounds;
	
	if (gc==null)
		return 0;

	waiting=0;
	String [] getDeck = gc.getArray(et);
		
	if (getDeck==null) {
		return 0;	
	}
	
	// A reply starting with "0000" is handed to gc.received as one entry, and the wait goes on.
	if (getDeck.length>0 && (getDeck[0]!=null) && getDeck[0].equals("0000")) {
		gc.received(getDeck,1);
		return 0;
	}

	// A typing deck holds the rounds that its verb has answers for, which my own draw may not.
	if (gameMode==1 && getDeck.length>1) {
		// Entry 1 of a typing deck is the verb card, numPronouns plus the verb index, so
		// subtracting numPronouns gives the verb.
		maxRounds=typingRounds(Integer.parseInt(getDeck[1])-numPronouns);
		numWords=roundSize*maxRounds;
	}
	if (getDeck.length<numWords) {
		if (getDeck.length>0 && getDeck[0].contains("-"))
			return -1;
		return 0;
	}

	int [] cards = new int[numWords];
	
	for (int i=0; i<numWords; i++) { 
		cards[i] = Integer.parseInt(getDeck[i]);
	}
	gameCards=cards;
	gc.gotInitial();
	gc.received(getDeck,numWords);
	sendName();
	return 1;
}

public void startNow() {
	if (gc!=null)
		gc.startNow();
}
/**
 * Blocks, retrying every 2.5 s, until the word data loads. setCards then needs that data to draw a
 * deck.
 */
public Game(int w,int h,int nh,HorseClient hcp,String number,boolean alone) { 
  hc=hcp;
  
  numHorses=nh;
  APPWIDTH=w;APPHEIGHT=h;
  status=status_off;
  cardY=APPHEIGHT+50;
  round=0;
  received=false;
  receiveTimes = new double[numHorses];
  numWords=roundSize*maxRounds;
  serverName=Server.getName(hcp);
  while (!getWords(number)) {
	  try { Thread.sleep(2500); } catch (InterruptedException iexc) { /* (ignored) */ }
  };
  
  setCards();
  gc=null;
  if (!alone)
	  gc = new Connect(hcp,number,this);
  // By default a reply carries one index/time pair per horse.
  numLines=numHorses*2;
  currentTime=0;
  names = new String[numHorses];
}
public void cardsOn(int ro) {
	round=ro;
	cardY=APPHEIGHT+50;
	status=status_next;
	gameTime=0;
	received=false;
}
/**
 * Advances only from off or done. Reaching maxRounds sends the results and leaves the status at
 * done rather than next.
 */
public void cardsOn() {
	if (status==status_end)
		return;
  enterText="";
  if (status==status_done || status==status_off) {
	  round++;
	  cardY=APPHEIGHT+50;
	  status=status_next;
	  gameTime=0;
	  if (round>=maxRounds) {
		sendResults();
		status=status_done; // game has ended
  	  }
	  received=false;
  }
}
/**
 * Joins the finish order into a comma list, such as "2,0,3,1", and keeps it in ended for
 * getFinishOrder.
 */
private void sendResults() {
	int[] order = hc.getOrder();
	String[] buffer = new String[2];
	buffer[1]=""+order[0];
	for (int i=1;i<numHorses;i++)
		buffer[1]=buffer[1]+","+order[i];
ended=buffer[1];
	if (gc==null)
		return;
	gc .sendArray(buffer);
}
public String[] getNames() {
	return names;
}
double ntimer=0;
/**
 * Returns true once every name slot is filled. Only messages whose first character is a space are
 * read as names.
 */
public boolean setNames(double et) {

	if (gc==null)
		return true;
	int n=0;
	for (int i=0;i<numHorses;i++)
		if (names[i]!=null)
			n++;
	if (n==numHorses)
		return true;
	
	ntimer=waitTime;
	String [] getDeck = gc.getArrayAsync(et);

	
	if (getDeck==null) 
		return false;	
	
	if (getDeck.length<1) 
		return false;	

	for (int i=0;i<getDeck.length;i++) {
		String parse = getDeck[i];
		if (parse.charAt(0)==' ') {  // name
			String[] results = parse.split(",");
			int index=Integer.parseInt(results[1]);
			names[index]=results[2];
		}
	}
				
	n=0;
	for (int i=0;i<numHorses;i++)
		if (names[i]!=null)
			n++;
	if (n!=numHorses) 
		return false;
		
	
	// The reply is acknowledged only after all names are present, so partial replies are read
	// again.
	gc.received(getDeck,getDeck.length);
	return true;
}
/**
 * Playing alone, it returns this client's own result list. Connected, it returns null until a
 * reply arrives.
 */
public String[] getFinishOrder(double et) {

String[] buffer = new String[1];

buffer[0]=ended;

if (gc==null)
	return buffer;

String[] getDeck = gc.getArrayAsync(et);

if (getDeck==null)
	return null;

	if (getDeck.length<1)
		return null;	

	gc.received(getDeck,1);
	
	return getDeck;
}

public Connect getConnection() {
	return gc;
}

public void cardsOff() {
  status=status_down;
}

public double getTime() {
	return clickTime;
}

double maxTime=5.0;
double clickTime;
public Logger logger;
public void ended() {
	if (status==status_end)
		return;
		
		sendResults();
		status=status_end; // game has ended
		
}

/**
 * Also reports the game over while the last round's cards sit at done.
 */
public boolean gameOver() {
	if (status==status_end)
		return true;
	if (status==status_done && round>=maxRounds-1) {
		return true;
	}
	return false;
}
public boolean gameended() {
	if (status==status_end)
		return true;
	return false;
}
/**
 * Returns true once per round: when times have arrived and the cards are back down. Clearing
 * received stops a second true for the same round.
 */
public boolean newFence(double et) {
	
	getTimes(et);
	if (!received)
		return false;
	if (status!=status_done)
		return false;
	received=false;
	return true;
}
public void setLogger(Logger l) {
	logger=l;
} 

public double getMax() {
	return maxTime;
}
public double[] getJumps() {
	return receiveTimes;
}

int maxTextLength=21;
String enterText="";
int targetY;


/**
 * Works only in typing mode while a card is shown. 0x08 deletes the last character, Enter scores
 * the text, and other keys append until 21 characters.
 */
public void typed(char key) {
	if (round>=maxRounds)
		return;

	if (gameMode!=1)
		return;

	if (status!=status_on)
		return;



	if (key ==0x08) {
	if (enterText.length()>0) {
		enterText = enterText.substring(0,enterText.length()-1);
	}
	return;
}

 if (key == '\n') {
		clickTime=maxTime+.01; 
	// word
	int pos = round * roundSize;
	// In typing mode, slot pos holds the pronoun index and slot pos+1 holds numPronouns plus the
	// verb index.
	int pro=gameCards[pos];
	int vb=gameCards[pos+1];
	vb = vb - numPronouns;
	
	// The comparison ignores case, and a match records onTime; otherwise clickTime stays just over
	// maxTime, a miss.
	if (answers[vb][pro].toLowerCase().equals(enterText.toLowerCase())) {
		clickTime=onTime;
		String time=""+onTime;
		// The time is cut to five characters for the log, so "2.3456" becomes "2.345".
		if (time.length()>5)
			time=time.substring(0, 5);
		logger.logMessage("RIGHT! "+answers[vb][pro].toLowerCase()+" in "+time);
	}
	else {
		String time=""+onTime;
		if (time.length()>5)
			time=time.substring(0, 5);
		logger.logMessage("WRONG! "+enterText+" should be "+answers[vb][pro].toLowerCase()+" in "+time);
	}
		
		status=status_down; 
		
		sendTime(clickTime);
		return;
	}
 if (enterText.length()<maxTextLength)
 	enterText = enterText +key;
}
/**
 * In typing mode, a click in the accent bar appends the key under it. With APPWIDTH 800 and
 * cardWidth 60, xwidth is 620 and xp is 165. With five keys of width 124, x=300 passes keys 0 and
 * 1 and picks key 1.
 */
public void clicked(int x,int y) {

	if (round>=maxRounds)
		return;

 	if (status!=status_on)
		return;
	if (y<targetY)
		return;
	if (gameMode==1) {
		 if (y<APPHEIGHT*14/16)
				return;
		 int xwidth=(APPWIDTH-(cardWidth*2+cardWidth));
		 int xp=(APPWIDTH-xwidth)/2;
		 xp=xp+cardWidth*5/4;
		if (x<xp)
				return;
		int number = -1;
		String accentText = accentsl;
		int xsize = 0;
		for (int i=0;i<accentText.length();i++) {	
			xsize=xwidth / accentText.length();
			if (x > xp + xsize * i)
				number = i;
		}
		if (number > -1)
			enterText = enterText + accentText.charAt(number);
		return;
	}



	// Picks the rightmost card whose left edge, stored by drawCards, lies left of x. Slot 0 is the
	// pronoun card, so clicking it leaves on at 0 and does nothing.
	int on=0;
	for (int i=1; i<roundSize; i++) {
		if (x>places[i])
			on=i;
	}

	if (on>0) {
	clickTime=maxTime+.01;    
			// picture
		int pos = round*roundSize;
	// An answer card is stored as (verb+1)*numPronouns+pronoun. With numPronouns 6, verb 2 and
	// pronoun 3, it is 21: 21%6 gives 3, and 15 gives pron 3 and vb 2.
	int x1=gameCards[pos+on] % numPronouns;
	
	int cd = gameCards[pos+on] - numPronouns;
	int pron = cd % numPronouns;
	int vb = cd / numPronouns;
	
	int pcard=gameCards[pos];
	if (x1== gameCards[pos]) {
		clickTime=onTime;
		String time=""+onTime;
		if (time.length()>5)
			time=time.substring(0, 5);
		logger.logMessage("RIGHT! "+answers[vb][pron]+" in "+time);
	}
	else {
		String time=""+onTime;
		if (time.length()>5)
			time=time.substring(0, 5);
		logger.logMessage("WRONG! "+answers[vb][pron]+" is not "+pronouns[pcard]+" in "+time);
	}
			
	status=status_down;      
	sendTime(clickTime);
	}
}
double onSpeed=540;

/**
 * Called once per frame with the elapsed seconds. After waitTime in next, the card rises at
 * onSpeed pixels per second to targetY and is then on. onTime counts while on, and past maxTime a
 * late time is sent. Falling below APPHEIGHT+50 sets done. With APPHEIGHT 480, the card rises from
 * 530 to 380 in about 0.28 s.
 */
void processGame(double time) {	
currentTime+=time;
targetY = APPHEIGHT*19/24;
	if (status==status_next && gameTime>waitTime)
	    status=status_up;
	if (status==status_up) {
	    // The step is truncated to whole pixels: at 60 frames a second, 540*0.0167 gives 9.
	    cardY-=(int)(time*onSpeed);
		if (cardY<targetY)  {
			cardY=targetY;
		    status=status_on;
		}
	}
	if (status==status_down) {
	    cardY+=(int)(time*onSpeed);
		if (cardY>APPHEIGHT+50)
		    status=status_done;
	}
	if (status==status_on) {
		onTime+=time;
		if (onTime>maxTime) {
			clickTime=maxTime+.01; 
    		sendTime(clickTime);

    		status=status_down; // because out of time

    		int pos = round*roundSize;
    		int pro=gameCards[pos];
    		int vb=gameCards[pos+1]-numPronouns;
    		
    		if (gameMode==0)
    			logger.logMessage("OUTOFTIME! "+pronouns[pro]);
    		else
    			logger.logMessage("OUTOFTIME! "+answers[vb][pro]);
		}

	} else
		onTime=0;
	gameTime+=time;
}
public void processConnection(double timer) {

	if (gc!=null)
		gc.process(timer);
}
public double getWaiting() {
	if (gc!=null)
		return waiting;
	return 0;
}
public void sendName(String name) {
	if (gc!=null)
		gc.sendName(name);
}
public String getOpponent(double time) {
	if (gc==null)
		return " ";
	return gc.getName(time);
}
public String getGameID() {
	if (gc==null)
		return "own game";
	return "game id "+gc.getPartnerName();
}
/**
 * Playing alone it reports 11; otherwise it reports the connection's status.
 */
public int connectStatus() {
	if (gc==null)
		return 11;
	return gc.getStatus();
}
public void disconnect() {
	gc=null;
}
public boolean connected() {
	
	if (gc!=null)
		return true;
	return false;
}
/**
 * Builds the deck only when none exists, such as one received from a host. maxVerbs is one past
 * the last verb row that has any text.
 */
void setCards() {
if (gameCards==null) {
	int maxVerbs=0;
	for (int i=0;i<arity;i++)
			for (int j=0;j<numPronouns;j++)
				if (verbs[i].length()>0 || answers[i][j].length()>0)
					maxVerbs=i+1;
	// Typing mode plays one round a pronoun, however many rounds the model asks for.
	if (gameMode==1)
		maxRounds=numPronouns;
	gameCards = new int[roundSize*maxRounds];
	for (int i=0;i<maxRounds;i++) {
		int pos=i*roundSize;
		int j;
		int pron=0;
		// pick a pronoun that has at least one answer
		j=0;
		// At least one pronoun must have an answer, or this loop does not end.
		while (j==0) {
			pron =(int)(Math.random()*numPronouns);
			// A draw equal to the previous round's pronoun is moved on by one, wrapping with
			// modulo.
			if (i>0 && pron==gameCards[pos-roundSize])
				pron=(1+gameCards[pos-roundSize])%numPronouns;
			j=0;
			for (int k1=0;k1<arity;k1++)
				j=j+answers[k1][pron].length();	
		}


		if (gameMode==1) {
			int vb =(int)(Math.random()*maxVerbs);

			// Round 0 shows the first pronoun, so its verb needs an answer there when any verb has one.
			for (int k1=0;k1<arity && i==0;k1++)
				if (answers[k1][0].length()>0)
					pron=0;
			while (answers[vb][pron].length()==0)
				vb=(int)(Math.random()*maxVerbs);

			// Typing rounds take pronouns in order. The drawn pron only steers the verb choice in
			// round 0, and every later round copies round 0's verb card.
			gameCards[pos]=i % numPronouns;
			gameCards[pos+1]=numPronouns+vb;
			
			if (i>0)
				gameCards[pos+1]=gameCards[1];
			vb=gameCards[1]-numPronouns;

			// Reassigning maxRounds also shortens this loop, so typing decks end where the verb
			// runs out of answers.
			maxRounds=typingRounds(vb);
			continue;
		}
		
		gameCards[pos]=pron;
		
		// Fills slots 1 to roundSize-2 with distractors. Each must have text, match no correct
		// answer for the pronoun, and repeat no earlier card's text. For its first 500 tries its
		// pronoun must differ from earlier cards' too.
		for (int l=1;l<roundSize-1;l++) {
		  	boolean ok=false;
			int y=(int)(Math.random()*arity);
			int x=(int)(Math.random()*numPronouns);

			int count=0;
			//verbs with pronouns
			while (!ok) {
				y=(int)(Math.random()*maxVerbs);
				// answer must be a word
				x=(int)(Math.random()*numPronouns);
				int pro=	gameCards[pos];
				
				ok=true;
				if (answers[y][x].length()<1)
					ok=false;
				for (int k1=0;k1<arity;k1++)
					if (answers[k1][pro].equals(answers[y][x]))
						ok=false;
				
				for (int k1=1;k1<l;k1++) {
					int x1=gameCards[pos+k1] % numPronouns;
					// Undoes the card encoding: subtracting one after dividing gives the verb row.
					int y1=gameCards[pos+k1] / numPronouns - 1;
					if (answers[y1][x1].equals(answers[y][x]))
						ok=false;
					if (count<500 && x1==x)
						ok=false;
				}
				count++;
				// After 1000 failed tries, the slot takes y=-3 instead.
				if (count>1000) {
					System.out.println("abort error"+numPronouns);
					ok=true;
					y=-3;
				}
			}
			
			// Adding numPronouns places answer cards after the pronoun cards in allCards: y=2 and
			// x=3 with 6 pronouns gives 21.
			gameCards[pos+l]=(y+1)*numPronouns+x;
		}
		// place one correct answer at a random slot
		int pl=(int)(Math.random()*(roundSize-1));
		int x =gameCards[pos];
		int y =(int)(Math.random()*maxVerbs);
		while (answers[y][x].length()<1)
			y =(int)(Math.random()*maxVerbs);

		if (pl==roundSize-2)
			gameCards[pos+pl+1]=(y+1)*numPronouns+x;
		else {
			int c=(gameCards[pos+pl+1]);
			gameCards[pos+pl+1]=(y+1)*numPronouns+x;
			gameCards[pos+roundSize-1]=(c);
		}
	}
} else {
	return;
}
}
/**
 * Typing mode plays the pronouns in order up to the first one without an answer for the verb.
 */
int typingRounds(int vb) {
	int rounds=0;
	// For answers "a", "b" and "", this gives 2; it never exceeds numPronouns.
	while (rounds<numPronouns && answers[vb][rounds]!=null && answers[vb][rounds].length()>0)
		rounds++;
	return rounds;
}
int [] places = new int[32];
/**
 * Clears the bottom quarter and draws the current round's cards. Each card's x is stored in places
 * for clicked. With APPWIDTH 800 and roundSize 25, slots sit 30 px apart, and every card after the
 * first is shifted 15 px more.
 */
void drawCards(Graphics2D m_gOffScr) {
if (round>=maxRounds)
	return;

m_gOffScr.setColor(hc.m_clrBg);
m_gOffScr.fillRect(0,APPHEIGHT*3/4-1,APPWIDTH,APPHEIGHT/4+4);
for (int i=0; i<roundSize; i++) {
int card = gameCards[roundSize*round + i ];
int xpos=i*(APPWIDTH/(roundSize+1));
if (i>0)
	xpos+=(APPWIDTH/(2*roundSize+1));
// The typing layout puts the pronoun at a quarter card width and the verb at one and a half card
// widths.
if (gameMode==1) {
	xpos = cardWidth / 4;
		if (i>0)
			xpos = cardWidth * 3 / 2;	
	}
	places[i]=xpos;
	if (card>=0) {

		m_gOffScr.drawImage(allCards[card],xpos,cardY,null); 
		

	} 
  }

if (gameMode==1)
	drawKeyboard(cardY,m_gOffScr);

}
Color tBoxCol = new Color(175,155,40);
Color boxCol = new Color(200,180,50);
Color edgeCol = new Color(150,130,30);
int edge=2;
/**
 * Draws the accent-key bar and the entry box, which move with the card's y. Without accents, only
 * the box is drawn, shifted down by ysize.
 */
void drawKeyboard(int ypos,Graphics2D m_gOffScr) {

int keysize=APPHEIGHT/30;
Font keyFont = new Font("Comic Sans MS", Font.PLAIN, keysize);
int textSize=keysize*2;
Font textFont = new Font("Comic Sans MS", Font.PLAIN, textSize);
m_gOffScr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		int xwidth=(APPWIDTH-(cardWidth*2+cardWidth));
	String accentText = accentsl;
	if (gameMode!=1)
		return;
	int xsize=xwidth;
	int y=ypos;
	int x=(APPWIDTH-xwidth)/2;
	x=x+cardWidth*5/4;
	if (accentText==null)
		accentText="";
	int ysize=APPHEIGHT/16;
	if (accentText.length()>0) {
		 xsize=xwidth / accentText.length();

		y=y+APPHEIGHT/4-ysize*5/2;
		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(x-edge,y-edge,xwidth+edge+edge,ysize+edge+edge);
		m_gOffScr.setColor(tBoxCol);
		m_gOffScr.fillRect(x,y,xwidth,ysize);
		m_gOffScr.setFont(keyFont);
		m_gOffScr.setColor(textColour);

		for (int i=0;i<accentText.length();i++) {
			int xo=xsize/2;
			String s=""+accentText.charAt(i);
			m_gOffScr.drawString(s,xo+x+xsize*i,y+keysize*3/2);
	}
		
		y=y-ysize*10/4;
		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(x-edge,y-edge+ysize-ysize/2,xwidth+edge+edge,ysize+edge+edge+ysize/2);
		m_gOffScr.setColor(tBoxCol);
		m_gOffScr.fillRect(x,y+ysize-ysize/2,xwidth,ysize+ysize/2);
	}	else {
		m_gOffScr.setColor(edgeCol);
		m_gOffScr.fillRect(x-edge-edge,y-edge+ysize-ysize/2,xwidth+edge+edge,ysize+edge+edge+ysize/2);
		m_gOffScr.setColor(tBoxCol);
		m_gOffScr.fillRect(x-edge,y+ysize-ysize/2,xwidth,ysize+ysize/2);
	}
		m_gOffScr.setColor(textColour);
		
		m_gOffScr.setFont(textFont);
		String entryString = enterText;
		// blinking cursor
		if ((currentTime % .7) > .35)
			entryString = entryString + "_";
		y=ypos+textSize*2/3;
		if (accentText.length()==0)
			y+=ysize;
		x+=cardWidth/8;
		m_gOffScr.drawString(entryString, x , y);
}
boolean[] inplace = new boolean[255];
HorseClient hc;
double ratio=0.7071135624381276;
/**
 * APPWIDTH is still 1 when this runs, so the value is 0 until makeImages sets it.
 */
int cardWidth=APPWIDTH/(roundSize+2);
int cardHeight=(int)(cardWidth*ratio);

FontMetrics fontMetrics;
Font myFont;
/**
 * Sizes cards to APPWIDTH/(roundSize+2), capping height at 4/24 of APPHEIGHT. In typing mode, at
 * 800x480, 200x141 is capped to 113x80. allCards holds the pronoun cards first. Picture mode then
 * adds one card per verb and pronoun, indexed as setCards encodes them. Typing mode adds one card
 * per verb, at numPronouns plus the verb index.
 */
public void makeImages(String HorseString) {
	numHorses=4;
	cardWidth=APPWIDTH/(roundSize+2);
	cardHeight=(int)(cardWidth*ratio);
	if (cardHeight>APPHEIGHT*4/24) {
		cardHeight=APPHEIGHT*4/24;
		cardWidth=(int)(cardHeight/ratio);
	}

	for (int i=0;i<2;i++)
		frontImages[i]=hc.loadImage(dirname+"cardf"+i+".png");

int index=0;

allCards= new BufferedImage[arity * numPronouns + numPronouns]; 

for (int j=0; j<numPronouns; j++) {
	allCards[index++]=makeTransparentText(transPink,
		frontImages[0],pronouns[j],cardWidth,cardHeight);
}

if (gameMode == 0) {
	for (int i=0;i<arity;i++) {
		for (int j=0; j<numPronouns; j++) {
	        	allCards[index++]=makeTransparentText(transPink,
            frontImages[1],answers[i][j],cardWidth,cardHeight);
	
		}
	}
} else {
	for (int i=0; i<arity;i++) {
		allCards[index++]=makeTransparentText(transPink,
	            frontImages[1],verbs[i],cardWidth,cardHeight);	
	}
}

}
Color textColour = new Color(5,1,5);
Color shadowColour = new Color(125,120,125);
Color darkShadowColour = new Color(25,30,26);
Color whiteColour = new Color(225,229,225);
Image[] frontImages = new Image[2];
BufferedImage[] cardFronts;
String dirname="files/";
Color transPink = new Color(255,0,255); 
int arity;
String[] pronouns;
String[] verbs;
String[][] answers;
int[] boatTypes;
String accentsl;
String wonText,lostText;
/**
 * Copies the template with key-colour pixels cleared and scales it to w by h. It then draws the
 * text, with a grey shadow 2 px down and right, at the largest size that fits.
 */
public BufferedImage makeTransparentText(Color color,Image oneFrogimageP, String frogSay,int w,int h) {
	int aHeight=0;
	int width;
	int height;
	Image oneFrogimage=oneFrogimageP;
	BufferedImage dimg = hc.config.createCompatibleImage(
					oneFrogimage.getWidth(null), oneFrogimage.getHeight(null), Transparency.BITMASK);
			
	
	Graphics2D g = dimg.createGraphics();
	g.setComposite(AlphaComposite.Src);
	g.drawImage(oneFrogimage, 0, 0, null);
	// replace the key colour with a fully transparent pixel
	for (int i=0; i<dimg.getHeight(); i++) 
		for (int j=0; j<dimg.getWidth(); j++) 
			if (dimg.getRGB(j, i)==color.getRGB()) 
				dimg.setRGB(j, i, 0x8f1c1c);
			
			g.dispose();

			oneFrogimage=dimg;
			
			BufferedImage dimg1 = hc.config.createCompatibleImage(w,h,Transparency.BITMASK);
			Graphics2D g1 = dimg1.createGraphics();
			g1.setComposite(AlphaComposite.Src);
			g1.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);     
			g1.drawImage(oneFrogimage,0, aHeight, w,h, null);
			width=w;
			height=h;

	int x,y = 0;
	int fontsize=65;
    int wordwidth=1,maxwordwidth=width+1;
    int wordheight=0;
    String secondLine=null;
    
    // shrink the font until the text fits the card
    while ((maxwordwidth > width*14/16 || wordheight>height*10/16) && --fontsize >=6) {
    	     	
		myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
		g1.setFont(myFont);
	
    	fontMetrics = g1.getFontMetrics();
	    wordwidth = fontMetrics.stringWidth(frogSay);
	   	wordheight=fontMetrics.getHeight();
	    y = height/2 + fontMetrics.getAscent()/4;
	    maxwordwidth=wordwidth;
	}

    // split longer text at the space closest to the middle
    if (frogSay.length()>9 && frogSay.indexOf(' ')>0) {
    	int k=frogSay.indexOf(' ');

		// Each candidate scores the longer side. In "el caballo rojo", the space at 2 scores 13
		// and the one at 10 scores 10, so the split gives "el caballo" and "rojo".
		int best=Math.max(k, frogSay.length()-k);
		int pos=k;
		while (k>0) {
			int cand=Math.max(k, frogSay.length()-k);
			if (cand<best) {
				best=cand;
				pos=k;
			}
			k=frogSay.indexOf(' ',k+1);
		}
    
    	
    	secondLine=frogSay.substring(pos+1,frogSay.length());
    	frogSay=frogSay.substring(0, pos);
    
    	fontsize=65;
    	maxwordwidth=width+1;
        while ((maxwordwidth > width*14/16 || wordheight>height*8/16) && --fontsize >=6) {

    		myFont = new Font("Comic Sans MS", Font.PLAIN, fontsize);
    		g1.setFont(myFont);
    	
        	fontMetrics = g1.getFontMetrics();
    	    wordwidth = fontMetrics.stringWidth(secondLine);
    	   	wordheight=fontMetrics.getHeight();
    	    maxwordwidth=wordwidth;
    	    wordwidth = fontMetrics.stringWidth(frogSay);
    	    y = height/2 + fontMetrics.getAscent()/4;
    	    if (wordwidth > maxwordwidth)
    	    	maxwordwidth = wordwidth;
    	}
    }
	x = (width - wordwidth)/2;
	y=y+4;
    // Two lines are raised by half an ascent so the pair stays near the middle.
    if (secondLine!=null)
    	y = y - fontMetrics.getAscent()/2;

g1.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	g1.setColor(shadowColour);
g1.drawString(frogSay,x+2,y+2);
	g1.setColor(textColour);
	g1.drawString(frogSay, x, y);
	
	if (secondLine!=null) {
		wordwidth = fontMetrics.stringWidth(secondLine);
		x=(width - wordwidth)/2;
		y=y+fontMetrics.getAscent()+1;
		g1.setColor(shadowColour);
		g1.drawString(secondLine,x+2,y+2);
		g1.setColor(textColour);
		g1.drawString(secondLine,x,y);
	}
	g1.dispose();
	return dimg1;

}
  int getInt(BufferedReader bufferedReader)   throws IOException  {
	     String arityS = bufferedReader.readLine();
	   	 
	     return Integer.parseInt(arityS);
}
  int gameMode=0;
  int numPronouns=6;

  /**
   * Only version "1.2" has a game-mode line. Any version containing "1." then gives the round
   * count, the distractors per round (plus one for the pronoun card) and the time limit in
   * seconds: 24 distractors make roundSize 25.
   */
  void getVersionSpecific(String version,BufferedReader bufferedReader)  throws IOException  {
	gameMode=0;
	if (version.equals("1.2"))
		gameMode=getInt(bufferedReader);

	if (version.contains("1.")) { 
		maxRounds=getInt(bufferedReader);
		roundSize=1+getInt(bufferedReader);		
		maxTime=getInt(bufferedReader);
	}
	
if (gameMode==1)
	roundSize=2; // no distractors in this mode
  	
}

/**
 * The file holds an optional version line with a dot, then arity, the pronoun count, the pronoun
 * lines and the verb lines. Next come the answers, one row per verb with one per pronoun, then the
 * boat-type count and values, the accent characters, the win text and the loss text.
 */
void getData(BufferedReader bufferedReader)  throws IOException  {
	 String arityS = bufferedReader.readLine();
	 if (arityS.contains(".")) {
		 getVersionSpecific(arityS,bufferedReader);
		 arityS = bufferedReader.readLine();
	 }
	 arity=Integer.parseInt(arityS);
	 numPronouns=getInt(bufferedReader);
	 verbs=new String[arity];
	
	pronouns=new String[numPronouns];
	
	for (int i=0;i<numPronouns;i++)
		pronouns[i]=bufferedReader.readLine();
	
	for (int i=0;i<arity;i++)
		verbs[i]=bufferedReader.readLine();
	

	answers=new String[arity][];
	for (int i=0;i<arity;i++) {
		answers[i]=new String[numPronouns];
		for (int j=0; j<numPronouns; j++) 
		    answers[i][j]=bufferedReader.readLine();
	}

	int numTypes=getInt(bufferedReader);
	boatTypes=new int[numTypes];
	
	for (int i=0; i<numTypes; i++) {
		boatTypes[i]=getInt(bufferedReader);
	}
	accentsl=bufferedReader.readLine();
wonText=bufferedReader.readLine();
	lostText=bufferedReader.readLine();	
}
/**
 * Returns false only if getFromServer throws; the constructor then retries.
 */
boolean getWords(String fNumber) {
	try {
		getFromServer(fNumber);
		return true;
	} catch (Exception e) {
		hc.error("Communication Fault");
		return false;
	}
}
/**
 * Retries every 2.01 s until a load succeeds.
 */
boolean getFromServer(String fileNumber) {
	while (!getFromServerRetry(fileNumber)) {
		
		try {
		    Thread.sleep(2010);
		} catch (InterruptedException ie) {
		}
	};
	return true;
}
/**
 * Reads serverName plus gamedata/<number>data.txt as ISO-8859-1. The first line must be
 * "HorseClient". Any failure prints the trace, closes the stream and returns false.
 */
boolean  getFromServerRetry(String fileNumber) {
	String fileName;
	InputStreamReader dis = null;
	try {
		URL url;
		fileName = serverName+"gamedata/"+fileNumber+"data.txt";
		url = new URL(fileName);

		URLConnection urlConn = url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
	
		dis = new InputStreamReader (urlConn.getInputStream(),"ISO-8859-1");
		BufferedReader bufferedReader = new BufferedReader (dis);	
		String gameType = bufferedReader.readLine();
		if (!gameType.equals("HorseClient"))
			throw new IOException();
		getData(bufferedReader);
		dis.close();

	} catch (Exception mue) {
		mue.printStackTrace();
		try { if (dis != null) dis.close(); } catch (IOException e) {}
		return false;
	}
	return true;
}
/**
 * The constructor replaces this with Server.getName before any load.
 */
String serverName="http://www.games.example/";

void getServer() {
	
	serverName=Server.getName(hc);
	
	
}
}
