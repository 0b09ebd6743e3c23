/*
 * Lets the user pick one project of a team and returns it to the caller as an activity result.
 * onCreate seeds selectedItems from any incoming selprojectid/selprojectname, settles the team id
 * and calls bindButtons. bindButtons prepares the header with add and clear actions, a selection
 * adapter sharing selectedItems, and a Project loader whose callback replaces the list. onResume
 * asks the loader for the team's projects for the local user each time, so a project created
 * through AcProjectEdit shows up on return. Tapping a row selects and confirms immediately, while
 * clear confirms with an empty selection.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.activity.AcProjectEdit;
import net.renretix.fdtodolist.adapter.SelectionListAdapter;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import app.core.data.request.Project;
import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;

public class EzAcTaskProject extends TaskBaseActivity {

    private Context context;

    private String teamId;

    private SelectionListAdapter projectAdapter;
    private Project projectLoader;

    /**
     * Shared with projectAdapter at construction and read by confirm; seeded from the intent's
     * selprojectid and selprojectname.
     */
    private final ArrayList<Map<String, String>> selectedItems = new ArrayList<Map<String, String>>();

    private void bindButtons() {

        setTitleText(R.string.title_choose_project);

        ListView list = (ListView) this.findViewById(R.id.list);

        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_selection, null);

        TextView viewTitle, viewDesc;

        viewTitle = (TextView) header.findViewById(R.id.title);
        viewTitle.setText(R.string.label_choose_project);

        viewDesc = (TextView) header.findViewById(R.id.desc);
        viewDesc.setText(R.string.desc_choose_project);

        LinearLayout layout1 = (LinearLayout) header.findViewById(R.id.add);
        LinearLayout layout2 = (LinearLayout) header.findViewById(R.id.clear);

        layout1.setOnClickListener(clickListener3);
        layout2.setOnClickListener(clickListener3);

        // Non-selectable header holding the add and clear actions; rows start at list position 1
        // after it.
        list.addHeaderView(header, null, false);

        projectAdapter = new SelectionListAdapter(this, R.layout.entry_selection_simple, new ArrayList<Map<String, String>>(), false, selectedItems);

        list.setAdapter(projectAdapter);
        list.setOnItemClickListener(itemClickListener);

        // The placeholder stays visible until a load returns at least one project.
        ViewGroup emptyView = (LinearLayout) this.findViewById(R.id.emptyHolder);
        BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.title_list_empty));
        emptyView.setVisibility(View.VISIBLE);

        // Created here but first queried in onResume.
        projectLoader = new Project(teamId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> items, int code) {
                super.onListLoaded(items, code);

                projectAdapter.clear();

                // Null and empty results both show the project-specific empty message; any rows
                // hide the placeholder.
                if (null != items && items.size() > 0) {

                    for (Map<String, String> item : items) {
                        projectAdapter.add(item);
                    }

                    View parent = findViewById(R.id.emptyHolder);
                    parent.setVisibility(View.GONE);

                } else {
                    ViewGroup emptyView = (LinearLayout) findViewById(R.id.emptyHolder);
                    BottomBarUtils.showTextPairRes(emptyView, R.string.title_list_empty_project, R.string.desc_list_empty_project);
                    emptyView.setVisibility(View.VISIBLE);
                }

                projectAdapter.notifyDataSetChanged();
            };
        };
    }

    /**
     * Builds the result from selectedItems. An empty selection still returns RESULT_OK with no
     * project keys, which is what clear relies on to report that no project is chosen.
     */
    @Override
    protected void confirm() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (selectedItems.size() > 0) { // only the first selection is returned.
            bundle.putString("selprojectid", selectedItems.get(0).get("uid"));
            bundle.putString("selprojectname", selectedItems.get(0).get("name"));
        }

        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

        super.confirm();
    }

    /**
     * Marks the tapped row as selected, passes its map to the adapter and confirms at once, so a
     * single tap both picks and returns the project.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item);
            if (!itemLayout.isSelected()) {
                itemLayout.setSelected(true);
            }
            // The row position includes the header, so the item comes from the list's
            // getItemAtPosition; for example, position 1 maps to adapter item 0.
            projectAdapter.select((Map<String, String>) parent.getItemAtPosition(position));
            confirm();
        }
    };

    private View.OnClickListener clickListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens AcProjectEdit for this team; onResume reloads the list when the user comes
            // back.
            if (v.getId() == R.id.add) {
                Intent intent = new Intent();
                intent.setClass(context, AcProjectEdit.class);
                Bundle bundle = new Bundle();
                bundle.putString("team_id", teamId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_out_left);

            } else if (v.getId() == R.id.clear) {
                // With the shared selection emptied, confirm returns no project keys.
                selectedItems.clear();
                confirm();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_attr_project);

        // track swipe-back from the left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        this.context = this;
        this.teamId = AppPrefs.getInstance().getCurrentTeamId();

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {

            // Rebuilds the previous choice as a uid map, with an optional name, so it shows as
            // already selected.
            if (bundle.containsKey("selprojectid")) {

                String id = bundle.getString("selprojectid");
                Map<String, String> item = new HashMap<String, String>();
                item.put("uid", id);

                if (bundle.containsKey("selprojectname")) {
                    String name = bundle.getString("selprojectname");
                    item.put("name", name);
                }

                selectedItems.add(item);
            }

            // An explicit team overrides the current team taken from AppPrefs.
            if (bundle.containsKey("team_id")) {
                teamId = bundle.getString("team_id");
            }
        }

        // Must run before onResume, which uses projectLoader.
        bindButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("TaskAttrProject");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads for teamId and the local user id from AppPrefs; the 0 and true arguments are
        // passed to Project unchanged.
        projectLoader.loadProjectList(teamId, AppPrefs.getInstance().getLocalUserId(), 0, true);

        MobclickAgent.onPageStart("TaskAttrProject");
        MobclickAgent.onResume(this);
    }

}
