/*
 * Lets a user sign in with an email and password, checks the input locally, posts it to a login
 * endpoint and, on success, writes the returned account into the local user table before asking
 * the host activity to show the transfer step. The login button runs validation and then a
 * DataProvider whose listeners fire in order: begin-load shows the progress dialog, then either a
 * load or parse error dismisses it with a toast, or parse success dismisses it and branches on the
 * status field. The pw field carries the typed password from the click handler to upDateUserInfo
 * across the network round trip. Buttons and the progress dialog are wired in onResume, so the
 * listeners depend on onResume having run. The other buttons hand off to the host activity for
 * registration, start a password recovery activity, or drop the old data.
 */
package net.renretix.olddatatrans;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

public class FragmentLogin extends Fragment{

	/**
	 * Created once, on the first onResume, and reused afterwards; the load listeners call it with
	 * no null check, so they rely on initWidget having run.
	 */
	private ProgressDialog pd;	
	/**
	 * Password from the most recent login click, kept as a field because parseSuccessListener
	 * later saves it into the local user row, after the request returns.
	 */
	private String pw;
	private View.OnClickListener onBtRegisterClick=new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			showRegister();				
		}
	};

	private View.OnClickListener onBtFindPwClick=new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {			
			showFindPassword();
		}
	};
	
	private View.OnClickListener onBtLoginClick=new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			// hide keyboard
			 try{                
				 // Any failure while hiding the keyboard, for example when there is no focused
				 // view, is swallowed so the login attempt still goes ahead.
				 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				 if(imm.isActive()){  
					 imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
				 }
			 }
		 	catch(Exception e)
		 	{
		 		
		 	}	     
			
			EditText etUserEmail=(EditText)getView().findViewById(R.id.fm_login_et_email);
			EditText etPassword=(EditText)getView().findViewById(R.id.fm_login_et_password);
			
			String userEmail=etUserEmail.getText().toString();
			pw=etPassword.getText().toString();
			
			// Checks run in order (empty email, email format, empty password, network), and the
			// first failure shows its toast and stops, so only one message appears per click.
			if(TextUtils.isEmpty(userEmail))			
			{
				Toast.makeText(getActivity(), getString(R.string.tip_input_account), Toast.LENGTH_SHORT).show();				
			}
			else
			{				
				String reg="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
				if(!userEmail.matches(reg))
				{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tip_email_invalidate), Toast.LENGTH_SHORT).show();
				}
				else if(pw.equals(""))
				{
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.tip_input_pw) , Toast.LENGTH_SHORT).show();		
				}
				else if(!HttpHelper.isNetworkAvailable(getActivity()))
				{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_not_find_please_set), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// All listeners and the parse method are attached before getDataFromNet; the
					// success listener casts its argument to MapEntityData, which is what
					// parseMethod builds.
					DataProvider loginDP=new DataProvider();
					loginDP.setBeginLoadListener(beginLoadListener);
					loginDP.setLoadErrorListener(loadErrorListener);
					loginDP.setParseErrorListener(parseErrorListener);
					loginDP.setParseSuccessListener(parseSuccessListener);
					loginDP.setParseMethod(parseMethod);
							
					// POST body carries the email, the password and the device id, model and OS
					// values read from SiDSetting.
					HttpData loginHttpData=new HttpData();
					loginHttpData.ConnectType=HttpData.Key_ConnectType_Post;
					loginHttpData.addParams("email",userEmail);
					loginHttpData.addParams("pw",pw);
					loginHttpData.addParams("dev_id",	SiDSetting.getInstance().getDevId(getActivity()));
					loginHttpData.addParams("dev_name", SiDSetting.getInstance().getStrValue(getActivity(),"model"));
					loginHttpData.addParams("dev_os", SiDSetting.getInstance().getStrValue(getActivity(),"os"));					
					loginHttpData.Url="https://www.service.example/api/v5/user/login";	
					loginDP.setHttpData(loginHttpData);	
					
					loginDP.getDataFromNet();
						
				}
			}
		}
	};
	
	
	/**
	 * Flattens one JSON object into a string map so that later getIntValue and getStrValue calls
	 * can read fields such as status and token by key.
	 */
	private IParseMethod parseMethod=new IParseMethod() {
		
		@Override
		public IEntityData parse(String result) {
			Log.d("ICY", " log result received");
			IEntityData parseResult=new MapEntityData();
			Map<String, String> loginData=JsonParser.IteratorJsonSingle(result, null);
			parseResult.putData(loginData);
			return parseResult;
		}
	};
	
	/**
	 * The message is set again on every request, on the dialog that initWidget created.
	 */
	private DataListener  beginLoadListener=new DataListener()
	{
		public void OnDataProcess(Object obj)
		{
			pd.setMessage(getActivity().getResources().getString(R.string.login_ing));
			pd.show();
		}
	};
	
	private DataListener  loadErrorListener=new DataListener()
	{
		public void OnDataProcess(Object obj)
		{
			pd.dismiss();
			
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_exception_try_again), Toast.LENGTH_SHORT).show();
			
		}
	};
	
	/**
	 * Parse failures show the same retry message as network failures, so the user cannot tell them
	 * apart.
	 */
	private DataListener  parseErrorListener=new DataListener()
	{
		public void OnDataProcess(Object obj)
		{
			Toast.makeText(getActivity(),  getActivity().getResources().getString(R.string.net_exception_try_again), Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}
	};
	
	private DataListener  parseSuccessListener=new DataListener()
	{
		public void OnDataProcess(Object obj)//obj:MapEntityData
		{
			// Dismissed before the status branch so the dialog closes on every outcome.
			pd.dismiss();
			
			MapEntityData result=(MapEntityData)obj;
			int status=result.getIntValue("status");	
				
			// Only status 1 counts as success; 5, 6 and every other value show the same wrong
			// account or password toast.
			switch (status) {
			case 1: // success
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				// Login success just re-sync.
				// so We need update user info regardless of
				// whether user exist
				upDateUserInfo(result);
				// Runs after upDateUserInfo, so the default user is already stored and refreshed
				// when the transfer screen opens.
				nextStepOnLoginSucess();
				break;
			case 5:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.account_or_pw_wrong), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.account_or_pw_wrong), Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.account_or_pw_wrong), Toast.LENGTH_SHORT).show();
				break;
					
			}
			
		}
	};
	
	
	private View.OnClickListener onBtIgnoreClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ignoreOldDataAndFinishTrans();
		}
	};
	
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
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.olddata_fm_login, container,
				false);
		
		

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// initWidget runs on every resume, so listeners are reattached each time, while the pd
		// null check keeps a single dialog.
		initParams();
		initWidget();
	}

	private void initParams() {
	
	}

	private void initWidget() {
		
		Button btRegister=(Button)getView().findViewById(R.id.fm_login_bt_register);
		Button btLogin=(Button)getView().findViewById(R.id.fm_login_bt_login);
		Button btFindPw=(Button)getView().findViewById(R.id.fm_login_bt_findpw);
		btRegister.setOnClickListener(onBtRegisterClick);
		btLogin.setOnClickListener(onBtLoginClick);
		btFindPw.setOnClickListener(onBtFindPwClick);
		
		Button btIgnore=(Button)getView().findViewById(R.id.fm_login_bt_ignoreold);
		btIgnore.setOnClickListener(onBtIgnoreClick);
		
		if(pd==null){
			pd=new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(false);		
			pd.setCancelable(false);
		}
	}
	
	
	/**
	 * Saves the new token, then chooses one of three paths: a guest row with web id -1 becomes
	 * this account, with its web id overwritten; otherwise a row matching the returned web id is
	 * updated; otherwise a new row is inserted. Every path marks the row as the default user, and
	 * refreshDefaultUser then reloads it before the database is closed.
	 */
	private void upDateUserInfo(IEntityData data) {
		// copy data from temp guest user to local user first

		SiDUser.getInstance().updateToken(
				data.getStrValue("token"));
	
		DatabaseManager dbAdapter = DatabaseManager.getInstance(getActivity());
		// Locks on the shared DatabaseManager instance so other code synchronizing on it cannot
		// open or close the database in the middle of this update.
		synchronized (dbAdapter) {
			dbAdapter.openDatabase();
			DUser dUser;
			Cursor guestUserCur = null;
			Cursor userCur;
		
			try {
				// look for the temp guest user in local db
				guestUserCur = TableUser.getUserByWebId("-1", dbAdapter.openDatabase());
				if (guestUserCur.getCount() > 0) {
					// move to first row to get data
					guestUserCur.moveToFirst();
					// init local user data entity
					dUser = (DUser) MetaComm.getDataFromCursor(guestUserCur,
							new DUser());
					dUser.setValue(pw, TUser.Tag_Password);
					dUser.setValue(data.getStrValue(TUser.Tag_Email), TUser.Tag_Email);
					dUser.setValue(data.getStrValue(TUser.Tag_Name), TUser.Tag_Name);					
					// The guest row must take the server web id, otherwise it would keep -1 and
					// later lookups by web id would not find it.
					dUser.setValue(data.getStrValue(TUser.Tag_WebId), TUser.Tag_WebId);
					dUser.setValue(data.getStrValue(TUser.Tag_Portrait), TUser.Tag_Portrait);
					// set default user
					dUser.setValue(1, TUser.Tag_DefaultUser);

					TableUser.updateUserDataByLocalIdAsDefault(dUser, dbAdapter.getDatabase(),getActivity());
				} else {
					// get the user inserted by other way, but not by the temp guest user
					userCur = null;
					try {
						userCur = TableUser.getUserByWebId(data.getStrValue(TUser.Tag_WebId),
								dbAdapter.getDatabase());
						if (userCur.getCount() > 0) {
							// the user inserted by other way, but not by the temp guest user
							userCur.moveToFirst();
							// update local user data
							dUser = (DUser) MetaComm.getDataFromCursor(userCur,
									new DUser());
							dUser.setValue(pw, TUser.Tag_Password);
							dUser.setValue(data.getStrValue(TUser.Tag_Email), TUser.Tag_Email);
							dUser.setValue(data.getStrValue(TUser.Tag_Name), TUser.Tag_Name);
							// set default user
							dUser.setValue(1, TUser.Tag_DefaultUser);
							// No web id is set on this path because the row was found by that same
							// web id.
							dUser.setValue(data.getStrValue(TUser.Tag_Portrait), TUser.Tag_Portrait);
							TableUser.updateUserDataByLocalIdAsDefault(dUser, dbAdapter.getDatabase(),getActivity());
						} else {
							// create user
							
							dUser = new DUser();
							dUser.setValue(pw, TUser.Tag_Password);
							dUser.setValue(data.getStrValue(TUser.Tag_Email), TUser.Tag_Email);
							dUser.setValue(data.getStrValue(TUser.Tag_Name), TUser.Tag_Name);				
							dUser.setValue(data.getStrValue(TUser.Tag_WebId), TUser.Tag_WebId);
							// set default user
							dUser.setValue(1, TUser.Tag_DefaultUser);
							dUser.setValue(data.getStrValue(TUser.Tag_Portrait), TUser.Tag_Portrait);
							TableUser.insertUserDataAsDefault(dUser,
									dbAdapter.getDatabase(), getActivity());
						}
					} finally {
						// Each cursor is closed in its own finally block so it is released even if
						// an update or insert throws.
						if (userCur != null) {
							userCur.close();
						}
					}
					

				}
			} finally {
				if (guestUserCur != null) {
					guestUserCur.close();
				}
			}
			// Reloads the default user only after both cursors are closed and the write is done.
			SiDUser.getInstance().refreshDefaultUser(dbAdapter.getDatabase());
			dbAdapter.close();
			}
	}
	
	private void nextStepOnLoginSucess()
	{
		// instanceof is false for null, so the callback is skipped when the fragment is detached
		// or hosted by another activity.
		if(getActivity()!=null && getActivity() instanceof OldDataAc)
		{
			OldDataAc oldDataAc=(OldDataAc)getActivity();
			oldDataAc.showTrans();
		}
	}

	private void showRegister()
	{
		if(getActivity()!=null && getActivity() instanceof OldDataAc)
		{
			OldDataAc oldDataAc=(OldDataAc)getActivity();
			oldDataAc.showRegister();
		}
	}

	private void showFindPassword() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		// Passes openmode 1 in the extras for FindPw to read.
		b.putInt("openmode", 1);
		i.putExtras(b);
		i.setClass(getActivity(), FindPw.class);
		getActivity().startActivity(i);
	}
	

	/**
	 * Deletes the local database named ezdo and sets IS_HAVE_V5_DATA to 0, each inside its own try
	 * so that a failure in one still lets the other run and the host activity still learns that
	 * the transfer is finished.
	 */
	private void ignoreOldDataAndFinishTrans()
	{
		try{
			getActivity().deleteDatabase("ezdo");
		}catch(Exception e)
		{}
		try{
			DUserInfo.getInstance().set(DUserInfo.IS_HAVE_V5_DATA, 0);
			}catch(Exception e)
		{}
		if(getActivity()!=null && getActivity() instanceof OldDataAc)
		{
			OldDataAc oldDataAc=(OldDataAc)getActivity();
			oldDataAc.oldDataTransFinished();
		}
	}
	
}
