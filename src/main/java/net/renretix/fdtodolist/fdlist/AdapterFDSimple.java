/*
 * Binds rows for the simple list. It works like the detailed adapter, but shows the map's "name"
 * value, has no detail container and does not set a swipe background. It also stores each row's
 * map as the tag of the clickable layout, so the shared click listeners can tell which item was
 * tapped from the view they receive.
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

public class AdapterFDSimple extends AdapterFDBase {

	private int bigBgRes;
	private int smallBgRes;

	public AdapterFDSimple(Context context, int resource, int bigBgRes,
			int smallBgRes, List<Map<String, String>> objects) {
		super(context, resource, objects);
		this.bigBgRes = bigBgRes;
		this.smallBgRes = smallBgRes;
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
			// The swipe background is looked up only so it can be hidden on reuse. Its look comes
			// from the layout, unlike in the detailed adapter.
			mHolder.swipeBg = (RelativeLayout) convertView
					.findViewById(R.id.at_fd_swipebg);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A reused row may still be offset or show its swipe background from an earlier swipe,
			// so both are reset before the new item is bound.
			ViewHelper.setTranslationX(mHolder.rlbtItem, 0);
			mHolder.swipeBg.setVisibility(View.GONE);
		}

		Map<String, String> item = data.get(position);

		mHolder.taskTitle.setText(item.get("name"));

		if (this.bigMode) {
			mHolder.taskTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.bigModeTextSize);

			mHolder.rlbtItem.setOnClickListener(this.onItemBigClickListener);

			mHolder.rlbtItem.setPadding(this.paddingLeftRight, this.paddingBig,
					this.paddingLeftRight, this.paddingBig);
			mHolder.rlbtItem.setBackgroundResource(this.bigBgRes);

		} else {
			mHolder.taskTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					this.smallModeTextSize);

			mHolder.rlbtItem.setOnClickListener(this.onItemSmallClickListener);

			mHolder.rlbtItem.setPadding(this.paddingLeftRight,
					this.paddingSmall, this.paddingLeftRight,
					this.paddingSmall);
			mHolder.rlbtItem.setBackgroundResource(this.smallBgRes);

		}

		// The tag is set on every bind, not only on inflation, because a recycled view now shows a
		// different item. A click listener can call getTag on the view it receives to get this
		// map.
		mHolder.rlbtItem.setTag(item);

		return convertView;
	}

	static class ViewHolder {
		TextView taskTitle;
		RelativeLayout rlbtItem;
		RelativeLayout swipeBg;
	}
}
