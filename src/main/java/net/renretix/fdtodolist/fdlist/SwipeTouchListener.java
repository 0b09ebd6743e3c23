/*
 * Turns raw touch events on an FDListView into two exclusive gestures: a vertical pull at the top
 * or bottom edge of the list, and a rightward swipe on one row. In a pull, listContainer slides
 * vertically while a header or footer grows and spins a progress wheel. In a swipe, the row's
 * content slides to reveal a delete background, and past a threshold the row slides out and
 * collapses to zero height. ACTION_DOWN records the start point and the pressed row, ACTION_MOVE
 * settles a direction and hands off to handleDrag or handleOverscroll, and ACTION_UP/CANCEL fires
 * the callbacks or animates back. Afterwards it clears the per-gesture fields (dragState,
 * swipeDirection, dragOffset and related flags) that these methods share.
 */
package net.renretix.fdtodolist.fdlist;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.renretix.fdtodolist.R;
import net.renretix.progresswheel.FDProgress;
import net.renretix.fdtodolist.gesture.DragCallback;
import net.renretix.fdtodolist.gesture.FlingCallback;

public class SwipeTouchListener implements View.OnTouchListener
{
    /**
     * 0 means a swipe past revealEndThreshold slides the row out and collapses it; any other value
     * only snaps the row back.
     */
    private int swipeMode = 0;
    /**
     * 0 turns off horizontal row swipes; any other value allows them.
     */
    private int swipeEnabled = 2;

    ///////////////////////////////////////////////////////不可访问变量
    private LinearLayout listContainer;
    private FDProgress headerProgress;
    private FrameLayout headerLayout;
    private DragCallback pullListener;
    private FlingCallback swipeListener;
    /**
     * Touches whose raw down X is below this value never start a row swipe.
     */
    private float edgeLimit;
    /**
     * Set once a pull reaches pullMaxThreshold; with a large enough translation at ACTION_UP it
     * keeps the list displaced instead of snapping back.
     */
    private boolean scrolledBeyondLimit = false;//滚动是否超出限制
    /**
     * Current vertical offset of listContainer: 0.6 times the finger travel since startY, kept at
     * or above 0 in state 1 and at or below 0 in state -1.
     */
    private float dragTranslation = 0;//拖动偏移
    private int dragState = 0;//0 normal, 1 下拉, -1 上拉
    // /////////////////////////////////////////////////////////////属性
    private float pullStartThreshold;
    /**
     * Pull offsets from this value up to pullMaxThreshold fire onDragEnd; offsets between
     * pullStartThreshold and this value fire onDragMove.
     */
    private float pullStage2Threshold;
    /**
     * Offsets at or beyond this value fire onSlideSettle. It is also the offset at which the
     * spinner reaches full speed.
     */
    private float pullMaxThreshold;
    /**
     * Raw Y at the move that started the pull, so the pull offset begins at 0 and not at the
     * touch-slop distance.
     */
    private float startY;
    //////////////////////////////////////////////////////////////////触摸变量
    private float downX;
    private float rawDownX;
    private float downY;
    private float rawDownY;
    /**
     * 0 when no swipe is under way, -1 while the row is dragged rightward (the only direction that
     * moves it), 1 after a leftward start.
     */
    private int swipeDirection;
    /**
     * True only while the swipe offset is at or past revealEndThreshold, which lets ACTION_UP
     * complete the swipe.
     */
    private boolean thresholdReached;
    /**
     * Horizontal row offset: 0.6 times the finger travel from rawDownX.
     */
    private float dragOffset;
    /**
     * Adapter position under the finger at ACTION_DOWN, or -1 when none or after scrolling
     * settles.
     */
    private int pressedPosition;
    /**
     * 0 until the move passes touchSlop, then 1 for horizontal or 2 for vertical.
     */
    private int gestureMode;
    /**
     * Position of the row being swiped or collapsed. While it is not -1, no new swipe can start;
     * it is cleared by resetSwipe or when the collapse finishes.
     */
    private int openedPosition = -1;
    /**
     * 0 turns off vertical pulls at the list edges.
     */
    private int swipeEnabledFlag = 1;

    /**
     * Swipe offsets from 20 to 50 px by default fire onFlingOffsetChanged, from 50 to 200
     * onFlingEdgeReached, and 200 or more onFlingRatioChanged.
     */
    private float revealStartThreshold ;
    private float revealMidThreshold ;
    private float revealEndThreshold ;
    /**
     * Row view under the finger at ACTION_DOWN; itemContent is its child that actually slides.
     */
    private View itemView;
    private int touchSlop;
    private FDListView listView;

    private RelativeLayout itemContent;

    private FrameLayout footerLayout;
    private FDProgress footerProgress;

    public SwipeTouchListener(FDListView listView)
    {
        this.listView = listView;
        // Touch slop is the platform's scaled distance a finger may move before a gesture counts
        // as a drag. Both direction detection and pull start use it.
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        initDefaults();
    }

    private boolean isScrolling;

    public void onScrollActive(boolean active)
    {

    }

    /**
     * Returns a scroll listener that marks when the user is dragging the list. When scrolling
     * stops, it also clears the pressed row and the list's direction.
     */
    public AbsListView.OnScrollListener createScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {

                // Any state other than a touch scroll reports active; a touch scroll reports
                // inactive below.
                onScrollActive(arg1 != SCROLL_STATE_TOUCH_SCROLL);

                if(arg1 == SCROLL_STATE_TOUCH_SCROLL){
                    isScrolling = true;
                    onScrollActive(false);
                }

                // Only once the list is idle, neither touch-scrolling nor flinging, is the pressed
                // row dropped, so a scroll cannot turn into a row swipe.
                if (arg1 != SCROLL_STATE_TOUCH_SCROLL
                        && arg1 != SCROLL_STATE_FLING)
                {
                    isScrolling = false;
                    pressedPosition = -1;
                    listView.resetDirection();

                    // The Handler binds to the calling thread's looper, so the delayed call runs
                    // on that same thread about 500 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onScrollActive(true);
                        }
                    },500);

                }

            }
        };
    }

    public void setEdgeLimit(float edgeLimit)
    {
        this.edgeLimit = edgeLimit;
    }

    /**
     * Replaces the pull thresholds; they should stay in ascending order, because handleDrag checks
     * the ranges from low to high.
     */
    public void setThresholds(float pullStartThreshold, float pullStage2Threshold, float pullMaxThreshold)
    {
        this.pullStartThreshold = pullStartThreshold;
        this.pullStage2Threshold = pullStage2Threshold;
        this.pullMaxThreshold = pullMaxThreshold;

    }

    public void setSwipeEnabled(int swipeEnabled)
    {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Clears the opened row and animates the given content back to an X translation of 0. With
     * null, only the opened row is cleared.
     */
    public void resetSwipe(View itemContent)
    {
        openedPosition = -1;
        if (itemContent != null)
        {
            // restore position
            ViewPropertyAnimator.animate(itemContent ).translationX(0);
        }
    }

    /**
     * Hides the row's content, then animates the row's height from its current value to 0 over 200
     * ms. At the end it notifies the swipe listener with the opened position and restores the
     * row's normal look.
     */
    public void collapseItem(final View item, int itemPosition)
    {
        // 隐藏内容
        if (item != null)
        {
            // Hiding the content first keeps the shrinking row from showing half-squeezed content.
            View deletTag = item.findViewById(R.id.layout_item_content);
            deletTag.setVisibility(View.GONE);
        }

        if (item != null && itemPosition != -1)
        {

            final ViewGroup.LayoutParams param = item.getLayoutParams();
            // Each animation frame writes the animated height into the row's layout params, so the
            // list below closes up gradually.
            ValueAnimator animator = ValueAnimator.ofInt(item.getHeight(), 0);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The listener gets openedPosition before it is reset to -1, which lets it
                    // remove that row from its data.
                    if (swipeListener != null)
                    {
                        swipeListener.onFlingStateChanged(openedPosition);
                    }
                    openedPosition = -1;
                    // Restoring WRAP_CONTENT, visibility, alpha and translation leaves the row in
                    // its normal state for later use.
                    ViewGroup.LayoutParams originLayoutParams = item.getLayoutParams();
                    originLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    item.setLayoutParams(originLayoutParams);
                    // 恢复显示内容

                    View content = item.findViewById(R.id.layout_item_content);
                    content.setVisibility(View.VISIBLE);
                    ViewHelper.setAlpha(content, 1);
                    ViewHelper.setTranslationX(content, 0);
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    // Re-setting the same params object triggers a new layout pass at each frame.
                    param.height = (Integer) valueAnimator.getAnimatedValue();
                    item.setLayoutParams(param);
                }
            });

            animator.start();
        }

    }

    public void setHeaderLayout(FrameLayout headerLayout)
    {
        this.headerLayout = headerLayout;
    }

    public void setListContainer(LinearLayout listContainer)
    {
        this.listContainer = listContainer;
    }

    public void setPullListener(DragCallback pullListener)
    {
        this.pullListener = pullListener;
    }

    public void setSwipeListener(FlingCallback swipeListener)
    {
        this.swipeListener = swipeListener;
    }

    public void setRevealThresholds(float startThreshold, float midThreshold, float endThreshold) {
        this.revealStartThreshold = startThreshold;
        this.revealMidThreshold = midThreshold;
        this.revealEndThreshold = endThreshold;
    }

    /**
     * Once the move from the last reference point passes touchSlop on an axis, the mode is set and
     * the reference point moves to the current position.
     */
    private void detectDirection(float posX,float posY)
    {
        boolean horizontalDetected;  // 水平方向检测
        boolean verticalDetected;    // 垂直方向检测

        // Both axes are checked against the same reference point. When both pass the slop in one
        // event, the vertical check runs second and wins with mode 2.
        horizontalDetected = (int) Math.abs(posX - downX) > touchSlop;
        verticalDetected = (int) Math.abs(posY - downY) > touchSlop;

        if (horizontalDetected) // 满足水平阈值
        {
            gestureMode = 1;
            downX = posX;
            downY = posY;
        }

        if (verticalDetected) // 满足垂直阈值
        {
            gestureMode = 2;
            downX = posX;
            downY = posY;
        }
    }

    /**
     * Animates the row content fully off to the right (translation equal to its width) while it
     * fades to alpha 0. When that ends, collapseItem shrinks the row.
     */
    public void slideOutItem(final View item, final int itemPosition)
    {
        final View content = item.findViewById(R.id.layout_item_content);
        ViewPropertyAnimator.animate(content).translationX(content.getWidth()).alpha(0)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The listener is removed so later animations of the same content do not
                        // trigger another collapse.
                        ViewPropertyAnimator.animate(content).setListener(null);
                        if (openedPosition != -1)
                        {
                            collapseItem(item, openedPosition);
                        }
                    }
                });
    }

    public void setFooterLayout(FrameLayout footerLayout)
    {
        this.footerLayout = footerLayout;
    }

    /**
     * Sets the header height to the absolute pull offset and speeds up its spinner. For example,
     * an offset of -75 with pullMaxThreshold 150 gives min(75,150)/150*8+1 = 5; the speed stays
     * within 1 to 9.
     */
    private void updateHeader(int translation)
    {
        if (headerLayout != null)
        {
            ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
            ((RelativeLayout.LayoutParams) lp).height = Math.abs(translation);
            headerLayout.requestLayout();

            if(headerProgress == null){
                // The progress view is looked up once and cached.
                headerProgress = (FDProgress)headerLayout.findViewById(R.id.layout_fdlv_progress_pull);
            }

            // 速度
            int speed = (int)(Math.min(Math.abs(translation),pullMaxThreshold) / pullMaxThreshold * 8)+1;
            headerProgress.setSpinSpeed(speed);
            headerProgress.spin();
        }
    }

    /**
     * Same as updateHeader but for the footer, which is used while dragState is 1. The offset
     * there is never negative, so it is used as the height directly.
     */
    private void updateFooter(int translation)
    {
        if (footerLayout != null)
        {
            ViewGroup.LayoutParams lp = footerLayout.getLayoutParams();
            ((RelativeLayout.LayoutParams) lp).height = translation;
            footerLayout.requestLayout();

            if(footerProgress == null){
                footerProgress = (FDProgress)footerLayout.findViewById(R.id.layout_fdlv_progress_pull_bottom);
            }

            // 速度
            int speed = (int)(Math.min(Math.abs(translation),pullMaxThreshold) / pullMaxThreshold * 8)+1;
            footerProgress.setSpinSpeed( speed);
            footerProgress.spin();
        }
    }

    /**
     * Defaults in pixels: reveal thresholds 20/50/200, and pull thresholds 0/50/150.
     */
    private void initDefaults()
    {
        edgeLimit = 0;

        thresholdReached = false;

        //可以由其它控件设置
        revealStartThreshold = 20;
        revealMidThreshold = 50;
        revealEndThreshold = 200;

        //下拉
        pullStartThreshold = 0;
        pullStage2Threshold = 50;
        pullMaxThreshold = 150;

    }

    /**
     * Moves listContainer by the pull offset, resizes the matching header or footer, and fires the
     * callback for the range the offset falls in. It returns false only when no pull is active.
     */
    private boolean handleDrag(final MotionEvent ev)
    {
        float rawY;
        if (dragState == 1)
        {
            // 下拉
            rawY = ev.getRawY();
            // A 100 px downward finger move gives 60. Moving back above startY pins the offset at
            // 0 instead of reversing it.
            dragTranslation = Math.max((rawY - startY) * 0.6f, 0);

            // With the defaults, offset 30 fires onDragMove, 80 fires onDragEnd, and 160 fires
            // onSlideSettle and sets scrolledBeyondLimit.
            updateFooter((int) dragTranslation);

            // 事件
            if (dragTranslation > pullStartThreshold && dragTranslation < pullStage2Threshold)
            {
                if (pullListener != null)
                {
                    pullListener.onDragMove(dragTranslation);
                }
            }
            else if (dragTranslation >= pullStage2Threshold && dragTranslation < pullMaxThreshold)
            {
                if (pullListener != null)
                {
                    pullListener.onDragEnd(dragTranslation);
                }
            }
            else if (dragTranslation >= pullMaxThreshold)
            {
                if (pullListener != null)
                {
                    pullListener.onSlideSettle(dragTranslation);
                }

                scrolledBeyondLimit = true;
            }

        }
        else if (dragState == -1)
        {
            // 上拉
            rawY = ev.getRawY();
            // Mirrors the downward case: the offset is pinned at or below 0, and the ranges
            // compare its absolute value.
            dragTranslation = Math.min((rawY - startY) * 0.6f, 0);

            updateHeader((int) dragTranslation);

            // 事件
            if (Math.abs(dragTranslation) > pullStartThreshold
                    && Math.abs(dragTranslation) < pullStage2Threshold)
            {
                if (pullListener != null)
                {
                    pullListener.onDragMove(dragTranslation);
                }
            }
            else if (Math.abs(dragTranslation) >= pullStage2Threshold
                    && Math.abs(dragTranslation) < pullMaxThreshold)
            {
                if (pullListener != null)
                {
                    pullListener.onDragEnd(dragTranslation);
                }
            }
            else if (Math.abs(dragTranslation) >= pullMaxThreshold)
            {
                if (pullListener != null)
                {
                    pullListener.onSlideSettle(dragTranslation);
                }

                scrolledBeyondLimit = true;
            }

        }
        else
        {
            return false;
        }

        // While pulling, the list must stop scrolling or pressing rows itself. So parents may not
        // intercept, and the list gets a cancel copy of this event.
        ViewHelper.setTranslationY(listContainer, dragTranslation);
        // 禁用listview 触摸
        listView.requestDisallowInterceptTouchEvent(true);
        // 取消事件监听
        MotionEvent cancel = MotionEvent.obtain(ev);
        // The pointer index is packed into the action so the cancel matches the current pointer;
        // the copy is recycled back to the MotionEvent pool afterwards.
        cancel.setAction(MotionEvent.ACTION_CANCEL
                | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        listView.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * Slides the pressed row's content to translationX while it is moving rightward, and picks the
     * delete-background colour and swipe callback by distance. It returns false with no pressed
     * row or views, or when the offset is negative.
     */
    private boolean handleOverscroll(float translationX)
    {
        // no item is pressed.We are performing cleanup.
        if (pressedPosition == -1)
        {
            return false;
        }
        if (itemView == null || itemContent == null)
        {
            return false;
        }

        // A negative offset flips swipeDirection to 1, so later moves no longer come straight back
        // here.
        if (! (translationX >= 0))
        {
            swipeDirection = 1;
        }
        else
        {
            swipeDirection = -1;
        }

        if (swipeDirection == -1)
        {
            // 获取当前item
            ImageView deletTag = (ImageView) itemView.findViewById(R.id.relativelayout_delete_right);
            deletTag.setVisibility(View.VISIBLE);

            // The content follows the finger even below revealStartThreshold; only the callbacks
            // and colours wait for it.
            ViewHelper.setTranslationX((View) itemContent, translationX);

            // Example with the defaults: a 60 px finger move gives offset 36, which is in the
            // first range, uses the default colour, fires onFlingOffsetChanged, and leaves
            // thresholdReached false.
            if (Math.abs(translationX) >= revealStartThreshold && Math.abs(translationX) < revealMidThreshold)
            {
                // 背景
                RelativeLayout deletTagP = (RelativeLayout) itemView.findViewById(R.id.relativelayout_delete_right_p);
                if (deletTagP != null)
                {
                    deletTagP.setBackgroundResource(R.color.prj_delete_bg_default);
                }

                if (swipeListener != null)
                {
                    swipeListener.onFlingOffsetChanged(translationX);
                }
                thresholdReached = false;
            }
            else if (Math.abs(translationX) >= revealMidThreshold && Math.abs(translationX) < revealEndThreshold)
            {
                // 背景
                RelativeLayout deletTagP = (RelativeLayout) itemView.findViewById(R.id.relativelayout_delete_right_p);
                if (deletTagP != null)
                {
                    deletTagP.setBackgroundResource(R.color.prj_delete_bg_default);
                }
                if (swipeListener != null)
                {
                    swipeListener.onFlingEdgeReached(translationX);
                }
                thresholdReached = false;
            }
            else if (Math.abs(translationX) >= revealEndThreshold)
            {
                // 背景
                RelativeLayout deletTagP = (RelativeLayout) itemView.findViewById(R.id.relativelayout_delete_right_p);
                // Only at or past the last threshold does the background switch to the pressed
                // colour and thresholdReached become true.
                if (deletTagP != null)
                {
                    deletTagP.setBackgroundResource(R.color.prj_delete_bg_press);
                }

                if (swipeListener != null)
                {
                    swipeListener.onFlingRatioChanged(translationX);
                }
                thresholdReached = true;
            }

            return true;
        }

        return false;
    }

    /**
     * @see View.OnTouchListener#onTouch(android.view.View,
     *      android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev)
    {
        float posX;
        // Each event is handled alone; state from earlier events lives in the fields.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                gestureMode = 0;

                // Both the raw down point and a movable reference copy are kept. dx always
                // measures from the original, while detectDirection moves the copy.
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                downX = rawDownX;
                downY = rawDownY;
                pressedPosition = -1;
                dragState = 0;
                scrolledBeyondLimit = false;
                dragTranslation = 0;
                startY = rawDownY;
                swipeDirection = 0;
                thresholdReached = false;
                dragOffset = 0;

                // 获取该行item
                pressedPosition = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
                // pointToPosition uses view-local coordinates. Subtracting the first visible
                // position turns the adapter position into a child index.
                if (pressedPosition != ListView.INVALID_POSITION)
                {
                    View item = listView.getChildAt(pressedPosition - listView.getFirstVisiblePosition());
                    itemView = item;
                    if(itemView!=null){
                        // If the content view is not a RelativeLayout, the cast failure is ignored
                        // and itemContent is not updated.
                        try{
                            itemContent = (RelativeLayout) itemView.findViewById(R.id.layout_item_content);
                        }
                        catch (Exception ex){

                        }
                    }

                    // 空间事件处理
                    view.onTouchEvent(ev);

                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // A pull ends here. Only an ACTION_UP past pullMaxThreshold keeps the list
                // displaced and fires onSlideOffset; a cancel or a shorter pull fires onDragStart
                // and animates the container back to 0.
                if (dragState != 0)
                {
                    // 这个是上拉/下拉 的判断
                    // 没达到指定距离，标志为关闭状态
                    boolean releasedBeyond =
                            (ev.getAction() == MotionEvent.ACTION_UP && scrolledBeyondLimit && Math.abs(dragTranslation) >= pullMaxThreshold);
                    if (releasedBeyond)
                    {
                        if (pullListener != null)
                        {
                            pullListener.onSlideOffset(dragTranslation);
                        }
                    }
                    else
                    {
                        if (pullListener != null)
                        {
                            pullListener.onDragStart(dragTranslation);
                        }
                        ViewPropertyAnimator.animate(listContainer).translationY(0);
                    }
                }

                // A swipe ends here. Only an ACTION_UP with the offset still at or past
                // revealEndThreshold completes it; every other ending animates the content back
                // and clears openedPosition.
                if (swipeDirection != 0)
                {
                    if (thresholdReached && ev.getAction() == MotionEvent.ACTION_UP)
                    {
                        // 假如达到了阈值设定
                        if(Math.abs(dragOffset) >= revealEndThreshold)
                        {
                            if (swipeListener != null && openedPosition!=-1)
                            {
                                swipeListener.onFlingStep(dragOffset,  openedPosition);
                            }

                            // swipeMode selects between sliding the row out, which later collapses
                            // it and clears openedPosition, and snapping it back at once.
                            if(swipeMode==0)
                            {
                                if (itemView != null && itemContent != null && (openedPosition!=-1))
                                {
                                    slideOutItem(itemView,  openedPosition);
                                }
                            }
                            else
                            {
                                resetSwipe((View) itemContent);
                            }
                        }
                        else
                        {
                            // 未达到最大阈值
                            if (swipeListener != null)
                            {
                                swipeListener.onFlingStart(dragOffset);
                            }
                            resetSwipe((View) itemContent);
                        }
                    }
                    else
                    {
                        resetSwipe((View) itemContent);
                    }
                }

                // 恢复默认值
                dragState = 0;
                // The per-gesture fields are cleared even after a cancel. openedPosition is kept
                // while a slide-out is running, so a new swipe cannot start mid-collapse.
                scrolledBeyondLimit = false;
                dragTranslation = 0;
                swipeDirection = 0;
                thresholdReached = false;
                dragOffset = 0;

                // The list's direction is also reset at the end of every gesture.
                listView.resetDirection();

                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                posX = ev.getRawX();
                // dx is measured from the raw down point, not from the reference point that
                // detectDirection moves.
                float dx = posX - rawDownX;

                int firstVisiblePositon = listView.getFirstVisiblePosition();
                int lastVisiblePositon = listView.getLastVisiblePosition();
                int lastPosition = listView.getCount()-1;

                // Once a pull has started, every later move goes to handleDrag, so a pull cannot
                // turn into a swipe within the same gesture.
                if (dragState != 0)
                {
                    // 互斥定义为两步，第一步 上拉/下拉，第二步，拖动左右
                    return handleDrag(ev);
                }

                // Likewise, a rightward swipe keeps control of all later moves until the offset
                // goes negative.
                if (swipeDirection == -1)
                {
                    dragOffset = (dx * 0.6f);
                    return handleOverscroll(dragOffset);
                }

                // 仍在初始状态没有方向
                detectDirection(ev.getRawX(),ev.getRawY());

                // 上下拉
                if(swipeEnabledFlag !=0 && gestureMode==2 && dragState ==0 )
                {
                    // 下拉
                    if(firstVisiblePositon==0 && (ev.getRawY()-rawDownY)>0 && Math.abs(ev.getRawY() - rawDownY) > touchSlop)
                    {
                        // A pull-down starts only when the first item is showing and its top is
                        // not above the list's top, meaning the list is scrolled fully up.
                        View firstView = listView.getChildAt(0);
                        // 是否超出可视区域
                        if(firstView!=null && firstView.getTop() >= 0)
                        {
                            // 可拖动偏移
                            dragState = 1;
                            // startY is taken here, so the first handleDrag call gives an offset
                            // of 0.
                            startY =ev.getRawY(); // 拖动最初位置
                            return handleDrag(ev);
                        }
                    }

                    // 上拉
                    if(lastVisiblePositon==lastPosition && (rawDownY-ev.getRawY())>0 && Math.abs(rawDownY -ev.getRawY()) > touchSlop)
                    {
                        // Child index of the last visible row. Its bottom within the list height
                        // means the list is scrolled fully down.
                        View lastView = listView.getChildAt(lastVisiblePositon-firstVisiblePositon+1-1);
                        // 是否超出可视区域
                        if(lastView!=null && lastView.getBottom() <= listView.getHeight())
                        {
                            // 可拖动偏移
                            dragState = -1;
                            startY =ev.getRawY(); // 拖动最初位置
                            return handleDrag(ev);
                        }
                    }
                }

                // 左右滑动
                if(swipeEnabled !=0 && gestureMode == 1
                        && openedPosition==-1 && (pressedPosition!=-1)
                        && rawDownX >= edgeLimit
                        && Math.abs(dx) > touchSlop )
                {
                    // Example: a 50 px rightward move gives offset 30, which is past
                    // revealStartThreshold 20 on the first handled move.
                    dragOffset = (dx * 0.6f);

                    // Only a rightward swipe, with an offset of 0 or more, takes the row. A
                    // leftward one just records direction 1 and returns false.
                    if((dragOffset)>=0)
                    {
                        swipeDirection = -1;
                    }
                    else
                    {
                        swipeDirection = 1;
                    }

                    if (swipeDirection == -1)
                    {
                        // Claiming the row here stops other rows from starting a swipe until this
                        // one is reset or collapsed.
                        openedPosition = pressedPosition;

                        // 取消事件监听
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL
                                | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancel);
                        cancel.recycle();

                        // 获取当前item 并设置高度
                        RelativeLayout deletTag = (RelativeLayout)itemView.findViewById(R.id.relativelayout_delete_right_p);
                        // The delete background is stretched to the row's current height before it
                        // is shown, so it covers the whole row.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) deletTag.getLayoutParams();
                        lp.height = itemView.getHeight();
                        deletTag.requestLayout();
                        deletTag.setVisibility(View.VISIBLE);

                        return handleOverscroll(dragOffset);
                    }
                }
                // Moves that start no gesture return false, leaving the event to the list's own
                // handling.
                break;
            }

            default:
                // Other actions, such as extra pointers going down or up, are not handled.
                return false;
        }
        return false;
    }
}
