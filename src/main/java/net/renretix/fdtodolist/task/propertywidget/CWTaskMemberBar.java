/*
 * Shows and edits the members assigned to a task. For an existing task, refreshContent loads
 * member rows through a TaskUserMap callback. For a new task it looks up the user named in the
 * task's "member_id" field once, then clears that field so later refreshes do not add that user
 * again. The loaded maps are cached in members and handed to CWMemberContainer by refreshMembers,
 * which also sets the bar's tag to ViewMember or MemberBar. setTaskMembers replaces the list, and
 * in View mode it compares old and new lists by "user_id" inside one database transaction,
 * deleting rows that were dropped and inserting rows that were added.
 */
package net.renretix.fdtodolist.task.propertywidget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskUserMap;
import app.core.data.request.User;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.task.data.ParcelableMember;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskMemberBar extends TaskPropertyBar {

    private ImageButton addButton;
    private CWMemberContainer memberContainer;

    /**
     * Holds the cached member maps, each keyed by "user_id" among other fields. It is null until
     * something is loaded or set, and the getters, refreshMembers and setTaskMembers all share it.
     */
    private ArrayList<Map<String, String>> members = null;

    public CWTaskMemberBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CWTaskMemberBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CWTaskMemberBar(Context context) {
        super(context);
    }

    @Override
    public void refreshContent() {
        // Team type 1 shows no members; refreshState hides the bar for the same team type.
        if(taskData.getTeamType()==1)
            return;
        // Loads only when nothing is cached; after a load or a setTaskMembers call, later
        // refreshes reuse the list directly.
        if (members == null) {
            if (taskData.getOpenMode() != TkEmOpenMode.New) { // 已经存在数据库中的任务，加载任务成员
                // The callback stores the loaded maps and redraws, so this path returns right away
                // instead of calling refreshMembers with an empty cache.
                new TaskUserMap(taskData.getTeamId()) {
                    @Override
                    public void onListLoaded(ArrayList<Map<String, String>> maps, int userData) {
                        super.onListLoaded(maps, userData);
                        members = maps;
                        refreshMembers();
                    }
                }.loadTaskUsers(taskData.getTaskField("uid"), BitMask.STATUS_MASK, true);
                return;
            } else { // 新建任务，使用拥有者本人
                // 有任务拥有者的情况下，先查找到拥有者
                if (!TextUtils.isEmpty(taskData.getTaskField("member_id"))) {
                    String memberId = taskData.getTaskField("member_id");
                    BaseModel loader = new User() {
                        @Override
                        public void onMapLoaded(Map<String, String> maps, int userData) {
                            // A null result leaves members unchanged, but refreshMembers still
                            // runs so that the assign prompt or the hidden state is applied.
                            if (maps != null) {
                                if (members == null)
                                    members = new ArrayList<>();
                                members.add(maps);
                            }
                            refreshMembers();
                        }
                    };
                    WhereBuilder builder = new WhereBuilder();
                    builder.whereEquals("user_id", memberId);
                    loader.findOne(builder, true);
                    // Clearing member_id right after the lookup starts means the owner is fetched
                    // once. A later refresh that still has no members skips this block and goes
                    // straight to refreshMembers.
                    taskData.putTaskField("member_id", "");
                    return;
                }
            }
        }
        // Reached when members are already cached, or for a new task with no member_id.
        refreshMembers();
    }

    @Override
    public void bindData(TaskInfo info) {
        super.bindData(info);
        // The add button and the container are looked up before refresh because refreshState and
        // refreshMembers use both of them.
        LayoutInflater.from(this.getContext()).inflate(2131361914, this);
        this.setBackgroundResource(R.drawable.sel_bg_taskproperbar);
        addButton = (ImageButton) findViewById(R.id.add);
        memberContainer = (CWMemberContainer) findViewById(2131231250);
        refresh();
    }

    @Override
    public void rebind(TaskInfo taskInfo) {
        // The cache is cleared before the parent rebind so the new task loads its own members
        // instead of showing the previous task's list.
        members = null;
        super.rebind(taskInfo);
    }

    @Override
    public void refreshState() {
        if(taskData.getTeamType()==1)
            this.setVisibility(View.GONE);
        else {
            this.setVisibility(View.VISIBLE);
            this.setEnabled(true);
            // The add button is hidden for new tasks and for users without permission; otherwise
            // it is shown.
            if (taskData.getOpenMode() == TkEmOpenMode.New || !taskData.hasPermission())
                addButton.setVisibility(View.GONE);
            else
                addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the cached list itself, so changes made by the caller affect this bar's state.
     */
    public ArrayList<Map<String, String>> getMemebs() {
        return members;
    }

    /**
     * Wraps each cached map in a ParcelableMember; with no members it returns an empty list, not
     * null.
     */
    public ArrayList<ParcelableMember> getParcelableMembers() {
        ArrayList<ParcelableMember> result = new ArrayList<ParcelableMember>();
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                ParcelableMember member = new ParcelableMember();
                member.fromMap(members.get(i));
                result.add(member);
            }
        }
        return result;
    }

    /**
     * The reverse of getParcelableMembers. A null or empty input becomes a null list, and in View
     * mode setTaskMembers then deletes every existing member row. Each element is cast to
     * ParcelableMember.
     */
    public void setMembersWithParcelableData(ArrayList<Parcelable> ms) {
        ArrayList<Map<String, String>> tmembers = null;
        if (ms != null && ms.size() > 0) {
            tmembers = new ArrayList<Map<String, String>>();
            for (int i = 0; i < ms.size(); i++)
                tmembers.add(((ParcelableMember)ms.get(i)).toMap());
        }
        setTaskMembers(tmembers);
    }

    @Override
    public void setOnItemClick(OnClickListener listener) {
        super.setOnItemClick(listener);
        // A new task tags the whole bar MemberBar so a click opens member selection. An existing
        // task tags the add button MemberBar and the bar ViewMember, and both share the one
        // listener.
        if (taskData.getOpenMode() == TkEmOpenMode.New) {
            this.setTag(TkEmProperty.MemberBar); // 新建任务，点击可以添加人员
        } else {
            addButton.setTag(TkEmProperty.MemberBar);
            this.setTag(TkEmProperty.ViewMember); // 已有任务，查看成员
        }
        addButton.setOnClickListener(listener);
        this.setOnClickListener(listener);
    }

    private void refreshMembers() {
        // With members present, the container shows them and the tag follows the open mode;
        // refreshContent always finishes here, either directly or from its load callbacks.
        if (members != null) {
            String fd = "the member is:" + members.toString();
            memberContainer.setData(members);
            if (taskData.getOpenMode() != TkEmOpenMode.New) { // 已有任务，查看成员
                this.setTag(TkEmProperty.ViewMember);
            } else {
                this.setTag(TkEmProperty.MemberBar); // 新建任务，可以编辑
            }
        } else {
            // With no members, a user without permission has the bar hidden. Otherwise the assign
            // prompt is shown and the add button becomes INVISIBLE, which keeps its layout space,
            // unlike GONE.
            if (!taskData.hasPermission()) { // 没有权限，不能查看，直接隐藏该条
                this.setVisibility(View.GONE);
            } else {
                memberContainer.showAssignText();
                if (addButton.getVisibility() == View.VISIBLE) {
                    addButton.setVisibility(View.INVISIBLE);
                }
                this.setTag(TkEmProperty.MemberBar);
            }
        }
    }

    public void setTaskMembers(ArrayList<Map<String, String>> tmembers) {
        // Only View mode writes to the database; in every other mode the list is just replaced at
        // the end.
        if (taskData.getOpenMode() == TkEmOpenMode.View) {
            // The team id is parsed as an int, so a non-numeric id throws NumberFormatException
            // before the transaction starts.
            BaseModel usersLoader = new TaskUserMap(Integer.parseInt(taskData.getTeamId()));
            usersLoader.setTransactional(true);

            try {
                // All deletes and inserts share one transaction. If anything throws before
                // setTransactionSuccessful, endTransaction in finally rolls the changes back.
                TodoDatabase.getInstance().getDatabase().beginTransaction();

                // Delete pass: each old member whose user_id is absent from tmembers loses its row
                // for this task. For example, old {A, B} and new {B, C} deletes A, inserts C, and
                // leaves B untouched.
                if (members != null) {
                    boolean isdelete = true;
                    for (int i = 0; i < members.size(); i++) {
                        Map<String, String> item = members.get(i);
                        isdelete = true;
                        if (tmembers != null) {
                            for (int j = 0; j < tmembers.size(); j++) {
                                if (item.get("user_id").equals(tmembers.get(j).get("user_id"))) {
                                    isdelete = false;
                                    break;
                                }
                            }
                        }
                        if (isdelete) {
                            WhereBuilder builder = new WhereBuilder();
                            builder.whereEquals("user_id", item.get("user_id"));
                            builder.whereEquals("task_id", taskData.getTaskField("uid"));
                            usersLoader.deleteRows(builder);
                        }
                    }
                }

                // Insert pass: each new member whose user_id is not in the old list gets a row
                // keyed by task uid, with role STATUS_MASK and the current ticks as its sequence.
                if (tmembers != null) {
                    boolean isinsert = true;
                    for (int i = 0; i < tmembers.size(); i++) {
                        Map<String, String> item = tmembers.get(i);
                        isinsert = true;
                        if (members != null) {
                            for (int j = 0; j < members.size(); j++) {
                                Map<String, String> item2 = members.get(j);
                                if (item.get("user_id").equals(item2.get("user_id"))) {
                                    isinsert = false;
                                    break;
                                }
                            }
                        }

                        if (isinsert) {
                            usersLoader.putValue("task_id", taskData.getTaskField("uid"));
                            usersLoader.putValue("role", BitMask.STATUS_MASK);
                            usersLoader.putValue("user_id", item.get("user_id"));
                            usersLoader.putValue("sequence", TimeUtils.currentTicks());
                            usersLoader.save();
                        }
                    }
                }

                TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
            } finally {
                TodoDatabase.getInstance().getDatabase().endTransaction();
            }
        }
        // The cache takes the new list in every mode, and in View mode only after the database
        // work has committed.
        members = tmembers;
    }
}
