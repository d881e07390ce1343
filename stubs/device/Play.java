package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the Session under Robolectric. */
public class Play {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Session.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
