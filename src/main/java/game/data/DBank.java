/*
 * Parses a JSON array of bank tiers, each a level and a gem amount, into banks in input order.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBank {
public bank[] banks;
public DBank(JSONArray json){
	try {
		this.banks=new bank[json.length()];
		for(int i=0;i<json.length();i++){
			this.banks[i]=new bank(json.getJSONObject(i));
		}
	} catch (Exception e) {
	}
}
public class bank{
	public int lv,gem;
	/**
	 * A missing key leaves lv or gem, and anything after it, at 0.
	 */
	public bank(JSONObject json){
		try {
			this.lv=json.getInt("lv");
			this.gem=json.getInt("gem");
		} catch (Exception e) {
		}
	}
}
}
