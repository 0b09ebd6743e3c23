/*
 * Renders a timeline list whose rows are string maps. A map holding "is_date" becomes a date
 * header row showing a formatted date and the day of month; any other map becomes a task row with
 * a priority flag, check state, start time, reminder text and subtask, member and repeat icons.
 * getView inflates each row once and caches its child views in a TimeLineViewHolder kept as the
 * row's tag. Because rows are recycled between both kinds, every visibility is set again on each
 * bind. Click listeners given through the constructor and setters go onto views tagged with the
 * row's map, so a handler reads the clicked row's data back from the view's tag.
 */
package net.renretix.fdtodolist.timeline;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.schedule.repeat.mask.RoleMask;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.RemindText;

public class TimeLineAdapter extends ArrayAdapter<Map<String, String>> {

    private ArrayList<Map<String, String>> items;
    private Context context;

    private boolean deleteMode = false;

    private String allDayText = "";
    private OnClickListener itemClickListener;
    private OnClickListener deleteClickListener;
    private OnClickListener checkClickListener;

    public TimeLineAdapter(Context context, int resource, List<Map<String, String>> objects, OnClickListener clickListener) {
        super(context, resource, objects);

        this.context = context;
        // The cast requires the caller to pass an ArrayList, or construction throws
        // ClassCastException; items and the superclass share this one list object, so changes made
        // to it are seen by getView.
        this.items = (ArrayList<Map<String, String>>) objects;

        // The all-day label is resolved once here and reused for every all-day task row.
        this.allDayText = context.getString(R.string.calendar_all_day);
        this.itemClickListener = clickListener;
    }

    public void setDeleteClickListener(OnClickListener deleteListener) {
        this.deleteClickListener = deleteListener;
    }

    /**
     * Only read in getView, so a change shows on rows as they are next bound, typically after
     * notifyDataSetChanged.
     */
    public void setDeleteMode(boolean mode) {
        this.deleteMode = mode;
    }

    public void setCheckClickListener(OnClickListener clickListener) {
        this.checkClickListener = clickListener;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; one holder
     * lives in each inflated row's tag.
     */
    static class TimeLineViewHolder {

        RelativeLayout root;
        ToggleButton checkBox;
        TextView startTime;
        LinearLayout checkContainer;
        TextView title;
        ImageView subtaskIcon;
        ImageView repeatIcon;
        ImageView memberIcon;
        LinearLayout alertLayout;
        TextView alertText;
        ImageButton deleteButton;
        TextView dateText;
        TextView dayText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TimeLineViewHolder holder;
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the layout's root layout params are not applied from
            // the list.
            row = inflater.inflate(R.layout.activity_timeline_list_2, null);

            holder = new TimeLineViewHolder();
            holder.root = (RelativeLayout) row.findViewById(R.id.rlPopList);  // 根布局
            holder.checkBox = (ToggleButton) row.findViewById(R.id.check_me);

            holder.startTime = (TextView) row.findViewById(R.id.tvStartTime); // 起始时间

            holder.checkContainer = (LinearLayout) row.findViewById(R.id.check_container);

            holder.title = (TextView) row.findViewById(R.id.tvContent); // 标题

            holder.alertText = (TextView) row.findViewById(R.id.alert_text); // 提醒文本
            holder.alertLayout = (LinearLayout) row.findViewById(R.id.alert_layout); // 提醒布局

            holder.subtaskIcon = (ImageView) row.findViewById(R.id.icon_child); // 子任务
            holder.repeatIcon = (ImageView) row.findViewById(R.id.icon_repeat); // 重复图标
            holder.memberIcon = (ImageView) row.findViewById(R.id.icon_coop);   // 成员图标

            holder.dateText = (TextView) row.findViewById(R.id.date_text); // day time
            holder.dayText = (TextView) row.findViewById(R.id.day_text);

            holder.deleteButton = (ImageButton) row.findViewById(R.id.delete_button);
            row.setTag(holder);
        } else {
            // A recycled row keeps the holder from its first inflation, so the views may still
            // show the previous row's state until reset below.
            holder = (TimeLineViewHolder) row.getTag();
        }

        Map<String, String> map = this.items.get(position);

        // Header rows hide the task widgets but not the title, so a recycled task row's title text
        // can remain on a header row.
        if (map.containsKey("is_date")) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.checkContainer.setVisibility(View.INVISIBLE);

            holder.dateText.setVisibility(View.VISIBLE);
            holder.dayText.setVisibility(View.VISIBLE);

            // The delete button appears only on header rows in delete mode; tagging it with the
            // map lets deleteClickListener know which day was tapped.
            if (this.deleteMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setTag(map);
                holder.deleteButton.setOnClickListener(deleteClickListener);
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            // Date
            long dateValue = 0;
            try {
                // "day_time" is in seconds; a missing or bad value leaves 0 and the header shows
                // the epoch. For example "86400" becomes 86400000 ms below.
                dateValue = Long.parseLong(map.get("day_time"));
            } catch (Exception ignore) {

            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateValue * 1000);

            // Abbreviated weekday plus date, formatted in the device's locale and time zone by
            // DateUtils.
            int flag = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL
                    | DateUtils.FORMAT_SHOW_WEEKDAY;
            String dateText = DateUtils.formatDateTime(getContext(),
                    dateValue * 1000, flag);

            holder.dateText.setText(dateText);
            // Day of month from a Calendar in the default time zone, appended to "" to make a
            // String.
            holder.dayText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");

            // Disabling the root keeps header rows from acting as clickable items, even though a
            // recycled row may still hold the item listener.
            holder.root.setEnabled(false);
        } else {
            // Task rows reset every header widget, because the recycled view may have been a
            // header row.
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.dayText.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.checkContainer.setVisibility(View.VISIBLE);
            holder.startTime.setVisibility(View.VISIBLE);

            holder.title.setText(map.get("name"));

            // Defaults used when a field is missing or unparsable: top rank, unchecked, and no
            // role.
            int rank = 1;
            int check_status = 0;

            int role = RoleMask.NOROLE;

            try {
                rank = Integer.parseInt(map.get("rank"));
            } catch (Exception ignore) {
            }

            try {
                if (map.containsKey("check_status")) {
                    check_status = Integer.parseInt(map.get("check_status"));
                }
            } catch (Exception ignore) {
            }

            try {
                role = Integer.parseInt(map.get("role"));
            } catch (Exception ignore) {
            }

            int low = RoleMask.lowBits(role);
            // The check box is enabled only when the role's low bits, as RoleMask.lowBits returns
            // them, equal ROLE_MASK or STATUS_MASK; TimeLineTouchHandler applies the same test
            // before allowing a row swipe.
            boolean enable = (low == RoleMask.ROLE_MASK) || (low == RoleMask.STATUS_MASK);

            // Ranks 1 to 4 choose the flag drawable; any other rank sets no background, so the
            // view keeps the one it already had.
            if (rank == 1) {
                holder.checkBox.setBackgroundResource(R.drawable.check_flag_best);
            } else if (rank == 2) {
                holder.checkBox.setBackgroundResource(R.drawable.check_flag_good);
            } else if (rank == 3) {
                holder.checkBox.setBackgroundResource(R.drawable.check_flag_normal);
            } else if (rank == 4) {
                holder.checkBox.setBackgroundResource(R.drawable.check_flag_some_day);
            }

            if (check_status == 1) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setEnabled(enable);

            // "start_at" is in seconds and is turned into milliseconds for formatting; on failure
            // it stays 0.
            long startTimeValue = 0;
            try {
                startTimeValue = Long.parseLong(map.get("start_at"));
                startTimeValue = startTimeValue * 1000;
            } catch (Exception ignore) {
            }

            // 起始时间
            if (map.get("is_all_day").equals("1")) {
                holder.startTime.setText(this.allDayText);
            } else {
                // A 24-hour hour:minute clock time in the default time zone; a new formatter is
                // made on each bind.
                SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
                holder.startTime.setText(ft.format(startTimeValue));
            }

            // 提醒
            if (map.containsKey("alert_time")) {
                holder.alertLayout.setVisibility(View.VISIBLE);
                String timeText = RemindText.formatIntervalString(map.get("alert_time"), map.get("is_all_day"), this.getContext());
                holder.alertText.setText(timeText);
            } else {
                holder.alertLayout.setVisibility(View.GONE);
            }

            int childNum = 0;
            if (map.containsKey("subtask_num")) {
                try {
                    childNum = Integer.parseInt(map.get("subtask_num"));
                } catch (Exception ignore) {

                }
            }

            // The subtask icon needs at least one subtask, while the member icon below needs more
            // than one member, so a single-member task shows no member icon.
            if (childNum > 0) {
                holder.subtaskIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subtaskIcon.setVisibility(View.GONE);
            }

            int memberNum = 0;
            if (map.containsKey("member_num")) {
                try {
                    memberNum = Integer.parseInt(map.get("member_num"));
                } catch (Exception ignore) {
                }
            }

            if (memberNum > 1) {
                holder.memberIcon.setVisibility(View.VISIBLE);
            } else {
                holder.memberIcon.setVisibility(View.GONE);
            }

            int isRepeat = 0;
            // A missing or unparsable "is_repeat" counts as 0 and hides the repeat icon.
            try {
                isRepeat = Integer.parseInt(map.get("is_repeat"));
            } catch (Exception ignore) {
            }

            if (isRepeat == 0) {
                holder.repeatIcon.setVisibility(View.GONE);
            } else {
                holder.repeatIcon.setVisibility(View.VISIBLE);
            }

            // 设置check监听
            holder.checkBox.setTag(map);
            holder.checkBox.setOnClickListener(this.checkClickListener);

            holder.root.setEnabled(true);
            holder.root.setOnClickListener(this.itemClickListener);
        }

        // Set for both row kinds; TimeLineTouchHandler reads this tag from the rlPopList view to
        // learn what the top row or the swiped row holds.
        holder.root.setTag(map);
        return row;
    }

}
