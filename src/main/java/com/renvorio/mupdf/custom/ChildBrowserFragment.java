package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment suppression covers the argument constructor. The framework recreates fragments
 * through the no-argument one, which is why the mode and URL also travel in the saved-state
 * bundle.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ChildBrowserFragment extends Fragment
{
    // Log tag. The other three constants are public names for callers and are not read inside this
    // class.
    public static final String TAG = "ChildBrowserFragment";
    public static final String BACK_STACK_TRACE = "ChldBrowserFragment";
    public static final String BACK_STACK_TRACE_edcPlusPlus = "ChildBrowserFragment_edcPlusPlus";
    public static final String TAG_edcPlusPlus = "ChildBrowserFragment_edcPlusPlus";
    
    // View components
    LinearLayout parentLayout;
    // Null until onCreateView runs, which is why showWithUrl checks it before loading.
    public WebView childWebView;
    ImageButton closeBtn;
    ImageButton forwardBtn;
    ImageButton backBtn;
    ImageButton refreshBtn;
    ImageButton stopLoadingBtn;
    TextView urlLabel;

    // While a page shows fullscreen media, this holds the black wrapper added to parentLayout.
    // onHideCustomView removes it again.
    View mCustomView;
    WebChromeClient.CustomViewCallback mCustomViewCallback;

    static final String loadingText = "Loading.. ";

    // Last URL passed to showWithUrl. It is kept so that a URL given before the view exists is
    // loaded once onCreateView builds the WebView.
    String mFrontURL = null;
    // The path of the last article reached through changePage or closeWindow. onSaveInstanceState
    // uses it to rewrite the saved URL's tail.
    String articleArgForReload = null;
    String edcPlusPlusHTMLUrl;
    boolean isEDCPlusPlus;
    
    // Set in onAttach and used for resources, the launch intent and runOnUiThread. It casts to the
    // host activity class wherever its fields are needed.
    Activity         activityRef;

	// Plain browser mode. The framework also uses this constructor on recreation, after which
	// onCreateView restores the mode from the bundle.
	public ChildBrowserFragment()
	{
		isEDCPlusPlus = false;
	}
	
	public ChildBrowserFragment( String htmlUrl )
	{
		edcPlusPlusHTMLUrl = htmlUrl;
		isEDCPlusPlus = true;
	}
	
    @Override
    public void onAttach(Activity activity )
    {   super.onAttach(activity );
    	activityRef = activity;
    }
    
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The mode must be restored before choosing a layout, or a recreated isEDCPlusPlus
		// fragment would inflate the plain browser.
		if( savedInstanceState != null )
		{
			isEDCPlusPlus = savedInstanceState.getBoolean( "isEDCPlusPlus" );
			edcPlusPlusHTMLUrl = savedInstanceState.getString( "edcPlusPlusHTMLUrl" );
		}
		
		Log.v( TAG, "onCreateView parentLayout: " + parentLayout );
		// The inflated layout is reused if the view is requested again, so the WebView keeps its
		// history and page instead of being rebuilt.
		if( parentLayout == null )
		{
	        if( isEDCPlusPlus )
	        {
	        	parentLayout = (LinearLayout) inflater.inflate(R.layout.childbrowser_edc_plus_plus, null);
	        }
	        else
	        {
				parentLayout = (LinearLayout) inflater.inflate(R.layout.childbrowser_edc, null);
				
				// Set the height of the relative layout that contains the controls in the child browser.
				RelativeLayout relativeLayoutBar = (RelativeLayout) parentLayout.findViewById(R.id.childbrowser_bar);
				float heightOfBar = 0;
				
				// Check if the device is a tablet or a phone.
				boolean isTablet = false;
				// Large and xlarge screen-size buckets both compare at or above
				// SCREENLAYOUT_SIZE_LARGE, so both count as tablets.
				if ((activityRef.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				    isTablet = true;
				}
				
				if( isTablet )
				{
					// The bar height is converted from dp to pixels and truncated by the int cast
					// later. For example, 56dp at density 2.0 gives 112px.
					heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 56, activityRef.getResources().getDisplayMetrics() );
				}
				else
				{
					// On phones the host activity's isLandscape picks a thinner bar: 40dp in
					// landscape, 48dp in portrait.
					if( ((AgfaPDFActivity)activityRef).isLandscape )
					{
						heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, activityRef.getResources().getDisplayMetrics() );
					}
					else
					{
						heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48, activityRef.getResources().getDisplayMetrics() );
					}
				}
				
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int)heightOfBar );
				relativeLayoutBar.setLayoutParams( llParams );
	        }
	        
			parentLayout.setGravity(Gravity.CENTER);
			childWebView = (WebView)parentLayout.findViewById( R.id.childbrowser_webview );
			
			if( isEDCPlusPlus )
			{
				// A fully transparent background lets whatever lies behind the WebView show
				// through the page.
				childWebView.setBackgroundColor(0x00000000);
				childWebView.setWebChromeClient( new WebChromeClient() );
			}
			else
			{
				childWebView.setBackgroundColor(0xFFFFFFFF); // set the background color for loaded HTML contents to WHITE.
				WebViewClient webViewClient = new WebViewClient()
				{
					// Returning false lets every link load inside this same WebView instead of
					// handing it to another app.
					@Override
					public boolean shouldOverrideUrlLoading( WebView view, String url ) 
					{
						return false;
					}
					
					@Override
					public void onLoadResource( WebView view, String url ) 
					{
					}
				};
				childWebView.setWebViewClient( webViewClient );
				
				WebChromeClient webChromeClient = new WebChromeClient()
				{
					
					@Override
					public void onShowCustomView(View view, CustomViewCallback callback)
					{
						super.onShowCustomView(view, callback);
						
						// Show the view in play inline mode.
						playInline( view, callback );
					}
					
					// The wrapper copies the WebView's layout params so the media takes the same
					// slot. The WebView is set to GONE rather than removed, so its page state
					// survives until onHideCustomView shows it again.
					void playInline( View view, WebChromeClient.CustomViewCallback callback )
					{
						// Wrap the custom view in a black LinearLayout that takes the
						// WebView's layout parameters.
						LinearLayout matchParent = new LinearLayout( getActivity() );
						matchParent.setLayoutParams( childWebView.getLayoutParams() );
						matchParent.setBackgroundColor( Color.BLACK );
						matchParent.addView( view );
						
						// Center the custom view vertically and show it in place of the WebView.
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
						ll.gravity = Gravity.CENTER_VERTICAL;
						view.setLayoutParams(ll);
						
						mCustomView = matchParent;
						mCustomViewCallback = callback;
						parentLayout.addView(mCustomView);
						childWebView.setVisibility(View.GONE);
					}
					
					@Override
					public void onHideCustomView() 
					{
						childWebView.setVisibility(View.VISIBLE);
					    parentLayout.removeView(mCustomView);
					}
					
					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
					{
						return super.onJsAlert(view, url, message, result);
					}
					
					// The label exists only in this mode, because addChildBrowserControls runs
					// only for the plain browser.
					@Override
					public void onReceivedTitle(WebView view, String title) 
					{
						super.onReceivedTitle( view, title );
						urlLabel.setText( title );
					}
				};
				
				childWebView.setWebChromeClient( webChromeClient );
			}
			
			// Settings are applied after the clients in both modes. File-URL access flags are
			// turned on only when isEDCPlusPlus is true.
			addWebviewSettings();
			
			if(  isEDCPlusPlus )
			{
				addJavascriptInterface();
				if( edcPlusPlusHTMLUrl != null )
					showWithEDCPlusPlusURL( edcPlusPlusHTMLUrl );
			}
			else
			{
				addChildBrowserControls();
				if( mFrontURL != null ) // Load the previously set URL, if any.
					childWebView.loadUrl( mFrontURL );
			}
		}
		return parentLayout;
	}
	
	@Override
	public void onActivityCreated( Bundle savedState )
	{
		super.onActivityCreated( savedState );
		// Sizing runs here rather than in onCreateView so getActivity is certain to be available.
		// parentLayout is non-null by then because onCreateView always sets it.
		fullInitialize();
	};
	
	void addWebviewSettings()
	{
		WebSettings settings = childWebView.getSettings();
		settings.setJavaScriptEnabled( true );
		settings.setJavaScriptCanOpenWindowsAutomatically( true );
		settings.setBuiltInZoomControls( false );
		settings.setDomStorageEnabled( true ); // Enable HTML5 Local Storage.
		settings.setAllowUniversalAccessFromFileURLs( isEDCPlusPlus );
		settings.setAllowFileAccessFromFileURLs( isEDCPlusPlus );
	}
	
	// Gives parentLayout an explicit pixel size equal to the host's mParentWidth and
	// mParentHeight, then requests a new layout pass.
	public void fullInitialize()
	{
		AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();
		int width = agfaPDFActivity.mParentWidth;
		int height = agfaPDFActivity.mParentHeight;
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams( width, height );
		parentLayout.setLayoutParams(llParams);
		parentLayout.setGravity(Gravity.CENTER);
		parentLayout.requestLayout();
	}
	
	
	// Scales relative to the current laid-out size, so it must run after layout, when getWidth and
	// getHeight are non-zero. For example, parent width 1080 and layout width 810 give a scaleX of
	// about 1.333.
	public void full()
	{
	     // Scale the parentLayout up to the parent width and height of the activity.
	     AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();
		 float widthParent = agfaPDFActivity.mParentWidth;
		 float heightParent = agfaPDFActivity.mParentHeight;
		 
		// Calculate the x and y scale needed for the layout.
		final float widthScale  = widthParent  / parentLayout.getWidth();
		final float heightScale = heightParent / parentLayout.getHeight();
		// animate() returns the same animator for this view each time, so both scales run together
		// as one animation that start() begins.
		parentLayout.animate().scaleX( widthScale );
		parentLayout.animate().scaleY( heightScale );
		parentLayout.animate().start();
	}
	
	// Always scales to 75% of the current size whatever the parent size is, animating about the
	// view's pivot, which is its centre by default.
	public void partial()
	{
		AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getActivity();
		int width = (int) (agfaPDFActivity.mParentWidth * 0.75);
		
		parentLayout.animate().scaleX( 0.75f );
		parentLayout.animate().scaleY( 0.75f );
		parentLayout.animate().start();
	}
	
	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		Log.v( TAG, "onSaveInstanceState: " + savedInstanceState );
		// The mode is always saved. A URL is saved only in isEDCPlusPlus mode, because plain mode
		// reloads from mFrontURL only while the instance itself survives.
		savedInstanceState.putBoolean( "isEDCPlusPlus", isEDCPlusPlus );
		if( isEDCPlusPlus )
		{
			String edcPlusPlusUrl = childWebView.getUrl();
			Log.v( TAG, "edcPlusPlusUrl: " + edcPlusPlusUrl );
			// Replaces everything after the last '=' with the current article path, and also
			// updates the field itself. For example, "page.html?a=x1" with articleArgForReload
			// "y2" becomes "page.html?a=y2". With no '=', lastIndexOf returns -1, so only the path
			// remains.
			if( articleArgForReload != null )
			{
				int lastIndexOfEqual = edcPlusPlusHTMLUrl.lastIndexOf( "=" );
				edcPlusPlusHTMLUrl = edcPlusPlusHTMLUrl.substring(0, lastIndexOfEqual + 1 );
				edcPlusPlusHTMLUrl = edcPlusPlusHTMLUrl + articleArgForReload;
			}
			savedInstanceState.putString( "edcPlusPlusHTMLUrl", edcPlusPlusHTMLUrl );
		}
	}
	
	/**
	 * Show the ChildBrowserFragment with a URL.
	 *  
	 * @param url The URL to load in this Fragment 
	 */
	public void showWithUrl( String url )
	{   
		// Stored first so that, if the view does not exist yet, onCreateView loads this URL later.
		mFrontURL = url;
		
		if( childWebView != null )
		{
			childWebView.loadUrl( mFrontURL );
			
			// Initially, set the title with the title of the loaded HTML page.
			String title = childWebView.getTitle();
			// loadUrl returns before the page loads, so this shows the title current at call time.
			// onReceivedTitle replaces it once the new page reports its title.
			urlLabel.setText( title );
		}
		return;
	}
	
    /**
     * Shows the current URL in the header.
     */
    public void updateText()
    {
		// Needs urlLabel, which only plain-browser mode creates.
		urlLabel.setText( mFrontURL ); 
    }
    
	void addChildBrowserControls()
	{
		// Back button.
		backBtn = (ImageButton)parentLayout.findViewById( R.id.childbrowser_arrow_left );
		backBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				childWebView.goBack();
			}
		});
		
		// Forward button.
		forwardBtn = (ImageButton)parentLayout.findViewById( R.id.childbrowser_arrow_right );
		forwardBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				childWebView.goForward();				
			}
		});
		
		// Refresh button.
		refreshBtn = (ImageButton)parentLayout.findViewById( R.id.childbrowser_but_refresh );
		refreshBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				childWebView.reload();				
			}
		});
		
		// URL label.
		urlLabel = (TextView) parentLayout.findViewById( R.id.childbrowser_textview );
		// Placeholder shown until onReceivedTitle supplies the page title.
		urlLabel.setText( loadingText );
		
		// Close button.
		closeBtn = (ImageButton)parentLayout.findViewById( R.id.childbrowser_close );
		closeBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Closing is left to the activity's back handling rather than removing the
				// fragment here.
				getActivity().onBackPressed();
			}
		});
		
		// Stop loading resources.
		stopLoadingBtn = (ImageButton) parentLayout.findViewById( R.id.childbrowser_stop );
		stopLoadingBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				childWebView.stopLoading();				
			}
		});
		// Starts hidden, and nothing in this class makes it visible.
		stopLoadingBtn.setVisibility( View.GONE );
	}
	
	public void showWithEDCPlusPlusURL( final String htmlUrl )
	{
		// Load the URL in WebView inside UI thread.
		activityRef.runOnUiThread( new Runnable(){
			@Override
			public void run() 
			{
				childWebView.loadUrl( htmlUrl );
			}
		});
	}
	
	void addJavascriptInterface()
	{
		WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) 
			{
				try 
				{
					if( url.contains( "js2ios://" ) )
					{
						// Create the json object from the string.
						String jsonStr = url.substring( "js2ios://".length() );
						
						JSONObject jsonObject = new JSONObject( jsonStr );
						Log.v( TAG, "jsonObject: " + jsonObject );
						String functionname = jsonObject.getString( "functionname" );
						
						final AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity)activityRef;
						// changePage moves the host to the article's page and records its path for
						// state saving.
						if( "changePage".contains( functionname ) )
						{
						    // Load the page designated by the args object. 
							int pageId = jsonObject.getJSONObject( "args" ).getInt( "page" );
							int pageNum = getArticlePageNum( pageId );
							articleArgForReload = getArticleString( pageId );
							
							Log.v( TAG, "nofityfIndexChanged to : " + pageNum );
							agfaPDFActivity.notifyIndexChanged( pageNum, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK );
							return true;
						}
						else
						if( "shareArticle".contains( functionname ) )
						{
							// The share arguments are url, subject, content (Base64 of URL-encoded
							// text) and mail_only. Without args the call is still consumed but
							// nothing is shown.
							if( jsonObject.has( "args" ) )
							{
								final String article_url = jsonObject.getJSONObject("args").getString("url");
								final String subject = jsonObject.getJSONObject("args").getString("subject");
								String content64 = jsonObject.getJSONObject("args").getString("content");
								boolean mail_only = jsonObject.getJSONObject("args").getBoolean("mail_only");
								
								byte[] data;
								try
								{
									// Decoding runs in three steps: Base64 to bytes, bytes to a
									// UTF-8 string, then URL-decoding. If the encoding is
									// rejected, content64 keeps its last assigned value.
									data = Base64.decode( content64, Base64.DEFAULT);
									content64 = new String( data, "UTF-8" );
									content64 = URLDecoder.decode( content64, "UTF-8" );
								} catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
								final String content = content64;

								
								Intent sendIntent = new Intent(Intent.ACTION_SEND);  
								sendIntent.setType("text/plain");
								PackageManager packageManager = agfaPDFActivity.getPackageManager();
								// Lists every activity that accepts a plain-text send. With
								// mail_only, only those whose package name contains
								// "android.email" or "android.gm" are kept.
								final List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);
								List<ResolveInfo> visible_activities = new ArrayList<ResolveInfo>();
								if( mail_only )
								{
									for( int k=0; k<activities.size();k++  )
									{
										String pname = activities.get(k).activityInfo.packageName;
										if( pname.contains("android.email") || pname.contains( "android.gm" ) )
										{
											visible_activities.add( activities.get(k) );
										}
									}
								}
								else
									visible_activities = activities;
								
								AlertDialog.Builder builder = new AlertDialog.Builder(agfaPDFActivity);
								builder.setTitle("Share this article with...");
								
								// The dialog lists visible_activities through ShareAdapter. The
								// tapped item's package and class name make an explicit send
								// intent, so no second chooser appears.
								final ShareAdapter adapter = new ShareAdapter(agfaPDFActivity, android.R.layout.select_dialog_item, android.R.id.text1,visible_activities);
								builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int item) {
								    	ResolveInfo info = adapter.getItem(item);
								    	Intent intent = new Intent(Intent.ACTION_SEND);
								    	intent.setClassName(info.activityInfo.packageName, 
								    			info.activityInfo.name);
								    	intent.setType("text/plain");
								    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
								    	
								    	Log.v( TAG, "Sharing article with: " + info.activityInfo.packageName );
								    	// Packages matching "email" or "android.gm" receive the
								    	// decoded content rendered by Html.fromHtml. Every other
								    	// target receives only the article URL.
								    	if( info.activityInfo.packageName.contains( "email" ) || info.activityInfo.packageName.contains( "android.gm" ) )
								    		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""+ content));
								    	else
								    		intent.putExtra(Intent.EXTRA_TEXT, article_url);							    	
								    	agfaPDFActivity.startActivity(intent);
								    }
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							}
							return true;
						}
						else
						if( "closeWindow".contains( functionname ) )
						{
							// A page argument is optional here. When present, it navigates just
							// like changePage before the window closes.
							if( jsonObject.has( "args" ) && jsonObject.getJSONObject( "args" ).has( "page" ) )
							{
								int pageId = jsonObject.getJSONObject( "args" ).getInt( "page" );
								int pageNum = getArticlePageNum( pageId );
								articleArgForReload = getArticleString( pageId );
								Log.v( TAG, "nofityfIndexChanged to : " + pageNum );
								agfaPDFActivity.notifyIndexChanged( pageNum, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK );
							}
							
							// Back is pressed only while the fragment is visible, so a hidden
							// fragment never pops other state in the host.
							if( isVisible() )
							{
								agfaPDFActivity.onBackPressed();
							}
							
							return true;
						}
					}
					else if( url.startsWith( "http" ) )
					{
						// The flag is set before invokeChildBrowser, so the host already knows the
						// browser was opened from an article link.
						AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) activityRef;
						agfaPDFActivity.setChildBrowserForArticleLinkHandler( true );
						agfaPDFActivity.invokeChildBrowser( url );
						return true;
					}
					else
					{
						// Other schemes are left for the WebView to load itself.
						return false;
					}
				} 
				catch (JSONException e) {
					// A malformed JSON payload falls through to return false, so the WebView then
					// tries to load the bridge URL as is.
					e.printStackTrace();
				}
				return false;
			}
			
			// Re-parses the edition_json extra on every call and returns the pageNumber of the
			// first article whose pageNumber or id equals the argument. For example, with an
			// article {id:17, pageNumber:4}, both 17 and 4 give 4. No match, or a JSON error,
			// gives 1.
			int getArticlePageNum( int pageNum )
			{
	
				String editionJSON = activityRef.getIntent().getStringExtra("edition_json");
				try
				{
					JSONObject obj = new JSONObject( editionJSON );
					JSONArray articles = obj.getJSONArray( "articles" );
					for( int i=0; i<articles.length(); i++ )
					{
						JSONObject article = articles.getJSONObject( i );
						int pageNumber = article.getInt( "pageNumber" );
						int pageId = article.getInt( "id" );
						if( pageNumber == pageNum || pageNum == pageId )
						{
							return pageNumber;
						}
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				return 1;
			}
			
			// Uses the same match rule as getArticlePageNum but returns the article's path. No
			// match, or a JSON error, gives null, which leaves the saved URL unchanged.
			String getArticleString( int pageNum )
			{
	
				String editionJSON = activityRef.getIntent().getStringExtra("edition_json");
				try
				{
					JSONObject obj = new JSONObject( editionJSON );
					JSONArray articles = obj.getJSONArray( "articles" );
					for( int i=0; i<articles.length(); i++ )
					{
						JSONObject article = articles.getJSONObject( i );
						int pageNumber = article.getInt( "pageNumber" );
						int pageId = article.getInt( "id" );
						if( pageNumber == pageNum || pageNum == pageId )
						{
							// Get the article 'path' value.
							return article.getString( "path" );
						}
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		};
		
		childWebView.setWebViewClient( webViewClient );
	}
	
}
