/*
 * Shows a list of comment JSON objects, one row each with avatar, nickname, time and comment text.
 * The constructor starts loading the team's members through TeamUserMap and keeps the list it
 * receives in userList. getView looks each comment's user_id up in that list to fill the avatar
 * and nickname. Until onListLoaded has run, the lookup finds nothing, so rows get the default
 * avatar and an empty nickname.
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

import org.json.JSONObject;

import app.core.data.request.TeamUserMap;
import net.renretix.fdtodolist.R;

public class CommentAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private ArrayList<JSONObject> items;
	private int layoutRes;

	private ArrayList<Map<String, String>> userList = null;

	public CommentAdapter(Context context, int textViewResourceId, List<JSONObject> objects, String teamId) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list passed in must be an ArrayList because of this cast. It is the same list given
		// to the superclass, so rows read whatever it holds when they are drawn.
		this.items = (ArrayList<JSONObject>)objects;
		this.layoutRes = textViewResourceId;

		// 加载团队成员，用于显示评论者的头像和昵称
		new TeamUserMap(teamId){
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> users,
					int newFlag) {
				super.onListLoaded(users, newFlag);
				// Only replaces the lookup list and does not notify the adapter, so rows pick up
				// the members the next time they are drawn.
				userList = users;
			}
		}.loadTeamUsers(teamId, true);
	}

	/**
	 * Scans the members in order and compares user_id with equals. It returns the first match, or
	 * null when the list is not loaded yet or no member matches.
	 */
	private Map<String, String> findUserById(String userId){
		if(userList!=null){
			for (int i = 0; i < userList.size(); i++) {
				if(userList.get(i).get("user_id").equals(userId)){
					return userList.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A recycled row already carries its holder as its tag, so the child lookups run only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new CommentViewHolder();
			holder.avatarView = (NetworkImageViewRound)convertView.findViewById(R.id.avatar);
			holder.nickNameView = (TextView)convertView.findViewById(R.id.nickname);
			holder.timeView = (TextView)convertView.findViewById(com.astuetz.R.id.time);
			holder.contentView = (TextView)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder)convertView.getTag();
		}

		JSONObject comment = items.get(position);

		Map<String, String> user = findUserById(comment.optString("user_id"));

		holder.avatarView.setDefaultImageResId(R.drawable.default_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.default_avatar);

		holder.timeView.setText(comment.optString("created_at"));
		holder.contentView.setText(comment.optString("comment"));
		if(user!=null){
			holder.avatarView.setImageUrl(user.get("avatar"), ImageCacheManager.getInstance().getImageLoader());
			holder.nickNameView.setText(user.get("nickname"));
		} else {
			holder.avatarView.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			holder.nickNameView.setText("");
		}

		return convertView;
	}

	static class CommentViewHolder{
		NetworkImageViewRound avatarView;
		TextView nickNameView;
		TextView timeView;
		TextView contentView;
	}
}
