/*
 * A horizontal row that inflates a sub-task layout with a text label and a toggle, then fills them
 * from a map whose "name" key gives the text. In the editable variant, the "uid" key is stored as
 * the toggle's tag. Every constructor runs init, so the child views exist before either display
 * method is called. Once the four-argument display has run, tapping the row flips the toggle,
 * which fires the check-change listener the caller passed in.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

import net.renretix.fdtodolist.R;

/**
 * 子任务条目
 */
public class CWSubTaskItem extends LinearLayout {

	private TextView tvContent;
	private ToggleButton tbtStatus;
	/**
	 * Row-level click handler. Inverting the toggle here makes a tap on the label act like a tap
	 * on the toggle, so the caller's check-change listener still fires.
	 */
	private OnClickListener onItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			tbtStatus.setChecked(!tbtStatus.isChecked());
		}
	};
	
	public CWSubTaskItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CWSubTaskItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CWSubTaskItem(Context context) {
		super(context);
		init();
	}
	
	private void init() {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.ez_cw_subtask, this);
		
		tvContent = (TextView) findViewById(R.id.tv_content);
		tbtStatus = (ToggleButton) findViewById(R.id.tbt_status);
		
		// The dashed underline on the label is the default look; cancelTvUnderLine swaps it for
		// the plain background.
		tvContent.setBackgroundResource(R.drawable.sel_bg_bottomline_dash_light_gray);
	}
	
	/**
	 * Read-only fill: sets the name and clears the toggle without touching listeners or enabled
	 * state.
	 */
	public void display(Map<String, String> item) {
		tvContent.setText(item.get("name"));
		tbtStatus.setChecked(false);
	}
	
	public void display(Map<String, String> item, int status, boolean isEdit, CompoundButton.OnCheckedChangeListener l) {
		tvContent.setText(item.get("name"));
		
		tbtStatus.setEnabled(isEdit);
		// The listener is detached before the check state is reset and restored. Otherwise,
		// rebinding a reused row would fire the caller's listener as if the user had changed it.
		// It is reattached below.
		tbtStatus.setOnCheckedChangeListener(null);
		tbtStatus.setChecked(false);
		tbtStatus.setTag(item.get("uid"));
		// Only status 1 counts as done; any other value leaves the toggle unchecked.
		if (status == 1) {
			tbtStatus.setChecked(true);
		}
		
		tbtStatus.setOnCheckedChangeListener(l);
		setBackgroundResource(R.drawable.sel_bg_trans_gray);
		setOnClickListener(onItemClick);
		// With isEdit false, both the toggle and the row are disabled, so neither can change the
		// state.
		setEnabled(isEdit);
	}

	public void cancelTvUnderLine() {
		tvContent.setBackgroundResource(R.drawable.sel_bg_trans_gray);
	}
}
