/*
 * Shows a single task as a stack of property bars, either filled from a new draft or from stored
 * rows, and lets the user edit and save it. onCreate binds the bars, then loadIntentData reads the
 * launch intent into teamId, taskId, scheduleId and taskName and calls loadTask. loadTask builds a
 * TaskInfo on a background thread and hands it to the bars through initViewTaskBars or
 * initNewTaskBars. Bar clicks open editor activities whose results come back through
 * onActivityResult and are pushed into the matching bar. saveTask writes taskData and the bars'
 * collected values to the database in one transaction, and a local broadcast from sync reloads a
 * task opened in View mode.
 */
package net.renretix.fdtodolist.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Schedule;
import app.core.data.request.ScheduleCheck;
import app.core.data.request.ScheduleRepeat;
import app.core.data.request.TaskScheduleQuery;
import app.core.data.request.TaskUserMap;
import app.core.session.AppPrefs;
import app.core.session.TaskRecordSync;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.mask.RoleMask;
import app.schedule.repeat.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcPermissionRequest;
import net.renretix.fdtodolist.activity.AcPositionBigMap;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;
import net.renretix.fdtodolist.task.propertywidget.CWKeyBoardListenerRelativeLayout;
import net.renretix.fdtodolist.task.propertywidget.CWTaskActionBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskAlertBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskCommentsBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskExtraBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskMemberBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskPositionBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskProjectBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskRankBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskRemarkBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskReviewBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskStatusBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskSubtaskBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskTagBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskTimeBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskTitleBar;
import net.renretix.fdtodolist.task.propertywidget.CWTaskWeightBar;
import net.renretix.fdtodolist.task.propertywidget.TaskPropertyBar;
import net.renretix.fdtodolist.util.SerializableMap;
import net.renretix.fdtodolist.widget.BottomBarUtils;

/**
 * Every bar reads and writes the shared taskData; callbacks from the voice dialog, the space
 * picker and the confirm dialog arrive through the three listener interfaces.
 */
public class EzAcTask extends SwipeBackActivity implements VoiceInputDialogFragment.VoiceResultListener,SpaceSelectDialogFragment.OnSpaceSelectedListener,ConfirmDialog.ConfirmListener {
    /**
     * Team the task belongs to: it starts as the current team, an intent extra can override it,
     * and onSpaceSelected replaces it.
     */
    private String 			teamId = null;
    private String 			taskId = null;
    private String			scheduleId = null;
    /**
     * Text shared into the app through ACTION_SEND; it becomes the name of a new task and is read
     * inside loadTask's background work.
     */
    private String			taskName = null;
    /**
     * View only when the intent carried a task uid; the sync receiver and onResume check it, and
     * it is passed into each TaskInfo built.
     */
    private TkEmOpenMode	openMode = TkEmOpenMode.New;
    /**
     * Null until loadTask's onPostExecute runs, so handlers that read it must not fire before the
     * bars are bound.
     */
    private TaskInfo		taskData = null;
    private Context			context = null;
    private LocalBroadcastManager localBroadcast;
    private CWKeyBoardListenerRelativeLayout keyboardLayout;
    private LinearLayout    		container = null;
    private CWTaskStatusBar			statusBar = null;
    private CWTaskActionBar			actionBar = null;
    private CWTaskExtraBar          extraBar = null;
    private CWTaskTitleBar			titleBar = null;
    private CWTaskRankBar			rankBar = null;
    private CWTaskTimeBar			timeBar = null;
    private CWTaskAlertBar			alertBar = null;
    private CWTaskProjectBar        projectBar = null;
    private CWTaskMemberBar		    memberBar = null;
    private CWTaskWeightBar		    weightBar = null;
    private CWTaskTagBar            tagBar = null;
    private CWTaskPositionBar       positionBar = null;
    private CWTaskRemarkBar         remarkBar = null;
    private CWTaskReviewBar         reviewBar = null;
    private CWTaskSubtaskBar        subtaskBar = null;
    private CWTaskCommentsBar       commentsBar = null;
    /**
     * Shared by almost every bar; each clickable view carries a TkEmProperty tag that picks the
     * editor to open.
     */
    private OnClickListener itemClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            TkEmProperty item;
            try{
                // A tag that is not a TkEmProperty throws here and falls back to Default, the same
                // as a missing tag, so the switch does nothing for it.
                item = (TkEmProperty)v.getTag();
            } catch (Exception ex) { item = TkEmProperty.Default; }
            if(item == null) item = TkEmProperty.Default;
            switch (item) {
            case TimeBar:
                EzAcTask.this.openTimeEditor(); break;
            case AlertBar:
                EzAcTask.this.openAlertEditor(); break;
            case ProjectBar:
                EzAcTask.this.openProjectEditor(); break;
            case TagBar:
                EzAcTask.this.openTagEditor(); break;
            case PositionBar:
                EzAcTask.this.openPositionEditor(); break;
            case ViewPosition:
                EzAcTask.this.openPositionMap(); break;
            case WeightBar:
                EzAcTask.this.openWeightEditor(); break;
            case MemberBar:
                EzAcTask.this.openMemberEditor(); break;
            case ViewMember:
                EzAcTask.this.openMemberStatus(); break;
            case RemarkBar:
                EzAcTask.this.openRemarkEditor(); break;
            case ReviewBar:
                EzAcTask.this.openReviewEditor(); break;
            case AddSubTask:
                EzAcTask.this.openSubTasks(); break;
            case AddComment:
                EzAcTask.this.openAddComment(); break;
            case ViewComment:
                EzAcTask.this.openCommentList(); break;
            // Default and any property without its own case are ignored.
            default:
                break;
            }
        }
    };
    private OnClickListener alertClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            EzAcTask.this.openAlertEditor();
        }
    };
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            EzAcTask.this.closeActivity();
        }
    };
    /**
     * Opens the team picker for the task's current team; the choice comes back through
     * onSpaceSelected.
     */
    private OnClickListener spaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SpaceSelectDialogFragment dialogFragment = SpaceSelectDialogFragment.newInstance(EzAcTask.this.taskData.getTeamId());
            dialogFragment.show(fragmentManager, "");
        }
    };
    /**
     * Asks for confirmation before moving the task to the recycle bin; the dialog calls back
     * onNegative or onPositive, and only onNegative acts.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ConfirmDialog cd = ConfirmDialog.newInstance(
                    0,
                    getString(R.string.exit_alert),
                    getString(R.string.add_delete_task_to_recycler),
                    getString(net.simonvt.datepicker.R.string.cancel),
                    getString(R.string.confirm)
            );
            cd.show(fragmentManager, "");
        }
    };
    private OnClickListener micClickListener = new OnClickListener(){
        @Override
        public void onClick(View view) {
            // The voice dialog is shown only when the audio permission check passes; otherwise
            // this click does nothing here.
            if (AcPermissionRequest.checkAudioPermissions(EzAcTask.this)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                VoiceInputDialogFragment dialogFragment = VoiceInputDialogFragment.newInstance(true);
                dialogFragment.show(fragmentManager, "");
            }
        }
    };
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            EzAcTask.this.saveTask();
        }
    };
    /**
     * Fires when the soft keyboard opens or closes.
     */
    private CWKeyBoardListenerRelativeLayout.KeyBoardListener keyBoardListener = new CWKeyBoardListenerRelativeLayout.KeyBoardListener() {
        @Override
        public void onKeyBoardStateChanged(boolean active) {
            // Height of the root view not covered by this layout; it is small when nothing such as
            // the keyboard pushes the layout up.
            int mainHeight = keyboardLayout.getRootView().getHeight() - keyboardLayout.getHeight();
            View view = getWindow().findViewById(android.R.id.content);
            // When the uncovered height is no more than the content area's top offset, the layout
            // fills the window, so focus is pulled onto the layout itself and away from any text
            // field.
            if(mainHeight <= view.getTop()) {
                keyboardLayout.setFocusable(true);
                keyboardLayout.setFocusableInTouchMode(true);
                keyboardLayout.requestFocus();
            }
        }
    };
    /**
     * Completing or reopening the task in the title bar changes what the review icon in the extra
     * bar shows.
     */
    private CWTaskTitleBar.CheckChangeListener checkChangeListener = new CWTaskTitleBar.CheckChangeListener() {
        @Override
        public void onCheckChanged(int statusCode) {
            EzAcTask.this.extraBar.updateReviewIcon();
        }
    };
    /**
     * The title bar reflects the rank, so it is redrawn after every rank change.
     */
    private CWTaskRankBar.RankChangeListener rankChangeListener = new CWTaskRankBar.RankChangeListener() {
        @Override
        public void onRankChanged(int rank) {
            EzAcTask.this.titleBar.applyRank();
        }
    };
    private CWTaskTimeBar.ScheduleChangeListener scheduleChangeListener = new CWTaskTimeBar.ScheduleChangeListener(){
        @Override
        public void onScheduleChanged() {
            // For a new task in a team of type 1, an alert still in its initial state is set to 0
            // whenever the time changes; edited alerts and existing tasks keep theirs.
            if(EzAcTask.this.taskData.getOpenMode() == TkEmOpenMode.New && EzAcTask.this.taskData.getTeamType() == 1) {
                if(EzAcTask.this.alertBar.isInitial()) {
                    EzAcTask.this.alertBar.setAlertTime(0L);
                }
            }
            // The alert bar recomputes from the new schedule in every case.
            EzAcTask.this.alertBar.refresh();
            EzAcTask.this.alertBar.refreshView();
        }
    };
    // reloads the shown task when new data arrives from sync
    private BroadcastReceiver syncReceiver = new BroadcastReceiver(){
        public void onReceive(Context arg0, Intent arg1) {
            // Reloads only a task opened in View mode; start, end and the new-task presets are
            // null, and "0" makes onPostExecute take the initNewTaskBars path, which calls rebind
            // on the bars.
            if(EzAcTask.this.openMode == TkEmOpenMode.View)
            EzAcTask.this.loadTask(teamId, EzAcTask.this.taskId, null, EzAcTask.this.scheduleId, null, null, null, null, null, null, "0");
        }
    };
    /**
     * Arguments travel to doInBackground in this exact order as args[0]..args[10]; vNewTask picks
     * which bar set-up runs once loading finishes.
     */
    private void loadTask(String vTeamId,
                          String vTaskId,
                          String vRank,
                          String vScheduleId,
                          String vStartAt,
                          String vEndAt,
                          String vProjectId,
                          String vPositionId,
                          String vTagName,
                          String vMemberId,
                          String vNewTask) {
        (new AsyncTask<String,Integer,TaskInfo>() {
            // Kept from args[10] so onPostExecute, running on the UI thread, can see which set-up
            // to use.
            private String newTask = null;
            @Override
            protected TaskInfo doInBackground(String... args) {
                String vTeamId = args[0];
                String vTaskId = args[1];
                String vRank = args[2];
                String vScheduleId = args[3];
                String vStartAt = args[4];
                String vEndAt = args[5];
                String vProjectId = args[6];
                String vPositionId = args[7];
                String vTagName = args[8];
                String vMemberId = args[9];
                this.newTask = args[10];
                BaseModel 	taskModel = new TaskScheduleQuery(vTeamId);
                BaseModel 	schModel = new Schedule(vTeamId);
                // Stays 11 when the team is not stored or its type is missing or not a number,
                // since the parse error is swallowed.
                int teamType = 11;
                Map<String,String> team = AppPrefs.getInstance().getTeam(vTeamId);
                try { teamType = Integer.parseInt(team.get("type"));
                } catch (Exception ex) { }
                // Creators of new tasks keep ROLE_MASK; only existing tasks look up a role below.
                int role = BitMask.ROLE_MASK;
                Map<String,String> taskInfo,schedule,taskUser,scheduleCheck;
                WhereBuilder whereSearch;
                HashMap<String, String> repeat;
                // An empty task id means a new draft: every row is built in memory and nothing is
                // read from the database.
                if(TextUtils.isEmpty(vTaskId)) {
                    // prepare the new task info.
                    int taskPrivacy = 6728;
                    // The privacy value depends only on the team type; the two numbers are stored
                    // as given.
                    if(teamType ==1) taskPrivacy = 6720;
                    taskInfo = new HashMap<String,String>();
                    if(!TextUtils.isEmpty(taskName)) {
                        taskInfo.put("name", taskName);
                    }
                    taskInfo.put("uid", taskModel.generateId());
                    // vRank comes in as "1" unless the intent supplied a rank, or null when the
                    // sync receiver triggers a reload.
                    taskInfo.put("rank",vRank);
                    taskInfo.put("privacy", "" + taskPrivacy);
                    taskInfo.put("team_id", vTeamId);
                    taskInfo.put("user_id", AppPrefs.getInstance().getLocalUserId());
                    // Used only when no start time was passed.
                    long[] defaultStartEnd = TimeUtil.getDefaultRange();
                    schedule = new HashMap<String,String>();
                    schedule.put("uid",  schModel.generateId());
                    schedule.put("team_id", vTeamId);
                    schedule.put("task_id", taskModel.generateId());
                    schedule.put("user_id", AppPrefs.getInstance().getLocalUserId());
                    schedule.put("is_all_day","0");
                    schedule.put("is_repeat","0");
                    if(TextUtils.isEmpty(vStartAt)) {
                        schedule.put("start_at", ""+defaultStartEnd[0]);
                        schedule.put("end_at", ""+defaultStartEnd[1]);
                    } else {
                        // A passed start is in seconds and the end is set one hour later, e.g.
                        // start "1000" gives end "4600".
                        schedule.put("start_at", "" + vStartAt);
                        schedule.put("end_at", "" + (Long.parseLong(vStartAt) + 3600L));
                    }
                    // A new draft always starts unchecked.
                    scheduleCheck = new HashMap<String,String>();
                    scheduleCheck.put("status", "0");
                    if(!TextUtils.isEmpty(vProjectId)) {
                        taskInfo.put("project_id", vProjectId);
                    }
                    if(!TextUtils.isEmpty(vPositionId)) {
                        taskInfo.put("position_id", vPositionId);
                    }
                    if(!TextUtils.isEmpty(vTagName)) {
                        taskInfo.put("tag_name", vTagName);
                    }
                    // Assigning the task to the local user is the default, so a member id equal to
                    // the local user is not stored.
                    if(!TextUtils.isEmpty(vMemberId) && !vMemberId.equals(AppPrefs.getInstance().getLocalUserId())) {
                        taskInfo.put("member_id", vMemberId);
                    }
                    // New drafts have no repeat rule.
                    repeat = null;
                } else {
                    whereSearch = new WhereBuilder();
                    whereSearch.whereEquals("uid",vTaskId);
                    taskInfo = taskModel.findOneSync(whereSearch);
                    whereSearch = new WhereBuilder();
                    whereSearch.whereEquals("uid", vScheduleId);
                    schedule = schModel.findOneSync(whereSearch);
                    // Missing task or schedule rows make doInBackground return null, and
                    // onPostExecute then shows an error and closes.
                    if(taskInfo == null || schedule == null) {
                        return null;
                    }
                    // Start and end from the intent override the stored times, e.g. for one
                    // occurrence of a repeating schedule.
                    if(!TextUtils.isEmpty(vStartAt)) schedule.put("start_at", vStartAt);
                    if(!TextUtils.isEmpty(vEndAt)) schedule.put("end_at", vEndAt);
                    whereSearch = new WhereBuilder();
                    whereSearch.whereEquals("schedule_id", vScheduleId);
                    repeat = new ScheduleRepeat(vTeamId).findOneSync(whereSearch);
                    whereSearch = new WhereBuilder();
                    whereSearch.whereEquals("task_id",vTaskId);
                    whereSearch.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
                    taskUser = new TaskUserMap(vTeamId).findOneSync(whereSearch);
                    if(taskUser != null) {
                        // The stored role is reduced to its low bits by BitMask; an unreadable
                        // value counts as no role, the same as having no row.
                        try { role = BitMask.lowBits(Integer.parseInt(taskUser.get("role")));
                        } catch (Exception ex) { role = RoleMask.NOROLE; }
                    } else {
                        role = RoleMask.NOROLE;
                    }
                    BaseModel schCheckModel = new ScheduleCheck(vTeamId);
                    WhereBuilder wb = new WhereBuilder();
                    // With ROLE_MASK or STATUS_MASK the check row is the local user's own; with
                    // any other role the owner's check row is shown instead.
                    if(role == BitMask.ROLE_MASK || role == BitMask.STATUS_MASK) {
                        wb.whereEquals("task_id", vTaskId);
                        wb.whereEquals("schedule_id", schedule.get("uid"));
                        wb.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
                    } else {
                        wb.whereEquals("task_id", vTaskId);
                        wb.whereEquals("schedule_id", schedule.get("uid"));
                        wb.whereEquals("user_id", taskInfo.get("user_id"));
                    }
                    // A repeating schedule has one check row per occurrence, so the occurrence's
                    // start time narrows the lookup.
                    if(schedule.get("is_repeat").equals("1")) {
                        wb.whereEquals("start_at", vStartAt);
                    }
                    scheduleCheck = schCheckModel.findOneSync(wb);
                    // No check row yet is treated as status "0".
                    if(scheduleCheck == null) {
                        scheduleCheck = new HashMap<String, String>();
                        scheduleCheck.put("status", "0");
                    }
                }
                return new TaskInfo(openMode,
                        role,
                        teamType,
                        taskInfo,
                        schedule,
                        repeat,
                        scheduleCheck);
            }
            @Override
            protected void onPostExecute(TaskInfo result) {
                super.onPostExecute(result);
                EzAcTask.this.taskData = result;
                // A null result only comes from the missing-row case in doInBackground.
                if(EzAcTask.this.taskData == null) {
                    Toast.makeText(context, R.string.do_error, Toast.LENGTH_SHORT).show();
                    EzAcTask.this.closeActivity();
                } else {
                    // Both uids are needed, since save and every editor key their data on them.
                    if( TextUtils.isEmpty(EzAcTask.this.taskData.getTaskField("uid")) ||
                        TextUtils.isEmpty(EzAcTask.this.taskData.getScheduleField("uid"))) {
                        Toast.makeText(context, R.string.do_error, Toast.LENGTH_SHORT).show();
                        EzAcTask.this.closeActivity();
                    } else {
                        // Hides the waiting panel that onCreate showed.
                        LinearLayout loadingLayout = (LinearLayout) EzAcTask.this.findViewById(R.id.ll_loading);
                        loadingLayout.setVisibility(View.GONE);
                        // loadIntentData always passes "1", which uses bindData; the sync reload
                        // passes "0", which uses rebind.
                        if(newTask.equals("1")){
                            EzAcTask.this.initViewTaskBars();
                        } else {
                            EzAcTask.this.initNewTaskBars();
                        }
                    }
                }
            }
        }).execute(vTeamId,vTaskId,
                vRank,vScheduleId,
                vStartAt,vEndAt,
                vProjectId,vPositionId,
                vTagName,vMemberId,
                vNewTask);
    }
    /**
     * Every close path goes through here so the slide-out animation is always used.
     */
    private void closeActivity() {
        EzAcTask.this.finish();
        EzAcTask.this.overridePendingTransition(R.anim.slide_leave, R.anim.slide_exit);
    }
    /**
     * Every field is reset first, so a second call from onNewIntent does not keep values from the
     * previous intent.
     */
    private void loadIntentData() {
    	String vStartAt = null;
    	String vEndAt = null;
    	// Rank defaults to "1" when the intent gives none.
    	String vRank = "1";
    	String vProjectId = null;
        String vPositionId = null;
        String vTagName = null;
        String vMemberId = null;
    	teamId = null;
    	taskId = null;
        scheduleId = null;
    	taskName = null;
    	openMode = TkEmOpenMode.New;
    	this.taskData = null;
        teamId = AppPrefs.getInstance().getCurrentTeamId();
        boolean bNeedClear = false;
    	Intent intent = getIntent();
    	String action;
    	try {
    		action = intent.getAction();
		} catch (Exception e) {
			action = null;
		}
    	// Text shared from another app opens a new task named after it, and all extras are then
    	// ignored.
    	if (Intent.ACTION_SEND.equals(action)) {
    		String txt;
    		try {
    			txt = intent.getStringExtra(Intent.EXTRA_TEXT).trim();
    			while(txt.endsWith("\n")) { txt = txt.substring(0,txt.length()-1); }
    		} catch (Exception e) {
    			txt = null;
    		}
    		// Missing, empty or whitespace-only shared text falls through to the normal extras
    		// handling.
    		if (! TextUtils.isEmpty(txt)) {
    			openMode = TkEmOpenMode.New;
    			bNeedClear = true;
    			taskName = txt;
    		}
    	}
    	if(! bNeedClear){
    		Bundle extras = getIntent().getExtras();
    		if(extras != null) {
    			if(extras.containsKey("team_id")) {
    				teamId = extras.getString("team_id");
    			}
    			// A uid means an existing task is opened for viewing; its schedule id should come
    			// with it, because loadTask looks the schedule up by that id.
    			if(extras.containsKey("uid")) {
    				taskId = extras.getString("uid");
                    openMode = TkEmOpenMode.View;
                    if(extras.containsKey("schedule_id")) {
                        scheduleId = extras.getString("schedule_id");
                    }
                } else {
                    if(extras.containsKey("project_id")) vProjectId = extras.getString("project_id");
                    if(extras.containsKey("position_id")) vPositionId = extras.getString("position_id");
                    if(extras.containsKey("tag_name")) vTagName = extras.getString("tag_name");
                    if(extras.containsKey("member_id")) vMemberId = extras.getString("member_id");
                }
    			if(extras.containsKey("rank")) {
    				vRank = extras.getString("rank");
    			}
    			if(extras.containsKey("start_at")) {
    				vStartAt = extras.getString("start_at");
    			}
    			if(extras.containsKey("end_at")) {
    				vEndAt = extras.getString("end_at");
    			}
    		}
    	}
        // The team id still holds the current team unless an extra replaced it.
        loadTask(teamId,
                taskId,
                vRank,
                scheduleId,
                vStartAt,
                vEndAt,
                vProjectId,
                vPositionId,
                vTagName,
                vMemberId,
                "1");
    }
    /**
     * Must run before loadTask finishes, because onPostExecute hands taskData to these fields.
     */
    private void bindViews(){
        keyboardLayout = (CWKeyBoardListenerRelativeLayout) this.findViewById(R.id.rl_keyboard);
        keyboardLayout.setKeyBoardListener(keyBoardListener);
        container = (LinearLayout) this.findViewById(R.id.task_container);
        statusBar = (CWTaskStatusBar) EzAcTask.this.findViewById(R.id.task_statusbar);
        actionBar = (CWTaskActionBar) EzAcTask.this.findViewById(R.id.task_actionbar);
        extraBar = (CWTaskExtraBar) EzAcTask.this.findViewById(R.id.task_extrabar);
        titleBar = (CWTaskTitleBar) EzAcTask.this.findViewById(R.id.task_title);
        rankBar = (CWTaskRankBar) EzAcTask.this.findViewById(R.id.task_rank);
        timeBar = (CWTaskTimeBar) EzAcTask.this.findViewById(R.id.task_time);
        alertBar = (CWTaskAlertBar) EzAcTask.this.findViewById(R.id.task_alert);
        projectBar = (CWTaskProjectBar) EzAcTask.this.findViewById(R.id.task_project);
        memberBar = (CWTaskMemberBar) EzAcTask.this.findViewById(R.id.task_member);
        weightBar = (CWTaskWeightBar) EzAcTask.this.findViewById(R.id.task_weight);
        tagBar = (CWTaskTagBar) EzAcTask.this.findViewById(R.id.task_tag);
        positionBar = (CWTaskPositionBar) EzAcTask.this.findViewById(R.id.task_position);
        remarkBar = (CWTaskRemarkBar) EzAcTask.this.findViewById(R.id.task_remark);
        reviewBar = (CWTaskReviewBar) EzAcTask.this.findViewById(R.id.task_review);
        subtaskBar = (CWTaskSubtaskBar) EzAcTask.this.findViewById(R.id.task_subtasks);
        commentsBar = (CWTaskCommentsBar) EzAcTask.this.findViewById(R.id.task_comments);
    }
    /**
     * Reached for the sync reload; bars take the data through rebind, and all listeners are
     * attached again.
     */
    private void initNewTaskBars(){
        statusBar.rebind(taskData);
        actionBar.rebind(taskData);
        extraBar.rebind(taskData);
        titleBar.rebind(taskData);
        rankBar.rebind(taskData);
        timeBar.rebind(taskData);
        alertBar.rebind(taskData);
        projectBar.rebind(taskData);
        memberBar.rebind(taskData);
        weightBar.rebind(taskData);
        tagBar.rebind(taskData);
        positionBar.rebind(taskData);
        remarkBar.rebind(taskData);
        reviewBar.rebind(taskData);
        subtaskBar.rebind(taskData);
        commentsBar.rebind(taskData);
        statusBar.setSpaceClickAction(spaceClickListener);
        statusBar.setCloseAction(closeClickListener);
        statusBar.setDelAction(deleteClickListener);
        statusBar.setAlertAction(alertClickListener);
        actionBar.setOnItemClick(itemClickListener);
        actionBar.setOnSaveClick(saveClickListener);
        extraBar.setOnItemClick(itemClickListener);
        titleBar.setOnMicClick(micClickListener);
        titleBar.setCheckChangeListener(checkChangeListener);
        rankBar.setRankChangeListener(rankChangeListener);
        timeBar.setScheduleChangeListener(scheduleChangeListener);
        timeBar.setOnItemClick(itemClickListener);
        alertBar.setOnItemClick(itemClickListener);
        projectBar.setOnItemClick(itemClickListener);
        memberBar.setOnItemClick(itemClickListener);
        weightBar.setOnItemClick(itemClickListener);
        tagBar.setOnItemClick(itemClickListener);
        positionBar.setOnItemClick(itemClickListener);
        remarkBar.setOnItemClick(itemClickListener);
        reviewBar.setOnItemClick(itemClickListener);
        subtaskBar.setOnItemClick(itemClickListener);
        commentsBar.setOnItemClick(itemClickListener);
    }
    /**
     * The name check runs on the UI thread before any database work; an empty name only shows a
     * message.
     */
    private void saveTask() {
        if( TextUtils.isEmpty(this.taskData.getTaskField("name")) ) {
            Toast.makeText(context, R.string.task_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        (new AsyncTask<Integer,Integer,Boolean>(){
            @Override
            protected Boolean doInBackground(Integer... integers) {
                String dbgInfo = "EzAcTask, save task,1-1:" + System.currentTimeMillis();
                String vTeamId = EzAcTask.this.taskData.getTeamId();
                String vUserId = AppPrefs.getInstance().getLocalUserId();
                String vTaskId = EzAcTask.this.taskData.getTaskField("uid");
                String vScheduleId = EzAcTask.this.taskData.getScheduleField("uid");
                SQLiteDatabase db = TodoDatabase.getInstance().getDatabase();
                // Task, schedule and every attached row are written in one transaction so they
                // land together.
                db.beginTransaction();
                // insert or update the task,schedule infos.
                boolean bRet = false;
                try {
                    long taskRet = TaskDbWriter.insertTask(vTeamId,vUserId,vTaskId,vScheduleId, EzAcTask.this.taskData,db);
                    dbgInfo = "EzAcTask, save task,1-2:" + System.currentTimeMillis();
                    long scheduleRet = TaskDbWriter.insertSchedule(vTeamId,vUserId, vTaskId,vScheduleId, EzAcTask.this.taskData,db);
                    dbgInfo = "EzAcTask, save task,1-3:" + System.currentTimeMillis();
                    boolean saved = false;
                    // The attached rows are written only when both the task and the schedule
                    // writes return positive results.
                    if(taskRet>0 && scheduleRet>0) {
                        // insert or update the schedule alert info.
                        TaskDbWriter.insertScheduleAlert(vTeamId,vUserId,
                                vTaskId,
                                vScheduleId,
                                EzAcTask.this.alertBar.getAlertTime(),
                                EzAcTask.this.taskData,db);
                        dbgInfo = "EzAcTask, save task,1-4:" + System.currentTimeMillis();
                        TaskDbWriter.insertAttachedNote(vTeamId,vUserId,vTaskId,vScheduleId,
                                EzAcTask.this.remarkBar.getRemarkContent(),
                                db);
                        dbgInfo = "EzAcTask, save task,1-5:" + System.currentTimeMillis();
                        TaskDbWriter.insertAttachedTasks(vTeamId,vUserId,vTaskId,vScheduleId,
                                EzAcTask.this.subtaskBar.getSubTasks(),
                                db);
                        dbgInfo = "EzAcTask, save task,1-6:" + System.currentTimeMillis();
                        TaskDbWriter.insertTaskTags(vTeamId,vUserId,vTaskId,vScheduleId,
                                EzAcTask.this.tagBar.getTags(),
                                db);
                        dbgInfo = "EzAcTask, save task,1-7:" + System.currentTimeMillis();
                        // Member ids come from the member bar's current list, which may be the
                        // list set after a space change.
                        TaskDbWriter.addTaskUsers(vTeamId,vUserId,vTaskId,vScheduleId,
                                EzAcTask.this.memberBar.getMemebs(),
                                db);
                        dbgInfo = "EzAcTask, save task,1-8:" + System.currentTimeMillis();
                        saved = true;
                    }
                    // An exception skips this line, so endTransaction rolls everything back and
                    // bRet stays false.
                    db.setTransactionSuccessful();
                    bRet = saved;
                } catch (Exception ex) {
                } finally {
                    db.endTransaction();
                }
                // True only when every write step ran, false on any exception or non-positive
                // insert result.
                return bRet;
            }
            @Override
            protected void onPostExecute(Boolean onEvent) {
                super.onPostExecute(onEvent);
                try{
                    if(onEvent) {
                        // Tells other screens through the local broadcast manager that task
                        // records changed; tableid and editmode are passed as given.
                        Intent toSignal = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
                        Bundle extr = new Bundle();
                        extr.putInt("tableid", 89);
                        extr.putInt("editmode", 1);
                        toSignal.putExtras(extr);
                        // localBroadcast is created in onResume, which has run by the time the
                        // save button can be pressed.
                        localBroadcast.sendBroadcast(toSignal);
                        Toast.makeText(context, R.string.save_successed, Toast.LENGTH_SHORT).show();
                        EzAcTask.this.closeActivity();
                    } else {
                        // error message.
                        Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) { }
            }
        }).execute(0);
    }
    /**
     * Opens the comments screen in its add mode (openmode 0); the comment list uses the same
     * screen without openmode.
     */
    private void openAddComment() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("taskid", this.taskData.getTaskField("uid"));
        data.putString("teamid", this.taskData.getTeamId());
        data.putInt("openmode", 0);
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskComments.class);
        startActivityForResult(intent, TkEmProperty.AddComment.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * The current subtask and check lists go out as parcelables and come back in the AddSubTask
     * branch of onActivityResult.
     */
    private void openSubTasks() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("task_id", EzAcTask.this.taskData.getTaskField("uid"));
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        data.putInt("openmode", EzAcTask.this.taskData.getOpenMode().getMode());
        data.putParcelableArrayList("subtask", EzAcTask.this.subtaskBar.getParcelableSubTasks());
        data.putParcelableArrayList("subtaskcheck", EzAcTask.this.subtaskBar.getParcelableSubTaskCheck());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskSubt.class);
        startActivityForResult(intent, TkEmProperty.AddSubTask.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * The alert editor needs the start time and all-day flag to work out the alert relative to the
     * schedule.
     */
    private void openAlertEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putLong("start_at", EzAcTask.this.taskData.getScheduleLong("start_at"));
        data.putInt("is_all_day", EzAcTask.this.taskData.getScheduleInt("is_all_day"));
        data.putLong("alert_time", alertBar.getAlertTime());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskAlert.class);
        startActivityForResult(intent, TkEmProperty.AlertBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * The task owner is passed along with the current members.
     */
    private void openMemberEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        data.putParcelableArrayList("members",EzAcTask.this.memberBar.getParcelableMembers());
        data.putString("owner",EzAcTask.this.taskData.getUserId());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskMemberset.class);
        startActivityForResult(intent, TkEmProperty.MemberBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Position id and name are sent only when a position is already chosen.
     */
    private void openPositionEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        Map<String, String> positionData = EzAcTask.this.positionBar.getPositionData();
        if(positionData != null){
            data.putString("positionid", positionData.get("uid"));
            data.putString("positionname", positionData.get("name"));
        }
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskPosition.class);
        startActivityForResult(intent, TkEmProperty.PositionBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Project id and name are sent only when a project is already chosen; the result is handled in
     * the ProjectBar branch.
     */
    private void openProjectEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        Map<String,String> sel = EzAcTask.this.projectBar.getProjectData();
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        if(sel != null){
            data.putString("selprojectid", sel.get("uid"));
            data.putString("selprojectname", sel.get("name"));
        }
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskProject.class);
        startActivityForResult(intent, TkEmProperty.ProjectBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Shares EzAcTaskRemarkReview with openReviewEditor; type 2 and the RemarkBar request code
     * route the result to the remark bar.
     */
    private void openRemarkEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        Map<String,String> sel = EzAcTask.this.remarkBar.getRemark();
        if(sel != null){
            data.putString("uid", sel.get("uid"));
            data.putString("content", sel.get("content"));
        }
        data.putInt("type", 2);
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskRemarkReview.class);
        startActivityForResult(intent, TkEmProperty.RemarkBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);

    }
    /**
     * Type 1 and the ReviewBar request code route the result to the review bar.
     */
    private void openReviewEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        Map<String,String> sel = EzAcTask.this.reviewBar.getReview();
        if(sel != null){
            data.putString("uid", sel.get("uid"));
            data.putString("content", sel.get("content"));
        }
        data.putInt("type", 1);
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskRemarkReview.class);
        startActivityForResult(intent, TkEmProperty.ReviewBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);

    }
    private void openTagEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        data.putParcelableArrayList("tags",EzAcTask.this.tagBar.getParcelableTags());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskTag.class);
        startActivityForResult(intent, TkEmProperty.TagBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * The maps are wrapped in SerializableMap so they can travel in the bundle; the editor must
     * return both under the same keys.
     */
    private void openTimeEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        SerializableMap tmap = new SerializableMap();
        tmap.setMap(EzAcTask.this.timeBar.getSchedule());
        data.putSerializable("schedule_data", tmap);
        tmap = new SerializableMap();
        tmap.setMap(EzAcTask.this.timeBar.getRepeat());
        data.putSerializable("repeat_data", tmap);
        data.putInt("open_mode", EzAcTask.this.taskData.getOpenMode().getMode());
        data.putInt("space_type", EzAcTask.this.taskData.getTeamType());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskTime.class);
        startActivityForResult(intent, TkEmProperty.TimeBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Current weight is sent so the editor starts from it.
     */
    private void openWeightEditor() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putInt("weight", EzAcTask.this.weightBar.getTaskWeight());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskWeight.class);
        startActivityForResult(intent, TkEmProperty.WeightBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    private void openCommentList() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("taskid", this.taskData.getTaskField("uid"));
        data.putString("teamid", this.taskData.getTeamId());
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskComments.class);
        startActivityForResult(intent, TkEmProperty.ViewComment.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * The member status screen gets the schedule occurrence (id, repeat flag, start) so it can
     * show per-member progress for that occurrence.
     */
    private void openMemberStatus() {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("team_id", EzAcTask.this.taskData.getTeamId());
        data.putString("task_id", EzAcTask.this.taskData.getTaskField("uid"));
        data.putInt("rank", EzAcTask.this.taskData.getRank());
        data.putInt("role", EzAcTask.this.taskData.getRole());
        data.putString("schedule_id", EzAcTask.this.taskData.getScheduleField("uid"));
        data.putInt("is_repeat", EzAcTask.this.taskData.getScheduleInt("is_repeat"));
        data.putLong("start_at", EzAcTask.this.taskData.getScheduleLong("start_at"));

        intent.putExtras(data);
        intent.setClass(EzAcTask.this, EzAcTaskMemberstatus.class);
        startActivityForResult(intent, TkEmProperty.ViewMember.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Uses the PositionBar request code, so a result from the map screen goes through the same
     * branch as the position editor.
     */
    private void openPositionMap(){
        Intent intent = new Intent();
        Bundle data = new Bundle();
        Map<String,String> map = EzAcTask.this.positionBar.getPositionData();
        if(map != null) {
            data.putString("uid", map.get("uid"));
            data.putString("name", map.get("name"));
        }
        intent.putExtras(data);
        intent.setClass(EzAcTask.this, AcPositionBigMap.class);
        startActivityForResult(intent, TkEmProperty.PositionBar.getVal());
        EzAcTask.this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_leave);
    }
    /**
     * Reached from loadIntentData's load; each bar gets bindData before or alongside its
     * listeners.
     */
    private void initViewTaskBars() {
        statusBar.bindData(taskData);
        statusBar.setSpaceClickAction(spaceClickListener);
        statusBar.setCloseAction(closeClickListener);
        statusBar.setDelAction(deleteClickListener);
        statusBar.setAlertAction(alertClickListener);
        actionBar.bindData(taskData);
        actionBar.setOnItemClick(itemClickListener);
        actionBar.setOnSaveClick(saveClickListener);
        extraBar.setOnItemClick(itemClickListener);
        extraBar.bindData(taskData);
        titleBar.bindData(taskData);
        titleBar.setOnMicClick(micClickListener);
        titleBar.setCheckChangeListener(checkChangeListener);
        rankBar.bindData(taskData);
        rankBar.setRankChangeListener(rankChangeListener);
        timeBar.bindData(taskData);
        timeBar.setScheduleChangeListener(scheduleChangeListener);
        timeBar.setOnItemClick(itemClickListener);
        alertBar.bindData(taskData);
        alertBar.setOnItemClick(itemClickListener);
        projectBar.bindData(taskData);
        projectBar.setOnItemClick(itemClickListener);
        memberBar.bindData(taskData);
        memberBar.setOnItemClick(itemClickListener);
        weightBar.bindData(taskData);
        weightBar.setOnItemClick(itemClickListener);
        tagBar.bindData(taskData);
        tagBar.setOnItemClick(itemClickListener);
        positionBar.bindData(taskData);
        positionBar.setOnItemClick(itemClickListener);
        remarkBar.bindData(taskData);
        remarkBar.setOnItemClick(itemClickListener);
        reviewBar.bindData(taskData);
        reviewBar.setOnItemClick(itemClickListener);
        subtaskBar.bindData(taskData);
        subtaskBar.setOnItemClick(itemClickListener);
        commentsBar.bindData(taskData);
        commentsBar.setOnItemClick(itemClickListener);
    }
    /**
     * Only RESULT_OK results from known request codes are used; each branch checks its own extras
     * and returns early when they are absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TaskPropertyBar objBar = null;
        if(requestCode == TkEmProperty.TagBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null || !extras.containsKey("tags")) return;
            ArrayList<Parcelable> lsTag = intent.getParcelableArrayListExtra("tags");
            tagBar.setTagsWithParcelableData(lsTag);
            // A bar that was hidden and now has content is removed and added back, which puts it
            // at the end of the container.
            if((tagBar.getTags()!=null && tagBar.getTags().size()>0) &&
                    tagBar.getVisibility() == View.GONE) {
                try{
                    container.removeView(tagBar);
                    container.addView(tagBar);
                } catch(Exception ex) { }
            }
            objBar = tagBar;
        } else if(requestCode == TkEmProperty.TimeBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            // At least one of the two maps must be present for the result to be used.
            if(extras == null || !(extras.containsKey("schedule_data") || extras.containsKey("repeat_data"))) return;
            SerializableMap tmpMap = (SerializableMap) extras.getSerializable("schedule_data");
            SerializableMap tmpMap2 = (SerializableMap) extras.getSerializable("repeat_data");
            timeBar.saveSchedule(tmpMap.getMap(),tmpMap2.getMap());
            objBar = timeBar;
        } else if(requestCode == TkEmProperty.AlertBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null || !extras.containsKey("alert_time")) return;
            long alertTime = extras.getLong("alert_time");
            // An alert time other than -1 moves a hidden alert bar to the end of the container.
            if(alertTime !=-1 && alertBar.getVisibility() == View.GONE) {
                container.removeView(alertBar);
                container.addView(alertBar);
            }
            alertBar.setAlertTime(alertTime);
            objBar = alertBar;
        } else if(requestCode == TkEmProperty.MemberBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null || !extras.containsKey("members")) return;
            ArrayList<Parcelable> lsMember = intent.getParcelableArrayListExtra("members");
            memberBar.setMembersWithParcelableData(lsMember);
            objBar = memberBar;
        } else if(requestCode == TkEmProperty.ProjectBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            Map<String,String> map = new HashMap<String, String>();
            if(extras.containsKey("selprojectid")) {
                map.put("uid",extras.getString("selprojectid"));
            }
            if(extras.containsKey("selprojectname")) {
                map.put("name",extras.getString("selprojectname"));
            }
            projectBar.setProjectData(map);
            projectBar.refreshContent();
            // The project bar uses refreshContent, so this branch returns before the shared
            // refresh below.
            return;
        } else if(requestCode == TkEmProperty.PositionBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            Map<String,String> map = new HashMap<String, String>();
            if(extras.containsKey("positionid")) {
                map.put("uid",extras.getString("positionid"));
            }
            if(extras.containsKey("positionname")) {
                map.put("name",extras.getString("positionname"));
            }
            // Only a result that carries a position id moves a hidden position bar.
            if(map.get("uid")!= null && positionBar.getVisibility() == View.GONE) {
                container.removeView(positionBar);
                container.addView(positionBar);
            }
            positionBar.setPositionData(map);
            objBar = positionBar;
        } else if(requestCode == TkEmProperty.RemarkBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            Map<String,String> map = new HashMap<String, String>();
            if(extras.containsKey("uid")) {
                map.put("uid",extras.getString("uid"));
            }
            if(extras.containsKey("content")) {
                map.put("content",extras.getString("content"));
            }
            // Non-empty remark text moves a hidden remark bar to the end of the container.
            if(! TextUtils.isEmpty(map.get("content")) && remarkBar.getVisibility() == View.GONE) {
                container.removeView(remarkBar);
                container.addView(remarkBar);
            }
            remarkBar.setRemarkData(map);
            objBar = remarkBar;
        } else if(requestCode == TkEmProperty.ReviewBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            Map<String,String> map = new HashMap<String, String>();
            if(extras.containsKey("uid")) {
                map.put("uid",extras.getString("uid"));
            }
            if(extras.containsKey("content")) {
                map.put("content",extras.getString("content"));
            }
            // Non-empty review text moves a hidden review bar to the end of the container.
            if(! TextUtils.isEmpty(map.get("content")) && reviewBar.getVisibility() == View.GONE) {
                container.removeView(reviewBar);
                container.addView(reviewBar);
            }
            reviewBar.setReviewData(map);
            objBar = reviewBar;
        } else if(requestCode == TkEmProperty.AddSubTask.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            subtaskBar.setSubTasksWithParcelableData(intent.getParcelableArrayListExtra("subtask"));
            subtaskBar.setSubTaskChecksWithParcelableData(intent.getParcelableArrayListExtra("subtaskcheck"));
            objBar = subtaskBar;
        } else if(requestCode == TkEmProperty.WeightBar.getVal() &&
                resultCode == RESULT_OK){
            final Bundle extras = intent.getExtras();
            if(extras == null){ return; }
            int weight = 0;
            if(extras.containsKey("weight")) {
                weight = extras.getInt("weight");
            }
            // The weight is 0 when the key is missing; only a positive weight moves a hidden
            // weight bar.
            if(weight > 0 && weightBar.getVisibility() == View.GONE) {
                container.removeView(weightBar);
                container.addView(weightBar);
            }
            weightBar.setTaskWeight(weight);
            objBar = weightBar;
        }
        // Each branch that set objBar gets one refresh to show the new data.
        if(objBar != null){
            objBar.refresh();
        }
    }

    @Override
    public void onVoiceResult(Map<String, Object> voiceInfo) {
        // Only results whose status entry is 0 or 4 are applied.
        if((int)voiceInfo.get("") ==0 || (int)voiceInfo.get("") == 4) {
            titleBar.setTitle( (String)voiceInfo.get("title"));
            // The recognized time is used only for new tasks; times come in milliseconds and are
            // stored in seconds, e.g. 5000 becomes "5".
            if(this.taskData.getOpenMode() == TkEmOpenMode.New && voiceInfo.containsKey("starttime")){
                this.taskData.putScheduleField("start_at", "" + ((long)voiceInfo.get("starttime")) / 1000L);
                this.taskData.putScheduleField("end_at", "" + ((long)voiceInfo.get("endtime")) / 1000L);
                this.taskData.putScheduleField("is_all_day", "0");
                this.timeBar.refresh();
            }
        }
    }

    /**
     * The delete confirmation's callback: it moves the task to the recycle bin through a sync
     * request and closes only on success.
     */
    @Override
    public void onNegative(int buttonId) {
        String taskId = this.taskData.getTaskField("uid");
        // The team id must parse as a long, or this throws.
        long teamId = Long.parseLong(this.taskData.getTeamId());
        TaskRecordSync taskRecordSync = new TaskRecordSync() {
            @Override
            public void notifySyncResult(boolean result, int requestTime) {
                if (result) {
                    Toast.makeText(context, R.string.move_to_reclyer_bin_success, Toast.LENGTH_SHORT).show();
                    closeActivity();
                } else {
                    // error message.
                    Toast.makeText(context, R.string.move_to_reclyer_bin_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
        taskRecordSync.transferSingleTask(teamId,taskId, true);
    }

    @Override
    public void onPositive(int buttonId) {
        // do nothing
    }

    /**
     * Moves the task to another team and clears project, position, weight, tags and members, since
     * those were chosen from the previous team's lists.
     */
    @Override
    public void onSpaceSelected(String teamId) {
        this.teamId = teamId;
        this.taskData.setTeamId(teamId);
        this.taskData.putScheduleField("team_id", teamId);
        this.taskData.putTaskField("project_id", "");
        this.taskData.putTaskField("position_id", "");
        this.taskData.putTaskField("weight", "0");
        this.statusBar.refresh();
        this.projectBar.refresh();
        this.positionBar.refresh();
        this.tagBar.setTags(null);
        this.tagBar.refresh();
        this.alertBar.refresh();
        this.memberBar.setTaskMembers(null);
        this.memberBar.refresh();
        this.weightBar.refresh();
        this.actionBar.refresh();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;
        // Without the background service running, the app is restarted from Main and this screen
        // closes.
        if(! CoreService.isRunning()) {
            Intent restart = new Intent();
            restart.setClass(context, Main.class);
            this.startActivity(restart);
            EzAcTask.this.finish();
            return;
        }
        // Settings and teams are reloaded and the login state is checked again before the screen
        // continues.
        if(!AppPrefs.getInstance().needsLogin()){
            AppPrefs.getInstance().loadSettings(false);
            AppPrefs.getInstance().loadTeams(false);
            if(!AppPrefs.getInstance().needsLogin()) {
                finish();
                return;
            }
        }
        LinearLayout loadingLayout = (LinearLayout) this.findViewById(R.id.ll_loading);
        BottomBarUtils.fillTextPair(loadingLayout, null, getString(R.string.do_waiting));
        loadingLayout.setVisibility(View.VISIBLE);
        // Views are bound before loading starts, so the bars exist when the loaded data arrives.
        bindViews();
        loadIntentData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // localBroadcast is null when onCreate finished early before onResume ran; the
            // resulting exception is swallowed.
            localBroadcast.unregisterReceiver(syncReceiver);
        } catch (Exception ex) { }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key that repeats is passed on to the default handling; only the first press
        // closes with the slide animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	EzAcTask.this.closeActivity();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so loadIntentData reads the new one.
        setIntent(intent);
        loadIntentData();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started.
        MobclickAgent.onPageEnd("TaskEdit");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns, so the receiver is registered only once.
        if (localBroadcast == null) {
            IntentFilter intFilt;
            localBroadcast = LocalBroadcastManager.getInstance(context);
            intFilt = new IntentFilter();
            intFilt.addAction("net.renretix.fdtodolist.down_sync_new_data");
            localBroadcast.registerReceiver(syncReceiver , intFilt);
        }
        // In View mode for a team of type 11, comments are refreshed on each return, e.g. after
        // adding one in the comments screen.
        if(openMode == TkEmOpenMode.View && taskData != null && taskData.getTeamType() == 11 ) {
            commentsBar.refresh();
        }
        MobclickAgent.onPageStart("TaskEdit");
        MobclickAgent.onResume(this);
    }
}
