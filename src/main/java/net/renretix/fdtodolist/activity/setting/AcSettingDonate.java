/*
 * Shows the donation screen, where one click listener serves both the back button and the Alipay
 * row. Tapping the row opens the pay code through AlipayHelper when the Alipay client is
 * installed. Otherwise it shows a toast saying the client is needed. The views are wired in
 * onResume, and the page is tracked by Umeng from onResume to onPause.
 */
package net.renretix.fdtodolist.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.AlipayHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 捐助作者
 */
public class AcSettingDonate extends SwipeBackActivity {

	private Context context;

    /**
     * Both wired views share this listener, and it dispatches on the view ID.
     */
    private View.OnClickListener donateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_btn_back:
                    goBack();
                    break;
                case R.id.tv_alipay_layout:

                    // 是否可以支付宝捐助
                    if (AlipayHelper.hasAlipayClient(AcSettingDonate.this)) {
                        // Reached only after hasAlipayClient returns true, so openPayCode is never
                        // called when no Alipay client is found.
                        AlipayHelper.openPayCode(AcSettingDonate.this, "YOUR_ALIPAY_PAY_CODE");
                    } else {
                        String theToastText = "需要安装支付宝客户端";
                        Toast.makeText(context, theToastText, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void initView() {
        View theBackImgBtn = findViewById(R.id.img_btn_back);
        // Runs on every resume, so both listeners are set again each time the screen returns.
        theBackImgBtn.setOnClickListener(donateClickListener);

        View theLayoutAlipay = findViewById(R.id.tv_alipay_layout);
        theLayoutAlipay.setOnClickListener(donateClickListener);
    }

    /**
     * finish sets its own transition first. The override after it replaces that with the pop
     * animations for the back button.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.enter_pop_anim, R.anim.exit_pop_anim);
    }

    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_from_top,
				R.anim.push_out_to_bottom);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting_donate);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// Kept for the Toast call inside the anonymous listener.
		context = this;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same "SettingsDonate" tag as onPageStart in onResume.
        MobclickAgent.onPageEnd("SettingsDonate");
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
        initView();
        MobclickAgent.onPageStart("SettingsDonate");
        MobclickAgent.onResume(this);
	}


}
