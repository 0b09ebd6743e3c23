package net.renretix.olddatatrans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.renretix.fdtodolist.Main;

/**
 * Host of the old-data transfer. Main opens it while the v5 database "ezdo" exists. It starts on
 * the transfer page (FragmentTrans), whose login as the v5 user starts ServiceSync_oldData; a
 * failed login leads to the v5 login page (FragmentLogin, or FragmentRegister from there), which
 * comes back to the transfer page, and a finished or ignored transfer returns to Main.
 * OldDataTransferFragment, another version of the transfer page, reports through
 * onTransferFinished and onTransferFailed.
 */
public class OldDataAc extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			showTrans();
		}
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}

	public void showLogin() {
		showFragment(new FragmentLogin());
	}

	public void showRegister() {
		showFragment(new FragmentRegister());
	}

	public void showTrans() {
		showTrans(FragmentTrans.TransType_OldRegistered);
	}

	public void showTrans(String type) {
		showFragment(FragmentTrans.newInstance(type));
	}

	public void onTransferFailed() {
		showLogin();
	}

	public void onTransferFinished() {
		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		startActivity(intent);
		finish();
	}

	public void oldDataTransFinished() {
		onTransferFinished();
	}
}
