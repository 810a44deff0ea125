package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChildBrowserLayout {

	Activity activityRef;
	LinearLayout parentLayout;
	public Dialog dialog;
	/**
	 * The black wrapper that holds the page's full-screen video view while it plays; playInline
	 * sets it and onHideCustomView removes it from parentLayout again.
	 */
	View mCustomView;
	CustomViewCallback mCustomViewCallback;
	/**
	 * Chooses the mode for the lifetime of the object. init and the WebView callbacks read it, so
	 * it must be set before init runs, as both constructors do.
	 */
	boolean isEDCPlusPlus = false;
	static final String TAG = "ChildBrowserLayout";
	ImageButton backBtn ,forwardBtn,refreshBtn,closeBtn, stopLoadingBtn;
	TextView urlLabel;
    /**
     * Placeholder shown in the toolbar's URL label when the controls are set up.
     */
    static final String loadingText = "Loading.. ";
	WebView childWebView;
	String mFrontURL = null;
	ArrayList<String> edcHTMLFiles;

	/**
	 * Browser mode: toolbar, inline video and no file-URL access for loaded pages.
	 */
	public ChildBrowserLayout(Activity activity, LayoutInflater inflater) {
		isEDCPlusPlus = false;
		init(activity, inflater);
	}

	public ChildBrowserLayout(Activity activity, LayoutInflater inflater,
			boolean isEDCPlusPlus) {
		this.isEDCPlusPlus = isEDCPlusPlus;
		init(activity, inflater);
	}

	@SuppressWarnings("deprecation")
	void init(Activity activity, LayoutInflater inflater) {

		// Kept for resources, the UI thread and the casts to AgfaPDFActivity in later callbacks.
		activityRef = activity;
		if (isEDCPlusPlus)
			parentLayout = (LinearLayout) inflater.inflate(
					R.layout.childbrowser_edc_plus_plus, null);
		else {
			parentLayout = (LinearLayout) inflater.inflate(
					R.layout.childbrowser_edc, null);
			RelativeLayout relativeLayoutBar = (RelativeLayout) parentLayout
					.findViewById(R.id.childbrowser_bar);
			// The large or xlarge size bucket counts as a tablet; the mask isolates the size bits
			// from the other flags packed into screenLayout.
			boolean isTablet = (activityRef.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			float heightOfBar = 0;
			// The bar is 56dp on tablets; phones use 40dp in landscape and 48dp in portrait,
			// converted to pixels for the current density (48dp at density 2.0 gives 96px). The
			// phone branch casts activityRef to AgfaPDFActivity, so browser mode on a phone needs
			// that host.
			if (isTablet) {
				heightOfBar = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 56, activityRef
								.getResources().getDisplayMetrics());
			} else {
				if(((AgfaPDFActivity)activityRef).isLandscape)
					heightOfBar = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, activityRef
								.getResources().getDisplayMetrics());
				else
					heightOfBar = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 48, activityRef
								.getResources().getDisplayMetrics());
			}

			// The (int) cast drops any fraction of a pixel: 40dp at density 1.33 gives 53.2, which
			// becomes 53.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) heightOfBar);
			relativeLayoutBar.setLayoutParams(llParams);
		}

		childWebView = (WebView) parentLayout
				.findViewById(R.id.childbrowser_webview);
		if (isEDCPlusPlus) {
			childWebView.setWebViewClient(new WebViewClient());
			childWebView.setWebChromeClient(new WebChromeClient());
		}
		else {
			WebViewClient webViewClient = new WebViewClient() {


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView load every link itself, so navigation stays
					// inside this browser.
					return false;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
				}
			};
			
			childWebView.setWebViewClient(webViewClient);
			WebChromeClient webChromeClient = new WebChromeClient() {
				@Override
				public void onShowCustomView(View view,
						CustomViewCallback callback) {
					super.onShowCustomView(view, callback);
					// Runs when page content such as a video asks for full screen; the content is
					// shown inside the dialog instead of a separate window.
					playInline(view, callback);
				}

				void playInline(View view, CustomViewCallback callback) {
					// The wrapper copies the WebView's layout params, so it fills the space the
					// WebView had while the WebView is GONE. It has a black background behind the
					// vertically centred view.
					LinearLayout matchParent = new LinearLayout(activityRef);
					matchParent.setLayoutParams(childWebView.getLayoutParams());
					matchParent.setBackgroundColor(Color.BLACK);
					matchParent.addView(view);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					ll.gravity = Gravity.CENTER_VERTICAL;
					view.setLayoutParams(ll);
					mCustomView = matchParent;
					mCustomViewCallback = callback;
					parentLayout.addView(mCustomView);
					childWebView.setVisibility(View.GONE);
				}

				@Override
				public void onHideCustomView() {
					// Undoes playInline by showing the page again and dropping the wrapper;
					// mCustomView must still reference the wrapper that playInline added.
					childWebView.setVisibility(View.VISIBLE);
					parentLayout.removeView(mCustomView);
				}
			};
			childWebView.setWebChromeClient(webChromeClient);
		}

		// Must come after the clients above, because it installs the WebViewClient that EDC++ mode
		// relies on.
		if (isEDCPlusPlus)
			addJavascriptInterface();

		addWebviewSettings();
		// Controls are wired only after the dialog exists, because addChildBrowserControls ends
		// with full(), which sizes the dialog's window.
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(parentLayout);
		if(!isEDCPlusPlus)
			addChildBrowserControls();
	}

	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	void addWebviewSettings() {
		// JavaScript, automatic pop-up windows and DOM storage are on in both modes; built-in zoom
		// controls are off.
		WebSettings settings = childWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);

		// The file-URL access setters exist from Jelly Bean on. They give local pages cross-origin
		// and file access only in EDC++ mode, where local HTML is loaded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(isEDCPlusPlus);
			settings.setAllowFileAccessFromFileURLs(isEDCPlusPlus);
		}
	}

	@SuppressWarnings("deprecation")
	public void partial() {
		Display display = activityRef.getWindowManager().getDefaultDisplay();
		int width, height;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// new pleasant way to get a value
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			// the old deprecated way
			width = display.getWidth();
			height = display.getHeight();
		}
		// Three quarters of the display in each direction. Integer arithmetic multiplies first, so
		// 1080x1920 gives 810x1440, and a width of 1081 gives 3243/4 truncated to 810.
		dialog.getWindow().setLayout(width * 3 / 4, height * 3 / 4);
	}

	@SuppressWarnings("deprecation")
	public void full() {
		Display display = activityRef.getWindowManager().getDefaultDisplay();
		int width, height;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// new pleasant way to get a value
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			// the old deprecated way
			width = display.getWidth();
			height = display.getHeight();
		}
		// Full display size. Browser mode uses this by default through addChildBrowserControls.
		dialog.getWindow().setLayout(width, height);
	}
    
    @SuppressLint("SetJavaScriptEnabled")
	public void showWithUrl(final String url) {
        // Stored before posting, so it holds the last requested URL even while the load is still
        // queued.
        mFrontURL = url;
        // Posted to the UI thread so callers on other threads can use this method; the WebView and
        // Dialog calls have to run there.
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                childWebView.setBackgroundColor(Color.WHITE);
                childWebView.loadUrl(url);

                // Calling again while the dialog is open only loads the new URL in the existing
                // dialog.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
	}

	/**
	 * Runs only in browser mode. Each button passes its tap straight to the WebView's own history,
	 * reload or stop call, and close dismisses the dialog.
	 */
	void addChildBrowserControls() {
		backBtn = (ImageButton) parentLayout
				.findViewById(R.id.childbrowser_arrow_left);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				childWebView.goBack();
			}
		});
		forwardBtn = (ImageButton) parentLayout
				.findViewById(R.id.childbrowser_arrow_right);
		forwardBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				childWebView.goForward();
			}
		});
		refreshBtn = (ImageButton) parentLayout
				.findViewById(R.id.childbrowser_but_refresh);
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				childWebView.reload();
			}
		});

		urlLabel = (TextView) parentLayout
				.findViewById(R.id.childbrowser_textview);
		urlLabel.setText(loadingText);

		closeBtn = (ImageButton) parentLayout
				.findViewById(R.id.childbrowser_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		stopLoadingBtn = (ImageButton) parentLayout
				.findViewById(R.id.childbrowser_stop);
		stopLoadingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				childWebView.stopLoading();
			}
		});
		// Stop is hidden from the start, so the bar shows back, forward, refresh, the label and
		// close.
		stopLoadingBtn.setVisibility(View.GONE);

		// make the dialog box fullscreen
		full();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showWithEDCPlusPlusURL(final String localHTMLFileForEDCPlusPlus) {
		activityRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A transparent background lets the local page draw over whatever is behind the
				// translucent dialog.
				childWebView.setBackgroundColor(Color.TRANSPARENT);
				childWebView.loadUrl(localHTMLFileForEDCPlusPlus);
				// In EDC++ mode this method does not show the dialog; onPageFinished shows it, so
				// it appears only with a loaded page. In browser mode it is shown at once.
				if (!isEDCPlusPlus) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * Replaces the WebView client set in init; init calls this only in EDC++ mode.
	 */
	void addJavascriptInterface() {
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				if (url.contains("js2ios://")) {
					String jsonStr = url.substring(9);
					try {
						// The host must be AgfaPDFActivity; any other activity throws
						// ClassCastException, which the catch below does not handle.
						AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) activityRef;
						final JSONObject jsonObject = new JSONObject(jsonStr);
						String functionname = jsonObject.getString("functionname");

						if ("changePage".contains(functionname)) {

							// A changePage command without args.page throws JSONException and is
							// only printed.
							int pageNum = jsonObject.getJSONObject("args").getInt("page");
                            android.util.Log.v(TAG, "nofityfIndexChanged to : " + pageNum);
                            agfaPDFActivity.notifyIndexChanged(pageNum, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK);

						}

						else if ("closeWindow".contains(functionname)) {

                            // For closeWindow the page jump is optional; the dialog is dismissed
                            // either way.
                            if(jsonObject.has("args") && jsonObject.getJSONObject("args").has("page")){
                                int pageNum = jsonObject.getJSONObject("args").getInt("page");
                                android.util.Log.v(TAG, "nofityfIndexChanged to : " + pageNum);
                                agfaPDFActivity.notifyIndexChanged(pageNum, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK);
                            }

                            dialog.dismiss();
						}
					} catch (JSONException e) {
						// Malformed JSON is printed, and the URL is still consumed by the return
						// below.
						e.printStackTrace();
					}
					// a command for the app: the WebView does not load it
					return true;
				}

				// Any other URL loads normally in the WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// The first finished page shows the dialog, and later loads find it showing and do
				// nothing. After a dismiss, the next finished page shows it again.
				if (isEDCPlusPlus) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		};
		childWebView.setWebViewClient(webViewClient);
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}
		@JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

	}
}
