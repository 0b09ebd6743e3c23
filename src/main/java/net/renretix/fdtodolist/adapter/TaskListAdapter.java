/*
 * Turns space or project maps into rows with a name, a type line, an optional colored status and
 * an icon mark. A "type" of "1" shows the project label, and any other type shows the space-id
 * label filled in with the map's "id". Status "1", "2" and "3" each pick a text and a color; any
 * other value, an empty one or a missing one hides the status view.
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

public class TaskListAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public TaskListAdapter(Context c, int ResId,
			List<Map<String, String>> items) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new TaskHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_space_name_text);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.row_type_text);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.row_status_text);
			holder.spaceMark = (SimpleSpaceMark) convertView
					.findViewById(R.id.spacemark_space);

			convertView.setTag(holder);
		} else {
			holder = (TaskHolder) convertView.getTag();
		}

		String spaceUrl = items.get(position).get("icon");
		holder.nameView.setText(items.get(position).get("name"));

		// equals is called on the "type" value, so each map needs that entry.
		if (items.get(position).get("type").equals("1")) {
			holder.typeView.setText(R.string.item_project_type);
		} else {
			// The label is a format string; an id of "42", for example, is put into its
			// placeholder through String.format.
			String typeStr = getContext().getString(R.string.label_space_id);
			holder.typeView.setText(String.format(typeStr, items.get(position)
					.get("id")));
		}

		String status = items.get(position).get("status");
		
		String statusText = null;
		
		// Status "1" and "3" share one color and "2" uses another.
		if (!TextUtils.isEmpty(status)) {
			if (status.equals("1")) {
				holder.statusView.setTextColor(0xffe84e40);
				statusText = getContext().getString(R.string.task_status_1);
			} else if (status.equals("2")) {
				holder.statusView.setTextColor(0xffff8f00);
				statusText = getContext().getString(R.string.task_status_2);
			} else if (status.equals("3")) {
				holder.statusView.setTextColor(0xffe84e40);
				statusText = getContext().getString(R.string.task_status_3);
			}
		}

		// statusText stays null for an unknown code such as "4", which hides the view with GONE so
		// the row keeps no space for it.
		if (!TextUtils.isEmpty(statusText)) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(statusText);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}

		holder.spaceMark.setSpaceMarkUrl(spaceUrl);

		return convertView;
	}

	static class TaskHolder {
		TextView nameView;
		TextView typeView;
		TextView statusView;
		SimpleSpaceMark spaceMark;
	}
}
