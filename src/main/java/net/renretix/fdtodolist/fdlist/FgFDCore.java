/*
 * Shows four lists of schedule entries, each inside its own board, and lets the user zoom into one
 * board or return to all four. onResume registers a sync receiver and calls reloadData, whose
 * query result arrives in onNestedListLoaded; refreshAdapters then copies loaded batch i into list
 * i, but only once loading has finished and no fragment transition animation is running.
 * setCurrentTab changes the layout weights of the panels and boards, shows only the chosen list
 * and enables swiping on it. Tapping an item opens EzAcTask, swiping an item away removes it and
 * submits it with check_status "1", and a scale-down gesture on touchBoard returns to the
 * four-board view.
 */
package net.renretix.fdtodolist.fdlist;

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
import android.widget.TextView;

import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.gesture.DragCallback;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.util.ScheduleSync;

public class FgFDCore extends Fragment {

    /**
     * Header rows are inflated from one layout and added in front of each list. Because of them,
     * list row positions run one ahead of item indexes.
     */
    private LinearLayout firstHeader;
    private LinearLayout secondHeader;
    private LinearLayout thirdHeader;
    private LinearLayout fourthHeader;

    /**
     * One list per board. initViews gives each list its own adapter and SwipeTouchListener.
     */
    private FDListView firstListView;
    private FDListView secondListView;
    private FDListView thirdListView;
    private FDListView fourthListView;

    /**
     * These adapters wrap firstItems to fourthItems and only show changes to those lists after
     * notifyDataSetChanged.
     */
    private BaseMapAdapter firstAdapter;
    private BaseMapAdapter secondAdapter;
    private BaseMapAdapter thirdAdapter;
    private BaseMapAdapter fourthAdapter;

    /**
     * The boards whose LinearLayout weights setCurrentTab rewrites. A click on a board selects its
     * tab through boardClickListener.
     */
    private FDListBoard firstBoard;
    private FDListBoard secondBoard;
    private FDListBoard thirdBoard;
    private FDListBoard fourthBoard;

    private LinearLayout topPanel;
    private LinearLayout bottomPanel;

    /**
     * Per-list swipe handlers. All four share topFrame, bottomFrame, touchBoard, gestureCallback
     * and dismissListener, so a callback cannot tell which list raised it except through
     * currentTab.
     */
    private SwipeTouchListener firstGestureHandler;
    private SwipeTouchListener secondGestureHandler;
    private SwipeTouchListener thirdGestureHandler;
    private SwipeTouchListener fourthGestureHandler;

    /**
     * Touch handlers for the boards. They report to the same gestureCallback as the list handlers.
     */
    private PullDownTouchListener firstBoardTouchHandler;
    private PullDownTouchListener secondBoardTouchHandler;
    private PullDownTouchListener thirdBoardTouchHandler;
    private PullDownTouchListener fourthBoardTouchHandler;

    private MutiTouchBoard touchBoard;

    private FrameLayout bottomFrame;
    private FrameLayout topFrame;

    /**
     * Read once from the "begin_time" and "end_time" arguments and passed unchanged to every
     * query. Bundle.getLong yields 0 for a missing key.
     */
    private long beginTime;
    private long endTime;

    /**
     * userId comes from getCurrentTeamId and sessionKey from getLocalUserId. Both go to the query,
     * and userId also goes to ScheduleSync.submitSchedule.
     */
    private String userId;
    private String sessionKey;

    private TaskScheduleQuery dataLoader;

    /**
     * Together these gate refreshAdapters: lists are refilled only when a load has finished and no
     * transition animation runs. Whichever of the two events happens last calls tryUpdateUi and
     * triggers the refill.
     */
    private boolean isAnimating = false;
    private boolean isDataReady = false;

    /**
     * Raw batches from the loader, where batch 0 to 3 feed the four item lists and any further
     * batches are ignored. reloadData clears it, and each load result is appended to it rather
     * than replacing it.
     */
    private final ArrayList<ArrayList> loadedBatches = new ArrayList<ArrayList>();
    /**
     * Backing lists of the adapters. They are final so the adapters keep the same reference, and
     * refreshAdapters clears and refills them in place instead of assigning new lists.
     */
    private final ArrayList<Map<String, String>> firstItems = new ArrayList<Map<String, String>>();
    private final ArrayList<Map<String, String>> secondItems = new ArrayList<Map<String, String>>();
    private final ArrayList<Map<String, String>> thirdItems = new ArrayList<Map<String, String>>();
    private final ArrayList<Map<String, String>> fourthItems = new ArrayList<Map<String, String>>();

    /**
     * 0 means all four boards at equal weight, and 1 to 4 selects one board. Other values are
     * stored but change nothing in setCurrentTab.
     */
    private int currentTab = 0;

    /**
     * unitSize is the denominator of widthRatio and heightRatio, and sizeLarge becomes each swipe
     * handler's edge limit.
     */
    private float unitSize;
    private float sizeLarge;

    /**
     * Passed to setThresholds of every swipe handler. sizeSmall, sizeMedium and sizeMax below go
     * to setRevealThresholds.
     */
    private float sizeOne;
    private float sizeTwo;
    private float sizeThree;

    private LocalBroadcastManager broadcastManager;

    /**
     * Recomputed on each tab change from the current size of touchBoard.
     */
    private float widthRatio = 0.0f;
    private float heightRatio = 0.0f;

    private float sizeSmall;
    private float sizeMedium;
    private float sizeMax;

    /**
     * Primary click listener of every adapter. It reads the clicked view's tag as the item map.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            Map<String, String> item = null;
            try {
                // A tag that is not a Map makes this cast throw, which is caught and leaves item
                // null, so the click does nothing.
                item = (Map<String, String>) v.getTag();
            } catch (Exception ex) {
            }
            // Items without "uid" are ignored. The other three keys are copied as found, so
            // missing ones arrive as null extras.
            if (item != null && item.containsKey("uid")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("uid", item.get("uid"));
                bundle.putString("schedule_id", item.get("schedule_id"));
                bundle.putString("start_at", item.get("start_at"));
                bundle.putString("end_at", item.get("end_at"));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), EzAcTask.class);
                startActivity(intent);
                // The enter and exit animations replace the default activity transition and must
                // follow startActivity to take effect.
                getActivity().overridePendingTransition(R.anim.anim_common_enter_left_to_right, R.anim.anim_common_out_left_to_right);
            }
        }
    };

    /**
     * Secondary click listeners, one per adapter, each bound to a fixed tab number matching its
     * list.
     */
    private View.OnClickListener firstHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentTab(1);
        }
    };

    private View.OnClickListener secondHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentTab(2);
        }
    };

    private View.OnClickListener thirdHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentTab(3);
        }
    };

    private View.OnClickListener fourthHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentTab(4);
        }
    };

    /**
     * Shared by all four boards. The tab is chosen from the clicked view's id, and any other id
     * leaves the tab unchanged.
     */
    private View.OnClickListener boardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_fdlist_board_1: {
                    setCurrentTab(1);
                    break;
                }
                case R.id.view_fdlist_board_2: {
                    setCurrentTab(2);
                    break;
                }
                case R.id.view_fdlist_board_3: {
                    setCurrentTab(3);
                    break;
                }
                case R.id.view_fdlist_board_4: {
                    setCurrentTab(4);
                    break;
                }
            }
        }
    };

    /**
     * Shared pull and refresh callback of all list and board handlers. A positive offset updates
     * the bottom label, and zero or a negative offset updates the top label.
     */
    private DragCallback gestureCallback = new DragCallback() {

        @Override
        public void onDragStart(float offset) {

        }

        @Override
        public void onDragMove(float offset) {
            if (offset > 0) {
                setBottomText(getString(R.string.gesture_pull_now_to_top));
            } else {
                setTopText(getString(R.string.gesture_pull_now_to_top));
            }
        }

        @Override
        public void onDragEnd(float offset) {
            if (offset > 0) {
                setBottomText(getString(R.string.gesture_pull_end_to_top));
            } else {
                setTopText(getString(R.string.gesture_pull_begin_to_top));
            }
        }

        @Override
        public void onSlideOffset(float offset) {
            // The float offset is truncated toward zero before reaching the parent page, so 12.9
            // is sent as 12 and -3.7 as -3.
            notifyParentPage((int) offset);
        }

        @Override
        public void onSlideSettle(float offset) {
            if (offset > 0) {
                setBottomText(getString(R.string.gesture_slide_settle_to_top));
            } else {
                setTopText(getString(R.string.gesture_slide_begin_to_top));
            }
        }
    };

    private FlingCallback dismissListener = new FlingCallback() {

        @Override
        public void onFlingStart(float offset) {

        }

        @Override
        public void onFlingStep(float offset, int which) {

        }

        // Only the list of currentTab loses a row, and tab 0 removes nothing. For example, a fling
        // on row 3 becomes index 2, the third item. Row 0, the header, becomes -1 and fails the
        // range check.
        @Override
        public void onFlingStateChanged(int index) {
            Map<String, String> dismissItem = null;
            // the list views carry a header row in front of the items
            index --;
            if (currentTab == 1) {
                if (index >= 0 && index < firstItems.size()) {
                    dismissItem = firstItems.get(index);
                    firstItems.remove(index);
                    firstAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 2) {
                if (index >= 0 && index < secondItems.size()) {
                    dismissItem = secondItems.get(index);
                    secondItems.remove(index);
                    secondAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 3) {
                if (index >= 0 && index < thirdItems.size()) {
                    dismissItem = thirdItems.get(index);
                    thirdItems.remove(index);
                    thirdAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 4) {
                if (index >= 0 && index < fourthItems.size()) {
                    dismissItem = fourthItems.get(index);
                    fourthItems.remove(index);
                    fourthAdapter.notifyDataSetChanged();
                }
            }
            // The removed map is marked done and submitted after it left the list, so a refill
            // from loadedBatches before a new load would bring it back.
            if (dismissItem != null) {
                dismissItem.put("check_status", "1");
                ScheduleSync.submitSchedule(userId, AppPrefs.getInstance().getLocalUserId(), dismissItem, true);
            }
        }

        @Override
        public void onFlingOffsetChanged(float offset) {

        }

        @Override
        public void onFlingProgressChanged(float value) {

        }

        @Override
        public void onFlingRatioChanged(float value) {

        }

        @Override
        public void onFlingEdgeReached(float offset) {

        }
    };

    /**
     * Attached to touchBoard, where only scale-down acts: it returns to the four-board view.
     */
    private MutiTouchBoard.OnScaleChangeListener boardScaleListener = new MutiTouchBoard.OnScaleChangeListener() {
        @Override
        public void onScaleUp() {

        }

        @Override
        public void onScaleDown() {
            setCurrentTab(0);
        }
    };

    /**
     * initViews reads "begin_time" and "end_time" from these arguments, so callers pass them here.
     */
    public static FgFDCore newInstance(Bundle bundle) {
        FgFDCore fragment = new FgFDCore();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Looks up the label by a numeric id inside topFrame. If the label is not found or the text is
     * null, the label is left unchanged.
     */
    private void setTopText(String text) {
        TextView textLabel = (TextView) topFrame.findViewById(2131231030);
        if (textLabel != null && text != null) {
            textLabel.setText(text);
        }
    }

    /**
     * Same as setTopText, but for a label inside bottomFrame.
     */
    private void setBottomText(String text) {
        TextView textLabel = (TextView) bottomFrame.findViewById(2131231033);
        if (textLabel != null && text != null) {
            textLabel.setText(text);
        }
    }

    /**
     * Builds every view reference, adapter, gesture handler and the loader. It calls getView, so
     * it must run after onCreateView, and it must run before onResume uses dataLoader.
     */
    private void initViews() {
        userId = AppPrefs.getInstance().getCurrentTeamId();
        sessionKey = AppPrefs.getInstance().getLocalUserId();
        beginTime = getArguments().getLong("begin_time");
        endTime = getArguments().getLong("end_time");

        firstHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_fdlist_divider2, null);
        secondHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_fdlist_divider2, null);
        thirdHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_fdlist_divider2, null);
        fourthHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_fdlist_divider2, null);

        // getDimensionPixelSize rounds to whole pixels, while sizeLarge uses getDimension and
        // keeps the fractional value.
        unitSize = getResources().getDimensionPixelSize(R.dimen.task_list_edge_min_limit);
        sizeLarge = getResources().getDimension(R.dimen.task_header_height_with_addition);

        sizeOne = getResources().getDimensionPixelSize(R.dimen.task_list_edge_distance_1);
        sizeTwo = getResources().getDimensionPixelSize(R.dimen.task_list_edge_distance_2);
        sizeThree = getResources().getDimensionPixelSize(R.dimen.task_list_edge_distance_3);

        sizeSmall = getResources().getDimensionPixelSize(R.dimen.task_header_scale_up_distance_1);
        sizeMedium = getResources().getDimensionPixelSize(R.dimen.task_header_scale_up_distance_2);
        sizeMax = getResources().getDimensionPixelSize(R.dimen.task_header_scale_up_distance_3);

        touchBoard = (MutiTouchBoard) getView().findViewById(R.id.touch_board);
        // touchBoard is found before the gesture handlers, because each of them receives it as
        // list container or content view.
        touchBoard.setScaleListener(boardScaleListener);

        firstListView = (FDListView) getView().findViewById(R.id.list_fdlist_1);
        secondListView = (FDListView) getView().findViewById(R.id.list_fdlist_2);
        thirdListView = (FDListView) getView().findViewById(R.id.list_fdlist_3);
        fourthListView = (FDListView) getView().findViewById(R.id.list_fdlist_4);

        // useAltLayout returns false here, so the CategoryAdapter branch is the one that runs.
        // TaskCardAdapter takes one more numeric argument than CategoryAdapter.
        if (useAltLayout()) {

            firstAdapter = new TaskCardAdapter(getActivity(), R.layout.view_simpletaskitem_revert, R.drawable.sel_list_item_fd_r1, 2131034215,
                    2131034216, firstItems);
            secondAdapter = new TaskCardAdapter(getActivity(), R.layout.view_simpletaskitem_revert, R.drawable.sel_list_item_fd_r2, 2131034219,
                    2131034220, secondItems);
            thirdAdapter = new TaskCardAdapter(getActivity(), R.layout.view_simpletaskitem_revert, R.drawable.sel_list_item_fd_r3, 2131034223,
                    2131034224, thirdItems);
            fourthAdapter = new TaskCardAdapter(getActivity(), R.layout.view_simpletaskitem_revert, R.drawable.sel_list_item_fd_r4, 2131034227,
                    2131034228, fourthItems);

        } else {

            firstAdapter = new CategoryAdapter(getActivity(), R.layout.view_simpletaskitem_normal, R.drawable.sel_list_item_fd_r1, 2131034215,
                    firstItems);
            secondAdapter = new CategoryAdapter(getActivity(), R.layout.view_simpletaskitem_normal, R.drawable.sel_list_item_fd_r2, 2131034219,
                    secondItems);
            thirdAdapter = new CategoryAdapter(getActivity(), R.layout.view_simpletaskitem_normal, R.drawable.sel_list_item_fd_r3, 2131034223,
                    thirdItems);
            fourthAdapter = new CategoryAdapter(getActivity(), R.layout.view_simpletaskitem_normal, R.drawable.sel_list_item_fd_r4, 2131034227,
                    fourthItems);
        }

        // Each adapter gets the shared item listener plus the header listener for its own tab.
        firstAdapter.setPrimaryClickListener(itemClickListener);
        firstAdapter.setSecondaryClickListener(firstHeaderClickListener);

        secondAdapter.setPrimaryClickListener(itemClickListener);
        secondAdapter.setSecondaryClickListener(secondHeaderClickListener);

        thirdAdapter.setPrimaryClickListener(itemClickListener);
        thirdAdapter.setSecondaryClickListener(thirdHeaderClickListener);

        fourthAdapter.setPrimaryClickListener(itemClickListener);
        fourthAdapter.setSecondaryClickListener(fourthHeaderClickListener);

        firstBoard = (FDListBoard) getView().findViewById(R.id.view_fdlist_board_1);
        secondBoard = (FDListBoard) getView().findViewById(R.id.view_fdlist_board_2);
        thirdBoard = (FDListBoard) getView().findViewById(R.id.view_fdlist_board_3);
        fourthBoard = (FDListBoard) getView().findViewById(R.id.view_fdlist_board_4);

        topPanel = (LinearLayout) getView().findViewById(R.id.layout_top_parent);
        bottomPanel = (LinearLayout) getView().findViewById(R.id.layout_bottom_parent);

        ((TextView) firstHeader.findViewById(R.id.tv_continuous)).setText(R.string.fd_this_week);
        ((TextView) secondHeader.findViewById(R.id.tv_continuous)).setText(R.string.fd_next_week);
        ((TextView) thirdHeader.findViewById(R.id.tv_continuous)).setText(R.string.fd_next_month);
        ((TextView) fourthHeader.findViewById(R.id.tv_continuous)).setText(R.string.fd_next_season);

        // Adding these headers is what shifts the row positions handled in onFlingStateChanged.
        firstListView.addHeaderView(firstHeader);
        secondListView.addHeaderView(secondHeader);
        thirdListView.addHeaderView(thirdHeader);
        fourthListView.addHeaderView(fourthHeader);

        bottomFrame = (FrameLayout) getView().findViewById(R.id.fl_list_bottom_panel);
        topFrame = (FrameLayout) getView().findViewById(R.id.fl_list_top_panel);

        firstGestureHandler = new SwipeTouchListener(firstListView);
        secondGestureHandler = new SwipeTouchListener(secondListView);
        thirdGestureHandler = new SwipeTouchListener(thirdListView);
        fourthGestureHandler = new SwipeTouchListener(fourthListView);

        firstGestureHandler.setThresholds(sizeOne, sizeTwo, sizeThree);
        firstGestureHandler.setRevealThresholds(sizeSmall, sizeMedium, sizeMax);
        firstGestureHandler.setEdgeLimit(sizeLarge);

        secondGestureHandler.setThresholds(sizeOne, sizeTwo, sizeThree);
        secondGestureHandler.setRevealThresholds(sizeSmall, sizeMedium, sizeMax);
        secondGestureHandler.setEdgeLimit(sizeLarge);

        thirdGestureHandler.setThresholds(sizeOne, sizeTwo, sizeThree);
        thirdGestureHandler.setRevealThresholds(sizeSmall, sizeMedium, sizeMax);
        thirdGestureHandler.setEdgeLimit(sizeLarge);

        fourthGestureHandler.setThresholds(sizeOne, sizeTwo, sizeThree);
        fourthGestureHandler.setRevealThresholds(sizeSmall, sizeMedium, sizeMax);
        fourthGestureHandler.setEdgeLimit(sizeLarge);

        // Swiping starts disabled on every list. setCurrentTab later enables only the selected
        // list with 2.
        firstGestureHandler.setSwipeEnabled(0);
        secondGestureHandler.setSwipeEnabled(0);
        thirdGestureHandler.setSwipeEnabled(0);
        fourthGestureHandler.setSwipeEnabled(0);

        firstGestureHandler.setHeaderLayout(topFrame);
        firstGestureHandler.setFooterLayout(bottomFrame);
        firstGestureHandler.setListContainer(touchBoard);
        // The pull listener reports drag and slide offsets to gestureCallback, and the swipe
        // listener reports dismissals to dismissListener.
        firstGestureHandler.setPullListener(gestureCallback);
        firstGestureHandler.setSwipeListener(dismissListener);

        secondGestureHandler.setHeaderLayout(topFrame);
        secondGestureHandler.setFooterLayout(bottomFrame);
        secondGestureHandler.setListContainer(touchBoard);
        secondGestureHandler.setPullListener(gestureCallback);
        secondGestureHandler.setSwipeListener(dismissListener);

        thirdGestureHandler.setHeaderLayout(topFrame);
        thirdGestureHandler.setFooterLayout(bottomFrame);
        thirdGestureHandler.setListContainer(touchBoard);
        thirdGestureHandler.setPullListener(gestureCallback);
        thirdGestureHandler.setSwipeListener(dismissListener);

        fourthGestureHandler.setHeaderLayout(topFrame);
        fourthGestureHandler.setFooterLayout(bottomFrame);
        fourthGestureHandler.setListContainer(touchBoard);
        fourthGestureHandler.setPullListener(gestureCallback);
        fourthGestureHandler.setSwipeListener(dismissListener);

        // Each list hands its touch events to its own handler.
        firstListView.setMytouchListener(firstGestureHandler);
        secondListView.setMytouchListener(secondGestureHandler);
        thirdListView.setMytouchListener(thirdGestureHandler);
        fourthListView.setMytouchListener(fourthGestureHandler);

        firstBoardTouchHandler = new PullDownTouchListener(firstBoard);
        secondBoardTouchHandler = new PullDownTouchListener(secondBoard);
        thirdBoardTouchHandler = new PullDownTouchListener(thirdBoard);
        fourthBoardTouchHandler = new PullDownTouchListener(fourthBoard);

        firstBoardTouchHandler.setTopLayout(topFrame);
        firstBoardTouchHandler.setBottomLayout(bottomFrame);
        firstBoardTouchHandler.setContentView(touchBoard);
        firstBoardTouchHandler.setRefreshListener(gestureCallback);

        secondBoardTouchHandler.setTopLayout(topFrame);
        secondBoardTouchHandler.setBottomLayout(bottomFrame);
        secondBoardTouchHandler.setContentView(touchBoard);
        secondBoardTouchHandler.setRefreshListener(gestureCallback);

        thirdBoardTouchHandler.setTopLayout(topFrame);
        thirdBoardTouchHandler.setBottomLayout(bottomFrame);
        thirdBoardTouchHandler.setContentView(touchBoard);
        thirdBoardTouchHandler.setRefreshListener(gestureCallback);

        fourthBoardTouchHandler.setTopLayout(topFrame);
        fourthBoardTouchHandler.setBottomLayout(bottomFrame);
        fourthBoardTouchHandler.setContentView(touchBoard);
        fourthBoardTouchHandler.setRefreshListener(gestureCallback);

        // Each board gets both a touch handler and the shared click listener.
        firstBoard.setOnTouchListener(firstBoardTouchHandler);
        secondBoard.setOnTouchListener(secondBoardTouchHandler);
        thirdBoard.setOnTouchListener(thirdBoardTouchHandler);
        fourthBoard.setOnTouchListener(fourthBoardTouchHandler);

        firstBoard.setOnClickListener(boardClickListener);
        secondBoard.setOnClickListener(boardClickListener);
        thirdBoard.setOnClickListener(boardClickListener);
        fourthBoard.setOnClickListener(boardClickListener);

        // Adapters are set after the headers were added to their lists.
        firstListView.setAdapter(firstAdapter);
        secondListView.setAdapter(secondAdapter);
        thirdListView.setAdapter(thirdAdapter);
        fourthListView.setAdapter(fourthAdapter);

        // Anonymous loader subclass. Its result callback moves the rows of datalist into
        // loadedBatches and empties datalist. A null datalist still marks the data ready, which
        // leads to four empty lists.
        dataLoader = new TaskScheduleQuery(userId) {

            @Override
            public void onNestedListLoaded(ArrayList<ArrayList> datalist, int count) {
                super.onNestedListLoaded(datalist, count);
                if (datalist != null) {
                    loadedBatches.addAll(datalist);
                    datalist.clear();
                }
                isDataReady = true;
                tryUpdateUi();
            }
        };
    }

    /**
     * The view exists by now, so initViews can find its children.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdlist_page, container, false);
    }

    /**
     * The offset only reaches the parent when it is an FgTaskFD; otherwise it is dropped.
     */
    private void notifyParentPage(int position) {
        if (getParentFragment() != null && (getParentFragment() instanceof FgTaskFD)) {
            ((FgTaskFD) getParentFragment()).shiftRange(position);
        }
    }

    private boolean useAltLayout() {
        return false;
    }

    /**
     * Refills the lists only when data is ready and no animation runs. Otherwise the refill waits
     * for the other event to call this method again.
     */
    private void tryUpdateUi() {
        String state = "FgFDCore: tryToUpdateUI -1，isDataPrepared:" + isDataReady + ",isAniming:" + isAnimating;
        if (isDataReady && (!isAnimating)) {
            refreshAdapters();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Returns early when the tab does not change, so repeated clicks cause no relayout. Switching
     * straight from one selected tab to another leaves the earlier adapter in edit mode with
     * swiping enabled, because only case 0 resets all four.
     */
    public void setCurrentTab(int currentTab) {
        if (this.currentTab == currentTab) {
            return;
        }
        this.currentTab = currentTab;
        // Float arithmetic, for example: width 1000 and unitSize 200 give (1000 - 200) / 200 = 4.
        // The enlarged board then has weight 4 against 1 and takes 4/5 of the row.
        widthRatio = (touchBoard.getWidth() - unitSize) / unitSize;
        heightRatio = (touchBoard.getHeight() - unitSize) / unitSize;
        // The layout params are changed in place, so each case calls requestLayout to apply the
        // new weights.
        final LinearLayout.LayoutParams topLayout = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
        final LinearLayout.LayoutParams bottomLayout = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();

        final LinearLayout.LayoutParams firstLayout = (LinearLayout.LayoutParams) firstBoard.getLayoutParams();
        final LinearLayout.LayoutParams secondLayout = (LinearLayout.LayoutParams) secondBoard.getLayoutParams();
        final LinearLayout.LayoutParams thirdLayout = (LinearLayout.LayoutParams) thirdBoard.getLayoutParams();
        final LinearLayout.LayoutParams fourthLayout = (LinearLayout.LayoutParams) fourthBoard.getLayoutParams();
        // the selected board's row and column get the enlarged weights
        switch (currentTab) {
            // Tabs 1 and 2 enlarge topPanel, and tabs 3 and 4 enlarge bottomPanel. Tabs 1 and 3
            // enlarge the first and third boards, and tabs 2 and 4 the second and fourth.
            // Unselected lists become INVISIBLE, so they keep their place in the layout.
            case 1: {
                topLayout.weight = heightRatio;
                bottomLayout.weight = 1;
                firstLayout.weight = widthRatio;
                secondLayout.weight = 1;
                thirdLayout.weight = widthRatio;
                fourthLayout.weight = 1;

                firstListView.setVisibility(View.VISIBLE);
                secondListView.setVisibility(View.INVISIBLE);
                thirdListView.setVisibility(View.INVISIBLE);
                fourthListView.setVisibility(View.INVISIBLE);

                topPanel.requestLayout();
                bottomPanel.requestLayout();

                firstBoard.requestLayout();
                secondBoard.requestLayout();
                thirdBoard.requestLayout();
                fourthBoard.requestLayout();

                firstAdapter.setEditMode(true);
                firstGestureHandler.setSwipeEnabled(2);
                break;
            }
            case 2: {
                topLayout.weight = heightRatio;
                bottomLayout.weight = 1;
                firstLayout.weight = 1;
                secondLayout.weight = widthRatio;
                thirdLayout.weight = 1;
                fourthLayout.weight = widthRatio;

                firstListView.setVisibility(View.INVISIBLE);
                secondListView.setVisibility(View.VISIBLE);
                thirdListView.setVisibility(View.INVISIBLE);
                fourthListView.setVisibility(View.INVISIBLE);

                topPanel.requestLayout();
                bottomPanel.requestLayout();

                firstBoard.requestLayout();
                secondBoard.requestLayout();
                thirdBoard.requestLayout();
                fourthBoard.requestLayout();

                secondAdapter.setEditMode(true);
                secondGestureHandler.setSwipeEnabled(2);
                break;
            }
            case 3: {
                topLayout.weight = 1;
                bottomLayout.weight = heightRatio;
                firstLayout.weight = widthRatio;
                secondLayout.weight = 1;
                thirdLayout.weight = widthRatio;
                fourthLayout.weight = 1;

                firstListView.setVisibility(View.INVISIBLE);
                secondListView.setVisibility(View.INVISIBLE);
                thirdListView.setVisibility(View.VISIBLE);
                fourthListView.setVisibility(View.INVISIBLE);

                topPanel.requestLayout();
                bottomPanel.requestLayout();

                firstBoard.requestLayout();
                secondBoard.requestLayout();
                thirdBoard.requestLayout();
                fourthBoard.requestLayout();

                thirdAdapter.setEditMode(true);
                thirdGestureHandler.setSwipeEnabled(2);
                break;
            }
            case 4: {
                topLayout.weight = 1;
                bottomLayout.weight = heightRatio;
                firstLayout.weight = 1;
                secondLayout.weight = widthRatio;
                thirdLayout.weight = 1;
                fourthLayout.weight = widthRatio;

                firstListView.setVisibility(View.INVISIBLE);
                secondListView.setVisibility(View.INVISIBLE);
                thirdListView.setVisibility(View.INVISIBLE);
                fourthListView.setVisibility(View.VISIBLE);

                topPanel.requestLayout();
                bottomPanel.requestLayout();

                firstBoard.requestLayout();
                secondBoard.requestLayout();
                thirdBoard.requestLayout();
                fourthBoard.requestLayout();

                fourthAdapter.setEditMode(true);
                fourthGestureHandler.setSwipeEnabled(2);
                break;
            }
            // Back to four equal boards. Swiping and edit mode are turned off on every list, and
            // all lists are shown again.
            case 0: {
                firstGestureHandler.setSwipeEnabled(0);
                secondGestureHandler.setSwipeEnabled(0);
                thirdGestureHandler.setSwipeEnabled(0);
                fourthGestureHandler.setSwipeEnabled(0);
                topLayout.weight = 1;
                bottomLayout.weight = 1;
                firstLayout.weight = 1;
                secondLayout.weight = 1;
                thirdLayout.weight = 1;
                fourthLayout.weight = 1;

                firstListView.setVisibility(View.VISIBLE);
                secondListView.setVisibility(View.VISIBLE);
                thirdListView.setVisibility(View.VISIBLE);
                fourthListView.setVisibility(View.VISIBLE);

                firstAdapter.setEditMode(false);
                secondAdapter.setEditMode(false);
                thirdAdapter.setEditMode(false);
                fourthAdapter.setEditMode(false);

                topPanel.requestLayout();
                bottomPanel.requestLayout();

                firstBoard.requestLayout();
                secondBoard.requestLayout();
                thirdBoard.requestLayout();
                fourthBoard.requestLayout();
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Marks the data as not ready before querying, so a refresh cannot run on the cleared batches.
     * The lists keep their old items until onNestedListLoaded delivers the new result.
     */
    public void reloadData() {
        isDataReady = false;
        loadedBatches.clear();
        dataLoader.getTasksGroupedByRank(userId, sessionKey, beginTime, endTime, true);
    }

    /**
     * Copies batch i into list i. With fewer than four batches, the later lists stay empty: for
     * example, two batches fill the first two lists and leave the third and fourth empty. Every
     * adapter is notified on each path.
     */
    public void refreshAdapters() {

        firstItems.clear();
        secondItems.clear();
        thirdItems.clear();
        fourthItems.clear();

        if (loadedBatches != null) {
            if (loadedBatches.size() > 0) {
                firstItems.addAll(loadedBatches.get(0));
            }
            firstAdapter.notifyDataSetChanged();

            if (loadedBatches.size() > 1) {
                secondItems.addAll(loadedBatches.get(1));
            }
            secondAdapter.notifyDataSetChanged();

            if (loadedBatches.size() > 2) {
                thirdItems.addAll(loadedBatches.get(2));
            }
            thirdAdapter.notifyDataSetChanged();

            if (loadedBatches.size() > 3) {
                fourthItems.addAll(loadedBatches.get(3));
            }

        } else {
            firstAdapter.notifyDataSetChanged();
            secondAdapter.notifyDataSetChanged();
            thirdAdapter.notifyDataSetChanged();
        }

        fourthAdapter.notifyDataSetChanged();
    }

    /**
     * When nextAnim is 0 no animation runs, so the pending refresh happens at once. Otherwise the
     * flag is set when the animation starts and cleared when it ends, and the refresh is retried
     * at the end.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        if (nextAnim == 0) {
            isAnimating = false;
            tryUpdateUi();
            return null;
        }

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
                    tryUpdateUi();
                }
            });

        } catch (Exception e) {
            isAnimating = false;
            tryUpdateUi();
        }
        return animation;
    }

    /**
     * Exceptions are swallowed here, for example when the receiver was already removed in onPause
     * or broadcastManager was never set because onResume did not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            broadcastManager.unregisterReceiver(syncReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Paired with the registration in onResume, so the receiver only listens while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(syncReceiver);
    }

    /**
     * Registers for the sync action and reloads on every resume, so returning from EzAcTask shows
     * fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
        broadcastManager.registerReceiver(syncReceiver, filter);

        reloadData();
    }

    /**
     * Any broadcast with the registered action causes a full reload. The intent's contents are not
     * read.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };
}
