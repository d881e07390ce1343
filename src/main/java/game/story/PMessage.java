/*
 * Types a line of dialogue into the bottom text box one character per step, with a name plate
 * above it and a faint preview of the next character at the caret. talk turns escape codes into
 * single marker characters and resets the caret. updateDraw, called every frame, consumes the
 * marked text, and a touch release prints the rest at once. fadeOut hides the box.
 */
package game.story;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.RF;
import game.root.RV;

public class PMessage {

	public ISprite talkBack;///消息背景
	public ISprite nameBack;//名字背景
	public ISprite talkDraw;
	public ISprite nameDraw;
	IColor color;

	public ISprite pointText;
	public String showText, makeText;

	/**
	 * dx, dy is the caret inside talkDraw; speed is the number of idle frames between steps, and
	 * speedTmp counts them down.
	 */
	public int dx, dy, speed, speedTmp;
	boolean isDrawAll;

	public PMessage() {
		talkBack = new ISprite(RF.loadBitmap("mission/story/story_bar.png"));
		talkBack.setZ(8000);
		talkBack.y = 800 - talkBack.height;

		talkDraw = new ISprite(IBitmap.CBitmap(450, talkBack.height - 40));
		talkDraw.setZ(8001);
		talkDraw.y = 800 - talkBack.height + 20;
		talkDraw.x = 15;

		nameBack = new ISprite(RF.loadBitmap("mission/story/name_bar.png"));
		nameBack.setZ(8002);
		nameBack.y = 800 - talkBack.height - nameBack.height - 2;

		nameDraw = new ISprite(IBitmap.CBitmap(nameBack.width, nameBack.height));
		nameDraw.setZ(8003);
		nameDraw.y = nameBack.y;

		pointText = new ISprite(IBitmap.CBitmap(50, 50));
		pointText.setZ(8004);
		pointText.opacity = 0.5f;
		pointText.zoomX = 0.8f;
		pointText.zoomY = 0.8f;

	}

	public void drawName(String name) {
		if (name.length() <= 0) {
			nameDraw.visible = false;
			nameBack.visible = false;
		} else {
			nameDraw.visible = true;
			nameBack.visible = true;
		}

		// A name of \p or \P shows the player's name on a plate at the right edge; any other name
		// sits at the left.
		if (name.equals("\\p") || name.equals("\\P")) {
			name = RV.User.name;
			nameBack.x = 480 - nameBack.width;
		} else {
			nameBack.x = 0;
		}
		nameDraw.x = nameBack.x;
		nameDraw.paint.setTextSize(20f);
		int w = IFont.GetWidth(name, nameDraw.paint);
		int h = IFont.GetHeight(name, nameDraw.paint);
		nameDraw.clearBitmap();
		nameDraw.drawText(RF.getSColor() + "\\s[20]" + name, (nameDraw.width - w) / 2, (nameDraw.height - h) / 2);
		nameDraw.updateBitmap();
	}

	public boolean isShowing() {
		return showText.length() > 0;
	}

	public void updateDraw() {
		if (showText == null || showText.length() <= 0) return;
		// There are speed idle frames between steps, so speed 3 prints one character every 4
		// frames. A touch release ends the wait at once.
		if (speedTmp > 0 && !IInput.OnTouchUp) {
			speedTmp--;
			return;
		}
		speedTmp = speed;
		if (IInput.OnTouchUp) {
			isDrawAll = true;
			pointText.visible = false;
		}
		while (showText.length() > 0) {
			talkDraw.paint.setColor(RF.getUColor().CColor());
			String m;
			m = showText.substring(0, 1);
			showText = showText.substring(1, showText.length());
			char c = m.toCharArray()[0];
			// Marker 200 starts a new line. A step that reads a marker still ends the frame unless
			// everything is being drawn.
			if (c == 200) {
				dy += IFont.GetHeight(m, talkDraw.paint) * IVal.Space;
				dx = 0;
			} else if (c == 201) {
				String[] returnS = TextToTemp(showText, "[", "]", "\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				color = new IColor(returnS[0]);
				showText = returnS[1];
			} else if (c == 300) {
				showText = RV.User.name + showText;
				break;
			} else {
				talkDraw.drawText(m, dx, dy, color, 20f);
				talkDraw.paint.setTextSize(20f);
				if (showText.length() > 0) {
					String next_m = showText.substring(0, 1);
					int next_w = IFont.GetWidth(next_m, talkDraw.paint);
					dx += IFont.GetWidth(m, talkDraw.paint);
					// Wraps when the next character would reach the right edge, measured before it
					// is drawn.
					if (dx + next_w >= talkDraw.width) {
						dx = 0;
						dy += IFont.GetHeight(m, talkDraw.paint) * IVal.Space;
					}
				}
				pointText.x = talkDraw.x + dx + 4;
				pointText.y = talkDraw.y + dy + 4;
			}
			if (!isDrawAll) {
				break;
			}
		}
		// pointText previews the next printable character at the caret.
		pointText.visible = true;
		pointText.clearBitmap();
		pointText.drawText(findNextText(), 0, 0, RF.getUColor(), 20f);
		pointText.updateBitmap();

		talkDraw.updateBitmap();
	}


	/**
	 * Looks ahead on a copy, skipping markers and colour payloads, and returns the first printable
	 * character, or an empty string if none is left.
	 */
	public String findNextText() {
		String m = "";
		String sn = new String(showText);
		while (sn.length() > 0) {
			String min = sn.substring(0, 1);
			sn = sn.substring(1, sn.length());
			char c = min.toCharArray()[0];
			if (c == 200) {
				continue;
			} else if (c == 201) {
				String[] returnS = TextToTemp(sn, "[", "]", "\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				sn = returnS[1];
				continue;
			} else if (c == 300) {
				continue;
			} else {
				m = min;
				break;
			}
		}
		return m;
	}

	//说话
	public void talk(String name, String msg, int point) {
		drawName(name);
		makeText = msg;
		talkDraw.clearBitmap();
		showText = TextAnalysis(makeText);
		talkBack.visible = (point == 2);
		dx = 0;
		dy = 0;
		isDrawAll = false;
		color = RF.getUColor();
		speed = 3;
		speedTmp = speed;
		talkBack.visible = true;
		talkDraw.visible = true;
	}

	//隐藏对话框
	public void fadeOut() {
		talkBack.visible = false;
		talkDraw.visible = false;
		nameBack.visible = false;
		nameDraw.visible = false;
	}


	/**
	 * Each code becomes one marker character: \n becomes 200, \c[r,g,b] becomes 201 followed by
	 * [r,g,b], and \p becomes 300. Only ASCII commas match here.
	 */
	private String TextAnalysis(String str) {
		String s = new String(str);
		s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
		s = s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", CharToAScII(201) + "[$1]");
		s = s.replaceAll("\\\\[Pp]", CharToAScII(300));
		return s;
	}


	//_变成对应的字符
	private String CharToAScII(int num) {
		return String.valueOf((char) num);
	}

	//_转换成临时文本
	private String[] TextToTemp(String mainText, String s, String e, String rex) {
		// Assumes mainText starts with the bracket. For [255,0,0]abc, tmp is 255,0,0, and skipping
		// its 7 characters plus 2 brackets leaves abc. The colour string loses spaces, and
		// full-width commas become ASCII.
		String tmp = mainText.substring(mainText.indexOf(s) + 1, mainText.indexOf(e));
		String s1 = mainText.substring(tmp.length() + s.length() + e.length(), mainText.length());
		String temp_e = tmp.replaceAll(rex, "$1").replaceAll(" ", "").replaceAll("，", ",");
		return new String[]{temp_e, s1};
	}

	public void dispose() {
		nameBack.dispose();
		nameDraw.dispose();
		talkBack.dispose();
		talkDraw.dispose();
		pointText.dispose();
	}


}
