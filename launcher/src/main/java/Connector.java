import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Connector
{
	
	static String serverName = "http://www.brightowl.example/";
	static String submit = serverName + "cgi-bin/getgametype.pl";

	/**
	 * Posts the entered game number as the "number" form field and returns the first line of the
	 * reply. The "name" field is always the fixed value "test". Returns null on any connection or
	 * I/O failure, as for a reply with no lines, so that callers show their error.
	 */
	public static String getResponse(String number)
	{
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(submit);
			urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConn.setRequestMethod("POST");
			OutputStream out = urlConn.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out);
			// String.valueOf turns a null argument into the text "null" before encoding, so null
			// never reaches the encoder.
			String sendline = "name=test&number=" + URLEncoder.encode(String.valueOf(number), "UTF-8");
			writer.write(sendline);
			writer.flush();
			DataInputStream dis = new DataInputStream(urlConn.getInputStream());
			BufferedReader reader = new BufferedReader
					(new InputStreamReader(dis));
			// Only the first line of the reply is read; a reply with no lines gives null here.
			String responseLine = reader.readLine();

			dis.close();
			return responseLine;

		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException e) {
			if (urlConn != null) urlConn.disconnect();
		}
		return null;
	}

}
