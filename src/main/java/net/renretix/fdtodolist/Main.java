/*
 * Hosts the main screen: a drawer layout holding a navigation fragment and a content fragment,
 * whose type follows the selected menu item and team space. If CoreService is already running,
 * onCreate routes at once; otherwise it shows a splash logo and waits for a local broadcast that
 * initial data is prepared. checkStartupRoute then sends the user to old-data migration, guidance,
 * access-code protection, the task screens or the account activity. Navigation callbacks only
 * record the chosen page and space, and the fragment swap happens in switchFragment once the
 * drawer has closed.
 */
package net.renretix.fdtodolist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.account.AcLogAndReg;
import net.renretix.fdtodolist.account.GuidanceFragment;
import net.renretix.fdtodolist.account.OpenProtectFragment;
import net.renretix.fdtodolist.fdlist.FgTaskFD;
import net.renretix.fdtodolist.members.MembersListFragment;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.notes.NotesListFragment;
import net.renretix.fdtodolist.positions.PositionsListFragment;
import net.renretix.fdtodolist.projects.ProjectsListFragment;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.k.TagListFragment;
import net.renretix.fdtodolist.timeline.FgTaskTimeline;
import net.renretix.fdtodolist.util.DeviceInfo;
import net.renretix.fdtodolist.util.UpdateChecker;
import net.renretix.olddatatrans.OldDataAc;

/**
 * Implements FgNav's listener to learn menu and space changes, and SpaceFragment's listener to
 * open the drawer.
 */
public class Main extends FragmentActivity implements FgNav.OnNavChangeListener, SpaceFragment.OnSpaceClickListener {
    private LocalBroadcastManager localBroadcastManager;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;

    private FgNav navFragment;
    private SpaceFragment currentFragment;
    /**
     * Menu item id of the page to show; switchFragment compares it with the current fragment's
     * getPosition to decide whether to swap.
     */
    private int pageId = 0;
    /**
     * Team id handed to each content fragment under the "spaceid" argument.
     */
    private String spaceId = null;


    private Handler handler = new Handler();
    private Runnable serviceDelayRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Removes any still-queued post of this runnable so the startup work below is not
                // repeated.
                handler.removeCallbacks(serviceDelayRunnable);

                UpdateChecker updateChecker = new UpdateChecker(Main.this);
                updateChecker.setCallback(exitCallback);
                // The update check runs after a further 1600 ms; if the checker reports the update
                // skipped, exitCallback finishes this activity.
                updateChecker.checkUpdateDelayed(1, 1600L);

                Intent intent = new Intent(Main.this, CoreService.class);
                // The intent carries the app_start_from_main action only when the service is
                // already running; otherwise it is sent without an action.
                if (CoreService.isRunning()) {
                    intent.setAction("net.renretix.fdtodolist.app_start_from_main");
                }
                Main.this.startService(intent);
            } catch (Exception e) {
            }

            // Each startup step has its own try block, so a failure in one does not stop the next.
            try {
                SDKInitializer.initialize(getApplicationContext());
            } catch (Exception e) {
                String s = "in serviceDelayRunnable baiduMap error:" + e.toString();
            }

            try {
                // The push key is read through DeviceInfo.readMetaDataString under the name
                // bd_push_api_key.
                PushManager.startWork(getApplicationContext(),
                        0,
                        DeviceInfo.readMetaDataString(Main.this, "bd_push_api_key"));
            } catch (Exception e) {
                String s = "in serviceDelayRunnable baiduPush error:" + e.toString();
            }
        }
    };

    /**
     * Builds or recovers the content and nav fragments, then unlocks the drawer that onCreate left
     * locked closed. With no saved state it picks the task list when the main-interface pref is 0
     * (also used if reading the pref throws) and the timeline otherwise. With saved state the
     * framework has already restored both fragments, so they are only looked up.
     */
    private void initFragments(Bundle savedInstanceState) {

        spaceId = AppPrefs.getInstance().getCurrentTeamId();

        if (savedInstanceState == null) {

            int mainInterface = 0;
            try {
                mainInterface = AppPrefs.getInstance().getMainInterfacePref();
            } catch (Exception ignored) {
            }

            Bundle spaceArgs = new Bundle();
            spaceArgs.putString("spaceid", spaceId);

            if (mainInterface == 0) {
                this.pageId = R.id.linerTasksList;
                currentFragment = FgTaskFD.newInstance(spaceArgs);
            } else {
                this.pageId = R.id.linerTasksTimeLine;
                currentFragment = FgTaskTimeline.newInstance(spaceArgs);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.sys_v_fadein_2, R.anim.sys_v_fadeout_2);
            transaction.replace(R.id.content_fragment_container, currentFragment);
            transaction.commit();

            Bundle navArgs = new Bundle();
            navArgs.putInt(FgNav.KEY_MENU_ID, pageId);
            navArgs.putString(FgNav.KEY_SPACE_ID, spaceId);

            navFragment = FgNav.newInstance(navArgs);
            // FgNav needs the drawer reference, both when it is new and when it is restored.
            navFragment.setDrawer2(drawerLayout);
            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.replace(R.id.nav_fragment_container, navFragment);
            transaction2.commit();

        } else {
            currentFragment = (SpaceFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);

            navFragment = (FgNav) getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
            navFragment.setDrawer2(drawerLayout);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void hideLogo() {
        ((ImageView) findViewById(R.id.splashLogo)).setVisibility(View.GONE);
    }

    private void showLogo() {
        ((ImageView) findViewById(R.id.splashLogo)).setVisibility(View.VISIBLE);
    }

    /**
     * Shows GuidanceFragment and locks the drawer closed, so navigation cannot be reached during
     * first-run guidance.
     */
    private void showRegisterFragment() {
        currentFragment = GuidanceFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.sys_v_fadein, R.anim.sys_v_fadeto);
        transaction.replace(R.id.content_fragment_container, currentFragment);
        transaction.commit();

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Shows OpenProtectFragment with the drawer locked, so navigation cannot be reached behind the
     * access-code screen.
     */
    private void showLoginFragment() {
        currentFragment = OpenProtectFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.sys_v_fadein, R.anim.sys_v_fadeto);
        transaction.replace(R.id.content_fragment_container, currentFragment);
        transaction.commit();

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Recreates only the two task pages, with a slide animation. The back key uses it to return to
     * the default page, which is always one of those two.
     */
    private void refreshFragment() {
        Bundle spaceArgs = new Bundle();
        spaceArgs.putString("spaceid", spaceId);
        switch (pageId) {
            case R.id.linerTasksList:
                currentFragment = FgTaskFD.newInstance(spaceArgs);
                break;

            case R.id.linerTasksTimeLine:
                currentFragment = FgTaskTimeline.newInstance(spaceArgs);
                break;
        }
        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.sys_v_enter_from_right, R.anim.sys_v_exit_to_left);
            transaction.replace(R.id.content_fragment_container, currentFragment);
            transaction.commit();
        }
    }

    /**
     * Runs when the drawer closes. It skips the swap when the visible fragment already shows the
     * same page in the same space, for example linerNotes with an unchanged spaceId after the
     * drawer is opened and shut again. A position of 0, a null space on either side, or an
     * exception while reading the old fragment's values always forces a new fragment.
     */
    private void switchFragment() {
        int oldId = 0;
        String oldSpaceId = null;
        if (currentFragment != null) {
            try {
                oldId = currentFragment.getPosition();
                oldSpaceId = currentFragment.getSpaceId();
            } catch (Exception ignored) {
            }
        }

        if (oldId != 0 && oldId == this.pageId && oldSpaceId != null && this.spaceId != null && this.spaceId.equals(oldSpaceId)) {
            return;
        }

        Bundle spaceArgs = new Bundle();
        spaceArgs.putString("spaceid", spaceId);
        switch (pageId) {
            case R.id.linerTasksList:
                currentFragment = FgTaskFD.newInstance(spaceArgs);
                break;

            case R.id.linerTasksTimeLine:
                currentFragment = FgTaskTimeline.newInstance(spaceArgs);
                break;

            case R.id.linerProjects:
                currentFragment = ProjectsListFragment.newInstance(spaceArgs);
                break;

            case R.id.linerPositions:
                currentFragment = PositionsListFragment.newInstance(spaceArgs);
                break;

            case R.id.linerMembers:
                currentFragment = MembersListFragment.newInstance(spaceArgs);
                break;

            case R.id.linerNotes:
                currentFragment = NotesListFragment.newInstance(spaceArgs);
                break;

            case R.id.linerTags:
                currentFragment = TagListFragment.newInstance(spaceArgs);
                break;
        }

        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.sys_v_fadein_2, R.anim.sys_v_fadeout_3);
            transaction.replace(R.id.content_fragment_container, currentFragment);
            transaction.commit();
        }
    }

    // 打开侧面板
    @Override
    public void onSpaceClick() {
        // Opens the drawer that holds the nav fragment container.
        drawerLayout.openDrawer(contentFrame);
    }

    // FgNav
    @Override
    public void onSpaceChanged(int linerId, String newTeamId) {
        // Only records the choice; the fragment swap waits until the drawer closes.
        this.pageId = linerId;
        this.spaceId = newTeamId;
    }

    // FgNav
    @Override
    public void onMenuChanged(int linerId, String newTeamId) {
        this.pageId = linerId;
        this.spaceId = newTeamId;
        // Closing the drawer triggers onDrawerClosed, which calls switchFragment with the values
        // just stored.
        drawerLayout.closeDrawer(contentFrame);
    }

    /**
     * Opens AcLogAndReg with openmode 1 and finishes this activity so it does not stay on the back
     * stack. openAccountPage, openModePage3 and openModePage2 do the same with the given mode, 3
     * and 2.
     */
    public void openLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, AcLogAndReg.class);
        Bundle bundle = new Bundle();
        bundle.putInt("openmode", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void openAccountPage(int opmMode) {
        Intent intent = new Intent();
        intent.setClass(this, AcLogAndReg.class);
        Bundle bundle = new Bundle();
        bundle.putInt("openmode", opmMode);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void openModePage3() {
        Intent intent = new Intent();
        intent.setClass(this, AcLogAndReg.class);
        Bundle bundle = new Bundle();
        bundle.putInt("openmode", 3);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void openModePage2() {
        Intent intent = new Intent();
        intent.setClass(this, AcLogAndReg.class);
        Bundle bundle = new Bundle();
        bundle.putInt("openmode", 2);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Passing null forces fresh fragments even after a restore, and the current team id and
     * main-interface pref are read again.
     */
    public void resetFragments() {
        initFragments(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the current content fragment.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duobei);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.contentFrame = (FrameLayout) findViewById(R.id.nav_fragment_container);

        drawerLayout.setDrawerListener(drawerListener);
        // The drawer stays locked closed until initFragments unlocks it; the guidance and
        // protection screens keep it locked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        localBroadcastManager = LocalBroadcastManager.getInstance(Main.this);

        // With the service already running, routing happens now. Otherwise the splash logo stays
        // up until initReceiver hears init_data_prepared.
        if (CoreService.isRunning()) {
            checkStartupRoute(savedInstanceState);
        } else {
            showLogo();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("net.renretix.fdtodolist.init_data_prepared");
            localBroadcastManager.registerReceiver(initReceiver, intentFilter);
        }

        // 延迟一些时间后执行的
        handler.postDelayed(serviceDelayRunnable, 1000L);

        // Turns off the analytics SDK's automatic activity duration tracking; onPause and onResume
        // still report to it.
        MobclickAgent.openActivityDurationTrack(false);
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerClosed(View drawerView) {
            // Every close, including one the user drags shut, attempts a switch; switchFragment
            // returns early when nothing changed.
            switchFragment();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    private UpdateChecker.UpdateCallback exitCallback = new UpdateChecker.UpdateCallback() {
        @Override
        public void onUpdateSkipped() {
            // Finishes the main screen when the update checker reports the update skipped.
            Main.this.finish();
        }
    };

    private BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver unregisters and nulls itself first, so routing runs once and onDestroy
            // finds nothing left to unregister.
            if (action.equals("net.renretix.fdtodolist.init_data_prepared")) {

                if (initReceiver != null) {
                    localBroadcastManager.unregisterReceiver(initReceiver);
                    initReceiver = null;
                }

                checkStartupRoute(null);
                hideLogo();
            }
        }
    };

    /**
     * Picks the first screen in priority order: old-data migration, first-run guidance, then (when
     * loginStatus is 0) either the access-code screen or the main fragments. After that comes the
     * login page when an account id is stored, and openmode 2 otherwise.
     */
    public void checkStartupRoute(Bundle savedInstanceState) {
        if (!AppPrefs.getInstance().hasCompleteData()) {
            // Settings and teams are loaded first so the flags read below come from stored values.
            AppPrefs.getInstance().loadSettings(false);
            AppPrefs.getInstance().loadTeams(false);
        }

        // Defaults to true, so a device with no stored flag scans for the old database; if the
        // database is absent, the flag is stored as 0.
        boolean bHaveV5Data = AppPrefs.getInstance().getBooleanOr(AppPrefs.keyHaveV5Data, true);
        boolean bFirstOpen = AppPrefs.getInstance().getBoolean(AppPrefs.keyFirstOpen);
        int loginStatus = AppPrefs.getInstance().getLoginStatus();

        if (bHaveV5Data) {
            boolean haveV5DB = false;

            String[] dbList = databaseList();
            for (int i = 0; i < dbList.length; i++) {
                String db = dbList[i];
                // Any database named ezdo counts; scanning on after a match does not change the
                // result.
                if (db.equals("ezdo")) {
                    haveV5DB = true;
                }
            }

            if (haveV5DB) {
                Intent intent = new Intent();
                intent.setClass(Main.this, OldDataAc.class);
                startActivity(intent);
                // Finishes and returns so that no other screen is set up while OldDataAc runs.
                finish();
                return;
            } else {
                AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyHaveV5Data, 0);
            }
        }

        if (bFirstOpen) {
            showRegisterFragment();

        } else if (loginStatus == 0) {

            boolean pstgLock = false;
            String pstgCode = AppPrefs.getInstance().getString(AppPrefs.keyAccessPassword);
            // Protection applies only to a stored access password of exactly 4 characters; an
            // empty or 3-character value goes straight to the main fragments.
            if (!TextUtils.isEmpty(pstgCode) && pstgCode.length() == 4) pstgLock = true;

            if (pstgLock) {
                showLoginFragment();
            } else {
                // savedInstanceState is null when routing comes from the receiver or onNewIntent,
                // which forces fresh fragments.
                initFragments(savedInstanceState);
            }

        } else if (!TextUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyId))) {
            // 注册过
            openLoginPage();

        } else {
            openModePage2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a still-pending startup runnable, and the receiver if the data broadcast never
        // arrived. The unregister call is wrapped so a failure there does not disturb teardown.
        handler.removeCallbacks(serviceDelayRunnable);
        if (initReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(initReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Time of the back press that last showed the quit toast, used for the 1000 ms double-press
     * exit.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The default page is worked out again on each key press from the main-interface pref,
        // falling back to the task list if reading it throws.
        int mainInterface = 0;
        try {
            mainInterface = AppPrefs.getInstance().getMainInterfacePref();
        } catch (Exception ignored) {
        }

        int defaultPageId;
        if (mainInterface == 0) defaultPageId = R.id.linerTasksList;
        else defaultPageId = R.id.linerTasksTimeLine;

        // Only a first, non-repeated back press is handled here, and only while the content
        // fragment reports a positive position; everything else goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentFragment != null && currentFragment.getPosition() > 0) {

                // A fragment at an inner level is first sent back to its top level.
                if (currentFragment.getLevel() > 0) {
                    currentFragment.setPosition(0);
                    return true;

                } else if (currentFragment.getPosition() != defaultPageId) {
                    // From any page other than the default, back returns to the default page and
                    // marks it in the nav.
                    pageId = defaultPageId;
                    navFragment.setMenuId(pageId);
                    refreshFragment();
                    return true;
                } else {
                    long tm = System.currentTimeMillis();
                    // A second press within 1000 ms exits. After a toast at t=5000, a press at
                    // t=5600 gives 600 < 1000, so the superclass handles back; a press at t=6200
                    // shows the toast again and restarts the window.
                    if (tm - lastBackPressTime < 1000)
                        return super.onKeyDown(keyCode, event);
                    lastBackPressTime = tm;
                    Toast.makeText(Main.this, R.string.sys_click_back_again_to_quit, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; routing then runs again, and any
        // exception from it is swallowed.
        setIntent(intent);
        try {
            checkStartupRoute(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session here; onResume resumes it, so the two calls stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
