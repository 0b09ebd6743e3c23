/*
 * Runs the move of old local data to the server. Tapping the begin button checks the network,
 * shows a loading dialog and posts the stored default user's credentials to a login endpoint
 * through DataProvider, whose listeners handle the parsed reply. A status of 1 stores the returned
 * token, copies the password and email into AppPrefs and starts ServiceSync_oldData; the service
 * reports back with local broadcasts that transReceiver turns into finishing, a return to login, a
 * toast or an error dialog. From that dialog the user can email support, or ignore old data, which
 * notifies a server and then finishes whatever it replies.
 */
package net.renretix.olddatatrans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import app.core.session.AppPrefs;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.fg.FgDialogSimple;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.util.WebUtil;
import net.renretix.olddatatrans.dbold.DUser;
import net.renretix.olddatatrans.dbold.SiDSetting;
import net.renretix.olddatatrans.dbold.SiDUser;
import net.renretix.olddatatrans.dbold.TUser;

/**
 * 显示ui,并开始数据的传递处理
 * 
 * 使用newInstance(type)产生一个实例,type：n/a,n为老用户，a为新用户
 * 
 */
public class FragmentTrans extends Fragment implements
		FgDialogSimple.FgDialogSimpleListener {

	/**
	 * Set in initParams on each resume; if onResume never ran it is still null, and onDestroy's
	 * catch covers the resulting exception.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * If the type argument cannot be read, the fragment falls back to "n".
	 */
	public static final String TransType_NewRegister = "a";
	public static final String TransType_OldRegistered = "n";
	/**
	 * One key shared by the arguments bundle, the service intent extras and the ignore-request
	 * parameters.
	 */
	public static final String Key_Type = "type";
	/**
	 * Holds only the most recently shown loader, which is the one dismissLoading closes.
	 */
	private FgLoaderDialog loaderDialog;
	/**
	 * Created lazily in onNegtiveClick and stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	/**
	 * The loader is shown before login so that every login outcome listener can dismiss it.
	 */
	private View.OnClickListener onBtBeginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (WebUtil.isNetworkConnected(getActivity())) {
				showLoading("正在迁移数据，请稍后...");
				login();
			} else {
				Toast.makeText(getActivity(), R.string.net_not_find_please_set,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Passing a null tag flattens the top-level reply object, so "status" and "token" are read
	 * directly. Malformed JSON gives an empty map, whose status reads as 0 and takes the error
	 * branch.
	 */
	private IParseMethod loginParseMethord = new IParseMethod() {

		@Override
		public IEntityData parse(String result) {
			IEntityData parseResult = new MapEntityData();

			Map<String, String> loginData = JsonParser.IteratorJsonSingle(
					result, null);
			parseResult.putData(loginData);
			return parseResult;
		}
	};

	/**
	 * Does nothing, because the click handler has already shown the loader.
	 */
	private DataListener loginBeginListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {

		}
	};

	/**
	 * Load failures and parse failures end the same way: close the loader, show a toast and go
	 * back to the login screen.
	 */
	private DataListener loginErrorListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			dismissLoading();
			Toast.makeText(getActivity(), "账号登录异常，请重新登录",
					Toast.LENGTH_SHORT).show();
			showLoginFg();
		}
	};

	private DataListener loginParseErrorListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			dismissLoading();
			Toast.makeText(getActivity(), "账号登录异常，请重新登录",
					Toast.LENGTH_SHORT).show();
			showLoginFg();
		}
	};

	/**
	 * On success the loader stays up; only transReceiver dismisses it, once the service broadcasts
	 * a result.
	 */
	private DataListener loginParseSucessListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			IEntityData result = (IEntityData) obj;
			// getIntValue returns 0 for a missing or non-numeric status, so such replies fall to
			// the default branch.
			int status = result.getIntValue("status");
			switch (status) {
			case 1:
				// 登录成功,将token更新到本地库
				SiDUser.getInstance().updateToken(result.getStrValue("token"));

				// 获取默认用户的信息，并更新到自定义的Setting中
				DUser dUser = SiDUser.getInstance().getDefaultUser(getActivity());
				// The password and email come from the local default user record, not from the
				// login reply.
				AppPrefs.getInstance().setPassword(dUser.getValueStr(TUser.Tag_Password));
				AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyEmail, dUser.getValueStr(TUser.Tag_Email));
				
				// 开始后台数据迁移
				startSyncService();
				break;
			default:
				// 登录错误
				dismissLoading();
				Toast.makeText(getActivity(), "账号登录异常，请重新登录",
						Toast.LENGTH_SHORT).show();
				showLoginFg();
				break;
			}
		}
	};

	/**
	 * Receives only the two actions registered in initParams. It dismisses the loader first
	 * whatever the outcome, and a null action is skipped by the isEmpty check.
	 */
	private BroadcastReceiver transReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoading();
			String action = null;
			try {
				action = intent.getAction();
			} catch (Exception e) {
			}
			Log.d("ICY", "in trans receiver, action:" + action);
			if (!TextUtils.isEmpty(action)) {
				if (action
						.equals("com.qiancaishu.inten.action.olddata_TransFinished")) {
					// 成功处理，则跳转到下一步
					transFinished();
				} else if (action
						.equals("com.qiancaishu.inten.action.olddata_sync_error")) {
					// 出现异常
					int errorCode = -1;

					// 处理异常
					Bundle b = intent.getExtras();
					// A missing "errorcode" extra keeps the code at -1, which reaches the final
					// else and shows the error dialog.
					if (b != null && b.containsKey("errorcode")) {
						errorCode = b.getInt("errorcode");
					}

					// Codes 1, 5 and 6 send the user back to login. Code 0 shows the no-network
					// toast and code 7 the retry toast. Codes 2 and 3, and any other code, open
					// the error dialog.
					if (errorCode == 5) {
						// 重新登录
						Toast.makeText(getActivity(), "账号登录异常，请重新登录",
								Toast.LENGTH_SHORT).show();
						showLoginFg();
					} else if (errorCode == 1) {
						// 重新登录
						Toast.makeText(getActivity(), "账号登录异常，请重新登录",
								Toast.LENGTH_SHORT).show();
						showLoginFg();
					} else if (errorCode == 0) {
						// 提示网络不可用
						Toast.makeText(getActivity(),
								R.string.net_not_find_please_set,
								Toast.LENGTH_SHORT).show();
					} else if (errorCode == 6) {
						// 重新登录
						Toast.makeText(getActivity(), "账号登录异常，请重新登录",
								Toast.LENGTH_SHORT).show();
						showLoginFg();
					} else if (errorCode == 2) {
						// 出现异常了,提示用户
						showErrorProcessDialog();
					} else if (errorCode == 3) {
						// 出现异常了,提示用户
						showErrorProcessDialog();
					} else if (errorCode == 7) {
						Toast.makeText(getActivity(),
								R.string.net_exception_try_again,
								Toast.LENGTH_SHORT).show();
					} else {
						showErrorProcessDialog();
					}
				}
			}

		}
	};

	/**
	 * Success and failure are handled alike: old data is removed and the flow finishes whatever
	 * the server answers. The loader is null here because onNegtiveClick passes null.
	 */
	private WebUtil.WebCommListener webCommListener = new WebUtil.WebCommListener() {

		@Override
		public void onSucess(String response, DialogFragment loader) {
			if (loader != null) {
				loader.dismiss();
			}
			ignoreOldData();
			transFinished();
		}

		@Override
		public boolean onError(String status, String response,
				DialogFragment loader) {
			if (loader != null) {
				loader.dismiss();
			}
			
			ignoreOldData();
			// 跳转到下一步
			transFinished();
			
			return false;
		}
	};

	/**
	 * The type is kept in the arguments so it survives when the framework recreates the fragment
	 * through the no-arg constructor; startSyncService and onNegtiveClick read it back.
	 */
	public static FragmentTrans newInstance(String type) {
		FragmentTrans fragment = new FragmentTrans();

		Bundle args = new Bundle();
		args.putString(Key_Type, type);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 默认的无参构造方法须为公有，供框架重建时使用；请使用newInstance方法来生成实例
	 */
	public FragmentTrans() {

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.olddata_fm_wait, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The receiver is registered on every resume but removed only in onDestroy, so broadcasts that
	 * arrive while paused are still handled. initWidget needs getView, which exists after
	 * onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initParams();
		initWidget();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
		try {
			mLocalBroadcastManager.unregisterReceiver(transReceiver);
		} catch (Exception e) {

		}
	}

	private void initParams() {

		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());

		IntentFilter filterTransAction = new IntentFilter();
		filterTransAction
				.addAction("com.qiancaishu.inten.action.olddata_TransFinished");
		filterTransAction
				.addAction("com.qiancaishu.inten.action.olddata_sync_error");
		// Unregistering first stops repeated resumes from registering the receiver twice, which
		// would run each broadcast's handling twice.
		mLocalBroadcastManager.unregisterReceiver(transReceiver);
		mLocalBroadcastManager.registerReceiver(transReceiver,
				filterTransAction);
	}

	private void initWidget() {
		Button btBegin = (Button) getView()
				.findViewById(R.id.olddata_fm_bt_begin);
		btBegin.setOnClickListener(onBtBeginClick);
	}

	/**
	 * Each call creates a new dialog and overwrites the reference, so dismissLoading closes only
	 * the latest one.
	 */
	private void showLoading(String tip) {
		loaderDialog = FgLoaderDialog.newInstance(tip);
		loaderDialog.show(getChildFragmentManager(), "dialog");
	}

	private void dismissLoading() {
		if (loaderDialog != null) {
			loaderDialog.dismiss();
		}
	}

	private void login() {
		DUser dUser = SiDUser.getInstance().getDefaultUser(getActivity());
		// A web id of "-1" is treated as not logged in: the loader closes and the flow returns to
		// login without calling the network.
		if (dUser.getValueStr(TUser.Tag_WebId).equals("-1")) {

			dismissLoading();
			Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
			showLoginFg();
			return;
		}

		// All listeners and the parse method are attached before getDataFromNet, which routes the
		// reply to one of them.
		DataProvider loginDP = new DataProvider();
		loginDP.setBeginLoadListener(loginBeginListener);
		loginDP.setLoadErrorListener(loginErrorListener);
		loginDP.setParseErrorListener(loginParseErrorListener);
		loginDP.setParseSuccessListener(loginParseSucessListener);
		loginDP.setParseMethod(loginParseMethord);

		// Builds a form POST with the user's email and password plus the device id, model and OS
		// taken from the old settings store.
		HttpData loginHttpData = new HttpData();
		loginHttpData.ConnectType = HttpData.Key_ConnectType_Post;
		loginHttpData.addParams("email", dUser.getValueStr(TUser.Tag_Email));
		loginHttpData.addParams("pw", dUser.getValueStr(TUser.Tag_Password));
		loginHttpData.addParams("dev_id",
				SiDSetting.getInstance().getDevId(getActivity()));
		loginHttpData.addParams("dev_name",
				SiDSetting.getInstance().getStrValue(getActivity(), "model"));
		loginHttpData.addParams("dev_os",
				SiDSetting.getInstance().getStrValue(getActivity(), "os"));
		loginHttpData.Url = "https://www.legacy-todo.example/api/v5/user/login";
		loginDP.setHttpData(loginHttpData);
		loginDP.getDataFromNet();
	}

	private void startSyncService() {
		Log.d("ICY", "start sync");
		
		// Defaults to "n" when the arguments lack the key; the chosen type is forwarded to the
		// service under the same key.
		String type = TransType_OldRegistered;
		Bundle bo = getArguments();
		if (bo.containsKey(Key_Type)) {
			// 从bundle中取信息
			type = bo.getString(Key_Type);
		}
		
		Intent intent = new Intent(getActivity(), ServiceSync_oldData.class);
		Bundle b = new Bundle();
		b.putString(Key_Type, type);
		intent.putExtras(b);
		getActivity().startService(intent);
	}

	/**
	 * Both navigation helpers do nothing when the fragment is detached or hosted by another
	 * activity, so callbacks that arrive late are dropped.
	 */
	private void showLoginFg() {
		Log.d("ICY", "show login fg");
		if (getActivity() != null) {
			if (getActivity() instanceof OldDataAc) {
				OldDataAc oldDataAc = (OldDataAc) getActivity();
				oldDataAc.showLogin();
			}
		}
	}

	private void transFinished() {
		if (getActivity() != null) {
			if (getActivity() instanceof OldDataAc) {
				OldDataAc oldDataAc = (OldDataAc) getActivity();
				oldDataAc.oldDataTransFinished();
			}
		}
	}

	/**
	 * This fragment implements FgDialogSimpleListener to receive the dialog's button callbacks;
	 * neither handler checks the dialog id 0.
	 */
	private void showErrorProcessDialog() {
		FragmentManager fm = getChildFragmentManager();
		FgDialogSimple.newInstance(0, "迁移数据出现异常",
				"迁移数据过程中出现了异常，您可以选择向我们的客服寻求帮助，或者忽略旧数据，继续使用新版本。注意: 如果选择忽略旧数据有可能造成您的原有数据丢失!",
				"忽略旧数据", "寻求帮助").show(fm, "");
	}

	/**
	 * ACTION_SENDTO with a mailto URI targets only email apps. If none is installed, startActivity
	 * throws, and the catch shows a toast instead.
	 */
	@Override
	public void onPositiveClick(int dialogId) {
		// 去找客服
		DUser dUser = SiDUser.getInstance().getDefaultUser(getActivity());
		Uri uri = Uri.parse("mailto:" + getString(R.string.label_suggest_email));
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "数据迁移出现错误");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "我的数据迁移出现了错误，我的账号是："
					+ dUser.getValueStr(TUser.Tag_Email));
			startActivity(emailIntent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.tip_no_email_client,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNegtiveClick(int dialogId) {
		// 忽视旧数据
		// 通知服务器，已经不再迁移过来了
		Map<String, String> params = new HashMap<String, String>();
		DUser dUser = SiDUser.getInstance().getDefaultUser(getActivity());
		params.put("user_id", dUser.getValueStr(TUser.Tag_WebId));

		// Stays "n" only when getArguments is null and the call throws. Arguments without the key
		// yield null instead.
		String transType = TransType_OldRegistered;
		try {
			transType = getArguments().getString(Key_Type);
		} catch (Exception e) {

		}
		Log.d("ICYY", "ingnore old data,type:" + transType);
		params.put(Key_Type, transType);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity());
		}
		new WebUtil(getActivity(), mQueue)
				.setMethod(1)
				.setLoader(null)
				.setUrl("https://www.todo-service.example/api/v6/open/move")
				.setWebCommListener(webCommListener).setParams(params)
				.startNetComm();
	}

	/**
	 * Each step has its own try, so a failed database delete still clears the flag.
	 */
	private void ignoreOldData() {
		// 将旧数据库删除
		try {
			getActivity().deleteDatabase("ezdo");
		} catch (Exception e) {

		}
		
		try {
			DUserInfo.getInstance().set(DUserInfo.IS_HAVE_V5_DATA, 0);
		} catch (Exception e) {

		}
	}

}
