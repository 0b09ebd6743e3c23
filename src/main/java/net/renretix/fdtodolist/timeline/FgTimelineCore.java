/*
 * Shows the tasks of one time range as a list, taking the range, filter mode and space id from its
 * arguments. Results from TaskScheduleQuery land in pendingItems with dataReady set.
 * applyPendingItems copies them into the adapter's items list only when no transition animation
 * runs, so both onListLoaded and the animation listener call it. TimeLineTouchHandler reports
 * drags, which update header and footer texts and then ask the parent FgTaskTimeline to shift the
 * range. It also reports flings, which flip a task's check status and submit it through
 * ScheduleSync. Each resume registers a local broadcast receiver for sync events and refetches.
 */
package net.renretix.fdtodolist.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.gesture.DragCallback;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SchedulePositionHelper;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class FgTimelineCore extends Fragment {
    /**
     * Latest loader result waiting to be shown; applyItems empties it after copying.
     */
    private ArrayList<Map<String, String>> pendingItems;
    /**
     * Backing list handed to the adapter once. It is refilled in place and never replaced, so the
     * adapter keeps seeing the same list.
     */
    private final ArrayList<Map<String, String>> items;

    private TimeLineListView listView;
    private TimeLineAdapter adapter;
    private TimeLineTouchHandler gestureHandler;
    private FrameLayout topHeaderFrame;
    private FrameLayout bottomHeaderFrame;

    /**
     * True between a transition animation's start and end; while it is set, loaded data waits in
     * pendingItems.
     */
    private boolean isAnimating = false;

    /**
     * Set by onListLoaded, and cleared by each new request and after applying, so a result is
     * shown at most once.
     */
    private boolean dataReady;

    /**
     * Last item the touch handler reported visible; applyItems passes it to SchedulePositionHelper
     * when scrolling.
     */
    private Map<String, String> selectedItem;

    private TaskScheduleQuery dataLoader;

    private int displayMode;
    private long beginTime; // 显示起始时间戳
    private long endTime;   // 显示结束时间戳

    private String spaceId;
    private String userId;

    private LocalBroadcastManager broadcastManager;

    public static FgTimelineCore newInstance(Bundle bundle) {
        FgTimelineCore f = new FgTimelineCore();
        if (bundle != null) {
            f.setArguments(bundle);
        }
        return f;
    }

    public FgTimelineCore() {
        items = new ArrayList<>();
        selectedItem = null;
    }

    /**
     * Serves as the adapter's delete listener, and the view tag is the day row's map. Any
     * exception, such as a malformed day_time, leaves the click doing nothing.
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Map<String, String> map = (Map<String, String>) v.getTag();
                if (map != null && map.containsKey("day_time")) {
                    long dayTime = Long.parseLong(map.get("day_time"));

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EzAcTask.class);

                    Bundle bundle = new Bundle();
                    // For today no start is sent. Example: a day_time of 86400 gives start_at
                    // 118800.
                    if (!TimeUtil.isToday(dayTime)) {
                        // Offset the day start by nine hours
                        bundle.putString("start_at", "" + (dayTime + 9 * 3600));
                    }
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
            } catch (Exception ex) {

            }
        }

    };

    private View.OnClickListener checkChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The map is the same object held in items, so the new check_status also shows on the
            // next redraw.
            Map<String, String> map = (Map<String, String>) v.getTag();
            if (map != null && map.containsKey("uid")) {
                ToggleButton toggleButton = (ToggleButton) v;
                map.put("check_status", "" + (toggleButton.isChecked() ? 1 : 0));
                ScheduleSync.submitSchedule(spaceId, AppPrefs.getInstance().getLocalUserId(), map, true);
            }
        }

    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only uid is required; missing schedule_id, start_at or end_at keys put null strings
            // into the bundle.
            Map<String, String> map = (Map<String, String>) v.getTag();
            if (map != null && map.containsKey("uid")) {
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("uid", map.get("uid"));
                bundle.putString("schedule_id", map.get("schedule_id"));
                bundle.putString("start_at", map.get("start_at"));
                bundle.putString("end_at", map.get("end_at"));

                intent.putExtras(bundle);
                intent.setClass(getActivity(), EzAcTask.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }

    };

    /**
     * Flips the check state of the row at position and submits it, ignoring out-of-range
     * positions. Without a readable check_status, the fling direction decides: negative velocity
     * gives 0, otherwise 1. An existing 1 becomes 0 and any other value becomes 1, so 0 or 2 both
     * become 1. The map is changed in place, and the redraw comes from onFlingProgressChanged.
     */
    private void toggleCheckStatus(float velocity, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        Map<String, String> map = items.get(position);

        int checkStatus = -1;
        if (map.containsKey("check_status")) {
            try {
                checkStatus = Integer.parseInt(map.get("check_status"));
            } catch (Exception ex) {

            }
        }

        if (checkStatus == -1) {
            if (velocity < 0) {
                checkStatus = 0;
            } else {
                checkStatus = 1;
            }
        } else {
            if (checkStatus == 1) {
                checkStatus = 0;
            } else {
                checkStatus = 1;
            }
        }
        map.put("check_status", "" + checkStatus);

        ScheduleSync.submitSchedule(spaceId, AppPrefs.getInstance().getLocalUserId(), map, true);
    }

    private TimeLineVisibleListener selectListener = new TimeLineVisibleListener() {

        @Override
        public void onItemVisible(Map<String, String> map) {
            selectedItem = map;
        }

    };

    /**
     * Positive values write the footer text and others the header text. initViews gives the
     * handler bottomHeaderFrame as header and topHeaderFrame as footer.
     */
    private DragCallback dragListener = new DragCallback() {
        @Override
        public void onDragStart(float velocity) {
        }

        @Override
        public void onDragMove(float ratio) {
            if (ratio > 0) {
                gestureHandler.setFooterText(getString(R.string.click_to_shift));
            } else {
                gestureHandler.setHeaderText(getString(R.string.click_to_shift));
            }
        }

        @Override
        public void onDragEnd(float velocity) {
            if (velocity > 0) {
                gestureHandler.setFooterText(getString(R.string.loose_to_prev));
            } else {
                gestureHandler.setHeaderText(getString(R.string.loose_to_next));
            }

        }

        @Override
        public void onSlideOffset(float slideOffset) {
            // The offset is cast to int and used as a direction: positive steps the parent back
            // one period, zero or negative steps forward. The parent then replaces this fragment
            // with a new core.
            notifyParentShift((int) slideOffset);
        }

        @Override
        public void onSlideSettle(float offset) {
            if (offset > 0) {
                gestureHandler.setFooterText(getString(R.string.shifting_to_prev));
            } else {
                gestureHandler.setHeaderText(getString(R.string.shifting_to_next));
            }
        }

    };

    private FlingCallback scrollListener = new FlingCallback() {
        @Override
        public void onFlingStart(float velocity) {
        }

        @Override
        public void onFlingStep(float velocity, int currentPos) {
            // toggleCheckStatus checks currentPos, so positions outside the list are dropped
            // there.
            toggleCheckStatus(velocity, currentPos);
        }

        @Override
        public void onFlingOffsetChanged(float offset) {
        }

        @Override
        public void onFlingProgressChanged(float animationProgress) {
            // Redraws the rows during the fling animation so the changes made in toggleCheckStatus
            // appear.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFlingRatioChanged(float progressRatio) {
        }

        @Override
        public void onFlingStateChanged(int state) {
        }

        @Override
        public void onFlingEdgeReached(float velocity) {
        }

    };

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching sync broadcast triggers a full refetch with the current range and
            // mode.
            reloadData();
        }
    };

    /**
     * Does nothing unless the parent is an FgTaskTimeline, for example when this fragment is shown
     * on its own.
     */
    private void notifyParentShift(int direction) {
        if (getParentFragment() == null) {
            return;
        }

        if ((getParentFragment() instanceof FgTaskTimeline) == false) {
            return;
        }

        ((FgTaskTimeline) getParentFragment()).shiftTimeline(direction);
    }

    public void applyPendingItems() {
        // 如果正在动画，则先不执行刷新动作
        if (dataReady == false || isAnimating) {
            return;
        }

        applyItems();
        // Cleared after applying so a later animation end does not apply the same result again.
        dataReady = false;
    }

    public void reloadWithDisplayMode(int mode) {
        // Marks the old data stale, so a result still waiting for an animation is not shown once
        // the new request is out.
        dataReady = false;

        // Stored so later reloadData calls, such as after a sync broadcast, keep the new mode.
        displayMode = mode;
        dataLoader.getTeamTasksInPeriod(spaceId, userId, beginTime, endTime, mode, true);
    }

    public void reloadData() {
        dataReady = false;

        dataLoader.getTeamTasksInPeriod(spaceId, userId, beginTime, endTime, displayMode, true);
    }

    public void applyItems() {
        // Cleared first, so the list is empty when there is no pending result.
        items.clear();

        if (pendingItems != null) {
            // Both branches copy the same references, and the copy completes before pendingItems
            // is cleared below.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                items.addAll(pendingItems);
            } else {
                for (Map<String, String> m : pendingItems) {
                    items.add(m);
                }
            }

            pendingItems.clear();
            adapter.notifyDataSetChanged();

            // beginTime is in seconds, hence the scaling to milliseconds.
            if (TimeUtil.isSameDay(beginTime * 1000, System.currentTimeMillis())) {
                // timeline is on current day, scroll list to current time

                SchedulePositionHelper.scrollListToItem(listView, items, TimeUtil.nowSeconds(), selectedItem);
            }
        }
    }

    private void initViews() {
        // Arguments come from FgTaskTimeline.showTimeline. Without them the fragment falls back to
        // today's period, all tasks and the current team.
        Bundle bundle = getArguments();
        if (bundle != null) {
            beginTime = bundle.getLong("begin_time");
            endTime = bundle.getLong("end_time");
            displayMode = bundle.getInt("displaymode");
            spaceId = bundle.getString("spaceid");
        } else {
            beginTime = TimeUtil.todayStart();
            endTime = TimeUtil.periodEnd(beginTime);

            displayMode = -1;

            spaceId = AppPrefs.getInstance().getCurrentTeamId();
        }

        userId = AppPrefs.getInstance().getLocalUserId();

        topHeaderFrame = (FrameLayout) getView().findViewById(R.id.header1);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) topHeaderFrame.getLayoutParams();
        // Both frames start collapsed at zero height before they are handed to the gesture handler
        // below.
        params1.height = 0;
        topHeaderFrame.requestLayout();

        bottomHeaderFrame = (FrameLayout) getView().findViewById(R.id.header2);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomHeaderFrame.getLayoutParams();
        params2.height = 0;
        bottomHeaderFrame.requestLayout();

        listView = (TimeLineListView) getView().findViewById(R.id.listview);
        adapter = new TimeLineAdapter(getActivity(), R.layout.timeline_item, items, itemClickListener);
        adapter.setCheckClickListener(checkChangeListener);
        adapter.setDeleteMode(true);
        adapter.setDeleteClickListener(dayClickListener);

        listView.setAdapter(adapter);

        BottomBarUtils.fillTextPair((LinearLayout) getView().findViewById(R.id.list_empty), null, getString(R.string.empty_record));
        // The empty view shows the empty-record text whenever the adapter has no items, including
        // before the first load finishes.
        listView.setEmptyView((LinearLayout) getView().findViewById(R.id.list_empty));

        gestureHandler = new TimeLineTouchHandler(listView);
        gestureHandler.setHeaderLayout(bottomHeaderFrame);
        gestureHandler.setFooterLayout(topHeaderFrame);
        gestureHandler.setSwipeListener(dragListener);
        gestureHandler.setSwipeActionListener(scrollListener);
        gestureHandler.setScrollListener(selectListener);
        gestureHandler.loadDimens(getActivity());

        // Installs the handler as both the touch and scroll listener of the list; TimeLineListView
        // needs it before any touch arrives.
        listView.setMytouchListener(gestureHandler);

        String currentTeamId = AppPrefs.getInstance().getCurrentTeamId();

        // The query is built with the current team id, while each request passes the spaceId taken
        // from the arguments.
        dataLoader = new TaskScheduleQuery(currentTeamId) {

            @Override
            public void onListLoaded(ArrayList<Map<String, String>> list, int error) {
                super.onListLoaded(list, error);

                // The list object is kept rather than copied; applyItems clears it later, after
                // copying its entries.
                pendingItems = list;
                dataReady = true;

                // 如果正在动画中，则不更新数据，等待动画执行完毕。
                applyPendingItems();
            }
        };
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 means the transaction set no animation for this fragment, so data can be
        // applied at once.
        if (nextAnim == 0) {
            isAnimating = false;

            applyPendingItems();
            return null;
        }

        Animation animation = null;
        try {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;

                    applyPendingItems();
                }

            });
        } catch (Exception ex) {
            // If the animation resource cannot be loaded, the flag is cleared and pending data
            // applied, and null is returned so no animation runs.
            isAnimating = false;

            applyPendingItems();
        }

        return animation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and the loader are set up here, before onResume, whose reloadData needs
        // dataLoader.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_core, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered again inside try, because onPause has already removed the receiver, and
        // broadcastManager is null if the fragment never resumed.
        try {
            broadcastManager.unregisterReceiver(syncReceiver);
        } catch (Exception exception) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        broadcastManager.unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering and refetching on every resume keeps the list current, for example after
        // returning from EzAcTask.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("net.renretix.fdtodolist.down_sync_new_data");
        broadcastManager.registerReceiver(syncReceiver, syncFilter);

        reloadData();
    }

}
