/*
 * Shows one team member's task schedule as a timeline list, along with their avatar, their
 * nickname, today's task count and today's finished count. onCreate reads the team from app
 * preferences and the member from the "user_id" extra, then initViews builds the list, the swipe
 * handling and two loaders whose callbacks fill the screen. Each onResume registers a receiver for
 * the down-sync broadcast and starts both loads, and the receiver repeats them when new data
 * arrives; onPause unregisters it. Check changes made by tapping or swiping a row are written into
 * that row's map and submitted through ScheduleSync, and each task reload or swipe progress
 * recomputes today's counts off the main thread.
 */
package net.renretix.fdtodolist.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;
import net.renretix.fdtodolist.R;

import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskUserMap;
import app.core.data.request.User;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.timeline.TimeLineAdapter;
import net.renretix.fdtodolist.timeline.TimeLineListView;
import net.renretix.fdtodolist.timeline.TimeLineTouchHandler;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SchedulePositionHelper;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import com.umeng.analytics.MobclickAgent;

public class AcMemberDetail extends SwipeBackActivity{
    private Context     context;
    private FrameLayout collapsedHeader;
    private RelativeLayout     bottomPanel;
    private FrameLayout spacerLayout;

    private TimeLineListView   timeLineListView;
    private TimeLineAdapter timeLineAdapter;
    private TimeLineTouchHandler timeLineTouchHelper;

    /**
     * Backing list shared with the adapter. The schedule loader replaces its contents in place, so
     * the adapter keeps the same reference, and swipes and the stats task read it by position.
     */
    private final ArrayList<Map<String, String>> memberTasks = new ArrayList<Map<String, String>>();
    /**
     * Created lazily by the background stats task and read in its onPostExecute. It holds both
     * counts as decimal strings under "today_task_num" and "today_finished_task_num".
     */
    private Map<String, String> todayStats = null;

    private TaskUserMap scheduleLoader;
    private User userInfoLoader;
    private String teamId, userId;
    /**
     * Data of the last item the scroll listener reported as visible, or null until the first
     * report. Each reload passes it to SchedulePositionHelper so the list can return near where it
     * was.
     */
    private Map<String, String> lastTimeLineState = null;
    /**
     * Set in onResume; onPause and onDestroy use it to unregister the sync receiver.
     */
    private LocalBroadcastManager localBroadcastManager;

    private View.OnClickListener emptyViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the right button of the empty-view pair acts, opening task creation with this
            // member's id preset. A click on the left button falls through and does nothing.
            if (v.getId() != R.id.leftButtonLayout && v.getId() == R.id.rightButtonLayout) {
                Intent createTaskIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("member_id", userId);
                createTaskIntent.putExtras(bundle);
                createTaskIntent.setClass(context, EzAcTask.class);
                startActivity(createTaskIntent);

                overridePendingTransition(2130837536, 2130837544);
            }
        }
    };

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131230778:  //Back button
                    exitActivity();
                    break;
                // Same task-creation path as the empty view's right button, passing the member's
                // id as "member_id".
                case R.id.add:
                    Intent createTaskIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("member_id", userId);
                    createTaskIntent.putExtras(bundle);
                    createTaskIntent.setClass(context, EzAcTask.class);
                    startActivity(createTaskIntent);

                    overridePendingTransition(2130837536, 2130837544);
                    break;
            }
        }
    };

    //=============Event handler to enter into schedule activity======================
    private View.OnClickListener taskItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag holds the row's task map; a null tag or a map without "uid" leaves
            // the click ignored.
            Map<String, String> item = (Map<String, String>)v.getTag();
            if (item != null && item.containsKey("uid")) {
                Intent editTaskIntent = new Intent();
                Bundle bundle = new Bundle();
                // Opens the existing task for editing, passing its uid, schedule id and time range
                // as strings taken straight from the map.
                bundle.putString("uid", item.get("uid"));
                bundle.putString("schedule_id", item.get("schedule_id"));
                bundle.putString("start_at", item.get("start_at"));
                bundle.putString("end_at", item.get("end_at"));
                editTaskIntent.putExtras(bundle);
                editTaskIntent.setClass(context, EzAcTask.class);
                startActivity(editTaskIntent);

                overridePendingTransition(2130837536, 2130837544);
            }
        }
    };

    private View.OnClickListener checkChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> item = (Map<String, String>)v.getTag();
            if (item != null && item.containsKey("uid")) {
                // A ToggleButton has already flipped its state when onClick runs, so its checked
                // value is the new status. It is stored as "1" or "0" in the tagged map, which is
                // then submitted under the local user's id.
                boolean isChecked = ((ToggleButton)v).isChecked();
                item.put("check_status", isChecked ? "1" : "0");
                ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance().getLocalUserId(), item, true);
            }
        }
    };

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads both the profile and the task list whenever a down-sync broadcast arrives
            // while the screen is resumed.
            loadUserInfo();
            loadTasks();
        }
    };

    private net.renretix.fdtodolist.timeline.TimeLineVisibleListener timeLineDataListener = new net.renretix.fdtodolist.timeline.TimeLineVisibleListener() {
        @Override
        public void onItemVisible(Map<String, String> data) {
            // Only records the state; the next task load reads it back to restore the scroll
            // position.
            lastTimeLineState = data;
        }
    };

    private FlingCallback timeLineGestureListener = new FlingCallback() {
        @Override
        public void onFlingStart(float initVel) {

        }

        @Override
        public void onFlingStep(float ratio, int position) {
            // Each fling step toggles the row at the given position. The sign of ratio decides the
            // new status only when the row's status is unset or unparsable.
            toggleCheckStatus(ratio, position);
        }

        @Override
        public void onFlingStateChanged(int newState) {

        }

        @Override
        public void onFlingOffsetChanged(float newOffset) {

        }

        @Override
        public void onFlingProgressChanged(float progress) {
            // Redraws the rows to show changed check states, then recomputes today's counts.
            timeLineAdapter.notifyDataSetChanged();
            refreshTodayStats();
        }

        @Override
        public void onFlingRatioChanged(float ratio) {

        }

        @Override
        public void onFlingEdgeReached(float targetOffset) {

        }
    };

    // Flips the check status of the task at the given position; an unknown status is set from the swipe direction
    private void toggleCheckStatus(float ratio, int position) {
        // Positions outside the list, such as -1, are ignored.
        if (position < 0 || position >= memberTasks.size()) { return; }
        Map<String, String> selectedTaskItem = memberTasks.get(position);
        int checkStatus = -1;
        if (selectedTaskItem.containsKey("check_status")) {
            try {
                // A missing key or a non-numeric value leaves checkStatus at -1.
                checkStatus = Integer.parseInt(selectedTaskItem.get("check_status"));
            } catch(Exception ex) {}
        }

        boolean newCheckStatus = false;
        // Worked cases: an unset status with ratio 0.3 becomes checked, and with ratio -0.3
        // unchecked. A stored "1" becomes "0", and any other number, including "0" or "2", becomes
        // "1".
        if (checkStatus == -1) { newCheckStatus = !(ratio < 0); }
        else { newCheckStatus = (checkStatus == 1 ? false : true); }
        selectedTaskItem.put("check_status", "" + (newCheckStatus ? 1 : 0));
        // The map is changed in place, so the adapter shows the new status on its next redraw.
        ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance().getLocalUserId(), selectedTaskItem, true);
    }

    /**
     * Finishes with the closing animation pair; used by the toolbar back button, the first Back
     * key press and a null profile result.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(2130837544, 2130837537);
    }

    private void showEmptyView() {
        ListView _lv = timeLineListView;
        LinearLayout emptyView = (LinearLayout)findViewById(2131230926);
        // Replaces the text-only empty view set in initViews with a two-action bar whose buttons
        // route to emptyViewClickListener; called when a load returns no tasks.
        BottomBarUtils.showActionPairResWithIcons(emptyView, 2131558915, 2131558917, -1, -1, R.drawable.icon_add_gray, 2131558916, emptyViewClickListener);
        _lv.setEmptyView(emptyView);
    }

    private void initViews() {
        ((ImageButton) findViewById(2131230778)).setOnClickListener(toolbarClickListener);
        ((ImageButton) findViewById(R.id.add)).setOnClickListener(toolbarClickListener);

        // Each inflated layout is kept only through the views taken from it, and those views are
        // set to zero height; requestLayout makes the new height take effect.
        RelativeLayout emptyHeaderContainer = (RelativeLayout)getLayoutInflater().inflate(2131361980, null);
        collapsedHeader = (FrameLayout)emptyHeaderContainer.findViewById(2131231465);
        ((RelativeLayout.LayoutParams)collapsedHeader.getLayoutParams()).height = 0;
        collapsedHeader.requestLayout();

        emptyHeaderContainer = (RelativeLayout)getLayoutInflater().inflate(2131361979, null);
        spacerLayout = (FrameLayout)emptyHeaderContainer.findViewById(2131231455);
        bottomPanel = (RelativeLayout)emptyHeaderContainer.findViewById(2131231458);
        ((RelativeLayout.LayoutParams)bottomPanel.getLayoutParams()).height = 0;
        bottomPanel.requestLayout();

        ((RelativeLayout.LayoutParams)spacerLayout.getLayoutParams()).height = 0;
        spacerLayout.requestLayout();

        timeLineListView = (TimeLineListView) findViewById(2131230730);
        // The adapter shares memberTasks, routes row clicks to the edit screen and sends check
        // toggles to checkChangeListener.
        timeLineAdapter = new TimeLineAdapter(this, 2131361901, memberTasks, taskItemClickListener);
        timeLineAdapter.setCheckClickListener(checkChangeListener);
        timeLineListView.setAdapter(timeLineAdapter);

        ListView _lv = timeLineListView;
        LinearLayout emptyView = (LinearLayout)findViewById(2131230926);
        // Until data arrives the empty view shows a single text; showEmptyView later swaps in
        // action buttons.
        BottomBarUtils.fillTextPair(emptyView, null, getString(2131558754));
        _lv.setEmptyView(emptyView);

        // The touch handler reports swipes to timeLineGestureListener and visible-item changes to
        // timeLineDataListener. loadDimens uses context, which onCreate sets before calling
        // initViews.
        timeLineTouchHelper = new TimeLineTouchHandler(timeLineListView);
        timeLineTouchHelper.setSwipeMode(0);
        timeLineTouchHelper.setSwipeActionListener(timeLineGestureListener);
        timeLineTouchHelper.loadDimens(context);
        timeLineTouchHelper.setScrollListener(timeLineDataListener);
        timeLineListView.setMytouchListener(timeLineTouchHelper);

        // Built with the teamId read in onCreate, so initViews must run after it. The callback
        // refills memberTasks in place rather than swapping in a new list.
        scheduleLoader = new TaskUserMap(teamId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> requestData, int resultCode) {
                super.onListLoaded(requestData, resultCode);
                memberTasks.clear();
                if (requestData != null) {
                    // Both branches append every loaded map in order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        memberTasks.addAll(requestData);
                    } else {
                        Iterator<Map<String, String>> it = requestData.iterator();
                        while (it.hasNext()) {
                            memberTasks.add(it.next());
                        }
                    }
                    // Runs only for a non-null result. It scrolls toward the task matching the
                    // current time, taking the last visible item into account.
                    SchedulePositionHelper.scrollListToItem(timeLineListView, memberTasks, TimeUtil.nowSeconds(), lastTimeLineState);
                }

                // A null or empty result leaves memberTasks empty and shows the action empty view;
                // the adapter and today's counts are refreshed in every case.
                if (requestData == null || requestData.size() == 0) { showEmptyView(); }
                timeLineAdapter.notifyDataSetChanged();
                refreshTodayStats();
            }
        };

        userInfoLoader = new User() {
            @Override
            public void onMapLoaded(Map<String, String> map, int resultCode) {
                super.onMapLoaded(map, resultCode);
                // A null map shows an error toast and closes the screen. Otherwise the avatar
                // loads through the shared image loader and the nickname is shown.
                if (map != null) {
                    //==============Load avatar & nickname===================
                    NetworkImageViewRound avatarView = (NetworkImageViewRound)findViewById(2131230938);
                    avatarView.setImageUrl(map.get("avatar"), ImageCacheManager.getInstance().getImageLoader());
                    TextView tv = (TextView)findViewById(2131230943);
                    tv.setText(map.get("nickname"));
                } else {
                    Toast.makeText(context, 2131558515, Toast.LENGTH_LONG).show();
                    exitActivity();
                }
            }
        };
    }

    private void refreshTodayStats() {
        // Copies the list on the main thread so the background loop does not see later changes to
        // memberTasks. The task maps themselves are shared, not copied.
        final ArrayList<Map<String, String>> tasksSnapshot = new ArrayList<Map<String, String>>(memberTasks);
        AsyncTask<Integer, Integer, Map<String, String>> task = new AsyncTask<Integer, Integer, java.util.Map<java.lang.String,java.lang.String>>() {
            @Override
            protected Map<String, String> doInBackground(Integer... params) {
                int todayTaskNum = 0;
                int todayFinishedTaskNum = 0;

                int i;
                for (i = 0; i < tasksSnapshot.size(); i++) {
                    Map<String, String> taskItem = tasksSnapshot.get(i);
                    // start_at is read as seconds and scaled to milliseconds to compare with the
                    // current time, so "3600" becomes 3600000. Rows without start_at are not
                    // counted.
                    if (taskItem.containsKey("start_at")) {
                        if (TimeUtil.isSameDay(Long.parseLong((String) taskItem.get("start_at")) * 1000L, TimeUtil.nowMillis())) {
                            todayTaskNum++;
                        }
                    }
                }

                // Both bounds are divided down to seconds to match start_at in schedule_check. The
                // range runs from the start of today up to, but not including, the start of
                // tomorrow.
                long beginTimeMilli = TimeUtil.todayStartMillis()/1000, endTimeMilli = TimeUtil.tomorrowStartMillis()/1000;
                String sql = "select uid from schedule_check where team_id=? and user_id=?"
                        + " and status='1' and start_at>=? and start_at<?";
                String[] args = new String[]{String.valueOf(teamId), String.valueOf(userId),
                        String.valueOf(beginTimeMilli), String.valueOf(endTimeMilli)};
                Cursor cr = null;
                try {
                    // The finished count is the number of status '1' rows for this team and member
                    // inside that range, not a count over memberTasks. The finally block closes
                    // the cursor even if the query throws.
                    cr = TodoDatabase.getInstance().rawQuery(sql, args);
                    if (cr != null) {
                        todayFinishedTaskNum = cr.getCount();
                    }
                } finally {
                    if (cr != null) { cr.close(); cr = null; }
                }

                if (todayStats == null) { todayStats = new HashMap<String, String>(); }
                todayStats.put("today_finished_task_num", "" + todayFinishedTaskNum);
                todayStats.put("today_task_num", "" + todayTaskNum);

                // The result travels through the todayStats field instead of the return value, so
                // onPostExecute ignores its argument.
                return null;
            }

            @Override
            protected void onPostExecute(Map<String, String> map) {
                super.onPostExecute(map);
                ((TextView)findViewById(2131230946)).setText(todayStats.get("today_task_num"));
                ((TextView)findViewById(2131230945)).setText(todayStats.get("today_finished_task_num"));
            }
        };
        // Each call starts a new task; when calls overlap, the last onPostExecute to run sets the
        // displayed counts.
        task.execute(new Integer[]{0});
    }

    private void loadTasks() {
        // Results arrive in scheduleLoader's onListLoaded.
        scheduleLoader.loadTaskSchedules(teamId, userId, 0, true);
    }

    private void loadUserInfo() {
        // Looks up the profile row whose user_id matches this member; the result arrives in
        // userInfoLoader's onMapLoaded.
        WhereBuilder WHERE = new WhereBuilder();
        WHERE.whereEquals("user_id", userId);
        userInfoLoader.findOne(WHERE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361838);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;
        // teamId and userId must be set before initViews, which builds the loaders and listeners
        // that use them. Without a "user_id" extra, userId stays null.
        teamId = AppPrefs.getInstance().getCurrentTeamId();

        //Read user_id from bundle
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("user_id")) {
            userId = bundle.getString("user_id");
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception here is swallowed, including the one a null manager raises when onResume
        // never ran.
        try {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        } catch(Exception ex) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled here, finishing with the custom animation.
        // Repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TasksMemberView");
        MobclickAgent.onPause(this);
        // Null only when onResume has not run yet.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because the receiver is registered here and unregistered in onPause, sync reloads happen
        // only while the screen is resumed. Both loads also rerun on each resume, so returning
        // from the task editor shows fresh data.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
        localBroadcastManager.registerReceiver(syncReceiver, filter);

        loadUserInfo();
        loadTasks();

        // Paired with the page-end and pause calls in onPause.
        MobclickAgent.onPageStart("TasksMemberView");
        MobclickAgent.onResume(this);
    }
}
