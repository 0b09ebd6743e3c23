/*
 * Lets the user add a new tag to a team. The name field is capped at 100 characters by a
 * LengthLimitFilter, whose notice string is built with the same limit. Saving trims the name and
 * fills the transactional Tag model with the name, team_id and local user id. The screen closes
 * only when save returns a positive id; otherwise a toast explains the empty name or the failure.
 */
package net.renretix.fdtodolist.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.data.BaseModel;
import app.core.data.request.Tag;
import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.widget.CWButtonBar;

public class AcTagEdit extends SwipeBackActivity {
	/**
	 * Trimmed name from the last save attempt, also shown in the failure notice.
	 */
	private String tagName;

	/**
	 * Current team from AppPrefs, unless the starting intent carries a "team_id" extra.
	 */
	private long teamId;

	private Tag tagLoader;

	private EditText nameInput;

	/**
	 * The menu button and the left button both close without saving; the right button saves.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = nameInput.getText().toString().trim();
			int id = v.getId();
			if (id == R.id.menu || id == R.id.leftButton) {
				closeActivity();
			} else if (id == R.id.rightButton) {
				saveTag();
			}
		}
	};

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_center);
	}

	private void initViews() {
		CWButtonBar buttonBar = (CWButtonBar) this.findViewById(R.id.buttonbar);
		buttonBar.applyBarStyle();
		buttonBar.setButtonTexts(net.simonvt.datepicker.R.string.cancel, R.string.save);
		buttonBar.setButtonsClickListener(clickListener);

		ImageButton menuBtn = (ImageButton) findViewById(R.id.menu);
		ImageButton addBtn = (ImageButton) findViewById(R.id.btn_add);

		menuBtn.setOnClickListener(clickListener);
		addBtn.setOnClickListener(clickListener);

		nameInput = (EditText) findViewById(R.id.name_input);

		// The notice and the filter both use the limit 100, so changing one means changing the
		// other.
		LengthLimitFilter filter = new LengthLimitFilter(AcTagEdit.this,
				getString(R.string.max_tag_len_notice, 100), 100);

		nameInput.setFilters(new InputFilter[] { filter });

		TextView title = (TextView) findViewById(com.astuetz.R.id.title);

		title.setText(R.string.title_add_new_tag);

		nameInput.requestFocus();

		// Only the menu button stays on the toolbar; the add button is hidden.
		addBtn.setVisibility(View.GONE);
	}

	/**
	 * Whitespace-only input trims to length 0 and only shows the empty-name notice; "  Work " is
	 * saved as "Work". A save result above 0 counts as success, while 0 or less keeps the screen
	 * open and shows the name in the failure toast.
	 */
	private void saveTag() {
		tagName = nameInput.getText().toString().trim();

		if (tagName.length() > 0) {
			BaseModel model = tagLoader;
			model.putValue("name", tagName);
			model.putValue("team_id", Long.valueOf(teamId));
			model.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
			long taskid = model.save();
			if (taskid > 0) {
				Toast.makeText(this, R.string.notice_tag_add_success,
						Toast.LENGTH_SHORT).show();
				closeActivity();
			} else {
				Toast.makeText(this,
						getString(R.string.notice_tag_add_failure, tagName),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.notice_tag_name_empty,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tag_edit);

		getSwipeBackLayout().setEdgeTrackingEnabled(1);

		tagName = "";
		teamId = AppPrefs.getInstance().getCurrentTeamLongId();

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("team_id")) {
			// The extra is read as an int and widened to long.
			teamId = b.getInt("team_id");
		}

		// The loader is created once with the final team id and reused by every save.
		tagLoader = new Tag(teamId);
		tagLoader.setTransactional(true);

		initViews();
	}

	/**
	 * The first back press closes with the exit animation; key repeats go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Analytics page tracking starts in onResume and ends here.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("TagEdit");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("TagEdit");
		MobclickAgent.onResume(this);
	}

}
