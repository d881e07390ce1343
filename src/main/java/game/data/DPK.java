/*
 * Describes one opponent for a match, read from JSON. Type 0 parses a full DActor, type 1 splits a
 * short underscore string, and any other type copies the current user from RV.User. getAB then
 * gives a score per type.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DPK {
	public int type;
	public int ab;
	public int mc;
	
	public DActor actor;
	public String name;
	public int lv,vipLv;
	
	public DPK(JSONObject j)
	{
		try 
		{
			mc = j.getInt("mc");
			type = j.getInt("type");
			
			if(type == 0)
			{
				actor = new DActor(j.getJSONObject("actor"));
				name = actor.name;
				lv = actor.level;
				vipLv = actor.vipLevel;
			}else if(type == 1)
			{
				// Field 1 is the name and field 2 is the level, so x_Name_12 gives name Name and
				// lv 12. Fewer than three fields throws and is swallowed.
				String[] nr = j.getString("actor").split("_");
				name = nr[1];
				lv = Integer.valueOf(nr[2]);
				vipLv = 0;
			}else
			{
				name = RV.User.name;
				lv = RV.User.level;
				vipLv = RV.User.vipLevel;
			}
		} catch (Exception e) {}
	}
	
	public int getAB()
	{
		int i = 0;
		
		if(type == 2)
		{
			i = RV.User.ability;
		}else if(type == 1)
		{
			//base,wuli,lili,naili,grow1,grow2,grow3,grow4
			int[] base = {100, 2, 24, 48, 2, 6, 10, 10};
			int[] addBase = {162, 4, 40, 80, 3, 6, 10, 10};
			float[] f = {0.6f,2.4f,1.8f,0.7f,5,3,10,8};
			
			for (int j = 0; j < base.length; j++) {
				// With lv 0 only the base terms count: 100+2+24+48+2+6+10+10 = 202. Each sum is
				// cut to an int as it is added.
				i += base[j] + addBase[j] * lv * f[j];
			}
		}else if(type == 0)
		{
			// Types other than 0, 1 and 2 return 0.
			i = actor.ability;
		}
		
		return i;
	}
}
