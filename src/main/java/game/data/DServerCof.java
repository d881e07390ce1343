/*
 * Server configuration read from JSON: versions, a game URL and several contact or notice strings.
 */
package game.data;

import org.json.JSONObject;

public class DServerCof {
	public int ver_res;
	public int ver_code;
	public String game_url;
	public String upyun;
	public String qq;//客服
	public String qqVip;//Vip群
	public String qqqun;//玩家群
	public String notice;//公告栏
	
	public DServerCof(JSONObject j)
	{
		try 
		{
			ver_res = j.getInt("ver_res");
			// Key names differ from field names here: ver_code comes from ver_android and game_url
			// from game_url_other.
			ver_code = j.getInt("ver_android");
			game_url = j.getString("game_url_other");
			upyun = j.getString("upyun");
			qq = j.getString("qq");
			qqVip = j.getString("qqvip");
			qqqun = j.getString("qqqun");
			notice = j.getString("notice");
		} catch (Exception e) {}
	}
}
