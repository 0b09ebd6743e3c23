/*
 * A task-detail header bar that shows the task title in an editable field over a rank-coloured
 * background, with a completion check button that gives way to a microphone button while the title
 * is being edited. bindData inflates the layout, wires the listeners and calls refresh, which runs
 * refreshState and then refreshContent. In New mode every edit is written straight into the shared
 * TaskInfo. In other modes the title is committed when the field loses focus, renaming the task
 * through a transactional TaskScheduleQuery update keyed by uid. Tapping the check button records
 * the status, submits a schedule map built from task, schedule and attachment fields through
 * ScheduleSync, and notifies an optional CheckChangeListener.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.widget.CWRankCheckBt;

public class CWTaskTitleBar extends TaskPropertyBar {

	/**
	 * These three views are assigned in bindData and are null before it, so setOnMicClick,
	 * applyRank and the show methods need bindData to have run first.
	 */
	private CWRankCheckBt checkBox;
	private EditText titleEdit;
	private ImageButton micButton;
	private CheckChangeListener checkChangeListener;
	
	public CWTaskTitleBar(Context context) {
		super(context);
	}
	
	public CWTaskTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * rename the task
	 */
	private void renameTask( String newName ){
		// The local field and the text box are updated first. The update then sets name on the
		// rows whose uid matches this task, in a transaction scoped to the task's team_id.
		taskData.putTaskField("name", newName);
		titleEdit.setText(newName);
		
		BaseModel api = new TaskScheduleQuery(taskData.getTaskInt("team_id"));
		api.setTransactional(true);
		api.putValue("name", newName);
		WhereBuilder wb = new WhereBuilder();
		wb.whereEquals("uid", taskData.getTaskField("uid"));
		api.update(wb);
	}
	
	private void commitTitle(){
		// The text is trimmed before any check. In New mode the trimmed value is stored even when
		// empty. In other modes an empty title is rejected with a toast and the field is reset to
		// the stored name. A rename is sent only when the trimmed text differs, so committing an
		// unchanged title sends no update.
		String newTitle = titleEdit.getText().toString().trim();
		if( taskData.getOpenMode() == TkEmOpenMode.New ){
			taskData.putTaskField("name", newTitle);
			titleEdit.setText(newTitle);
		}else{
			if( !TextUtils.isEmpty(newTitle) ){
				if( !taskData.getTaskField("name").equals(newTitle) ){
					renameTask(newTitle);
				}
			}else{
				Toast.makeText(getContext(), R.string.error_no_title, Toast.LENGTH_SHORT).show();
				titleEdit.setText(taskData.getTaskField("name"));
			}			
		}
	}
	
	private void showMicButton(){
		// INVISIBLE rather than GONE keeps the hidden button's layout space reserved, so only one
		// of the two buttons shows at a time.
		micButton.setVisibility(VISIBLE);
		checkBox.setVisibility(INVISIBLE);
	}
	
	private void showCheckBox(){
		micButton.setVisibility(INVISIBLE);
		checkBox.setVisibility(VISIBLE);
	}
	
	@Override
	public void refreshContent() {
		applyRank();
		
		// Only View mode mirrors the stored status onto the check button: status 1 means checked,
		// and any other value means unchecked.
		if( taskData.getOpenMode() == TkEmOpenMode.View ){
			int taskStatus = taskData.getMetaInt("status");
			checkBox.setChecked(taskStatus==1);
		}
	}
	
	@Override
	public void bindData(TaskInfo taskInfo) {
		super.bindData(taskInfo);

		// This overrides the clickable flag that the base bindData just set, so the bar itself
		// does not take taps.
		setClickable(false);

		// The layout is inflated into this view. rebind clears the existing children first,
		// whereas calling bindData twice directly would inflate the layout twice.
		LayoutInflater.from(getContext()).inflate(R.layout.ww_taet_titlebar, this);
		
		checkBox = (CWRankCheckBt)findViewById(R.id.rank_checkbutton);
		checkBox.setOnClickListener( checkClickListener );

		micButton = (ImageButton)findViewById(R.id.micButton);
		titleEdit = (EditText)findViewById(R.id.tb_task_name );
		
		// Caps the title at 500 characters and passes the filter the title_length_err text,
		// formatted with 500.
		LengthLimitFilter filter = new LengthLimitFilter(
				getContext(),
				getContext().getString(R.string.title_length_err, 500),
				500);
		
		// setFilters replaces any filters declared on the field in the layout.
		titleEdit.setFilters( new InputFilter[]{ filter } );
				
		titleEdit.setText( taskData.getTaskField("name") );
		
		// in new mode, push the initial title into the task data
		if( taskData.getOpenMode() == TkEmOpenMode.New ){
			// The text watcher is attached below, so it did not see the setText above, and the
			// initial value is copied here by hand.
			taskData.putTaskField("name", titleEdit.getText().toString());
		}
		
		titleEdit.addTextChangedListener( new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trailing newlines are stripped one at a time, so Enter ends editing instead of
				// adding a line: "Call\n" becomes "Call". s.replace re-enters this watcher, which
				// then finds nothing left to strip.
				boolean isChanged = false;
				try{
					while( s.length() > 0) {
						if( s.subSequence(s.length()-1, s.length()).toString().equals("\n") ){
							isChanged = true;
							s.replace(s.length()-1, s.length(), "");
						}else{
							break;
						}
					}
				}catch( Exception e ){}				
				
				if( isChanged ){
					// Moving focus onto the bar takes it away from the field, which fires the
					// focus listener below and commits the title.
					CWTaskTitleBar.this.setFocusable(true);
					CWTaskTitleBar.this.setFocusableInTouchMode(true);
					CWTaskTitleBar.this.requestFocus();
				}
				
				// In New mode the trimmed text is stored on every edit, so the task data stays
				// current without a commit.
				if( taskData.getOpenMode() == TkEmOpenMode.New ){
					taskData.putTaskField("name", s.toString().trim());
				}
			}
		});

		titleEdit.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard, brings back the check button in View mode and
				// commits the title. Gaining focus shows the mic button in any mode.
				if( !hasFocus ){
					try{
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}catch( Exception e ){}

					/**
					 * when lose focus, change the display
					 */
					if( taskData.getOpenMode() == TkEmOpenMode.View )
						showCheckBox();
					
					// save title value
					commitTitle();
				}else{
					showMicButton();
				}
			}
		});
		
		// The listeners must be attached before this call, because in New mode refreshState
		// focuses the field and the focus listener then shows the mic button.
		refresh();
	}

	private OnClickListener checkClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// store the new check status
			CWRankCheckBt cb = (CWRankCheckBt)v;
			// 1 means checked and 0 unchecked, matching the status values that refreshContent
			// reads.
			int checkStatus = cb.isChecked() ? 1 : 0;
			taskData.putMeta("status", "" + checkStatus);

			Map<String, String> schedule = new HashMap<String, String>();
			schedule.put("check_status", checkStatus+"");
			// Task fields are copied after check_status, so a task field with that key would
			// replace it. Role and the schedule keys are written afterwards and take precedence
			// over task fields.
			schedule.putAll(taskData.getTaskFields());
			schedule.put("role", "" + taskData.getRole());
			
			schedule.put("schedule_id", taskData.getScheduleField("uid"));
			schedule.put("start_at", taskData.getScheduleField("start_at"));
			schedule.put("end_at", taskData.getScheduleField("end_at"));
			schedule.put("is_all_day", taskData.getScheduleField("is_all_day"));
			schedule.put("is_repeat", taskData.getScheduleField("is_repeat"));
			// The repeat-rule keys are sent only when attachment fields exist. Otherwise the map
			// holds only task, role and schedule values.
			if( taskData.getAttachmentFields() != null ){
				schedule.put("repeat_start", taskData.getAttachmentField("repeat_start"));
				schedule.put("repeat_end", taskData.getAttachmentField("repeat_end"));
				
				schedule.put("repeat_start_day", taskData.getAttachmentField("repeat_start_day"));
				schedule.put("day_interval", taskData.getAttachmentField("day_interval"));
				schedule.put("repeat_start_week", taskData.getAttachmentField("repeat_start_week"));
				schedule.put("week_interval", taskData.getAttachmentField("week_interval"));
				schedule.put("repeat_start_month", taskData.getAttachmentField("repeat_start_month"));
				schedule.put("month_interval", taskData.getAttachmentField("month_interval"));
				schedule.put("repeat_start_year", taskData.getAttachmentField("repeat_start_year"));
				schedule.put("year_interval", taskData.getAttachmentField("year_interval"));
				
				schedule.put("month", taskData.getAttachmentField("month"));
				schedule.put("week", taskData.getAttachmentField("week"));
				schedule.put("weekday", taskData.getAttachmentField("weekday"));
				schedule.put("day", taskData.getAttachmentField("day"));
			}
			
			// The schedule is submitted under the task's team and the local user id from AppPrefs.
			ScheduleSync.submitSchedule(
					taskData.getTeamId(),
					AppPrefs.getInstance().getLocalUserId(),
					schedule, true);

			// The listener is optional and receives the same 1 or 0 that was stored.
			if( checkChangeListener != null )
				checkChangeListener.onCheckChanged(checkStatus);
		}
	};
	
	@Override
	public void refreshState() {
		// New mode keeps the field editable and focused for typing. Other modes move focus onto
		// the bar itself, so the field starts unfocused and the check button shows.
		if( taskData.getOpenMode() == TkEmOpenMode.New ){
			showMicButton();
			titleEdit.setEnabled(true);
			titleEdit.requestFocus();
		}else{
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			
			showCheckBox();

			// Editing the title depends on permission, while toggling completion is allowed only
			// to the owner or an assignee.
			if( taskData.hasPermission() ){
				titleEdit.setEnabled(true);
			}else{
				titleEdit.setEnabled(false);
			}
			
			if( taskData.isOwner() || taskData.isAssignee() ){
				checkBox.setEnabled(true);
			}else{
				checkBox.setEnabled(false);
			}
		}
	}
	
	public void applyRank(){
		// rank is 1-based: rank 1 picks colors[0]. A rank of 0, or one above the array length,
		// throws ArrayIndexOutOfBoundsException.
		int[] colors = getResources().getIntArray(R.array.task_rank_color);
		setBackgroundColor(colors[taskData.getTaskInt("rank")-1]);
		checkBox.setRank(taskData.getTaskInt("rank"));
	}
	
	/** set a listener which will be triggered when you check/uncheck this bar */
	public void setCheckChangeListener( CheckChangeListener listener ){
		checkChangeListener = listener;
	}
	
	public void setOnMicClick( OnClickListener listener ){
		// micButton is created in bindData, so this must be called after it.
		micButton.setOnClickListener(listener);
	}
	
	public void setTitle( String title ){
		// This mirrors commitTitle but uses the caller's value untrimmed. In New mode an empty or
		// null title clears both the stored name and the field. In other modes it shows a long
		// toast and leaves the field as it is.
		if( taskData.getOpenMode() == TkEmOpenMode.New ){
			if( !TextUtils.isEmpty(title) ){
				taskData.putTaskField("name", title);
				titleEdit.setText(title);
			}else{
				taskData.putTaskField("name", "");
				titleEdit.setText("");
			}
		}else{
			if( !TextUtils.isEmpty(title) ){
				if( !taskData.getTaskField("name").equals(title) ){
					renameTask(title);
				}
			}else{
				Toast.makeText(getContext(), R.string.error_no_title, Toast.LENGTH_LONG).show();
			}			
		}
	}
	
	/**
	 * A listener for check state changes of the title bar.
	 */
	public interface CheckChangeListener
	{
	    /**
	     * This method is called when the check status changes.
	     *
	     * @param status 1 = checked, 0 = unchecked
	     */
	    public void onCheckChanged( int status );
	}
}
