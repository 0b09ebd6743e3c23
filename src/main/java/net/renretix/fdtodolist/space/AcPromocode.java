/*
 * Lets the user enter a promo code, checks it with a server, and hands the code and its discount
 * back to the calling activity. onCreate reads an optional order id and order type from the
 * launching intent, creates a Volley request queue and wires the buttons to one shared click
 * listener. Submitting checks the input and the network, shows a loading dialog, and posts the
 * user params plus the code and order fields through SyncRequest. apiCallback then dismisses the
 * dialog and either sets RESULT_OK with "promocode" and "discount" extras and closes, or shows an
 * error toast.
 */
package net.renretix.fdtodolist.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.CWButtonBar;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcPromocode extends SwipeBackActivity {
    private Context context = null;
    private RequestQueue requestQueue = null;
    private EditText codeEdit = null;
    private LoadingDialog loadingDialog = null;
    
    /**
     * Stays null unless the launching intent carries "order_id", and order_id is posted only when
     * this is non-empty.
     */
    private String orderId = null;
    /**
     * Defaults to 1 when the intent has no "ordertype" extra, and it is always posted as a string,
     * e.g. "1".
     */
    private int orderType = 1;
    
    /**
     * overridePendingTransition runs right after finish so this fade and slide pair replaces the
     * default exit animation.
     */
    private void closePage()
    {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_order_out);
    }
    
    /**
     * Shared by the header back button, both bar buttons and the "what is" link, so it tells them
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
            // leftButton and rightButton belong to the CWButtonBar set up in initViews, whose left
            // text is R.string.cancel.
            case R.id.leftButton:
            case R.id.header_back_btn:
                closePage();
                break;
            case R.id.rightButton:
                submitPromoCode();
                break;
            // Opens an in-app web page, passing its address and title as extras to AcWebContainer.
            case R.id.promocode_what_is:
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                
                bundle.putString("url_to_open", "http://www.app.example/intro/m-detail.php?type=code&?p=A");
                bundle.putString("web_title", getString(R.string.setting_what_is_promo_code));
                
                intent.putExtras(bundle);
                intent.setClass(context, AcWebContainer.class);
                startActivity(intent);
                break;
            }
            }
        }
    };
    
    /**
     * Receives the outcome of the request sent in submitPromoCode.
     */
    private SyncRequest.StatusHandler apiCallback = new SyncRequest.StatusHandler() {
        
        @Override
        public void onSuccess(String jsonResult, DialogFragment dialog) {
            // The dialog is dismissed before parsing, so a malformed reply cannot leave the
            // loading dialog on screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            
            try {
                final JSONObject resObj = new JSONObject(jsonResult);
                // optInt gives 0 when "price" is absent or not a number, so such a reply still
                // succeeds with a discount of 0.
                final int discount = resObj.optInt("price");
                Toast.makeText(context, R.string.sync_success, Toast.LENGTH_LONG).show();
                
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("promocode", codeEdit.getText().toString());
                bundle.putInt("discount", discount);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                
                closePage();
            } catch (Exception e) {
                Toast.makeText(context, R.string.sync_error_unknown, Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public boolean onStatus(String error, String errorDetail, DialogFragment dialog) {
            if (error.equals("12001")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, R.string.sync_error_promocode_404, Toast.LENGTH_LONG).show();
                return true;
            } else if (error.equals("12002")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, R.string.sync_error_promocode_already_used, Toast.LENGTH_LONG).show();
                return true;
            } else if (error.equals("12003")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, R.string.sync_error_promocode_expired, Toast.LENGTH_LONG).show();
                return true;
            }
            
            return false;
        }
    };
    
    private void initViews()
    {
        // All clickable views share clickListener, so initViews must run after setContentView in
        // onCreate.
        ImageButton headerbackbtn = (ImageButton)this.findViewById(R.id.header_back_btn);
        headerbackbtn.setOnClickListener(clickListener);
        
        CWButtonBar cwbar = (CWButtonBar)findViewById(R.id.common_white_buttonbar);
        cwbar.applyBarStyle();
        cwbar.setButtonTexts(R.string.cancel, 2131558557);
        cwbar.setButtonsClickListener(clickListener);
        
        Button what_is_link = (Button)this.findViewById(R.id.promocode_what_is);
        what_is_link.setOnClickListener(clickListener);
        
        codeEdit = (EditText) this.findViewById(R.id.promocode_textinput);
    }

    private void submitPromoCode()
    {
        // The text is not trimmed, so a code made only of spaces passes the empty check and is
        // sent as is.
        final String code = codeEdit.getText().toString();
        
        if (code.length() == 0) {
            Toast.makeText(context, R.string.sync_error_no_promocode, Toast.LENGTH_LONG).show();
            return;
        }
        
        // Both early returns happen before the dialog is shown, so no dialog is left to dismiss.
        if (!SyncRequest.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.toast_error_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        
        // The dialog is stored and passed to the request, which hands it back to apiCallback to
        // dismiss.
        String title = getResources().getString(R.string.promocode_sending);
        loadingDialog = LoadingDialog.newInstance(title);
        loadingDialog.show(AcPromocode.this.getSupportFragmentManager(), "dialog");
        
        // The user params map is extended in place with code, order_type and, when present,
        // order_id.
        Map<String, String> postParams = UserInfoParser.buildUserParams();
        postParams.put("code", codeEdit.getText().toString());
        postParams.put("order_type", "" + orderType);
        if (!TextUtils.isEmpty(orderId)) {
            postParams.put("order_id", orderId);
        }
        
        // A new SyncRequest is built for each submission but shares the activity's single request
        // queue.
        SyncRequest syncRequest = new SyncRequest(context, requestQueue);
        syncRequest.setMethod(Request.Method.POST);
        syncRequest.setDialog(loadingDialog);
        syncRequest.setUrl("https://www.app.example/api/v6/order/code");
        syncRequest.setCallback(apiCallback);
        syncRequest.setParams(postParams);
        syncRequest.sendRequest();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ac_promocode);
        // Swipe-to-go-back is enabled only from the left edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        
        // Extras may be missing entirely, so the order fields keep their defaults when the bundle
        // is null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("order_id")) {
                orderId = bundle.getString("order_id");
            }
            if (bundle.containsKey("ordertype")) {
                orderType = bundle.getInt("ordertype");
            }
        }
        
        // context and requestQueue are set before initViews, so no click can reach submitPromoCode
        // before they exist.
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count for 0 means that holding the back key closes the page once,
        // through the same animation as the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closePage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This page-end call pairs with the page-start call in onResume, so analytics time only
        // the visible period.
        MobclickAgent.onPageEnd("PromoCode");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PromoCode");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped before the activity is destroyed, so queued requests are not
        // dispatched after the page has gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
