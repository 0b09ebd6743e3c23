/*
 * Handles touches on a TimeLineListView, running three gestures from one onTouch state machine: a
 * horizontal swipe on a task row that reports completion changes through FlingCallback, a pull
 * down at the top that stretches the footer layout, and a pull up at the bottom that stretches the
 * header layout, both reported through DragCallback. ACTION_DOWN records the start point and the
 * pressed row, ACTION_MOVE picks a direction with detectDirection and then feeds either
 * handleSlide (vertical, swipeState nonzero) or onSlide (horizontal, slideDirection nonzero), and
 * ACTION_UP commits or springs back and clears the shared state. createScrollListener's listener
 * reports the top row's data to TimeLineVisibleListener and clears pressedPosition when scrolling
 * stops. loadDimens swaps the fixed defaults from initThresholds for dimension resources.
 */
package net.renretix.fdtodolist.timeline;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;
import java.util.Map;

import app.schedule.repeat.mask.RoleMask;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.gesture.DragCallback;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.progresswheel.FDProgress;

public class TimeLineTouchHandler implements View.OnTouchListener {

    /**
     * Only tested for being nonzero; any nonzero value allows gestures.
     */
    private int swipeEnabled = 2;
    private int collapseMode = 1;
    /**
     * When 0, ACTION_MOVE never starts a top or bottom pull.
     */
    private int swipeMode = 1;

    /**
     * A row swipe starts only if the touch began at a raw x greater than this, so touches near the
     * left edge scroll instead.
     */
    private float minSlide = 0.0f;
    /**
     * Horizontal offset bands used by onSlide: from minDistance to firstThreshold, from
     * firstThreshold to fullThreshold, and fullThreshold or more, which commits on release.
     */
    private float minDistance = 0.0f;
    private float firstThreshold = 0.0f;
    private float fullThreshold = 0.0f;
    /**
     * Vertical offset bands for the pull gestures in handleSlide; reaching slideEnd allows a
     * commit on release.
     */
    private float slideStart = 0.0f;
    private float slideMid = 0.0f;
    private float slideEnd = 0.0f;

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;

    // Fixed properties
    private TimeLineListView listView;
    private FlingCallback swipeActionListener;
    private TimeLineVisibleListener scrollListener;
    private DragCallback swipeListener;

    // Transient properties
    private int pressedPosition;
    private float startX;
    private float slideOffset;
    /**
     * 0 while no row swipe is running, -1 for a rightward offset (offset of 0 or more), 1 for a
     * leftward one.
     */
    private int slideDirection;
    /**
     * Set once a swipe reaches fullThreshold and kept until the gesture ends, even if the finger
     * moves back.
     */
    private boolean thresholdReached;
    private boolean scrolling;
    private View slidingItem;
    private RelativeLayout slidingRow;

    /**
     * 0 until detectDirection decides, then 1 for horizontal or 2 for vertical.
     */
    private int direction;
    private float downX;
    private float downY;
    /**
     * Position of the row that owns the current swipe, or -1; while set, no other row swipe can
     * start, and resetSlide clears it.
     */
    private int pendingPosition = -1;

    private FrameLayout headerLayout;
    private FrameLayout footerLayout;

    private float startY;
    /**
     * Set when a pull reaches slideEnd; ACTION_UP commits the pull only if this is set.
     */
    private boolean fullSwipeReached = false;
    /**
     * Damped vertical pull offset, positive for the top pull and negative for the bottom pull.
     */
    private float currentOffset = 0;

    private float dragStartY;

    private FDProgress headerProgress;
    private FDProgress footerProgress;

    // 0-none, <0 up, >0 down;
    private int swipeState = 0;

    /**
     * DragCallback progress calls for the top pull are made only while this is 0; bottomStyle does
     * the same for the bottom pull.
     */
    private int topStyle;

    private int bottomStyle;

    /**
     * One map reused for every onItemVisible call, so a listener that keeps the data must copy it
     * before the next scroll event clears it.
     */
    private Map<String, String> pendingData = new HashMap<String, String>();

    public TimeLineTouchHandler(TimeLineListView listView) {
        this.listView = listView;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());

        // The platform's scaled touch slop, in pixels: the distance a finger must move before it
        // counts as a drag.
        this.touchSlop = vc.getScaledTouchSlop();

        initThresholds();
    }

    /**
     * Fallback pixel values so the handler works before loadDimens is called; they are not scaled
     * for screen density.
     */
    private void initThresholds() {
        slideOffset = 0.0f;
        thresholdReached = false;

        minDistance = 20;
        firstThreshold = 50.0f;
        fullThreshold = 200.0f;

        // 上下拉动
        slideStart = 0;
        slideMid = 50;
        slideEnd = 150;
    }

    // 设置滑动修改
    public void setSwipeMode(int mode) {
        this.swipeMode = mode;
    }

    /**
     * getDimensionPixelSize converts each dimension to whole pixels for the current screen
     * density.
     */
    public void loadDimens(Context context) {
        this.minSlide = context.getResources().getDimensionPixelSize(
                R.dimen.minSlidePixel);

        this.minDistance = context.getResources().getDimensionPixelSize(
                2131099821);

        this.firstThreshold = context.getResources().getDimensionPixelSize(
                R.dimen.slide_first_threshold);
        this.fullThreshold = context.getResources().getDimensionPixelSize(
                R.dimen.slide_full_threshold);

        this.slideStart = context.getResources().getDimensionPixelSize(
                R.dimen.slide_start);

        this.slideMid = context.getResources().getDimensionPixelSize(
                R.dimen.slide_mid);

        this.slideEnd = context.getResources().getDimensionPixelSize(
                R.dimen.slide_end);
    }

    /**
     * Collapses the item with the given position
     *
     * @param view     the view to collapse
     * @param position the postion of the view
     */
    public void animateCollapse(final View view, final int position) {

        if (view == null || position == -1) {
            return;
        }

        final ViewGroup.LayoutParams lp = view.getLayoutParams();

        final int originalHeight = view.getHeight();
        ValueAnimator va = ValueAnimator.ofInt(originalHeight, 0);
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Detached first so this end callback cannot run again if the animator is reused.
                animation.removeAllListeners();

                if (swipeActionListener != null) {
                    swipeActionListener.onFlingStateChanged(pressedPosition);
                }

                ViewGroup.LayoutParams lp = slidingItem.getLayoutParams();
                lp.height = originalHeight;
                slidingItem.setLayoutParams(lp);

                ViewHelper.setAlpha(slidingRow, 1.0f);
                ViewHelper.setTranslationX(slidingRow, 0);
            }
        });

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                lp.height = (Integer) valueAnimator.getAnimatedValue();
                slidingItem.setLayoutParams(lp);
            }
        });

        va.start();

    }

    public void setHeaderLayout(FrameLayout headerLayout) {

        this.headerLayout = headerLayout;
    }

    public void setHeaderText(String text) {

        // Does nothing until setHeaderLayout is called, or if the layout has no refresh_text view.
        if (this.headerLayout != null) {

            TextView v = (TextView) this.headerLayout
                    .findViewById(R.id.refresh_text);
            if (v != null) {
                v.setText(text);
            }
        }
    }

    public void setSwipeListener(DragCallback swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setSwipeActionListener(FlingCallback swipeActionListener) {
        this.swipeActionListener = swipeActionListener;
    }

    public void setScrollListener(TimeLineVisibleListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollable(boolean scrollable) {
        // no-op
    }

    protected boolean isSwipeEnabled() {
        return swipeEnabled != 0;
    }

    /**
     * Moves the pressed row's slide_row sideways by offset and reports which band it is in. With
     * the defaults, an offset of -120 has magnitude 120, which lies between 50 and 200, so
     * onFlingEdgeReached is called. Below minDistance only the translation changes. At
     * fullThreshold or more the row is colored by direction and thresholdReached stays set until
     * the gesture ends. Returns false, leaving the touch unconsumed, when no row is pressed or its
     * views are missing.
     */
    public boolean onSlide(float offset) {
        if (pressedPosition == -1) {
            return false;
        }

        if (slidingItem == null || slidingRow == null) {
            return false;
        } else {

            // A positive offset reveals task_right and a negative one reveals task_left, so only
            // the icon on the side being uncovered is visible.
            slideDirection = offset >= 0 ? -1 : 1;

            if (slideDirection == -1) {
                ((ImageView) slidingItem.findViewById(R.id.task_right))
                        .setVisibility(View.VISIBLE);
                ((ImageView) slidingItem.findViewById(R.id.task_left))
                        .setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) slidingItem.findViewById(R.id.task_right))
                        .setVisibility(View.INVISIBLE);
                ((ImageView) slidingItem.findViewById(R.id.task_left))
                        .setVisibility(View.VISIBLE);
            }

            ViewHelper.setTranslationX(slidingRow, offset);

            if (Math.abs(offset) >= minDistance
                    && Math.abs(offset) < firstThreshold) {

                ((RelativeLayout) slidingItem.findViewById(R.id.slide_row))
                        .setBackgroundColor(0xFFDDDDDD);

                if (swipeActionListener != null) {
                    swipeActionListener.onFlingOffsetChanged(offset);
                }
            } else if (Math.abs(offset) >= firstThreshold
                    && Math.abs(offset) < fullThreshold) {

                ((RelativeLayout) slidingItem.findViewById(R.id.slide_row))
                        .setBackgroundColor(0xFFDDDDDD);

                // 进度变化
                if (swipeActionListener != null) {
                    swipeActionListener.onFlingEdgeReached(offset);
                }
            } else if ((Math.abs(offset) >= fullThreshold)) {

                ((RelativeLayout) slidingItem.findViewById(R.id.slide_row))
                        .setBackgroundColor(
                                (slideDirection == -1 ? 0xFF64DD17
                                        : 0xFFFFD600));

                // 所有状态更改
                if (swipeActionListener != null) {
                    swipeActionListener.onFlingRatioChanged(offset);
                }

                thresholdReached = true;
            }

            return true;
        }
    }

    /**
     * Create a standard scroll listener for users to avoid scrolling when swipe
     * to delete etc.
     *
     * @return TimeLineListView.OnScrollListener
     */
    public TimeLineListView.OnScrollListener createScrollListener() {

        return new TimeLineListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

                if (scrollListener != null) {
                    try {
                        View v = absListView.getChildAt(0).findViewById(
                                R.id.rlPopList);

                        if (v != null) {

                            Map<String, String> data = (Map<String, String>) v
                                    .getTag();

                            if (data == null) {
                                return;
                            }

                            if (data.containsKey("day_time")) {
                                pendingData.clear();
                                pendingData.put("is_date", "1");
                                pendingData.put("day_time",
                                        data.get("day_time"));

                                scrollListener.onItemVisible(pendingData);
                            } else if (data.containsKey("schedule_id")) {
                                pendingData.clear();
                                pendingData.put("schedule_id",
                                        data.get("schedule_id"));
                                pendingData.put("start_at",
                                        data.get("start_at"));

                                scrollListener.onItemVisible(pendingData);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {

                setScrollable(scrollState != TimeLineListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

                if (scrollState == TimeLineListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                    setScrollable(false);
                }

                // When scrolling settles to idle, the pressed row is forgotten so a later move
                // cannot swipe a row that has scrolled away, and the list's touch state is reset.
                if (scrollState != TimeLineListView.OnScrollListener.SCROLL_STATE_FLING
                        && scrollState != TimeLineListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    scrolling = false;
                    pressedPosition = -1;

                    listView.resetTouchState();

                    // The Handler is bound to the thread running this callback, the UI thread, so
                    // the delayed call runs there after 500 ms.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setScrollable(true);
                        }
                    }, 500);

                }
            }
        };
    }

    /**
     * 底部布局
     *
     * @param footerLayout
     */
    public void setFooterLayout(FrameLayout footerLayout) {

        this.footerLayout = footerLayout;
    }

    public void setFooterText(String text) {

        if (this.footerLayout != null) {
            TextView view = (TextView) this.footerLayout
                    .findViewById(R.id.load_more_text);
            if (view != null) {
                view.setText(text);
            }
        }
    }

    /**
     * pendingPosition is cleared at once so a new swipe can begin while the row is still animating
     * back to 0; FlingCallback is told progress 0 when the row arrives.
     */
    public void resetSlide() {

        pendingPosition = -1;
        if (slidingRow == null) {
            return;
        }

        ViewPropertyAnimator.animate(slidingRow).translationX(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (swipeActionListener != null) {
                            swipeActionListener.onFlingProgressChanged(0);
                        }
                    }
                });
    }

    /**
     * Returns true only while a row swipe or a pull is consuming the move, so otherwise the
     * ListView still scrolls and handles clicks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (!isSwipeEnabled()) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // Every ACTION_DOWN clears the previous gesture's state, so nothing carries over
                // between touches.
                direction = 0;

                startX = motionEvent.getRawX();
                startY = motionEvent.getRawY();
                downX = startX;
                downY = startY;

                this.pressedPosition = -1;

                this.swipeState = 0;
                fullSwipeReached = false;

                this.currentOffset = 0;
                this.dragStartY = startY;

                slideDirection = 0;
                thresholdReached = false;
                slideOffset = 0.0f;

                // pointToPosition takes view-relative coordinates, while startX and startY are raw
                // screen coordinates. The child index is the position minus the first visible
                // position, so position 12 with 10 first visible gives child 2.
                this.pressedPosition = listView
                        .pointToPosition((int) motionEvent.getX(),
                                (int) motionEvent.getY());
                if (this.pressedPosition != -1) {
                    this.slidingItem = listView
                            .getChildAt(this.pressedPosition
                                    - listView.getFirstVisiblePosition());

                    if (this.slidingItem != null) {

                        try {
                            this.slidingRow = (RelativeLayout) this.slidingItem
                                    .findViewById(R.id.rlPopList);
                        } catch (Exception ignore) {
                        }
                    }

                    // false - transfer to listView
                    view.onTouchEvent(motionEvent);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {

                // A pull commits with onSlideOffset only if it reached slideEnd and is still at
                // slideEnd or more on release; otherwise onDragStart reports a spring back. In
                // both cases the list animates back to translation 0.
                if (this.swipeState != 0) {
                    boolean cancel = false;
                    if (fullSwipeReached && Math.abs(currentOffset) >= slideEnd) {
                        if (swipeListener != null) {
                            swipeListener.onSlideOffset(currentOffset);
                        }
                        cancel = true;
                    }

                    if (!cancel) {
                        // slideBack
                        if (swipeListener != null) {
                            swipeListener.onDragStart(currentOffset);
                        }
                    }

                    ViewPropertyAnimator.animate(listView).translationY(0);
                }

                // A row swipe commits only when it reached fullThreshold and is still there on
                // release. With defaults, a finger move of 400 px gives 240 after damping, which
                // commits. A swipe that reached fullThreshold and was pulled back gets
                // onFlingStart; every other case springs back.
                if (slideDirection != 0) {
                    if (thresholdReached) {

                        if (Math.abs(slideOffset) >= this.fullThreshold) {

                            if (this.swipeActionListener != null
                                    && pendingPosition != -1) {
                                swipeActionListener.onFlingStep(slideOffset,
                                        pendingPosition);
                            }

                            // With collapseMode 0 the row slides out by its width and fades, then
                            // collapses; with any other value it springs back after the commit.
                            if (collapseMode == 0) {
                                if (slidingItem != null && slidingRow != null) {
                                    ViewPropertyAnimator
                                            .animate(slidingRow)
                                            .translationX(slidingRow.getWidth())
                                            .alpha(0)
                                            .setListener(
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {

                                                            if (pendingPosition != -1) {
                                                                animateCollapse(
                                                                        slidingItem,
                                                                        pendingPosition);
                                                            }
                                                        }
                                                    });
                                }
                            } else {
                                resetSlide();
                            }
                        } else {
                            if (swipeActionListener != null) {
                                swipeActionListener.onFlingStart(slideOffset);
                            }

                            resetSlide();
                        }
                    } else {
                        resetSlide();
                    }
                }

                // pressedPosition is left as is; ACTION_DOWN and the idle scroll state clear it.
                this.swipeState = 0;
                fullSwipeReached = false;
                currentOffset = 0;

                slideDirection = 0;
                thresholdReached = false;
                slideOffset = 0.0f;

                listView.resetTouchState();

                break;
            }
            case MotionEvent.ACTION_CANCEL: {

                // A cancelled row swipe springs back without a commit.
                if (slideDirection != 0) {
                    resetSlide();
                }

                slideDirection = 0;
                thresholdReached = false;
                slideOffset = 0.0f;

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                float deltaX = motionEvent.getRawX() - startX;
                float deltaY = motionEvent.getRawY();

                int listFirst = listView.getFirstVisiblePosition();
                int listLast = listView.getLastVisiblePosition();
                int listCount = listView.getCount();

                // Index of the last adapter item, compared against the last visible position to
                // detect the bottom of the list.
                int lastNum = listCount - 1;

                // Once a pull has started, every later move goes to handleSlide, so a pull cannot
                // turn into a row swipe.
                if (this.swipeState != 0) {
                    return handleSlide(motionEvent);
                } else {

                    // 滑动切换
                    if (slideDirection != 0) {
                        // Damped by 0.6, so a 100 px finger move shifts the row 60 px.
                        slideOffset = deltaX * 0.6f;
                        return onSlide(slideOffset);
                    } else {

                        this.detectDirection(motionEvent.getRawX(),
                                motionEvent.getRawY());

                        // A pull starts only for vertical movement past the touch slop, and only
                        // when the list is already fully scrolled to the matching end.
                        if (swipeMode != 0 && this.direction == 2
                                && this.swipeState == 0) {
                            // first
                            if (listFirst == 0
                                    && motionEvent.getRawY() - startY > 0
                                    && Math.abs(motionEvent.getRawY()
                                    - startY) > this.touchSlop) {

                                View firstChild = listView.getChildAt(0);

                                // A first child top of 0 or more means the list cannot scroll
                                // further up. dragStartY is reset to the current point so the
                                // offset grows from 0 and does not jump by the slop distance.
                                if (firstChild != null && firstChild.getTop() >= 0) {   // 顶部
                                    swipeState = 1;
                                    dragStartY = motionEvent.getRawY();

                                    return handleSlide(motionEvent);
                                }
                            }

                            // last
                            if (listLast == lastNum
                                    && motionEvent.getRawY() - startY < 0
                                    && Math.abs(motionEvent.getRawY()
                                    - startY) > this.touchSlop) {

                                // Index of the last visible child, measured from the first visible
                                // one; its bottom within the list's height means the list cannot
                                // scroll further down.
                                View lastChild = listView.getChildAt(
                                        listLast - listFirst + 1 - 1);
                                if (lastChild != null && lastChild.getBottom() <= listView.getHeight()) { // 底部
                                    swipeState = -1;
                                    dragStartY = motionEvent.getRawY();

                                    return handleSlide(motionEvent);
                                }
                            }
                        }

                        if (this.slidingRow != null) {
                            Map<String, String> mData = null;
                            try {
                                mData = (Map<String, String>) this.slidingRow
                                        .getTag();
                            } catch (Exception ignore) {
                            }

                            // Only rows whose map has a "uid" key can be swiped, which leaves out
                            // date header rows.
                            if (mData != null && mData.containsKey("uid")) {

                                int check_status = 0;
                                int role = RoleMask.NOROLE;

                                try {
                                    check_status = Integer.parseInt(mData
                                            .get("check_status"));
                                } catch (Exception ignore) {
                                }

                                try {
                                    role = Integer.parseInt(mData.get("role"));
                                    role = RoleMask.lowBits(role);
                                } catch (Exception ignore) {
                                }

                                // 日程已开启滑动 && 滑动方向左右 && 滑动时锁定状态 && 可滑动范围 && 角色是owner或者admin
                                // && ((已完成&&往左滑动)
                                // || (未完成&&往右滑动))
                                // && 过滤横向滑动
                                if (this.swipeEnabled != 0
                                        && this.direction == 1
                                        && this.pendingPosition == -1
                                        && this.pressedPosition != -1
                                        && startX > minSlide
                                        && (role == RoleMask.ROLE_MASK
                                        || role == RoleMask.STATUS_MASK)
                                        && ((check_status == 1 && deltaX < 0)
                                        || (check_status == 0 && deltaX > 0))
                                        && (Math.abs(deltaX) > touchSlop)) {

                                    this.pendingPosition = this.pressedPosition;
                                    slideDirection = deltaX >= 0 ? -1 : 1;

                                    slideOffset = deltaX * 0.6f;

                                    // Stops parents from taking the gesture and sends the list a
                                    // cancel so it drops its own scroll and press handling while
                                    // the row slides.
                                    listView.requestDisallowInterceptTouchEvent(true);

                                    MotionEvent cancelEvent = MotionEvent
                                            .obtain(motionEvent);
                                    cancelEvent
                                            .setAction(MotionEvent.ACTION_CANCEL
                                                    | (motionEvent
                                                    .getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                                    listView.onTouchEvent(cancelEvent);
                                    // The copy from obtain must be recycled once delivered.
                                    cancelEvent.recycle();

                                    return onSlide(slideOffset);
                                }

                            }
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    /**
     * Compares the point against the last anchor and moves the anchor whenever an axis passes the
     * slop. If both axes pass it, vertical wins because it is tested second: with a slop of 16, a
     * move of 20 px across and 30 px down gives direction 2.
     */
    private void detectDirection(float xOffset, float yOffset) {

        boolean mYExceedTouchSlop = (int) Math.abs(yOffset
                - this.downY) > this.touchSlop;
        boolean mXExceedTouchSlop = (int) Math.abs(xOffset
                - this.downX) > this.touchSlop;

        if (mXExceedTouchSlop) {
            this.direction = 1;
            this.downX = xOffset;
            this.downY = yOffset;
        }

        if (mYExceedTouchSlop) {
            this.direction = 2;
            this.downX = xOffset;
            this.downY = yOffset;
        }
    }

    /**
     * Works out the damped pull offset, resizes the layout for that pull, reports the band and
     * moves the whole list by the offset. Finger movement is damped by 0.6 and clamped to the
     * pull's own side of zero. With defaults, a 200 px drag down gives 120, which lies between 50
     * and 150, so onDragEnd is called. Returns false only when no pull is running.
     */
    private boolean handleSlide(MotionEvent e) {

        if (this.swipeState == 1) {
            currentOffset = (e.getRawY() - this.dragStartY) * 0.6f;

            if (currentOffset < 0) {
                currentOffset = 0;
            }

            // The top pull resizes footerLayout and the bottom pull below resizes headerLayout.
            TimeLineTouchHandler.this.setFooterHeight((int) currentOffset);

            if (topStyle == 0) {
                if (currentOffset > this.slideStart
                        && currentOffset < this.slideMid) {
                    if (swipeListener != null) {
                        swipeListener.onDragMove(currentOffset);
                    }
                } else if (currentOffset >= this.slideMid
                        && currentOffset < this.slideEnd) {
                    if (swipeListener != null) {
                        swipeListener.onDragEnd(currentOffset);
                    }
                } else if (currentOffset >= this.slideEnd) {
                    if (swipeListener != null) {
                        swipeListener.onSlideSettle(currentOffset);
                    }
                    this.fullSwipeReached = true;
                }
            }
        } else if (this.swipeState == -1) {
            currentOffset = (e.getRawY() - this.dragStartY) * 0.6f;

            if (currentOffset > 0) {
                currentOffset = 0;
            }

            // header
            TimeLineTouchHandler.this
                    .setHeaderHeight((int) currentOffset);

            if (bottomStyle == 0) {

                if (Math.abs(currentOffset) > this.slideStart
                        && Math.abs(currentOffset) < this.slideMid) {
                    if (swipeListener != null) {
                        swipeListener.onDragMove(currentOffset);
                    }
                } else if (Math.abs(currentOffset) >= this.slideMid
                        && Math.abs(currentOffset) < this.slideEnd) {
                    if (swipeListener != null) {
                        swipeListener.onDragEnd(currentOffset);
                    }
                } else if (Math.abs(currentOffset) >= this.slideEnd) {
                    if (swipeListener != null) {
                        swipeListener.onSlideSettle(currentOffset);
                    }
                    this.fullSwipeReached = true;
                }
            }
        } else {
            return false;
        }

        ViewHelper.setTranslationY(listView, currentOffset);
        listView.requestDisallowInterceptTouchEvent(true);

        MotionEvent cancelEvent = MotionEvent.obtain(e);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                | (e.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        // The list gets a cancel on each pull move so it does not also scroll or keep a pressed
        // row.
        listView.onTouchEvent(cancelEvent);
        cancelEvent.recycle();

        return true;
    }

    /**
     * Requires the header layout's params to be RelativeLayout.LayoutParams. Sets the height to
     * the pull's magnitude and spins its progress view, which is looked up once and cached. The
     * speed is min(|dx|, slideEnd) / slideEnd × 8 + 1, giving 1 to 9: dx -75 with slideEnd 150
     * gives 4 + 1 = 5.
     */
    private void setHeaderHeight(int dx) {

        if (this.headerLayout != null) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.headerLayout
                    .getLayoutParams();
            params.height = Math.abs(dx);

            headerLayout.requestLayout();

            // find progress
            if (headerProgress == null) {
                headerProgress = (FDProgress) headerLayout
                        .findViewById(R.id.pgwheel);
            }

            int spinSpeed = (int) (Math.min(Math.abs(dx),
                    this.slideEnd) / this.slideEnd * 8);
            headerProgress.setSpinSpeed(spinSpeed + 1);
            headerProgress.spin();
        }
    }

    private void setFooterHeight(int dx) {

        if (this.footerLayout != null) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.footerLayout
                    .getLayoutParams();
            // Uses dx directly, so it relies on handleSlide having clamped the top pull to 0 or
            // more.
            params.height = dx;

            footerLayout.requestLayout();

            // find progress
            if (footerProgress == null) {
                footerProgress = (FDProgress) footerLayout
                        .findViewById(R.id.pgwheel2);
            }

            int spinSpeed = (int) (Math.min(Math.abs(dx),
                    this.slideEnd) / this.slideEnd * 8);
            footerProgress.setSpinSpeed(spinSpeed + 1);
            footerProgress.spin();
        }
    }
}
