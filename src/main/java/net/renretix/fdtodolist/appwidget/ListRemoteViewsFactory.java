/*
 * Supplies the rows of the widget's task list from the static data list that
 * AppWidgetAllSpaceHelper fills. Each map is either a day header, marked by an is_date key, or a
 * task row. A task row shows the name, a rank colour and a start time, and has two fill-in intents
 * carrying the task's uid, schedule_id, start_at and end_at. The first onDataSetChanged after
 * onCreate sends a local first-add broadcast, and onDestroy empties the shared list.
 */
package net.renretix.fdtodolist.appwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.fenvefen.xsqlite.util.MyData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.renretix.fdtodolist.R;

@SuppressLint("NewApi")
public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context mContext;
	/**
	 * Shared by every instance, and replaced or cleared by AppWidgetAllSpaceHelper; getCount and
	 * getViewAt read whatever it holds at the time of the call.
	 */
	public static ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	
	private boolean isFirstAdd = true;
	 
	public ListRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}
	
	@Override
	public void onCreate() {
		isFirstAdd = true;
	}
	
	@Override
	public void onDataSetChanged() {
		Log.d("ICYY", "on data set changed:1");
		// Only the first refresh after onCreate announces the widget; later refreshes only log.
		if (isFirstAdd){
			isFirstAdd = false;
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
			mLocalBroadcastManager.sendBroadcast(new Intent("net.renretix.fdtodolist.appwidget_first_add"));
		}
	}
		
	@Override
	public void onDestroy() {
		if (data != null) data.clear();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv  = null;
		ArrayList<Map<String, String>> list = data;
		// Out-of-range positions return null, and the catch also covers the list shrinking between
		// this check and the read.
		if (position < 0 || position >= list.size()) return rv;
        
		Map<String,String> taskItem;
		try {
			taskItem = list.get(position);
		} catch (IndexOutOfBoundsException e) {
			return rv;
		}
		if (taskItem == null) return rv;

		rv = new RemoteViews(mContext.getPackageName(), R.layout.ez_at_appwidget);
		
		//is date ?
		boolean isDate = false;
        if (taskItem.containsKey("is_date")) isDate = true;
        
        if (isDate){
        	rv.setViewVisibility(R.id.rlc_task, View.GONE);
        	rv.setViewVisibility(R.id.tv_section_label, View.VISIBLE);
        	long time = Long.parseLong(taskItem.get("day_time"));
        	long todayInSec = MyData.getDayBeginInMil() / 1000L;
        	long tomorrowInSec = MyData.getNextDay0C() / 1000L;
        	// day_time is in seconds. A value of 0 picks the "before" label, and today's or
        	// tomorrow's day start picks those labels; for any other value no label text is set
        	// here.
        	if (time == 0){
        		rv.setTextViewText(R.id.tv_section_label, mContext.getText(R.string.label_before));
        	}else if (time == todayInSec){
        		rv.setTextViewText(R.id.tv_section_label, mContext.getText(R.string.label_today));
        	}else if (time == tomorrowInSec){
        		rv.setTextViewText(R.id.tv_section_label, mContext.getText(R.string.label_tomorrow));
        	}
        }else{
        	rv.setViewVisibility(R.id.rlc_task, View.VISIBLE);
        	rv.setViewVisibility(R.id.tv_section_label, View.GONE);
        	//task name
        	String title = taskItem.get("name");
        	rv.setTextViewText(R.id.tv_title, title);
        	
        	//rank
        	int rank = Integer.parseInt(taskItem.get("rank"));
        	// Ranks 1 to 3 each get their own circle background, and any other rank falls back to
        	// r4.
        	int bgRes = R.drawable.bg_circle_r4;
        	if (rank == 1) {
        		bgRes = R.drawable.bg_circle_r1;
 			} else if (rank == 2) {
 				bgRes = R.drawable.bg_circle_r2;
 			} else if (rank == 3) {
 				bgRes = R.drawable.bg_circle_r3;
 			}
        	
        	rv.setInt(R.id.ibt_check, "setBackgroundResource", bgRes);
        	
        	//time
        	long time = Long.parseLong(taskItem.get("start_at"));
        	long todayInSec = MyData.getDayBeginInMil() / 1000L;
        	int allday = Integer.parseInt(taskItem.get("is_all_day"));
        	String timeStr = "";
        	// start_at is in seconds. Tasks starting before today show their date plus the all-day
        	// label or the time. From today on they show only the all-day label or HH:mm, so a
        	// task that is not all-day, at 09:30 today, shows 09:30.
        	if (time < todayInSec){
        		if (allday == 1){
        			timeStr = DateUtils.formatDateTime(mContext, time * 1000L, DateUtils.FORMAT_SHOW_DATE);
        			timeStr += " " + mContext.getString(R.string.label_allday);
        		}else{
        			timeStr = DateUtils.formatDateTime(mContext, time * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        		}
        	}else{
        		if (allday == 1){
        			timeStr = mContext.getString(R.string.label_allday);
        		}else{
    		    	SimpleDateFormat myFmt=new SimpleDateFormat("HH:mm");      
    		        Date date = new Date(time * 1000L);
    		        timeStr = myFmt.format(date); 
        		}
        	}
        	rv.setTextViewText(R.id.tv_time, timeStr);
        	
        	//intent
            Intent intent = new Intent();
            intent.setAction("net.renretix.fdtodolist.appwidget_item_view_click");
            Bundle b = new Bundle();
            b.putString("uid", taskItem.get("uid"));
            b.putString("schedule_id", taskItem.get("schedule_id"));
            b.putString("start_at", taskItem.get("start_at"));
            b.putString("end_at", taskItem.get("end_at"));
            intent.putExtras(b);
            // Both fill-in intents carry the same extras and differ only in their action, so a tap
            // on the row can be told apart from a tap on the check button.
            rv.setOnClickFillInIntent(R.id.rlc_task, intent);
            
            intent = new Intent();
            intent.setAction("net.renretix.fdtodolist.appwidget_item_check_click");
            b = new Bundle();
            b.putString("uid", taskItem.get("uid"));
            b.putString("schedule_id", taskItem.get("schedule_id"));
            b.putString("start_at", taskItem.get("start_at"));
            b.putString("end_at", taskItem.get("end_at"));
            intent.putExtras(b);
            rv.setOnClickFillInIntent(R.id.ibt_check, intent);
            
        }
        
        return rv;
	}
	
	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the system use its default loading view.
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
