/*
 * Parses a JSON array of titles, each with an id, name, lv, eight power values and a from string.
 * findTitle looks one up by id.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTitle {
	
	public class title
	{
		public int id;
		public String name;
		public int lv;
		public int[] pow;
		public String from;
		
		public title(JSONObject j)
		{
			try 
			{
				id = j.getInt("id");
				name = j.getString("name");
				lv = j.getInt("lv");
				pow = new int[8];
				
				for (int i = 0; i < pow.length; i++) {
					// pow[0] comes from key p1 through pow[7] from p8. A missing key stops the
					// loop, leaving the later powers 0 and from unset.
					pow[i] = j.getInt("p"+(i+1));
				}
				
				from = j.getString("from");
			} catch (Exception e) {}
			
		}
	}
	
	public title[] data;
	
	public DTitle(JSONArray ja)
	{
		try 
		{
			// Sized from the input, so an entry whose own parse failed still takes its slot, with
			// id 0 if id was missing.
			data = new title[ja.length()];
			
			for (int i = 0; i < data.length; i++) {
				data[i] = new title(ja.getJSONObject(i));
			}
		} catch (Exception e) {}
		
		
	}
	
	/**
	 * Returns the first title with this id, or null.
	 */
	public title findTitle(int id)
	{
		for (int i = 0; i < data.length; i++) {
			if(data[i].id == id)
			{
				return data[i];
			}
		}
		
		return null;
	}
}
