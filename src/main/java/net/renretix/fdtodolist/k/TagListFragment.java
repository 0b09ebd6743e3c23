/*
 * Shows a space's tags in a list and opens the detail or edit screen from it. initView wires the
 * list, the empty-state bar and the add button, and builds a Tag loader whose onListLoaded
 * callback stores the loaded rows in tagList and then calls onReset. onDataChanged asks that
 * loader for fresh tags, so a refresh runs from onDataChanged through the loader callback to
 * onReset, which moves the rows into the adapter. initView must run before either of them, since
 * both use the adapter and loader it creates.
 */
package net.renretix.fdtodolist.k;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.renretix.fdtodolist.R;

import app.core.data.request.Tag;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.activity.AcTagDetail;
import net.renretix.fdtodolist.activity.AcTagEdit;
import net.renretix.fdtodolist.adapter.TagAdapter;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment listing the tags of the current space.
 */
public class TagListFragment extends SpaceFragment {

    /**
     * Arguments are attached only when the bundle is non-null, so a null bundle leaves
     * getArguments() returning null.
     */
    public static TagListFragment newInstance(Bundle args) {
        TagListFragment fg = new TagListFragment();
        if (args != null) {
            fg.setArguments(args);
        }
        return fg;
    }

    /**
     * The fragment's ListView.
     */
    private ListView listView;
    private TagAdapter adapter;
    private Tag tagLoader;
    /**
     * Rows handed over by the loader and not yet moved into the adapter; null until the first
     * load, and emptied by onReset after each hand-over.
     */
    private ArrayList<Map<String, String>> tagList = null;

    @Override
    public int getPosition() {
        return R.id.linerTags;
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TagListFragment() {
    }

    @Override
    protected void initView() {
        super.initView();

        listView = (ListView) getView().findViewById(2131231062);

        // The adapter starts empty, and rows only enter it through onReset.
        adapter = new TagAdapter(getActivity(), 2131361897, new ArrayList<Map<String, String>>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this.itemClickListener);
        LinearLayout bottomBar = (LinearLayout) getView().findViewById(2131230926);
        BottomBarUtils.fillTextPair(bottomBar, null, this.getString(2131558754));
        // The same bar serves as the list's empty view, so ListView shows it in place of the list
        // while the adapter has no rows.
        listView.setEmptyView(bottomBar);


        ImageButton fab = (ImageButton) getView().findViewById(R.id.add);

        fab.setOnClickListener(addClickListener);

        // The loader is an anonymous Tag subclass so its load callback can reach this fragment's
        // fields; spaceId is passed here and again on each getTags call.
        tagLoader = new Tag(spaceId) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> list, int count) {
                super.onListLoaded(list, count);
                // The list is kept by reference; onReset copies its entries into the adapter and
                // then clears it.
                tagList = list;
                onReset();
            }
        };

    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Results come back through the onListLoaded override set up in initView, which in turn
        // triggers onReset.
        tagLoader.getTags(spaceId, true);
    }

    @Override
    public void onReset() {
        super.onReset();

        // Clearing first makes each reset replace the adapter's rows rather than append to them.
        adapter.clear();
        if (tagList != null) {
            // ArrayAdapter.addAll exists only from API 11 (Honeycomb), so older devices add the
            // rows one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(tagList);
            } else {
                for (Map<String, String> item : tagList) {
                    adapter.add(item);
                }
            }
            // The adapter already holds its own entries, so emptying the loaded list does not
            // change what the list shows.
            tagList.clear();
        }

        // With no rows, the empty-state bar is refilled with a different pair of strings than in
        // initView and set again as the empty view.
        if (adapter.getCount() == 0) {
            LinearLayout bottomBar = (LinearLayout) getView().findViewById(2131230926);
            BottomBarUtils.showTextPairRes(bottomBar, 2131559048, 2131559049);

            listView.setEmptyView(bottomBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131361953, container, false);
    }

    /**
     * Opens the tag detail screen for the tapped row, passing its tag_name value under the extra
     * key name; position indexes the adapter directly, as no header views are added here.
     */
    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AcTagDetail.class);

            Bundle bd = new Bundle();
            final String name = adapter.getItem(position).get("tag_name");
            bd.putString("name", name);

            intent.putExtras(bd);

            startActivity(intent);
            getActivity().overridePendingTransition(2130837536, 2130837544);
        }
    };

    /**
     * Opens the tag editor with no extras.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AcTagEdit.class);
            startActivity(intent);
            getActivity().overridePendingTransition(2130837536, 2130837544);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Page-start and page-end analytics events under the name TagsList are sent on each resume
        // and pause, so every start is paired with an end.
        MobclickAgent.onPageEnd("TagsList");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("TagsList");
    }
}
