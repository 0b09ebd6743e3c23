/*
 * Holds the shared state for list adapters that draw each row from a string map in either a big or
 * a small mode. Subclasses read the mode flag, text sizes, paddings and the two click listeners in
 * their getView. setBigMode changes the flag and redraws the list. A listener set later only
 * reaches rows that are bound again after that.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class AdapterFDBase extends ArrayAdapter<Map<String, String>> {

	protected boolean bigMode = false;
	protected Context mContext;
	protected ArrayList<Map<String, String>> data;
	protected int layoutRs;
	protected int bigModeTextSize;
	protected int smallModeTextSize;
	protected int paddingBig;
	protected int paddingSmall;
	protected int paddingLeftRight;
	protected View.OnClickListener onItemBigClickListener;
	protected View.OnClickListener onItemSmallClickListener;

	public AdapterFDBase(Context context, int resource,
			List<Map<String, String>> objects) {
		super(context, resource, objects);

		this.mContext = context;
		// The cast means callers must pass an ArrayList, or construction fails with a
		// ClassCastException.
		this.data = (ArrayList<Map<String, String>>) objects;
		this.layoutRs = resource;

		// These are sp values, since subclasses apply them with COMPLEX_UNIT_SP.
		this.bigModeTextSize = 18;
		this.smallModeTextSize = 14;

		this.paddingBig = context.getResources().getDimensionPixelSize(
				R.dimen.ez_g_fdlist_bigmode_padding);
		this.paddingSmall = context.getResources().getDimensionPixelSize(
				R.dimen.ez_g_fdlist_smallmode_padding);
		this.paddingLeftRight = context.getResources().getDimensionPixelSize(
				R.dimen.ez_g_fdlist_item_leftpadding);
	}

	public void setBigMode(boolean isBig) {
		this.bigMode = isBig;

		// The list then rebinds its visible rows, so each row picks up the new mode's size,
		// padding, background and listener.
		notifyDataSetChanged();
	}

	public void setMyOnItemBigClickListener(View.OnClickListener onItemClick) {
		this.onItemBigClickListener = onItemClick;
	}

	public void setMyOnItemSmallClickListener(View.OnClickListener onItemClick) {
		this.onItemSmallClickListener = onItemClick;
	}
}
