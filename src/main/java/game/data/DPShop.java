/*
 * Shop entry parsed from JSON; a failed key stops the reads there and leaves the later fields at
 * their defaults.
 */
package game.data;

import org.json.JSONObject;

public class DPShop {
	public int id;
	public int type;
	public int etype;
	public int eid;
	public int yprice,price;
	public String tag;
	
	public DPShop(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			type = j.getInt("type");
			etype = j.getInt("etype");
			eid = j.getInt("eid");
			yprice = j.getInt("yprice");
			price = j.getInt("price");
			tag = j.getString("tag");
		} catch (Exception e) {}
	}
}
