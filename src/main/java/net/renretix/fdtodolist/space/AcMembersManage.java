/*
 * Shows the current team's members and lets the user remove one after confirming. A click on a
 * row's action stores that member in selectedMember and opens a ConfirmDialog; onPositive sends a
 * POST through SyncRequest with a loading dialog. On success, the member's team_user_map row is
 * deleted locally and the member is removed from the adapter. While selectedMember is set, further
 * action clicks are ignored; success, the status callback, cancel and the no-network path each
 * clear it.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.core.data.TodoDatabase;
import app.core.data.request.TeamUserMap;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.adapter.MemberListAdapter;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.R;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcMembersManage extends SwipeBackActivity implements ConfirmDialog.ConfirmListener {
    private Context context;
    private ListView memberListView;
    private MemberListAdapter memberAdapter;
    private TeamUserMap memberListLoader;
    /**
     * Set from the intent extras in onCreate; all three stay null when no extras were passed.
     */
    private String groupId, userId;
    private RequestQueue requestQueue;
    /**
     * Despite its name, this is the progress dialog shown while the removal request runs, and it
     * is handed to SyncRequest.
     */
    private LoadingDialog confirmDialog;
    private String groupName;

    /**
     * The member awaiting removal, non-null from the action click until the request or the dialog
     * finishes.
     */
    private Map<String, String> selectedMember = null;

    private View.OnClickListener toolbarBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 2131230778) {
                exitActivity();
            }
        }
    };

    private View.OnClickListener memberActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks while another removal is pending.
            if (selectedMember == null) {
                // Each action view's tag is its row position as an Integer; positions outside the
                // adapter are ignored.
                int position = ((Integer)v.getTag()).intValue();
                if (position >= 0 && position < memberAdapter.getCount()) {
                    selectedMember = (Map<String, String>)memberAdapter.getItem(position);
                    FragmentManager tempFragmentManager = getSupportFragmentManager();
                    // Dialog id 1 comes back to onPositive and onNegative, which do not check it.
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(1,
                            getString(2131558998, selectedMember.get("nickname")),
                            getString(2131558997), getString(2131558681), getString(R.string.cancel));
                    confirmDialog.show(tempFragmentManager, "");
                }
            }
        }
    };

    private void exitActivity() {
        finish();
        overridePendingTransition(2130837544, 2130837537);
    }

    private void initViews() {
        ((ImageButton) findViewById(2131230778)).setOnClickListener(toolbarBackListener);

        memberListView = (ListView) findViewById(2131231251);
        // Starts with an empty list for the loader to fill. userId comes from the intent, which
        // onCreate reads before initViews runs.
        memberAdapter = new MemberListAdapter(context, 2131361888, new ArrayList<Map<String, String>>(), userId, memberActionListener);
        memberListView.setAdapter(memberAdapter);

        memberListLoader = new TeamUserMap(AppPrefs.getInstance().getCurrentTeamLongId()) {
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> list, int resultCode) {
                super.onListLoaded(list, resultCode);
                // Replaces the adapter's contents with the loaded list; both branches add every
                // item in order.
                memberAdapter.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    memberAdapter.addAll(list);
                } else {
                    Iterator<Map<String, String>> it = list.iterator();
                    while (it.hasNext()) {
                        memberAdapter.add(it.next());
                    }
                }
            }
        };

        // The only load call, made once from onCreate, so the list is not reloaded when the user
        // returns to the screen.
        memberListLoader.loadTeamUsers(groupId, true);
    }

    private SyncRequest.StatusHandler removeMemberCallback = new SyncRequest.StatusHandler() {
        @Override
        public boolean onStatus(String code, String message, DialogFragment customDialog) {
            // Clears the selection so another member can be chosen; SyncRequest decides what the
            // false return means.
            selectedMember = null;
            return false;
        }

        @Override
        public void onSuccess(String message, DialogFragment customDialog) {
            // The dialog handed in here is the loading dialog given to SyncRequest.
            if (customDialog != null) {
                customDialog.dismiss();
            }

            Toast.makeText(context, 2131558999, Toast.LENGTH_LONG).show();
            // Deletes the member's local team_user_map rows by user_id. The adapter then removes
            // that same map, which was taken from the adapter, and only after that is
            // selectedMember cleared.
            TodoDatabase.getInstance().delete("team_user_map", "user_id=?", new String[]{selectedMember.get("user_id")});
            memberAdapter.remove(selectedMember);

            selectedMember = null;
        }
    };
    private void sendRemoveRequest() {
        // Without a network, the request is skipped with a toast and the selection is cleared so
        // the user can try again.
        if (!SyncRequest.isNetworkAvailable(context)) {
            Toast.makeText(context, 2131558777, Toast.LENGTH_LONG).show();
            selectedMember = null;
            return;
        }

        FragmentManager fragmentmanager = getSupportFragmentManager();
        // The loading dialog is shown before the selection check. It goes to SyncRequest, which
        // passes it back to onSuccess to be dismissed.
        confirmDialog = LoadingDialog.newInstance(getString(2131558778));
        confirmDialog.show(fragmentmanager, "dialog");

        Map<String, String> params = UserInfoParser.buildUserParams();
        if (selectedMember != null) {
            // Any exception while filling the params is swallowed, and the request is still sent
            // with whatever was added.
            try {
                JSONObject info = new JSONObject();
                // _data carries the group's id and name as a JSON string; recipient is the member
                // being removed.
                info.put("id", groupId);
                info.put("name", groupName);
                params.put("type", "1");
                params.put("event", "16");
                params.put("recipient", selectedMember.get("user_id"));
                params.put("_data", info.toString());
            } catch(Exception ex) {}
        } else {
            // With no selected member, the screen closes instead of sending.
            exitActivity();
            return;
        }

        // Uses the queue created in onCreate and stopped in onDestroy.
        SyncRequest webHelper = new SyncRequest(context, this.requestQueue);
        webHelper.setMethod(Request.Method.POST);
        webHelper.setUrl("https://www.tasks.example/api/v6/message/base");
        webHelper.setDialog(confirmDialog);
        webHelper.setCallback(removeMemberCallback);
        webHelper.setParams(params);
        webHelper.sendRequest();
    }

    @Override
    public void onPositive(int dialogId) {
        // Runs only after the user confirms; cancelling goes to onNegative.
        sendRemoveRequest();
    }

    @Override
    public void onNegative(int dialogId) {
        selectedMember = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361840);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;
        requestQueue = Volley.newRequestQueue(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("id");
            userId = bundle.getString("user_id");
            groupName = bundle.getString("name");
        } else {
            // Without extras, a toast is shown but the screen stays open with null ids.
            Toast.makeText(context, 2131558514, Toast.LENGTH_SHORT).show();
        }

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the page-start and resume calls in onResume.
        MobclickAgent.onPageEnd("GroupMembersManage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GroupMembersManage");
        MobclickAgent.onResume(this);
    }
}
