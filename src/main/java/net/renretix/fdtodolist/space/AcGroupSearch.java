/*
 * Searches teams by keyword and sends a join request for a chosen result. doSearch checks the
 * keyword, shows a loading dialog and posts the keyword, then clears the old results.
 * searchCallback dismisses the dialog and appends each returned team object, or shows a no-result
 * message when nothing came back. The invite button of each row carries its team object, which
 * sendInvite turns into a message request. lastKeyword is shared by doSearch, which sets it, and
 * searchCallback.onStatus, which clears it.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.ProjectJoinAdapter;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcGroupSearch extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {

	private Context context;
	/**
	 * Keyword of the last request sent; doSearch skips a repeat of it.
	 */
	private String lastKeyword;
	private EditText searchInput;
	private ListView resultList;
	private ProjectJoinAdapter resultAdapter;
	protected RequestQueue requestQueue;
	protected LoadingDialog loadingDialog;
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				exitPage();
				break;
			case R.id.search_btn:
				doSearch();
				// Hides the soft keyboard after a search-button tap.
				InputMethodManager manager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(manager.isActive()){
					manager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				}
				
				break;
			default:
			}
		}
		
	};
	
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// onKey fires on both press and release; when the first call sent a request, the
			// lastKeyword check stops the second call from sending again.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				doSearch();
				return true;
			}
			else
				return false;
		}
	};
	
	private SyncRequest.StatusHandler searchCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			if (dialog != null)
				dialog.dismiss();
			try {
				JSONObject rsp = new JSONObject(response);
				JSONArray teams = rsp.optJSONArray("data");
				// doSearch clears the adapter when it sends, so the count is normally 0 here; an
				// empty answer swaps the empty view to the no-result text.
				if (teams.length() == 0 && resultAdapter.getCount() == 0) {
					LinearLayout emptyView = (LinearLayout)findViewById(R.id.layout_empty);
					BottomBarUtils.showTextPairRes(emptyView, 2131559037, 2131559038);
					resultList.setEmptyView(emptyView);
					return;
				}
				for (int i = 0; i < teams.length(); i++) {
					resultAdapter.add(teams.optJSONObject(i));
				}
				resultAdapter.notifyDataSetChanged();
			}
			catch (Exception e) {
				// A missing "data" array also ends here, because teams is then null.
				Toast.makeText(context, R.string.json_parse_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public boolean onStatus(String event, String data, DialogFragment dialog) {
			// Returning false leaves any further status handling to SyncRequest.
			lastKeyword = null;
			return false;
		}
	};
	
	private View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag on the clicked view must be the team JSONObject of that row.
			JSONObject team = (JSONObject)v.getTag();
			sendInvite(team);
		}
	};
	
	private SyncRequest.StatusHandler inviteCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(context, 2131558855, Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean onStatus(String event, String data, DialogFragment dialog) {
			return false;
		}
	};
	/**
	 * Posts a message to the team's user_id with type "1", event "11" and a _data JSON holding the
	 * team id, name and operate "0".
	 */
	private void sendInvite(JSONObject team) {
		FragmentManager fm = getSupportFragmentManager();
		loadingDialog = LoadingDialog.newInstance(getString(2131558854));
		loadingDialog.show(fm, "dialog");
		
		SyncRequest req = new SyncRequest(context, requestQueue);
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("type", "1");
		params.put("event", "11");
		params.put("recipient", team.optString("user_id"));
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", team.optString("id"));
			obj.put("name", team.optString("name"));
			obj.put("operate", "0");
			// _data is added only if building the JSON succeeds; otherwise the request goes out
			// without it.
			params.put("_data", obj.toString());
		}
		catch (Exception e) {
		}
		req.setMethod(Request.Method.POST);
		// Attaching the dialog makes the callback receive it, and the callback dismisses it.
		req.setDialog(loadingDialog);
		req.setUrl("https://www.app-backend.example/api/v6/message/base");
		req.setCallback(inviteCallback);
		req.setParams(params);
		req.sendRequest();
	}
	
	private void exitPage() {
		finish();
		overridePendingTransition(2130837544, 2130837537);
	}
	
	private void initViews() {
		((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(buttonClickListener);
		((ImageButton)findViewById(R.id.search_btn)).setOnClickListener(buttonClickListener);
		searchInput = (EditText)findViewById(R.id.keyword);
		searchInput.setOnKeyListener(keyListener);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor keep its default handling after the search.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					doSearch();
				return false;
			}
		});
		resultList = (ListView)findViewById(2131231244);
		resultAdapter = new ProjectJoinAdapter(context, 2131361886, new ArrayList<JSONObject>(), inviteClickListener);
		resultList.setAdapter(resultAdapter);
		LinearLayout emptyView = (LinearLayout)findViewById(R.id.layout_empty);
		// Initial hint text; searchCallback replaces it with the no-result text after an empty
		// search.
		BottomBarUtils.showTextPairRes(emptyView, 2131559035, 2131559036);
		resultList.setEmptyView(emptyView);
	}
	
	private void doSearch() {
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			return;
		}
		// Checks run in order: empty, then shorter than 2, then same as last; for example " a "
		// trims to "a" of length 1 and only shows the too-short toast.
		String keyword = searchInput.getText().toString().trim();
		if (keyword.length() == 0) {
			Toast.makeText(context, 2131558904, Toast.LENGTH_SHORT).show();
			return;
		}
		if (keyword.length() < 2) {
			Toast.makeText(context, 2131558905, Toast.LENGTH_SHORT).show();
			return;
		}
		// lastKeyword is set before the request goes out, so the same keyword is not sent again
		// unless that request failed.
		if (keyword.equals(lastKeyword))
			return;
		lastKeyword = keyword;
		
		FragmentManager fm = getSupportFragmentManager();
		loadingDialog = LoadingDialog.newInstance(getString(2131558840));
		loadingDialog.show(fm, "dialog");
		
		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("keyword", lastKeyword);
		// A single page of up to 500 teams is requested; there is no paging.
		params.put("page_size", "500");
		SyncRequest req = new SyncRequest(context, requestQueue);
		req.setMethod(Request.Method.POST);
		req.setDialog(loadingDialog);
		req.setUrl("https://www.app-backend.example/api/v6/team/list");
		req.setCallback(searchCallback);
		req.setParams(params);
		req.sendRequest();
		
		// Old results are cleared right after sending, so the new response is appended to an empty
		// list.
		resultAdapter.clear();
		resultAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361836);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		context = this;
		requestQueue = Volley.newRequestQueue(this);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) exits with the transition; repeats from a
		// held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupSearch");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupSearch");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's own queue so no callbacks arrive after it is gone.
		requestQueue.stop();
	}
}
