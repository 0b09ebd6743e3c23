/*
 * Handles push payloads. processPushMsg parses the JSON text and then does one of two things. It
 * either sends a local sync broadcast, or it turns the payload into a system notification through
 * MyMessage.readNotificationMessage and showMsgNotification. updatePushTags works in the
 * background: it compares the push service's tags with the user's id and local team list, and
 * sends only the tags to add and the tags to remove.
 */
package net.renretix.fdtodolist.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTeam;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcMsgContent;

import org.json.JSONObject;

public class PushMsgHelper {
	public static final String Key_PushTags = "pushtags";
	public static final String Key_MsgConent = "msgcontent";
	
	private Context mContext;
	
	public PushMsgHelper(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Handle a received push message
	 * @param msg
	 */
	public void processPushMsg(String msg)
	{
		// Null or empty text is ignored; malformed JSON or any other exception inside is caught,
		// so a bad payload shows nothing.
		if(!TextUtils.isEmpty(msg))
		{
			try{
				JSONObject jsonMsg = new JSONObject(msg);
				int eventCate = jsonMsg.optInt("event");
				int msgId = jsonMsg.optInt("message_id");
				long loginId = jsonMsg.optLong("login_id");
				Map<String, String> msgShows = new HashMap<String, String>();
				switch (eventCate) {
				case MyMessage.EventCate_Begin_Sync:
					// A sync broadcast is sent only when the payload's login_id differs from the
					// stored USER_DEV_ID; when they match, nothing happens.
					if(loginId != DUserInfo.getInstance().getAsLong(DUserInfo.USER_DEV_ID))
					{
						LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
						Intent intent = new Intent("net.renretix.fdtodolist.sync_command_from_push_msg");
						mLocalBroadcastManager.sendBroadcast(intent);
					}
					break;
				case MyMessage.EventCate_Team_Approved:
					msgShows = MyMessage.readNotificationMessage(jsonMsg,mContext);
					showMsgNotification(msgId, msgShows.get(MyMessage.Key_MsgTitle), msgShows.get(MyMessage.Key_MsgContent));
					break;
				case MyMessage.EventCate_JoinTeam_Apply:
				case MyMessage.EventCate_JoinTeam_Handle:
				case MyMessage.EventCate_User_QuitTeam:
				case MyMessage.EventCate_Admin_RemoveUser:
				case MyMessage.EventCate_Admin_DismissTeam:
					msgShows = MyMessage.readNotificationMessage(jsonMsg,mContext);
					showMsgNotification(msgId, msgShows.get(MyMessage.Key_MsgTitle), msgShows.get(MyMessage.Key_MsgContent));
					break;
				// Every event except the sync code reaches the same two calls, so invite events
				// and unknown codes are shown just like the listed team events.
				default:
					msgShows = MyMessage.readNotificationMessage(jsonMsg,mContext);
					showMsgNotification(msgId, msgShows.get(MyMessage.Key_MsgTitle), msgShows.get(MyMessage.Key_MsgContent));
					break;
				}
			}catch(Exception ex){
			}
			
		}
	}
	
	/**
	 * msgId serves as both the PendingIntent request code and the notification id, so each message
	 * gets its own notification and its own "msgid" extra. A repeated id replaces the earlier
	 * notification, and a payload without message_id uses 0.
	 */
	private void showMsgNotification(int msgId,String msgTitle,String msgContent){
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.icon_logo_notification_small)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		// Title and text are set only when non-empty, so a null value leaves that part blank.
		if (!TextUtils.isEmpty(msgTitle)) 
		{
			mBuilder.setTicker(msgTitle)
			.setContentTitle(msgTitle);
		}
		if (!TextUtils.isEmpty(msgContent)) 
		{
			mBuilder.setContentText(msgContent);
		}
		
		
		Intent intent = new Intent(mContext, AcMsgContent.class);
		Bundle b = new Bundle();
        b.putInt("msgid", msgId);
		intent.putExtras(b);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, msgId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		NotificationManager mNotificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(msgId, mBuilder.build());
	}
	
	/**
	 * tagSetted holds the tags currently set. The wanted tags are "u" plus the user id, and "t"
	 * plus the id of each team whose status is not -1. Example: current [u5, t1, t9] with teams 1
	 * and 2 gives wanted [u5, t1, t2]; u5 and t1 are dropped as already set, t9 is deleted and
	 * only t2 is sent.
	 */
	public void updatePushTags(ArrayList<String> tagSetted)
	{
		AsyncTask<ArrayList<String>, Integer, Object> processTagAsyn = new AsyncTask<ArrayList<String>, Integer, Object>(){
			@Override
			protected Object doInBackground(ArrayList<String>... params) {
				if(DUserInfo.getInstance().isLogin())
				{
					try
					{
						ArrayList<String> ts = params[0];
						ArrayList<String> tagShouldSet = new ArrayList<String>();
						tagShouldSet.add("u"+DUserInfo.getInstance().getUserIdAsStr());
						//TeamIds
						MTeam mTeam = new MTeam();
						ArrayList<Map<String, String>> teams = mTeam.rawSelect("select id , status from team where status!=?", 
									new String[]{"-1"});
						if(teams!=null)
						{
							for(int i=0;i<teams.size();i++)
							{
								tagShouldSet.add("t"+teams.get(i).get("id"));
							}
						}
						ArrayList<String> tagShouldDel = new ArrayList<String>();
						// A null current list deletes nothing and sends every wanted tag.
						if(ts!=null)
						{
							for(int i=0;i<ts.size();i++)
							{
								if(!tagShouldSet.contains(ts.get(i)))
								{
									tagShouldDel.add(ts.get(i));
								}
								else
								{
									tagShouldSet.remove(ts.get(i));
								}
							}
						}
						
						if(tagShouldSet.size()>0)
						{
							PushManager.setTags(mContext, tagShouldSet);
						}
						else
						{
							// With nothing to add, the set step is marked done here; when tags are
							// sent, this method leaves that flag alone. The delete flag below
							// follows the same rule.
							DUserInfo.getInstance().setPushTagSetStatus(true);
						}
						
						if(tagShouldDel.size()>0)
						{
							PushManager.delTags(mContext, tagShouldDel);
						}
						else
						{
							DUserInfo.getInstance().setPushTagDelStatus(true);
						}
						
					}catch(Exception e)
					{
					}
					
				}
				
				return null;
			}
		};
		processTagAsyn.execute(tagSetted);
	}
}
