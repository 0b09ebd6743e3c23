/*
 * Shows a task's review, stored as a row of attached content with type 1, and hides the bar when
 * its text is empty. reviewData caches that row: refreshContent fetches it once per binding with
 * an AttachedContent request whose onMapLoaded stores the map and calls showContent. rebind clears
 * the cache so the next refresh reloads it. setReviewData saves edits for tasks in View mode, then
 * replaces the cache.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.AttachedContent;
import app.core.session.AppPrefs;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskReviewBar extends TaskPropertyBar
{
	private TextView contentView;
	/**
	 * Null until loaded; after that it holds the row's fields by column name, such as uid and
	 * content.
	 */
	private Map<String, String> reviewData = null;
	
	public CWTaskReviewBar(Context content)
	{
		super(content);
	}
	
	public CWTaskReviewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskReviewBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A null map, a missing content key or empty text all count as empty and hide the bar.
	 */
	private void showContent()
	{
		String content = "";
		if(reviewData != null)
		{
			content = reviewData.get("content");
		}
		
		if(TextUtils.isEmpty(content))
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
			contentView.setText(content);
		}
	}
	
	@Override
	public void refreshContent() {
		// Tasks in New mode have nothing stored, so no fetch is made.
		if(reviewData == null && taskData.getOpenMode() != TkEmOpenMode.New)
		{
			BaseModel model = new AttachedContent(taskData.getTeamId()) {
				@Override
				public void onMapLoaded(Map<String, String> objects, int requestId) {
					super.onMapLoaded(objects, requestId);
					
					reviewData = objects;
					showContent();
				}
			};
			
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("task_id", taskData.getTaskField("uid"));
			where.whereEquals("type", 1);
			// The load is asynchronous; showContent runs from the callback once the row arrives.
			model.findOne(where, true);
		}
		else
		{
			showContent();
		}
	}

	@Override
	public void bindData(TaskInfo taskData) {
		super.bindData(taskData);
		
		LayoutInflater.from(getContext()).inflate(R.layout.cw_taskfields_property_attachedcontentbar, this);
		
		ImageView iconView = (ImageView)findViewById(com.astuetz.R.id.icon);
		iconView.setImageResource(R.drawable.mylocaltask_contentreview);
		
		setBackgroundResource(R.drawable.taskprop_itemleft_selector);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		iconView.requestLayout();
		
		contentView = (TextView)findViewById(com.telly.floatingaction.R.id.content);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentView.setTextColor(0x88000000);
		contentView.setMaxLines(16);
		contentView.setEllipsize(TruncateAt.END);
		
		setPadding(0, largeSpacing, 0, largeSpacing);
		refresh();
	}
	
	@Override
	public void rebind(TaskInfo taskData)
	{
		// Reset before super.rebind so the newly bound task's review is loaded instead of the
		// previous one being shown.
		reviewData = null;
		super.rebind(taskData);
	}

	@Override
	public void refreshState() {
		setEnabled(taskData.hasPermission());
	}
	
	public Map<String, String> getReview()
	{
		return reviewData;
	}
	
	@Override
	public void setOnItemClick(final OnClickListener onItemAction) {
		super.setOnItemClick(onItemAction);
		
		setTag(TkEmProperty.ReviewBar);
		setOnClickListener(onItemAction);
	}

	/**
	 * dataValues is kept as the cache and edited in place, gaining uid after an insert and losing
	 * it after a delete.
	 */
	public void setReviewData(Map<String, String> dataValues) {
		BaseModel model = new AttachedContent(Integer.parseInt(taskData.getTeamId()));
		model.setTransactional(true);
		
		if(taskData.getOpenMode() == TkEmOpenMode.View)
		{
			String id = dataValues.get("uid");
			if(!TextUtils.isEmpty(id))
			{
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("uid", id);
				
				String content = dataValues.get("content");
				if(!TextUtils.isEmpty(content))
				{
					// The update is skipped when nothing was loaded or the content is the same.
					if(reviewData != null && !content.equals(reviewData.get("content")))
					{
						model.putValue("content", content);
						model.update(where);
					}
				}
				else
				{
					// An emptied review removes its row, so the next non-empty text inserts a new
					// one.
					model.deleteRows(where);
					dataValues.remove("uid");
				}
			}
			else
			{
				String content = dataValues.get("content");
				if(!TextUtils.isEmpty(content))
				{
					model.putValue("content", content);
					model.putValue("task_id", taskData.getTaskField("uid"));
					model.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
					model.putValue("type", 1);
					// The same uid goes into the row and into dataValues, so a later edit takes
					// the update branch.
					String uid = model.generateId();
					model.putValue("uid", uid);
					model.save();
					
					dataValues.put("uid", uid);
				}
			}
		}
		
		// Also runs outside View mode, where the edit is only held in memory.
		reviewData = dataValues;
	}

}
