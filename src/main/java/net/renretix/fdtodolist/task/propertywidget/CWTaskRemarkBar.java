/*
 * Shows a task's remark, stored as a row of attached content with type 2, and hides the bar when
 * its text is empty. remarkData caches that row: refreshContent fetches it once per binding
 * through an AttachedContent request whose callback stores the map and calls showContent. rebind
 * clears the cache so the next refresh fetches again. setRemarkData writes the edit to storage for
 * tasks in View mode and then replaces the cache.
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

public class CWTaskRemarkBar extends TaskPropertyBar
{
	private TextView contentView;
	/**
	 * Null means not loaded yet; otherwise it holds the row's fields keyed by column name, such as
	 * uid and content.
	 */
	private Map<String, String> remarkData = null;
	
	public CWTaskRemarkBar(Context content)
	{
		super(content);
	}
	
	public CWTaskRemarkBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWTaskRemarkBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void showContent()
	{
		String content = "";
		if(remarkData != null)
		{
			content = remarkData.get("content");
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
		// New tasks have no stored row, so they skip the fetch, and showContent hides the bar
		// while remarkData is null.
		if(remarkData == null && taskData.getOpenMode() != TkEmOpenMode.New)
		{
			BaseModel model = new AttachedContent(taskData.getTeamId()) {
				@Override
				public void onMapLoaded(Map<String, String> objects, int requestId) {
					super.onMapLoaded(objects, requestId);
					
					remarkData = objects;
					showContent();
				}
			};
			
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("task_id", taskData.getTaskField("uid"));
			where.whereEquals("type", 2);
			// The row arrives later in onMapLoaded; until then the bar keeps its current
			// visibility.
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
		iconView.setImageResource(R.drawable.mylocaltask_remark);
		
		setBackgroundResource(R.drawable.taskprop_itemleft_selector);
		
		// Pinning the icon to the top keeps it beside the first line when the text runs over
		// several lines.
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
		// Cleared before super.rebind so the new task's remark is fetched rather than the old one
		// shown.
		remarkData = null;
		super.rebind(taskData);
	}

	@Override
	public void refreshState() {
		setEnabled(taskData.hasPermission());
	}
	
	public Map<String, String> getRemark()
	{
		return remarkData;
	}
	
	public String getRemarkContent()
	{
		return remarkData != null && remarkData.containsKey("content") ? remarkData.get("content") : "";
	}
	
	@Override
	public void setOnItemClick(final OnClickListener onItemAction) {
		super.setOnItemClick(onItemAction);
		
		setTag(TkEmProperty.RemarkBar);
		setOnClickListener(onItemAction);
	}

	/**
	 * dataValues becomes the cache and is changed in place: uid is added after an insert and
	 * removed after a delete.
	 */
	public void setRemarkData(Map<String, String> dataValues) {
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
					// No update is issued when nothing is cached or when the text is unchanged.
					if(remarkData != null && !content.equals(remarkData.get("content")))
					{
						model.putValue("content", content);
						model.update(where);
					}
				}
				else
				{
					// Empty text deletes the row, and dropping uid makes a later non-empty edit
					// insert a new row.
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
					model.putValue("type", 2);
					String uid = model.generateId();
					model.putValue("uid", uid);
					model.save();
					
					dataValues.put("uid", uid);
				}
			}
		}
		
		// Runs in every open mode, so a new task's remark is only cached here, not written.
		remarkData = dataValues;
	}

}
