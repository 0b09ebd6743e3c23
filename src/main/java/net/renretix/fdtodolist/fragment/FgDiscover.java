/*
 * Shows a pull-to-refresh list of event cards built from a fixed in-memory list of string maps and
 * bound through AdapterDiscover. onCreateView only inflates the layout. initUI runs from
 * onActivityCreated, once the view exists, and wires the list, its refresh listener, the adapter
 * and item clicks. A pull from either end puts the current date and time in the loading header,
 * then starts GetDataTask. That task waits two seconds off the UI thread and then, back on the UI
 * thread, tells the adapter to redraw and ends the refresh animation.
 */
package net.renretix.fdtodolist.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.AdapterDiscover;

public class FgDiscover extends Fragment {
    /**
     * Set once in initUI over the list from getData; GetDataTask.onPostExecute calls
     * notifyDataSetChanged on it, so initUI must have run before any refresh finishes.
     */
    private AdapterDiscover adatper;
    /**
     * Assigned in initUI and read again by GetDataTask, which calls onRefreshComplete on it to
     * hide the refreshing indicator.
     */
    private PullToRefreshListView taskList;
    private OnClickListener onibtAddClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Logs the tapped row's position under the tag ICY; it is attached to the list at the end of
     * initUI.
     */
    private OnItemClickListener onListItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("ICY", "the item position is:" + position);
        }

    };

    /**
     * Builds a plain fragment; the Bundle is never passed to setArguments, so the fragment is
     * created with no arguments.
     */
    public static FgDiscover newInstance() {
        FgDiscover fragment = new FgDiscover();
        @SuppressWarnings("unused")
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restore.
     */
    public FgDiscover() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rst = inflater.inflate(R.layout.ez_fg_discover, container, false);
        return rst;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI calls getView(), so it can only run after onCreateView has returned the inflated
        // layout.
        initUI();
    }

    protected void initUI() {
        taskList = (PullToRefreshListView) getView().findViewById(R.id.task_list);
        // Lets the user keep scrolling the rows while the refresh header is showing.
        taskList.setScrollingWhileRefreshingEnabled(true);
        // Set the Refresh Listener
        taskList.setMode(Mode.BOTH);
        // With Mode.BOTH set above, pulling down at the top and pulling up at the bottom both fire
        // this same onRefresh.
        taskList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The header label is set before the task starts, so the new time shows while the
                // two-second wait runs; each pull starts a fresh task, because an AsyncTask can
                // execute only once.
                new GetDataTask().execute();
            }
        });
        // Set Adapter
        adatper = new AdapterDiscover(getActivity(), R.layout.ez_at_discover, getData());
        // The adapter is built from a new list from getData, so the rows shown come only from that
        // fixed data.
        taskList.setAdapter(adatper);

        // Item clicks are routed to onListItemClick, which only logs the position.
        taskList.setOnItemClickListener(onListItemClick);
    }

    /**
     * Runs doInBackground on a worker thread and onPostExecute on the UI thread; the String[]
     * result is always null and is ignored.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // The two-second sleep keeps the refresh indicator visible; if the thread is
                // interrupted, the exception is caught and the task goes on to return null.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The adapter's data list is not changed here, so this redraws the same rows.
            adatper.notifyDataSetChanged();

            // Call onRefreshComplete when the list has been refreshed.
            taskList.onRefreshComplete();

            // Called after onRefreshComplete, so the list has already left its refreshing state.
            super.onPostExecute(result);
        }
    }

    /**
     * Returns ten maps that alternate between two records, the first at indices 0, 2, 4, 6 and 8
     * and the second at 1, 3, 5, 7 and 9. Each map has the same eight keys: avatar, name, title,
     * time, position, notice, comment and participant. Every value is a String, including the
     * counts, such as "30" and "12".
     */
    private ArrayList<Map<String, String>> getData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        // Each block assigns a new HashMap before filling it; reusing one instance would make
        // every list entry the same object, holding the last record's values.
        Map<String, String> map;

        map = new HashMap<String, String>();
        map.put("avatar", "http://t10.baidu.com/it/u=3129339207,2510452281&fm=56");
        map.put("name", "小明");
        map.put("title", "美国后金属乐队ROSETTA2014中国巡演");
        map.put("time", "07月14日 周一 21:00-23:00");
        map.put("position", "北京 东城区 南锣鼓巷109号陆玖咖啡馆");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "30");
        map.put("participant", "12");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t12.baidu.com/it/u=2747396198,1855701504&fm=56");
        map.put("name", "李小红");
        map.put("title", "留学英国，英国罗汉普顿大学北京说明会");
        map.put("time", "07月14日 周一 10:00-12:00");
        map.put("position", "北京市示例区示例路1号示例大厦101室");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "50");
        map.put("participant", "8");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t10.baidu.com/it/u=3129339207,2510452281&fm=56");
        map.put("name", "小明");
        map.put("title", "美国后金属乐队ROSETTA2014中国巡演");
        map.put("time", "07月14日 周一 21:00-23:00");
        map.put("position", "北京 东城区 南锣鼓巷109号陆玖咖啡馆");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "30");
        map.put("participant", "12");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t12.baidu.com/it/u=2747396198,1855701504&fm=56");
        map.put("name", "李小红");
        map.put("title", "留学英国，英国罗汉普顿大学北京说明会");
        map.put("time", "07月14日 周一 10:00-12:00");
        map.put("position", "北京市示例区示例路1号示例大厦101室");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "50");
        map.put("participant", "8");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t10.baidu.com/it/u=3129339207,2510452281&fm=56");
        map.put("name", "小明");
        map.put("title", "美国后金属乐队ROSETTA2014中国巡演");
        map.put("time", "07月14日 周一 21:00-23:00");
        map.put("position", "北京 东城区 南锣鼓巷109号陆玖咖啡馆");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "30");
        map.put("participant", "12");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t12.baidu.com/it/u=2747396198,1855701504&fm=56");
        map.put("name", "李小红");
        map.put("title", "留学英国，英国罗汉普顿大学北京说明会");
        map.put("time", "07月14日 周一 10:00-12:00");
        map.put("position", "北京市示例区示例路1号示例大厦101室");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "50");
        map.put("participant", "8");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t10.baidu.com/it/u=3129339207,2510452281&fm=56");
        map.put("name", "小明");
        map.put("title", "美国后金属乐队ROSETTA2014中国巡演");
        map.put("time", "07月14日 周一 21:00-23:00");
        map.put("position", "北京 东城区 南锣鼓巷109号陆玖咖啡馆");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "30");
        map.put("participant", "12");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t12.baidu.com/it/u=2747396198,1855701504&fm=56");
        map.put("name", "李小红");
        map.put("title", "留学英国，英国罗汉普顿大学北京说明会");
        map.put("time", "07月14日 周一 10:00-12:00");
        map.put("position", "北京市示例区示例路1号示例大厦101室");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "50");
        map.put("participant", "8");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t10.baidu.com/it/u=3129339207,2510452281&fm=56");
        map.put("name", "小明");
        map.put("title", "美国后金属乐队ROSETTA2014中国巡演");
        map.put("time", "07月14日 周一 21:00-23:00");
        map.put("position", "北京 东城区 南锣鼓巷109号陆玖咖啡馆");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "30");
        map.put("participant", "12");
        mylist.add(map);

        map = new HashMap<String, String>();
        map.put("avatar", "http://t12.baidu.com/it/u=2747396198,1855701504&fm=56");
        map.put("name", "李小红");
        map.put("title", "留学英国，英国罗汉普顿大学北京说明会");
        map.put("time", "07月14日 周一 10:00-12:00");
        map.put("position", "北京市示例区示例路1号示例大厦101室");
        map.put("notice", "参与就有礼品赠送哦~");
        map.put("comment", "50");
        map.put("participant", "8");
        mylist.add(map);

        // A new list is built on each call, so two callers never share entries.
        return mylist;
    }
}
