/*
 * Shows one saved position as a fixed map preview of its coordinates above a timeline list of its
 * tasks. It offers actions to open a larger map, open task screens, toggle task check states and
 * delete the position. onCreate reads the position uid from the intent and builds the views. Each
 * onResume, and each local sync broadcast received while resumed, calls refreshData to query the
 * position through the Position loader. The loader's onMapLoaded override stores the row, rebuilds
 * the map and requests the tasks, which arrive in onListLoaded and are copied into the list shared
 * with the adapter; check changes from taps and swipes are pushed through ScheduleSync.
 */
package net.renretix.fdtodolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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

import com.umeng.analytics.MobclickAgent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import app.core.data.WhereBuilder;
import app.core.data.request.Position;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;

import java.util.ArrayList;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.timeline.TimeLineAdapter;
import net.renretix.fdtodolist.timeline.TimeLineListView;
import net.renretix.fdtodolist.timeline.TimeLineTouchHandler;
import net.renretix.fdtodolist.timeline.TimeLineVisibleListener;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SchedulePositionHelper;
import net.renretix.fdtodolist.widget.BottomBarUtils;

/**
 * Both the left-edge swipe-back gesture and the back key close this screen with a slide-out
 * animation. It also receives the answers of the delete confirmation dialog.
 */
public class AcPositionDetail extends SwipeBackActivity implements ConfirmDialog.ConfirmListener {

    private Context appContext;
    private TimeLineListView timeLineList;
    private TimeLineTouchHandler touchHandler;
    private TimeLineAdapter timelineAdpater;
    private String teamId;
    private Position dataLoader;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Final and shared by reference with TimeLineAdapter, so reloads clear and refill it in place
     * instead of assigning a new list; a new list would leave the adapter drawing the old rows.
     */
    private final ArrayList<Map<String, String>> timelineItems = new ArrayList<Map<String, String>>();
    private FrameLayout headerLayout;
    private RelativeLayout hiddenPanel;
    private FrameLayout hiddenFrame;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Position uid taken from the "uid" extra; it stays null when the extra is absent, and
     * onCreate then closes the screen.
     */
    private String positionId = null;
    /**
     * Fields of the loaded position (name, latitude, longitude, user_id); null until onMapLoaded
     * delivers a row.
     */
    private Map<String, String> positionDetail = null;
    /**
     * Last row reported visible by the timeline scroll listener, passed to scrollListToItem so a
     * reload can keep the list near it.
     */
    private Map<String, String> selectedItem = null;

    /**
     * Runs once the map is ready and moves the screen point at which the map target is drawn.
     */
    private BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {

        @Override
        public void onMapLoaded() {
            // 地图加载完成后，将目标点移到显示区域高度的三分之二处
            LinearLayout mapNavPanel = (LinearLayout) findViewById(R.id.map_nav_panel);
            Point centerPt = new Point();
            // With a 1080 by 600 panel this gives (540, 400), while initMap first drew the target
            // at (540, 120).
            centerPt.set(mapNavPanel.getWidth() / 2, mapNavPanel.getHeight() * 2 / 3);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder().targetScreen(centerPt)
                            .build());

            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    };

    /**
     * Handles the three header buttons. Close returns early; the other two build an Intent and
     * share the start-and-animate code at the bottom; other ids do nothing.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            int id = v.getId();

            if (id == R.id.close_warp) {
                AcPositionDetail.this.finish();
                AcPositionDetail.this.overridePendingTransition(R.anim.hold,
                        R.anim.slide_out_right);
                return;
            } else if (id == R.id.big_map) {
                intent = new Intent();
                intent.setClass(AcPositionDetail.this, AcPositionBigMap.class);
                Bundle bundle = new Bundle();
                // Passes the position's name and its coordinates, parsed from the stored strings
                // into doubles, to the big-map screen.
                bundle.putString("name", positionDetail.get("name"));
                bundle.putDouble("latitude",
                        Double.parseDouble(positionDetail.get("latitude")));
                bundle.putDouble("longitude",
                        Double.parseDouble(positionDetail.get("longitude")));
                intent.putExtras(bundle);
            } else if (id == R.id.add) {
                intent = new Intent();
                Bundle bundle = new Bundle();
                // Only position_id is sent here, unlike a row tap, which sends a task's uid and
                // times.
                bundle.putString("position_id", positionId);
                intent.putExtras(bundle);
                intent.setClass(AcPositionDetail.this, EzAcTask.class);
            } else {
                return;
            }

            startActivity(intent);
            AcPositionDetail.this.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.hold);
        }
    };

    /**
     * Fired by a row's toggle; the row's data map is the view tag, and rows without a uid are
     * ignored.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> item = (Map<String, String>) v.getTag();
            if (null != item && item.containsKey("uid")) {
                // Stores "1" when the toggle is now checked and "0" otherwise, then submits the
                // changed item for the current team and the local user.
                item.put("check_status", "" + (((ToggleButton) v).isChecked() ? 1 : 0));
                ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance().getLocalUserId(), item, true);
            }
        }
    };

    /**
     * Flips a row's check state after a swipe, ignoring positions outside the list. A missing or
     * unparsable check_status counts as unknown (-1), and the swipe direction then decides: a
     * negative offset gives 0, any other offset gives 1. A known 1 becomes 0, and any other known
     * value, such as 0 or 2, becomes 1.
     */
    private void updateCheckStatus(float finalOffset, int pos) {
        if (pos < 0 || pos >= timelineItems.size()) {
            return;
        }

        Map<String, String> item = timelineItems.get(pos);

        int status = -1;
        if (item.containsKey("check_status")) {
            try {
                status = Integer.parseInt(item.get("check_status"));
            } catch (Exception e) {
                status = -1;
            }
        }

        if (-1 == status) {
            // Example: an unknown status with finalOffset -40 becomes 0; with finalOffset 0 or 25
            // it becomes 1.
            status = finalOffset < 0 ? 0 : 1;
        } else if (1 == status) {
            status = 0;
        } else {
            status = 1;
        }

        item.put("check_status", status + "");
        // The map is edited in place, so the row shows the new value once the adapter is notified.
        ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance().getLocalUserId(), item, true);
    }

    /**
     * Opens EzAcTask for a tapped row with its uid, schedule_id, start_at and end_at; rows without
     * a uid do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> item = (Map<String, String>) v.getTag();
            if (null != item && item.containsKey("uid")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uid", item.get("uid"));
                bundle.putString("schedule_id", item.get("schedule_id"));
                bundle.putString("start_at", item.get("start_at"));
                bundle.putString("end_at", item.get("end_at"));
                intent.putExtras(bundle);
                intent.setClass(appContext, EzAcTask.class);
                startActivity(intent);
                AcPositionDetail.this.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.hold);
            }
        }
    };

    /**
     * Records the row the touch handler reports as visible, for use on the next reload.
     */
    private TimeLineVisibleListener selectListener = new TimeLineVisibleListener() {
        @Override
        public void onItemVisible(Map<String, String> map) {
            selectedItem = map;
        }
    };

    /**
     * Buttons of the empty-list panel. The left one shows a confirmation dialog, whose answer
     * arrives in onPositive or onNegative; the right one opens EzAcTask with position_id.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leftButtonLayout) {
                FragmentManager transaction = AcPositionDetail.this
                        .getSupportFragmentManager();
                ConfirmDialog dialog = ConfirmDialog.newInstance(0,
                        getString(R.string.position_detail_delete_confirm_dialog_title),
                        getString(R.string.position_detail_delete_confirm_dialog_msg),
                        getString(R.string.cancel),
                        getString(R.string.ok));
                // The dialog id 0 is what onPositive and onNegative receive.
                dialog.show(transaction, "");
            } else if (v.getId() == R.id.rightButtonLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("position_id", positionId);
                intent.putExtras(bundle);
                intent.setClass(AcPositionDetail.this,
                        EzAcTask.class);
                startActivity(intent);
                AcPositionDetail.this.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.hold);
            }
        }
    };

    /**
     * Only the step and progress callbacks act; the other fling events are ignored.
     */
    private FlingCallback swipeListener = new FlingCallback() {

        @Override
        public void onFlingStart(float finalOffset) {

        }

        @Override
        public void onFlingStep(float finalOffset, int pos) {
            // Each fling step on row pos toggles that row's check state through updateCheckStatus.
            updateCheckStatus(finalOffset, pos);
        }

        @Override
        public void onFlingStateChanged(int newState) {

        }

        @Override
        public void onFlingOffsetChanged(float newOffset) {

        }


        @Override
        public void onFlingProgressChanged(float fraction) {
            // Redraws the rows while the fling animates.
            timelineAdpater.notifyDataSetChanged();
        }

        @Override
        public void onFlingRatioChanged(float ratio) {

        }

        @Override
        public void onFlingEdgeReached(float edgeOffset) {

        }

    };

    /**
     * Builds the screen, or closes it at once when no position uid was passed; initViews runs only
     * when a uid is present.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_position_detail);

        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);

        appContext = this;

        // Location permissions are checked before any map is created.
        AcPermissionRequest.checkLocationPermissions(this);

        teamId = AppPrefs.getInstance().getCurrentTeamId();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("uid")) {
            positionId = extras.getString("uid");
        }

        if (TextUtils.isEmpty(positionId)) {
            Toast.makeText(this, R.string.position_null_toast,
                    Toast.LENGTH_LONG).show();
            AcPositionDetail.this.closeWithTransition();
            // Returning here leaves dataLoader null; refreshData's empty-uid check keeps the
            // following onResume from using it.
            return;
        }

        initViews();
    }

    /**
     * Finishes with the screen below held still and this one sliding out to the right. It is used
     * by the back key, by a missing position and by a successful delete.
     */
    private void closeWithTransition() {
        AcPositionDetail.this.finish();
        AcPositionDetail.this.overridePendingTransition(R.anim.hold,
                R.anim.slide_out_right);
    }

    /**
     * Fills the empty-list panel after a load returns no tasks, replacing the loading message set
     * in initViews. When the position's user_id is the local user, an icon and extra text are
     * added; otherwise both ids stay -1. The panel's button row uses emptyClickListener.
     */
    private void showEmptyView() {
        ListView listView;
        LinearLayout emptyLayout;

        int imageResId = -1;
        int textResId = -1;
        if (positionDetail.get("user_id").equals(
                AppPrefs.getInstance().getLocalUserId())) {
            imageResId = R.drawable.empty_position_self_unbind;
            textResId = net.renretix.fdtodolist.R.string.position_detail_empty_text_self;
            listView = timeLineList;
            emptyLayout = (LinearLayout) findViewById(R.id.empty_frame);
        } else {
            listView = timeLineList;
            emptyLayout = (LinearLayout) findViewById(R.id.empty_frame);
        }

        BottomBarUtils.showActionPairResWithIcons(emptyLayout,
                R.string.position_detail_empty_text,
                R.string.position_detail_empty_desc,
                imageResId,
                textResId,
                R.drawable.position_empty_btn_bg,
                R.string.position_detail_empty_btn_text_add,
                emptyClickListener);

        listView.setEmptyView(emptyLayout);
    }

    private void initViews() {
        // Loader subclass whose overrides take the results: onMapLoaded gets the position row, and
        // onListLoaded gets its tasks.
        dataLoader = new Position(teamId) {

            @Override
            public void onListLoaded(ArrayList<Map<String, String>> items, int retVal) {
                super.onListLoaded(items, retVal);

                // Clearing first means a null result also leaves the list empty.
                timelineItems.clear();
                if (items != null) {
                    // Both branches copy every item into the shared list in order.
                    if (Build.VERSION.SDK_INT >= 11) {
                        timelineItems.addAll(items);
                    } else {
                        for (Map<String, String> item : items) {
                            timelineItems.add(item);
                        }
                    }

                    // Scrolls to the entry chosen from the current time in seconds and the last
                    // visible row.
                    SchedulePositionHelper.scrollListToItem(
                            timeLineList,
                            timelineItems,
                            TimeUtil.nowSeconds(),
                            selectedItem);
                }

                if (items == null || items.size() == 0) {
                    showEmptyView();
                }

                // Needed after every refill, since the adapter reads timelineItems directly.
                timelineAdpater.notifyDataSetChanged();
            }

            @Override
            public void onMapLoaded(Map<String, String> items, int retVal) {
                super.onMapLoaded(items, retVal);

                // A null row means the position was not found, so the screen warns and closes.
                positionDetail = items;

                if (positionDetail != null) {
                    // The map is rebuilt before the tasks are requested. The request passes the
                    // team, the local user, the position uid, 0 and true.
                    initMap();
                    dataLoader.loadPositionTasks(AcPositionDetail.this.teamId,
                            AppPrefs.getInstance().getLocalUserId(),
                            positionId,
                            0,
                            true);
                } else {
                    Toast.makeText(appContext, R.string.position_null_toast, Toast.LENGTH_LONG)
                            .show();
                    closeWithTransition();
                }
            }
        };

        ImageButton btnClose = (ImageButton) findViewById(R.id.close_warp);
        btnClose.setOnClickListener(headerClickListener);

        ImageButton btnAdd = (ImageButton) findViewById(R.id.add);
        btnAdd.setOnClickListener(headerClickListener);

        ImageButton btnMap = (ImageButton) findViewById(R.id.big_map);
        btnMap.setOnClickListener(headerClickListener);

        // The header layouts are inflated and their frames collapsed to zero height.
        RelativeLayout header = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.position_detail_header, null);

        headerLayout = (FrameLayout) header.findViewById(R.id.timeline_header);
        RelativeLayout.LayoutParams headerParamsx = (RelativeLayout.LayoutParams) headerLayout
                .getLayoutParams();
        headerParamsx.height = 0;
        headerLayout.requestLayout();

        RelativeLayout hiddenHeader = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.position_detail_header_hidden, null);
        hiddenFrame = (FrameLayout) hiddenHeader.findViewById(R.id.hidden_frame);
        hiddenPanel = (RelativeLayout) hiddenHeader.findViewById(R.id.hidden_panel);
        RelativeLayout.LayoutParams hiddenParamsx = (RelativeLayout.LayoutParams) hiddenPanel
                .getLayoutParams();
        hiddenParamsx.height = 0;
        hiddenPanel.requestLayout();

        RelativeLayout.LayoutParams hiddenFrameParamsx = (RelativeLayout.LayoutParams) hiddenFrame
                .getLayoutParams();
        hiddenFrameParamsx.height = 0;
        hiddenFrame.requestLayout();

        timeLineList = (TimeLineListView) findViewById(R.id.timeline_listview);
        // The adapter gets the shared list and the row tap listener; the toggle listener is set
        // separately.
        timelineAdpater = new TimeLineAdapter(this, net.renretix.fdtodolist.R.layout.timeline_list_item,
                timelineItems, itemClickListener);
        timelineAdpater.setCheckClickListener(checkClickListener);

        timeLineList.setAdapter(timelineAdpater);

        // 数据加载完成前显示的提示
        ListView listView = timeLineList;
        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.empty_frame);
        BottomBarUtils.fillTextPair(messageLayout, null, getString(2131558754));
        // Until data arrives, the list has no rows and shows this panel; showEmptyView later
        // refills the same panel.
        listView.setEmptyView(messageLayout);

        // Uses swipe mode 0, sends fling events to swipeListener and visible-row reports to
        // selectListener; dimensions are loaded before the handler is attached to the list.
        touchHandler = new TimeLineTouchHandler(timeLineList);
        touchHandler.setSwipeMode(0);
        touchHandler.setSwipeActionListener(swipeListener);
        touchHandler.setScrollListener(selectListener);
        touchHandler.loadDimens(appContext);
        timeLineList.setMytouchListener(touchHandler);
    }

    /**
     * Queries the single position row by team_id and uid. It runs on each resume and on each sync
     * broadcast. It is skipped when there is no uid, which is also the case where dataLoader was
     * never created.
     */
    private void refreshData() {
        if (!TextUtils.isEmpty(positionId)) {
            WhereBuilder condition = new WhereBuilder();
            condition.whereEquals("team_id", teamId);
            condition.whereEquals("uid", positionId);
            dataLoader.findOne(condition, true);
        }
    }

    /**
     * Replaces any existing map view with one centred on the position at zoom 16, adds the marker
     * and sets the title. It runs each time onMapLoaded gets a row, so every refresh rebuilds the
     * map.
     */
    private void initMap() {
        // 地图初始化
        LinearLayout mapNavPanel = (LinearLayout) findViewById(R.id.map_nav_panel);

        Point centerPt = new Point();
        // The target first sits at one fifth of the panel height; mapLoadedCallback later moves it
        // to two thirds.
        centerPt.set(mapNavPanel.getWidth() / 2, mapNavPanel.getHeight() / 5);

        LatLng point = new LatLng(
                Double.parseDouble(positionDetail.get("latitude")),
                Double.parseDouble(positionDetail.get("longitude")));

        MapStatus ms = new MapStatus.Builder()
                .zoom(16.0F)
                .target(point)
                .targetScreen(centerPt).build();

        BaiduMapOptions mMapOptions = new BaiduMapOptions().mapStatus(ms)
                .compassEnabled(false).zoomControlsEnabled(false);

        // Removing and destroying the old view first keeps a single MapView in the panel and
        // releases the old one.
        if (mMapView != null) {
            mapNavPanel.removeView(mMapView);
            mMapView.onDestroy();
        }
        mMapView = new MapView(this, mMapOptions);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mapNavPanel.addView(mMapView, mParams);
        mBaiduMap = mMapView.getMap();

        final UiSettings uiSettings = mBaiduMap.getUiSettings();

        // 设置地图加载完成后回调函数
        mBaiduMap.setOnMapLoadedCallback(mapLoadedCallback);

        // 禁用地图触摸
        uiSettings.setZoomGesturesEnabled(false);
        // With every gesture off the map is a fixed preview; the big_map button opens the larger
        // map.
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);

        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_position_detail_marker);

        MarkerOptions opt = new MarkerOptions().position(point).icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(opt);

        // The header title shows the position's name.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(positionDetail.get("name"));
    }

    /**
     * mMapView is null until initMap has run, so its call is wrapped. The receiver has normally
     * already been unregistered in onPause.
     */
    @Override
    protected void onDestroy() {
        try {
            mMapView.onDestroy();
            mMapView = null;
        } catch (Exception e) {
            // do nothing
        }

        try {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        } catch (Exception e) {
            // do nothing
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AcPositionDetail.this.closeWithTransition();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            mMapView.onPause();
        } catch (Exception e) {
            // do nothing
        }
        // Stops sync reloads while paused; onResume registers the receiver again.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        }
        super.onPause();
        MobclickAgent.onPageEnd("TasksPositionView");
        MobclickAgent.onPause(this);
    }

    /**
     * Registers for sync broadcasts and reloads on every resume, so changes made while paused, or
     * in screens opened from here, appear on return.
     */
    @Override
    protected void onResume() {
        try {
            mMapView.onResume();
        } catch (Exception e) {
            // do nothing
        }

        localBroadcastManager = LocalBroadcastManager
                .getInstance(appContext);
        IntentFilter localFilter = new IntentFilter();
        // Broadcasts with this action trigger syncReceiver.
        localFilter.addAction("net.renretix.fdtodolist.down_sync_new_data");
        localBroadcastManager.registerReceiver(syncReceiver, localFilter);

        refreshData();

        super.onResume();
        // The page name matches the onPageEnd call in onPause, so each visit is tracked as one
        // page.
        MobclickAgent.onPageStart("TasksPositionView");
        MobclickAgent.onResume(this);
    }

    /**
     * Any matching broadcast received while resumed triggers a full reload.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            refreshData();
        }
    };

    @Override
    public void onPositive(int id) {
        // do nothing
    }

    /**
     * Deletes rows whose uid equals positionId. A count above zero shows the deleted message and
     * closes the screen; otherwise a failure message is shown and the screen stays open.
     */
    @Override
    public void onNegative(int id) {
        WhereBuilder condition = new WhereBuilder();
        condition.whereEquals("uid", positionId);
        int retVal = dataLoader.deleteRows(condition);
        if (retVal > 0) {
            Toast.makeText(appContext, R.string.position_deleted, Toast.LENGTH_SHORT).show();
            closeWithTransition();
        } else {
            Toast.makeText(appContext, R.string.position_delete_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
