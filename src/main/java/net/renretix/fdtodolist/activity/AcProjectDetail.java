/*
 * Shows one project's tasks on a timeline list, with counts of all and checked tasks, and lets the
 * user add tasks, edit the project, check tasks off or finish the project. onCreate reads the uid
 * and name extras and builds the views and a Project loader whose onListLoaded and onMapLoaded
 * callbacks fill the shared items list and the statistics. Each onResume registers for the
 * down-sync broadcast and calls reloadProject, which rereads the project row, updates the toolbar
 * and asks the loader for tasks and the summary. Checking a task, by toggle or by swipe, writes
 * check_status into its map, submits it through ScheduleSync, and reloads the summary once the
 * submit completes.
 */
package net.renretix.fdtodolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.renretix.fdtodolist.R;

import app.core.data.WhereBuilder;
import app.core.data.request.Project;
import app.core.session.AppPrefs;
import app.core.session.TaskRecordSync;
import app.schedule.repeat.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.common.d.ConfirmDialog.ConfirmListener;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.timeline.TimeLineAdapter;
import net.renretix.fdtodolist.timeline.TimeLineListView;
import net.renretix.fdtodolist.timeline.TimeLineTouchHandler;
import net.renretix.fdtodolist.timeline.TimeLineVisibleListener;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SchedulePositionHelper;
import net.renretix.fdtodolist.widget.BottomBarUtils;

/**
 * Implements ConfirmListener so the finish-project dialog opened from the empty view answers
 * through onPositive and onNegative.
 */
public class AcProjectDetail extends SwipeBackActivity implements ConfirmListener{
	/**
	 * Same object as this, set in onCreate and used as the Context inside the anonymous listeners.
	 */
	private Context activity;
	/**
	 * Read from AppPrefs in onCreate; onNegative parses it with Long.parseLong, so it must be
	 * numeric there.
	 */
	private String teamId;
	/**
	 * Stays "" when the intent has no uid extra, and then reloadProject closes the screen at once.
	 */
	private String projectUid;
	private String projectName;
	
	/**
	 * 0 means open and shows the add button; any other value hides it.
	 */
	private int projectStatus;
	private RelativeLayout headerLayout;
	private FrameLayout topFrame;
	private FrameLayout bottomFrame;
	private TimeLineListView timeLineListView;
	private TimeLineTouchHandler timeLineController;
	private TimeLineAdapter timeLineAdapter;
	/**
	 * Final and handed to the adapter, so loads clear and refill it in place rather than replacing
	 * it; toggleCheckStatus also edits its maps directly.
	 */
	private final ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Last item reported visible by the scroll listener; after each reload the list scrolls back
	 * to it.
	 */
	private Map<String, String> selectedItem = null;
	private Project projectLoader;
	/**
	 * Stored row from reloadProject; showEmptyView reads its user_id, so it must be set before the
	 * task list arrives.
	 */
	private Map<String, String> projectInfo;
	/**
	 * Summary from onMapLoaded, read through the task_num and final_check_num keys.
	 */
	private  Map<String, String> statsResult;
	/**
	 * Assigned in onResume, so it is null until the first resume.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * add opens EzAcTask with this project's id; edit passes name and uid to AcProjectEdit, whose
	 * uid extra puts it in edit mode.
	 */
	private OnClickListener toolbarClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.add:{
					intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("project_id", projectUid);
					intent.putExtras(bundle);
					intent.setClass(AcProjectDetail.this, EzAcTask.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_anim, R.anim.activity_stop_anim);
				}
				break;
			case R.id.pbt_back:{
					closeActivity();
				}
				break;
			case R.id.action_edit:{
					intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("name", projectName);
					bundle.putString("uid", projectUid);
					intent.putExtras(bundle);
					intent.setClass(AcProjectDetail.this, AcProjectEdit.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_anim, R.anim.activity_stop_anim);
				}
				break;
			}
		}
	};
	
	/**
	 * Buttons of the project-specific empty view: the left one asks for confirmation to finish the
	 * project, the right one opens a new task for this project.
	 */
	private OnClickListener emptyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.leftButtonLayout) {
				FragmentManager fm = getSupportFragmentManager();
				ConfirmDialog confirmDialog = ConfirmDialog.newInstance(0, getString(R.string.confirm_if_project_is_finished), getString(R.string.project_has_finished), getString(net.simonvt.datepicker.R.string.cancel), getString(R.string.ok));
				confirmDialog.show(fm,"");
			}else if(v.getId() == R.id.rightButtonLayout){
				Intent intent = new Intent();
				//通过 Bundle对象存储需要传递的数据
				Bundle bundle = new Bundle();
				
				bundle.putString("project_id", projectUid);
				//把bundle对象assign给Intent
				intent.putExtras(bundle);
				intent.setClass(AcProjectDetail.this, EzAcTask.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_anim,R.anim.activity_stop_anim);
				
			}
		}
		
	};
	/**
	 * The toggle's tag is its schedule map; its new checked state becomes check_status "1" or "0",
	 * and the same map is submitted and then the summary reloaded.
	 */
	private OnClickListener checkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, String> schedule = (Map<String, String>)v.getTag();
			if(schedule == null || !schedule.containsKey("uid"))
				return;
			String status = "0";
			if(((ToggleButton)v).isChecked())
				status = "1";
			schedule.put("check_status", status);

			ScheduleSync.submitScheduleWithCallback(teamId, AppPrefs.getInstance().getLocalUserId(), schedule, true, syncCallback);
		}
	};
	/**
	 * Wired as the adapter's delete-click listener; opens EzAcTask, and if the tag is missing or
	 * day_time fails to parse, the exception is swallowed and the screen opens with no extras.
	 */
	private OnClickListener dayClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			//通过 Bundle对象存储需要传递的数据
			Bundle bundle = new Bundle();
			intent.setClass(activity, EzAcTask.class);
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)v.getTag();
				if(map != null && map.containsKey("day_time")){
					long startTime = Long.parseLong((String) map.get("day_time"));
					// new tasks on other days start at 9:00
					if(!TimeUtil.isToday(startTime))
						bundle.putString("start_at", ""+ (startTime+32400L));
					// project_id is only sent when the tag carries day_time.
					bundle.putString("project_id", projectUid);
					intent.putExtras(bundle);
				}
			} catch (Exception e) {
			}
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_anim,R.anim.activity_stop_anim);
		}
		
	};
	/**
	 * Opens the tapped task, passing its uid, schedule_id, start_at and end_at; tags without a uid
	 * are ignored.
	 */
	private OnClickListener itemClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			Map<String, String> timeObject = (Map<String, String>)v.getTag();
			if(timeObject == null || !timeObject.containsKey("uid"))
				return;
			Intent intent = new Intent();
			//通过 Bundle对象存储需要传递的数据
			Bundle bundle = new Bundle();
			
			bundle.putString("uid", timeObject.get("uid"));
			bundle.putString("schedule_id", timeObject.get("schedule_id"));
			bundle.putString("start_at", timeObject.get("start_at"));
			bundle.putString("end_at", timeObject.get("end_at"));
			//把bundle对象assign给Intent
			intent.putExtras(bundle);
			intent.setClass(activity, EzAcTask.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_anim,R.anim.activity_stop_anim);
			
		}
	};
	
	private TimeLineVisibleListener timeLineItemListener = new TimeLineVisibleListener() {
		@Override
		public void onItemVisible(Map<String, String> item) {
			selectedItem = item;
		}
	};
	
	/**
	 * Only the step and progress callbacks do any work.
	 */
	private FlingCallback swipeListener = new FlingCallback() {
		@Override
		public void onFlingStart(float flingDistance) {
		}
		@Override
		public void onFlingStep(float flingDistance, int itemPosition) {
			// Each fling step flips the check state of the item under the swipe.
			toggleCheckStatus(flingDistance, itemPosition);
		}
		@Override
		public void onFlingStateChanged(int newState) {
		}
		@Override
		public void onFlingOffsetChanged(float offset) {
		}
		@Override
		public void onFlingProgressChanged(float progress) {
			// Redraws the rows while the swipe progresses.
			timeLineAdapter.notifyDataSetChanged();
		}
		@Override
		public void onFlingRatioChanged(float ratio) {
		}
		@Override
		public void onFlingEdgeReached(float remainDistance){
		}
	};

	/**
	 * Registered only between onResume and onPause, so rereads the project after a down-sync while
	 * the screen is in front.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadProject();
		}
	};
	
	private ScheduleSync.SyncCallback syncCallback = new ScheduleSync.SyncCallback() {
		@Override
		public void onComplete() {
			refreshItems();
		}
	};
	
	/**
	 * Flips an item's check_status and submits it; positions outside items are ignored. A stored
	 * "1" becomes 0 and any other number becomes 1; a missing or unparsable value follows the
	 * swipe direction instead.
	 */
	private void toggleCheckStatus(float direction, int itemPosition){
		if(itemPosition < 0 || itemPosition >= items.size())
			return;
		int status = -1;
		Map<String, String> item = items.get(itemPosition);
		if(item.containsKey("check_status")) {
			try {
				status = Integer.parseInt(item.get("check_status"));
			}catch(Exception e){
			}
		}
		// Example: no check_status and direction -12.5 gives "0"; direction 30 gives "1".
		if(status == -1)
			status = (direction < 0.0f) ? 0 : 1;
		else
			status = (status == 1) ? 0 : 1;

		item.put("check_status", ""+status);

		ScheduleSync.submitScheduleWithCallback(teamId, AppPrefs.getInstance().getLocalUserId(), item, true, syncCallback);
	}
	
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_stop_anim,
				R.anim.activity_stop_anim_f);
	}
	
	/**
	 * Same as closeActivity but with a different exit animation; used when the project is missing.
	 */
	private void closeActivityBack() {
		finish();
		overridePendingTransition(R.anim.activity_stop_anim,
				R.anim.activity_start_anim_b);
	}
	
	/**
	 * Swaps in the project-specific empty view. The owner also gets a finish-project action with a
	 * check icon; for other users the icon and action ids stay -1. The add-task action is passed
	 * for everyone.
	 */
	private void showEmptyView(){
		ListView listView = timeLineListView;
		LinearLayout emptyView = (LinearLayout)findViewById(R.id.empyt_linear_layout);
		
		int iconResId = -1;
		int actionResId = -1; 
		if(projectInfo.get("user_id").equals(AppPrefs.getInstance().getLocalUserId())){
			iconResId = R.drawable.ic_check; 
			actionResId = R.string.finished_project_text; 
		}
		
		BottomBarUtils.showActionPairResWithIcons(
				emptyView,
				R.string.no_work_this_project,
				R.string.no_work_this_project_desc,
				iconResId,
				actionResId,
				R.drawable.ic_add_theme,
				R.string.add_work,
				emptyClickListener
		);
		
		listView.setEmptyView(emptyView);
	}
	
	/**
	 * Must run before reloadProject, since that method uses projectLoader and the list, adapter
	 * and toolbar set up here.
	 */
	private void initViews(){
		projectLoader = new Project(teamId) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> result, int tag) {
				super.onListLoaded(result, tag);
				
				// Clearing comes before the null check, so a null result also empties the list.
				items.clear();
				if(result != null) {
					// Both branches copy every map of result into items.
					if(Build.VERSION.SDK_INT >= 11)
						items.addAll(result);
					else {
						for(Map<String,String> item : result)
							items.add(item);
					}
					SchedulePositionHelper.scrollListToItem(timeLineListView, items, TimeUtil.nowSeconds(), selectedItem);
				}
				
				// The generic empty view from initViews is replaced only when the project has no
				// tasks.
				if(result == null || result.size() == 0) {
					showEmptyView();
				}
				
				timeLineAdapter.notifyDataSetChanged();
			}
			@Override
			public void onMapLoaded(Map<String, String> result, int tag) {
				super.onMapLoaded(result, tag);
				statsResult = result;
				updateStatistics();
			}
		};
		
		((ImageButton)findViewById(R.id.action_edit)).setOnClickListener(toolbarClickListener);
		((ImageButton)findViewById(R.id.pbt_back)).setOnClickListener(toolbarClickListener);
		((ImageButton)findViewById(R.id.add)).setOnClickListener(toolbarClickListener);
	    
		((TextView)findViewById(R.id.tv_title)).setText(projectName);
		RelativeLayout listPannel = (RelativeLayout)getLayoutInflater().inflate(R.layout.fragment_calendar_top_hiden, null);
		topFrame = (FrameLayout)listPannel.findViewById(R.id.pannel_top);
        ((RelativeLayout.LayoutParams) topFrame.getLayoutParams()).height = 0;
        topFrame.requestLayout();

		listPannel = (RelativeLayout)getLayoutInflater().inflate(R.layout.fragment_calendar_header_view, null);
        bottomFrame = (FrameLayout)listPannel.findViewById(R.id.pannel_bottom);
        headerLayout = (RelativeLayout)listPannel.findViewById(R.id.bottom_header);
        ((RelativeLayout.LayoutParams) headerLayout.getLayoutParams()).height = 0;
        headerLayout.requestLayout();
        
        ((RelativeLayout.LayoutParams) bottomFrame.getLayoutParams()).height = 0;
        bottomFrame.requestLayout();
        
		timeLineListView = (TimeLineListView)findViewById(R.id.schedule_lv);
		timeLineAdapter = new TimeLineAdapter(this, R.layout.item_time_line, items, itemClickListener);
		timeLineAdapter.setCheckClickListener(checkClickListener);
		// With delete mode on, the delete-click slot is filled by dayClickListener.
		timeLineAdapter.setDeleteMode(true);
		timeLineAdapter.setDeleteClickListener(dayClickListener);
		timeLineListView.setAdapter(timeLineAdapter);
		
		
		ListView listView = timeLineListView;
		LinearLayout emptyView = (LinearLayout)findViewById(R.id.empyt_linear_layout);
		// Generic "no work" empty view, used until showEmptyView replaces it.
		BottomBarUtils.fillTextPair(emptyView, null, this.getString(R.string.no_work));
		listView.setEmptyView(emptyView);
		
		timeLineController = new TimeLineTouchHandler(timeLineListView);
		timeLineController.setSwipeActionListener(swipeListener);
		timeLineController.setScrollListener(this.timeLineItemListener);
		timeLineController.setSwipeMode(0);
		
		timeLineController.loadDimens(activity);
	    timeLineListView.setMytouchListener(timeLineController);
	}
	
	
	/**
	 * Only asks for the summary; the result comes back through onMapLoaded and updateStatistics.
	 */
	private void refreshItems() {
		projectLoader.loadProjectSummary(teamId, projectUid, 0, true);
	}
	
	/**
	 * An empty uid closes the screen with no message; a uid with no stored row shows the deleted
	 * toast and then closes.
	 */
	private void reloadProject(){
		if(projectUid.length() > 0) {
			Project project = new Project(AppPrefs.getInstance().getCurrentTeamId());
			WhereBuilder builder = new WhereBuilder();
			builder.whereEquals("uid", projectUid);
			projectInfo = project.findOneSync(builder);
			if (projectInfo != null) {
				projectName = projectInfo.get("name");
				// status must parse as an int, or NumberFormatException is thrown.
				projectStatus = Integer.parseInt(projectInfo.get("status"));
				((TextView)findViewById(R.id.tv_title)).setText(projectName);
				
				ImageView projectIcon = ((ImageView)findViewById(R.id.project_icon));
				ImageButton actionAdd = ((ImageButton)findViewById(R.id.add));
				if (projectStatus == 0) {
					projectIcon.setImageResource(R.drawable.ic_project_open_revert);
					actionAdd.setVisibility(View.VISIBLE);
				} else {
					projectIcon.setImageResource(R.drawable.ic_project_close_revert);
					actionAdd.setVisibility(View.GONE);
				}
				
				
				ImageButton actionEdit = ((ImageButton)findViewById(R.id.action_edit));
			    // Only the owner, whose user_id equals the local user id, sees the edit button.
			    if(projectInfo.get("user_id").equals(AppPrefs.getInstance().getLocalUserId())){
			    	actionEdit.setVisibility(View.VISIBLE);
			    	
			    }else{
			    	actionEdit.setVisibility(View.GONE);
			    }
				// Starts both loads: tasks come back through onListLoaded and the summary, via
				// refreshItems, through onMapLoaded.
				projectLoader.loadProjectTasks(teamId,AppPrefs.getInstance().getLocalUserId(), projectUid, 0, true);
				refreshItems();
				return;
			}
			Toast.makeText(this, R.string.toast_project_deleted, Toast.LENGTH_LONG).show();
		}
		closeActivityBack();
	}
	
	/**
	 * Fills the three counters from statsResult. Example: task_num "8" and final_check_num "3"
	 * give ratio 0.375, shown as "37.5%"; a missing summary or task_num shows 0, 0 and "0%".
	 */
	private void updateStatistics() {
		String s= "the result info:"+statsResult;
		int taskNum = 0;
		int checkNum = 0;
		float ratio = 0.0f;
		if(statsResult != null) {
			try {
				taskNum = Integer.parseInt(statsResult.get("task_num"));
				// Nested so a bad final_check_num leaves checkNum at 0 while taskNum keeps its
				// parsed value; if task_num fails, checkNum is not read at all.
				try {checkNum = Integer.parseInt(statsResult.get("final_check_num"));}catch (Exception e) {}
			}catch (Exception e) {}
		}
		if(taskNum != 0) {
			ratio = (float)checkNum / (float)taskNum;
		} else {
			// With no tasks the checked count is shown as 0 whatever the summary says.
			checkNum = 0;
		}
		((TextView)findViewById(R.id.tv_task_num)).setText("" + taskNum);
		((TextView)findViewById(R.id.tv_check_num)).setText("" + checkNum);
		((TextView)findViewById(R.id.tv_ratio)).setText("" + new DecimalFormat("#.##%").format(ratio));
	}
	
	@Override
	public void onPositive(int dialogId) {
		
	}
	
	@Override
	public void onNegative(int dialogId) {
		// Transfers the project through TaskRecordSync with the flag set to true; on success it
		// shows a toast and closes, on failure it only shows a toast, and any exception in the
		// callback is swallowed.
		new TaskRecordSync() {
			@Override
			public void notifySyncResult(boolean success, int modelType) {
				try {
					if (success) {
						Toast.makeText(activity, R.string.finished_project_done, Toast.LENGTH_SHORT).show();
						closeActivity();
					} else {
						Toast.makeText(activity, R.string.finished_project_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}.transferProject(Long.parseLong(teamId), projectUid, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
		activity = this;
		// Defaults to "" so reloadProject's length check and the title work without extras; the
		// extra name is shown only until reloadProject reads the stored one.
		projectUid = "";
		projectName = "";
		teamId = AppPrefs.getInstance().getCurrentTeamId();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("uid"))
				projectUid = bundle.getString("uid");
			if(bundle.containsKey("name"))
				projectName = bundle.getString("name");
		}
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions are swallowed, e.g. broadcastManager is still null if onResume never ran.
		try {
			broadcastManager.unregisterReceiver(syncReceiver);
		}catch(Exception e){
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes with the custom animation; repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TasksProjectView");
	    MobclickAgent.onPause(this);
		// Broadcasts that arrive while paused are not handled; reloadProject in the next onResume
		// picks up the changes instead.
		broadcastManager.unregisterReceiver(syncReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		broadcastManager = LocalBroadcastManager.getInstance(activity);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
		// The receiver is registered before reloadProject, so a sync during that reload is still
		// caught.
		broadcastManager.registerReceiver(syncReceiver, filter);
		
		reloadProject();
		
		MobclickAgent.onPageStart("TasksProjectView");
		MobclickAgent.onResume(this);
	}
}
