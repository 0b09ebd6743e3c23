package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import net.renretix.fdtodolist.util.MyMessage;

import org.json.JSONObject;

/**
 * Message rows: sender, time, an HTML title and avatar, with the title greyed once the message is
 * read.
 */
public class AdapterMessages extends ArrayAdapter<JSONObject> {
	private Context mContext;
	private int itemRes;
	private ArrayList<JSONObject> data;

	public AdapterMessages(Context context, int resource,
			List<JSONObject> objects) {
		super(context, resource, objects);
		mContext = context;
		// objects must be an ArrayList or this cast throws; the list itself is kept, not copied.
		data = (ArrayList<JSONObject>) objects;
		itemRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.msgSender = (TextView) convertView
					.findViewById(R.id.message_sender);
			viewHolder.msgTime = (TextView) convertView
					.findViewById(R.id.message_time);
			viewHolder.msgTitle = (TextView) convertView
					.findViewById(R.id.message_title);
			viewHolder.avatar = (NetworkImageViewRound) convertView.findViewById(R.id.avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The title comes from MyMessage under the "msgtitle" key and is rendered as HTML.
		Map result = MyMessage.readMessage(data.get(position), getContext());
		String msgTitle = (String) result.get("msgtitle");
		viewHolder.msgSender.setText(data.get(position).optString("from_user_nickname"));
		viewHolder.msgTime.setText(data.get(position).optString("created_at"));
		if(!TextUtils.isEmpty(msgTitle)){
			viewHolder.msgTitle.setText(Html.fromHtml(msgTitle));
		}else{
			viewHolder.msgTitle.setText("");
		}
		 viewHolder.avatar.setDefaultImageResId(R.drawable.icon_avatar_default);
	     viewHolder.avatar.setErrorImageResId(R.drawable.icon_avatar_default);
		 viewHolder.avatar.setImageUrl(data.get(position).optString("from_user_avatar"),ImageCacheManager.getInstance()
						.getImageLoader());
	     // optInt gives 0 when "status" is missing or not numeric, so such messages get the unread
	     // colour.
	     int status = data.get(position).optInt("status");
	     if(status == 0){
	    	//未读
				viewHolder.msgTitle.setTextColor(0xff333333);
		 }else{
			//已读
			viewHolder.msgTitle.setTextColor(0xff999999);
		 }
		return convertView;
	}

	static class ViewHolder {
		NetworkImageViewRound avatar;
		TextView msgSender;
		TextView msgTitle;
		TextView msgTime;
	}
}
