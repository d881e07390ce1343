/*
 * Holds one item entry read from JSON; only entries with type 1 also read one, sLv, lv, exp and
 * maxExp, and a parse error is swallowed.
 */
package game.data;

import org.json.JSONObject;

//物品
public class DItem {
	public int id,num,type;
	public String one;
	public int sLv,lv,exp,maxExp;
	public DItem(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			num = j.getInt("num");
			type = j.getInt("type");
			
			if(type == 1)
			{
				one = j.getString("one");
				sLv = j.getInt("sLv");
				lv = j.getInt("lv");
				exp = j.getInt("exp");
				maxExp = j.getInt("maxExp");
			}
		} catch (Exception e) {}
	}
}
