/*
 * Shows the place attached to a task through its "position_id" field. refreshContent clears the
 * bar when that id is empty; otherwise it loads the Position row by uid through a callback, and
 * refreshName shows its "name" or hides the bar when nothing was loaded. setPositionData writes
 * the chosen uid back into the task fields, and for an existing task it also updates the task's
 * row through TaskScheduleQuery, but only when the id actually changed. The bar and its clear
 * button share one listener and are told apart by their tags.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.Position;
import app.core.data.request.TaskScheduleQuery;

import java.util.Map;

import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskPositionBar extends TaskPropertyBar {

    private ImageButton clearButton;
    private TextView positionName;

    /**
     * Holds the loaded or chosen position map; null means no position and hides the bar.
     */
    private Map<String, String> positionData = null;

    public CWTaskPositionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CWTaskPositionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CWTaskPositionBar(Context context) {
        super(context);
    }

    private void refreshName() {
        if (positionData != null) {
            this.setVisibility(View.VISIBLE);
            positionName.setText(positionData.get("name"));
        } else {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshContent() {
        // A null or empty position_id clears any earlier data, so the bar hides.
        if (TextUtils.isEmpty(taskData.getTaskField("position_id")) || taskData.getTaskField("position_id").equals("")) {
            positionData = null;
            refreshName();
        } else {
            // There is no cache check here, so every refresh with a position id loads the row
            // again.
            BaseModel loader = new Position(taskData.getTeamId()) {
                @Override
                public void onMapLoaded(Map<String, String> maps, int userData) {
                    super.onMapLoaded(maps, userData);
                    positionData = maps;
                    refreshName();
                }
            };
            WhereBuilder builder = new WhereBuilder();
            builder.whereEquals("uid", taskData.getTaskField("position_id"));
            loader.findOne(builder, true);
        }
    }

    @Override
    public void bindData(TaskInfo info) {
        super.bindData(info);
        LayoutInflater.from(this.getContext()).inflate(2131361915, this);
        positionName = (TextView) findViewById(R.id.content);
        positionName.setHint(2131558590);
        clearButton = (ImageButton) findViewById(2131231573);
        this.setBackgroundResource(R.drawable.sel_bg_taskproperbar);
        refresh();
    }

    @Override
    public void rebind(TaskInfo taskInfo) {
        // Cleared before the parent rebind so the previous task's position is not shown for the
        // new task.
        positionData = null;
        super.rebind(taskInfo);
    }

    @Override
    public void refreshState() {
        // Without permission the bar is disabled but stays visible; either way it gets one pixel
        // of bottom padding.
        if (taskData.hasPermission()) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }
        setPadding(0, 0, 0, 1);
    }

    public Map<String, String> getPositionData() {
        return positionData;
    }

    @Override
    public void setOnItemClick(OnClickListener listener) {
        super.setOnItemClick(listener);
        // The bar is tagged PositionBar and the clear button ViewPosition, so the shared listener
        // can tell the two clicks apart.
        this.setTag(TkEmProperty.PositionBar);
        clearButton.setTag(TkEmProperty.ViewPosition);
        this.setOnClickListener(listener);
        clearButton.setOnClickListener(listener);
    }

    public void setPositionData(Map<String, String> pdata) {
        positionData = pdata;
        // For a new task only the in-memory field is set; nothing is written to the database here.
        if (taskData.getOpenMode() == TkEmOpenMode.New) { // 新建任务
            if (TextUtils.isEmpty(positionData.get("uid")))
                taskData.putTaskField("position_id", "");
            else
                taskData.putTaskField("position_id", positionData.get("uid"));
        } else {
            String oldPid = taskData.getTaskField("position_id");
            boolean changed = false;
            // An empty uid in the chosen map means removing the position. For example, an old "p1"
            // with a new "" stores "" and marks a change, while an old "p1" with a new "p1" writes
            // nothing.
            if (TextUtils.isEmpty(positionData.get("uid"))) {
                if (!oldPid.equals("")) {
                    taskData.putTaskField("position_id", "");
                    changed = true;
                }
            } else {
                if (!oldPid.equals(positionData.get("uid"))) {
                    taskData.putTaskField("position_id", positionData.get("uid"));
                    changed = true;
                }
            }
            if (changed) { // 原来的内容与现在的内容不同，保存修改
                // Updates only position_id in the row whose uid is this task's uid, using the
                // task's team_id.
                BaseModel loader = new TaskScheduleQuery(taskData.getTaskInt("team_id"));
                loader.setTransactional(true);
                WhereBuilder builder = new WhereBuilder();
                builder.whereEquals("uid", taskData.getTaskField("uid"));
                loader.putValue("position_id", taskData.getTaskField("position_id"));
                loader.update(builder);
            }
        }
    }
}
