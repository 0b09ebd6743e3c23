/*
 * Shows a summary of a pending space order (id, name and discount price) before the user continues
 * to AcSpacePay. onCreate copies each known extra into a field, picks the layout by payChannel,
 * and binds views only when both spaceId and orderInfo are non-empty. goToPay packs the same
 * fields back under the same keys, so the next screen gets what this one received, then finishes
 * this activity. The back key also leads to goToPay, while the top back button and the bar's right
 * button close the screen.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.widget.CWButtonBar;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcSpacePayDetail extends FragmentActivity{
	/**
	 * Order fields from the intent extras; each keeps its default when its key is absent, and
	 * goToPay forwards them unchanged.
	 */
	private String spaceId = null, spaceName = null;
	private String goods, goodsDetail;
	private int orderType;
	private String orderInfo;
	/**
	 * Defaults to 2 when the extra is absent; 2 and 11 each select their own layout below.
	 */
	private int payChannel = 2;
	
	private Context context = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey("spaceid")){
				spaceId = extras.getString("spaceid");
			}
			
			if(extras.containsKey("spacename")){
				spaceName = extras.getString("spacename");
			}
 
			if(extras.containsKey("goods")){
				goods = extras.getString("goods");
			}
			
			if(extras.containsKey("goodsdetail")){
				goodsDetail = extras.getString("goodsdetail");
			}
			
			if(extras.containsKey("ordertype")){
				orderType = extras.getInt("ordertype");
			}
			
			if(extras.containsKey("orderinfo")){
				orderInfo = extras.getString("orderinfo");
			}
			
			if(extras.containsKey("pay_channel")){
				payChannel = extras.getInt("pay_channel");
			}
		}
		//change view by different pay_channel
		if (payChannel == 2){
			setContentView(R.layout.activity_ac_space_pay_detail);
		}else if (payChannel == 11){
			setContentView(R.layout.activity_ac_space_pay_detail_for_bank);
		}
		context = this;
		Volley.newRequestQueue(this).stop();
		// Without an id or order data, only a toast is shown and bindViews is skipped, so no
		// buttons get listeners.
		if (TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(orderInfo)){
			Toast.makeText(context, R.string.alert_wrong_parameter, Toast.LENGTH_SHORT).show();
		}else{
			this.bindViews();
		}
	}
	
	/**
	 * Shared by the top back and help buttons; help opens a web page in AcWebContainer.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btnBack:
				AcSpacePayDetail.this.finishWithAnimation();
				break;
			case R.id.btnHelp:
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("url_to_open", "http://www.planner.example/");
				intent.putExtras(bd);
				intent.setClass(context, AcWebContainer.class);
				AcSpacePayDetail.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void bindViews(){
		// price stays 0 if orderInfo is not valid JSON. If the key is missing, optDouble gives NaN
		// and the label shows "NaN". For example, {"discount_price": 19.9} yields the text "19.9".
		float price = 0;
		try{
			JSONObject orderObject = new JSONObject(orderInfo);
			price = (float)orderObject.optDouble("discount_price");
		}catch(Exception e){
		}
		
		TextView tvwSpaceId = (TextView) this.findViewById(R.id.tvwSpaceId);
		TextView tvwSpaceName = (TextView) this.findViewById(R.id.tvwSpaceName);
		// Each format string takes the value as its single argument.
		tvwSpaceId.setText(String.format(getString(R.string.msg_group_id_prefix), spaceId));
		tvwSpaceName.setText(String.format(getString(R.string.msg_group_name), spaceName));
		
		TextView tvwPayInfo = (TextView) this.findViewById(R.id.tvwPayInfo);
		tvwPayInfo.setText(String.format(getString(R.string.msg_paying_with_union_card), "" + price));
		
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		ImageButton btnHelp = (ImageButton) this.findViewById(R.id.btnHelp);
		// The help button is hidden, although it still receives the listener.
		btnHelp.setVisibility(View.GONE);
		btnBack.setOnClickListener(buttonListener);
		btnHelp.setOnClickListener(buttonListener);
		
		CWButtonBar buttonBar = (CWButtonBar) this.findViewById(R.id.footer_bar);
		buttonBar.applyBarStyle();
		buttonBar.setButtonTexts(R.string.btn_go_to_pay, R.string.title_pay_detail);
		// bottomBarListener below decides what each bar button does.
		buttonBar.setButtonsClickListener(bottomBarListener);
	}
	
	private View.OnClickListener bottomBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// On this bar the left button goes on to payment and the right one closes the screen.
			case R.id.leftButton:
				goToPay();
				break;
			case R.id.rightButton:
				AcSpacePayDetail.this.finishWithAnimation();
				break;
			default:
				break;
			}
		}
	};
	
	private void goToPay(){
		// Keys match those read in onCreate, so AcSpacePay receives the same extras this screen
		// was started with.
		Bundle bd = new Bundle();
		bd.putString("spaceid", spaceId);
		bd.putString("spacename", spaceName);
		bd.putString("goods", goods);
		bd.putString("goodsdetail", goodsDetail);
		bd.putInt("ordertype", orderType);
		bd.putString("orderinfo", orderInfo);
		bd.putInt("pay_channel", payChannel);
		
		Intent intent = new Intent(context, AcSpacePay.class);
		intent.putExtras(bd);
		startActivity(intent);
		// Finishing right after the start removes this screen, so going back from AcSpacePay does
		// not return here.
		overridePendingTransition(2130837530,
		R.anim.space_zoom_out);
		
		this.finish();
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The "PayByBank" page name must match between onPageEnd here and onPageStart in onResume
		// for the analytics page timing.
		MobclickAgent.onPageEnd("PayByBank");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("PayByBank");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does not close this screen; it goes on to payment in the same way as the
		// left bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
			goToPay();
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithAnimation(){
		this.finish();
		this.overridePendingTransition(R.anim.space_zoom_in, R.anim.space_zoom_out);
	}
}
