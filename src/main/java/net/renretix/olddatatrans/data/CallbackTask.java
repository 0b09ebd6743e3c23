/*
 * Base for background jobs: a subclass supplies doInBackground, and the optional Listener is told
 * when the job starts and is handed the result when it ends. executeTask picks the executor by
 * platform level.
 */
package net.renretix.olddatatrans.data;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class CallbackTask extends AsyncTask<String, Integer, Object> {

	private Listener listener = null;

	public AsyncTask<String, Integer, Object> executeTask(String... params) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Each call builds a new cached pool, so a task started here does not wait behind
			// other tasks in a shared queue.
			return executeOnExecutor(Executors.newCachedThreadPool(), params);

		} else {

			return execute(params);
		}

	}

	public void setListener(Listener l) {

		listener = l;
	}

	@Override
	protected Object doInBackground(String... params) {

		// Subclasses must override this; running the base version throws.
		throw new AbstractMethodError();
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		if (listener != null) {

			listener.onResult(result);
		}
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		if (listener != null) {

			listener.onStart();
		}
	}

	public static interface Listener {

		void onStart();

		void onResult(Object result);
	}

}
