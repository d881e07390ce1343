/*
 * Id and current count read from JSON; a failed read leaves zeros.
 */
package game.data;

import org.json.JSONObject;

/*
 	"id":3,//图片ID
	"num":9999//现存
 * */
public class DLb {
	public int id;
	public int num;
	
	public DLb(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			num = j.getInt("num");
		} catch (Exception e) {}
	}
}
