/*
 * List adapter for a timeline that mixes two kinds of rows in one layout: date header rows, marked
 * by an "is_date" key, and task rows. getView inflates the layout only for a new view and caches
 * its children in a ViewHolder. It then shows one group of views and hides the other, depending on
 * the row kind. Task rows derive priority colour, checked state, editability, time text, alarm tip
 * and sub-task, member and repeat icons from string fields, falling back to defaults when a number
 * fails to parse. Each view given a listener is tagged with the row's map, so the shared listeners
 * can tell which row was hit.
 */
package net.renretix.fdtodolist.timeline;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.fenvefen.xsqlite.util.Access;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.MyAlert;

/**
 * Adapter of the listview of timeline
 *
 */
public class AdapterTimeline extends ArrayAdapter<Map<String, String>> {
	/**
	 * Attached to the status toggle of task rows, which carries the row map as its tag.
	 */
	private View.OnClickListener onTbtClickListener;

	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private boolean isShowAdd = false;
	private String allDay = "";

	public AdapterTimeline(Context context, int resource,
			List<Map<String, String>> objects) {
		super(context, resource, objects);
		mContext = context;
		// The cast means callers must pass an ArrayList; any other List type throws
		// ClassCastException here.
		data = (ArrayList<Map<String, String>>) objects;
		allDay = mContext.getString(R.string.label_allday);
	}

	/**
	 * Attached to the add button of date rows, which carries the date row's map as its tag.
	 */
	private View.OnClickListener onAddClickListener;

	private View.OnClickListener onItemClickListener;

	/**
	 * Only this constructor sets the row click listener; with the other one, task rows get a null
	 * listener.
	 */
	public AdapterTimeline(Context context, int resource,
			List<Map<String, String>> objects,
			View.OnClickListener onItemClickListener) {
		super(context, resource, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		allDay = mContext.getString(R.string.label_allday);
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnTbtClickListener(View.OnClickListener onClickListener) {
		onTbtClickListener = onClickListener;
	}

	public void setAddClickListener(View.OnClickListener onClickListener) {
		onAddClickListener = onClickListener;
	}

	/**
	 * getView reads this flag on every bind, so it affects rows bound after the call.
	 */
	public void showAdd(boolean show) {
		isShowAdd = show;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder tuple = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ez_at_timeline, null);
			tuple = new ViewHolder();

			tuple.leve1 = (RelativeLayout) convertView
					.findViewById(R.id.level1);
			tuple.tkBtState = (ToggleButton) convertView
					.findViewById(R.id.timeline_tbt);
			tuple.tkTvTime = (TextView) convertView
					.findViewById(R.id.timeline_tv_time);
			tuple.tkllcTask = (LinearLayout) convertView
					.findViewById(R.id.timeline_lc_task);
			tuple.tkTvTask = (TextView) convertView
					.findViewById(R.id.timeline_tv_task);
			tuple.tvAlarm = (TextView) convertView
					.findViewById(R.id.timeline_tv_alarm);
			tuple.lcAlarm = (LinearLayout) convertView
					.findViewById(R.id.lc_alarm);

			tuple.ivSub = (ImageView) convertView
					.findViewById(R.id.iv_subtask);
			tuple.ivRepeat = (ImageView) convertView
					.findViewById(R.id.iv_repeat);
			tuple.ivMember = (ImageView) convertView
					.findViewById(R.id.iv_member);

			tuple.dtTvDate = (TextView) convertView
					.findViewById(R.id.timeline_tv_date);
			tuple.dtTvDay = (TextView) convertView
					.findViewById(R.id.timeline_tv_day);
			tuple.ibtAdd = (ImageButton) convertView
					.findViewById(R.id.timeline_ibt_add);
			convertView.setTag(tuple);

		} else {

			tuple = (ViewHolder) convertView.getTag();
		}

		Map<String, String> item = data.get(position);

		// Each branch sets the visibility of every view it uses, because a recycled row may come
		// from the other branch.
		if (item.containsKey("is_date")) {
			tuple.tkBtState.setVisibility(View.INVISIBLE);
			tuple.tkTvTime.setVisibility(View.INVISIBLE);
			tuple.tkllcTask.setVisibility(View.INVISIBLE);
			tuple.dtTvDate.setVisibility(View.VISIBLE);
			tuple.dtTvDay.setVisibility(View.VISIBLE);

			if (isShowAdd) {
				tuple.ibtAdd.setVisibility(View.VISIBLE);
				tuple.ibtAdd.setTag(item);
				tuple.ibtAdd.setOnClickListener(onAddClickListener);
			} else {
				tuple.ibtAdd.setVisibility(View.INVISIBLE);
			}

			// day_time is stored in seconds
			long date = 0L;
			// A missing or unparsable day_time leaves date at 0, so the header shows the epoch
			// date.
			try {
				date = Long.parseLong(item.get("day_time"));
			} catch (Exception e) {
			}

			Calendar c = Calendar.getInstance();
			// day_time is in seconds, so "86400" becomes 86,400,000 ms, one day after the epoch.
			// The day of month is taken in the device's default time zone.
			c.setTimeInMillis(date * 1000L);
			tuple.dtTvDate.setText(DateUtils.formatDateTime(getContext(), date * 1000L,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_ABBREV_ALL));
			tuple.dtTvDay.setText("" + c.get(Calendar.DAY_OF_MONTH));

			// Disabling the row keeps it from delivering clicks, even if the recycled view still
			// holds a task row's listener.
			tuple.leve1.setEnabled(false);

		} else {
			tuple.dtTvDate.setVisibility(View.INVISIBLE);
			tuple.dtTvDay.setVisibility(View.INVISIBLE);
			tuple.ibtAdd.setVisibility(View.INVISIBLE);
			tuple.tkBtState.setVisibility(View.VISIBLE);
			tuple.tkllcTask.setVisibility(View.VISIBLE);
			tuple.tkTvTask.setVisibility(View.VISIBLE);
			tuple.tkTvTime.setVisibility(View.VISIBLE);

			tuple.tkTvTask.setText(item.get("name"));

			// Defaults used when a field is missing or unparsable: rank 1, not complete, basic
			// member, read-only.
			int rank = 1;
			int complete = 0;
			int role = Access.ROLE_BASE_MEMBER;
			boolean isEdit = false;
			try {
				rank = Integer.parseInt(item.get("rank"));
			} catch (Exception e) {
			}

			try {
				if (item.containsKey("check_status")) {
					complete = Integer.parseInt(item.get("check_status"));
				}
			} catch (Exception e) {
			}

			try {
				role = Integer.parseInt(item.get("role"));
			} catch (Exception e) {
			}
			// The raw role is reduced to a base role before comparison, so only admins and
			// participants may toggle completion.
			role = Access.getBaseRole(role);

			if (role == Access.ROLE_BASE_ADMIN
					|| role == Access.ROLE_BASE_PARTICIPANT) {
				isEdit = true;
			}

			// Ranks 1 to 4 pick the priority background; any other value keeps the background the
			// recycled view already had.
			if (rank == 1) {
				tuple.tkBtState.setBackgroundResource(R.drawable.sel_tc_r1);
			} else if (rank == 2) {
				tuple.tkBtState.setBackgroundResource(R.drawable.sel_tc_r2);
			} else if (rank == 3) {
				tuple.tkBtState.setBackgroundResource(R.drawable.sel_tc_r3);
			} else if (rank == 4) {
				tuple.tkBtState.setBackgroundResource(R.drawable.sel_tc_r4);
			}

			if (complete == 1) {
				tuple.tkBtState.setChecked(true);
			} else {
				tuple.tkBtState.setChecked(false);
			}

			tuple.tkBtState.setEnabled(isEdit);

			long start;
			// start_at is in seconds; a missing or bad value gives 0, shown as the epoch in local
			// time.
			try {
				start = Long.parseLong(item.get("start_at"));
				start = start * 1000L;
			} catch (Exception e1) {
				start = 0L;
			}

			// Task rows must carry is_all_day. Only "1" shows the all-day label; anything else
			// shows HH:mm in the device's default time zone.
			if (item.get("is_all_day").equals("1")) {
				tuple.tkTvTime.setText(allDay);
			} else {
				SimpleDateFormat f = new SimpleDateFormat("HH:mm");
				String strTime = f.format(start);
				tuple.tkTvTime.setText(strTime);
			}

			// The alarm strip shows whenever the key exists, even with an empty value; MyAlert
			// builds its text from the alert time and the all-day flag.
			if (item.containsKey("alert_time")) {
				tuple.lcAlarm.setVisibility(View.VISIBLE);
				String alertTime = item.get("alert_time");
				String alertTip = MyAlert.getAlertDis(alertTime,
						item.get("is_all_day"), getContext());
				tuple.tvAlarm.setText(alertTip);
			} else {
				tuple.lcAlarm.setVisibility(View.GONE);
			}

			int sub = 0;
			if (item.containsKey("subtask_num")) {
				try {
					sub = Integer.parseInt(item.get("subtask_num"));
				} catch (Exception e) {
				}
			}

			// Only a positive count shows the sub-task icon; a bad value counts as 0.
			if (sub > 0) {
				tuple.ivSub.setVisibility(View.VISIBLE);
			} else {
				tuple.ivSub.setVisibility(View.GONE);
			}

			int tct = 0;
			if (item.containsKey("member_num")) {
				try {
					tct = Integer.parseInt(item.get("member_num"));
				} catch (Exception e) {
				}
			}

			// The member icon needs more than one member: "1" hides it and "2" shows it.
			if (tct > 1) {
				tuple.ivMember.setVisibility(View.VISIBLE);
			} else {
				tuple.ivMember.setVisibility(View.GONE);
			}

			int isRepeat = 0;
			try {
				isRepeat = Integer.parseInt(item.get("is_repeat"));
			} catch (Exception e) {
			}

			// Any nonzero is_repeat shows the repeat icon; a bad value counts as 0.
			if (isRepeat == 0) {
				tuple.ivRepeat.setVisibility(View.GONE);
			} else {
				tuple.ivRepeat.setVisibility(View.VISIBLE);
			}

			tuple.tkBtState.setTag(item);
			tuple.tkBtState.setOnClickListener(onTbtClickListener);

			tuple.leve1.setEnabled(true);
			tuple.leve1.setOnClickListener(onItemClickListener);
		}

		// Set for both row kinds, so the row listener can read the map of the row it belongs to.
		tuple.leve1.setTag(item);
		return convertView;

	}

	/**
	 * Child views found once per inflated row and kept in the row's tag, so a rebind skips
	 * findViewById.
	 */
	static class ViewHolder {
		RelativeLayout leve1;

		ToggleButton tkBtState;
		TextView tkTvTime;
		LinearLayout tkllcTask;
		TextView tkTvTask;
		TextView tvAlarm;
		LinearLayout lcAlarm;

		ImageView ivSub;
		ImageView ivRepeat;
		ImageView ivMember;

		TextView dtTvDate;
		TextView dtTvDay;
		ImageButton ibtAdd;

	}

}
