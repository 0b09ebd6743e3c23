/*
 * Shows member rows with nickname, remark and round avatar from string maps. A row whose "role"
 * text equals the decimal text of BitMask.ROLE_MASK gets the role label appended after the
 * nickname. Since the name is set on both branches, a recycled row never keeps the suffix of an
 * earlier member.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.schedule.repeat.BitMask;

import net.renretix.fdtodolist.R;

public class RoleMemberAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public RoleMemberAdapter(Context c, int ResId,
			List<Map<String, String>> items) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoleMemberHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new RoleMemberHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_name_text);
			holder.remarkView = (TextView) convertView
					.findViewById(R.id.row_remark_text);
			holder.avatarView = (NetworkImageViewRound) convertView
					.findViewById(R.id.row_avatar_image);

			convertView.setTag(holder);
		} else {
			holder = (RoleMemberHolder) convertView.getTag();
		}

		String avatarUrl = items.get(position).get("avatar");

		holder.remarkView.setText(items.get(position).get("remark"));

		// Concatenating with "" turns the constant into its decimal string so it can be compared
		// with the map's text; equals is called on the "role" value, so every item needs that
		// entry.
		if (items.get(position).get("role")
				.equals("" + BitMask.ROLE_MASK)) {
			holder.nameView.setText(items.get(position).get("nickname")
					+ " - " + getContext().getString(R.string.me_role));
		} else {
			holder.nameView.setText(items.get(position).get("nickname"));
		}

		holder.avatarView.setDefaultImageResId(R.drawable.task_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.task_avatar);
		// The default image shows while loading and the error image if the load fails; both are
		// the same drawable.
		holder.avatarView.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());

		return convertView;
	}

	static class RoleMemberHolder {
		TextView nameView;
		TextView remarkView;
		NetworkImageViewRound avatarView;
	}
}
