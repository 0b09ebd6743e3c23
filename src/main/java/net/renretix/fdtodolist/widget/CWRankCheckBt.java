/*
 * An image button that acts as a checkbox, with a tint and a hexagon background chosen by a rank
 * from 1 to 4. Every click listener is wrapped, including the null one installed at construction.
 * A click first toggles the checked state and then calls the caller's listener, if there is one.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;

public class CWRankCheckBt extends ImageButton {
	private boolean checked = false;
	private int checkedIconRes = R.drawable.checked;
	private int checkedTint = Color.LTGRAY;
	private int backgroundRes = R.drawable.ring_hexagon_1;

	public CWRankCheckBt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClick();
	}

	public CWRankCheckBt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClick();
	}

	public CWRankCheckBt(Context context) {
		super(context);
		initClick();
	}

	private OnClickListener wrapClickListener(final OnClickListener  userListener) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(!checked);
				if (userListener != null) {
					userListener.onClick(v);
				}
			}
		};
	}

	private void initClick() {
		// Passing null still goes through the override, which installs a wrapper that only toggles
		// the check.
		setOnClickListener(null);
	}

	private void updateVisuals() {
		Drawable d = null;
		// When unchecked, the image stays null, so only the background ring shows.
		if (checked) {
			d = getResources().getDrawable(checkedIconRes);
			// mutate keeps the colour filter on this drawable instead of on the state it shares
			// with other uses of the same resource.
			d.mutate();
			d.setColorFilter(checkedTint, PorterDuff.Mode.SRC_IN);
		}

		setImageDrawable(d);
		setBackgroundResource(backgroundRes);
	}

	public CWRankCheckBt setRank(int rank) {
		// A rank outside 1 to 4 keeps the previous tint and background, and updateVisuals still
		// applies them again.
		switch (rank) {
		case 1:
			checkedTint = 0xFFFF3737;
			backgroundRes = R.drawable.ring_hexagon_1;
			break;
		case 2:
			checkedTint = 0xFFEA8F00;
			backgroundRes = R.drawable.ring_hexagon_2;
			break;
		case 3:
			checkedTint = 0xFF0054FF;
			backgroundRes = R.drawable.ring_hexagon_3;
			break;
		case 4:
			checkedTint = 0xFF00AA38;
			backgroundRes = R.drawable.ring_hexagon_4;
			break;
		}

		updateVisuals();
		return this;
	}

	 public CWRankCheckBt setChecked(boolean c) {
		 checked = c;
		 updateVisuals();
		 return this;
	 }
	 
	public boolean isChecked(){
		return checked;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(wrapClickListener(l));
	}
}
