package net.renretix.fdtodolist.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, for work that must run on the UI thread.
 */
public class MainHandler extends Handler {
	private static MainHandler instance;

	private MainHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized MainHandler getInstance() {
		if (instance == null) {
			instance = new MainHandler();
		}
		return instance;
	}
}
