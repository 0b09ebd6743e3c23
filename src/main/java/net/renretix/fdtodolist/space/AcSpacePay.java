/*
 * Reads the order's extras in onCreate, shows its name, goods and price, and waits for the pay
 * button. Pay runs preparePay, and the order/prepare answer goes to AlipayHelper.pay on a worker
 * thread. When that returns, confirmOrder runs on the UI thread, and its answer either closes the
 * screen or shows a retry bar that starts preparePay again. The orderId, orderType and payChannel
 * fields, fixed in onCreate and initViews, feed both requests. One progressDialog field stays up
 * across the whole prepare, pay and confirm chain.
 */
package net.renretix.fdtodolist.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.CVOrder;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.AlipayHelper;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import net.renretix.fdtodolist.widget.CWButtonBar;

import org.json.JSONObject;

/**
 * Pays the order the caller hands over (orderinfo from order/base or team/base). order/prepare
 * gives the pay info for the pay service; after it answers, order/base is read back and the order
 * counts as paid only when the server reports it paid. A paid order starts a sync, which brings
 * the space's new status into the local tables.
 */
public class AcSpacePay extends SwipeBackActivity {
	private String spaceName, goods, goodsDetail, orderInfo;
	private String orderId = null;
	private int orderType = 0;
	private int payChannel = 2;

	private Context context = null;
	private RequestQueue requestQueue = null;
	private LoadingDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_space_pay);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			spaceName = bd.getString("spacename");
			goods = bd.getString("goods");
			goodsDetail = bd.getString("goodsdetail");
			orderType = bd.getInt("ordertype");
			orderInfo = bd.getString("orderinfo");
			// payChannel falls back to 2 and orderType to 0 when their extras are absent; both are
			// sent as form values in preparePay.
			payChannel = bd.getInt("pay_channel", 2);
			// An orderid extra wins, and initViews takes the id from orderinfo only when this is
			// empty.
			orderId = bd.getString("orderid");
		}

		context = this;
		// This queue belongs to this activity alone and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		initViews();
	}

	private void initViews() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(clickListener);

		CWButtonBar buttonBar = (CWButtonBar) findViewById(R.id.footer_bar);
		buttonBar.applyBarStyle();
		buttonBar.setButtonTexts(R.string.cancel, R.string.btn_go_to_pay);
		buttonBar.setButtonsClickListener(clickListener);

		String price = "";
		// A missing orderinfo (null) or one that is not JSON throws inside this try, which leaves
		// price empty and orderId as the extra gave it.
		try {
			JSONObject orderObject = new JSONObject(orderInfo);
			price = orderObject.optString("discount_price");
			if (TextUtils.isEmpty(orderId)) {
				orderId = orderObject.optString("id");
			}
		} catch (Exception e) {
		}

		// Without an order id the alert is shown and the right-hand pay button is turned off, so
		// the bar cannot start preparePay.
		if (TextUtils.isEmpty(orderId)) {
			Toast.makeText(context, R.string.alert_wrong_parameter, Toast.LENGTH_SHORT).show();
			buttonBar.setButtonsVisible(true, false);
		}

		TextView spaceNameText = (TextView) findViewById(R.id.tvwSpaceName);
		if (TextUtils.isEmpty(spaceName)) {
			spaceNameText.setVisibility(View.GONE);
		} else {
			spaceNameText.setText(String.format(getString(R.string.msg_group_name), spaceName));
		}
		((TextView) findViewById(R.id.tvwGoods)).setText(goods);
		((TextView) findViewById(R.id.tvwGoodsDetail)).setText(goodsDetail);
		((TextView) findViewById(R.id.tvwPayPrice)).setText(Html.fromHtml(getString(
				R.string.msg_total_pay_price, price)));
	}

	/**
	 * The back button and the left (cancel) button both close the screen; the right button pays.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnBack || id == R.id.leftButton) {
				finishWithAnimation();
			} else if (id == R.id.rightButton) {
				preparePay();
			}
		}
	};

	/**
	 * Used by the not-paid info bar, it starts again from order/prepare rather than repeating only
	 * the confirm step.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			preparePay();
		}
	};

	private void preparePay() {
		// When offline, nothing is shown or sent and the screen stays as it was.
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is created before setDialog below reads the field, so the request gets the
		// dialog just shown.
		showProgress(R.string.msg_order_paying);
		// Hides any not-paid retry bar left from an earlier attempt.
		findViewById(R.id.llytBottomInfo).setVisibility(View.GONE);

		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("order_id", orderId);
		params.put("order_type", "" + orderType);
		params.put("pay_channel", "" + payChannel);

		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Method.POST);
		request.setDialog(progressDialog);
		request.setUrl("https://www.tasks-cloud.example/api/v6/order/prepare");
		request.setCallback(prepareCallback);
		request.setParams(params);
		request.sendRequest();
	}

	private SyncRequest.StatusHandler prepareCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			final String payInfo;
			try {
				// If the response has no data object, optJSONObject returns null and the next call
				// throws into the catch: the dialog closes, an error toast shows, and no payment
				// starts.
				payInfo = new JSONObject(response).optJSONObject("data").optString("pay_info");
			} catch (Exception e) {
				dismissProgress();
				Toast.makeText(context, R.string.error_response_info, Toast.LENGTH_LONG).show();
				return;
			}

			final Activity activity = AcSpacePay.this;
			// The pay call waits on the pay client, so it runs on a new thread; confirmOrder
			// touches views and the dialog, so it is posted back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AlipayHelper.pay(activity, payInfo);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This runs whatever the pay client returned, because only the
							// server's answer decides.
							confirmOrder();
						}
					});
				}
			}).start();
		}

		@Override
		public boolean onStatus(String status, String response, DialogFragment dialog) {
			return false;
		}
	};

	private void confirmOrder() {
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("order_id", orderId);

		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Method.GET);
		request.setDialog(progressDialog);
		request.setUrl("https://www.tasks-cloud.example/api/v6/order/base");
		request.setCallback(confirmCallback);
		request.setParams(params);
		request.sendRequest();
	}

	private SyncRequest.StatusHandler confirmCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			// The dialog opened in preparePay closes here, whatever the status turns out to be.
			dismissProgress();

			// The status starts as not paid, and a missing data object, a missing status field or
			// unparsable JSON all keep it that way, which leads to the retry bar.
			int status = CVOrder.Order_NotPayed;
			try {
				status = new JSONObject(response).optJSONObject("data")
						.optInt("status", CVOrder.Order_NotPayed);
			} catch (Exception e) {
			}

			// Only the exact Order_Payed value counts; any other status, including one the client
			// does not know, shows the retry bar.
			if (status == CVOrder.Order_Payed) {
				Toast.makeText(context, R.string.msg_order_paid, Toast.LENGTH_LONG).show();
				// LocalBroadcastManager delivers this only to receivers in this process.
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("net.renretix.fdtodolist.sync_command_manual"));
				finishWithAnimation();
			} else {
				LinearLayout infoLayout = (LinearLayout) findViewById(R.id.llytBottomInfo);
				BottomBarUtils.showActionPairRes(infoLayout, R.string.msg_order_not_paid, -1,
						R.drawable.info_bar_retry_bg, R.string.btn_retry, retryListener);
				infoLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onStatus(String status, String response, DialogFragment dialog) {
			return false;
		}
	};

	/**
	 * Replaces the field each time, so a retry builds a new dialog.
	 */
	private void showProgress(int resourceId) {
		progressDialog = LoadingDialog.newInstance(getString(resourceId));
		progressDialog.show(getSupportFragmentManager(), "dialog");
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The transition call after finish sets the exit animation for this close.
	 */
	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.space_zoom_in, R.anim.space_zoom_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes with the animation; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end and pause here pair with the start and resume in onResume for the analytics
		// page GroupPay.
		MobclickAgent.onPageEnd("GroupPay");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupPay");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatchers of the queue made in onCreate.
		requestQueue.stop();
		super.onDestroy();
	}
}
