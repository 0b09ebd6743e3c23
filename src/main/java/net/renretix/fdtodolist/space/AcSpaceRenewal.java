/*
 * Lets the user renew a team space by choosing a yearly or monthly period and a count, then places
 * an order and hands it to AcSpacePay. After the views are built, loadTeamInfo posts to the
 * order-prepare endpoint. teamInfoCallback then fills teamName, teamSize, expireTime and the two
 * unit prices, and showPriceInfo renders them. The count field and the period options both feed
 * updateTotalPrice, which keeps goodsNum and originalPrice current, and submitOrder sends these
 * with priceType to the order endpoint. On success orderCallback forwards the returned data as
 * "orderinfo" and closes this screen.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.FloatRounding;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import net.renretix.fdtodolist.widget.CWButtonBar;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcSpaceRenewal extends FragmentActivity {
	private String spaceId, teamName;
	private int teamSize = 0;
	private float yearPrice = 0f, monthPrice = 0f;
	private String expireTime = "";
	/**
	 * 12 means yearly and 1 monthly; selectPeriod turns any value other than 1 into 12.
	 */
	private int priceType = 12;
	/**
	 * goodsNum and originalPrice are recomputed from the count field by updateTotalPrice and
	 * validateCount; submitOrder sends both as they stand.
	 */
	private int goodsNum = 1;
	private float originalPrice = 0f;

	private Context context = null;
	private RequestQueue requestQueue = null;
	/**
	 * Holds the latest loading dialog; showProgress replaces it on each call, so dismissProgress
	 * closes only the newest one.
	 */
	private LoadingDialog progressDialog = null;

	private TextView teamInfoText = null;
	private LinearLayout yearOption = null, monthOption = null;
	private TextView yearPriceText = null, monthPriceText = null;
	private EditText countEditText = null;
	private TextView unitText = null;
	private TextView totalPriceText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_space_renewal);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// The id is accepted under either "id" or "spaceid"; when both are present "spaceid"
			// wins because it is read second.
			if (bd.containsKey("id")) {
				spaceId = bd.getString("id");
			}

			if (bd.containsKey("spaceid")) {
				spaceId = bd.getString("spaceid");
			}
		}

		context = this;
		// This queue belongs to the activity and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupRenewal");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupRenewal");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	private void finishWithAnimation() {
		this.finish();
		this.overridePendingTransition(R.anim.space_zoom_in,
				R.anim.space_zoom_out);
	}

	private void initViews() {
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		ImageButton btnHelp = (ImageButton) this.findViewById(R.id.btnHelp);
		btnHelp.setVisibility(View.GONE);
		btnBack.setOnClickListener(navListener);
		btnHelp.setOnClickListener(navListener);

		CWButtonBar buttonBar = (CWButtonBar) this
				.findViewById(R.id.footer_bar);
		buttonBar.applyBarStyle();
		buttonBar
				.setButtonTexts(net.simonvt.datepicker.R.string.cancel, R.string.btn_add_fee);
		buttonBar.setButtonsClickListener(bottomBarListener);

		teamInfoText = (TextView) this.findViewById(R.id.tvwGroupState);
		yearOption = (LinearLayout) this.findViewById(R.id.llytYearOption);
		monthOption = (LinearLayout) this.findViewById(R.id.llytMonthOption);
		yearOption.setOnClickListener(periodClickListener);
		monthOption.setOnClickListener(periodClickListener);
		yearPriceText = (TextView) this.findViewById(R.id.tvwYearPrice);
		monthPriceText = (TextView) this.findViewById(R.id.tvwMonthPrice);
		countEditText = (EditText) this.findViewById(R.id.etxtCount);
		// Starting at "1" gives a count of one. The watcher is added after setText, so this
		// initial value does not trigger a recompute; setSelection puts the cursor at the end.
		countEditText.setText("1");
		countEditText.addTextChangedListener(countWatcher);
		countEditText.setSelection(countEditText.getText().toString().length());
		unitText = (TextView) this.findViewById(R.id.tvwUnit);
		totalPriceText = (TextView) this.findViewById(R.id.tvwTotalPrice);

		// selectPeriod needs the option and unit views found above; no total is shown until team
		// info arrives and showPriceInfo runs.
		selectPeriod(12);
		loadTeamInfo();
	}

	private TextWatcher countWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// strip leading zeros
			while (s.length() > 0 && s.toString().startsWith("0")) {
				char firstChar = s.charAt(0);
				if (firstChar == '0') {
					s.delete(0, 1);
				}
			}
			updateTotalPrice();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	};

	private View.OnClickListener periodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.llytMonthOption) {
				selectPeriod(1);
			} else if (v.getId() == R.id.llytYearOption) {
				selectPeriod(12);
			}
			// The total is recomputed here because selectPeriod only changes the selection, hint
			// and unit.
			updateTotalPrice();
		}
	};

	private void selectPeriod(int type) {
		priceType = type;
		// Any type other than 1 is treated as yearly and stored as 12.
		boolean year = (priceType == 1) ? false : true;
		if (year) {
			priceType = 12;
			yearOption.setSelected(true);
			monthOption.setSelected(false);

			countEditText.setHint(R.string.title_group_count_hint_year_add_confirm);
			unitText.setText(R.string.label_year);
		} else {
			yearOption.setSelected(false);
			monthOption.setSelected(true);

			countEditText.setHint(R.string.title_group_count_hint_month_add_confirm);
			unitText.setText(R.string.label_month);
		}
	}

	private View.OnClickListener navListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnBack:
				AcSpaceRenewal.this.finishWithAnimation();
				break;
			case R.id.btnHelp:
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("url_to_open", "http://www.planner.example/");
				intent.putExtras(bd);
				intent.setClass(context, AcWebContainer.class);
				AcSpaceRenewal.this.startActivity(intent);
				AcSpaceRenewal.this.overridePendingTransition(2130837536,
						R.anim.space_zoom_in);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener bottomBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.leftButton:
				// leftButton cancels the screen and rightButton submits the order.
				AcSpaceRenewal.this.finishWithAnimation();
				break;
			case R.id.rightButton:
				submitOrder();
				break;
			default:
				break;
			}
		}
	};

	private void goBack() {
		finishWithAnimation();
	}

	private void finishAfterPay() {
		// Runs right after AcSpacePay is started, so the renewal screen is removed and going back
		// from payment does not return here.
		this.overridePendingTransition(2130837536,
				2130837531);
		this.finish();
	}

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadTeamInfo();
		}
	};

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgress(int resourceId) {
		// Each call builds a new dialog; the same instance is then handed to SyncRequest through
		// setDialog.
		progressDialog = LoadingDialog.newInstance(getString(resourceId));
		progressDialog.show(getSupportFragmentManager(), "dialog");
	}

	private void loadTeamInfo() {
		// check network availability
		if (!SyncRequest.isNetworkAvailable(context)) {
			LinearLayout loadingLayout = (LinearLayout) this
					.findViewById(R.id.llytBottomInfo);

			BottomBarUtils
					.showActionPairRes(loadingLayout, R.string.network_not_available,
							-1, R.drawable.info_bar_retry_bg,
							R.string.btn_retry, retryListener);
			loadingLayout.setVisibility(View.VISIBLE);
			return;
		}

		showProgress(R.string.msg_loading_group_info);
		// Hides any retry bar left from an earlier failure.
		findViewById(R.id.llytBottomInfo).setVisibility(View.GONE);

		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("team_id", spaceId);
		// The same order_type "2" is sent by submitOrder and passed on as ordertype 2 to
		// AcSpacePay.
		params.put("order_type", "2");

		SyncRequest webUtil = new SyncRequest(context, requestQueue);
		webUtil.setMethod(Method.POST);
		webUtil.setDialog(progressDialog);
		webUtil.setUrl("https://www.tasks-cloud.example/api/v6/order/prepare");
		webUtil.setCallback(teamInfoCallback);
		webUtil.setParams(params);
		webUtil.sendRequest();
	}

	private SyncRequest.StatusHandler teamInfoCallback = new SyncRequest.StatusHandler() {

		@Override
		public boolean onStatus(String status, String info, DialogFragment dialog) {
			// Any non-success status is handled as a failed load and shows the retry bar.
			dismissProgress();

			LinearLayout loadingLayout = (LinearLayout) AcSpaceRenewal.this
					.findViewById(R.id.llytBottomInfo);

			BottomBarUtils
					.showActionPairRes(loadingLayout, R.string.error_response_info,
							-1, R.drawable.info_bar_retry_bg,
							R.string.btn_retry, retryListener);
			loadingLayout.setVisibility(View.VISIBLE);
			return false;
		}

		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			AcSpaceRenewal.this.findViewById(R.id.llytBottomInfo).setVisibility(
					View.GONE);
			dismissProgress();

			try {
				JSONObject object = new JSONObject(response);
				JSONObject teamObject = object.optJSONObject("team");
				JSONObject dataObject = object.optJSONObject("data");

				// optJSONObject returns null when "team" or "data" is missing, so these reads then
				// throw and the catch shows the retry bar.
				teamName = teamObject.optString("name");
				teamSize = teamObject.optInt("total_size");
				expireTime = teamObject.optString("service_expire_time");

				monthPrice = (float) dataObject
						.optDouble("month_price");
				yearPrice = (float) dataObject.optDouble("year_price");
				String msg = "the month price:" + monthPrice + ",the year:"
						+ yearPrice;

				// Prices are shown and the total recomputed only after both have been parsed.
				showPriceInfo();
			} catch (Exception e) {
				LinearLayout loadingLayout = (LinearLayout) AcSpaceRenewal.this
						.findViewById(R.id.llytBottomInfo);

				BottomBarUtils
						.showActionPairRes(loadingLayout,
								R.string.error_response_info,
								-1,
								R.drawable.info_bar_retry_bg,
								R.string.btn_retry, retryListener);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

	};

	private void submitOrder() {
		// check network availability
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_not_available,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// validate count
		if (!validateCount()) {
			return;
		}

		showProgress(R.string.msg_loading_group_info);
		findViewById(R.id.llytBottomInfo).setVisibility(View.GONE);

		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("team_id", spaceId);
		params.put("order_type", "2");
		// goodsNum was just set by validateCount. originalPrice comes from the last
		// updateTotalPrice, which runs on every count or period change.
		params.put("original_price", "" + originalPrice);
		params.put("price_type", "" + priceType);
		params.put("goods_num", "" + goodsNum);

		SyncRequest webUtil = new SyncRequest(context, requestQueue);
		webUtil.setMethod(Method.POST);
		webUtil.setDialog(progressDialog);
		webUtil.setUrl("https://www.tasks-cloud.example/api/v6/order/base");
		webUtil.setCallback(orderCallback);
		webUtil.setParams(params);
		webUtil.sendRequest();
	}

	private SyncRequest.StatusHandler orderCallback = new SyncRequest.StatusHandler() {
		@Override
		public boolean onStatus(String status, String info, DialogFragment dialog) {
			// A failed order only closes the progress dialog, so the form stays filled for another
			// try.
			dismissProgress();
			return false;
		}

		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			AcSpaceRenewal.this.findViewById(R.id.llytBottomInfo).setVisibility(
					View.GONE);
			dismissProgress();

			try {
				JSONObject object = new JSONObject(response);
				JSONObject dataObject = object.optJSONObject("data");

				Bundle bd = new Bundle();
				bd.putString("spaceid", spaceId);
				bd.putString("spacename", teamName);
				bd.putString("goods",
						getString(R.string.msg_confirm_title));
				// Formats msg_confirm_message with the team size and the service_end_at value from
				// the response.
				bd.putString("goodsdetail", getString(
						R.string.msg_confirm_message, teamSize,
						dataObject.opt("service_end_at")));
				bd.putInt("ordertype", 2);
				// The whole data object is forwarded as the order info that AcSpacePay receives.
				bd.putString("orderinfo",
						object.optJSONObject("data").toString());

				Intent intent = new Intent(context, AcSpacePay.class);
				intent.putExtras(bd);
				startActivity(intent);

				finishAfterPay();
			} catch (Exception e) {
				Toast.makeText(context, R.string.error_response_info, Toast.LENGTH_LONG)
						.show();
			}
		}

	};

	private void updateTotalPrice() {
		try {
			// A blank or non-numeric field counts as 0. For example, yearly at 99.5 with a count
			// of "3" gives 298.5 before rounding.
			goodsNum = Integer.parseInt(countEditText.getText().toString()
					.trim());
		} catch (Exception e) {
			goodsNum = 0;
		}

		if (priceType == 1) {
			originalPrice = goodsNum * monthPrice;
		} else {
			originalPrice = goodsNum * yearPrice;
		}

		// The rounded value is both displayed and later sent by submitOrder as original_price.
		originalPrice = FloatRounding.round(originalPrice);
		totalPriceText.setText(Html.fromHtml(getString(
				R.string.msg_total_pay_price, "" + originalPrice)));
	}

	private void showPriceInfo() {
		// Both strings pass through Html.fromHtml, so the resource text may carry markup.
		teamInfoText.setText(Html.fromHtml(getString(
				R.string.msg_group_renewal_info, teamSize, expireTime)));
		yearPriceText.setText(getString(R.string.msg_group_price,
				"" + yearPrice));
		monthPriceText.setText(getString(R.string.msg_group_month_price,
				"" + monthPrice));

		updateTotalPrice();
	}

	private boolean validateCount() {
		// isDigitsOnly rejects text such as "1a", which is then cleared and parses to 0. The clear
		// also fires the watcher, which resets originalPrice to 0.
		if (!TextUtils.isDigitsOnly(countEditText.getText().toString().trim()))
			countEditText.setText("");
		String count = countEditText.getText().toString().trim();
		try {
			goodsNum = Integer.parseInt(count);
		} catch (Exception e) {
			goodsNum = 0;
		}

		// A count of 0 is refused, and so is one too large for an int, because parseInt then
		// throws and goodsNum falls back to 0.
		if (goodsNum == 0) {
			Toast.makeText(context, R.string.msg_group_count_error,
					Toast.LENGTH_LONG).show();
			return false;
		}
		// Both prices stay 0 until team info loads successfully, so an order placed before that is
		// refused.
		if (monthPrice == 0 && yearPrice == 0) {
			Toast.makeText(context, R.string.msg_no_team_price,
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}
}
