/*
 * Shows the local user's task statistics for today, this week and this month as three swipeable
 * pages, each with finished and unfinished counts and a 0–5 rating, and lets the user share a
 * snapshot of them. onCreate inflates the three pages and calls initViews, which starts a
 * TaskScheduleQuery over the combined span computed by loadAchievements; its onListLoaded callback
 * runs buildStats to fill statRows, then showContent to bind and display them. The share button
 * saves a composite image of the captured layout and opens ShareDialog, whose onTypeSelected
 * callback picks a score-matched title and comment and routes to one of four share paths. Weibo
 * replies come back through onNewIntent and onResponse, Qzone replies through qqListener.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.astuetz.PagerSlidingTabStrip;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;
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
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcPermissionRequest;
import net.renretix.fdtodolist.adapter.DatePagerAdapter;
import net.renretix.fdtodolist.common.d.ShareDialog;
import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.util.thread.MainHandler;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class AcStat extends SwipeBackActivity implements IWeiboHandler.Response, ShareDialog.ShareListener {

    private LinearLayout contentLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Holds the day, week and month pages, in that order; bindStatViews pairs index i here with
     * index i of statRows.
     */
    private List<View> pageViews;
    private DatePagerAdapter pagerAdapter;
    /**
     * Rows built by buildStats, one map per page with keys "time", "finshed", "unfinished" and
     * "score", all as strings; the "finshed" spelling must match between writer and reader.
     */
    private ArrayList<Map<String, String>> statRows;

    /**
     * 1 selects the day page and 2 the week page in showContent; onCreate resets it to 1 unless
     * the intent carries "stat_type".
     */
    private int statType = -1;
    /**
     * All six period bounds are Unix seconds, not milliseconds: dayEnd and monthEnd are the first
     * second after the period, weekEnd is the period's last second.
     */
    private long dayStart;
    private long dayEnd;
    private long weekStart;
    private long weekEnd;
    private long monthStart;
    private long monthEnd;

    /**
     * The view whose drawing cache becomes the top part of the share image.
     */
    private RelativeLayout captureLayout;
    private Context context;
    /**
     * Static, so one instance is shared by every AcStat; each onCreate replaces it.
     */
    private static Tencent tencent;

    private IWeiboShareAPI weiboApi = null;
    private TaskScheduleQuery loader;
    protected ImageButton backButton;

    /**
     * Written by saveShareImage and read later by onTypeSelected, so the image must be saved
     * before a share target is chosen.
     */
    private Bitmap shareBitmap = null;
    private String sharePath = null;

    /**
     * Returns a rating from 0 to 5: the completion ratio times 5, damped by tanh(completed² /
     * (factor × uncompleted)). Example with factor 5, 3 done and 1 open: ratio 0.75, tanh(9/5) ≈
     * 0.947, giving about 3.55. A larger factor (25 for a week, 100 for a month) needs more
     * completed tasks to reach the same damping, and no open tasks gives the full 5. Casting to
     * double before multiplying keeps completed² from int overflow.
     */
    private float computeScore(int completed, int uncompleted, int factor){
        // Zero completed gives 0 even when nothing was scheduled, which also avoids 0/0 when both
        // counts are zero.
        if(completed == 0)
            return 0f;
        double score;
        score = completed / (completed+uncompleted+0.0);
        double p2;
        if(uncompleted == 0){
            p2 = 1;
        }else {
            p2 = Math.tanh((double) completed * completed / ((double) factor * uncompleted));
        }
        score = score * p2 * 5;
        return (float) score;
    }

    /**
     * Only runs when the storage permission check passes; the image is written first so sharePath
     * and shareBitmap are ready before the dialog can call onTypeSelected.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(AcPermissionRequest.checkStoragePermissions(AcStat.this))
            {
                sharePath = saveShareImage();
                showShareDialog();
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exitPage();
        }
    };

    /**
     * Receives the Qzone share result and reports it with a toast through the context field.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(context, R.string.tip_share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context, R.string.tip_share_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, R.string.tip_share_cancel, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the text and optional image straight to the chosen activity, with no chooser in
     * between.
     */
    private void shareViaActivity(ResolveInfo sendIntent, String imgFile, String shareString){
        // replaceAll treats the url_flag resource text as a regular expression, so any regex
        // metacharacters in it take their regex meaning.
        shareString = shareString.replaceAll(getString(R.string.url_flag), getString(R.string.tip_flag_link));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName(sendIntent.activityInfo.packageName, sendIntent.activityInfo.name));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        if(!TextUtils.isEmpty(imgFile)){
            File imageFileToShare = new File(imgFile);
            // The authority must match a FileProvider declared with this package name plus
            // ".fileprovider", and the path must lie under one of its configured roots, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // setFlags replaces any earlier flags; the read-grant flag lets the receiving app open the
        // content URI.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    private void shareToWeibo(Bitmap shareImg, String shareString) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareString;

        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareImg);
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time serves as a transaction id for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // An empty token is passed when none is stored; the SDK's auth listener below then stores
        // any valid token it gets back, so later shares can reuse it.
        Oauth2AccessToken accessToken = WeiboTokenStore.readAccessToken(this.getApplicationContext());
        String token = accessToken != null ? accessToken.getToken() : "";
        weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {

            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (newToken != null && newToken.isSessionValid()) {
                    WeiboTokenStore.writeAccessToken(AcStat.this.getApplicationContext(), newToken);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Runs the Qzone call on the main thread through MainHandler and skips it when the shared
     * Tencent instance is absent.
     */
    private void shareToQzone(final Bundle bundle){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(null != tencent) {
                    tencent.shareToQzone(AcStat.this, bundle, qqListener);
                }
            }
        });
    }

    /**
     * Looks through every activity that accepts an image ACTION_SEND and picks the first whose
     * package or class name, lowercased, contains the timeline share activity's class name;
     * without a match it only shows a toast.
     */
    private void shareToWechatTimeline(String shareString, String imagePath){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(shareIntent, 0);
        boolean found = false;
        ResolveInfo sendIntent = null;

        if (!appsList.isEmpty()) {
            for (ResolveInfo info : appsList) {
                if (info.activityInfo.packageName.toLowerCase().contains("com.tencent.mm.ui.tools.sharetotimelineui")
                        || info.activityInfo.name.toLowerCase().contains("com.tencent.mm.ui.tools.sharetotimelineui")) {
                    found = true;
                    sendIntent = info;
                    break;
                }
            }
        }
        if( found ){
            shareString = shareString.replaceAll(getString(R.string.url_flag), getString(R.string.tip_flag_link));

            Intent shareForIntent = new Intent(Intent.ACTION_SEND);
            shareForIntent.setComponent(new ComponentName(sendIntent.activityInfo.packageName, sendIntent.activityInfo.name));
            shareForIntent.setType("image/*");
            // The text goes in both "Kdescription" and EXTRA_TEXT, so a receiver reading either
            // key gets it.
            shareForIntent.putExtra("Kdescription",shareString);
            shareForIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            if(!TextUtils.isEmpty(imagePath)){
                File shareFile = new File(imagePath);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile);
                shareForIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            shareForIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareForIntent);
        }else{
            Toast.makeText(context, R.string.tip_share_wechat_null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the user pick any app that takes an image share; any exception, such as no matching app
     * or a failing FileProvider lookup, ends in the not-found toast.
     */
    private void shareViaChooser(String subject, String shareString, String imgFile){
        try{
            Intent shareForIntent = new Intent(Intent.ACTION_SEND);
            shareForIntent.setType("image/*");

            shareForIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            shareForIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareForIntent.putExtra("Kdescription",shareString);
            if(!TextUtils.isEmpty(imgFile)){
                File shareFile = new File(imgFile);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile);
                shareForIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            shareForIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareForIntent, getString(R.string.tip_share_with)));
        }catch(Exception ex){
            Toast.makeText(context, R.string.tip_app_share_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the bundle for a Qzone web share with request type 1; when called from
     * onTypeSelected, imgUrl is the saved local file path, sent as a one-item list.
     */
    private void shareWebToQzone(String subject, String shareString, String targetUrl, String imgUrl){
        shareString = shareString.replaceAll(getString(R.string.url_flag), getString(R.string.tip_flag_link));
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", subject);
        bundle.putString("summary", shareString);
        bundle.putString("targetUrl", targetUrl);
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(imgUrl);
        bundle.putStringArrayList("imageUrl", imgUrls);
        shareToQzone(bundle);
    }

    /**
     * Prefers an installed activity whose package or class name contains "com.qzone", sending the
     * image directly through shareViaActivity; otherwise falls back to the Qzone web share with
     * the same title, text and image.
     */
    private void shareToQq(String subject, String text, String targetUrl, String imgUrl){
        Intent shareForIntent = new Intent(Intent.ACTION_SEND);
        shareForIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(shareForIntent, 0);
        boolean found = false;
        ResolveInfo sendIntent = null;
        if (!appsList.isEmpty()) {
            for (ResolveInfo info : appsList) {
                String log = "the activity info:"+info.activityInfo.name.toLowerCase();
                if (info.activityInfo.packageName.toLowerCase().contains("com.qzone")
                        || info.activityInfo.name.toLowerCase().contains("com.qzone")) {
                    sendIntent = info;
                    found = true;
                    break;
                }
            }
        }
        if( found ){
            shareViaActivity(sendIntent, imgUrl, text);
        }else{
            shareWebToQzone(subject, text, targetUrl, imgUrl);
        }
    }

    /**
     * Checks only that some Weibo activity accepts image shares; the share itself goes through the
     * SDK with the in-memory bitmap rather than the saved file.
     */
    private void shareToWeiboIfInstalled(Bitmap shareImg, String shareString){
        Intent shareForIntent = new Intent(Intent.ACTION_SEND);
        shareForIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(shareForIntent, 0);
        boolean found = false;
        if (!appsList.isEmpty()) {
            for (ResolveInfo info : appsList) {
                if (info.activityInfo.packageName.toLowerCase().contains("com.sina.weibo")
                        || info.activityInfo.name.toLowerCase().contains("com.sina.weibo")) {
                    found = true;
                    break;
                }
            }
        }
        if( found ){
            shareToWeibo(shareImg, shareString);
        }else{
            Toast.makeText(context, R.string.tip_weibo_null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns {title, comment} for the page currently shown, chosen at random from the resource
     * arrays for that page's score band. Example: a score of 3.55 falls in the 3-to-4 band. Bands
     * are 5 and above, [4,5), [3,4), (0,3), and everything else, including 0.
     */
    private String[] pickComment(){
        String comment = "";
        String title = "";
        String[] ret = new String[2];
        int pageIndex = viewPager.getCurrentItem();
        try{
            float score = Float.parseFloat(statRows.get(pageIndex).get("score"));
            String[] commentList, titleList;
            if(score>=5){
                commentList = getResources().getStringArray(R.array.share_comment_score_full);
                titleList = getResources().getStringArray(R.array.share_title_score_full);
            }else if(score >= 4 && score < 5){
                commentList = getResources().getStringArray(R.array.share_comment_score_4to5);
                titleList = getResources().getStringArray(R.array.share_title_score_4to5);
            }else if(score >= 3 && score < 4){
                commentList = getResources().getStringArray(R.array.share_comment_score_3to4);
                titleList = getResources().getStringArray(R.array.share_title_score_3to4);
            }else if(score > 0 && score < 3){
                commentList = getResources().getStringArray(R.array.share_comment_score_0to3);
                titleList = getResources().getStringArray(R.array.share_title_score_0to3);
            }else{
                commentList = getResources().getStringArray(R.array.share_comment_score_0);
                titleList = getResources().getStringArray(R.array.share_title_score_0);
            }
            // The same random index picks from both arrays, so each title stays paired with its
            // comment; each title array needs at least as many entries as its comment array.
            int randomIndex = (int)(Math.random() * commentList.length);

            comment = commentList[randomIndex];
            title = titleList[randomIndex];
        }catch(Exception ex){
            String tip = "exception:"+ex.toString();
        }
        ret[0] = title;
        ret[1] = comment;

        return ret;
    }

    @Override
    public void onTypeSelected(int type){
        String[] titleAndComment = pickComment();
        String shareTitle = titleAndComment[0];
        String shareComment = titleAndComment[1];
        String shareTargeturl = getString(R.string.share_url);
        switch(type){
            case 1:
                shareToWeiboIfInstalled(shareBitmap, shareComment);
                break;
            case 2:
                shareToQq(shareTitle, shareComment,shareTargeturl, sharePath );
                break;
            case 3:
                shareToWechatTimeline(shareComment, sharePath);
                break;
            case 4:
                shareViaChooser(shareTitle, shareComment, sharePath);
                break;
        }
    }

    /**
     * Writes the captured layout, with a logo strip added below it, to a fixed JPEG under external
     * storage, overwriting the previous one, and returns its path. On an exception it returns null
     * and clears shareBitmap.
     */
    private String saveShareImage(){
        String imgFile = null;
        String str = "";

        // The earlier share bitmap is recycled before a new one is made, so only the latest
        // capture stays in memory.
        if(shareBitmap != null){
            shareBitmap.recycle();
            shareBitmap = null;
        }
        str = Environment.getExternalStorageDirectory()+"/";
        imgFile = str+"gxtodo/img/achieve_share.jpg";

        File f = new File(str+"gxtodo/img/");
        // mkdirs creates the whole directory chain on first use.
        if( !f.exists() )
            f.mkdirs();

        captureLayout.setDrawingCacheEnabled(true);
        captureLayout.buildDrawingCache();
        Bitmap bmp = captureLayout.getDrawingCache();

        if( bmp != null ){
            try{
                FileOutputStream fos = null;

                Bitmap logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_share);
                int bmpW = bmp.getWidth();
                int bmpH = bmp.getHeight();
                int logoW = logoBitmap.getWidth();
                int logoH = logoBitmap.getHeight();
                int padding = 20;

                // The output is as wide as the capture and taller by the logo plus padding above
                // and below. Example: a 1080×1500 capture with a 200×80 logo gives 1080×1640, and
                // the logo is drawn at (20, 1540).
                shareBitmap = Bitmap.createBitmap(bmpW, bmpH+logoH+2*padding, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(shareBitmap);
                // Fills the strip around the logo with light grey, since the capture only covers
                // the top part.
                canvas.drawColor(0xFFF1F1F1);

                canvas.drawBitmap(bmp, 0, 0, null);

                // logo sits in the bottom-left corner, below the captured view
                canvas.drawBitmap(logoBitmap, padding, shareBitmap.getHeight()-logoH-padding, null);
                canvas.save();
                canvas.restore();
                fos = new FileOutputStream(imgFile);

                try {
                    // Quality 100 keeps the JPEG as close to the capture as the format allows; the
                    // finally block closes the stream even if compress fails.
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
            }catch(Exception ex){
                ex.printStackTrace();
                shareBitmap = null;
                imgFile = null;
            }
        }
        // Turning the cache off lets the view release the cached bitmap; it runs whether or not
        // the capture succeeded.
        captureLayout.setDrawingCacheEnabled(false);

        return imgFile;
    }

    /**
     * Counts tasks per period and their completions in one pass, then rebuilds statRows as three
     * rows for day, week and month. A task can count in all three periods.
     */
    private void buildStats(ArrayList<Map<String, String>> taskes){
        int finish = 0,total = 0;
        int weekFinish = 0,weekTotal = 0;
        int monthFinish = 0,monthTotal = 0;

        for(int i=0; i < taskes.size(); i++) {
            Map<String, String> map = taskes.get(i);
            String str = "the list :"+map;

            // Entries without a start time are left out of every count.
            if (!map.containsKey("start_at"))
                continue;

            long startAt = 0;
            int taskStatus = 0;

            try {
                // start_at is compared against the second-based bounds, so it is expected in Unix
                // seconds; status 1 means finished.
                startAt = Long.parseLong(map.get("start_at"));
                taskStatus = Integer.parseInt(map.get("status"));
            } catch (Exception ex) {
                // A parse failure sets startAt to 0, which falls outside every period, so the task
                // is not counted at all.
                startAt = 0;
            }

            // The day and month ranges exclude their end bound because dayEnd and monthEnd are the
            // next period's first second; the week range includes weekEnd because that is the
            // week's own last second.
            if (startAt >= dayStart && startAt < dayEnd) {
                total += 1;
                if (taskStatus == 1)
                    finish += 1;
            }

            if (startAt >= weekStart && startAt <= weekEnd) {
                weekTotal += 1;
                if (taskStatus == 1)
                    weekFinish += 1;
            }

            if (startAt >= monthStart && startAt < monthEnd) {
                monthTotal += 1;
                if (taskStatus == 1)
                    monthFinish += 1;
            }
        }

        float score = 0;
        Map<String, String> pagerMap;

        int uncompleted = total - finish;
        // Each period uses its own damping factor, roughly scaled to its length: 5 for a day, 25
        // for a week, 100 for a month.
        score = computeScore(finish,uncompleted,5);

        int weekUncompleted = weekTotal - weekFinish;
        float weekScore = computeScore(weekFinish,weekUncompleted,25);

        int monthUncompleted = monthTotal - monthFinish;
        float monthScore = computeScore(monthFinish,monthUncompleted,100);

        statRows.clear();
        pagerMap = new HashMap<>();
        // DateUtils takes milliseconds, hence the ×1000 on the second-based bounds.
        pagerMap.put("time", DateUtils.formatDateTime(context, dayStart * 1000, DateUtils.FORMAT_ABBREV_ALL));
        pagerMap.put("finshed", "" + finish);
        pagerMap.put("unfinished", "" + uncompleted);
        pagerMap.put("score", ""+score);
        statRows.add(pagerMap);

        pagerMap = new HashMap<>();
        pagerMap.put("time", DateUtils.formatDateRange(context, weekStart*1000, weekEnd*1000, DateUtils.FORMAT_ABBREV_ALL));
        pagerMap.put("finshed", ""+weekFinish);
        pagerMap.put("unfinished", ""+weekUncompleted);
        pagerMap.put("score", ""+weekScore);
        statRows.add(pagerMap);

        pagerMap = new HashMap<>();
        // monthEnd - 1 is the month's last second, so the label ends on the month's last day
        // rather than the next month's first.
        pagerMap.put("time", DateUtils.formatDateRange(context, monthStart*1000, (monthEnd-1)*1000, DateUtils.FORMAT_ABBREV_ALL));
        pagerMap.put("finshed", "" + monthFinish);
        pagerMap.put("unfinished", "" + monthUncompleted);
        pagerMap.put("score", "" + monthScore);
        statRows.add(pagerMap);
    }

    /**
     * Fills each page from the row with the same index; the loop stops at the shorter of pageViews
     * and statRows. Each description array needs three entries: finished prefix, unfinished prefix
     * and score caption.
     */
    private void bindStatViews(){
        ArrayList<String[]> descriptionLabels = new ArrayList<String[]>();
        descriptionLabels.add(getResources().getStringArray(R.array.description_day));
        descriptionLabels.add(getResources().getStringArray(R.array.description_week));
        descriptionLabels.add(getResources().getStringArray(R.array.description_month));

        for(int i=0; i < pageViews.size() && i < statRows.size(); i++){
            View singlePage = pageViews.get(i);
            if( singlePage == null )
                continue;
            TextView time = (TextView) singlePage.findViewById(R.id.txt_time);
            time.setText(statRows.get(i).get("time"));

            TextView finished = (TextView) singlePage.findViewById(R.id.txt_finished);
            // The count is appended as bold coloured HTML after the prefix, green for finished and
            // orange for unfinished.
            finished.setText(Html.fromHtml(descriptionLabels.get(i)[0]
                    + "<font color='#689f38' ><b>" + statRows.get(i).get("finshed") + "</b></font>"));

            TextView unFinished = (TextView) singlePage.findViewById(R.id.txt_unfinished);
            unFinished.setText(Html.fromHtml(descriptionLabels.get(i)[1]
                    + "<font color='#ff5722' ><b>" + statRows.get(i).get("unfinished") + "</b></font>"));

            TextView doneScore = (TextView) singlePage.findViewById(R.id.txt_score_info);
            doneScore.setText(descriptionLabels.get(i)[2]);

            RatingBar scoreBar = (RatingBar) singlePage.findViewById(R.id.rating_score);
            // The rating bar shows the 0–5 score directly.
            scoreBar.setRating(Float.parseFloat(statRows.get(i).get("score")));
        }
    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(closeClickListener);
        // statRows is created here, before the query starts, so the loader callback always has a
        // list to clear and fill.
        statRows = new ArrayList<Map<String, String>>();
        ImageButton shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareClickListener);

        captureLayout = (RelativeLayout) findViewById(R.id.view_screen_shot);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        NetworkImageViewRound imvAvatar = (NetworkImageViewRound) findViewById(R.id.imv_avatar);
        imvAvatar.setImageUrl(AppPrefs.getInstance().getString(AppPrefs.keyAvatar), ImageCacheManager.getInstance().getImageLoader());
        TextView txtNickname = (TextView) findViewById(R.id.txt_username);
        txtNickname.setText(AppPrefs.getInstance().getString(AppPrefs.keyNickname));
        TextView txtIntro = (TextView) findViewById(R.id.txt_intro);
        txtIntro.setText(AppPrefs.getInstance().getString(AppPrefs.keyIntro));

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.statTabs);
        viewPager = (ViewPager)findViewById(R.id.statPager);

        // Content stays hidden behind the loading indicator until the query returns and
        // showContent swaps them.
        contentLayout.setVisibility(View.INVISIBLE);
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.layout_default_status);
        BottomBarUtils.fillTextPair(progressLayout, null, getString(R.string.progress_loading));
        progressLayout.setVisibility(View.VISIBLE);

        // The callback runs buildStats before showContent, so the rows exist before any view is
        // bound.
        loader = new TaskScheduleQuery(AppPrefs.getInstance().getCurrentTeamId()){
            @Override
            public void onListLoaded(ArrayList<Map<String, String>> items, int queryId) {
                super.onListLoaded(items, queryId);
                buildStats(items);
                showContent();
            }
        };

        // Must come after the loader is created, because it starts the query on it.
        loadAchievements();
    }

    private void showShareDialog(){
        FragmentManager fmgr = getSupportFragmentManager();
        ShareDialog dlg = ShareDialog.newInstance(1);
        dlg.show(fmgr, "");
    }

    /**
     * Computes the day, Monday-to-Sunday week and calendar-month bounds in seconds, then asks for
     * the user's tasks over one span covering all three.
     */
    private void loadAchievements(){
        long now = TimeUtil.todayStartMillis()/1000;
        dayStart = now;
        dayEnd = TimeUtil.tomorrowStartMillis()/1000;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart * 1000);
        // when sunday, take last week
        if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekStart = cal.getTimeInMillis()/1000;
        cal.add(Calendar.DAY_OF_MONTH, 6);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        // Dividing by 1000 drops the .999 milliseconds, so weekEnd is the last whole second of
        // Sunday.
        weekEnd = cal.getTimeInMillis()/1000;

        cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        monthStart = cal.getTimeInMillis()/1000;
        // Month end is the first instant of the following month, an exclusive bound.
        cal.add(Calendar.MONTH, 1);
        monthEnd = cal.getTimeInMillis()/1000;

        // The span runs from the earlier start to the later exclusive end; weekEnd + 1 turns the
        // inclusive week end into an exclusive one. Example: a week starting on the 29th of last
        // month makes queryStart the week's start, not the month's.
        long queryEnd = monthEnd<weekEnd?weekEnd+1:monthEnd;
        long queryStart = monthStart>weekStart?weekStart:monthStart;
        loader.getUserTasksInPeriod(AppPrefs.getInstance().getLocalUserId(), queryStart, queryEnd, 0, true);
    }

    private void showContent(){
        contentLayout.setVisibility(View.VISIBLE);
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.layout_default_status);
        progressLayout.setVisibility(View.GONE);
        // Binding happens before the adapter is set, so the pages are filled when first shown.
        bindStatViews();

        pagerAdapter = new DatePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip reads its tabs from the pager's adapter, so the adapter has to be set
        // first.
        tabStrip.setViewPager(viewPager);
        if(statType == 1)
            viewPager.setCurrentItem(0);
        else if(statType == 2)
            viewPager.setCurrentItem(1);
    }

    /**
     * Calls finish, which applies its own transition, and then requests the none/bottom2
     * transition.
     */
    private void exitPage(){
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom2);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_stat);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;
        // Without the core service running, this screen hands over to Main and closes; the return
        // stops the rest of setup.
        if(!CoreService.isRunning()){
            Intent main = new Intent();
            main.setClass(context, Main.class);
            startActivity(main);
            finish();
            return;
        }
        if(!AppPrefs.getInstance().needsLogin()){
            AppPrefs.getInstance().loadSettings(false);
            AppPrefs.getInstance().loadTeams(false);
            if(!AppPrefs.getInstance().needsLogin()){
                finish();
                return;
            }
        }
        // Three pages from the same layout, for day, week and month; initViews and bindStatViews
        // rely on this order.
        pageViews = new ArrayList<View>();
        pageViews.add(getLayoutInflater().inflate(R.layout.statistic_info_item, null));
        pageViews.add(getLayoutInflater().inflate(R.layout.statistic_info_item, null));
        pageViews.add(getLayoutInflater().inflate(R.layout.statistic_info_item, null));

        statType = 1;
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            if(extras.containsKey("stat_type")){
                statType = extras.getInt("stat_type");
            }
        }

        // The Weibo API is registered before any reply is handled or any share is sent.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        // When the activity is being recreated, its intent may carry a pending Weibo reply, which
        // is delivered to onResponse.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        }

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Weibo returns share results by delivering a new intent here, which the SDK turns into an
     * onResponse call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page session opened under the same name in onResume.
        MobclickAgent.onPageEnd("UserAchievement");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        int text;
        // Codes 0, 1 and 2 map to success, cancel and failure toasts; any other code shows
        // nothing.
        switch (baseResponse.errCode) {
            case 0:
                text = R.string.tip_share_success;
                break;
            case 1:
                text = R.string.tip_share_cancel;
                break;
            case 2:
                text = R.string.tip_share_failed;
                break;
            default:
                return;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserAchievement");
        MobclickAgent.onResume(this);
    }
}
