/*
 * Turns touch events on a TimeLineListView into three gestures: normal list scrolling,
 * pull-to-refresh at either end of the list, and a horizontal swipe of one row. ACTION_DOWN
 * records the start point and the row under the finger. ACTION_MOVE locks an axis through
 * checkAxis, then starts or continues a pull (pull, pullHeader, pullFooter) or a swipe (swipe),
 * and sends the list a canceled copy of the event so it stops its own handling. ACTION_UP and
 * ACTION_CANCEL decide which listener callback fires, animate views back and reset the per-gesture
 * fields. The scroll listener from makeScrollListener pauses touch handling while the user drags
 * the list.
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

import cn.fenvefen.xsqlite.util.Access;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.listener.ListPullListener;
import net.renretix.fdtodolist.listener.ListSwipeListener;
import net.renretix.progresswheel.FDProgress;

public class TimeLineTouchListener implements View.OnTouchListener {
	/**
	 * MoveAxis values record which axis the gesture is locked to; IDLE means no move has passed
	 * the touch slop since ACTION_DOWN.
	 */
	public static final int MoveAxis_IDLE = 0;
	// MoveAxis
	public static final int MoveAxis_X = 1;
	// MoveAxis
	public static final int MoveAxis_Y = 2;

	// affectedView
	public static final int Affected_NoneItemIndex = -1;

	// swipe
	public static final int Swipe_DirectionRight = -1;
	// swipe
	public static final int Swipe_DirectionLeft = 1;
	// swipe
	public static final int Swipe_DirectionIDLE = 0;
	// pull
	public static final int PullRefresh_DirectionUp = -1;
	// pull
	public static final int PullRefresh_DirectionDown = 1;
	// pull

	public static final int PullRefresh_IDLE = 0;
	// 下拉
	public static final float PullRefresh_PrepareDis = 0f;
	// 滑动刷新指示器
	public static final float PullRefresh_ShowPullTipDis = 50f;
	// 下拉结束，触发刷新动作
	public static final float PullRefresh_RefreshTriggerDis = 150f;
	// 滑动距离等于该值时，显示隐藏tip
	public static final float SwipeAction_PrepareDis = 20f;
	// 滑动距离等于该值时，显示滑动tip
	public static final float SwipeAction_ShowTipDis = 50f;
	// 滑动距离等于该值时，触发滑动动作
	public static final float SwipeAction_TriggerDis = 200f;
	// 列表滑动标志位
	private boolean listViewMoving;
	/**
	 * Moved forward by checkAxis each time motion passes the slop, so axis changes are measured
	 * from the last locked point.
	 */
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Raw screen coordinates of ACTION_DOWN; every deltaX and deltaY in ACTION_MOVE is measured
	 * from here, not from the previous event.
	 */
	private float downX;
	private float downY;
	/**
	 * Set through setEnabled; while true, onTouch returns false for every event.
	 */
	private boolean paused;
	/**
	 * A swipeMode of 0 turns off all touch handling through isSwipeEnabled; a pullMode of 0
	 * (setPullMode) turns off only pulls.
	 */
	private int swipeMode = 2;
	/**
	 * After a triggered swipe, 0 slides the row out and dismisses it; any other value, including
	 * this default of 1, springs the row back.
	 */
	private int swipeCurrentAction = 1;
	/**
	 * A swipe can start only when the down X is greater than this, so touches near the left edge
	 * never swipe; stays 0 until setDis runs.
	 */
	private float swipeLeftMargin = 0f;
	private int curMoveAxis;
	private float swipeActionPrepareDis = 0f;
	private float swipeActionShowTipDis = 0f;
	private float swipeActionTriggerDis = 0f;
	/**
	 * Adapter position of the row being swiped; while it is set no new swipe can start, and
	 * restoreSwipe clears it.
	 */
	private int swipeAffectItemIndex = Affected_NoneItemIndex;
	/**
	 * Non-IDLE means a swipe is running, and every later ACTION_MOVE goes straight to swipe.
	 */
	private int swipeDirection;
	private int pullMode = 1;
	private boolean isSwipeActionTrigger;

	/**
	 * Horizontal drag damped by 0.6, so a 100 px finger move shifts the row 60 px.
	 */
	private float swipedDis;

	/**
	 * Set once pullDisY reaches the trigger distance and not cleared if the finger moves back;
	 * ACTION_UP also checks the final distance.
	 */
	private boolean isPullTrigger = false;
	private float pullDisY = 0f;
	private float pullRefreshPrepareDis = 0f;
	private float pullRefreshShowTipDis = 0f;
	private float pullRefreshTriggerDis = 0f;
	/**
	 * Down means a pull from the top, Up a pull from the bottom; non-IDLE sends every later move
	 * to pull.
	 */
	private int pullRefreshDirection = 0;
	/**
	 * Raw Y when the pull began, so the pull distance leaves out the slop travel made before the
	 * pull was recognised.
	 */
	private float beforePullY;
	/**
	 * The pull callbacks in pull fire only while the matching value is zero.
	 */
	private int headerCoreOrgHeight;
	private int footerCoreOrgHeight;

	/**
	 * Adapter position under ACTION_DOWN, or INVALID_POSITION; the scroll listener also resets it
	 * when scrolling stops.
	 */
	private int downPosition;
	/**
	 * touchListItem and revelLayer1 (the sliding level1 layer) are replaced only when a later
	 * ACTION_DOWN lands on a row.
	 */
	private View touchListItem;
	private RelativeLayout revelLayer1;
	
	private ListSwipeListener swipeListener;
	private ListPullListener pullListener;

	private TimeLineListView psListView;

	private FrameLayout headLoader;
	private FrameLayout footLoader;

	private FDProgress headPb;
	private FDProgress footPb;

	/**
	 * System touch slop in pixels; motion within it counts as a tap, not a drag.
	 */
	private int slop;
	
	private FirstItemTimeChangedListener firstItemTimeChangeListener = null;
	/**
	 * One map reused for every first-item report: it is cleared and refilled each time, so a
	 * receiver that keeps it sees it change.
	 */
	private Map<String, String> itemInfo = new HashMap<String, String>();

	/**
	 * Reads the touch slop from the list's context and loads the constant thresholds; setDis can
	 * replace them later.
	 */
	public TimeLineTouchListener(TimeLineListView lv) {
		psListView = lv;
		final ViewConfiguration vc = ViewConfiguration.get(lv.getContext());
		slop = vc.getScaledTouchSlop();

		init();
	}

	private void init() {
		swipedDis = 0f;
		isSwipeActionTrigger = false;

		swipeActionPrepareDis = SwipeAction_PrepareDis;
		swipeActionShowTipDis = SwipeAction_ShowTipDis;
		swipeActionTriggerDis = SwipeAction_TriggerDis;

		pullRefreshPrepareDis = PullRefresh_PrepareDis;
		pullRefreshShowTipDis = PullRefresh_ShowPullTipDis;
		pullRefreshTriggerDis = PullRefresh_RefreshTriggerDis;
	}

	/**
	 * Replaces the constant thresholds with dimension resources in whole pixels, so distances
	 * scale with screen density; it must run before gestures to take effect.
	 */
	public void setDis(Context context) {
		swipeLeftMargin = context.getResources().getDimensionPixelSize(
				R.dimen.ez_swipe_left_margin);

		swipeActionPrepareDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_swipe_prepare_dis);
		swipeActionShowTipDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_swipe_showtip_dis);
		swipeActionTriggerDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_swipe_trigger_dis);
		pullRefreshPrepareDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_pull_prepare_dis);
		pullRefreshShowTipDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_pull_showtip_dis);
		pullRefreshTriggerDis = context.getResources().getDimensionPixelSize(
				R.dimen.ez_timeline_pull_trigger_dis);
	}

	public void setPullMode(int pullMode) {
		this.pullMode = pullMode;
	}

	public void setFirstTimeChangeListener(FirstItemTimeChangedListener l) {
		firstItemTimeChangeListener = l;
	}
	
	public void setSwipeListener(ListSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public void setPullListener(ListPullListener pullListener) {
		this.pullListener = pullListener;
	}

	public void setHeadLoader(FrameLayout headLoader) {
		this.headLoader = headLoader;
	}

	public void setFootLoader(FrameLayout footLoader) {
		this.footLoader = footLoader;
	}

	/**
	 * Does nothing when no head loader is set or it has no tip view.
	 */
	public void setHeadLoadingTip(String tip) {
		if (headLoader != null) {
			TextView tvTip = (TextView) headLoader
					.findViewById(R.id.timeline_header_loading_tip);
			if (tvTip != null) {
				tvTip.setText(tip);
			}
		}
	}

	public void setFootLoadingTip(String tip) {
		if (footLoader != null) {
			TextView tvTip = (TextView) footLoader
					.findViewById(R.id.timeline_foot_loading_tip);
			if (tvTip != null) {
				tvTip.setText(tip);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves the event to the list's normal handling.
		if (!isSwipeEnabled()) {
			return false;
		}

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			curMoveAxis = MoveAxis_IDLE;
			downX = motionEvent.getRawX();
			downY = motionEvent.getRawY();
			lastMotionX = downX;
			lastMotionY = downY;
			downPosition = AbsListView.INVALID_POSITION;
			pullRefreshDirection = PullRefresh_IDLE;
			isPullTrigger = false;
			pullDisY = 0;
			beforePullY = downY;
			swipeDirection = Swipe_DirectionIDLE;
			isSwipeActionTrigger = false;
			swipedDis = 0;

			// pointToPosition takes view-local coordinates, while gesture distances use raw screen
			// ones. getChildAt takes the index among visible children: position 12 with first
			// visible 10 gives child 2.
			downPosition = psListView.pointToPosition((int) motionEvent.getX(),
					(int) motionEvent.getY());
			if (downPosition != AbsListView.INVALID_POSITION) {
				touchListItem = psListView.getChildAt(downPosition
						- psListView.getFirstVisiblePosition());
				if (touchListItem != null) {
					try {
						revelLayer1 = (RelativeLayout) touchListItem
								.findViewById(R.id.level1);
					} catch (Exception e) {
					}
				}

				view.onTouchEvent(motionEvent); // 此行代码使onTouch能接受后续事件
			}

			// The down event is still left to the list, so taps and scrolling start normally.
			return false;
		}
		case MotionEvent.ACTION_UP: {
			// A refresh starts only if the trigger was reached during the gesture and the final
			// distance is still at least the trigger; otherwise onCancel fires. Either way the
			// list animates back to translationY 0.
			if (pullRefreshDirection != PullRefresh_IDLE) {
				boolean ispullStart = false;
				if (isPullTrigger) {
					if (Math.abs(pullDisY) >= pullRefreshTriggerDis) {
						if (pullListener != null) {
							pullListener.onStartRefresh(pullDisY);
						}
						ispullStart = true;
					}
				}
				if (!ispullStart) {
					if (pullListener != null) {
						pullListener.onCancel(pullDisY);
					}
				}
				ViewPropertyAnimator.animate(psListView).translationY(0);
			}

			// Trigger reached and final distance at trigger or more: onStartAction, then dismiss
			// or spring back. Below the trigger at release: onCancel and spring back. Never
			// triggered: spring back with no callback.
			if (swipeDirection != Swipe_DirectionIDLE) {
				if (isSwipeActionTrigger) {
					if (Math.abs(swipedDis) >= swipeActionTriggerDis) {
						if (swipeListener != null
								&& swipeAffectItemIndex != Affected_NoneItemIndex) {
							swipeListener
									.onStartAction(swipedDis, swipeAffectItemIndex);
						}
						if (swipeCurrentAction == 0) {
							if (touchListItem != null && revelLayer1 != null) {
								// Slides the layer right by its own width while fading it out, and
								// removes the row only when that animation ends.
								final ViewPropertyAnimator _p1 = ViewPropertyAnimator
										.animate(revelLayer1).translationX(
												revelLayer1.getWidth())
										.alpha(0);
								_p1.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										if (swipeAffectItemIndex != Affected_NoneItemIndex) {
											performDismiss(touchListItem,
													swipeAffectItemIndex);
										}
									}
								});
							}
						} else {
							restoreSwipe();
						}
					} else {
						if (swipeListener != null) {
							swipeListener.onCancel(swipedDis);
						}
						restoreSwipe();
					}
				} else {
					restoreSwipe();
				}
			}

			// Resets the per-gesture fields so the next ACTION_DOWN starts clean.
			pullRefreshDirection = PullRefresh_IDLE;
			isPullTrigger = false;
			pullDisY = 0;
			swipeDirection = Swipe_DirectionIDLE;
			isSwipeActionTrigger = false;
			swipedDis = 0;

			psListView.resetTouchState();

			break;
		}
		// A canceled gesture never refreshes or acts; any pull or swipe is undone with onCancel.
		case MotionEvent.ACTION_CANCEL: {
			if (pullRefreshDirection != PullRefresh_IDLE) {
				if (pullListener != null) {
					pullListener.onCancel(pullDisY);
				}
				ViewPropertyAnimator.animate(psListView).translationY(0);
			}
			if (swipeDirection != Swipe_DirectionIDLE) {
				if (swipeListener != null) {
					swipeListener.onCancel(swipedDis);
				}
				restoreSwipe();
			}
			pullRefreshDirection = PullRefresh_IDLE;
			isPullTrigger = false;
			pullDisY = 0;
			swipeDirection = Swipe_DirectionIDLE;
			isSwipeActionTrigger = false;
			swipedDis = 0;

			psListView.resetTouchState();

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float deltaX = motionEvent.getRawX() - downX;
			float deltaY = motionEvent.getRawY() - downY;
			int firstVP = psListView.getFirstVisiblePosition();
			int lastVP = psListView.getLastVisiblePosition();
			// The last adapter index, compared with the last visible position to detect the bottom
			// edge.
			int itemCount = psListView.getCount() - 1;

			// Once a pull or swipe has begun, the axis is no longer checked and every move goes to
			// that gesture.
			if (pullRefreshDirection != PullRefresh_IDLE) {
				return pull(motionEvent); // 表示下拉刷新
			} else if (swipeDirection != Swipe_DirectionIDLE) {
				swipedDis = deltaX * 0.6f;
				return swipe(swipedDis);
			}

			// The axis can still change here because no pull or swipe has begun yet.
			checkAxis(motionEvent.getRawX(), motionEvent.getRawY());

			if (pullMode != 0
					&& curMoveAxis == MoveAxis_Y
					&& pullRefreshDirection == PullRefresh_IDLE) {
				// A top pull needs position 0 visible, a downward move larger than the slop, and
				// the first child's top not above the list's top, meaning the list is scrolled
				// fully up.
				if (firstVP == 0 // 取第一个可见
						&& (motionEvent.getRawY() - downY) > 0
						&& Math.abs(motionEvent.getRawY() - downY) > slop) {
					View tView0 = psListView.getChildAt(0);
					if (tView0 != null && tView0.getTop() >= 0) { // 判断第一个可见项top是否为0
						pullRefreshDirection = PullRefresh_DirectionDown;
						// 如果是下拉的话要考虑到pull刷新高度为相对位置的累加。因此必须要用一个before标志位来算两次之间的pull差。
						beforePullY = motionEvent.getRawY();
						return pull(motionEvent);
					}
				}
				// A bottom pull needs the last item visible with its bottom inside the list. The
				// child index is lastVP minus firstVP: positions 15 to 19 visible gives child 4.
				if (lastVP == itemCount // 取最后一个可见
						&& (motionEvent.getRawY() - downY) < 0
						&& Math.abs(motionEvent.getRawY() - downY) > slop) {
					View lastItemV = psListView.getChildAt(lastVP - firstVP + 1
							- 1); // 取对应下标view
					if (lastItemV != null
							&& lastItemV.getBottom() <= psListView.getHeight()) {
						pullRefreshDirection = PullRefresh_DirectionUp;
						beforePullY = motionEvent.getRawY();
						return pull(motionEvent);
					}
				}
			}

			// A swipe needs the layer's tag to be a map with "uid". A missing or malformed
			// check_status stays 0 and a bad role stays the base member role. Status 1 allows only
			// leftward drags and status 0 only rightward ones.
			if (revelLayer1 != null) {
				// do swipe
				Map<String, String> tags = null;
				try {
					tags = (Map<String, String>) revelLayer1.getTag();
				} catch (Exception e) {
				}
				if (tags != null && tags.containsKey("uid")) {
					int status = 0, role = Access.ROLE_BASE_MEMBER;
					try {
						status = Integer.parseInt(tags.get("check_status"));
					} catch (Exception e) {
					}
					try {
						role = Integer.parseInt(tags.get("role"));
						role = Access.getBaseRole(role);
					} catch (Exception e) {
					}
					// 非管理员角色无法滑动
					if (swipeMode != 0
							&& curMoveAxis == MoveAxis_X
							&& swipeAffectItemIndex == Affected_NoneItemIndex
							&& downPosition != AbsListView.INVALID_POSITION
							&& this.downX > this.swipeLeftMargin
							&& (role == Access.ROLE_BASE_ADMIN || role == Access.ROLE_BASE_PARTICIPANT)
							&& (status == 1 && deltaX < 0 || status == 0
									&& deltaX > 0)
							&& Math.abs(deltaX) > slop) { // 首个滑动item
						// Records the row, takes the direction from the sign of the damped
						// distance, blocks parent interception and cancels the list's own touch
						// handling before drawing the first swipe frame.
						swipeAffectItemIndex = downPosition;
						swipedDis = deltaX * 0.6f;
						swipeDirection = swipedDis >= 0 ? Swipe_DirectionRight
								: Swipe_DirectionLeft;
						psListView.requestDisallowInterceptTouchEvent(true);
						final MotionEvent tempMoveEvent = MotionEvent
								.obtain(motionEvent);
						// The cancel action carries the pointer index bits of the original event;
						// the obtained copy is recycled once the list has used it.
						tempMoveEvent
								.setAction(MotionEvent.ACTION_CANCEL
										| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						psListView.onTouchEvent(tempMoveEvent);
						tempMoveEvent.recycle();
						return swipe(swipedDis);
					}
				}
			}
			break;
		}
		}

		return false;
	}

	/**
	 * Distance from beforePullY is damped by 0.6 and clamped to one sign: never negative for Down,
	 * never positive for Up. A finger 200 px below beforePullY gives 120, which is in the show-tip
	 * band with the default thresholds of 0, 50 and 150. Returns false when no pull is active.
	 */
	private boolean pull(MotionEvent motionEvent) {
		if (pullRefreshDirection == PullRefresh_DirectionDown) {
			pullDisY = Math.max((motionEvent.getRawY() - beforePullY) * 0.6f,
					PullRefresh_IDLE);
			pullHeader((int) pullDisY);
			// Bands: above prepare and below showTip fires onPrepare, from showTip up to the
			// trigger fires onShowPullTip, and at trigger or more fires onRefreshTrigger. These
			// fire on every move event, not once.
			if (headerCoreOrgHeight == 0) {
				if (pullDisY > pullRefreshPrepareDis
						&& pullDisY < pullRefreshShowTipDis) {
					if (pullListener != null) {
						pullListener.onPrepare(pullDisY);
					}
				} else if (pullDisY >= pullRefreshShowTipDis
						&& pullDisY < pullRefreshTriggerDis) {
					if (pullListener != null) {
						pullListener.onShowPullTip(pullDisY);
					}
				} else if (pullDisY >= pullRefreshTriggerDis) {
					if (pullListener != null) {
						pullListener.onRefreshTrigger(pullDisY);
					}
					isPullTrigger = true;
				}
			}
			// Shifts the whole list by the pull distance; ACTION_UP or ACTION_CANCEL animates it
			// back to 0.
			ViewHelper.setTranslationY(psListView, pullDisY);

			// Blocks parent interception and feeds the list a cancel copy, so it does not scroll
			// while the pull moves it.
			psListView.requestDisallowInterceptTouchEvent(true);
			final MotionEvent tempMotionEvent = MotionEvent
					.obtain(motionEvent);
			tempMotionEvent
					.setAction(MotionEvent.ACTION_CANCEL
							| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			psListView.onTouchEvent(tempMotionEvent);
			tempMotionEvent.recycle();
		} else if (pullRefreshDirection == PullRefresh_DirectionUp) {
			// Up-pull distances are zero or negative, so the bands below compare absolute values.
			pullDisY = Math.min((motionEvent.getRawY() - beforePullY) * 0.6f,
					PullRefresh_IDLE);
			pullFooter((int) pullDisY);
			if (footerCoreOrgHeight == 0) {
				if (Math.abs(pullDisY) > pullRefreshPrepareDis
						&& Math.abs(pullDisY) < pullRefreshShowTipDis) {
					if (pullListener != null) {
						pullListener.onPrepare(pullDisY);
					}
				} else if (Math.abs(pullDisY) >= pullRefreshShowTipDis
						&& Math.abs(pullDisY) < pullRefreshTriggerDis) {
					if (pullListener != null) {
						pullListener.onShowPullTip(pullDisY);
					}
				} else if (Math.abs(pullDisY) >= pullRefreshTriggerDis) {
					if (pullListener != null) {
						pullListener.onRefreshTrigger(pullDisY);
					}
					isPullTrigger = true;
				}
			}
			ViewHelper.setTranslationY(psListView, pullDisY);
			
			psListView.requestDisallowInterceptTouchEvent(true);
			final MotionEvent tempMotionEvent = MotionEvent
					.obtain(motionEvent);
			tempMotionEvent
					.setAction(MotionEvent.ACTION_CANCEL
							| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			psListView.onTouchEvent(tempMotionEvent);
			tempMotionEvent.recycle();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Sets the header loader's height to the pull distance and spins its progress view at speed 1
	 * to 9. For example, 75 px of a 150 px trigger gives 8*0.5+1 = 5, and the trigger or beyond
	 * gives 9. The progress view is looked up once and cached.
	 */
	private void pullHeader(int pullDis) {
		if (headLoader != null) {
			RelativeLayout.LayoutParams headerLP = (RelativeLayout.LayoutParams) headLoader
					.getLayoutParams();
			headerLP.height = pullDis;
			headLoader.requestLayout();

			if (headPb == null) {
				headPb = (FDProgress) headLoader
						.findViewById(R.id.timeline_header_loading_progress);
			}

			headPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis),
					pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);

			headPb.spin();
		}
	}

	/**
	 * Same as pullHeader for the footer; the height uses the absolute value because up-pull
	 * distances are negative.
	 */
	private void pullFooter(int pullDis) {
		if (footLoader != null) {
			RelativeLayout.LayoutParams footerLP = (RelativeLayout.LayoutParams) footLoader
					.getLayoutParams();
			footerLP.height = Math.abs(pullDis);
			footLoader.requestLayout();

			if (footPb == null) {
				footPb = (FDProgress) footLoader
						.findViewById(R.id.timeline_foot_loading_progress);
			}

			footPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis),
					pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);

			footPb.spin();
		}
	}

	/**
	 * Gestures pause during a list drag only if the list uses the returned listener.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			private boolean isFirstItem = false;
			private boolean isLastItem = false;

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Handling pauses while the finger drags the list and turns back on at once during
				// a fling. When scrolling goes idle, downPosition is reset and handling is enabled
				// again after 500 ms through a Handler on the current thread's looper.
				setEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);

				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					listViewMoving = true;
					setEnabled(false);
				}
				if (scrollState != SCROLL_STATE_TOUCH_SCROLL
						&& scrollState != SCROLL_STATE_FLING) {
					listViewMoving = false;
					downPosition = AbsListView.INVALID_POSITION;
					psListView.resetTouchState();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setEnabled(true);
						}
					}, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reports data from the first visible row's level1 tag: a date row's day_time, or
				// a schedule row's id and start time. Any exception, such as no child on an empty
				// list, is swallowed, and no report is made.
				FirstItemTimeChangedListener titcl = firstItemTimeChangeListener;

				try {
					if (titcl != null) {
						View ll = view.getChildAt(0);
						View rlTag = ll.findViewById(R.id.level1);
						if (rlTag != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> rlInfo = (Map<String, String>) rlTag
									.getTag();
							if (rlInfo != null) {
								if (rlInfo.containsKey("day_time")) {// 表明是日期信息
									itemInfo.clear();
									itemInfo.put("is_date", "1");
									itemInfo.put("day_time", rlInfo.get("day_time"));
									firstItemTimeChangeListener.onTimeChange(itemInfo);
								} else if (rlInfo.containsKey("schedule_id")) {
									itemInfo.clear();
									itemInfo.put("schedule_id", rlInfo.get("schedule_id"));
									itemInfo.put("start_at", rlInfo.get("start_at"));
									firstItemTimeChangeListener.onTimeChange(itemInfo);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Moves the row's layer by deltaX, shows the check or uncheck icon for the direction, and
	 * colors the background and fires a callback for the distance band. With the defaults 20, 50
	 * and 200, a deltaX of -120 is a leftward drag in the show-tip band. Below prepare the layer
	 * still moves but no band callback fires. Returns false when no valid row was touched.
	 */
	public boolean swipe(float deltaX) {
		if (downPosition == AbsListView.INVALID_POSITION) {
			return false;
		}

		if (touchListItem != null && revelLayer1 != null) {
			swipeDirection = deltaX >= 0 ? Swipe_DirectionRight
					: Swipe_DirectionLeft;
			if (swipeDirection == Swipe_DirectionRight) {
				ImageView ivcheck = (ImageView) touchListItem
						.findViewById(R.id.swipe_ivtip_check);
				ivcheck.setVisibility(View.VISIBLE);
				ImageView ivuncheck = (ImageView) touchListItem
						.findViewById(R.id.swipe_ivtip_uncheck);
				ivuncheck.setVisibility(View.INVISIBLE);
			} else {
				ImageView ivcheck = (ImageView) touchListItem
						.findViewById(R.id.swipe_ivtip_check);
				ivcheck.setVisibility(View.INVISIBLE);
				ImageView ivuncheck = (ImageView) touchListItem
						.findViewById(R.id.swipe_ivtip_uncheck);
				ivuncheck.setVisibility(View.VISIBLE);
			}
			
			ViewHelper.setTranslationX(revelLayer1, deltaX);
			if (Math.abs(deltaX) >= swipeActionPrepareDis
					&& Math.abs(deltaX) < swipeActionShowTipDis) {
				RelativeLayout swipebg = (RelativeLayout) touchListItem
						.findViewById(R.id.swipebg);
				swipebg.setBackgroundColor(0xffdddddd);
				if (swipeListener != null) {
					swipeListener.onPrepare(deltaX);
				}
			} else if (Math.abs(deltaX) >= swipeActionShowTipDis
					&& Math.abs(deltaX) < swipeActionTriggerDis) {
				RelativeLayout swipebg = (RelativeLayout) touchListItem
						.findViewById(R.id.swipebg);
				swipebg.setBackgroundColor(0xffdddddd);
				if (swipeListener != null) {
					swipeListener.onShowSwipeTip(deltaX);
				}
			} else if (Math.abs(deltaX) >= swipeActionTriggerDis) {
				RelativeLayout swipebg = (RelativeLayout) touchListItem
						.findViewById(R.id.swipebg);
				if (swipeDirection == Swipe_DirectionRight) {
					swipebg.setBackgroundColor(0xff64dd17);
				} else {
					swipebg.setBackgroundColor(0xffffd600);
				}
				if (swipeListener != null) {
					swipeListener.onSwipeTrigger(deltaX);
				}
				isSwipeActionTrigger = true;
			}

			return true;
		}

		return false;
	}

	/**
	 * Clears the affected index at once so a new swipe can start, then animates the layer back and
	 * calls onFinished(0) when the animation ends; nothing animates if no layer is held.
	 */
	public void restoreSwipe() {
		swipeAffectItemIndex = Affected_NoneItemIndex;
		if (revelLayer1 != null) {
			final ViewPropertyAnimator _pp = ViewPropertyAnimator.animate(
					revelLayer1).translationX(0);
			_pp.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (swipeListener != null) {
						swipeListener.onFinished(0);
					}
				}
			});

		}
	}

	/**
	 * Shrinks the row's height to 0 through its layout params. When the animation ends, onDismiss
	 * gets the downPosition field, not the parameter. The height, alpha and translation are then
	 * put back, so the row view can be reused.
	 */
	public void performDismiss(final View mDownView,
			final int mDownPosition) {
		// Animate the dismissed list item to zero height and fire the
		// dismiss callback when the animation ends.
		if (mDownView != null && mDownPosition != AbsListView.INVALID_POSITION) {
			final ViewGroup.LayoutParams lp = mDownView.getLayoutParams();
			final int originalHeight = mDownView.getHeight();

			ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Listeners are removed first so this end handler cannot run again for the
					// same animator.
					animation.removeAllListeners();
					if (swipeListener != null) {
						swipeListener.onDismiss(downPosition);
					}

					// Restore the animated values to their initial values
					ViewGroup.LayoutParams lp = touchListItem.getLayoutParams();
					lp.height = originalHeight;

					touchListItem.setLayoutParams(lp);
					ViewHelper.setAlpha(revelLayer1, 1f);
					ViewHelper.setTranslationX(revelLayer1, 0f);
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(
						ValueAnimator valueAnimator) {
					lp.height = (Integer) valueAnimator.getAnimatedValue();
					touchListItem.setLayoutParams(lp);
				}
			});

			animator.start();
		}
	}

	public boolean isListViewMoving() {
		return listViewMoving;
	}

	/**
	 * Controls all touch handling in onTouch, including pulls, not only swipes.
	 */
	protected boolean isSwipeEnabled() {
		return swipeMode != 0 && !paused;
	}

	public void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	/**
	 * Compares the current point with the last locked point; if both axes pass the slop, Y wins
	 * because it is checked second. With a slop of 16, a move of dx 30 and dy 5 locks X, and the
	 * reference point moves there.
	 */
	private void checkAxis(float currentMotionX, float currentMotionY) {
		final int xDiff = (int) Math.abs(currentMotionX - lastMotionX);
		final int yDiff = (int) Math.abs(currentMotionY - lastMotionY);
		final int touchSlop = this.slop;
		boolean xMoved = xDiff > touchSlop;
		boolean yMoved = yDiff > touchSlop;
		if (xMoved) {
			curMoveAxis = MoveAxis_X;
			lastMotionX = currentMotionX;
			lastMotionY = currentMotionY;
		}
		if (yMoved) {
			curMoveAxis = MoveAxis_Y;
			lastMotionX = currentMotionX;
			lastMotionY = currentMotionY;
		}
	}
}
