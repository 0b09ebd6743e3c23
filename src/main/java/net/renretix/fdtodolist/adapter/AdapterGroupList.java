/*
 * Renders the user's group spaces from string maps, reusing row views through a tagged ViewHolder.
 * Each row shows the space name and a number line, which is either the private-space label or the
 * id formatted into label_group_number. It also shows an optional coloured status tip and passes
 * the icon URL to SimpleSpaceMark.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

/**
 * @ClassName: AdapterGroupList
 */
public class AdapterGroupList extends ArrayAdapter<Map<String, String>> {

	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private int itemRes;

	/**
	 * List Adapter
	 * 
	 * @param context
	 * @param resource
	 * @param list
	 *            - The list data
	 */
	public AdapterGroupList(Context context, int resource,
			List<Map<String, String>> list) {
		super(context, resource, list);
		mContext = context;
		data = (ArrayList<Map<String, String>>) list;
		itemRes = resource;
	}

	static class ViewHolder {
		SimpleSpaceMark Mark;
		TextView Name;
		TextView Number;
		TextView Tip;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes,
					null);

			viewHolder = new ViewHolder();

			viewHolder.Name = (TextView) convertView
					.findViewById(R.id.tv_groupname);
			viewHolder.Number = (TextView) convertView
					.findViewById(R.id.tv_groupnumber);
			viewHolder.Tip = (TextView) convertView.findViewById(R.id.tv_tip);

			viewHolder.Mark = (SimpleSpaceMark) convertView
					.findViewById(R.id.spacemark);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String icon_link = data.get(position).get("icon");

		viewHolder.Name.setText(data.get(position).get("name"));
		// Type "1" marks a private space. Every row needs a type key, since equals is called on
		// that value directly.
		if (data.get(position).get("type").equals("1")) {
			viewHolder.Number.setText(R.string.tip_private_space);
		} else {
			viewHolder.Number.setText(String.format(
					getContext().getString(R.string.label_group_number),
					data.get(position).get("id")));
		}

		// tip stays null for an empty status or any value other than 1, 2 or 3, which hides the
		// tip below. For example, status "2" gives the amber near-expiry text, while "1" (pay) and
		// "3" (renew) share the red colour.
		String tip = null;
		String status = data.get(position).get("status");
		if (!TextUtils.isEmpty(status)) {
			if (status.equals("1")) {
				viewHolder.Tip.setTextColor(0xFFE84E40);
				tip = getContext().getString(R.string.tip_space_pay);
			} else if (status.equals("2")) {
				viewHolder.Tip.setTextColor(0xFFFF8F00);
				tip = getContext().getString(R.string.tip_space_near_expire);
			} else if (status.equals("3")) {
				viewHolder.Tip.setTextColor(0xFFE84E40);
				tip = getContext().getString(R.string.tip_space_to_renewal);
			}
		}
		// Visibility is set in both branches because a recycled row may still show the previous
		// group's tip.
		if (!TextUtils.isEmpty(tip)) {
			viewHolder.Tip.setVisibility(View.VISIBLE);
			viewHolder.Tip.setText(tip);
		} else {
			viewHolder.Tip.setVisibility(View.GONE);
		}

		viewHolder.Mark.setSpaceMarkUrl(icon_link);

		return convertView;
	}

}
