/*
 * Shows and edits the current user's reminder for a task's schedule. The reminder is held in
 * alertData under "alert_time". refreshContent loads the stored alert row through ScheduleAlert
 * unless a cached map exists or the task is New, then refreshView turns the value into a label. An
 * "alert_time" of -1 or an absent map means no reminder. Values up to three days are treated as
 * offsets in seconds, and larger values as an absolute time in epoch seconds. setAlertTime writes
 * the database rows and schedules the alarms through AlertHelper only in View mode. In the other
 * modes it changes only the in-memory map.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.ScheduleAlert;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;
import net.renretix.fdtodolist.util.AlertHelper;

public class CWTaskAlertBar extends TaskPropertyBar {
	/**
	 * Null means no reminder is known. rebind clears it so that the next refreshContent reloads
	 * it.
	 */
	private Map<String, String> alertData = null;

	public CWTaskAlertBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CWTaskAlertBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskAlertBar(Context context) {
		super(context);
	}
	
	// Resets an alert offset that does not fit the all-day setting
	private void clearDefaultAlert() {
		// An "alert_time" that cannot be parsed is treated as 0, which is left unchanged.
		if (alertData == null) return;
		long alarmTime = 0;
		try {
			alarmTime = Long.parseLong(alertData.get("alert_time"));
		} catch (Exception e) {}

		if (alarmTime == 0) return;
		if (alarmTime == -1) return;
		
		// For all-day tasks, offsets of one hour or less become 0. For timed tasks, offsets above
		// one hour but under ten days become 0. For example, 86400 on a timed task becomes 0. In
		// View mode setAlertTime also rewrites the stored rows.
		if (taskData.getScheduleInt("is_all_day") == 1) {
			if (alarmTime <= 3600) setAlertTime(0);
		} else {
			if (alarmTime > 3600 && alarmTime < 3600*24*10) {
				setAlertTime(0);
			}
		}
	}
	
	@Override
	public void refreshContent() {
		// A cached map, or a New task that has no stored alert, is rendered without a lookup.
		if (alertData != null || taskData.getOpenMode() == TkEmOpenMode.New) {
			refreshView();
			return;
		}
		
		// The lookup is asynchronous. The callback caches the loaded row and then renders it.
		new ScheduleAlert(taskData.getTeamId()) {
			@Override
			public void onMapLoaded(Map<String, String> data, int rowId) {
				super.onMapLoaded(data, rowId);
				alertData = data;
				refreshView();
			}
		}.findAlert(taskData.getScheduleField("uid"), AppPrefs.getInstance().getLocalUserId(), true);
	}

	@Override
	public void bindData(TaskInfo task) {
		super.bindData(task);
		
		LayoutInflater.from(getContext()).inflate(2131361913, this);
		((ImageView)this.findViewById(R.id.icon)).setImageResource(R.drawable.icon_renwu_alert);
		
		setBackgroundResource(R.drawable.sel_bg_taskproperbar);
		
		refresh();
	}
	
	/**
	 * Clears the cache before the base rebind, so the new task's alert is fetched instead of
	 * reusing the old one.
	 */
	@Override
	public void rebind(TaskInfo task) {
		alertData = null;
		super.rebind(task);
	}

	@Override
	public void refreshState() {
		// The bar is clickable only when the role level equals one of the two BitMask values. The
		// padding, which comes from the base class, is smaller when it is enabled.
		if (taskData.getRoleLevel() == BitMask.ROLE_MASK
				|| taskData.getRoleLevel() == BitMask.STATUS_MASK) {
			setEnabled(true);
			setPadding(0, smallSpacing, 0, smallSpacing);
		} else {
			setEnabled(false);
			setPadding(0, largeSpacing, 0, largeSpacing);
		}
	}
	
	/**
	 * True until the first call to setAlertTime.
	 */
	private boolean initial = true;
	public boolean isInitial() {
		return initial;
	}
	
	/**
	 * Normalises the value first through clearDefaultAlert, then picks a label. If no label
	 * applies, the bar is hidden.
	 */
	public void refreshView() {
		TextView tv = (TextView)findViewById(com.telly.floatingaction.R.id.content);
		String text = null;
		clearDefaultAlert();
		
		if (alertData == null) {
			// With no alert, only an owner of a team-type-1 task sees an empty field with a hint.
			// Everyone else falls through to GONE.
			if (taskData.getTeamType() == 1
					&& taskData.isOwner()) {
				tv.setText("");
				tv.setHint(2131558620);
				setVisibility(View.VISIBLE);
				return;
			}
		} else {
			long alarmTime = 0;
			try {
				alarmTime = Long.parseLong(alertData.get("alert_time"));
			} catch (Exception e) {
				
			}
			
			int isAllDay = taskData.getScheduleInt("is_all_day");
		
			// The 0 value is checked twice: it gets one label for timed tasks and another for
			// all-day tasks. Each fixed offset maps to its own string resource.
			if (alarmTime == 0 && isAllDay == 0)
				text = getContext().getString(2131558621);
			else if (alarmTime == 5 * 60)
				text = getContext().getString(2131558601);
			else if (alarmTime == 10 * 60)
				text = getContext().getString(2131558598);
			else if (alarmTime == 15 * 60)
				text = getContext().getString(2131558599);
			else if (alarmTime == 30 * 60)
				text = getContext().getString(2131558600);
			else if (alarmTime == 60 * 60)
				text = getContext().getString(2131558602);
			else if (alarmTime == 0 && isAllDay == 1)
				text = getContext().getString(2131558606);
			else if (alarmTime == 60 * 60 * 24)
				text = getContext().getString(2131558603);
			else if (alarmTime == 60 * 60 * 24 * 2)
				text = getContext().getString(2131558604);
			else if (alarmTime == 60 * 60 * 24 * 3)
				text = getContext().getString(2131558605);
			else if (alarmTime > 60 * 60 * 24 * 3)
			{
				// Values beyond three days are epoch seconds, so they are multiplied by 1000 for
				// the formatter.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				text = sdf.format(alarmTime * 1000);
			}
			
			// A value that matches no label, such as 7200 or -1, still shows a hint for New
			// team-type-1 tasks. Otherwise the bar is hidden.
			if (text != null) {
				setVisibility(View.VISIBLE);
				tv.setText(text);
				return;
			} else if (taskData.getTeamType() == 1
					&& taskData.getOpenMode() == TkEmOpenMode.New) {
				setVisibility(View.VISIBLE);
				tv.setText("");
				tv.setHint(2131558620);
				return;
			}
		}
		
		setVisibility(View.GONE);
	}

	/**
	 * Acts only in View mode and only when an alert is loaded. It hands the schedule, attachment
	 * and alert data to AlertHelper.
	 */
	public void openDetail() {
		if (taskData.getOpenMode() != TkEmOpenMode.View)
			return;
		if (alertData == null) {
			return;
		}
		AlertHelper.scheduleTaskAlert(getContext(), taskData.getScheduleFields(), taskData.getAttachmentFields(), alertData);
	}
	
	/**
	 * Returns -1 when there is no alert or when "alert_time" cannot be parsed.
	 */
	public long getAlertTime() {
	  if (alertData != null) {
	    try {
	      return Long.parseLong(alertData.get("alert_time"));
	    } catch (Exception e) {
	      
	    }
	  }
	  
	  return -1;
	}

	/**
	 * A time of -1 removes the reminder. Any other value sets it.
	 */
	public void setAlertTime(long time) {
		initial = false;
	  if (taskData.getOpenMode() == TkEmOpenMode.View) {
			ScheduleAlert alert = new ScheduleAlert(Integer.parseInt(taskData.getTeamId()));
			alert.setTransactional(true);
			
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("schedule_id", taskData.getScheduleField("uid"));
			where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
			
			// When no alert exists yet, -1 is a no-op. Otherwise one row is inserted and its
			// generated uid and rowid are copied into alertData for scheduling.
			if (alertData == null) {
				if (time == -1) return;
				alertData = new HashMap<String, String>();
				alertData.put("alert_time", "" + time);
				
				alert.putValue("alert_time", time);
				alert.putValue("schedule_id", taskData.getScheduleField("uid"));
				alert.putValue("task_id", taskData.getTaskField("uid"));
				alert.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
				alert.putValue("team_id", taskData.getTeamId());
				String alertId = alert.generateId();
				alert.putValue("uid", alertId);
				long rowId = alert.save();
				alertData.put("uid", alertId);
				alertData.put("rowid", rowId + "");
				
				AlertHelper.scheduleTaskAlert(getContext(), taskData.getScheduleFields(), taskData.getAttachmentFields(), alertData);
				
				return;
			} else {
				long oldTime = 0;
				try {
					oldTime = Long.parseLong(alertData.get("alert_time"));
				} catch (Exception e) {}
				
				// An unchanged time skips the database and alarm work. An unparsable old value
				// counts as 0.
				if (time == oldTime) return;
				
				// Cancel the alarms of the existing alerts before they are deleted
				Cursor cursor = null;
				try {
					cursor = TodoDatabase.getInstance().rawQuery(
							"select rowid,* from schedule_alert where schedule_id=? and user_id=?",
							new String[] { taskData.getScheduleField("uid"), AppPrefs.getInstance().getLocalUserId() });
					
					if (cursor.moveToFirst()) {
						for (int i=0; i<cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							
							long rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
							String alertId = cursor.getString(cursor.getColumnIndex("uid"));
							
							AlertHelper.cancelAlarm(getContext(), (int)rowId, alertId);
						}
					}
				} finally {
					if (cursor != null) cursor.close();
				}
				
				// Removes every row for this schedule and user, so at most the one row inserted
				// below remains.
				alert.deleteRows(where);
				
				if (time != -1) {
					alertData = new HashMap<String, String>();
					alertData.put("alert_time", "" + time);
					
					alert.putValue("alert_time", time);
					alert.putValue("schedule_id", taskData.getScheduleField("uid"));
					alert.putValue("task_id", taskData.getTaskField("uid"));
					alert.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
					alert.putValue("team_id", taskData.getTeamId());
					String alertId = alert.generateId();
					alert.putValue("uid", alertId);
					long rowId = alert.save();
					alertData.put("uid", alertId);
					alertData.put("rowid", rowId + "");
					
					AlertHelper.scheduleTaskAlert(getContext(), taskData.getScheduleFields(), taskData.getAttachmentFields(), alertData);
					
					return;
				}
			}
		} else if (time != -1) {
			if (alertData == null) alertData = new HashMap<String, String>();
			alertData.put("alert_time", "" + time);
			return;
		}
		
		// Also reached in View mode after the rows are deleted for a time of -1.
		alertData = null;
	}

  /**
   * The whole bar is the click target and is tagged AlertBar.
   */
  @Override
  public void setOnItemClick(OnClickListener l) {
    setTag(TkEmProperty.AlertBar);
    setOnClickListener(l);
  }
}
