/*
 * Binds rows for the detailed list: each row shows the map's "task" value, and in big mode it also
 * shows a detail container. getView reuses recycled rows through a ViewHolder stored as the view
 * tag. It then clears any swipe offset left on a reused row and applies the text size, click
 * listener, padding and background for the current mode. The three background resources are fixed
 * when the adapter is built.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class AdapterFDDetailed extends AdapterFDBase {

	private int bigBgRes;
	private int smallBgRes;
	private int swipeBgRes;

	public AdapterFDDetailed(Context context, int resource, int bigBgRes,
			int smallBgRes, int swipeBgRes, List<Map<String, String>> objects) {
		super(context, resource, objects);

		this.bigBgRes = bigBgRes;
		this.smallBgRes = smallBgRes;
		this.swipeBgRes = swipeBgRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(this.layoutRs, null);

			mHolder = new ViewHolder();
			mHolder.taskTitle = (TextView) convertView
					.findViewById(R.id.at_fd_tv_task);
			mHolder.rlbtItem = (RelativeLayout) convertView
					.findViewById(R.id.at_fd_level1);
			mHolder.swipeBg = (RelativeLayout) convertView
					.findViewById(R.id.at_fd_swipebg);
			mHolder.rlDetailContainer = (RelativeLayout) convertView
					.findViewById(R.id.at_fd_rl_detail);

			// This is set only when the row is inflated, because the swipe background resource is
			// the same for every row of this adapter.
			mHolder.swipeBg.setBackgroundResource(this.swipeBgRes);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still be shifted or showing its swipe background from an earlier
			// gesture. Resetting both keeps the new item from looking half swiped.
			ViewHelper.setTranslationX(mHolder.rlbtItem, 0);
			mHolder.swipeBg.setVisibility(View.GONE);
		}

		Map<String, String> item = data.get(position);

		mHolder.taskTitle.setText(item.get("task"));

		if (this.bigMode) {
			mHolder.taskTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.bigModeTextSize);

			// The listener is set again on every bind because the mode may have changed since this
			// view was inflated.
			mHolder.rlbtItem.setOnClickListener(this.onItemBigClickListener);

			mHolder.rlbtItem.setPadding(this.paddingLeftRight, this.paddingBig,
					this.paddingLeftRight, this.paddingBig);
			mHolder.rlbtItem.setBackgroundResource(this.bigBgRes);

			mHolder.rlDetailContainer.setVisibility(View.VISIBLE);
		} else {
			mHolder.taskTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.smallModeTextSize);

			mHolder.rlbtItem.setOnClickListener(this.onItemSmallClickListener);

			mHolder.rlbtItem.setPadding(this.paddingLeftRight,
					this.paddingSmall, this.paddingLeftRight,
					this.paddingSmall);
			mHolder.rlbtItem.setBackgroundResource(this.smallBgRes);

			// A hidden detail container is set to GONE rather than INVISIBLE, so small rows take
			// no space for it.
			mHolder.rlDetailContainer.setVisibility(View.GONE);
		}

		// The padding and the detail container's visibility may have just changed, so this asks
		// for a new measure of the row height.
		convertView.requestLayout();

		return convertView;
	}

	/**
	 * Caches the child views so that findViewById runs once per inflated row and not on every
	 * bind.
	 */
	static class ViewHolder {
		TextView taskTitle;
		RelativeLayout rlbtItem;
		RelativeLayout swipeBg;
		RelativeLayout rlDetailContainer;
	}
}
