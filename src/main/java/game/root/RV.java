/*
 * Global static state shared by scenes and RT's background threads: input and mode flags, loaded
 * config lists, the current user, the asset file list and the shared RT runner. Nothing here is
 * synchronized. RT's daemon threads update User, time and save while scenes read them. Object
 * fields start null until assigned.
 */
package game.root;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IParticle;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DBattle;
import game.data.DDayTask;
import game.data.DEquipCof;
import game.data.DEvolve;
import game.data.DFileList;
import game.data.DGShop;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DLb;
import game.data.DLetter;
import game.data.DMFrame;
import game.data.DNotice;
import game.data.DOUser;
import game.data.DPK;
import game.data.DPShop;
import game.data.DPayGoods;
import game.data.DRank;
import game.data.DSMS;
import game.data.DSave;
import game.data.DServer;
import game.data.DServerCof;
import game.data.DSgin;
import game.data.DStory;
import game.data.DSuit;
import game.data.DTitle;
import game.data.DVip;
import game.logic.LTeach;
import game.story.PCanvs;

import java.util.HashMap;
import java.util.List;

public class RV {
	/**
	 * 强制不执行操作
	 */
	public static boolean NoTouch = false;
	public static boolean IsSD = false;
	/**
	 * MWin reads this to pick date rewards and the next scene, and clears it on leaving.
	 */
	public static boolean isDate = false;
	/**
	 * 是否使用SDK
	 */
	public static boolean UseSDK = true;
	/**
	 * 外部路径
	 */
	public static String SDPath = "";
	/**
	 * 是否修改了装备
	 */
	public static boolean updateDress = false;

	/**
	 * MainAcitivity对象
	 */
	public static MainActivity activity;
	public static int VersionCode = 10;
	/**
	 * Resources对象
	 */
	public static Resources res;
	/**
	 * 配置文件指定地址
	 */
	public static String ConfigUrl = "http://203.0.113.1/";
	public static String eNumber = "";
	public static String baseUrl = "";
	public static String SID;
	/**
	 * Maps asset paths for RF.loadBitmap.
	 */
	public static DFileList fileList;
	/**
	 * RF.updateTouch and MWin call into this, so it must be set before they run.
	 */
	public static RT rTask;
	/**
	 * 特效
	 */
	public static IParticle TouchParticle;
	/**
	 * 游戏用户信息
	 */
	public static DActor User;
	public static DOUser oUser;
	/**
	 * Passed to mission select after a win.
	 */
	public static int goChapIndex;
	public static  String token;

	/**
	 * Source bitmap for RF.makerMask and RT's overlay.
	 */
	public static Bitmap Mask;
	public static Bitmap Point;
	public static List<DLetter> letters;
	public static List<String> tvs;
	public static List<DRank> rankP,rankA,rankC;
	public static List<DDayTask> dayTasks;
	public static List<DNotice> notices;
	public static List<DPK> pks;
	public static List<DGShop> gShops;
	public static List<DPShop> pShops;
	public static List<DSgin> sign;
	public static List<DGet> seven;
	public static List<DSuit> suits;
	public static List<DLb> lbs;
	/**
	 * Indexed by User.vipLevel; tl gives the minutes per energy point in RT's regeneration.
	 */
	public static List<DVip> vips;
	
	public static boolean canNotDate = false;
	
	public static int[] noticeB;
	public static int[] missionB;
	public static int[] dateB;
	/**
	 * Seconds counter advanced by RT's timer and compared with User.energyTime.
	 */
	public static long time = 0;
	
	/**
	 * MWin advances teachIndex here and RT clears findPay and saves.
	 */
	public static DSave save;
	public static DServer selectServer;
	/**
	 * Maps a name to the image number used by RF.getFace; names absent from it use the 404 image.
	 */
	public static HashMap<String, Integer> face;
	public static HashMap<String, String> faceName;
	public static HashMap<Integer, String> playerName;
	public static DMFrame dateFrame;
	public static DMFrame Frame;
	public static boolean isFMission = false;
	public static boolean isRank = false;
	public static boolean isLevelUp = false;
	
	public static boolean isShowPay = false;
	/**
	 * isEXIT is set on the first back press so the exit message is sent once.
	 */
	public static boolean isPayOver = false,isPay = false,isEXIT = false;
	
	
	public static DBank bank;
	public static List<DEquipCof> equipCofs;
	public static List<DItemCof> itemCofs;

	public static String facePath;
	
	public static PCanvs StoryCanvas;
	public static List<DPayGoods> payGoods;
	public static DServerCof serverCof;
	public static DEvolve evolve;
	public static boolean letterLock;
	public static DStory Story;
	
	public static DTitle title;
	public static DActivityCof activityCof;
	public static DBattle Battle;
	public static boolean isFaceChange = false;
	
	public static DSMS SMS;
	/**
	 * Its update decides whether RF.updateTouch handles speed, back and input blocking.
	 */
	public static LTeach teach;
	
}
