package net.renretix.fdtodolist.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;

/**
 * Weibo sign-in callback of TestLogin: the returned token is stored.
 */
class LoginAuthListener implements WeiboAuthListener {

	private TestLogin login;

	LoginAuthListener(TestLogin login) {
		this.login = login;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		WeiboTokenStore.writeAccessToken(login.getApplicationContext(), token);
	}

	@Override
	public void onWeiboException(WeiboException e) {

	}

	@Override
	public void onCancel() {

	}
}
