package game.data;

import org.json.JSONObject;

public class DRank {
	public int rank;
	public int uid;
	public String name;
	public int vipLevel;
	public int num;
	
//	"rank": //排名,
//	"uid": //用户ID,
//	"name": //用户姓名,
//	"vipLevel": //VIP等级,
//	"gem": //钻石数量,
//	"ability": //能力号数量,
//	"type": //杀戮数量 通天塔最大层数

	public DRank(JSONObject j,int type)
	{
		try 
		{
			// Type 1 to 3 picks the key for num: "gem", "ability" or the key literally named
			// "type". Index 0 is a placeholder. Any other type throws, is swallowed, and leaves
			// num at 0.
			String[] t = {"","gem","ability","type"};
				
			rank = j.getInt("rank");
			uid = j.getInt("uid");
			name = j.getString("name");
			vipLevel = j.getInt("vipLevel");
			num = j.getInt(t[type]);
		} catch (Exception e) {}
	}
}
