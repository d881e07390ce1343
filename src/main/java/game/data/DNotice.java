/*
 * Notice record parsed from JSON, with pipe characters in its message turned into commas.
 */
package game.data;

import org.json.JSONObject;

public class DNotice {
	public int id;
	public int type;
	public String name;
	public String msg;
	public int money;
	public int level;//发送等级
	public int rand;//随机等级浮动
	public int time;
	
	public DNotice(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			type = j.getInt("type");
			name = j.getString("name");
			msg = j.getString("msg");
			// The pipe is escaped because a bare | is regex alternation. For example, a|b becomes
			// a,b.
			msg = msg.replaceAll("\\|", ","); 
			money = j.getInt("money");
			level = j.getInt("level");
			rand = j.getInt("rand");
			time = j.getInt("time");
		} catch (Exception e) {}
	}
}
