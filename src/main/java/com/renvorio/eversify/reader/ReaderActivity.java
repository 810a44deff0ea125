/*
 * Hosts the reader's web content in a Cordova activity and decides where each navigation goes.
 * onCreate turns on remote WebView debugging for debuggable builds on API 19 and later, then loads
 * Cordova's launch URL. The custom web view client checks every navigation in turn. A blacklisted
 * URL closes the activity. A non-whitelisted http(s) URL opens in a child browser overlay.
 * Anything else falls back to Cordova's default handling. The paused flag mirrors onPause and
 * onResume so other code can ask isPaused().
 */
package com.renvorio.eversify.reader;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.renvorio.eversify.reader.cordova.ChildBrowserLayout;
import com.renvorio.eversify.reader.cordova.RSSPageStoragePlugin;
import com.renvorio.eversify.reader.cordova.WebChromeClient;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

public class ReaderActivity extends CordovaActivity {
    private static final String TAG = "ReaderActivity";
    
    private boolean paused;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Enable remote WebView debugging for debuggable builds on KitKat and later
		if (Build.VERSION.SDK_INT >= 19) { // KitKat
			if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
				try {
					// The method is looked up by reflection and invoked with the class as
					// receiver, which Java ignores for a static method. Any failure lands in the
					// empty catch, so debugging simply stays off.
					Method m = WebView.class.getMethod("setWebContentsDebuggingEnabled", new Class[] { boolean.class });
					m.invoke(WebView.class, true);
					Log.d(TAG, "WebView remote debugging enabled.");
				} catch (Exception e) {
				}
			}
		}

        loadUrl(launchUrl);
    }

    private boolean checkBlackList(String url) {
    	return RSSPageStoragePlugin.checkPageBlacklistForUrl(url);
    }

    private boolean checkWhiteList(String url) {
    	boolean whiteListed = RSSPageStoragePlugin.checkPageWhitelistForUrl(url);
    	boolean isHttpUrl = (url.startsWith("http") || url.startsWith("https"));
    	boolean loadInChildBrowser = (!whiteListed && isHttpUrl);	// intercepts and loads URL in child browser for non-whitelisted HTTP URLs

    	if (loadInChildBrowser) {
    		LayoutInflater inflater = LayoutInflater.from(ReaderActivity.this);
    		ChildBrowserLayout childBrowser = new ChildBrowserLayout(ReaderActivity.this, inflater);
    		// This matches "disqus" anywhere in the URL, not just the host.
    		if (url.contains("disqus")) {
    			childBrowser.full();	// disqus pages are shown full size
    		}
    		childBrowser.showWithUrl(url);
    		return true;
    	}

    	return false;
    }

    @Override
    protected CordovaWebView makeWebView() {
    	CordovaWebView webView = new CordovaWebView(this);
    	// Consuming the long press stops the WebView's default context or selection menu from
    	// appearing.
    	webView.setOnLongClickListener(new View.OnLongClickListener() {
    		@Override
    		public boolean onLongClick(View v) {
    			// disable default context menu on long press
    			return true;
    		}
    	});

        return webView;
    }
    
    @Override
    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        
        return new IceCreamCordovaWebViewClient(this,webView) {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// The activity finishes, and the shared return true below also cancels the load
            	// itself.
            	if (checkBlackList(url)) {
                    Log.e(TAG, "URL found in blacklist, ignoring: " + url);
            		ReaderActivity.this.finish();
            	}
            	else if (checkWhiteList(url)) {
            		; // proceed as is
            	}
            	else {
            		// Cordova's default handling either claims the URL (true) or returns false,
            		// which lets the WebView load it normally.
            		if(!super.shouldOverrideUrlLoading(view, url)) {
		                return false;
		            }
            	}
                return true;
            }
        };
        
    }

    @Override
    protected CordovaChromeClient makeChromeClient(CordovaWebView webView) {
    	return new WebChromeClient(this, webView);
    }

    /**
     * This is false until the first onPause and afterwards reflects the most recent pause or
     * resume.
     */
    public boolean isPaused() {
    	return paused;
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	paused = true;
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	paused = false;
    }
    @Override
    public void finish() {
    	super.finish();
    }
}
