/*
 * Shows a dating screen with twelve location buttons in a three-column grid, a banner with the
 * remaining dates and goodwill, and a detail popup. A location is locked when the player's level
 * is below its entry in RV.dateB. Locked buttons get a lock image, and clicking one shows a toast.
 * Clicking an unlocked button opens MDateDetail with the chapter stored in the button's tag. While
 * the popup's update returns true, the rest of the screen is frozen.
 */
package game.scene;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.mini_other.MDateDetail;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SDate extends SBase {

	ISprite back;
	IButton close;
	List<IButton> button;
	MDateDetail mDateDetail;
	ISprite draw;

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 60);
		back = new ISprite(RF.loadBitmap("date/date_back.jpg"));
		draw = new ISprite(IBitmap.CBitmap(460, 44));
		draw.x = 10;
		draw.y = 67;
		updateDraw();
		close = new IButton(RF.loadBitmap("back_0.png"),
				RF.loadBitmap("back_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(5);
		button = new ArrayList<IButton>();
		for (int i = 0; i < 12; i++) {
			IButton b = new IButton(RF.loadBitmap("date/date"
					+ (i + 1) + "_0.png"), RF.loadBitmap("date/date"
					+ (i + 1) + "_1.png"), "", null,
					RV.User.level < RV.dateB[i]);
			if (RV.User.level < RV.dateB[i]) {
				b.getSprite().drawBitmap(
						RF.loadBitmap("date/lock1.png"), 0, 0, true);
			}
			// Grid layout: i=4 falls in column 1, row 1, giving x=170 and y=300.
			b.setX((i % 3) * 150 + 20);
			b.setY((i / 3) * 160 + 140);
			try {
				// Button i takes chapter i of the first frame list; if that lookup throws, the
				// error is swallowed and the tag stays unset.
				b.tag = RV.dateFrame.list.get(0).list.get(i);
			} catch (Exception e) {
			}
			button.add(b);
		}
		mDateDetail = new MDateDetail();
	}

	/**
	 * Redraws the banner from RV.User; call it again after the date count or goodwill changes.
	 */
	public void updateDraw() {
		draw.clearBitmap();
		draw.drawText(RF.getSColor2() + "\\s[20]今日剩余约会次数："
				+ RV.User.dateTimes, 20, 10);
		draw.drawText(RF.getSColor2() + "\\s[20]好感值："
				+ RV.User.goodwill, 300, 10);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mDateDetail.update())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
		} else {
			for (int i = 0; i < 12; i++) {
				button.get(i).update();
				if (button.get(i).isClick()) {
					if (RV.User.level >= RV.dateB[i]) {
						mDateDetail.init(this, (DMFrame.Chap) button.get(i).tag);
					} else {
						// A required level of 10086 marks a location that is not open; any other
						// level is shown as the level needed to open it.
						if (RV.dateB[i] == 10086) {
							MainActivity.ShowToast("该地点暂未开放");
						} else {
							MainActivity.ShowToast(RV.dateB[i] + "级开放此地点");
						}
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		for (IButton b : button) {
			b.dispose();
		}
		button.clear();
	}

}
