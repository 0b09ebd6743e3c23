/*
 * Lists spaces by name and icon and marks as selected the row whose "id" equals the current space
 * id. setSelectedSpace changes that id and redraws the list, and getCurSelectedSpace returns it;
 * row views are reused through a ViewHolder kept in the view tag.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

public class AdapterSpaceChooser extends ArrayAdapter<Map<String, String>> {
	private int itemRes;
	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private String cureSpaceId;

	public AdapterSpaceChooser(Context context, int resource,
			List<Map<String, String>> objects, String curSpaceId) {
		super(context, resource, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		itemRes = resource;
		cureSpaceId = curSpaceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.lcChecker = (LinearLayout) convertView.findViewById(R.id.ez_at_chooser_lc_checker);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.spacename);
			viewHolder.mark = (SimpleSpaceMark) convertView
					.findViewById(R.id.spacemark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The flag is cleared first because a recycled row may still be marked from the position
		// it showed before.
		viewHolder.lcChecker.setSelected(false);
		// A null current id leaves every row unselected; each row map must have an "id" key, or
		// equals is called on null.
		if(cureSpaceId != null && data.get(position).get("id").equals(cureSpaceId))
			viewHolder.lcChecker.setSelected(true);
		
		viewHolder.tvName.setText(data.get(position).get("name"));
		viewHolder.mark.setSpaceMarkUrl(data.get(position)
				.get("icon"));
		return convertView;
	}
	
	public void setSelectedSpace(String spaceId){
		// Storing the id alone is not enough; the redraw moves the mark to the new row.
		cureSpaceId = spaceId;
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws with the same selection, for callers that changed the list contents.
	 */
	public void updateChoice(){
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvName;
		SimpleSpaceMark mark;
		LinearLayout lcChecker;
	}
	
	public String getCurSelectedSpace(){
		return cureSpaceId;
	}
}
