import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

// Logreader, the part of client that reads and translates the log, running in separate thread to get realtime behaviour
public class LogReader extends Thread {
	String filename;
	HasLog parent;
	
	public void run()
	{
		// Polls every 1.5 s; a failed read is dropped and retried on the next round.
		for ( ;; )
		{
			try {
				parent.getLog(filename);
			} catch ( IOException ioe )
			{
			}
			try {
				sleep(1500);
			} catch ( InterruptedException ie )//shouldn't happen
			{
			}
			
		}
		
	}
	public void execute()
	{
		try {
			parent.getLog(filename);
		} catch ( IOException ioe )
		{
		}		
	}
	
	public LogReader(String name, HasLog p) 
	{
		parent=p;
		filename=name;
		// The thread starts polling as soon as it is constructed.
		start();
	}
	
	// these are cached attributes 
	String lastFilter="", lastCount="", unFilteredOutput="", lastOutput="";
	int maxID=0;
	
	// reset the known users
	void resetUsers() {
		unFilteredOutput="";
		// the next getLog rebuilds the emptied output even if the log is unchanged
		lastCount="-1";
		// AllID is kept, but with maxID at 0 the old entries are no longer searched and get
		// overwritten.
		maxID=0;
	}
	
	String allID[]=new String[0];
	
	// translate messages to numeric indexes for users
	// (because otherwise games view and message view would be clunky)
	String findID(String random, String name) {
		// IDs are numbered from 1 in the order first seen; nameAdded fires only for a new one.
		for ( int i=0; i<maxID; i++ ) {
			if ( random.equals(allID[i]) ) {
				return new Integer(i+1).toString();			
			}
		}
		String newID[] = new String[maxID+1];
		for ( int i=0; i<maxID; i++ ) newID[i]=allID[i];
		newID[maxID]=random;
		maxID++;
		allID=newID;
		parent.nameAdded(maxID, name);
		return new Integer(maxID).toString();
	}
	
	// get log, fill caches
	String getLog(String checkFile, String logFile, String filter) throws IOException
	{
		// the check file tells whether the log has changed
		String counter = readLog(checkFile);
		// if results are cached, return quickly
		if ( counter.equals(lastCount) && filter.equals(lastFilter) ) return lastOutput;
		
		
		// if the log changed, rebuild the translated messages
		if ( !counter.equals(lastCount) ) {
			String 	output = readLog(logFile);
			// MaxID is not reset here, so short IDs stay the same across reloads.
			unFilteredOutput=new String("");
			
			Scanner lr = new Scanner(output).useDelimiter("\n");
			while ( lr.hasNext() ) {
				String aline=lr.next();
				// Lines have the form id$name: text, as written by Logger. A line missing '$' or
				// ':' makes the parsing below throw a runtime exception.
				Scanner getid = new Scanner(aline).useDelimiter("[$:]");
				String id=getid.next();
				String name=getid.next();
				String shortID=findID(id,name);
				// The text is everything after the first '$'.
				getid=new Scanner(aline).useDelimiter("[$]");
				String line=getid.next();
				line=aline.substring(line.length()+1);
				// add id in front of line in brackets
				line="(" + shortID + ") " + line;
				unFilteredOutput+=line + "\n";
			}
		}
		
		String filteredOutput="";
		// filter to fit filter field
		Scanner lr = new Scanner(unFilteredOutput).useDelimiter("\n");
		while ( lr.hasNext() ) {
			String line=lr.next();
			// Matching is case-insensitive, and an empty filter keeps every line.
			if ( line.toLowerCase().indexOf(filter.toLowerCase())>-1 ) {
				filteredOutput=filteredOutput+line+"\n";
			}
		}
		lastFilter=filter;
		lastCount=counter;
		lastOutput=filteredOutput;
		return filteredOutput;
	}
	// get text from url
	String readLog(String fileName) throws IOException
	{
		String output="";
		InputStreamReader dis=null;
		try {
			URL url = new URL(fileName);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			// Caching is off so that each poll sees the current content.
			urlConn.setUseCaches(false);
			
			dis = new InputStreamReader(urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(dis);
			for ( String line=bufferedReader.readLine();
					line!=null; line=bufferedReader.readLine() )
				{
					output=output+line+"\n";
				}
			dis.close();
		}
		catch (MalformedURLException mue) {
			// A bad URL is reported as an ordinary IOException.
			throw new IOException();
		}
		catch (IOException ioe) {
			if ( dis!=null ) dis.close();
			throw ioe;
		}

		return output;
	}
}
