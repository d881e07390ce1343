/*
 * Wraps each in-game activity request to the server. Every method sends RV.token, plus any
 * arguments, through LBase.Send and wraps the reply in DJo. On code 1 it copies the returned
 * fields into the shared RV.User state. A null reply, a non-1 code or any exception yields the
 * method's failure value: false, null or -1. Only the non-1 code also shows the server's message
 * as a toast. Because every call reads RV.token and writes RV.User, these calls depend on
 * LBase.Login having filled both first.
 */
package game.logic;

import cedong.time.games.mbf2.MainActivity;

import game.data.DActivity;
import game.data.DGet;
import game.data.DJo;
import game.root.RV;

import java.util.HashMap;

import org.json.JSONObject;

public class LActive
{
	/**
	 * Refreshes the item list, itemMax and fp from fp.php, and returns true only once all three
	 * have been read.
	 */
	public static boolean fp()
	{
		try
		{
			JSONObject json = LBase.Send("fp.php", "token", RV.token);
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return false;
			}
			else
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				RV.User.itemMax = response.json.getInt("itemMax");
				RV.User.fp = response.json.getInt("fp");
				return true;
			}
		}
		catch (Exception e)
		{
		}
		// Reached on any exception, including a missing key in the reply; fields assigned before
		// the failing read keep their new values.
		return false;
	}
	
	/**
	 * Same flow as fp, but against dfp.php, and it refreshes only the items and the dfp counter.
	 */
	public static boolean dfp()
	{
		try
		{
			JSONObject json = LBase.Send("dfp.php", "token", RV.token);
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return false;
			}
			else
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				RV.User.dfp = response.json.getInt("dfp");
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Sends the exchange type as a decimal string, so type 3 becomes "3". On success it refreshes
	 * goods, gem, money and energy.
	 */
	public static boolean exchange(int type)
	{
		try
		{
			JSONObject json = LBase.Send("exchange.php", "token", RV.token, "type", type + "");
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				try
				{
					// A missing or malformed goodItems object is not fatal: the inner catch resets
					// goodItems to an empty map so that gem, money and energy are still read.
					RV.User.readGoodS(response.json.getJSONObject("goodItems"));
				}
				catch (Exception e)
				{
					RV.User.goodItems = new HashMap<>();
				}
				RV.User.gem = response.json.getInt("gem");
				RV.User.money = response.json.getInt("money");
				RV.User.energy = response.json.getInt("energy");
				return true;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Returns the granted rewards as a DGet, or null on any failure. Items and vipItemTimes are
	 * updated before the DGet is built, so they can change even when building it throws.
	 */
	public static DGet payDay()
	{
		try
		{
			JSONObject json = LBase.Send("pay_day.php", "token", RV.token);
			if (json == null)
			{
				return null;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				RV.User.vipItemTimes = response.json.getInt("vipItemTimes");
				return new DGet(response.json.getJSONArray("gitem"));
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Updates gem and both mCard values from a_month.php for the given type.
	 */
	public static boolean getMonth(int type)
	{
		try
		{
			JSONObject json = LBase.Send("a_month.php", "token", RV.token, "type", type + "");
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.gem = response.json.getInt("gem");
				RV.User.mCardL = response.json.getInt("mCardL");
				RV.User.mCardMinL = response.json.getInt("mCardMinL");
				return true;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Posts the chosen day and replaces RV.User.sign with a new array sized to the reply, so its
	 * length follows the server rather than the previous array.
	 */
	public static boolean sign(int day)
	{
		try
		{
			JSONObject json = LBase.Send("sign.php", "token", RV.token, "day", day + "");
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return false;
			}
			else
			{
				int length = response.json.getJSONArray("sign").length();
				RV.User.sign = new int[length];
				for (int i = 0; i < length; i++)
				{
					RV.User.sign[i] = response.json.getJSONArray("sign").getInt(i);
				}
				RV.User.readItems(response.json.getJSONArray("item"));
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Returns the server's index on success and -1 on any failure, so -1 is the value callers test
	 * for failure.
	 */
	public static int laba()
	{
		try
		{
			JSONObject json = LBase.Send("lb.php", "token", RV.token);
			if (json == null)
			{
				return -1;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.gem = response.json.getInt("gem");
				int index = response.json.getInt("index");
				// Only the first two entries of the laba array are read. A reply with fewer
				// entries makes getInt throw, and the method returns -1 after gem has already been
				// updated.
				RV.User.timesAction.laba = new int[2];
				for (int i = 0; i < 2; i++)
				{
					RV.User.timesAction.laba[i] = response.json.getJSONArray("laba").getInt(i);
				}
				RV.User.readItems(response.json.getJSONArray("item"));
				return index;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return -1;
	}
	
	/**
	 * Refreshes energy and the hi counter from a_tl.php.
	 */
	public static boolean tl()
	{
		try
		{
			JSONObject json = LBase.Send("a_tl.php", "token", RV.token);
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.energy = response.json.getInt("energy");
				RV.User.timesAction.hi = response.json.getInt("hi");
				return true;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	public static DGet seven()
	{
		try
		{
			JSONObject json = LBase.Send("a_seven.php", "token", RV.token);
			if (json == null)
			{
				return null;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				// The array is sized from the reply, while the loop below reads indices 0 through
				// 6 whatever that length is.
				RV.User.timesAction.seven = new int[response.json.getJSONArray("seven").length()];
				for (int i = 0; i < 7; i++)
				{
					RV.User.timesAction.seven[i] = response.json.getJSONArray("seven").getInt(i);
				}
				return new DGet(response.json.getJSONArray("get"));
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Refreshes gem and the openBank value; the server decides whether opening succeeds.
	 */
	public static boolean bankOpen()
	{
		try
		{
			JSONObject json = LBase.Send("a_bankopen.php", "token", RV.token);
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return false;
			}
			else
			{
				RV.User.gem = response.json.getInt("gem");
				RV.User.openBank = response.json.getInt("openBank");
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Sends the chosen id, then rebuilds jijing at the reply's length and updates gem.
	 */
	public static boolean bank(int id)
	{
		try
		{
			JSONObject json = LBase.Send("a_bank.php", "token", RV.token, "id", id + "");
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.gem = response.json.getInt("gem");
				RV.User.timesAction.jijing = new int[response.json.getJSONArray("jijing").length()];
				for (int i = 0; i < RV.User.timesAction.jijing.length; i++)
				{
					RV.User.timesAction.jijing[i] = response.json.getJSONArray("jijing").getInt(i);
				}
				return true;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**
	 * Submits the text m as the code parameter; Send URL-encodes it, so spaces or symbols are
	 * encoded before sending. Returns the rewards as a DGet.
	 */
	public static DGet code(String m)
	{
		try
		{
			JSONObject json = LBase.Send("code.php", "token", RV.token, "code", m);
			if (json == null)
			{
				return null;
			}
			DJo response = new DJo(json);
			if (response.code != 1)
			{
				MainActivity.ShowToast(response.msg);
				return null;
			}
			else
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				return new DGet(response.json.getJSONArray("get"));
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Sends id and index, then refreshes items and rebuilds RV.User.activity from the reply.
	 */
	public static boolean apay(int id, int index)
	{
		try
		{
			JSONObject json = LBase.Send("a_pay.php", "token", RV.token, "id", id + "",
					"index", index + "");
			if (json == null)
			{
				return false;
			}
			DJo response = new DJo(json);
			if (response.code == 1)
			{
				RV.User.readItems(response.json.getJSONArray("item"));
				// Clearing before the loop keeps entries from piling up across calls. If an entry
				// fails to parse, the list keeps only the entries added so far and false is
				// returned.
				RV.User.activity.clear();
				int len = response.json.getJSONArray("activity").length();
				for (int i = 0; i < len; i++)
				{
					RV.User.activity.add(new DActivity(response.json.getJSONArray("activity")
							.getJSONObject(i)));
				}
				return true;
			}
			else
			{
				MainActivity.ShowToast(response.msg);
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
