/*
 * Edits a task's list of subtasks and their per-user check states, then returns both lists to the
 * caller. onCreate takes the task and team ids, an open mode and the current lists from the
 * intent. It then creates the AttachedTask model and builds a drag-sortable list with an input row
 * as its footer. In View mode, adding, removing and renaming also write straight to the
 * AttachedTask rows, while check changes and reordering are written in every mode. The back key,
 * the left bar button and a swipe back all end in confirm, which packs both lists as parcelables
 * under the same keys onCreate reads.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortListView;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.AttachedTask;
import app.core.data.request.AttachedTaskCheck;
import app.core.session.AppPrefs;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.TaskListAdapter2;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.task.data.ParcelableSubtask;
import net.renretix.fdtodolist.task.data.ParcelableSubtaskCheck;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.propertywidget.CWKeyBoardListenerRelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class EzAcTaskSubt extends TaskBaseActivity implements VoiceInputDialogFragment.VoiceResultListener {
	private Context context;

	private DragSortListView listView;
	private EditText inputField;
	private TaskListAdapter2 adapter;
	private AttachedTask taskSync;

	/**
	 * Layout whose height, compared with the root view's height, tells whether the soft keyboard
	 * is covering the screen.
	 */
	private CWKeyBoardListenerRelativeLayout keyboardLayout;

	/**
	 * Subtask maps handed to the adapter and read back in confirm; each item added here carries
	 * uid, name, sequence and status.
	 */
	private final ArrayList<Map<String, String>> subtasks = new ArrayList<Map<String, String>>();
	/**
	 * Check records matched to subtasks by child_task_id and identified by their own uid, with
	 * status 1 for checked and 0 otherwise.
	 */
	private final ArrayList<Map<String, String>> subtaskChecks = new ArrayList<Map<String, String>>();
	private String taskId;

	private String teamId;
	/**
	 * Defaults to View; only in View mode do add, remove and rename reach the database.
	 */
	private TkEmOpenMode openMode;

	/**
	 * Shows the new item, scrolls to the end and clears the input. In View mode it also saves a
	 * row with the task id; in other modes the item lives only in memory until confirm.
	 */
	private void addSubtask(Map<String, String> map) {
		adapter.add(map);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		inputField.setText("");
		if (openMode==TkEmOpenMode.View) {
			taskSync.putValue("uid", map.get("uid"));
			taskSync.putValue("name", map.get("name"));
			taskSync.putValue("task_id", taskId);
			taskSync.putValue("sequence", map.get("sequence"));
			taskSync.save();
		}
	}

	/**
	 * Removes only the first item whose uid matches.
	 */
	private void removeSubtaskByUid(String uid) {
		for (int i = 0; i < adapter.getCount(); ++i) {
			if (adapter.getItem(i).get("uid").equals(uid)) {
				removeSubtask(adapter.getItem(i));
				break;
			}
		}
	}

	private void removeSubtask(Map<String, String> map) {
		adapter.remove(map);
		// Resets the editing uid to "-1", the value this code uses when no item is being edited.
		adapter.setEditingUid("-1");
		if (openMode==TkEmOpenMode.View) {
			WhereBuilder wb = new WhereBuilder();
			wb.whereEquals("uid", map.get("uid"));
			taskSync.deleteRows(wb);
		}
	}

	private void renameSubtask(Map<String, String> map) {
		if (openMode==TkEmOpenMode.View) {
			WhereBuilder wb = new WhereBuilder();
			wb.whereEquals("uid", map.get("uid"));
			taskSync.putValue("name", map.get("name"));
			taskSync.update(wb);
		}
	}

	/**
	 * Must run after onCreate has read the open mode and both lists, because the adapter is built
	 * from them.
	 */
	private void bindButtons() {
		setTitleText(R.string.subtask);
		keyboardLayout = (CWKeyBoardListenerRelativeLayout) findViewById(R.id.ez_at_keyboard_layout);
		keyboardLayout.setKeyBoardListener(keyBoardListener);

		RelativeLayout addLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.subtask_list_input_item, null);

		ImageButton voiceView = (ImageButton) addLayout.findViewById(R.id.ez_at_subtask_add_voice);
		voiceView.setOnClickListener(openDialogListener);

		ImageButton addView = (ImageButton) addLayout.findViewById(R.id.ez_at_subtask_add_btn);
		addView.setOnClickListener(addListener);

		inputField = (EditText) addLayout.findViewById(R.id.ez_at_subtask_add_field);
		inputField.addTextChangedListener(inputWatcher);
		// Limits input to 500 characters; the message shown is formatted with that same limit.
		LengthLimitFilter filter = new LengthLimitFilter(this, getString(R.string.text_exceed_length, 500), 500);
		inputField.setFilters(new InputFilter[] { filter });

		listView = (DragSortListView) findViewById(R.id.simpleDragSortListView);
		listView.addFooterView(addLayout);
		listView.setDropListener(dropListener);
		adapter = new TaskListAdapter2(context, R.layout.subtask_list_item, subtasks, subtaskChecks, openMode);
		adapter.setTitleClickListener(tagClickListener);
		adapter.setEditingListener(itemListener);
		adapter.setCheckedChangeListener(checkChangeListener);
		adapter.setDeleteClickListener(deleteListener);

		listView.setAdapter(adapter);
	}

	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Blank or whitespace-only input is ignored, and the name is stored trimmed.
			if (inputField.getText().toString().trim().length() > 0) {
				@SuppressWarnings("unused")
				Map<String, String> map = new HashMap<String, String>();
				Map<String, String> task = new HashMap<String, String>();
				task.put("uid", taskSync.generateId());
				task.put("name", inputField.getText().toString().trim());
				// A new item gets the current ticks as its sequence, which is the order key that
				// drop later recomputes.
				task.put("sequence", "" + TimeUtils.currentTicks());
				task.put("status", "0");
				addSubtask(task);
			}
		}
	};

	private View.OnClickListener openDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			VoiceInputDialogFragment dialogFragment = VoiceInputDialogFragment.newInstance(false);
			dialogFragment.show(fragmentManager, "");
		}
	};

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A typed line break adds the entered text as a new subtask
			for (int i = s.length(); i > 0; --i) {
				// The scan runs from the end and removes one line break at a time. If the text
				// left is blank it keeps looking, so a lone Enter in an empty field is simply
				// removed. For "milk\n" the break is dropped, "milk" is added and the field is
				// cleared.
				if (s.subSequence(i - 1, i).toString().equals("\n")) {
					s.replace(i - 1, i, "");
					if (s.toString().trim().length() > 0) {
						@SuppressWarnings("unused")
						Map<String, String> map = new HashMap<String, String>();
						Map<String, String> task = new HashMap<String, String>();
						task.put("uid", taskSync.generateId());
						task.put("name", s.toString().trim());
						task.put("sequence", "" + TimeUtils.currentTicks());
						task.put("status", "0");
						addSubtask(task);
						// Stops after one item, since addSubtask has already cleared the field.
						return;
					}
				}
			}
		}
	};

	private CWKeyBoardListenerRelativeLayout.KeyBoardListener keyBoardListener = new CWKeyBoardListenerRelativeLayout.KeyBoardListener() {

		@Override
		public void onKeyBoardStateChanged(boolean open) {
			// Measures how much height is hidden below the layout to judge whether the keyboard is
			// open; the open flag passed in is not consulted.
			int rootInvisibleHeight = keyboardLayout.getRootView().getHeight() - keyboardLayout.getHeight();
			View rootView = getWindow().findViewById(android.R.id.content);
			// When no more than the content's top offset is hidden, the keyboard counts as closed
			// and editing ends.
			if (rootInvisibleHeight <= rootView.getTop()) {
				adapter.setEditingUid("-1");
			}
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each title view carries its subtask uid as its tag.
			String uid = (String) v.getTag();
			adapter.setEditingUid(uid);
		}
	};

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			String uid = (String) arg0.getTag();

			int i = 0;
			Map<String, String> sc = null;
			// Finds this subtask's check record by child_task_id and updates its status in memory.
			for (i = 0; i < subtaskChecks.size(); ++i) {
				if (subtaskChecks.get(i).get("child_task_id").equals(uid)) {
					sc = subtaskChecks.get(i);
					sc.put("status", "" + (arg1 ? 1 : 0));
					break;
				}
			}
			BaseModel atc = new AttachedTaskCheck(Integer.parseInt(teamId));
			atc.setTransactional(true);
			// An existing record is updated in the database, matched by both its child_task_id and
			// its own uid.
			if (sc != null) {
				atc.putValue("status", Integer.valueOf(arg1 ? 1 : 0));
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("child_task_id", sc.get("child_task_id"));
				where.whereEquals("uid", sc.get("uid"));
				atc.update(where);
			} else {
				// Otherwise a new record is created with a generated uid and the local user, then
				// saved and appended to the list, so later toggles take the update branch.
				atc.putValue("child_task_id", uid);
				String id = atc.generateId();
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("team_id", teamId);
				values.put("task_id", taskId);
				values.put("child_task_id", uid);
				values.put("status", "" + (arg1 ? 1 : 0));
				values.put("user_id", AppPrefs.getInstance().getLocalUserId());
				values.put("uid", id);

				DbHelper.fillValues(app.db.schema.AttachedTaskCheck.columns, atc, values);
				atc.save();
				subtaskChecks.add(values);
			}
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String uid = (String) v.getTag();
			removeSubtaskByUid(uid);
		}
	};

	private TaskListAdapter2.OnEditingChangeListener itemListener = new TaskListAdapter2.OnEditingChangeListener() {

		@Override
		public void onEditingChanged(String uid) {
			// When editing of an item ends, an emptied name deletes the item and any other name is
			// saved.
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.getItem(i).get("uid").equals(uid)) {
					Map<String, String> map = adapter.getItem(i);
					if (map.get("name").length() == 0) {
						removeSubtask(map);
					} else {
						renameSubtask(map);
					}
				}
			}
		}
	};

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Dropping an item where it was leaves everything unchanged.
			if (from == to) {
				return;
			}
			Map<String, String> map = adapter.getItem(from);
			long c = 0;
			int dir = (from > to) ? -1 : 1;
			// Gives the moved item a new sequence. At the top it is derived from the first item's
			// value through TimeUtils.removeOffset, and at the bottom from the last item's through
			// TimeUtils.normalizeTicks. Elsewhere it is the mean of the item at the target index
			// and that item's neighbour on the side away from where the moved item came from.
			if (to == 0) {
				c = TimeUtils.removeOffset(Long.parseLong(adapter.getItem(to).get("sequence")));
			} else if (to == adapter.getCount() - 1) {
				c = TimeUtils.normalizeTicks(Long.parseLong(adapter.getItem(to).get("sequence")));
			} else {
				// For example, moving item 1 to index 3 gives dir 1 and averages items 3 and 4,
				// say 100 and 200 into 150; after the remove and insert, the item sits between
				// those two.
				c = (Long.parseLong(adapter.getItem(to + dir).get("sequence")) + Long.parseLong(adapter.getItem(to)
						.get("sequence"))) / 2;
			}
			map.put("sequence", "" + c);
			adapter.remove(map);
			adapter.insert(map, to);
			// The new sequence is written to the database whatever the open mode.
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("uid", map.get("uid"));
			taskSync.putValue("sequence", Long.valueOf(c));
			taskSync.update(where);
		}
	};

	@Override
	public void onVoiceResult(Map<String, Object> result) {
		// Only result codes 0 and 4 fill the field with the recognized title; the user still adds
		// it with the button or Enter.
		if ((Integer) result.get("rc") == 0 || (Integer) result.get("rc") == 4) {
			inputField.setText((String) result.get("title"));
		}
	}

	@Override
	protected void confirm() {
		// Converts the in-memory maps to parcelables under the keys onCreate reads. The caller
		// therefore gets every edit, including those not written to the database outside View
		// mode.
		ArrayList<ParcelableSubtask> subs = new ArrayList<ParcelableSubtask>();
		for (int i = 0; i < subtasks.size(); ++i) {
			ParcelableSubtask task = new ParcelableSubtask();
			task.fromMap(subtasks.get(i));
			subs.add(task);
		}
		ArrayList<ParcelableSubtaskCheck> checks = new ArrayList<ParcelableSubtaskCheck>();
		for (int i = 0; i < subtaskChecks.size(); ++i) {
			ParcelableSubtaskCheck check = new ParcelableSubtaskCheck();
			check.fromMap(subtaskChecks.get(i));
			checks.add(check);
		}

		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("subtask", subs);
		mBundle.putParcelableArrayList("subtaskcheck", checks);
		mIntent.putExtras(mBundle);
		setResult(RESULT_OK, mIntent);
		super.confirm();
	}

	private SwipeBackLayout.SwipeListener swipeListener = new SwipeBackLayout.SwipeListener() {
		@Override
		public void onScrollStateChange(int state, float scrollPercent) {

		}

		@Override
		public void onEdgeTouch(int edgeFlag) {
			;
		}

		@Override
		public void onBeforeFinish() {
			// Swiping back returns the result the same way the back key does.
			confirm();
		}

		@Override
		public void onScrollOverThreshold() {

		}
	};

	@Override
	protected void onLeftClicked() {
		confirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezat_subtask);
		getSwipeBackLayout().addSwipeListener(swipeListener);
		context = this;

		// Uses the team id from preferences unless the intent overrides it.
		teamId = AppPrefs.getInstance().getCurrentTeamId();
		openMode = TkEmOpenMode.View;

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("task_id")) {
				taskId = bundle.getString("task_id");
			}
			if (bundle.containsKey("team_id")) {
				teamId = bundle.getString("team_id");
			}
			if (bundle.containsKey("openmode")) {
				openMode = TkEmOpenMode.getMyEnum(TkEmOpenMode.class, bundle.getInt("openmode"));
			}
			if (bundle.containsKey("subtask")) {
				ArrayList<ParcelableSubtask> subs = bundle.getParcelableArrayList("subtask");
				if (subs != null) {
					for (int i = 0; i < subs.size(); ++i) {
						subtasks.add(subs.get(i).toMap());
					}
				}
			}
			if (bundle.containsKey("subtaskcheck")) {
				ArrayList<ParcelableSubtaskCheck> checks = bundle.getParcelableArrayList("subtaskcheck");
				if (checks != null) {
					for (int i = 0; i < checks.size(); ++i) {
						subtaskChecks.add(checks.get(i).toMap());
					}
				}
			}
		}

		// Created only after the team id is final, because the model is built from it; bindButtons
		// then relies on taskSync, openMode and both lists.
		taskSync = new AttachedTask(Long.parseLong(teamId));
		taskSync.setTransactional(true);
		bindButtons();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns the result through confirm and is consumed; repeated key
		// events pass on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is paired by name, so onResume starts the same page name that is ended
		// here.
		MobclickAgent.onPageEnd("TaskAttrSubtask");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TaskAttrSubtask");
		MobclickAgent.onResume(this);
	}
}
