/*
 * Shows the app's about screen and turns taps on its rows into a mail composer, an update check or
 * an in-app web page. On every resume, initView attaches the click handlers and writes the
 * package's version into a text view. It also keeps that version string in appVersion, which the
 * problem-report mail later puts into its subject. Each exit goes through finish, which adds a
 * slide animation. onResume and onPause mark the start and end of the page for Umeng analytics
 * under the one tag "SettingsAbout".
 */
package net.renretix.fdtodolist.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.util.UpdateChecker;

/**
 * 关于
 */
public class AcSettingAbout extends SwipeBackActivity {

	private Context context;
	/**
	 * Set by initView to versionName + "." + versionCode, so name "2.1" with code 15 gives
	 * "2.1.15". It stays empty when the package lookup fails.
	 */
	private String appVersion;

    /**
     * Only the back image button is routed here. Any other ID matches no case and does nothing.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_btn_back:
                    goBack();
                    break;
            }
        }
    };

    /**
     * Shared by three text views. The clicked view's ID picks the mailto address, subject and body
     * from string resources, and one ACTION_SENDTO intent then carries all three to a mail app.
     */
    private View.OnClickListener mailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri theMailToUri;
            String theSubject = "";
            String theBody = "";
            switch(v.getId()) {
                case R.id.tv_mailme:
                    theMailToUri = Uri.parse("mailto:" + getString(R.string.about_mail_me_addr));
                    theSubject = getString(R.string.about_mail_me_topic);
                    theBody = getString(R.string.about_mail_me_body);
                    break;
                case R.id.tv_addon:
                    theMailToUri = Uri.parse("mailto:" + getString(R.string.about_addon_addr));
                    theSubject = getString(R.string.about_addon_topic);
                    theBody = getString(R.string.about_addon_body);
                    break;
                case R.id.tv_problem:
                    theMailToUri = Uri.parse("mailto:" + getString(R.string.about_problem_addr));
                    try {
                        String systemModel = Build.MODEL;
                        String theSystemVersion = "Android-" + Build.VERSION.SDK_INT + "-" + Build.VERSION.RELEASE;
                        // Adds the app version, device model and OS level to the subject. With
                        // appVersion "2.1.15", SDK level 30 and release "11", the part after the
                        // model reads "-Android-30-11)".
                        theSubject = getString(R.string.about_problem_topic) + "-("+appVersion+"-" + systemModel + "-" + theSystemVersion + ")";
                    } catch (Exception ignored) {

                    }
                    theBody = getString(R.string.about_problem_body);
                    break;
                default:
                    theMailToUri = null;
                    break;
            }
            // If no installed app handles ACTION_SENDTO, startActivity throws. The catch then
            // shows a toast instead of letting the activity crash.
            try {
                Intent sendToIntent = new Intent(Intent.ACTION_SENDTO, theMailToUri);
                sendToIntent.putExtra(Intent.EXTRA_SUBJECT, theSubject);
                sendToIntent.putExtra(Intent.EXTRA_TEXT, theBody);
                startActivity(sendToIntent);
            } catch (Exception ignored) {
                Toast.makeText(context, R.string.about_mail_open_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener checkVersionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh checker bound to this activity is built on each tap, so no checker state is
            // kept between taps.
            UpdateChecker checker = new UpdateChecker(AcSettingAbout.this);
            checker.checkUpdate(2);
        }
    };


    /**
     * Opens AcWebContainer with the page address under "url_to_open" and the screen title under
     * "web_title". The service listener below differs only in the query type and the title
     * resource.
     */
    private View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url_to_open", "http://www.app-site.example/intro/m-detail.php?type=privacy&?p=A");
            bundle.putString("web_title", getString(R.string.setting_about_infos));
            intent.putExtras(bundle);
            intent.setClass(context, AcWebContainer.class);
            startActivity(intent);
            // Called right after startActivity, so these animations apply to the opening of the
            // web page.
            overridePendingTransition(R.anim.slide_in_left, R.anim.enter_pop_anim);
        }
    };

    private View.OnClickListener serviceListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 使用的服务
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url_to_open", "http://www.app-site.example/intro/m-detail.php?type=service&?p=A");
            bundle.putString("web_title", getString(R.string.setting_about_services));
            intent.putExtras(bundle);
            intent.setClass(context, AcWebContainer.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.enter_pop_anim);
        }
    };

    /**
     * Runs from onResume, so the listeners, the version text and appVersion are set again each
     * time the screen comes to the front.
     */
    private void initView() {
        View theBackImgBtn = findViewById(R.id.img_btn_back);
        theBackImgBtn.setOnClickListener(backListener);


        findViewById(R.id.tv_problem).setOnClickListener(mailListener);
        findViewById(R.id.tv_addon).setOnClickListener(mailListener);
        findViewById(R.id.tv_mailme).setOnClickListener(mailListener);
        findViewById(R.id.tv_check_version).setOnClickListener(checkVersionListener);


        // 显示版本号
        {
            PackageManager packMgr = getPackageManager();
            // Reset before the lookup so that a failed lookup leaves an empty version instead of
            // an older value.
            appVersion = "";
            try {
                PackageInfo packInfo = packMgr.getPackageInfo(getPackageName(), 0);
                appVersion = packInfo.versionName + "." + packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            TextView tvAppInfo = (TextView) findViewById(R.id.tv_app_infos);
            String strVersion = appVersion;
            tvAppInfo.setText(strVersion);
        }
        findViewById(R.id.tv_service).setOnClickListener(serviceListener);
        findViewById(R.id.tv_privacy).setOnClickListener(privacyListener);
    }

    /**
     * finish already sets the pull/push transition. The call after it replaces that transition
     * with the pop animations for this path.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.enter_pop_anim, R.anim.exit_pop_anim);
    }

    /**
     * Overridden so that every caller of finish gets the pull-in/push-out animation, not only the
     * back button.
     */
    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_from_top,
				R.anim.push_out_to_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting_about);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// Kept for the Toast and intent calls in the anonymous listeners.
		context = this;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page with the same "SettingsAbout" tag that onResume starts, so analytics can
        // pair the two calls.
        MobclickAgent.onPageEnd("SettingsAbout");
        MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        initView();
        MobclickAgent.onPageStart("SettingsAbout");
        MobclickAgent.onResume(this);
	}
}
