/*
 * Keeps an ongoing summary notification that shows today's unfinished and finished task counts.
 * updateNotiAbstract checks the user's setting and login state, then asks an MTask subclass for
 * the counts in today's time window. The task's result callback passes the counts to
 * showNotiAbstract, which posts under NotiId_NotiAbstract, so each post replaces the last one. The
 * delayed overload merges bursts of refresh requests on a Handler. updateNotiAbstractByDayChange
 * refreshes only when the time of the last refresh falls on a different day.
 */
package net.renretix.fdtodolist.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTask;
import cn.fenvefen.xsqlite.util.MyData;

import java.util.Map;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.EzAcTask;

public class NotiAbstractHelper {
	
	/**
	 * Shared by posting and by removeNotiAbstract, so a new post replaces the summary instead of
	 * adding a second one.
	 */
	public static final int NotiId_NotiAbstract = -5;
	
	
	private Context context;
	
	
	private long lastUpdateTimeInMills = 0;

	
	
	public NotiAbstractHelper(Context context)
	{
		this.context = context;
	}
	
	/**
	 * True only for table ids 89, 79, 78 and 76.
	 */
	public static boolean shouldUpNotiAbstractByLocalDataChange(int tableId)
	{
		if(tableId == 89 || tableId == 79)
		{
			return true;
		}
		if(tableId == 78)
		{
			return true;
		}
		if(tableId == 76)
		{
			return true;
		}
		return false;
	}
	
	private void showNotiAbstract(int unfinished,int finished)
	{
		if(DUserInfo.getInstance().getAsBoolean(DUserInfo.SHOW_ABSTRACT_NOTIF))
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_logo_notification_small)
				.setTicker(context.getString(R.string.tip_ab_noti_tick))
				.setAutoCancel(false);
         	
			Notification notification = mBuilder.build();
			// Setting these flags after build() marks the notification as ongoing, and the user
			// cannot clear it.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(context, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			Intent intent2Add = new Intent(context, EzAcTask.class);
			intent2Add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntentAdd = PendingIntent.getActivity(context, 0, intent2Add, PendingIntent.FLAG_CANCEL_CURRENT);
			
			RemoteViews rvNotifAllways = new RemoteViews(context.getPackageName(), R.layout.ez_nfb_allways);
			rvNotifAllways.setOnClickPendingIntent(R.id.ibt_add, contentIntentAdd);
			// The custom layout shows both counts as text; its add button launches EzAcTask, and
			// tapping anywhere else opens Main.
			rvNotifAllways.setTextViewText(R.id.tv_unfinished_task, ""+unfinished);
			rvNotifAllways.setTextViewText(R.id.tv_finished_task, ""+finished);
			
			notification.contentView = rvNotifAllways;
			notification.contentIntent = contentIntent;
			notificationManager.notify(NotiId_NotiAbstract, notification);
		}
		
	}
	
	public void updateNotiAbstract()
	{
		try
		{
			if(!DUserInfo.getInstance().getAsBoolean(DUserInfo.SHOW_ABSTRACT_NOTIF))
			{
				return ;
			}
		}
		catch(Exception ex)
		{
			return ;
		}
		
		// Today's window in seconds, from the start of today up to the start of the next day.
		long bd = MyData.getDayBeginInSec();
        long ed = MyData.getNextDayBeginInSec();
		
		MTask tmodel = new MTask(DUserInfo.getInstance().getCurSpaceId()){
			@Override
			public void receFindResult(Map<String, String> rsMap, int searchID) {
				try{
					// task_num is the total count, checkedtask the finished part
					int total = Integer.parseInt(rsMap.get("task_num"));
					int finished =  Integer.parseInt(rsMap.get("checkedtask"));
					
					// Example: task_num 7 and checkedtask 3 show 4 unfinished and 3 finished. A
					// missing or non-numeric value makes parseInt throw, and the empty catch then
					// leaves the notification unchanged.
					showNotiAbstract(total-finished,finished);
				}catch(Exception e)
				{
					
				}
			}
			
		};
		if(DUserInfo.getInstance().isLogin())
		{
			tmodel.getAllSpaceTaskAbstract(DUserInfo.getInstance().getUserIdAsStr(), bd, ed, true);
		}
		else
		{
			// When logged out, the summary is removed instead of queried, and the timestamp below
			// is still set.
			removeNotiAbstract(context);
		}
		lastUpdateTimeInMills = System.currentTimeMillis();
	}
	
	
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this helper.
	 */
	private Handler handler = new Handler();
	private Runnable updateNoti = new Runnable() {
		
		@Override
		public void run() {
			updateNotiAbstract();
		}
	};
	public void updateNotiAbstract(long delayInMill)
	{
		// Removing any pending run first means a burst of calls produces one refresh, delayInMill
		// after the latest call.
		handler.removeCallbacks(updateNoti);
		handler.postDelayed(updateNoti, delayInMill);
	}
	
	public void updateNotiAbstractByDayChange()
	{
		if(!MyData.isSameDayInMil(lastUpdateTimeInMills, System.currentTimeMillis()))
		{
			updateNotiAbstract();
		}
	}
	
	public static void removeNotiAbstract(Context context)
	{
		try{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NotiId_NotiAbstract);
		}catch(Exception ex){}
	}
}
