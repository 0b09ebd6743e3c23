/*
 * Parses the bundle the Weibo SDK returns on authorization and writes the token to WeiboTokenStore
 * when it is usable; failures and cancellation are ignored, so nothing is stored and nothing is
 * shown.
 */
package net.renretix.fdtodolist.activity;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;

/**
 * Weibo sign-in callback of TestLogin (and, as WeiboShareRequestListener, of TestShare's share
 * authorization): the returned token is stored.
 */
class LoginAuthListener implements WeiboAuthListener {

	private Context context;

	LoginAuthListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		// A token that fails to parse or whose session is not valid is dropped without a message.
		if (token != null && token.isSessionValid()) {
			WeiboTokenStore.writeAccessToken(context.getApplicationContext(), token);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {

	}

	@Override
	public void onCancel() {

	}
}
