/*
 * Drives the navigation drawer: a horizontal strip of spaces (NavSpaceList), a vertical menu
 * (NavSpaceMenu) and a bottom bar of action buttons. It tracks the current space id and menu id,
 * seeds them from arguments or AppPrefs in setupViews, and reports the user's choices to the
 * hosting activity through OnNavChangeListener. Choosing a space writes it to AppPrefs and
 * re-applies the menu for that space's type. A local broadcast receiver rebuilds the space strip
 * after team data changes and turns the sync button's syncing state on or off. setupViews runs
 * from onActivityCreated, so the view and both child widgets exist before any of their listeners
 * can fire.
 */
package net.renretix.fdtodolist.nav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.navglobal.AcNavGlobalContainer;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.navglobal.AcStat;
import net.renretix.fdtodolist.space.AcGroupList;
import net.renretix.fdtodolist.widget.CWLBtSync;

import app.core.session.AppPrefs;

/**
 * Fragment for the left navigation drawer.
 */
public class FgNav extends Fragment {

    /**
     * Implemented by the hosting activity; both methods receive the current menu id and the
     * current space id, and the space id may be null.
     */
    public interface OnNavChangeListener {
        public void onMenuChanged(int menuId, String spaceId);

        public void onSpaceChanged(int menuId, String spaceId);
    }

    public static FgNav newInstance(Bundle args) {
        FgNav fg = new FgNav();
        if (args != null) {
            fg.setArguments(args);
        }
        return fg;
    }

    /**
     * Bundle keys read by setupViews; a missing or zero menu id falls back to the plan list menu.
     */
    public static String KEY_SPACE_ID = "curspaceId";
    public static String KEY_MENU_ID = "curmenuid";

    private DrawerLayout drawer; // drawer layout in parent activity window.
    /**
     * Null when the hosting activity does not implement OnNavChangeListener.
     */
    private OnNavChangeListener navListener;
    private LocalBroadcastManager broadcastManager;

    private NavSpaceList spaceList;
    private NavSpaceMenu spaceMenu;

    /**
     * Null while no space is known; updateMenuForSpace then leaves the menu as it is.
     */
    private String curSpaceId = null;
    /**
     * Zero means unset; setupViews replaces it with the plan list menu id.
     */
    private int curMenuId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView because setupViews needs both getView()
        // and the activity.
        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast leaves navListener null; the menu click handler checks for that before
        // calling it.
        try {
            navListener = (OnNavChangeListener) activity;
        } catch (Exception e) {
            navListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_left, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in onResume, so broadcastManager can still be null here;
        // any exception from unregistering is swallowed.
        try {
            broadcastManager.unregisterReceiver(syncReceiver);
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.renretix.fdtodolist.team_data_change_finished");
        filter.addAction("net.renretix.fdtodolist.sync_enter");
        filter.addAction("net.renretix.fdtodolist.sync_exit");
        // broadcastManager is first set here, and the sync button uses it to send the manual sync
        // command.
        // Registered once; it stays while paused so space and sync changes made elsewhere still show.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            broadcastManager.registerReceiver(syncReceiver, filter);
        }
    }

    /**
     * Order matters: the ids are settled first, the space strip is built and given its click
     * listener before setCurSpace marks the current item, and updateMenuForSpace runs last so it
     * sees the final curMenuId.
     */
    private void setupViews() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_SPACE_ID)) {
                curSpaceId = args.getString(KEY_SPACE_ID);
            }
            if (args.containsKey(KEY_MENU_ID)) {
                this.curMenuId = args.getInt(KEY_MENU_ID);
            }
        }

        // get from default
        if (curSpaceId == null) {
            // Any exception from AppPrefs leaves the space id null, so no item is marked and the
            // menu is not updated.
            try {
                curSpaceId = AppPrefs.getInstance().getCurrentTeamId();
            } catch (Exception e) {
                curSpaceId = null;
            }
        }
        if (curMenuId == 0) {
            curMenuId = R.id.space_menu_list_plan;
        }

        spaceList = (NavSpaceList) getView().findViewById(R.id.space_list);
        // drawer holds whatever setDrawer2 stored before this point; if it is set later,
        // setDrawer2 forwards it to the strip itself.
        spaceList.setDrawer(drawer);
        spaceList.initLayout();
        spaceList.setOnSpaceClickListener(this.spaceClickListener);

        spaceMenu = (NavSpaceMenu) getView().findViewById(R.id.space_menu);
        spaceMenu.setOnItemClickListener(this.menuClickListener);
        spaceMenu.setSelectedMenu(this.curMenuId);

        // maybe no space yet.
        spaceList.setCurSpace(curSpaceId);

        // use updateMenu, not set space type directly
        updateMenuForSpace(curSpaceId);

        // add sync function to bottom bar.
        CWLBtSync cwlBtSync = (CWLBtSync) getView().findViewById(R.id.button_sync);
        // All bottom-bar views share actionClickListener, which tells them apart by view id.
        cwlBtSync.setOnClickListener(actionClickListener);
        ImageButton imgBt = (ImageButton) getView().findViewById(R.id.button_help);
        imgBt.setOnClickListener(actionClickListener);

        RelativeLayout adLayout = (RelativeLayout) getView().findViewById(R.id.adlayout);
        adLayout.setOnClickListener(actionClickListener);

        imgBt = (ImageButton) getView().findViewById(R.id.button_stat);
        imgBt.setOnClickListener(actionClickListener);
        imgBt = (ImageButton) getView().findViewById(R.id.button_setting);
        imgBt.setOnClickListener(actionClickListener);

    }

    /**
     * update menu items according to the space type.
     */
    private void updateMenuForSpace(String spaceId) {
        // With no space id nothing changes, so the menu keeps its current selection and type.
        if (spaceId == null) {
            return;
        }

        Map<String, String> spaceInfo;
        // Type 1 is the fallback when the current team or its type field is missing or not
        // numeric; for type 1 the menu hides the overview entry.
        int spaceType = 1;
        try {
            // The type comes from the current team in AppPrefs, not from the spaceId argument, so
            // AppPrefs must already point at that space; the space click handler stores it just
            // before calling.
            spaceInfo = AppPrefs.getInstance().getCurrentTeam();
            spaceType = Integer.parseInt(spaceInfo.get("type"));
        } catch (Exception e) {
            // keep the default type.
        }

        // reset if menu last activated not exist in this space.
        if (spaceType == 1 && this.curMenuId == R.id.space_menu_overview) {
            curMenuId = R.id.space_menu_list_plan;
        }

        spaceMenu.setSelectedMenu(this.curMenuId);
        spaceMenu.setSpaceType(spaceType);
    }

    /**
     * reload spaces
     */
    private void reloadSpaces() {
        // Rebuilding recreates every space item unselected, so the current space id is read again
        // and marked afterward.
        spaceList.refreshSpaces();
        try {
            curSpaceId = AppPrefs.getInstance().getCurrentTeamId();
        } catch (Exception e) {
            curSpaceId = null;
        }
        spaceList.setCurSpace(curSpaceId);
        updateMenuForSpace(curSpaceId);
    }

    /**
     * message receiver for space list
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                // Any exception, such as getView() returning null once the view is gone, is
                // swallowed, because the receiver stays registered until onDestroy.
                String action = intent.getAction();

                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equals("net.renretix.fdtodolist.team_data_change_finished")) {

                    // After team data changes, the strip and the menu are rebuilt from AppPrefs.
                    reloadSpaces();

                } else if (action.equals("net.renretix.fdtodolist.sync_enter")) { // start
                    // sync.

                    CWLBtSync cwlBtSync = (CWLBtSync) getView().findViewById(R.id.button_sync);
                    // sync_enter and sync_exit only turn the button's syncing state on or off.
                    cwlBtSync.startSync();
                } else if (action.equals("net.renretix.fdtodolist.sync_exit")) { // finish
                    // sync

                    CWLBtSync cwlBtSync = (CWLBtSync) getView().findViewById(R.id.button_sync);
                    cwlBtSync.stopSync();
                }

            } catch (Exception e) {}
        }

    };

    /**
     * space click listener.
     */
    private View.OnClickListener spaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each space item's tag holds its space id and the add button's tag is the string add,
            // so a tag ending in add opens AcGroupList instead of selecting a space.
            String spaceId = v.getTag().toString();

            if (spaceId.endsWith("add")) {
                // add new space.
                Intent intent = new Intent();
                intent.setClass(getActivity(), AcGroupList.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            } else {
                // The choice is shown on the strip with animation, saved to AppPrefs, and applied
                // to the menu before the activity is told; updateMenuForSpace may switch curMenuId
                // to the plan list, so the activity receives the adjusted menu id.
                curSpaceId = spaceId;

                spaceList.selectSpaceItem(v, true);
                AppPrefs.getInstance().setCurrentTeam(curSpaceId);
                updateMenuForSpace(curSpaceId);

                navListener.onSpaceChanged(curMenuId, curSpaceId);
            }
        }
    };

    /**
     * menu click listener.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked child view's id is used as the menu id both for highlighting and for the
            // callback.
            spaceMenu.setSelectedMenu(v.getId());
            curMenuId = v.getId();

            if (navListener != null) {
                navListener.onMenuChanged(curMenuId, curSpaceId);
            }
        }
    };

    /**
     * click listener for bottom action buttons.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle b = new Bundle();

            // Help and the ad layout open the same container activity, told apart by contenttype 1
            // or 2.
            switch (v.getId()) {
                case R.id.button_help:
                    b.putInt("contenttype", 1);

                    intent.putExtras(b);
                    intent.setClass(getActivity(), AcNavGlobalContainer.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                    break;
                case R.id.adlayout:
                    b.putInt("contenttype", 2);

                    intent.putExtras(b);
                    intent.setClass(getActivity(), AcNavGlobalContainer.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                    break;
                case R.id.button_stat:
                    intent.setClass(getActivity(), AcStat.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                    break;
                case R.id.button_setting:
                    intent.setClass(getActivity(), AcSettings.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                    break;
                case R.id.button_sync:
                    CWLBtSync cwlBtSync = (CWLBtSync) getView().findViewById(R.id.button_sync);
                    // A tap while already syncing is ignored; otherwise the button enters its
                    // syncing state at once and a manual sync command goes out as a local
                    // broadcast, which needs broadcastManager to have been set in onResume.
                    if (!cwlBtSync.isSyncing()) {
                        cwlBtSync.startSync();
                        broadcastManager.sendBroadcast(new Intent("net.renretix.fdtodolist.sync_command_manual"));
                    }

                    break;

            }
        }
    };

    /**
     * set menu id for running activity.
     */
    public void setMenuId(int menuId) {
        // The id is stored first, though updateMenuForSpace may still swap it for the plan list;
        // failures, for example before the views are set up, are ignored.
        curMenuId = menuId;

        try {
            updateMenuForSpace(curSpaceId);
        } catch (Exception e) {
            // don't care the exception here, need not to modify UI here.
        }
    }

    /**
     * Works before or after setupViews: the drawer is stored for setupViews and also passed on at
     * once if the strip already exists.
     */
    public void setDrawer2(DrawerLayout _drawer) {
        drawer = _drawer;

        // set drawer for space list scrollview
        if (spaceList != null) {
            spaceList.setDrawer(drawer);
        }
    }

}
