/*
 * Holds the request helper that every server call goes through and the two calls that set up a
 * session. Send turns name/value pairs into a URL-encoded query string on RV.baseUrl and returns
 * the parsed JSON reply from IWeb. Login must run first: it picks the server, loads local data
 * files and parses the configuration tables from the reply into RV. Only after that does it store
 * RV.User and RV.token and call query. query refreshes the letter and tv lists, and returns false
 * without sending a request until both a user and a token exist.
 */
package game.logic;

import android.util.Log;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IRWFile;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DBattle;
import game.data.DDayTask;
import game.data.DEquipCof;
import game.data.DEvolve;
import game.data.DGShop;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DJo;
import game.data.DLb;
import game.data.DLetter;
import game.data.DMFrame;
import game.data.DNotice;
import game.data.DPShop;
import game.data.DPayGoods;
import game.data.DSMS;
import game.data.DServer;
import game.data.DSgin;
import game.data.DStory;
import game.data.DSuit;
import game.data.DTitle;
import game.data.DVip;
import game.root.RV;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBase
{
	/**
	 * Expects txt as alternating names and values: at least one pair, and an even count. An odd
	 * count indexes past the end, and an empty txt leaves an empty string whose substring(1)
	 * throws. Example: "token","ab","day","3" builds "?token=ab&day=3" appended to RV.baseUrl plus
	 * url. Only values are URL-encoded; names are sent as given.
	 */
	public static JSONObject Send(String url, String... txt)
	{
		String str = "";
		for (int i = 0; i < txt.length; i += 2)
		{
			str += "&" + txt[i] + "=" + URLEncoder.encode(txt[i + 1]);
		}
		// Drops the leading & added by the first pair, so the string can be prefixed with ?.
		str = str.substring(1);
		str = "?" + str;
		String u = RV.baseUrl + url + str;
		// the query string carries the token and key, so it is not logged
		if (IVal.DEBUG)
			Log.d("url", RV.baseUrl + url);
		return IWeb.getJsonObj(u);
	}
	
	/**
	 * Returns false without a request until Login has set both RV.User and RV.token. Otherwise it
	 * returns true once letters and tvs are rebuilt from the reply.
	 */
	public static boolean query()
	{
		if (RV.User == null || RV.token == null)
			return false;
		try
		{
			JSONObject json = Send("query.php", "token", RV.token);
			if (json == null)
				return false;
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return false;
			}
			else
			{
				// Lists are created on first use and afterwards cleared rather than replaced, so
				// any code holding the same list object sees the refreshed contents.
				if (RV.letters == null)
					RV.letters = new ArrayList<DLetter>();
				RV.letters.clear();
				JSONArray jsl = response.json.getJSONArray("msg");
				for (int i = 0; i < jsl.length(); i++)
				{
					RV.letters.add(new DLetter(jsl.getJSONObject(i)));
				}
				if (RV.tvs == null)
					RV.tvs = new ArrayList<String>();
				RV.tvs.clear();
				jsl = response.json.getJSONArray("tv");
				for (int i = 0; i < jsl.length(); i++)
				{
					RV.tvs.add(jsl.getString(i));
				}
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Returns an empty DJo when no reply arrives, and a DJo with code -100 when a local data file
	 * cannot be read. Otherwise it returns the server's reply wrapped in DJo.
	 */
	public static DJo Login(DServer server)
	{
		// The server choice is recorded before the request, so it stays set even if login fails.
		RV.selectServer = server;
		RV.SID = server.id + "";
		JSONObject json = Send("login.php", "sid", RV.SID, "key", RV.save.oneID);
		if (json == null)
			return new DJo();
		try
		{
			// Loads the frame, SMS, story, battle and date tables from local files named in
			// RV.fileList. This runs after the reply arrives but before the reply is parsed.
			RV.Frame = new DMFrame(new IRWFile(RV.fileList.get("data/MFrame.mbf")));
			RV.SMS = new DSMS(new IRWFile(RV.fileList.get("data/MSms.mbf")));
			RV.Story = new DStory(new IRWFile(RV.fileList.get("data/MStory.bin")));
			RV.Battle = new DBattle(new IRWFile(RV.fileList.get("data/MBattle.mbf")));
			RV.dateFrame = new DMFrame(new IRWFile(RV.fileList.get("data/MDate.mbf")));
		}
		catch (IOException e)
		{
			DJo j = new DJo();
			j.code = -100;
			j.msg = "游戏数据解析失败";
			return j;
		}
		// The parsing below reads the reply's keys directly. A missing key raises JSONException,
		// which is caught so the DJo is still returned for the caller to check its code.
		DJo response = new DJo(json);
		try
		{
			// Each config collection is replaced with a fresh instance before filling, so a
			// repeated login does not append to the previous tables.
			RV.payGoods = new ArrayList<DPayGoods>();
			RV.vips = new ArrayList<DVip>();
			RV.itemCofs = new ArrayList<DItemCof>();
			RV.equipCofs = new ArrayList<DEquipCof>();
			RV.suits = new ArrayList<DSuit>();
			RV.face = new HashMap<String, Integer>();
			RV.gShops = new ArrayList<DGShop>();
			RV.pShops = new ArrayList<DPShop>();
			RV.notices = new ArrayList<DNotice>();
			RV.sign = new ArrayList<DSgin>();
			RV.lbs = new ArrayList<DLb>();
			RV.dayTasks = new ArrayList<DDayTask>();
			RV.seven = new ArrayList<DGet>();
			RV.bank = new DBank(response.json.getJSONArray("bank"));
			RV.title = new DTitle(response.json.getJSONArray("title"));
			RV.activityCof = new DActivityCof(response.json.getJSONArray("activity"));
			{
				JSONArray jsonseven = response.json.getJSONArray("seven");
				for (int i = 0; i < jsonseven.length(); i++)
				{
					RV.seven.add(new DGet(jsonseven.getJSONArray(i)));
				}
				JSONArray jsontask = response.json.getJSONArray("task");
				for (int i = 0; i < jsontask.length(); i++)
				{
					RV.dayTasks.add(new DDayTask(jsontask.getJSONObject(i)));
				}
				JSONArray jsonlb = response.json.getJSONArray("lb");
				for (int i = 0; i < jsonlb.length(); i++)
				{
					RV.lbs.add(new DLb(jsonlb.getJSONObject(i)));
				}
				JSONArray jsonSign = response.json.getJSONArray("sgin");
				for (int i = 0; i < jsonSign.length(); i++)
				{
					RV.sign.add(new DSgin(jsonSign.getJSONObject(i)));
				}
				JSONArray jsonNotice = response.json.getJSONArray("notice");
				for (int i = 0; i < jsonNotice.length(); i++)
				{
					RV.notices.add(new DNotice(jsonNotice.getJSONObject(i)));
				}
				// Copies the face object key by key into a String-to-Integer map.
				Iterator<String> keys = response.json.getJSONObject("face").keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					int val = response.json.getJSONObject("face").getInt(key);
					RV.face.put(key, val);
				}
				RV.evolve = new DEvolve(response.json.getJSONArray("evolve"));
				JSONArray jitem = response.json.getJSONArray("item");
				for (int i = 0; i < jitem.length(); i++)
				{
					RV.itemCofs.add(new DItemCof(jitem.getJSONObject(i)));
				}
				JSONArray jequip = response.json.getJSONArray("equip");
				for (int i = 0; i < jequip.length(); i++)
				{
					RV.equipCofs.add(new DEquipCof(jequip.getJSONObject(i)));
				}
				JSONArray jpay = response.json.getJSONArray("goods");
				for (int i = 0; i < jpay.length(); i++)
				{
					RV.payGoods.add(new DPayGoods(jpay.getJSONObject(i)));
				}
				JSONArray jvip = response.json.getJSONArray("vips");
				for (int i = 0; i < jvip.length(); i++)
				{
					RV.vips.add(new DVip(jvip.getJSONObject(i)));
				}
				JSONArray jsuit = response.json.getJSONArray("suit");
				for (int i = 0; i < jsuit.length(); i++)
				{
					RV.suits.add(new DSuit(jsuit.getJSONObject(i)));
				}
				JSONArray jgshop = response.json.getJSONArray("gshop");
				for (int i = 0; i < jgshop.length(); i++)
				{
					RV.gShops.add(new DGShop(jgshop.getJSONObject(i)));
				}
				JSONArray jpshop = response.json.getJSONArray("pshop");
				for (int i = 0; i < jpshop.length(); i++)
				{
					RV.pShops.add(new DPShop(jpshop.getJSONObject(i)));
				}
				JSONArray jamis = response.json.getJSONArray("minfo");
				// minfo, datefo and noticefo are copied into plain int arrays, each sized to its
				// reply array.
				RV.missionB = new int[jamis.length()];
				for (int i = 0; i < RV.missionB.length; i++)
				{
					RV.missionB[i] = jamis.getInt(i);
				}
				JSONArray jadas = response.json.getJSONArray("datefo");
				RV.dateB = new int[jadas.length()];
				for (int i = 0; i < RV.dateB.length; i++)
				{
					RV.dateB[i] = jadas.getInt(i);
				}
				JSONArray jnots = response.json.getJSONArray("noticefo");
				RV.noticeB = new int[jnots.length()];
				for (int i = 0; i < RV.noticeB.length; i++)
				{
					RV.noticeB[i] = jnots.getInt(i);
				}
			}
			// User and token are assigned last, and query runs after them, because query returns
			// false without a request while either is null.
			RV.User = new DActor(response.json.getJSONObject("actor"));
			RV.token = response.json.getString("token");
			LBase.query();
		}
		catch (JSONException e)
		{
			// Tables filled before the failing key stay in RV, while RV.User and RV.token keep
			// their earlier values. The response is returned regardless.
			e.printStackTrace();
		}
		return response;
	}
}
