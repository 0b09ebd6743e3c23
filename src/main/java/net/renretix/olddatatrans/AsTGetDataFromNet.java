/*
 * Loads a string over HTTP on a background thread through HttpHelper and delivers it to a
 * LoadDataListener on the UI thread. taskStatus moves through Pre, Loading and Loaded in step with
 * onPreExecute, doInBackground and onPostExecute. myExecute picks the executor, and an instance
 * can run only once.
 */
package net.renretix.olddatatrans;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class AsTGetDataFromNet extends AsyncTask<HttpData, Integer, String>{
	/**
	 * volatile because doInBackground writes it on a worker thread while getTaskStatus may read it
	 * from another thread.
	 */
	private volatile int taskStatus = CVData.AstStatus_Pre;
	private LoadDataListener dataListener;
	
	public LoadDataListener getDataListener() {
		return dataListener;
	}

	public void setDataListener(LoadDataListener dataListener) {
		this.dataListener = dataListener;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	@Override
	protected String doInBackground(HttpData... params) {
		setTaskStatus(CVData.AstStatus_Loading);
		
		HttpHelper httpHelper = new HttpHelper();
		// Only the first HttpData is used; any further arguments are ignored.
		String data = httpHelper.loadData(params[0]);
		return data;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		setTaskStatus(CVData.AstStatus_Loaded);
		
		if(dataListener!=null) 
			dataListener.dataLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setTaskStatus(CVData.AstStatus_Pre);
		
		if(dataListener!=null) dataListener.dataLoadPre();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@SuppressLint("NewApi")
	public AsyncTask<HttpData, Integer, String> myExecute(HttpData... params) {
		// On Honeycomb and later each call creates its own cached thread pool, so tasks run in
		// parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return executeOnExecutor(Executors.newCachedThreadPool(), params);

		else
			return execute(params);
	}
}
