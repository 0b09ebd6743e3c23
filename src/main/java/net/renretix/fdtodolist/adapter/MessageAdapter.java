/*
 * Renders message rows from JSON objects, with sender nickname, creation time, avatar, and a
 * content line whose text is the "msgtitle" entry NotificationMessageBuilder builds for that
 * message. Missing JSON fields read as empty strings or 0 through optString and optInt. A status
 * of 0 draws the content in a darker color than any other status, so those rows stand out.
 */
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

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.NotificationMessageBuilder;

import org.json.JSONObject;

public class MessageAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private ArrayList<JSONObject> items;
	private int layoutRes;

	public MessageAdapter(Context c, int ResId, List<JSONObject> items) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<JSONObject>) items;
		this.layoutRes = ResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new MessageHolder();

			holder.senderView = (TextView) convertView
					.findViewById(R.id.row_sender_text);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.row_time_text);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.row_content_text);
			holder.avatarView = (NetworkImageViewRound) convertView
					.findViewById(R.id.row_avatar_image);

			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}

		// The title is rebuilt on each call from the whole message object and cast to String, so
		// the builder's "msgtitle" value must be a String or null.
		String msgTitle = (String) NotificationMessageBuilder
				.buildMessageFromSender(items.get(position), getContext())
				.get("msgtitle");

		holder.senderView.setText(items.get(position).optString(
				"from_user_nickname"));
		holder.timeView.setText(items.get(position).optString("created_at"));

		// The title is parsed as HTML, so its tags become styling; an empty or null title clears
		// the text so a recycled row shows nothing of its earlier message.
		if (!TextUtils.isEmpty(msgTitle)) {
			holder.contentView.setText(Html.fromHtml(msgTitle));
		} else {
			holder.contentView.setText("");
		}

		holder.avatarView.setDefaultImageResId(R.drawable.task_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.task_avatar);
		holder.avatarView.setImageUrl(items.get(position).optString(
				"from_user_avatar"), ImageCacheManager.getInstance().getImageLoader());

		// A missing "status" reads as 0 and gets the darker color; the color is set on both
		// branches because a recycled row keeps its last color.
		if (items.get(position).optInt("status") == 0) {
			holder.contentView.setTextColor(0xff333333);
		} else {
			holder.contentView.setTextColor(0xff999999);
		}

		return convertView;
	}

	static class MessageHolder {
		TextView senderView;
		TextView timeView;
		TextView contentView;
		NetworkImageViewRound avatarView;
	}

}
