/*
 * Buffers game log lines in a ring of 32 slots. A background thread, started by the constructor,
 * posts each buffered line to the server's gamelog.php once a second and clears the slot when the
 * post succeeds. Each line goes out as the random id, a dollar sign, the name and the message.
 * ended sends what is left from the caller's thread.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class Logger extends Thread
{

public void run()   // sends the buffered messages to the server once a second.
{
while(true)
	{
		for(int i=0;i<BUFFERSIZE;i++)
		if(buffer[i]!=null)
			{
			String toSend=buffer[i];
			// Only successfully sent messages are cleared; failed ones are retried on the next
			// pass, and so is one that logMessage put in the slot during the send.
			boolean fin=sendLog(toSend);
				
			if(fin)synchronized(this){if(buffer[i]==toSend)buffer[i]=null;}
			}

		try{sleep(1000);} catch(InterruptedException ie) {}
	}
}

final int BUFFERSIZE=32;
final int MAXBUFFER=BUFFERSIZE-1;
String [] buffer=new String[BUFFERSIZE];

String id;

String filename;
String herName;
String serverName;

int bufpos=0;

public Logger(String name,String herN,String sname)
	{
	serverName=sname;
	bufpos=0;
	
	herName=herN;
	filename=name;
	// A random integer shared by every line this logger sends.
	Integer rvalue=new Integer( (new Random()).nextInt());
	id=rvalue.toString();
	start();
	}	

public synchronized void logMessage(String newMessage)
	{
	// The slot index wraps, so a 33rd message before any send lands in slot 0 and replaces the
	// first if it is still there.
	buffer[bufpos]=newMessage;
	bufpos++;
	bufpos%=BUFFERSIZE;
	}

/** Sends what is still buffered now, before the program closes. */
public void ended()
	{
	for(int i=0;i<BUFFERSIZE;i++)
		if(buffer[i]!=null && sendLog(buffer[i]))buffer[i]=null;
	}

boolean sendLog(String line)
{
line=herName+": "+line;
	   HttpURLConnection urlConn=null;
	   try
	    {
		URL url=new URL(serverName+"php-bin/gamelog.php");         
		urlConn = (HttpURLConnection) url.openConnection();
	             
		    urlConn.setDoInput (true);
		    urlConn.setDoOutput (true);
		    urlConn.setUseCaches (false);
		    urlConn.setRequestProperty 
		    ("Content-Type", "application/x-www-form-urlencoded");
		    line=id+"$"+line;
		    
		    String sendline;
		   	// Only the data value is URL-encoded; filename goes into the form as it is.
		   	sendline="file="+filename+"&data="+URLEncoder.encode(line,StandardCharsets.ISO_8859_1);		 

		   		     urlConn.setRequestMethod("POST");

		    OutputStream out =urlConn.getOutputStream();
		    OutputStreamWriter wr = new OutputStreamWriter(out,"ISO-8859-1");

		    wr.write(sendline);
		    wr.flush();
				
		    DataInputStream dis =
		    	new DataInputStream(
		    			urlConn.getInputStream());
	
			dis.readLine();	
				  					 
			dis.close();
			// Any readable reply counts as success. An IOException gives false, so run keeps the
			// line for its next pass.
			return true;	
				
				}
				  catch (MalformedURLException mue) 
				  	{mue.printStackTrace();}

				  catch (IOException ioe) {
					System.out.println(ioe);
					if (urlConn!=null) urlConn.disconnect();
				  }
				  
			return false;
				
		}


}
