/*
 * Reads a file on a background thread and hands its contents to a LoadDataListener on the UI
 * thread. AsyncTask calls onPreExecute, then doInBackground on a worker, then onPostExecute, and
 * taskStatus moves through CVData's Pre, Loading and Loaded values along that path. myExecute
 * starts the task, and like any AsyncTask an instance can run only once.
 */
package net.renretix.olddatatrans;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class AsTGetDataFromLocal extends AsyncTask<String, Integer, String>{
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
	protected String doInBackground(String... params) {
		setTaskStatus(CVData.AstStatus_Loading);
		
		FileUtils fileReader = new FileUtils();
		// Needs at least two arguments, which go to FileUtils.readSDFile as given; with fewer the
		// array access throws.
		String data = fileReader.readSDFile(params[0], params[1]);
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
	public AsyncTask<String, Integer, String> myExecute(String... params) {
		// On Honeycomb and later each call builds a new cached thread pool, so this task runs in
		// parallel rather than queueing on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return executeOnExecutor(Executors.newCachedThreadPool(), params);

		else
			return execute(params);
	}
}
