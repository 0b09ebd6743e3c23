/*
 * Shows and changes the project a task belongs to, through its "project_id" field. refreshContent
 * clears the cached project when the id is empty; otherwise it loads the Project row by uid once
 * and reuses projectData on later refreshes. refreshName fills the text and hides the bar only
 * when there is no project and the user lacks permission. setProjectData records the chosen uid in
 * the task fields, and for an existing task it updates the task's row when the id changed.
 * refreshState enables the bar and sets its vertical padding according to permission.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.Project;
import app.core.data.request.TaskScheduleQuery;

import java.util.Map;

import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskProjectBar extends TaskPropertyBar {

    private TextView projectName;
    /**
     * Caches the loaded project map; null means not loaded or no project, and rebind resets it.
     */
    private Map<String, String> projectData = null;

    public CWTaskProjectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CWTaskProjectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CWTaskProjectBar(Context context) {
        super(context);
    }

    /**
     * A missing project shows blank text; the bar is hidden only when the user also lacks
     * permission, and is visible in every other case.
     */
    private void refreshName() {
        if (projectData != null) {
            projectName.setText(projectData.get("name"));
        } else {
            if (!taskData.hasPermission()) {
                projectName.setText("");
                this.setVisibility(View.GONE);
                return;
            } else {
                projectName.setText("");
            }
        }
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshContent() {
        // A null or empty project_id drops the cache and falls through to refreshName, which shows
        // blank text or hides the bar.
        if (TextUtils.isEmpty(taskData.getTaskField("project_id")) || taskData.getTaskField("project_id").equals("")) {
            projectData = null;
        } else if (projectData == null) {
            BaseModel loader = new Project(taskData.getTeamId()) {
                @Override
                public void onMapLoaded(Map<String, String> maps, int userData) {
                    super.onMapLoaded(maps, userData);
                    projectData = maps;
                    refreshName();
                }
            };
            WhereBuilder builder = new WhereBuilder();
            builder.whereEquals("uid", taskData.getTaskField("project_id"));
            loader.findOne(builder, true);
            return;
        }
        refreshName();
    }

    @Override
    public void bindData(TaskInfo info) {
        super.bindData(info);
        LayoutInflater.from(this.getContext()).inflate(2131361913, this);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_renwu_project);
        projectName = (TextView) findViewById(com.telly.floatingaction.R.id.content);
        projectName.setHint(2131558591);
        this.setBackgroundResource(R.drawable.sel_bg_taskproperbar);
        refresh();
    }

    @Override
    public void rebind(TaskInfo taskInfo) {
        // The cache is cleared before the parent rebind; otherwise the check in refreshContent
        // would keep the previous task's project.
        projectData = null;
        super.rebind(taskInfo);
    }

    @Override
    public void refreshState() {
        // An editable bar gets smallSpacing and a read-only bar gets largeSpacing, applied equally
        // at top and bottom.
        int spacing = 0;
        if (taskData.hasPermission()) {
            this.setEnabled(true);
            spacing = smallSpacing;
        } else {
            this.setEnabled(false);
            spacing = largeSpacing;
        }
        setPadding(0, spacing, 0, spacing);
    }

    public Map<String, String> getProjectData() {
        return projectData;
    }

    @Override
    public void setOnItemClick(OnClickListener listener) {
        super.setOnItemClick(listener);
        // The whole bar carries the ProjectBar tag and has no separate buttons, so a click
        // anywhere on it reaches the listener.
        this.setTag(TkEmProperty.ProjectBar);
        this.setOnClickListener(listener);
    }

    public void setProjectData(Map<String, String> pdata) {
        projectData = pdata;
        // For a new task only the in-memory project_id is set, and an empty uid in the chosen map
        // clears it.
        if (taskData.getOpenMode() == TkEmOpenMode.New) { // 新建任务
            if (TextUtils.isEmpty(projectData.get("uid")))
                taskData.putTaskField("project_id", "");
            else
                taskData.putTaskField("project_id", projectData.get("uid"));
        } else {
            String oldPid = taskData.getTaskField("project_id");
            boolean changed = false;
            // An empty uid means removing the project. For example, an old "7" with a new ""
            // stores "" and marks a change, while matching ids write nothing.
            if (TextUtils.isEmpty(projectData.get("uid"))) {
                if (!oldPid.equals("")) {
                    taskData.putTaskField("project_id", "");
                    changed = true;
                }
            } else {
                if (!oldPid.equals(projectData.get("uid"))) {
                    taskData.putTaskField("project_id", projectData.get("uid"));
                    changed = true;
                }
            }
            if (changed) { // 原来的内容与现在的内容不同，保存修改
                // Updates only project_id in the row whose uid is this task's uid, using the
                // task's team_id.
                BaseModel loader = new TaskScheduleQuery(taskData.getTaskInt("team_id"));
                loader.setTransactional(true);
                WhereBuilder builder = new WhereBuilder();
                builder.whereEquals("uid", taskData.getTaskField("uid"));
                loader.putValue("project_id", taskData.getTaskField("project_id"));
                loader.update(builder);
            }

        }
    }
}
