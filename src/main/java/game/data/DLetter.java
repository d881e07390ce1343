/*
 * Mail record parsed from JSON, with a helper that formats how long remains before deletion.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DLetter {
	public int id;
	public String title;
	public String msg;
	public String item;
	public int date;
	public int time;//邮件删除时间
	
	public DLetter(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			title = j.getString("title");
			msg = j.getString("msg");
			item = j.getString("item");
			date = j.getInt("date");
			time = j.getInt("time");
		} catch (Exception e) {}
	}
	
	public String getTime()
	{
		// Remaining seconds are time minus the time elapsed since date, with RV.time as now. For
		// example, time 86400, date 1000 and RV.time 4600 give 82800, which shows as 23小时.
		// Thresholds are strict, so exactly 3600 shows as 60分钟.
		int t = (int) (time - (RV.time - date));
		
		String s = "";
		
		if(t > 3600*24){
			s = (t/(3600*24)) + "天";
		}else if(t > 3600){
			s = (t/3600) + "小时";
		}else if(t > 60){
			s = (t/60) + "分钟";
		}else{
			s = t +"秒";
		}
		
		return s;
	}
}
