/*
 * Parses one equipment definition from JSON, including eight integer stat values, then copies
 * those values into ary.
 */
package game.data;

import org.json.JSONObject;

public class DEquipCof {
	public int id;
	public String name;
	public int lv;
	public int part;
	public String pic;
	public int tn,qz,yj,gy,dg,kc,ml,xs;
	public String suit;
	public String msg;
	public int[] ary;
	public DEquipCof(JSONObject json){
	try {
		this.id=json.getInt("id");
		this.name=json.getString("name");
		this.lv=json.getInt("lv");
		this.part=json.getInt("part");
		this.pic=json.getString("pic");
		this.tn=json.getInt("tn");
		this.qz=json.getInt("qz");
		this.yj=json.getInt("yj");
		this.gy=json.getInt("gy");
		this.dg=json.getInt("dg");
		this.kc=json.getInt("kc");
		this.ml=json.getInt("ml");
		this.xs=json.getInt("xs");
		this.suit=json.getString("suit");
		this.msg=json.getString("msg");
	} catch (Exception e) {
	}
	// ary is built after the try, so it always exists. Its order is tn, qz, yj, gy, dg, kc, ml,
	// xs, with zeros for any value not read.
	this.ary=new int[]{this.tn,this.qz,this.yj,this.gy,this.dg,this.kc,this.ml,this.xs};
}
	}
