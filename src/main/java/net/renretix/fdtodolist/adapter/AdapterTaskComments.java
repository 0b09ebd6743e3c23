/*
 * Binds comment JSON objects to list rows that show an avatar, the author's nickname, a time and
 * the comment text. The constructor starts a team user lookup, and its result callback stores the
 * member list. getView then matches each comment's user_id against that list through getUserInfo
 * to fill the author fields. Rows drawn before the callback has stored the list get a blank name
 * and a null image URL.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.fenvefen.xsqlite.model.MTeamUserMap;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class AdapterTaskComments extends ArrayAdapter<JSONObject> {
	private Context mContext;
	private ArrayList<JSONObject> data = null;
	private ArrayList<Map<String, String>> userLists = null;
	private int itemRes;
	private String teamId;

	public AdapterTaskComments(Context context, int res, List<JSONObject> data,
			String teamId) {
		super(context, res, data);
		this.mContext = context;
		// The cast requires the caller to pass an ArrayList, and getView reads rows from this
		// field by position.
		this.data = (ArrayList<JSONObject>) data;
		this.itemRes = res;
		this.teamId = teamId;
		MTeamUserMap tmUserMap = new MTeamUserMap(this.teamId) {
			@Override
			public void receSelectResult(ArrayList<Map<String, String>> rt, int sessionID) {
				super.receSelectResult(rt, sessionID);
				// Replaces the member list wholesale; rows already drawn keep their old author
				// fields until the list is redrawn.
				userLists = rt;
			}
		};
		tmUserMap.getFullUserList(this.teamId, true);
	}

	static class ViewHolder {
		NetworkImageViewRound avatar;
		TextView name;
		TextView time;
		TextView comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation and findViewById happen only for new rows, while recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
			ViewHolder holder = new ViewHolder();
			holder.avatar = (NetworkImageViewRound) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		}
		ViewHolder h = (ViewHolder) convertView.getTag();

		JSONObject item = data.get(position);
		String uid = item.optString("user_id");
		Map<String, String> user = getUserInfo(uid);
		h.avatar
				.setDefaultImageResId(R.drawable.icon_avatar_default);
		h.avatar
				.setErrorImageResId(R.drawable.icon_avatar_default);
		h.time.setText(item.optString("created_at"));
		h.comment.setText(item.optString("comment"));

		// The else branch resets a recycled row; without it the row would keep the previous
		// comment's avatar and nickname.
		if (user != null) {
			h.avatar.setImageUrl(user.get("avatar"), ImageCacheManager
					.getInstance().getImageLoader());
			h.name.setText(user.get("nickname"));
		} else {
			h.avatar.setImageUrl(null, ImageCacheManager
					.getInstance().getImageLoader());
			h.name.setText("");
		}
		return convertView;
	}

	/**
	 * A linear scan that returns the first member map whose user_id equals userId, or null when
	 * none matches or the list has not arrived yet.
	 */
	private Map<String, String> getUserInfo(String userId) {
		Map<String, String> user = null;
		if (userLists != null) {
			for (int i = 0; i < userLists.size(); i++) {
				if (userLists.get(i).get("user_id").equals(userId)) {
					user = userLists.get(i);
					break;
				}
			}
		}
		return user;
	}
}
