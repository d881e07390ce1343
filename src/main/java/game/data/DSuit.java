/*
 * Equipment-set record parsed from JSON: id, name, member equipment ids and the t2 to t5 int
 * arrays. Each array goes through read, which handles its own failures, so one bad array does not
 * stop the rest. A failed id or name read skips all the arrays.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/*
	"id": //套装ID,
	"name": //套装名,
	"equip": [套装部件ID],
	"t2": //两件属性,
	"t3": //三件属性,
	"t4": //四件属性,
	"t5": //五件属性
 * */
public class DSuit {
	public int id;
	public String name;
	public int[] equips;
	public int[] t2;
	public int[] t3;
	public int[] t4;
	public int[] t5;
	
	public DSuit(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			name = j.getString("name");
			
			equips = read(j,"equip");
			t2 = read(j,"t2");
			t3 = read(j,"t3");
			t4 = read(j,"t4");
			t5 = read(j,"t5");
		} catch (Exception e) {}
	}
	
	/**
	 * Returns null rather than a partial array when the key is missing or any element is not an
	 * int. For example, a missing t5 leaves t5 null while the other arrays still load.
	 */
	public int[] read(JSONObject j,String name)
	{
		int[] is = null;
		try 
		{
			JSONArray ja = j.getJSONArray(name);
			is = new int[ja.length()];
			
			for (int i = 0; i < is.length; i++) {
				is[i] = ja.getInt(i);
			}
		} catch (Exception e) {
			is = null;
		}
		
		return is;
	}
}
