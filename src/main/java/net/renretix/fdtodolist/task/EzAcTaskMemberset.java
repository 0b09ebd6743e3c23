/*
 * Lets the user choose members for a task from the team's users and returns them as parcelable
 * members. onCreate takes the team id and owner from AppPrefs, lets intent extras override them,
 * and pre-fills selectedMembers from the "members" extra. initViews then passes that list to both
 * the tag view and the selection adapter and loads the team's users. Taps on list rows change the
 * selection and refresh the tags, while tag changes refresh the list rows. confirm converts
 * selectedMembers into ParcelableMember objects under "members".
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvitia.lib.tagview.widget.TagListView;

import app.core.data.request.TeamUserMap;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Map;

import com.umeng.analytics.MobclickAgent;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.UserSelectionAdapter;
import net.renretix.fdtodolist.task.data.ParcelableMember;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class EzAcTaskMemberset extends TaskBaseActivity {
    /**
     * Final, so the list handed to the tag view and the adapter in initViews is never replaced,
     * and confirm reads that same object.
     */
    private final ArrayList<Map<String, String>> selectedMembers = new ArrayList<Map<String, String>>();
    private String owner, teamId;
    private ListView listView;
    private TagListView tagListView;
    private Context context;
    private UserSelectionAdapter selectionAdapter;
    private TeamUserMap teamUserMap;
    private ArrayList<Map<String, String>> loadedUsers;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // In multi-select mode a tap toggles both the row and the user's selection. Otherwise
            // a tap only marks the row and selects the user, and never deselects.
            LinearLayout item = (LinearLayout) view.findViewById(R.id.item_layout);
            if(selectionAdapter.isMultiSelect()) {
                item.setSelected(!item.isSelected());
                if(!item.isSelected()) {
                    selectionAdapter.deselect((Map<String, String>) arg0.getItemAtPosition(position));
                } else {
                    selectionAdapter.select((Map<String, String>) arg0.getItemAtPosition(position));
                }
            } else {
                if(!item.isSelected()) {
                    item.setSelected(true);
                }
                selectionAdapter.select((Map<String, String>) arg0.getItemAtPosition(position));
            }
            // The tag view is redrawn after every tap so it matches the current selection.
            tagListView.updateDisplay();
        }
    };

    private TagListView.OnTagsChanged tagsChangedListener = new TagListView.OnTagsChanged() {

        @Override
        public void onTagsChanged(ArrayList<Map<String, String>> tags) {
            // When the tags change, the list rows are redrawn through the adapter.
            selectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes only the first user whose user_id equals userid, then stops. A null userid removes
     * nothing, and a null list is ignored.
     */
    private void removeUserById(ArrayList<Map<String, String>> users, String userid) {
        if(users != null) {
            for(int i = 0; i < users.size(); i ++) {
                Map<String, String> user = users.get(i);
                if(user.get("user_id").equals(userid)) {
                    users.remove(i);
                    return;
                }
            }
        }
    }

    private void initViews() {
        setTitleText(R.string.ac_task_memberset_title);
        setBarText(net.simonvt.datepicker.R.string.cancel, R.string.confirm);
        tagListView = (TagListView)findViewById(R.id.ac_contacts_detailed_tagview);
        tagListView.setKeys("nickname", "user_id");
        tagListView.setDeleteMode(true);
        tagListView.setIsInputMode(false);
        tagListView.setHint(getString(R.string.ac_task_search_member));
        // Must come after onCreate pre-fills selectedMembers, so the tags start with the members
        // passed in.
        tagListView.initTags(selectedMembers, false);
        tagListView.setOnTagChangeListener(tagsChangedListener);
        listView = (ListView)findViewById(R.id.listView);
        selectionAdapter = new UserSelectionAdapter(context, R.layout.lv_contacts_searchlist_item, new ArrayList<Map<String, String>>(), true, selectedMembers);
        listView.setAdapter(selectionAdapter);
        listView.setOnItemClickListener(itemClickListener);

        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty);
        BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.ac_task_empty));
        listView.setEmptyView(emptyView);

        // Loaded users replace the adapter's contents, with the owner taken out first so the owner
        // cannot be picked. The removal happens before the size check, so a team whose only user
        // is the owner shows the no-user empty view.
        teamUserMap = new TeamUserMap(teamId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> users, int totalNum) {
                super.onListLoaded(users, totalNum);
                loadedUsers = users;
                removeUserById(loadedUsers, owner);
                selectionAdapter.clear();
                if(users != null && users.size() > 0) {
                    for(Map<String, String> user: users) {
                        selectionAdapter.add(user);
                    }
                } else {
                    LinearLayout empty = (LinearLayout) findViewById(R.id.empty);
                    BottomBarUtils.showTextPairRes(empty, R.string.ac_task_no_user, R.string.ac_task_no_search_result);
                    listView.setEmptyView(empty);
                }
            }
        };
        teamUserMap.loadTeamUsers(teamId, true);
    }

    @Override
    protected void confirm() {
        ArrayList<ParcelableMember> members = new ArrayList<ParcelableMember>();
        for(int i = 0; i < selectedMembers.size(); i += 1) {
            ParcelableMember member = new ParcelableMember();
            member.fromMap(selectedMembers.get(i));
            members.add(member);
        }
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putParcelableArrayList("members", members);
        intent.putExtras(args);
        setResult(RESULT_OK, intent);
        super.confirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_attr_memberset);
        context = this;
        // The AppPrefs defaults are read first so the "owner" and "team_id" extras, when present,
        // override them.
        teamId = AppPrefs.getInstance().getCurrentTeamId();
        owner = AppPrefs.getInstance().getLocalUserId();
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("members")) {
                ArrayList<ParcelableMember> members = bundle.getParcelableArrayList("members");
                if(members != null) {
                    for (int i = 0; i < members.size(); i ++) {
                        selectedMembers.add(members.get(i).toMap());
                    }
                }
            }
            if (bundle.containsKey("owner")) {
                owner = bundle.getString("owner");
            }
            if (bundle.containsKey("team_id")) {
                teamId = bundle.getString("team_id");
            }
        }

        // Runs last because it reads teamId, owner and the pre-filled selection.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause pair with the page start and resume in onResume, under the name
        // TaskAttrMemberSet.
        MobclickAgent.onPageEnd("TaskAttrMemberSet");  //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TaskAttrMemberSet");  //统计页面
        MobclickAgent.onResume(this);
    }
}
