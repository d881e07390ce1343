/*
 * Item configuration record filled from JSON; a missing or mistyped key stops parsing there and
 * leaves the later fields null or zero.
 */
package game.data;

import org.json.JSONObject;

public class DItemCof {
	public int id;
	public String name;
	public int lv;
	public int code;
	public String pic;
	public String msg;
	
	public DItemCof(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			name = j.getString("name");
			lv = j.getInt("lv");
			code = j.getInt("code");
			pic = j.getString("pic");
			msg = j.getString("msg");
		} catch (Exception e) {}
	}
}
