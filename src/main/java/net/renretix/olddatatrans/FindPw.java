/*
 * Asks for an email address, posts it to a password recovery endpoint, and reports the server's
 * status. onCreate runs initTask before initViews because the progress dialog is built from the
 * context set in initTask. The submit listener validates the input and the network, fills a
 * RequestParams and hands it to the shared RequestBuilder. That builder's registered callbacks
 * show or dismiss the progress dialog and then show a toast or a dialog. responseParser turns the
 * raw reply into the MapResponseData those callbacks read.
 */
package net.renretix.olddatatrans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import net.renretix.olddatatrans.data.SettingsCache;

public class FindPw extends Activity {
	private Context context;
	private RequestParams request;
	private RequestBuilder requestTask;
	private String email;
	private ProgressDialog progressDialog;
	/**
	 * Selects the endpoint in the submit listener: 1 posts only the email, and 2 also posts the
	 * stored "entrypw" setting. initTask sets it to 1.
	 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpw);

		initTask();

		initViews();
	}

	private void initTask() {
		context = this;

		mode = 1;

		requestTask = new RequestBuilder();

		requestTask.setStartCallback(onStartListener);
		requestTask.setFailCallback(onFinishListener);
		requestTask.setSuccessCallback(onErrorListener);
		requestTask.setErrorCallback(onSuccessListener);
		requestTask.setParser(responseParser);
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setVisibility(View.GONE);

		ImageButton ib = (ImageButton) findViewById(R.id.rightbtn);
		ib.setVisibility(View.INVISIBLE);

		Button bt = (Button) findViewById(R.id.submit);
		bt.setOnClickListener(submitClickListener);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Dismisses the soft keyboard before validating, whether or not the checks below pass.
			if (imm.isActive()) {// 显示的
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			EditText emailTxt = (EditText) findViewById(R.id.email);
			email = emailTxt.getText().toString();

			// The checks run in this order: empty, format, network. The first one that fails shows
			// a toast and returns without sending.
			if (email.equals("")) {
				Toast.makeText(context, context.getResources().getString(R.string.email_null), Toast.LENGTH_SHORT).show();
				return;
			}

			if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")) {
				Toast.makeText(context, context.getResources().getString(R.string.email_not_correct), Toast.LENGTH_SHORT).show();
				return;
			}

			if (HttpHelper.isNetworkAvailable(context) == false) {
				Toast.makeText(context, context.getResources().getString(R.string.network_not_avaiable), Toast.LENGTH_SHORT).show();
				return;
			}

			request = new RequestParams();
			request.method = RequestParams.METHOD_POST;

			request.addParam("email", email);

			if (mode == 1) {
				request.url = "https://www.mail-api.example/api/v5/mail/forget_pw";
			}
			else {
				if (mode == 2) {
					request.addParam("pwd", SettingsCache.getInstance().getSetting(context, "entrypw"));
					request.url = "https://www.mail-api.example/api/v5/mail/forget";
				}
			}

			// The same RequestBuilder is reused, and each click replaces its request before
			// executing.
			requestTask.setRequest(request);

			requestTask.execute();
		}
	};

	private ResponseParser responseParser = new ResponseParser() {
		@Override
		public ResponseData parse(String rawData) {
			// Parses the body as a JSON map. The status callback later casts the result to
			// MapResponseData and reads its "status" entry, so the parser must keep producing that
			// type.
			ResponseData data = new MapResponseData();
			data.setData(JsonUtils.parseJsonMap(rawData, null));
			return data;
		}
	};

	private ResultCallback onStartListener = new ResultCallback() {
		@Override
		public void onResult(Object data) {
			progressDialog.setMessage(context.getResources().getString(R.string.requesting));
			progressDialog.show();
		}
	};

	private ResultCallback onFinishListener = new ResultCallback() {
		@Override
		public void onResult(Object data) {
			progressDialog.dismiss();
			Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	};

	private ResultCallback onErrorListener = new ResultCallback() {
		@Override
		public void onResult(Object data) {
			Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	};

	private ResultCallback onSuccessListener = new ResultCallback() {
		@Override
		public void onResult(Object data) {
			progressDialog.dismiss();
			// Status 0 shows a confirmation dialog whose OK button closes this activity. Status 1
			// reports an unregistered user, 2 reports a failed email send, and any other value
			// reports a sending error.
			MapResponseData resData = (MapResponseData) data;
			int status = resData.getInt("status");
			switch (status) {
				case 0:
					(new AlertDialog.Builder(context)).setTitle("提交成功")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage("我们已经给您的邮箱发送了一封邮件，按照邮件的操作就可以找回密码了。")
							.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
					break;

				case 1:
					Toast.makeText(context, context.getResources().getString(R.string.unregistered_user), Toast.LENGTH_SHORT).show();
					break;

				case 2:
					Toast.makeText(context, "发送邮件失败", Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(context, "网络发送错误", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
