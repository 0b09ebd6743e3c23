/*
 * A horizontal row for one comment, showing the author's avatar and nickname, found by user_id,
 * along with the comment's time and text. bindComment reads the JSON with optString, so missing
 * keys show as empty text. It looks up the author with findOneSync, which runs on the calling
 * thread.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import app.core.data.WhereBuilder;
import app.core.data.request.User;

import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class CommentView extends LinearLayout {

	private User	userApi;

	public CommentView(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.ww_task_detail_cw_comment_cell, this);

		// One User query object is created per view and reused by every bindComment call.
		userApi = new User();
	}

	public void bindComment(JSONObject comment, boolean highlight) {
		String commentUserId = comment.optString("user_id");

		// 头像, 名称
		WhereBuilder wb = new WhereBuilder();
		wb.whereEquals("user_id", commentUserId);

		// When no user is found, neither the avatar URL nor the nickname is set here. The default
		// and error images cover a missing or failed avatar load.
		Map<String, String> e = userApi.findOneSync(wb);

		NetworkImageViewRound icon = (NetworkImageViewRound) findViewById(2131230777);
		icon.setDefaultImageResId(R.drawable.wm_ic_avatar);
		icon.setErrorImageResId(R.drawable.wm_ic_avatar);

		TextView nickname = (TextView) findViewById(R.id.nickname);
		if (e != null) {
			icon.setImageUrl(e.get("avatar"), ImageCacheManager.getInstance().getImageLoader());
			
			nickname.setText(e.get("nickname"));
			
		}

		TextView time = (TextView) findViewById(com.astuetz.R.id.time);
		time.setText(comment.optString("created_at"));

		TextView content = (TextView) findViewById(R.id.comment);
		content.setText(comment.optString("comment"));

		// A false highlight leaves whatever background the view already has.
		if (highlight)
			setBackgroundResource(R.drawable.ww_taet_dt_bg);

		// These padding values are raw pixels, not density-scaled.
		setPadding(0, 20, 0, 20);
	}
}
