// Stand-in for the Tencent QQ SDK's Tencent (not served by any registry): no QQ client or service can be
// reached, so sign-in and Qzone shares answer their listener with an error and no session is ever open.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		reportUnreachable(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportUnreachable(listener);
	}

	public String getOpenId() {
		return null;
	}

	public String getAccessToken() {
		return null;
	}

	public long getExpiresIn() {
		return 0;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	private static void reportUnreachable(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError("QQ service not reachable"));
			}
		});
	}
}
