/*
 * Shows users as name and icon rows and marks the row whose id equals selectedId as selected. The
 * selection lives only in selectedId. setSelectedId changes it and redraws the list, and getView
 * reads it for every row.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

/**
 * 文件说明：可选择的用户列表适配器
 */
public class SelectableUserAdapter extends ArrayAdapter<Map<String, String>> {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 数据列表，每条数据是一个Map，其中包含用户的以下数据：
	 * id, name, icon
	 */
	private ArrayList<Map<String, String>> items;
	/**
	 * Item View的布局文件
	 */
	private int layoutRes;
	/**
	 * 当前选择的用户Id
	 */
	private String selectedId;
	
	/**
	 * 构造函数
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 * @param selectedId
	 */
	public SelectableUserAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects, String selectedId) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list must be an ArrayList because of this cast. Each map needs an id entry, since
		// getView calls equals on it whenever a selection is set.
		this.items = (ArrayList<Map<String, String>>)objects;
		this.layoutRes = textViewResourceId;
		this.selectedId = selectedId;
	}
	
	/**
	 * 获取选择的Id
	 * @return 选择的Id，表示用户
	 */
	public String getSelectedId(){
		return this.selectedId;
	}
	
	/**
	 * 设置选择的Id
	 * @param id 选择的Id，表示用户
	 */
	public void setSelectedId(String id){
		// A null id clears the selection, since getView then marks no row.
		this.selectedId = id;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableUserViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.layoutRes, null);
			
			holder = new SelectableUserViewHolder();
			holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);

			holder.nameView = (TextView)convertView.findViewById(R.id.space_name);
			holder.iconView = (SimpleSpaceMark)convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {
			holder = (SelectableUserViewHolder)convertView.getTag();
		}

		// Reset first, because a recycled row may still be marked from the user it showed before.
		holder.layout.setSelected(false);
		// Every row whose id matches is marked, so duplicate ids would all show as selected.
		if (this.selectedId != null && items.get(position).get("id").equals(this.selectedId)) {
			holder.layout.setSelected(true);
		}
		holder.nameView.setText(items.get(position).get("name"));
		holder.iconView.setSpaceMarkUrl(items.get(position).get("icon"));

		return convertView;
	}

	static class SelectableUserViewHolder {
		LinearLayout layout;
		TextView nameView;
		SimpleSpaceMark iconView;
	}

}
