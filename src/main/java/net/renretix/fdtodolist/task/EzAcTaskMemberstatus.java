/*
 * Shows the members of a team task with their scores and lets a user set a member's score.
 * onCreate reads the team, task, rank, role, schedule and repeat values from the launching intent.
 * Only when a task id is present does it call bindButtons, which builds the adapter and starts the
 * asynchronous member load whose callback fills the list. Tapping an avatar opens
 * ScoreDialogFragment, and its answer comes back through onScoreSelected, which edits the matching
 * row in place and writes the score through a ScheduleCheck update.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.MemberRatingAdapter;
import net.renretix.fdtodolist.task.ScoreDialogFragment.OnScoreSelectedListener;
import app.core.data.WhereBuilder;
import app.core.data.request.ScheduleCheck;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import com.umeng.analytics.MobclickAgent;

public class EzAcTaskMemberstatus extends TaskBaseActivity implements OnScoreSelectedListener {

	private Context context;
	
	private String teamId;
	private String taskId;
	private int rank;
	private int role;
	private String scheduleId;
	private int isRepeat;
	private long startAt;
	
	/**
	 * Passed to the adapter and recomputed from role each time bindButtons runs.
	 */
	private boolean isSelfRole = false; 
	
	private MemberRatingAdapter memberAdapter;
	private ScheduleCheck memberLoader;
	
	/**
	 * Each row's avatar view carries its row map as the tag, so the dialog is filled straight from
	 * that map's user_id, avatar, nickname and score entries.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>)v.getTag();
			FragmentManager fm = getSupportFragmentManager();
			ScoreDialogFragment.newInstance(item.get("user_id"), item.get("avatar"), item.get("nickname"), item.get("score")).show(fm, "");
		}
	};
	
	private void bindButtons() {
		
		isSelfRole = false;
		// True only when the low bits of role, as BitMask.lowBits returns them, equal
		// BitMask.ROLE_MASK.
		isSelfRole = (BitMask.lowBits(role) == BitMask.ROLE_MASK);
		
		setTitleText(R.string.title_task_attr_memberstatus);
		
		ListView list = (ListView)this.findViewById(R.id.list);
		
		// Starts empty; rows arrive later from the loader callback below.
		memberAdapter = new MemberRatingAdapter(context, R.layout.entry_user_rating, new ArrayList<Map<String, String>>(), isSelfRole, rank, avatarClickListener);
		list.setAdapter(memberAdapter);

		
		// Subclassed so that each loaded result replaces the adapter contents; a null or empty
		// result leaves the list cleared.
		memberLoader = new ScheduleCheck(teamId) {
			@Override
			public void onListLoaded(java.util.ArrayList<java.util.Map<String,String>> items, int code) {
				super.onListLoaded(items, code);
				
				memberAdapter.clear();
				String result = "the check result:" + items;
	            if (null != items && items.size() > 0) {
	                // addAll is used only on API 11 and above; older releases fall back to one add
	                // per row.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
	                    memberAdapter.addAll(items);
                    }
	                else
                    {
	                    for (Map<String, String> item : items)
                        {
	                        memberAdapter.add(item);
                        }
                    }
	            }
			};
		};
		// Requested last, so the adapter the callback writes into already exists when results
		// arrive.
		memberLoader.getScheduleChecks(taskId, scheduleId, isRepeat, startAt, true);
				
	}
	
	/**
	 * Scans rows for the first whose user_id equals userId, stores the score as text in that row
	 * map, then persists it with an update filtered on the row's uid. An unknown userId changes
	 * nothing. For example, score 4 for a matching row sets its "score" entry to "4" and sends
	 * score 4 in the update.
	 */
	@Override
	public void onScoreSelected(String userId, int score) {
		for (int i=0; i<memberAdapter.getCount(); i++) {
			if (memberAdapter.getItem(i).get("user_id").equals(userId)) {
				memberAdapter.getItem(i).put("score", String.valueOf(score));
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("uid", memberAdapter.getItem(i).get("uid"));
				// A fresh ScheduleCheck without the list callback performs the write, and the
				// field now refers to it.
				memberLoader = new ScheduleCheck(teamId);
				memberLoader.putValue("score", score);
				memberLoader.update(where);
				memberAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_task_attr_memberstatus);
		
		this.context = this;
		// Default team; a "team_id" extra overrides it below.
		this.teamId = AppPrefs.getInstance().getCurrentTeamId();
		
		Bundle bundle = this.getIntent().getExtras();
		if( null != bundle ) {
			if( bundle.containsKey("team_id")) {
				teamId = bundle.getString("team_id");
			}
			
			if( bundle.containsKey("task_id")) {
				taskId = bundle.getString("task_id");
			}
			
			if( bundle.containsKey("rank")) {
				rank = bundle.getInt("rank");
			}
			
			if( bundle.containsKey("role")) {
				role = bundle.getInt("role");
			}

			if( bundle.containsKey("schedule_id")) {
				scheduleId = bundle.getString("schedule_id");
			}
			
			if( bundle.containsKey("is_repeat")) {
				isRepeat = bundle.getInt("is_repeat");
			}
			
			if( bundle.containsKey("start_at")) {
				startAt = bundle.getLong("start_at");
			}
		}
		
		// Without a task id there is nothing to load, so an error toast is shown and the screen
		// closes.
		if( !TextUtils.isEmpty(taskId) ) {
			bindButtons();
		} else {
			Toast.makeText(context, R.string.title_error, Toast.LENGTH_LONG).show();
			closeActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Analytics page tracking, paired with the calls in onResume.
		MobclickAgent.onPageEnd("TaskAttrMemberStatus");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("TaskAttrMemberStatus");
		MobclickAgent.onResume(this);
	}

	

}
