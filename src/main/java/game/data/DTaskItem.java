/*
 * Holds a task id and its list of ids, taken from two JSON shapes. The constructor reads data as
 * objects with an id key, while readTask reads data as plain ints. find checks whether an id is in
 * the list.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTaskItem {
	public int id;
	public int[] mids;
	
	public DTaskItem(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			JSONArray ja = j.getJSONArray("data");
			mids = new int[ja.length()];
			
			for (int i = 0; i < mids.length; i++) {
				mids[i] = ja.getJSONObject(i).getInt("id");
			}
		} catch (Exception e) {}
	}
	
	public DTaskItem()
	{
		// An empty array makes find return false instead of failing.
		mids = new int[]{};
	}
	
	public void readTask(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			
			// Always three slots. A shorter data array throws at the missing index and leaves the
			// remaining slots 0; extra items are ignored.
			mids = new int[3];
			
			JSONArray ja = j.getJSONArray("data");
			
			for (int i = 0; i < mids.length; i++) {
				mids[i] = ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Linear scan that stops at the first match.
	 */
	public boolean find(int id)
	{
		boolean b = false;
		
		for (int i = 0; i < mids.length; i++) {
			if(mids[i] == id)
			{
				b =true;
				break;
			}
		}
		
		return b;
	}
}
