package game.data;

import org.json.JSONObject;

/*
	"id": //商品ID,
	"name": //商品名,
	"price": //商品价格,
	"get": //充值获得钻石,
	"msg": //充值描述,
	"groom": //权重,
	"pic": //关联项目ID对应相应的商品图片
 * */
public class DPayGoods {
	public int id;
	public String name;
	public int price;
	public int get;
	public String msg;
	public int groom;
	public String pic;
	
	/**
	 * Fields follow the key order of the comment above. A missing key leaves it and every later
	 * field, down to pic, at their defaults.
	 */
	public DPayGoods(JSONObject j)
	{
		try 
		{
			id = j.getInt("id");
			name = j.getString("name");
			price = j.getInt("price");
			get = j.getInt("get");
			msg = j.getString("msg");
			groom = j.getInt("groom");
			pic = j.getString("pic");
		} catch (Exception e) {}
	}
}
