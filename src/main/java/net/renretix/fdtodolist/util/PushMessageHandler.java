/*
 * Turns JSON push payloads into either a local sync broadcast or a status-bar notification, and
 * keeps the push service's tag subscriptions in line with the local user and teams. handleMessage
 * parses the event code and routes it. For notifications, NotificationMessageBuilder supplies the
 * text and showMessageNotification displays it; tapping opens AcMsgContent with the message id.
 * syncPushTags runs on an AsyncTask, works out which tags to add and which to remove compared with
 * the list it is given, and records the outcome through AppPrefs flags. The only shared state is
 * the Context given to the constructor.
 */
package net.renretix.fdtodolist.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.data.request.Team;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcMsgContent;

import org.json.JSONObject;

public class PushMessageHandler {
	private Context context;
	
	public PushMessageHandler(Context context){
		this.context = context;
	}

	/**
	 * messageId is both the notification id and the PendingIntent request code. A repeat of the
	 * same id replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its extras;
	 * different ids get separate notifications and intents.
	 */
	private void showMessageNotification(int messageId, String msgtitle, String msgcontent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		// -1 is Notification.DEFAULT_ALL, which turns on default sound, vibration and lights.
		builder.setDefaults(-1);
		builder.setAutoCancel(true);
		if (!TextUtils.isEmpty(msgtitle)) {
			builder.setTicker(msgtitle);
			builder.setContentTitle(msgtitle);
		}
		if (!TextUtils.isEmpty(msgcontent)) {
			builder.setContentText(msgcontent);
		}
		Intent intent = new Intent(context, AcMsgContent.class);
		Bundle bundle = new Bundle();
		bundle.putInt("msgid", messageId);
		intent.putExtras(bundle);

		PendingIntent pintent = PendingIntent.getActivity(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pintent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(messageId, builder.build());
		
	}
	
	/**
	 * handle the message contents
	 * @param message, json representation of message received from push service
	 */
	public void handleMessage(String message) {
		// Null or empty input is ignored; malformed JSON or any later failure is logged.
		if(!TextUtils.isEmpty(message)) {
			try {
				JSONObject js = new JSONObject(message);
				// optInt and optLong yield 0 for missing keys, so a payload without "event" falls
				// to the default branch.
				int event = js.optInt("event");
				int messageId = js.optInt("message_id");
				long loginId = js.optLong("login_id");
				Map<String, String> map = new HashMap<String, String>();
				switch(event){
				// data changed from another login: ask for a sync
				case 100:
					// A change made by the same login as the one stored here produces no
					// broadcast; only a different login_id triggers the sync request.
					if(loginId != AppPrefs.getInstance().getLong(AppPrefs.keyLoginId)) {
						String intentAction = "net.renretix.fdtodolist.sync_command_from_push_msg";
						Intent intent = new Intent();
						intent.setAction(intentAction);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
					break;
				case 10:
					map = NotificationMessageBuilder.buildMessage(js, context);
					showMessageNotification(messageId, map.get("msgtitle"), map.get("msgcontent"));
					break;
				// These listed cases and case 10 behave exactly like default, so every event other
				// than 100 shows a notification.
				case 11:
				case 12:
				case 15:
				case 16:
				case 17:
				default:
					map = NotificationMessageBuilder.buildMessage(js, context);
					showMessageNotification(messageId, map.get("msgtitle"), map.get("msgcontent"));
					break;
				}	
			} catch(Exception ex){
				Log.e("PushMessageHandler", "failed to handle push message", ex);
			}
		}
	}
	
	/**
	 * sync the tags in local and server.
	 */
	public void syncPushTags(ArrayList<String> tags) {
		// Runs on a background thread; the caller passes the previously registered tags, which
		// arrive as params[0].
		new AsyncTask<ArrayList<String>, Integer, Object>() {
			
			@Override
			protected Object doInBackground(ArrayList<String>... params) {
				// Returns without touching tags when needsLogin() is false.
				if (!AppPrefs.getInstance().needsLogin()) {
					//skip if not logged-in
					return null;
				}
				
				try {
					ArrayList<String> tagsOld=params[0];
					ArrayList<String> tagsNew=new ArrayList<String>();
					// The desired tags are "u" plus the local user id, and "t" plus the id of each
					// team whose status is not -1.
					tagsNew.add("u"+AppPrefs.getInstance().getLocalUserId());
					Team team = new Team();
					ArrayList<Map<String, String>> list = team.queryRaw("select id , status from team where status!=?", new String[] {"-1" });
					if(list != null) {
						for(int i = 0; i < list.size(); i++) {
							tagsNew.add("t"+list.get(i).get("id"));
						}
					}
					
					//del filter
					ArrayList<String> tagsDel =new ArrayList<String>();
					
					// Example: old [u5, t1, t9] and new [u5, t1, t2] give tagsDel [t9] and leave
					// tagsNew as [t2], so only the difference is sent. A null old list sends every
					// new tag.
					if(tagsOld!=null){
						for (int i=0;i<tagsOld.size();i++) {
							if (!tagsNew.contains(tagsOld.get(i))) {
								//old not exist in new
								tagsDel.add(tagsOld.get(i));
							} else {
								//old exist in new, no need to set again
								tagsNew.remove(tagsOld.get(i));
							}
						}
					}
					//set filter
					if(tagsNew.size()>0){
						PushManager.setTags(context, tagsNew);
					} else {
						// With nothing to add, the logged-in flag is set instead of calling
						// setTags.
						AppPrefs.getInstance().setLoggedIn(true);
					}
					//del filter
					if (tagsDel.size() > 0) {
						PushManager.delTags(context, tagsDel);
					} else {
						// With nothing to remove, the synced flag is set instead of calling
						// delTags; any exception above skips both flags silently.
						AppPrefs.getInstance().setSynced(true);
					}
				} catch (Exception e) {
				}
				return null;
			}
		}.execute(tags);
	}
}
