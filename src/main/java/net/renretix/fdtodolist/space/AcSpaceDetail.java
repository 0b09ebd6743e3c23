/*
 * Shows and manages one shared space, chosen by the "id" intent extra. Each time the screen
 * resumes, and on each sync broadcast, it reads the space row and the current user's membership
 * row from local stores and rebuilds every row in populateViews, with the member role deciding
 * what is editable or visible. Most row taps open another screen carrying the space id. The avatar
 * row starts a chain: pick an image, crop it, fetch an upload token, upload the JPEG, ask the
 * server to set the icon, then write the icon to the local store. Quit and disband go through a
 * ConfirmDialog whose onPositive sends a message request; on success the local space row is marked
 * status -1 and the screen closes.
 */
package net.renretix.fdtodolist.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.umeng.analytics.MobclickAgent;

import app.core.data.WhereBuilder;
import app.core.data.request.Team;
import app.core.data.request.TeamUserMap;
import app.core.data.request.User;
import app.core.session.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.ServerAddress;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

import org.json.JSONObject;

/**
 * Implements ConfirmDialog.ConfirmListener so the quit and disband dialogs report back through
 * onPositive/onNegative with the control code given to ConfirmDialog.newInstance (1 or 2).
 */
public class AcSpaceDetail extends SwipeBackActivity implements ConfirmDialog.ConfirmListener {

    /**
     * Stays null when the launching intent has no "id" extra; it is the key for every store lookup
     * and server request here.
     */
    private String spaceId;
    /**
     * Set to the activity itself in onCreate, not the application context; used for toasts,
     * intents, SyncRequest and the broadcast manager.
     */
    private Context appContext;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by each quit or disband request and handed to that SyncRequest, so the latest
     * dialog is the one the success callback dismisses.
     */
    private LoadingDialog loadingDialog;

    /**
     * Local table of spaces; read in loadSpaceData and written by the icon, quit and disband
     * callbacks.
     */
    private Team spaceDataStore;
    /**
     * Built in onCreate with spaceId, so spaceId must be read from the intent before it is
     * created.
     */
    private TeamUserMap memberDataStore;

    /**
     * String values of the space row, refreshed by loadSpaceData; click handlers and requests read
     * it, so they rely on onResume having loaded it first.
     */
    private Map<String, String> spaceInfo;
    /**
     * May be null when the current user has no membership row; populateViews then treats the user
     * as a non-owner.
     */
    private Map<String, String> memberInfo;

    /**
     * Holds the cropped image from onActivityResult until uploadAvatar compresses it, so it must
     * be set before fetchUploadToken starts the upload chain.
     */
    private Bitmap avatarBitmap;
    /**
     * Bound in populateViews, so it only exists after the first loadSpaceData.
     */
    private SimpleSpaceMark spaceMark;

    /**
     * Obtained in onResume; onPause and onDestroy use it to unregister.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered only between onResume and onPause, so sync broadcasts reload the screen only
     * while it is visible.
     */
    private BroadcastReceiver syncReceiver;

    private SyncRequest.StatusHandler upTokenCallback;
    private SyncRequest.StatusHandler iconCallback;
    private SyncRequest.StatusHandler quitCallback;
    private SyncRequest.StatusHandler disbandCallback;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 3000);
        }
    };

    /**
     * Reacts only to the back button's id; any other view using this listener does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.space_detail_btn_back) {
                closeActivity();
            }
        }
    };


    /**
     * One listener for every tappable row; it branches on the clicked view's id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A base intent for the field-editing container is built before the switch, with
            // "fg_content" set to the clicked view id so the container knows which field to show.
            FragmentManager fragmentManager = getSupportFragmentManager();
            Intent intent = new Intent();
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putInt("fg_content", v.getId());
            fragmentBundle.putString("id", spaceId);
            intent.putExtras(fragmentBundle);
            intent.setClass(appContext, AcSpaceFgDetailContainer.class);
            switch (v.getId()) {
                // putExtras copies the bundle's entries at call time, so it is called again after
                // content_key and content are added.
                case R.id.space_detail_item_name:
                    fragmentBundle.putString("content_key", "name");
                    fragmentBundle.putString("content", spaceInfo.get("name"));
                    intent.putExtras(fragmentBundle);
                    startActivity(intent);
                    overridePendingTransition(2130837536, 2130837544);
                    break;
                case R.id.space_detail_item_avatar:
                    // The picked image comes back through onActivityResult under request code 20;
                    // the temp Uri name is made unique with the current time in milliseconds.
                    Uri tempAvatar = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                    intentFromGallery.setType("image/*");
                    intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatar);
                    startActivityForResult(intentFromGallery, 20);
                    break;
                case R.id.space_detail_item_intro:
                    fragmentBundle.putString("content_key", "intro");
                    fragmentBundle.putString("content", spaceInfo.get("intro"));
                    intent.putExtras(fragmentBundle);
                    startActivity(intent);
                    overridePendingTransition(2130837536, 2130837544);
                    break;
                case R.id.space_detail_item_notice:
                    fragmentBundle.putString("content_key", "notice");
                    fragmentBundle.putString("content", spaceInfo.get("notice"));
                    intent.putExtras(fragmentBundle);
                    startActivity(intent);
                    overridePendingTransition(2130837536, 2130837544);
                    break;
                // The status string picks the target: 1 opens AcSpaceCreate, 2 or 3 open
                // AcSpaceRenewal, and anything else, including a missing or non-numeric value
                // (parsed as -1), returns without navigating. Example: "3" parses to 3 and opens
                // AcSpaceRenewal with the space id.
                case R.id.space_detail_item_status: {
                    int statusValue = -1;
                    try {
                        statusValue = Integer.parseInt(spaceInfo.get("status"));
                    } catch (Exception ignore) {
                    }
                    String log = "log the tag is:" + statusValue;
                    Intent intentThird;
                    Bundle bundleThird;
                    if (statusValue == 1) {
                        intentThird = new Intent();
                        intentThird.setClass(appContext, AcSpaceCreate.class);
                        bundleThird = new Bundle();
                    } else if (statusValue == 3) {
                        intentThird = new Intent();
                        intentThird.setClass(appContext, AcSpaceRenewal.class);
                        bundleThird = new Bundle();

                    } else if (statusValue == 2) {
                        intentThird = new Intent();
                        intentThird.setClass(appContext, AcSpaceRenewal.class);
                        bundleThird = new Bundle();
                    } else {
                        return;
                    }
                    bundleThird.putString("id", spaceId);
                    intentThird.putExtras(bundleThird);
                    startActivity(intentThird);
                    overridePendingTransition(2130837536, 2130837544);
                    break;
                }
                // Passes the owner's user_id and the space name along with the id, so the member
                // screen can use them without another lookup.
                case R.id.space_detail_item_members_manager:
                    Intent intentSecond = new Intent();
                    intentSecond.setClass(appContext, AcMembersManage.class);
                    Bundle bundleSecond = new Bundle();
                    bundleSecond.putString("user_id",
                            spaceInfo.get("user_id"));
                    bundleSecond.putString("name", spaceInfo.get("name"));
                    bundleSecond.putString("id", spaceId);
                    intentSecond.putExtras(bundleSecond);
                    startActivity(intentSecond);
                    overridePendingTransition(2130837536, 2130837544);
                    break;

                case R.id.space_detail_item_renewal:
                    Intent intentThird = new Intent();
                    intentThird.setClass(appContext, AcSpaceRenewal.class);
                    Bundle bundleThird = new Bundle();
                    bundleThird.putString("id", spaceId);
                    intentThird.putExtras(bundleThird);
                    startActivity(intentThird);
                    overridePendingTransition(2130837536, 2130837544);
                    break;

                // The upgrade screen receives the id under "spaceid", not "id" as the other
                // screens do.
                case R.id.space_detail_item_upgrade:
                    Intent intentFourth = new Intent();
                    intentFourth.setClass(appContext, AcSpaceUpgrade.class);
                    Bundle bundleFourth = new Bundle();
                    bundleFourth.putString("spaceid", spaceId);
                    intentFourth.putExtras(bundleFourth);
                    startActivity(intentFourth);
                    overridePendingTransition(2130837536, 2130837544);
                    break;

                // Control code 1 comes back in onPositive when this dialog is confirmed.
                case R.id.space_detail_item_quit:
                    DialogFragment quitDialog = ConfirmDialog.newInstance(
                            1,
                            getString(2131558730),
                            getString(2131559031),
                            getString(2131558482),
                            getString(R.string.cancel));
                    quitDialog.show(fragmentManager, "");
                    break;

                // Control code 2 comes back in onPositive when this dialog is confirmed.
                case R.id.space_detail_item_destory:
                    DialogFragment destoryDialog = ConfirmDialog.newInstance(
                            2,
                            getString(2131558721),
                            getString(2131559024),
                            getString(2131558481),
                            getString(R.string.cancel));
                    destoryDialog.show(fragmentManager, "");
                    break;
            }
        }
    };

    /**
     * Two-step avatar flow: code 20 (gallery pick) hands the image Uri to the crop step, and code
     * 30 (crop) delivers the bitmap. Cancelled or unknown results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            startCrop(uri);
        }

        if (requestCode == 30 && resultCode == RESULT_OK) {
            // The crop step returns the bitmap inline under "data" because startCrop sets
            // return-data true; with no bitmap nothing is uploaded.
            avatarBitmap = (Bitmap) data.getParcelableExtra("data");
            if (avatarBitmap == null) {
                return;
            }
            // The preview updates at once, but the store's icon is only written after the server
            // confirms the upload and icon update.
            spaceMark.setSpaceMarkBitmap(avatarBitmap);
            fetchUploadToken();
        }
    }


    /**
     * Asks the system crop action for a square image (aspect 1:1) scaled to 200x200 JPEG. The
     * result comes back under request code 30.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 30);
    }

    /**
     * Only wires up objects and callbacks; data is loaded in onResume, so the screen is refreshed
     * each time the user returns from an editing screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361855);
        // Lets a swipe from the left edge dismiss the screen.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey("id")) {
            spaceId = args.getString("id");
        }

        appContext = this;

        requestQueue = Volley.newRequestQueue(AcSpaceDetail.this);
        spaceDataStore = new Team();
        memberDataStore = new TeamUserMap(spaceId);

        // 上传token
        upTokenCallback = new SyncRequest.StatusHandler() {

            @Override
            public void onSuccess(String result, DialogFragment fragment) {
                try {
                    JSONObject data = new JSONObject(result);
                    String uptoken = data.optString("uptoken");
                    String key = data.optString("key");
                    uploadAvatar(uptoken, key);
                } catch (Exception e) {
                    Toast.makeText(appContext, 2131558810, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean onStatus(String status, String message, DialogFragment fragment) {
                return false;
            }

        };

        // Runs after the server icon update. It writes the icon from the response's "data" object
        // to the local store only when it is non-empty. A missing "data" object makes obj null,
        // and the resulting exception is swallowed, so nothing changes locally.
        iconCallback = new SyncRequest.StatusHandler() {

            @Override
            public void onSuccess(String result, DialogFragment fragment) {
                try {
                    JSONObject obj = (new JSONObject(result)).optJSONObject("data");
                    String icon = obj.optString("icon");
                    if (!TextUtils.isEmpty(icon)) {
                        WhereBuilder where = new WhereBuilder();
                        where.whereEquals("id", spaceId);
                        spaceDataStore.putValue("icon", icon);
                        spaceDataStore.update(where);
                        Toast.makeText(appContext, 2131558811, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignore) {

                }
            }

            @Override
            public boolean onStatus(String status, String message, DialogFragment fragment) {
                return false;
            }

        };

        // Success handler for the request sent by sendRecipientRequest. It dismisses the loading
        // dialog, sets the local row's status to -1 rather than deleting it, and closes the
        // screen.
        quitCallback = new SyncRequest.StatusHandler() {

            @Override
            public void onSuccess(String result, DialogFragment fragment) {
                if (fragment != null) {
                    fragment.dismiss();
                }
                Toast.makeText(appContext, 2131558994, Toast.LENGTH_LONG).show();

                // local operation
                WhereBuilder where = new WhereBuilder();
                where.whereEquals("id",spaceInfo.get("id"));
                // Matches the row by the id read from spaceInfo, so spaceInfo must still be loaded
                // when the response arrives.
                spaceDataStore.putValue("status", -1);
                spaceDataStore.update(where);

                closeActivity();
            }

            @Override
            public boolean onStatus(String status, String message, DialogFragment fragment) {
                return false;
            }

        };

        // Success handler for the request sent by sendLeaveRequest. It does the same local steps
        // as quitCallback: dismiss the dialog, set status -1, then close.
        disbandCallback = new SyncRequest.StatusHandler() {

            @Override
            public void onSuccess(String result, DialogFragment fragment) {
                if (fragment != null) {
                    fragment.dismiss();
                }
                Toast.makeText(appContext, 2131558879, Toast.LENGTH_LONG).show();

                // local operation
                WhereBuilder where = new WhereBuilder();
                where.whereEquals("id",spaceInfo.get("id"));
                spaceDataStore.putValue("status", -1);
                spaceDataStore.update(where);

                closeActivity();
            }

            @Override
            public boolean onStatus(String status, String message, DialogFragment fragment) {
                return false;
            }

        };

        // Reloads from the local store whenever new data has been synced down, so edits made
        // elsewhere appear without leaving the screen.
        syncReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                loadSpaceData();
            }
        };
    }

    /**
     * Compresses the cropped bitmap to JPEG at quality 100 in memory and uploads the bytes under
     * the key and token from the token response, through an UploadManager set up with
     * ServerAddress.uploads(). A null or failed ResponseInfo shows a toast and stops. Success
     * moves on to updateTeamIcon. The final null is the upload options argument.
     */
    private void uploadAvatar(String token, String key) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, data);
        UploadManager uploadManager = new UploadManager(ServerAddress.uploads());
        uploadManager.put(data.toByteArray(), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info == null || !info.isOK()) {
                            Toast.makeText(appContext, 2131558810, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateTeamIcon();
                    }
                }, null);
    }

    /**
     * The single exit path, used by the back button, the hardware back key, quit/disband success
     * and a missing space row, so every exit plays the same transition after finish().
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(2130837544,
                2130837537);
    }

    /**
     * Reached from onPositive(2), the disband confirmation. Without network it toasts and sends
     * nothing. Otherwise it shows a loading dialog that SyncRequest owns, and posts type "1",
     * event "17" and _data carrying the space id, name and operate 0. The response goes to
     * disbandCallback.
     */
    private void sendLeaveRequest() {
        if (!SyncRequest.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, 2131558777,
                    Toast.LENGTH_LONG).show();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialog.newInstance(getString(2131558778));
        loadingDialog.show(fragmentManager, "dialog");
        Map<String, String> params = UserInfoParser.buildUserParams();
        try {
            JSONObject data = new JSONObject();
            data.put("id", spaceInfo.get("id"));
            data.put("name", spaceInfo.get("name"));
            data.put("operate", 0);
            params.put("type", "1");
            params.put("event", "17");
            params.put("_data", data.toString());
        } catch (Exception ignore) {
        }

        SyncRequest sync = new SyncRequest(appContext, requestQueue);
        sync.setMethod(com.android.volley.Request.Method.POST);
        sync.setUrl("https://www.planner-sync.example/api/v6/message/base");
        sync.setDialog(loadingDialog);
        sync.setCallback(disbandCallback);
        sync.setParams(params);
        sync.sendRequest();
    }

    /**
     * GET request for an upload token scoped to this space (type "team", team_id, _update "1"). No
     * dialog is set, so the request runs silently. When offline, two strings are joined into one
     * toast and the chain stops here.
     */
    private void fetchUploadToken() {
        if (!SyncRequest.isNetworkAvailable(appContext)) {
            Toast.makeText(
                    appContext,
                    getString(2131558776) + getString(2131558810),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("type", "team");
        params.put("team_id", spaceId);
        params.put("_update", "1");
        SyncRequest sync = new SyncRequest(appContext, requestQueue);
        sync.setMethod(com.android.volley.Request.Method.GET);
        sync.setDialog(null);
        sync.setUrl("https://www.planner-sync.example/api/v6/user/upToken");
        sync.setCallback(upTokenCallback);
        sync.setParams(params);
        sync.sendRequest();
    }

    /**
     * Sent after a successful upload. It posts with a "_method" of PUT and "_update_icon" set to
     * "1", so the request is handled as an icon update for this space; the reply goes to
     * iconCallback.
     */
    private void updateTeamIcon() {
        if (!SyncRequest.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, 2131558777, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("team_id", spaceId);
        params.put("_method", "PUT");
        params.put("_update_icon", "1");
        SyncRequest sync = new SyncRequest(appContext, requestQueue);
        sync.setMethod(com.android.volley.Request.Method.POST);
        sync.setUrl("https://www.planner-sync.example/api/v6/team/base");
        sync.setCallback(iconCallback);
        sync.setParams(params);
        sync.sendRequest();
    }

    /**
     * Rebuilds every row from spaceInfo and memberInfo on each load. Listeners are reattached each
     * time, which replaces the previous ones. A null memberInfo or a non-numeric role drops into
     * the catch and falls back to 56, which never equals 7680, so the user is treated as a
     * non-owner.
     */
    private void populateViews() {
        int type;
        int memberGrade;
        try {
            memberGrade = Integer.parseInt(memberInfo.get("role"));
        } catch (Exception e) {
            memberGrade = 56;
        }

        // role 7680 is the space owner
        boolean isAdmin = memberGrade == 7680 ? true : false;

        ImageButton btnBack = (ImageButton) findViewById(R.id.space_detail_btn_back);
        btnBack.setOnClickListener(backClickListener);

        View avatarLayout = findViewById(R.id.space_detail_item_avatar);
        avatarLayout.setOnClickListener(itemClickListener);
        avatarLayout.setEnabled(isAdmin);
        TextView tvAvatar = (TextView) findViewById(R.id.space_detail_avatar);
        // Each row text comes from a format resource filled with a label and a value, then passed
        // through Html.fromHtml, so any markup inside a stored value is rendered as HTML.
        tvAvatar.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558724), "")));

        View nameLayout = findViewById(R.id.space_detail_item_name);
        nameLayout.setOnClickListener(itemClickListener);
        nameLayout.setEnabled(isAdmin);
        TextView tvName = (TextView) findViewById(R.id.space_detail_space_name);
        tvName.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558726), spaceInfo.get("name"))));

        // The id, owner, expiry and size rows are display-only and are always disabled.
        View spaceIdLayout = findViewById(R.id.space_detail_item_spaceid);
        spaceIdLayout.setEnabled(false);
        TextView tvSpaceId = (TextView) findViewById(R.id.space_detail_spaceid);
        tvSpaceId.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558728), spaceInfo.get("id"))));

        View ownerLayout = findViewById(R.id.space_detail_item_owner);
        ownerLayout.setEnabled(false);

        TextView tvOwner = (TextView) findViewById(R.id.space_detail_owner);
        View vExpire = findViewById(R.id.space_detail_item_expire);
        vExpire.setEnabled(false);
        TextView tvExpire = (TextView) findViewById(R.id.space_detail_expire);
        tvExpire.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558722), spaceInfo.get("service_expire_time"))));

        View vStatus = findViewById(R.id.space_detail_item_status);
        vStatus.setOnClickListener(itemClickListener);
        vStatus.setEnabled(isAdmin);
        TextView tvStatus = (TextView) findViewById(R.id.space_detail_status);

        View cellSize = findViewById(R.id.space_detail_item_cellsize);
        cellSize.setEnabled(false);
        TextView tvCellSize = (TextView) findViewById(R.id.space_detail_cellsize);
        tvCellSize.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558719), spaceInfo.get("total_size"))));

        View membersManage = findViewById(R.id.space_detail_item_members_manager);
        membersManage.setOnClickListener(itemClickListener);
        membersManage.setEnabled(isAdmin);
        TextView tvMembersCount = (TextView) findViewById(R.id.space_detail_members_count);
        tvMembersCount.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558725), spaceInfo.get("real_size"))));

        View introLayout = findViewById(R.id.space_detail_item_intro);
        introLayout.setOnClickListener(itemClickListener);
        introLayout.setEnabled(isAdmin);
        TextView tvIntro = (TextView) findViewById(R.id.space_detail_intro);
        tvIntro.setText(Html.fromHtml(String.format(getString(2131558464),
                getString(2131558723), spaceInfo.get("intro"))));

        View noticeLayout = findViewById(R.id.space_detail_item_notice);
        noticeLayout.setOnClickListener(itemClickListener);
        noticeLayout.setEnabled(isAdmin);
        TextView tvNotice = (TextView) findViewById(R.id.space_detail_notice);
        tvNotice.setText(Html.fromHtml(String.format(getString(2131558464),
                        getString(2131558727),
                        spaceInfo.get("notice")))
        );

        View vUpgrade = findViewById(R.id.space_detail_item_upgrade);
        vUpgrade.setOnClickListener(itemClickListener);
        TextView tvUpgrade = (TextView) findViewById(R.id.space_detail_upgrade);
        tvUpgrade.setText(Html.fromHtml(getString(
                2131558833,
                getString(2131558737),
                getString(2131559041))));

        View vRenewal = findViewById(R.id.space_detail_item_renewal);
        vRenewal.setOnClickListener(itemClickListener);
        TextView tvRenewal = (TextView) findViewById(R.id.space_detail_renewal);
        tvRenewal.setText(Html.fromHtml(getString(
                2131558833,
                getString(2131558731),
                getString(2131559032))));

        View btnDestroy = findViewById(R.id.space_detail_item_destory);
        btnDestroy.setOnClickListener(itemClickListener);
        TextView tvDestroy = (TextView) findViewById(R.id.space_detail_destory);
        tvDestroy.setText(Html.fromHtml(getString(
                2131558833,
                getString(2131558721), "")));

        View btnquit = findViewById(R.id.space_detail_item_quit);
        btnquit.setOnClickListener(itemClickListener);
        TextView tvquit = (TextView) findViewById(R.id.space_detail_quit);
        tvquit.setText(Html.fromHtml(getString(
                2131558833,
                getString(2131558730), "")));

        spaceMark = (SimpleSpaceMark) findViewById(R.id.space_detail_avatar_img);
        spaceMark.setSpaceMarkUrl(spaceInfo.get("icon"));

        // Visibility by status: "1" shows status and hides expiry, upgrade and renewal. "2" shows
        // status and expiry, and the owner also sees upgrade and renewal. "3" shows status and
        // expiry, and the owner sees renewal only. Any other non-empty value hides status, shows
        // expiry, and the owner sees both. An empty status only hides the status row and leaves
        // the others as they were. Example: status "3" with role 7680 shows renewal and hides
        // upgrade.
        String status_id_string = spaceInfo.get("status");
        if (!TextUtils.isEmpty(status_id_string)) {
            if (status_id_string.equals("1")) {
                vStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(Html.fromHtml(String.format(getString(2131558465),
                                getString(2131558729),
                                getString(2131559030))
                ));
                vExpire.setVisibility(View.GONE);
                vUpgrade.setVisibility(View.GONE);
                vRenewal.setVisibility(View.GONE);
            } else if (status_id_string.equals("2")) {
                vStatus.setVisibility(View.VISIBLE);
                vExpire.setVisibility(View.VISIBLE);
                if (isAdmin) {
                    tvStatus.setText(Html.fromHtml(String.format(getString(2131558465),
                                    getString(2131558736),
                                    getString(2131559028))
                    ));
                } else {
                    tvStatus.setText(Html.fromHtml(String.format(getString(2131558465),
                                    getString(2131558736),
                                    getString(2131559029))
                    ));
                }
                if (memberGrade == 7680) {
                    vUpgrade.setVisibility(View.VISIBLE);
                    vRenewal.setVisibility(View.VISIBLE);
                } else {
                    vUpgrade.setVisibility(View.GONE);
                    vRenewal.setVisibility(View.GONE);
                }
            } else if (status_id_string.equals("3")) {
                vStatus.setVisibility(View.VISIBLE);
                vExpire.setVisibility(View.VISIBLE);
                if (isAdmin) {
                    tvStatus.setText(Html.fromHtml(String.format(getString(2131558465),
                                    getString(2131558736),
                                    getString(2131559039))
                    ));
                } else {
                    tvStatus.setText(Html.fromHtml(String.format(getString(2131558465),
                                    getString(2131558736),
                                    getString(2131559040))
                    ));
                }
                vUpgrade.setVisibility(View.GONE);
                if (memberGrade != 7680) {
                    vRenewal.setVisibility(View.GONE);
                } else {
                    vRenewal.setVisibility(View.VISIBLE);
                }
            } else {
                vStatus.setVisibility(View.GONE);
                vExpire.setVisibility(View.VISIBLE);
                if (memberGrade != 7680) {
                    vUpgrade.setVisibility(View.GONE);
                    vRenewal.setVisibility(View.GONE);
                } else {
                    vUpgrade.setVisibility(View.VISIBLE);
                    vRenewal.setVisibility(View.VISIBLE);
                }
            }
        } else {
            vStatus.setVisibility(View.GONE);
        }
        // Exactly one of the destroy and quit rows shows: destroy for the owner, quit for everyone
        // else.
        if (memberGrade != 7680) {
            btnDestroy.setVisibility(View.GONE);
            btnquit.setVisibility(View.VISIBLE);
        } else {
            btnDestroy.setVisibility(View.VISIBLE);
            btnquit.setVisibility(View.GONE);
        }

        // A missing or non-numeric type falls back to 11, which is not 1, so such spaces take the
        // else branch and look up the owner.
        try {
            type = Integer.parseInt(spaceInfo.get("type"));
        } catch (Exception e) {
            type = 11;
        }


        // Runs after the status block, so for type 1 it overrides that block's choices: id,
        // expiry, upgrade, destroy, quit and member management are hidden. Renewal is not touched,
        // so a type-1 space with status "2" and an owner keeps renewal visible. The owner line
        // shows the local nickname from AppPrefs.
        if (type == 1) {
            spaceIdLayout.setVisibility(View.GONE);
            vExpire.setVisibility(View.GONE);
            vUpgrade.setVisibility(View.GONE);
            btnDestroy.setVisibility(View.GONE);
            btnquit.setVisibility(View.GONE);
            membersManage.setVisibility(View.GONE);
            tvOwner.setText(
                    Html.fromHtml(String.format(getString(2131558464),
                                    getString(2131558718),
                                    AppPrefs.getInstance().getString(AppPrefs.keyNickname))
                    ));
        } else {
            // Looks up the owner's nickname in the local User store by the space's user_id; with
            // no matching row the owner line shows an empty value.
            User user = new User();
            WhereBuilder where = new WhereBuilder();
            where.whereEquals("user_id", spaceInfo.get("user_id"));
            Map<String, String> userInfo = user.findOneSync(where);
            if (userInfo != null) {
                tvOwner.setText(
                        Html.fromHtml(String.format(getString(2131558464),
                                        getString(2131558718), userInfo.get("nickname")))
                );
            } else {
                tvOwner.setText(Html.fromHtml(String.format(getString(2131558464),
                        getString(2131558718), "")));
            }
        }

    }

    /**
     * Reached from onPositive(1), the quit confirmation. It posts type "1", event "15" and _data
     * with the space id and name, and sets the space owner's user_id as "recipient". The same
     * network check and loading dialog rules apply as in sendLeaveRequest. The response goes to
     * quitCallback.
     */
    private void sendRecipientRequest() {
        if (!SyncRequest.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, 2131558777,
                    Toast.LENGTH_LONG).show();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialog.newInstance(getString(2131558778));
        loadingDialog.show(fragmentManager, "dialog");
        Map<String, String> params = UserInfoParser.buildUserParams();
        try {
            JSONObject data = new JSONObject();
            data.put("id", spaceInfo.get("id"));
            data.put("name", spaceInfo.get("name"));
            params.put("type", "1");
            params.put("event", "15");
            params.put("recipient", spaceInfo.get("user_id"));
            params.put("_data", data.toString());
        } catch (Exception ignore) {
        }
        SyncRequest sync = new SyncRequest(appContext, requestQueue);
        sync.setMethod(com.android.volley.Request.Method.POST);
        sync.setUrl("https://www.planner-sync.example/api/v6/message/base");
        sync.setDialog(loadingDialog);
        sync.setCallback(quitCallback);
        sync.setParams(params);
        sync.sendRequest();
    }

    /**
     * Reads the space row by id and the membership row for this space and the local user. If the
     * space row is gone, for example removed by a sync, the screen closes instead of rendering. A
     * missing membership row is allowed. Runs from onResume and from each sync broadcast.
     */
    private void loadSpaceData() {
        WhereBuilder where = new WhereBuilder();
        where.whereEquals("id", spaceId);
        spaceInfo = spaceDataStore.findOneSync(where);

        WhereBuilder where2 = new WhereBuilder();
        where2.whereEquals("team_id",spaceId);
        where2.whereEquals("user_id",AppPrefs.getInstance().getLocalUserId());
        memberInfo = memberDataStore.findOneSync(where2);
        if (spaceInfo == null) {
            closeActivity();
            return;
        }

        refreshViews();
    }

    /**
     * Kept as the single entry point for redrawing; it just rebuilds the whole screen.
     */
    private void refreshViews() {
        populateViews();
    }

    /**
     * Stopping the Volley queue halts its dispatchers, so queued requests are not processed after
     * the activity ends. Unregistering again here is wrapped so any failure is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
        try {
            localBroadcastManager.unregisterReceiver(syncReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Only the first back press (repeat count 0) closes through closeActivity so the exit
     * transition plays; held-key repeats and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Ends the analytics page "GroupDetail" and unregisters the receiver so sync broadcasts no
     * longer reload the screen while it is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GroupDetail");
        MobclickAgent.onPause(this);
        localBroadcastManager.unregisterReceiver(syncReceiver);
    }

    /**
     * The receiver is registered before loading, so a sync that finishes during or after the load
     * still triggers a reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.renretix.fdtodolist.down_sync_new_data");
        localBroadcastManager.registerReceiver(syncReceiver, intentFilter);
        loadSpaceData();
        MobclickAgent.onPageStart("GroupDetail");
        MobclickAgent.onResume(this);
    }

    /**
     * Control 1 sends sendRecipientRequest (event 15, quitCallback) and control 2 sends
     * sendLeaveRequest (event 17, disbandCallback); any other code does nothing.
     */
    @Override
    public void onPositive(int control) {
        // 1: quit the space, 2: disband the space
        if (control == 1) {
            sendRecipientRequest();
        } else if(control == 2){
        	sendLeaveRequest();
        }
    }

    /**
     * Cancelling either dialog takes no action on this screen.
     */
    @Override
    public void onNegative(int control) {

    }
}
