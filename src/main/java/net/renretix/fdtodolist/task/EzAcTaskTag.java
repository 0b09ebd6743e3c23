/*
 * Lets the user pick up to five tags for a task and returns them to the calling screen. onCreate
 * fills the shared tags list from the "tags" extra and picks the team: the "team_id" extra if
 * present, otherwise the current team. initViews then hands that same list to the input tag view
 * and to the list adapter, and starts a query whose onListLoaded callback fills the list of the
 * team's existing tags. confirm treats any typed-but-unadded text as a new tag, gives new tags the
 * uid of a same-named loaded tag, saves the rest in one transaction and returns everything as
 * ParcelableTag extras.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norvitia.lib.tagview.widget.TagListView;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Tag;
import app.core.session.AppPrefs;

import com.umeng.analytics.MobclickAgent;

import net.renretix.fdtodolist.adapter.NameSelectionAdapter;
import net.renretix.fdtodolist.task.data.ParcelableTag;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import net.renretix.fdtodolist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EzAcTaskTag extends TaskBaseActivity {
    private Context         context;
    private String          teamId;
    private ListView        listView;
    private TagListView     tagListView;
    private NameSelectionAdapter   tagAdapter;

    /**
     * Selected tags as maps with "name" and "uid" keys, where a uid of "-1" marks a tag not yet
     * stored. The one instance goes to both the tag view and the adapter, so it is only changed in
     * place.
     */
    private final ArrayList<Map<String, String>> tags = new ArrayList<Map<String, String>>();
    private Tag tagLoader;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            LinearLayout llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            // The cap of 5 counts the current tags and applies only to selecting: with 5 tags
            // chosen, tapping an unselected row shows the tip, while tapping a selected row still
            // deselects it.
            if (tags.size() >= 5 && !llItem.isSelected()) {
                Toast.makeText(context, getString(R.string.tag_exceed, 5), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The row's state is flipped first and then read back to choose between select and
                // deselect of the clicked map; the tag view is redrawn afterwards.
                llItem.setSelected(!llItem.isSelected());
                if (llItem.isSelected()) {
                    tagAdapter.select((Map<String, String>) parent.getItemAtPosition(pos));
                } else {
                    tagAdapter.deselect((Map<String, String>) parent.getItemAtPosition(pos));
                }
                tagListView.updateDisplay();
            }
        }
    };

    private TagListView.OnTagsChanged tagsChangedListener = new TagListView.OnTagsChanged() {

        @Override
        public void onTagsChanged(ArrayList<Map<String, String>> tags) {
            // Adding or removing tags in the tag view changes which rows should look selected, so
            // the list is redrawn.
            tagAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Gives each new tag (uid "-1") the uid of a loaded tag with exactly the same name, so confirm
     * does not save it again. Does nothing if no tags are chosen or the adapter is still empty. If
     * several loaded tags share a name, the last one wins: a typed "work" takes the uid of the
     * last loaded "work".
     */
    private void bindButtons() {
        if (tags.size() != 0 && tagAdapter.getCount() != 0) {
            for (int i = 0; i < tags.size(); i++) {
                Map<String, String> tmpTag = tags.get(i);
                // 新标签
                if (tmpTag.get("uid").equals("-1")) {
                    for (int j = 0; j < tagAdapter.getCount(); j++) {
                        Map<String, String> sampleTag = tagAdapter.getItem(j);
                        if (sampleTag.get("name").equals(tmpTag.get("name"))) {
                            tmpTag.put("uid", sampleTag.get("uid"));
                        }
                    }
                }
            }
        }
    }

    private void initViews() {

        setTitleText(R.string.select_tags);
        setBarText(R.string.cancel, R.string.complete);

        tagListView = (TagListView) findViewById(R.id.taglistview);
        tagListView.setDeleteMode(true);
        tagListView.setIsInputMode(true);
        tagListView.setHint(getString(R.string.et_tag_hint));
        tagListView.initTags(tags, false);
        tagListView.setOnTagChangeListener(tagsChangedListener);
        tagListView.setMaxTagNum(5);
        tagListView.setExceedTip(getString(R.string.tag_exceed, 5));

        listView = (ListView) findViewById(R.id.tag_list);
        // The adapter starts empty and gets its rows only from tagLoader's callback.
        tagAdapter = new NameSelectionAdapter(context, R.layout.custom_list_item, new ArrayList<Map<String, String>>(),
                true, tags);
        listView.setAdapter(tagAdapter);
        listView.setOnItemClickListener(itemClickListener);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_listview);
        BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.loading_tag));
        listView.setEmptyView(emptyView);

        tagLoader = new Tag(teamId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> result, int resultCode) {
                super.onListLoaded(result,resultCode);
                // Clearing first makes a repeated callback replace the rows instead of appending.
                // On a null or empty result, the empty view's text switches from the loading
                // message to the no-tag prompt.
                tagAdapter.clear();
                if (result != null && result.size() > 0) {
                    for (Map<String, String> map : result) {
                        tagAdapter.add(map);
                    }
                } else {
                    LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_listview);
                    BottomBarUtils.showTextPairRes(emptyView, R.string.no_tag, R.string.create_tag);
                    listView.setEmptyView(emptyView);
                }
                tagAdapter.notifyDataSetChanged();
            }
        };
        WhereBuilder wb = new WhereBuilder();
        wb.whereEquals("team_id", this.teamId);
        // Only tags whose team_id equals this screen's team are loaded.
        tagLoader.queryList(wb, true);
    }

    /**
     * 将结果返回给上一个Activity中
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void confirm() {
        // 1.如果编辑框中有内容，则添加这个tag
        String unAddTag = tagListView.getUnAddedTag();
        // Text still in the input box counts as a tag, so the user does not have to commit it
        // before tapping complete.
        if (!TextUtils.isEmpty(unAddTag)) {
            Map<String, String> tag = new HashMap<String, String>();
            tag.put("name", unAddTag);
            tag.put("uid", "-1"); // 新标签-1
            tags.add(tag);
        }
        // 2. 为新标签匹配已有标签的uid
        bindButtons();

        // 3. 在事务中保存新建标签
        BaseModel tagHelper = new Tag(Integer.parseInt(teamId));
        // The helper above needs teamId to be a decimal integer string, or Integer.parseInt
        // throws. This one helper is reused for every save, with name and team_id set again before
        // each call.
        tagHelper.setTransactional(true);

        try {
            // If a save throws, setTransactionSuccessful is skipped and endTransaction in finally
            // ends the batch without committing it. The exception then leaves confirm before any
            // result is set.
            TodoDatabase.getInstance().getDatabase().beginTransaction();

            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).get("uid").equals("-1")) { // 标签要保存
                    tagHelper.putValue("name", tags.get(i).get("name"));
                    tagHelper.putValue("team_id", teamId);
                    tagHelper.save();

                    tags.get(i).put("uid", "1"); // 只要不是-1，其实都可以的
                }
            }

            TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
        } finally {
            TodoDatabase.getInstance().getDatabase().endTransaction();
        }

        // Maps are converted to ParcelableTag under the "tags" key, the same key onCreate reads
        // its input from.
        ArrayList<ParcelableTag> tagsnew = new ArrayList<ParcelableTag>();
        for (int i = 0; i < tags.size(); i++) {
            ParcelableTag ml = new ParcelableTag();
            ml.fromMap(tags.get(i));
            tagsnew.add(ml);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("tags", tagsnew);
        intent.putExtras(bundle);
        // The result is set before the base confirm runs.
        this.setResult(RESULT_OK, intent);

        super.confirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ac_task_list_select);

        this.getSwipeBackLayout().setEdgeTrackingEnabled(1);
        this.context = this;
        // The current team is only the default; a "team_id" extra replaces it below.
        this.teamId = AppPrefs.getInstance().getCurrentTeamId();

        // Incoming tags must be in the list before initViews runs, because initViews passes the
        // list to initTags.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("tags")) {
                ArrayList<ParcelableTag> tmpTags = bundle.getParcelableArrayList("tags");
                if (tmpTags != null) {
                    for (int i = 0; i < tmpTags.size(); i++) {
                        tags.add(tmpTags.get(i).toMap());
                    }
                }
            }
            if (bundle.containsKey("team_id")) {
                this.teamId = bundle.getString("team_id");
            }
        }
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("TaskAttrTag");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("TaskAttrTag");
        MobclickAgent.onResume(this);
    }

}
