/*
 * Wraps a RelativeLayout so that a registered listener hears about size changes. The listener is
 * called with true on each resize after the first layout.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CWKeyBoardListenerRelativeLayout extends RelativeLayout {

	public CWKeyBoardListenerRelativeLayout(Context context) {
		super(context);
	}
	
	public CWKeyBoardListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWKeyBoardListenerRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Only a resize of an already laid out view is reported
		if (oldh > 0 && keyBoardListener != null)
			keyBoardListener.onKeyBoardStateChanged(true);
	}
	
	public interface KeyBoardListener {
		public void onKeyBoardStateChanged(boolean visible);
	}
	
	/**
	 * Null until setKeyBoardListener is called. While it is null, resizes are ignored.
	 */
	private KeyBoardListener keyBoardListener;
	
	/**
	 * Replaces any earlier listener. Passing null stops the notifications.
	 */
	public void setKeyBoardListener(KeyBoardListener l) {
		keyBoardListener = l;
	}
	

}
