/*
 * Shows tasks as rows and lets one task at a time be edited in place, identified by editingUid,
 * where "-1" means nothing is being edited. setEditingUid switches the editing task, reports the
 * previous uid to the OnEditingChangeListener and redraws. getView then shows an EditText for that
 * task's row and attaches three listeners to it. nameWatcher writes typed text back into the row's
 * map, while Enter or the Done action ends editing and hides the keyboard. Each row's done toggle
 * reflects the status kept in childItems, and in New open mode every toggle is disabled.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;

/**
 * 文件说明：任务列表的适配器类，支持在列表中编辑任务名称。
 */
public class TaskListAdapter2 extends ArrayAdapter<Map<String, String>> {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 数据列表，每条数据是一个Map，其中包含名称为name和uid的值。
	 */
	private ArrayList<Map<String, String>> items;
	/**
	 * Item View的布局文件
	 */
	private int layoutRes;
	/**
	 * 任务的打开状态类型
	 */
	private TkEmOpenMode openMode;

	/**
	 * 正在编辑的任务Uid值
	 */
	private String editingUid = "-1";
	/**
	 * 正在编辑的行号
	 */
	private int editingPosition = -1;
	/**
	 * 子任务数据列表
	 */
	private ArrayList<Map<String, String>> childItems;
	/**
	 * 任务标题点击事件监听器
	 */
	private OnClickListener titleClickListener;
	/**
	 * 删除图标点击事件监听器
	 */
	private OnClickListener deleteClickListener;
	/**
	 * 完成切换按钮点击事件监听器
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	/**
	 * 编辑状态变更事件监听器
	 */
	private OnEditingChangeListener editingListener;

	/**
	 * 构造函数
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 * @param childItems 任务状态数据
	 * @param openMode 打开状态类型
	 */
	public TaskListAdapter2(Context context, int textViewResourceId, List<Map<String, String>> objects, List<Map<String, String>> childItems, TkEmOpenMode openMode) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.items = (ArrayList<Map<String, String>>)objects;
		// Both lists must be ArrayLists because of these casts. childItems may be null, in which
		// case no task counts as done.
		this.childItems = (ArrayList<Map<String, String>>)childItems;
		this.layoutRes = textViewResourceId;
		this.openMode = openMode;
	}

	/**
	 * 判断任务是否已经完成
	 * @param uid 任务Uid
	 * @return 是否已经完成
	 */
	private boolean isChildChecked(String uid) {
		// Status starts at 0 and is replaced by each matching child entry, so the last match wins;
		// a status that fails to parse leaves the earlier value. Example: entries with status 1
		// and then abc for the same uid give 1, so the task shows as done. Only a status of
		// exactly 1 counts as done.
		int status = 0;

		if (this.childItems != null) {
			for (int i = 0; i < this.childItems.size(); i++) {
				if (this.childItems.get(i).get("child_task_id").equals(uid)) {
					try {
						status = Integer.parseInt(this.childItems.get(i).get("status"));
					} catch (Exception e) {
					}
				}
			}
		}

		return status == 1 ? true : false;
	}

	/**
	 * 设置删除点击事件监听器
	 * @param listener 点击事件监听器
	 */
	public void setDeleteClickListener(OnClickListener listener) {
		this.deleteClickListener = listener;
	}

	/**
	 * 设置完成切换按钮状态变更事件监听器
	 * @param listener 状态变更事件监听器
	 */
	public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	/**
	 * 设置编辑的Uid值
	 */
	public void setEditingUid(String uid) {
		// The listener hears only about a real switch away from a task being edited. Going from 5
		// to 7, or from 5 to -1, reports 5, while setting 5 again or starting from -1 reports
		// nothing.
		if (!this.editingUid.equals("-1") && !this.editingUid.equals(uid)) {
			if (this.editingListener != null) {
				this.editingListener.onEditingChanged(this.editingUid);
			}
		}
		this.editingUid = uid;

		// The redraw is what moves the EditText to the new row, or hides it when editing ends.
		this.notifyDataSetChanged();
	}

	/**
	 * 设置编辑监听器
	 * @param listener 监听器
	 */
	public void setEditingListener(OnEditingChangeListener listener) {
		this.editingListener = listener;
	}

	/**
	 * 设置任务标题点击事件监听器
	 * @param listener 监听器
	 */
	public void setTitleClickListener(OnClickListener listener) {
		this.titleClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskEditViewHolder holder;
		// A fresh view is inflated on every call, so listeners added with addTextChangedListener
		// never pile up on a reused EditText.
		convertView = LayoutInflater.from(context).inflate(layoutRes, null);

		holder = new TaskEditViewHolder();
		holder.editText = (EditText)convertView.findViewById(R.id.edittext);
		holder.nameView = (TextView)convertView.findViewById(R.id.task_name);
		holder.iconView = (ImageView)convertView.findViewById(R.id.task_icon);
		holder.deleteButton = (ImageButton)convertView.findViewById(R.id.delete);
		holder.doneToggle = (ToggleButton)convertView.findViewById(R.id.done);
		convertView.setTag(holder);

		holder.editText.setText(this.items.get(position).get("name"));
		holder.nameView.setText(this.items.get(position).get("name"));
		// The uid is stored as the tag on the title, the delete button and the toggle, so the
		// shared listeners can tell which task was clicked.
		holder.nameView.setTag(this.items.get(position).get("uid"));
		holder.nameView.setOnClickListener(this.titleClickListener);

		holder.deleteButton.setTag(this.items.get(position).get("uid"));
		holder.deleteButton.setOnClickListener(this.deleteClickListener);

		holder.doneToggle.setTag(this.items.get(position).get("uid"));
		// The checked state is set before the listener is attached, so setting it does not fire
		// checkedChangeListener.
		holder.doneToggle.setChecked(isChildChecked(this.items.get(position).get("uid")));
		holder.doneToggle.setOnCheckedChangeListener(this.checkedChangeListener);

		if (this.editingUid.equals(this.items.get(position).get("uid"))) {
			holder.nameView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
			holder.doneToggle.setEnabled(false);

			holder.editText.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			// Focus and a cursor placed at the end of the text let typing continue right after the
			// current name.
			holder.editText.requestFocus();

			holder.editText.setSelection(holder.editText.getText().toString().length());
			holder.editText.setOnKeyListener(this.keyListener);
			holder.editText.setOnEditorActionListener(this.editorActionListener);
			holder.editText.addTextChangedListener(this.nameWatcher);
			// Remembered so that nameWatcher can reach the edited map without searching.
			this.editingPosition = position;
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.doneToggle.setEnabled(true);

			holder.editText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		// This check runs last, so in New mode it disables the toggle of every row; otherwise the
		// toggle of the editing row stays disabled.
		if (this.openMode == TkEmOpenMode.New) {
			holder.doneToggle.setEnabled(false);
		} else if (!this.editingUid.equals(this.items.get(position).get("uid"))) {
			holder.doneToggle.setEnabled(true);
		}

		return convertView;
	}

	static class TaskEditViewHolder {
		EditText editText;
		TextView nameView;
		ImageView iconView;
		ImageButton deleteButton;
		ToggleButton doneToggle;
	}

	public interface OnEditingChangeListener {
		/**
		 * 编辑Uid发生变更
		 * @param uid 之前编辑的Uid
		 */
		void onEditingChanged(String uid);
	}

	/**
	 * 编辑状态的内容变更监听器
	 */
	private TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Nothing is written while no task is being edited.
			if (editingUid.equals("-1")) {
				return;
			}

			Map<String, String> item = null;
			if (editingPosition >= 0 && editingPosition < items.size()) {
				item = items.get(editingPosition);
			}
			// The remembered position is checked against the uid, because the list may have
			// changed since the row was drawn. If the uid has moved, the list is searched for it,
			// and nothing is written if it is gone.
			if (item == null || !item.get("uid").equals(editingUid)) {
				int i;

				editingPosition = -1;
				for (i = 0; i < items.size(); i++) {
					if (items.get(i).get("uid").equals(editingUid)) {
						editingPosition = i;
						break;
					}
				}
				if (editingPosition != -1) {
					item = items.get(editingPosition);
				}
			}
			// Writes into the shared item map, so the edited name is what the next redraw and any
			// other reader of the list see.
			if (item != null) {
				item.put("name", arg0.toString());
			}
		}
	};

	/**
	 * 编辑状态的按键监听器
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
			// Only the key-down of Enter ends editing and is consumed; other keys, and the Enter
			// key-up, pass through.
			if (arg0 instanceof EditText && arg2.getAction() == KeyEvent.ACTION_DOWN && arg1 == KeyEvent.KEYCODE_ENTER) {
				setEditingUid("-1");
				((InputMethodManager)arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				return true;
			}

			return false;
		}
	};

	/**
	 * 编辑状态的事件监听器
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
			if (arg1 == EditorInfo.IME_ACTION_DONE) {
				// Works the same as Enter: clearing the editing uid reports the edited uid to the
				// listener and redraws the list, then the soft keyboard is hidden.
				setEditingUid("-1");
				((InputMethodManager)arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				return true;
			}

			return false;
		}
	};
}
