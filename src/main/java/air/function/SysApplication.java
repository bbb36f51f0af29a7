package air.function;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one instance that keeps the opened activities, so that Delete can finish them all at once
 * (e.g. after the password was changed).
 */
public class SysApplication {
	private static SysApplication Instance;
	private final List<Activity> ActivityList = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (Instance == null) {
			Instance = new SysApplication();
		}
		return Instance;
	}

	// Keeps an opened activity
	public synchronized void Insert(Activity Aactivity) {
		ActivityList.add(Aactivity);
	}

	// Finishes every kept activity and forgets them
	public synchronized void Delete() {
		for (Activity Aactivity : ActivityList) {
			if (!Aactivity.isFinishing()) {
				Aactivity.finish();
			}
		}
		ActivityList.clear();
	}
}
