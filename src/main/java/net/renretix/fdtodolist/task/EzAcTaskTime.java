/*
 * Edits a task's start time, end time, all-day flag and repeat rule, then returns the edited maps
 * through the activity result. onCreate reads the schedule_data and repeat_data maps from the
 * intent and turns start_at/end_at from seconds into millisecond fields. It then builds the views
 * and inflates a date-time picker into the panel of the current tab. Each picker change writes
 * into startTime or endTime, may push the end forward, refreshes both labels and re-anchors the
 * repeat rule to the new start. confirm converts the times back to seconds and returns
 * schedule_data only when something changed, together with repeat_data.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import app.core.data.WhereBuilder;
import app.core.data.request.ScheduleRepeat;
import app.schedule.repeat.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.util.RepeatUtils;
import net.renretix.fdtodolist.util.SerializableMap;
import net.simonvt.datepicker.TimePicker;

public class EzAcTaskTime extends TaskBaseActivity {

    /**
     * showTabPanel and selectTab set this before reading it, both to pick the panel and to pick
     * which time the picker starts from.
     */
    private int currentTab; // 1=start tab, 2=end tab
    private Context context;
    /**
     * tabClickListener sets this true before selectTab, and the animation's end listener clears
     * it; while it is true, tab clicks are ignored so a second expand cannot start mid-animation.
     */
    private boolean animating = false;
    /**
     * Epoch milliseconds; the schedule map holds seconds, so onCreate multiplies by 1000 and
     * confirm divides back.
     */
    private long startTime;
    private long endTime;
    /**
     * 1 for all-day, 0 otherwise, parsed from is_all_day; formatTime appends the clock time only
     * when this is 0.
     */
    private int allDay;
    private View startBar;
    private View endBar;
    private View repeatBar;
    /**
     * Compared with the TkEmOpenMode.View mode to lock editing; defaults to the New mode when the
     * intent carries no open_mode.
     */
    private int openMode;
    private int spaceType;
    private LinearLayout endPanel;
    private LinearLayout startPanel;
    private TimePicker timePicker;
    /**
     * onCreate reads this without a null check, so the caller must pass schedule_data with
     * is_all_day, start_at and end_at.
     */
    private Map<String, String> scheduleData = null;
    /**
     * Null means the task has no repeat rule; replaced as a whole when the repeat screen returns.
     */
    private Map<String, String> repeatData = null;

    public EzAcTaskTime() {
        currentTab = 1;
        scheduleData = null;
        repeatData = null;
    }

    /**
     * Label text: abbreviated weekday, date and year, plus five spaces and a 24-hour time when
     * allDay is 0.
     */
    private String formatTime(long timeMS, int allDay, boolean choosed) {
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        String s = DateUtils.formatDateTime(this, timeMS, flags);
        if (allDay == 0) {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
            s += "     " + DateUtils.formatDateTime(this, timeMS, flags);
        }

        return s;
    }

    /**
     * Shows the tab's panel at full height at once, with no animation; initViews uses it for the
     * first display. It inflates a fresh picker into that panel, empties and hides the other
     * panel, and seeds the picker from startTime or endTime.
     */
    private void showTabPanel(int tab) {
        currentTab = tab;

        // Current container & current panel
        final LinearLayout current, hidden;
        if (tab == 1) {
            current = this.startPanel;
            hidden = this.endPanel;
        } else {
            current = this.endPanel;
            hidden = this.startPanel;
        }

        // Show current tab
        int dateTimeHeight = getResources().getDimensionPixelSize(R.dimen.ez_widget_date_time_height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) current.getLayoutParams();
        lp.height = dateTimeHeight;
        current.requestLayout();
        current.setVisibility(View.VISIBLE);
        // Clearing first keeps a single picker per panel when the same tab is shown again.
        if (current.getChildCount() > 0) {
            current.removeAllViews();
        }
        LayoutInflater.from(context).inflate(R.layout.ez_time_picker_dlg, current);

        // Hide hidden tab.
        hidden.removeAllViews();
        hidden.setVisibility(View.GONE);

        // Update time picker value
        timePicker = (TimePicker) current.findViewById(R.id.datePicker);
        timePicker.setCalendarViewShown(false);
        timePicker.toggleIsAllDay(allDay == 1 ? true : false);

        Calendar c;
        if (currentTab == 1) {
            c = Calendar.getInstance();
            c.setTimeInMillis(startTime);
        } else {
            c = Calendar.getInstance();
            c.setTimeInMillis(endTime);
        }
        // Calendar.MONTH is zero-based; dateChangedListener writes the month it receives straight
        // back into a Calendar, so both sides use the same base.
        timePicker.init(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                dateChangedListener);

        // Update hint
        refreshTabs();
    }

    /**
     * Animated counterpart of showTabPanel. The labels are refreshed first, then the new panel
     * grows from 0 to full height while the old one shrinks by the same amount, so their sum stays
     * constant. For example, with a 300 px full height and an animated value of 120, the new panel
     * is 120 px and the old one 180 px.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        refreshTabs();

        // Current container & current panel
        final LinearLayout current, hidden;
        if (currentTab == 1) {
            current = this.startPanel;
            hidden = this.endPanel;
        } else {
            current = this.endPanel;
            hidden = this.startPanel;
        }

        // Collapse the panel to be shown; the animation expands it
        final LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) current.getLayoutParams();
        // Zero height before inflating, so the new picker does not appear at full size before the
        // first animation frame.
        params0.height = 0;

        // The hidden panel's height is not reset here because every animation frame overwrites it.
        final LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) hidden.getLayoutParams();

        current.requestLayout();
        current.setVisibility(View.VISIBLE);
        if (current.getChildCount() > 0) {
            current.removeAllViews();
        }
        LayoutInflater.from(context).inflate(R.layout.ez_time_picker_dlg, current);

        // Update time picker value
        timePicker = (TimePicker) current.findViewById(R.id.datePicker);
        timePicker.setCalendarViewShown(false);
        timePicker.toggleIsAllDay(allDay == 1 ? true : false);

        Calendar c;
        if (currentTab == 1) {
            c = Calendar.getInstance();
            c.setTimeInMillis(startTime);
        } else {
            c = Calendar.getInstance();
            c.setTimeInMillis(endTime);
        }
        timePicker.init(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                dateChangedListener);

        // Do animation
        int dateTimeHeight = getResources().getDimensionPixelSize(R.dimen.ez_widget_date_time_height);
        final float dest = dateTimeHeight;
        ValueAnimator va = ValueAnimator.ofInt(0, dateTimeHeight);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The old panel is emptied only after the animation so it stays drawn while
                // shrinking; clearing animating re-enables tab clicks.
                hidden.removeAllViews();
                hidden.setVisibility(View.GONE);
                animating = false;
            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                params0.height = (Integer) animator.getAnimatedValue();
                params1.height = (int) (dest - params0.height);
                current.requestLayout();
                hidden.requestLayout();
            }
        });
        va.start();
    }

    /**
     * Collapses both panels and shows both labels unselected, so no picker is open; used only for
     * the locked repeating-task view.
     */
    private void bindButtons() {

        startPanel.removeAllViews();
        endPanel.removeAllViews();
        startPanel.setVisibility(View.GONE);
        endPanel.setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.startTime);
        TextView tv2 = (TextView) findViewById(R.id.endTime);
        tv.setTextColor(0xFF999999);
        tv2.setTextColor(0xFF999999);
        tv.setSelected(false);
        tv2.setSelected(false);
    }

    /**
     * Needs scheduleData, repeatData, openMode, spaceType and allDay set first, so onCreate calls
     * it last. It shows the start tab, fills the repeat description and then applies the View-mode
     * locks.
     */
    private void initViews() {

        // All day checkbox
        CheckBox cbAllDay = (CheckBox) findViewById(R.id.cbAllDay);
        cbAllDay.setChecked(allDay == 0 ? false : true);
        cbAllDay.setOnCheckedChangeListener(allDayListener);

        // Start/end tabs
        this.startBar = findViewById(R.id.start_bar);
        this.endBar = findViewById(R.id.end_bar);
        repeatBar = findViewById(R.id.repeat_bar);
        this.startBar.setOnClickListener(tabClickListener);
        this.endBar.setOnClickListener(tabClickListener);
        repeatBar.setOnClickListener(repeatClickListener);

        this.startPanel = (LinearLayout) findViewById(R.id.startPanel);
        this.endPanel = (LinearLayout) findViewById(R.id.endPanel);

        showTabPanel(1);

        // Title & text buttons
        setTitleText(R.string.due_date);
        setBarText(net.simonvt.datepicker.R.string.cancel, R.string.done);

        // Set repeat describe string
        TextView tv = (TextView) findViewById(R.id.repeat_desc);
        tv.setText(RepeatUtils.describeRepeat(repeatData, context));

        //Set task endrepeat button
        Button end_btn = (Button) findViewById(R.id.repeat_endbtn);

        // In View mode the repeat editor cannot be opened.
        if (openMode == TkEmOpenMode.View.getMode()) {
            repeatBar.setEnabled(false);
            tv.setTextColor(0xFF999999);
        }

        if (openMode == TkEmOpenMode.View.getMode() && spaceType == 11) {
            cbAllDay.setEnabled(false);
            cbAllDay.setTextColor(0xFF999999);
        }

        // In View mode scheduleData must contain is_repeat. For a repeating task the checkbox,
        // tabs and pickers are all locked, and only the end-repeat button can act.
        if (openMode == TkEmOpenMode.View.getMode() && scheduleData.get("is_repeat").equals("1") && repeatData != null) {

            // Disable the all-day checkbox
            cbAllDay.setEnabled(false);
            cbAllDay.setTextColor(0xFF999999);
            // Disable tab switching
            startBar.setEnabled(false);
            endBar.setEnabled(false);
            bindButtons();
            tv.setTextColor(0xFF999999);
            end_btn.setVisibility(View.VISIBLE);

            // This local shadows the field; repeat_end is in seconds, hence the multiplication by
            // 1000 below. A value that fails to parse leaves the defaults of 0.
            long endTime = 0;
            int status = 0;
            try {
                if (repeatData.containsKey("repeat_end")) {
                    endTime = Long.parseLong(repeatData.get("repeat_end"));
                }
                if (repeatData.containsKey("status")) {
                    status = Integer.parseInt(repeatData.get("status"));
                }
            } catch (Exception e) {
                String s = "the error is:" + e.toString();
            }

            String s = "the status is:" + status;
            // End-repeat is offered only for an active rule (status 0) that has no end (0) or ends
            // in the future; with repeat_end 0 and status 0 the button is enabled.
            if (status == 0 && (endTime == 0 || endTime * 1000 > System.currentTimeMillis())) {
                end_btn.setEnabled(true);
                end_btn.setText(R.string.repeat_end_flag);
                end_btn.setOnClickListener(repeatEndClickListener);
            } else {
                end_btn.setEnabled(false);
                end_btn.setText(R.string.repeat_end);
            }
            // Hides the left bar button and keeps the right one, which runs confirm.
            setBarState(false, true);
        }
    }

    /**
     * Re-anchors the repeat rule to startTime after a picker change; a null map or repeat type 0
     * leaves it as it is. repeat_end must be present, because parseLong is called on it directly.
     */
    private void updateRepeatRule() {
        if (repeatData == null) {
            return;
        }

        int repeat = RepeatUtils.getRepeatType(repeatData);

        if (repeat == 0) {
            return;
        }

        long repeatEndTime = Long.parseLong(repeatData.get("repeat_end"));
        // An end that lies before the new start is cleared to 0. For example, repeat_end 1000 is
        // 1,000,000 ms, which is less than any later start, so it becomes 0.
        if (repeatEndTime != 0 && repeatEndTime * 1000 < startTime) {
            repeatData.put("repeat_end", "" + 0L);
        }

        // Types 3 and 2 store year, month and day fields from the start with an interval of 1;
        // type 1 stores the start of day in seconds with an interval of 86400 seconds (one day);
        // types 4 and 5 store the start of week with 604800 seconds (one week).
        switch (repeat) {
            case 3:
                repeatData.put("repeat_start_year", "" + RepeatUtils.getYear(startTime));
                repeatData.put("year_interval", "1");
                repeatData.put("month", "" + RepeatUtils.getMonth(startTime));
                repeatData.put("day", "" + RepeatUtils.getDayOfMonth(startTime));
                break;
            case 2:
                repeatData.put("repeat_start_year", "" + RepeatUtils.getYear(startTime));
                repeatData.put("repeat_start_month", "" + RepeatUtils.getMonth(startTime));
                repeatData.put("month_interval", "1");
                repeatData.put("day", "" + RepeatUtils.getDayOfMonth(startTime));
                break;
            case 1:
                repeatData.put("repeat_start_day", "" + TimeUtil.startOfDayMillis(startTime) / 1000);
                repeatData.put("day_interval", "86400");
                break;
            case 4:
                repeatData.put("repeat_start_week", "" + RepeatUtils.getStartOfWeek(startTime) / 1000);
                repeatData.put("week_interval", "604800");
                break;
            case 5:
                repeatData.put("repeat_start_week", "" + RepeatUtils.getStartOfWeek(startTime) / 1000);
                repeatData.put("week_interval", "604800");
                break;
            default:
                break;
        }

        // Set repeat describe string
        TextView tv = (TextView) findViewById(R.id.repeat_desc);
        tv.setText(RepeatUtils.describeRepeat(repeatData, context));
    }

    /**
     * Only the start tab pushes the end. A start of 10:00 against an end of 9:30 moves the end to
     * 11:00. An end set before the start on the end tab is left for confirm to reject.
     */
    private void refreshTabs() {
        if (currentTab == 1 && startTime > endTime) {
            endTime = startTime + 60 * 60 * 1000; // start + 1H
        }

        // Update tab labels
        TextView tv = (TextView) findViewById(R.id.startTime);
        TextView tv2 = (TextView) findViewById(R.id.endTime);
        // The active label gets the highlight color and the selected state; both texts are
        // rewritten on every call.
        if (currentTab == 1) {

            tv.setTextColor(0xFF039BE5);
            tv.setSelected(true);

            tv2.setTextColor(0xCC000000);
            tv2.setSelected(false);

            tv.setText(formatTime(startTime, allDay, true));
            tv2.setText(formatTime(endTime, allDay, false));

        } else {

            tv.setTextColor(0xCC000000);
            tv.setSelected(false);

            tv2.setTextColor(0xFF039BE5);
            tv2.setSelected(true);

            tv.setText(formatTime(startTime, allDay, false));
            tv2.setText(formatTime(endTime, allDay, true));
        }
    }

    @Override
    protected void confirm() {

        // A locked repeating task returns only repeat_data; schedule_data wraps a null map, so the
        // caller sees no schedule change.
        if (openMode == TkEmOpenMode.View.getMode() && scheduleData.get("is_repeat").equals("1")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            SerializableMap r_map = new SerializableMap();
            r_map.setMap(repeatData);
            bundle.putSerializable("repeat_data", r_map);

            SerializableMap s_map = new SerializableMap();
            s_map.setMap(null);
            bundle.putSerializable("schedule_data", s_map);

            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        } else {

            // Validate
            long st = allDay == 1 ? TimeUtil.toDayStartSeconds(startTime) : startTime;
            long et = allDay == 1 ? TimeUtil.toDayStartSeconds(endTime) : endTime;

            if (st > et) {
                Toast.makeText(context, R.string.invalid_date_range, Toast.LENGTH_SHORT).show();
                return;
            }

            // The original values are parsed again so that any edit is detected; an unchanged
            // schedule is returned as a null-map wrapper.
            int pAllDay = Integer.parseInt(scheduleData.get("is_all_day"));
            long pST = Long.parseLong(scheduleData.get("start_at")) * 1000;
            long pET = Long.parseLong(scheduleData.get("end_at")) * 1000;

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            SerializableMap map = new SerializableMap();

            if (pAllDay != allDay || pST != startTime || pET != endTime) {
                // Value changed
                if (allDay == 1) {
                    startTime = TimeUtil.toDayStartSeconds(startTime);
                    endTime = TimeUtil.toDayEndSeconds(endTime);
                    scheduleData.put("start_at", "" + startTime);
                    scheduleData.put("end_at", "" + endTime);
                } else {
                    scheduleData.put("start_at", "" + startTime / 1000);
                    scheduleData.put("end_at", "" + endTime / 1000);
                }

                scheduleData.put("is_all_day", "" + allDay);
                map.setMap(scheduleData);
            } else {
                map.setMap(null);
            }
            bundle.putSerializable("schedule_data", map);

            SerializableMap r_map = new SerializableMap();
            r_map.setMap(repeatData);
            bundle.putSerializable("repeat_data", r_map);

            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }

        // The results are set before super.confirm closes the activity, so they reach the caller.
        super.confirm();
    }

    /**
     * Updates the flag, the visible picker and the labels; the repeat rule is not touched.
     */
    private CompoundButton.OnCheckedChangeListener allDayListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton c, boolean b) {
            allDay = b ? 1 : 0;
            if (timePicker != null) {
                timePicker.toggleIsAllDay(b);
            }
            refreshTabs();
        }
    };

    /**
     * Clicks during an animation, or on the tab already shown, are ignored; a view that is neither
     * bar falls back to tab 1.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = "on bar click:" + animating;
            if (animating) {
                return;
            }
            int tab = 1;
            if (v.getId() == R.id.start_bar) {
                tab = 1;
            } else if (v.getId() == R.id.end_bar) {
                tab = 2;
            }

            if (tab == currentTab) {
                return;
            }

            animating = true;
            selectTab(tab);
        }
    };

    /**
     * Opens EzAcTaskRepeat with request code 1, passing the repeat map (if any) and start_time in
     * milliseconds; onActivityResult takes the answer.
     */
    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (repeatData != null) {
                SerializableMap map = new SerializableMap();
                map.setMap(repeatData);
                bundle.putSerializable("repeat_data", map);
            }
            bundle.putLong("start_time", startTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);

            intent.putExtras(bundle);
            intent.setClass(context, EzAcTaskRepeat.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_up_in, R.anim.stay);
        }
    };

    /**
     * Ends the repeat rule both in the local map and in the stored ScheduleRepeat row whose uid
     * matches, under the task's team_id. It then disables the button, refreshes the description
     * and calls confirm, which takes the locked-repeat path. Without a uid nothing happens.
     */
    private View.OnClickListener repeatEndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (repeatData != null) {
                String id = repeatData.get("uid");
                String teamId = scheduleData.get("team_id");
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                long nowTime = TimeUtil.toDaySeconds(startTime / 1000);
                long nowSec = TimeUtil.nowSeconds();
                // Taking the later of the two keeps the end from being set in the past.
                if (nowTime <= nowSec) nowTime = nowSec;

                repeatData.put("repeat_end", "" + nowTime);
                repeatData.put("status", "1");
                //update ScheduleRepeat
                ScheduleRepeat scheduleRepeat = new ScheduleRepeat(teamId);
                scheduleRepeat.putValue("repeat_end", nowTime);
                scheduleRepeat.putValue("status", 1);

                WhereBuilder where = new WhereBuilder();
                where.whereEquals("uid", id);
                scheduleRepeat.update(where);

                Button end_btn = (Button) findViewById(R.id.repeat_endbtn);
                end_btn.setEnabled(false);
                end_btn.setText(R.string.repeat_end);

                // Set repeat describe string
                TextView tv = (TextView) findViewById(R.id.repeat_desc);
                tv.setText(RepeatUtils.describeRepeat(repeatData, context));
                confirm();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                TextView tv = (TextView) findViewById(R.id.repeat_desc);

                if (bundle.containsKey("repeat_data")) {
                    SerializableMap s_map = (SerializableMap) bundle.getSerializable("repeat_data");
                    repeatData = s_map.getMap();
                } else {
                    repeatData = null;
                }

                tv.setText(RepeatUtils.describeRepeat(repeatData, context));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ez_activity_task_time);
        context = this;
        this.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        openMode= TkEmOpenMode.New.getMode();
        spaceType=1;
        // Retrieve schedule and repeat info from intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("schedule_data")) {
                SerializableMap s_map = (SerializableMap) bundle.getSerializable("schedule_data");
                scheduleData = s_map.getMap();
            }
            if (bundle.containsKey("repeat_data")) {
                SerializableMap r_map = (SerializableMap) bundle.getSerializable("repeat_data");
                repeatData = r_map.getMap();
            }
            if (bundle.containsKey("open_mode")) {
                openMode = bundle.getInt("open_mode");
            }

            if (bundle.containsKey("space_type")) {
                spaceType = bundle.getInt("space_type");
            }
        }

        // Seconds to milliseconds; start_at 3600 becomes 3,600,000.
        allDay = Integer.parseInt(scheduleData.get("is_all_day"));
        startTime = Long.parseLong(scheduleData.get("start_at")) * 1000;
        endTime = Long.parseLong(scheduleData.get("end_at")) * 1000;

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd("TaskAttrTime");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TaskAttrTime");
        MobclickAgent.onResume(this);
    }

    /**
     * Copies the picker fields into a Calendar seeded with the old value, so its seconds and
     * milliseconds are kept. The result is written to the current tab's field; then refreshTabs
     * may push the end, and updateRepeatRule re-anchors the rule.
     */
    private TimePicker.OnDateChangedListener dateChangedListener = new TimePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(
                TimePicker timePicker, int year, int month, int day, int hour, int minute) {

            String s = "year:" + year + ",month:" + month + ",day:" + day + ",hour:" + hour + ",min:" + minute;
            Calendar c = Calendar.getInstance();

            if (currentTab == 1) {
                c.setTimeInMillis(startTime);

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);

                startTime = c.getTimeInMillis();
            } else {
                c.setTimeInMillis(endTime);

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);

                endTime = c.getTimeInMillis();
            }

            refreshTabs();
            updateRepeatRule();
        }
    };
}
