/*
 * Shows one task reminder on top of the lock screen, built from a string map that arrives in the
 * launching intent under "task_data". loadTaskData pulls out the map and team id, then
 * populateAlert fills in the title, rank colour and time range and attaches the button listeners.
 * Each reminder button first tells CoreService to stop the alert and cancels the task's
 * notification. It then marks the task checked and closes, just closes, or swaps in the snooze
 * panel. A snooze choice schedules a new alarm through AlertHelper and closes; tapping the board
 * opens the task detail screen instead.
 */
package net.renretix.fdtodolist.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import app.core.session.AppPrefs;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.util.AlertHelper;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SerializableMap;
import net.renretix.fdtodolist.widget.CWSpaceMark;

public class AcAlertSingle extends Activity {
	private Context context;
	private LinearLayout reminderPanel;
	private LinearLayout snoozePanel;
	
	//data
	private String teamId = null;
	/**
	 * Holds string fields such as "rowid", "alert_id", "start_at" and "team_id". Only loadTaskData
	 * sets it, and every listener reads it, so they rely on it having been loaded.
	 */
	private Map<String, String> taskData = null;
	
	/**
	 * The result comes only from DateUtils.formatDateRange on as/ae, which are epoch milliseconds.
	 * An all-day value of 1 shows dates only; any other value also shows clock times.
	 */
	private String formatTimeRange(int allDayValue, long as, long ae) {
		String datestr = getString(R.string.format_day);
		Time todayTime = new Time();
		Time startTime = new Time();
		Time endTime = new Time();

		startTime.set(as);
		endTime.set(ae);
		todayTime.setToNow();
		
		if (allDayValue == 1) {
			datestr = DateUtils.formatDateRange(context, as, ae, DateUtils.FORMAT_ABBREV_ALL);
		} else {				
			datestr = DateUtils.formatDateRange(context, as, ae, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
		}
			
		return datestr;
	}
	
	/**
	 * overridePendingTransition runs right after finish() so the zoom animations apply to this
	 * exit.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}
	
	// expand a layout panel with animation
	private void expandPanel(final LinearLayout panel) {
		// The cast requires the panel's parent to be a RelativeLayout. Setting the height to 0
		// before the panel becomes visible makes it grow from nothing instead of flashing at full
		// size.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
		params.height = 0;
		panel.requestLayout();

		panel.setVisibility(View.VISIBLE);
		// Animates from 0 up to the border_radius_alert_select dimension in pixels. Each frame
		// writes into the shared params and requests a new layout.
		final ValueAnimator animator = ValueAnimator.ofInt(0, context.getResources().getDimensionPixelOffset(R.dimen.border_radius_alert_select));

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				//Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();
				params.height =  value;
				panel.requestLayout();
			}
		});
		
		animator.start();	
	}
	
	// check the alarm item
	private void checkStatus(Map<String, String> map) {
		// This changes the map passed in, which is taskData itself, and then submits the whole map
		// under the current team and the local user id.
		map.put("check_status", "1");
		ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance().getLocalUserId(), map, true);
	}
	
	// close the notification
	private void cancelNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
			// The notification id is rowid cast to int, so it has to match the id the notification
			// was posted with. A missing or unparsable rowid is swallowed and nothing is
			// cancelled.
			long rowid = Long.parseLong(taskData.get("rowid"));
			notificationManager.cancel((int) rowid);
		} catch (Exception e) {}
	}
	
	// set action to the dialog buttons
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every reminder button stops the alert sound and removes the notification first,
			// snooze included.
			stopAlertService();
			cancelNotification();
			switch (v.getId()) {
				// There is no break here, so checking a task falls through into dismiss and also
				// closes the screen.
				case R.id.btn_check:
					checkStatus(taskData);
				case R.id.btn_dismiss:
					closeWithAnimation();
					break;
				case R.id.btn_snooze:
					// Snooze swaps the panels: the snooze choices expand while the reminder
					// buttons disappear.
					expandPanel(snoozePanel);
					reminderPanel.setVisibility(View.GONE);
					break;
			}
		}	
	};
	
	// set next alarm time
	private View.OnClickListener snoozeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back reverses the panel swap without scheduling anything or closing.
			if (v.getId() == R.id.btn_back) {
				expandPanel(reminderPanel);
				snoozePanel.setVisibility(View.GONE);
				return;
			}
			
			// These -1 sentinels mean an unmatched view id schedules no alarm and shows no toast,
			// but the screen still closes below.
			long triggertime =  -1;
			int msgid = -1;
			long rowid = Long.parseLong(taskData.get("rowid"));
			long now = System.currentTimeMillis();
			
			switch (v.getId()) {
				case R.id.btn_hour:
					triggertime = now + AlarmManager.INTERVAL_HOUR;
					msgid = R.string.tips_one_hour;
					break;
				case R.id.btn_30min:
					triggertime = now + AlarmManager.INTERVAL_HALF_HOUR;
					msgid = R.string.tips_halfhour;
					break;
				case R.id.btn_15min:
					triggertime = now + AlarmManager.INTERVAL_FIFTEEN_MINUTES;
					msgid = R.string.tips_quarter;
					break;
				case R.id.btn_5min:
					// 5 * 60 * 1000 = 300,000 ms. The other choices use AlarmManager's constants,
					// for example 2 * INTERVAL_HOUR = 7,200,000 ms.
					triggertime = now + 5 * 60 * 1000L;
					msgid = R.string.tips_5min;
					break;
				case R.id.btn_2hour:
					triggertime = now + AlarmManager.INTERVAL_HOUR*2;
					msgid = R.string.tips_2hours;
					break;
				default:
					break;
			}
				
			// The task's rowid is reused as the alarm's int id, and the map's alert_id is passed
			// along with it.
			if (triggertime > 0) 
				AlertHelper.scheduleAlarm(context, (int) rowid, triggertime, taskData.get("alert_id"));
			
			if (msgid >= 0) {
				Toast.makeText(context, msgid, Toast.LENGTH_SHORT).show();
			}
			
			closeWithAnimation();
		}
	};
	
	// save the data and show
	private void populateAlert(Map<String, String> args) {
		// convert and format time data
		long as = 0, ae = 0;
		// start_at and end_at hold seconds, which are converted to milliseconds where the range is
		// formatted. On a parse failure finish() is called but the method carries on and fills the
		// views with the zero defaults.
		int allday = 0;
		try {
			as = Long.parseLong(args.get("start_at"));
			ae = Long.parseLong(args.get("end_at"));
			allday = Integer.parseInt(args.get("is_all_day"));
		} catch (Exception e) {
			finish();
		}

		// panels and buttons
		reminderPanel = (LinearLayout) findViewById(R.id.layout_alert_feedback);
		snoozePanel = (LinearLayout) findViewById(R.id.layout_alert_snooze);
		LinearLayout btDismiss = (LinearLayout) findViewById(R.id.btn_dismiss);
		LinearLayout btSnooze = (LinearLayout) findViewById(R.id.btn_snooze);
		LinearLayout btCheck = (LinearLayout) findViewById(R.id.btn_check);
		btDismiss.setOnClickListener(actionClickListener);
		btCheck.setOnClickListener(actionClickListener);
		btSnooze.setOnClickListener(actionClickListener);
		
		Button back = (Button) findViewById(R.id.btn_back);
		Button min5 = (Button) findViewById(R.id.btn_5min);
		Button min15 = (Button) findViewById(R.id.btn_15min);
		Button min30 = (Button) findViewById(R.id.btn_30min);
		Button hour1 = (Button) findViewById(R.id.btn_hour);
		Button hour2 = (Button) findViewById(R.id.btn_2hour);
		back.setOnClickListener(snoozeClickListener);
		min5.setOnClickListener(snoozeClickListener);
		min15.setOnClickListener(snoozeClickListener);
		min30.setOnClickListener(snoozeClickListener);
		hour1.setOnClickListener(snoozeClickListener);
		hour2.setOnClickListener(snoozeClickListener);
		
		// set alarm item infomation
		try {
			// If the spacemark view or its icon fails, the rest of the alert is still filled in.
			CWSpaceMark ima = (CWSpaceMark) findViewById(R.id.spacemark);
			ima.setSpaceMarkUrl(args.get("icon"));
		} catch (Exception e) { }
		
		TextView title = (TextView) findViewById(R.id.tv_alert_title);
		title.setText(args.get("name"));
		// Rank defaults to 1. Only ranks 2, 3 and 4 get their own colours; any other value, or an
		// unparsable one, keeps the rank-1 colour.
		int rank = 1;
		int color = getResources().getColor(R.color.schedule_text_rank1);
		try {
			rank = Integer.parseInt(args.get("rank"));
		} catch (Exception e) {}
		if (rank == 2) 
			color = getResources().getColor(R.color.schedule_text_rank2);
		else if (rank == 3)
			color = getResources().getColor(R.color.schedule_text_rank3);
		else if (rank == 4)
			color = getResources().getColor(R.color.schedule_text_rank4);
		title.setTextColor(color);
		
		TextView content = (TextView) findViewById(R.id.tv_alert_content);
		// Seconds become milliseconds here. For example, a start_at of "1700000000" becomes
		// 1,700,000,000,000 ms.
		content.setText(formatTimeRange(allday, as * 1000, ae * 1000));		 
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.alert_board);
		// Tapping anywhere on the board opens the full task instead of using the reminder buttons.
		layout.setOnClickListener(openTaskListener);
	}
	
	// display task detail
	private View.OnClickListener openTaskListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// close alert
			stopAlertService();
			cancelNotification();
			
			// launch a new activity to display
			Bundle b = new Bundle();
			// The start_at and end_at strings are forwarded unchanged, so they are still in
			// seconds.
			b.putString("uid", taskData.get("uid"));
			b.putString("schedule_id", taskData.get("schedule_id"));
			b.putString("start_at", taskData.get("start_at"));
			b.putString("end_at", taskData.get("end_at"));
			
			Intent i = new Intent();
			i.putExtras(b);
			i.setClass(context, EzAcTask.class);
			
			startActivity(i);
			overridePendingTransition(R.anim.ezedit_open_fade_in, R.anim.zoom_in);
			// finish() runs after startActivity so that this alert does not stay under the task
			// screen.
			finish();
		}
	};
			
	// get arguments and set alarm data
	@SuppressWarnings("unchecked")
	private void loadTaskData() {
		Bundle b = getIntent().getExtras();
		// If an intent has no "task_data", taskData keeps its old value. A new intent without it
		// therefore fills in the previous task again.
		if (null != b && b.containsKey("task_data")) {
			SerializableMap serializableMap = (SerializableMap) b.getSerializable("task_data");  
			taskData = serializableMap.getMap();
		}
		if (taskData != null) {
			teamId = taskData.get("team_id");
			populateAlert(taskData);
		}
	}
	
	// stop the alert in the core service
	private void stopAlertService() {
		Intent intent = new Intent();
		intent.setAction("net.renretix.fdtodolist.stopalert");
		intent.setClass(context, CoreService.class);
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the reminder show over the keyguard, wake the screen and keep it on
		// while it is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_alert_single);		
		// context must be set before loadTaskData, because populateAlert and formatTimeRange use
		// it.
		context = this;			
		loadTaskData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The alert is also stopped when the activity is destroyed, for example after
		// closeWithAnimation.
		stopAlertService();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; auto-repeats of a held key are ignored
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because loadTaskData reads its extras through getIntent().
		setIntent(intent);
		loadTaskData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking, paired with the calls in onResume.
		MobclickAgent.onPageEnd("Alert");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Alert");		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
