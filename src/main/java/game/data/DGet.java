/*
 * Parses a JSON array of reward objects, each with an id, a count and a type, into list in input
 * order.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGet {
	public List<item> list;

	public DGet(JSONArray json) {
		this.list = new ArrayList<DGet.item>();
		try {
			// A non-object element stops the loop but keeps the entries read so far. A missing key
			// inside an item only leaves that item's later fields at 0.
			for (int i = 0; i < json.length(); i++) {
				list.add(new item(json.getJSONObject(i)));
			}

		} catch (Exception e) {
		}
	}

	public class item {
		public int id, num, type;

		public item(JSONObject json) {
			try {
				this.id = json.getInt("id");
				this.num = json.getInt("num");
				this.type = json.getInt("type");
			} catch (Exception e) {
			}

		}
	}
}
