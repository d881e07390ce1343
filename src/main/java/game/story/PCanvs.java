/*
 * Runs the story screen's visual layer: fifty picture slots in a shared 480x800 viewport, the
 * dialogue box, the choice menu, a heart meter with a score popup, screen shake, a full-screen
 * flash and weather. The scene calls Update once per frame. Update counts down the popup, advances
 * choices, shake, flash and weather, applies the shake to the viewport offset and types the next
 * part of the message. Start methods and showHeart only set state that later Update calls play
 * out, and after Dispose, Update does nothing.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;
import game.scene.SStory;

import java.util.Random;

public class PCanvs {

	private PWeather weather;

	private Random rand;
	/**
	 * Shake is the current pixel offset and ShakeDirection a signed step multiplier. ShakeDuration
	 * counts the frames left, and -1 means the shake never times out.
	 */
	private int Shake, ShakePower, ShakeSpeed, ShakeDuration;
	private int ShakeDirection;

	private int FlashDuration;

	private ISprite flashSprite;

	public PMessage message;///对话
	public PChoice pChoice;///选项

	public ISprite[] pics;

	private Bitmap nBitmap;

	public heart ht;

	public ISprite hrNow;
	SStory main;

	public IViewport viewport;

	/**
	 * score collects the values passed to showHeart. waitHeart counts frames until the popup flies
	 * to the meter, and -1 means no popup is pending.
	 */
	int score, waitHeart = -1;

	public PCanvs(SStory story) {
		main = story;
		nBitmap = IBitmap.CBitmap(1, 1);
		rand = new Random();
		flashSprite = new ISprite(IBitmap.CBitmap(10, 10));
		flashSprite.setZ(8599);
		viewport = new IViewport(0, 0, 480, 800);
		pics = new ISprite[50];
		for (int i = 0; i < pics.length; i++) {
			pics[i] = new ISprite(nBitmap, viewport);
			pics[i].opacity = 0;
			pics[i].setZ(i);
			pics[i].visible = false;
		}

		message = new PMessage();
		pChoice = new PChoice();
		ht = new heart(380, 10, 8000);

		hrNow = new ISprite(nBitmap);
		hrNow.setZ(8005);
		hrNow.visible = false;

		ShakeInit();
		FlashInit();
		WeatherInit();
		score = 0;
	}

	boolean isDispose;

	public void Update() {
		if (!isDispose) {
			// When the countdown reaches 0 the popup shrinks, slides toward the meter and fades.
			// The meter is set to score/300, so a score of 150 fills it halfway, and setValue caps
			// anything above 300 at full.
			if (waitHeart > 0) {
				waitHeart--;
			} else if (waitHeart == 0) {
				waitHeart = -1;
				hrNow.scaleTo(0.1f, 0.1f, 20);
				hrNow.slideTo(450, 10, 20);
				hrNow.fadeTo(0, 30);
				ht.setValue((float) score / (float) 300);
			}
			pChoice.Update();
			UpdateShake();
			updateFlash();
			UpdateWeather();
			updateViewPort();
			message.updateDraw();
		}
	}

	public void Dispose() {
		for (int i = 0; i < pics.length; i++) {
			pics[i].dispose();
			pics[i] = null;
		}
		pics = null;
		flashSprite.dispose();
		flashSprite = null;
		pChoice.Dispose();
		pChoice = null;
		weather.dispose();
		weather = null;
		nBitmap.recycle();
		nBitmap = null;
		viewport.dispose();
		message.dispose();
		message = null;
		isDispose = true;
		ht.dispose();
		ht = null;
		hrNow.dispose();
		hrNow = null;
	}

	//清除
	public void Clear() {
		for (ISprite s : pics) {
			s.opacity = 0;
			s.visible = false;
			s.setBitmap(null);
		}
		ShakeInit();
		FlashInit();
		WeatherInit();
		weather.dispose();
		pChoice.Dispose();
		pChoice = new PChoice();
		flashSprite.opacity = 0;
	}

	//淡出
	public void FadeOut() {
		for (int i = 0; i < pics.length; i++) {
			pics[i].fadeTo(0, 30);
		}
		pChoice.CloseChoice();
	}

	//心


	public void showHeart(int type, int value) {
		// Only a loaded score image is released; the 1x1 placeholder is shared with every picture
		// slot and must stay alive.
		if (hrNow.getBitmap() != nBitmap) {
			hrNow.disposeBitmap();
		}
		hrNow.changeBitmap(RF.loadBitmap("mission/message/score_" + type + ".png"));
		hrNow.visible = true;
		hrNow.opacity = 1;
		hrNow.zoomX = 1.0f;
		hrNow.zoomY = 1.0f;
		hrNow.setXY((480 - hrNow.width) / 2, (800 - hrNow.height) / 2);
		score += value;
		waitHeart = 60;
	}

	/**
	 * Vertical fill meter: back is the empty frame, top1 and top2 are fill images inside a
	 * viewport whose top edge moves to crop them from above, and draw holds the percentage label.
	 */
	public class heart {

		ISprite back = new ISprite(RF.loadBitmap("mission/message/heart_bar_0.png"));
		ISprite top1;
		ISprite top2;
		ISprite draw;
		int baseY;

		IViewport viewport;

		public heart(int x, int y, int z) {
			viewport = new IViewport(x, y, back.width + 20, back.height + 20);
			top1 = new ISprite(RF.loadBitmap("mission/message/heart_bar_1.png"), viewport);
			top2 = new ISprite(RF.loadBitmap("mission/message/heart_bar_2.png"), viewport);

			draw = new ISprite(IBitmap.CBitmap(top1.width, top1.height));

			back.x = x;
			baseY = back.y = y;
			back.setZ(z);
			viewport.setZ(z + 1);
			draw.setZ(z + 2);
			draw.x = x;
			draw.y = baseY - 10;
			top1.setZ(1);
			top2.setZ(2);

			setValue(0);

            if(RV.isFMission){
                back.visible=false;
                viewport.visible=false;
                top1.visible=false;
                top2.visible=false;
                draw.visible=false;
            }
		}

		public void setValue(float v) {
			if (v > 1) v = 1;
			// The viewport top drops as v falls, and the fill images shift up by the same amount,
			// so they stay aligned with back and only the lower v fraction shows. With baseY 10,
			// height 100 and v 0.5, viewport.y is 60 and top1.y is -50.
			viewport.y = (int) (baseY + back.height - back.height * v);
			top1.y = baseY - viewport.y;
			top2.y = baseY - viewport.y;
			top2.opacity = v;
			updateDrawText();
		}

		public void updateDrawText() {
			draw.clearBitmap();
			int vr = (int) (top2.opacity * 100f);

			Paint p = new Paint();
			p.setTextSize(18f);
			int w = IFont.GetWidth(vr + "%", p);
			int h = IFont.GetHeight(vr + " %", p);
			draw.drawText("\\s[18]" + vr + "%", (top1.width - w) / 2, (top1.height - h) / 2, 2, IColor.Black());
			draw.updateBitmap();
		}

		//处理
		public void dispose() {

			back.dispose();
			top1.dispose();
			top2.dispose();
			draw.dispose();
			viewport.dispose();
		}
	}


	//设置震动效果
	public void StartShake(int power, int speed, int duration) {
		// Shake and ShakeDirection are left as they are, so a new shake starts from the current
		// offset, and duration -1 shakes until ShakeInit runs.
		ShakePower = power;
		ShakeSpeed = speed;
		ShakeDuration = duration;
	}

	public void StartWeather(int type) {
		WeatherInit();
		weather.SetWeatherType(type);
	}

	public void UpdateWeather() {
		weather.update();
	}

	public void WeatherInit() {
		if (weather != null) {
			weather.dispose();
			weather = null;
		}
		weather = new PWeather(0, 40, 0, 0, viewport);
		weather.Init();
	}

	//开始闪
	public void StartFlash(IColor color, int time) {
		flashSprite.zoomX = 48;
		flashSprite.zoomY = 80;
		flashSprite.drawRect(flashSprite.GetRect(), color);
		flashSprite.updateBitmap();
		flashSprite.opacity = 1;
		flashSprite.visible = true;
		FlashDuration = time;
	}

	//更新屏幕震动
	public void UpdateShake() {
		// Runs while frames remain, while the offset is still off centre, or forever when the
		// duration is -1. After the count runs out, the offset keeps swinging until the snap below
		// lands it on 0.
		if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {
			int delta = (int) (ShakePower * ShakeSpeed * ShakeDirection / 10.0f);
			// From the last counted frame on, a step that would cross zero snaps the offset to 0
			// instead of overshooting, which ends the shake.
			if ((ShakeDuration != -1 && ShakeDuration <= 1) && Shake * (Shake + delta) < 0) {
				Shake = 0;
			} else {
				Shake += delta;
			}
			// Past twice the power, the direction is nudged one step toward centre each frame, so
			// the offset swings back through 0 like a spring. With power 5 and speed 4, the offset
			// moves 2 px per unit of direction.
			if (Shake > ShakePower * 2) {
				ShakeDirection--;
			}
			if (Shake < -ShakePower * 2) {
				ShakeDirection++;
			}
			if (ShakeDuration >= 1) {
				ShakeDuration--;
			}
			// A zero offset with frames still left is bumped to 1, so the offset never rests at
			// centre mid-shake.
			if (Shake == 0 && ShakeDuration >= 1) {
				Shake = 1;
			}
		}
	}

	//闪烁初始化
	public void FlashInit() {
		FlashDuration = 0;
	}

	//更新闪烁
	private void updateFlash() {
		if (FlashDuration >= 1) {
			float d = (FlashDuration * 1.0f);
			// Scaling by (d-1)/d each frame gives a straight fade to 0 over the set frames: time 4
			// from opacity 1 gives 0.75, 0.5, 0.25, 0.
			flashSprite.opacity = flashSprite.opacity * (d - 1) / d;
			FlashDuration--;
		}
	}

	public void updateViewPort() {
		int f = rand.nextInt(10);
		if (viewport.ox != 0 && viewport.oy != 0) {
			Log.d("ox,oy", viewport.ox + "," + viewport.oy);
		}

		// Each axis gets +Shake or -Shake from its own random parity, so the jitter direction
		// changes at random every frame.
		viewport.ox = f % 2 == 0 ? Shake : (Shake * -1);
		f = rand.nextInt(10);
		viewport.oy = f % 2 == 0 ? Shake : (Shake * -1);
	}

	private void ShakeInit() {
		ShakePower = 0;
		ShakeSpeed = 0;
		ShakeDuration = 0;
		ShakeDirection = 1;
		Shake = 0;
	}
}
