/*
 * Hosts the game on a GLSurfaceView whose renderer, IRun, runs the frame loop on the GL thread.
 * onCreate publishes the activity, resources, context and external files path into static fields
 * before the renderer exists, so everything the first frame reads is already set. Touch and Back
 * are only queued into IInput, and the game thread applies them at frame start. The dialog helpers
 * are static so game code on any thread can call them: they post to the main-looper Handler and
 * reach the activity through self. Answers come back either as RV fields written on the UI thread
 * (eNumber, facePath, isEXIT) or as Runnables posted to run, which then execute on the game
 * thread.
 */
package cedong.time.games.mbf2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import cedong.time.if2d.game.IRun;

import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.IVal;

import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SNewGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's Activity: a GLSurfaceView run by IRun, touch and Back into IInput, and the dialogs
 * the game asks for, shown on the UI thread whichever thread asks.
 */
public class MainActivity extends Activity {
	/**
	 * The most recently created activity; every static helper dereferences it, so none of them may
	 * be called before onCreate.
	 */
	static MainActivity self;
	/**
	 * Bound to the main looper, so a post from the GL thread runs its Runnable on the UI thread,
	 * where dialogs and toasts must be created.
	 */
	static final Handler ui = new Handler(Looper.getMainLooper());
	/** The renderer, whose frame loop runs the game. */
	public static IRun run;
	GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		RV.activity = this;
		RV.res = getResources();
		IVal.context = this;
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, leaving SDPath
		// null; otherwise the trailing "/" lets callers append file names directly.
		RV.SDPath = dir == null ? null : dir.getAbsolutePath() + "/";
		// The IRun constructor registers the new renderer in IVal.xgMain, so the root draw list is
		// reachable before the first frame.
		run = new IRun();
		view = new GLSurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				// Only the masked action and the first pointer's coordinates are queued, and
				// nothing is applied here; input state changes only inside IInput.latch on the
				// game thread.
				IInput.onTouch(e.getActionMasked(), e.getX(), e.getY());
				return true;
			}
		};
		// Keeping the EGL context across pause lets textures cached in IVal.TMap stay valid; if
		// the context is lost anyway, onSurfaceCreated clears that map.
		view.setPreserveEGLContextOnPause(true);
		// setRenderer starts the GL thread, and GLSurfaceView's onPause and onResume need it to
		// have been called first.
		view.setRenderer(run);
		setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and only reported to the game through IInput.BackButton; the
			// activity never finishes itself here.
			IInput.onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the GL thread first so no frame runs after audio stops; onResume mirrors the
		// order.
		view.onPause();
		IAudio.AudioStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		IAudio.AudioStart();
	}

	public static void ShowToast(final String msg) {
		ui.post(() -> Toast.makeText(self, msg, Toast.LENGTH_SHORT).show());
	}

	public static void showMesgBox(final String msg) {
		ShowTips("提示", msg);
	}

	public static void ShowTips(final String title, final String msg) {
		ui.post(() -> new AlertDialog.Builder(self).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show());
	}

	/** A text dialog; its entry goes to RV.eNumber. */
	public static void ShowNum(final String prompt) {
		ui.post(() -> {
			final EditText edit = new EditText(self);
			new AlertDialog.Builder(self).setTitle(prompt).setView(edit)
					.setPositiveButton("确定", (d, w) -> {
						String s = edit.getText().toString();
						// An empty entry or Cancel leaves RV.eNumber at its previous value, so a
						// caller sees no change rather than an empty string.
						if (s.length() > 0)
							RV.eNumber = s;
					}).setNegativeButton("取消", null).show();
		});
	}

	/** The picture picker; the picture's file path goes to RV.facePath. */
	public static void selectPic() {
		ui.post(() -> {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			// Request code 1 is the one onActivityResult accepts; any other result is ignored.
			self.startActivityForResult(i, 1);
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			// The picture is copied to one fixed cache file, so each pick overwrites the previous
			// one, and the game gets a plain file path instead of a content URI.
			File f = new File(getCacheDir(), "pick.png");
			InputStream is = getContentResolver().openInputStream(data.getData());
			OutputStream os = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
			is.close();
			os.close();
			// Set only after the whole copy succeeded; on failure the previous facePath stays and
			// a toast is shown instead.
			RV.facePath = f.getAbsolutePath();
		} catch (Exception e) {
			ShowToast("图片读取失败");
		}
	}

	/** The name dialog of the new-game scene. */
	public static Handler SHOWNAME = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any message to this handler shows the dialog, and its contents are ignored; the
			// field starts with the current SNewGame.name.
			final EditText edit = new EditText(self);
			edit.setText(SNewGame.name);
			new AlertDialog.Builder(self).setTitle("请输入名称").setView(edit)
					.setPositiveButton("确定", (d, w) -> {
						// The name is stored on the UI thread, but the title redraw is posted to
						// the game thread because it draws with GL.
						SNewGame.name = edit.getText().toString();
						run.post(() -> SNewGame.SelectName.drawTitle(RF.getSColor() + SNewGame.name, 10, 0));
					}).setNegativeButton("取消", null).show();
		}
	};

	/** The exit dialog. */
	public static Handler EXIT = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Both Cancel and dismissing with Back reset RV.isEXIT so the game can ask again; OK
			// stops audio, finishes and ends the process.
			new AlertDialog.Builder(self).setTitle("提示").setMessage("确定要退出游戏吗？")
					.setPositiveButton("确定", (d, w) -> {
						IAudio.AudioStop();
						self.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}).setNegativeButton("取消", (d, w) -> RV.isEXIT = false)
					.setOnCancelListener(d -> RV.isEXIT = false).show();
		}
	};

	/** A newer version is required: the download page opens. */
	public static void UpdateGame(final String url) {
		ui.post(() -> new AlertDialog.Builder(self).setTitle("提示").setMessage("发现新版本，请下载更新")
				.setPositiveButton("确定", (d, w) -> OpenUrl(url)).show());
	}

	public static void OpenUrl(final String url) {
		// Any installed app registered for the URL's scheme receives the view intent.
		ui.post(() -> self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
	}

	/** Hands an event back to the game thread; its end releases RT's wait lock. */
	public static void CallBack(final RT.Event e) {
		// Runs at the start of the next frame, before input is latched and before the scene
		// updates, so the event's effects are visible to that frame's update.
		run.post(() -> {
			e.EEvent();
			RV.rTask.ClearMEvent();
		});
	}
}
