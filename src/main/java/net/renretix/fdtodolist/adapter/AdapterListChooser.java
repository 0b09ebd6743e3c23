/*
 * Displays rows keyed by "uid" and marks the chosen ones by toggling the selected state of a
 * checker layout. The selection list belongs to the caller: the constructor stores that reference
 * and getSelectedItems returns it. So add and remove change the caller's list directly, then call
 * updateChoice so that getView redraws every mark.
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

/**
 * @ClassName: AdapterListChooser
 *             <p>
 *             适用于单选或多选，只有确定或取消的List
 *             </p>
 */
public class AdapterListChooser extends ArrayAdapter<Map<String, String>> {

	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private int itemRes;
	private boolean multiChoice; // 是否可多选
	private ArrayList<Map<String, String>> selectedItems; // 存储被选中的项目

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param itemResLayout
	 *            每一项的样式
	 * @param objects
	 *            数据
	 * @param isMultiChoice
	 *            是否可多选
	 * @param selectedList
	 *            已经被选中的项目
	 */
	public AdapterListChooser(Context context, int itemResLayout,
			List<Map<String, String>> objects, boolean isMultiChoice,
			ArrayList<Map<String, String>> selectedList) {
		super(context, itemResLayout, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		itemRes = itemResLayout;
		multiChoice = isMultiChoice;
		selectedItems = selectedList;
	}

	static class ViewHolder {
		TextView tvName;
		LinearLayout lcChecker;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.lcChecker = (LinearLayout) convertView
					.findViewById(R.id.ez_at_chooser_lc_checker);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.ez_at_chooser_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Cleared first because a recycled row may still carry the previous row's mark.
		viewHolder.lcChecker.setSelected(false);
		if (selectedItems.size() > 0) {
			// In single-choice mode only the first selected item is compared; in multi-choice all
			// of them are. For example, with selected uids 3 and 7, the row with uid 7 matches on
			// the second pass. Every row and every selected item must carry a uid.
			int editNumbers = 1; //标记个数
			if (multiChoice) {
				editNumbers = selectedItems.size();
			}
			for (int i = 0; i < editNumbers; i++) {
				if (data.get(position).get("uid")
						.equals(selectedItems.get(i).get("uid"))) {
					viewHolder.lcChecker.setSelected(true);
				}
			}
		}

		viewHolder.tvName.setText(data.get(position).get("name"));
		return convertView;
	}

	/**
	 * Multi-choice appends only if no selected item has the same uid. Single choice replaces the
	 * whole selection with this one item.
	 */
	public void addSelectedItem(Map<String, String> selectedItem) {
		if (isMultiChoice()) {// 多选
			boolean hasAdd = false;
			for (int i = 0; i < getSelectedItems().size(); i++) {
				if (selectedItem.get("uid").equals(
						getSelectedItems().get(i).get("uid"))) {
					hasAdd = true;
				}
			}
			if (!hasAdd) {
				getSelectedItems().add(selectedItem);
			}
		} else { //单选
			getSelectedItems().clear();
			getSelectedItems().add(selectedItem);
		}

		updateChoice();
	}

	public void removeSelectedItem(Map<String, String> selectedItem) {
		if (isMultiChoice()) {// 多选
			for (int i = 0; i < getSelectedItems().size(); i++) {
				if (selectedItem.get("uid").equals(
						getSelectedItems().get(i).get("uid"))) {
					getSelectedItems().remove(i);
					// Stepping back rechecks the item shifted into slot i, so every entry with the
					// uid goes: for uids 1, 1, 2 both 1s are removed. In single-choice mode
					// nothing is removed, but the list is still refreshed.
					i--;
				}
			}
		}

		updateChoice();
	}
	
	public void updateChoice() {//刷新选中状态
		notifyDataSetChanged();
	}

	public boolean isMultiChoice() {
		return multiChoice;
	}

	public ArrayList<Map<String, String>> getSelectedItems() {
		return selectedItems;
	}

}
