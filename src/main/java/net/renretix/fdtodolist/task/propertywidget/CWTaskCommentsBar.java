/*
 * Displays a task's comment count and up to three of its newest comments, with buttons to add a
 * comment or view all of them. refreshState hides the bar for New tasks and team type 1.
 * refreshContent loads comments only while the bar is visible. loadComments sends a page request
 * through SyncRequest on a lazily created Volley queue. loadListener then passes the JSON reply to
 * renderComments, which fills the list and toggles the view-all button. The queue is stopped and
 * dropped when the view leaves the window.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.SyncRequest.StatusHandler;
import net.renretix.progresswheel.FDProgress;

import org.json.JSONArray;
import org.json.JSONObject;

public class CWTaskCommentsBar extends TaskPropertyBar {
	public CWTaskCommentsBar(Context context) {
		super(context);
	}

	public CWTaskCommentsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWTaskCommentsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * On success, the spinner is hidden before rendering. On any status error, a fixed message
	 * replaces the count text, and the method returns true.
	 */
	private StatusHandler loadListener = new StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment fragment) {
			hideProgress();
			renderComments(response);
		}
		
		@Override
		public boolean onStatus(String status, String msg, DialogFragment fragment) {
			showMessage(2131559062);
			return true;
		}
	};
	
	/**
	 * Expects "total_num" and a "data" array. A malformed reply, or a positive count with no
	 * array, lands in the catch and shows the error message.
	 */
	private void renderComments(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			
			int count = jo.optInt("total_num");
			
			countText.setText(getContext().getString(2131559066, count));
			
			if (count > 0) {
				commentsLayout.setBackgroundResource(R.drawable.bg_bottomline_light_gray);
			} else {
				commentsLayout.setBackgroundColor(Color.WHITE);
			}

			commentList.removeAllViews();

			if (count > 0) {
				JSONArray ja = jo.optJSONArray("data");
				
				// At most three comments are shown here
				for(int i=0; i<ja.length() && i<3; i++) {
					CommentView cmv = new CommentView(getContext());

					// Every comment except the last one shown gets true. For example, with five
					// items, indices 0 and 1 get true and index 2 gets false. With two items,
					// index 0 gets true and index 1 gets false.
					if (i < ja.length() -1 && i < 2)
						cmv.bindComment(ja.optJSONObject(i), true);
					else
						cmv.bindComment(ja.optJSONObject(i), false);
					
					commentList.addView(cmv);
				}

				// The view-all button appears only when more comments exist than the three shown.
				if (count > 3) {
					viewAllButton.setVisibility(View.VISIBLE);
				} else {
					viewAllButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			showMessage(2131559062);
			
		}
	}
	
	/**
	 * When the network is down, the request is not sent and only a message is shown.
	 */
	private void loadComments() {
		if (!SyncRequest.isNetworkAvailable(getContext())) {
			showMessage(2131559065);
			return;
		}

		progress.setVisibility(View.VISIBLE);
		progress.spin();
		progress.setSpinSpeed(6);
		countText.setText(2131559063);
		
		// The queue is created on first use and again after onDetachedFromWindow has cleared it.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getContext());
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("task_id", taskData.getTaskField("uid"));
		params.put("team_id", taskData.getTaskField("team_id"));
		// The page size of 3 matches the three comments renderComments displays.
		params.put("page_size", "3");
		params.put("type", "up");
		params.put("comment_id", "0");
		
		SyncRequest req = new SyncRequest(getContext(), requestQueue);
		req.setMethod(1);
	
		req.setDialog((DialogFragment) null);
		req.setUrl("https://www.tasksync.example/api/v6/comment/list");
		req.setCallback(loadListener);
		req.setParams(params);
		req.sendRequest();
	}
	
	@Override
	public void refreshContent() {
		// Relies on refreshState having run first. Hidden bars make no network call.
		if (getVisibility() == View.VISIBLE) {
			loadComments();
		}
	}
	
	private RelativeLayout commentsLayout;
	private FDProgress progress;
	private TextView countText;
	private ImageButton addButton;
	private LinearLayout commentList;
	private Button viewAllButton;
	private RequestQueue requestQueue;

	/**
	 * Stops the spinner as well, so every error path leaves the bar idle.
	 */
	public void showMessage(int resId) {
		hideProgress();
		countText.setText(resId);
	}

	@Override
	public void bindData(TaskInfo task) {
		super.bindData(task);
		
		// The layout is inflated into this bar, and the fields below are its children.
		// setOnItemClick and loadComments need bindData to have run.
		LayoutInflater.from(getContext()).inflate(2131361910, this);

		commentsLayout = (RelativeLayout)findViewById(R.id.comments_container);
		progress = (FDProgress)findViewById(R.id.progress);
		countText = (TextView)findViewById(R.id.count);
		addButton = (ImageButton)findViewById(com.telly.floatingaction.R.id.add);
		commentList = (LinearLayout)findViewById(R.id.comments);
		viewAllButton = (Button)findViewById(R.id.view_all);
		
		refresh();
	}
	

	@Override
	public void refreshState() {
		if (taskData.getOpenMode() == TkEmOpenMode.New 
			|| taskData.getTeamType() == 1) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgress() {
		progress.stopSpinning();
		progress.setVisibility(View.GONE);
	}

	/**
	 * Stopping the queue prevents further request handling once the view is detached. Nulling it
	 * makes the next load build a fresh queue.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDetachedFromWindow();
	}

  /**
   * The base listener is wired first. The add and view-all buttons then carry their own
   * TkEmProperty tags on the same listener.
   */
  @Override
  public void setOnItemClick(OnClickListener l) {
    super.setOnItemClick(l);
    addButton.setTag(TkEmProperty.AddComment);
    addButton.setOnClickListener(l);
    viewAllButton.setTag(TkEmProperty.ViewComment);
    viewAllButton.setOnClickListener(l);
  }
}
