/*
 * Runs one post with three string arguments on a background AsyncTask thread and reports start,
 * running and done through the empty onStep hook; RequestChain.tryRun starts it with a user id, a
 * token and the earlier request's result.
 */
package net.renretix.olddatatrans;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class PostRequestTask extends AsyncTask<String, Integer, String> {

	private TransferCallback listener;
	
	public PostRequestTask() {
		int step = TaskStep.STEP_START;
	}
	
	/**
	 * Needs at least three arguments, in order; with fewer, the worker thread throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected String doInBackground(String... paramss) {
		onStep(TaskStep.STEP_RUNNING);
		
		RemoteApi helper = new RemoteApi();
		return helper.post(paramss[0], paramss[1], paramss[2]);
	}
	
	public void onStep(int step) {
		
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		onStep(TaskStep.STEP_DONE);
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		onStep(TaskStep.STEP_START);
		if (listener != null) {
			listener.onFinished();
		}
	}
	
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * From Honeycomb on, each call gets its own new cached thread pool, so this task does not wait
	 * behind other AsyncTasks on the default serial executor; older releases use plain execute.
	 */
	@SuppressWarnings("unchecked")
	public AsyncTask<String, Integer, String> runAsync(String... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(Executors.newCachedThreadPool(), params);
		}else{
			return execute(params);
		}
	}

}
