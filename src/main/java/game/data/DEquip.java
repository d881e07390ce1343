/*
 * Parses one owned equipment entry from JSON: id, type, level, sLv, experience, max experience,
 * count and the string one. Reading stops at the first missing key.
 */
package game.data;

import org.json.JSONObject;

public class DEquip {
public int id,type,lv,sLv,maxExp,num;
public int exp;public String one;
public DEquip(JSONObject json) {
	try {
		this.id=json.getInt("id");this.type=json.getInt("type");
		this.lv=json.getInt("lv");this.sLv=json.getInt("sLv");this.exp=json.getInt("exp");
		this.maxExp=json.getInt("maxExp");this.num=json.getInt("num");this.one=json.getString("one");
	} catch (Exception e) {
	}
}
}
