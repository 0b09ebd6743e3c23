package net.renretix.fdtodolist.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;

/**
 * Authorization callback of TestShare's Weibo share: a returned token is stored for later shares.
 */
class WeiboShareRequestListener implements WeiboAuthListener {

	private TestShare share;

	WeiboShareRequestListener(TestShare share) {
		this.share = share;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		WeiboTokenStore.writeAccessToken(share.getApplicationContext(), token);
	}

	@Override
	public void onWeiboException(WeiboException e) {

	}

	@Override
	public void onCancel() {

	}
}
