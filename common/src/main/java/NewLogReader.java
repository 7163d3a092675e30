/*
 * Polls a server-side log on a background thread and turns it into filtered, numbered text. The
 * thread asks its parent to fetch the log named by filename every 2.5 seconds until end clears the
 * running flag. getLog gets text through readLog, which POSTs the file name and the count already
 * read to a readlog script and appends the reply to a growing buffer. Each buffered line is split
 * into a long id, a name and text; ids become short numbers, and words ending in '!' and "(n)
 * name" entries are collected as filters. changeFileName resets the shared offset, buffer, ids and
 * filters.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class NewLogReader  extends Thread {
	/**
	 * Volatile so the loop in run sees the write made by end on another thread.
	 */
	volatile boolean running=true;
	String filename;
	HasLog parent;
	String serverName;
	
	/**
	 * An interrupt only cuts the 2500 ms wait short; after end, at most one more execute runs
	 * before the loop exits.
	 */
	public void run(){
		while (running){
				execute();
			{try{sleep(2500);}catch(InterruptedException e){}}
		}
	}
	
	synchronized public void end(){
		running=false;
	}
	
	/**
	 * Synchronized so a poll and changeFileName never overlap; an IOException is dropped and the
	 * next poll tries again.
	 */
	synchronized public void execute(){
		try {
			parent.getLog(filename);
		}catch (IOException e){
		}
	}

	/**
	 * start() runs last because the polling thread reads every field set above, and allFilters
	 * must be non-null before addToFilters or getLog read its length.
	 */
	public NewLogReader(String number,HasLog p,String sname) {
		serverName=sname;
		filename=number;
		allFilters=new String[0];
		parent=p;
		start();
	}

	/**
	 * Resets the known filters, the read offset, the text and the ids read from the old file, and
	 * requests a fresh read right away, on the caller's thread.
	 */
	synchronized public void changeFileName(String number){
		filename=number;
		lastCount="-1";
		allFilters=new String[0];
		// Zero makes the next request read the new file from its start.
		lastPos=0;
		dataBuffer="";
		unFilteredOutput="";
		lastOutput="";
		maxID=0;
		allID=new String[0];
		execute();
	}

	String lastFilter="";
	String lastCount="";
	String unFilteredOutput="";
	String lastOutput="";
	int maxID=0;
	String [] allID=new String[0];
	String [] nameFilters=new String[2048];
	int nameCount=0;


	// Maps a long id to a short sequential number, registering new ids as they appear
	String findID(String random,String name){
		int i;
		for (i=0;i<maxID;i++){
			if (random.equals(allID[i])){
				return ""+(i+1);
			}
		}
		String [] newID=new String[maxID+1];
		for (i=0;i<maxID;i++){newID[i]=allID[i];}
		newID[maxID]=random;
		maxID++;
		allID=newID;
		nameFilters[nameCount++]="("+maxID+") "+name;
		parent.nameAdded(maxID,name);

		return ""+maxID;
	}

	/**
	 * When readLog returns null, the previous filtered text is returned unchanged; otherwise the
	 * whole buffer is parsed again.
	 */
	String getLog(String checkFile,String logNumber,String filter) throws IOException{
		boolean fchange = !filter.equals(lastFilter);
		String output = readLog(logNumber,fchange);
		if (output==null){
			return lastOutput;
		} else {
		// Reset so that only names first seen in this pass are appended to allFilters below.
		nameCount=0;

		if (output.length()>1) {
			unFilteredOutput = new String("");
			Scanner lr = new Scanner(output).useDelimiter("\n");
			while (lr.hasNext()){
				String aline=lr.next();
				// For "x9k:Ann$hi" this yields id "x9k" and name "Ann", and the text becomes "(1)
				// hi".
				Scanner getnum = new Scanner(aline).useDelimiter("[$:]");
				String id = getnum.next();
				String name = getnum.next();
				String shortID = findID(id,name);

				// The text is everything after the first '$', a '$' in it included.
				getnum = new Scanner(aline).useDelimiter("[$]");
				String line = getnum.next();
				line = aline.substring(line.length()+1);
				line = "("+shortID+") "+line;
				// Words are split on ':' and space, so "Go!" in a line is added as a filter.
				Scanner getwords = new Scanner(line).useDelimiter("[: ]");
				while (getwords.hasNext()){
					String word=getwords.next();
					if (word.endsWith("!")){
						addToFilters(word);
					}
				}
				unFilteredOutput+=line+"\n";
			}

			String [] newFilters=new String[allFilters.length+nameCount];
			int st = allFilters.length;
			int i;
			for (i=0;i<allFilters.length;i++){
				newFilters[i]=allFilters[i];
			}
			for (i=st;i<allFilters.length+nameCount;i++){
				newFilters[i]=nameFilters[i-st];
			}
			allFilters=newFilters;
		}

		String filteredOutput = "";
		Scanner lr = new Scanner(unFilteredOutput).useDelimiter("\n");
		while (lr.hasNext()){
			String line = lr.next();
			// A case-insensitive substring match; an empty filter keeps every line.
			if (line.toLowerCase().indexOf(filter.toLowerCase())>-1){
				filteredOutput+=line+"\n";
			}
		}
		lastFilter=filter;
		lastOutput=filteredOutput;
		return filteredOutput;
		}
	}

	String dataBuffer="";
	int lastPos=0;

	/**
	 * Returns null only when the reply is empty and the filter is unchanged; otherwise it returns
	 * the whole buffer, not just the new part.
	 */
	String readLog(String fileName,boolean filterchange) throws IOException {
			int sizeread = 0;
			String output = "";
			HttpURLConnection urlConn = null;
			try {
				URL url = new URL(serverName+"php-bin/readlog.php");

				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty(
				    "Content-Type", "application/x-www-form-urlencoded");
				urlConn.setRequestMethod("POST");

				OutputStream os = urlConn.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(os);

				String sendLine = "file="+fileName+"&pos="+lastPos;
				wr.write(sendLine);
				wr.flush();

				DataInputStream dis = new DataInputStream(urlConn.getInputStream());

				String line;
				line = dis.readLine();
				if (line==null&&!filterchange){return line;}
				while(line!=null){
					output+=line+"\n";
					// Counts characters plus one per line break: lines "ab" and "cde" add 7 to the
					// offset.
					sizeread+=line.length()+1;
					line=dis.readLine();
				}
				dis.close();
			} catch (MalformedURLException mue) {
				throw new IOException();
			} catch (IOException ioe) {
				if (urlConn!=null) urlConn.disconnect();
				throw ioe;
			}
			// Offset and buffer change only after a full read succeeds, so a failed request is
			// retried from the same position.
			lastPos+=sizeread;
			dataBuffer+=output;
			return dataBuffer;
	}

	public String [] getFilters(){
		return allFilters;
	}

	String [] allFilters;

	/**
	 * Ignores exact duplicates and grows the array by one for each new word.
	 */
	private void addToFilters(String word){
		int i;
		for (i=0;i<allFilters.length;i++){
			if (word.equals(allFilters[i])){return;}
		}
		String [] newFilters=new String[allFilters.length+1];
		for (i=0;i<allFilters.length;i++){
			newFilters[i]=allFilters[i];
		}
		newFilters[allFilters.length]=word;
		allFilters=newFilters;
	}

	/**
	 * Fetches any URL and joins its lines with "\n", keeping a trailing newline; a malformed URL
	 * is reported as a plain IOException.
	 */
	String readTextFile(String fileName) throws IOException {
		String output="";
		try{
			URL url = new URL(fileName);
			URLConnection urlConn;
			urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			InputStreamReader dis = new InputStreamReader(urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(dis);
			String line = bufferedReader.readLine();

			while (line!=null){
				output=output+line+"\n";
				line = bufferedReader.readLine();
			}
			dis.close();
			return output;
		}catch (MalformedURLException mue) {
			throw new IOException();
		}
	}

}
