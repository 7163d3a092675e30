/*
 * Collects log messages in a fixed ring of slots, and a background thread posts each one to a
 * server script as URL-encoded form data. Messages that fail to send are retried once a second.
 * Each message goes out as id$herName: message, where id is a random number fixed per Logger. That
 * is the form LogReader splits on '$' and ':'.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

// class that manages logging using a different thread
public class Logger extends Thread {
	public void run()
	{
		for( ;; )
		{
			for ( int i=0;i<MAXBUFFER;i++ ) {
				if ( buffer[i]!=null ) {
					String toSend = buffer[i];
					// A message that logMessage put in the slot during the send stays for the next pass.
					if ( sendLog(toSend) ) synchronized ( this ) {
						if ( buffer[i]==toSend ) buffer[i]=null;
					}
				} 					
			}
			// retry unsent messages every second
			try {
				sleep(1000);
			} catch ( InterruptedException e) {}
		}
	}
	
	final int BUFFERSIZE=32;
	/**
	 * Number of ring slots. After thirty-one calls to logMessage, bufpos wraps back to 0.
	 */
	final int MAXBUFFER=31;
	String buffer[];
	String id;
	String filename;
	String herName;
	int bufpos=0;
	
	public Logger(String name, String herN) {
		buffer = new String[MAXBUFFER];
		bufpos = 0;
		herName=herN;
		filename=name;
		// A random id per Logger separates this client's lines from others in the shared log.
		Integer rvalue = new Integer(new java.util.Random().nextInt());
		id=rvalue.toString();
		start();
	}
	// buffer new message to send to server
	public synchronized void logMessage(String newMessage)
	{
		// Overwrites the slot even if its earlier message has not been sent yet.
		buffer[bufpos]=newMessage;
		bufpos++;
		// For example, bufpos 30 becomes 31 and then wraps to 0.
		bufpos%=MAXBUFFER;
	}
	// send one message to the server
	boolean sendLog(String line)
	{
		line=herName+": " +line;
		HttpURLConnection urlConn=null;
		try {
			URL url = new URL("http://www.frogserver.example/cgi-bin/gamelog.pl");
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			urlConn.setRequestMethod("POST");
			OutputStream out = urlConn.getOutputStream();
			OutputStreamWriter wr = new OutputStreamWriter(out);
			line=id+"$"+line;
			// The server receives two form fields, file and data, both encoded as UTF-8.
			String sendline="file="+URLEncoder.encode(String.valueOf(filename),"UTF-8")+"&data="+URLEncoder.encode(line,"UTF-8");
			wr.write(sendline);
			wr.flush();
			DataInputStream dis = new DataInputStream(urlConn.getInputStream());
			// One response line is read so the request completes; its content is ignored.
			dis.readLine();
			dis.close();
			return true;
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		catch (IOException ioe) {
			System.out.println(ioe);
			if ( urlConn!=null ) urlConn.disconnect();
		}
		// Returning false leaves the message in its slot, so the run loop tries it again on the
		// next pass.
		return false;
	}
}
