/*
 * Parses one daily task definition from JSON: id, name, experience, count, bonus and tag. A
 * missing key leaves it and every later field at their defaults.
 */
package game.data;

import org.json.JSONObject;

public class DDayTask {
public int id,exp,num,add;
public String name;
public String tag;
public DDayTask(JSONObject json){
	try {
		this.id=json.getInt("id");
		this.name=json.getString("name");
		this.exp=json.getInt("exp");
		this.num=json.getInt("num");
		this.add=json.getInt("add");
		this.tag=json.getString("tag");
	} catch (Exception e) {
	}
	}
}
