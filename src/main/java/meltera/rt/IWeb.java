/*
 * Reads the whole body as UTF-8 and parses it as one object. The call blocks its thread for up to
 * 5 s to connect and 15 s per read, so Android would refuse it on the UI thread.
 */
package meltera.rt;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET of a JSON object.
 */
public class IWeb {
	/** The parsed reply, or null on any failure. */
	public static JSONObject getJsonObj(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(15000);
			// For an error status, HttpURLConnection throws here, so that case also returns null.
			InputStream is = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
