/*
 * Runs the new-character screen: the player rolls or edits a random name, picks one of eight
 * portraits, and confirms. The name is checked for forbidden characters and length, then the zhuce
 * event registers it. On success it sets login and a 10-frame wait, after which update queues
 * eLogin. A successful login starts the first story scene, and a failed one returns to SStart.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DJo;
import game.data.DMFrame;
import game.data.DServer;
import game.logic.LBase;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SNewGame extends SBase {
	/**
	 * Static, like SelectName, so the name and its button can be reached without this instance.
	 */
	public static String name;// 保存到全局名
	ISprite back, faceSelect;
	ISprite[] face;

	public static IButton SelectName;
	IButton ok, randName;

	DServer select_server;
	/**
	 * Frames to skip in update. Set to 10 after a successful registration, which delays the login.
	 */
	int wait = 0;
	/**
	 * Portrait number from 1 to 8, taken from the sprite tag. The default of 1 matches the
	 * highlight's starting position over the first portrait.
	 */
	int face_index = 1;
	boolean login;

	public SNewGame(Object... params) {
		super(params);

	}

	@Override
	public void Build(Object... params) {
		super.Build(params);
		select_server = (DServer) params[0];
	}

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("new_game/back.jpg"));
		back.setZ(10);

		// ///～～～～～～背景～～～～～～～

		Bitmap bmp = Bitmap.createBitmap(185, 50, Bitmap.Config.ARGB_8888);
		name = MakeName();
		SelectName = new IButton(bmp, bmp, " ", null, false);
		SelectName.drawTitle(RF.getSColor() + name, 10, 0);
		SelectName.setZ(11);
		SelectName.setX(185);
		SelectName.setY(230);
		// ~~~~~~选择名字~~~~~~~
		randName = new IButton(RF.loadBitmap("new_game/dice_0.png"),
				RF.loadBitmap("new_game/dice_1.png"), "", null, false);
		randName.setZ(13);
		randName.setX(393);
		randName.setY(228);
		ok = new IButton(RF.loadBitmap("new_game/ok_a.png"),
				RF.loadBitmap("new_game/ok_b.png"), "", null, false);
		ok.setZ(12);
		ok.setX(190);
		ok.setY(560);
		// ///～～～～～～确认键～～～～～
		face = new ISprite[8];

		for (int i = 0; i < face.length; i++) {
			// Each portrait is drawn 5 px inside an 88×88 bitmap, with the frame image laid on
			// top.
			Bitmap fbmp = IBitmap.CBitmap(88, 88);
			Canvas g = new Canvas(fbmp);
			Bitmap f0 = RF.loadBitmap("new_game/block.png");
			Bitmap f1 = RF.loadBitmap("face/face" + (i + 1) + "_2.png");
			g.drawBitmap(f1, 5f, 5f, null);
			g.drawBitmap(f0, 0f, 0f, null);
			face[i] = new ISprite(fbmp);
			face[i].setZ(i + 15);
			// Four per row, 90 px apart. For example, i = 5 sits at x = 155, y = 440.
			face[i].x = i % 4 * 90 + 65;
			face[i].y = i / 4 * 90 + 350;

			face[i].tag = (i + 1);

			f0.recycle();
			f1.recycle();
		}
		// ～～～～～～初始化头像～～～～～～
		faceSelect = new ISprite(RF.loadBitmap("new_game/block_choice.png"));
		faceSelect.setZ(30);
		faceSelect.x = 65;
		faceSelect.y = 350;
		// ～～～～～～选择头像～～～～～～
		login = false;
	}

	@Override
	public void dispose() {
		back.dispose();
		faceSelect.dispose();
		for (ISprite xSprite : face) {
			xSprite.dispose();
		}
		SelectName.dispose();
		ok.dispose();
		randName.dispose();
	}

	@Override
	public void update() {
		if (wait > 0) {
			wait--;
			return;
		}
		if (RF.updateTouch()) {
			return;
		}

		for (ISprite xSprite : face) {
			// OnTouchUp is cleared so the same release is not handled again this frame. The
			// highlight then moves onto the chosen portrait.
			if (xSprite.isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				faceSelect.x = xSprite.x;
				faceSelect.y = xSprite.y;
				face_index = (Integer) xSprite.tag;
			}
		}
		randName.update();
		if (randName.isClick()) {
			name = MakeName();
			SelectName.drawTitle(RF.getSColor() + name, 10, 0);
			return;
		}
		SelectName.update();
		if (SelectName.isClick()) {
			Message msg = new Message();
			msg.obj = this;
			// Sends this scene to the activity's SHOWNAME handler.
			MainActivity.SHOWNAME.sendMessage(msg);
			return;
		}

		ok.update();
		if (ok.isClick()) {
			// 名字中任意位置出现特殊字符都拒绝
			Pattern p = Pattern
					.compile("@|\\||\\^|\\\\|\\/|!|#|,|\\.|\\$");
			Matcher matcher = p.matcher(name);
			if (matcher.find()) {
				MainActivity.ShowToast("名字中请不要携带特殊字符咩！");
				return;
			}
			// More than 10 characters is rejected.
			if (name.length() > 10) {
				MainActivity.ShowToast("您的姓名太长啦！");
				return;
			}
			RV.rTask.SetMainEvent(zhuce);
			return;
		}
		// Set by zhuce after registration succeeds. Because of wait, this runs about 10 frames
		// later.
		if (login) {
			RV.rTask.SetMainEvent(eLogin);
			login = false;
		}
	}

	RT.Event zhuce = new RT.Event() {
		DJo st = null;

		@Override
		public boolean SEvent() {
			// The third argument is passed as an empty string.
			st = LUser.Registered(name, face_index, "");
			return false;
		}

		@Override
		public boolean EEvent() {
			// A code of 1 means success. Any other code shows the server's message and leaves the
			// screen open.
			if (st.code == 1) {// 注册成功
				login = true;
				wait = 10;
			} else {
				MainActivity.ShowToast(st.msg);
			}
			return false;
		}
	};

	RT.Event eLogin = new RT.Event() {
		DJo st = null;

		@Override
		public boolean SEvent() {
			st = LBase.Login(select_server);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (st.code == 1) {
				// A new account starts the tutorial at step 1 and opens a story with typeId 1.
				RV.save.teachIndex = 1;
				dispose();
				IAudio.BgmFade(2);
				RV.isFMission = true;
				DMFrame.data d = (new DMFrame()).new data();
				d.typeId = 1;
				IVal.scene = new SStory(d);
			} else {
				dispose();
				IVal.scene = new SStart();
				MainActivity.ShowToast("：<登录服务器失败，请重新尝试");
			}
			return false;
		}
	};

	private String MakeName() {
		String x = "\u53f6,\u82cf,\u6d1b,\u5b89,\u6c88,\u590f,\u6c90,\u96ea,\u67f3,\u88f4,\u8427,\u6c60,\u767d,\u6734,\u5b8b,\u59dc,\u6768,\u5434,\u91d1,\u9ec4,\u5d14,\u90d1,\u8d75,\u5c39,\u6797,\u97e9,\u7533,\u5f90,\u6743,\u4e91,\u51b7,\u4efb,\u4f0a,\u79cb,\u5357,\u4e0a\u5b98,\u5357\u5bab,\u6b27\u9633,\u6155\u5bb9,\u4e03,\u9648";
		String m = "\u58a8,\u6653,\u5c0f,\u6c90,\u79c0,\u964c,\u5fc3,\u7231,\u667a,\u5141,\u7433,\u9759,\u827a,\u6db5,\u84c9,\u5a49,\u8863,\u83f1,\u7075,\u6674,\u5029,\u6167,\u6ceb,\u6e05,\u7136,\u67d2,\u742a,\u96e8,\u4e3d,\u6696,\u6f47,\u7199,\u5ae3,\u8bfa,\u83f2,\u989c,\u8a00,\u76c8,\u7b71,\u6893,\u5a9b,\u6960,\u67ab,\u7490,\u4f73,\u6b23,\u96ea,\u606c,\u59d7,\u537f,\u6a31,\u5bd2,\u8513,\u828a,\u67d4,\u7cd6,\u5e7d,\u96c5,\u6d45,\u767d,\u6eaa,\u68a6,\u5a77,\u831c,\u67d3,\u840c,\u7fbd,\u5a1c,\u598d,\u65af,\u4e54,\u94b0,\u77b3,\u541b,\u661f,\u6b4c,\u516e,\u6155,\u5929,\u5915";
		String[] xs = x.split(",");
		String[] ms = m.split(",");
		Random rand = new Random();
		// Produces 2 or 3 parts: one picked from xs, then one or two from ms.
		int times = rand.nextInt(2) + 2;

		String end = "";
		for (int i = 0; i < times; i++) {
			String one;
			int index;
			if (i == 0) {
				index = rand.nextInt(xs.length);
				one = xs[index];
			} else {
				index = rand.nextInt(ms.length);
				one = ms[index];
			}
			end += one;
		}
		return end;
	}

}
