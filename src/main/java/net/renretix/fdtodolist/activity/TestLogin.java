/*
 * Shows a Weibo login screen. onCreate builds the auth info (app key, redirect URL and requested
 * permission scope) and attaches it, together with an auth listener, to the SDK login button; it
 * also wires a second button to a click listener. onActivityResult passes every activity result on
 * to that login button.
 */
package net.renretix.fdtodolist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.widget.LoginButton;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;

public class TestLogin extends SwipeBackActivity
{

	private LoginButton loginButton;
	private AuthInfo authInfo;
	private Context context;
	/**
	 * Both listeners are created at field initialization and receive this activity before onCreate
	 * has run.
	 */
	private LoginAuthListener weiboAuthListener = new LoginAuthListener(this);
	private View.OnClickListener clickListener = new LoginClickListener(this);
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2)
	{
		super.onActivityResult(arg0, arg1, arg2);
		// loginButton is only set in onCreate, so this relies on onCreate having run first.
		loginButton.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_login);
		
		context = this;
		
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		Button btnDIY = (Button)findViewById(R.id.btnDIY);
		btnDIY.setOnClickListener(clickListener);
		
		loginButton = (LoginButton)findViewById(R.id.loginButton);
		loginButton.setWeiboAuthInfo(authInfo, weiboAuthListener);
		loginButton.setStyle(3);
	}

}
