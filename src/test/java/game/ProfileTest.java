/*
 * Checks the profile scene's title, rename and custom avatar actions on a role opened through
 * PlayerKit.enter. Results are read from RV.User, the saved face files and the toast log after
 * settle().
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import game.root.RV;
import game.scene.SSelf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;

public class ProfileTest extends PlayerKit {
	@Test
	public void wearsAnOwnedTitleOnly() throws Exception {
		player().put("titleBag", new JSONArray("[1,2]"));
		enter(120, 95, SSelf.class);
		// Power with the current title, so wearing title 2 is checked as a rise of exactly 50.
		int tn = RV.User.madeEndPow(0);
		d.tap(350, 513).tap(110, 650);
		assertTrue(d.toasted("称号未获得"));
		d.tap(350, 481).tap(110, 650);
		settle();
		assertTrue(d.toasted("称号替换成功"));
		assertEquals(2, RV.User.title);
		assertEquals(tn + 50, RV.User.madeEndPow(0));
	}

	@Test
	public void renamesFor300Gems() throws Exception {
		player().put("gem", 300);
		enter(120, 95, SSelf.class);
		d.tap(185, 315).text("新名字").ok();
		d.frames(5).tap(160, 512);
		settle();
		assertTrue(d.toasted("名称修改成功"));
		assertEquals("新名字", RV.User.name);
		// The rename takes all 300 gems, so the second try has none left.
		assertEquals(0, RV.User.gem);
		d.tap(185, 315).text("又一个").ok();
		d.frames(5).tap(160, 512);
		assertTrue(d.toasted("钻石不足"));
	}

	@Test
	public void firstCustomAvatarIsSavedFromVip4() throws Exception {
		player().put("vipLevel", 4);
		enter(120, 95, SSelf.class);
		// The server role is VIP 4; the client is lowered to 3 only for the refused tap and then
		// restored.
		RV.User.vipLevel = 3;
		d.tap(88, 315);
		assertTrue(d.toasted("VIP4开启更换自定义头像功能"));
		RV.User.vipLevel = 4;
		File pic = new File(RV.SDPath, "pic.png");
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(pic)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		d.tap(88, 315).pick(pic.getPath());
		settle();
		assertEquals(101, RV.User.face);
		assertFalse(d.toasted("图片错误"));
		Bitmap face = android.graphics.BitmapFactory.decodeFile(RV.SDPath + "face_2.png");
		// The 200x100 picture comes back as a face 78 pixels wide whose centre (39, 39) is still
		// red.
		assertEquals(78, face.getWidth());
		assertEquals(Color.RED, face.getPixel(39, 39));
		// a face file that can't be written is reported
		File square = new File(RV.SDPath, "face_1.png");
		// Both must succeed: the file is removed and a directory takes its path.
		assertTrue(square.delete() && square.mkdir());
		d.tap(88, 315).pick(pic.getPath());
		settle();
		assertTrue(d.toasted("头像保存失败"));
	}
}
