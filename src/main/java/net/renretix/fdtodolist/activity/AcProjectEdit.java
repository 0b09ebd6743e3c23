/*
 * Creates a new project or edits the name and status of an existing one, depending on the intent
 * extras. onCreate chooses mode 2 for creation unless a uid extra is present, which selects mode 1
 * and loads the stored row into originalName and originalStatus; a team_id extra replaces the
 * current team. The right bar button calls saveProject: creation rejects empty names and names
 * already used in the team before saving, and editing writes only when the name or status differs.
 * The delete button asks for confirmation, and onNegative transfers the project through
 * TaskRecordSync.
 */
package net.renretix.fdtodolist.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.data.WhereBuilder;
import app.core.data.request.Project;
import app.core.session.AppPrefs;
import app.core.session.TaskRecordSync;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.common.d.ConfirmDialog.ConfirmListener;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.renretix.fdtodolist.R;

public class AcProjectEdit extends SwipeBackActivity implements ConfirmListener{
	private Context activity;
	private String uid;
	/**
	 * Stored values from loadProject, used by saveProject to tell whether anything changed.
	 */
	private String originalName;
	private int originalStatus;
	
	private String teamId;
	
	/**
	 * 2 creates a new project and 1 edits the one given by uid.
	 */
	private int mode;
	/**
	 * Built in onCreate with teamId parsed as an int and set transactional; shared by loading,
	 * saving and updating.
	 */
	private Project projectLoader;
	
	private EditText nameInput;
    /**
     * Its checked state is the project status: 1 when checked, 0 otherwise.
     */
    private CheckBox privacyCheckBox;
	
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The trimmed name is read for every button, though only the save case uses it.
			String name = nameInput.getText().toString().trim();
			switch(view.getId()) {
			case R.id.pbt_back:
			case R.id.leftButton:
				closeActivity();
				break;
			case R.id.rightButton:{
				saveProject(name,mode);
				break;
			}
			case R.id.action_delete:{
				FragmentManager fm = getSupportFragmentManager();
	            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(0, getString(R.string.confirm_if_project_is_finished), getString(R.string.project_has_finished), getString(R.string.cancel), getString(R.string.ok));
	            confirmDialog.show(fm,"");
			}
			}
		}
	};
	
	/**
	 * Creates or updates a project from the trimmed name and the checkbox. It closes the screen on
	 * success and stays open with a toast on an empty name, a duplicate or a failed write.
	 */
	private void saveProject(String name, int mode) {
		int status = privacyCheckBox.isChecked() ? 1 : 0;
		if (mode == 2) {
			if (name.length() <= 0) {
				Toast.makeText(this, R.string.project_has_no_name, Toast.LENGTH_SHORT).show();
				return;
			}
			WhereBuilder builder = new WhereBuilder();
			builder.whereEquals("name", name);
			builder.whereEquals("team_id", teamId);
			// Looks for a project with the same name in the same team; any match blocks creation.
			Map<String, String> exist = (Map<String, String>) projectLoader.findOneSync(builder);
			if (null == exist) {
				projectLoader.putValue("name", name);
				projectLoader.putValue("team_id", teamId);
				projectLoader.putValue("privacy", 6728);
				projectLoader.putValue("status", 0);
				long newUid = projectLoader.save();
				// save returns the new row id, so only a positive value counts as success.
				if (newUid > 0) {
					Toast.makeText(this, R.string.new_project_created, Toast.LENGTH_SHORT).show();
					closeActivity();
				} else
					Toast.makeText(this, R.string.new_project_create_failed, Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(this, getString(R.string.project_title_conflict_warning, name), Toast.LENGTH_SHORT).show();
		}else {
			if(name.length() > 0) {
				boolean nameChanged = !name.equals(originalName);
				// Example: original status 0 with the box checked gives status 1, so an update
				// runs even if the name is the same.
				boolean statusChanged = originalStatus != status ? true : false;
				if(nameChanged || statusChanged) {
					WhereBuilder builder = new WhereBuilder();
					builder.whereEquals("uid", uid);
					projectLoader.putValue("name", name);
					projectLoader.putValue("status", status);
					long result = projectLoader.update(builder);
					if(result > 0)
						Toast.makeText(this, R.string.change_saved, Toast.LENGTH_SHORT).show();
					else {
						Toast.makeText(this, R.string.change_save_failed, Toast.LENGTH_SHORT).show();
						// On a failed update the screen stays open so the user can try again.
						return;
					}
				}
				// With nothing changed, the screen closes without writing.
				closeActivity();
			} else
				Toast.makeText(this, R.string.project_has_no_name, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * If no row matches, originalName stays "" and originalStatus 0; a stored status that is not
	 * numeric throws.
	 */
	private void loadProject(String uid) {
		WhereBuilder builder = new WhereBuilder();
		builder.whereEquals("uid", uid);
		Map<String, String> result = (Map<String, String>)projectLoader.findOneSync(builder);
		if(result != null) {
			originalStatus = Integer.parseInt(result.get("status"));
			originalName = result.get("name");
		}
	}
	
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_stop_anim, R.anim.activity_stop_anim_f);
	}

	private void initViews(){
		CWButtonBar topbar = (CWButtonBar)findViewById(R.id.project_edit_view_bar);
		topbar.applyBarStyle();
		topbar.setButtonTexts(R.string.cancel, 2131558577);
		topbar.setButtonsClickListener(buttonClickListener);
		ImageButton pbt_back = (ImageButton)findViewById(R.id.pbt_back);
		ImageButton pbt_delete = (ImageButton)findViewById(R.id.action_delete);
		privacyCheckBox = (CheckBox) findViewById(R.id.cb_share);

		pbt_back.setOnClickListener(buttonClickListener);
		pbt_delete.setOnClickListener(buttonClickListener);
		//add inputfilter
		nameInput = (EditText)findViewById(R.id.et_name);
		
		// Limits the name to 100 characters, passing the wrong_length message to the filter.
		InputFilter lengthFilter = new LengthLimitFilter(AcProjectEdit.this, getString(R.string.wrong_length, 100), 100);
		nameInput.setFilters(new InputFilter[]{lengthFilter});
		
		TextView title = (TextView)findViewById(com.astuetz.R.id.title);
		
		// Creation mode hides the delete button, the checkbox and its label.
		if(mode == 2) {
			title.setText(R.string.project_add);
			nameInput.requestFocus();
			pbt_delete.setVisibility(View.GONE);
			privacyCheckBox.setVisibility(View.GONE);
			TextView label_custom_color = (TextView)findViewById(R.id.privacy);
			label_custom_color.setVisibility(View.GONE);
		}
		else {
			loadProject(uid);
			title.setText(R.string.project_edit);
			// In edit mode focus goes to the title rather than the name field.
			title.setFocusable(true);
			title.setFocusableInTouchMode(true);
			title.requestFocus();
			nameInput.setText(originalName);
			//set checkbox
			if(originalStatus == 0) //current
				privacyCheckBox.setChecked(false);
			else //finished
				privacyCheckBox.setChecked(true);
		}
	}

	@Override
	public void onPositive(int dialogId) {
		
	}
	
	@Override
	public void onNegative(int dialogId) {
		// On success the screen closes; on failure only a toast shows, and any exception in the
		// callback is swallowed.
		new TaskRecordSync() {
			@Override
			public void notifySyncResult(boolean success, int modelType) {
				try {
					if (success) {
						closeActivity();
					} else {
						Toast.makeText(activity, R.string.finished_project_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}.transferProject(Long.parseLong(teamId), uid, true);
	}
	
	 /**
	  * On the Done action, saves when the trimmed name is not empty; it returns false either way.
	  */
	 private TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener(){        
	        @Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
	            if(actionId==EditorInfo.IME_ACTION_DONE){
	                String name = nameInput.getText().toString().trim();
	                if(!TextUtils.isEmpty(name)){
	                	saveProject(name, mode);
	                }
	            }
	            return false;
	        }
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_project);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		activity = this;
		mode = 2;
		uid = "";
		originalName = "";
		teamId = AppPrefs.getInstance().getCurrentTeamId();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// The presence of uid alone switches to edit mode.
			if(bundle.containsKey("uid")) {
				mode = 1;
				uid = bundle.getString("uid");
			}
			if(bundle.containsKey("team_id"))
				teamId = bundle.getString("team_id");
		}
		// teamId must parse as an int, whether from AppPrefs or the team_id extra.
		projectLoader = new Project(Integer.parseInt(teamId));
		projectLoader.setTransactional(true);
		initViews();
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
		MobclickAgent.onPageEnd("ProjectEdit");
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProjectEdit");
		MobclickAgent.onResume(this);
	}
}
