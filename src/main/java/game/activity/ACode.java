/*
 * Shows a redeem-code panel. Tapping the input box opens a numeric prompt through
 * MainActivity.ShowNum, and the entered text comes back through RV.eNumber. update copies that
 * text into code and redraws the box. The claim button queues event: SEvent sends code to
 * LActive.code, and EEvent opens mGet with the rewards and sets scene.stop. While mGet.update
 * returns true, the rest of update is skipped.
 */
package game.activity;

import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class ACode extends ABase{
	IButton button;
	SActivity scene;
	MGet mGet;
	String code;
	ISprite draw,input;
	@Override
	public void init(SActivity scene,IViewport vm) {
		this.scene=scene;
		code="";
		// Clearing this first drops any text left from an earlier prompt, so update does not treat
		// it as this panel's code.
		RV.eNumber="";
		input=new ISprite(IBitmap.CBitmap(342, 44),vm);
		input.x=(vm.width-input.width)/2;
		input.y=320;
		input.setZ(1);
		updateInput();
		button=new IButton(RF.loadBitmap("activity/lingqu_0.png"),RF.loadBitmap("activity/lingqu_1.png"),"",vm,false);
		button.setX((vm.width-button.width())/2);
		button.setY(390);
		button.setZ(5);
		
		Paint p=new Paint();
		p.setTextSize(22);
		String str="兑换码";
		int w=IFont.GetWidth(str, p);
		draw=new ISprite(IBitmap.CBitmap(444, 360),vm);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		p.setTextSize(16);
		
		str="输入兑换码就有超级礼包等你来拿~";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 100);

		draw.updateBitmap();

		mGet=new MGet();
		
		
	}
	
	/**
	 * Redraws the bar and centers code using its width at text size 16. It runs in init and
	 * whenever a new code arrives.
	 */
	public void updateInput(){
		input.clearBitmap();
		input.drawBitmap(RF.loadBitmap("activity/cdkey_bar.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(16);
		int w = IFont.GetWidth(code, p);
		input.drawText(RF.getSColor2() + "\\s[16]" + code,
				(input.width - w) / 2, 10);
		input.updateBitmap();
	}
	
	RT.Event event=new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			// get is null when the exchange fails; otherwise it holds the rewards shown by mGet.
			get=LActive.code(code);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(get!=null){
				mGet.init(get, "兑换码物品领取成功");
				scene.stop=true;
			}
			return false;
		}
	};
	@Override
	public void update() {
	    // While the reward popup is active, it takes all input.
	    if(mGet.update())
	   	      return;
	    scene.stop=false;
		button.update();
		if(button.isClick()){
			RV.rTask.SetMainEvent(event);
		}
		// Releasing a touch on the input box opens the prompt.
		if(input.isSelected()&&IInput.OnTouchUp){
			MainActivity.ShowNum("请输入兑换码");
		}
		// A non-empty value replaces code and is then cleared, so each entry is applied only once.
		if(!RV.eNumber.equals("")){
			code=RV.eNumber;
			RV.eNumber="";
			updateInput();
		}
	}

	@Override
	public void dispose() {
		button.dispose();
		draw.dispose();
		input.dispose();
	}

}
