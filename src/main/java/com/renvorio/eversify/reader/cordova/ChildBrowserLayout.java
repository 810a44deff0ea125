package com.renvorio.eversify.reader.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvorio.eversify.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;

/**
 * A Class presenting a ChildBrowser Window
 */
@SuppressLint("NewApi")
public class ChildBrowserLayout {

	/**
	 * Holds the activity whose window manager supplies the screen size in partial() and full().
	 */
	Activity activityRef;

	// Web views and dialog
	CordovaWebView cordovaWebView;
	WebView childWebView;
	Dialog dialog;

	// Loading
	static final String loadingText = "Loading...";

	// Buttons
	ImageButton refreshBtn;
	ImageButton backBtn;
	ImageButton forwardBtn;
	ImageButton closeBtn;
	ImageButton stopLoadingBtn;

	// Curent Url
	TextView urlLabel;


	/**
	 * A Constructor to set up the ChildBrowserLayout instance
	 */
	public ChildBrowserLayout(Activity activity, LayoutInflater inflater)
	{
		activityRef = activity;

		// Parse the XML which tells how the ChildBrowser Layout looks like
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.childbrowser, null);

		// Get the webview and the button bar for further use
		childWebView = (WebView) view.findViewById(R.id.childbrowser_webview);

		// Substrings matched anywhere in a URL. A navigation whose URL contains any of them is
		// treated as a completed Disqus login.
		final List<String> disqusLoginLinks = new ArrayList<String>();
		// these are links that do log in success on disqus
		disqusLoginLinks.add("disqus.com/next/login-success");
		disqusLoginLinks.add("disqus.com/_ax/google/complete");
		disqusLoginLinks.add("disqus.com/_ax/twitter/complete");
		disqusLoginLinks.add("disqus.com/_ax/facebook/complete");

		// intercept the login links so users return to the previous page
		WebViewClient webViewClient = new WebViewClient() {
			// Returning true keeps the WebView from loading the matched URL itself. Returning
			// false lets it load normally.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				for(String whitelistSubstringVal : disqusLoginLinks){
					// log in was a success if returns true
					if (url.contains(whitelistSubstringVal)){
						// navigate back since it opened anyway
						childWebView.goBack();
						return true;
					}
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// urlLabel is only assigned further down the constructor. These callbacks rely on
				// no page loading before construction ends, which holds while loads start from
				// showWithUrl.
				urlLabel.setText(loadingText);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Replaces the loading text with the URL that finished loading, which is the final
				// one after any redirects.
				urlLabel.setText(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a failed load the label shows the URL that failed, so it does not stay on the
				// loading text.
				urlLabel.setText(failingUrl);
			}
		};

		childWebView.setWebViewClient(webViewClient);

		// Add the necessary settings to the WebView
		addWebviewSettings();

		// Instantiate the Dialog
		dialog = new Dialog(activity);

		// Hide the dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature must be requested before setContentView. Requesting it afterwards
		// throws.
		dialog.setContentView(view);

		// Back button: When the History is empty, hitting the back button will have no action.
		backBtn = (ImageButton) view.findViewById(R.id.childbrowser_arrow_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				childWebView.goBack();
			}
		});

		// Forward button: When the History is empty, hitting the forward button will have no action.
		forwardBtn = (ImageButton) view.findViewById(R.id.childbrowser_arrow_right);
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				childWebView.goForward();
			}
		});

		// Refresh button
		refreshBtn = (ImageButton) view.findViewById(R.id.childbrowser_but_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				childWebView.reload();
			}
		});

		// Url label
		urlLabel = (TextView) view.findViewById(R.id.childbrowser_textview);
		// Shown until the first onPageFinished or onReceivedError replaces it.
		urlLabel.setText(loadingText);

		// Close button
		closeBtn = (ImageButton) view.findViewById(R.id.childbrowser_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss only hides the dialog. The WebView and its history stay in the fields,
				// so a later showWithUrl reuses them.
				dialog.dismiss();
			}
		});

		// Stop Loading button
		stopLoadingBtn= (ImageButton) view.findViewById(R.id.childbrowser_stop);
		stopLoadingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				childWebView.stopLoading();
			}
		});

		// Hide it to start
		stopLoadingBtn.setVisibility(View.GONE);

		// The dialog starts at full screen size. partial() can shrink it to three quarters.
		full();
	}

	/**
	 * Add the WebSettings to the Webview
	 */
	void addWebviewSettings()
	{
		WebSettings settings = childWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Lets page scripts open new windows without a user gesture.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Make the Dialog 3/4 of the screen width and height
	 */
	public void partial() {
		Display display = activityRef.getWindowManager().getDefaultDisplay();
		// Get screen width and height
		int screenWidth = 0;
		int screenHeight = 0;

		// Display.getSize exists from API 13. Older releases only offer getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= 13)
		{
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// Multiplying before dividing keeps integer precision. For example, a 1080 x 1920 screen
		// gives 810 x 1440.
		dialog.getWindow().setLayout(screenWidth * 3 / 4, screenHeight * 3 / 4);
	}

	/**
	 * Make the Dialog full screen (width/height)
	 */
	public void full() {
		Display display = activityRef.getWindowManager().getDefaultDisplay();

		// Get screen width and height
		int screenWidth = 0;
		int screenHeight = 0;

		if(Build.VERSION.SDK_INT >= 13)
		{
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// Fixed pixel sizes read at call time. Rotating does not resize the dialog unless full()
		// or partial() runs again.
		dialog.getWindow().setLayout(screenWidth, screenHeight);
	}

	/**
	 * Load a url into the ChildBrowserLayout and show the dialog
	 * @param url the url to load
	 */
	public void showWithUrl(String url)
	{

		childWebView.loadUrl(url);

		// If the dialog is already open, a repeat call only loads the new URL into it.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
}
