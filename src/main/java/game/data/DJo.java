/*
 * Wraps a server reply of code, msg, time and the data object, and copies time into the shared
 * RV.time. The no-argument constructor builds a failed reply with code -1 and null json.
 */
package game.data;

import game.root.RV;

import org.json.JSONException;
import org.json.JSONObject;

public class DJo {
	public int code;
	public String msg;
	public int time;
	public JSONObject json;
	
	public DJo(JSONObject j)
	{
		try {
			code = j.getInt("code");
			msg = j.getString("msg");
			time = j.getInt("time");
			RV.time = time;
			json = j.getJSONObject("data");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public DJo()
	{
		code = -1;
		msg = "服务器连接失败";
		time = 0;
		json = null;
	}
}
