// Stand-in for the Weibo SDK's IWeiboShareAPI (not served by any registry): shares through Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
	void registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener listener);
}
