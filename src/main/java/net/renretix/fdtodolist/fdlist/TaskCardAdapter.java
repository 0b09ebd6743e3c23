/*
 * Binds task maps to card rows with the holder pattern, showing each map's "task" value. Edit mode
 * enlarges the title, uses the edit padding and background, attaches the primary click listener
 * and shows the action layer. Normal mode uses the smaller title, the normal styling and the
 * secondary listener, and hides the action layer.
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

public class TaskCardAdapter extends BaseMapAdapter{

	/**
	 * Caches a card's subviews on its tag so that recycled cards skip findViewById.
	 */
	static class TaskCardHolder{
		TextView titleView;
		RelativeLayout contentLayout;
		RelativeLayout deleteLayout;
		RelativeLayout actionLayout;
	}
	
	private int editBgRes;
	private int normalBgRes;
	private int holderBgRes;
	
	public TaskCardAdapter(Context context, int layoutRes, int editBgRes, int normalBgRes, int holderBgRes, List<Map<String, String>> items) {
		super(context, layoutRes, items);
		this.editBgRes = editBgRes;
		this.normalBgRes = normalBgRes;
		this.holderBgRes = holderBgRes;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskCardHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new TaskCardHolder();
			holder.titleView = (TextView) convertView.findViewById(2131230775);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(2131230769);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(2131230772);
			holder.actionLayout = (RelativeLayout) convertView.findViewById(2131230770);
			// The delete layer's background does not depend on the position, so it is set only
			// once, when the card is inflated.
			holder.deleteLayout.setBackgroundResource(holderBgRes);
			convertView.setTag(holder);
		} else {
			holder = (TaskCardHolder) convertView.getTag();
			// A recycled card may keep a horizontal offset or a visible delete layer from its
			// previous position, so both are cleared before rebinding.
			ViewHelper.setTranslationX(holder.contentLayout, 0f);
			holder.deleteLayout.setVisibility(View.GONE);
		}

		Map<String, String> map = items.get(position);
		holder.titleView.setText(map.get("task"));
		
		if (editMode){
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeEdit);	
			holder.contentLayout.setOnClickListener(primaryClickListener);
			holder.contentLayout.setPadding(horizontalPadding, verticalPaddingEdit, horizontalPadding, verticalPaddingEdit);
			holder.contentLayout.setBackgroundResource(editBgRes);
			holder.actionLayout.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
			holder.contentLayout.setOnClickListener(secondaryClickListener);
			holder.contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			holder.contentLayout.setBackgroundResource(normalBgRes);
			holder.actionLayout.setVisibility(View.GONE);
		}
		// Padding and visibility may have changed on a reused view, so a fresh layout pass is
		// requested before it is returned.
		convertView.requestLayout();
		
		return convertView;
	}
}
