/*
 * Layout that watches two-finger pinches and reports them to a listener as discrete scale-up or
 * scale-down steps. Single-finger touches pass through to the children. Once a second finger is
 * down, the same handler both intercepts and consumes the gesture.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MutiTouchBoard extends LinearLayout{
	
	public interface OnScaleChangeListener
	{
		public void onScaleUp();
		public void onScaleDown();
	}

	private float lastSpan;
	private OnScaleChangeListener scaleListener;
	
	public MutiTouchBoard(Context context) {
		super(context);
	} 
	
	public MutiTouchBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MutiTouchBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Straight-line distance between the first two pointers; the caller guarantees that at least
	 * two are down.
	 */
	private float spanOf(MotionEvent event){
		float effectiveX = event.getX(0) - event.getX(1);
		float effectiveY = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(effectiveX * effectiveX + effectiveY * effectiveY);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception happens exactly when onTouchEvent would consume, that is with two or more
		// pointers, so children keep their single-touch input.
		return onTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() <=1 ){
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
	    switch(action){
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	lastSpan = spanOf(ev);
		        break;
		    case MotionEvent.ACTION_POINTER_UP:
		        break;
		    case MotionEvent.ACTION_MOVE:
		    	final float span = spanOf(ev);

		    	// Each 150-pixel change from the reference span fires one step and moves the
		    	// reference, so a long pinch yields several steps. For example, going from 200 to
		    	// 360 fires one scale-up, and the next one needs 510.
		    	if (span > lastSpan + 150){
		    		if (scaleListener != null){
		    			lastSpan = span;
		    			scaleListener.onScaleUp();
		    		}
		    	}
		    	if (span < lastSpan - 150){
		    		if (scaleListener != null){
		    			lastSpan = span;
		    			scaleListener.onScaleDown();
		    		}
		    	}
		        break;
	    }
		return true;		
	}

	public void setScaleListener(OnScaleChangeListener scaleListener){
		this.scaleListener = scaleListener;
	}
}
