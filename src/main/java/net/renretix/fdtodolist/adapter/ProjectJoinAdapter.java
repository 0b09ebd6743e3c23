/*
 * Builds space rows from JSON objects, with name, an id label, an optional intro, an icon mark and
 * a join button. The button state is settled in three steps in order: the "join" flag picks
 * joinable or joined, then a status of 1 or 3 and then a full space each override it to disabled
 * with the join label. The button carries its row's JSON object in its tag for the shared click
 * listener.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

import org.json.JSONObject;

public class ProjectJoinAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private ArrayList<JSONObject> items;
	private int layoutRes;
	private View.OnClickListener clickListener;

	public ProjectJoinAdapter(Context c, int ResId, List<JSONObject> items,
			View.OnClickListener l) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<JSONObject>) items;
		this.layoutRes = ResId;
		this.clickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new ProjectHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_project_name_text);
			holder.descView = (TextView) convertView
					.findViewById(R.id.row_desc_text);
			holder.introView = (TextView) convertView
					.findViewById(R.id.row_intro_text);
			holder.spaceMark = (SimpleSpaceMark) convertView
					.findViewById(R.id.spacemark_space);
			holder.joinButton = (Button) convertView
					.findViewById(R.id.row_join_button);

			convertView.setTag(holder);
		} else {
			holder = (ProjectHolder) convertView.getTag();
		}

		String spaceUrl = items.get(position).optString("icon");
		holder.nameView.setText(items.get(position).optString("name"));
		// The id is passed as the format argument of the label string; a missing id gives an empty
		// string.
		holder.descView.setText(getContext().getString(R.string.label_space_id,
				items.get(position).optString("id")));

		String intro = items.get(position).optString("intro");

		// GONE rather than INVISIBLE removes the intro's space when there is none, and VISIBLE has
		// to be set again for recycled rows.
		if (!TextUtils.isEmpty(intro)) {
			holder.introView.setVisibility(View.VISIBLE);
			holder.introView.setText(intro);
		} else {
			holder.introView.setVisibility(View.GONE);
		}
		
		holder.joinButton.setEnabled(true);
		// Tagging with the JSON object lets the one listener know which space was clicked.
		holder.joinButton.setTag(items.get(position));

		// A missing "join" reads as 0, so such a row starts out joinable.
		if (items.get(position).optInt("join") == 0) {
			holder.joinButton.setEnabled(true);
			holder.joinButton.setText(R.string.button_join);
		} else {
			holder.joinButton.setEnabled(false);
			holder.joinButton.setText(R.string.button_joined);
		}
		
		int status = items.get(position).optInt("status");
		
		// Status 1 or 3 disables joining
		if (status == 3 || status == 1) {
			// This runs after the join check, so a space with "join" 1 and status 3 ends up
			// disabled but labeled as join rather than joined.
			holder.joinButton.setEnabled(false);
			holder.joinButton.setText(R.string.button_join);
		}

		// Disable joining when the real size has reached the total size
		if (items.get(position).optString("total_size").equals(items.get(position)
				.optString("real_size", null))) {
			// Both values are compared as text, so numbers and strings with the same text match,
			// e.g. 10 and "10". A missing "real_size" is null and never matches.
			holder.joinButton.setEnabled(false);
			holder.joinButton.setText(R.string.button_join);
		}
		
		holder.joinButton.setOnClickListener(clickListener);

		holder.spaceMark.setSpaceMarkUrl(spaceUrl);

		return convertView;
	}

	static class ProjectHolder {
		TextView nameView;
		TextView descView;
		TextView introView;
		Button joinButton;
		SimpleSpaceMark spaceMark;
	}
}
