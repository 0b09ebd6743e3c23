/*
 * Hosts a task timeline for one period, keeping the shown range (beginTime and endTime, in
 * seconds) and a display mode, and builds a child FgTimelineCore from them in showTimeline.
 * Tapping the anchor opens a popup with a date picker, three mode buttons and a button bar. These
 * controls edit only the temp copies, and the popup's dismiss listener then either reloads the
 * current core with a new mode or replaces the core for a new range. Drag gestures in the core
 * call shiftTimeline to step the range back or forward. The add button opens EzAcTask, prefilled
 * with the range start unless that is today.
 */
package net.renretix.fdtodolist.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import app.schedule.repeat.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.DatePicker;

public class FgTaskTimeline extends SpaceFragment {
    private TextView titleView;
    private ImageView arrowView;
    private View anchorView;
    private ImageButton addButton;
    private PopupWindow popupWindow;
    private RelativeLayout popupContainer;
    private View popupView;

    /**
     * Filter passed to the core: -1 for all, 0 for complete and 1 for uncomplete, matching the
     * three popup buttons handled in displayModeListener.
     */
    private int displayMode;
    private long beginTime; // 显示起始时间戳
    private long endTime;   // 显示结束时间戳

    /**
     * Range start of the previously shown core; showTimeline compares it with the new beginTime to
     * pick the slide direction. It starts at 0.
     */
    private long lastBeginTime = 0;

    /**
     * Working copies edited while the popup is open. They are copied from the live fields when the
     * popup opens and written back only in popupDismissListener.
     */
    private int tempDisplayMode;
    private long tempBeginTime;
    private long tempEndTime;

    private FgTimelineCore timelineCore;

    public static FgTaskTimeline newInstance(Bundle bundle) {
        FgTaskTimeline f = new FgTaskTimeline();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * Acts as a toggle: a second tap while the popup shows dismisses it, which runs
     * popupDismissListener.
     */
    private View.OnClickListener anchorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // The snapshot must come before the setup calls below, because setupDatePicker and
                // setupModeButtons read the temp values to show the current state.
                tempBeginTime = beginTime;
                tempEndTime = endTime;
                tempDisplayMode = displayMode;

                LayoutInflater layoutInflater
                        = (LayoutInflater)getActivity().getLayoutInflater();
                popupView = layoutInflater.inflate(R.layout.pop_datepicker, null, false);

                popupWindow = new PopupWindow(popupView,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // A background drawable plus outside-touchable lets a touch outside close the
                // popup; that dismissal also goes through popupDismissListener and so applies the
                // temp values.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);

                popupWindow.showAsDropDown(anchorView);

                popupWindow.setOnDismissListener(popupDismissListener);
                // The container and the arrow rotation are reset again by the dismiss listener.
                popupContainer.setVisibility(View.VISIBLE);

                ViewHelper.setRotation(arrowView, 180f);

                // Each setup call looks up its views inside the popupView just inflated, so they
                // must run after inflation.
                setupDatePicker();
                setupModeButtons();
                setupButtonBar();
            }
        }
    };

    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Clearing the field lets the anchor listener build a fresh popup next time instead of
            // calling dismiss on a closed one.
            popupWindow = null;
            popupContainer.setVisibility(View.GONE);

            ViewHelper.setRotation(arrowView, 0f);

            // Only the begin time is compared. Same begin and same mode does nothing; same begin
            // with a new mode reloads the existing core; a new begin replaces the core through an
            // animated showTimeline.
            if (beginTime == tempBeginTime) {
                if (displayMode != tempDisplayMode) {
                    // 未改变显示时间，仅改变显示模式
                    displayMode = tempDisplayMode;

                    // No new fragment is made here: the current core refetches its range with the
                    // new filter.
                    timelineCore.reloadWithDisplayMode(displayMode);
                }
            } else {
                // 改变了显示时间

                beginTime = tempBeginTime;
                endTime = tempEndTime;
                displayMode = tempDisplayMode;

                showTimeline(true);
            }
        }
    };

    /**
     * Any other id leaves tempDisplayMode as it was; the selection is only redrawn.
     */
    private View.OnClickListener displayModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.modeall) {
                tempDisplayMode = -1;
            } else if (id == R.id.modecomplete) {
                tempDisplayMode = 0;
            } else if (id == R.id.modeuncomplete) {
                tempDisplayMode = 1;
            }
            updateModeSelection();
        }
    };

    private View.OnClickListener todayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets the working range to today's period and moves the picker to match, so the
            // popup shows it.
            tempBeginTime = TimeUtil.todayStart();
            tempEndTime = TimeUtil.periodEnd(tempBeginTime);

            DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePicker);

            Calendar cal = Calendar.getInstance();
            // Times are kept in seconds, so they are scaled to milliseconds for Calendar.
            cal.setTimeInMillis(tempBeginTime*1000L);

            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE));
        }
    };

    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The day is forced to 1 so the day shown in the picker never moves the period. The
            // time of day stays the current one and is normalised by toDaySeconds. Milliseconds are
            // divided by 1000 because TimeUtil works in seconds.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            tempBeginTime = TimeUtil.toDaySeconds(calendar.getTimeInMillis() / 1000);
            tempEndTime = TimeUtil.periodEnd(tempBeginTime);

            Button todayBtn = (Button) popupView.findViewById(R.id.todayButton);

            // Because the day was forced to 1, the today button is disabled only when the current
            // date is the first day of the picked month and year.
            if (TimeUtil.isSameDay(tempBeginTime*1000, System.currentTimeMillis())) {
                todayBtn.setEnabled(false);
            } else {
                todayBtn.setEnabled(true);
            }
        }
    };

    /**
     * Both bar buttons come here, as setupButtonBar shows. The left one (cancel) restores the values;
     * the right one just dismisses, which commits the temp values.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leftButton) {
                // Cancel
                tempBeginTime = beginTime;
                tempEndTime = endTime;
                tempDisplayMode = displayMode;
            }

            // Dismissing rather than applying here routes both buttons through
            // popupDismissListener, which compares the temp values with the live ones.
            popupWindow.dismiss();
        }
    };

    private View.OnClickListener addTaskListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), EzAcTask.class);

            Bundle bundle = new Bundle();
            // start_at is beginTime, and it is sent only when isToday rejects beginTime.
            if (!TimeUtil.isToday(beginTime)) {
                bundle.putString("start_at", "" + TimeUtil.formatDate(beginTime));
            }
            intent.putExtras(bundle);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    };

    /**
     * Creates a new FgTimelineCore from the live range, mode and spaceId, swaps it into
     * R.id.tasklist, then refreshes the title. The core reads these values through its arguments,
     * so the fields must be set before the call. timelineCore is repointed so later
     * reloadWithDisplayMode calls reach the core now shown.
     */
    private void showTimeline(boolean animated) {
        Bundle bundle = new Bundle();
        bundle.putLong("begin_time", beginTime);
        bundle.putLong("end_time", endTime);
        bundle.putInt("displaymode", displayMode);
        bundle.putString("spaceid", spaceId);

        timelineCore = FgTimelineCore.newInstance(bundle);

        FragmentTransaction xf = getChildFragmentManager().beginTransaction();
        if (animated) {
            // A move to an earlier or equal start slides in from the top, and a later one slides
            // in from the bottom. Example: lastBeginTime 2,000,000 with a new beginTime of
            // 1,000,000 gives top_in and bottom_out.
            if (lastBeginTime >= beginTime) {
                xf.setCustomAnimations(R.anim.top_in, R.anim.bottom_out);
            } else {
                xf.setCustomAnimations(R.anim.bottom_in, R.anim.top_out);
            }
        }

        // Recorded even when not animated, so the first shift after initView compares against the
        // initial range.
        lastBeginTime = beginTime;
        xf.replace(R.id.tasklist, timelineCore);
        xf.commit();

        updateTitle();
    }

    private void setupButtonBar() {
        CWButtonBar buttonBar = (CWButtonBar) popupView.findViewById(R.id.buttonbar);
        buttonBar.applyBarStyle();
        buttonBar.setButtonsVisible(true, true);
        // The left text comes from the date picker library's resources and the right from the
        // app's; cancelClickListener tells the two buttons apart by id.
        buttonBar.setButtonTexts(net.simonvt.datepicker.R.string.cancel, R.string.ok);
        buttonBar.setButtonsClickListener(cancelClickListener);
    }

    private void setupDatePicker() {
        DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePicker);

        datePicker.setShowItem(true, true, false);
        datePicker.setCalendarViewShown(false);

        Calendar cal = Calendar.getInstance();
        // The picker starts at the working start time, so reopening the popup shows the current
        // range.
        cal.setTimeInMillis(tempBeginTime*1000L);

        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), dateChangedListener);

        Button todayBtn = (Button) popupView.findViewById(R.id.todayButton);
        todayBtn.setOnClickListener(todayClickListener);

        // When the working start already falls on the current day, today is shown, so the button
        // is disabled.
        if (TimeUtil.isSameDay(tempBeginTime*1000, System.currentTimeMillis())) {
            todayBtn.setEnabled(false);
        } else {
            todayBtn.setEnabled(true);
        }
    }

    private void setupModeButtons() {
        LinearLayout btnAll = (LinearLayout) popupView.findViewById(R.id.modeall);
        LinearLayout btnComplete = (LinearLayout) popupView.findViewById(R.id.modecomplete);
        LinearLayout btnUncomplete = (LinearLayout) popupView.findViewById(R.id.modeuncomplete);

        btnAll.setOnClickListener(displayModeListener);
        btnComplete.setOnClickListener(displayModeListener);
        btnUncomplete.setOnClickListener(displayModeListener);

        updateModeSelection();
    }

     /**
      * Selects exactly one of the three buttons for modes -1, 0 and 1; any other value leaves all
      * selection states untouched.
      */
     private void updateModeSelection() {
         LinearLayout btnAll = (LinearLayout) popupView.findViewById(R.id.modeall);
         LinearLayout btnComplete = (LinearLayout) popupView.findViewById(R.id.modecomplete);
         LinearLayout btnUncomplete = (LinearLayout) popupView.findViewById(R.id.modeuncomplete);

         if (tempDisplayMode == -1) {
             btnAll.setSelected(true);
             btnComplete.setSelected(false);
             btnUncomplete.setSelected(false);
         } else if (tempDisplayMode == 0) {
             btnAll.setSelected(false);
             btnComplete.setSelected(true);
             btnUncomplete.setSelected(false);
         } else if (tempDisplayMode == 1) {
             btnAll.setSelected(false);
             btnComplete.setSelected(false);
             btnUncomplete.setSelected(true);
         }
    }

    /**
     * The title shows the year and month of beginTime as a four-digit year, a dash and a two-digit
     * month, after scaling seconds to milliseconds.
     */
    private void updateTitle() {
        titleView.setVisibility(View.VISIBLE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(beginTime*1000L);

        String timeRangeStr = sdf.format(beginTime*1000L);
        titleView.setText(timeRangeStr);
    }

    @Override
    public int getPosition() {
        return R.id.linerTasksTimeLine;
    }

    @Override
    public int getLevel() {
        return super.getLevel();
    }

    /**
     * Runs the base setup first, then binds views from the inflated layout, so getView() must
     * already be non-null. The first range is today's period with all tasks shown, drawn without
     * animation.
     */
    @Override
    protected void initView() {
        super.initView();

        anchorView = getView().findViewById(R.id.anchor);
        anchorView.setOnClickListener(anchorClickListener);
        arrowView = (ImageView) getView().findViewById(R.id.arrow);
        popupContainer = (RelativeLayout) getView().findViewById(R.id.popup_container);

        titleView = (TextView) getView().findViewById(com.astuetz.R.id.title);

        addButton = (ImageButton) getView().findViewById(com.telly.floatingaction.R.id.add);
        addButton.setOnClickListener(addTaskListener);

        beginTime = TimeUtil.todayStart();
        endTime = TimeUtil.periodEnd(beginTime);

        displayMode = -1;

        showTimeline(false);
    }

    /**
     * A positive direction steps back to previousPeriodStart; zero or negative starts the next
     * range at the current periodEnd. In both cases endTime is recomputed from the new start, and
     * the slide direction follows lastBeginTime.
     */
    public void shiftTimeline(int direction) {
        if (direction > 0) {
            beginTime = TimeUtil.previousPeriodStart(beginTime);
            endTime = TimeUtil.periodEnd(beginTime);
        } else {
            beginTime = TimeUtil.periodEnd(beginTime);
            endTime = TimeUtil.periodEnd(beginTime);
        }

        showTimeline(true);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.task_timeline_base, container, false);
    }

    /**
     * Analytics page start and end use the same name so each pair matches; onResume opens the page
     * and onPause closes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TasksTimeLine");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TasksTimeLine");
    }
}
