/*
 * Sends one RequestParams through HttpHelper on a background thread and makes two calls to the
 * TransferCallback given by setListener: onFinished from onPreExecute, before the request, and
 * onError from onPostExecute with the result string, whatever that string is.
 */
package net.renretix.olddatatrans;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class RequestTask extends AsyncTask<RequestParams, Integer, String> {

	private TransferCallback listener;
	
	public RequestTask() {
		int step = TaskStep.STEP_START;
	}
	
	@Override
	protected String doInBackground(RequestParams... paramss) {
		onStep(TaskStep.STEP_RUNNING);
		
		HttpHelper helper = new HttpHelper();
		return helper.execute(paramss[0]);
	}
	
	public void onStep(int step) {
		
	}
	
	/**
	 * The listener also gets null and empty results; RequestChain decides which of them count as
	 * failure.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		onStep(TaskStep.STEP_DONE);
		if (listener != null) {
			listener.onError(result);
		}
	}
	
	public void setListener(TransferCallback callback) {
		listener = callback;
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
	 * Same executor choice as PostRequestTask: from Honeycomb on, each call gets a fresh cached
	 * pool.
	 */
	@SuppressWarnings("unchecked")
	public AsyncTask<RequestParams, Integer, String> runAsync(RequestParams... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(Executors.newCachedThreadPool(), params);
		}else{
			return execute(params);
		}
	}

}
