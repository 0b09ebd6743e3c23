/*
 * Shows group members with a round avatar and nickname, and marks those in the selection by the
 * selected state of a checker layout, matching on "user_id". getView resets and recomputes the
 * mark on each bind. addSelectedItem and removeSelectedItem edit the caller-owned selection list
 * and call updateChoice, whose notifyDataSetChanged makes the list bind its visible rows again. In
 * single-choice mode an add leaves exactly one member selected, and only the first entry is
 * compared when marking.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

/**
 * @ClassName: AdapterMemberChooser
 *             <p>
 *             Data of the Adapter must contain "user_id"
 *             </p>
 */
public class AdapterMemberChooser extends ArrayAdapter<Map<String, String>> {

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
	public AdapterMemberChooser(Context context, int itemResLayout,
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
		NetworkImageViewRound memberPic;
		TextView tvName;
		LinearLayout lcChecker;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.memberPic = (NetworkImageViewRound) convertView
					.findViewById(R.id.avatar);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.lcChecker = (LinearLayout) convertView
					.findViewById(R.id.checker);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Starts unmarked because a reused row could still show the previous member as chosen.
		viewHolder.lcChecker.setSelected(false);
		if (selectedItems.size() > 0) {
			int editNumbers = 1; //标记个数
			if (multiChoice) {
				editNumbers = selectedItems.size();
			}
			// For example, in multi-choice with selected user_ids 5 and 9, a row with user_id 9
			// matches at i = 1. In single-choice mode the loop runs once, so 9 matches only if it
			// is first. Every row needs a user_id, as equals is called on it.
			for (int i = 0; i < editNumbers; i++) {
				if (data.get(position).get("user_id")
						.equals(selectedItems.get(i).get("user_id"))) {
					viewHolder.lcChecker.setSelected(true);
				}
			}
		}

		// Default and error images are set on every bind, so a recycled avatar shows the
		// placeholder while the new URL loads or if loading fails.
		viewHolder.memberPic.setDefaultImageResId(R.drawable.icon_avatar_default);
		viewHolder.memberPic.setErrorImageResId(R.drawable.icon_avatar_default);
		viewHolder.memberPic.setImageUrl(data.get(position).get("avatar"), ImageCacheManager.getInstance().getImageLoader());
		viewHolder.tvName.setText(data.get(position).get("nickname"));

		return convertView;
	}

	public void addSelectedItem(Map<String, String> selectedItem) {
		if (isMultiChoice()) {// 多选
			boolean hasAdd = false;
			for (int i = 0; i < getSelectedItems().size(); i++) {
				if (selectedItem.get("user_id").equals(
						getSelectedItems().get(i).get("user_id"))) {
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

	/**
	 * Only multi-choice removes anything. i is stepped back after each removal so consecutive
	 * matches are not skipped.
	 */
	public void removeSelectedItem(Map<String, String> selectedItem) {
		if (isMultiChoice()) {// 多选
			for (int i = 0; i < getSelectedItems().size(); i++) {
				if (selectedItem.get("user_id").equals(
						getSelectedItems().get(i).get("user_id"))) {
					getSelectedItems().remove(i);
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
