/*
 * Shows two tabbed pages in a ViewPager, each page holding its own pull-to-refresh news list
 * filled from fixed data. onCreateView inflates both page views before the fragment root and keeps
 * them in views. initUI, called from onActivityCreated, gives those views to DatePagerAdapter,
 * links the tab strip, then calls buildPager. buildPager finds the list in each page and binds a
 * separate AdapterNewsList to it. Each list mixes news rows and date-header rows, told apart by
 * the isnews value.
 */
package net.renretix.fdtodolist.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.AdapterNewsList;
import net.renretix.fdtodolist.adapter.DatePagerAdapter;

public class FgNews extends Fragment {
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DatePagerAdapter pagerAdapter;
    private PullToRefreshListView list1;
    private PullToRefreshListView list2;
    private AdapterNewsList listAdapter1;
    private AdapterNewsList listAdapter2;
    /**
     * Holds the two page views in page order; it is filled in onCreateView and read by initUI and
     * buildPager, so those must run after onCreateView.
     */
    private List<View> views;
    private OnClickListener onibtAddClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    private OnItemClickListener onListItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logs the tapped position under the tag ICY.
            Log.d("ICY", "the item position is:" + position);
        }

    };

    /**
     * The Bundle is never passed to setArguments, so the fragment is created with no arguments.
     */
    public static FgNews newInstance() {
        FgNews fragment = new FgNews();
        @SuppressWarnings("unused")
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restore.
     */
    public FgNews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new ArrayList<View>();
        // Both pages come from the same layout, so each has its own view with id news_list. They
        // are inflated with no parent because the ViewPager adds them itself.
        views.add(inflater.inflate(R.layout.ez_it_news_pager, null));
        views.add(inflater.inflate(R.layout.ez_it_news_pager, null));
        View rst = inflater.inflate(R.layout.ez_fg_news, container, false);
        return rst;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    protected void initUI() {
        tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        pager = (ViewPager) getView().findViewById(R.id.fg_news_viewpager);
        // The pager shows the views in list order, so index 0 is the first tab and index 1 the
        // second.
        pagerAdapter = new DatePagerAdapter(views);
        pager.setAdapter(pagerAdapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be set
        // before this call.
        tabs.setViewPager(pager);

        // Called last because it needs the page views, not the pager, and it fills the lists that
        // the pages already show.
        buildPager();
    }

    /**
     * Returns eight maps in which isnews marks the row kind. "1" is a news row with content and
     * time keys; "0" is a date row with date and day keys. The order 1, 0, 1, 1, 0, 1, 1, 1 gives
     * six news rows and two date rows.
     */
    private ArrayList<Map<String, String>> getData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "中秋节放七天假");
        map.put("time", "12:30");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "0");
        map.put("date", "2014-08");
        map.put("day", "06");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "小明新建了任务...");
        map.put("time", "12:30");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "小明删除了任务...");
        map.put("time", "12:30");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "0");
        map.put("date", "2014-08");
        map.put("day", "06");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "小明编辑了任务...");
        map.put("time", "12:30");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "小明新建了任务...");
        map.put("time", "12:30");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("isnews", "1");
        map.put("content", "小明删除了任务...");
        map.put("time", "12:30");
        mylist.add(map);

        return mylist;
    }

    private void buildPager() {
        // Each page's list is found inside that page's own view, since both pages use the same id.
        list1 = (PullToRefreshListView) views.get(0).findViewById(R.id.news_list);
        list2 = (PullToRefreshListView) views.get(1).findViewById(R.id.news_list);
        // Mode.BOTH allows pulling at both ends, but no refresh listener is set on these lists.
        list1.setMode(Mode.BOTH);
        list2.setMode(Mode.BOTH);

        // Set Adapter
        listAdapter1 = new AdapterNewsList(getActivity(), R.layout.ez_at_news, getData());
        // getData is called separately for each adapter, so the two lists never share one
        // ArrayList and changing one page's data leaves the other page unchanged.
        listAdapter2 = new AdapterNewsList(getActivity(), R.layout.ez_at_news, getData());
        list1.setAdapter(listAdapter1);
        list2.setAdapter(listAdapter2);
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        }
    }
}
