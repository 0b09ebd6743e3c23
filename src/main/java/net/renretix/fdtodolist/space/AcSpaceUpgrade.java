/*
 * Runs the screen where a user buys extra capacity for one team. onCreate reads the team id, then
 * initViews wires the controls and calls requestPrepare. requestPrepare posts a prepare request,
 * and its callback fills totalSize, expireTime and price from the response. As the user types a
 * count, the text watcher calls updateTotals, which recomputes extraCount and totalPrice. On
 * confirm, submitOrder checks the count and price, then posts an order carrying original_price and
 * new_total_size. On success it opens AcSpacePay with the returned order data and closes this
 * screen. Because price stays 0 until prepare succeeds, validateCount refuses any order placed
 * before that.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.FloatRounding;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.renretix.fdtodolist.R;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcSpaceUpgrade extends FragmentActivity {
	/**
	 * Set to this activity in onCreate and used for toasts, intents and every SyncRequest.
	 */
	private Context context;
	private RequestQueue requestQueue;
	/**
	 * Replaced on each showProgress call and handed to each SyncRequest through setDialog;
	 * dismissProgress closes only the latest instance.
	 */
	private LoadingDialog progressDialog;
	// 群组id和群组名
	private String teamId;
	private String teamName;
	// 原总容量
	private int totalSize = 0;
	// 单价
	private float price = 0;
	// 总额
	private float totalPrice = 0;
	// 到期时间描述
	private String expireTime = "";
	// 扩容数
	private int extraCount = 0;
	// 扩容数量输入框
	private EditText countInput;

	/**
	 * 功能：导航事件处理器
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 2131230778:
				exitWithSlide();
				break;
			// Opens AcWebContainer with a url_to_open extra; initViews hides this button, so this
			// branch runs only if it is made visible again.
			case 2131231107:
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("url_to_open", "");
				intent.putExtras(bd);
				intent.setClass(context, AcWebContainer.class);
				startActivity(intent);
				overridePendingTransition(2130837536, 2130837544);
				break;
			}
		}
	};

	/** 功能：退出滑动动画 */
	private void exitWithSlide() {
		// overridePendingTransition runs right after finish, so the custom exit animation replaces
		// the default one.
		this.finish();
		overridePendingTransition(2130837544, 2130837537);
	}

	/**
	 * 功能：底部工具条事件处理器
	 */
	private View.OnClickListener bottomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The bottom bar has two buttons: one closes the screen without ordering, and the
			// other submits the order.
			switch (v.getId()) {
			case 2131230833:
				exitWithSlide();
				break;
			case 2131230835:
				submitOrder();
				break;
			}
		}
	};

	/**
	 * 功能：重试事件处理器
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retrying re-runs the full prepare flow, including the network check and hiding the
			// error bar.
			requestPrepare();
		}
	};

	/**
	 * 功能：数量变更事件处理器
	 */
	private TextWatcher countWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Strips leading zeros, so "007" becomes "7" and "00" becomes empty, which later
			// parses to a count of 0. Each delete re-enters this watcher, and the nested pass
			// finds no zero and simply updates the totals.
			while (s.length() > 0 && s.toString().startsWith("0")) {
				if (s.charAt(0) == '0') {
					s.delete(0, 1);
				}
			}
			updateTotals();
		}
	};

	/**
	 * 功能：同步请求回调
	 */
	private SyncRequest.StatusHandler prepareCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			// Hides any error bar left by an earlier failed attempt.
			findViewById(2131231218).setVisibility(View.GONE);
			// 关闭进度框
			dismissProgress();
			// 更新信息
			try {
				// If "team" or "data" is missing, optJSONObject returns null and the next field
				// read throws. The catch below then shows the retry bar.
				JSONObject jsonObject = new JSONObject(response);
				JSONObject teamJson = jsonObject.optJSONObject("team");
				JSONObject dataJson = jsonObject.optJSONObject("data");
				// 获得属性
				teamName = teamJson.optString("name");
				totalSize = teamJson.optInt("total_size");
				expireTime = teamJson.optString("service_expire_time");
				price = (float) dataJson.optDouble("price");
				// 更新总计描述
				updateTotals();
				// 更新群组描述
				updateInfo();
			} catch (Exception e) {
				// A malformed response gets the same error bar and retry button as a failed
				// status.
				ViewGroup errorBar = (LinearLayout)findViewById(2131231218);
				BottomBarUtils.showActionPairRes(errorBar, 2131558844, -1, 2131165452, 2131558995, retryClickListener);
				errorBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onStatus(String response, String code, DialogFragment dialog) {
			// 关闭进度框
			dismissProgress();
			// 显示错误条
			ViewGroup errorBar = (LinearLayout)findViewById(2131231218);
			BottomBarUtils.showActionPairRes(errorBar, 2131558844, -1, 2131165452, 2131558995, retryClickListener);
			errorBar.setVisibility(View.VISIBLE);
			return false;
		}
	};

	/**
	 * 功能：打开PAY页
	 */
	private SyncRequest.StatusHandler orderCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			findViewById(2131231218).setVisibility(View.GONE);
			// 关闭进度框
			dismissProgress();
			// 更新信息
			try {
				// Builds the AcSpacePay extras. The detail text uses the new total, so 10 existing
				// plus 5 extra gives 15, and the order type 3 matches order_type in the request.
				JSONObject jsonObject = new JSONObject(response);
				Bundle bundle = new Bundle();
				bundle.putString("spaceid", teamId);
				bundle.putString("spacename", teamName);
				bundle.putString("goods", getString(2131558652));
				bundle.putString("goodsdetail", getString(2131558655, (totalSize + extraCount), expireTime));
				bundle.putInt("ordertype", 3);
				// Forwards the response's "data" object as a JSON string; if it is missing, the
				// exception lands in the catch and a toast is shown.
				bundle.putString("orderinfo", jsonObject.optJSONObject("data").toString());
				Intent intent = new Intent(context, AcSpacePay.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Closes this screen once the payment screen is started, so it does not stay
				// underneath.
				finishWithSlide();
			} catch (Exception e) {
				Toast.makeText(context, 2131558844, Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public boolean onStatus(String response, String status, DialogFragment dialog) {
			// 关闭进度框
			dismissProgress();
			// On a failed status only the dialog is closed; no error bar appears, unlike the
			// prepare failure.
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 功能：创建窗体
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用父函数
		super.onCreate(savedInstanceState);
		setContentView(2131361860);
		// 获取参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("")) {
				teamId = extras.getString("");
			}
			// "spaceid" is read last, so it overrides any earlier value; teamId stays null if no
			// extras carry it.
			if (extras.containsKey("spaceid")) {
				teamId = extras.getString("spaceid");
			}
		}
		// 初始化
		context = this;
		// The queue must exist before initViews, which sends the prepare request through it;
		// onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		// 初始化界面
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so the exit slide runs once; repeated events
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts under the same name.
		MobclickAgent.onPageEnd("GroupUpgrade");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupUpgrade");
		MobclickAgent.onResume(this);
	}

	/**
	 * 功能：关闭进度小窗
	 */
	private void dismissProgress() {
		// Null until the first showProgress call, since this screen can close before any request
		// starts.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 功能：返回事件处理
	 */
	private void handleBack() {
		exitWithSlide();
	}

	/**
	 * 功能：初始化界面元素
	 */
	private void initViews() {
		// 获得控件
		ImageButton backButton = (ImageButton)findViewById(2131230778);
		ImageButton moreButton = (ImageButton)this.findViewById(2131231107);
		// Hidden, so navClickListener's web-container branch cannot be reached from the layout as
		// it is.
		moreButton.setVisibility(View.GONE);
		// 点击事件监听器
		backButton.setOnClickListener(navClickListener);
		moreButton.setOnClickListener(navClickListener);
		// 设置按钮条
		CWButtonBar buttonBar = (CWButtonBar)findViewById(2131231084);
		buttonBar.applyBarStyle();
		buttonBar.setButtonTexts(R.string.cancel, 2131558898);
		buttonBar.setButtonsClickListener(bottomClickListener);
		// 事件监听
		countInput = (EditText)findViewById(2131230962);
		countInput.addTextChangedListener(countWatcher);
		// The watcher is attached before this text is set, so the starting count of 1 is parsed at
		// once; the total shows 0 until price arrives.
		countInput.setText("1");
		countInput.setSelection(countInput.getText().toString().length());
		// 计数过滤器
		InputFilter countFilter = new LengthLimitFilter(this, getString(2131559026), 3);
		// setFilters replaces any filters from the layout, so only this length filter applies to
		// the count.
		countInput.setFilters(new InputFilter[]{countFilter});
		// 请求预处理
		requestPrepare();
	}

	/**
	 * 功能：滑动返回
	 */
	private void finishWithSlide() {
		overridePendingTransition(2130837536, 2130837531);
		this.finish();
	}

	/**
	 * 功能：请求预处理
	 */
	private void requestPrepare() {
		// 判断是否联网
		if (!SyncRequest.isNetworkAvailable(context)) {
			// With no network, only the error bar with retry is shown, and no request or dialog is
			// created.
			ViewGroup errorBar = (LinearLayout)findViewById(2131231218);
			BottomBarUtils.showActionPairRes(errorBar, 2131558777, -1, 2131165452, 2131558995, retryClickListener);
			errorBar.setVisibility(View.VISIBLE);
			return;
		}
		// 显示加载小窗
		showProgress(2131558778);
		// 把错误条消除
		this.findViewById(2131231218).setVisibility(View.GONE);
		// 请求参数
		Map<String, String> params = UserInfoParser.buildUserParams();
		// Uses the same team_id and order_type pair that submitOrder later sends.
		params.put("team_id", teamId);
		params.put("order_type", "3");
		// 同步请求
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(1);
		// Gives the request the dialog that showProgress just created.
		request.setDialog(progressDialog);
		request.setUrl("https://www.gxtodo.com/api/v6/order/prepare");
		request.setCallback(prepareCallback);
		request.setParams(params);
		request.sendRequest();
	}

	/**
	 * 功能：点击确定
	 */
	private void submitOrder() {
		// Unlike requestPrepare, an offline confirm only shows a toast and leaves the error bar
		// untouched.
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			return;
		}
		// Re-reads the input so extraCount is current, and rejects a zero count or a zero price.
		if (!this.validateCount()) {
			return;
		}
		showProgress(2131558778);
		// 把错误条消除
		this.findViewById(2131231218).setVisibility(View.GONE);
		// 请求参数
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("team_id", teamId);
		params.put("order_type", "3");
		// 扩容信息
		params.put("original_price", "" + this.totalPrice);
		// Sends the resulting capacity, not the increment; for example, 10 existing plus 5 extra
		// is sent as "15".
		params.put("new_total_size", "" + (totalSize + extraCount));
		// 同步请求
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(1);
		request.setDialog(progressDialog);
		request.setUrl("https://www.gxtodo.com/api/v6/order/base");
		request.setCallback(orderCallback);
		request.setParams(params);
		request.sendRequest();
	}

	/**
	 * 功能：刷新总计信息
	 */
	private void updateTotals() {
		// 获取数量
		if (!TextUtils.isDigitsOnly(countInput.getText().toString().trim())) {
			countInput.setText("");
		}
		try {
			// Empty text throws NumberFormatException, and a value too large for int throws as
			// well; both cases become 0.
			extraCount = Integer.parseInt(countInput.getText().toString().trim());
		} catch (Exception e) {
			extraCount = 0;
		}
		// 计算总额
		totalPrice = price * extraCount;
		// For example, a price of 2.5 and a count of 3 give 7.5 before FloatRounding is applied.
		totalPrice = FloatRounding.round(totalPrice);
		// 设置新群组数
		((TextView)this.findViewById(2131231488)).setText(Html.fromHtml(getString(2131558597, (extraCount + totalSize))));
		// 设置总金额
		((TextView)this.findViewById(2131231559)).setText(Html.fromHtml(getString(2131558751, "" + totalPrice)));
	}

	/**
	 * 功能：群组信息字符串
	 */
	private void updateInfo() {
		// 设置信息描述
		((TextView)this.findViewById(2131231560)).setText(Html.fromHtml(getString(2131559089, totalSize, this.expireTime)));
		// 获取数量
		try {
			// Parses the count the same way as updateTotals, so a response arriving after edits
			// still uses the current input.
			extraCount = Integer.parseInt(countInput.getText().toString().trim());
		} catch (Exception e) {
			extraCount = 0;
		}
		// 设置新群组数
		((TextView)this.findViewById(2131231488)).setText(Html.fromHtml(getString(2131558597, (extraCount + totalSize))));
		// 设置单价
		((TextView)this.findViewById(2131231561)).setText(Html.fromHtml(getString(2131558752, "" + price)));
		// 设置总价
		((TextView)this.findViewById(2131231559)).setText(Html.fromHtml(getString(2131558751, "" + (price*extraCount))));
	}

	/**
	 * 功能：显示进度框
	 */
	private void showProgress(int resID) {
		// Overwrites the field without dismissing any dialog already showing.
		progressDialog = LoadingDialog.newInstance(getString(resID));
		progressDialog.show(this.getSupportFragmentManager(), "dialog");
	}

	/**
	 * 功能：判断数量是否合法
	 */
	private boolean validateCount() {
		// 获取数量
		if (!TextUtils.isDigitsOnly(countInput.getText().toString().trim())) {
			countInput.setText("");
		}
		try {
			extraCount = Integer.parseInt(countInput.getText().toString().trim());
		} catch (Exception e) {
			extraCount = 0;
		}
		// 合法性验证
		if (extraCount == 0) {
			// A count of 0, whether from empty, zero-only or unparsable input, shows a toast and
			// sends no request.
			Toast.makeText(context, 2131558907, Toast.LENGTH_LONG).show();
			return false;
		}
		// A price of 0 means prepare has not yet succeeded or returned no price.
		if (price == 0) {
			Toast.makeText(context, 2131559090, Toast.LENGTH_LONG).show();
			return false;
		}
		// 合法
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the queue before the activity is torn down, so pending requests stop being
		// processed.
		requestQueue.stop();
		super.onDestroy();
	}
}
