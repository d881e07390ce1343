/*
 * Stores and restores local settings in the Android shared preferences file named save. Save
 * writes every field, and Load reads them back with defaults for absent keys. The noon and night
 * flags are keyed by the selected server's id, so both methods depend on RV.selectServer at the
 * time of the call. Load also creates oneID when none is stored, but keeps it only in memory until
 * Save runs.
 */
package game.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import game.root.RV;

import java.util.Date;

public class DSave {
	public int server_index;
	public String oneID;
	public int res_ver;
	public boolean night_tl;
	public boolean noon_tl;
	public boolean faceTouch;
	public int lotteryTime;
	public int teachIndex;
	public boolean findPay;
	
	public int music;
	public int sound;
	
	public DSave()
	{
		// -1 matches the default Load uses when these keys are absent.
		server_index = -1;
		res_ver = -1;
		oneID = "";
	}
	
	public void Save()
	{
		SharedPreferences sp = RV.activity.getSharedPreferences("save", 0); 
		SharedPreferences.Editor s = sp.edit();
		
		s.putInt("server_index", server_index);
		s.putString("oneID", oneID);
		s.putInt("res_ver", res_ver);
		if(RV.selectServer!= null)
		{
			// Keys carry the server id, so server 3 uses noon_tl_3. With no server selected,
			// neither flag is written.
			s.putBoolean("noon_tl_"+RV.selectServer.id, noon_tl);
			s.putBoolean("night_tl_"+RV.selectServer.id, night_tl);
		}
		s.putBoolean("faceTouch", faceTouch);
		s.putInt("lotteryTime", lotteryTime);
		s.putInt("teachIndex", teachIndex);
		s.putBoolean("findPay", findPay);
		
		s.putInt("music", music);
		s.putInt("sound", sound);

		// commit writes synchronously and returns a success flag, which is not checked here.
		s.commit();
	}
	
	public void Load()
	{
		SharedPreferences sp = RV.activity.getSharedPreferences("save",0 );
		
		server_index = sp.getInt("server_index", -1);
		// The literal null text marks an ID that was never saved and triggers the generation
		// below.
		oneID = sp.getString("oneID", "null");
		res_ver = sp.getInt("res_ver", -1);
		if(oneID.equals("null"))
		{
			TelephonyManager tm = (TelephonyManager)RV.activity.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
			{
				oneID = tm.getLine1Number();
			}
			// When the phone number is unavailable or empty, android_id followed by the current
			// epoch milliseconds is used, so abc at 1000 ms gives abc1000.
			if(oneID == null || oneID.length() <= 0)
			{
				oneID = Settings.System.getString(RV.activity.getContentResolver(), "android_id");
				oneID += (new Date()).getTime();
			}
			
			
		}
		
		// Read only while a server is selected; otherwise both flags keep their current values.
		if(RV.selectServer!= null)
		{
			night_tl = sp.getBoolean("night_tl_"+RV.selectServer.id, false);
			noon_tl = sp.getBoolean("noon_tl_"+RV.selectServer.id, false);
		}
		faceTouch = sp.getBoolean("faceTouch", false);
		lotteryTime = sp.getInt("lotteryTime", 0);
		teachIndex = sp.getInt("teachIndex", 0);
		findPay = sp.getBoolean("findPay", false);
		
		// Music and sound default to 1 when never saved.
		music = sp.getInt("music", 1);
		sound = sp.getInt("sound", 1);
	}
}
