// Stand-in for the Weibo SDK's LoginButton (not served by any registry): a button that starts a Weibo
// sign-in when pressed. No Weibo service can be reached, so the sign-in answers with an error.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class LoginButton extends Button {

	private WeiboAuthListener authListener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (authListener != null) {
					authListener.onWeiboException(new WeiboException("Weibo sign-in service not reachable"));
				}
			}
		});
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener listener) {
		authListener = listener;
	}

	/** The button keeps the look its layout gives it. */
	public void setStyle(int style) {
	}

	/** No sign-in screen is ever started, so no result belongs to this button. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
