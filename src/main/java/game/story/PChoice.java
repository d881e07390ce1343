/*
 * Shows a vertical menu of image buttons that slide up from below the screen and records which one
 * the player taps. SetupChoice builds the buttons and sets isW. Update then ignores input for five
 * frames and afterwards polls the buttons. On the first click it stores that button's index and
 * closes the menu, after which IsFinish returns true.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.IButton;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PChoice {

	public List<IButton> bList = new ArrayList<IButton>();
	public boolean isW = false;
	public int index = -1;
	private int wait;

	private Bitmap choiceBar0 = RF.loadBitmap("mission/story/choice_bar0.png");
	private Bitmap choiceBar1 = RF.loadBitmap("mission/story/choice_bar1.png");

	private int cSpace = choiceBar0.getHeight() / 4;

	//设置选择
	public void SetupChoice(String[] list) {
		if (list == null || list.length <= 0) return;
		wait = 5;
		// Buttons are centred in a 700 px band with a gap of a quarter bar height. For example,
		// bar height 80 with three choices gives gap 20, total 280 and offsetY 210, so the targets
		// are 210, 310 and 410, each starting 800 px lower.
		int totalH = (choiceBar0.getHeight() * list.length) + (list.length - 1) * cSpace;
		int height = 700;
		int offsetY = (height - totalH) / 2;
		int index = 0;
		for (int i = 0; i < list.length; i++) {
			IButton s = new IButton(choiceBar0, choiceBar1, " ", null, false);
			// /P or /p becomes the player name; quoteReplacement keeps any $ or \ in the name
			// literal.
			String choice = list[i].replaceAll("\\/[Pp]", Matcher.quoteReplacement(RV.User.name));
			s.drawTitle(choice, RF.getUColor(), 18f);
			s.index = index;
			s.setX((480 - choiceBar0.getWidth()) / 2);
			s.setY(offsetY + 800 + (choiceBar0.getHeight() + cSpace) * (index));
			s.setZ(index * 10 + 3000);
			// Each later button slides for 5 more frames, so the menu arrives staggered.
			s.setSlide((480 - choiceBar0.getWidth()) / 2, (choiceBar0.getHeight() + cSpace) * (index) + offsetY, i * 5 + 24);
			s.setVisible(true);
			bList.add(s);
			index++;
		}
		isW = true;
	}

	public void CloseChoice() {
		isW = false;
		for (IButton b : bList) {
			b.setVisible(false);
			b.disposeMin();
		}
		bList.clear();
	}

	public void Dispose() {
		for (IButton b : bList) {
			b.dispose();
		}
		bList.clear();
		try {
			choiceBar0.recycle();
			choiceBar1.recycle();
			choiceBar0 = null;
			choiceBar1 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Update() {
		if (isW) {
			if (wait > 0) {
				wait--;
			} else {
				for (IButton b : bList) {
					if (b != null) {
						b.update();
						if (b.isClick()) {
							// index keeps the chosen button's position; SetupChoice does not
							// reset it.
							index = b.index;
							CloseChoice();
							return;
						}
					}
				}
			}
		}
	}

	public boolean IsFinish() {
		return !isW;
	}

}
