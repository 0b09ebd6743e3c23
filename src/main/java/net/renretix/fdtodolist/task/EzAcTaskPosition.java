/*
 * Lets the user pick one position of a team and returns it to the caller as an activity result.
 * onCreate seeds selectedItems from any incoming positionid/positionname, settles the team id and
 * calls bindButtons. bindButtons sets up a header with add and clear actions, the selection
 * adapter sharing selectedItems, and a Position loader whose callback fills the list. onResume
 * reloads the team's positions each time, so positions created in AcPositionEdit appear on return.
 * Tapping a row selects it and confirms at once, while clear confirms with nothing selected.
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

import net.renretix.fdtodolist.activity.AcPositionEdit;
import net.renretix.fdtodolist.adapter.SelectionListAdapter;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import app.core.data.WhereBuilder;
import app.core.data.request.Position;
import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;

public class EzAcTaskPosition extends TaskBaseActivity {

    private Context context;

    private String teamId;

    private Position positionLoader;
    private SelectionListAdapter positionAdapter;

    /**
     * Shared with the adapter at construction and read by confirm; holds uid/name maps and is
     * seeded from the intent extras.
     */
    private final ArrayList<Map<String, String>> selectedItems = new ArrayList<Map<String, String>>();

    private void bindButtons() {

        final ListView list = (ListView) this.findViewById(R.id.list);

        LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_selection, null);

        TextView viewTitle, viewDesc;

        viewTitle = (TextView) header.findViewById(R.id.title);
        viewTitle.setText(R.string.label_choose_position);

        viewDesc = (TextView) header.findViewById(R.id.desc);
        viewDesc.setText(R.string.desc_choose_position);

        LinearLayout layout1 = (LinearLayout) header.findViewById(R.id.add);
        LinearLayout layout2 = (LinearLayout) header.findViewById(R.id.clear);

        layout1.setOnClickListener(clickListener2);
        layout2.setOnClickListener(clickListener2);

        // Added as non-selectable, so taps on the header never reach itemClickListener; it also
        // shifts every row position up by one.
        list.addHeaderView(header, null, false);

        positionAdapter = new SelectionListAdapter(this, R.layout.entry_selection_simple, new ArrayList<Map<String, String>>(), false, selectedItems);

        list.setAdapter(positionAdapter);
        list.setOnItemClickListener(itemClickListener);

        setTitleText(R.string.title_choose_position);

        // Shown with a generic empty text until the first load result arrives.
        ViewGroup emptyView = (LinearLayout) this.findViewById(R.id.emptyHolder);
        BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.title_list_empty));
        emptyView.setVisibility(View.VISIBLE);

        // Only builds the loader; the query itself is sent from onResume.
        positionLoader = new Position(teamId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> items, int code) {
                super.onListLoaded(items, code);

                positionAdapter.clear();

                // A non-null result, even an empty one, hides the placeholder; only a null result
                // shows the position-specific empty text.
                if (null != items) {
                    for (Map<String, String> item : items) {
                        positionAdapter.add(item);
                    }

                    View parent = findViewById(R.id.emptyHolder);
                    parent.setVisibility(View.GONE);

                } else {
                    ViewGroup emptyView = (LinearLayout) findViewById(R.id.emptyHolder);
                    BottomBarUtils.showTextPairRes(emptyView, R.string.title_list_empty_position, R.string.desc_list_empty_position);
                    emptyView.setVisibility(View.VISIBLE);
                }
                positionAdapter.notifyDataSetChanged();
            };
        };

    }

    /**
     * Returns only the first selected map, its uid as positionid and its name as positionname.
     * With nothing selected the bundle is empty but the result is still RESULT_OK, which is how
     * clear tells the caller that no position is chosen.
     */
    @Override
    protected void confirm() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (selectedItems.size() > 0) { // only the first selection is returned.
            bundle.putString("positionid", selectedItems.get(0).get("uid"));
            bundle.putString("positionname", selectedItems.get(0).get("name"));

        }

        String message = "the position selected data is:" + bundle.toString();
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

        super.confirm();
    }

    /**
     * Marks the tapped row as selected, hands its map to the adapter, then confirms immediately,
     * so a single tap both chooses and returns.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item);
            if (!itemLayout.isSelected()) {
                itemLayout.setSelected(true);
            }
            // getItemAtPosition is used because the position counts the header: tapping the first
            // row gives position 1, which the header-aware list maps to adapter item 0.
            positionAdapter.select((Map<String, String>) parent.getItemAtPosition(position));
            confirm();
        }
    };

    private View.OnClickListener clickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Add opens AcPositionEdit for this team; the list refreshes when onResume runs again
            // on return.
            if (v.getId() == R.id.add) {
                Intent intent = new Intent();
                intent.setClass(context, AcPositionEdit.class);
                Bundle bundle = new Bundle();
                bundle.putString("team_id", teamId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_out_left);
            } else if (v.getId() == R.id.clear) {

                // Empties the shared selection so confirm returns an empty bundle.
                selectedItems.clear();
                confirm();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_attr_position);

        this.context = this;
        this.teamId = AppPrefs.getInstance().getCurrentTeamId();

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {

            // An incoming selection becomes a uid map, with a name if one is given, so the adapter
            // can show it as already selected.
            if (bundle.containsKey("positionid")) {
                String id = bundle.getString("positionid");
                Map<String, String> item = new HashMap<String, String>();
                item.put("uid", id);

                if (bundle.containsKey("positionname")) {
                    String name = bundle.getString("positionname");
                    item.put("name", name);
                }

                selectedItems.add(item);
            }

            // An explicit team overrides the current team taken from AppPrefs.
            if (bundle.containsKey("team_id")) {
                teamId = bundle.getString("team_id");
            }

        }

        // Runs before onResume, which needs positionLoader to exist.
        bindButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("TaskAttrPosition");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WhereBuilder where = new WhereBuilder();
        where.whereEquals("team_id", teamId);
        // Filtered by team_id and run on every resume, so the list reflects edits made in other
        // screens.
        positionLoader.queryList(where, true);

        MobclickAgent.onPageStart("TaskAttrPosition");
        MobclickAgent.onResume(this);
    }

}
