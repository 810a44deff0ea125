/*
 * Shows the imprint page in a full-screen translucent Dialog instead of a fragment. The
 * constructor loads the bundled template straight from its assets URL. setImprintContent then
 * rebuilds the page by inserting a name and markup after the template's markers and loading the
 * result as data. Links starting with http go to the activity's child browser, and the page's
 * JavaScript closes the dialog through submit on the "Android" bridge.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.artifex.mupdfdemo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImprintDialogLayout {

	Activity activityRef;
	LinearLayout parentLayout;
	public Dialog dialog;
	WebView mWebView;
	public static final String TAG = "ImprintDialogLayout";

	/**
	 * Everything is built at construction. The dialog is created but not shown here; callers show
	 * it through the public dialog field.
	 */
	public ImprintDialogLayout(Activity activity, LayoutInflater inflater) {
		activityRef = activity;

		if (parentLayout == null) {
			parentLayout = (LinearLayout) inflater.inflate(
					R.layout.childbrowser_edc_plus_plus, null);
			FrameLayout.LayoutParams fLP = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			parentLayout.setLayoutParams(fLP);
			parentLayout.setBackgroundColor(Color.TRANSPARENT);

			mWebView = (WebView) parentLayout
					.findViewById(R.id.childbrowser_webview);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mWebView.setLayoutParams(lp);

			mWebView.setBackgroundColor(Color.TRANSPARENT);
			addWebviewSettings();
			WebAppInterface webAppInterface = new WebAppInterface(activityRef);
			mWebView.addJavascriptInterface(webAppInterface, "Android");
			// The first load shows the bare template until setImprintContent replaces it.
			String url = "file:///android_asset/einbecker_html/index.html";
			mWebView.loadUrl(url);

		}

		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(parentLayout);
		// A color of 0 is fully transparent, so only the page's own content shows over the
		// activity.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Puts insertStr right after the first marker: <div id="content"></div> with <p>x</p> gives
	 * <div id="content"><p>x</p></div>. The marker must be present, and a null insert becomes the
	 * text "null".
	 */
	String insertStringOnFirstOccurrence(String originalString,
			String occurrenceString, String insertStr) {

		int indexOfFirstOccurrence = originalString.indexOf(occurrenceString);

		String prefixStr = originalString.substring(0,
				indexOfFirstOccurrence + occurrenceString.length());
		String suffixStr = originalString
				.substring(indexOfFirstOccurrence + occurrenceString.length());

		return prefixStr + insertStr + suffixStr;
	}

	/**
	 * Each line is written back with a trailing "\n", using the platform default charset.
	 */
	String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	String getStringFromInputStream(InputStream is) throws Exception {
		String ret = convertStreamToString(is);
		// Make sure you close all streams.
		is.close();
		return ret;
	}

	/**
	 * Reapplies the settings and client and re-registers the bridge on every call. It then loads
	 * the filled template with the assets folder as base URL, so relative paths resolve. Errors
	 * such as a missing resource or marker are printed and leave the current page in place.
	 */
	public void setImprintContent(String name, String htmlMarkUp) {
		addWebviewSettings();

		WebAppInterface webAppInterface = new WebAppInterface(activityRef);
		mWebView.addJavascriptInterface(webAppInterface, "Android");

		try {
			// Read from the classpath under /assets, not through the asset manager. A null stream
			// makes the InputStreamReader constructor throw, and the catch below handles it.
			InputStream is = getClass().getResourceAsStream(
					"/assets/einbecker_html/index.html");
			String htmlString = getStringFromInputStream(is);

			htmlString = this.insertStringOnFirstOccurrence(htmlString,
					"<h1 id=\"name\">", name);

			htmlString = this.insertStringOnFirstOccurrence(htmlString,
					"<div id=\"content\">", htmlMarkUp);

			mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString,
					"text/html", "UTF-8", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void addWebviewSettings() {
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// http and https links open in the activity's child browser and any other URL in
				// this WebView; both cases return true because the load is already handled.
				if (url.startsWith("http")) {
					android.util.Log.v(TAG,
							"webViewClient shouldOverrideUrlLoading open in childBrowser: "
									+ url);
					AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) activityRef;

					agfaPDFActivity.invokeChildBrowser(url);
				} else {
					android.util.Log
							.v(TAG,
									"webViewClient shouldOverrideUrlLoading open in webView: "
											+ url);
					view.loadUrl(url);
				}

				// opened above: the WebView does not load it again
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				android.util.Log.v(TAG, "webViewClient onPageFinished: " + url);

			}
		};
		mWebView.setWebViewClient(webViewClient);
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void submit() {
			// Called from page JavaScript. Dismisses the dialog without destroying it, so it can
			// be shown again with the same page.
			dialog.dismiss();
		}
	}
}
