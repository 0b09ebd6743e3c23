/*
 * Lists group spaces returned by a search as JSONObjects, showing name, id-based number, optional
 * intro and icon, plus a join button whose state is decided per row. The caller's click listener
 * is shared by every row. Each button's tag carries that row's JSONObject, so the listener can
 * tell which space was tapped. optString and optInt give an empty string or 0 for missing keys, so
 * absent fields do not throw here.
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

/**
 * @ClassName: AdapterGroupSearchResult
 * @Description: 搜索空间结果列表的Adapter
 */
public class AdapterGroupSearchResult extends ArrayAdapter<JSONObject> {

	private Context mContext;
	private ArrayList<JSONObject> data;
	private int itemRes;
	private View.OnClickListener onBtJoinClick;

	public AdapterGroupSearchResult(Context context, int resource, List object,
			View.OnClickListener onJoinClick) {
		super(context, resource, object);
		mContext = context;
		data = (ArrayList<JSONObject>) object;
		itemRes = resource;
		onBtJoinClick = onJoinClick;
	}

	static class ViewHolder {
		TextView groupName, groupNumber, groupIntro;
		SimpleSpaceMark spaceMark;
		Button btJoin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);

			viewHolder = new ViewHolder();

			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.groupname);
			viewHolder.groupNumber = (TextView) convertView
					.findViewById(R.id.groupnumber);
			viewHolder.groupIntro = (TextView) convertView
					.findViewById(R.id.groupintro);
			viewHolder.spaceMark = (SimpleSpaceMark) convertView
					.findViewById(R.id.spacemark);
			viewHolder.btJoin = (Button) convertView
					.findViewById(R.id.bt_joingroup);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String icon_link = data.get(position).optString("icon");

		viewHolder.groupName.setText(data.get(position).optString("name"));
		viewHolder.groupNumber.setText(getContext().getString(
				R.string.label_group_number,
				data.get(position).optString("id")));

		String intro = data.get(position).optString("intro");
		if (!TextUtils.isEmpty(intro)) {
			viewHolder.groupIntro.setVisibility(View.VISIBLE);
			viewHolder.groupIntro.setText(intro);
		} else {
			viewHolder.groupIntro.setVisibility(View.GONE);
		}
		
		// The button is first enabled and then narrowed by three checks in order. The later checks
		// only disable, so a space can end up disabled while showing the apply-join text.
		viewHolder.btJoin.setEnabled(true);
		viewHolder.btJoin.setTag(data.get(position));// 记录此条数据
		// 根据是否已申请加入判断是否能申请加入
		if (data.get(position).optInt("join") == 0) {
			viewHolder.btJoin.setEnabled(true);
			viewHolder.btJoin.setText(R.string.space_apply_join);
		} else {
			viewHolder.btJoin.setEnabled(false);
			viewHolder.btJoin.setText(R.string.space_join_aready);
		}
		// Status 1 or 3 disables joining whatever the join flag says, and shows the apply text
		// instead of already-joined.
		int status = data.get(position).optInt("status");
		if (status == 3 || status == 1) {
			viewHolder.btJoin.setEnabled(false);
			viewHolder.btJoin.setText(R.string.space_apply_join);
		}

		// real_size falls back to null, so when it is absent equals returns false and the button
		// stays as set above. For example, total_size "20" with real_size "20" disables the button
		// even for a row with join 0.
		if (data.get(position).optString("total_size")
				.equals(data.get(position).optString("real_size", null))) {
			// 当前人数等于允许的最大数，不能申请加入
			viewHolder.btJoin.setEnabled(false);
			viewHolder.btJoin.setText(R.string.space_apply_join);
		}

		viewHolder.btJoin.setOnClickListener(onBtJoinClick);
		
		viewHolder.spaceMark.setSpaceMarkUrl(icon_link);

		return convertView;
	}

}
