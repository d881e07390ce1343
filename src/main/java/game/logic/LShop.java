/*
 * Sends shop actions to the server and copies the resulting balances, items and counters into
 * RV.User. drawCard returns the drawn items as a DGet, and buyGoods returns whether the purchase
 * went through. Both show the server message on an error code and yield null or false on any
 * exception.
 */
package game.logic;

import cedong.time.games.mbf2.MainActivity;

import game.data.DGet;
import game.data.DJo;
import game.root.RV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LShop {

	/**
	 * 抽卡
	 */
	public static DGet drawCard(int type) {
		try {
			JSONObject json = LBase.Send("shop_card.php", "token", RV.token, "type", type + "");
			if (json == null)
				return null;
			DJo jo = new DJo(json);
			if (jo.code != 1) {
				MainActivity.ShowToast(jo.msg);
				return null;
			} else {
				// 物品增加，钱
				RV.User.money = jo.json.getInt("money");
				RV.User.gem = jo.json.getInt("gem");
				DGet get = new DGet(jo.json.getJSONArray("gitem"));
				try {
					RV.User.readItems(jo.json.getJSONArray("item"));
					// 抽卡次数
					RV.User.moneyCard = new int[2];
					JSONArray ary = jo.json.getJSONArray("moneyCard");
					for (int i = 0; i < ary.length(); i++)
						RV.User.moneyCard[i] = ary.getInt(i);
					RV.User.gemCard = jo.json.getInt("gemCard");
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
				} catch (Exception e) {
				}
				// a partly read reply still hands back the drawn cards, as money and gem have changed
				return get;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 购买商品
	 */
	public static boolean buyGoods(int type, int id, int num) {
		boolean s = false;
		try {
			JSONObject json = LBase.Send("shop_buy.php", "token", RV.token, "type", type + "", "id", id + "",
					"num", num + "");
			if (json != null) {
				DJo jo = new DJo(json);
				if (jo.code != 1) {
					MainActivity.ShowToast(jo.msg);
				} else {
					// Fields are written in order, so an exception partway leaves the earlier ones
					// updated while the method still returns false.
					RV.User.readItems(jo.json.getJSONArray("item"));
					RV.User.itemMax = jo.json.getInt("itemMax");
					RV.User.money = jo.json.getInt("money");
					RV.User.gem = jo.json.getInt("gem");
					RV.User.goodwill = jo.json.getInt("goodwill");
					try {
						// A missing or unreadable goodItems falls back to an empty map instead of
						// failing the purchase.
						RV.User.readGoodS(jo.json.getJSONObject("goodItems"));
					} catch (Exception e) {
						RV.User.goodItems = new HashMap<>();
					}
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					RV.User.readVipShop(jo.json.getJSONArray("vipShop"));
					s = true;
				}
			}
		} catch (Exception e) {
		}
		return s;
	}
}
