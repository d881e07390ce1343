/*
 * Shows the mission-selection screen: a horizontal strip of sheet tabs, and below it a vertical
 * list that holds either a sheet's chapters or a chapter's missions. Init copies RV.Frame into a
 * local frame that keeps only the missions the player has unlocked, then builds the tabs and fills
 * the list through updateChap or updateMission. update handles one touch action per frame, in
 * priority order. Both fill methods dispose and rebuild buttonsNow and rews and recompute endpos2,
 * so the list and its scroll range always match the current sheel or chap. Chapter rewards are
 * claimed through the rew event, which reads selectCid and selectRew.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DMFrame;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MMissionData;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SMisSelect extends SBase {

	MMissionData mMissionData;
	MGet mGet;

	Bitmap[] bs;

	ISprite back;

	IButton close;

	List<ICheck> checks;
	List<IButton> rews;// 奖励按钮
	List<IButton> buttonsNow;

	IButton selectRew;// 当前选中的奖励按钮
	/**
	 * Reset to -1 on each reward click; it keeps a chapter index only when a claim is queued.
	 */
	int selectCid;// 当前选中的奖励的章节id

	IViewport sheelView, mainView;
	DMFrame.Sheel sheel;
	DMFrame.Chap chap;

	/**
	 * Scroll limits. endpos1 is for the horizontal sheet strip and endpos2 for the vertical list;
	 * both are passed to the RF bar helpers.
	 */
	int endpos2, endpos1;

	/**
	 * isMission tells update whether a list click starts a mission or opens a chapter. reMission
	 * makes Init open chapIndex directly instead of the last sheet.
	 */
	boolean isMission, reMission;
	int chapIndex = -1;// 判断在哪个章节

	public SMisSelect() {
		super();
	}

	public SMisSelect(Object... params) {
		super(params);

	}

	@Override
	public void Build(Object... params) {
		super.Build(params);
		// The first parameter must be an Integer chapter index; Init looks it up with
		// frame.findChap.
		chapIndex = (Integer) params[0];
		reMission = true;
	}

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", 60 * RV.save.music);
		back = new ISprite(RF.loadBitmap("mission/mission_back.jpg"));
		back.setZ(1);

		close = new IButton(RF.loadBitmap("back_0.png"),
				RF.loadBitmap("back_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(5);

		bs = new Bitmap[] { RF.loadBitmap("mission/libao1.png"),
				RF.loadBitmap("mission/libao2.png") };

		// 整理数据阶段
		DMFrame frame = new DMFrame();

		// The labelled loop lets a stop inside the mission scan end the copy of every later
		// chapter and sheet. For example, chapter scores [3,2,0,0] keep missions 0–2; at mission 3
		// the previous score is 0, so the else branch ends the whole copy.
		sheels: for (DMFrame.Sheel s : RV.Frame.list) {
			DMFrame.Sheel ts = frame.new Sheel();
			ts.name = s.name;
			frame.list.add(ts);
			for (DMFrame.Chap c : s.list) {
				DMFrame.Chap tc = frame.new Chap();
				tc.name = c.name;
				tc.isRew = c.isRew;
				tc.index = c.index;
				ts.list.add(tc);
				for (int i = 0; i < c.list.size(); i++) {
					if (c.list.get(i).score > 0) {// 该关卡已玩
						tc.list.add(c.list.get(i));
					} else if (c.list.get(i).score <= 0 && i == 0) {// 第一关未通
						tc.list.add(c.list.get(i));
					} else if (c.list.get(i).score <= 0
							&& c.list.get(i - 1).score > 0) {// 玩的上一关,这一关没玩
						tc.list.add(c.list.get(i));
						// A newly unlocked mission that is also the last one in its chapter ends
						// the copy. This means the next chapter is not added until this mission is
						// played.
						if (i == c.list.size() - 1) {
							break sheels;
						}
					} else {// 找到第一个未玩关卡的时候，跳出来
						break sheels;
					}
				}
			}
		}

		checks = new ArrayList<ICheck>();
		buttonsNow = new ArrayList<IButton>();

		rews = new ArrayList<IButton>();

		sheelView = new IViewport(25, 80, 430, 100);
		sheelView.setZ(4);
		mainView = new IViewport(17, 140, 450, 600);
		mainView.setZ(5);

		Bitmap checkb1 = RF.loadBitmap("mission/mission_button_1.png");
		Bitmap checkb2 = RF.loadBitmap("mission/mission_button_0.png");

		for (int i = 0; i < frame.list.size(); i++) {
			// Only the last tab gets true as its final argument. Tabs are placed 100 px apart
			// along sheelView.
			ICheck check = new ICheck(checkb1, checkb2, " ", sheelView,
					i == frame.list.size() - 1);

			Paint p = new Paint();
			p.setTextSize(IVal.FONT_SIZE);
			// The title is measured and centred on the tab, but the text comes from RV.Frame.list
			// at the same index as the filtered frame, so both lists must stay in the same order.
			int w = IFont.GetWidth(RV.Frame.list.get(i).name, p);
			int h = IFont.GetHeight(RV.Frame.list.get(i).name, p);
			check.drawTitle(RF.getSColor2()
					+ RV.Frame.list.get(i).name, (check.getWidth() - w)
					/ 2, (check.getHeight() - h) / 2);

			check.setZ(i);
			check.setX(i * 100);
			checks.add(check);
			// Every tab is handed the shared checks list, which grows as the loop runs.
			check.setOtherCheck(checks);
			check.tag = frame.list.get(i);
		}

		if (!reMission) {// 设置初始选择为最后一个
			sheel = (DMFrame.Sheel) checks.get(checks.size() - 1).tag;
			updateChap();
			isMission = false;
		} else {// 外部调取章节
			reMission = false;
			chap = frame.findChap(chapIndex);
			updateMission();
			isMission = true;
		}

		// Horizontal overflow of the strip. With 5 tabs this is 500 - 430 = 70, and ox = -70
		// scrolls so the last tab is visible. With four or fewer tabs the strip is not shifted.
		endpos1 = checks.size() * 100 - sheelView.width;
		if (checks.size() > 4) {
			sheelView.ox = -endpos1;
		}

		mMissionData = new MMissionData();
		mGet = new MGet();

		// Tutorial steps keyed by RV.save.teachIndex. The steps at 10 and 45 point at the close
		// button.
		if (RV.save.teachIndex == 2) {
			RV.teach
					.addTask(RV.User.name, "点击第1章“命中注定”", 15, 130,
							0.9f, 0.23f);
		}
		if (RV.save.teachIndex == 8) {
			RV.teach
					.addTask(RV.User.name,
							"刚才的短信真的是朴灿烈发来的吗？是不是骗子？去他说的地方看看吧~");
			RV.teach
					.addTask(RV.User.name, "点击第2关“骗子”", 15, 130, 0.9f,
							0.23f);
		}
		if (RV.save.teachIndex == 10) {
			RV.teach
					.addTask("秋天", "比赛之前呢，我们要先做点准备，点击返回回到大地图吧~", close);
		}
		if (RV.save.teachIndex == 33) {
			RV.teach
					.addTask("秋天", "点击第1章“命中注定”", 15, 130, 0.9f, 0.23f);
		}
		if (RV.save.teachIndex == 45) {
			RV.teach
					.addTask("秋天", "正式比赛要开始了，我们得再做点准备，点击按钮回到大地图。", close);
		}
	}

	public void updateChap() {
		for (IButton button : buttonsNow) {
			button.dispose();
		}
		buttonsNow.clear();
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		// Resets scroll to the top, because the rebuilt list may be shorter.
		mainView.oy = 0;
		Paint p = new Paint();
		p.setTextSize(14);

		bs = new Bitmap[] { RF.loadBitmap("mission/libao1.png"),
				RF.loadBitmap("mission/libao2.png") };

		// Walks the chapters from last to first. Row offset (size-1-i)*100 puts the highest index
		// at the top. Each button starts one viewport height lower than the offset passed to
		// setSlide, and the third setSlide argument grows by 4 for each row further down.
		for (int i = sheel.list.size() - 1; i >= 0; i--) {
			// 以item背景创建按钮
			Bitmap bb = RF.loadBitmap("mission/mission_pic/m"
					+ sheel.list.get(i).index + ".png");
			// RV.missionB, indexed by chapter index, holds the level a chapter needs. A locked
			// chapter gets a greyscale picture and no reward button.
			if (RV.User.level < RV.missionB[sheel.list.get(i).index]) {
				bb = IBitmap.toGrayscale(bb, true);
			}
			IButton button = new IButton(bb, bb, "", mainView, false);
			button.setZ(i);
			button.setX(19);
			button.setY(mainView.height + (sheel.list.size() - 1 - i) * 100);
			button.setSlide(14, (sheel.list.size() - 1 - i) * 100,
					(sheel.list.size() - i) * 4 + 15);
			button.tag = sheel.list.get(i);

			int now = 0;
			for (DMFrame.data d : sheel.list.get(i).list) {
				now += d.score;
			}
			// Shown as collected stars over the fixed total of 30 that a claim requires.
			String s = now + " / " + 30;

			if (RV.User.level >= RV.missionB[sheel.list.get(i).index]) {

				// bs[1] marks a claimed reward and bs[0] an unclaimed one.
				IButton re = new IButton(sheel.list.get(i).isRew ? bs[1]
						: bs[0], sheel.list.get(i).isRew ? bs[1] : bs[0], " ",
						mainView, false);
				re.setZ(i + 2);
				re.setX(350);// 这边修改可以调整领取按钮位置
				re.setY(mainView.height + (sheel.list.size() - 1 - i) * 100);
				re.setSlide(350, (sheel.list.size() - 1 - i) * 100,
						(sheel.list.size() - i) * 4 + 15);
				int w = IFont.GetWidth(s, p);
				// Centres the star count in a 65 px area. For example, text 45 px wide is drawn at
				// x = 10.
				re.drawTitle(RF.getSColor2() + "\\s[14]" + s,
						(65 - w) / 2, 60);
				re.tag = sheel.list.get(i);
				rews.add(re);
			}
			buttonsNow.add(button);
		}

		// Scroll range of the list. For example, 8 rows give 800 - 600 = 200.
		endpos2 = buttonsNow.size() * 100 - mainView.height;
	}

	// 显示每个关卡的题目设置
	public void updateMission() {
		for (IButton button : buttonsNow) {
			button.dispose();
		}
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		buttonsNow.clear();
		mainView.oy = 0;
		Bitmap bb;
		Bitmap bb2;
		bb = RF.loadBitmap("mission/mission_bar.png");
		bb2 = RF.loadBitmap("mission/star_mini_0.png");

		// Indexed by each mission's type, so type must be 0, 1 or 2.
		String[] fils = { "mission_message.png", "mission_story.png",
				"mission_fight.png" };

		for (int i = chap.list.size() - 1; i >= 0; i--) {
			IButton button = new IButton(bb, bb, " ", mainView, true);
			DMFrame.data d = chap.list.get(i);
			button.drawTitle(RF.getSColor2() + "\\s[16]" + (i + 1)
					+ "." + "" + chap.list.get(i).name, 90, 25);
			button.getSprite().drawBitmap(RF.loadBitmap("mission/" + fils[d.type]), 20, 14, true);
			// Draws one small star per score point, 40 px apart starting at x = 279.
			for (int j = 0; j < d.score; j++) {
				button.getSprite().drawBitmap(bb2, j * 40 + 279, 29, false);
			}
			button.setZ(i);
			button.setX(19);
			button.setY(mainView.height + (chap.list.size() - 1 - i) * 100);
			button.setSlide(14, (chap.list.size() - 1 - i) * 100,
					(chap.list.size() - i) * 4 + 15);
			button.tag = chap.list.get(i);
			buttonsNow.add(button);
		}
		// bb2 is recycled once all stars have been drawn onto the button sprites.
		bb2.recycle();
		endpos2 = buttonsNow.size() * 100 - mainView.height;
	}

	@Override
	public void update() {
		// Input is handled only when RF.updateTouch returns false. Each branch below returns, so
		// at most one action is taken per frame: a running mission load, the reward popup, list
		// scrolling, strip scrolling, close, tabs, rewards, then list rows.
		if (!RF.updateTouch()) {
			if (mMissionData.rund) {// 如果故事或打斗界面开始加载则执行
				mMissionData.update();
				return;
			} else if (mGet.update()) {// 如果领奖界面弹出则等待用户点击关闭

				return;
			}

			if (RF.move_bar(mainView, endpos2)) {
				return;
			}
			if (RF.auto_bar(mainView, endpos2)) {
				return;
			}
			if (RF.move_bar_l(sheelView, endpos1)) {
				return;
			}
			if (RF.auto_bar_l(sheelView, endpos1)) {
				return;
			}

			if (close.isClick()) {
				dispose();
				IVal.scene = new SMain();
				return;
			}

			for (ICheck check : checks) {
				check.update();
				if (check.mouseOn) {
					// Clicking the tab of the sheet already shown does nothing. After a chapter is
					// opened, sheel is null, so any tab click rebuilds the chapter list.
					if (check.tag == sheel) {
						continue;
					}
					sheel = (DMFrame.Sheel) check.tag;
					updateChap();
					isMission = false;
					return;
				}
			}

			for (IButton button : rews) {
				button.update();
				if (button.isClick()) {
					selectCid = -1;
					DMFrame.Chap cp = (DMFrame.Chap) button.tag;
					int now = 0;
					for (DMFrame.data d : cp.list) {
						now += d.score;
					}
					// The claim is refused below 30 stars. A chapter already claimed is ignored
					// silently.
					if (now < 30) {
						MainActivity.ShowToast("在章节内收集30颗星，即可领取通关奖励！");
						return;
					}

					if (!cp.isRew) {
						selectCid = cp.index;
						selectRew = button;
						// Queues the rew event. It reads selectCid and selectRew, which are set
						// just above.
						RV.rTask.SetMainEvent(rew);
					}
					return;
				}
			}

			for (IButton button : buttonsNow) {
				button.update();
				if (button.isClick()) {
					if (isMission) {
						mMissionData.init((DMFrame.data) button.tag, this);
						break;
					} else {// 进如下一级
						chap = (DMFrame.Chap) button.tag;

						// A locked chapter shows a toast and stays on the chapter list. For
						// example, a level-5 player with a requirement of 8 sees the level-8
						// message.
						if (RV.User.level < RV.missionB[chap.index]) {
							if (RV.missionB[chap.index] == 10086) {
								MainActivity.ShowToast("此章节暂未开放");
							} else {
								MainActivity.ShowToast("等级达到"
										+ RV.missionB[chap.index]
										+ "开放本章节");
							}
							return;
						}
						isMission = true;
						// Clearing sheel means no tab matches the current sheet, so any tab click
						// returns to a chapter list.
						sheel = null;
						updateMission();
					}

					// Tutorial hints follow a list click at teach steps 3 and 34.
					if (RV.save.teachIndex == 3) {
						RV.teach.addTask(RV.User.name,
								"点击第1关“手机奇遇”", 15, 130, 0.9f, 0.23f);
					}
					if (RV.save.teachIndex == 34) {
						RV.teach.addTask("秋天", "点击第3关“教学比赛”", 15, 130,
								0.9f, 0.23f);
					}

					break;
				}
			}
		}
	}

	/**
	 * SEvent requests the reward for selectCid. EEvent, if a result came back, shows it in mGet,
	 * marks the chapter claimed and swaps its button to bs[1]. Both return false.
	 */
	RT.Event rew = new RT.Event() {
		DGet get;

		@Override
		public boolean SEvent() {
			get = LUser.missionRew(selectCid);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get != null) {
				mGet.init(get, "通关礼包领取成功");
				((DMFrame.Chap) selectRew.tag).isRew = true;
				selectRew.setBitmap(bs[1], bs[1], false);
				selectRew = null;
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (ICheck check : checks) {
			check.dispose();
		}
		for (IButton b : buttonsNow) {
			b.dispose();
		}
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		// The reward bitmaps are recycled here and bs is cleared. The scene must not be used after
		// dispose.
		bs[0].recycle();
		bs[1].recycle();
		bs = null;

		buttonsNow.clear();

		sheelView.dispose();
		mainView.dispose();
	}
}
