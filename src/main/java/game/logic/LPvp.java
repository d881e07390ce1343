/*
 * Wraps the arena server calls: listing opponents, buying an extra attempt and reporting a
 * finished fight. Each sends RV.token through LBase.Send and shows the server message when the
 * code is not 1. On success it copies the returned counters into RV.User.
 */
package game.logic;

import cedong.time.games.mbf2.MainActivity;

import game.data.DJo;
import game.data.DPK;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LPvp {
	/**
	 * 获取PVP列表，失败时返回NULL
	 */
	public static List<DPK> getList() {
		// Returns null on no reply, an error code or any parse exception; an empty dr array gives
		// an empty list, not null.
		List<DPK> pk = new ArrayList<DPK>();
		try {
			JSONObject json = LBase.Send("pvp_list.php", "token", RV.token);
			if (json == null) {
				pk = null;
			} else {
				DJo jo = new DJo(json);
				if (jo.code != 1) {
					MainActivity.ShowToast(jo.msg);
					pk = null;
				} else {
					JSONArray dr = jo.json.getJSONArray("dr");
					for (int i = 0; i < dr.length(); i++) {
						pk.add(new DPK(dr.getJSONObject(i)));
					}
				}
			}
		} catch (Exception e) {
			pk = null;
		}
		return pk;
	}

	/**
	 * 加一个挑战次数
	 */
	public static boolean getAdd() {
		boolean s = false;
		try {
			JSONObject json = LBase.Send("pvp_add.php", "token", RV.token);
			if (json != null) {
				DJo jo = new DJo(json);
				if (jo.code != 1) {
					MainActivity.ShowToast(jo.msg);
				} else {
					// gem and pkTimes are written only after the success code, and true is
					// returned only if both reads succeed.
					RV.User.gem = jo.json.getInt("gem");
					RV.User.pkTimes = jo.json.getInt("pkTimes");
					s = true;
				}
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * PVP完成
	 */
	public static boolean pk(int rank, int win) {
		boolean s = false;
		try {
			// The three power arrays are sent as comma lists built by powToS, alongside the rank
			// and the win flag as strings.
			JSONObject json = LBase.Send("pvp_pk.php", "token", RV.token, "pwb",
					powToS(RV.User.pow), "pwa", powToS(RV.User.powAdd), "pwp",
					powToS(RV.User.powPercent), "rank", rank + "", "win", win + "");
			if (json != null) {
				DJo jo = new DJo(json);
				if (jo.code != 1) {
					MainActivity.ShowToast(jo.msg);
				} else {
					RV.User.pkTimes = jo.json.getInt("pkTimes");
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					s = true;
				}
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 数组转为逗号分隔的字符串
	 */
	public static String powToS(int[] ary) {
		// Each element adds a leading comma and substring(1) drops the first one: {3,5,7} gives
		// ",3,5,7" and then "3,5,7".
		String s = "";
		for (int i = 0; i < ary.length; i++) {
			s += "," + ary[i];
		}
		return s.substring(1);
	}

}
