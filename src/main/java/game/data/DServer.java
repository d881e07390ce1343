/*
 * Built from one object of the server list; every key is required, so a missing key or a value of
 * the wrong type throws JSONException from the constructor.
 */
package game.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game server of the config server's list.
 */
public class DServer {
	public int id;
	public String name;
	/** 0 maintenance, 1 running, 2 busy. */
	public int status;
	/** 0 new, 1 recommended, 2 plain. */
	public int type;
	/** Base address of the game calls, ending in "/". */
	public String url;

	public DServer(JSONObject j) throws JSONException {
		id = j.getInt("id");
		name = j.getString("name");
		status = j.getInt("status");
		type = j.getInt("type");
		url = j.getString("url");
	}
}
