/*
 * Shows subtasks in an editable list where at most one row, the one whose uid matches
 * curSelectedItemId, is in edit mode with an EditText and a delete button, while the other rows
 * show text, a drag handle and a status toggle. Each toggle's checked state comes from the checks
 * list, matched on "child_task_id". setCurSelection moves edit mode, first passing the previously
 * edited uid to the OnChangeSubmit listener, and then redraws. Typed text is written back into the
 * row map's "name" by the watcher, and Enter or the Done action ends editing and hides the
 * keyboard. Listener setters must be called before rows are drawn, because getView attaches
 * whatever the fields hold at that moment.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;

public class AdapterSubt extends ArrayAdapter<Map<String, String>> {
	private int itemRes;
	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private ArrayList<Map<String, String>> checks;
	private OnChangeSubmit submitChange;
	public static final String SelsectedItem_None = "-1"; 
	private String curSelectedItemId = SelsectedItem_None;
	private View.OnClickListener onTextClick;
	private TkEmOpenMode openMode;
	private View.OnClickListener onDelListener;
	private CompoundButton.OnCheckedChangeListener onStatusChangeListener;
	private int curEditPosition = -1;

	public AdapterSubt(Context context, int resource,
			List<Map<String, String>> objects,
			List<Map<String, String>> checks, TkEmOpenMode openMode) {
		super(context, resource, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		this.checks = (ArrayList<Map<String, String>>) checks;
		itemRes = resource;
		this.openMode = openMode;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated every time and convertView is ignored, so the text watcher and
		// other listeners added below never pile up on a reused EditText.
		convertView = LayoutInflater.from(mContext).inflate(itemRes, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.etContent = (EditText) convertView
				.findViewById(R.id.et_content);
		viewHolder.tvContent = (TextView) convertView
				.findViewById(R.id.tv_content);
		viewHolder.ivHandler = (ImageView) convertView
				.findViewById(R.id.drag_handle);
		viewHolder.ibtDel = (ImageButton) convertView.findViewById(R.id.ibt_del);
		viewHolder.tbtStatus = (ToggleButton) convertView.findViewById(R.id.tbt_status);
		

		
		convertView.setTag(viewHolder);

		viewHolder.etContent.setText(data.get(position).get("name"));
		viewHolder.tvContent.setText(data.get(position).get("name"));
		// Each clickable view is tagged with the subtask uid so the shared listeners can tell
		// which subtask was acted on.
		viewHolder.tvContent.setTag(data.get(position).get("uid"));
		viewHolder.tvContent.setOnClickListener(onTextClick);
		viewHolder.ibtDel.setTag(data.get(position).get("uid"));
		viewHolder.ibtDel.setOnClickListener(onDelListener);
		viewHolder.tbtStatus.setTag(data.get(position).get("uid"));
		// The checked state is set before the listener is attached, so drawing the row does not
		// report a status change.
		viewHolder.tbtStatus.setChecked(getStatus(data.get(position).get("uid")));
		viewHolder.tbtStatus.setOnCheckedChangeListener(onStatusChangeListener);

		// Only the row whose uid equals the selected id enters edit mode; with "-1" no row matches
		// unless a uid is itself "-1".
		if (curSelectedItemId.equals(data.get(position).get("uid"))) {
			// 设置编辑状态
			
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.ivHandler.setVisibility(View.GONE);
			viewHolder.tbtStatus.setEnabled(false);
			viewHolder.etContent.setVisibility(View.VISIBLE);
			viewHolder.ibtDel.setVisibility(View.VISIBLE);
			viewHolder.etContent.requestFocus();
			// Puts the caret at the end of the existing text.
			viewHolder.etContent.setSelection(viewHolder.etContent
					.getText().toString().length());
			viewHolder.etContent.setOnKeyListener(onEtKeyListener);
			viewHolder.etContent.setOnEditorActionListener(onEtEditorActionListener);
			viewHolder.etContent.addTextChangedListener(etInputWatcher);
			// The cached position lets the text watcher find the edited map without a search.
			curEditPosition = position;
		} else {
			// 设置非编辑状态
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.ivHandler.setVisibility(View.VISIBLE);
			viewHolder.tbtStatus.setEnabled(true);
			viewHolder.etContent.setVisibility(View.GONE);
			viewHolder.ibtDel.setVisibility(View.GONE);
		}

		// This last step sets the toggle's enabled state for every row: always disabled in New
		// mode, enabled otherwise.
		if (openMode == TkEmOpenMode.New) {
			viewHolder.tbtStatus.setEnabled(false);
		} else {
			viewHolder.tbtStatus.setEnabled(true);
		}
		
		return convertView;
	}

	static class ViewHolder {
		EditText etContent;
		TextView tvContent;
		ImageView ivHandler;
		ImageButton ibtDel;
		ToggleButton tbtStatus;

	}
	
	public void setCurSelection(String item){
		// The listener hears about the old item only when a real item was being edited and a
		// different one is chosen; for example moving from "12" to "15" submits "12", while "12"
		// to "12" or starting from "-1" submits nothing.
		if (!curSelectedItemId.equals(SelsectedItem_None) && !curSelectedItemId.equals(item) && submitChange != null){
			submitChange.submitChange(curSelectedItemId);
		}
		curSelectedItemId = item;
		notifyDataSetChanged();
	}
	
	public void setOnTextClickListener(View.OnClickListener listener){
		onTextClick = listener;
	}
	
	public void setSubmitChangeListener(OnChangeSubmit listener){
		submitChange = listener;
	}
	
	public void setOnDelListener(View.OnClickListener listener){
		onDelListener = listener;
	}
	
	public void setOnStatusChangeListener(CompoundButton.OnCheckedChangeListener listener){
		onStatusChangeListener = listener;
	}
	
	/**
	 * Scans every check entry, so if several match, the last one that parses wins; an unparsable
	 * status keeps the earlier value, and a null checks list yields false.
	 */
	private boolean getStatus(String subTaskId) {
		int status = 0;
		if (checks != null) {
			for (int j = 0; j < checks.size(); j++) {
				// 当前tag对应的subtask
				if (checks.get(j).get("child_task_id").equals(subTaskId)) {
					try {
						status = Integer.parseInt(checks.get(j).get("status"));
					} catch (Exception e) {
					}
				}
			}
		}
		// Only a status of exactly 1 counts as checked.
		return status==1;
	}
	
	public interface OnChangeSubmit {
		void submitChange(String cancelItem);
	}
	
	private TextWatcher etInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// do nothing
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Typing with no row selected changes nothing.
			if (!curSelectedItemId.equals(SelsectedItem_None)){
				Map<String,String> item = null;
				if (curEditPosition >= 0 && curEditPosition < data.size()){
					item = data.get(curEditPosition);
				}
				// If the list changed since the row was drawn, the cached position may point at
				// another item, so the uid is checked and the list searched again.
				if (item == null || !item.get("uid").equals(curSelectedItemId)){
					// cached position is stale, look the edited item up by uid
					curEditPosition = -1;
					for(int i=0;i<data.size();++i){
						if(data.get(i).get("uid").equals(curSelectedItemId)){
							item = data.get(i);
							curEditPosition = i;
							break;
						}
					}
				}
				
				if (item != null){
					// The shared row map is updated in place without a redraw, so the new name
					// appears the next time rows are drawn.
					item.put("name", s.toString());
				}
			}

		}
	};
	
	private View.OnKeyListener onEtKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (v instanceof EditText) {
				// Only the key-down event is handled, so one Enter press ends editing once rather
				// than again on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER: {
						// Selecting none first submits the edited item through setCurSelection and
						// then redraws every row without an editor.
						setCurSelection(SelsectedItem_None);
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						handled = true;
						break;
					}
					}
				}
			}
			return handled;
		}
	};
	
	private TextView.OnEditorActionListener onEtEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's Done action ends editing the same
			// way Enter does.
			if (actionId == 6) {
				setCurSelection(SelsectedItem_None);
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		}
	};
}
