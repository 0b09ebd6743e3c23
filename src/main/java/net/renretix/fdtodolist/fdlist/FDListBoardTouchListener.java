/*
 * Handles touches on a list board and turns a vertical drag past the touch slop into a pull
 * gesture. A downward pull grows the head loader and moves the board down. An upward pull grows
 * the foot loader and moves the board up. The pull distance is 0.6 times the finger travel since
 * the pull began. While dragging, the pull listener is told which stage the distance has reached.
 * On release it is told to start a refresh or to cancel. Once a pull begins, each later move of
 * that gesture is consumed and cancelled on the list.
 */
package net.renretix.fdtodolist.fdlist;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.listener.ListPullListener;
import net.renretix.progresswheel.FDProgress;

public class FDListBoardTouchListener implements View.OnTouchListener {

	public static final int MoveAxis_IDLE = 0;
	public static final int MoveAxis_X = 1;
	public static final int MoveAxis_Y = 2;

	public static final int PullRefresh_IDLE = 0;
	public static final int PullRefresh_DirectionUp = -1;
	public static final int PullRefresh_DirectionDown = 1;

	public static final float PullRefresh_PrepareDis = 0.0F;
	public static final float PullRefresh_ShowPullTipDis = 50.0F;
	public static final float PullRefresh_RefreshTriggerDis = 150.0F;

	private int pullMode = 1; // 0 - not support pull
	private FDListBoard listBoard;
	private int slop; // touch slop
	private int curMoveAxis; // record which axis is moving
	private float lastMotionX;
	private float lastMotionY;

	/**
	 * These thresholds are pixels of damped pull distance, compared as absolute values in pull().
	 * init sets them to 0, 50 and 150, and setPullDisRule replaces them.
	 */
	private float pullRefreshPrepareDis = 0;
	private float pullRefreshShowTipDis = 50;
	private float pullRefreshTriggerDis = 150;
	private boolean isPullTrigger = false;

	/**
	 * The sign matches the sign of pullDisY: positive for a header pull, negative for a footer
	 * pull.
	 */
	private int pullRefreshDirection = PullRefresh_IDLE; // if scroll vertical
	private float downX;
	private float downY;
	/**
	 * Raw Y where the pull began, which is the first move past the slop. The slop travel is
	 * therefore not counted in the pull distance.
	 */
	private float beforePullY;
	private float pullDisY = 0;

	private ListPullListener pullListener;
	private FrameLayout headLoader;
	private FrameLayout footLoader;
	private LinearLayout board;
	private FDProgress headPb;
	private FDProgress footPb;

	public FDListBoardTouchListener(FDListBoard listboard) {
		this.listBoard = listboard;

		ViewConfiguration viewConfig = ViewConfiguration.get(listboard
				.getContext());

		slop = viewConfig.getScaledTouchSlop();

		init();
	}

	private void init() {
		pullRefreshPrepareDis = 0;
		pullRefreshShowTipDis = 50;
		pullRefreshTriggerDis = 150;
	}

	public void setPullListener(ListPullListener listener) {
		this.pullListener = listener;
	}

	public void setHeadLoader(FrameLayout v) {
		headLoader = v;
	}

	public void setFootLoader(FrameLayout v) {
		footLoader = v;
	}

	public void setBoard(LinearLayout v) {
		this.board = v;
	}

	/**
	 * Each stage can only be reached if prepareDis < tipDis < triggerDis.
	 */
	public void setPullDisRule(float prepareDis, float tipDis, float triggerDis) {
		this.pullRefreshPrepareDis = prepareDis;
		this.pullRefreshShowTipDis = tipDis;
		this.pullRefreshTriggerDis = triggerDis;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int action = ev.getAction();

		boolean consumed = false;
		boolean ispullStart = false;

		switch (action) {

		case MotionEvent.ACTION_DOWN: {

			// Resets all state for the new gesture, so nothing from an earlier pull carries over.
			curMoveAxis = MoveAxis_IDLE;

			downX = ev.getRawX();
			downY = ev.getRawY();
			lastMotionX = downX;
			lastMotionY = downY;

			// pull param init
			pullRefreshDirection = PullRefresh_IDLE;
			isPullTrigger = false;
			pullDisY = 0;
			beforePullY = downY;

			v.onTouchEvent(ev);

			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release only matters if a pull began. A plain tap or scroll skips straight to the
			// reset.
			if (pullRefreshDirection != PullRefresh_IDLE) {
				ispullStart = false;

				// Refresh starts only on release, if the trigger stage was reached during the drag and the
				// distance at release is at least the trigger distance. Otherwise the
				// listener is told to cancel and the board slides back. On refresh the board is
				// left where it is.
				if (action == MotionEvent.ACTION_UP && isPullTrigger
						&& Math.abs(pullDisY) >= pullRefreshTriggerDis) {
					if (pullListener != null) {
						pullListener.onStartRefresh(pullDisY);
					}

					ispullStart = true;
				}

				if (!ispullStart) {
					if (pullListener != null) {
						pullListener.onCancel(pullDisY);
					}

					// Animates the board back to its resting position after a cancelled pull.
					ViewPropertyAnimator.animate(this.board).translationY(0);
				}
			}

			pullRefreshDirection = PullRefresh_IDLE;
			isPullTrigger = false;
			pullDisY = 0;

			break;

		case MotionEvent.ACTION_MOVE:

			float dx = ev.getRawX() - downX;
			float dy = ev.getRawY() - downY;

			// Once a direction is chosen it stays fixed for the gesture, and every move goes to
			// pull(), which returns true.
			if (pullRefreshDirection != PullRefresh_IDLE) {
				consumed = pull(ev);
			} else {
				checkAxis(ev.getRawX(), ev.getRawY());

				if (pullMode != 0) // pull refresh enable
				{
					// 垂直方向滑动时候，处理
					if (curMoveAxis == MoveAxis_Y
							&& pullRefreshDirection == PullRefresh_IDLE) {
						

						// Example with slop 16: down at Y 500, move to 520 gives 20 > 16, so a
						// downward pull begins. beforePullY becomes 520 and the first pull
						// distance is 0. The axis must also have been judged vertical by
						// checkAxis.
						if (ev.getRawY() - downY > 0
								&& Math.abs(ev.getRawY() - downY) > slop) {
							pullRefreshDirection = PullRefresh_DirectionDown;

							beforePullY = ev.getRawY();
							consumed = pull(ev);

							break;
						}

						if (ev.getRawY() - downY < 0
								&& Math.abs(ev.getRawY() - downY) > slop) {
							pullRefreshDirection = PullRefresh_DirectionUp;
							beforePullY = ev.getRawY();

							consumed = pull(ev);

							break;
						}
					}

				}
			}
			break;
		}

		return consumed;
	}

	private boolean pull(MotionEvent ev) {

		boolean consumed = true;

		if (pullRefreshDirection == PullRefresh_DirectionDown) {
			// Example: beforePullY 520 and finger at 770 gives (250 × 0.6) = 150, which reaches
			// the default trigger. The max clamps a finger moved back above the start to 0, since
			// the direction cannot flip during a gesture.
			pullDisY = Math.max((ev.getRawY() - beforePullY) * 0.6f, 0);

			pullHeader((int) pullDisY);

			// A distance exactly equal to prepareDis (0 by default) falls into no stage and fires
			// no callback.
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
				// This stays true if the finger moves back, so release also checks the distance at
				// that moment.
				isPullTrigger = true;
			}

			ViewHelper.setTranslationY(this.board, pullDisY);

			// Stops the board's parents from taking over this gesture while it is being pulled.
			listBoard.requestDisallowInterceptTouchEvent(true);

			// A copy of the event, turned into ACTION_CANCEL, makes the list drop any scroll or
			// press it started. The copy is recycled right after use.
			MotionEvent newmotion = MotionEvent.obtain(ev);
			newmotion.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_ID_SHIFT)
					| MotionEvent.ACTION_CANCEL);
			this.listBoard.onTouchEvent(newmotion);
			newmotion.recycle();
		} else if (pullRefreshDirection == PullRefresh_DirectionUp) {
			// The min keeps the footer distance at zero or below. The stage checks below therefore
			// use its absolute value.
			pullDisY = Math.min((ev.getRawY() - beforePullY) * 0.6f, 0);

			pullFooter((int) pullDisY);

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

			ViewHelper.setTranslationY(this.board, pullDisY);

			listBoard.requestDisallowInterceptTouchEvent(true);

			MotionEvent newmotion = MotionEvent.obtain(ev);
			newmotion.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_ID_SHIFT)
					| MotionEvent.ACTION_CANCEL);
			this.listBoard.onTouchEvent(newmotion);
			newmotion.recycle();
		} else {
			consumed = false;
		}

		return consumed;
	}

	private void pullHeader(int pullDis) {
		if (headLoader != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headLoader
					.getLayoutParams();
			// The header height equals the pull distance, so it fills the gap the moved board
			// leaves. The cast needs the loader's parent to be a RelativeLayout.
			lp.height = pullDis;

			headLoader.requestLayout();

			// The progress view is looked up once and then cached.
			if (headPb == null) {
				headPb = (FDProgress) headLoader
						.findViewById(R.id.fdcore_head_loader_progress);
			}

			// The speed runs from 1 to 9 as the pull nears the trigger distance. For example, 75
			// of 150 gives (int)(8 × 0.5) + 1 = 5, and any distance past the trigger gives 9.
			headPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis),
					pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);
			headPb.spin();
		}
	}

	private void pullFooter(int pullDis) {
		if (footLoader != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footLoader
					.getLayoutParams();
			// The absolute value is needed because footer pull distances are negative.
			lp.height = Math.abs(pullDis);

			footLoader.requestLayout();

			if (footPb == null) {
				footPb = (FDProgress) footLoader
						.findViewById(R.id.fdcore_foot_loader_progress);
			}

			footPb.setSpinSpeed((int) (8 * (Math.min(Math.abs(pullDis),
					pullRefreshTriggerDis) / pullRefreshTriggerDis)) + 1);
			footPb.spin();
		}
	}

	/**
	 * Compares against the last position recorded past the slop, not the down point, so slow
	 * motion builds up until it crosses the slop. If both axes cross in one event, Y wins because
	 * it is checked last.
	 */
	private void checkAxis(float x, float y) {
		int xDiff = (int) Math.abs(x - lastMotionX);
		int yDiff = (int) Math.abs(y - lastMotionY);
		final boolean xMoved = xDiff > slop;
		final boolean yMoved = yDiff > slop;

		if (xMoved) {
			curMoveAxis = MoveAxis_X;

			lastMotionX = x;
			lastMotionY = y;
		}

		if (yMoved) {
			curMoveAxis = MoveAxis_Y;

			lastMotionX = x;
			lastMotionY = y;
		}
	}

}
