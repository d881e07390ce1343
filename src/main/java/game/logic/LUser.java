/*
 * Wraps each game server request: every method posts named string parameters through LBase.Send
 * and wraps a non-null reply in DJo. When the reply's code is 1, it copies the reply's fields into
 * the static User state (or, for ranks, into the RV lists); any other code shows the reply's msg
 * as a toast. Registered sends SID and save.oneID, and every other method sends the token from RV.
 * A null reply yields false or null with no toast. Every method except Registered catches parse
 * exceptions, so a missing key stops the copying midway and can leave User partly updated.
 */
package game.logic;

import static game.root.RV.*;

import cedong.time.games.mbf2.MainActivity;

import game.data.DActivity;
import game.data.DGet;
import game.data.DJo;
import game.data.DRank;
import game.data.DTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LUser {
	
	/**
	 * A null reply becomes an empty DJo, so callers always get a non-null object to test, and no
	 * toast is shown here either way.
	 */
	static public DJo Registered(String name, int face, String other){
		JSONObject myjson = LBase.Send("registered.php", "sid", SID,
				"key", save.oneID,
				"name", name,
				"face", ""+face,
				"other", other
				);
		return myjson == null ? new DJo() : new DJo(myjson);
	}
	static public DGet MissionComplete(int cid, int mid, int type, int score){
		// Score is capped at 3 before sending, so 5 is sent as 3; values of 3 or less, including
		// negatives, pass unchanged.
		if(score > 3) score = 3;
		JSONObject myjson = LBase.Send("mission.php", "token", token,
				"cid", ""+cid,
				"mid", ""+mid,
				"type", ""+type,
				"score", ""+score
				);
		if(myjson != null){
			DJo json = new DJo(myjson);
			if(json.code == 1){
				DGet get = null;
				try {
					// Player totals are overwritten with the server's absolute values rather than
					// incremented locally.
					User.expNow = json.json.getInt("expNow");
					User.money = json.json.getInt("money");
					User.energy = json.json.getInt("energy");
					// get is built after the three totals, so a missing expNow, money or energy
					// key returns null even though the code was 1.
					get = new DGet(json.json.getJSONArray("gItem"));
					
					User.readItems(json.json.getJSONArray("item"));
					User.readMission(json.json);
					User.readDayTask(json.json.getJSONObject("dayTask"));
					User.readTitle(json.json.getJSONArray("titleBag"));
					
				} catch (JSONException e) {
				}
				// a partly read reply still hands back the rewards already parsed
				return get;
			}else{
				MainActivity.ShowToast(json.msg);
			}
		}
		// Reached on a null reply or a non-1 code, so the caller gets the same null as for an
		// early parse failure.
		return null;
	}
	static public boolean levelUp(){
		JSONObject myjson = LBase.Send("levelup.php", "token", token);
		if(myjson != null){
			DJo json = new DJo(myjson);
			if(json.code == 1){
				try {
					User.expNow = json.json.getInt("exp");
					User.expMax = json.json.getInt("expMax");
					User.level = json.json.getInt("level");
					User.energyMax = json.json.getInt("energyMax");
					// The reply's pow array is copied entry by entry into the existing User.pow,
					// so slots past the reply's length keep their old values. The reply must not
					// hold more entries than User.pow has room for.
					int len = json.json.getJSONArray("pow").length();
					for (int i = 0; i < len; i++) {
						User.pow[i] = json.json.getJSONArray("pow").getInt(i);
					}
					User.ability = json.json.getInt("ability");
					return true;
				} catch (JSONException e) {
					// A parse failure after a code of 1 still reports success, with only the
					// fields read before the failing key updated.
					return true;
				}
			}else{
				MainActivity.ShowToast(json.msg);
			}
		}
		return false;
	}
	static public boolean findPay(){
		try {
			JSONObject myjson = LBase.Send("pay.php", "token", token);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					User.vipLevel = json.json.getInt("vipLevel");
					User.fp = json.json.getInt("fp");
					// Keys are read exactly as the server spells them, mCrad and mCradMin here but
					// mCardL and mCardMinL below, so they must match the reply and not be aligned
					// with each other.
					User.mCard = json.json.getInt("mCrad");
					User.mCardMin = json.json.getInt("mCradMin");
					User.gem = json.json.getInt("gem");
					User.cost = json.json.getInt("cost");
					// The loop runs to User.goodf's own length, not the reply's, so a shorter
					// goodf array in the reply throws and findPay returns false with the earlier
					// fields already set.
					for (int i = 0; i < User.goodf.length; i++) {
						User.goodf[i] = json.json.getJSONArray("goodf").getInt(i);
					}
					User.vipItemTimes = json.json.getInt("vipItemTimes");
					User.mCardL = json.json.getInt("mCardL");
					User.mCardMinL = json.json.getInt("mCardMinL");
					User.dfp = json.json.getInt("dfp");
					
					
					// The list is cleared before it is refilled, so a failure partway through
					// leaves only the activities read so far.
					User.activity.clear();
					int len = json.json.getJSONArray("activity").length();
					for (int i = 0; i < len; i++) {
						 User.activity.add(new DActivity(json.json.getJSONArray("activity").getJSONObject(i)));
					}
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	static public boolean equip(String one, String oneR, int isDel){
		try {
			JSONObject myjson = LBase.Send("equip.php", "token", token,
					"one", one,
					"oner", oneR,
					"del", ""+isDel
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					User.readItems(json.json.getJSONArray("item"));
					try {
						User.readEquip(json.json.getJSONObject("equip"));
					} catch (Exception e) {
						// A missing or unreadable equip object resets User.equip to an empty map
						// instead of keeping the old one, and the stats after it are still read.
						User.equip = new HashMap<>();
					}
					User.readPowAdd(json.json.getJSONArray("powAdd"));
					User.readPowPercent(json.json.getJSONArray("powPercent"));
					User.ability = json.json.getInt("ability");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			// a reply that fails to parse still counts as done
			return true;
		}
		return false;
	}
	static public boolean equipQh(String one, String ones){
		try {
			JSONObject myjson = LBase.Send("equip_qh.php", "token", token,
					"one", one,
					"ones", ones
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.money = json.json.getInt("money");
					User.readItems(json.json.getJSONArray("item"));
					try {
						// Unlike equip, a failed equip read here leaves User.equip as it was and
						// carries on with the stats.
						User.readEquip(json.json.getJSONObject("equip"));
					} catch (Exception e) {
						
					}
					User.readPowAdd(json.json.getJSONArray("powAdd"));
					User.readPowPercent(json.json.getJSONArray("powPercent"));
					User.ability = json.json.getInt("ability");
					// dayTask is read last, so if it is missing the method returns false even
					// though every other field was already applied.
					User.readDayTask(json.json.getJSONObject("dayTask"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	static public boolean equipjj(String one){
		try {
			JSONObject myjson = LBase.Send("equip_jj.php", "token", token,
					"one", one
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.money = json.json.getInt("money");
					User.readItems(json.json.getJSONArray("item"));
					try {
						// Same handling as equipQh: an unreadable equip object is skipped and the
						// stats are still read.
						User.readEquip(json.json.getJSONObject("equip"));
					} catch (Exception e) {
						
					}
					User.readPowAdd(json.json.getJSONArray("powAdd"));
					User.readPowPercent(json.json.getJSONArray("powPercent"));
					User.ability = json.json.getInt("ability");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * On success it returns a two-slot array: slot 0 holds gmoney as an Integer and slot 1 holds
	 * the DGet of gained items. A null reply, a non-1 code or any parse failure returns null
	 * instead.
	 */
	static public Object[] equipfj(String ones){
		Object[] obj = new Object[2];
		try {
			JSONObject myjson = LBase.Send("equip_fj.php", "token", token,
					"ones", ones
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.money = json.json.getInt("money");
					User.readItems(json.json.getJSONArray("item"));
					obj[0] = json.json.getInt("gmoney");
					obj[1] = new DGet(json.json.getJSONArray("gitem"));
				}else{
					MainActivity.ShowToast(json.msg);
					return null;
				}
			}else return null;
		} catch (Exception e) {
			return null;
		}
		return obj;
	}
	static public boolean useItem(int id, int num){
		// A zero or negative count is sent as 1, so -2 becomes 1.
		if(num <= 0) num = 1;
		try {
			JSONObject myjson = LBase.Send("item.php", "token", token,
					"id", ""+id,
					"num", ""+num
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.money = json.json.getInt("money");
					User.energy = json.json.getInt("energy");
					User.gem = json.json.getInt("gem");
					// The success message comes from the reply's own msg key. It is shown only
					// after items and titles are refreshed, so a failure in those reads suppresses
					// the toast and returns false.
					String msg = json.json.getString("msg");
					
					User.readItems(json.json.getJSONArray("item"));
					User.readTitle(json.json.getJSONArray("titleBag"));
					MainActivity.ShowToast(msg);
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	static public boolean itemClear(){
		try {
			JSONObject myjson = LBase.Send("item_clear.php", "token", token);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					User.readItems(json.json.getJSONArray("item"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean study(int type){
		try {
			JSONObject myjson = LBase.Send("study.php", "token", token, "type", ""+type);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					// study is replaced by a new two-element array taken from the first two
					// entries of the reply's study array. Fewer than two entries throws, and the
					// method returns false.
					User.study = new int[]{
							json.json.getJSONArray("study").getInt(0),
							json.json.getJSONArray("study").getInt(1),
					};
					User.doStudy = json.json.getInt("doStudy");
					User.expNow = json.json.getInt("expNow");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean studyAdd(){
		try {
			JSONObject myjson = LBase.Send("study_add.php", "token", token);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					User.gem = json.json.getInt("gem");
					// As in study, the array is rebuilt from the reply's first two entries, and
					// here gem is already updated before that step.
					User.study = new int[]{
							json.json.getJSONArray("study").getInt(0),
							json.json.getJSONArray("study").getInt(1),
					};
					User.studyTimes = json.json.getInt("studyTimes");
					
					User.readDayTask(json.json.getJSONObject("dayTask"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean goDate(){
		try {
			JSONObject myjson = LBase.Send("go_date.php", "token", token);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					// Only the date counter is refreshed; nothing else in User changes here.
					User.dateTimes = json.json.getInt("dateTimes");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public DGet dateComplete(int cid, int mid, int score){
		// The same cap as MissionComplete applies: any score above 3 is sent as 3.
		if(score > 3) score = 3;
		JSONObject myjson = LBase.Send("date.php", "token", token,
				"cid", ""+cid,
				"mid", ""+mid,
				"score", ""+score
				);
		if(myjson != null){
			DJo json = new DJo(myjson);
			if(json.code == 1){
				DGet get = null;
				try {
					User.expNow = json.json.getInt("expNow");
					User.goodwill = json.json.getInt("goodwill");
					User.readDate(json.json.getJSONArray("dateData"));
					// get is built after goodwill and dateData, so a failure in those earlier
					// reads returns null despite a code of 1.
					get = new DGet(json.json.getJSONArray("gItem"));
					
					User.readItems(json.json.getJSONArray("item"));
					User.readDayTask(json.json.getJSONObject("dayTask"));
					
				} catch (JSONException e) {
				}
				return get;
			}else{
				MainActivity.ShowToast(json.msg);
			}
		}
		return null;
	}
	static public boolean notice(int type, int id){
		try {
			JSONObject myjson = LBase.Send("notice.php", "token", token,
					"type", ""+type,
					"id", ""+id
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					User.money = json.json.getInt("money");
					User.readTaskList(json.json.getJSONArray("taskList"));
					// The task array's length is read before User.task is cleared, so a missing
					// task key leaves the old tasks in place. Once the list is cleared, it is
					// rebuilt from the reply.
					int len = json.json.getJSONArray("task").length();
					User.task.clear();
					for (int i = 0; i < len; i++) {
						 User.task.add(new DTask(json.json.getJSONArray("task").getJSONObject(i)));
					}
					User.readDayTask(json.json.getJSONObject("dayTask"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean updateNotice(int type){
		try {
			JSONObject myjson = LBase.Send("notice_update.php", "token", token,
					"type", ""+type
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					// The refresh counter, gem and task list are all taken from the reply, so any
					// local count is replaced.
					User.taskUpdate = json.json.getInt("taskUpdate");
					User.gem = json.json.getInt("gem");
					User.readTaskList(json.json.getJSONArray("taskList"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean readLetter(int id){
		try {
			JSONObject myjson = LBase.Send("letter.php", "token", token,
					"id", ""+id
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					// Only the item list is refreshed from this reply.
					User.readItems(json.json.getJSONArray("item"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean readRank(int type){
		try {
			JSONObject myjson = LBase.Send("rank.php", "token", token,
					"type", ""+type
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					// The whole list is parsed before it is assigned, so a failure leaves the
					// previously stored ranking untouched.
					List<DRank> rank = new ArrayList<DRank>();
					JSONArray jos = json.json.getJSONArray("rank");
					for (int i = 0; i < jos.length(); i++) {
						rank.add(new DRank(jos.getJSONObject(i), type));
					}
					// type picks the RV list that receives the result: 1 goes to rankC, 2 to rankA
					// and 3 to rankP. Any other type still returns true but stores nothing.
					if(type == 1){
						rankC = rank;
					}else if(type == 2){
						rankA = rank;
					}else if(type == 3){
						rankP = rank;
					}
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean taskOver(int id){
		try {
			JSONObject myjson = LBase.Send("task_over.php", "token", token,
					"id", ""+id
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.expNow = json.json.getInt("expNow");
					// dayTaskAdd and expNow are set before dayTask is read, so a missing dayTask
					// leaves them updated but returns false.
					User.dayTaskAdd = json.json.getInt("dayTaskAdd");
					
					User.readDayTask(json.json.getJSONObject("dayTask"));
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public DGet taskAdd(int id){
		try {
			// Posts to task_all.php. On success it refreshes items and dayTaskMark, then returns
			// the DGet built from the reply's get array; any failure returns null.
			JSONObject myjson = LBase.Send("task_all.php", "token", token, "id", ""+id);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.readItems(json.json.getJSONArray("item"));
					User.readDayTaskMark(json.json.getJSONArray("dayTaskMark"));
					
					return new DGet(json.json.getJSONArray("get"));
					
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return null;
	}
	
	static public boolean cName(String name){
		try {
			JSONObject myjson = LBase.Send("c_name.php", "token", token,
					"name", name
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					// The stored name is the one the server returns, not the argument that was
					// sent.
					User.name = json.json.getString("name");
					User.gem = json.json.getInt("gem");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean cFace(){
		try {
			// No face value is sent; the new face comes only from the reply.
			JSONObject myjson = LBase.Send("c_face.php", "token", token);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					
					User.face = json.json.getInt("face");
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public boolean cTitle(int id){
		try {
			JSONObject myjson = LBase.Send("title.php", "token", token,
					"id", ""+id
					);
			if(myjson != null){
				DJo json = new DJo(myjson);
				if(json.code == 1){
					// Changing the title recomputes the stat bonuses and ability from the reply,
					// as equip does.
					User.title = json.json.getInt("title");
					User.readPowAdd(json.json.getJSONArray("powAdd"));
					User.readPowPercent(json.json.getJSONArray("powPercent"));
					User.ability = json.json.getInt("ability");
					
					return true;
				}else{
					MainActivity.ShowToast(json.msg);
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	static public DGet missionRew(int cid){
		JSONObject myjson = LBase.Send("mission_rew.php", "token", token, "cid", ""+cid);
		if(myjson != null){
			DJo json = new DJo(myjson);
			if(json.code == 1){
				DGet get = null;
				try {
					// As in MissionComplete, the rewards are parsed first, so a failure in the
					// item or mission refresh still returns them.
					get = new DGet(json.json.getJSONArray("get"));
					User.readItems(json.json.getJSONArray("item"));
					User.readMission(json.json);
					
				} catch (JSONException e) {
				}
				return get;
			}else{
				MainActivity.ShowToast(json.msg);
			}
		}
		return null;
	}
	
}
