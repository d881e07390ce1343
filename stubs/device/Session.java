package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start: the game on the device stand-in, with the game-server stand-in on 127.0.0.1 (or
 * the server named by the setting config.url), driven by a player's actions from a file (the
 * setting script) or from standard input, one a line:
 * tap x y | drag x1 y1 x2 y2 | wait n | back | text s | ok | cancel | pick file | shot file.png | restart | quit
 * (restart: the player closes and reopens the game; the server keeps running)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
	@Test
	public void play() throws Exception {
		String url = System.getProperty("config.url");
		server.GameServer s = null;
		if (url == null) {
			s = server.GameServer.start(0);
			url = s.configUrl();
		}
		Device d = Device.boot(url, true);
		String file = System.getProperty("script");
		BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in, "UTF-8") : new FileReader(file));
		d.frames(1);
		String line;
		while (!d.activity.isFinishing() && (line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+", 2);
			String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
			switch (a[0]) {
			case "tap": d.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1])); break;
			case "drag": d.drag(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3])); break;
			case "wait": d.frames(Integer.parseInt(n[0])); break;
			case "back": d.back(); break;
			case "text": d.text(a.length > 1 ? a[1] : ""); break;
			case "ok": d.ok(); break;
			case "cancel": d.cancel(); break;
			case "pick": d.pick(a[1]); break;
			case "shot": d.shot(a[1]); break;
			case "restart": {
				int toasts = d.toasts;
				d.activity.finish();
				d = Device.boot(url, true);
				d.toasts = toasts; // the toasts already shown stay reported
				d.frames(1);
				break;
			}
			case "quit": return;
			case "": break;
			default: System.out.println("unknown action: " + line);
			}
		}
		if (s != null)
			s.stop();
	}
}
