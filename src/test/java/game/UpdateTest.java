/*
 * Drives the login scene's resource update against the test server: update() makes the server
 * report newer resources and boots, then startUpdate() taps login, accepts the message box and
 * waits for the scene's isupdate flag to clear. A finished update must store the pack and show its
 * picture after a reboot. A pack that fails to download or cannot be written must leave the old
 * version and show a toast, and a newer app version must open its download page.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import device.Device;

import game.data.DFileList;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RV;
import game.scene.SLogin;
import game.scene.SNewGame;

import meltera.rt.IRWFile;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends GameTest {
	/** Login with the server's resources newer: the box asks; OK starts the update; waits for its end. */
	void update() throws Exception {
		server().verRes = server().updateVer;
		boot();
		startUpdate();
	}

	void startUpdate() throws Exception {
		d.tap(240, 650);
		assertTrue(((MMessageBox) LoginTest.at(IVal.scene, "messageBox")).rund);
		d.tap(160, 512);
		// Each round runs one frame and sleeps 10 ms, so the wait is capped at 1000 rounds; the
		// assert below fails if isupdate is still true by then.
		for (int i = 0; i < 1000 && (Boolean) LoginTest.at(IVal.scene, "isupdate"); i++) {
			d.frames(1);
			Thread.sleep(10);
		}
		assertFalse((Boolean) LoginTest.at(IVal.scene, "isupdate"));
	}

	@Test
	public void theUpdateIsStoredAndItsPictureShows() throws Exception {
		// Read before any update, so this is the bundled background's pixel; the check after the
		// reboot needs the updated picture to differ here.
		int before = RF.loadBitmap("open_game/background.jpg").getPixel(240, 400);
		update();
		assertEquals(server().updateVer, RV.fileList.ver);
		assertArrayEquals(Files.readAllBytes(new File(server().updateDir, "update_1.r").toPath()),
				Files.readAllBytes(new File(RV.SDPath + "update/update_1.r").toPath()));
		d = Device.boot(server().configUrl(), false);
		d.frames(2);
		assertNotEquals(before, ((ISprite) LoginTest.at(IVal.scene, "back")).getBitmap().getPixel(240, 400));
		assertTrue(d.until(SLogin.class, 400));
		d.frames(20).tap(240, 675).tap(240, 650);
		assertTrue(d.until(SNewGame.class, 200));
	}

	/** A pack that fails leaves the old version, so Login offers the update again. */
	void keptTheOldVersion(String toast) throws Exception {
		assertTrue(d.toasted(toast));
		assertNotEquals(server().updateVer, RV.fileList.ver);
		d.tap(240, 650);
		assertTrue(((MMessageBox) LoginTest.at(IVal.scene, "messageBox")).rund);
	}

	@Test
	public void aPackThatFailsToDownloadLeavesTheOldVersion() throws Exception {
		File dir = Files.createTempDirectory("update").toFile();
		for (String n : new String[] { "fmap.b", "update_1.r" })
			Files.copy(new File(server().updateDir, n).toPath(), new File(dir, n).toPath());
		Files.copy(new File(dir, "update_1.r").toPath(), new File(dir, "update_10.r").toPath());
		server().updateDir = dir;
		((HttpServer) Device.field(server(), "http")).createContext("/update/update_10.r", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		update();
		keptTheOldVersion("_(:з」∠文件损坏，请重试一下");
	}

	@Test
	public void aPackThatCannotBeWrittenLeavesTheOldVersion() throws Exception {
		server().verRes = server().updateVer;
		boot();
		// mkdirs turns update_1.r into a folder, so the pack cannot be written at that path.
		new File(RV.SDPath + "update/update_1.r").mkdirs();
		startUpdate();
		keptTheOldVersion("_(:з」∠下载异常了，请重试一下");
	}

	@Test
	public void aFileThatIsNotAPackAndNoUpdateFolderLeaveTheBundledPack() throws Exception {
		boot();
		// createNewFile needs the update folder to exist already, so this relies on the first boot
		// having made it.
		new File(RV.SDPath + "update/notes.txt").createNewFile();
		boot().tap(240, 650);
		assertTrue(d.until(SNewGame.class, 200));
		new File(RV.SDPath + "update/notes.txt").delete();
		// delete() removes a folder only when it is empty, so this passes only if notes.txt was
		// its only entry.
		assertTrue(new File(RV.SDPath + "update").delete());
		assertNotNull(new DFileList(new IRWFile(IVal.context.getAssets().open("pack/fmap.b"))).get("data/MFrame.mbf"));
	}

	@Test
	public void withNoUpdatePackTheNetworkFails() throws Exception {
		server().updateDir = new File("none");
		update();
		assertTrue(d.toasted("_(:з」∠网络异常，请稍候再试"));
	}

	@Test
	public void aNewerGameVersionOpensItsDownloadPage() throws Exception {
		server().verAndroid = RV.VersionCode + 1;
		boot().tap(240, 650).frames(2);
		assertTrue(d.log.contains("dialog: 提示 | 发现新版本，请下载更新"));
		assertTrue(IVal.scene instanceof SLogin);
		d.ok();
		assertTrue(d.log.contains("open: " + server().configUrl() + "game.apk"));
	}
}
