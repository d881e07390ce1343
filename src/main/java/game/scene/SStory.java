/*
 * A scene that plays one story frame and runs a story interpreter (IMain) and canvas stored in RV.
 * Init reads the frame data stored by Build, jumps the interpreter to its typeId and builds the
 * popups and two corner buttons. Each update gives the popups first claim on input, then handles
 * the speed toggle and go-back confirmation. Otherwise it advances the interpreter and canvas.
 * dispose releases the canvas, the button bitmaps and the buttons.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.mini_other.MLoseStory;
import game.mini_other.MMessageBox;
import game.mini_other.MWin;
import game.root.RF;
import game.root.RV;
import game.story.IMain;
import game.story.PCanvs;

public class SStory  extends SBase{
	public DMFrame.data data;
	public int fid;
	IMain logic;
	public MLoseStory mLoseStory;
	public MWin mWin;
	public MMessageBox messageBox;
	IButton skip;
	IButton goBack;
	Bitmap[] skipBitmap;
	
	
	public SStory(Object... args) {
		super(args);
	}
	
	
	@Override
	public void Init()
	{
		logic = new IMain(this);
		// data must already be set by Build, or this dereference fails.
		logic.JumpStory(data.typeId);//跳转到指定的流程号
		//初始化绘画系统
		RV.StoryCanvas = new PCanvs(this);
		messageBox = new MMessageBox();
		mLoseStory = new MLoseStory();
		mWin = new MWin();
		
		// Pairs of button states: 0/1 speed off, 2/3 go back, 4/5 speed on.
		skipBitmap = new Bitmap[6];
		skipBitmap[0] = RF.loadBitmap("mission/story/s_speed_f0.png");
		skipBitmap[1] = RF.loadBitmap("mission/story/s_speed_f1.png");
		skipBitmap[2] = RF.loadBitmap("mission/story/s_goback_0.png");
		skipBitmap[3] = RF.loadBitmap("mission/story/s_goback_1.png");
		skipBitmap[4] = RF.loadBitmap("mission/story/s_speed_n0.png");
		skipBitmap[5] = RF.loadBitmap("mission/story/s_speed_n1.png");
		goBack = new IButton(skipBitmap[2], skipBitmap[3], "", null, false);
		goBack.setZ(8050);
		goBack.setX(10);
		goBack.setY(10);
		// Go back is hidden in both RV.isFMission and RV.isDate modes; skip only in the first.
		if(RV.isFMission)goBack.setVisible(false);
		if(RV.isDate)goBack.setVisible(false);
		skip = new IButton(skipBitmap[0], skipBitmap[1], "", null, false);
		skip.setZ(8050);
		skip.setX(90);
		skip.setY(10);
		if(RV.isFMission)skip.setVisible(false);

	}
	
	@Override
    public void Build(Object... args){
        super.Build(args);
        data = (DMFrame.data) args[0];
        fid = data.findex;
    }
	
	
	public void updateKey(){
	}
	/**
	 * Toggled by the skip button; true while the 4/5 bitmaps are shown.
	 */
	public boolean speed;
	@Override
	public void update() {
		if(!RF.updateTouch()){
			// Short-circuit order: if any popup handles the update, the buttons and story do
			// nothing this call.
			if(messageBox.update() || mWin.update() || mLoseStory.update()) return;
			this.skip.update();
			if(this.skip.isClick()){
				if(speed){
					skip.setBitmap(skipBitmap[0],skipBitmap[1],false);
					speed = false;
				}
				else if(RV.User.vipLevel>=1){
					skip.setBitmap(skipBitmap[4],skipBitmap[5],false);
					speed = true;
				}
				else{
					messageBox.init("提示", "VIP达到1级即可解锁剧情加速功能", "确定", "");
					// Mark 0 keeps this notice from matching the mark-11 return check below.
					messageBox.mark = 0;
				}
			}
			this.goBack.update();
			if(this.goBack.isClick()){
				messageBox.init("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
				messageBox.mark = 11;
			}
			else if(messageBox.mark == 11 && messageBox.status == 1){
				dispose();
				IVal.scene = new SMisSelect(RV.goChapIndex);
			}
			else{
				// Reached also on a skip click; only a go-back click or a confirmed return stops
				// the story this call.
				updateKey();
				if (logic != null)
				{
					logic.Update();
				}
				//刷新交互
				RV.StoryCanvas.Update();
			}
		}
	}
	@Override
	public void dispose() {
		RV.StoryCanvas.Dispose();
		for(int i = 0 ;i< skipBitmap.length;i++){
			skipBitmap[i].recycle();
		}
		skip.dispose();
		goBack.dispose();
	}
	
}
