/*
 * Shows the signed-in account's details, refreshes them from the server on pull-down, and handles
 * changing the avatar and logging out. An avatar change runs as a chain: a gallery pick (request
 * 20) leads to startCrop (request 30), the cropped bitmap is held in avatarBitmap,
 * requestUploadToken fetches a token and key, uploadAvatar sends the JPEG bytes, and
 * updateAvatarOnServer tells the account service. The service's reply then goes to preferences and
 * to the primary team row. Edit rows open AcAccountFgContainer with the clicked view id as
 * "fgtypetag". One Volley queue, made in onCreate and stopped in onDestroy, carries every request.
 */
package net.renretix.fdtodolist.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageViewRound;
import com.android.volley.toolbox.Volley;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Team;
import app.core.session.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.common.StringUtils;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.ServerAddress;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.UserTeamSync;
import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class AcAccountDetail extends SwipeBackActivity implements ConfirmDialog.ConfirmListener{
	
	/**
	 * Set to this activity in onCreate; the anonymous listeners and callbacks use it for toasts
	 * and requests.
	 */
	private Context context;
	/**
	 * Assigned only in bindViews, so loadUserInfo and refreshCallback depend on bindViews having
	 * run first; onResume calls it before any pull-to-refresh can happen.
	 */
	private SwipeRefreshLayout swipeRefresh;
	
	// volley request queue
	private RequestQueue requestQueue;
	/**
	 * Holds the cropped image from onActivityResult until uploadAvatar compresses it, which
	 * happens only after the upload token arrives.
	 */
	private Bitmap avatarBitmap;
	
	/**
	 * One listener serves every clickable view on the screen and dispatches on the clicked view's
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			switch (v.getId()) {
			case 2131230778:
				closeActivity();
				break;
			case 2131231165:
				// The millisecond timestamp in the file name gives each pick its own output path
				// under external storage.
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// The picked image returns to onActivityResult under request code 20, which passes
				// its URI to startCrop.
				startActivityForResult(intentFromGallery, 20);

				break;
			case 2131231169:
			case 2131231179:
			case 2131231166:
			case 2131231173:
				// The clicked view's own id is the tag; AcAccountFgContainer.showFragment switches
				// on these same ids to choose the edit page.
				bundle.putInt("fgtypetag", v.getId());
				intent.putExtras(bundle);
				intent.setClass(context, AcAccountFgContainer.class);
				startActivity(intent);				
				overridePendingTransition(2130837536, 2130837544);
				break;
			case 2131231174:
				// With rows in the local record table, logout waits for ConfirmDialog, whose
				// positive button reaches onPositive and then logout; with no rows it logs out at
				// once.
				if (hasLocalRecords()) {
					FragmentManager fm2 = getSupportFragmentManager();
					ConfirmDialog.newInstance(0, getString(2131559094), getString(2131558908), getString(2131558661), getString(R.string.cancel)).show(fm2, "");
				} else {
					logout();
				}

				break;
			default:
				break;
			}
		}
	};
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			loadUserInfo();
		}
	};

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to the same pixel size on both axes.
	 * Because return-data is true, the bitmap comes back inline as the "data" extra under request
	 * code 30.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", getResources().getDimensionPixelSize(2131099828));
		intent.putExtra("outputY", getResources().getDimensionPixelSize(2131099828));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); 
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 30);
	}
	

	/**
	 * Second step of the avatar chain: reads "uptoken" and "key" from the token reply and starts
	 * the upload. optString gives empty strings for missing fields, so only unparsable JSON
	 * reaches the error toast.
	 */
	private SyncRequest.StatusHandler uploadCallback = new SyncRequest.StatusHandler(){

		@Override
		public void onSuccess(String data, DialogFragment dialog) {
			try {
				JSONObject jobj = new JSONObject(data);
				String token = jobj.optString("uptoken");
				String key = jobj.optString("key");
				uploadAvatar(token, key);
			} catch (Exception e) {
				Toast.makeText(context, 2131558810, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public boolean onStatus(String status, String message, DialogFragment dialog) {
			Toast.makeText(context, 2131558810, Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	
	
	/**
	 * Compresses avatarBitmap to JPEG at quality 100 and puts the bytes under the server-issued
	 * key with its token. Only an OK response goes on to updateAvatarOnServer; a null or failed
	 * response ends the chain with an error toast.
	 */
	private void uploadAvatar(String uptoken, String key) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] avatarData = baos.toByteArray();

		UploadManager uploadManager = new UploadManager(ServerAddress.uploads());
		uploadManager.put(avatarData, key , uptoken, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo response, JSONObject rsp) {
				if (response == null || !response.isOK()) {
					Toast.makeText(context, 2131558810, Toast.LENGTH_SHORT).show();
					return;
				}
				updateAvatarOnServer();
			}
		}, null);
	}

	
	/**
	 * Last step of the avatar chain: the reply's "avatar" value is saved as the avatar preference
	 * and written as the icon of the team whose id equals the primary team id, so team views pick
	 * up the new picture.
	 */
	private SyncRequest.StatusHandler avatarCallback = new SyncRequest.StatusHandler(){
		
		@Override
		public void onSuccess(String data, DialogFragment dialog) {
			try {
				JSONObject jobj = new JSONObject(data);
				AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAvatar, jobj.optString("avatar"));
				//save the avatar for the primary team
				Team team = new Team();
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("id",AppPrefs.getInstance().getPrimaryTeamId());
				ContentValues cv = new ContentValues();
				cv.put("icon", jobj.optString("avatar"));
				team.updateRows(cv, where);
				Toast.makeText(context, 2131558919, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(context, 2131558772, Toast.LENGTH_SHORT).show(); 
			}
		}		

		@Override
		public boolean onStatus(String status, String message, DialogFragment dialog) {
			Toast.makeText(context, 2131558772, Toast.LENGTH_SHORT).show();
			return false;
		}
	};


	private void closeActivity() {
		finish();
		overridePendingTransition(2130837544, 2130837537);
	}
	
	/**
	 * First network step of the avatar upload: a GET with the user params and no progress dialog,
	 * answered in uploadCallback. When offline it stops with a toast, and avatarBitmap stays set
	 * but is not sent.
	 */
	private void requestUploadToken() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = UserInfoParser.buildUserParams();
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Request.Method.GET);
		request.setDialog(null);
		request.setUrl("https://www.service.example/api/v6/user/upToken");
		request.setCallback(uploadCallback);
		request.setParams(params);
		request.sendRequest();
	}

	
	/**
	 * Counts rows by running a full select on the record table and reading the cursor count. Any
	 * query error leaves the count at 0, so the caller logs out without asking. The finally block
	 * closes the cursor on both paths.
	 */
	private boolean hasLocalRecords() {
		StringBuilder sb = new StringBuilder();
		int cnt = 0;
		
		Cursor cursor = null;
		
		try {
			sb.append("select * from record");
			cursor = TodoDatabase.getInstance().rawQuery(sb.toString(), null);
			cnt = cursor.getCount();

		} catch (Exception e) {
		} finally{
			if(cursor != null)
				cursor.close();
		}
		if (cnt > 0)
			return true;
		
		return false;
	}
	/**
	 * Saves 1 under the login status key and sends the local logout broadcast so receivers in the
	 * app can react. It then starts Main and finishes this screen.
	 */
	private void logout() {
		Intent sIntent = new Intent();
		AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 1);
		
		Intent intent = new Intent();
		intent.setAction("net.renretix.fdtodolist.logout");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		sIntent.setClass(context, Main.class);
		startActivity(sIntent);
		finish();
		
	}
	
	/**
	 * Tells the account service that the upload is done: a POST carrying "_method" PUT and "_data"
	 * {"_upload":"1"}, answered in avatarCallback.
	 */
	private void updateAvatarOnServer() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = UserInfoParser.buildUserParams();
		JSONObject jobj = new JSONObject();
		try{
			jobj.putOpt("_upload", "1");
		}catch(Exception e){
		}
		
		params.put("_method", "PUT");
		params.put("_data", jobj.toString());
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Request.Method.POST);
		request.setDialog(null);
		request.setUrl("https://www.service.example/api/v6/user/base");
		request.setCallback(avatarCallback);
		request.setParams(params);
		request.sendRequest();
	}
	
	/**
	 * The refresh spinner stops on both outcomes. On success the reply is applied through
	 * UserTeamSync and bindViews redraws from the updated preferences; an exception in either is
	 * swallowed, so the screen keeps its old values.
	 */
	private SyncRequest.StatusHandler refreshCallback = new SyncRequest.StatusHandler(){

		@Override
		public void onSuccess(String data, DialogFragment dialog) {
			swipeRefresh.setRefreshing(false);
			
			try {
				UserTeamSync.applyServerData(data, false, false);
				bindViews();
			} catch (Exception e) {
			}
		}

		@Override
		public boolean onStatus(String status, String message, DialogFragment dialog) {
			swipeRefresh.setRefreshing(false);
			return false;
		}
	};
	
	/**
	 * Looks up every view again and reattaches the listeners on each call, so repeated calls from
	 * onResume and refreshCallback just replace the same listeners and texts.
	 */
	private void bindViews() {
		((ImageButton)findViewById(2131230778)).setOnClickListener(clickListener);
		swipeRefresh = (SwipeRefreshLayout)findViewById(2131231424);
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setColorScheme(2131034218, 2131034222, 2131034226, 2131034230);

		NetworkImageViewRound avatar = (NetworkImageViewRound)findViewById(2131230777);
		// The avatar URL stored in preferences is loaded through the shared image cache's loader.
		avatar.setImageUrl(AppPrefs.getInstance().getString(AppPrefs.keyAvatar), ImageCacheManager.getInstance().getImageLoader());
		
		findViewById(2131231165).setOnClickListener(clickListener);
		// only enabled when an email is bound to the account
		View view = findViewById(2131231169);
		view.setOnClickListener(clickListener);
		String email = AppPrefs.getInstance().getString(AppPrefs.keyEmail);
		if (!StringUtils.isEmpty(email)) {
			view.setEnabled(true);
		}
		else
			view.setEnabled(false);
		findViewById(2131231179).setOnClickListener(clickListener);
		findViewById(2131231173).setOnClickListener(clickListener);
		findViewById(2131231166).setOnClickListener(clickListener);
		findViewById(2131231174).setOnClickListener(clickListener);
		
		
		TextView account_id = (TextView)findViewById(2131231502);
		TextView account_email = (TextView)findViewById(2131231504);
		TextView account_tel = (TextView)findViewById(2131231507);
		TextView account_intro = (TextView)findViewById(2131231505);
		TextView account_passwd = (TextView)findViewById(2131231503);
		TextView account_nickname = (TextView)findViewById(2131231506);
		

		// Each row passes a label and then a value through a format resource, and the result is
		// rendered as HTML. The id, password and nickname rows pass an empty value, so only their
		// labels show.
		account_id.setText(Html.fromHtml(String.format(getString(2131558464), getString(2131558454),"")));
		account_email.setText(Html.fromHtml(String.format(getString(2131558464), getString(2131558456), AppPrefs.getInstance().getString(AppPrefs.keyEmail))));
		account_tel.setText(Html.fromHtml(String.format(getString(2131558464), getString(2131558459), AppPrefs.getInstance().getString(AppPrefs.keyNickname))));
		
		final String intro = AppPrefs.getInstance().getString(AppPrefs.keyIntro);

		account_intro.setText(Html.fromHtml(String.format(getString(2131558464), getString(2131558457), intro)));
		account_passwd.setText(Html.fromHtml(String.format(getString(2131558832), getString(2131558455), "")));
		
		account_nickname.setText(Html.fromHtml(String.format(getString(2131558832), getString(2131558458), "")));
	}

	/**
	 * Runs on pull-to-refresh. When offline it shows a toast and stops the spinner itself, because
	 * no callback will fire. Otherwise it POSTs with "_method" GET and handles the reply in
	 * refreshCallback.
	 */
	private void loadUserInfo() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			swipeRefresh.setRefreshing(false);
			return;
		}

		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("_method", "GET");
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Request.Method.POST);
		request.setUrl("https://www.service.example/api/v6/user/base");
		request.setCallback(refreshCallback);
		request.setParams(params);
		request.sendRequest();
	}
	
	/**
	 * Views are bound in onResume, not here, so their labels are rebuilt each time the screen
	 * returns from an edit page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361829);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		context = this;
		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 20 && resultCode == RESULT_OK) {
			startCrop(intent.getData());
		}
		
		if (requestCode == 30 && resultCode == RESULT_OK) {
			Bitmap output = intent.getParcelableExtra("data");
			NetworkImageViewRound img = (NetworkImageViewRound)findViewById(2131230777);
			img.setImageBitmapRound(output);	
			avatarBitmap = output;
			requestUploadToken();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130837516, 2130837519);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountSettings");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		bindViews();
		
		MobclickAgent.onPageStart("AccountSettings");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onNegative(int which) {
	}

	@Override
	public void onPositive(int which) {
		logout();
	}
}
