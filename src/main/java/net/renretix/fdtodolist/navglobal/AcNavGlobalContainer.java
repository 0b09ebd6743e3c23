/*
 * Hosts one navigation screen picked by the "contenttype" intent extra, putting a task search or
 * message list fragment into the layout's content container. onCreate reads the extra, and a
 * missing or negative value closes the activity at once instead of showing anything. Left-edge
 * swipe-back is turned on, and pause and resume are reported to the analytics agent.
 */
package net.renretix.fdtodolist.navglobal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;

public class AcNavGlobalContainer extends SwipeBackActivity {

    private Fragment currentFragment;

    /**
     * Screen selector read from the intent; it stays -1 unless an extra supplies a value, and -1
     * makes onCreate exit.
     */
    private int contentType;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localcloud);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        this.contentType = -1;

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.containsKey("contenttype")) {
                contentType = bd.getInt("contenttype");
            }
        }

        // An intent without a "contenttype" extra keeps -1 and takes the exit branch.
        if (contentType < 0) {
            exitWithAnimation();
        } else {
            showFragment(contentType);
        }
    }

    /**
     * finish() already sets a slide animation pair; the call after it replaces that pair with the
     * fade and vertical pair, so this path exits with a different animation than a plain finish().
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.vertical_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);

    }

    private void showFragment(int contentType) {
        BaseNavFragment fragment = null;

        // 2: task search, 1: message list
        switch (contentType) {
            case 2:
                fragment = TaskSearchFragment.newInstance();
                currentFragment = fragment;
                break;

            case 1:
                fragment = MessageListFragment.newInstance();
                currentFragment = fragment;
                break;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so only one screen is shown at a
        // time.
        fragmentTransaction.replace(R.id.layoutContent, currentFragment);
        fragmentTransaction.commit();
    }

    public void close() {
        exitWithAnimation();
    }
}
