/*
 * Shows a task's tags as one comma-separated line and keeps the tag rows in the database in step
 * when the tags are replaced. Tags are held as maps with a "name" key, where null means not yet
 * loaded. refreshContent renders held tags, loads them by task id for a stored task, or for a New
 * task takes a single tag from the task's "tag_name" field. setTags compares old names against new
 * ones and, only in View mode, applies the deletes and inserts inside one database transaction.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskTagMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.ParcelableTag;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskTagBar extends TaskPropertyBar {
	private TextView tagText;

	/**
	 * Null until loaded; rebind resets it to null to force a reload.
	 */
	private ArrayList<Map<String, String>> tags = null;

	public CWTaskTagBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWTaskTagBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskTagBar(Context context) {
		super(context);
	}

	private void renderTags() {
		// Cleared first because the loop below appends.
		tagText.setText("");
		if (tags == null || tags.size() <= 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			// Names are joined with ", ", so tags work and home give "work, home".
			for (int i = 0; i < tags.size(); i++) {
				Map<String, String> tag = tags.get(i);
				tagText.append(tag.get("name"));
				if (i < tags.size() - 1) {
					tagText.append(", ");
				}
			}
		}
	}

	@Override
	public void refreshContent() {
		if (tags != null) {
			renderTags();
		} else {
			if (taskData.getOpenMode() != TkEmOpenMode.New) {
				TaskTagMap tagModel = new TaskTagMap(taskData.getTeamId()) {
					@Override
					public void onListLoaded(ArrayList<Map<String, String>> dataList, int totalRow) {
						super.onListLoaded(dataList, totalRow);
						// A fresh list is built even when the query returns null, so the bar then
						// renders hidden and later refreshes do not query again.
						tags = new ArrayList<Map<String, String>>();
						if (dataList != null) {
							for (int i = 0; i < dataList.size(); i++) {
								Map<String, String> tag = new HashMap<String, String>();
								tag.put("name", dataList.get(i).get("tag_name"));
								// Every tag built here gets the same "uid" value, "1".
								tag.put("uid", "1");
								tags.add(tag);
							}
						}
						renderTags();
					}
				};
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("task_id", taskData.getTaskField("uid"));
				tagModel.queryList(where, true);
			} else {
				// A New task has no tag rows yet, so at most one tag comes from its "tag_name"
				// field.
				if (!TextUtils.isEmpty(taskData.getTaskField("tag_name"))) {
					Map<String, String> tag = new HashMap<String, String>();
					tag.put("name", taskData.getTaskField("tag_name"));
					tag.put("uid", "1");
					if (tags == null) {
						tags = new ArrayList<Map<String, String>>();
					}
					tags.add(tag);
					// Blanking the field means a later pass, after tags has been reset, does not
					// add the same tag again.
					taskData.putTaskField("tag_name", "");
				}
				renderTags();
			}
		}
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);
		LayoutInflater.from(getContext()).inflate(R.layout.tk_console_bar_tag, this);
		((ImageView) findViewById(com.astuetz.R.id.icon)).setImageResource(R.drawable.icon_tag);
		tagText = (TextView) findViewById(com.telly.floatingaction.R.id.content);
		tagText.setHint(R.string.tk_console_tag_hint);
		setBackgroundResource(R.drawable.tk_console_item_default_bg);
		refresh();
	}

	@Override
	public void rebind(TaskInfo taskData) {
		tags = null;
		super.rebind(taskData);
	}

	public ArrayList<ParcelableTag> getParcelableTags() {
		ArrayList<ParcelableTag> tagData = new ArrayList<ParcelableTag>();
		if (tags != null) {
			for (int i = 0; i < tags.size(); i++) {
				ParcelableTag tag = new ParcelableTag();
				tag.fromMap(tags.get(i));
				tagData.add(tag);
			}
		}
		return tagData;
	}

	public ArrayList<Map<String, String>> getTags() {
		return tags;
	}

	@Override
	public void refreshState() {
		// The whole bar is enabled only when the task grants permission.
		setEnabled(taskData.hasPermission());
	}

	@Override
	public void setOnItemClick(View.OnClickListener listener) {
		super.setOnItemClick(listener);
		// The tag identifies this bar to the click listener.
		setTag(TkEmProperty.TagBar);
		setOnClickListener(listener);
	}

	/**
	 * Compares tags by name, case-sensitively, with equals. Example: held {a, b} and new {b, c}
	 * delete the row for a, insert a row for c and leave b alone.
	 */
	public void setTags(ArrayList<Map<String, String>> newTags) {
		// Other open modes only keep the new list in memory.
		if (taskData.getOpenMode() == TkEmOpenMode.View) {
			TaskTagMap modifier = new TaskTagMap(Integer.parseInt(taskData.getTeamId()));
			modifier.setTransactional(true);
			// The transaction is marked successful only after every delete and insert. If an
			// exception is thrown, the finally block ends the transaction without that mark, so
			// the changes are not committed.
			try {
				TodoDatabase.getInstance().getDatabase().beginTransaction();
				if (tags != null) {
					for (int i = 0; i < tags.size(); i++) {
						Map<String, String> oldTag = tags.get(i);
						boolean removed = true;
						if (newTags != null) {
							for (int j = 0; j < newTags.size(); j++) {
								if (oldTag.get("name").equals(newTags.get(j).get("name"))) {
									removed = false;
									break;
								}
							}
						}
						if (removed) {
							WhereBuilder where = new WhereBuilder();
							where.whereEquals("tag_name", oldTag.get("name"));
							where.whereEquals("task_id", taskData.getTaskField("uid"));
							modifier.deleteRows(where);
						}
					}
				}

				if (newTags != null) {
					for (int i = 0; i < newTags.size(); i++) {
						Map<String, String> newTag = newTags.get(i);
						boolean exists = false;
						if (tags != null) {
							for (int j = 0; j < tags.size(); j++) {
								Map<String, String> oldTag = tags.get(j);
								if (newTag.get("name").equals(oldTag.get("name"))) {
									exists = true;
									break;
								}
							}
						}
						if (!exists) {
							modifier.putValue("team_id", taskData.getTeamId());
							modifier.putValue("task_id", taskData.getTaskField("uid"));
							modifier.putValue("tag_name", newTag.get("name"));
							modifier.save();
						}
					}
				}
				TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			} finally {
				TodoDatabase.getInstance().getDatabase().endTransaction();
			}
		}
		// Assigned in every mode, so the held list becomes the caller's list object itself.
		tags = newTags;
	}

	public void setTagsWithParcelableData(ArrayList<Parcelable> tagData) {
		ArrayList<Map<String, String>> newTags = null;
		// Null or empty input becomes null. In View mode that deletes every held tag row, and it
		// leaves tags unloaded for the next refreshContent.
		if (tagData != null && tagData.size() > 0) {
			newTags = new ArrayList<Map<String, String>>();
			for (int i = 0; i < tagData.size(); i++) {
				ParcelableTag tag = (ParcelableTag) tagData.get(i);
				newTags.add(tag.toMap());
			}
		}
		setTags(newTags);
	}
}
