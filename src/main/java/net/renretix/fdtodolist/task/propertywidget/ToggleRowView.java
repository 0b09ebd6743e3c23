/*
 * A horizontal row with a label and a toggle, bound to one item map. Tapping anywhere on the row
 * flips the toggle, which reports to the listener given in bind. The same view can be rebound for
 * another item.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

import net.renretix.fdtodolist.R;

public class ToggleRowView extends LinearLayout {

	private TextView	label;
	private ToggleButton	toggle;

	public ToggleRowView(Context context) {
		super(context);

		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LayoutInflater.from(getContext()).inflate(R.layout.ww_tima_attendee_list_cell, this);

		label = (TextView) findViewById(R.id.date);
		toggle = (ToggleButton) findViewById(R.id.toggle);
		// The label starts with the plain background until highlight swaps it.
		label.setBackgroundResource(R.drawable.ww_taet_cn_bg);
	}

	public void highlight() {
		label.setBackgroundResource(R.drawable.ww_taet_cn_btn);
	}

	public void bind(Map<String, String> item, int state, boolean editable, CompoundButton.OnCheckedChangeListener listener) {
		label.setText(item.get("name"));

		toggle.setEnabled(editable);
		toggle.setOnCheckedChangeListener(null);
		// Detach the old listener and reset because a reused row may still be checked. The listener is attached last, so
		// setting the initial state does not call it.
		toggle.setChecked(false);
		// The item's uid is stored on the toggle, so the shared listener can tell which item
		// changed from the button's tag.
		toggle.setTag(item.get("uid"));
		// Only state 1 checks the toggle; any other value leaves it unchecked.
		if (state == 1) {
			toggle.setChecked(true);
		}
		toggle.setOnCheckedChangeListener(listener);

		setBackgroundResource(R.drawable.ww_taet_cn_btn);
		setOnClickListener(rowClickListener);

		// A disabled row does not perform clicks, so a non-editable row cannot be flipped from the
		// row or from the toggle.
		setEnabled(editable);
	}

	private OnClickListener	rowClickListener	= new OnClickListener() {

													@Override
													public void onClick(View v) {
														// Flipping the toggle here fires its
														// OnCheckedChangeListener, just as a direct tap on
														// the toggle would.
														toggle.setChecked(!toggle.isChecked());
													}
												};
}
