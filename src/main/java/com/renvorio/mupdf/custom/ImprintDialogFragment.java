/*
 * Shows an imprint page as a Fragment. A bundled HTML template read from the classpath gets a name
 * inserted after its heading marker and markup after its content marker, and the result is loaded
 * into a transparent WebView. Content comes from the constructor or setImprintContent and survives
 * recreation through the saved-state bundle. onCreateView builds the view once, and onResume
 * reloads the filled template every time the fragment resumes. The page's JavaScript hides the
 * fragment through submit on the "Android" bridge, and http links leave the page for the
 * activity's child browser.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

@SuppressLint({ "NewApi", "ValidFragment" })
public class ImprintDialogFragment extends Fragment {

	// Set in onAttach; used for the JS bridge and for the casts to AgfaPDFActivity.
	Activity activityRef;
	LinearLayout parentLayout;
	WebView mWebView;
	public static final String TAG = "ImprintDialogFragment";

	// Text inserted into the template's heading. Together with htmlMarkUp it is the state saved
	// and restored across recreation.
	String name;
	String htmlMarkUp;

	public ImprintDialogFragment(String name, String htmlMarkUp) {
		this.name = name;
		this.htmlMarkUp = htmlMarkUp;
	}

	// Requires onCreateView to have run, since it uses mWebView. Registers a fresh bridge under
	// the same "Android" name and reloads the template with the new content, which onResume also
	// uses from then on.
	public void setImprintContent(String name, String htmlMarkUp) {
		WebAppInterface webAppInterface = new WebAppInterface(activityRef);
		mWebView.addJavascriptInterface(webAppInterface, "Android");
	
		this.name = name;
		this.htmlMarkUp = htmlMarkUp;
	
		try {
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

	// Used when the system recreates the fragment; onCreateView then restores name and htmlMarkUp
	// from savedInstanceState.
	public ImprintDialogFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityRef = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// recreated by the system with the empty constructor
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
			htmlMarkUp = savedInstanceState.getString("htmlMarkUp");
		}
		// The view is built once and reused, so a later onCreateView returns the same layout and
		// WebView with their settings.
		if (parentLayout == null) {
			parentLayout = (LinearLayout) inflater.inflate(
					R.layout.childbrowser_edc_plus_plus, null);
			// Match-parent in both directions with a transparent background, so the page overlays
			// the activity's content.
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
			// Settings and client are applied here, before onResume loads any content.
			addWebviewSettings();
			WebAppInterface webAppInterface = new WebAppInterface(activityRef);
			mWebView.addJavascriptInterface(webAppInterface, "Android");
		}

		return parentLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", name);
		outState.putString("htmlMarkUp", htmlMarkUp);
	}

	// Inserts insertStr right after the first occurrence of the marker: <h1 id="name"></h1> with
	// "Imprint" gives <h1 id="name">Imprint</h1>. The marker must be present, and a null insertStr
	// becomes the text "null" through string concatenation.
	String insertStringOnFirstOccurrence(String originalString,
			String occurrenceString, String insertStr) {

		int indexOfFirstOccurrence = originalString.indexOf(occurrenceString);

		String prefixStr = originalString.substring(0,
				indexOfFirstOccurrence + occurrenceString.length());
		String suffixStr = originalString
				.substring(indexOfFirstOccurrence + occurrenceString.length());

		return prefixStr + insertStr + suffixStr;
	}

	// Reads line by line and appends "\n" after each line, so CR/LF endings become LF. The reader
	// uses the platform default charset.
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

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt from the template on every resume, so the page shows the current name and
		// htmlMarkUp. A missing resource or marker throws, and the error is only printed, leaving
		// the WebView's previous content.
		try {
			InputStream is = getClass().getResourceAsStream(
					"/assets/einbecker_html/index.html");
			String htmlString = getStringFromInputStream(is);

			htmlString = this.insertStringOnFirstOccurrence(htmlString,
					"<h1 id=\"name\">", name);
			htmlString = this.insertStringOnFirstOccurrence(htmlString,
					"<div id=\"content\">", htmlMarkUp);

			// The asset base URL lets relative paths in the template resolve against the app's
			// assets folder.
			mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString,
					"text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	void addWebviewSettings() {
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);

		// The page is loaded as data with a file base URL, and these flags let its scripts reach
		// other file and web resources.
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setAllowFileAccessFromFileURLs(true);

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Any URL starting with "http", https included, goes to the activity's child
				// browser; other URLs load in this WebView. Both paths return true because each
				// has already handled the load.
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

	// Exposed to the page's JavaScript as the "Android" object.
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void submit() {
			((AgfaPDFActivity) activityRef).hideButtons = false;
			FragmentTransaction transaction = activityRef.getFragmentManager()
					.beginTransaction();
	
			transaction.setCustomAnimations(R.anim.fragment_slide_up_in,
					R.anim.fragment_slide_up_out);
			transaction.hide(ImprintDialogFragment.this);
	
			transaction.commit();
		}
	}

}
