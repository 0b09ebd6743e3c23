/*
 * Lets the user pick when a task alert fires and returns the choice to the caller. onCreate reads
 * three intent extras: whether the task is all-day, the current alert value and the start time.
 * bindButtons then tags each option row with its value in seconds and shows only the all-day group
 * or only the timed group. A tap on a preset row, or a time chosen in the picker, goes through
 * updateAlertDisplay, which stores alertTime and marks the matching row, and then through confirm,
 * which returns alertTime as the "alert_time" extra. isAllDay must be set before bindButtons,
 * because it decides which row list is shown and highlighted.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.umeng.analytics.MobclickAgent;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import net.renretix.fdtodolist.R;

public class EzAcTaskAlert extends TaskBaseActivity implements TimePickerDialogFragment.OnTimeSetListener {
    /**
     * Option rows in display order. The custom row is always added last, and updateAlertDisplay
     * relies on that to find the row whose label shows a picked time.
     */
    private ArrayList<LinearLayout> allDayViews, timedViews;
    private TimePickerDialogFragment timePicker;
    private long startAt;//开始时间，单位为毫秒
    private long alertTime;//提醒时间，单位为秒；大于 864000 时为具体的时间点
    private boolean isAllDay = false;//当前任务是否是全天任务,默认为非全天
    private Context context;

    /**
     * Used by the timed rows. A row tagged -2 opens the time picker instead of returning at once;
     * any other tag becomes the alert value and is returned through confirm.
     */
    private View.OnClickListener customClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long time = (Long) ((LinearLayout) v).getTag();
            if (time != -2) {
                updateAlertDisplay(time);
                confirm();
            } else {
                // Any picker still showing is dismissed first so only one is open. The new picker
                // starts at startAt, which is in milliseconds.
                if (timePicker != null)
                    timePicker.dismiss();
                // it's a custom time, show time picker
                FragmentManager fm = getSupportFragmentManager();
                timePicker = TimePickerDialogFragment.newInstance(startAt);
                timePicker.show(fm, "");
            }
        }
    };

    /**
     * Used by the all-day rows, with the same branching as customClickListener.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long time = (Long) ((LinearLayout) v).getTag();
            if (time != -2) {
                updateAlertDisplay(time);
                confirm();
            } else {
                if (timePicker != null)
                    timePicker.dismiss();
                // it's a custom time, show time picker
                FragmentManager fm = getSupportFragmentManager();
                timePicker = TimePickerDialogFragment.newInstance(startAt);
                timePicker.show(fm, "");
            }
        }
    };

    /**
     * Stores the chosen value and refreshes the visible group. Values above 86400 * 10 = 864000
     * seconds are read as absolute epoch seconds. A value such as 1500000000 is shown on the
     * custom row as a date and time, multiplied by 1000 because DateFormat takes milliseconds.
     * Smaller values keep the plain custom label.
     */
    private void updateAlertDisplay(long time) {
        alertTime = time;
        if (isAllDay) {
            TextView tv = (TextView) allDayViews.get(allDayViews.size() - 1).getChildAt(0);
            if (alertTime > 86400 * 10) {
                tv.setText(DateFormat.format("yyyy-MM-dd  kk:mm", alertTime * 1000L).toString());
            } else {
                tv.setText(R.string.es_task_custom);
            }
            for (int i = 0; i < allDayViews.size(); i++) {
                long oTime = (Long) allDayViews.get(i).getTag();
                // A row is selected when its tag equals the value, or when it is the custom row
                // (-2) and the value is an absolute time. A relative value with no matching
                // preset, such as 7200 on the timed list, leaves every row unselected.
                if (alertTime == oTime || (oTime == -2 && alertTime > 86400 * 10)) {
                    allDayViews.get(i).setSelected(true);
                } else {
                    allDayViews.get(i).setSelected(false);
                }
            }
        } else {
            // Same labelling and selection steps, applied to the timed group.
            TextView tv = (TextView) timedViews.get(timedViews.size() - 1).getChildAt(0);
            if (alertTime > 86400 * 10) {
                tv.setText(DateFormat.format("yyyy-MM-dd  kk:mm", alertTime * 1000L).toString());
            } else {
                tv.setText(R.string.es_task_custom);
            }
            for (int i = 0; i < timedViews.size(); i++) {
                long oTime = (Long) timedViews.get(i).getTag();
                if (alertTime == oTime || (oTime == -2 && alertTime > 86400 * 10)) {
                    timedViews.get(i).setSelected(true);
                } else {
                    timedViews.get(i).setSelected(false);
                }
            }
        }
    }


    /**
     * Builds both row lists, although only one group is visible. Tags are lead times in seconds:
     * the all-day presets are 0, 86400, 172800 and 259200, and the timed presets run from 0 and
     * 300 up to 3600. -1 is a separate option and -2 marks the custom row.
     */
    private void bindButtons() {
        allDayViews = new ArrayList<LinearLayout>();
        timedViews = new ArrayList<LinearLayout>();
        setTitleText(R.string.es_task_alert);
        View allDayAlerts = findViewById(R.id.task_all_day_alert_options);
        View timedAlerts = findViewById(R.id.task_timed_alert_options);
        if (isAllDay) {
            allDayAlerts.setVisibility(View.VISIBLE);
            timedAlerts.setVisibility(View.GONE);
        } else {
            allDayAlerts.setVisibility(View.GONE);
            timedAlerts.setVisibility(View.VISIBLE);
        }
        LinearLayout item;
        item = (LinearLayout) findViewById(R.id.task_alert_all_day_1);
        item.setTag((long) 0);
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_all_day_2);
        item.setTag((long) (24 * 3600));
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_all_day_3);
        item.setTag((long) (48 * 3600));
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_all_day_4);
        item.setTag((long) (72 * 3600));
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_all_day_5);
        item.setTag((long) -1);
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_all_day_custom);
        item.setTag((long) -2);
        allDayViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_1);
        item.setTag((long) 0);
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_2);
        item.setTag((long) (5 * 60));
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_3);
        item.setTag((long) (10 * 60));
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_4);
        item.setTag((long) (15 * 60));
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_5);
        item.setTag((long) (30 * 60));
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_6);
        item.setTag((long) (60 * 60));
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_7);
        item.setTag((long) -1);
        timedViews.add(item);

        item = (LinearLayout) findViewById(R.id.task_alert_timed_custom);
        item.setTag((long) -2);
        timedViews.add(item);

        // All-day rows get optionClickListener and timed rows get customClickListener; both treat
        // every tag the same way.
        for (int i = 0; i < allDayViews.size(); i++) {
            allDayViews.get(i).setOnClickListener(optionClickListener);
        }
        for (int i = 0; i < timedViews.size(); i++) {
            timedViews.get(i).setOnClickListener(customClickListener);
        }
        // Runs only after every tag is set, so the incoming alertTime can be matched to a row.
        updateAlertDisplay(alertTime);
    }

    @Override
    public void onTimeSet(long time) {
        updateAlertDisplay(time/1000);
        confirm();
    }

    @Override
    protected void confirm() {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putLong("alert_time", alertTime);
        intent.putExtras(args);
        setResult(RESULT_OK, intent);
        super.confirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_attr_alert);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;

        // Defaults used when an extra is missing: not all-day, alert -1, and a start time of now.
        isAllDay = false;//默认为false
        alertTime = -1;
        startAt = System.currentTimeMillis();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("is_all_day")) {
                // is_all_day arrives as an int, and only 1 means all-day.
                isAllDay = bundle.getInt("is_all_day") == 1 ? true : false;
            }
            if (bundle.containsKey("alert_time")) {
                alertTime = bundle.getLong("alert_time");
            }
            if (bundle.containsKey("start_at")) {
                // start_at arrives in seconds and is kept in milliseconds for the time picker.
                startAt = bundle.getLong("start_at") * 1000;
            }
        }

        bindButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause pair with the page start and resume in onResume, under the same page
        // name.
        MobclickAgent.onPageEnd("TaskAttrAlert");  //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TaskAttrAlert");  //统计页面
        MobclickAgent.onResume(this);
    }
}
