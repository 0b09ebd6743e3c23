/*
 * A ListView that decides, for each gesture, whether a touch is a horizontal swipe or a vertical
 * scroll. Events are shared with a SwipeTouchListener until movement passes the system touch slop;
 * after that, horizontal gestures go to that listener and vertical ones are intercepted so the
 * list scrolls. The chosen direction lasts until the next down, a cancel or resetDirection.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class FDListView extends ListView {
	private float lastX;
	private float lastY;

	private int scrollDirection = 0; // 0,x,y auto detect,1 x,2 y
	private int touchSlop = 0;

	 public FDListView(Context context) {
         super(context);
         initTouchSlop();
     }

     public FDListView(Context context, AttributeSet attrs) {
         super(context, attrs);
         initTouchSlop();
     }

     public FDListView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
         initTouchSlop();
     }
     
     /**
      * Measures movement from the last recorded point against the slop. The Y check runs second,
      * so a move past the slop on both axes ends as vertical: with slop 8, a 10/3 px x/y move
      * gives 1, while 10/12 gives 2.
      */
     private void detectDirection(float x, float y){
    	int xSum = (int) Math.abs(x - lastX);
 		int ySum = (int) Math.abs(y - lastY);
 		
 		boolean isSlideX = xSum > touchSlop;
 		boolean isSlideY = ySum > touchSlop;
 		if (isSlideX){
 			scrollDirection = 1;
 			lastX = x;
 			lastY = y;
 		}	
 		if (isSlideY){
 			scrollDirection = 2;
 			lastX = x;
 			lastY = y;
 		}	
     }
     
	private SwipeTouchListener touchListener;
	
	private void initTouchSlop(){
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}
	
	public void resetDirection(){
		scrollDirection = 0; 
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		// Once a gesture is horizontal, the swipe listener's return value decides interception.
		if (scrollDirection == 1) {
			return touchListener.onTouch(this, ev);
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			super.onInterceptTouchEvent(ev);
			touchListener.onTouch(this, ev);
			scrollDirection = 0;
			lastX = x;
			lastY = y;
			return false;

		case MotionEvent.ACTION_MOVE:
			detectDirection(x, y);
			return scrollDirection == 2;

		case MotionEvent.ACTION_UP:
			touchListener.onTouch(this, ev);
			return scrollDirection == 2;

		case MotionEvent.ACTION_CANCEL:
			scrollDirection = 0;
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Must be called before any touch arrives, because interception forwards events to this
	 * listener.
	 */
	public void setMytouchListener(SwipeTouchListener listener){
		this.touchListener = listener;
		setOnTouchListener(touchListener);
		setOnScrollListener(touchListener.createScrollListener());
	}
}
