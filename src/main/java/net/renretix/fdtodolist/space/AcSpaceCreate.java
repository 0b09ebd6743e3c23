/*
 * Runs a screen for creating or editing a paid team space, then either closes or hands the order
 * to the payment screen. Each resume that does not follow an activity result fetches prices and
 * any existing team and order from the prepare endpoint. refreshFields then pushes that state into
 * the views, and updatePriceDisplay recomputes the price locally whenever the plan, member count,
 * trial or promo choice changes. Picking an icon runs pick, crop, token request and upload in that
 * order. The submitting, pendingSubmit and iconChanged flags delay a tapped submit until the
 * upload settles. A successful submit upserts the team and the user's membership into the local
 * database.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import app.core.data.WhereBuilder;
import app.core.data.request.Team;
import app.core.data.request.TeamUserMap;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.util.FloatRounding;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.ServerAddress;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;
import net.renretix.progresswheel.FDProgress;

import org.json.JSONObject;

/**
 * A single activity owns all form, pricing and order state in its fields, and its listeners and
 * callbacks mutate them directly.
 */
public class AcSpaceCreate extends FragmentActivity {
	/**
	 * These request codes let onActivityResult tell the image picker, the cropper and the promo
	 * code screen apart.
	 */
	private static final int CROP_IMAGE = 30;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 20;
	private static final int ACTIVITY_PROMOCODE_REQUEST = 40;

	/**
	 * Unit prices per member from the prepare response; refreshFields and the retry check rely on
	 * both being non-zero.
	 */
	private float yearPrice = 0.0f;
	private float monthPrice = 0.0f;
	/**
	 * True only when the prepare response reports has_try as 0; trial pricing and the trial option
	 * both depend on it.
	 */
	private boolean hasTrialAvailable = false;

	/**
	 * A non-empty value means an existing team is being edited, which changes the request
	 * parameters, the title and the button labels. It is also overwritten by the id returned from
	 * a successful submit.
	 */
	private String teamId = null;
	private String teamName;
	private String teamIconUrl = null;
	/**
	 * Member count, re-parsed from sizeEdit on every price update and preloaded from the team
	 * section of the prepare response.
	 */
	private int totalSize;
	private CWButtonBar buttonBar;
	/**
	 * Set true only by a successful icon upload; submitTeamInfo then sends the icon flag, and
	 * every submit outcome clears it.
	 */
	private boolean iconChanged = false;
	private Bitmap pickedBitmap = null;
	/**
	 * submitting is true while an upload token request or upload is in flight. pendingSubmit
	 * records a submit tapped during that window, and submitIfPending runs it once the upload
	 * finishes or fails.
	 */
	private boolean submitting = false;
	private boolean pendingSubmit = false;

	// for order info
	private TextView yearPriceText;
	private TextView monthPriceText;

	// view field
	private EditText nameEdit;
	private EditText sizeEdit;
	private SimpleSpaceMark spaceMarkView;
	private String orderId = null;
	private LinearLayout yearOption;
	private LinearLayout monthOption;
	private LinearLayout trialOption;
	private LinearLayout promoOption;
	private LinearLayout errorLayout;

	// order Info:
	private String orderCreatedAt = "";
	// price type: 12 for yearly, 1 for monthly
	private int priceType = 12;
	/**
	 * Discount state: trialMode and promoApplied pick how couponPrice is set, and payablePrice is
	 * originalPrice minus couponPrice, floored at zero.
	 */
	private boolean trialMode = false;
	private boolean promoApplied = false;
	private String promoCode = null;
	private float originalPrice = 0.0f;
	private float couponPrice = 0.0f;
	private float payablePrice = 0.0f;

	private Team teamTable;
	private TeamUserMap memberTable;

	private Context context;
	// header
	private TextView titleText;
	private RequestQueue requestQueue;

	/**
	 * Set by onActivityResult so the following onResume skips reloading and does not overwrite the
	 * user's edits or the picked icon.
	 */
	private boolean returnedFromActivity = false;

	private OnClickListener toolbarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				closePage();
				break;
			case R.id.rightButton:
				// open web site
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url_to_open", "http://www.space-home.example/");
				intent.putExtras(bundle);
				intent.setClass(context, AcWebContainer.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_out_alpha, R.anim.hold);

				break;
			}
		}
	};

	/**
	 * Shared by the bottom button bar (right submits, left closes) and the space mark view, which
	 * opens the image picker.
	 */
	private OnClickListener spaceMarkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rightButton:
				validateAndSubmit();
				break;
			case R.id.leftButton:
				closePage();
				break;
			case R.id.team_space_mark:
				// pick space mark
				Uri avatarUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				// indicate image type
				pickIntent.setType("image/*");
				pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
				startActivityForResult(pickIntent,
						PICK_IMAGE_ACTIVITY_REQUEST_CODE);
				break;
			}
		}
	};
	/**
	 * Switches between the monthly (1) and yearly (12) plan.
	 */
	private OnClickListener priceTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.order_month) {
				setPriceType(1);
			} else if (v.getId() == R.id.order_year) {
				setPriceType(12);
			}
		}
	};

	/**
	 * The trial option toggles trial mode. The promo option either clears an applied promo or
	 * opens the promo code screen, passing the current order id when one exists.
	 */
	private OnClickListener trialPromoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.order_trial) {
				setTrialMode(!trialMode);
			} else if (v.getId() == R.id.order_promo) {
				if (promoOption.isSelected()) {
					setPromoApplied(false);
				} else {
					// go to promocode
					Bundle bundle = new Bundle();
					if (!TextUtils.isEmpty(orderId)) {
						bundle.putString("order_id", orderId);
					}

					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(context, AcPromocode.class);
					startActivityForResult(intent, ACTIVITY_PROMOCODE_REQUEST);
					overridePendingTransition(R.anim.zoom_out_alpha,
							R.anim.hold);

				}
			}
		}
	};

	private OnClickListener retryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			loadPrepareInfo();
		}
	};

	/**
	 * Recomputes the price on every edit of the member count.
	 */
	private TextWatcher sizeWatcher = new TextWatcher() {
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
			// strip leading zeros from the member count
			while (s.length() > 0 && s.toString().startsWith("0")) {
				if (s.charAt(0) == '0') {
					s.delete(0, 1);
				}
			}
			updatePriceDisplay();
		}
	};

	/**
	 * Parses the prepare response in three independent blocks, so a missing or bad team or order
	 * section does not discard the prices. The fields are then applied through refreshFields only
	 * if both unit prices are non-zero.
	 */
	private SyncRequest.StatusHandler prepareCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment header) {
			// load the prepared data
			hideLoading();
			JSONObject obj = null;
			try {
				obj = new JSONObject(response);
				JSONObject priceObj = obj.optJSONObject("data");
				int hasTry = priceObj.optInt("has_try");
				// A has_try value of 0 means a trial can still be offered; any other value hides
				// the trial option in refreshFields.
				hasTrialAvailable = (hasTry == 0);
				yearPrice = (float) priceObj.optDouble("year_price");
				monthPrice = (float) priceObj.optDouble("month_price");
			} catch (Exception ex) {
				LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
				BottomBarUtils.showActionPairRes(loading,
						R.string.configrm_loading_content_error, -1,
						R.drawable.loading_alert, R.string.retry,
						retryClickListener);
				loading.setVisibility(View.VISIBLE);
			}

			try {
				// When a team section is present, its name, member count and icon URL become the
				// initial form values.
				if (obj.has("team")) {
					JSONObject team = obj.optJSONObject("team");
					teamName = team.optString("name");
					totalSize = team.optInt("total_size");
					teamIconUrl = team.optString("icon");
				}
			} catch (Exception ex) {
				LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
				BottomBarUtils.showActionPairRes(loading,
						R.string.configrm_loading_content_error, -1,
						R.drawable.loading_alert, R.string.retry,
						retryClickListener);
				loading.setVisibility(View.VISIBLE);
			}

			try {
				// An existing order restores its prices, plan type, promo code and creation time,
				// so that reopening an unpaid order shows what was chosen before.
				if (obj.has("order")) {
					JSONObject orderJson = obj.optJSONObject("order");
					orderId = orderJson.optString("id");
					originalPrice = (float) orderJson
							.optDouble("original_price");
					couponPrice = (float) orderJson.optDouble("coupon_price");
					payablePrice = (float) orderJson
							.optDouble("discount_price");

					// load price type of yearly or monthly.
					priceType = orderJson.optInt("price_type");
					promoCode = orderJson.optString("code");
					orderCreatedAt = orderJson.optString("created_at");

					// A stored promo code takes precedence over trial mode.
					if (!TextUtils.isEmpty(promoCode)) {
						promoApplied = true;
						trialMode = false;
					}

				}
			} catch (Exception ex) {
				LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
				BottomBarUtils.showActionPairRes(loading,
						R.string.configrm_loading_content_error, -1,
						R.drawable.loading_alert, R.string.retry,
						retryClickListener);
			}

			// A zero unit price is treated as a failed load and the retry prompt is shown.
			// Otherwise the error layout is hidden and the fields are refreshed.
			if (yearPrice == 0.0f || monthPrice == 0.0f) {
				LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
				BottomBarUtils.showActionPairRes(loading,
						R.string.configrm_loading_content_error, -1,
						R.drawable.loading_alert, R.string.retry,
						retryClickListener);
			} else {
				errorLayout.setVisibility(View.GONE);
				refreshFields();
			}
		}

		// A non-success status from the prepare request stops the spinner and offers a retry that
		// calls loadPrepareInfo again.
		@Override
		public boolean onStatus(String status, String info, DialogFragment header) {
			hideLoading();
			LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
			BottomBarUtils.showActionPairRes(loading,
					R.string.configrm_loading_content_error, -1,
					R.drawable.loading_alert, R.string.retry,
					retryClickListener);
			return true;
		}
	};

	/**
	 * Handles the team submit response. It releases the upload gate, stores the team locally, then
	 * either closes the page or opens payment depending on the returned team status.
	 */
	private SyncRequest.StatusHandler baseSubmitCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment header) {
			hideLoading();
			submitting = false;
			pendingSubmit = false;
			if (iconChanged) {
				iconChanged = false;
			}
			JSONObject obj;
			JSONObject teamObj;
			try {
				obj = new JSONObject(response);
				teamObj = obj.optJSONObject("team");
				teamName = teamObj.optString("name");
				teamId = teamObj.optString("id");

				// save to db
				teamTable = new Team();
				DbHelper.fillValues(12, teamTable, teamObj, new String[0]);

				// Upsert by team id: an existing row is updated, otherwise a new one is saved.
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("id", teamId);
				if (teamTable.findOneSync(where) != null) {
					teamTable.update(where);
				} else {
					teamTable.save();
				}

				// save the current user's membership of the team
				memberTable = new TeamUserMap(teamId);
				memberTable.putValue("role", BitMask.ROLE_MASK);
				memberTable.putValue("status", 0);
				memberTable.putValue("team_id", teamId);
				long now = TimeUtils.currentTicks();
				memberTable.putValue("sequence", now);
				memberTable.putValue("user_id",
						teamObj.optString("user_id"));

				WhereBuilder where1 = new WhereBuilder();
				where1.whereEquals("team_id", teamId);
				where1.whereEquals("user_id",
						teamObj.optString("user_id"));
				if (memberTable.findOneSync(where1) != null) {
					memberTable.update(where1);
				} else {
					memberTable.save();
				}
			} catch (Exception ex) {
				Toast.makeText(context, R.string.network_error,
						Toast.LENGTH_LONG).show();
				return;
			}

			try {
				int status = teamObj.optInt("status");
				// Status 0 or 2 needs no payment: the page closes with a ready message. Every other
				// status goes on to payment.
				if (status == 0 || status == 2) {
					// alert space ready
					Toast.makeText(context, R.string.space_disabled,
							Toast.LENGTH_LONG).show();

					closePage();

				} else {
					JSONObject orderJson = obj.optJSONObject("order");
					orderId = orderJson.optString("id");
					originalPrice = (float) orderJson
							.optDouble("original_price");
					couponPrice = (float) orderJson.optDouble("coupon_price");
					payablePrice = (float) orderJson
							.optDouble("discount_price");
					orderCreatedAt = orderJson.optString("created_at");

					// An order without an id is reported as a network error and the page stays
					// open.
					if (TextUtils.isEmpty(orderId)) {
						// failed, alert network error
						Toast.makeText(context, R.string.network_error,
								Toast.LENGTH_LONG).show();
					} else {
						// pay order first
						if (orderJson != null && teamObj != null) {

							// The plan label is formatted for one month or one year, and the goods
							// detail combines it with the member count returned by the server, not
							// the typed one.
							String priceType_str;
							if (priceType == 1) {
								priceType_str = getString(
										R.string.team_pay_pricePerMonth, 1);
							} else {
								priceType_str = getString(
										R.string.team_pay_pricePerYear, 1);
							}

							String goodsDetail = getString(
									R.string.team_order_goodsdetail,
									teamObj.optInt("total_size"), priceType_str);

							// Everything the payment screen needs is passed as extras, including
							// the raw order JSON and its creation time.
							Bundle bundle = new Bundle();
							bundle.putString("spaceid", teamId);
							bundle.putString("spacename", teamName);
							bundle.putString("goods",
									getString(R.string.team_goods));
							bundle.putString("goodsdetail", goodsDetail);
							bundle.putInt("ordertype", 1);
							bundle.putString("orderinfo", orderJson.toString());
							bundle.putString("ordercreattime", orderCreatedAt);

							Intent intent = new Intent(context,
									AcSpacePay.class);
							intent.putExtras(bundle);
							startActivity(intent);

							// finish the activity
							finishWithTransition();
						}
					}
				}
			} catch (Exception ex) {
				Toast.makeText(context, R.string.network_error,
						Toast.LENGTH_LONG).show();
			}

		}

		// Status 12011 shows the trial-expired message and disables the trial, and 12012 shows the
		// promo-expired message. Statuses 12001, 12003 and 12002 show their promo code errors and
		// clear the promo; in each of these five cases the fields are then refreshed. Any other
		// status returns false without refreshing.
		@Override
		public boolean onStatus(String status, String info, DialogFragment header) {
			hideLoading();
			submitting = false;
			pendingSubmit = false;
			iconChanged = false;
			if (status.equals("12011")) {
				Toast.makeText(context, R.string.space_submit_try_expired,
						Toast.LENGTH_LONG).show();
				hasTrialAvailable = false;
			} else if (status.equals("12012")) {
				Toast.makeText(context, R.string.space_submit_promo_expired,
						Toast.LENGTH_LONG).show();
			} else {
				if (status.equals("12001")) {
					Toast.makeText(context, R.string.promocode_not_exist,
							Toast.LENGTH_LONG).show();
				} else if (status.equals("12003")) {
					Toast.makeText(context, R.string.promocode_expired,
							Toast.LENGTH_LONG).show();
				} else if (status.equals("12002")) {
					Toast.makeText(context, R.string.promocode_disabled,
							Toast.LENGTH_LONG).show();
				} else {
					// network error
					return false;
				}

				// reset promo info
				promoApplied = false;
				promoCode = null;
			}

			// refresh
			refreshFields();

			return true;
		}
	};

	/**
	 * Sends the picked image to the system crop action with a 1:1 aspect and a square output of
	 * team_space_width pixels. return-data makes the cropped bitmap come back in the "data" extra
	 * that onActivityResult reads.
	 */
	private void startCrop(Uri imageUri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		cropIntent.setDataAndType(imageUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// indicate output X and Y
		cropIntent.putExtra("outputX", this.getResources()
				.getDimensionPixelSize(R.dimen.team_space_width));
		cropIntent.putExtra("outputY", this.getResources()
				.getDimensionPixelSize(R.dimen.team_space_width));
		// retrieve data on return
		cropIntent.putExtra("outputFormat", "JPEG");
		cropIntent.putExtra("noFaceDetection", true);
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult
		startActivityForResult(cropIntent, CROP_IMAGE);
	}

	/**
	 * Asks the server for an upload token for the team icon, adding team_id and _update when an
	 * existing team is being edited. When offline it shows the upload-failed toast and returns
	 * without touching the gate flags.
	 */
	private void requestUpToken() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.group_edit_base_image_upload_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("type", "team");
		if (!TextUtils.isEmpty(teamId)) {
			params.put("team_id", teamId);
			params.put("_update", "1");
		}

		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Method.GET);
		request.setDialog(null);
		request.setUrl("https://www.task-api.example/api/v6/user/upToken");
		request.setCallback(upTokenCallback);
		request.setParams(params);
		request.sendRequest();

		// From here until the token or upload callback runs, a tapped submit is deferred through
		// pendingSubmit instead of being sent.
		submitting = true;
		iconChanged = false;
	}

	/**
	 * Compresses the cropped bitmap to JPEG at quality 100 in memory and uploads the bytes under
	 * the server-issued key and token.
	 */
	private void uploadImage(String uptoken, String key) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		pickedBitmap.compress(CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		UploadManager uploadManager = new UploadManager(ServerAddress.uploads());

		uploadManager.put(data, key, uptoken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo rinfo,
							JSONObject response) {
						String log = "up load space mark resopnse:"
								+ response;

						// Releases the submit gate and runs a deferred submit, which then sends
						// the icon flag only when the upload succeeded.
						submitting = false;
						iconChanged = rinfo != null && rinfo.isOK();

						submitIfPending();

					}
				}, null);
	}

	/**
	 * On success, the token and key are handed to uploadImage. On a parse failure or error status,
	 * the gate is released, the icon flag is cleared and a failure toast is shown, and any
	 * deferred submit is sent without an icon.
	 */
	private SyncRequest.StatusHandler upTokenCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment header) {
			try {
				JSONObject obj = new JSONObject(response);
				String upToken = obj.optString("uptoken");
				String key = obj.optString("key");
				uploadImage(upToken, key);
			} catch (Exception ex) {
				submitting = false;
				iconChanged = false;
				Toast.makeText(context, R.string.group_edit_base_image_upload_failed,
						Toast.LENGTH_SHORT).show();
				submitIfPending();
			}
		}

		@Override
		public boolean onStatus(String status, String info, DialogFragment header) {
			submitting = false;
			iconChanged = false;
			Toast.makeText(context, R.string.group_edit_base_image_upload_failed,
					Toast.LENGTH_SHORT).show();
			submitIfPending();
			return false;
		}
	};

	/**
	 * Selecting a promo deselects the trial option and unlocks the plan and size controls.
	 * Deselecting only removes the highlight and keeps promoCode, then the price is recomputed.
	 */
	private void setPromoApplied(boolean isSelected) {
		this.promoApplied = isSelected;
		if (isSelected) {
			promoOption.setSelected(true);
			trialOption.setSelected(false);
			yearOption.setEnabled(true);
			monthOption.setEnabled(true);
			sizeEdit.setEnabled(true);
		} else {
			promoOption.setSelected(false);
		}
		updatePriceDisplay();
	}

	/**
	 * Turning trial on clears any promo and forces a monthly plan with 5 members, with the plan
	 * and size controls locked. Setting the size text also fires sizeWatcher. Turning trial off
	 * unlocks the controls but keeps the monthly plan and the size of 5.
	 */
	private void setTrialMode(boolean isSelected) {
		this.trialMode = isSelected;
		if (trialMode) {
			promoApplied = false;
			promoCode = "";
			trialOption.setSelected(true);
			promoOption.setSelected(false);

			priceType = 1;
			yearOption.setSelected(false);
			monthOption.setSelected(true);
			yearOption.setEnabled(false);
			monthOption.setEnabled(false);
			sizeEdit.setEnabled(false);
			sizeEdit.setText("" + 5);
		} else {
			trialOption.setSelected(false);
			yearOption.setEnabled(true);
			monthOption.setEnabled(true);
			sizeEdit.setEnabled(true);
		}
		updatePriceDisplay();
	}

	/**
	 * Finishes the activity with the close animation; used by the back button, the cancel button
	 * and the back key.
	 */
	private void closePage() {
		AcSpaceCreate.this.finish();
		overridePendingTransition(R.anim.hold, R.anim.zoom_out_out);
	}

	/**
	 * Any value other than 1 is normalized to 12, so priceType stays one of the two plans the
	 * price code handles.
	 */
	private void setPriceType(int priceType) {
		this.priceType = priceType;
		if (priceType == 1) {
			// update ui
			yearOption.setSelected(false);
			monthOption.setSelected(true);
		} else {
			// update ui
			this.priceType = 12;
			yearOption.setSelected(true);
			monthOption.setSelected(false);
		}
		updatePriceDisplay();
	}

	/**
	 * Parses the member count, computes original, coupon and payable prices, rounds them and
	 * updates the price texts and button labels. For example, 10 members at a yearly price of 12.5
	 * gives 125. A trial, when available and selected, makes the coupon 125 and the payable amount
	 * 0. A promo keeps the couponPrice set elsewhere. With neither, the coupon is 0 and 125 is
	 * payable.
	 */
	private void updatePriceDisplay() {
		try {
			String sizeStr = sizeEdit.getText().toString();
			if (!TextUtils.isEmpty(sizeStr)) {
				totalSize = Integer.parseInt(sizeStr);
			} else {
				totalSize = 0;
			}

		} catch (Exception ex) {
			totalSize = 0;
		}
		TextView couponText = (TextView) findViewById(R.id.order_promo_text);
		TextView payText = (TextView) findViewById(R.id.order_pay);

		// update real time price
		if (priceType == 12) {
			// For any other priceType value, originalPrice keeps whatever it held before.
			originalPrice = totalSize * yearPrice;
		} else if (priceType == 1) {
			originalPrice = totalSize * monthPrice;
		}

		// apply the coupon
		if (hasTrialAvailable && trialMode) {
			couponPrice = originalPrice;
		}

		// With a promo or trial, couponPrice is kept as set by the trial branch above, the promo
		// screen or the loaded order.
		if (promoApplied || trialMode) {

		} else {
			// else: no coupon
			couponPrice = 0.0f;
		}

		// A coupon larger than the price, such as 150 against 125, would give -25, which is
		// clamped to 0.
		payablePrice = originalPrice - couponPrice;
		if (payablePrice < 0) {
			payablePrice = 0;
		}

		// round the prices
		originalPrice = FloatRounding.round(originalPrice);
		payablePrice = FloatRounding.round(payablePrice);
		couponPrice = FloatRounding.round(couponPrice);

		// The crossed-out original price line is shown only when there is a non-zero discount.
		if (couponPrice == 0.0f) {
			couponText.setText("");
		} else {
			String des = String.format(getString(R.string.team_order_price),
					originalPrice + "", couponPrice + "");
			couponText.setText(des);
		}

		String des1 = String
				.format(getString(R.string.team_order_totalPrice),
						payablePrice + "");
		payText.setText(des1);

		// When editing, a payable amount shows the update label and a free order shows the confirm
		// label; creating always shows the create label.
		if (!TextUtils.isEmpty(teamId)) {
			if (payablePrice > 0) {
				buttonBar.setButtonTexts(R.string.cancel, R.string.team_update);
			} else {
				buttonBar.setButtonTexts(R.string.cancel, R.string.confirm);
			}
		} else {
			buttonBar.setButtonTexts(R.string.cancel,
					R.string.team_create);
		}

	}

	/**
	 * Shows the full-screen progress box with the given message and a spinning wheel; hideLoading
	 * reverses it.
	 */
	private void showLoading(int message) {
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.box_progress);
		TextView content = (TextView) findViewById(R.id.progress_content);
		content.setText(message);
		FDProgress progress = (FDProgress) findViewById(R.id.spin_kit);
		progress.spin();
		progress.setSpinSpeed(5);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.box_progress);
		FDProgress progress = (FDProgress) findViewById(R.id.spin_kit);
		progress.stopSpinning();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Looks up and wires every view that the callbacks later use, so it must run in onCreate
	 * before onResume triggers loadPrepareInfo. The price texts show zero here until refreshFields
	 * fills in the loaded prices. The trial option starts hidden.
	 */
	private void initViews() {
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		titleText = (TextView) findViewById(R.id.title);

		ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);

		backButton.setOnClickListener(toolbarClickListener);
		rightButton.setOnClickListener(toolbarClickListener);

		errorLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		errorLayout.setVisibility(View.GONE);

		CWButtonBar barLayout = (CWButtonBar) findViewById(R.id.bar_layout);
		buttonBar = barLayout;
		buttonBar.applyBarStyle();
		buttonBar.setButtonTexts(R.string.cancel, R.string.team_pay);
		buttonBar.setButtonsClickListener(spaceMarkClickListener);

		yearPriceText = (TextView) findViewById(R.id.order_pay_yearlyprice);
		monthPriceText = (TextView) findViewById(R.id.order_pay_monthprice);
		yearPriceText.setText(String.format(
				getString(R.string.team_pay_pricePerYear_string), yearPrice
						+ ""));
		monthPriceText.setText(String.format(
				getString(R.string.team_pay_pricePerMonth_string), monthPrice
						+ ""));

		// init team space input fields
		nameEdit = (EditText) findViewById(R.id.span_name_edit);
		// The name is limited to 100 characters and the member count to 3, so at most 999 members
		// can be typed.
		InputFilter nameLengthFilter = new LengthLimitFilter(
				this,
				getString(R.string.team_length_exceeded_hint, 100),
				100);
		nameEdit.setFilters(new InputFilter[] { nameLengthFilter });

		sizeEdit = (EditText) findViewById(R.id.sapce_menber_number_edit);
		sizeEdit.addTextChangedListener(sizeWatcher);

		InputFilter sizeLengthFilter = new LengthLimitFilter(this,
				getString(R.string.team_length_exceeded_hint_for_count),
				3);
		sizeEdit.setFilters(new InputFilter[] { sizeLengthFilter });

		spaceMarkView = (SimpleSpaceMark) findViewById(R.id.team_space_mark);
		spaceMarkView.setOnClickListener(spaceMarkClickListener);

		// init order info
		yearOption = (LinearLayout) findViewById(R.id.order_year);
		monthOption = (LinearLayout) findViewById(R.id.order_month);
		trialOption = (LinearLayout) findViewById(R.id.order_trial);
		promoOption = (LinearLayout) findViewById(R.id.order_promo);

		yearOption.setOnClickListener(priceTypeClickListener);
		monthOption.setOnClickListener(priceTypeClickListener);
		trialOption.setOnClickListener(trialPromoClickListener);
		promoOption.setOnClickListener(trialPromoClickListener);

		// The title and button labels depend on whether a team id arrived with the intent.
		if (!TextUtils.isEmpty(teamId)) {
			titleText.setText(R.string.team_editspace);
			buttonBar.setButtonTexts(R.string.cancel, R.string.team_update);
		} else {
			titleText.setText(R.string.team_createspace);
			buttonBar.setButtonTexts(R.string.cancel,
					R.string.team_create);
		}

		trialOption.setVisibility(View.GONE);
	}

	/**
	 * Sends a submit that was deferred while an icon upload was in flight; it does nothing if no
	 * submit was tapped.
	 */
	private void submitIfPending() {
		if (pendingSubmit) {
			submitTeamInfo();
		}
	}

	/**
	 * Finishes the activity after setting the exit animation; used when handing off to the payment
	 * screen.
	 */
	private void finishWithTransition() {
		overridePendingTransition(R.anim.zoom_out_alpha, R.anim.zoom_out_in);
		finish();
	}

	/**
	 * Fetches prices and any existing team and order. When offline, it shows a retry prompt in the
	 * loading layout, the same view held as errorLayout. The team and order ids are sent only when
	 * known.
	 */
	private void loadPrepareInfo() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
			BottomBarUtils.showActionPairRes(loading,
					R.string.network_error_alert, -1, R.drawable.loading_alert,
					R.string.retry, retryClickListener);
			loading.setVisibility(View.VISIBLE);
			return;
		} else {
			if (errorLayout.getVisibility() == View.VISIBLE) {
				errorLayout.setVisibility(View.GONE);
			}

			showLoading(R.string.loading);
			Map<String, String> params = UserInfoParser.buildUserParams();
			if (!TextUtils.isEmpty(teamId)) {
				params.put("team_id", teamId);
			}

			if (!TextUtils.isEmpty(orderId)) {
				params.put("order_id", orderId);
			}

			SyncRequest request = new SyncRequest(context, requestQueue);
			request.setMethod(Method.GET);
			request.setUrl("https://www.task-api.example/api/v6/team/prepare");
			request.setCallback(prepareCallback);
			request.setParams(params);
			request.sendRequest();
		}
	}

	/**
	 * Clears both trial and promo, unlocks the plan and size controls and recomputes the price.
	 */
	private void resetPromo() {
		trialMode = false;
		promoApplied = false;
		promoCode = "";
		promoOption.setSelected(false);
		trialOption.setSelected(false);
		yearOption.setEnabled(true);
		monthOption.setEnabled(true);
		sizeEdit.setEnabled(true);
		updatePriceDisplay();
	}

	/**
	 * Builds the team submit request. When editing, it sends the team and order ids and
	 * _update_icon if an icon was uploaded; when creating, it sends _hasIcon instead. The locally
	 * computed original price is sent along with _try for trials and the code for promos.
	 */
	private void submitTeamInfo() {
		Map<String, String> params = UserInfoParser.buildUserParams();
		if (!TextUtils.isEmpty(teamId)) {
			if (iconChanged) {
				params.put("_update_icon", "1");
			}
			params.put("team_id", teamId);
			params.put("order_id", orderId);
		} else {
			if (iconChanged) {
				params.put("_hasIcon", "1");
			}
		}

		// The name and member count are sent as typed; validateAndSubmit has already checked them.
		params.put("name", nameEdit.getText().toString());
		params.put("total_size", sizeEdit.getText().toString());
		params.put("price_type", priceType + "");
		params.put("original_price", originalPrice + "");

		if (trialMode) {
			params.put("_try", "1");
		}

		if (promoApplied) {
			params.put("code", promoCode);
		}

		String log = "the params is:" + params.toString();
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Method.POST);
		request.setUrl("https://www.task-api.example/api/v6/team/base");
		request.setCallback(baseSubmitCallback);
		request.setParams(params);
		request.sendRequest();
	}

	/**
	 * Copies the loaded team and order state into the views and resets the controls to enabled. It
	 * then restores exactly one discount state in priority order: trial, then promo, then none.
	 */
	private void refreshFields() {
		// info
		if (!TextUtils.isEmpty(teamName)) {
			nameEdit.setText(teamName);
		}

		// A zero member count leaves the size field untouched.
		if (totalSize > 0) {
			sizeEdit.setText(totalSize + "");
		}

		if (!TextUtils.isEmpty(teamIconUrl)) {
			spaceMarkView.setSpaceMarkUrl(teamIconUrl);
		} else {
			spaceMarkView
					.setSpaceMarkUrl("http://www.space-home.example/0.jpg");
		}

		// orders
		yearPriceText.setText(String.format(
				getString(R.string.team_pay_pricePerYear_string), yearPrice
						+ ""));
		monthPriceText.setText(String.format(
				getString(R.string.team_pay_pricePerMonth_string), monthPrice
						+ ""));

		yearOption.setEnabled(true);
		monthOption.setEnabled(true);
		sizeEdit.setEnabled(true);

		// Any stored plan other than monthly falls back to yearly.
		if (priceType == 1) {
			// update ui
			yearOption.setSelected(false);
			monthOption.setSelected(true);
		} else {
			// default is year
			priceType = 12;
			yearOption.setSelected(true);
			monthOption.setSelected(false);
		}

		// The trial option is visible only while a trial is still available; otherwise it is also
		// deselected.
		if (hasTrialAvailable) {
			trialOption.setVisibility(View.VISIBLE);
		} else {
			trialOption.setVisibility(View.GONE);
			trialOption.setSelected(false);
		}

		if (hasTrialAvailable && trialMode) {
			setTrialMode(true);
		} else if (promoApplied && !TextUtils.isEmpty(promoCode)) {
			setPromoApplied(true);
		} else {
			resetPromo();
		}
	}

	/**
	 * Checks that the name is non-empty and that the member count is a positive whole number,
	 * toasting the first problem found. The error defaults to the count message and is switched to
	 * the name message only for an empty name. It then checks the network, shows the submitting
	 * spinner and either sends the submit or defers it behind an in-flight upload.
	 */
	private void validateAndSubmit() {
		boolean isValid = true;
		int errInfo = R.string.team_count_invalid;
		int totalSize = 0;

		if (nameEdit.getText().toString().length() == 0) {
			isValid = false;
			errInfo = R.string.team_name_invalid;
		} else if (sizeEdit.getText().toString().length() == 0) {
			isValid = false;
		} else {
			String sizeText = sizeEdit.getText().toString();
			if (!TextUtils.isDigitsOnly(sizeText)) {
				isValid = false;
			} else {
				try {
					// A parse failure leaves this local count at 0, which the next check rejects.
					totalSize = Integer.parseInt(sizeText);
				} catch (Exception ex) {

				}

				if (totalSize <= 0) {
					isValid = false;
				}
			}
		}

		if (!isValid) {
			Toast.makeText(context, errInfo, Toast.LENGTH_LONG).show();
			return;
		}

		// validate network
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_error_alert,
					Toast.LENGTH_LONG).show();
			return;
		}

		// go to upload to server
		showLoading(R.string.submitting);
		// The spinner is already visible, so a deferred submit still shows progress while the
		// upload finishes.
		if (submitting) {
			pendingSubmit = true;
			return;
		}
		submitTeamInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set for every result, including cancelled ones, so the next onResume does not reload and
		// reset the form.
		returnedFromActivity = true;
		if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// A picked image goes straight to the cropper; the crop result arrives later under
			// CROP_IMAGE.
			Uri imageUri = data.getData();
			startCrop(imageUri);
		}

		if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
			// get the cropped bitmap
			pickedBitmap = (Bitmap) data.getParcelableExtra("data");
			spaceMarkView.setSpaceMarkBitmap(pickedBitmap);
			// upload the space mark
			requestUpToken();
		}

		if (requestCode == ACTIVITY_PROMOCODE_REQUEST
				&& resultCode == RESULT_OK) {

			try {
				Bundle bundle = data.getExtras();
				// The promo screen's discount arrives as an int and is stored as the coupon
				// amount; any failure reading the extras clears both values.
				couponPrice = bundle.getInt("discount");
				promoCode = bundle.getString("promocode");
			} catch (Exception ex) {
				couponPrice = 0.0f;
				promoCode = null;
			}

			// The promo is applied only when a non-empty code came back.
			if (!TextUtils.isEmpty(promoCode)) {
				setPromoApplied(true);
			}
		}
	}

	/**
	 * Reads the team id from "id" or "spaceid" and the order id from "order_id" or "orderid", with
	 * the later key winning if both are present, then sets up the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_space_create);
		context = this;
		requestQueue = Volley.newRequestQueue(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("id")) {
				teamId = bundle.getString("id");
			}

			if (bundle.containsKey("order_id")) {
				orderId = bundle.getString("order_id");
			}

			if (bundle.containsKey("spaceid")) {
				teamId = bundle.getString("spaceid");
			}

			if (bundle.containsKey("orderid")) {
				orderId = bundle.getString("orderid");
			}
		}

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue so pending requests do not deliver callbacks to a destroyed
		// activity.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * The first back press goes through closePage so the close animation matches the on-screen
	 * back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			closePage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Ends the "GroupCreate" analytics page started in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupCreate");
		MobclickAgent.onPause(this);
	}

	/**
	 * Reloads the prepare data on first launch and on ordinary returns to the screen, but skips it
	 * once after an activity result so the picked icon or promo is not overwritten.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!returnedFromActivity) {
			loadPrepareInfo();
		} else {
			returnedFromActivity = false;
		}

		MobclickAgent.onPageStart("GroupCreate");
		MobclickAgent.onResume(this);
	}
}
