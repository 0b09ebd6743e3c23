// Stand-in for the Weibo SDK's AuthInfo (not served by any registry): the app's key, redirect URL and
// scope for a sign-in. No Weibo service is reached, so nothing reads them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
