/*
 * Runs the login screen: a background, a text strip for version and update status, a server
 * selector and a login button, and from there either a resource download or a login. Build fills
 * the server list from an optional config JSON, Init creates the sprites and picks the saved
 * server, and update is polled each frame to route a login tap through config, storage,
 * resource-version and app-version checks. The resource update runs on a daemon thread that writes
 * updateMessage, which the frame loop repaints while isupdate holds. Login goes through RT.Event
 * pairs handed to RV.rTask, whose EEvent swaps the scene on success.
 */
package game.scene;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import com.alipay.sdk.encrypt.MD5;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import weldavan.game.scene.SBase;

import game.data.DFileList;
import game.data.DJo;
import game.data.DOUser;
import game.data.DServer;
import game.data.DServerCof;
import game.logic.LBase;
import game.mini_other.MMessageBox;
import game.mini_other.MNotice;
import game.mini_other.MSelectServer;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SLogin extends SBase {

	/**
	 * 登陆画面宣传
	 */
	ISprite back_login;
	/**
	 * A 480x100 strip at y 694 holding the version, the QQ contact and the centred update message;
	 * only updateDraw repaints it.
	 */
	ISprite draw;
	IButton Login;// 登陆按钮
	IButton servelist;// 服务器选择
	IParticle particle;// 粒子特效
	/**
	 * Set by the SDK event's EEvent once a user is saved, then consumed by the next update()
	 * frame, which calls login().
	 */
	boolean isLogin;// 是否可以开始登陆
	/**
	 * True from startupdate until endUpdate; while it holds, update() repaints the status strip on
	 * a countdown.
	 */
	boolean isupdate;

	/**
	 * Frame countdown between status repaints, reset to 10 after each repaint and decremented on
	 * every other frame.
	 */
	public int wait;

	MMessageBox messageBox;

	MSelectServer mSelectServer;// 是否显示服务器列表

	/**
	 * True only when a config arrived and yielded at least one server; login, server selection and
	 * the notice all depend on it.
	 */
	boolean isWeb;// 这次是否读取了网络配置文件

	List<DServer> servers;
	DServer select_server;// 选中的
	ISprite[] star;
	String[] status;

	MNotice mNotice;

	int waitS = 30;

	public ISprite mask;

	IScrollbar updateBar;

	String updateMessage;

	String versionName = "";
	int varCode = 1;

	public SLogin(Object... values) {
		super(values);
	}

	public SLogin() {
	}

	@Override
	public void Build(Object... values) {
		super.Build(values);
		servers = new ArrayList<>();
		if (values == null) {
			isWeb = false;
		} else {
			// A null values means no config was fetched; otherwise values[0] must be the config
			// JSONObject, and if it is null isWeb keeps its default of false.
			JSONObject response_json = (JSONObject) values[0];
			if (response_json != null) {
				RV.serverCof = new DServerCof(response_json);
				try {
					// A parse error ends the loop but keeps the servers read so far, so isWeb
					// depends only on how many were added.
					JSONArray ja = response_json.getJSONArray("server");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = ja.getJSONObject(i);
						DServer server = new DServer(json);
						servers.add(server);
					}
				} catch (Exception e) {
				}
				// Without a server there is nothing to log in to, as when the list did not load.
				isWeb = servers.size() > 0;
			}
		}
	}

	@Override
	public void Init() {
		try {
			// The saved music setting is scaled by 60 to give the BGM volume.
			IAudio.StartBGM("music/opening.mp3", RV.save.music * 60);
			back_login = new ISprite(
					RF.loadBitmap("open_game/background.jpg"));
			back_login.setZ(10);
			draw = new ISprite(IBitmap.CBitmap(480, 100));
			draw.setZ(100);
			draw.x = 0;
			draw.y = 694;
			// Fallback shown if the package lookup below fails.
			versionName = "1.0";
			try {
				PackageInfo info = RV.activity.getPackageManager()
						.getPackageInfo(RV.activity.getPackageName(), 0);
				versionName = info.versionName;
				varCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			updateMessage = "";
			// Must run after draw and updateMessage are set, because it clears and redraws draw
			// using updateMessage.
			updateDraw();
			mask = RF.makerMask(50);
			mask.visible = false;
			Bitmap b0 = RF.loadBitmap("open_game/in_b_0.png");
			Bitmap b1 = RF.loadBitmap("open_game/in_b_1.png");
			Login = new IButton(b0, b1, "", null, false);
			Login.setZ(20);
			// Centres on the 480-wide layout, e.g. a 200-pixel button gets x = 140.
			Login.setX((480 - Login.width()) / 2);
			Login.setY(630);

			Bitmap b3 = RF.loadBitmap("open_game/choice_b.png");

			String drawS = "服务器列表加载失败";
			if (isWeb) {
				drawS = "";
				// isWeb guarantees a non-empty list, which FindId's fallback to the last server
				// needs; status is indexed by DServer.status, so 0 shows maintenance.
				DServer s = FindId(RV.save.server_index);
				status = new String[] { "维护", "运行", "火爆" };
				drawS += s.name + "  -" + status[s.status];
			}

			servelist = new IButton(b3, b3, " ", null, false);
			servelist.drawTitle(drawS, new IColor(89, 54, 58), 25);
			if (!isWeb) {
				servelist.tag = false;
			}
			servelist.setZ(21);
			servelist.setX((480 - servelist.width()) / 2);
			servelist.setY(560);
			servelist.getText().y -= 5;
			isLogin = false;
			wait = -1;
			mSelectServer = new MSelectServer();
			particle = new IParticle(
					new Bitmap[] { RF.loadBitmap("bling.png") },
					3,
					120,
					0,
					null);
			particle.rect = new Rect(50, 350, 380, 400);
			particle.setZ(22);
			mNotice = new MNotice();
			if (isWeb) {
				mNotice.init(RV.serverCof.notice);
			}

			Bitmap update0 = RF.loadBitmap("loading_0.png");
			Bitmap update1 = RF.loadBitmap("loading_1.png");
			updateBar = new IScrollbar(update0, update1, 50, 100);
			updateBar.setX((480 - update0.getWidth()) / 2);
			updateBar.setY(700);
			updateBar.setZ(50);
			updateBar.SetVisible(false);
			messageBox = new MMessageBox();
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the whole strip each call; the QQ line appears only when servers loaded, since only
	 * then was RV.serverCof built. The message is centred using its width at size 14, e.g. w = 120
	 * gives x = 180.
	 */
	public void updateDraw() {
		draw.clearBitmap();
		draw.drawText("\\s[14]\\c[255,255,255]当前版本" + versionName, 10, 83);

		if (servers.size() > 0) {
			draw.drawText("\\s[14]\\c[255,255,255]客服QQ:"
					+ RV.serverCof.qq, 330, 83);
		}
		Paint paint = new Paint();
		paint.setTextSize(14);
		int w = IFont.GetWidth(updateMessage, paint);
		draw.drawText("\\s[14]" + updateMessage, (480 - w) / 2, 6, 2,
				IColor.Black());
		draw.updateBitmap();
	}

	/**
	 * 查找对应ID的服务器
	 */
	public DServer FindId(int id) {
		// Also stores the match in select_server; an unknown id falls back to the last server, and
		// an empty list throws.
		for (DServer server : servers) {
			if (server.id == id) {
				select_server = server;
				return server;
			}
		}
		select_server = servers.get(servers.size() - 1);
		return select_server;
	}

	/**
	 * Needs status, which Init only creates when isWeb is true.
	 */
	public void updateB(DServer server) {
		select_server = server;
		servelist.drawTitle(select_server.name + "  -"
				+ status[select_server.status], new IColor(89, 54, 58), 25);
	}

	@Override
	public void dispose() {
		back_login.dispose();
		Login.dispose();
		servelist.dispose();
		draw.dispose();
		particle.dispose();
		mask.disposeMin();
		if (updateBar != null) {
			updateBar.dispose();
		}
	}

	@Override
	public void update() {
		// Each gate returns early, so a pending login, the notice and the message box all take
		// precedence over buttons, and RV.NoTouch freezes input but not the animations above it.
		if (RF.updateTouch()) {
			return;
		}
		if (isLogin) {
			isLogin = false;
			login();
			return;
		}
		if (mNotice.update())
			return;

		if (messageBox.update())
			return;
		particle.update();
		updateBar.update();
		if (RV.NoTouch) {
			return;
		}
		if (mSelectServer.rund) {
			mSelectServer.update();
			return;
		}
		// With wait at 10, roughly ten frames pass between repaints while the download runs.
		if (wait <= 0 && isupdate) {
			wait = 10;
			updateDraw();
		} else {
			wait--;
		}
		servelist.update();
		if (servelist.isClick() && isWeb) {
			mSelectServer.Init(servers, this);
			mask.opacity = 0;
			mask.fadeTo(1.0f, 15);
			return;
		}
		// Status 1 from the update prompt starts the download; it is reset first so the update
		// starts only once.
		if (messageBox.status == 1) {
			messageBox.status = 0;
			startupdate();
			return;
		}
		Login.update();

		if (!Login.isClick())
			return;
		if (!isWeb) {
			MainActivity.ShowToast("服务器列表获取失败，请检测网络");
			return;
		}

		if (!RV.IsSD) {
			MainActivity.ShowToast("没有检测到可用的SD卡_(:з」∠");
			return;
		}

		// Resource version is checked before app version, so pending resources are fetched before
		// any app update is offered.
		if (RV.serverCof.ver_res > RV.fileList.ver) {
			messageBox.init("提示",
					"检测到资源需要自动更新，是否开始更\\n新？（建议在WIFI环境下更新游戏）",
					"确定", "取消");
			return;
		}

		if (RV.serverCof.ver_code > RV.VersionCode) {
			MainActivity.UpdateGame(RV.serverCof.game_url);
			return;
		}

		// The SDK login is skipped when the SDK is off or a user already exists; otherwise its
		// listener continues the chain.
		if (!RV.UseSDK || RV.oUser != null) {
			login();
		} else {
			MiCommplatform.getInstance().miLogin(RV.activity, login);
		}
	}

	String token;

	public void login() {

		// Status 0 is maintenance and blocks login unless IVal.DEBUG is set.
		if (select_server.status > 0 || IVal.DEBUG) {
			RV.baseUrl = select_server.url;
			// 记录服务器id
			RV.save.server_index = select_server.id;
			RV.save.Save();
			// The server choice is saved before eLogin is queued, so it persists whatever the
			// login result.
			RV.rTask.SetMainEvent(eLogin);
		} else {
			MainActivity.ShowToast("：<很抱歉服务器维护中");
		}
	}

	public void startupdate() {
		isupdate = true;
		Login.setVisible(false);
		servelist.setVisible(false);
		updateBar.SetVisible(true);
		updateMessage = "开始读取配置文件";
		// Delays the first status repaint by about 60 frames; the worker is a daemon so it cannot
		// keep the process alive.
		wait = 60;
		Thread thread = new Thread(updateGame);
		thread.setDaemon(true);
		thread.start();
	}

	Runnable updateGame = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String[]> urls = getUpdateCof();
			if (urls != null) {
				updateMessage = "抓取资源文件成功，准备下载文件..";
				int index = 0;
				for (Map.Entry<String, String[]> entry : urls.entrySet()) {
					String key = entry.getKey();
					String[] data = entry.getValue();
					// Stops at the first failed file; endUpdate still runs, and because the map
					// comes last a failure leaves the old fmap.b in place.
					if (!downFile(index, urls.size(), key, data[0], data[1])) {
						break;
					}
					index++;
				}
				endUpdate();
			} else {
				MainActivity.ShowToast("_(:з」∠网络异常，请稍候再试");
				endUpdate();
			}
		}
	};

	public void endUpdate() {
		// Runs on the worker thread; the two-second sleep sits inside the try, so it is skipped if
		// reloading the map fails, and the buttons come back either way.
		File fmap = new File(RV.SDPath + "fmap.b");
		updateMessage = " ";
		try {
			InputStream is = new FileInputStream(fmap);
			RV.fileList = new DFileList(new IRWFile(is));
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		updateBar.SetVisible(false);
		servelist.setVisible(true);
		Login.setVisible(true);
		isupdate = false;
	}

	/**
	 * Reads the whole body into an array sized by Content-Length, e.g. 512 of 2048 bytes shows
	 * 25%. Returns false with a toast on an empty body, a digest mismatch, a path outside update/
	 * or a write failure.
	 */
	private boolean downFile(int index, int max, String key, String url,
			String md5) {
		byte[] bytes = null;
		updateMessage = "正在下载文件  0%   (" + (index + 1) + " / " + max + ")";
		try {
			try {
				URL u = new URL(url);
				URLConnection conn = u.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				bytes = new byte[conn.getContentLength()];
				if (is != null && bytes.length > 0) {

					byte[] buf = new byte[1024]; // 小段缓存
					int num;
					int pos = 0;
					while ((num = is.read(buf)) != -1) {
						System.arraycopy(buf, 0, bytes, pos, num);
						pos += num;
						int bai = pos * 100 / bytes.length;
						updateBar.setValue(bai, 100);
						updateMessage = "正在下载文件  " + bai + "%   (" + (index + 1)
								+ " / " + max + ")";
					}
					is.close();

				} else {
					MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
					return false;
				}
			} catch (Exception e) {
			}
			// The MD5.a result over the bytes must equal the md5 string the config gave for this
			// key.
			if (!MD5.a(bytes).equals(md5)) {
				MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
				return false;
			}
		} catch (Exception e) {
			MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
			return false;
		}
		String endName = "";
		// The map goes to fmap.b; other keys become update/update_<key>.r, and a key that resolves
		// outside update/, such as one containing "../", is refused.
		if (key.equals("map")) {
			endName = "fmap.b";
		} else {
			endName = "update/update_" + key + ".r";
			if (!isInUpdateDir(RV.SDPath + endName)) {
				MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
				return false;
			}
		}
		if (!IRWFile.writeFile(RV.SDPath + endName, bytes)) {
			MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
			return false;
		}
		return true;
	}

	private boolean isInUpdateDir(String path) {
		try {
			String base = new File(RV.SDPath + "update").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The appended separator keeps a sibling folder such as "update2" from passing the
			// prefix test.
			return target.startsWith(base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the current file-list version; a status above 0 yields the packs plus the map. A
	 * missing response, a status of 0 or less, or any parse error returns null, which the worker
	 * reports as a network error.
	 */
	private HashMap<String, String[]> getUpdateCof() {
		// Insertion order: the map comes last, so it is written only after every pack it names.
		HashMap<String, String[]> downUrl = new LinkedHashMap<>();
		String urlss = "";
		if (IVal.DEBUG) {
			urlss = RV.ConfigUrl + "cof/update_debug.php";
		} else {
			urlss = RV.ConfigUrl + "cof/update.php";
		}
		urlss += "?ver=" + RV.fileList.ver;
		JSONObject js = IWeb.getJsonObj(urlss);
		if (js == null) {
			return null;
		}
		try {
			int st = js.getInt("status");
			if (st > 0) {
				String mapUrl = js.getString("map");
				String mapMd5 = js.getString("map_md5");
				JSONObject data = js.getJSONObject("data");
				JSONObject md5 = js.getJSONObject("md5");
				for (Iterator<String> keys = data.keys(); keys.hasNext();) {
					String key = keys.next();
					String url = data.getString(key);
					// Every key in data needs a matching md5 entry, or the whole list fails as
					// null.
					String m5 = md5.getString(key);
					downUrl.put(key, new String[] { url, m5 });
				}
				downUrl.put("map", new String[] { mapUrl, mapMd5 });
			} else {
				downUrl = null;
			}
		} catch (Exception e) {
			downUrl = null;
		}
		return downUrl;
	}

	OnLoginProcessListener login = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
			// Code 0 stores the uid as token and queues event; -102 shows a failure toast; any
			// other code is ignored.
			switch (code) {
			case 0:
				token = accountInfo.getUid() + "";
				RV.rTask.SetMainEvent(event);
				break;
			case -102:
				MainActivity.ShowToast("登录失败");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * SEvent builds the user from token, and EEvent saves its id with a fixed prefix and sets
	 * isLogin so the next frame calls login().
	 */
	RT.Event event = new RT.Event() {
		@Override
		public boolean SEvent() {
			if (token != null) {
				RV.oUser = new DOUser(token + "");
			}
			return false;
		}

		@Override
		public boolean EEvent() {
			if (RV.oUser != null) {
				RV.save.oneID = "xiaomi" + RV.oUser.uid;
				RV.save.Save();
				SLogin.this.isLogin = true;
			}
			return false;
		}
	};

	RT.Event eLogin = new RT.Event() {
		// Holds LBase.Login's result between SEvent and EEvent; code 201 opens new-game setup, 1
		// opens the main scene, and anything else shows its msg.
		DJo st = null;

		@Override
		public boolean SEvent() {
			st = LBase.Login(select_server);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (st.code == 201) {// 第一次登录
				SLogin.this.dispose();
				IVal.scene = new SNewGame(select_server);
			} else if (st.code == 1) {
				SLogin.this.dispose();
				IVal.scene = new SMain();
			} else {
				MainActivity.ShowToast(st.msg);
			}
			return false;
		}
	};
}
