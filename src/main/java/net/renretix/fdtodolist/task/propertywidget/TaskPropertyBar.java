/*
 * Base class for task property rows. It holds the shared TaskInfo and spacing sizes and defines
 * the bind-then-refresh cycle that subclasses override.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;

public class TaskPropertyBar extends RelativeLayout {

	protected TaskInfo	taskData;

	protected int		smallSpacing;
	protected int		largeSpacing;

	public TaskPropertyBar(Context context) {
		super(context);
	}

	public TaskPropertyBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskPropertyBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void refreshContent() {

	}

	public void bindData(TaskInfo taskInfo) {
		// Subclasses call this first and then inflate their own layout. Spacing and minimum height
		// come from dimension resources, in pixels.
		taskData = taskInfo;

		setClickable(true);

		smallSpacing = getResources().getDimensionPixelSize(R.dimen.ww_height_NZ);
		largeSpacing = getResources().getDimensionPixelSize(R.dimen.ww_height_NB);

		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ww_height_LB));
	}

	public void refresh() {
		// State is applied before content, so visibility and enabled flags are set before the
		// values are filled in.
		refreshState();
		refreshContent();
	}

	public void rebind(TaskInfo taskInfo) {
		// Clearing the children first keeps the subclass's inflate in bindData from adding a
		// second copy.
		this.removeAllViews();
		bindData(taskInfo);
	}

	public void refreshState() {

	}

	public void setData(TaskInfo taskInfo) {
		// This swaps the task without re-inflating, so the existing views are reused for the new
		// task.
		taskData = taskInfo;

		refresh();
	}

	/**
	 * This does nothing by default, so only subclasses that override it react to item clicks.
	 */
	public void setOnItemClick(OnClickListener listener) {

	}
}
