package net.renretix.fdtodolist.service;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.util.PushMessageHandler;

/**
 * Receives the results and messages of the push service that Main starts: a bind lists the push
 * tags, a tag list is brought in step with the user and teams, and each message goes to
 * PushMessageHandler. AppPrefs' login and sync flags mark that setting and deleting tags are done.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			PushManager.listTags(context);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		if (errorCode == 0) {
			AppPrefs.getInstance().setLoggedIn(true);
		}
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		if (errorCode == 0) {
			AppPrefs.getInstance().setSynced(true);
		}
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		if (errorCode == 0) {
			new PushMessageHandler(context).syncPushTags(tags == null ? null : new ArrayList<String>(tags));
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		new PushMessageHandler(context).handleMessage(message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
	}
}
