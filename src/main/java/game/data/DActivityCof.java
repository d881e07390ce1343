/*
 * Parses a JSON array of activity configurations into acts, in input order. Each entry has an id,
 * a name, a message and an item string that is split into id/num/cost triples.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DActivityCof {
public actItem[] acts;
public DActivityCof(JSONArray json){
	try{
		this.acts=new actItem[json.length()];
		for(int i=0;i<this.acts.length;i++){
			this.acts[i]=new actItem(json.getJSONObject(i));
		}
	}catch(Exception e){
	
	}
	}
	public class actItem{
		public int id;
		public String name;
		public String msg;
		public actIt[] items;
		public actItem(JSONObject json){
			try{
				this.id=json.getInt("id");
				this.name=json.getString("name");
				this.msg=json.getString("msg");
				// Items are separated by '|'. For example, "1:2:3|4:5:6" yields two actIt entries:
				// (1,2,3) and (4,5,6).
				String[] its=json.getString("item").split("\\|");
				this.items=new actIt[its.length];
				for(int i=0;i<its.length;i++ ){
				this.items[i]=new actIt(its[i]);	
				}
			}catch(Exception e){
				
			}
			}
		public class actIt{
			public int id,num,cost;
			// format: "id:num:cost"
			public actIt(String str){
				// A missing or non-numeric part throws here. The exception reaches actItem's
				// catch, so items keeps null entries from that index on.
				String[] parts=str.split(":");
				id=Integer.valueOf(parts[0]);
				num=Integer.valueOf(parts[1]);
				cost=Integer.valueOf(parts[2]);
			}
		}
	}
}
