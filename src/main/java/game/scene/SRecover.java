/*
 * Runs the equipment recycling screen, where up to five equipment items are placed in slots and
 * then broken down together. Each frame, update() lets the touch layer, the equipment picker
 * overlay and the reward overlay take the frame first. After that it applies any pick, runs the
 * tutorial prompts and handles the slot, break-down, auto-pick and close buttons. The ones and
 * items arrays are indexed by slot. madeItem and select fill them, and rEvent empties them once
 * the break-down call returns.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DEquipCof;
import game.data.DGet;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MEquipSelect;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SRecover extends SBase{
	ISprite back;
	IButton close;
	IButton go;
	IButton select;
	IButton [] buttons;
	MEquipSelect mEquipSelect;
	MGet mGet;
	
	/**
	 * Item keys (DItem.one) chosen for each slot; a null entry is an empty slot, and getSize
	 * counts the non-null ones.
	 */
	String [] ones;
	/**
	 * Display sprites kept parallel to ones; each must be disposed before it is replaced or
	 * dropped.
	 */
	LItem [] items;
	int selectIndex;

	public void Init(){
     //初始化背景图,关闭按钮,装备格子,分解和一键选择按钮,装备选择器
        back = new ISprite(RF.loadBitmap("equip/huishou_back.jpg"));
        close=new IButton(RF.loadBitmap("back_0.png"),RF.loadBitmap("back_1.png"));
        close.setZ(2);close.setX(5);close.setY(5);
        
        Bitmap [] bitmaps;
        bitmaps = new Bitmap[] { RF.loadBitmap("equip/select_0.png"),RF.loadBitmap("equip/select_1.png") };
        buttons = new IButton[5];
        for(int i=0;i<buttons.length;i++){
           buttons[i] = new IButton(bitmaps[0], bitmaps[1]);
           buttons[i].setZ(i + 10);
        }
        buttons[0].setX(205);buttons[0].setY(160);
        buttons[1].setX(30);buttons[1].setY(280);
        buttons[2].setX(380);buttons[2].setY(280);
        buttons[3].setX(100);buttons[3].setY(500);
        buttons[4].setX(320);buttons[4].setY(500);
        
        go = new IButton(RF.loadBitmap("equip/fenjie_0.png"), RF.loadBitmap("equip/fenjie_1.png"));
        go.setZ(10);go.setX(240);go.setY(700);
        
        select = new IButton(RF.loadBitmap("equip/yijian_0.png"), RF.loadBitmap("equip/yijian_1.png"));
        select.setZ(10);select.setX(350);select.setY(700);
        
        ones = new String[5];
        items = new LItem[5];
        mEquipSelect = new  MEquipSelect();
        mGet = new  MGet();
	}
	
	public void update(){
		     // Each early return gives the whole frame to one layer, so the buttons below never
		     // react while an overlay is open.
		     if (RF.updateTouch()) return;
		     if (mEquipSelect.update()) return;
		     if (mGet.update()) return;
		     
		     // The picker reports its choice through rOne; resetting it to empty keeps the same
		     // pick from being applied again on the next frame.
		     if (mEquipSelect.rOne.length()>0) {
		    	 madeItem(selectIndex,mEquipSelect.rOne);
		    	 mEquipSelect.rOne = "";
		     }//选中就显示获得的选中状态
		     //新手引导 选择按钮
		     if (RV.save.teachIndex == 47) RV.teach.addTask("秋天", "点击一键选择。",select);
		     if (RV.save.teachIndex == 49) RV.teach.addTask("秋天", "点击\\c[255,0,0]分解\\c[255,202,127]。",go);
		     // At step 52 the tutorial goes back to step 47 while any equipment is left, so the
		     // select-and-break loop repeats until none remains.
		     if (RV.save.teachIndex == 52){
		    	 if(RF.getEquipNum()>0)
		    	 {// 还有装备时回到第47步引导
		    		 RV.save.teachIndex = 47;
		    	 }
		    	 else
		    	 { 
		    		 RV.teach.addTask("秋天","好了，现在我们获得了一个\\c[255,0,0]蝴蝶结\\c[255,202,127]，等下告诉你怎么用~");
			         RV.teach.addTask("秋天", "点击按钮回到大地图。", close);
			     }
		     }

		     for(int i=0;i<buttons.length;i++){
		    	 buttons[i].update();
		    	 if (buttons[i].isClick()) {
		    		 // Remembered so that the pick reported later through rOne lands in the slot
		    		 // that opened the picker.
		    		 selectIndex = i;
		    		 
		    		  List<String> list = new ArrayList<String>();
				      for(int j=0;j<ones.length;j++)
		    			   list.add(ones[j]);
				    		  
		    		 mEquipSelect.init(null, null, 0, 1,list);
		    	 }//点击装备头框显示选中装备框
		     }
		     go.update();
		     if (go.isClick()) {
				 // Stops an empty slot set from reaching rEvent, whose string building needs at
				 // least one key.
				 if (getSize()<1) {
					MainActivity.ShowToast("并没有选择要回收的装备");return;
				 }
		    	 if (RV.save.teachIndex==50) RV.save.teachIndex++;

		    	 RV.rTask.SetMainEvent(rEvent);
		    	 return;
		     }
		     select.update();
			 if (select.isClick()) {
			    select();//一键选择
		    	if (RV.save.teachIndex==48) RV.save.teachIndex++;

				return;
			 }
		     close.update();
		     if(close.isClick()){//退出回收界面
		    	 dispose();
		    	 IVal.scene = new SMain();
		     }
	}
	
	public int getSize(){
		int num = 0;
		for (String one : ones)
			if (one!=null) 
				num++;
		return num;
	}
	   
	public void select(){
		int count = 0;
		ones = new String[5];
		
		for(int i=0;i<items.length;i++)
			if (items[i]!=null) {
				items[i].dispose();
				items[i]=null;
			}//选择之前先重置界面
		
		 for(int i=0;i<RV.User.item.size();i++)
		 {
	    	 DItem item = RV.User.item.get(i);
	    	 DEquipCof ec = LItem.findEquipCof(item.id);
	    	 // Checked before the match, so the loop stops once slots 0 to 4 are filled.
	    	 if (count>4) break;
	    	 // Only type-1 items whose equipment config has lv below 5 are taken, in inventory
	    	 // order.
	    	 if (item.type==1 && ec.lv<5)
	    	 {
	    		 madeItem(count, item.one);
	    		 count++;
	    	 }
        }//选取类型为1且lv小于5的装备,最多5件
		
	}
	public void madeItem(int at,String one){
		// Stays -1 when no type-1 inventory item has this key; the sprite is still built with that
		// id.
		int dbId = -1;
		ones[at] = new String(one);
		for(int i=0;i<RV.User.item.size();i++)
		{
	    	 DItem item = RV.User.item.get(i);
	    	 if (item.type==1 && item.one.equals(one))
	    	 {
	    		dbId = item.id;
	    		break;
	    	 }
        }
		
		if (items[at]!=null) {
			items[at].dispose();
			items[at] = null;
		}
		
		items[at] = new LItem(dbId, 
				1, 
				buttons[at].getX()+3, 
				buttons[at].getY()+3, 
				at+50);
	}
	
	
	/**
	 * SEvent sends the selected keys to the break-down call; EEvent then shows the reward and
	 * clears the slots only when a result came back.
	 */
	RT.Event rEvent = new RT.Event(){
		Object[] obj;
		public boolean SEvent() {
			String o = "";
			for(String str : ones)
				if (str!=null) o+= "," + str;
			// Every key is prefixed with a comma and the first one is cut off, e.g. slots
			// {"a",null,"b"} give ",a,b" and then "a,b".
			obj = LUser.equipfj(o.substring(1));
			return false;
		}

		public boolean EEvent() {
			if (obj!=null)
			 {
				 // The result array holds the gold amount at index 0 and the DGet reward at index
				 // 1.
				 mGet.init((DGet)obj[1], "获得金币:" + (Integer)obj[0]);
				 for(int i=0;i<items.length;i++)
						if (items[i]!=null) {
							items[i].dispose();
							items[i]=null;
						}//分解完成后清空已选装备
				 ones = new String[5];
			 }
			return false;
		}
	};
	

	public void dispose(){
		    close.dispose();
		    back.dispose();
			for(int i=0;i<buttons.length;i++)
				buttons[i].dispose();
			
			for(int i=0;i<items.length;i++)
				if (items[i]!=null) items[i].dispose();
			go.dispose();
			select.dispose();
			
			buttons=null;
	}
}
