/*
 * Shows a modal mailbox window that lists RV.letters in a scrollable viewport, or a single "no
 * mail" line when that list is empty. Each row sprite keeps its DLetter in tag so that a tap can
 * open it in mLetterDetail. update gives mLetterDetail first claim on each frame, then scrolling,
 * then the close button, then row taps. updateLetter disposes the previous list before rebuilding,
 * so it can be called again to refresh the list.
 */
package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DLetter;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MLetter extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;
	MLetterDetail mLetterDetail;

	IViewport viewport;
	ISprite[] letters;
	/**
	 * Largest scroll offset passed to RF.move_bar and RF.auto_bar.
	 */
	int endPos;

	ISprite draw;

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		// 背景
		back = new ISprite(RF.loadBitmap("letter/letter_back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		// 关闭按钮
		close = new IButton(RF.loadBitmap("letter/break_0.png"), RF.loadBitmap("letter/break_1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y + 10);
		// 邮件列表
		updateLetter();

		mLetterDetail = new MLetterDetail();

		rund = true;
	}

	public void updateLetter() {
		// Tears down whichever form the previous build used, so repeated calls do not leak
		// sprites.
		if (draw != null)
			draw.dispose();
		if (viewport != null) {
			for (int i = 0; i < letters.length; i++)
				letters[i].dispose();
			letters = null;
			viewport.dispose();
			viewport = null;
		}
		// 绘制
		if (RV.letters.size() > 0) {
			// 绘制消息
			Bitmap bk = RF.loadBitmap("letter/letter_bar.png");
			Bitmap bp = RF.loadBitmap("letter/point.png");
			// 绘制移动窗口
			viewport = new IViewport(back.x, back.y + 95, back.width, back.height - 110);
			viewport.setZ(1010);
			letters = new ISprite[RV.letters.size()];
			for (int i = 0; i < letters.length; i++) {
				DLetter l = RV.letters.get(i);
				// 默认窗口
				ISprite s = new ISprite(IBitmap.CBitmap(bk.getWidth(), bk.getHeight()), viewport);
				// 消息块
				s.drawBitmap(bk, 0, 0, false);
				// 点
				s.drawBitmap(bp, 380, 10, false);
				// 标题
				s.drawText("\\c[236,203,48]\\s[20]" + l.title + "（" + l.getTime() + "后过期）", 15, 10);
				// 内容
				String msg;
				// Previews longer than 25 characters are cut to 25 and given a trailing ellipsis.
				if (l.msg.length() > 25) {
					msg = l.msg.substring(0, 25);
					msg += "...";
				} else {
					msg = l.msg;
				}
				s.drawText("\\c[188,177,7]\\s[14]" + msg, 15, 42);
				s.x = 18;
				s.y = i * 90;
				// The row's Z order follows its list position, and tag keeps the letter for lookup
				// when tapped.
				s.setZ(i);
				s.tag = l;
				letters[i] = s;
			}
			// 滚动最大值
			endPos = letters.length * 90 - viewport.height;
			bk.recycle();
			bp.recycle();
		} else {
			// 没有邮件
			draw = new ISprite(IBitmap.CBitmap(back.width, 50));
			draw.x = back.x;
			draw.y = back.y + 320;
			draw.setZ(1005);
			draw.drawText(RF.getSColor2() + "\\s[20]没有可以阅读的邮件", 140, 0);
			draw.updateBitmap();
		}

	}

	@Override
	public boolean update() {
		if (!rund)
			return false;

		// While the detail view reports that it handled the frame, the list, scrolling and close
		// button are skipped.
		if (mLetterDetail.update())
			return true;

		// 滚动条
		if (viewport != null) {
			// A frame spent dragging or auto-scrolling returns early, so a drag is not also
			// treated as a tap.
			if (RF.move_bar(viewport, endPos))
				return true; // 竖向移动
			if (RF.auto_bar(viewport, endPos))
				return true; // 自动移动
		}
		// 关闭按钮
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		if (viewport != null) {
			for (int i = 0; i < letters.length; i++) {
				// Opens a row only on the touch-up frame while it is selected.
				if (letters[i].isSelected() && IInput.OnTouchUp) {
					mLetterDetail.init(this, (DLetter) letters[i].tag);
				}
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		if (draw != null)
			draw.dispose();
		if (viewport != null) {
			for (int i = 0; i < letters.length; i++)
				letters[i].dispose();
			letters = null;
			viewport.dispose();
			viewport = null;
		}
		rund = false;
	}

}
