/*
 * GameServer: a stand-in for the games' own web server (its Perl and PHP scripts are not part of
 * this code). It is not the real server: one small program on the JDK's HTTP server that serves
 * the same scripts from memory, written from what the programs send and read, so that they can
 * run here. Programs reach it through the proxy settings (http.proxyHost, http.proxyPort).
 *
 * Start: java -jar stubs/target/game-server.jar [port] [folder]   (defaults 8080, stubs/gamedata)
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServer implements HttpHandler
{
	// game number -> the game's file; player lists, mailboxes and logs are append-only text, since
	// the clients read them from byte offsets.
	Map<String,String> games=new HashMap<>();
	Map<String,StringBuilder> players=new HashMap<>();
	Map<String,StringBuilder> mailboxes=new HashMap<>();
	Map<String,StringBuilder> logs=new HashMap<>();
	int lastId=1000;

	public static HttpServer start(int port,String folder) throws IOException
	{
		GameServer gs=new GameServer();
		File[] files=new File(folder).listFiles();
		if(files!=null)
			for(File f:files)
				if(f.getName().matches("[0-9]+data\\.txt"))
					gs.games.put(f.getName().replace("data.txt",""),
							Files.readString(f.toPath(),StandardCharsets.ISO_8859_1));

		HttpServer server=HttpServer.create(new InetSocketAddress(port),0);
		server.createContext("/",gs);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		String folder=args.length>1?args[1]:"stubs/gamedata";
		HttpServer server=start(args.length>0?Integer.parseInt(args[0]):8080,folder);
		System.out.println("game-server stand-in on port "+server.getAddress().getPort()+", games from "+folder);
	}

	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String path=ex.getRequestURI().getPath().replaceAll("/+","/");
		String body=new String(ex.getRequestBody().readAllBytes(),StandardCharsets.ISO_8859_1);
		System.out.println(ex.getRequestMethod()+" "+path+" "+body);

		String reply=answer(path,fields(body));
		byte[] out=reply==null?new byte[0]:reply.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(reply==null?404:200,out.length==0?-1:out.length);
		OutputStream os=ex.getResponseBody();
		os.write(out);
		os.close();
	}

	String answer(String path,Map<String,String> f)
	{
		String data=f.get("data");
		switch(path)
		{
		case "/cgi-bin/gamesend.pl":
			StringBuilder game=new StringBuilder(f.get("type")+"\n");
			for(int i=0;i<=f.size();i++)
				if(f.containsKey(""+i))game.append(f.get(""+i)).append('\n');
			int number=0;
			for(String n:games.keySet())number=Math.max(number,Integer.parseInt(n));
			games.put(""+(number+1),game.toString());
			return (number+1)+"\n";
		case "/cgi-bin/getgametype.pl":
			String g=games.get(f.get("number"));
			if(g==null)return "error: no game "+f.get("number")+"\n";
			return g.substring(0,g.indexOf('\n')+1);
		case "/cgi-bin/getport.pl":
			return (++lastId)+"\n";
		case "/cgi-bin/addcomm.pl":
			append(players,data,f.get("data1"));
			return "OK\n";
		case "/php-bin/readcomm.php":
			return from(players,data,"0");
		case "/php-bin/readcomminc.php":
			return from(players,data,f.get("data1"));
		case "/php-bin/sendplayer.php":
			for(int i=1;f.containsKey("data"+i);i++)append(mailboxes,data,f.get("data"+i));
			return "OK\n";
		case "/php-bin/readplayer.php":
			return from(mailboxes,data,f.get("data1"));
		case "/cgi-bin/startnow.pl":
			fillGroup(data,f.get("data1"),f.get("data2"),true);
			return "OK\n";
		case "/cgi-bin/quitnow.pl":
			fillGroup(data,f.get("data1"),f.get("data2"),false);
			return "OK\n";
		case "/php-bin/gamelog.php":
			append(logs,f.get("file"),data);
			return "OK\n";
		case "/cgi-bin/gamelog.pl":
			// this one comes URL-encoded from UTF-8 text
			append(logs,f.get("file"),new String(data.getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8));
			return "OK\n";
		case "/php-bin/readlog.php":
			return from(logs,f.get("file"),f.get("pos"));
		}
		if(path.matches("/gamedata/[0-9]+data\\.txt"))
			return games.get(path.substring(10,path.length()-8));
		return null;
	}

	// The starter's group of size n starts at p - p%n; it is filled with computer players
	// ("0000...") to start now, or with "-1" entries to quit.
	void fillGroup(String number,String starter,String size,boolean start)
	{
		StringBuilder list=players.get(number);
		if(list==null)return;
		String[] ids=list.toString().split("\n");
		int p=java.util.Arrays.asList(ids).indexOf(starter);
		if(p<0)return;
		int n=Integer.parseInt(size);
		for(int i=ids.length;i<p-p%n+n;i++)
			append(players,number,start?"0000"+(++lastId):"-1");
	}

	void append(Map<String,StringBuilder> store,String key,String line)
	{
		store.computeIfAbsent(key,k->new StringBuilder()).append(line).append('\n');
	}

	String from(Map<String,StringBuilder> store,String key,String offset)
	{
		StringBuilder text=store.get(key);
		int pos;
		try{pos=Integer.parseInt(offset);}catch(NumberFormatException e){pos=0;}
		if(text==null||pos>=text.length())return "";
		return text.substring(Math.max(pos,0));
	}

	// Split on '&', then on the first '='; '+' and %XX are decoded, a bad escape stays as it is.
	static Map<String,String> fields(String body)
	{
		Map<String,String> f=new HashMap<>();
		for(String part:body.split("&"))
		{
			int eq=part.indexOf('=');
			if(eq<0)continue;
			StringBuilder value=new StringBuilder();
			for(int i=eq+1;i<part.length();i++)
			{
				char c=part.charAt(i);
				if(c=='+')c=' ';
				else if(c=='%'&&i+2<part.length()&&Character.digit(part.charAt(i+1),16)>=0
						&&Character.digit(part.charAt(i+2),16)>=0)
				{
					c=(char)Integer.parseInt(part.substring(i+1,i+3),16);
					i+=2;
				}
				value.append(c);
			}
			f.put(part.substring(0,eq),value.toString());
		}
		return f;
	}
}
