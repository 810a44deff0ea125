/*
 * Shows the URL given as the launching intent's data in a full-screen in-app web view, with back,
 * forward, refresh and close buttons and a label that reads "Loading..." while a page loads, then
 * the page's URL once it finishes or fails. onCreate builds the whole screen: it inflates the
 * layout, wires the web view client and buttons, sets the label, and only then starts the first
 * load, so every callback finds its views ready. Links clicked in the page open in this same view.
 * Leaving the screen blanks the page and ends the activity.
 */
package com.renvorio.eversify.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi") // Using SuppressLint to prevent NewApi Lint error
public class InternalBrowserActivity extends Activity {

	private WebView webView;
	static final String TAG = "InternalBrowser";
	static final String loadingText = "Loading...";
	Activity activityRef;

    ImageButton backBtn, refreshBtn, forwardBtn, closeBtn, stopLoadingBtn;
    TextView urlLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "starting");

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.internal_browser, null);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(linearLayout);

		//Init webview...
		webView = (WebView)linearLayout.findViewById(R.id.webView);
		WebViewClient webViewClient = new WebViewClient(){
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); //keep opening page within this browser
				return true; //loaded above, so the WebView does not load it again
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// urlLabel is assigned further down in onCreate; this is fine because page
				// callbacks only fire after loadUrl, which is the last step.
				urlLabel.setText(InternalBrowserActivity.loadingText);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				urlLabel.setText(url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				urlLabel.setText(failingUrl);
			}
		};
		webView.setWebViewClient(webViewClient);

		addWebviewSettings();

		//Set buttons and labelling...
		//back
        backBtn = (ImageButton)linearLayout.findViewById(R.id.childbrowser_arrow_left);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                webView.goBack();
            }
        });
        //forward
        forwardBtn = (ImageButton)linearLayout.findViewById(R.id.childbrowser_arrow_right);
        forwardBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                webView.goForward();
            }
        });
        //refresh button
        refreshBtn = (ImageButton)linearLayout.findViewById(R.id.childbrowser_but_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
            	webView.reload();
            }
        });
        //label
        urlLabel = (TextView)linearLayout.findViewById(R.id.childbrowser_textview);
        // Shows the loading text at once, before the first onPageStarted arrives.
        urlLabel.setText(InternalBrowserActivity.loadingText);
        //close button
		closeBtn = (ImageButton)linearLayout.findViewById(R.id.childbrowser_close);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		//stop loading
		stopLoadingBtn = (ImageButton)linearLayout.findViewById(R.id.childbrowser_stop);
		stopLoadingBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				webView.stopLoading();
			}
		});
		// The stop button starts hidden, and no code in this class makes it visible.
		stopLoadingBtn.setVisibility(View.GONE);
		 
		// The intent must carry a URL as its data; if getData() returns null, the toString call
		// below throws.
		Uri url = this.getIntent().getData();

		//load url in webview
		webView.loadUrl(url.toString()); 
	}

	void addWebviewSettings(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Built-in zoom controls are off, so pinch and on-screen zoom widgets are not offered.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Overview mode zooms out so a wide page first fits the screen width.
        webSettings.setLoadWithOverviewMode(true);
	}


	@Override
	protected void onPause() {
		//clear webview and instance
		webView.loadUrl("about:blank");
		super.onPause();

		// Finishing on every pause means the browser never resumes; reopening it needs a new
		// intent.
		finish();
	}
}
