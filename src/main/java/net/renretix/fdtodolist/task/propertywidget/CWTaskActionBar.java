/*
 * Provides the task editor's bottom toolbar of property buttons plus a save button. bindData
 * inflates the button layout into this bar and finds each button. After that, setOnItemClick tags
 * the property buttons with TkEmProperty values so that one listener can tell them apart.
 * refreshState hides the whole bar in View mode. It also hides the alert and weight buttons unless
 * the team type is 11.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskActionBar extends TaskPropertyBar {

	public CWTaskActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CWTaskActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskActionBar(Context context) {
		super(context);
	}
	
	/**
	 * Intentionally empty. The bar has no content that depends on data, only visibility.
	 */
	@Override
	public void refreshContent() {
		
	}

	/**
	 * These fields stay null until bindData runs. setOnItemClick, setOnSaveClick and refreshState
	 * all dereference them, so bindData must come first.
	 */
	private ImageButton tagButton, positionButton, addSubTaskButton, remarkButton, saveButton, alertButton, weightButton;
	
	@Override
	public void bindData(TaskInfo task) {
		super.bindData(task);
		
		// The bar itself does not take clicks. Only its child buttons are clickable.
		setClickable(false);
		setBackgroundResource(R.drawable.bg_topline_light_gray);
		setPadding(0, 1, 0, 0);
		// The layout is attached directly to this bar, so each findViewById below searches its
		// children.
		LayoutInflater.from(getContext()).inflate(2131361909, this);
		
		saveButton = (ImageButton)this.findViewById(R.id.save);
		tagButton = (ImageButton)this.findViewById(R.id.tag);		
		positionButton = (ImageButton)this.findViewById(R.id.position);		
		addSubTaskButton = (ImageButton)this.findViewById(R.id.addSubTask);		
		remarkButton = (ImageButton)this.findViewById(R.id.remark);		
		alertButton = (ImageButton)this.findViewById(R.id.alert);		
		weightButton = (ImageButton)this.findViewById(R.id.weight);		
		
		refresh();
	}
	
	/**
	 * The six property buttons share one listener, which reads the TkEmProperty tag to know which
	 * button was pressed. The save button is left out and is wired through setOnSaveClick.
	 */
	@Override
	public void setOnItemClick(OnClickListener l) {
		tagButton.setTag(TkEmProperty.TagBar);
		tagButton.setOnClickListener(l);
		positionButton.setTag(TkEmProperty.PositionBar);		
		positionButton.setOnClickListener(l);
		addSubTaskButton.setTag(TkEmProperty.AddSubTask);		
		addSubTaskButton.setOnClickListener(l);
		remarkButton.setTag(TkEmProperty.RemarkBar);		
		remarkButton.setOnClickListener(l);
		alertButton.setTag(TkEmProperty.AlertBar);		
		alertButton.setOnClickListener(l);
		weightButton.setTag(TkEmProperty.WeightBar);		
		weightButton.setOnClickListener(l);
	}
	
	public void setOnSaveClick(OnClickListener l) {
		saveButton.setOnClickListener(l);
	}

	@Override
	public void refreshState() {
		// In View mode the whole toolbar is removed from layout. In every other mode it is shown.
		if (taskData.getOpenMode() == TkEmOpenMode.View) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			// Only team type 11 shows all six property buttons. Other team types hide alert and
			// weight.
			if (taskData.getTeamType() == 11)
			{
				tagButton.setVisibility(View.VISIBLE);
				positionButton.setVisibility(View.VISIBLE);
				addSubTaskButton.setVisibility(View.VISIBLE);
				remarkButton.setVisibility(View.VISIBLE);
				alertButton.setVisibility(View.VISIBLE);
				weightButton.setVisibility(View.VISIBLE);
			}
			else
			{
				tagButton.setVisibility(View.VISIBLE);
				positionButton.setVisibility(View.VISIBLE);
				addSubTaskButton.setVisibility(View.VISIBLE);
				remarkButton.setVisibility(View.VISIBLE);
				alertButton.setVisibility(View.GONE);
				weightButton.setVisibility(View.GONE);
			}
		}
	}
}
