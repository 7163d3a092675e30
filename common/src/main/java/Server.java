/*
 * Picks the base URL for server requests from the host the applet was loaded from.
 */
import java.net.InetAddress;

import javax.swing.JApplet;

public class Server {

	public static String getName(JApplet o){
		String serverName = "http://www.main-site.example/";
		try{
			InetAddress ia = InetAddress.getByName(o.getCodeBase().getHost());
			String name = ia.getHostName();
			System.out.println("host=:"+name);
			// The checks run in order, so a later match wins; if the lookup throws, the default
			// URL is returned.
			if (name.indexOf("hostone")>-1){serverName = "http://www.hostone.example/";}
			if (name.indexOf("hosttwo")>-1){serverName = "http://www.hosttwo.example/";}
			if (name.indexOf("localhost")>-1){serverName = "http://localhost/";}

			System.out.println("set=:"+serverName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serverName;
	}

}
