/*
 * Shows tags as rows with the tag name and a task count formatted through a string resource. Rows
 * reuse recycled views through a holder stored as the view's tag.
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

public class TagAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public TagAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The given list must be an ArrayList because of this cast; rows read it by position.
		this.items = (ArrayList<Map<String, String>>)objects;
		this.layoutRes = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TagViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new TagViewHolder();
			holder.tagNameView = (TextView) view.findViewById(R.id.tag_name);
			holder.countView = (TextView) view.findViewById(R.id.task_num);
			view.setTag(holder);
		} else {
			holder = (TagViewHolder) view.getTag();
		}
		holder.tagNameView.setText(items.get(position).get("tag_name"));

		// A tag map without task_num shows 0; when the key is present, its value is used as is.
		String countStr = "0";
		if (items.get(position).containsKey("task_num")) {
			countStr = items.get(position).get("task_num");
		}
		// The count string fills the placeholder of whitelist_item_tag_count.
		holder.countView.setText(getContext().getString(R.string.whitelist_item_tag_count, countStr));

		return view;
	}

	static class TagViewHolder {
		TextView tagNameView;
		TextView countView;
	}
}
