/*
 * Base row for a task's detail properties. init stores the task data, makes the row clickable,
 * reads two vertical padding sizes and sets a minimum height. refresh removes all children and
 * then reruns init. setData keeps the children and calls updateDisplay, which runs updateStatus
 * and then updateContent; both are empty here and left for subclasses to override.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskData;

/**
 * 详细信息行组件基础类
 *
 */
public class CWTaskBaseBar extends RelativeLayout {

	/**
	 * Vertical padding in pixels, read from dimension resources; zero until init has run.
	 */
	protected int paddingBig;
	protected int paddingSmall;
	protected TaskData data;
	
	public CWTaskBaseBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWTaskBaseBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskBaseBar(Context context) {
		super(context);
	}

	public void init(TaskData data) {
		this.data = data;
        this.setClickable(true);
		this.paddingBig = this.getResources().getDimensionPixelSize(R.dimen.ez_cw_taskbar_topbottom_padding_big);
		this.paddingSmall = this.getResources().getDimensionPixelSize(R.dimen.ez_cw_taskbar_topbottom_padding_small);

		int minheight = this.getResources().getDimensionPixelSize(R.dimen.ez_task_propertybar_min_height);
		setMinimumHeight(minheight);
	}
	
	/**
	 * After the existing children are discarded, the row has only what the init that runs here
	 * adds back.
	 */
	public void refresh(TaskData data) {
		removeAllViews();
		init(data);
	}
	
	public void setOnItemClick(View.OnClickListener onItemClickListener) {
	}
	
	public void setData(TaskData data) {
		this.data = data;
		updateDisplay();
	}
	
	//update the status of the bar
	public void updateStatus() {
	}
	
	//update the displayed content of the bar
	public void updateContent() {
		
	}
	
	public void updateDisplay() {
		this.updateStatus();
		this.updateContent();
	}
}
