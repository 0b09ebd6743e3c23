/*
 * Hosts the login and registration pages as AccountFragment2 instances in one container, chosen by
 * mode: showLogin uses 1, showRegister uses 2, and startup uses the "openmode" extra. The public
 * methods exit, showLogin, showRegister and goToMain switch pages or leave. currentFragment tracks
 * the page on screen so onActivityResult can pass results on to it.
 */
package net.renretix.fdtodolist.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import net.renretix.fdtodolist.Main;

public class AcLogAndReg extends FragmentActivity {	

	private Fragment currentFragment;
	private int openMode;
	
	
	
	/**
	 * Used only for the first page at startup, with its own enter animation; later switches go
	 * through showLogin or showRegister.
	 */
	private void showFragmentByMode(int mode) {
		
		currentFragment = AccountFragment2.newInstance(mode);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(2130837524, 2130837531);
		transaction.replace(2131230874, currentFragment);
		
		transaction.commit();
	}
	
	private void closeActivity() {
		finish();
		overridePendingTransition(2130837544, 2130837537);
	}
	
	public void exit() {
		closeActivity();
	}
	
	public void showLogin() {

		currentFragment = AccountFragment2.newInstance(1);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(2130837536, 2130837531);
		transaction.replace(2131230874, currentFragment);
		
		transaction.commit();
	}
	
	/**
	 * Starts Main and then closes through exit, so leaving for the main screen uses the same
	 * closing transition as the back key.
	 */
	public void goToMain() {
		Intent intent = new Intent();
		intent.setClass(AcLogAndReg.this, Main.class);	
		AcLogAndReg.this.startActivity(intent);
		this.exit();
	}
	
	public void showRegister() {

		currentFragment = AccountFragment2.newInstance(2);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(2130837536, 2130837531);
		transaction.replace(2131230874, currentFragment);
		
		transaction.commit();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(this.currentFragment != null)
			currentFragment.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361831);
		
		// opens the register page unless another mode is given
		openMode = 2;
		Bundle bundle;
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("openmode")) {
				openMode = bundle.getInt("openmode");
			}
		}
		
		showFragmentByMode(openMode);
		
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

	
	
}
