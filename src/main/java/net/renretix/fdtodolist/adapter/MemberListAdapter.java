/*
 * Fills a list of member rows from string maps, one map per row, using the "nickname", "remark",
 * "avatar" and "user_id" entries. getView inflates a row only when it gets no view to reuse,
 * caches the row's child views in a MemberHolder stored as the view's tag, and rebinds that holder
 * on every call, so every field is set on every pass. The row whose "user_id" equals the id given
 * to the constructor hides its action button and gets a role suffix after the name.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class MemberListAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	/**
	 * The constructor casts the given list to this type, so the caller must pass an ArrayList or
	 * construction throws ClassCastException.
	 */
	private ArrayList<Map<String, String>> items;
	private int layoutRes;
	private View.OnClickListener clickListener;
	private String currentUserId;

	public MemberListAdapter(Context c, int ResId,
			List<Map<String, String>> items, String currentUserId,
			View.OnClickListener l) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
		this.clickListener = l;
		this.currentUserId = currentUserId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new MemberHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_name_text);
			holder.remarkView = (TextView) convertView
					.findViewById(R.id.row_remark_text);
			holder.actionButton = (ImageButton) convertView
					.findViewById(R.id.row_action_button);
			holder.avatarView = (NetworkImageViewRound) convertView
					.findViewById(R.id.row_avatar_image);

			convertView.setTag(holder);
		} else {
			holder = (MemberHolder) convertView.getTag();
		}

		String avatarUrl = items.get(position).get("avatar");

		// setText runs before the append below, so a recycled row never keeps an earlier suffix.
		holder.nameView.setText(items.get(position).get("nickname"));
		holder.remarkView.setText(items.get(position).get("remark"));

		holder.avatarView.setDefaultImageResId(R.drawable.task_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.task_avatar);
		holder.avatarView.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());

		if (clickListener != null) {
			// The row position goes into the button's tag, so the one shared listener can tell
			// which row was clicked.
			holder.actionButton.setTag(position);
			holder.actionButton.setOnClickListener(clickListener);
		}

		// equals is called on the item's "user_id", so every item needs that entry; INVISIBLE
		// rather than GONE keeps the button's space in the row.
		if (items.get(position).get("user_id").equals(this.currentUserId)) {
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.nameView.append(" - "
					+ getContext().getString(R.string.me_role));
		} else {
			holder.actionButton.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Child views of one inflated row, kept in the row's tag so a reused row skips findViewById.
	 */
	static class MemberHolder {
		TextView nameView;
		TextView remarkView;
		ImageButton actionButton;
		NetworkImageViewRound avatarView;
	}
}
