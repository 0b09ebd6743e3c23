/*
 * Shows one rating row per member map, with avatar, nickname, a read-only rank check box and a
 * score rater. The "status" and "score" entries are parsed to ints with failures swallowed, so
 * missing or bad text falls back to status 0 and score -1. The rater can be used only when the
 * adapter is editable and the row's status is 1, and the shared click listener gets the row's map
 * through the rater's tag.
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

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.propertywidget.CWTaskMemberRater;
import net.renretix.fdtodolist.widget.CWRankCheckBt;

public class MemberRatingAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;
	private boolean editable;
	/**
	 * The same rank is given to every row's check box.
	 */
	private int level;
	private View.OnClickListener clickListener;

	public MemberRatingAdapter(Context c, int ResId,
			List<Map<String, String>> items, boolean editable, int level,
			View.OnClickListener l) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
		this.editable = editable;
		this.level = level;
		this.clickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RatingHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new RatingHolder();

			holder.avatarView = (NetworkImageViewRound) convertView
					.findViewById(R.id.row_avatar_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_nickname_text);
			holder.rankBox = (CWRankCheckBt) convertView
					.findViewById(R.id.row_check_layout);
			holder.rater = (CWTaskMemberRater) convertView
					.findViewById(R.id.row_rater);
			convertView.setTag(holder);
		} else {
			holder = (RatingHolder) convertView.getTag();
		}

		// Stays 0 when "status" is missing or not a number, e.g. null or "abc", which leaves the
		// row unchecked and its rater disabled.
		int status = 0;

		String sStatus = items.get(position).get("status");

		try {
			status = Integer.parseInt(sStatus);
		} catch (Exception ignored) {
		}

		// Kept at -1 when "score" is absent or fails to parse; a "score" of "7" gives 7.
		int score = -1;

		try {
			if (items.get(position).containsKey("score")) {
				score = Integer.parseInt(items.get(position).get("score"));
			}
		} catch (Exception ignored) {
		}

		holder.rankBox.setRank(this.level);
		holder.rankBox.setChecked((status == 1));
		// The box only displays the status and cannot be toggled from the list.
		holder.rankBox.setEnabled(false);

		holder.avatarView.setDefaultImageResId(R.drawable.task_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.task_avatar);
		holder.avatarView.setImageUrl(items.get(position).get("avatar"),
				ImageCacheManager.getInstance().getImageLoader());

		holder.nameView.setText(items.get(position).get("nickname"));
		holder.rater.setScore(score);
		// Example: editable true with status 2 still disables the rater; only status 1 lets the
		// editable flag decide.
		holder.rater.setEnabled(status == 1 ? editable : false);
		// The click listener reads the clicked member's map from this tag.
		holder.rater.setTag(items.get(position));
		holder.rater.setOnClickListener(clickListener);

		return convertView;
	}

	static class RatingHolder {
		CWRankCheckBt rankBox;
		TextView nameView;
		NetworkImageViewRound avatarView;
		CWTaskMemberRater rater;
	}
}
