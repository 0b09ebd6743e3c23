/*
 * Turns a team or system message, given as a JSONObject, into display text taken from Android
 * string resources. Each reader switches on the message's "event" code, pulls the team name,
 * nickname or operate flag from the JSON and fills the matching resource templates. The results
 * come back in a new map under Key_MsgTitle and Key_MsgContent, which is how PushMsgHelper reads
 * them. readMessage expects the details nested in a "content" object, while
 * readNotificationMessage reads them from the top level of a push payload. Neither reader keeps
 * any state.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class MyMessage {

	/**
	 * Values of a message's top-level "type" field.
	 */
	public static final int EventType_Team = 1;
	public static final int EventType_System = 2;
	public static final int EventType_Activity = 3;
	public static final int EventType_Feedback = 4;
	
	/**
	 * Values of the "event" field; each has its own case in both readers, which picks the resource
	 * strings and the JSON fields used.
	 */
	public static final int EventCate_Team_Approved = 10;
	public static final int EventCate_JoinTeam_Apply = 11;
	public static final int EventCate_JoinTeam_Handle = 12;
	public static final int EventCate_InviteUsers = 13;
	public static final int EventCate_InviteHandle = 14;
	public static final int EventCate_User_QuitTeam = 15;
	public static final int EventCate_Admin_RemoveUser = 16;
	public static final int EventCate_Admin_DismissTeam = 17;
	
	/**
	 * PushMsgHelper treats this event as a sync command instead of text to show; neither reader
	 * has a case for it, so if passed in it would take the default branch.
	 */
	public static final int EventCate_Begin_Sync = 100;
	
	/**
	 * Values of the approval "type" inside a team-approval event, choosing the create, renew or
	 * upgrade wording.
	 */
	public static final int TeamApproveType_Creat = 1;
	public static final int TeamApproveType_Renew = 2;
	public static final int TeamApproveType_Upgrade = 3;
	
	/**
	 * Map keys for title and body in both readers' results; PushMsgHelper.Key_MsgConent holds the
	 * same string as Key_MsgContent.
	 */
	public static final String Key_MsgTitle = "msgtitle";
	public static final String Key_MsgContent = "msgcontent";
	
	
	/**
	 * Expects the event details in a nested "content" object: every branch calls
	 * optJSONObject("content") and uses the result directly, so a message without that object
	 * throws NullPointerException to the caller. The join-apply, join-handle, invite,
	 * invite-handle and quit branches store only a title, so get(Key_MsgContent) returns null for
	 * them.
	 */
	public static Map<String, String> readMessage(JSONObject mesgItem,Context con)
	{
		Map<String, String> data = new HashMap<String, String>();
		int eventType = mesgItem.optInt("type");
		int eventCate = mesgItem.optInt("event");
		String teamId = null;
		String teamName = null;
		String userName = mesgItem.optString("from_user_nickname");//发送者昵称
		String msgTitle = null;
		// Starts as an empty string, so an approval with an unrecognised sub-type stores "" as the
		// body while its title stays null.
		String msgContent = "";
		
		switch (eventCate) {
		case EventCate_Team_Approved:
		{
			teamName = mesgItem.optJSONObject("content").optString("name");
			teamId = mesgItem.optJSONObject("content").optString("id");
			int operateType = mesgItem.optJSONObject("content").optInt("type");
			// The create and upgrade templates take the team name twice plus the team id, while
			// the renew template takes only the name.
			if (operateType == TeamApproveType_Creat)
			{
				msgTitle = con.getString(R.string.noti_title_team_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_approved,teamName,teamName,teamId);
			}
			else if (operateType == TeamApproveType_Renew)
			{
				msgTitle = con.getString(R.string.noti_title_team_renew_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_renew_approved,teamName);
			}
			else if (operateType == TeamApproveType_Upgrade)
			{
				msgTitle = con.getString(R.string.noti_title_team_upgrade_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_upgrade_approved,teamName,teamName,teamId);
			}
			
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
		}
			break;
		case EventCate_JoinTeam_Apply:
			teamName = mesgItem.optJSONObject("content").optString("name");
			int operate = mesgItem.optInt("operate");
			msgTitle = con.getString(R.string.msg_title_jointeam_apply,userName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			break;
		case EventCate_JoinTeam_Handle:
		{
			teamName = mesgItem.optJSONObject("content").optString("name");
			// Here the agree/refuse flag is read inside "content"; 1 means agreed, and any other
			// value, including a missing field read as 0, picks the refusal text.
			int handleType = mesgItem.optJSONObject("content").optInt("operate");
			if (handleType == 1)
			{
				msgTitle = con.getString(R.string.msg_title_jointeam_agressed,teamName);
			}
			else 
			{
				msgTitle = con.getString(R.string.msg_title_jointeam_disagressed,teamName);
			}
			data.put(Key_MsgTitle, msgTitle);
			break;
		}
		case EventCate_InviteUsers:
			teamName = mesgItem.optJSONObject("content").optString("name");
			operate = mesgItem.optInt("operate");
			msgTitle = con.getString(R.string.msg_title_jointeam_invite,userName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			break;
		case EventCate_InviteHandle:
		{
			teamName = mesgItem.optJSONObject("content").optString("name");
			int handleType = mesgItem.optJSONObject("content").optInt("operate");
			if (handleType == 1)
			{
				msgTitle = con.getString(R.string.msg_title_jointeam_invite_agressed,userName,teamName);
			}
			else 
			{
				msgTitle = con.getString(R.string.msg_title_jointeam_invite_disagressed,userName,teamName);
			}
			data.put(Key_MsgTitle, msgTitle);
		}
			break;
		case EventCate_User_QuitTeam:
			teamName = mesgItem.optJSONObject("content").optString("name");
			msgTitle = con.getString(R.string.msg_title_user_quitteam,userName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			break;
		case EventCate_Admin_RemoveUser:
			teamName = mesgItem.optJSONObject("content").optString("name");
			msgTitle = con.getString(R.string.msg_title_admin_remove_user,teamName);
			data.put(Key_MsgTitle, msgTitle);
			// This reader's removal and dismissal bodies are fixed strings with no format
			// arguments.
			data.put(Key_MsgContent, con.getString(R.string.msg_content_admin_remove_user));
			break;
		case EventCate_Admin_DismissTeam:
			teamName = mesgItem.optJSONObject("content").optString("name");
			msgTitle = con.getString(R.string.msg_title_admin_dismiss_team,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, con.getString(R.string.msg_content_admin_dismiss_team));
			break;
		default:
			// Any other event shows the nested object's own "title" and "content"; optString gives
			// "" for a missing key.
			data.put(Key_MsgTitle, mesgItem.optJSONObject("content").optString("title"));
			data.put(Key_MsgContent, mesgItem.optJSONObject("content").optString("content"));
			break;
		}
		
		return data;
	}
	
	/**
	 * Same mapping for a push payload, with name, nickname, id, type and operate read from the top
	 * level. Missing strings come back as "" and missing numbers as 0, so an absent field does not
	 * make this reader throw. Every branch stores both a title and a body: the titles are fixed
	 * strings, and the nickname and team name go into the body.
	 */
	public static Map<String, String> readNotificationMessage(JSONObject mesgItem,Context con)
	{
		Map<String, String> data = new HashMap<String, String>();
		int eventCate = mesgItem.optInt("event");
		String teamId = null;
		String teamName = null;
		String msgTitle = null;
		// Left null, so an approval whose "type" is not 1, 2 or 3 stores null for both parts, and
		// showMsgNotification skips null parts as empty.
		String msgContent = null;
		
		switch (eventCate) {
		case EventCate_Team_Approved:
		{
			teamName = mesgItem.optString("name");
			teamId = mesgItem.optString("id");
			int operateType = mesgItem.optInt("type");
			if (operateType == TeamApproveType_Creat)
			{
				msgTitle = con.getString(R.string.noti_title_team_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_approved,teamName,teamName,teamId);
			}
			else if (operateType == TeamApproveType_Renew)
			{
				msgTitle = con.getString(R.string.noti_title_team_renew_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_renew_approved,teamName);
			}
			else if (operateType == TeamApproveType_Upgrade)
			{
				msgTitle = con.getString(R.string.noti_title_team_upgrade_approved,teamName);
				msgContent = con.getString(R.string.noti_content_team_upgrade_approved,teamName,teamName,teamId);
			}
			
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
		}
			break;
		case EventCate_JoinTeam_Apply:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			msgTitle = con.getString(R.string.noti_title_join_team_apply);
			String userFeedback = con.getString(R.string.noti_content_join_team_apply,nickName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, userFeedback);
		}
			break;
		case EventCate_JoinTeam_Handle:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			// The flag here is the top-level "operate": for example, {"event":12,"operate":2} gets
			// the disagreed title and body.
			int handleType = mesgItem.optInt("operate");
			if (handleType == 1)
			{
				msgTitle = con.getString(R.string.noti_title_join_team_agreed);
				msgContent = con.getString(R.string.noti_content_join_team_agreed,nickName,teamName);
			}
			else 
			{
				msgTitle = con.getString(R.string.noti_title_join_team_disagreed);
				msgContent = con.getString(R.string.noti_content_join_team_disagreed,nickName,teamName);
			}
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
			break;
		}
		case EventCate_InviteUsers:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			msgTitle = con.getString(R.string.noti_title_join_team_invite);
			msgContent = con.getString(R.string.noti_content_join_team_invite,nickName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
			break;
		}
		case EventCate_InviteHandle:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			int handleType = mesgItem.optInt("operate");
			if (handleType == 1)
			{
				msgTitle = con.getString(R.string.noti_title_join_team_invite_agreed);
				msgContent = con.getString(R.string.noti_content_join_team_invite_agreed,nickName,teamName);
			}
			else 
			{
				msgTitle = con.getString(R.string.noti_title_join_team_invite_disagreed);
				msgContent = con.getString(R.string.noti_content_join_team_invite_disagreed,nickName,teamName);
			}
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
	    	break;
		}
		case EventCate_User_QuitTeam:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			msgTitle = con.getString(R.string.noti_title_user_quit_team);
			msgContent = con.getString(R.string.noti_content_user_quit_team,nickName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
	    	break;
	    }
		case EventCate_Admin_RemoveUser:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			msgTitle = con.getString(R.string.noti_title_admin_remove_user);
			msgContent = con.getString(R.string.noti_content_admin_remove_user,nickName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
	    	break;
		}
		case EventCate_Admin_DismissTeam:
		{
			teamName = mesgItem.optString("name");
			String nickName = mesgItem.optString("nickname");
			msgTitle = con.getString(R.string.noti_title_admin_dismiss_team);
			msgContent = con.getString(R.string.noti_content_admin_dismiss_team,nickName,teamName);
			data.put(Key_MsgTitle, msgTitle);
			data.put(Key_MsgContent, msgContent);
	    	break;
		}
		default:
			// Unmatched events, including code 100 if it reaches here, show the payload's own
			// top-level title and content.
			data.put(Key_MsgTitle, mesgItem.optString("title"));
			data.put(Key_MsgContent, mesgItem.optString("content"));
			break;
		}
		
		return data;
	}
	
}
