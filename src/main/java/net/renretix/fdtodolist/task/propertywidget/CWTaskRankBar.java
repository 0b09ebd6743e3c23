/*
 * Shows a task's rank as four toggle buttons and four labels, with only the current rank's label
 * visible. bindData inflates the layout and sends every button click through one listener into
 * setRank. setRank writes the rank to the bound TaskInfo, redraws with applyRankViews, notifies an
 * optional RankChangeListener and, in View mode, saves the rank to storage at once. refreshContent
 * redraws from the stored rank, and refreshState shows the bar only for new tasks or when the user
 * has permission.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskScheduleQuery;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;

public class CWTaskRankBar extends TaskPropertyBar
{
	private ToggleButton rankOneButton;
	private ToggleButton rankTwoButton;
	private ToggleButton rankThreeButton;
	private ToggleButton rankFourButton;
	
	private TextView rankOneView;
	private TextView rankTwoView;
	private TextView rankThreeView;
	private TextView rankFourView;
	private RankChangeListener rankListener;
	
	public CWTaskRankBar(Context content)
	{
		super(content);
	}

	public CWTaskRankBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CWTaskRankBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * All four buttons share this listener; the clicked view's id picks the rank, and an id that
	 * matches no case falls back to 1.
	 */
	private OnClickListener rankClickListener = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			ToggleButton button = (ToggleButton)v;
			// A ToggleButton flips its own state on click, so tapping the checked button would
			// uncheck it. Forcing it back on keeps it selected even when setRank then changes
			// nothing.
			button.setChecked(true);
			int rank = 1;
			switch(v.getId())
			{
			case R.id.taskprop_rank1Button:
				rank = 1;
				break;
			case R.id.taskprop_rank2Button:
				rank = 2;
				break;
			case R.id.taskprop_rank3Button:
				rank = 3;
				break;
			case R.id.taskprop_rank4Button:
				rank = 4;
				break;		
			}
			
			setRank(rank);
		}
		
	};

	/**
	 * Shows and checks only the views for the given rank; for example, rank 2 leaves only
	 * rankTwoView visible and only rankTwoButton checked. Values outside 1 to 4 change nothing.
	 */
	private void applyRankViews(int rank) {
		switch (rank) {
		case 1:
			rankOneView.setVisibility(View.VISIBLE);
			rankTwoView.setVisibility(View.GONE);
			rankThreeView.setVisibility(View.GONE);
			rankFourView.setVisibility(View.GONE);
			rankOneButton.setChecked(true);
			rankTwoButton.setChecked(false);
			rankThreeButton.setChecked(false);
			break;
		case 2:
			rankOneView.setVisibility(View.GONE);
			rankTwoView.setVisibility(View.VISIBLE);
			rankThreeView.setVisibility(View.GONE);
			rankFourView.setVisibility(View.GONE);
			rankOneButton.setChecked(false);
			rankTwoButton.setChecked(true);
			rankThreeButton.setChecked(false);
			break;
		case 3:
			rankOneView.setVisibility(View.GONE);
			rankTwoView.setVisibility(View.GONE);
			rankThreeView.setVisibility(View.VISIBLE);
			rankFourView.setVisibility(View.GONE);
			rankOneButton.setChecked(false);
			rankTwoButton.setChecked(false);
			rankThreeButton.setChecked(true);
			break;
		case 4:
			rankOneView.setVisibility(View.GONE);
			rankTwoView.setVisibility(View.GONE);
			rankThreeView.setVisibility(View.GONE);
			rankFourView.setVisibility(View.VISIBLE);
			rankOneButton.setChecked(false);
			rankTwoButton.setChecked(false);
			rankThreeButton.setChecked(false);
			rankFourButton.setChecked(true);
			// Rank 4 has already set all four buttons, so it returns before the shared uncheck
			// below.
			return;
		default:
			return;
		}
		rankFourButton.setChecked(false);
	}

	/**
	 * An unchanged rank does nothing, so repeated clicks on the same button neither notify the
	 * listener nor write to storage.
	 */
	private void setRank(int rank) {
		if (taskData.getRank() != rank) {
			taskData.setRank(rank);
			applyRankViews(rank);

			if (rankListener != null) {
				rankListener.onRankChanged(rank);
			}

			// In View mode the change is written straight away to the row whose uid matches this
			// task, in the team named by team_id. For new tasks the rank is only changed in memory
			// here.
			if (taskData.getOpenMode() == TkEmOpenMode.View) {
				BaseModel taskScheduleQuery = new TaskScheduleQuery(
						taskData.getTaskInt("team_id"));
				taskScheduleQuery.setTransactional(true);
				taskScheduleQuery.putValue("rank", rank);
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("uid", taskData.getTaskField("uid"));
				taskScheduleQuery.update(where);
			}
		}
	}

	@Override
	public void refreshContent() {
		// A hidden bar skips redrawing.
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}

		applyRankViews(taskData.getRank());
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);

		setClickable(false);
		setBackgroundResource(R.drawable.taskprop_itemleft_selector);

		// Views are inflated and looked up here, not in the constructors, so every view field
		// stays null until bindData runs.
		LayoutInflater.from(getContext()).inflate(
				R.layout.cw_taskfields_property_rankbar, this);

		rankOneView = (TextView) findViewById(R.id.taskprop_rank1);
		rankTwoView = (TextView) findViewById(R.id.taskprop_rank2);
		rankThreeView = (TextView) findViewById(R.id.taskprop_rank3);
		rankFourView = (TextView) findViewById(R.id.taskprop_rank4);

		rankOneButton = (ToggleButton) findViewById(R.id.taskprop_rank1Button);
		rankTwoButton = (ToggleButton) findViewById(R.id.taskprop_rank2Button);
		rankThreeButton = (ToggleButton) findViewById(R.id.taskprop_rank3Button);
		rankFourButton = (ToggleButton) findViewById(R.id.taskprop_rank4Button);

		rankOneButton.setOnClickListener(rankClickListener);
		rankTwoButton.setOnClickListener(rankClickListener);
		rankThreeButton.setOnClickListener(rankClickListener);
		rankFourButton.setOnClickListener(rankClickListener);
		
		refresh();
	}

	@Override
	public void refreshState() {
		if (taskData.getOpenMode() == TkEmOpenMode.New || taskData.hasPermission()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setRankChangeListener(RankChangeListener listener) {
		rankListener = listener;
	}
	
	public interface RankChangeListener
	{
		void onRankChanged(int rank);
	}

}
