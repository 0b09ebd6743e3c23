/*
 * Binds category maps to rows using the holder pattern, showing each map's "name" value in the
 * style of the current mode. In edit mode a row gets the larger title, the edit padding, the edit
 * background and the primary click listener. Otherwise it gets the normal title, padding,
 * background and the secondary listener.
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

public class CategoryAdapter extends BaseMapAdapter{

	/**
	 * Caches a row's subviews on the row's tag so that recycled rows skip findViewById.
	 */
	static class CategoryHolder{
		TextView titleView;
		RelativeLayout contentLayout;
		RelativeLayout backLayout;
	}
	
	private int editBgRes;
	private int normalBgRes;
	
	public CategoryAdapter(Context context, int layoutRes, int editBgRes, int normalBgRes, List<Map<String, String>> items) {
		super(context, layoutRes, items);
		this.editBgRes = editBgRes;
		this.normalBgRes = normalBgRes;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new CategoryHolder();
			holder.titleView = (TextView) convertView.findViewById(2131230775);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(2131230769);
			holder.backLayout = (RelativeLayout) convertView.findViewById(2131230772);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
			// A recycled row may still carry a horizontal offset or a visible back layer from the
			// position it showed before, so both are reset before rebinding.
			ViewHelper.setTranslationX(holder.contentLayout, 0f);
			holder.backLayout.setVisibility(View.GONE);
		}

		Map<String, String> map = items.get(position);
		holder.titleView.setText(map.get("name"));
		
		if (editMode){
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeEdit);	
			holder.contentLayout.setOnClickListener(primaryClickListener);
			holder.contentLayout.setPadding(horizontalPadding, verticalPaddingEdit, horizontalPadding, verticalPaddingEdit);
			holder.contentLayout.setBackgroundResource(editBgRes);
		} else {
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
			holder.contentLayout.setOnClickListener(secondaryClickListener);
			holder.contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			holder.contentLayout.setBackgroundResource(normalBgRes);
		}
		// The row's map is stored on the view that receives clicks, so the click listeners can
		// read which category was tapped from the view they are given.
		holder.contentLayout.setTag(map);

		return convertView;
	}
}
