/*
 * A task-detail row showing the task's weight, which is stored as an integer in tenths and shown
 * with one decimal place, and which is hidden when the weight is zero. bindData inflates a shared
 * icon-and-text cell and calls refresh. setTaskWeight writes the new value into the task data and,
 * in View mode, also updates the stored task through a transactional TaskScheduleQuery.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskScheduleQuery;

import java.text.DecimalFormat;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskWeightBar extends TaskPropertyBar {

	public CWTaskWeightBar(Context context) {
		super(context);
	}

	public CWTaskWeightBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskWeightBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void refreshContent() {
		// With weight in tenths, 25 shows as 2.5 and 12345 as 1,234.5, using the default locale's
		// separators. A negative weight leaves the visibility and text as they were.
		if( taskData.getTaskInt("weight") == 0 ){
			setVisibility( GONE );
		}else if( taskData.getTaskInt("weight") > 0 ){
			setVisibility( VISIBLE );

			TextView label = (TextView)findViewById(com.telly.floatingaction.R.id.content);
			DecimalFormat format = new DecimalFormat( "###,##0.0" );
			label.setText(format.format(taskData.getTaskInt("weight")/10f));
		}
	}

	@Override
	public void bindData(TaskInfo taskInfo) {
		super.bindData(taskInfo);

        LayoutInflater.from(getContext()).inflate(R.layout.ww_task_ed_comp_cell, this);
        
        ImageView icon = (ImageView)findViewById(com.astuetz.R.id.icon);
        icon.setImageResource(R.drawable.ww_tak_weight_t);

        setBackgroundResource(R.drawable.sel_bg_taskproperbar);

		refresh();
	}

	@Override
	public void refreshState() {
		// hidden for teams of type 1
		if( taskData.getTeamType() == 1 ){
			this.setVisibility(GONE);
		}else if( taskData.hasPermission() ){
			this.setEnabled(true);
		}else{
			this.setEnabled(false);
		}		
	}

	public int getTaskWeight(){
		return taskData.getTaskInt("weight");
	}

	@Override
	public void setOnItemClick( OnClickListener listener) {
		super.setOnItemClick(listener);
		
		// The tag is set to TkEmProperty.WeightBar before the listener is attached, so getTag on
		// the clicked view returns it.
		setTag(TkEmProperty.WeightBar);
		setOnClickListener(listener);
	}

	public void setTaskWeight( int weight ){
		// Only View mode with a changed value sends an update. The team id is parsed from text, so
		// a non-numeric id throws NumberFormatException.
		if( taskData.getOpenMode() == TkEmOpenMode.View && taskData.getTaskInt("weight") != weight ){
			BaseModel api = new TaskScheduleQuery(Integer.parseInt(taskData.getTeamId()));
			api.setTransactional(true);
			WhereBuilder conditions = new WhereBuilder();
			conditions.whereEquals("uid", taskData.getTaskField("uid"));

			api.putValue("weight", Integer.valueOf(weight));
			api.update(conditions);
		}

		// The value is stored locally, as a string, in every mode and whether or not an update was
		// sent.
		taskData.putTaskField("weight", "" + weight);
	}
}
