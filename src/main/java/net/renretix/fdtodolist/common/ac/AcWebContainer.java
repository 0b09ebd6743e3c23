/*
 * Shows a web page inside a swipe-back activity that has a title bar, a back button and a progress
 * bar. onCreate copies an optional url and title from the intent extras into fields. onResume then
 * builds the WebView from those fields and starts the analytics page timer, and onPause ends the
 * timer under the same page name. The chrome client feeds page progress and titles back into the
 * bar and the title view, while the view client keeps link clicks inside the same WebView.
 */
package net.renretix.fdtodolist.common.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

import com.umeng.analytics.MobclickAgent;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AcWebContainer extends SwipeBackActivity {
	/**
	 * Default page, used only when the intent has no url_to_open extra; onCreate replaces it
	 * otherwise.
	 */
	private String url = "http://www.fenvefen.cn";
	private WebView webView;
	/**
	 * Title shown before the page reports its own; it stays null unless the web_title extra is
	 * present.
	 */
	private String webTitle = null;
	private WebChromeClient chromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			ProgressBar bar = (ProgressBar)findViewById(2131231302);
			// At 100 the bar is hidden. Any lower value shows it again if needed and updates it,
			// so a new load after a finished one makes the bar visible again.
			if( newProgress == 100 ){
				bar.setVisibility(View.GONE);
			}
			else{
				if( bar.getVisibility() != View.VISIBLE ){
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Null or empty titles are ignored, so the title set from the extra stays until the
			// page reports a real one.
			if( !TextUtils.isEmpty(title) ){
				TextView tView = (TextView)findViewById(R.id.title);
				tView.setText(title);
			}
		}
	};
	
	private WebViewClient viewClient = new WebViewClient(){

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			String str = "the key event:"+event.getAction();
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the back button is handled; clicks on any other view do nothing.
			if( id == 2131230778 ){
				closeWithAnimation();
			}
		}
	};
	
	private void closeWithAnimation(){
		this.finish();
		// finish already applies its own transition, and this call sets a second pair right after
		// it.
		overridePendingTransition(2130837544, 2130837537);
	}
	
	/**
	 * Called from onResume, so the listeners are rebound and url is loaded again each time the
	 * activity resumes. It relies on the content view set in onCreate.
	 */
	private void setupWebView(){
		ImageButton prevButton = (ImageButton)this.findViewById(2131230778);
		prevButton.setOnClickListener(clickListener);
		TextView tView = (TextView)this.findViewById(R.id.title);
		if( !TextUtils.isEmpty(webTitle) ){
			tView.setText(webTitle);
		}
		webView = (WebView)this.findViewById(2131231588);
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Pages are fetched from the network rather than from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(viewClient);
		webView.loadUrl(url);

	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130837516, 2130837519);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361823);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // Swiping from the left edge closes the activity.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		Bundle bd = this.getIntent().getExtras();
		if( bd != null ){
			if( bd.containsKey("url_to_open") ){
				url = bd.getString("url_to_open");
			}
			if( bd.containsKey("web_title") ){
				webTitle = bd.getString("web_title");
			}
			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics page name is chosen from url. Two fixed addresses get their own names, and
		// anything else, including an empty url, is reported as WebView.
		if (!TextUtils.isEmpty(this.url)) {
			String str = "";
			if (this.url.equals("http://www.fenvefen.cn/intro/pay.html")) {
				str = "SettingsDonate";
			} else if (this.url.equals("http://www.gxtodo.com/intro/m-help.php?p=A")) {
				str = "SettingsHelp";
			} else {
				str = "WebView";
			}
			MobclickAgent.onPageEnd(str);
		} else {
			MobclickAgent.onPageEnd("WebView");
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupWebView();
		// The mapping must match the one in onPause so that each page start pairs with its page
		// end.
		if (!TextUtils.isEmpty(this.url)) {
			if (this.url.equals("http://www.fenvefen.cn/intro/pay.html")) {
				MobclickAgent.onPageStart("SettingsDonate");
			} else if (this.url.equals("http://www.gxtodo.com/intro/m-help.php?p=A")) {
				MobclickAgent.onPageStart("SettingsHelp");
			} else {
				MobclickAgent.onPageStart("WebView");
			}
		} else {
			MobclickAgent.onPageStart("WebView");
		}
		MobclickAgent.onResume(this);
	}

}
