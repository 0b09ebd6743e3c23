/*
 * Shows each project as its name plus one formatted line giving its total and finished task
 * counts, with row views reused through a ViewHolder kept in the view tag.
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

public class AdapterProjects extends ArrayAdapter<Map<String, String>> {
	
	private int itemRes;
	private Context mContext;
	private ArrayList<Map<String, String>> data;
	
	public AdapterProjects(Context context, int resource,
			List<Map<String, String>> objects) {
		super(context, resource, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		itemRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.projectName = (TextView) convertView
					.findViewById(R.id.projectname);
			viewHolder.projectDetail = (TextView) convertView
					.findViewById(R.id.projectdetail);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.projectName.setText(data.get(position).get("name"));
		
		// Both counts default to "0" when their key is absent; for example task_num "5" with no
		// checkedtask gives the arguments ("5", "0").
		String allTask = "0";
		String finshedTask = "0";
		if(data.get(position).containsKey("checkedtask")){
			finshedTask = data.get(position).get("checkedtask");
		}
		if(data.get(position).containsKey("task_num")){
			allTask = data.get(position).get("task_num");
		}
		// The total is passed first and the finished count second, in the order the string
		// resource's placeholders expect.
		viewHolder.projectDetail.setText(getContext().getString(R.string.tip_projectlist_task_detail, allTask, finshedTask));
		return convertView;
	}
	
	static class ViewHolder {
		TextView projectName;
		TextView projectDetail;
	}
}
