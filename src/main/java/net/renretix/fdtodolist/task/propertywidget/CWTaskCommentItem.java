/*
 * A horizontal comment row. setComment takes the commenter's id from the JSON comment and looks
 * that user up through an MUser query, filling avatar and nickname only when a record is found.
 * Time and comment text are copied as given, and optString yields an empty string for a missing
 * key. The isline flag adds a dashed bottom line to separate rows. Every call applies a fixed
 * 20-pixel top and bottom padding.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.model.MUser;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

/**
 * 任务评论
 *
 */
public class CWTaskCommentItem extends LinearLayout {

	/**
	 * Query object created once in init and reused for every lookup.
	 */
	private MUser mUser;

	public CWTaskCommentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CWTaskCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CWTaskCommentItem(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.ez_cw_task_commentitem, this);
		mUser = new MUser();
	}
	
	public void setComment(JSONObject comment, boolean isline) {
		String userId = comment.optString("user_id");
		Condition c = new Condition();
		// Filters user records by the comment's user_id value.
		c.rawAdd("user_id", userId);
		Map<String, String> user = mUser.find(c);

		NetworkImageViewRound avatar = (NetworkImageViewRound) findViewById(R.id.avatar);
		avatar.setDefaultImageResId(R.drawable.icon_avatar_default);
		avatar.setErrorImageResId(R.drawable.icon_avatar_default);

		TextView tvName = (TextView) findViewById(R.id.name);
		// When no user is found, the avatar keeps its default image and the name view keeps
		// whatever text it already had.
		if (user != null) {
			avatar.setImageUrl(user.get("avatar"), ImageCacheManager.getInstance()
				.getImageLoader());
			tvName.setText(user.get("nickname"));
		}
		
		TextView tvTime = (TextView) findViewById(R.id.time);
		tvTime.setText(comment.optString("created_at"));
		
		TextView tvComment = (TextView) findViewById(R.id.comment);
		tvComment.setText(comment.optString("comment"));
		
		// A false isline leaves the current background as it is rather than clearing it.
		if (isline) {
			setBackgroundResource(R.drawable.bg_bottomline_dash_light_gray);
		}
		
		setPadding(0, 20, 0, 20);
	}
}
