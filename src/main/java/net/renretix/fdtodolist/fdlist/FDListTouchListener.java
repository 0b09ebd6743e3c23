/*
 * Turns touch gestures on an FDListView into pull-to-refresh and per-row swipe actions.
 * ACTION_DOWN records the touched row and its at_fd_level1 layer. ACTION_MOVE first works out the
 * dominant axis, then starts either a vertical pull at the list's top or bottom edge (resizing the
 * head or foot loader and translating the board) or a rightward swipe on the row (translating that
 * layer). ACTION_UP or ACTION_CANCEL settles the gesture and resets the per-gesture fields.
 * Listeners hear each stage as the damped distance crosses the prepare, tip and trigger
 * thresholds; the loaders, board and listeners are supplied through the setters.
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
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.listener.ListPullListener;
import net.renretix.fdtodolist.listener.ListSwipeListener;
import net.renretix.progresswheel.FDProgress;

public class FDListTouchListener implements View.OnTouchListener {

    public static final int Affected_NoneItemIndex = -1;
    public static final int PullRefresh_DirectionUp = -1;
    public static final int PullRefresh_DirectionDown = 1;
    public static final int Swipe_DirectionLeft = 1;
    public static final int Swipe_DirectionRight = -1;
    public static final int PullRefresh_IDLE = 0;
    public static final int Swipe_DirectionIDLE = 0;
    /**
     * Swipe thresholds are compared with the damped distance, which is the raw finger travel times
     * 0.6. A 100 px drag gives 60, which is past the tip band but short of the trigger, which
     * needs about 334 px of finger travel.
     */
    public static final float SwipeAction_PrepareDis = 20;
    public static final float SwipeAction_ShowTipDis = 50;
    public static final float SwipeAction_TriggerDis = 200;
    /**
     * Pull thresholds use the same 0.6 damping, so a 250 px finger drag reaches the 150 trigger.
     */
    public static final float PullRefresh_PrepareDis = 0;
    public static final float PullRefresh_ShowPullTipDis = 50;
    public static final float PullRefresh_RefreshTriggerDis = 150;
    public static final int MoveAxis_IDLE = 0;
    public static final int MoveAxis_X = 1;
    public static final int MoveAxis_Y = 2;
    /**
     * When 0, no new swipe can start (see isSwipeEnabled and the ACTION_MOVE check).
     */
    private int swipeMode = 2;
    // 0 means the item is dismissed after a triggered swipe
    private int swipeCurrentAction = 0;
    /**
     * Adapter position of the row being swiped. It is set when a rightward swipe starts and
     * cleared by restoreSwipe or at the end of the dismiss animation. While it is set, no new
     * swipe can begin.
     */
    private int swipeAffectItemIndex = Affected_NoneItemIndex;
    /**
     * Platform touch slop in pixels; movement must exceed it before an axis, pull or swipe is
     * recognised.
     */
    private int slop;
    /**
     * Adapter position under the finger at ACTION_DOWN, or none; it is also cleared when scrolling
     * settles.
     */
    private int downPosition;
    private boolean listViewMoving;
    // 0 disables pull to refresh
    private int pullMode = 1;
    private FrameLayout headLoader;
    private FrameLayout footLoader;
    private FDProgress headPb;
    /**
     * downX/downY are raw screen coordinates of ACTION_DOWN, and dx/dy in ACTION_MOVE are measured
     * from them.
     */
    private FDProgress footPb;
    private float downY;
    private float downX;
    /**
     * Raw Y at the moment a pull is recognised, so pull distance starts from zero there rather
     * than from the down point.
     */
    private float beforePullY;
    private boolean isPullTrigger = false;
    /**
     * Damped pull distance: it is positive for a downward pull and negative for an upward one.
     */
    private float pullDisY = 0;
    private int pullRefreshDirection = PullRefresh_IDLE;
    /**
     * View translated vertically by the pull distance while pulling.
     */
    private LinearLayout board;
    /**
     * The row's at_fd_level1 layer, moved horizontally during a swipe.
     */
    private RelativeLayout revelLayer1;
    private int swipeDirection;
    private int curMoveAxis;
    private boolean paused;
    /**
     * Reference point for checkAxis; it only moves when the movement since it exceeds slop.
     */
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Set once the swipe reaches the trigger band, and cleared again when it falls back into the
     * prepare or tip band.
     */
    private boolean isSwipeActionTrigger;
    private float swipedDis;
    private float swipeActionPrepareDis;
    private float swipeActionShowTipDis;
    private float swipeActionTriggerDis;
    private float pullRefreshPrepareDis;
    private float pullRefreshShowTipDis;
    private float pullRefreshTriggerDis;
    /**
     * Touches whose raw down X is left of this value never start a swipe.
     */
    private float swipeLeftMargin;
    private ListSwipeListener swipeListener;
    private ListPullListener pullListener;
    private FDListView psListView;
    private View touchListItem;

    public FDListTouchListener(FDListView lv) {
        psListView = lv;
        // The slop is read from the list's context, so it scales with screen density.
        ViewConfiguration vc = ViewConfiguration.get(lv.getContext());
        slop = vc.getScaledTouchSlop();
        init();
    }

    /**
     * Loads the default thresholds; the setDisRule setters can override them afterwards.
     */
    private void init() {
        swipedDis = 0;
        isSwipeActionTrigger = false;

        swipeActionPrepareDis = SwipeAction_PrepareDis;
        swipeActionShowTipDis = SwipeAction_ShowTipDis;
        swipeActionTriggerDis = SwipeAction_TriggerDis;

        pullRefreshPrepareDis = PullRefresh_PrepareDis;
        pullRefreshShowTipDis = PullRefresh_ShowPullTipDis;
        pullRefreshTriggerDis = PullRefresh_RefreshTriggerDis;
    }

    /**
     * The values are expected in increasing order; if tipDis is not above prepareDis, the prepare
     * band can never match.
     */
    public void setSwipeDisRule(float prepareDis, float tipDis, float triggerDis) {
        this.swipeActionPrepareDis = prepareDis;
        this.swipeActionShowTipDis = tipDis;
        this.swipeActionTriggerDis = triggerDis;
    }

    public void setPullDisRule(float prepareDis, float tipDis, float triggerDis) {
        this.pullRefreshPrepareDis = prepareDis;
        this.pullRefreshShowTipDis = tipDis;
        this.pullRefreshTriggerDis = triggerDis;
    }

    public void setSwipeLeftMargin(float leftMargin) {
        this.swipeLeftMargin = leftMargin;
    }

    public void setSwipeListener(ListSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setPullListener(ListPullListener listener) {
        this.pullListener = listener;
    }

    public void setHeadLoader(FrameLayout loader) {
        this.headLoader = loader;
    }

    public void setFootLoader(FrameLayout loader) {
        this.footLoader = loader;
    }

    public void setBoard(LinearLayout board) {
        this.board = board;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Multi-touch pointer events carry a pointer index in the upper bits, so they match no
        // case and fall through to return false.
        final int action = motionEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Resets every per-gesture field; swipeAffectItemIndex is not reset here, so a
                // dismiss still animating keeps blocking new swipes.
                curMoveAxis = MoveAxis_IDLE;
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                lastMotionX = downX;
                lastMotionY = downY;
                downPosition = Affected_NoneItemIndex;
                pullRefreshDirection = PullRefresh_IDLE;
                isPullTrigger = false;
                pullDisY = 0;
                beforePullY = downY;
                swipeDirection = Swipe_DirectionIDLE;
                isSwipeActionTrigger = false;
                swipedDis = 0;

                // pointToPosition takes coordinates relative to the view, unlike the raw
                // coordinates kept for distances.
                downPosition = psListView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());

                if (downPosition != Affected_NoneItemIndex) {
                    // getChildAt indexes visible children only, so the first visible position is
                    // subtracted: position 12 with 10 first visible is child 2.
                    touchListItem = psListView.getChildAt(downPosition - psListView.getFirstVisiblePosition());
                    if (touchListItem != null) {
                        // An exception from the lookup or cast is caught, so it doesn't escape
                        // onTouch; revelLayer1 then keeps its earlier value.
                        try {
                            revelLayer1 = (RelativeLayout) touchListItem.findViewById(R.id.at_fd_level1);
                        } catch (Exception e) {
                            // touch item error
                        }

                    }

                    // This happens only when a row was hit; the method still returns false for the
                    // down event.
                    view.onTouchEvent(motionEvent); // 一开始先捕获一下动作
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // A refresh starts only if the trigger band was reached and the final distance is
                // still at or past it. A pull to 160 that is eased back to 100 ends in onCancel
                // and the board animating back. After onStartRefresh the board is not moved back
                // here.
                if (pullRefreshDirection != PullRefresh_IDLE) {

                    boolean ispullStart = false;
                    if (isPullTrigger && (Math.abs(pullDisY) >= pullRefreshTriggerDis)) {
                        if (pullListener != null) {
                            pullListener.onStartRefresh(pullDisY);
                        }

                        ispullStart = true;
                    }

                    if (!ispullStart) {
                        if (pullListener != null) {
                            pullListener.onCancel(pullDisY);
                        }

                        ViewPropertyAnimator.animate(board).translationY(0);
                    }
                }

                if (swipeDirection != Swipe_DirectionIDLE) {

                    // Same rule as the pull: reaching the trigger earlier is not enough if the
                    // finger was eased back under swipeActionTriggerDis before lifting.
                    if (isSwipeActionTrigger) {

                        if (Math.abs(swipedDis) >= swipeActionTriggerDis) {
                            if (swipeListener != null && swipeAffectItemIndex != Affected_NoneItemIndex) {
                                swipeListener.onStartAction(swipedDis, swipeAffectItemIndex);
                            }

                            // Action 0 slides the row off and dismisses it; any other action only
                            // animates the layer back.
                            if (swipeCurrentAction == 0) {
                                if (touchListItem != null && revelLayer1 != null && swipeAffectItemIndex != Affected_NoneItemIndex) {
                                    swipeToEnd(touchListItem, swipeAffectItemIndex);
                                }
                            } else {
                                restoreSwipe(revelLayer1);
                            }
                        } else {
                            if (swipeListener != null) {
                                swipeListener.onCancel(swipedDis);
                            }

                            restoreSwipe(revelLayer1);
                        }
                    } else {
                        restoreSwipe(revelLayer1);
                    }
                }

                // Clears the gesture state so the next ACTION_DOWN starts idle;
                // swipeAffectItemIndex is left to restoreSwipe or the dismiss.
                pullRefreshDirection = PullRefresh_IDLE;
                isPullTrigger = false;
                pullDisY = 0;

                swipeDirection = Swipe_DirectionIDLE;
                isSwipeActionTrigger = false;
                swipedDis = 0;

                psListView.resetDirection();

                break;
            }

            // A cancelled gesture never starts a refresh or an action; any pull and any swipe are
            // always rolled back.
            case MotionEvent.ACTION_CANCEL: {
                if (pullRefreshDirection != PullRefresh_IDLE) {
                    if (pullListener != null) {
                        pullListener.onCancel(pullDisY);
                    }

                    ViewPropertyAnimator.animate(board).translationY(0);
                }

                if (swipeDirection != Swipe_DirectionIDLE) {
                    restoreSwipe(revelLayer1);
                }

                pullRefreshDirection = PullRefresh_IDLE;
                isPullTrigger = false;
                pullDisY = 0;

                swipeDirection = Swipe_DirectionIDLE;
                isSwipeActionTrigger = false;
                swipedDis = 0;

                psListView.resetDirection();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Distances from the down point in raw screen pixels.
                float dx = motionEvent.getRawX() - downX;
                float dy = motionEvent.getRawY() - downY;

                int firstVP = psListView.getFirstVisiblePosition();
                int lastVP = psListView.getLastVisiblePosition();
                // Index of the last adapter position, compared with the last visible position to
                // detect the bottom of the list.
                int itemCount = psListView.getCount() - 1;

                // Once a pull or a rightward swipe is under way, every move goes straight to it
                // and skips axis detection.
                if (pullRefreshDirection != PullRefresh_IDLE) {

                    return pull(motionEvent);

                } else if (swipeDirection == Swipe_DirectionRight) {

                    // 0.6 damping: a 100 px finger move shifts the layer by 60 px.
                    swipedDis = dx * 0.6f;
                    return swipe(swipedDis);

                }

                checkAxis(motionEvent.getRawX(), motionEvent.getRawY());
                // A pull only starts on a vertical move while no pull is active and pullMode is
                // non-zero.
                if (pullMode != 0 && curMoveAxis == MoveAxis_Y && pullRefreshDirection == PullRefresh_IDLE) {

                    // Pull-down needs the first item visible, a downward move beyond slop, and the
                    // first child's top not scrolled above the list. beforePullY is then reset so
                    // the pull starts at zero.
                    if (firstVP == 0 && (motionEvent.getRawY() - downY) > 0 && Math.abs(motionEvent.getRawY() - downY) > slop) {
                        View firstChild = psListView.getChildAt(0);

                        if (firstChild != null && firstChild.getTop() >= 0) {
                            pullRefreshDirection = PullRefresh_DirectionDown;
                            beforePullY = motionEvent.getRawY();
                            return pull(motionEvent);
                        }
                    }


                    if (lastVP == itemCount && (motionEvent.getRawY() - downY) < 0 && Math.abs(motionEvent.getRawY() - downY) > slop) {
                        // lastVP - firstVP is the child index of the last visible row; pull-up
                        // also needs its bottom within the list's height.
                        View lastChild = psListView.getChildAt(lastVP - firstVP + 1 - 1);

                        if (lastChild != null && lastChild.getBottom() <= psListView.getHeight()) {
                            pullRefreshDirection = PullRefresh_DirectionUp;
                            beforePullY = motionEvent.getRawY();
                            return pull(motionEvent);
                        }
                    }


                }

                // A swipe can only start on a horizontal move, with swiping enabled and no other
                // row affected.
                if (swipeMode != 0 && curMoveAxis == MoveAxis_X && swipeAffectItemIndex == Affected_NoneItemIndex) {

                    if (downPosition != Affected_NoneItemIndex && downX >= swipeLeftMargin && Math.abs(dx) > slop) {

                        swipedDis = dx * 0.6f;
                        // A leftward result sets Left but starts nothing, so the next move is
                        // checked afresh.
                        swipeDirection = swipedDis >= 0 ? Swipe_DirectionRight : Swipe_DirectionLeft;

                        if (swipeDirection == Swipe_DirectionRight) {
                            swipeAffectItemIndex = downPosition;

                            // Parents are stopped from intercepting, and the list gets a synthetic
                            // cancel so it drops its own press and scroll handling for this
                            // gesture.
                            psListView.requestDisallowInterceptTouchEvent(true);
                            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                            psListView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();

                            // The swipe background is sized to the row's current height and shown
                            // behind the moving layer.
                            RelativeLayout swipeBg = (RelativeLayout) touchListItem.findViewById(R.id.at_fd_swipebg);
                            RelativeLayout.LayoutParams swBgLP = (RelativeLayout.LayoutParams) swipeBg.getLayoutParams();
                            swBgLP.height = touchListItem.getHeight();
                            swipeBg.requestLayout();
                            swipeBg.setVisibility(View.VISIBLE);

                            return swipe(swipedDis);
                        }
                    }
                }
                break;
            }
        } // switch end

        // Events not claimed above are left for the list's own handling.
        return false;
    }

    /**
     * Returns true while a pull is active, which consumes the move. With the default thresholds, a
     * damped 40 is prepare, 100 shows the tip, and 150 or more triggers and sets isPullTrigger.
     * Exactly 0 matches no band because the prepare check is strict.
     */
    private boolean pull(MotionEvent ev) {
        boolean result = false;

        // pull down
        if (pullRefreshDirection == PullRefresh_DirectionDown) {
            result = true;

            pullDisY = (ev.getRawY() - beforePullY) * 0.6f;
            // Clamped so moving back above the start point leaves the header at zero height
            // instead of going negative.
            pullDisY = Math.max(pullDisY, 0);

            pullHeader((int) pullDisY);
            if (pullDisY > pullRefreshPrepareDis && pullDisY < pullRefreshShowTipDis) {
                if (pullListener != null) {
                    pullListener.onPrepare(pullDisY);
                }
            } else if (pullDisY >= pullRefreshShowTipDis && pullDisY < pullRefreshTriggerDis) {
                if (pullListener != null) {
                    pullListener.onShowPullTip(pullDisY);
                }
            } else if (pullDisY >= pullRefreshTriggerDis) {
                if (pullListener != null) {
                    pullListener.onRefreshTrigger(pullDisY);
                }

                isPullTrigger = true;
            }

            ViewHelper.setTranslationY(board, pullDisY);

            // The list is cancelled again on every pull move so it never scrolls under the pull.
            psListView.requestDisallowInterceptTouchEvent(true);
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            psListView.onTouchEvent(cancelEvent);
            cancelEvent.recycle();

            // pull up
        } else if (pullRefreshDirection == PullRefresh_DirectionUp) {
            result = true;

            // Upward pulls give negative distances, so the bands compare absolute values while
            // listeners get the signed value.
            pullDisY = (ev.getRawY() - beforePullY) * 0.6f;
            // Clamped at 0 so reversing past the start gives no downward offset.
            pullDisY = Math.min(pullDisY, 0);

            pullFooter((int) pullDisY);
            if (Math.abs(pullDisY) > pullRefreshPrepareDis && Math.abs(pullDisY) < pullRefreshShowTipDis) {
                if (pullListener != null) {
                    pullListener.onPrepare(pullDisY);
                }
            } else if (Math.abs(pullDisY) >= pullRefreshShowTipDis && Math.abs(pullDisY) < pullRefreshTriggerDis) {
                if (pullListener != null) {
                    pullListener.onShowPullTip(pullDisY);
                }
            } else if (Math.abs(pullDisY) >= pullRefreshTriggerDis) {
                if (pullListener != null) {
                    pullListener.onRefreshTrigger(pullDisY);
                }

                isPullTrigger = true;
            }

            ViewHelper.setTranslationY(board, pullDisY);

            psListView.requestDisallowInterceptTouchEvent(true);
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            psListView.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }

        return result;
    }

    /**
     * Sets the header's height to the pull distance and scales spin speed from 1 to 9: int(8 ×
     * min(d, trigger) / trigger) + 1, so d = 75 with trigger 150 gives 5, and d ≥ 150 gives 9.
     */
    private void pullHeader(int pullDis) {
        if (headLoader != null) {
            RelativeLayout.LayoutParams headerLP = (RelativeLayout.LayoutParams) headLoader.getLayoutParams();
            headerLP.height = pullDis;
            headLoader.requestLayout();

            // The progress view is looked up once and cached for later pulls.
            if (headPb == null) {
                headPb = (FDProgress) headLoader.findViewById(R.id.fdcore_head_loader_progress);
            }

            headPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis), pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);
            headPb.spin();
        }
    }

    private void pullFooter(int pullDis) {
        if (footLoader != null) {
            RelativeLayout.LayoutParams footerLP = (RelativeLayout.LayoutParams) footLoader.getLayoutParams();
            // The distance is negative for an upward pull, so its magnitude becomes the footer's
            // height.
            footerLP.height = Math.abs(pullDis);
            footLoader.requestLayout();

            if (footPb == null) {
                footPb = (FDProgress) footLoader.findViewById(R.id.fdcore_foot_loader_progress);
            }

            footPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis), pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);
            footPb.spin();
        }
    }

    /**
     * Builds a scroll listener that tracks list scrolling. A touch scroll marks the list as moving
     * and disables. Once scrolling stops, it clears the moving flag and the down position, resets
     * the list's direction and re-enables after 500 ms. A fling re-enables at once without
     * touching the moving flag.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            private boolean isFirstItem = false;
            private boolean isLastItem = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listViewMoving = true;
                    setEnabled(false);
                }
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    listViewMoving = false;
                    downPosition = Affected_NoneItemIndex;
                    psListView.resetDirection();
                    // Handler() posts to the looper of the calling thread, which here is the
                    // thread delivering scroll callbacks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(true);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Moves the row's layer by disX and reports its band. It returns true only for a rightward
     * drag with a touched row and layer present. Damped 30 is prepare, 120 shows the tip and 200
     * triggers, with the defaults. Below the prepare distance only the layer moves, and no
     * callback is made.
     */
    public boolean swipe(float disX) {

        if (downPosition == Affected_NoneItemIndex) {
            return false;
        }

        if (touchListItem == null) {
            return false;
        }

        View revel = revelLayer1;
        if (revel == null) {
            return false;
        }

        // The direction is recomputed on every call, so dragging back past the start point turns
        // the swipe leftward and makes the call return false.
        swipeDirection = disX >= 0 ? Swipe_DirectionRight : Swipe_DirectionLeft;

        if (swipeDirection == Swipe_DirectionRight) {

            ImageView ivcheck = (ImageView) touchListItem.findViewById(R.id.at_fd_swipe_iv_check);
            ivcheck.setVisibility(View.VISIBLE);

            ViewHelper.setTranslationX(revel, disX);

            if (Math.abs(disX) >= swipeActionPrepareDis && Math.abs(disX) < swipeActionShowTipDis) {

                RelativeLayout swipeBg = (RelativeLayout) touchListItem.findViewById(R.id.at_fd_swipebg);
                if (swipeBg != null) {
                    swipeBg.setBackgroundResource(R.color.ez_bg_swipe_untrigger_dark);
                }

                if (swipeListener != null) {
                    swipeListener.onPrepare(disX);
                }

                isSwipeActionTrigger = false;

            } else if (Math.abs(disX) >= swipeActionShowTipDis && Math.abs(disX) < swipeActionTriggerDis) {

                RelativeLayout swipeBg = (RelativeLayout) touchListItem.findViewById(R.id.at_fd_swipebg);
                if (swipeBg != null) {
                    swipeBg.setBackgroundResource(R.color.ez_bg_swipe_untrigger_dark);
                }

                if (swipeListener != null) {
                    swipeListener.onShowSwipeTip(disX);
                }

                isSwipeActionTrigger = false;

            } else if (Math.abs(disX) >= swipeActionTriggerDis) {

                // Only the trigger band switches the background to the positive colour; the lower
                // bands use the untriggered one.
                RelativeLayout swipeBg = (RelativeLayout) touchListItem.findViewById(R.id.at_fd_swipebg);
                if (swipeBg != null) {
                    swipeBg.setBackgroundResource(R.color.ez_bg_swipe_trigger_positive);
                }

                if (swipeListener != null) {
                    swipeListener.onSwipeTrigger(disX);
                }

                isSwipeActionTrigger = true;

            }

            return true;
        }

        return false;
    }

    /**
     * Clears the affected index first so a new swipe can start, then animates the layer back to
     * its rest position.
     */
    public void restoreSwipe(View revel) {

        swipeAffectItemIndex = Affected_NoneItemIndex;

        if (revel != null) {
            ViewPropertyAnimator.animate(revel).translationX(0);
        }
    }

    /**
     * Slides the row's layer out by its own width while fading it. When that ends, the listener is
     * removed so later animations of the same view don't fire it. The row is dismissed only if a
     * swipe index is still set at that moment.
     */
    public void swipeToEnd(View mDownView, int mDownPosition) {
        final View downView = mDownView;
        final View revel = downView.findViewById(R.id.at_fd_level1);

        ViewPropertyAnimator.animate(revel).translationX(revel.getWidth()).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewPropertyAnimator.animate(revel).setListener(null);
                        if (swipeAffectItemIndex != Affected_NoneItemIndex) {
                            performDismiss(downView, swipeAffectItemIndex);
                        }
                    }
                });
    }

    /**
     * Hides the layer and shrinks the row from its current height to 0 over 200 ms. Then it
     * reports onDismiss with the affected index, clears that index and restores wrap_content
     * height, visibility, alpha and translation, returning the row view to its normal state.
     */
    public void performDismiss(View mDownView, final int mDownPosition) {

        final View aniView = mDownView;

        if (aniView != null) {
            View level1 = aniView.findViewById(R.id.at_fd_level1);
            level1.setVisibility(View.GONE);
        }

        // The row's LayoutParams object is captured once and written back on each frame.
        if (aniView != null && mDownPosition != Affected_NoneItemIndex) {

            final ViewGroup.LayoutParams lp = aniView.getLayoutParams();
            int originalHeight = aniView.getHeight();

            ValueAnimator animatorP = ValueAnimator.ofInt(originalHeight, 0);
            animatorP.setDuration(200);

            animatorP.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (swipeListener != null) {
                        swipeListener.onDismiss(swipeAffectItemIndex);
                    }

                    swipeAffectItemIndex = Affected_NoneItemIndex;

                    ViewGroup.LayoutParams lp = aniView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    aniView.setLayoutParams(lp);

                    View revel = aniView.findViewById(R.id.at_fd_level1);
                    revel.setVisibility(View.VISIBLE);

                    ViewHelper.setAlpha(revel, 1);
                    ViewHelper.setTranslationX(revel, 0);
                }
            });

            animatorP.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame applies the animated height, taking the row from its original
                    // height down to 0.
                    lp.height = (Integer) valueAnimator.getAnimatedValue();
                    aniView.setLayoutParams(lp);
                }
            });

            animatorP.start();

        }
    }

    /**
     * True from the start of a touch scroll until scrolling settles.
     */
    public boolean isListViewMoving() {
        return listViewMoving;
    }

    protected boolean isSwipeEnabled() {
        return swipeMode != 0;
    }

    public void setSwipeMode(int mode) {
        swipeMode = mode;
    }

    /**
     * Records the enabled state as the paused flag.
     */
    public void setEnabled(final boolean enabled) {
        paused = !enabled;
    }

    /**
     * Compares the move with the last reference point, not the down point. If both axes exceed
     * slop, Y wins because it is checked second. With slop 8, a move of (10, 3) gives X and (12,
     * 15) gives Y; a move within slop keeps the previous axis.
     */
    private void checkAxis(final float x, final float y) {
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);

        boolean moveX = xDiff > slop;
        boolean moveY = yDiff > slop;

        if (moveX) {
            curMoveAxis = MoveAxis_X;

            lastMotionX = x;
            lastMotionY = y;
        }

        if (moveY) {
            curMoveAxis = MoveAxis_Y;

            lastMotionX = x;
            lastMotionY = y;
        }
    }

}
