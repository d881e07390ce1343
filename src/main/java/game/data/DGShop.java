/*
 * Parses one shop entry from JSON: id, type, etype, eid, price and tag. Reading stops at the first
 * missing key, and later fields keep their defaults.
 */
package game.data;

import org.json.JSONObject;

public class DGShop {
public int id,type,etype,eid,price;
public String tag;
public DGShop(JSONObject json){
	try {
		this.id=json.getInt("id");
		this.type=json.getInt("type");
		this.etype=json.getInt("etype");
		this.eid=json.getInt("eid");
		this.price=json.getInt("price");
		this.tag=json.getString("tag");
	} catch (Exception e) {
	}
	}
}
