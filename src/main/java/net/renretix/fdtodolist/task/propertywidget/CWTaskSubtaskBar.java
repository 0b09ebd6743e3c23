/*
 * Shows a task's subtasks as a list of toggle rows with a per-user check state, and writes each
 * check change straight to the database. Subtasks and their check rows are held as string maps in
 * two fields, where null means not loaded. refreshContent either renders what is held or loads
 * subtasks first and their checks second, rendering once the checks arrive. bindData inflates the
 * layout and assigns the view fields, so it must run before rendering and before setOnItemClick.
 * The parcelable getters and setters let a caller carry both lists across a rebuild without
 * reloading them.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.AttachedTask;
import app.core.data.request.AttachedTaskCheck;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.ParcelableSubtask;
import net.renretix.fdtodolist.task.data.ParcelableSubtaskCheck;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskSubtaskBar extends TaskPropertyBar {
	private ImageButton addButton;
	private TextView titleView;
	private LinearLayout subTaskContainer;

	/**
	 * One map per subtask, matched to its check row by "uid". Null means not loaded yet, while an
	 * empty list counts as loaded and hides the bar.
	 */
	private ArrayList<Map<String, String>> subTasks = null;

	/**
	 * Check rows for the subtasks, keyed by "child_task_id" with a "status" of "1" or "0". Entries
	 * are edited in place when a box is toggled.
	 */
	private ArrayList<Map<String, String>> subTaskChecks = null;

	public CWTaskSubtaskBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWTaskSubtaskBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskSubtaskBar(Context context) {
		super(context);
	}

	/**
	 * Clears the container and rebuilds every row, so calling it twice does not duplicate rows.
	 * Rows are bound as editable only when the task is open in View mode and the viewer owns it or
	 * is assigned to it.
	 */
	private void renderSubTasks() {
		if (subTasks == null || subTasks.size() <= 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			subTaskContainer.removeAllViews();
			boolean editable = taskData.getOpenMode() == TkEmOpenMode.View
					&& (taskData.isOwner() || taskData.isAssignee());
			titleView.setText(getContext().getString(R.string.tk_console_category_title_subtask,
					subTasks.size()));
			for (int i = 0; i < subTasks.size(); i++) {
				int checked = 0;
				if (subTaskChecks != null) {
					for (int j = 0; j < subTaskChecks.size(); j++) {
						// Linear search for this subtask's check row, where the first match wins.
						// With no match, or a status that does not parse, the row shows unchecked
						// (0); a status of "1" gives checked = 1.
						if (subTasks.get(i).get("uid").equals(
								subTaskChecks.get(j).get("child_task_id"))) {
							try {
								checked = Integer.parseInt(subTaskChecks.get(j).get("status"));
							} catch (Exception e) {
							}
							break;
						}
					}
				}
				ToggleRowView taskItem = new ToggleRowView(getContext());
				taskItem.bind(subTasks.get(i), checked, editable, checkChangeListener);
				subTaskContainer.addView(taskItem);
				// Only the last row is highlighted.
				if (i == subTasks.size() - 1) {
					taskItem.highlight();
				}
			}
		}
	}

	@Override
	public void refreshContent() {
		// Held data, or a New task that has nothing stored yet, is rendered without querying.
		if (subTasks != null || taskData.getOpenMode() == TkEmOpenMode.New) {
			renderSubTasks();
		} else {
			// Declared before the subtask model because that model's callback starts this query.
			// Checks therefore load only after subtasks, and renderSubTasks runs once with both
			// lists.
			AttachedTaskCheck subTaskCheckModel = new AttachedTaskCheck(taskData.getTeamId()) {
				@Override
				public void onListLoaded(ArrayList<Map<String, String>> dataList, int totalRow) {
					super.onListLoaded(dataList, totalRow);
					subTaskChecks = dataList;
					renderSubTasks();
				}
			};
			AttachedTask subTaskModel = new AttachedTask(taskData.getTeamId()) {
				@Override
				public void onListLoaded(ArrayList<Map<String, String>> dataList, int totalRow) {
					super.onListLoaded(dataList, totalRow);
					subTasks = dataList;
					if (subTasks != null) {
						// Check rows are read for the task's own user when its role equals
						// BitMask.PRIORITY_MASK, and for the local user otherwise.
						String searchUserId = (taskData.getRole() == BitMask.PRIORITY_MASK) ? taskData
								.getUserId() : AppPrefs.getInstance().getLocalUserId();
						WhereBuilder where = new WhereBuilder();
						where.whereEquals("task_id", taskData.getTaskField("uid"));
						where.whereEquals("user_id", searchUserId);
						subTaskCheckModel.queryList(where, true);
					} else {
						// A null result renders at once, which hides the bar.
						renderSubTasks();
					}
				}
			};
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("task_id", taskData.getTaskField("uid"));
			// Sequence order sets the row order, and so decides which row is highlighted last.
			subTaskModel.setOrderBy("sequence asc");
			subTaskModel.queryList(where, true);
		}
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);
		LayoutInflater.from(getContext()).inflate(R.layout.tk_console_bar_sub_task, this);
		addButton = (ImageButton) findViewById(R.id.buttonAddSubTask);
		titleView = (TextView) findViewById(R.id.textTitle);
		subTaskContainer = (LinearLayout) findViewById(R.id.layoutSubTasks);
		setBackgroundResource(R.drawable.tk_console_item_default_bg);
		setClickable(false);
		setPadding(0, 0, 0, 1);
		refresh();
	}

	@Override
	public void rebind(TaskInfo taskData) {
		// Both caches are cleared so that a later refreshContent queries the new task instead of
		// rendering the previous task's lists.
		subTasks = null;
		subTaskChecks = null;
		super.rebind(taskData);
	}

	/**
	 * Each toggle is saved at once, and the toggled button's tag is read as the child task id. An
	 * existing check row is updated in memory and in the database; otherwise a new row is
	 * inserted. Example: the first toggle of subtask X with no row inserts status 1, and a second
	 * toggle finds that row and updates it to 0.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Map<String, String> checkedItem = null;
			String sourceTaskId = (String) buttonView.getTag();
			if (subTaskChecks != null) {
				for (int i = 0; i < subTaskChecks.size(); i++) {
					if (subTaskChecks.get(i).get("child_task_id").equals(sourceTaskId)) {
						checkedItem = subTaskChecks.get(i);
						checkedItem.put("status", isChecked ? "1" : "0");
						break;
					}
				}
			} else {
				// Started empty so that the insert below has a list to append to.
				subTaskChecks = new ArrayList<Map<String, String>>();
			}
			BaseModel modifier = new AttachedTaskCheck(Integer.parseInt(taskData.getTeamId()));
			modifier.setTransactional(true);
			if (checkedItem != null) {
				modifier.putValue("status", isChecked ? 1 : 0);
				// The update targets the one row that matches both the child task and the check
				// row's own uid.
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("child_task_id", checkedItem.get("child_task_id"));
				where.whereEquals("uid", checkedItem.get("uid"));
				modifier.update(where);
			} else {
				modifier.putValue("child_task_id", sourceTaskId);
				// A fresh id for the new check row, also stored in the in-memory map so that later
				// updates can match it.
				String uid = modifier.generateId();

				Map<String, String> fieldValues = new HashMap<String, String>();
				fieldValues.put("team_id", taskData.getTeamId());
				fieldValues.put("task_id", taskData.getTaskField("uid"));
				fieldValues.put("child_task_id", sourceTaskId);
				fieldValues.put("status", isChecked ? "1" : "0");
				fieldValues.put("user_id", AppPrefs.getInstance().getLocalUserId());
				fieldValues.put("uid", uid);
				// Fills the model from fieldValues using the AttachedTaskCheck schema's column
				// list before saving.
				DbHelper.fillValues(app.db.schema.AttachedTaskCheck.columns, modifier, fieldValues);
				modifier.save();
				// Appending the new row sends the next toggle of the same subtask down the update
				// path instead of inserting again.
				subTaskChecks.add(fieldValues);
			}
		}
	};

	/**
	 * Returns an empty list, not null, when no checks are held.
	 */
	public ArrayList<ParcelableSubtaskCheck> getParcelableSubTaskCheck() {
		ArrayList<ParcelableSubtaskCheck> subTaskCheckItems = new ArrayList<ParcelableSubtaskCheck>();
		if (subTaskChecks != null) {
			for (int i = 0; i < subTaskChecks.size(); i++) {
				ParcelableSubtaskCheck item = new ParcelableSubtaskCheck();
				item.fromMap(subTaskChecks.get(i));
				subTaskCheckItems.add(item);
			}
		}
		return subTaskCheckItems;
	}

	public ArrayList<ParcelableSubtask> getParcelableSubTasks() {
		ArrayList<ParcelableSubtask> data = new ArrayList<ParcelableSubtask>();
		if (subTasks != null) {
			for (int i = 0; i < subTasks.size(); i++) {
				ParcelableSubtask task = new ParcelableSubtask();
				task.fromMap(subTasks.get(i));
				data.add(task);
			}
		}
		return data;
	}

	public ArrayList<Map<String, String>> getSubTasks() {
		return subTasks;
	}

	@Override
	public void refreshState() {
		// The add button is shown only when the task grants permission.
		addButton.setVisibility(taskData.hasPermission() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOnItemClick(View.OnClickListener listener) {
		super.setOnItemClick(listener);
		// The tag identifies this button's property to the click listener.
		addButton.setTag(TkEmProperty.AddSubTask);
		addButton.setOnClickListener(listener);
	}

	/**
	 * Replaces the held checks, and null data leaves an empty non-null list. Each element must be
	 * a ParcelableSubtaskCheck, or the cast throws.
	 */
	public void setSubTaskChecksWithParcelableData(ArrayList<Parcelable> data) {
		if (subTaskChecks == null) {
			subTaskChecks = new ArrayList<Map<String, String>>();
		} else {
			subTaskChecks.clear();
		}
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				subTaskChecks.add(((ParcelableSubtaskCheck) data.get(i)).toMap());
			}
		}
	}

	public void setSubTasks(ArrayList<Map<String, String>> tasks) {
		subTasks = tasks;
	}

	/**
	 * After this call subTasks is never null, so refreshContent renders from memory instead of
	 * querying. A null or empty input therefore hides the bar.
	 */
	public void setSubTasksWithParcelableData(ArrayList<Parcelable> data) {
		if (subTasks == null) {
			subTasks = new ArrayList<Map<String, String>>();
		} else {
			subTasks.clear();
		}
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				subTasks.add(((ParcelableSubtask) data.get(i)).toMap());
			}
		}
	}
}
