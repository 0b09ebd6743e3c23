/*
 * Shows items as rows with a name and a progress line built from two values in the item map,
 * task_num and checkedtask. Recycled rows reuse the holder kept in the view's tag.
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

public class TaskProgressAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public TaskProgressAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list must be an ArrayList because of this cast.
		this.items = (ArrayList<Map<String, String>>)objects;
		this.layoutRes = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskProgressViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.layoutRes, null);
			holder = new TaskProgressViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.label);
			holder.progressView = (TextView) convertView.findViewById(R.id.checkedtask);
			convertView.setTag(holder);
		} else {
			holder = (TaskProgressViewHolder)convertView.getTag();
		}

		holder.nameView.setText(items.get(position).get("name"));

		// Both values default to 0 when their keys are missing. Example: a map with only task_num
		// 4 formats with 4 and 0.
		String countStr = "0";
		String progressStr = "0";
		if (items.get(position).containsKey("checkedtask")) {
			progressStr = items.get(position).get("checkedtask");
		}
		if (items.get(position).containsKey("task_num")) {
			countStr = items.get(position).get("task_num");
		}
		// Arguments go to taskmain_checkedtask_num in this order: the task_num value first, then
		// the checkedtask value.
		holder.progressView.setText(getContext().getString(R.string.taskmain_checkedtask_num, countStr, progressStr));

		return convertView;
	}

	static class TaskProgressViewHolder {
		public TextView nameView;
		public TextView progressView;
	}
}
