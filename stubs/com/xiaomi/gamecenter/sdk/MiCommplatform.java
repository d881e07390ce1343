package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.function.Consumer;

/**
 * Stand-in for the platform SDK (sign-in and billing); no platform service is reached.
 * Sign-in answers signed in with the account uid of the setting "mi.uid" (or uid, set by a
 * test). Billing answers unpaid; only a test's own call to setPaid makes it pay, handing the
 * order to the given receiver (the game server's side of the payment) before answering paid.
 */
public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();
	public static long uid = Long.getLong("mi.uid", 10001);
	private static Consumer<MiBuyInfo> payee;

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests: orders are paid and handed to the receiver; null goes back to unpaid. */
	public static void setPaid(Consumer<MiBuyInfo> receiver) {
		payee = receiver;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener l) {
		final long id = uid;
		new Handler(Looper.getMainLooper()).post(() -> l.finishLoginProcess(0, new MiAccountInfo(id)));
	}

	public void miUniPay(Activity activity, final MiBuyInfo info, final OnPayProcessListener l) {
		final Consumer<MiBuyInfo> p = payee;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (p == null) {
				l.finishPayProcess(-18006);
			} else {
				p.accept(info);
				l.finishPayProcess(0);
			}
		});
	}
}
