/*
 * Holds one DGet reward list per level, parsed from a JSON array of arrays.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DEvolve {
	List<DGet> list;
	public DEvolve(JSONArray json){
		this.list=new ArrayList<DGet>();
		try {
			for(int i=0;i<json.length();i++){
				this.list.add(new DGet(json.getJSONArray(i)));
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Levels are 1-based: findLv(1) returns the first entry. A level of 0 or one past the end
	 * throws.
	 */
	public DGet findLv(int id){
		return this.list.get(id-1);
	}
}
