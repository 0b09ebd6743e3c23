/*
 * Shows one message's detail in a swipe-back screen. The message JSON comes from the "msg" extra,
 * or, given only "msgid", it is fetched from the detail endpoint. Once messageData is present,
 * refreshMessage renders it, sends a PUT that marks the message without deleting it, and cancels
 * its notification. An event-11 message still at operate 0 gets agree and reject buttons; these
 * post an event-12 reply with operate set to 1 or 2, while the delete icon posts is_delete. All
 * requests go through SyncRequest with the shared Volley queue and the latest loading dialog, and
 * each handler dismisses that dialog.
 */
package net.renretix.fdtodolist.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageViewRound;
import com.android.volley.toolbox.Volley;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import com.umeng.analytics.MobclickAgent;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.NotificationMessageBuilder;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import org.json.JSONObject;

public class AcMsgContent extends SwipeBackActivity {
	/**
	 * Created in onCreate before any request is made, and stopped in onDestroy.
	 */
	protected RequestQueue requestQueue;
	private Context context;
	/**
	 * Each showProgress call replaces this, and every request is handed whichever dialog was
	 * created last.
	 */
	private LoadingDialog progressDialog;
	
	/**
	 * 0 means no id is known. The value comes from the "msgid" extra or from the message JSON in
	 * showMessage. It is used both as the notification id and as the message_id parameter.
	 */
	private int messageId = 0;
	/**
	 * The raw JSON text of one message object. An empty value makes loadMessage fetch the message
	 * by id.
	 */
	private String messageData = null;
	
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.zoom_in, R.anim.tran_down);
	}
	
	/**
	 * On success the "data" object is saved as text and passed through refreshMessage, which
	 * renders it, marks it on the server and clears its notification.
	 */
	private SyncRequest.StatusHandler detailListener = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String result, DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			
			try {
				// If the response has no "data" object, a toast is shown and the screen closes.
				JSONObject jresp = new JSONObject(result);
				messageData = jresp.optJSONObject("data").toString();
				refreshMessage();
			} catch (Exception e) {
				Toast.makeText(context, R.string.tips_msgdetail_fetal, Toast.LENGTH_LONG).show();
				closeWithAnimation();
			}
		}

		@Override
		public boolean onStatus(String result, String errorMessage,
				DialogFragment networkTask) {
			// Failure statuses only dismiss the dialog here; false is returned to SyncRequest.
			if (networkTask != null) {
				networkTask.dismiss();
			}
			return false;
		}
	};
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_back:
				closeWithAnimation();
				break;
			case R.id.btn_delete:
				// The delete icon reuses markMessage with is_delete set.
				markMessage(true);
				break;
			}
		}
	};
	
	private SyncRequest.StatusHandler agreeResponseListener = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String result, DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			
			Toast.makeText(context, R.string.scr_agreed, Toast.LENGTH_LONG).show();
			closeWithAnimation();
		}

		@Override
		public boolean onStatus(String result, String errorMessage,
				DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			return false;
		}
	};
	
	/**
	 * Sends a reply to the original sender for the same message_id, with type 1, event 12 and the
	 * original content with operate set to 1. A JSON error is swallowed, so the request is still
	 * sent with whichever parameters were set before it.
	 */
	private View.OnClickListener agreeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!SyncRequest.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.tips_network_unavaliable, Toast.LENGTH_LONG).show();
				return;
			}
			
			Map<String, String> params = UserInfoParser.buildUserParams();
			// The dialog is created before the SyncRequest is built so that setDialog receives
			// this dialog rather than an older one.
			showProgress(R.string.scr_handling);			
			
			try {
				JSONObject jdata = new JSONObject(messageData);
				JSONObject jcontent = jdata.optJSONObject("content");
				// The change is made to a parsed copy, so messageData itself keeps the old operate
				// value.
				jcontent.put("operate", 1);
				
				params.put("type", "1");
				params.put("event", "12");
				params.put("recipient", jdata.optString("from_user_id"));
				params.put("message_id", jdata.optString("message_id"));
				params.put("_data", jcontent.toString());
			} catch (Exception e) {}
			
			SyncRequest requestSender = new SyncRequest(context, requestQueue);
			requestSender.setMethod(1);
			requestSender.setDialog(progressDialog);
			requestSender.setUrl("https://www.taskapp.example/api/v6/message/base");
			requestSender.setCallback(agreeResponseListener);
			requestSender.setParams(params);
			requestSender.sendRequest();
		}
	};

	private SyncRequest.StatusHandler rejectResponseListener = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String result, DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			
			Toast.makeText(context, R.string.btn_refuse_request, Toast.LENGTH_LONG).show();
			closeWithAnimation();
		}

		@Override
		public boolean onStatus(String result, String errorMessage,
				DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			return false;
		}
	};
	
	/**
	 * Works the same way as agreeListener but sets operate to 2 and reports through
	 * rejectResponseListener.
	 */
	private View.OnClickListener rejectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Check network status first.
			if (!SyncRequest.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.tips_network_unavaliable, Toast.LENGTH_LONG).show();
				return;
			}
			
			showProgress(R.string.scr_handling);			
			Map<String, String> params = UserInfoParser.buildUserParams();
			
			try {
				JSONObject jdata = new JSONObject(messageData);
				JSONObject jcontent = jdata.optJSONObject("content");
				jcontent.put("operate", 2);
				
				params.put("type", "1");
				params.put("event", "12");
				params.put("recipient", jdata.optString("from_user_id"));
				params.put("message_id", jdata.optString("message_id"));
				params.put("_data", jcontent.toString());
			} catch (Exception e) {}
			
			SyncRequest requestSender = new SyncRequest(context, requestQueue);
			requestSender.setMethod(1);
			requestSender.setDialog(progressDialog);
			requestSender.setUrl("https://www.taskapp.example/api/v6/message/base");
			requestSender.setCallback(rejectResponseListener);
			requestSender.setParams(params);
			requestSender.sendRequest();
		}
	};
	
	/**
	 * Only event 11 gets buttons. Operate 0 adds active reject and accept buttons, 1 adds a
	 * disabled "agreed" button, and 2 adds a disabled "refused" button; any other value adds
	 * nothing. A missing "content" object makes optJSONObject return null and throws, which
	 * showMessage catches.
	 */
	private void addOperateButtons(JSONObject data) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.operate_buttons);
		
		int type = data.optInt("type");
		int event = data.optInt("event");
		
		// only event 11 carries operate buttons
		if (event != 11) return;
		
		int operate = data.optJSONObject("content").optInt("operate");
		
		if (operate == 0) {
			// add two buttons
			Button btn_accept = new Button(this);
			Button btn_reject = new Button(this);
			btn_accept.setText(R.string.scr_agree_request);
			btn_reject.setText(R.string.btn_refuse_request);
			btn_accept.setTextColor(0xFFFFFFFF);
			btn_reject.setTextColor(0xFFFFFFFF);
			btn_accept.setBackgroundResource(R.drawable.button_green_round);
			btn_reject.setBackgroundResource(R.drawable.button_grey_round);
			
			// Width 0 with weight 1 makes the two buttons share the row equally. The height is
			// taken from the font_size_normal dimension.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.font_size_normal));
			lp.weight = 1;
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_small), 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_small));
			
			// Reject is added first, so it sits to the left of accept.
			layout.addView(btn_reject, lp);
			layout.addView(btn_accept, lp);
			
			btn_accept.setOnClickListener(agreeListener);
			btn_reject.setOnClickListener(rejectListener);
		} else if (operate == 1) {
			Button btn_accepted = new Button(this);
			btn_accepted.setText(R.string.scr_agreed);
			btn_accepted.setTextColor(0xFFFFFFFF);
			btn_accepted.setBackgroundResource(R.drawable.button_green_round);
			btn_accepted.setEnabled(false);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.font_size_normal));
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_small), 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_small));
			
			layout.addView(btn_accepted, lp);
		} else if (operate == 2) {
			Button btn_rejected = new Button(this);
			btn_rejected.setText(R.string.scr_refused);
			btn_rejected.setTextColor(0xFFFFFFFF);
			btn_rejected.setBackgroundResource(R.drawable.button_grey_round);
			btn_rejected.setEnabled(false);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.font_size_normal));
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_small), 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_small));
			
			layout.addView(btn_rejected, lp);
		}
	}
	
	private SyncRequest.StatusHandler deleteResponseListener = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String result, DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			// The toast uses the activity context, which is still usable just after finish().
			closeWithAnimation();
			Toast.makeText(context, R.string.tips_delete_succeed, Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean onStatus(String result, String errorMessage,
				DialogFragment networkTask) {
			if (networkTask != null) {
				networkTask.dismiss();
			}
			return false;
		}
	};
	
	/**
	 * Sends the message id with a "_method" PUT field. With deleted false there is no new dialog
	 * and no callback, so the read mark is sent silently and its result is not handled here.
	 */
	private void markMessage(boolean deleted) {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.tips_network_unavaliable, Toast.LENGTH_LONG).show();
			return;
		}
		
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("message_id", "" + messageId);
		params.put("_method", "PUT");
		
		if (deleted) {
			params.put("is_delete", "1");
			showProgress(R.string.scr_handling);
		}
		
		SyncRequest requestSender = new SyncRequest(context, requestQueue);
		requestSender.setMethod(1);
		requestSender.setDialog(progressDialog);
		requestSender.setUrl("https://www.taskapp.example/api/v6/message/base");
		requestSender.setParams(params);
		
		if (deleted) 
			requestSender.setCallback(deleteResponseListener);
		requestSender.sendRequest();
	}
	
	// Show process dialog.
	private void showProgress(int resid) {
		progressDialog = LoadingDialog.newInstance(getString(resid));
		progressDialog.show(getSupportFragmentManager(), "dialog");
	}
	
	private void cancelNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
			// The notification id is messageId, so it must be called after messageId is known.
			notificationManager.cancel(messageId);
		} catch (Exception e) {}
	}
	
	private void showMessage() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back);
		ImageButton btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		btnBack.setOnClickListener(buttonClickListener);
		btnDelete.setOnClickListener(buttonClickListener);
		
		// With no message text, only the back and delete buttons are wired up.
		if (TextUtils.isEmpty(messageData)) {
			return;
		}
		
		try {
			JSONObject jdata = new JSONObject(messageData);
			// messageId is overwritten from the JSON, so a "msg" extra on its own is enough for
			// marking and for cancelling the notification.
			messageId = jdata.optInt("message_id");
			String senderName = jdata.optString("from_user_nickname");
			String headUrl = jdata.optString("from_user_avatar");
			String sendTime = jdata.optString("created_at");
			
			// Title and body text come from NotificationMessageBuilder; the title is rendered as
			// HTML.
			Map<String, String> usermsg = NotificationMessageBuilder.buildMessageFromSender(jdata, this);
			String title = usermsg.get("msgtitle");
			String content = usermsg.get("msgcontent");
			
			NetworkImageViewRound head = (NetworkImageViewRound) findViewById(R.id.iv_header);
			TextView tv_name = (TextView) findViewById(R.id.tv_username);
			TextView tv_time = (TextView) findViewById(R.id.tv_time);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			TextView tv_content = (TextView) findViewById(R.id.tv_content);
			
			head.setDefaultImageResId(R.drawable.avatar_default);
			head.setErrorImageResId(R.drawable.avatar_default);
			head.setImageUrl(headUrl, ImageCacheManager.getInstance().getImageLoader());			
			
			tv_name.setText(senderName);
			tv_time.setText(sendTime);
			
			if (!TextUtils.isEmpty(title))
				tv_title.setText(Html.fromHtml(title));
				
			// An empty body hides its view instead of leaving a blank gap.
			if (!TextUtils.isEmpty(content))
				tv_content.setText(content);
			else tv_content.setVisibility(View.GONE);
			
			addOperateButtons(jdata);
		} catch (Exception e) { 
			String errmsg = "the error :" + e.toString();
			Toast.makeText(this, R.string.tips_msgdetail_fetal, Toast.LENGTH_LONG).show();
			
			closeWithAnimation();
		}
	}
	
	private void fetchMessageDetail() {
		// Without a network there is nothing to show, so the screen closes right away.
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.tips_network_unavaliable, Toast.LENGTH_LONG).show();
			closeWithAnimation();
			return;
		}	
		
		showProgress(R.string.scr_handling);
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("message_id", "" + messageId);
		
		SyncRequest requestSender = new SyncRequest(context, requestQueue);
		requestSender.setMethod(1);
		requestSender.setDialog(progressDialog);
		requestSender.setUrl("https://www.taskapp.example/api/v6/message/detail");
		requestSender.setCallback(detailListener);
		requestSender.setParams(params);
		requestSender.sendRequest();
	}
	
	/**
	 * Rendering comes first because showMessage sets messageId from the JSON, and markMessage and
	 * cancelNotification both use it.
	 */
	private void refreshMessage() {
		showMessage();
		markMessage(false);
		cancelNotification();
	}
	
	/**
	 * Message text passed in takes priority over an id. If neither is given, the screen shows an
	 * error and closes.
	 */
	private void loadMessage() {
		if (!TextUtils.isEmpty(messageData)) {
			refreshMessage();
			return;
		}
		
		if (messageId != 0) {
			fetchMessageDetail();
			return;
		}
		
		Toast.makeText(this, R.string.tips_msgdetail_fetal, Toast.LENGTH_LONG).show();
		closeWithAnimation();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		// Only a swipe starting at the left edge closes the screen.
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		
		context = this;
		// The queue must exist before loadMessage, which may send a request straight away.
		requestQueue = Volley.newRequestQueue(this);
		
		// fetch params
		Bundle bundle = getIntent().getExtras();		
		if (null != bundle) {
			if (bundle.containsKey("msg")) {
				messageData = bundle.getString("msg");
			}
			
			if (bundle.containsKey("msgid")) {
				messageId = bundle.getInt("msgid");
			}			
		}		
		
		loadMessage();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; auto-repeats of a held key are ignored
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageContent");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageContent");		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its request processing before the activity is torn down.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
