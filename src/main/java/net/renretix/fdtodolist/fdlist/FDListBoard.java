/*
 * A LinearLayout that marks itself clickable in each constructor, so it handles touch and click
 * events even when no click listener is attached.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FDListBoard extends LinearLayout {
	public FDListBoard(Context context) {
		super(context);
		enableClick();
	}

	public FDListBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableClick();
	}

	public FDListBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableClick();
	}
	
	private void enableClick(){
		setClickable(true);
	}
}
