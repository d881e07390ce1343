/*
 * Holds one activity record as an id, a cost and an integer array get. It is built either from a
 * JSON object or as an all-zero record with a given array length.
 */
package game.data;

import org.json.JSONObject;

public class DActivity {
	public int id;
	public int cost;
	public int[] get;
	/**
	 * A missing key stops parsing silently. For example, if "id" is absent, every field keeps its
	 * default and get stays null.
	 */
	public DActivity(JSONObject obj){
		try {
			this.id=obj.getInt("id");
			this.cost=obj.getInt("cost");
			this.get=new int[obj.getJSONArray("get").length()];
			for(int i=0;i<this.get.length;i++){
				this.get[i]=obj.getJSONArray("get").getInt(i);
			}
		} catch (Exception e) {
		}
			
	}
	public DActivity(int num){
		this.id=0;
		this.cost=0;
		this.get=new int[num];
		for(int i=0;i<this.get.length;i++){
			this.get[i]=0;
		}
	}
}
