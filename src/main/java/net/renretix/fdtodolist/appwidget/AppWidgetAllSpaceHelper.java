/*
 * Keeps the home-screen widget's task list current by querying tasks across spaces for the current
 * user. The result rows go into ListRemoteViewsFactory's shared static list, and a data-changed
 * action is then broadcast. A refresh can run at once, after a debounced delay, or only when the
 * calendar day has moved on since the last completed refresh.
 */
package net.renretix.fdtodolist.appwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTask;
import cn.fenvefen.xsqlite.util.MyData;

import java.util.ArrayList;
import java.util.Map;

public class AppWidgetAllSpaceHelper {

	private Context mContext;
	private MTask mTask;
	private long lastUpdateTimeInMills = 0L;
	
	public AppWidgetAllSpaceHelper(Context context){
		this.mContext = context;
	}
	
	// ids of the task-related tables whose changes affect the widget
	public static boolean shouldUpDateByLocalDataChange(int taskTableId){
		boolean result = false;
		if (taskTableId == 89 || 
				taskTableId == 79 ||
				taskTableId == 78 ||
				taskTableId == 76) result = true;
		return result;
	}
	
	public void updateAppWidgetDataByDayChange(){
		long curTimeInMils = System.currentTimeMillis();
		// lastUpdateTimeInMills is set only when a query result arrives, so this keeps refreshing
		// on each call until one completes.
		if (!MyData.isSameDayInMil(lastUpdateTimeInMills, curTimeInMils)){
			this.updateAppWidgetData();
		}
	}
	
	private Handler delayHandler = new Handler();
	private Runnable delayRunnalbe = new Runnable() {
		
		@Override
		public void run() {
			updateAppWidgetData();
		}
	};
	public void updateAppWidgetData(long delayMils){
		try{
			// Cancelling the pending run first merges bursts of calls: calls at 0 ms and 300 ms
			// with a 500 ms delay give one refresh at 800 ms.
			delayHandler.removeCallbacks(delayRunnalbe);
		}catch(Exception e){
			
		}
		delayHandler.postDelayed(delayRunnalbe, delayMils);
	}
	
	public void updateAppWidgetData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTask = new MTask(DUserInfo.getInstance().getCurSpaceId()) {

				@SuppressLint("NewApi")
				@Override
				public void receSelectResult(ArrayList<Map<String, String>> rt, int sessionID) {
					super.receSelectResult(rt, sessionID);
					if (rt != null) {
						// A null result empties the shared list instead of leaving the previous
						// rows in place.
						ListRemoteViewsFactory.data = rt;
					} else {
						ListRemoteViewsFactory.data.clear();
					}

					mContext.sendBroadcast(new Intent(
							"net.renretix.fdtodolist.appwidget_data_changed"));
					
					lastUpdateTimeInMills = System.currentTimeMillis();
				}
			};
			// Both bounds are converted from milliseconds to seconds, and the window opens at the
			// start of today.
			long endTime =  MyData.getNextDay0C(MyData.getNextDay0C()) / 1000L;
	    	long startTime = MyData.getDayBeginInMil() / 1000L;
	    	mTask.getAllSpaceTaskForWidgetByTime(DUserInfo.getInstance().getUserIdAsStr(),startTime, endTime, 0, true);
		}
	}
}
