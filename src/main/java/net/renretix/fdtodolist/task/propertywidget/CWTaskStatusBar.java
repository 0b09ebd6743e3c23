/*
 * Builds the top strip of a task: it chooses which controls appear for the open mode and team
 * type, and fills in the team's space icon and the task user's avatar. bindData inflates the
 * layout, looks up every control and calls refresh. refreshState empties the left and right
 * containers and re-adds only the views that apply. refreshContent reads the team and user rows
 * synchronously to set the images. The set…Action methods only attach click listeners, so they
 * must be called after bindData; before that every view field is null.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.Team;
import app.core.data.request.User;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.widget.CWSpaceMark;

public class CWTaskStatusBar extends TaskPropertyBar {
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;


	private ImageButton closeButton, deleteButton, quitButton, alertButton;
	private RelativeLayout spaceLayout;

	private CWSpaceMark spaceMark;
	private NetworkImageViewRound avatarView;
	private ImageView statusIcon;
	private ToggleButton publicStatusToggle;

	public CWTaskStatusBar(Context context) {
		super(context);
	}

	public CWTaskStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskStatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void refreshContent() {
		// findOneSync returns the row directly rather than through a callback. When no team
		// matches the task's team id, neither the space icon nor the avatar is touched.
		BaseModel teamModel = new Team();
		WhereBuilder where = new WhereBuilder();
		where.whereEquals("id", taskData.getTeamId());
		final Map<String, String> map = teamModel.findOneSync(where);
		if (map != null) {
			spaceMark.setSpaceMarkUrl(map.get("icon"));

			// 获取并设置发布者头像
			if (avatarView.getVisibility() == View.VISIBLE) {
				teamModel = new User();
				where = new WhereBuilder();
				where.whereEquals("user_id", taskData.getUserId());
				Map<String, String> userMap = teamModel.findOneSync(where);
				if (userMap != null) {
					// The default and error images are set before the URL, so the default avatar
					// shows while the image loads and if loading fails.
					avatarView.setDefaultImageResId(R.drawable.default_avatar);
					avatarView.setErrorImageResId(R.drawable.default_avatar);
					avatarView.setImageUrl(userMap.get("avatar"),
							ImageCacheManager.getInstance().getImageLoader());
				}
			}
		}
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);

		LayoutInflater.from(getContext()).inflate(
				R.layout.cw_taskfields_statusbar, this);

		leftContainer = (LinearLayout) findViewById(R.id.statusbar_leftContainer);
		rightContainer = (LinearLayout) findViewById(R.id.statusbar_rightContainer);

		closeButton = (ImageButton) findViewById(R.id.btn_close);

		spaceLayout = (RelativeLayout) findViewById(R.id.statusbar_spaceLayout);
		spaceMark = (CWSpaceMark) findViewById(R.id.statusbar_spaceMark);
		
		avatarView = (NetworkImageViewRound)findViewById(R.id.statusbar_senderImage);
		statusIcon = (ImageView) findViewById(R.id.statusbar_statusIcon);
		publicStatusToggle = (ToggleButton) findViewById(R.id.statusbar_publicButton);
		deleteButton = (ImageButton) findViewById(R.id.btn_del);
		quitButton = (ImageButton) findViewById(R.id.btn_reexecution);
		alertButton = (ImageButton)findViewById(R.id.btn_alert);

		setPadding(0, 0, 0, 2);

		refresh();

	}

	@Override
	public void refreshState() {
		// Views added by an earlier call are detached first. Android's addView throws when a child
		// already has a parent, so calling refreshState again depends on this.
		leftContainer.removeAllViews();
		rightContainer.removeAllViews();

		spaceMark.setShowHint(true);
		
		// New tasks get only an enabled space selector. Open modes other than New and View add
		// nothing and leave spaceLayout's enabled state as it was.
		if (taskData.getOpenMode() == TkEmOpenMode.New) {
			spaceLayout.setEnabled(true);
			leftContainer.addView(spaceLayout);

		} else if (taskData.getOpenMode() == TkEmOpenMode.View) {
			spaceLayout.setEnabled(false);

			// Team type 1 shows the space alone, with delete only for users with permission. Team
			// type 11 puts the avatar and status icon in front of the space; the owner gets
			// delete, a non-owner assignee gets the alert button, and anyone else gets nothing on
			// the right. Other team types add nothing.
			if(taskData.getTeamType()==1){
				leftContainer.addView(spaceLayout);
				if (taskData.hasPermission()) {
					rightContainer.addView(deleteButton);
				}
			}
			else if(taskData.getTeamType() == 11)
			{
				if (!taskData.isOwner()) {
					if(taskData.isAssignee())
					{
						leftContainer.addView(avatarView);
						leftContainer.addView(statusIcon);
						leftContainer.addView(spaceLayout);
						rightContainer.addView(alertButton);
					}
					else
					{
						leftContainer.addView(avatarView);
						leftContainer.addView(statusIcon);
						leftContainer.addView(spaceLayout);
					}
				} else {
					leftContainer.addView(avatarView);
					leftContainer.addView(statusIcon);
					leftContainer.addView(spaceLayout);
					rightContainer.addView(deleteButton);
				}
			}

		}

		// An enabled selector gets a fixed width from dimens and a disabled one wraps its content;
		// requestLayout below applies the change.
		if (spaceLayout.isEnabled()) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceLayout
					.getLayoutParams();
			params.width = getResources().getDimensionPixelSize(
					R.dimen.taskprop_statusbar_spaceview_width);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceLayout
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		spaceLayout.requestLayout();

	}

	/**
	 * Only attaches the listener; whether alertButton is on screen depends on refreshState.
	 */
	public void setAlertAction(OnClickListener alertAction)
	{
		alertButton.setOnClickListener(alertAction);
	}
	
	public void setCloseAction(OnClickListener closeAction) {
		closeButton.setOnClickListener(closeAction);
	}

	public void setDelAction(OnClickListener delAction) {
		deleteButton.setOnClickListener(delAction);
	}

	public void setPublicStatusClickAction(OnClickListener action) {
		publicStatusToggle.setOnClickListener(action);
	}

	public void setQuitAction(OnClickListener quitAction) {
		quitButton.setOnClickListener(quitAction);
	}

	public void setSpaceClickAction(OnClickListener action) {
		spaceLayout.setOnClickListener(action);
	}
}
