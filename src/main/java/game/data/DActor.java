/*
 * Builds a player's full state from one JSON object: resources, level, stat arrays, equipment,
 * items, tasks, dates, study, sign-in, daily tasks, cards, activities, VIP data and titles. The
 * constructor reads keys in a fixed order inside one try block, so the first missing required key
 * aborts the rest and later fields keep their defaults. A few keys have their own try and fall
 * back to empty maps or fixed-size arrays. The read helpers each replace one field and swallow
 * their own errors. The stat getters combine pow, powAdd and powPercent through madeEndPow, and
 * the find methods are linear lookups by id.
 */
package game.data;

import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DActor {
	public int uid;
	public String name;
	public int sid;
	public int money,gem,goodwill,energy,energyMax,energyTime,ability;
	public int level,expNow,expMax;
	/**
	 * These are parallel per-stat arrays. The getters index them 0 to 7 in the order hp, addHp,
	 * wAtk, fAtk, wDef, fDef, speed, luck, so all three need at least eight entries.
	 */
	public int[] pow,powAdd,powPercent;
	public int face;
	public Map<String,DEquip> equip;
	public List<DItem> item;
	public int itemMax,title;
	public List<DTask> task;
	public List<DTaskItem> dateData;
	public int dateTimes;
	public int[] study;
	public int doStudy,studyTimes;
	public List<DTaskItem> taskList;
	public int taskUpdate;
	/**
	 * Filled from the JSON key spelled "sgin". An empty array is replaced by 31 zeros.
	 */
	public int[] sign;
	public int pkTimes;
	public Map<String,Integer> dayTask;
	public int dayTaskAdd;
	/**
	 * Always three entries, whether set by readDayTaskMark or by the constructor's fallback.
	 */
	public int[] dayTaskMark;
	public int openBank;
	public Map<String,Integer> goodItems;
	public TimeAction timesAction;
	/**
	 * Fixed at two entries, filled from the start of the "moneyCard" array. A shorter array leaves
	 * the remaining entries at zero.
	 */
	public int[] moneyCard;
	public int gemCard,mCard,mCardMin,mCardL,mCardMinL;
	public List<DActivity> activity;
	public int vipLevel,vipItemTimes;
	public int cost,outtime;
	public int fp,dfp;
	public int[] goodf;
	public int [] titleBag;
	public int[] vipShop;
	public DActor(){
		
	}
	public DActor(JSONObject obj){
	
		try {
			// The lists are created before any key is read, so the item, task and activity loops
			// can add to them. If a later key is missing, the lists stay partly filled.
			this.item=new ArrayList<DItem>();
			this.task=new ArrayList<DTask>();
			this.activity=new ArrayList<DActivity>();
			this.uid=obj.getInt("uid");
			
			this.name=obj.getString("name");
			this.sid=obj.getInt("sid");
			this.money=obj.getInt("money");
			this.gem=obj.getInt("gem");
			this.goodwill=obj.getInt("goodwill");
			this.energy=obj.getInt("energy");
			this.energyMax=obj.getInt("energyMax");
			// energyTime is optional. A missing key leaves it at 0 instead of aborting the
			// constructor.
			try {
				this.energyTime=obj.getInt("energyTime");
			} catch (Exception e2) {
			}
			this.ability=obj.getInt("ability");
			this.level=obj.getInt("level");
			this.expNow=obj.getInt("expNow");
			this.expMax=obj.getInt("expMax");
			this.pow=new int[obj.getJSONArray("pow").length()];
			for(int i=0;i<this.pow.length;i++){
				this.pow[i]=obj.getJSONArray("pow").getInt(i);
			}
			this.readPowAdd(obj.getJSONArray("powAdd"));
			this.readPowPercent(obj.getJSONArray("powPercent"));
			this.face=obj.getInt("face");
			// readEquip swallows its own errors, so this fallback runs only when "equip" is absent
			// or is not an object.
			try {
				this.readEquip(obj.getJSONObject("equip"));
			} catch (Exception e) {
				this.equip=new HashMap<>();
			}
			this.readItems(obj.getJSONArray("item"));
			this.itemMax=obj.getInt("itemMax");
			this.title=obj.getInt("title");
			// readMission updates shared chapter and stage data in RV.Frame and flags in RV, not
			// fields of this actor. Its JSONException propagates to the outer catch and ends the
			// constructor.
			readMission(obj);
			this.readDate(obj.getJSONArray("dateData"));
			this.dateTimes=obj.getInt("dateTimes");
			// Takes exactly the first two study entries. Fewer than two throws and aborts the rest
			// of the constructor.
			this.study=new int[]{obj.getJSONArray("study").getInt(0),obj.getJSONArray("study").getInt(1)};
			this.doStudy=obj.getInt("doStudy");
			this.studyTimes=obj.getInt("studyTimes");
			int len=obj.getJSONArray("task").length();
			for(int i=0;i<len;i++){
				this.task.add(new DTask(obj.getJSONArray("task").getJSONObject(i)));
			}
			this.taskUpdate=obj.getInt("taskUpdate");
			this.readTaskList(obj.getJSONArray("taskList"));
			 // The sign-in array is read from the key spelled "sgin".
			 len=obj.getJSONArray("sgin").length();
			this.sign=new int[len];
			 for(int i=0;i<len;i++){
				this.sign[i]=obj.getJSONArray("sgin").getInt(i);
			 }
			 if(this.sign.length<=0){
				 this.sign=new int[31];
			 }
			this.pkTimes=obj.getInt("pkTimes");
			try {
				// readDayTask catches its own errors, so this fallback covers only a missing or
				// non-object "dayTask".
				this.readDayTask(obj.getJSONObject("dayTask"));
			} catch (Exception e) {
				this.dayTask=new HashMap<String, Integer>();
			}
			this.dayTaskAdd=obj.getInt("dayTaskAdd");
			try {
				this.readDayTaskMark(obj.getJSONArray("dayTaskMark"));
			} catch (Exception e) {
				this.dayTaskMark=new int[3];
			}
			this.openBank=obj.getInt("openBank");
			try {
				// A missing or non-object "timesAction" leaves timesAction null. Errors inside the
				// object are handled by TimeAction itself.
				this.timesAction=new TimeAction(obj.getJSONObject("timesAction"));
			} catch (Exception e) {
			}
			this.moneyCard=new int[2];
			JSONArray m=obj.getJSONArray("moneyCard");
			for(int i=0;i<m.length();i++){
				this.moneyCard[i]=m.getInt(i);
			}
			 this.gemCard=obj.getInt("gemCard");
			 this.mCard=obj.getInt("mCard");
			 this.mCardMin=obj.getInt("mCardMin");
			 this.mCardL=obj.getInt("mCardL");
			 this.mCardMinL=obj.getInt("mCardMinL");
			 len=obj.getJSONArray("activity").length();
			for(int i=0;i<len;i++){
				this.activity.add(new DActivity(obj.getJSONArray("activity").getJSONObject(i)));
			}
			this.vipLevel=obj.getInt("vipLevel"); 
			this.vipItemTimes=obj.getInt("vipItemTimes"); 
			this.cost=obj.getInt("cost");
			this.outtime=obj.getInt("outtime");
			this.fp=obj.getInt("fp");
			this.dfp=obj.getInt("dfp");
			this.goodf=new int[obj.getJSONArray("goodf").length()];
			for(int i=0;i<this.goodf.length;i++){
				this.goodf[i]=obj.getJSONArray("goodf").getInt(i);
			}
			// The fallback empty map keeps getGT usable when "goodItems" is absent.
			try {
				this.readGoodS(obj.getJSONObject("goodItems"));
			} catch (Exception e) {
			this.goodItems=new HashMap<String, Integer>();
			}
			this.readTitle(obj.getJSONArray("titleBag"));
			this.readVipShop(obj.getJSONArray("vipShop"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Rebuilds the map from every key of the object. A non-integer value stops the copy but keeps
	 * the entries read so far.
	 */
	public void readDayTask(JSONObject js){
		this.dayTask=new HashMap<String, Integer>();
		try {
			Iterator<String> it=js.keys();
			while(it.hasNext()){
				String key=it.next();
				int num=js.getInt(key);
				this.dayTask.put(key, num);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Allocates the full length first, so a bad element leaves zeros from that index to the end.
	 */
	public void readVipShop(JSONArray j){
		try {
			this.vipShop=new int[j.length()];
			for(int i=0;i<this.vipShop.length;i++){
				this.vipShop[i]=j.getInt(i);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * As with vipShop, the array keeps the JSON length even when an element fails to read.
	 */
	public void readTitle(JSONArray j){
		try {
			this.titleBag=new int[j.length()];
			for(int i=0;i<this.titleBag.length;i++){
				this.titleBag[i]=j.getInt(i);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Always allocates three entries and copies the first three. A shorter array throws and leaves
	 * the remaining entries at zero.
	 */
	public void readDayTaskMark(JSONArray j){
		try {
			this.dayTaskMark=new int[3];
			for(int i=0;i<this.dayTaskMark.length;i++){
				this.dayTaskMark[i]=j.getInt(i);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns the count stored under key a in goodItems, or 0 when the key is absent.
	 */
	public int getGT(String a){
		Integer intG=this.goodItems.get(a);
		if(intG!=null){
			return intG.intValue();
		}
		return 0;
	}
	/**
	 * Each element is parsed with DTaskItem's JSON constructor. An error stops the loop but keeps
	 * the items added so far.
	 */
	public void readDate(JSONArray j){
		this.dateData=new ArrayList<DTaskItem>();
		try {
			for(int i=0;i<j.length();i++){
				this.dateData.add(new DTaskItem(j.getJSONObject(i)));
				
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Unlike readDate, each entry is filled through readTask on an empty DTaskItem.
	 */
	public void readTaskList(JSONArray j){
		this.taskList=new ArrayList<DTaskItem>();
		try {
			for(int i=0;i<j.length();i++){
				DTaskItem dti=new DTaskItem();
				dti.readTask(j.getJSONObject(i));
				this.taskList.add(dti);
			}
		} catch (Exception e) {
		}
	}
	public void readGoodS(JSONObject j){
		this.goodItems=new HashMap<String, Integer>();
		try {
			Iterator<String> it=j.keys();
			while(it.hasNext()){
				String key=it.next();
			int a=j.getInt(key);
			this.goodItems.put(key,a);				
			}
		} catch (Exception e) {
		}
		
	}
	public void readPowAdd(JSONArray j){
		try {
			this.powAdd=new int[j.length()];
			for(int i=0;i<this.powAdd.length;i++){
				this.powAdd[i]=j.getInt(i);
			}
		} catch (Exception e){
			}
	}
	public void readPowPercent(JSONArray j){
		try {
			this.powPercent=new int[j.length()];
			for(int i=0;i<this.powPercent.length;i++){
				this.powPercent[i]=j.getInt(i);
			}
		} catch (Exception e){
			}
	}
	public void readEquip(JSONObject j){
		this.equip=new HashMap<String, DEquip>();
		try {
			Iterator<String> it=j.keys();
			while(it.hasNext()){
				String key=it.next();
				JSONObject equipObj=j.getJSONObject(key);					
				this.equip.put(key, new DEquip(equipObj));
				
			}
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Clears and refills the existing list in place. Because clear runs inside the try, a null
	 * list just makes this a no-op.
	 */
	public void readItems(JSONArray j){
		try {
			this.item.clear();
			int len=j.length();
			for(int i=0;i<len;i++){
				this.item.add(new DItem(j.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Each stat getter reads one fixed index of the stat arrays through madeEndPow.
	 */
	public int getHp(){
		return this.madeEndPow(0);
	}
	public int getAddHp(){
		return this.madeEndPow(1);
	}
	public int getWAtk(){
		return this.madeEndPow(2);
	}
	public int getFAtk(){
		return this.madeEndPow(3);
	}
	public int getWDef(){
		return this.madeEndPow(4);
	}
	public int getFDef(){
		return this.madeEndPow(5);
	}
	public int getSpeed(){
		return this.madeEndPow(6);
	}
	public int getLuck(){
		return this.madeEndPow(7);
	}
	/**
	 * Adds a tenth of powAdd (integer division) to the base, scales by 1 + powPercent/100 and
	 * truncates. For example, pow 100, powAdd 55 and powPercent 20 give (100+5)*1.2 = 126.
	 */
	public int madeEndPow(int id){
		return (int)((this.pow[id]+this.powAdd[id]/10)*((float)this.powPercent[id]/100f+1));
	}
	/**
	 * 刷新剧情
	 * @throws JSONException 
	 */
	public void readMission(JSONObject dr) throws JSONException{
		// For each mission entry, marks the chapter rewarded when "award" is 1, then copies each
		// stage's "t" and "s" into the shared frame data.
		int len=dr.getJSONArray("mission").length();
		for(int i=0;i<len;i++){
			JSONObject jo=dr.getJSONArray("mission").getJSONObject(i);
			int id=jo.getInt("id");
			DMFrame.Chap cp=RV.Frame.findChap(id);
			cp.isRew=jo.getInt("award")==1;
			
			JSONArray data=jo.getJSONArray("data");
				for(int j=0;j<data.length();j++){
					JSONObject data_i=data.getJSONObject(j);
					DMFrame.data d=RV.Frame.findData(data_i.getInt("id"));
					// Stages 125 and 139 set and clear RV.canNotDate. Stages are processed in
					// order, so whichever of the two comes last decides the flag.
					if(d.id==125){RV.canNotDate=true;}
					if(d.id==139){RV.canNotDate=false;}
					// Stage 9 moves teachIndex from 44 to 45 and adds 80 gem to RV.User. The index
					// check fails after the first move, so the bonus is given once.
					if(d.id==9&&RV.save.teachIndex==44){RV.save.teachIndex=45;RV.User.gem+=80;}
					d.timesNow=data_i.getInt("t");
					d.score=data_i.getInt("s");
				}
		}
	}
	/**
	 * When nothing matches, returns a fresh empty DTaskItem rather than null. Changes to that
	 * object are not stored in dateData.
	 */
	public DTaskItem findDate(int m){
		for(DTaskItem i:this.dateData){
			if(i.id==m){
				return i;
			}
		}
		return new DTaskItem();
	}
	/**
	 * Like findDate, a miss yields a new DTaskItem that is not added to taskList.
	 */
	public DTaskItem findTask(int m){
		for(DTaskItem i:this.taskList){
			if(i.id==m){
				return i;
			}
		}
		return new DTaskItem();
	}
	/**
	 * Unlike findDate and findTask, a miss here returns null.
	 */
	public DTask findT(int m){
		for(DTask i:this.task){
			if(i.id==m){
				return i;
			}
		}
		return null;
	}
	/**
	 * Returns the position of id in titleBag, or -1 when absent.
	 */
	public int findTitle(int id){
		for(int i=0;i<this.titleBag.length;i++){
			if(this.titleBag[i]==id){
				return i;
			}
		}
		return -1;
	}
	public DActivity findActivity(int m){
		for(DActivity i:this.activity){
			if(i.id==m){
				return i;
			}
		}
		return null;
	}
	/**
	 * Holds timed-event arrays. seven and jijing take the JSON length, while laba always has two
	 * entries. A missing key prints the stack trace and leaves later fields at their defaults.
	 */
	public class TimeAction{
		public int[] seven;
		public int[] jijing;
		public int[] laba;
		public int tl,money,hi;
		public TimeAction(JSONObject json){
			try {
				this.seven=new int[json.getJSONArray("seven").length()];
				for(int i=0;i<this.seven.length;i++){
					this.seven[i]=json.getJSONArray("seven").getInt(i);
				}
				this.jijing=new int[json.getJSONArray("jijing").length()];
				for(int i=0;i<this.jijing.length;i++){
					this.jijing[i]=json.getJSONArray("jijing").getInt(i);
				}
				this.laba=new int[2];
				for(int i=0;i<this.laba.length;i++){
					this.laba[i]=json.getJSONArray("laba").getInt(i);
				}
				this.tl=json.getInt("tl");
				this.money=json.getInt("money");
				this.hi=json.getInt("hi");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
