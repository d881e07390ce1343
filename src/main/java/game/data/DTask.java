/*
 * Record of an id and a time parsed from JSON; a failed read leaves zeros.
 */
package game.data;

import org.json.JSONObject;

public class DTask {
	public int id;
	public int time;
	
	public DTask(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			time = j.getInt("time");
		} catch (Exception e) {}
	}
}
