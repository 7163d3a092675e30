import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JApplet;

public class Connect
{
	Sendable sender;

	String serverName;
	
	String Id;
	int    status;
	String partner=null;
	String gameNumber;
	JApplet parent;
	MyQueue sendqueue;
	MyGetQueue getqueue;

	double timeDelay=0.75;
	
	int groupSize=4;
	
	int playerNumber;
	
	int numConnected;
	
	Thread qThread;
	Thread gqThread;
	
	public int getPlayers() {return numConnected;}
	public int getNumber() {return playerNumber;}
	
	public Connect(JApplet parent,String num,Sendable p)
	{
		this(parent,num,p,4);
	}

	/**
	 * Players meet in groups of size: 4 for the horse race, 2 for the two-player games.
	 */
	public Connect(JApplet parent,String num,Sendable p,int size)
	{
		groupSize=size;
		sender=p;
		serverName=Server.getName(parent);
		
		sendqueue=new MyQueue(this);
		qThread=new Thread(sendqueue);
		qThread.start();
		
		getqueue=new MyGetQueue(this);
		gqThread=new Thread(getqueue);
		gqThread.start();

		gameNumber=num;
		this.parent=parent;
		
		System.out.println("connect ");

		status=0;     // and connect.
		reConnect();
	}
	
	public int getStatusC() {return status;}

	/* get status is an external method is for telling whether you can go
	 * to the next state or not.  It's different from the internal getStatusC
	 */	
	public int getStatus()
		{
		// a non-server still waiting for its acknowledgement reports
		// that it is not connected yet.
		if(status==2&&!amServer 
		&& getAckTimer<6.0 && !acked)
			return 0;
		
		return status;
		}
	
	boolean sentAck=false;
	
	public void reConnect()
	{
		sentAck=false;
		String [] myId=talkTo(serverName,"getport.pl","1");
		Id=null;
		
		// On a failed request Id stays null and status stays 0, so process() tries again next
		// tick.
		if(myId==null)return;

		if(myId.length<1)return;

		String [] get=talkTo(serverName,"addcomm.pl",gameNumber,myId[0]);
		
		if(get==null)return;
		
		Id=myId[0];
		
		status=1;      // I have an id.
		lastReadCommPos=0;
		lastIds=new String[0];
		
		getPartner();
	}

	public String getPartnerName() {return partner;}
	
	public boolean dummy(int i)
	{
		if(horseIds[1]==null)return false;   // if array is not filled in.
		if(horseIds[i]==null)return false;   // if this entry is not filled in.
		if(horseIds[i].startsWith("0000"))
			return true;
	
		return false;	
	}
	
	int maxPlayers=128;
	String[] horseIds=new String[maxPlayers];
	
	double ackTimer=0.0;
	
	private void sendAcknowledge(double time)
	{
	// Only one acknowledgement is ever sent per connection; reConnect() clears the flag. Two
	// players send none: the first one's data is the other's acknowledgement.
	if(sentAck||groupSize==2)return;
	
	ackTimer-=time;
	// Throttles the id-list read to one request every 0.5 seconds of game time.
	if(ackTimer>0)return;
	ackTimer=0.5;
	String [] getIds=talkTo(serverName,"readcomm.php",gameNumber);
	
	if(getIds==null)return;	
	int mypos=-1;	

	for(int i=0;i<getIds.length;i++)
		if(getIds[i].equals(Id))
				mypos=i;
		
	if(mypos<0)return;
	
	if(mypos==getIds.length-1)
		return; // nobody to ack to.
		
////////////// now I have to acknowledge the next id after the new one. 	
	
		String [] buffer=new String[2];
		buffer[0]=getIds[mypos+1];
		
		// Set before the fake-player test so an id starting "0000" is never acknowledged on a
		// later call either.
		sentAck=true;	// don't ever send an acknowledgement twice.
		if(buffer[0].startsWith("0000"))
			return; // no ack if it's acknowledging a fake player.

		buffer[1]="0000";
		
	String line=convert(buffer);
	
	sendqueue.addToQueue(serverName,"sendplayer.php",line);
	sentAck=true;
	}

	int lastReadCommPos=0;	
	String[] lastIds;
	
	boolean amServer;
	private void getPartner()
	{	
	String [] getIds=talkTo(serverName,"readcomminc.php",gameNumber,
	lastReadCommPos+"");
	if(getIds==null)return;
	
	if(lastIds==null)lastIds=new String[0];
	int newcount=getIds.length;
	int oldcount=lastIds.length;
	
	// Old and new ids are merged so the full list stays in arrival order, since group and player
	// number depend on each id's index.
	String [] newIds=new String[newcount+oldcount];
	
	int pos=0;	int countbytes=0;
	for(int i=0;i<oldcount;i++)
	{
		newIds[pos++]=lastIds[i];
		countbytes+=lastIds[i].length()+1;
	}

	for(int i=0;i<newcount;i++)
	{
		newIds[pos++]=getIds[i];
		countbytes+=getIds[i].length()+1;
	}
	lastIds=newIds;
	getIds=newIds;
	// The server returns only what lies past this byte offset, so it must equal the bytes already
	// read: each id plus one for its line break, e.g. ids "17" and "204" give 3+4=7.
	lastReadCommPos=countbytes;
	
	horseIds[1]=null;//invalid;
	
	int mypos=-1;	
	// Position in the shared id list decides everything below; if my id is not listed yet, only
	// numConnected is reset and the caller keeps polling.
	for(int i=0;i<getIds.length;i++)
		if(getIds[i].equals(Id))
				mypos=i;
	
	numConnected=1;
	if(mypos<0)return;	
	
	/////// get number connected. Round down to a multiple of the group
	// size, the start of my group.
	int pl=mypos-mypos%groupSize;
	
	// Counts ids from my group's start onward, so with more than one later group this can exceed
	// 4.
	int cons=getIds.length-pl;
	
	numConnected=cons;
	if(numConnected<groupSize)startTimer=0;
	
	playerNumber=mypos%groupSize;
	
	// check if one of my players has quit - in which case I "fail".
	for(int k=0;k<groupSize;k++)
	{
		int num=pl;
		num+=k;
		
		if(getIds.length>num)
		if(getIds[num].equals("-1"))
		{
			System.out.println("got -1 ");
			status=0; // failed.
			return;
		}	
	}
	
		// the first player of each set of four acts as the server.
		
	if(mypos%groupSize>0)
	{   // someone else has a game, I'm partner 2,3 or 4.
		partner=getIds[pl];
		status=2;
		startDeckTimer();
		amServer=false;
		return;
	}
	
	if(mypos%groupSize==0)
		{

		// The first player waits until all its partners have joined before taking the server
		// role.
		if(getIds.length-mypos<groupSize)return;

		partner=getIds[pl];
		// Of two players, each writes to the other's mailbox.
		if(groupSize==2)partner=getIds[mypos+1];
		status=2;
		
		// Slot 1 was cleared above, so dummy() reads a null slot 1 as the whole array not being
		// filled in yet.
		for(int k=1;k<groupSize;k++)
			horseIds[k]=getIds[mypos+k];

		sender.sendInitial();
		startDeckTimer();
		
		amServer=true;
		startTimer=0;
		status=9;
		if(groupSize==2)status=11;   // the first of two plays first
		return;
		}
	}
	
	double reSendTime=0.0;
	
	public void gotInitial()
		{
		startTimer = -2.0;
		status=9;
		if(groupSize==2)status=12;   // the second of two plays second
		}

	public void sendArray(String [] decks)
	{
		// Slot 0 of the caller's array is overwritten with the partner id, which becomes the
		// "data" field naming the recipient.
		decks[0]=partner;
		String line=convert(decks);
		
		sendqueue.addToQueue(serverName,"sendplayer.php",line);
		// Wakes the send thread so the message goes out without waiting out its sleep.
		qThread.interrupt();
	}
	
	public void quitNow()
	{
	String [] buffer=new String[3];
	buffer[0]=gameNumber;
	String starter=partner;
	// With no partner yet, the request is made under my own id.
	if(starter==null)starter=Id;
	
	buffer[1]=starter;
	buffer[2]=""+groupSize;

	String line=convert(buffer);
	startDeckTimer();
	startTimer=0;		
	sendqueue.addToQueue(serverName,"quitnow.pl",line);
	qThread.interrupt();
	}
	
	public void startNow()
		{
		String [] buffer=new String[3];
		buffer[0]=gameNumber;
		String starter=partner;
		if(starter==null)starter=Id;
	
		buffer[1]=starter;
		buffer[2]=""+groupSize;

		String line=convert(buffer);		
		sendqueue.addToQueue(serverName,"startnow.pl",line);
		qThread.interrupt();
		}
	
	public void received(String [] decks,int j)
	{
	// advance the read offset by the bytes received, so the next
	// read only returns new input.
		
	for(int i=0;i<j;i++)
		{
		// Each item is counted with one extra byte for its line break, matching how readPos is
		// used as a byte offset.
		readPos+=decks[i].length()+1;
		}

	}
	
	public String[] getArray(double time)
	{
	return getArray(time,inbox());
	}

	/**
	 * The mailbox this player reads: the leader's in a group of four, my own of two players.
	 */
	String inbox()
	{
	if(groupSize==2)return Id;
	return partner;
	}

	public String[] getArrayAck(double time,String partner)
	{
	reSendTime-=time;
	if(reSendTime>0.0)return null;
	 	
	// Reads from offset 0 on my own id: any line at all counts as the acknowledgement.
	String [] getDeck=talkTo(serverName,"readplayer.php",partner,"0");

	reSendTime=timeDelay;
	return getDeck;
	}

	public String[] getArray(double time,String partner)
	{
	reSendTime-=time;
	if(reSendTime>0.0)return null;

	// Reading waits while sends are pending so a reply cannot be read before my own queued message
	// is sent.
	if(sendqueue.queueing())return null;
	
	String [] getDeck=talkTo(serverName,"readplayer.php",partner,readPos+"");

	reSendTime=timeDelay;
	return getDeck;
	}

	public String[] getArrayAsync(double time)
		{
		return getArrayAsync(time,inbox());
		}

	public String[] getArrayAsync(double time,String ID)
	{
	// if there's anything on the send queue, don't send.
	if(sendqueue.queueing())return null;
	
	// Returns a reply fetched by the background thread first; a new request is only queued once
	// the resend delay has passed.
	String [] res=getqueue.getItem();
	if(res!=null)return res;
	
	reSendTime-=time;
	if(reSendTime>0.0)return null;

	reSendTime=timeDelay;
	getqueue.addToQueue(serverName,"readplayer.php",ID);
	gqThread.interrupt();
	
	return null;
	}

	
	int readPos=0;
	
	public String getName(double time)
		{
		reSendTime-=time;
		if(reSendTime>0.0)return null;
	
		if(sendqueue.queueing())return null;
		
		reSendTime=timeDelay;
		String [] getDeck=talkTo(serverName,"readplayer.php",
				inbox(),readPos+"");

		if(getDeck==null)return null;
		
		if(getDeck.length<1)return null;
		
		readPos+=getDeck[0].length()+1;

		return getDeck[0];
		}
	
	public void sendName(String name)
		{
		if(name==null)name=" ";

		String line=convert(partner,name);
		sendqueue.addToQueue(serverName,"sendplayer.php",line);
		}
	
	double timeOut=0;
	
	double deckTimer=0;
	
	void startDeckTimer()
		{
		deckTimer=0;
		}

	private final int maxQueue=8;
	String [][] queue=new String[maxQueue][3];
	String [][] sendBack=new String[maxQueue][];
		
			double startTimer=0.0;
			
			double getAckTimer=0;
	public void process(double timer)
		{
		deckTimer+=timer;
		startTimer+=timer;
		getAckTimer+=timer;
		
		// timeOut is reset each tick, so it never accumulates.
		timeOut+=timer; timeOut=0.0;
		
		if(status==0)
		{
		reConnect();
		getAckTimer=0;
		acked=false;
		}
		if(status==1)
		{
			sendAcknowledge(timer);
			getPartner();
		}
		
		if(status==2)
		{
		if(amServer||acked)
			sendAcknowledge(timer);

		// in this mode, I periodically "get the ack" unless I'm the server.
		
		sender.getInitial(timer);
		
		if(!amServer&&acked==false)
			{
			if(getAckTimer>0.5)
			getAcknowledge(timer);  // gets the acknowledge.
			
			// A partner not acknowledged between 5 and 6 seconds after connecting gives up and
			// quits.
			if(getAckTimer>5.0
			&& getAckTimer<6.0 && acked==false)
				{
				abandonGame();
				return;
				}
			
			// The random extra second spreads out the times at which players abandon.
			if(startTimer>(6.0+Math.random()*1))
				{
				abandonGame();
				}
			}
		
		}
		
		if(status==9)
			{
			if(!sender.setNames(timer))
				{
				if(startTimer>(6.0+Math.random()*1))
					{
					abandonGame();
					}
				}
			else status=11;
		}	
		}
	
	void abandonGame()
		{
		// Quit is queued before partner is cleared because quitNow() sends the partner id.
		quitNow();
		status=0;   // back to "no partner mode"
		partner=null;
		}
	boolean acked=false;
	
	boolean getAcknowledge(double time)
		{
		String []res=getArrayAck(time,Id);
		
		if(res!=null)
			if(res.length>0)acked=true;	
		
		return acked;
		}
	
	/**
	 * Builds form fields data, data1, data2,...; each value is URL-encoded.
	 */
	String convert(String []lines)
		{
		String sendline;
		sendline=
			"data="+encode(lines[0]);
		for(int i=1;i<lines.length;i++)
		sendline=sendline+"&data"+i+"="+encode(lines[i]);
		
		return sendline;
		}

	/** A null value goes as the text "null". */
	String encode(String value)
		{
		return URLEncoder.encode(String.valueOf(value),StandardCharsets.ISO_8859_1);
		}

	String convert(String line0,String line1)
		{
		String sendline;
		sendline=
		"data="+encode(line0);
		sendline=sendline+"&data1="+encode(line1);

		return sendline;
		}
	
	
	String [] talkTo(String serverString,String perlName,String []lines)
		{
		return talkToP(serverString,perlName,convert(lines));
		}
	
	String [] talkTo(String serverString,String perlName,String line,String line2)
		{
		return talkToP(serverString,perlName,convert(line,line2));
		}
	
	String [] talkTo(String serverString,String perlName,String line0)
		{
		String sendline;
		sendline=
			"data="+encode(line0);

		return talkToP(serverString,perlName,sendline);
		}
		
	synchronized String [] talkToP(String serverString,String perlName,String sendline)
	{
			String []gotdata=new String[10]; 
			HttpURLConnection urlConn=null;
			try
			{
			URL url=new URL(serverString+"cgi-bin/"+perlName);

			// Scripts ending in .php live under php-bin, all others under cgi-bin.
			if(perlName.endsWith(".php"))
			url=new URL(serverString+"php-bin/"+perlName);
		             
			urlConn = (HttpURLConnection) url.openConnection();
	             
		    urlConn.setDoInput (true);
		    urlConn.setDoOutput (true);
		    urlConn.setUseCaches (false);
		    urlConn.setRequestProperty 
		    ("Content-Type", "application/x-www-form-urlencoded");

		     urlConn.setRequestMethod("POST");

		    OutputStream out =urlConn.getOutputStream();
		    OutputStreamWriter wr = new OutputStreamWriter(out,"ISO-8859-1");

		    wr.write(sendline);
		    wr.flush();
				
		    DataInputStream dis =
		    	new DataInputStream(
		    			urlConn.getInputStream());
	
					 String getLine=dis.readLine();	

			   int numlines=0;
					  while (getLine != null)
						  {
						    if(numlines>=gotdata.length)
				    			gotdata=resize(gotdata,gotdata.length*2);

							gotdata[numlines++]=getLine;			
				
							getLine=dis.readLine();	
						  }
	
					 dis.close();
					// Trims the array to the number of lines read; an empty reply gives a
					// zero-length array, while failures give null.
					gotdata=resize(gotdata,numlines);
					return gotdata;
				}
				  catch (MalformedURLException mue) 
				  	{mue.printStackTrace();}

				  catch (IOException ioe) {
					System.out.println(ioe);
					if (urlConn!=null) urlConn.disconnect();
				  }
				  
				  return null;
			}

	String [] resize(String [] in,int size)
		{
		String [] newStrings=new String[size];
		int max=Math.min(in.length,size);
	
		for(int i=0;i<max;i++)
			newStrings[i]=in[i];

		return newStrings;
		}
	}
