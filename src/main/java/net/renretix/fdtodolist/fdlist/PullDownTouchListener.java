/*
 * Turns a vertical drag on the list board into a rubber-band pull: the content slides by 60% of
 * the finger travel while a top or bottom spinner area grows and spins faster. ACTION_DOWN records
 * the start. ACTION_MOVE first settles the direction past the touch slop and then drives
 * handleDrag. ACTION_UP or ACTION_CANCEL reports the outcome to the DragCallback and snaps the
 * content back unless the high threshold was held. The spinner layouts are optional, since each is
 * null-checked before use.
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

import net.renretix.fdtodolist.gesture.DragCallback;
import net.renretix.progresswheel.FDProgress;

public class PullDownTouchListener implements View.OnTouchListener {
	
	  private FDListBoard listBoard;
	  
	  private FrameLayout topLayout;
	  private FrameLayout bottomLayout;
	  private int dragDirection;
	  private float rawStartY;
	  private float rawStartX;
	  private FDProgress topProgress;
	  private FDProgress bottomProgress;
	  private float downX;
	  private float downY;
	  private int touchSlop;
	  private int enabled = 1;
	  private LinearLayout contentView;
	  /**
	   * Offsets in pixels after damping: up to 50 counts as a move, 50 to 150 is an intermediate
	   * stage, and 150 or more sets triggered for release.
	   */
	  private float thresholdMid;
	  private float thresholdHigh;
	  private float thresholdLow;
	  private DragCallback refreshListener;
	  private boolean triggered = false;
	  private float dragOffset = 0;
	  /** 1: dragging down, 0: no drag, -1: dragging up */
	  private int dragState = 0;
	  private float dragStartY;

	  public PullDownTouchListener(FDListBoard listBoard) {
	    this.listBoard = listBoard;
	    ViewConfiguration configuration = ViewConfiguration.get(listBoard.getContext());
	    touchSlop = configuration.getScaledTouchSlop();
	    
	    resetThresholds();
	  }

	  private void resetThresholds() {
		  thresholdLow = 0f;
		  thresholdMid = 50f;
		  thresholdHigh = 150f;
	  }

	  /**
	   * Compares the raw position with the last reference point. Vertical wins when both axes pass
	   * the slop, because it is checked second, and the reference moves to the current point
	   * whenever either axis passes.
	   */
	  private void detectDirection(float x, float y) {
	    int xDiff = (int) Math.abs(x - downX);
	    int yDiff = (int) Math.abs(y - downY);

	    boolean isMovingX = xDiff > touchSlop;
	    boolean isMovingY = yDiff > touchSlop;

	    if (isMovingX){
	      dragDirection = 1;
	      downX = x;
	      downY = y;
	    }

	    if (isMovingY){
	      dragDirection = 2;
	      downX = x;
	      downY = y;
	    }
	  }

	  private void updateTopSpinner(int height) {
	      if (topLayout != null){
              // The height takes the absolute value because upward drags produce negative offsets.
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
              params.height = Math.abs(height);
	          topLayout.requestLayout();
	          if (topProgress == null) {
	        	  topProgress = (FDProgress) topLayout.findViewById(2131231029);
	          }
	          // Speed grows linearly with height and caps at the high threshold. A height of 75
	          // gives 1 + (int)(8*75/150) = 5, and any height of 150 or more gives 9.
	          int spinSpeed = (int)(8f * Math.min(Math.abs(height), thresholdHigh)/thresholdHigh);
	          topProgress.setSpinSpeed(1 + spinSpeed);
	    	  topProgress.spin();
	      }
	  }
	  
	  
	  /**
	   * The offset is measured from dragStartY, damped by 0.6 and clamped to the drag's sign. For
	   * example, a 300-pixel downward pull with dragState 1 gives 180, which passes 150, so
	   * onSlideSettle runs and triggered is set. An offset of exactly 0 reaches none of the
	   * callbacks but still moves the content.
	   */
	  private boolean handleDrag(MotionEvent event) {
	      if (dragState == 1) {
	    	  dragOffset = Math.max(0.6f * (event.getRawY() - dragStartY), 0f);
	    	  updateBottomSpinner((int)dragOffset);
	
	    	  if(dragOffset > thresholdLow && dragOffset < thresholdMid) {
	      		if ( refreshListener != null){
		  	  	    refreshListener.onDragMove(dragOffset);
	      		}
	    	  } else if (dragOffset >= thresholdMid && dragOffset < thresholdHigh) {
	      		if ( refreshListener != null){
		  	  	    refreshListener.onDragEnd(dragOffset);
	      		}
	        } else if (dragOffset >= thresholdHigh) {
	      		if ( refreshListener != null){
		  	  	    refreshListener.onSlideSettle(dragOffset);
	      		}
	          triggered = true;
	        }
	      } else if (dragState == -1) {
	        dragOffset = Math.min(0.6f * (event.getRawY() - dragStartY), 0f);
	        updateTopSpinner((int)dragOffset);
	
	        if (Math.abs(dragOffset) > thresholdLow && Math.abs(dragOffset) < thresholdMid){
	      		if ( refreshListener != null){
		  	  	    refreshListener.onDragMove(dragOffset);
	      		}
	        } else if (Math.abs(dragOffset) >= thresholdMid && Math.abs(dragOffset) < thresholdHigh) {
	      		if ( refreshListener != null){
		  	  	    refreshListener.onDragEnd(dragOffset);
	      		}
	        } else if (Math.abs(dragOffset) >= thresholdHigh) {
	      		if ( refreshListener != null){
		  	  	    refreshListener.onSlideSettle(dragOffset);
	      		}
	        	triggered = true;
	        }
	      } else {
	        return false;
	      }
	
	      ViewHelper.setTranslationY(contentView, dragOffset);
	      // make sure we can no longer scroll
	      listBoard.requestDisallowInterceptTouchEvent(true);
	      // hand the board an ACTION_CANCEL so it drops the gesture it was tracking
	      MotionEvent cancelEvent = MotionEvent.obtain(event);
	      // The pointer index is kept in the action bits so that the synthetic event refers to the
	      // same pointer as the original.
	      cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
	    		  (event.getActionIndex()
	    				  << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
	      listBoard.onTouchEvent(cancelEvent);
	      cancelEvent.recycle();
	      return true;
	  }

	  private void updateBottomSpinner(int height) {
	      if (bottomLayout != null){
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
              params.height = height;
	          bottomLayout.requestLayout();
	          if (bottomProgress == null) {
	        	  bottomProgress = (FDProgress) bottomLayout.findViewById(2131231032);
	          }
	          int spinSpeed = (int)(8f * Math.min(Math.abs(height), thresholdHigh)/thresholdHigh);
	          bottomProgress.setSpinSpeed(1 + spinSpeed);
	          bottomProgress.spin();
	      }
	  }

	  public void setTopLayout(FrameLayout refreshLayout) {
	    this.topLayout = refreshLayout;
	  }

	  public void setContentView(LinearLayout contentView) {
	    this.contentView = contentView;
	  }

	  public void setRefreshListener(DragCallback listener) {
	    this.refreshListener = listener;
	  }
	  
	  public void setBottomLayout(FrameLayout bottomLayout) {
		    this.bottomLayout = bottomLayout;
	  }

	  @Override public boolean onTouch(View view, MotionEvent event) {
	    int action = event.getAction();
	    switch (action) {
	      case MotionEvent.ACTION_DOWN:
	        dragDirection = 0;
	        rawStartX = event.getRawX();
	        rawStartY = event.getRawY();
	        downX = rawStartX;
	        downY = rawStartY;
	        dragState = 0;
	        triggered = false;
	        dragOffset = 0;
	        dragStartY = rawStartY;
	        // The down event is passed to the view but false is returned, so normal handling
	        // continues until a vertical drag is recognised.
	        view.onTouchEvent(event);
	        return false;
	
	      case MotionEvent.ACTION_MOVE:
	
	        float rawX = event.getRawX();
	        float rawY = event.getRawY();
	
	        if (dragState != 0) {
	          return handleDrag(event);
	
	        } else {
	
	          detectDirection(event.getRawX(), event.getRawY());
	
	          if (enabled == 0 || dragDirection != 2 || dragState != 0){
	            return false;
	          }
	
	          float yOffset = event.getRawY() - rawStartY;
	          // Downward travel beyond the slop sets dragState 1 and upward travel sets -1;
	          // anything within the slop keeps waiting.
	          if (yOffset > 0 && Math.abs(event.getRawY() - rawStartY) > touchSlop){
	            dragState = 1;
	          } else if (yOffset < 0 && Math.abs(event.getRawY() - rawStartY) > touchSlop){
	            dragState = -1;
	          } else {
	            return false;
	          }
	          // Restarting the origin here makes the offset begin near zero instead of jumping by
	          // the slop distance.
	          dragStartY = event.getRawY();
	          return handleDrag(event);
	        }
	
	      case MotionEvent.ACTION_UP:
	        if (dragState != 0){
	          // Only a drag that set triggered and is still at or past the high threshold on
	          // release calls onSlideOffset and leaves the content where it is. Any other drag
	          // animates the content back to 0.
	          if (triggered && Math.abs(dragOffset) >= thresholdHigh){
	      		if ( refreshListener != null){
		  	  	    refreshListener.onSlideOffset(dragOffset);
	      		}
	          } else {
	  	        if ( refreshListener != null){
	    	        refreshListener.onDragStart(dragOffset);
	    	      }
	    	      ViewPropertyAnimator.animate(contentView).translationY(0f);
	          }
	
	          dragState = 0;
	        }
	        triggered = false;
	        dragOffset = 0;
	        break;

	      case MotionEvent.ACTION_CANCEL:
	        // A cancel always counts as an unfinished drag: the callback gets the current offset
	        // and the content springs back.
	        if (dragState != 0){
	          if ( refreshListener != null){
	            refreshListener.onDragStart(dragOffset);
	          }
	          ViewPropertyAnimator.animate(contentView).translationY(0f);
	          dragState = 0;
	        }
	        triggered = false;
	        dragOffset = 0;
	        break;
	    }
	    return false;
	  }
	}
