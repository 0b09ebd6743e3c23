/*
 * Settings menu screen that opens sub-screens for account, groups, alerts, system, about, a help
 * web page, the app market, donations and a test screen, and runs a share flow. Tapping share
 * (with storage permission) decodes one of three drawable images, writes it as a JPEG to external
 * storage, and shows ShareDialog. The dialog calls back onTypeSelected, which picks a random title
 * and content pair and routes to WeChat timeline, the Weibo SDK, Qzone or a system chooser.
 * shareBitmap and sharePath are the state shared between that click and the callback, so the image
 * must be saved before the dialog appears. onCreate and onResume send the user to Main and finish
 * when the core service is not running or needsLogin() returns false.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.core.session.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.account.AcAccountDetail;
import net.renretix.fdtodolist.activity.AcPermissionRequest;
import net.renretix.fdtodolist.activity.setting.AcSettingAbout;
import net.renretix.fdtodolist.activity.setting.AcSettingAlert;
import net.renretix.fdtodolist.activity.setting.AcSettingDonate;
import net.renretix.fdtodolist.activity.setting.AcSettingSystem;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.common.d.ShareDialog;
import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.space.AcGroupList;
import net.renretix.fdtodolist.test.TestAc;

public class AcSettings extends SwipeBackActivity implements IWeiboHandler.Response,
        ShareDialog.ShareListener {
    protected ImageButton backButton;
    private Context context;
    /**
     * Created in onCreate only after the redirect checks pass; onNewIntent and the Weibo share
     * path use it.
     */
    private IWeiboShareAPI weiboShareApi = null;

    /**
     * Last decoded share image; saveShareImage recycles and replaces it on each share, and the
     * Weibo share sends it as the picture.
     */
    private Bitmap shareBitmap = null;
    /**
     * Path of the saved JPEG, or null when writing failed; the WeChat, Qzone and chooser shares
     * read it and attach no image when it is null.
     */
    private String sharePath = null;

    /**
     * One listener for every menu row, dispatched on the view id; rows that open a screen follow
     * startActivity with a slide-in animation.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();

            switch (view.getId()) {
                case R.id.layoutAccountDetail: {
                    intent.setClass(AcSettings.this, AcAccountDetail.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutGroups: {
                    intent.setClass(AcSettings.this, AcGroupList.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutSettingAlert: {
                    intent.setClass(AcSettings.this, AcSettingAlert.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutSettingSystem: {
                    intent.setClass(AcSettings.this, AcSettingSystem.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutAbout: {
                    intent.setClass(AcSettings.this, AcSettingAbout.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutAppIntro: {
                    intent = new Intent();
                    Bundle bd = new Bundle();
                    bd.putString("url_to_open", "http://www.todo-app.example/intro/m-help.php?p=A");
                    bd.putString("web_title", getString(R.string.setting_add_title));
                    intent.putExtras(bd);
                    intent.setClass(AcSettings.this, AcWebContainer.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                case R.id.layoutAppDetail: {
                    // startActivity throws when no installed app handles market URIs, and the
                    // catch turns that into a toast.
                    try {
                        Uri uri = Uri.parse("market://details?id=net.renretix.fdtodolist");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                        AcSettings.this.startActivity(marketIntent);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(AcSettings.this.context, R.string.main_menu_no_app_market, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                }

                case R.id.layoutAppDonate: {
                    intent.setClass(AcSettings.this, AcSettingDonate.class);
                    AcSettings.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                }

                // The image is saved and sharePath set before the dialog is shown, so
                // onTypeSelected has a file to attach. When the permission check returns false,
                // this case does nothing.
                case R.id.layoutAppShare:
                    if (AcPermissionRequest.checkStoragePermissions(AcSettings.this)) {
                        sharePath = saveShareImage();
                        showShareDialog();
                    }

                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AcSettings.this.exitWithAnimation();
        }
    };

    /**
     * Shows one toast per outcome of a Tencent SDK share: error, success or cancel.
     */
    private IUiListener qzoneListener = new IUiListener() {
        @Override
        public void onError(UiError ui) {
            Toast.makeText(context, R.string.share_import_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object paramObject) {
            Toast.makeText(context, R.string.share_import_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, R.string.share_import_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends an explicit ACTION_SEND to the given app's activity with the text and, when a path is
     * given, the image.
     */
    private void shareViaApp(ResolveInfo app, String image, String desc) {
        String shareDesc = desc.replaceAll("#", "");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setComponent(new ComponentName(app.activityInfo.packageName,
                app.activityInfo.name));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareDesc);
        if (!TextUtils.isEmpty(image)) {
            File file = new File(image);
            // The file is exposed as a content URI under the app's FileProvider authority, the
            // package name plus ".fileprovider"; the read-grant flag set below lets the receiving
            // app open it.
            Uri uri = FileProvider.getUriForFile(this,
                    this.getPackageName() + ".fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(shareIntent);
    }

    /**
     * Shares the text and bitmap through the Weibo SDK, passing the stored access token; when none
     * is stored an empty token string is sent.
     */
    private void sendWeiboMessage(Bitmap bitmap, String msg) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = msg;
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as text, tags this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        Oauth2AccessToken accessToken = WeiboTokenStore.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        weiboShareApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {

            }

            @Override
            public void onComplete(Bundle bundle) {
                // Stores a valid token the SDK returns, so later shares reuse it.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (newToken != null && newToken.isSessionValid()) {
                    WeiboTokenStore.writeAccessToken(getApplicationContext(), newToken);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Scans all activities that accept an image ACTION_SEND and takes the first whose lowercased
     * package or activity name contains the WeChat timeline activity name; with no match it only
     * shows a toast.
     */
    private void shareToWeChatTimeline(String gDesc, String sharePath) {
        boolean isWechat = false;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> appList = AcSettings.this.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo targetApp = null;

        if (!appList.isEmpty()) {
            for (ResolveInfo app : appList) {
                if (app.activityInfo.packageName.toLowerCase().contains("com.tencent.mm.ui.tools.sharetotimelineui")
                        || app.activityInfo.name.toLowerCase().contains("com.tencent.mm.ui.tools"
                        + ".sharetotimelineui")) {
                    isWechat = true;
                    targetApp = app;
                    break;
                }
            }
        }

        if (isWechat) {
            String shareDesc = gDesc.replaceAll("#", "");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setComponent(new ComponentName(targetApp.activityInfo.packageName,
                    targetApp.activityInfo.name));
            shareIntent.setType("image/*");
            // The description is sent both under a custom "Kdescription" extra and as EXTRA_TEXT.
            shareIntent.putExtra("Kdescription", shareDesc);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareDesc);
            if (!TextUtils.isEmpty(sharePath)) {
                File shareFile = new File(sharePath);
                Uri imgUri = FileProvider.getUriForFile(this,
                        this.getPackageName() + ".fileprovider", shareFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            }

            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } else {
            Toast.makeText(context, R.string.settings_no_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other paths, the text keeps its '#' characters here. Any exception while building
     * or starting the chooser is caught and shown as a no-share-app toast.
     */
    private void shareByChooser(String gTitle, String gContent, String localImagePath) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_TEXT, gContent);
            share.putExtra(Intent.EXTRA_SUBJECT, gTitle);
            share.putExtra("Kdescription", gContent);
            if (!TextUtils.isEmpty(localImagePath)) {
                File shareFile = new File(localImagePath);
                Uri imgUri = FileProvider.getUriForFile(this,
                        this.getPackageName() + ".fileprovider", shareFile);
                share.putExtra(Intent.EXTRA_STREAM, imgUri);
            }
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, AcSettings.this.getString(R.string
                    .share_tip_select_share_app)));
        } catch (Exception e) {
            Toast.makeText(context, R.string.settings_cant_find_share_app, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Finds the first image-send activity whose lowercased package or activity name contains the
     * Qzone marker, then passes the saved image path and content to shareViaApp.
     */
    private void shareToQzone(String gTitle, String gContent, String gImageUrl, String sharePath) {
        boolean isQzone = false;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> appList = AcSettings.this.getPackageManager().queryIntentActivities(
                intent, 0);
        ResolveInfo targetApp = null;

        if (!appList.isEmpty()) {
            for (ResolveInfo app : appList) {
                if (app.activityInfo.packageName.toLowerCase().contains("com.qzone")
                        || app.activityInfo.name.toLowerCase().contains("com.qzone")) {
                    isQzone = true;
                    targetApp = app;
                    break;
                }
            }
        }

        if (isQzone) {
            this.shareViaApp(targetApp, sharePath, gContent);
        } else {
            Toast.makeText(context, R.string.settings_no_qzone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only checks that some Weibo app can receive image sends; the share itself goes through the
     * SDK in sendWeiboMessage, not through an explicit intent.
     */
    private void shareViaWeiboApp(Bitmap bitmap, String gDesc) {
        boolean isWeibo = false;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> appList = AcSettings.this.getPackageManager().queryIntentActivities(
                intent, 0);

        if (!appList.isEmpty()) {
            for (ResolveInfo app : appList) {
                if (app.activityInfo.packageName.toLowerCase().contains("com.sina.weibo")
                        || app.activityInfo.name.toLowerCase().contains("com.sina.weibo")) {
                    isWeibo = true;
                    break;
                }
            }
        }

        if (isWeibo) {
            this.sendWeiboMessage(bitmap, gDesc);
        } else {
            Toast.makeText(context, R.string.settings_no_weibo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() already sets a slide pair; the call after it replaces that with the fade and
     * vertical pair.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.vertical_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        this.context = this;

        // Both branches go to Main and finish; the return keeps the SDK setup and bindViews from
        // running on a finishing activity.
        if (!CoreService.isRunning()) {
            Intent intent = new Intent();
            intent.setClass(this.context, Main.class);
            startActivity(intent);
            finish();
            return;
        } else if (!AppPrefs.getInstance().needsLogin()) {
            Intent intent = new Intent();
            intent.setClass(this.context, Main.class);
            startActivity(intent);
            finish();
            return;
        }

        // 1. 初始化微博的分享SDK
        this.weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        this.weiboShareApi.registerApp();
        // A recreated activity may still hold an intent carrying a Weibo response;
        // handleWeiboResponse passes it to onResponse.
        if (savedInstanceState != null) {
            this.weiboShareApi.handleWeiboResponse(getIntent(), this);
        }

        // 初始化qzone的SDK
        Tencent.createInstance("YOUR_QQ_APP_ID", this.context);

        // Views are bound last, after setContentView, so every findViewById in bindViews finds its
        // row.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo share results arrive as a new intent to this activity; forwarding it reaches
        // onResponse.
        this.weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The "Settings" page end pairs with the onPageStart call in onResume.
        com.umeng.analytics.MobclickAgent.onPageEnd("Settings");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Any error code other than the three cases leaves -1, and the > 0 test below then skips
        // the toast.
        int errorMessageId = -1;

        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                errorMessageId = R.string.share_import_success;
                break;

            case WBConstants.ErrorCode.ERR_CANCEL:
                errorMessageId = R.string.share_import_cancel;
                break;

            case WBConstants.ErrorCode.ERR_FAIL:
                errorMessageId = R.string.share_import_failed;
                break;
        }

        if (errorMessageId > 0) {
            Toast.makeText(this, errorMessageId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so a change in login state while the screen was hidden
        // sends the user to Main.
        if (!AppPrefs.getInstance().needsLogin()) {
            Intent intent = new Intent();
            intent.setClass(this.context, Main.class);
            startActivity(intent);
            finish();
            return;
        }

        com.umeng.analytics.MobclickAgent.onPageStart("Settings");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Returns a two-element array {title, content}, both taken from the same random index of two
     * string arrays.
     */
    private String[] randomShareText() {
        String gTitle = "";
        String gContent = "";
        try {
            Resources res = getResources();
            String[] titleList = res.getStringArray(R.array.recommandation_share_name_array);
            String[] contentList = res.getStringArray(R.array.recommandation_share_content_array);

            // Math.random() is below 1, so the index runs from 0 to length - 1; with 5 entries,
            // 0.73 * 5 = 3.65 truncates to 3. An empty content array gives index 0 and throws
            // before either text is set.
            int randomIdx = (int) ((Math.random()) * contentList.length);
            gContent = contentList[randomIdx];
            gTitle = titleList[randomIdx];
        } catch (Exception ex) {
            // texts already picked are kept, the rest stay empty
        }

        String[] result = new String[2];
        result[0] = gTitle;
        result[1] = gContent;

        return result;
    }

    /**
     * Returns the saved file path, or null if writing the JPEG failed.
     */
    private String saveShareImage() {
        String path = null;

        if (null != shareBitmap) {
            // Frees the previous bitmap's pixels before a new one is loaded; the old bitmap must
            // not be used after this.
            shareBitmap.recycle();
        }
        Resources res = getResources();
        // Yields 0, 1 or 2; e.g. 0.9 * 3 = 2.7 truncates to 2 and picks the else branch.
        int idx = (int)(Math.random() * 3);
        int resId = 0;

        if ( 0 == idx ) {
            resId = R.drawable.img_share_0;
        } else if (1 == idx) {
            resId = R.drawable.img_share_1;
        } else {
            resId = R.drawable.img_share_2;
        }
        shareBitmap = BitmapFactory.decodeResource(res, resId);

        // The file name is fixed, so each share overwrites the previous image.
        path = Environment.getExternalStorageDirectory() + "/";
        String savePath = path + "gxtodo/img/rec_share.jpg";

        // 先检查文件夹是否存在
        File folder = new File(path + "gxtodo/img/");
        // mkdirs also creates any missing parent folders.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (shareBitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(savePath);
                // The finally closes the stream even when compress throws; any exception sets
                // savePath to null, and the share paths then skip the image because they check the
                // path with TextUtils.isEmpty.
                try {
                    // JPEG at maximum quality, 100.
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                savePath = null;
            }
        }

        return savePath;
    }

    /**
     * Called only from onCreate, after the redirect checks; every menu row shares
     * menuClickListener, while the test row gets its own listener.
     */
    private void bindViews() {
        this.backButton = (ImageButton) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this.backClickListener);

        findViewById(R.id.layoutAccountDetail).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutGroups).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutSettingAlert).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutSettingSystem).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutAbout).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutAppIntro).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutAppDetail).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutAppDonate).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutAppShare).setOnClickListener(this.menuClickListener);
        findViewById(R.id.layoutSettingTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AcSettings.this, TestAc.class);
                AcSettings.this.startActivity(intent);
            }
        });
    }

    /**
     * The dialog reports the chosen target back through onTypeSelected, which this activity
     * implements as ShareDialog.ShareListener.
     */
    private void showShareDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ShareDialog dialog = ShareDialog.newInstance(1);
        dialog.show(fm, "");
    }

    /**
     * Runs after showShareDialog, so shareBitmap and sharePath hold the image saved by the share
     * click; a type outside the four cases does nothing.
     */
    @Override
    public void onTypeSelected(int gDialogType) {
        String[] textList = this.randomShareText();
        String gContent = textList[1];
        String gTitle = textList[0];
        // Only the Qzone path receives this string, as its image URL argument.
        String gImageUrl = this.getString(R.string.text_qr_code_download);

        // 3: WeChat moments, 1: Weibo, 2: Qzone, 4: other apps
        switch (gDialogType) {
            case 3:
                this.shareToWeChatTimeline(gContent, this.sharePath);
                break;

            case 1:
                this.shareViaWeiboApp(this.shareBitmap, gContent);
                break;

            case 2:
                this.shareToQzone(gTitle, gContent, gImageUrl, this.sharePath);
                break;

            case 4:
                this.shareByChooser(gTitle, gContent, this.sharePath);
                break;
        }
    }
}
