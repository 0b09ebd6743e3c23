package net.renretix.fdtodolist.activity;

import android.view.View;

import net.renretix.fdtodolist.R;

/**
 * TestLogin's own button starts the same Weibo sign-in as the SDK login button.
 */
class LoginClickListener implements View.OnClickListener {

	private TestLogin login;

	LoginClickListener(TestLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		login.findViewById(R.id.loginButton).performClick();
	}
}
