/*
 * Fills one list row per member map with an avatar, a nickname, a rank check button and a rater,
 * reusing row views through a ViewHolder kept in each view's tag. The check button only displays
 * the parsed "status" and is never clickable, while the rater can be used only when the status is
 * 1 and the adapter was built editable. Each rater carries its row's map as its tag, so the single
 * click listener passed in can tell which member was tapped.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.propertywidget.CWTaskMemberRater;
import net.renretix.fdtodolist.widget.CWRankCheckBt;

public class AdapterMemberStatus extends ArrayAdapter<Map<String, String>> {
	
	private int taskRank;
	private boolean editable;
	private Context mContext;
	private int itemRes;
	private ArrayList<Map<String, String>> data;
	private View.OnClickListener listener;
	
	public AdapterMemberStatus(Context context, int resource,
			List<Map<String, String>> objects, boolean editable, int taskRank,View.OnClickListener listener) {
		super(context, resource, objects);
		mContext = context;
		// The cast needs the caller to pass an ArrayList; this is the same list object handed to
		// the superclass, so rows are read from the caller's list.
		data = (ArrayList<Map<String, String>>) objects;
		itemRes = resource;
		this.editable = editable;
		this.taskRank = taskRank;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.memberPic = (NetworkImageViewRound) convertView.findViewById(R.id.avatar);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.btChecker = (CWRankCheckBt) convertView.findViewById(R.id.checker);
			viewHolder.rater = (CWTaskMemberRater) convertView.findViewById(R.id.rater);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing or non-numeric "status" falls back to 0 because the parse error is swallowed;
		// for example "abc" leaves the row unchecked and the rater disabled.
		int status = 0;
		try{
			status = Integer.parseInt(data.get(position).get("status"));
		}catch(Exception e){}
		
		// Score stays -1 when the map has no "score" key or it does not parse, and that -1 is
		// passed to the rater unchanged.
		int score = -1;
		try{
			if(data.get(position).containsKey("score"))
				score = Integer.parseInt(data.get(position).get("score"));
		}catch(Exception e){}
		
		viewHolder.btChecker.setRank(taskRank);
		viewHolder.btChecker.setChecked((1 == status));
		
		// The checker is display-only: it is disabled on every row whatever the status.
		viewHolder.btChecker.setEnabled(false);
		
		viewHolder.memberPic.setDefaultImageResId(R.drawable.icon_avatar_default);
		viewHolder.memberPic.setErrorImageResId(R.drawable.icon_avatar_default);
		viewHolder.memberPic.setImageUrl(data.get(position).get("avatar"),ImageCacheManager.getInstance()
				.getImageLoader());
		viewHolder.tvName.setText(data.get(position).get("nickname"));
		viewHolder.rater.setScore(score);
		
		// The rater follows the editable flag only for members whose status is 1; everyone else
		// gets a disabled rater.
		if(1 == status){
			viewHolder.rater.setEnabled(editable);
		}else{
			viewHolder.rater.setEnabled(false);
		}
		// The tag is the whole row map, so the shared listener can read any field of the clicked
		// member.
		viewHolder.rater.setTag(data.get(position));
		viewHolder.rater.setOnClickListener(listener);
		
		return convertView;
	}
	
	static class ViewHolder {
		NetworkImageViewRound memberPic;
		TextView tvName;
		CWRankCheckBt btChecker;
		CWTaskMemberRater rater;
	}
}
