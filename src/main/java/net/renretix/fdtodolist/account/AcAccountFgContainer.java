/*
 * Hosts one account edit page, chosen by the "fgtypetag" extra, which is the id of the row clicked
 * in AcAccountDetail. showFragment maps that id to a fragment; two of the rows depend on whether
 * an email is stored in preferences. The back key and the fragments' onBack, received through
 * AccountFragment.Listener, both close with the same transition.
 */
package net.renretix.fdtodolist.account;

import net.renretix.fdtodolist.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import app.core.session.AppPrefs;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.common.StringUtils;

public class AcAccountFgContainer extends SwipeBackActivity implements AccountFragment.Listener {
	
	private int fragmentType;
	private Fragment currentFragment;
	
	private void closeActivity() {
		finish();
		overridePendingTransition(2130837544, 2130837537);
	}
	
	/**
	 * One row opens EmailEditFragment when no email is stored and PasswordEditFragment otherwise.
	 * Another row opens EmailEditFragment only when an email is stored; otherwise it closes the
	 * activity and returns without a transaction.
	 */
	private void showFragment(int fgType) {
		switch (fgType) {
		case 2131231179:
			currentFragment = NickEditFragment.newInstance();
			break;
		case 2131231173:
			currentFragment = IntroEditFragment.newInstance();
			break;
		case R.id.more_account:
			currentFragment = FindPasswordFragment.newInstance();
			break;
		case 2131231166:
			if (StringUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyEmail))) {
				currentFragment = EmailEditFragment.newInstance();
			}
			else
				currentFragment = PasswordEditFragment.newInstance();
			break;
		case 2131231169:
			if (!StringUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyEmail))) {
				currentFragment = EmailEditFragment.newInstance();
			}
			else {
				closeActivity();
				return;
			}
			break;
			
		default:
			break;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(2131230874, currentFragment);
		transaction.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361831);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
		Bundle bundle;
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("fgtypetag")) {
				fragmentType = bundle.getInt("fgtypetag");
			}
		}
		
		showFragment(fragmentType);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(event.getRepeatCount() == 0){
					closeActivity();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBack() {
		closeActivity();
	}
	
	
}
