/*
 * Runs background loops and a blocking main event behind a loading overlay. The constructor builds
 * a dim mask, spinner and label, all hidden, and starts two daemon loops. timeRun ticks RV.time
 * each second and regenerates RV.User energy. taskRun checks pending payment each minute and calls
 * LBase.query from the tenth pass on. SetMainEvent blocks touch, shows the overlay and starts a
 * runner thread that runs the event's SEvent and passes it to MainActivity.CallBack; ClearMEvent
 * interrupts that runner and hides the overlay.
 */
package game.root;

import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IColor;
import meltera.rt.ISprite;

import game.logic.LBase;
import game.logic.LUser;

import java.util.ArrayList;
import java.util.List;

public class RT {

	boolean isDo = false;
	Thread main;
	Runnable runMain;
	boolean mLock;
	ISprite mask, draw, draw_back;
	int width = 0, messageTime = 0, sessionTime = 0;
	boolean showing = false;
	ISprite wait,wait_text;
	
	Event mETask;

	public RT() {
		mask = new ISprite(RV.Mask);
		// A 1x1 black pixel at alpha 200 is scaled to 480x800 to dim the whole layout.
		mask.drawRect(new Rect(0, 0, 1, 1), new IColor(0, 0, 0, 200));
		mask.setZ(99998);
		mask.zoomX = 480;
		mask.zoomY = 800;
		mask.visible = false;
		
		wait = new ISprite(RF.loadBitmap("loading1.png"));
		wait.setZ(99999);
		wait.x = (480 - wait.width) / 2;
		wait.y = (800 - wait.height) / 2;
		wait.startRotate(3.5f);
		wait.visible = false;

		wait_text = new ISprite(RF.loadBitmap("loading2.png"));
		wait_text.setZ(99999);
		wait_text.x = (480 - wait.width) / 2;
		wait_text.y = (800 - wait.height) / 2;
		wait_text.visible = false;
		
		// Field initializers, including taskRun and timeRun, run before this constructor body, so
		// both Runnables already exist here.
		task = new Thread(taskRun);
		task.setDaemon(true);
		task.start();
		
		time = new Thread(timeRun);
		time.setDaemon(true);
		time.start();
		
		waitTimes = 0;
	}

	Thread task,time;
	int waitTimes;

	public static void sessionNext() {

	}

	public void changeSpeed(float f) {
		wait.startRotate(f);
	}

	Runnable timeRun = new Runnable() {
	
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					RV.time++;
					if(RV.User!=null && RV.User.energy<RV.User.energyMax)
					{
						// Elapsed seconds are divided by the VIP tl in minutes; with tl 6 and 800
						// s elapsed that gives 2 energy, and energyTime advances 720, keeping the
						// 80 s remainder.
						int time_d = (int) (RV.time - RV.User.energyTime);
						int energyAdd = time_d / (RV.vips.get(RV.User.vipLevel).tl*60);
						if(RV.User.energy < RV.User.energyMax)
						{
							RV.User.energy += energyAdd;
							if(RV.User.energy > RV.User.energyMax)
								RV.User.energy = RV.User.energyMax;
						}
						int c= (energyAdd* 60* RV.vips.get(RV.User.vipLevel).tl);
						RV.User.energyTime+=c;
					}
				} catch (Exception e) {
				}
			}
		}
	};
	
	int runTimes = 0;
	Runnable taskRun = new Runnable() {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000*60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Skipped while a main event holds mLock or before a user is set.
				if (!mLock && RV.User != null)
				{
					if(RV.save.findPay)
					{
						// findPay is cleared and saved only after LUser.findPay succeeds, so the
						// check repeats each minute until then.
						if(LUser.findPay())
						{
							MainActivity.ShowToast("订单查询成功，充值内容已到账");
							RV.save.findPay = false;
							RV.save.Save();
						}
					}
					
					runTimes++;
					if(runTimes>=10)
					{
						LBase.query();
					}
				}

			}
		}
	};

	public synchronized boolean SetMainEvent(Event e) {
		// Clearing mLock lets the new runner take this event.
		RV.NoTouch = true;
		mLock = false;
		mETask = e;
		mask.visible = true;
		wait.visible = true;
		wait_text.visible = true;
		
		main = new Thread(runMain);
		main.setDaemon(true);
		main.start();

		return true;
	}
	
	List<Event> listTask = new ArrayList<RT.Event>();
	
	public synchronized void ClearMEvent()
	{
		// Interrupting a runner still in its sleep loop makes it exit without running the event.
		if(main!=null)
			main.interrupt();
		main = null;
		RV.NoTouch = false;
		mETask = null;
		mLock = false;
		SHWait(false);
	}
	
	public void SHWait(boolean b)
	{
		mask.visible = b;
		wait.visible = b;
		wait_text.visible = b;
	}

	/**
	 * Work handed to SetMainEvent; SEvent runs on the runner thread, off the caller's thread.
	 */
	public interface Event {
		public boolean SEvent();

		public boolean EEvent();
	}

	{
		// Waits until mLock is clear, then takes it and runs SEvent on this thread before handing
		// the event to MainActivity.CallBack. mLock stays set until ClearMEvent or the next
		// SetMainEvent. The event is checked and taken under the lock, so one runner takes it.
		runMain = new Runnable() {
			@Override
			public void run() {
				try {
					do {
						Thread.sleep(10);
					} while (mLock);
					Thread.sleep(10);
					Event e = null;
					synchronized (RT.this) {
						if (mETask != null && !mLock) {
							mLock = true;
							e = mETask;
						}
					}
					if (e != null) {
						e.SEvent();
						MainActivity.CallBack(e);
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
