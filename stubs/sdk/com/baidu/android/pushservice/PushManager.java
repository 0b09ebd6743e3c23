// Stand-in for the Baidu push SDK's PushManager (not served by any registry): no push service can be
// reached, so binding and tag changes go nowhere and no push message or tag list ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void delTags(Context context, List<String> tags) {
	}

	public static void listTags(Context context) {
	}
}
