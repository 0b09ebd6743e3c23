/*
 * Shows task groups as rows with the group's name and its task count, taken from the map's name
 * and task_num entries. Recycled rows keep their holder as their tag, so child views are looked up
 * only once per inflated row.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class TaskGroupAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public TaskGroupAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list must be an ArrayList because of this cast.
		this.items = (ArrayList<Map<String, String>>)objects;
		this.layoutRes = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TaskGroupViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(this.layoutRes, null);
			holder = new TaskGroupViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.taskgroup_name);
			holder.countView = (TextView) view.findViewById(R.id.taskgroup_num);
			view.setTag(holder);
		} else {
			holder = (TaskGroupViewHolder) view.getTag();
		}
		holder.nameView.setText(items.get(position).get("name"));

		// Defaults to 0 when the map has no task_num key.
		String countStr = "0";
		if (items.get(position).containsKey("task_num")) {
			countStr = items.get(position).get("task_num");
		}
		// The count is passed as the format argument of taskgroups_checkedtask_num.
		holder.countView.setText(getContext().getString(R.string.taskgroups_checkedtask_num, countStr));

		return view;
	}

	static class TaskGroupViewHolder {
		TextView nameView;
		TextView countView;
	}
}
