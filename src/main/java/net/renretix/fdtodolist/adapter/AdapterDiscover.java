/*
 * Binds one discover-feed row per string map. getView inflates the item layout only when no
 * recycled view is offered, and caches its children in a ViewHolder kept as the view's tag. It
 * then copies the row's name, title, time, position, notice, comment and participant values into
 * text views. Last, it starts a round avatar load through the shared ImageCacheManager loader.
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

public class AdapterDiscover extends ArrayAdapter<Map<String, String>> {

	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private int itemRes;

	public AdapterDiscover(Context context, int resource,
			List<Map<String, String>> list) {
		super(context, resource, list);
		mContext = context;
		// The cast requires an ArrayList. The field and the parent ArrayAdapter then refer to the
		// same list, so rows the caller adds are seen by both.
		data = (ArrayList<Map<String, String>>) list;
		itemRes = resource;
	}

	static class ViewHolder {
		NetworkImageViewRound userAvatar;
		TextView userName,taskTile, taskTime,taskPosition,taskNotice, taskComments, taskParticipants;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.discover_tv_username);
			viewHolder.userAvatar = (NetworkImageViewRound) convertView
					.findViewById(R.id.avatar);
			viewHolder.taskTile = (TextView) convertView
					.findViewById(R.id.discover_tv_content);
			viewHolder.taskTime = (TextView) convertView
					.findViewById(R.id.discover_tv_time);
			viewHolder.taskPosition = (TextView) convertView.findViewById(R.id.discover_tv_position);
			viewHolder.taskNotice=(TextView) convertView.findViewById(R.id.discover_tv_notice);
			viewHolder.taskComments = (TextView) convertView
					.findViewById(R.id.discover_tv_commentsnum);
			viewHolder.taskParticipants = (TextView) convertView
					.findViewById(R.id.discover_tv_participantsnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		String image_url = data.get(position).get("avatar");

		// Every text is set on each bind, because a recycled view still shows the previous row's
		// text. A missing key gives null, which setText shows as empty.
		viewHolder.userName.setText(data.get(position).get("name"));
		viewHolder.taskTile.setText(data.get(position).get("title"));
		viewHolder.taskTime.setText(data.get(position).get("time"));
		viewHolder.taskPosition.setText(data.get(position).get("position"));
		viewHolder.taskNotice.setText(data.get(position).get("notice"));
		viewHolder.taskComments.setText(data.get(position).get("comment"));
		viewHolder.taskParticipants.setText(data.get(position)
				.get("participant"));

		// Placeholder and error images are reset on each bind, so a reused avatar falls back to
		// the placeholder rather than the previous row's picture.
		viewHolder.userAvatar.setDefaultImageResId(R.drawable.icon_avatar_default);
		viewHolder.userAvatar.setErrorImageResId(R.drawable.icon_avatar_default);
		/*如果图片加载出错（包括图片url错误或者网络错误），就使用出错时的图片*/
		/*注意，只有当前对应的View调用setImageUrl时，NetworkImageView才会自动释放请求，
		 否则，一个View会对应多个URL，被引用的URL会一直被缓存，无法释放。*/
		viewHolder.userAvatar.setImageUrl(image_url, ImageCacheManager.getInstance().getImageLoader());
		
		return convertView;
	}

}
