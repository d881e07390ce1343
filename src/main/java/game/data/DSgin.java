/*
 * Record of date, id and num parsed from JSON, with id taken from the item key.
 */
package game.data;

import org.json.JSONObject;

public class DSgin {
	public int date;
	public int id;
	public int num;
	
	public DSgin(JSONObject j)
	{
		try 
		{
			date = j.getInt("date");
			id = j.getInt("item");
			num = j.getInt("num");
		} catch (Exception e) {}
	}
}
