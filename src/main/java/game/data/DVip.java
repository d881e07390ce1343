/*
 * VIP tier record parsed from JSON: numeric perks and a description, then shop and day values
 * built as DGet from JSON arrays. Keys are read in declaration order, so a missing key leaves it
 * and all later fields at their defaults.
 */
package game.data;

import org.json.JSONObject;

public class DVip {
	public int id;//VIP等级ID
	public int level;
	public int cost;//升级VIP所需花费
	public int energy;//赠送精力	
	public int money;//免费精力dan
	public int date;//精力ban
	public int exp;//赠送兵魂
	public int test;//赠送测验次数
	public int task;//远征任务开启数(0-7)
	public int mission;//扫荡通天塔层数（0-100）
	public int tl;//降妖副本次数
	public int equip;//武器升级无需消耗强化币（0不需要，1需要） 
	public String msg;//描述
	
	public DGet shop;
	public DGet day;
	
	public DVip(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			level = j.getInt("level");
			cost = j.getInt("cost");
			energy = j.getInt("energy");
			money = j.getInt("money");
			date = j.getInt("date");
			exp = j.getInt("exp");
			test = j.getInt("test");
			task = j.getInt("task");
			mission = j.getInt("mission");
			tl = j.getInt("tl");
			equip = j.getInt("equip");
			msg = j.getString("msg");
			
			// These are read last, so any earlier failed key leaves both shop and day null.
			shop = new DGet(j.getJSONArray("shop"));
			day = new DGet(j.getJSONArray("day"));
		} catch (Exception e) {}
	}
}
