/*
 * Shows a task's start and end time plus a repeat description, and saves schedule edits. All
 * values come from the schedule and attachment fields held on taskData. renderTimes formats them,
 * choosing a today label, a time or a date according to the day and the all-day flag. saveSchedule
 * writes a changed schedule row only in View mode, then in every mode updates taskData and
 * notifies the registered ScheduleChangeListener. bindData assigns the view fields, so it must run
 * before any rendering.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.data.WhereBuilder;
import app.core.data.request.Schedule;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;
import net.renretix.fdtodolist.util.RepeatUtils;

public class CWTaskTimeBar extends TaskPropertyBar {

	private TextView startDayView;
	private TextView startTimeView;
	private TextView endDayView;
	private TextView endTimeView;
	private TextView repeatView;
	private ImageView allDayIcon;

	/**
	 * Optional; notified at the end of each saveSchedule call.
	 */
	private ScheduleChangeListener scheduleChangeListener;

	public CWTaskTimeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWTaskTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskTimeBar(Context context) {
		super(context);
	}

	private void renderTimes() {
		// Schedule times are stored in seconds and converted to milliseconds for Time and
		// DateUtils, so 1700000000 becomes 1700000000000.
		long startMilis = taskData.getScheduleLong("start_at") * 1000;
		long endMilis = taskData.getScheduleLong("end_at") * 1000;
		int isAllDay = taskData.getScheduleInt("is_all_day");
		String today = getContext().getString(R.string.tk_general_day_today);

		Time startTime = new Time();
		Time endTime = new Time();
		Time curTime = new Time();
		startTime.set(startMilis);
		endTime.set(endMilis);
		curTime.setToNow();
		// Any flag other than 1 means a timed event. Each end shows a time, with the today label
		// or a yyyy-MM-dd date in its day view, and the icon stays visible.
		if (isAllDay != 1) {
			allDayIcon.setVisibility(VISIBLE);
			if (DateUtils.isToday(startMilis)) {
				startDayView.setText(today);
				startTimeView.setText(DateUtils.formatDateTime(getContext(), startMilis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_24HOUR
								| DateUtils.FORMAT_SHOW_TIME));
			} else {
				startTimeView.setText(DateUtils.formatDateTime(getContext(), startMilis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME));
				startDayView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
						.format(startMilis));
			}
			// Year and day-of-year are compared in local Time, so an end on the same calendar day
			// as the start shows only its time.
			if (endTime.year == startTime.year && endTime.yearDay == startTime.yearDay) {
				endDayView.setText("");
				endTimeView.setText(DateUtils.formatDateTime(getContext(), endMilis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_24HOUR
								| DateUtils.FORMAT_SHOW_TIME));
			} else if (DateUtils.isToday(endMilis)) {
				endDayView.setText(today);
				endTimeView.setText(DateUtils.formatDateTime(getContext(), endMilis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_24HOUR
								| DateUtils.FORMAT_SHOW_TIME));
			} else {
				endTimeView.setText(DateUtils.formatDateTime(getContext(), endMilis,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME));
				endDayView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
						.format(endMilis));
			}
		} else {
			// All-day events show dates rather than times. The time view holds the month and day
			// or the today label, and the day view holds the year.
			if (DateUtils.isToday(startMilis)) {
				startDayView.setText("");
				startTimeView.setText(today);
			} else {
				int p = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_ABBREV_MONTH
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
				startTimeView.setText(DateUtils.formatDateTime(getContext(), startMilis, p));
				startDayView.setText(new SimpleDateFormat("yyyy", Locale.getDefault())
						.format(startMilis));
			}
			// An all-day event that starts and ends on the same day blanks the end fields and
			// makes the icon invisible, which keeps its space in the layout.
			if (endTime.year == startTime.year && endTime.yearDay == startTime.yearDay) {
				allDayIcon.setVisibility(INVISIBLE);
				endDayView.setText("");
				endTimeView.setText("");
			} else if (DateUtils.isToday(endMilis)) {
				allDayIcon.setVisibility(VISIBLE);
				endDayView.setText("");
				endTimeView.setText(today);
			} else {
				allDayIcon.setVisibility(VISIBLE);
				int p = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NO_YEAR;
				endTimeView.setText(DateUtils.formatDateTime(getContext(), endMilis, p));
				endDayView
						.setText(new SimpleDateFormat("yyyy", Locale.getDefault()).format(endMilis));
			}
		}
		// With no repeat fields, the repeat line is removed from the layout.
		if (taskData.getAttachmentFields() == null) {
			repeatView.setVisibility(GONE);
		} else {
			repeatView.setVisibility(VISIBLE);
			repeatView.setText(RepeatUtils.describeRepeat(taskData.getAttachmentFields(),
					getContext()));
		}
	}

	/**
	 * Both branches render from data already held on taskData; nothing is queried here.
	 */
	@Override
	public void refreshContent() {
		if (taskData.getAttachmentFields() != null
				|| taskData.getOpenMode() == TkEmOpenMode.New) {
			renderTimes();
		} else {
			renderTimes();
		}
	}

	/**
	 * Expects the schedule values as strings of seconds and a repeat map whose type RepeatUtils
	 * reads. A repeat type of 0 stores is_repeat 0, and any other type stores 1.
	 */
	public void saveSchedule(Map<String, String> schedule, Map<String, String> repeat) {
		if (taskData.getOpenMode() == TkEmOpenMode.View && schedule != null) {
			long oldStart = taskData.getScheduleLong("start_at");
			long oldEnd = taskData.getScheduleLong("end_at");
			int oldIsAllDay = taskData.getScheduleInt("is_all_day");
			int oldIsRepeat = taskData.getScheduleInt("is_repeat");
			// holds the stored repeat flag until the new one has been read
			int isRepeat = taskData.getScheduleInt("is_repeat");
			// A value of -1 marks a field that did not parse. Parsing stops at the first failure,
			// so later values stay -1 and isRepeat keeps the stored flag.
			long newStart = -1, newEnd = -1;
			int newIsAllDay = -1;
			try {
				newStart = Long.parseLong(schedule.get("start_at"));
				newEnd = Long.parseLong(schedule.get("end_at"));
				newIsAllDay = Integer.parseInt(schedule.get("is_all_day"));
				isRepeat = (RepeatUtils.getRepeatType(repeat) == 0) ? 0 : 1;
			} catch (Exception e) {
			}
			// The row is updated only when one of the four values differs from what taskData held.
			if (oldStart != newStart || oldEnd != newEnd || oldIsAllDay != newIsAllDay
					|| isRepeat != oldIsRepeat) {
				Schedule scheduleModel = new Schedule(taskData.getTaskInt("team_id"));
				scheduleModel.setTransactional(true);
				// Values left at -1 are not written, so those columns keep their stored contents.
				if (newStart != -1) {
					scheduleModel.putValue("start_at", newStart);
				}
				if (newEnd != -1) {
					scheduleModel.putValue("end_at", newEnd);
				}
				if (newIsAllDay != -1) {
					scheduleModel.putValue("is_all_day", newIsAllDay);
				}
				scheduleModel.putValue("is_repeat", isRepeat);
				// The schedule row is matched by the uid held in the task's schedule fields.
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("uid", taskData.getScheduleField("uid"));
				scheduleModel.update(where);
			}
		}
		// taskData is updated in every open mode, so a New task keeps its edits in memory.
		if (schedule != null) {
			taskData.setScheduleFields(schedule);
		}
		// Set even when repeat is null, which hides the repeat line on the next render.
		taskData.setAttachmentFields(repeat);
		if (scheduleChangeListener != null) {
			scheduleChangeListener.onScheduleChanged();
		}
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);
		LayoutInflater.from(getContext()).inflate(R.layout.tk_console_bar_time, this);
		setBackgroundResource(R.drawable.tk_console_item_default_bg);
		startDayView = (TextView) findViewById(R.id.start_day);
		startTimeView = (TextView) findViewById(R.id.start_time);
		endDayView = (TextView) findViewById(R.id.end_day);
		endTimeView = (TextView) findViewById(R.id.end_time);
		repeatView = (TextView) findViewById(R.id.repeat_content);
		allDayIcon = (ImageView) findViewById(R.id.all_day);
		refresh();
	}

	/**
	 * With permission the bar is enabled and uses the small vertical padding; without it the bar
	 * is disabled and uses the large padding.
	 */
	@Override
	public void refreshState() {
		int v = 0;
		if (taskData.hasPermission()) {
			setEnabled(true);
			v = smallSpacing;
		} else {
			setEnabled(false);
			v = largeSpacing;
		}
		setPadding(0, v, 0, v);
	}

	public Map<String, String> getRepeat() {
		return taskData.getAttachmentFields();
	}

	public Map<String, String> getSchedule() {
		return taskData.getScheduleFields();
	}

	@Override
	public void setOnItemClick(View.OnClickListener listener) {
		super.setOnItemClick(listener);
		setTag(TkEmProperty.TimeBar);
		setOnClickListener(listener);
	}

	public void setScheduleChangeListener(ScheduleChangeListener listener) {
		this.scheduleChangeListener = listener;
	}

	/**
	 * Called after saveSchedule has stored the new values on taskData.
	 */
	public interface ScheduleChangeListener {
		public void onScheduleChanged();
	}
}
