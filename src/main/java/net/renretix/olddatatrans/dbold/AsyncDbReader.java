/*
 * Wraps an AsyncTask run with an optional listener: onBeginReading fires from onPreExecute, and
 * onFinishReading receives the background result from onPostExecute, both on the main thread. The
 * listener must be set before myExecute for the begin call to reach it.
 */
package net.renretix.olddatatrans.dbold;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

public class AsyncDbReader extends AsyncTask<String, Integer, Object> {
	private DataListener dataListener = null;
	@Override
	protected Object doInBackground(String... arg0) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(this.dataListener!=null){
			this.dataListener.onFinishReading(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.dataListener!=null){
			this.dataListener.onBeginReading();
		}
	}

	public void setDataListener(DataListener listener){
		this.dataListener = listener;
	}
	
	public AsyncTask<String,Integer,Object> myExecute(String... params){
		// From API 11 on, each call creates a new cached thread pool, so this task does not queue
		// behind other tasks on the default executor.
		if (Build.VERSION.SDK_INT >= 11){
			return executeOnExecutor(Executors.newCachedThreadPool(), params);
		}else{
			return execute(params);
		}
	}

	public static interface DataListener{
		public void onFinishReading(Object result);
		public void onBeginReading();
	}
}
