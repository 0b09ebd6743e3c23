/*
 * Runs a registration screen during old-data transfer: each resume wires the register, login and
 * ignore buttons and builds one shared spinner dialog the first time. The register click hides the
 * keyboard, validates the email and password, checks the network, then posts a signup request
 * through a DataProvider. That provider is given parseMethod and four listeners: one shows the
 * shared dialog and the other three dismiss it. A status of 1 stores the token and the returned
 * user fields locally, then passes control to the hosting OldDataAc. The ignore button deletes an
 * old database, clears a flag and ends the transfer.
 */
package net.renretix.olddatatrans;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.olddatatrans.dbold.DUser;
import net.renretix.olddatatrans.data.DatabaseManager;
import net.renretix.olddatatrans.dbold.MetaComm;
import net.renretix.olddatatrans.dbold.SiDSetting;
import net.renretix.olddatatrans.dbold.SiDUser;
import net.renretix.olddatatrans.dbold.TUser;
import net.renretix.olddatatrans.dbold.TableUser;

public class FragmentRegister extends Fragment {

	/**
	 * Built once in initWidget and reused across resumes. beginLoadListener shows it and the three
	 * other listeners dismiss it, so initWidget must run before any request starts. It is not
	 * cancelable, so it stays up until one of those listeners fires.
	 */
	private ProgressDialog pd;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.olddata_fm_register, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// initWidget runs on every resume rather than in onCreateView, so the listeners are
		// reattached each time; the null check on pd keeps a single dialog across resumes.
		initParams();
		initWidget();
	}

	private void initParams() {

	}

	private void initWidget() {
		Button btRegister = (Button) getView().findViewById(
				R.id.fm_register_bt_register);
		Button btLogin = (Button) getView().findViewById(
				R.id.fm_register_bt_login);

		btRegister.setOnClickListener(onBtRegisterClick);
		btLogin.setOnClickListener(onBtLoginClick);

		Button btIgnore = (Button) getView().findViewById(
				R.id.fm_login_bt_ignoreold);
		btIgnore.setOnClickListener(onBtIgnoreClick);

		if (pd == null) {
			pd = new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(false);
			pd.setCancelable(false);
		}
	}

	/**
	 * Kept in a field so that upDateUserInfo, which runs later from parseSuccessListener, can
	 * store the same password that was sent.
	 */
	private String pw;

	private View.OnClickListener onBtRegisterClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Hiding the keyboard is best effort: any exception, such as getCurrentFocus returning
			// null when no view has focus, is swallowed so validation still runs.
			try {
				// 先隐藏输入法
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}

			EditText etUserEmail = (EditText) getView().findViewById(
					R.id.fm_register_et_email);
			EditText etPassword = (EditText) getView().findViewById(
					R.id.fm_register_et_password);

			String userEmail = etUserEmail.getText().toString();

			pw = etPassword.getText().toString();

			// The checks run in order and only the first failing one shows a toast: empty email,
			// email pattern, empty password, then a password shorter than six characters. A
			// request is sent only when all of them pass.
			if (etUserEmail.getText().toString().equals("")) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.tip_input_account), Toast.LENGTH_SHORT)
						.show();
			} else {
				String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
				if (!etUserEmail.getText().toString().matches(reg)) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getResources()
									.getString(R.string.tip_email_invalidate),
							Toast.LENGTH_SHORT).show();
				} else if (etPassword.getText().toString().equals("")) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.tip_input_pw), Toast.LENGTH_SHORT)
							.show();
				} else if (etPassword.getText().toString().length() < 6) {
					// For example "abcde" (5 characters) stops here, while "abcdef" (6) goes on.
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.tip_pw_inconsistent),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!HttpHelper.isNetworkAvailable(getActivity())) {
						Toast.makeText(
								getActivity(),
								getActivity()
										.getResources()
										.getString(
												R.string.net_not_find_please_set),
								Toast.LENGTH_SHORT).show();
					} else {
						// 提交注册请求
						DataProvider registerDP = new DataProvider();
						registerDP.setBeginLoadListener(beginLoadListener);
						registerDP.setLoadErrorListener(loadErrorListener);
						registerDP.setParseErrorListener(parseErrorListener);
						registerDP.setParseSuccessListener(parseSuccessListener);
						registerDP.setParseMethod(parseMethod);

						// The POST carries the entered email and password, plus the device id,
						// model and OS read from SiDSetting.
						HttpData registerHttpData = new HttpData();
						registerHttpData.ConnectType = HttpData.Key_ConnectType_Post;

						registerHttpData.addParams("email", userEmail);
						registerHttpData.addParams("pw", pw);

						registerHttpData
								.addParams("dev_id", SiDSetting.getInstance()
										.getDevId(getActivity()));
						registerHttpData
								.addParams("dev_name", SiDSetting.getInstance()
										.getStrValue(getActivity(), "model"));
						registerHttpData.addParams("dev_os", SiDSetting
								.getInstance().getStrValue(getActivity(), "os"));

						registerHttpData.Url = "https://api.todo.example/api/v5/user/signup";

						registerDP.setHttpData(registerHttpData);
						// No result is read here; the listeners set above receive the outcome.
						registerDP.getDataFromNet();
					}
				}
			}
		}
	};

	// 前去登录
	private View.OnClickListener onBtLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// 进行登录动作
			showLogin();
		}

	};

	private IParseMethod parseMethod = new IParseMethod() {

		@Override
		public IEntityData parse(String result) {
			// Flattens the response JSON into a string map and wraps it in a MapEntityData, the
			// same type parseSuccessListener casts its argument to.
			IEntityData parseResult = new MapEntityData();
			Map<String, String> resultData = JsonParser.IteratorJsonSingle(
					result, null);
			parseResult.putData(resultData);

			return parseResult;
		}

	};

	private DataListener beginLoadListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			// Relies on pd having been created in initWidget.
			pd.setMessage(getActivity().getResources().getString(
					R.string.register_ing));
			pd.show();
		}

	};
	private DataListener loadErrorListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			pd.dismiss();
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.net_exception_try_again),
					Toast.LENGTH_SHORT).show();
		}

	};
	private DataListener parseErrorListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.net_exception_try_again),
					Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}

	};

	private DataListener parseSuccessListener = new DataListener() {

		@Override
		public void OnDataProcess(Object obj) {
			pd.dismiss();
			// The cast expects a MapEntityData like the one parseMethod builds. Any status other
			// than 1, 3 or 4 falls through to the generic retry message.
			IEntityData result = (MapEntityData) obj;
			int status = result.getIntValue("status");
			switch (status) {
			case 1:// 注册成功
				// 写入登录信息
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.register_success), Toast.LENGTH_SHORT)
						.show();

				// Local storage comes before nextStepOnRegisterSucess, so the default user is
				// already refreshed when control passes to the activity.
				upDateUserInfo(result);
				nextStepOnRegisterSucess();
				break;
			case 3:// 邮箱已经存在
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.email_exist_already),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:// 用户名存在
				Toast.makeText(getActivity(), "用户名已经存在", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.net_exception_try_again),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private View.OnClickListener onBtIgnoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ignoreOldDataAndFinishTrans();
		}

	};

	// 更新用户信息
	private void upDateUserInfo(IEntityData data) {

		// 更新session
		SiDUser.getInstance().updateToken(data.getStrValue("token"));

		DatabaseManager dbAdapter = DatabaseManager.getInstance(getActivity());
		// The DatabaseManager instance's lock is held for the whole read, write, refresh and close
		// sequence, so other code synchronized on the same manager can't use or close it midway.
		synchronized (dbAdapter) {
			dbAdapter.openDatabase();
			Cursor guestUserCur = null;
			try {
				// A local row with web id "-1" is treated as the guest user. If it exists it
				// becomes the registered user in place, keeping its local id; otherwise a new row
				// is inserted.
				guestUserCur = TableUser.getUserByWebId("-1", dbAdapter.openDatabase());

				// 如果存在游客用户则更新，否则插入新用户
				if (guestUserCur.getCount() > 0) {
					guestUserCur.moveToFirst();

					DUser dUser = (DUser) MetaComm.getDataFromCursor(
							guestUserCur, new DUser());

					// Both branches set the same fields: the password from pw, email, name and web
					// id from the response, and the default-user flag set to 1.
					dUser.setValue(pw, TUser.Tag_Password);
					dUser.setValue(data.getStrValue(TUser.Tag_Email),
							TUser.Tag_Email);
					dUser.setValue(data.getStrValue(TUser.Tag_Name),
							TUser.Tag_Name);
					dUser.setValue(data.getStrValue(TUser.Tag_WebId),
							TUser.Tag_WebId);
					dUser.setValue(1, TUser.Tag_DefaultUser);

					TableUser.updateUserDataByLocalIdAsDefault(dUser,
							dbAdapter.getDatabase(), getActivity());
				} else {
					DUser newUser = new DUser();
					newUser.setValue(pw, TUser.Tag_Password);
					newUser.setValue(data.getStrValue(TUser.Tag_Email),
							TUser.Tag_Email);
					newUser.setValue(data.getStrValue(TUser.Tag_Name),
							TUser.Tag_Name);
					newUser.setValue(data.getStrValue(TUser.Tag_WebId),
							TUser.Tag_WebId);
					newUser.setValue(1, TUser.Tag_DefaultUser);

					TableUser.insertUserDataAsDefault(newUser,
							dbAdapter.getDatabase(), getActivity());
				}
			} finally {
				// Closing in finally keeps the cursor from leaking if reading or writing throws.
				if (guestUserCur != null) {
					guestUserCur.close();
				}
			}
			// Runs after the cursor is closed but before the database is closed, because it reads
			// through the still-open database.
			SiDUser.getInstance().refreshDefaultUser(dbAdapter.getDatabase());
			dbAdapter.close();
		}
	}

	// 注册成功后下一步动作
	private void nextStepOnRegisterSucess() {
		// Does nothing unless the fragment is attached to an OldDataAc.
		if (getActivity() != null && getActivity() instanceof OldDataAc) {
			OldDataAc oldDataAc = (OldDataAc) getActivity();
			oldDataAc.showTrans("a");
		}
	}

	// 显示登录界面
	private void showLogin() {
		if (getActivity() != null && getActivity() instanceof OldDataAc) {
			OldDataAc oldDataAc = (OldDataAc) getActivity();
			oldDataAc.showLogin();
		}
	}

	/**
	 * 忽略掉旧的数据并且完成数据转换
	 */
	private void ignoreOldDataAndFinishTrans() {
		// 删除旧的版本数据库
		try {
			// Each cleanup step swallows its own exception, so a failed delete doesn't stop the
			// flag being cleared, and neither failure stops the finish call below.
			getActivity().deleteDatabase("ezdo");
		} catch (Exception e) {
		}

		// 设置标记
		try {
			DUserInfo.getInstance().set(DUserInfo.IS_HAVE_V5_DATA, 0);
		} catch (Exception e) {
		}

		// Unlike the two steps above, this one is guarded by a check rather than a try, so the
		// transfer finishes only when the fragment is attached to an OldDataAc.
		if (getActivity() != null && getActivity() instanceof OldDataAc) {
			OldDataAc oldDataAc = (OldDataAc) getActivity();
			oldDataAc.oldDataTransFinished();
		}
	}
}
