/*
 * Writes a string to a file on a background thread through FileUtils.writeStringToSD. onPreExecute
 * reports dataLoadPre to the listener. onPostExecute only sets the status to Loaded and does not
 * pass the result on, so completion shows only through getTaskStatus or the returned AsyncTask.
 */
package net.renretix.olddatatrans;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class AsTWriteDataToLocal extends AsyncTask<String, Integer, String>{
	/**
	 * volatile because it is written on the worker thread and read through getTaskStatus from
	 * other threads.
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

	/**
	 * @param
	 * the three arguments passed on to FileUtils.writeStringToSD
	 * */
	@Override
	protected String doInBackground(String... params) {
		setTaskStatus(CVData.AstStatus_Loading);
		
		FileUtils fileWriter = new FileUtils();
		// With fewer than three arguments the array access throws before anything is written.
		String result = fileWriter.writeStringToSD(params[0], params[1], params[2]);
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The result string is not forwarded; dataLoaded is never called by this task.
		setTaskStatus(CVData.AstStatus_Loaded);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setTaskStatus(CVData.AstStatus_Pre);
		
		if(dataListener!=null)dataListener.dataLoadPre();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@SuppressLint("NewApi")
	public AsyncTask<String, Integer, String> myExecute(String... params) {
		// On Honeycomb and later each call creates a new cached thread pool, so writes can run in
		// parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return executeOnExecutor(Executors.newCachedThreadPool(), params);

		else
			return execute(params);
	}
}
