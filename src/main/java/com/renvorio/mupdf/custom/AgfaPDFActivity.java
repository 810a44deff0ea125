/*
 * Opens the document named by the launching intent's data with MuPDFCore and shows it in a paged
 * viewer, with a thumbnail picker, a table of contents, full-text search, bookmarks, imprint tabs
 * and embedded browsers layered on top. onCreate builds the engine and the views, then binds
 * AgfaBitmapService. When the service connects, startAsyncInitialization parses the JSON spec
 * passed as an intent extra, builds the adapters and bookmark paths, and attaches the views. Every
 * page change, whatever its source, goes through notifyIndexChanged, which keeps the viewer,
 * picker, contents list and bookmark button on the same page. Many static fields such as colours,
 * zoom limits and typefaces are written here and read by other classes.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvorio.mupdf.custom.sqlite_search.SearchSQLiteWrapper;
import com.renvorio.mupdf.custom.sqlite_search.SuggestPriorSearchesSQLHelper;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.TextWord;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static fields below are shared by every instance and by other classes. parseJSONData
 * and onCreate overwrite them each time a document opens, so the values always reflect the most
 * recently opened document.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class AgfaPDFActivity extends Activity {
	
	// Set only when the spec holds maxPortraitZoom. If maxLandscapeZoom is then missing, the
	// portrait value is already stored but isZoomCustomized stays false.
	public static float maxPortraitZoom;
	public static float maxLandscapeZoom;
	// Only the alpha default is read here: parseJSONData uses it as highlightAlpha when the spec
	// gives no edcHighlightAlpha.
	private static final int defaultHighlightAlpha = 90;	// 0..255
	private static final int defaultHighlightRed = 0;		// 0..255
	private static final int defaultHighlightGreen = 0;		// 0..255
	private static final int defaultHighlightBlue = 255;	// 0..255
	// Color.BLUE unless the spec has edcHighlightColor. With edcHighlightAlpha present, the alpha
	// is folded into the colour, e.g. an alpha of 0.5 gives 127.
	public static int highlightColor;
	public static int highlightAlpha;
	public static int searchhighlightColor;
	public static int secondaryColor;
	// primaryColor, secondaryColor and tertiaryColor get their defaults (black, light grey,
	// near-white) in parseJSONData. The spec may then override each one separately.
	public static int primaryColor;
	public static int dropDownBGColor;
	public static int dropDownTextColor;
	public static int tertiaryColor;
	static final String TAG = "AgfaPDFActivity";
	public static float density;
	public static int densityDpi;
	public static Typeface typefaceReg;
	public static Typeface typefaceBold;
	ActionBar actionBar;
	// parseJSONData sets this to true as soon as any one of the three colours parses. Nothing here
	// resets it to false, so it stays true for later documents in the same process.
	public static boolean isCustomizedColor=false;
	// Read from a boolean resource. It switches unselected table-of-contents rows to white text on
	// tertiaryColor.
	public static boolean isSwissCustomizedColor = false;
	public static boolean isZoomCustomized=false;
	public static boolean isDropDownCustomized = false;
	public static Typeface typefaceConditionBold;
	// Refreshed from the action bar on every isSmartphone call. slideUpDownFromToBottom subtracts
	// it from the contents height on small screens.
	public static int heightActionbar;
	// When non-zero, it replaces the computed slide height in the layout params applied after a
	// slide-up. onDestroy resets it to 0.
	public static int heightActual = 0;
	// Set on every onStart. It is cleared after the first slide that compensates for the action
	// bar height, so the compensation happens at most once per start.
	public static boolean needAdjust;
	public static boolean bTocShowOnePage = false;
	static final String REMOVE_STARTUP_PROGRESS_DIALOG = "REMOVE_STARTUP_PROGRESS_DIALOG";
	static final String DEPRECATED_SEARCH_DIALOG_INTACT_ROTATION = "DEPRECATED_SEARCH_DIALOG_INTACT_ROTATION";
	static final String DEPRECATED_SEARCH_DIALOG_TEXT = "DEPRECATED_SEARCH_DIALOG_TEXT";
	static final String IMPRINT_DIALOG_LAYOUT_HEADERTEXT = "IMPRINT_DIALOG_LAYOUT_HEADERTEXT";
	static final String IMPRINT_DIALOG_LAYOUT_HTMLCONTENT_TEXT = "IMPRINT_DIALOG_LAYOUT_HTMLCONTENT_TEXT";
	static final String IMPRINT_DIALOG_LAYOUT_INTACT_ROTATION = "IMPRINT_DIALOG_LAYOUT_INTACT_ROTATION";
	
	public static boolean developerMode = false;
	// Together with callingTime, this keeps a row chosen in the contents list highlighted. After a
	// contents click, notifyIndexChangedTOC sets callingTime to 1. The next index update then
	// leaves mySelectedPageNum alone and sets callingTime back to 0.
	static boolean isCallingFromTOC = false;
	static int callingTime = 0;
	
	// The options menu captured in onCreateOptionsMenu. hideMenuItems works on it, so it is null
	// until the menu has been created.
	Menu hideMenu;
	ImageButton bookmarkButton;
	View centeredDummyView;
	
	RelativeLayout root;
	// Built only on versions before Honeycomb, where it stands in for the action bar. On later
	// versions it stays null, which is why every use is guarded by a version check.
	RelativeLayout deprecatedEDCPlusPlusBar;
	
	// Request code checked in onActivityResult to reload the child browser after video playback
	// returns.
	static final int VIDEO_PLAYBACK_FROM_CHILDBROWSER = 6;
	
	// Dialog-based browsers for versions before Honeycomb. Each is created on first use and kept
	// for reuse.
	ChildBrowserLayout mLazyChildBrowserLayout = null;
	ChildBrowserLayout mLazyChildBrowserLayoutEDCPlusPlus;
	MuPDFCore core;
    SearchView searchView;
    
    AgfaPDFPageViewerTweaked mAgfaPDFPageViewer;
    AgfaPDFPagePickerTweaked mAgfaPDFPagePickerTweaked = null;
    LinearLayout linearLayoutImagePickers;
    LinearLayout tableOfContentsLL;
    ListView tableOfContents;
    ImageButton imageButtonList;
    ImageButton imageButtonThumbnails;
	ImageButton imageTOCButton;
	ImageButton imageThumbnailPickerButton;

    // A 0-based page index into the PDF. savedPDFIndex trails it and is what onSaveInstanceState
    // compares against when choosing the index to store.
    public int currentMuPDFIndex;
    public int savedPDFIndex;
    // These three paths are derived from the intent's data string in startAsyncInitialization.
    // They are null until that background step has run.
    public String bmThumbnail;
    public String bmJsonDirLocation;
    public String thumbnailDir;
    public WebView bmWebView;
	public BookMarks mbookMarks;
	public String editionKey;
    // Marker for de-duplicating search results: at most one result is produced per page. A value
    // of -1 means no page has been marked yet. The search task and the query listener both reset
    // it.
    public int pageNumAdded = -1;
    // PAGE and PICKER values passed to notifyIndexChanged are already 0-based PDF indexes. TOC and
    // PAGE_LINK values are page numbers that first go through getPdfIndex.
    public static int NOTIFYINDEXCHANGED_PAGE = 0;
    public static int NOTIFYINDEXCHANGED_PICKER = 1;
    public static int NOTIFYINDEXCHANGED_TOC = 2;
    public static int NOTIFYINDEXCHANGED_PAGE_LINK = 3;
    // Visible while search results are shown. A link-driven page change checks it to close the
    // search results first.
    View blankout;
	AlertDialog dialog;
	ArrayList<String> edcPlusPlusHTMLFiles;
	// The spec's sections array, one row in the contents list per element. When it is null,
	// TOCAdapter reports no rows.
	JSONArray pdfSections = null;
	String articleArgForReload = null;
	
	// Thumbnail and picker image sizes, computed in onCreate from the display size and
	// orientation.
	int mThumbnailWidth;
	int mThumbnailHeight;
	int mParentWidth;
	int mParentHeight;
	int mImageWidth;
	int mImageHeight;

	int mPages;	
	// Page number used for bookmarks. notifyIndexChanged first stores the index here, and
	// notifyIndexChangedPicker then overwrites it with index + 1.
	int mPageNum;
	int mTOCPos = 0;
	
	boolean isLandscape=false;
	// Toggled by toggleBookMark in landscape to pair odd and even pages of a spread.
	boolean firstPage=true;
	boolean groupToggle = false;
	boolean actionbarNohide = true;
	// Row of the contents list that is drawn as selected, counted without the header. TOCAdapter
	// compares it with each row position.
	public static int mySelectedPageNum = 0;
	boolean tocUp = true;
	boolean hideButtons = false; // dont hide buttons when in search mode
	boolean isSoftInputKeyboardOn = false;	// when the SoftInputKeyboard is on, don't hide the top bar.
	// Set just before a slide that should take all controls away. The slide's end handler hides
	// the picker, bar, buttons and contents list, then clears the flag.
	boolean setInvisibilityToButtons = false;

    AsyncTask<Void, Integer, ArrayList<SearchAdapterWordEntry>> searchFunctionTask;
	ProgressDialog mProgressDialog = null;
	// Bookmarks are held twice. mEditionPageMap maps edition id to its page list and is what gets
	// written to JSON. mPagesMap maps edition id directly followed by the page number to the page,
	// for lookups; e.g. id "A" and page 12 give key "A12".
	public Map<String,List<Page>> mEditionPageMap = new LinkedHashMap<String,List<Page>>();
    public Map<String, Page> mPagesMap = new LinkedHashMap<String,Page>();
    // Maps a page's displayOrder string to its 0-based PDF index. The ordering ignores case, so
    // keys differing only in letter case collide.
    TreeMap<String, Integer> mPdfPageIndex;
    public Map<Integer, File> mThumbnailMap = new LinkedHashMap<Integer,File>();
	
	AgfaPDFPageViewerAdapterTweaked mAgfaPDFPageViewerAdapter;
	AgfaPDFPagePickerAdapterTweaked mAgfaPDFPagePickerAdapterTweaked = null;
	
	AgfaBitmapService mAgfaBitmapService;
	// True between onServiceConnected and onServiceDisconnected.
	boolean mAgfaBitmapServiceBound = false;
	
	public AgfaEdgeEffectOverlay mAgfaEdgeEffectOverlay;
	OnOneOffClickListener clickListener;

	// 1-based page requested by the launcher through the "page_number" extra. A missing extra
	// gives 0 and so an index of -1.
	public int pageNumfromKiosk;
	// btn_home_back stores one of these drawables as its tag, and removeBookmaks compares the tag
	// by reference to tell home, bookmark-list and search modes apart. searchBackIcon and backIcon
	// are separate getDrawable results so that comparison can distinguish them.
	public Drawable homeIcon;
	public ImageButton btn_home_back;
	public Drawable backIcon;
	public Drawable searchBackIcon;

	public int maxTextureSize = 0;
	// One-shot flags restored from saved state. notifyIndexChangedPicker reopens the bookmark list
	// or the confirmation dialog and then clears them.
	public boolean reloadbmWebView = false;
	public boolean reloadConfirmationWebView = false;
	public boolean reloadSearch = false;

    // While true, onBackPressed leaves the edc++ browser fragment in place. Every onBackPressed
    // resets it to false at the end.
    private boolean childBrowserIsOpenForArticleLinkHandler = false;
	public void setChildBrowserForArticleLinkHandler(boolean enabled){
        childBrowserIsOpenForArticleLinkHandler = enabled;
    }

    public boolean getChildBrowserForArticleLinkHandler(){
        return childBrowserIsOpenForArticleLinkHandler;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Settings.init(this);

		homeIcon=getResources().getDrawable(R.drawable.home);
		backIcon=getResources().getDrawable(R.drawable.icon_back);
		searchBackIcon = getResources().getDrawable(R.drawable.icon_back);
		// Only a fresh start reads the launcher's page; a recreated activity takes its index from
		// the bundle further down. For example, page_number 5 gives index 4.
		if (savedInstanceState == null) {
			pageNumfromKiosk = getIntent().getIntExtra("page_number", 0);
			currentMuPDFIndex = pageNumfromKiosk - 1;
			savedPDFIndex = currentMuPDFIndex;
		}

		long startnow = SystemClock.uptimeMillis();

		// The theme and the action bar overlay feature must be set before setContentView. Android
		// rejects requestFeature once content has been added.
		setTheme(R.style.EinbeckerActionBarTheme);
		applyEDCPPBarBeforeSetContentView();
		setContentView(R.layout.agfapdfactivity);
		
		// Page number to PDF index mapping
		mPdfPageIndex = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

		// Switches unselected table-of-contents rows to the alternate colour scheme in TOCAdapter.
		isSwissCustomizedColor = getResources().getBoolean(R.bool.swiss);
		
		imageThumbnailPickerButton = (ImageButton)findViewById(R.id.agfapdfactivity_button_picker);
		blankout =findViewById(R.id.blankout);

		typefaceConditionBold = Settings.getPlainTypeface();
		typefaceBold = Settings.getPlainTypeface(); 
		typefaceReg = Settings.getPlainTypeface();
		
		Log.v(TAG,"Runtime.getRuntime().totalMemory() onCreate: " + Runtime.getRuntime().totalMemory());

		//Create the new engine
		try {
			// The intent's data must name a document MuPDFCore can open. Any failure, including
			// missing data, ends the activity before the service is bound.
			core = new MuPDFCore(this, getIntent().getData().toString());
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			// nothing to show: the caller gets its result as from a closed reader
			finish();
			return;
		}
		
		// Page count used as the upper bound for every index check and for the search progress
		// bar.
		mPages = core.countPages();
		
		//Setup globals
		Display display = getWindowManager().getDefaultDisplay();
		mParentWidth = display.getWidth();
		mParentHeight = display.getHeight();
		int orientation = getResources().getConfiguration().orientation;

		// Smartphones keep the portrait layout even when rotated, so isLandscape stays false for
		// them. This is also why they use the portrait contents list below.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation && !isSmartphone()){
			isLandscape = true;
		}

		//Apply custom bar
		applyEDCPPBarAfterSetContentView();

		//Set up the sizings based on orientation
		if(isLandscape) {
			// Thumbnails take a ninth of the short side minus 6 px of padding, and the image
			// height keeps the screen's aspect ratio. For 1080×1920 in portrait: thumbnail 120,
			// image width 114, image height 114*1920/1080 = 202.
			mThumbnailWidth = mParentHeight / 9;
			mImageWidth = mThumbnailWidth - 6;
			mImageHeight = (mImageWidth * mParentWidth)/mParentHeight;
		} else {
			mThumbnailWidth = mParentWidth / 9;
			mImageWidth = mThumbnailWidth - 6;
			mImageHeight = (mImageWidth * mParentHeight)/mParentWidth;
		}
	
		root = (RelativeLayout)findViewById(R.id.agfapdfactivity_root);
		mAgfaPDFPageViewer = (AgfaPDFPageViewerTweaked)findViewById(R.id.agfapdfactivity_agfapdfpageviewer);
		// The viewer needs the page count and screen size before it receives an adapter in
		// onPostExecute.
		mAgfaPDFPageViewer.setProperties(mPages, mParentWidth, mParentHeight, isLandscape);
		// The first bitmaps report the viewer's index back, so it must start on the asked page
		mAgfaPDFPageViewer.mRegularIndex = currentMuPDFIndex;
		// mThumbnailHeight is passed here as it stands at this point.
		mAgfaPDFPagePickerTweaked = (AgfaPDFPagePickerTweaked) findViewById(R.id.agfapdfactivity_agfapdfpagepickertweaked);
		mAgfaPDFPagePickerTweaked.setProperties(mParentWidth, mThumbnailWidth, mThumbnailHeight, mImageWidth, mImageHeight, mPages, isLandscape);
		
	  	// A smartphone in landscape is laid out as portrait, so it uses the portrait contents list
	  	// id.
	  	if(isSmartphone() && orientation==Configuration.ORIENTATION_LANDSCAPE)
    		{
    		tableOfContents = (ListView) findViewById(R.id.agfapdfactivity_toc_portrait_list);
    		}
	  	else
	  		{
	  		tableOfContents = (ListView) findViewById(R.id.agfapdfactivity_toc_list);
	  		}
	  	
		// List positions include the header (position 0) and the footers. With N sections plus the
		// bookmark footer and the spacer footer, getCount is N+3, so positions 0..N pass the
		// bound. Position N is then the bookmark footer, while the spacer is excluded.
		tableOfContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int listPosition, long id) {
				int position = listPosition - 1;	// account for header
				if (position >= 0 && position < l.getCount() - 2)	// account for two footer views
				{
					mySelectedPageNum = position;
					isCallingFromTOC = true;

                    //Bookmarks footer click
                    if (id < 0 && v instanceof LinearLayout) {
                    	// The bookmark footer toggles the bookmark list: it closes the list if it
                    	// is showing, otherwise it opens it.
                    	if (bmWebView != null && bmWebView.getVisibility() == View.VISIBLE) {
                   		 	bmWebView.setVisibility(View.GONE);
							btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
							btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);
							AgfaPDFActivity.this.hideMenuItems(AgfaPDFActivity.this.hideMenu,true);
							} 
                		else { 
                			launchBookMarklistWebView(); 
                			}
                    }

                    else {
                        // The tag holds the first page's displayOrder, set by TOCAdapter. Any text
                        // from " —" onward is cut off before parsing, e.g. "4 — 6" becomes "4".
                        // The number is passed as a TOC change, so it is mapped through
                        // getPdfIndex.
                        String pageNum = ((TextView) v.findViewById(R.id.tocadapter_listview_cell_page_num)).getTag().toString();
                        int indexOf = pageNum.indexOf(" \u2014");
                        if (indexOf != -1)
                            pageNum = pageNum.substring(0, indexOf);
                        int pageNumInt = Integer.parseInt(pageNum);
                        Log.e("PageNumInt", "" + pageNumInt);
                        if (mAgfaPDFPageViewer.highlight) {
                            mAgfaPDFPageViewer.highlight = true;
                        }
                        notifyIndexChanged(pageNumInt, NOTIFYINDEXCHANGED_TOC);
                        // Remembered as the selected row so it stays highlighted.
                        mTOCPos = position;
                        if (bmWebView != null && bmWebView.getVisibility() == View.VISIBLE) {
                            bmWebView.setVisibility(View.GONE);
							btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
							btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);
							AgfaPDFActivity.this.hideMenuItems(AgfaPDFActivity.this.hideMenu,true);
						}
                        // Redraws the rows so the new selection colour shows.
                        tableOfContents.invalidateViews();
                    }
				}
			}
		});
		
		// The landscape container exists only in landscape. Code that touches tableOfContentsLL
		// checks isLandscape first.
		if (isLandscape) {
			tableOfContentsLL = (LinearLayout) findViewById(R.id.agfapdfactivity_toc_list_landscape_container);
		}
		linearLayoutImagePickers = (LinearLayout) findViewById(R.id.agfapdfactivity_ll_pickers);
		imageButtonList = (ImageButton) findViewById(R.id.agfapdfactivity_button_contents);
		imageButtonThumbnails = (ImageButton) findViewById(R.id.agfapdfactivity_button_picker);
		
		this.centeredDummyView = findViewById(R.id.agfapdfactivity_centered_dummy_view);
		this.mAgfaEdgeEffectOverlay = (AgfaEdgeEffectOverlay) findViewById(R.id.agfapdfactivity_agfaEdgeEffectOverlay);
		
		// The slide end handlers call reset on this listener once the picker animation has
		// finished.
		this.clickListener = new OnOneOffClickListener() {
		    @Override
		    public void onOneClick(View v) {
		    	AgfaPDFActivity.this.toggleThumbnailPicker(null);
		    }
		};
		imageThumbnailPickerButton.setOnClickListener(clickListener);
		
		btn_home_back = (ImageButton)findViewById(R.id.btn_home_back);

		// Recreation overrides the launcher's page with the stored "savedPDFIndex". The search
		// mode and the startup-dialog flag are restored as well.
		if(savedInstanceState != null) {
			removeStartupProgressDialog = savedInstanceState.getBoolean(REMOVE_STARTUP_PROGRESS_DIALOG);
			currentMuPDFIndex = savedInstanceState.getInt("savedPDFIndex");
			reloadSearch=savedInstanceState.getBoolean("reloadSearch");
			deprecatedSearchDialogText = savedInstanceState.getString("deprecatedSearchDialogText", null);
			mAgfaPDFPageViewer.mRegularIndex = currentMuPDFIndex;

			savedPDFIndex = currentMuPDFIndex ;

			// Search results were showing, so the home button starts out in search-back mode.
			if (reloadSearch)
			{
				btn_home_back.setImageDrawable(searchBackIcon);
				btn_home_back.setTag(searchBackIcon);
			}
		}
		
		//See how long this onCreate() took
		long onCreateOverhead = SystemClock.uptimeMillis();
		Log.v(TAG,"Execution time, onCreate: " + (onCreateOverhead - startnow) + " ms");
		
		//The call to AgfaBitmapService's setMuPDFCore() is done once the service is connected.
		Intent intent = new Intent(this, AgfaBitmapService.class);
		// Binding is asynchronous; everything that needs the service starts from mConnection.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	// Saves the in-memory bookmarks first, so the page reads the current file, then switches the
	// home button to back mode and hides the menu items. thumbnailDir must already be set, which
	// happens in startAsyncInitialization.
	public void launchBookMarklistWebView() {
		if (!mEditionPageMap.isEmpty()) {
			writeBookMarkJson();
		}
		btn_home_back.setImageDrawable(AgfaPDFActivity.this.backIcon);
		btn_home_back.setTag(AgfaPDFActivity.this.backIcon);
		hideMenuItems(hideMenu,false);

		bmWebView = (WebView) findViewById(R.id.bookmarkwebview);
		bmWebView.setWebViewClient(new BookMarkWebViewClient());	
		WebSettings ws = bmWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setBuiltInZoomControls(false);
		ws.setDomStorageEnabled(true);
		ws.setAllowUniversalAccessFromFileURLs(true);
		ws.setAllowFileAccessFromFileURLs(true);
		
		// Everything before "editions" is the files root, e.g. "/a/editions/e1/thumbnails" gives
		// "/a/".
		int files = thumbnailDir.indexOf("editions");			
		String filesLocation = thumbnailDir.substring(0,files);
		bmWebView.loadUrl("file:///android_asset/www/edc.html?bookmarks="+bmJsonDirLocation+"/bookmarks.json&edition="+editionKey+"&path="+filesLocation+"&view=bookmarks");
		bmWebView.setVisibility(View.VISIBLE);
		
		// The WebView consumes touches, so a gesture detector is used to still toggle the controls
		// on a single tap.
		final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector()); 
		View.OnTouchListener onTouchListener = new View.OnTouchListener() { 
            @Override
            public boolean onTouch (View v, MotionEvent event) { 
                    return gestureDetector.onTouchEvent(event); 
            } 
		};
		bmWebView.setOnTouchListener(onTouchListener);

	}
	/*****
	 * A simple class for event dispatching.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	    /**
	     * Only a confirmed single tap toggles the controls; double taps and scrolls pass through.
	     */
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	toggleButtonAndPickerControlVisibility();
            return true;
	    }
	}

	// Does work only before Honeycomb. There it builds a black bar pinned to the top with a home
	// button, a hidden search field and a settings button, because no action bar exists on those
	// versions.
	void applyEDCPPBarAfterSetContentView() {
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    boolean isTablet = (getResources().getConfiguration().screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	    	float heightOfBar;
	    	float editTextLength;
	    	
	    	// Bar height and search field width are given in dp and converted to pixels. Tablets
	    	// get 56/200, landscape phones 40/150, portrait phones 48/100.
	    	if (isTablet) {
	    		//Tablets
	    		heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics() );
	    		editTextLength = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics() );
	    	} else {
	    		//Smartphones
	    		if (isLandscape) {
	    			heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics() );
	    			editTextLength = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics() );
	    		} else {
	    			heightOfBar = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics() );
	    			editTextLength = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics() );
	    		}
	    	}		    
	    	
	    	deprecatedEDCPlusPlusBar = new RelativeLayout(this);
			//Set up the back button
	    	ImageButton homeButton = new ImageButton(this);
	    	homeButton.setBackgroundColor(Color.TRANSPARENT);
	    	Drawable homeDrawable = this.getResources().getDrawable(R.drawable.icon_home);
	    	homeButton.setImageDrawable(homeDrawable);
	    	RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    	relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    	homeButton.setLayoutParams(relativeParams);
	    	homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Calls the base class directly, skipping this class's own onBackPressed
                	// handling.
                	AgfaPDFActivity.super.onBackPressed();
                }
            });
	    	deprecatedEDCPlusPlusBar.addView(homeButton);
	    	
	    	//Create the EditText (for Search; hidden by default)
	    	EditText editText = new EditText(this);
	    	editText.setVisibility(View.GONE);
	    	editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					Log.v(TAG,"deprecatedSearch OnClickListener");
                    // While the keyboard is up, buttonControlsFadeOutIfNeeded postpones fading the
                    // bar.
                    isSoftInputKeyboardOn = true;
                }
            });
	    	editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
	    	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	    @Override
	    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	    	boolean handled = false;

	    	    	// Only the Done action searches. Other editor actions return false and are
	    	    	// left to the system.
	    	    	if (actionId == EditorInfo.IME_ACTION_DONE) {
	    				isSoftInputKeyboardOn = false;
	    				String strSearch = v.getText().toString();
	    				//The search is done on a background thread
	    				edcPlusPlusBar_searchFunction(strSearch);
	    				handled = true; 
	    	    	} 

	    	    	return handled;
	    	    }
	    	});
	    	
	    	RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams((int)editTextLength, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	relParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	editText.setLayoutParams(relParams);
	    	deprecatedEDCPlusPlusBar.addView(editText);
	    	
	    	//Set up the view settings button
	    	ImageButton settingsButton = new ImageButton(this);
	        settingsButton.setBackgroundColor(Color.TRANSPARENT);
	        Drawable settingsDrawable = this.getResources().getDrawable(R.drawable.icon_settings);
	        settingsButton.setImageDrawable(settingsDrawable);
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
		    		boolean ret = true;
		        	// Shows the press colour on ACTION_DOWN and opens the tab menu on ACTION_UP.
		        	// Other actions are not consumed.
		        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
		    			v.setBackgroundResource(android.R.color.holo_blue_bright);
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						v.setBackgroundColor(Color.TRANSPARENT);
						showQuickAction(v);
					} else {
						ret = false;
					}
		        	return ret;
				}
			};
	        settingsButton.setOnTouchListener(onTouchListener);
	        relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    	relParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    	settingsButton.setLayoutParams(relParams);
	    	deprecatedEDCPlusPlusBar.addView(settingsButton);
	    	
            //Apply the custom bar
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.agfapdfactivity_root_root);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)heightOfBar);
            frameLayoutParams.gravity = Gravity.TOP;
            deprecatedEDCPlusPlusBar.setLayoutParams(frameLayoutParams);
            deprecatedEDCPlusPlusBar.setBackgroundColor(Color.BLACK);
            frameLayout.addView(deprecatedEDCPlusPlusBar);
	    }		
	}

	//The Search is done on a background thread
	public String deprecatedSearchDialogText = null;
    // Runs a search on a background task. If a table for this document already exists, it is
    // queried page by page; otherwise the table is filled from MuPDF text while matching. The text
    // is kept in deprecatedSearchDialogText so a restart can run the search again.
    void edcPlusPlusBar_searchFunction(final String text) {
    	deprecatedSearchDialogText = text;
    	
    	// The result list holds at most one entry per page, in page order.
    	searchFunctionTask = new AsyncTask<Void, Integer, ArrayList<SearchAdapterWordEntry>>() {
    		
			// Created in doInBackground. The back-key handler also uses it to drop a partly filled
			// table.
			SearchSQLiteWrapper sQLiteWrapper = null;

			// Once the table for the pdf is created, subsequent searches are queries against the database.
			ProgressDialog progressDialogBar = null;
			
			// Page progress values are always i+1 ≥ 1, so -3 can only mean the search has
			// finished.
			final int switchProgressCode = -3;
			
			//Needed to remove the table upon cancellation
			AtomicBoolean isDatabaseBeingPopulated = new AtomicBoolean(false);
			
			// Runs on the UI thread before the search starts and shows a horizontal progress
			// dialog. Back on that dialog cancels the task.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				progressDialogBar = new ProgressDialog(AgfaPDFActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		          progressDialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		          // Progress is published as i+1, so the last page reaches exactly mPages.
		          progressDialogBar.setMax(mPages);
		          progressDialogBar.setTitle(getResources().getString(R.string.LOADING_DATA));
		          progressDialogBar.setMessage(getResources().getString(R.string.PLEASE_WAIT));
		          progressDialogBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
		           	
		        	  @Override
		        	  public boolean onKey(DialogInterface dialogInterface, int keycode,
		        			  KeyEvent event) {
		        		  boolean ret = false;
		        		  if( keycode == KeyEvent.KEYCODE_BACK) {
		        			  // If the table was being filled, it is dropped, so a half-built
		        			  // table is not later taken for a complete one.
		        			  if (isDatabaseBeingPopulated.get()) {
		        			  	// Must produce the same name as in doInBackground. Separators,
		        			  	// then non-alphanumerics, then digits are removed, e.g. "My Paper
		        			  	// 2021.pdf" → "MyPaper2021.pdf" → "MyPaper2021pdf" → "MyPaperpdf".
		        			  	String tableName = mAgfaPDFPagePickerAdapterTweaked.pdfName.replaceAll("\\p{Z}", "")
		        			  			.replaceAll("[^a-zA-Z0-9\\s]", "").replaceAll("\\d","");
		        			  	sQLiteWrapper.removeTable(tableName);
		        			  }
		        			  progressDialogBar.cancel();
		        			  // The background loop checks isCancelled on every page and returns
		        			  // null. A cancelled AsyncTask does not call onPostExecute.
		        			  searchFunctionTask.cancel(true);
		        			  
		        			  ret = true; // we have consumed this event
		        		  }
		        		  return ret;
		        	  }
		           
		          });
		          progressDialogBar.show();
			}
			
			@Override
			protected ArrayList<SearchAdapterWordEntry> doInBackground(final Void... params) {
				ArrayList<SearchAdapterWordEntry> entries = new ArrayList<SearchAdapterWordEntry>();
				
				// Created on the background thread, so opening the database happens off the UI
				// thread.
				sQLiteWrapper=new SearchSQLiteWrapper(AgfaPDFActivity.this);
				boolean tableExists = false;
    	        
				String tableName = mAgfaPDFPagePickerAdapterTweaked.pdfName.replaceAll("\\p{Z}", "")
						.replaceAll("[^a-zA-Z0-9\\s]", "").replaceAll("\\d","");
				
				// As used here, the return value tells whether a table of this name already
				// exists.
				tableExists = sQLiteWrapper.setTableName(tableName);
				// Only the populate branch writes to the table, so only that branch needs the
				// cleanup on cancel.
				isDatabaseBeingPopulated.set(!tableExists);
    	        
				//The table exists, so query the database for the text
				if (tableExists) {
					// Each page is queried separately, so every result carries its 0-based page
					// index.
					for (int i=0; i<mPages; i++) {
						if (isCancelled()) {
							return null;
						}
						
						// A null cursor means no match on this page, and it is skipped.
						Cursor c = sQLiteWrapper.getTextContaining(text,i);
						
						if(c != null) {
				            while(c.moveToNext()) {
				            	// Keeps only the first matching row of each page. Later rows for
				            	// the same page are read but produce no entry.
				            	if (pageNumAdded != i) {
				    				String stringValue = c.getString(c.getColumnIndex("suggest_text_1"));
				    				SearchAdapterWordEntry searchAdapterWordEntry = new SearchAdapterWordEntry(i,text,stringValue);
					        		entries.add(searchAdapterWordEntry);
				    				pageNumAdded = i;
				            	}
				            }
			            	c.close();
			            }
						
						if (isCancelled()) {
	            			return null;
	            		}

						// Drives the dialog through onProgressUpdate, which runs on the UI thread.
						publishProgress(i+1);
					}	
				}
				
				else {
					//Populate the table from the pdf text
					for (int i=0; i<mPages; i++) {
						// Filling the table reads every page through MuPDF, chunking and storing
						// its text while matching.
						if (isCancelled()) {
							return null;
						}
					
						TextWord[][] textLines = null;
						try {
							// Locks on core so this text extraction never overlaps other code that
							// synchronizes on the same object.
							synchronized (core)
								{
									textLines = core.textLines(i);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
				        
						// If extraction failed, textLines is null and the page adds no entries.
						entries.addAll(updateSearchAdapterAndUpdateSQLiteFromMuPDF(textLines, i));

						if (isCancelled()) {
	            			return null;
	            		}

						publishProgress(i+1);
					}
				}

				//Mark as done
				publishProgress(switchProgressCode);
				// Resets the marker so the next search starts without a page already marked.
				pageNumAdded = -1;
				return entries;
			}
			// Joins each page's text lines into chunks and stores a chunk once it exceeds 375
			// characters. A chunk containing the search text (ignoring case) becomes the page's
			// result, unless the page already has one. The remainder after the last line is stored
			// and checked too, then the marker is reset.
			private ArrayList<SearchAdapterWordEntry> updateSearchAdapterAndUpdateSQLiteFromMuPDF(TextWord[][] textWords, int pageIndex) {
				ArrayList<SearchAdapterWordEntry> entries = new ArrayList<SearchAdapterWordEntry>();

				if (textWords != null) {
					String sliceStr = "";
					TextWord[] slice;
					
					// Each text line is appended as a whole, so a chunk grows one line at a time.
					for (int i=0; i<textWords.length; i++) {
						slice = textWords[i];
						// Words are joined with single spaces, e.g. "" plus ["a","b"] gives "a b".
						sliceStr=AgfaPDFActivity.this.appendToString(sliceStr, slice);
						for (int j=0; j<slice.length; j++) {
							// Only the first pass of this loop can flush, because sliceStr is then
							// empty. The length check therefore happens once per line. For
							// example, lines of 200 characters flush after the second line at
							// about 401 characters.
							if (sliceStr.length() > 375) {
								sQLiteWrapper.addText(sliceStr,pageIndex);
								//Only add a result if not already added in this page.
								if (pageNumAdded != pageIndex) {
									if (sliceStr.toLowerCase().contains(text.toLowerCase())) {
		                            	SearchAdapterWordEntry searchAdapterWordEntry = new SearchAdapterWordEntry(pageIndex,text,sliceStr);
		                        		entries.add(searchAdapterWordEntry);
		                        		pageNumAdded = pageIndex;
		                            }
								}
								// Starts the next chunk empty after storing one.
								sliceStr = "";
							}
						}						
					}
					
					// Stores whatever remains after the last line, so no text of the page is lost.
					if (sliceStr.length() > 0) {
						sQLiteWrapper.addText(sliceStr,pageIndex);
					}
					//Only store entries if not already added in this page
	                if (sliceStr.toLowerCase().contains(text.toLowerCase()) 
	                		&& pageNumAdded != pageIndex) {
	                	// The remainder can still give the page its result if no earlier chunk
	                	// did.
	                	SearchAdapterWordEntry searchAdapterWordEntry = new SearchAdapterWordEntry(pageIndex,text,sliceStr);
                		entries.add(searchAdapterWordEntry);
                		pageNumAdded = pageIndex;
	                }
	                
					// Cleared per page, so only the first match within one page is kept.
					pageNumAdded = -1;
				}
				
				return entries;
			}
			@Override
	        protected void onProgressUpdate(final Integer... progress) {
				// The -3 sentinel closes and drops the dialog. Any other value is a 1-based page
				// number for the bar.
				if (progress[0] == switchProgressCode) {
					progressDialogBar.dismiss();
					progressDialogBar = null;
				} else {
					String message = (getResources().getString(R.string.Page) + " ") + progress[0] + "..";
	                progressDialogBar.setMessage(message);
	                progressDialogBar.setProgress(progress[0]);
				}
	        }
			@Override
			protected void onPostExecute(final ArrayList<SearchAdapterWordEntry> entries) {
				// Shows results only when a list arrived. On versions after Honeycomb this is a
				// retained fragment; otherwise a fullscreen dialog.
				if (entries != null) {
					SearchDialogAdapter adapter = new SearchDialogAdapter(AgfaPDFActivity.this, 0, entries);
					// The comparison is strict, so Honeycomb itself uses the dialog branch below.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
					{
						transaction    = getFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.fragment_slide_up_in,R.anim.slide_up_out);
						// A fragment kept across rotation is found by tag. If it is hidden, it
						// gets the new entries and is shown. If it is already visible, it is left
						// unchanged.
						searchDialogFragment = (SearchDialogFragment)getFragmentManager().findFragmentByTag("SearchDialogFragment");
						if(searchDialogFragment==null){
							searchDialogFragment = new SearchDialogFragment(entries,text,adapter);
							searchDialogFragment.setRetainInstance(true);
							transaction.add(R.id.fragment_layout,searchDialogFragment,"SearchDialogFragment");

							transaction.commit();
						}else if(searchDialogFragment.isHidden()) {
							searchDialogFragment.setResetContents(entries,text,adapter);
							transaction.show(searchDialogFragment);
							transaction.commit();
						}
					}
					else
					{
						// Fallback for versions without the fragment path. The dialog is dismissed
						// after a result is picked.
						deprecatedSearchDialog = new Dialog(AgfaPDFActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					 	LayoutInflater inflater = getLayoutInflater();
					 	View searchDialogLayout = inflater.inflate(R.layout.agfapdfactivity_searchdialog, null);
					 	deprecatedSearchDialog.setContentView(searchDialogLayout);
					 	ListView listView = (ListView)searchDialogLayout.findViewById(R.id.agfapdfactivity_searchdialog_listview);

					 	//Add header
					 	View header = inflater.inflate(R.layout.agfapdfactivity_searchdialog_listview_header, null);
					 	TextView textView = (TextView)header.findViewById(R.id.agfapdfactivity_searchdialog_listview_header_textview);

						String results_for =  getResources().getString(R.string.Results_for);
                        String textViewStr = results_for + "'"+text+"'";
					 	textView.setText(textViewStr);
					 	listView.addHeaderView(header);
					 	
					    listView.setAdapter(adapter);
					    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					   		 @Override
					   		 public void onItemClick(AdapterView<?> l, View v, int position, long id1) {
						   			// Only item rows carry a ViewHolder tag. The header row is
						   			// skipped by the check below.
						   			Object object = v.getTag();
						   			
						   			if (object != null && object instanceof SearchDialogAdapter.ViewHolder) {
							   			SearchDialogAdapter.ViewHolder cell = (SearchDialogAdapter.ViewHolder)object;
								   			
							   			String text = cell.textViewNumber.getText().toString();
							   			// The cell shows a 1-based page number. It is passed as a
							   			// link change, so notifyIndexChanged maps it through
							   			// getPdfIndex; e.g. "7" becomes the index stored for
							   			// displayOrder "7", or stays 7 if there is none.
							   			int pageNum = Integer.valueOf(text);
							   			deprecatedSearchDialog.dismiss();
							    		deprecatedSearchDialog = null;
						    			notifyIndexChanged(pageNum, NOTIFYINDEXCHANGED_PAGE_LINK);
						   			}
					   		}
					   	});
					    deprecatedSearchDialog.show();
					}

					// Closes the progress dialog if the final progress update has not already done
					// so.
					if(progressDialogBar!=null)
						progressDialogBar.dismiss();
				}
			}
            
        };
        searchFunctionTask.execute((Void[]) null);
    }

	Dialog deprecatedSearchDialog = null;

	SimpleCursorAdapter mSimpleCursorAdapter = null;
	SuggestPriorSearchesSQLHelper mSuggestPriorSearchesSQLHelper = null;

	ArrayList<ImprintAction> imprintActionsArr = null;
	QuickAction mQuickAction=null;
	ImprintDialogLayout imprintDialogLayout = null;
	String imprintDialogLayoutHeaderText = null;
	String imprintDialogLayoutHTMLContentText = null;


	// Finds every occurrence of strToFind ignoring case, including overlapping ones, because the
	// search restarts one character after each hit. For example, "aaa" with "aa" matches at 0 and
	// 1, giving yellow spans [0,2) and [1,3).
	static Spannable highlightSubstrings(final String bigString, final String strToFind) {

		ArrayList<Integer> arrList = new ArrayList<Integer>();

		int index = 0;
		
		// Matching uses lower-cased copies, but the spans are applied to the original text.
		String lowercaseBigString = bigString.toLowerCase();
		String lowercaseStrToFind = strToFind.toLowerCase();
		
        while (index != -1)
        {
            index = lowercaseBigString.indexOf(lowercaseStrToFind, index);

            if (index != -1)
            {
            	arrList.add(index);
                // Advancing by one instead of by the match length is what lets overlapping matches
                // be found.
                index++;
            }
        }
        
        int length = strToFind.length();
        
        Spannable spannable = new SpannableString(bigString);
        
        // Each occurrence needs its own span object
        for (int anIndex : arrList) {
	        spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), anIndex, anIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
	}

	// Appends each word's text to sliceStr, adding a space only when sliceStr is non-empty, e.g.
	// "x" plus ["a","b"] gives "x a b".
	String appendToString(String sliceStr, TextWord[] slice) {
		for (int j=0; j<slice.length; j++) {
			TextWord text = slice[j];
	        if (sliceStr.length() > 0) {
	        	sliceStr = (sliceStr + " " + text.w);
	        } else {
	        	sliceStr = (sliceStr + text.w);
	        }
		}
		
		return sliceStr;
	}

    public ListAdapter createSearchAdapter(final ArrayList<SearchAdapterWordEntry> entries) {
		return new SearchDialogAdapter(this, 0, entries);
    }

	// On Honeycomb and later, requests an overlay action bar so it floats over the pages, installs
	// the custom bar view and keeps it hidden until initialization shows it.
	void applyEDCPPBarBeforeSetContentView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			View mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
			actionBar.setCustomView(mActionBarView);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.hide();
		}
	}
    
	// One search hit: 0-based page index, the searched word and the text that contains it.
	// Parcelable so the list can survive in saved state or fragment arguments.
	public static class SearchAdapterWordEntry implements Parcelable {
		public int pageIndex;
		public String word;
		public String sentence;
		
		public SearchAdapterWordEntry(int pageIndex, String word, String sentence) {
			this.pageIndex = pageIndex;
			this.word = word;
			this.sentence = sentence;
		}
		@Override
		public int describeContents() {
			return 0;
		}

        //The parcel is read back in the same order: int, string, string
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(pageIndex);
			dest.writeString(word);
			dest.writeString(sentence);
		}
		
		/**
		 * Reads the fields in the order writeToParcel wrote them. Changing one without the other
		 * would misread the parcel.
		 */
		public SearchAdapterWordEntry(Parcel in) {
			pageIndex = in.readInt();
            word = in.readString();
            sentence = in.readString();
		}
		
	    /**
	     * Required by the Parcelable contract for rebuilding entries from a Parcel.
	     */
	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        @Override
	        public SearchAdapterWordEntry createFromParcel(Parcel in) {
	            return new SearchAdapterWordEntry(in);
	        }

	        @Override
	        public SearchAdapterWordEntry[] newArray(int size) {
	            return new SearchAdapterWordEntry[size];
	        }
	    };
	}
	
	// List adapter over search entries. The ArrayAdapter superclass holds no items, so getCount
	// and getView work directly on the entries list.
	public static class SearchDialogAdapter extends ArrayAdapter<String> {
		LayoutInflater inflater;
		ArrayList<SearchAdapterWordEntry> entries; 
    	Context activity;
    	 
		public SearchDialogAdapter(Context context, int resource, ArrayList<SearchAdapterWordEntry> entries) {
			super(context, resource);
			inflater = LayoutInflater.from(context);
			this.entries = entries;
			this.activity = context;
		}
		/**
		 * The count comes from entries, since nothing was added to the ArrayAdapter itself.
		 */
		@Override
		public int getCount() {
			return entries.size();
		}

		/**
		 * Reuses convertView and its ViewHolder when one is given. Each row shows the highlighted
		 * text and its 1-based page number, and the first row also gets a section heading.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = convertView;
			
	        if (view == null) {
	        	view = inflater.inflate(R.layout.agfapdfactivity_searchdialog_listview_cell, null);
				viewHolder = new ViewHolder();
				
				viewHolder.textViewCategory = (TextView) view.findViewById(R.id.agfapdfactivity_searchdialog_listview_cell_category);
				viewHolder.textViewWriting = (TextView) view.findViewById(R.id.agfapdfactivity_searchdialog_listview_cell_writing);
				viewHolder.textViewNumber = (TextView) view.findViewById(R.id.agfapdfactivity_searchdialog_listview_cell_page_number);
				
				view.setTag(viewHolder);
			} 
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final SearchAdapterWordEntry searchAdapterWordEntry = entries.get(position);

            int pageIndex = searchAdapterWordEntry.pageIndex;
            // Shown 1-based, e.g. pageIndex 0 displays as "1". Clicks read this text back.
            String pageNum = String.valueOf(searchAdapterWordEntry.pageIndex+1);
            String bgColor = null;
            String currentSection = null;
            try {
                // pdfPositions is indexed by PDF page and gives the section's colour and name. On
                // a JSON error both stay null and the heading falls back to primaryColor.
                JSONObject jsonObject = (JSONObject)AgfaPDFPagePickerAdapterTweaked.pdfPositions.get(pageIndex);
                bgColor = jsonObject.getString("color");
                currentSection = jsonObject.getString("sectionName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
		
			String resultsIn = activity.getResources().getString(R.string.Results_in);
			String html = resultsIn + " <b>" + currentSection + "</b>";
			Spanned spanned = Html.fromHtml(html);
			// Only the first row shows the heading text, while every row's category strip still
			// gets the section colour.
			if (position == 0) {
				viewHolder.textViewCategory.setText(TextUtils.concat("    ", spanned, "    "));
			} else {
				viewHolder.textViewCategory.setText("");
			}

			if (bgColor != null) {
				int bgColorInt = Color.parseColor(bgColor);
				viewHolder.textViewCategory.setBackgroundColor(bgColorInt);
			} else {
				viewHolder.textViewCategory.setBackgroundColor(primaryColor);
			}
        	
			Spannable spannable = AgfaPDFActivity.highlightSubstrings(searchAdapterWordEntry.sentence, searchAdapterWordEntry.word);
        	viewHolder.textViewWriting.setText(spannable);
        	viewHolder.textViewNumber.setText(pageNum);
        	
        	return view;
		}
		 public class ViewHolder {
			    public TextView textViewCategory;
			    public TextView textViewWriting;
			    public TextView textViewNumber;
	     }

	}
	SearchDialogFragment searchDialogFragment = null;

	FragmentTransaction transaction;

    // The home/back button's tag picks the action. In bookmark mode it closes the list, restores
    // the menu and re-reads bookmarks.json; in search mode it closes the results; in any other
    // mode it leaves the reader.
    public void removeBookmaks(View v)
    {
		if (btn_home_back == null) {
			btn_home_back = (ImageButton) findViewById(R.id.btn_home_back);
		}
		// Tags are compared by reference against the stored drawables, set by
		// launchBookMarklistWebView and createSearchBar.
		if (btn_home_back.getTag() == AgfaPDFActivity.this.backIcon) {
			if (AgfaPDFActivity.this.isBookMarked(editionKey, mPageNum)) {
				AgfaPDFActivity.this.toggleBookMark(editionKey, mPageNum);
			}
			if (bmWebView != null && bmWebView.getVisibility() == View.VISIBLE) {
				bmWebView.setVisibility(View.GONE);
			}
			btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
			btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);
			AgfaPDFActivity.this.hideMenuItems(AgfaPDFActivity.this.hideMenu,true);

            AgfaPDFActivity.this.readBookMarkJson();
		}
    	else if (btn_home_back.getTag() == AgfaPDFActivity.this.searchBackIcon) {
            closeSearchResults();
            searchView.onActionViewCollapsed();
			AgfaPDFActivity.this.hideMenuItems(hideMenu,true);
        }
    	else {
			returnKiosk(v);
		}
    }


    // Leaves through the base class, skipping this class's fragment handling in onBackPressed.
    public void returnKiosk(View v)
   {
		super.onBackPressed();
   }

   // Shows or hides every menu item. In search mode (hideButtons) item 0 is skipped so it stays as
   // it is; e.g. with three items only items 1 and 2 change.
   private void hideMenuItems(Menu menu,boolean visible){
	   // hideButtons decides whether the first menu item is included.
	   int hidebuttons = 0;
	   if(AgfaPDFActivity.this.hideButtons)hidebuttons = 1;
	for(int i = hidebuttons; i<menu.size();i++)
		menu.getItem(i).setVisible(visible);
	// Shown again only as onCreateOptionsMenu shows them
	if (visible) {
		// When showing the items again, the same rules as onCreateOptionsMenu apply. The tab menu
		// needs tabs or bookmarks, and the bookmark button needs bookmarks enabled.
		menu.findItem(R.id.agfapdfactivity_actionbar_menu).setVisible(hasMenuItems() || isBookMarks());
		menu.findItem(R.id.agfapdfactivity_bookmark).setVisible(isBookMarks());
	}
   }

    // Removes the retained search fragment found by tag, hides the blank-out view, leaves search
    // mode and returns the home button to home mode. The fragment must exist, since remove is
    // called on it directly.
    public void closeSearchResults(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        SearchDialogFragment searchDialogFragment = 
        		(SearchDialogFragment)getFragmentManager().findFragmentByTag("SearchDialogFragment");
        transaction.remove(searchDialogFragment).commit();
        blankout.setVisibility(View.GONE);
        hideButtons = false;
        toggleButtonAndPickerControlVisibility();
        reloadSearch=false;
        btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
		btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);

    }
    // Enters search mode: the home button becomes search-back and the other menu items are hidden.
    public void createSearchBar(){

		btn_home_back = (ImageButton) findViewById(R.id.btn_home_back);
		btn_home_back.setImageDrawable(AgfaPDFActivity.this.searchBackIcon);
		btn_home_back.setTag(AgfaPDFActivity.this.searchBackIcon);
		hideMenuItems(hideMenu,false);
    }

    // Builds the menu, keeps it in hideMenu and wires the search view, suggestions, tab menu and
    // bookmark button.
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.agfapdfactivity_actionbar, menu);
		
		// The tab menu button is useful only when there are static tabs or bookmarks.
		if (!hasMenuItems()&& !isBookMarks()) {
			menu.findItem(R.id.agfapdfactivity_actionbar_menu).setVisible(false);
		}
		if (!isBookMarks()) {
			menu.findItem(R.id.agfapdfactivity_bookmark).setVisible(false);
		}
		hideMenu = menu;
		searchView = (SearchView) menu.findItem(R.id.agfapdfactivity_actionbar_search).getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonControlsFadeOutIfNeeded(true, true);
			}
		});
		SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextChange(String newText) {
		    	buttonControlsFadeOutIfNeeded(true, true);
		    	
		    	boolean ret = false;
		    		    	
		    	if (mSuggestPriorSearchesSQLHelper == null) {
		    		mSuggestPriorSearchesSQLHelper = new SuggestPriorSearchesSQLHelper(AgfaPDFActivity.this);
		    	}
		    	
		    	Cursor c = mSuggestPriorSearchesSQLHelper.query(newText);
				
				if (c != null) {
					if (mSimpleCursorAdapter == null) {
						// CursorAdapter needs an "_id" column in its cursor, so it is listed along
						// with the suggestion text.
						String columnId = "_id";
						String[] from = { "suggest_text_1" , columnId  };
						int[] to = {android.R.id.text1};
						mSimpleCursorAdapter = new SimpleCursorAdapter(AgfaPDFActivity.this, 
						        android.R.layout.simple_list_item_1, 
						        c, 
						        from, 
						        to, 
						        0);
						searchView.setSuggestionsAdapter(mSimpleCursorAdapter);
					} else {
						// changeCursor also closes the previous cursor.
						mSimpleCursorAdapter.changeCursor(c);
					}
			    	
					ret = true;
				}

		        return (ret);
		    }
		    
		    // Submitting enters search mode, drops any earlier results fragment, records the query
		    // for suggestions and starts a new search.
		    @Override
		    public boolean onQueryTextSubmit(String query) {
		    	hideButtons = true;	// dont hide buttons when in search mode
		    	createSearchBar();
		    	toggleButtonAndPickerControlVisibility();
		    	searchView.clearFocus();
		    	if(searchDialogFragment!=null)
				{
					transaction = getFragmentManager().beginTransaction();
					transaction.remove(searchDialogFragment);
					transaction.commit();
					searchDialogFragment=null;
				}
		    	
		    	SuggestPriorSearchesSQLHelper helper = new SuggestPriorSearchesSQLHelper(AgfaPDFActivity.this);
		    	helper.addWord(query);
		    	
		    	// Clears the per-page marker before the new search starts.
		    	pageNumAdded = -1;
		    	edcPlusPlusBar_searchFunction(query);
		    	
		    	return true;
		    }
		};
		searchView.setOnQueryTextListener(textListener);
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			// A picked suggestion runs a search directly. Unlike a typed query, it is not stored
			// again.
			@Override
			public boolean onSuggestionClick(int position) {
				boolean ret = false;
				
				if (mSimpleCursorAdapter != null) {
					Cursor c = mSimpleCursorAdapter.getCursor();
					// The cursor row at the clicked position holds the suggestion text.
					c.moveToPosition(position);
					String suggestionStr = c.getString(c.getColumnIndex("suggest_text_1"));

					searchView.setQuery("", false);
					searchView.clearFocus();
					
					edcPlusPlusBar_searchFunction(suggestionStr);
					
					ret = true;
				}
				return ret;
			}
		});
		ImageButton menuButton = (ImageButton) menu.findItem(R.id.agfapdfactivity_actionbar_menu).getActionView();
        menuButton.setBackgroundColor(Color.TRANSPARENT);
        Drawable settingsDrawable = this.getResources().getDrawable(R.drawable.icon_menu);
        menuButton.setImageDrawable(settingsDrawable);
        
        // The bookmark button opens the confirmation page for the current page, not the list.
        bookmarkButton = (ImageButton) menu.findItem(R.id.agfapdfactivity_bookmark).getActionView();
        bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
        Drawable bookmarkDrawable = this.getResources().getDrawable(R.drawable.bookmark_selected);
        bookmarkButton.setImageDrawable(bookmarkDrawable);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				showWebviewInDialog();
			}
		});
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showQuickAction(v);
            }
        });

		return super.onCreateOptionsMenu(menu);
	}
	// Writes the page's cached thumbnail as a PNG under external storage and offers it to a mail
	// app. The file is named after mPageNum, not after the pagenum argument.
	public void sendMail(int pagenum){

		Bitmap bitmap = mAgfaBitmapService.getBitmapFromThumbnailCache(pagenum);
		
		 File sdCard = Environment.getExternalStorageDirectory();
		 System.out.println("PATH : "+sdCard);

		    File dir = new  File (sdCard.getAbsolutePath() + "/tempstorage/Documents/Email");
		    dir.mkdirs();
		    // Reusing mPageNum in the name means a later send of the same page overwrites the
		    // file.
		    File file = new File(dir, "Page-"+ mPageNum +".png");


		    try {
		    	FileOutputStream output = new FileOutputStream(file);
		    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		    	output.flush();
		    	output.close();

		    	String subject = "Document";
		    	String message = "Please, see the attcahed document";
			    Intent email = new Intent(Intent.ACTION_SEND);
			    email.putExtra(Intent.EXTRA_SUBJECT, subject);
			    email.putExtra(Intent.EXTRA_EMAIL, new String[] { "email@email.com" });
			    email.setType("image/png");
			    Uri uri = Uri.fromFile(file);
			    email.putExtra(Intent.EXTRA_STREAM, uri);
			    email.putExtra(Intent.EXTRA_TEXT, message);
		        startActivity(Intent.createChooser(email, "Choose any Email:"));
		    }catch (ActivityNotFoundException activityNotFound) {
		        Toast t = Toast.makeText(this, "There are no email clients installed.",Toast.LENGTH_SHORT);
		        t.show();
		    }
		    catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
	}
	// Every menu preparation resyncs the picker and bookmark button to the current index.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		restoreActionbar(this.currentMuPDFIndex, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public void restoreActionbar(int currentMuPDFIndex, Menu menu) {
		bookmarkButton = (ImageButton) menu.findItem(R.id.agfapdfactivity_bookmark).getActionView();
        bookmarkButton.setBackgroundColor(Color.TRANSPARENT);
        Drawable bookmarkDrawable = this.getResources().getDrawable(R.drawable.bookmark_selected);
        bookmarkButton.setImageDrawable(bookmarkDrawable);
		// Also reopens any bookmark views restored from saved state (see
		// notifyIndexChangedPicker).
		notifyIndexChangedPicker(currentMuPDFIndex);
	}
	
	// Any options item that reaches here, including the home item, leaves the reader. Items with
	// their own listeners handle themselves.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onBackPressed();
		return true;
	}
	
	// In a landscape spread, the left page is mPageNum and the right page is mPageNum + 1.
	public void toggleBookMarkLandScape(boolean leftPage){
		groupToggle=false;
		if(leftPage){
			toggleBookMark(editionKey, mPageNum);
		}else{
			toggleBookMark(editionKey, mPageNum +1);

		}
	}
	// Selects the bookmark button if either page of the spread is bookmarked.
	public void toggleGroup(int pageNum){
		if (isBookMarked(editionKey, pageNum ) || isBookMarked(editionKey, mPageNum +1 ) ){
			bookmarkButton.setSelected(true);
		}
	}
	// Only brings the bookmark button's selected state in line with whether pageNum is bookmarked;
	// no bookmark is added or removed. Taken together, the branches below leave the button
	// selected exactly when the page is bookmarked.
	public void toggleBookMark(String editionID, int pageNum) {
		if (pageNum != 1) {
			// In landscape, an odd page other than 1 clears firstPage. The next even page is then
			// checked as page + 1 and firstPage is set again; e.g. 3 is checked as 3, then 4 is
			// checked as 5.
			if (isLandscape && (pageNum % 2) != 0 ){
				firstPage = false; 
			}
			else if (!firstPage ) {
				// increase the pageNum for grouped pages
				pageNum = pageNum + 1;
				firstPage = true;
			}
		}
		try {
			if (isBookMarked(editionID, pageNum)) {
				if (bookmarkButton.isSelected()) {
					bookmarkButton.setSelected(bookmarkButton
							.isSelected());
				} else {
					bookmarkButton.setSelected(bookmarkButton
							.isSelected() ? false : true);
				}
			} else {
				if (bookmarkButton.isSelected()) {
					bookmarkButton.setSelected(bookmarkButton
							.isSelected() ? false : true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	Dialog webViewDialog;
   // Opens the bookmark confirmation page in a dialog: fullscreen on smartphones, a plain untitled
   // dialog otherwise. The dialog cannot be cancelled by the user, so MyWebViewClient closes it
   // when the page reports closeBookmarkDialog.
   private void showWebviewInDialog() 
   {
		int files = thumbnailDir.indexOf("editions");			
		String filesLocation = thumbnailDir.substring(0,files);	   	
       WebView webView;
       final boolean smartphoneCheck = isSmartphone();
       
       if(smartphoneCheck)
       {
    	   webViewDialog = new Dialog(AgfaPDFActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	   webViewDialog.setContentView(R.layout.webviewconfirmationdialog);
    	   webView = (WebView) webViewDialog.findViewById(R.id.wb_conwebview);
       }
       else
       {
    	    webViewDialog = new Dialog(this);
           	webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	webViewDialog.setContentView(R.layout.webviewdialog);
            webView = (WebView) webViewDialog.findViewById(R.id.wb_webview);
       }
       
	   	webViewDialog.setCancelable(false);
	   	webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

	   	WebSettings webSettings  = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

		// The page gets the bookmarks file, edition, files root and current page. MyWebViewClient
		// then injects the current state when loading finishes.
		webView.loadUrl("file:///android_asset/www/edc.html?bookmarks="+bmJsonDirLocation+"/bookmarks.json&edition="+editionKey+"&path="+filesLocation+"&view=bookmark_confirm&page="+mPageNum);

      webViewDialog.show();
   }  
   
   // Percent-encodes the string's bytes in the given charset. Printable ASCII passes through
   // except space, quote, %, angle brackets, square and curly brackets, backslash, caret, backtick
   // and pipe, e.g. "a b" becomes "a%20b".
   public static String stringByAddingPercentEscapesUsingEncoding(final String s, final String enc) throws UnsupportedEncodingException {

       //Characters outside printable ASCII and reserved characters are percent-escaped
	    final byte[] bytes = s.getBytes(enc);            
	    final StringBuilder out = new StringBuilder(bytes.length);          
	    for (int i = 0; i < bytes.length; i++) {
	     int cp;
	     // Java bytes are signed, so adding 256 turns negative bytes into 128..255, e.g. -61
	     // becomes 195 and is written as "%C3".
	     if (bytes[i] < 0) {
	      cp = bytes[i] + 256;
	     } else {
	      cp = bytes[i];
	     }
	               
	      if (cp > 0x20 && cp < 0x7f && cp != '\"' && cp != '%' && cp != '<'
	        && cp != '>' && cp != ' ' && cp != '[' && cp != '\\' && cp != ']'
	        && cp != '^' && cp != '`' && cp != '{' && cp != '|' && cp != '}') {
	       out.append((char) cp);
	      } else {
	       out.append(String.format("%%%02X", cp));
	      }
	     }

	    return out.toString();        
	   }


	// Builds the JSON the confirmation page receives. In landscape it covers both pages of the
	// spread unless the index is the first or last page. For example, with 10 pages and index 4
	// (mPageNum 5) it gives pages 5 and 6; at index 0 it gives mPageNum alone.
	public String writeBookMarkConfirmationJson(boolean landscape) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        int [] pages;
        if(landscape && currentMuPDFIndex != 0 && mPages - 1 != currentMuPDFIndex){
            pages = new int[]{mPageNum, mPageNum + 1};
        }else {
            pages = new int[]{mPageNum};
        }

		List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		BookMarksConfirmation updatedBookMarks = new BookMarksConfirmation();
        for (int k = 0; k < pages.length; k++) {
            Bookmark bookmark = new Bookmark();
            // Thumbnails are named by 0-based index, so page 5 uses "<bmThumbnail>4.png".
            String thumbnailPath = bmThumbnail+String.valueOf(pages[k]-1)+".png";
            bookmark.setPage(pages[k]);
            if(AgfaPDFActivity.this.isBookMarked(editionKey, pages[k]))
                bookmark.setIsBookmarked(1);
            else
                bookmark.setIsBookmarked(0);
            bookmark.setThumbnail(thumbnailPath);
            bookmark.setEditionName(mAgfaPDFPagePickerAdapterTweaked.editionName);
            bookmark.setKioskTitle(mAgfaPDFPagePickerAdapterTweaked.kioskTitle);
            bookmarkList.add(bookmark);
        }
        String json = gson.toJson(updatedBookMarks.withBookmarks(bookmarkList));
        return json;
	}
    // One entry of the tab menu: its label and the HTML shown when it is picked.
    class ImprintAction {
    	public String tab_name;
    	public String content;
    }
	
    // Shows the tab menu under the given view. The list is built once from the "static_tabs" array
    // of the edition_json extra, plus a Bookmarks entry when bookmarks are enabled. Later calls
    // reuse the cached list.
    void showQuickAction(View v) {
    	this.buttonControlsFadeOutIfNeeded(true, true);
		
    	//Populate the ImprintAction array with the JSON from the intent
    	if (imprintActionsArr == null) {
			imprintActionsArr = new ArrayList<ImprintAction>();

			// A JSON error stops parsing; tabs read before the error stay in the list.
			String editionJSON = getIntent().getStringExtra("edition_json");
			
			try {
			     JSONObject jsonEditionObject = new JSONObject(editionJSON);
			     JSONArray jsonArrStaticTabs = jsonEditionObject.getJSONArray("static_tabs");
			     
			     for (int i=0; i < jsonArrStaticTabs.length(); i++) {					
					JSONObject imprintActionJSONObject = jsonArrStaticTabs.getJSONObject(i);
					ImprintAction imprintAction = new ImprintAction();
					imprintAction.tab_name = imprintActionJSONObject.getString("tab_name");
			     	imprintAction.content = imprintActionJSONObject.getString("content");
			     	imprintActionsArr.add(imprintAction);
			     }
			} catch (JSONException e) {			
				e.printStackTrace();
			}

			//dynamic bookmark button
			if (isBookMarks()) {
				// The Bookmarks entry has empty content. Clicks recognise it by its label.
				Log.v(TAG, "Show bookmarks menu item: ");
				ImprintAction imprintAction = new ImprintAction();
				imprintAction.tab_name = getString(R.string.Bookmarks);
				imprintAction.content = "";
				imprintActionsArr.add(imprintAction);
			}
    	}

    	mQuickAction = new QuickAction(this,QuickAction.VERTICAL);
		for (int i=0; i < imprintActionsArr.size(); i++) {
	    	ImprintAction imprintAction = imprintActionsArr.get(i);
	    	// The action id is the list index, so pos in the click handler indexes
	    	// imprintActionsArr directly.
	    	mQuickAction.addActionItem(new ActionItem(i, imprintAction.tab_name, null));
	    } 
		mQuickAction.show(v);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
		    	ImprintAction imprintAction = imprintActionsArr.get(pos);
				// An entry whose label equals the Bookmarks string opens the bookmark list; any
				// other entry opens its HTML.
				if (imprintAction.tab_name.equals(getString(R.string.Bookmarks))) {
					launchBookMarklistWebView();
				} else {
					showImprintDialog(imprintAction.tab_name, imprintAction.content);
				}
			}
		});
   }
    
    // True after a recreation, read from the saved bundle, so the loading dialog is not shown a
    // second time.
    boolean removeStartupProgressDialog = false;
    
    // Shows a tab's HTML. On Honeycomb and later it uses a retained fragment, reused and updated
    // if it already exists. On earlier versions it uses a dialog whose texts are kept so
    // onSaveInstanceState can show it again after rotation.
    void showImprintDialog(String headerText, String htmlContent) {
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
    	{
    		// Hides the controls first, then sets hideButtons so later fades run immediately.
    		toggleButtonAndPickerControlVisibility();
    		hideButtons = true;
    		FragmentTransaction transaction    = getFragmentManager().beginTransaction();
    	 	transaction.setCustomAnimations(R.anim.fragment_slide_up_in,R.anim.fragment_slide_up_out);
    		ImprintDialogFragment imprintDialogFragment = (ImprintDialogFragment)getFragmentManager().findFragmentByTag("ImprintDialogFragment");
    		if(imprintDialogFragment==null)
    		{
    			imprintDialogFragment = new ImprintDialogFragment(headerText, htmlContent);
    			imprintDialogFragment.setRetainInstance(true);
    			transaction.add(R.id.fragment_layout,imprintDialogFragment,"ImprintDialogFragment");
    		} else {
				imprintDialogFragment.setImprintContent(headerText,htmlContent);
				transaction.show(imprintDialogFragment);
			}
    	 	transaction.commit();
    	}
    	else 
    	{
    		imprintDialogLayoutHeaderText = headerText;
    		imprintDialogLayoutHTMLContentText = htmlContent;
    		
    		LayoutInflater layoutInflater = LayoutInflater.from(this);
    		imprintDialogLayout = new ImprintDialogLayout(AgfaPDFActivity.this, layoutInflater);
    		imprintDialogLayout.setImprintContent(headerText, htmlContent);
    		imprintDialogLayout.dialog.show();   		
    	}
		
    }
   
    // Looks up the edition id followed directly by the page number in mPagesMap, e.g. "A" and 3
    // give "A3".
    boolean isBookMarked(final String editionId, final int pageNumber) {
    	boolean marked = false;
    	String key = editionId + String.valueOf(pageNumber);

    	if (mPagesMap.containsKey(key)) {
    		marked = true;
    	}    	
    	
    	return marked;
    }
    // Records a bookmark in both maps and then syncs the bookmark button. The thumbnail path uses
    // the 0-based index, e.g. page 3 with base "t/" gives "t/2.png".
    void addBookMark(final String editionId, final int pageNumber, final String thumbnail,
                     final String editionName, final String kioskTitle) {
        Page updatePage = new Page();
        int thumbnailNum=pageNumber-1;
        String finalThumbnail = thumbnail+String.valueOf(thumbnailNum)+".png";
        String pagenumber=String.valueOf(pageNumber);
        String pageKey = editionId + pagenumber;

        // For a known edition, the page is appended to the existing list in place, and putting the
        // list back replaces it with itself.
        if (mEditionPageMap.containsKey(editionId)) {
            List<Page> updatePages = mEditionPageMap.get(editionId);
            updatePage.setPage(pageNumber);
            updatePage.setThumbnail(finalThumbnail);
            updatePage.setEditionName(editionName);
            updatePage.setKioskTitle(kioskTitle);
            updatePages.add(updatePage);

            mPagesMap.put(pageKey, updatePage);
            mEditionPageMap.put(editionId, updatePages);
        }
        else {
            // Only the page list of this Edition object is stored; the Edition itself is not kept.
            Edition updateEdition = new Edition();
            updateEdition.setId(editionId);
            updatePage.setPage(pageNumber);
            updatePage.setThumbnail(finalThumbnail);
            updatePage.setEditionName(editionName);
            updatePage.setKioskTitle(kioskTitle);
            List<Page> updatePages = new ArrayList<Page>();
            updatePages.add(updatePage);
            updateEdition.setPages(updatePages);

            mPagesMap.put(pageKey, updatePage);
            mEditionPageMap.put(editionId, updatePages);
        }

        this.toggleBookMark(editionId, pageNumber);

    }
    // Removes every page key of the edition from mPagesMap, then the edition itself. An unknown id
    // changes nothing.
    void deleteAllBookMark(final String editionId) {
    	if (mEditionPageMap.containsKey(editionId)) {
	    	List<Page> updatePages = mEditionPageMap.get(editionId);
	    	for (Page page : updatePages) {
	    		String pageKey = editionId + String.valueOf(page.getPage());
	    		mPagesMap.remove(pageKey);
	    	}
    	}

    	mEditionPageMap.remove(editionId);
    }
    // Removes the first matching page, drops the edition when its list becomes empty, removes the
    // key and resyncs the button. Nothing happens for an unknown edition.
    void deleteBookMark(final String editionId, final int pageNumber) {
    	String pageKey = editionId + String.valueOf(pageNumber);

    	if (mEditionPageMap.containsKey(editionId)) {
	    	List<Page> updatePages = mEditionPageMap.get(editionId);
	    	for (Page page : updatePages) {
        		if (page.getPage() == pageNumber) {
        			updatePages.remove(page);
                    if (updatePages.isEmpty())
                        mEditionPageMap.remove(editionId);
        			// Stopping right after the removal avoids continuing a for-each over a list
        			// that was just changed, which would throw ConcurrentModificationException.
        			break;
        		}
	    	}
	    	
	    	mPagesMap.remove(pageKey);
			this.toggleBookMark(editionId, pageNumber);
    	}
    }
    
    // Loads bookmarks.json from bmJsonDirLocation into both maps. Entries are put over the
    // existing ones, never cleared, so in-memory bookmarks missing from the file remain. A missing
    // file is an IOException and leaves the maps unchanged.
    void readBookMarkJson() {
		File mediaStorageDir = new File(bmJsonDirLocation);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();

		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(new File(mediaStorageDir, "bookmarks.json"));
			br = new BufferedReader(new InputStreamReader(fis));
			mbookMarks = gson.fromJson(br, BookMarks.class);
			
			System.out.println("Edition: " + mbookMarks.getEditions());
			
			List<Edition> listOfEditions = mbookMarks.getEditions();
			// Each edition's page list is stored as given by Gson, and every page gets its
			// edition-plus-page key.
			for (Edition edition : listOfEditions) {
				mEditionPageMap.put(edition.getId(), edition.getPages());
				for (Page page : edition.getPages()) {
					String pageKey = edition.getId() + String.valueOf(page.getPage());
					mPagesMap.put(pageKey, page);
					System.out.println(pageKey);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
    }
    // Rebuilds the JSON from mEditionPageMap alone and overwrites bookmarks.json, creating the
    // directory if needed. mPagesMap is not written because it can be rebuilt from the editions.
    // Write failures are only logged.
    void writeBookMarkJson() {
    	Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		List<Edition> updateEditions = new ArrayList<Edition>();
		BookMarks updatedBookMarks = new BookMarks();
		
		for (Map.Entry<String, List<Page>> entry : mEditionPageMap.entrySet()) {
			Edition updatedEdition = new Edition();
			updatedEdition.setId(entry.getKey());
			updatedEdition.setPages(entry.getValue());
			
			updateEditions.add(updatedEdition);
		}

		// Pretty-printed with HTML escaping off, so paths and text are written as they are.
		String json = gson.toJson(updatedBookMarks.withEditions(updateEditions));
		
		File mediaStorageDir = new File(bmJsonDirLocation);
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			FileOutputStream fos;

			try {
				fos = new FileOutputStream(new File(mediaStorageDir,"bookmarks.json"));
				fos.write(json.getBytes());
				fos.close();
			} catch (IOException e) {
				Log.e("Exception", "File write failed: " + e.toString());
			}
		}
	}

    
    // Reads "enableBookmarks" from the pdf_json_spec extra; only "true" or "1" enables bookmarks.
    // The spec is parsed again on every call, and a missing key or bad JSON gives false.
    boolean isBookMarks() {
		boolean item = false;
		
		String pdfJsonSpec = getIntent().getStringExtra("pdf_json_spec");
		try {
			JSONObject pdfJSONObject = new JSONObject(pdfJsonSpec);
			String bookmarkFlag = pdfJSONObject.getString("enableBookmarks");
			Log.v(TAG, "enableBookmarks flag: " + bookmarkFlag);
			if (bookmarkFlag.equals("true") || bookmarkFlag.equals("1")) {
				item = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG, "enableBookmarks flag: " + item);
		return item;
	}
    
	// True unless edition_json fails to parse or the first element of "static_tabs" is missing or
	// null. For example, an empty array gives false.
	boolean hasMenuItems() {
		boolean items = true;
		
		String editionJSON = getIntent().getStringExtra("edition_json");
		try {
			JSONObject jsonEditionObject = new JSONObject(editionJSON);
			if (jsonEditionObject.getJSONArray("static_tabs").isNull(0)) {
				items = false;
			}
		} catch (JSONException e) {
			items = false;
		}
		return items;
	}
	
	//Initialization run once the bitmap service is connected
	void startAsyncInitialization() {
		// Runs once the service is connected. onPreExecute (UI thread) hands core to the service
		// and starts loading the current page. doInBackground parses the spec, builds adapters and
		// derives paths. onPostExecute (UI thread) attaches everything to the views.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				long preExecuteStart = SystemClock.uptimeMillis();
				
				// The service needs the core before any bitmap request, so this comes first.
				mAgfaBitmapService.setMuPDFCore(core);

				// Starts rendering around the current index before the slower JSON parsing, so the
				// first page can appear early.
				mAgfaBitmapService.loadBitmapsOnCurrentIndex(currentMuPDFIndex, mParentWidth, mParentHeight, 1f, isLandscape, AgfaBitmapService.THREAD_TYPE_BG, true);
				
				// Skipped after recreation, so the loading dialog does not flash again on
				// rotation.
				if(!removeStartupProgressDialog)
				{
				 mProgressDialog = new ProgressDialog(AgfaPDFActivity.this);
				 mProgressDialog.setIndeterminate(true);
				 mProgressDialog.setMessage(getString(R.string.LOADING));
				 mProgressDialog.show();
				}
				long preExecuteEnd = SystemClock.uptimeMillis();
				Log.v(TAG,"execution, onPreExe: " + (preExecuteEnd - preExecuteStart) + " ms");
			}

			@Override
			protected Void doInBackground(Void... params) {
				long backgroundStart = SystemClock.uptimeMillis();
				// A null spec skips parsing, leaving colours and sections at whatever the static
				// fields already hold.
				String pdfJsonSpec = getIntent().getStringExtra("pdf_json_spec");
					if(pdfJsonSpec!=null)
					{
					try {
						parseJSONData(pdfJsonSpec);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				
				// HTML files matched later by invokeChildBrowserForEDCPlusPlusLink.
				edcPlusPlusHTMLFiles = getIntent().getStringArrayListExtra("edc_html_files");

				mAgfaBitmapService.setPickerImageContraints(mImageWidth, mImageHeight);
				
			    int pageWidth = root.getWidth();
				int pageHeight = root.getHeight();
				// The picker adapter parses the same spec. mapMuPDFIndexToSectionIndex and the
				// search table name depend on it, so they must not run before this point.
				mAgfaPDFPagePickerAdapterTweaked = new AgfaPDFPagePickerAdapterTweaked(AgfaPDFActivity.this, mPages, isLandscape);
				try {
					mAgfaPDFPagePickerAdapterTweaked.parseJSONFromString(pdfJsonSpec);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//Set up the bitmap service
				mAgfaBitmapService.setPageViewerUIListener(mAgfaPDFPageViewer);
				// Connects the viewer and picker to the service in both directions, so rendered
				// bitmaps reach the views and the views can request pages.
				mAgfaPDFPageViewer.setAgfaBitmapService(mAgfaBitmapService);
				mAgfaBitmapService.setMiniBitmapUIListener(mAgfaPDFPagePickerTweaked);
				mAgfaPDFPagePickerTweaked.setAgfaBitmapService(mAgfaBitmapService);
				mAgfaPDFPageViewer.setLinkInfos(core);
				
				//Derive the edition key and bookmark/thumbnail locations from the pdf location
				String editionKeyLocation = getIntent().getData().toString();
				// Example for data "/a/editions/e1/p.pdf": editionKey "editions/e1/p.pdf",
				// bookmarks dir "/a/editions/bookmark", thumbnailDir "/a/editions/e1/thumbnails"
				// and bmThumbnail "editions/e1/thumbnails/". The data string must contain
				// "editions".
				int files = editionKeyLocation.indexOf("editions");
				editionKey = editionKeyLocation.substring(files, editionKeyLocation.length());

				int lastIndexOfPath = editionKeyLocation.lastIndexOf("/");
				String thumbnailPathLocation = editionKeyLocation.substring(0,lastIndexOfPath);
				bmJsonDirLocation = editionKeyLocation.substring(0,files+"editions".length())+"/bookmark";
				thumbnailDir = thumbnailPathLocation+"/thumbnails";
				// thumbnailDir starts with the same prefix as the data string, so the same offset
				// cuts it to the path from "editions" on.
				bmThumbnail = thumbnailDir.substring(files,thumbnailDir.length())+"/";
				// Needs bmJsonDirLocation, so it must come after the line that sets it.
				readBookMarkJson();
				mAgfaBitmapService.setThumbnailCacheLocation(thumbnailDir);
						
				mAgfaPDFPageViewerAdapter = new AgfaPDFPageViewerAdapterTweaked(AgfaPDFActivity.this, mPages, pageWidth, pageHeight, isLandscape);
				long backgroundEnd = SystemClock.uptimeMillis();
				Log.v(TAG,"execution on doInBG: " + (backgroundEnd - backgroundStart) + " ms");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				long postExecuteStart = SystemClock.uptimeMillis();
				
				// The views get their adapters on the UI thread
				mAgfaPDFPagePickerTweaked.setAdapter(mAgfaPDFPagePickerAdapterTweaked);
				// The picker is laid out at mThumbnailHeight.
				mAgfaPDFPagePickerTweaked.getLayoutParams().height = mThumbnailHeight;
				mAgfaPDFPageViewer.setAdapter(mAgfaPDFPageViewerAdapter);
				mAgfaPDFPageViewer.requestLayout();
				mAgfaPDFPagePickerTweaked.requestLayout();
				
		    	// Reads the picker's current height for the edge overlay right after
		    	// requestLayout.
		    	mAgfaEdgeEffectOverlay.setThumbnailPickerHeight(mAgfaPDFPagePickerTweaked.getHeight());

		    	//Footer to resolve overlap with the buttons
		    	View footer = new View(AgfaPDFActivity.this);
		    	// A spacer footer as tall as the buttons keeps the last contents row clear of
		    	// them.
		    	footer.setBackgroundColor(Color.WHITE);
		    	footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageButtonThumbnails.getHeight()));
		    	
				LayoutInflater inflateIt = LayoutInflater.from(AgfaPDFActivity.this);
				View header = inflateIt.inflate(R.layout.toc_edc_header, null);
				View bmfooter = inflateIt.inflate(R.layout.toc_edc_bookmark_footer, null);

				// Custom colours tint the header strip and buttons and make the bar visible.
				if(isCustomizedColor) {
					View topFooter = header.findViewById(R.id.toc_edc_header_top_footer);
					topFooter.setBackgroundColor(primaryColor);
					imageButtonList.setBackgroundColor(primaryColor);
					imageButtonThumbnails.setBackgroundColor(primaryColor);

					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						deprecatedEDCPlusPlusBar.setBackgroundColor(primaryColor);
					}
					else
						actionBar.show();

				}
				// Runs before the block below on the same versions, so the primaryColor background
				// set there is the one that stays.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !isCustomizedColor)
				{
					actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
					actionBar.show();
				}
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				{	
					actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
					actionBar.show();
					View sectionLabel = header.findViewById(R.id.toc_edc_header_section_label);
					sectionLabel.setBackgroundColor(secondaryColor);
					footer.setBackgroundColor(tertiaryColor);
				}
				TextView textView1 = (TextView)header.findViewById(R.id.toc_edc_header_text_1);
				TextView textView2L = (TextView)header.findViewById(R.id.toc_header_text_2_left);
				TextView textView2R = (TextView)header.findViewById(R.id.toc_header_text_2_right);
				AgfaStaticConvenience.setTextViewFontBold(textView1);
				AgfaStaticConvenience.setTextViewFontBold(textView2L);
				AgfaStaticConvenience.setTextViewFontBold(textView2R);	
				
				// Computed here because it needs the picker adapter built in doInBackground.
				mTOCPos = mapMuPDFIndexToSectionIndex(currentMuPDFIndex);
				if (isBookMarks())
				{
					//bookmarks button at the bottom of the TOC
					tableOfContents.addFooterView(bmfooter);
				}
				// Footers are added in this order: bookmark footer (if any), then spacer. The
				// click bounds in onCreate count on two footers and the bookmark footer coming
				// first.
				tableOfContents.addFooterView(footer);
				tableOfContents.addHeaderView(header);
			    tableOfContents.setAdapter(new TOCAdapter(AgfaPDFActivity.this, 0));
				tableOfContents.setBackgroundColor(Color.parseColor("#D4D4D4"));
			    
			    //Limit the table of contents to 3/4 of the height
	    		tableOfContents.requestLayout();
			    
			    // Caps the list at three quarters of the root height, e.g. 1200 px for a root of
			    // 1600 px.
			    if (tableOfContents.getHeight() > (mParentHeight * 3) / 4) {
			    	RelativeLayout.LayoutParams tOCLayoutParams = (RelativeLayout.LayoutParams) tableOfContents.getLayoutParams();
			    	tOCLayoutParams.height = (root.getHeight() * 3) / 4;
			        tableOfContents.setLayoutParams(tOCLayoutParams);             
			    }
		    	
		    	// Starts the delayed fade of the buttons.
		    	buttonControlsFadeOutIfNeeded(false, false);
		    	
		    	if (mProgressDialog != null) {
		    		mProgressDialog.dismiss();
		    		mProgressDialog = null;
		    	}
		    	
		    	// Keeps the edge effect overlay drawn above the views attached above.
		    	mAgfaEdgeEffectOverlay.bringToFront();

				// Forces every top-level child to redraw and re-measure after the adapters and
				// colours changed.
				int count = 0;
				View v;
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.agfapdfactivity_root_root);
				while (count < frameLayout.getChildCount()) {
			       v = frameLayout.getChildAt(count); 
			       Log.v(TAG, "v: " + v.getClass());
			       v.invalidate();
			       v.requestLayout();
			       count++;
				}

				// Syncs the viewer, picker, contents list and bookmark button to the starting
				// index in one call.
				notifyIndexChanged(currentMuPDFIndex, NOTIFYINDEXCHANGED_PICKER);

				mAgfaPDFPageViewer.setBackgroundColor(secondaryColor);

				imageButtonList.setBackgroundColor(primaryColor);
				imageButtonThumbnails.setBackgroundColor(primaryColor);
				// Returns false so the buttons' click handlers still receive the touch.
				View.OnTouchListener onTouchListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) 
						{
							v.setBackgroundColor(primaryColor);
						}
						else if (MotionEvent.ACTION_UP == event.getAction()) 
						{
							v.setBackgroundColor(primaryColor);
						}
						return false;
					}
				};
			    imageButtonList.setOnTouchListener(onTouchListener);
			    imageButtonThumbnails.setOnTouchListener(onTouchListener);
			    long postExecuteEnd = SystemClock.uptimeMillis();
			    Log.d(TAG,"Execution onPostExecute end: " + (postExecuteEnd - postExecuteStart) + " ms");
				// On newer versions, a restored child browser or imprint fragment keeps the bar
				// hidden. On older versions, a search interrupted by rotation is run again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					hideActionBarIfAnyFragmentVisible();
				} else {
					onPostRestoreInstanceStateDeprecated();
				}
			}
		}.execute((Void[]) null);
	}
	// Hides the action bar when a child browser, edc++ browser or imprint fragment is visible,
	// checking them in that order.
	public void hideActionBarIfAnyFragmentVisible() {

		//Check if the child browser is present
		Fragment childBrowserFragment = getFragmentManager().findFragmentByTag("ChildBrowserFragment");
		
		if (childBrowserFragment != null && childBrowserFragment.isVisible() == true) {
			getActionBar().hide();
			return;
		}
		
		//Check if the edc++ child browser is present
		Fragment edcPlusPlusFragment = getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
		
		if (edcPlusPlusFragment != null && edcPlusPlusFragment.isVisible() == true) {
			getActionBar().hide();
			return;
		}

		Fragment imprintDialogFragment = getFragmentManager().findFragmentByTag("ImprintDialogFragment");
		
        if (imprintDialogFragment!=null && imprintDialogFragment.isVisible() == true) {
        	getActionBar().hide();
        	return;
        }
	}
    
	// Reads the document spec. "sections" is required and throws if missing. Colours, highlight,
	// drop-down colours, zoom limits and the one-page contents flag are optional, and each falls
	// back to its default on its own.
	void parseJSONData(String pdfJsonSpec) throws JSONException {
    	JSONObject jsonObject = new JSONObject(pdfJsonSpec);
		
		JSONArray sections = jsonObject.getJSONArray("sections");
		
		//Default colours
		primaryColor = Color.argb(255, 0, 0, 0);
		// Every colour is reset here before the spec is applied, so no value carries over from a
		// previously opened document.
		secondaryColor = Color.argb(255, 224, 224, 224);
		tertiaryColor = Color.argb(255, 247, 247, 247);
		// Each colour has its own try, so a bad primary colour does not block the secondary or
		// tertiary one.
		try {
			JSONObject jsonPrimaryColor = (JSONObject)jsonObject.get("primaryColor");
			primaryColor = decodeColor(jsonPrimaryColor);
			isCustomizedColor=true;

		} catch (JSONException e) {
			//use default
		}
		try {
			JSONObject jsonSecondaryColor = (JSONObject)jsonObject.get("secondaryColor");
			secondaryColor = decodeColor(jsonSecondaryColor);
			isCustomizedColor=true;

		} catch (JSONException e) {
			//use default
		}
		try {
			JSONObject jsonTertiaryColor = (JSONObject)jsonObject.get("tertiaryColor");
			tertiaryColor = decodeColor(jsonTertiaryColor);
			isCustomizedColor=true;

		} catch (JSONException e) {
			//use default
		}
		try {
			highlightColor = Color.BLUE;
			highlightAlpha = defaultHighlightAlpha;
			// The float alpha is in 0..1 and scaled to 0..255, e.g. 0.35 gives (int)89.25 = 89.
			if (jsonObject.has("edcHighlightColor") && jsonObject.has("edcHighlightAlpha")) {
				highlightAlpha = (int)((float)jsonObject.getDouble("edcHighlightAlpha") * 255f);
				
				JSONObject jsonHighlightColor = (JSONObject)jsonObject.get("edcHighlightColor");
			
				int r = jsonHighlightColor.getInt("red");
				int g = jsonHighlightColor.getInt("green");
				int b = jsonHighlightColor.getInt("blue");
				highlightColor = Color.argb(highlightAlpha, r, g, b);
			}
			else if (jsonObject.has("edcHighlightColor")) {
				JSONObject jsonhighlightColor = (JSONObject)jsonObject.get("edcHighlightColor");
				highlightColor = decodeColor(jsonhighlightColor);
			}
		} catch (JSONException e) {
			//use default
		}

		//Drop down colours
		dropDownBGColor = Color.argb(255, 255, 255, 255);
		// isDropDownCustomized is set to true here whether or not the spec has drop-down colours.
		dropDownTextColor = Color.argb(255, 0, 0, 0);
		isDropDownCustomized = true;
		try {
			// If dropDownBG parses but dropDownText is missing, the background is already changed
			// and the text keeps its default.
			if (jsonObject.has("dropDownBG")) {
				dropDownBGColor = decodeColor((JSONObject)jsonObject.get("dropDownBG"));
				dropDownTextColor = decodeColor((JSONObject)jsonObject.get("dropDownText"));
			}
		} catch (JSONException e) {
			//ignore
		}
		
		// Both zoom limits must be present for isZoomCustomized to be set.
		try {
			maxPortraitZoom = (float)jsonObject.getDouble("maxPortraitZoom");
			maxLandscapeZoom = (float)jsonObject.getDouble("maxLandscapeZoom");
			isZoomCustomized = true;
		} catch (JSONException e) {
			//use default
		}
		
		// Only an explicit true in edcTocShowOnePage makes contents rows show a single page.
		try {
			bTocShowOnePage = jsonObject.has("edcTocShowOnePage") && jsonObject.getBoolean("edcTocShowOnePage");		
		} catch (JSONException e) {
			bTocShowOnePage = false;
		}
		
		pdfSections = sections;
		
		// Builds the page-number-to-index map from the same sections the contents list uses.
		setupPageMapToPdf(pdfSections);
    }
    
    //Populate Page Number to PDF Index Mapping
    void setupPageMapToPdf(JSONArray sections) {
    	// Assigns PDF indexes in order of first appearance of each displayOrder. Repeated values
    	// keep their first index. For example, sections with pages [1,2] and [2,3] give 1→0, 2→1
    	// and 3→2.
    	int sectionsTotal = sections.length();
		int pdfIndex = 0;
		Log.v(TAG, "setupPageMap: Create Map Page Number to Pdf Index");
		for (int i=0; i<sectionsTotal; i++) {			
			try {
				JSONObject sectionI = (JSONObject)sections.get(i);
				String sectionName = sectionI.getString("name");
				
				JSONArray pages = sectionI.getJSONArray("pages");
				int pagesTotal = pages.length();
				
				for (int j=0; j<pagesTotal; j++) {
					String displayOrder = pages.getJSONObject(j).getString("displayOrder");
					// A displayOrder seen before gets no new index, so shared pages do not shift
					// the pages after them.
					if (!mPdfPageIndex.containsKey(displayOrder)) {
						Log.v(TAG, "setupPageMap: Section" + sectionName + ", PageId: " + displayOrder + ", PdfIndex: " + pdfIndex);
						mPdfPageIndex.put(displayOrder, pdfIndex++);
					} 
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
    }
	
    // Builds an ARGB colour from red, green, blue and alpha. A missing key returns opaque black,
    // even when the RGB values are present.
    int decodeColor(JSONObject jo) throws JSONException {
		int argb = Color.argb(255, 0, 0, 0);
		try {
			int r = jo.getInt("red");
			int g = jo.getInt("green");
			int b = jo.getInt("blue");
			int alpha = 255;
			String alphaStr = jo.getString("alpha");
			// An alpha that parses as a number is treated as 0..1 and scaled, e.g. "0.5" gives
			// 127.
			if (isDouble(alphaStr)) {
				alpha = (int)((float)Double.parseDouble(alphaStr) * 255f);
			}
			else if (isInteger(alphaStr)) {
				alpha = Integer.parseInt(alphaStr);
			}
			
			argb = Color.argb(alpha, r, g, b);
		} catch (JSONException e) {
			//Ignore, return black
		}
		return argb;
    }
    
	// True when Double.parseDouble accepts the string.
	boolean isDouble(String s) {
		boolean b = true;
		
		try {
		    Double.parseDouble(s);
		}
		catch(NumberFormatException e) {
			b = false;
		}
		
		return b;
	}
	// True when Integer.parseInt accepts the string.
	boolean isInteger(String s) {
		boolean b = true;
		
		try {
		    Integer.parseInt(s);
		}
		catch(NumberFormatException e) {
		    b = false;
		}
		
		return b;
	}
	
    // Allows one more action-bar height compensation in slideUpDownFromToBottom after each start.
    @Override
    protected void onStart() {
		super.onStart();
		needAdjust = true;
    }

    @Override
    protected void onStop() {
		super.onStop();
		
		// The loading dialog is dismissed when the activity stops, so it is not left attached to a
		// window that is going away.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
    }

	// Receives the bound AgfaBitmapService. Connecting starts initialization. A disconnect clears
	// the core, pending handler work and listeners on both sides.
	private ServiceConnection mConnection = new ServiceConnection() 
    {

		//Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			// The binder is a local one, so the service object is used directly.
			AgfaBitmapService.LocalBinder binder = (AgfaBitmapService.LocalBinder) service;
			mAgfaBitmapService = binder.getService();
			mAgfaBitmapServiceBound = true;

			startAsyncInitialization();
		}

		//Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			// Clears pending messages on all three handlers before dropping the core and
			// listeners, so no queued work runs against them afterwards.
			synchronized (this) {
				mAgfaBitmapService.setMuPDFCore(null);

				mAgfaBitmapService.mHandlerPageCache.removeCallbacksAndMessages(null);
				mAgfaBitmapService.mHandlerPickerCache.removeCallbacksAndMessages(null);
				mAgfaBitmapService.mHandlerMisc.removeCallbacksAndMessages(null);

				mAgfaBitmapService.setPageViewerUIListener(null);
				mAgfaPDFPageViewer.setAgfaBitmapService(null);
				mAgfaBitmapService.setMiniBitmapUIListener(null);
				mAgfaPDFPagePickerTweaked.setAgfaBitmapService(null);
				mAgfaBitmapServiceBound = false;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves any in-memory bookmarks before teardown.
		if(!mEditionPageMap.isEmpty()) {
			writeBookMarkJson();
		}
		// Resets the shared slide height override for the next instance.
		heightActual = 0;
		// bound only once the document opened
		if (core != null) {
			// If the core never opened, onCreate returned before binding, so there is nothing to
			// unbind.
			unbindService(mConnection);
		}
		// Clears pending work on each of the service's handlers, checking each for null first.
		if (mAgfaBitmapService != null) {
			if (mAgfaBitmapService.mHandlerPageCache != null) {
				mAgfaBitmapService.mHandlerPageCache.removeCallbacksAndMessages(null);
			}
			if (mAgfaBitmapService.mHandlerPickerCache != null) {
				mAgfaBitmapService.mHandlerPickerCache.removeCallbacksAndMessages(null);
			}
			if (mAgfaBitmapService.mHandlerMisc != null) {
				mAgfaBitmapService.mHandlerMisc.removeCallbacksAndMessages(null);
			}
		}

		// Releases the bitmaps held by the viewer and the picker.
		if (mAgfaPDFPageViewer != null) {
			mAgfaPDFPageViewer.onDestroyRemoveAllBitmapsOnUI();
		}
		if (mAgfaPDFPagePickerTweaked != null) {
			mAgfaPDFPagePickerTweaked.onDestroyRemoveAllBitmapsOnUI();
		}
	}

	// Leaves through the base class.
	public void homeBtnHandler(View v)
	{
		super.onBackPressed();
	}
	
	/**
	 * Shows the thumbnail picker and hides the table of contents
	 */
	public void toggleThumbnailPicker(View v) {
		
		// Stops running animations before starting the slide; a missing animation throws inside
		// the try and is only logged.
		linearLayoutImagePickers.clearAnimation();

		try{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                deprecatedEDCPlusPlusBar.getAnimation().cancel();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
			linearLayoutImagePickers.getAnimation().cancel();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The bar is shown together with the picker.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			deprecatedEDCPlusPlusBar.setVisibility(View.VISIBLE);
		else 
			getActionBar().show();
		
	    linearLayoutImagePickers.setVisibility(View.VISIBLE);
		// The buttons row follows the picker up.
		AgfaPDFActivity.this.slideUpDownFromToBottom(mAgfaPDFPagePickerTweaked, linearLayoutImagePickers, true);
		
		// The contents list slides away if it is showing, so only one of the two panels is open.
		if (isLandscape) {
			if (tableOfContentsLL.getVisibility() == View.VISIBLE) {
				AgfaPDFActivity.this.slideUpDownFromToBottom(tableOfContentsLL, null, false);
			}
		} else {
			if (tableOfContents.getVisibility() == View.VISIBLE) {
				AgfaPDFActivity.this.slideUpDownFromToBottom(tableOfContents, null, false);
			}
		}
	}

	/**
	 * Shows the table of contents and hides the thumbnail picker
	 */
	public void toggleTOCPicker(View v) {
		// Cancels running animations first; exceptions from missing animations are logged.
		try {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				deprecatedEDCPlusPlusBar.getAnimation().cancel();
			linearLayoutImagePickers.getAnimation().cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			deprecatedEDCPlusPlusBar.setVisibility(View.VISIBLE);
		
		// Makes the buttons row visible, then slides the contents list in.
		linearLayoutImagePickers.setVisibility(View.VISIBLE);
		if (isLandscape) {
			slideUpDownFromToBottom(tableOfContentsLL, null, true);
		} else {
			slideUpDownFromToBottom(tableOfContents, null, true);
		}
		
		// An open picker slides down with the buttons row and hides the bar. Otherwise the bar is
		// shown alongside the contents list.
		if (mAgfaPDFPagePickerTweaked.getVisibility() == View.VISIBLE) {
			slideUpDownFromToBottom(mAgfaPDFPagePickerTweaked, linearLayoutImagePickers, false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().hide();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().show();
		}
	}

	/**
	 * Adapter for the table of contents list view
	 */
	 public class TOCAdapter extends ArrayAdapter<String> {
		 
		 /**
		  * One row per section in pdfSections.
		  */
		 LayoutInflater inflater;
				
		 public TOCAdapter(Context context, int resource) {
			 super(context, resource);
			 inflater = LayoutInflater.from(context);
		 }

		 class ViewHolder {
			 public TextView textViewPageNum;
			 public TextView textViewSection; 
		 }
		 
		 /**
		  * Row count comes from pdfSections, not from the ArrayAdapter's own items.
		  */
		 @Override
		 public int getCount() { 
			 return (pdfSections == null ? 0 : pdfSections.length());
		 }


		 @Override
		 public View getView(int position, View view, ViewGroup parent) {
			 // A new row is inflated for every call, without reusing the view passed in.
			 ViewHolder viewHolder = new ViewHolder();
			 view = inflater.inflate(R.layout.tocadapter_listview_cell, null);

			 viewHolder.textViewPageNum = (TextView)view.findViewById(R.id.tocadapter_listview_cell_page_num);
			 AgfaStaticConvenience.setTextViewFont(viewHolder.textViewPageNum);
			 
			 viewHolder.textViewSection = (TextView)view.findViewById(R.id.tocadapter_listview_cell_section);
			 AgfaStaticConvenience.setTextViewFont(viewHolder.textViewSection);
			 
			 view.setTag(viewHolder); 
				 
			 try {
				 JSONObject sectionI = (JSONObject)pdfSections.get(position);
				 
				 String sectionName = sectionI.getString("name");
				 
				 JSONArray pagesArr = sectionI.getJSONArray("pages");
				 // The label uses page ids, while the tag set below uses displayOrder, which is
				 // what a click navigates by.
				 String startId = pagesArr.getJSONObject(0).getString("id");
				 String originalPageNum;
		    	 originalPageNum = pagesArr.getJSONObject(0).getString("displayOrder");
		    	 int pagesArrL = pagesArr.length();
		    	 String endId = null;
		    	 // A section with several pages gets a range label, e.g. ids "4", "5", "6" give "4
		    	 // — 6", unless bTocShowOnePage is set.
		    	 if (pagesArrL > 1) {
		    		 endId = pagesArr.getJSONObject(pagesArrL-1).getString("id");
		    	 }
		    	 String pageNum;
		    	 if (endId != null && bTocShowOnePage == false) {
		    		 pageNum = startId + " \u2014 " + endId;
		    	 } else {
		    		 pageNum = startId;
		    	 }
		    	 
				viewHolder.textViewPageNum.setText(pageNum);
				//The tag holds the page number used for navigation
				viewHolder.textViewPageNum.setTag(originalPageNum);
				viewHolder.textViewSection.setText(sectionName);

				// A freshly inflated view has not been laid out, so this width is 0 and the
				// section text is limited to half the parent width.
				final int viewPageNumWidth = viewHolder.textViewPageNum.getWidth();
				cutOffTextAsNeeded(viewHolder.textViewSection, AgfaPDFActivity.this.mParentWidth/2+ viewPageNumWidth);

				// The selected row is white with black text when colours are customized, and
				// yellow otherwise.
				if (mySelectedPageNum == position)
				{

					if (AgfaPDFActivity.isCustomizedColor)
					{
						view.setBackgroundColor(Color.WHITE);
						viewHolder.textViewSection.setTextColor(Color.BLACK);
						viewHolder.textViewPageNum.setTextColor(Color.BLACK);
					}
					else {
						view.setBackgroundColor(Color.YELLOW);
					}
				}
				else
				{
					// Unselected rows use white text on tertiaryColor in the alternate scheme, and
					// a white background otherwise.
					if (AgfaPDFActivity.isSwissCustomizedColor)
                    {
						viewHolder.textViewSection.setTextColor(Color.WHITE);
						viewHolder.textViewPageNum.setTextColor(Color.WHITE);
						view.setBackgroundColor(AgfaPDFActivity.tertiaryColor);
					} else {
						view.setBackgroundColor(Color.WHITE);
					}

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			 
			 return view;
		 }
		 
	 }
	    
	// True for screen size classes below large. As a side effect, it refreshes heightActionbar, so
	// actionBar must already exist.
	public boolean isSmartphone(){
		heightActionbar = actionBar.getHeight();
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE; 
		
	}
	
	// Same as isSmartphone, but with the xlarge class as the bound.
	public boolean isSmartphoneTenInch(){
		heightActionbar = actionBar.getHeight();
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE; 
		
	}
	
	// True for a 1024×600-or-shorter screen in either orientation, compared in raw pixels.
	public boolean isSmartphoneBig(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixelCount = AgfaPDFActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		int heightPixelCount = AgfaPDFActivity.this.getWindowManager().getDefaultDisplay().getHeight();

		// Matches 1024 wide with at most 600 high, or at most 600 wide with 1024 high.
		return (widthPixelCount == 1024 && heightPixelCount <= 600) || (widthPixelCount <= 600 && heightPixelCount == 1024);
	}

	// && binds tighter than ||, so this reads (width 1280 and height < 805) or (height > 1230 and
	// width < 805), e.g. 1280×752 or 800×1280.
	public boolean is1200X800Tablet(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = AgfaPDFActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		int height = AgfaPDFActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		return width == 1280 && height < 805 || (height > 1230 && width < 805);
	}


	//Slides a control (and optionally a follower view) up from or down to the bottom
	void slideUpDownFromToBottom(final View control, final View follower, final boolean canClose){
		// Captured at the start because the end handler clears setInvisibilityToButtons before it
		// checks this.
		final boolean shutoffButtonFadeOut = setInvisibilityToButtons;
		
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		control.clearAnimation();
		
		// A hidden control slides in from deltaY to 0; a shown one slides out from 0 to deltaY.
		int fromDeltaY = 0;
		int toDeltaY = 0;

		int deltaY;
		// The picker always slides by mThumbnailHeight. Other controls slide by their own height.
		int tocHeight = control.getHeight();
		// Because && binds tighter than ||, any control on a 1024×600 screen also gets the action
		// bar height subtracted. needAdjust limits the contents case to once per start.
		if (mAgfaPDFPagePickerTweaked == control) {
			deltaY = mThumbnailHeight;
		} else if(needAdjust==true && control == tableOfContentsLL && isSmartphone() && tocHeight > 500 || isSmartphoneBig() == true)
		{
			//Compensate for the action bar height
			deltaY = control.getHeight()-heightActionbar;    
			needAdjust = false;
		}
		else
		{
			// Default case: slide by the control's full height.
			deltaY = control.getHeight(); 
		}
		
		// Captured before forcing VISIBLE; it decides whether this slide shows or hides the
		// control.
		final int visibility = control.getVisibility();
		// The control must be visible for the animation to be drawn, even when it is sliding out.
		control.setVisibility(View.VISIBLE);
		
		// The control's height is set to the slide distance and it is pinned to the bottom, so the
		// translation moves it fully in or out.
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)control.getLayoutParams();
		relParams.height = deltaY;
		relParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		control.setLayoutParams(relParams);
		
		if (View.INVISIBLE == visibility) {
			//Lifting up
			fromDeltaY = deltaY;
		} else {
			// Hiding: the translation ends one full height below the start.
			toDeltaY = deltaY;
		}
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromDeltaY, toDeltaY);
		translateAnimation.setInterpolator(linearInterpolator);
		translateAnimation.initialize(control.getWidth(), control.getHeight(), root.getWidth(), root.getHeight());
		// All slides, including the follower's, last 650 ms.
		translateAnimation.setDuration(650);
		
		// heightActual, when set, overrides the height applied after a slide-up.
		final int heightLayoutParams = 
			heightActual!=0? heightActual:deltaY;


		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaching the listener ensures the end logic runs once for this animation.
				animation.setAnimationListener(null);

				// After sliding in, the layout params are rewritten: the picker is bottom-aligned,
				// and the contents list is bottom-aligned and left of the centred dummy view.
				if (View.INVISIBLE == visibility) {
					control.setVisibility(View.VISIBLE);
					if (control == mAgfaPDFPagePickerTweaked) {
						RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightLayoutParams);
						relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
						control.setLayoutParams(relParams);
					} else if (control == tableOfContents || control == tableOfContentsLL) {
						RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightLayoutParams);
						relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
						relParams.addRule(RelativeLayout.LEFT_OF, centeredDummyView.getId());
						control.setLayoutParams(relParams);
					}
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getActionBar().show();
					}
				} else {
					// After sliding out, the control is hidden and the buttons fade unless a full
					// hide was requested.
					control.setVisibility(View.INVISIBLE);
					if (!shutoffButtonFadeOut) {
						// On Lollipop and later a hidden picker starts the fade, then falls
						// through to the action bar hide below.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
							if(control == mAgfaPDFPagePickerTweaked){
								if (follower == null) {
									buttonControlsFadeOutIfNeeded(true, false);
								}
								else {
									buttonControlsFadeOutIfNeeded(true, false, true, false);
								}
							}
						}else if (control == mAgfaPDFPagePickerTweaked) {
							if (follower == null) {
								buttonControlsFadeOutIfNeeded(true, false);
							}
							else {
								buttonControlsFadeOutIfNeeded(true, true, true, false);
							}
							// Before Lollipop, the picker case resets the click listener and stops
							// here, so the bar and the stop handling below are skipped.
							clickListener.reset();
							return; //only thumbnail
						} 							
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						getActionBar().hide();
					}
				}

				// A full hide requested by toggleButtonAndPickerControlVisibility removes every
				// control at once and clears the request.
				if (setInvisibilityToButtons) {
					//Buttons issued a stop
					setInvisibilityToButtons = false;
					
					mAgfaPDFPagePickerTweaked.setVisibility(View.INVISIBLE);
					
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
						deprecatedEDCPlusPlusBar.setVisibility(View.INVISIBLE);
					else
						getActionBar().hide();
						
					linearLayoutImagePickers.setVisibility(View.INVISIBLE);

					if (isLandscape) {
						tableOfContentsLL.setVisibility(View.INVISIBLE);
					} else {
						tableOfContents.setVisibility(View.INVISIBLE);
					}
				} else {
					// Otherwise the buttons fade normally and the one-off listener is re-armed.
					if (!shutoffButtonFadeOut) {
						if (follower == null) {
							AgfaPDFActivity.this.buttonControlsFadeOutIfNeeded(false, false);
						}
						else {
							buttonControlsFadeOutIfNeeded(true, false, false, false);
						}
					}
					clickListener.reset();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    	
	    };
		// The follower, if any, gets its own animation of the same length.
		translateAnimation.setAnimationListener(animationListener);
		//The follower view moves along with the control
		if (follower != null) {
			// When lifting, the follower moves from 0 to -deltaY, i.e. up by the control's height,
			// so it ends just above the control.
			if (View.INVISIBLE == visibility) {
				fromDeltaY = 0;
				toDeltaY = -deltaY;
			}
			
			TranslateAnimation translateAnimationFollower = new TranslateAnimation(0, 0, fromDeltaY, toDeltaY);
			translateAnimationFollower.setInterpolator(linearInterpolator);
			translateAnimationFollower.initialize(follower.getWidth(), follower.getHeight(), root.getWidth(), root.getHeight());
			translateAnimationFollower.setDuration(650);
			// fillAfter keeps the follower at its end position until its layout params are
			// rewritten in the end handler.
			translateAnimationFollower.setFillAfter(true);

			follower.clearAnimation();
			follower.setVisibility(View.INVISIBLE); //Immediately to avoid race condition
			
			Animation.AnimationListener animationListenerFollower = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					animation.setAnimationListener(null);
					
					follower.setVisibility(View.VISIBLE);
					follower.clearAnimation();
					// After lifting, the follower is laid out above the control; after lowering,
					// it sits at the bottom.
					if (View.INVISIBLE == visibility) {
						RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						relParams.addRule(RelativeLayout.ABOVE, control.getId());
						relParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
						follower.setLayoutParams(relParams);
					} else {
						RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
						relParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
						follower.setLayoutParams(relParams);
					}

					// The same full-hide request is honoured here, whichever animation ends first.
					if (setInvisibilityToButtons) {
						//Buttons issued a stop
						setInvisibilityToButtons = false;
							
						mAgfaPDFPagePickerTweaked.setVisibility(View.INVISIBLE);
						
						if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
							deprecatedEDCPlusPlusBar.setVisibility(View.INVISIBLE);
						else
							getActionBar().hide();
							
						linearLayoutImagePickers.setVisibility(View.INVISIBLE);
						
						if (isLandscape) {
							tableOfContentsLL.setVisibility(View.INVISIBLE);
						} else {
							tableOfContents.setVisibility(View.INVISIBLE);
						}
					} else if (!shutoffButtonFadeOut) {
						AgfaPDFActivity.this.buttonControlsFadeOutIfNeeded(false, true, false, false);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					Log.v(TAG, "onAnimationRepeat");
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			};
			translateAnimationFollower.setAnimationListener(animationListenerFollower);
			follower.setAnimation(translateAnimationFollower);
		}
		
		// Starts the control's own slide.
		control.setAnimation(translateAnimation);
	}
	    
	// Fades both the bar and the buttons row.
	public void buttonControlsFadeOutIfNeeded(boolean autoPagePickerInvisible, boolean autoTOCInvisible) {
		buttonControlsFadeOutIfNeeded(true, true, autoPagePickerInvisible, autoTOCInvisible);
	}
	// Starts a delayed fade of the bar and/or buttons row. It returns without fading while the
	// picker or contents list is visible, unless the matching auto flag says to treat it as
	// hidden. Before fading, it cancels any running fade and makes the views visible again.
	public void buttonControlsFadeOutIfNeeded(final boolean imgBtnFadeOut, final boolean imgPickersFadeOut, final boolean autoPagePickerInvisible, final boolean autoTOCInvisible) {
		
		// Picker visible and not to be treated as hidden: the controls stay.
		if (!(mAgfaPDFPagePickerTweaked.getVisibility() == View.INVISIBLE || autoPagePickerInvisible)) {
			//Picker is visible; leave the controls on.
			return;
		} else if (!(!isLandscape && tableOfContents.getVisibility() == View.INVISIBLE
				||
				isLandscape && tableOfContentsLL.getVisibility() == View.INVISIBLE || autoTOCInvisible)) {
			//Table of contents is visible; leave the controls on.
			return;
		} else if (imgBtnFadeOut) {
			// Cancelling the old fade and detaching its listener keeps a stale fade from hiding
			// the bar later.
			try {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				deprecatedEDCPlusPlusBar.getAnimation().setAnimationListener(null);
				deprecatedEDCPlusPlusBar.getAnimation().cancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			deprecatedEDCPlusPlusBar.setVisibility(View.VISIBLE);
			}
		}
		// Restores the buttons row before the new fade is set up.
		if (imgPickersFadeOut) {
			try {
				linearLayoutImagePickers.getAnimation().setAnimationListener(null);
				linearLayoutImagePickers.getAnimation().cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			linearLayoutImagePickers.setVisibility(View.VISIBLE);
		}
		
		//While the soft keyboard is on-screen, retry later
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && isSoftInputKeyboardOn) {
			// The Handler belongs to the calling (UI) thread. The Timer thread only posts to it,
			// so the retry touches views on the UI thread.
			final Handler handler = new Handler();
			Timer timer = new Timer();
					
			// Before Honeycomb, while the keyboard is up, the fade is retried every 5 s instead of
			// starting.
			timer.schedule(
				new TimerTask() {
			        @Override
			        public void run() {
			            handler.post(new Runnable() {
			                @Override
			                public void run() {
			                	buttonControlsFadeOutIfNeeded(imgBtnFadeOut, imgPickersFadeOut, autoPagePickerInvisible, autoTOCInvisible);
			                }
			            });
			        }
				},
				5000
			);
		} else {
			// The fade starts after 5 s and lasts 2 s. In search or imprint mode (hideButtons) it
			// is instant.
			final Animation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			if (!hideButtons) {
				fadeOut.setStartOffset(5000);
				fadeOut.setDuration(2000);
			} else {
				fadeOut.setStartOffset(0);
				fadeOut.setDuration(0);
			}	
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationEnd(Animation animation) {
				// When done, the bar is hidden: on newer versions only outside search and
				// hideButtons modes.
				if (imgBtnFadeOut) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					deprecatedEDCPlusPlusBar.setVisibility(View.INVISIBLE);
				else
					if (!reloadSearch && !hideButtons) {
						getActionBar().hide();
					}
				}
				if (imgPickersFadeOut) {
					linearLayoutImagePickers.setVisibility(View.INVISIBLE);
				}
				// An open tab menu is closed along with the controls.
				if (mQuickAction != null) {
					mQuickAction.dismiss();
				}
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						// Before Honeycomb, a root view more than 100 px taller than the content
						// is taken to mean the keyboard is open, and the bar gets the fade
						// animation.
						int rootViewHeight = root.getRootView().getHeight();
						int currViewHeight = root.getHeight();
						int heightDifference = rootViewHeight - currViewHeight;
						//A large height difference means the keyboard is on screen
						if (heightDifference > 100) {
							deprecatedEDCPlusPlusBar.setAnimation(fadeOut);
						}
					}
				}
				
			});
			// Before Honeycomb the bar fades with the same animation as the buttons row.
			if (imgBtnFadeOut && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				deprecatedEDCPlusPlusBar.setAnimation(fadeOut);
			}

			if (imgPickersFadeOut) {
				linearLayoutImagePickers.setAnimation(fadeOut);
			}
		}
	}
	    
    // Hides the buttons row and, before Honeycomb, the custom bar immediately, cancelling their
    // animations. On newer versions, passing true shows the action bar and false hides it.
    void buttonControlsHide(boolean hideActionbar) {

        if(linearLayoutImagePickers != null){
            if (linearLayoutImagePickers.getAnimation() != null) {
                linearLayoutImagePickers.getAnimation().setAnimationListener(null);
                try {
                    linearLayoutImagePickers.getAnimation().cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            linearLayoutImagePickers.setVisibility(View.INVISIBLE);
            linearLayoutImagePickers.invalidate();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (deprecatedEDCPlusPlusBar != null) {
                if (deprecatedEDCPlusPlusBar.getAnimation() != null) {
                    deprecatedEDCPlusPlusBar.getAnimation().setAnimationListener(null);
                    try {
                        deprecatedEDCPlusPlusBar.getAnimation().cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                deprecatedEDCPlusPlusBar.setVisibility(View.INVISIBLE);
                deprecatedEDCPlusPlusBar.invalidate();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar actionBar = this.getActionBar();
            // The true case shows the bar rather than hiding it.
            if (actionBar != null && hideActionbar) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
    }
	
	private class MyWebViewClient extends WebViewClient {
		@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The JSON is percent-encoded so it survives being placed inside a quoted
				// JavaScript string.
				String json = writeBookMarkConfirmationJson(isLandscape);

				String encodedString = "";
                try {
                	encodedString = stringByAddingPercentEscapesUsingEncoding(json, "UTF-8");
					System.out.println("JSON Encoded String: "+encodedString);
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				view.loadUrl("javascript:window.edc.WebViewController.confirmBookmarks(\""+encodedString+"\")");
			}
	
		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
				// Only URLs containing this scheme are treated as messages; everything else loads
				// normally.
				if (url.contains("js2ios://")) {
		    		
		    		try {
						String jsonStr = url.substring(9);
						JSONObject jsonObject = new JSONObject(jsonStr);
						Log.v("AgfaPDFActivity","jsonObject: " + jsonObject);
		        			
						String functionname = jsonObject.getString("functionname");
	
		        			// The test is contains on the literal, so any part of
		        			// "closeBookmarkDialog" also matches.
		        			if ("closeBookmarkDialog".contains(functionname)) {
		        				// Each of page, page2, delPage and delPage2 acts only when
		        				// positive, and each change is saved at once. A missing key
		        				// throws, which skips the rest and leaves the dialog open.
		        				int page = jsonObject.getJSONObject("args").getInt("page");  
		        				if (page > 0) {
			        				if(!AgfaPDFActivity.this.isBookMarked(editionKey, page)){
			        					AgfaPDFActivity.this.addBookMark(editionKey, page, bmThumbnail, AgfaPDFActivity.this.mAgfaPDFPagePickerAdapterTweaked.editionName
                                                , AgfaPDFActivity.this.mAgfaPDFPagePickerAdapterTweaked.kioskTitle);
			        					AgfaPDFActivity.this.writeBookMarkJson();
			        				}
		        				}
		        				
		        				page = jsonObject.getJSONObject("args").getInt("page2");  
        						if (page > 0) {
		        					if(!AgfaPDFActivity.this.isBookMarked(editionKey, page)){
			        					AgfaPDFActivity.this.addBookMark(editionKey, page, bmThumbnail, AgfaPDFActivity.this.mAgfaPDFPagePickerAdapterTweaked.editionName
                                                , AgfaPDFActivity.this.mAgfaPDFPagePickerAdapterTweaked.kioskTitle);
			        					AgfaPDFActivity.this.writeBookMarkJson();
			        				}
		        				}
		        				
		        				page = jsonObject.getJSONObject("args").getInt("delPage");  
		        				if (page > 0) {
		        					if(AgfaPDFActivity.this.isBookMarked(editionKey, page)){
		        						AgfaPDFActivity.this.deleteBookMark(editionKey, page);
		        						AgfaPDFActivity.this.writeBookMarkJson();
		        					}
		        				}
		        				
		        				page = jsonObject.getJSONObject("args").getInt("delPage2");
		        				if (page > 0) {
		        					if(AgfaPDFActivity.this.isBookMarked(editionKey, page)){
		        						AgfaPDFActivity.this.deleteBookMark(editionKey, page);
		        						AgfaPDFActivity.this.writeBookMarkJson();
		        					}
		        				}
		        				
		                		// Closes the dialog only after all four arguments are processed;
		                		// cancelling is the only way it closes.
		                		AgfaPDFActivity.this.webViewDialog.cancel();
		                		return true;
		        			}
		        			
		        		} catch (JSONException e) {
		        			e.printStackTrace();
		        		}
	                }
	    		return false;
		    }
		}
	
	private class BookMarkWebViewClient extends WebViewClient {			
		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.contains("js2ios://")) {
					
					try {
						// Same prefix stripping as in MyWebViewClient.
						String jsonStr = url.substring(9);
						JSONObject jsonObject = new JSONObject(jsonStr);
						Log.v("AgfaPDFActivity","jsonObject: " + jsonObject);
	        			
						String functionname = jsonObject.getString("functionname");
								
						// Literal-contains matching, as in MyWebViewClient.
						if ("deleteAllBookmarks".contains(functionname)) {
								String editionId = jsonObject.getJSONObject("args").getString("edition");  
								// Syncs the bookmark button for the current page before the
								// edition's bookmarks are removed and saved.
								if(AgfaPDFActivity.this.isBookMarked(editionKey, AgfaPDFActivity.this.mPageNum)){
	   								AgfaPDFActivity.this.toggleBookMark(editionKey,AgfaPDFActivity.this.mPageNum);
	   							}
								AgfaPDFActivity.this.deleteAllBookMark(editionId);
									AgfaPDFActivity.this.writeBookMarkJson();
								return true;
							}
						else if ("deleteBookmark".contains(functionname)) {
	        				// The page number and edition come from the page, so any edition's
	        				// bookmark can be deleted here.
	        				int pageNum = jsonObject.getJSONObject("args").getInt("page");  
	        				String editionId = jsonObject.getJSONObject("args").getString("edition");  
		        				
							AgfaPDFActivity.this.deleteBookMark(editionId,pageNum);
							AgfaPDFActivity.this.writeBookMarkJson();

	        				return true;
	        			} else if ("changePage".contains(functionname)) {
	        				int pageNum = jsonObject.getJSONObject("args").getInt("page");
	        				
	        				Log.v("AgfaPDFActivity","nofityfIndexChanged to : " + pageNum);

		        				// Closing the list returns the home button and menu to normal and
		        				// frees the WebView's cache and history.
		        				bmWebView.setVisibility(View.GONE);

		                		btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);              		
		                		btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);	                		
		                		AgfaPDFActivity.this.hideMenuItems(AgfaPDFActivity.this.hideMenu, true);	                		
		                		bmWebView.clearHistory();
		                		bmWebView.clearCache(true);
		                		bmWebView.freeMemory();
		                		
		                		// The list may have changed the file, so it is re-read before
		                		// navigating.
		                		AgfaPDFActivity.this.readBookMarkJson();
		                		// Page numbers from the page are mapped through getPdfIndex.
		                		AgfaPDFActivity.this.notifyIndexChanged(pageNum, NOTIFYINDEXCHANGED_PAGE_LINK);
		        				return true;
	        			} else if ("closeWindow".contains(functionname)) {
	        				// With a page argument, the list closes and jumps there. Without one,
	        				// back handling closes it.
	        				if (jsonObject.has("args"))
	        				if (jsonObject.getJSONObject("args").has("page"))
								{
								int page = jsonObject.getJSONObject("args").getInt("page");
									bmWebView.setVisibility(View.GONE);
									btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
									btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);
									AgfaPDFActivity.this.hideMenuItems(AgfaPDFActivity.this.hideMenu, true);
									AgfaPDFActivity.this.readBookMarkJson();
									AgfaPDFActivity.this.notifyIndexChanged(page, NOTIFYINDEXCHANGED_PAGE_LINK);
									// closed already: back would leave the reader
									return true;
								}
	        				// With the list visible, onBackPressed reaches removeBookmaks, which
	        				// closes it.
	        				AgfaPDFActivity.this.onBackPressed();
	        				return true;
	        			}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				return false;
			}
		}
	
	// Saves the position and open UI so a recreated activity can restore them. Honeycomb and later
	// rely on retained fragments; older versions also save their dialogs.
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		//1) Save place you are at
		if (!isLandscape) {
			// In portrait, an even index is moved back by one and then clamped at 0, e.g. 4
			// becomes 3, and 0 becomes -1 and then 0.
			if (currentMuPDFIndex % 2 == 0) {
				currentMuPDFIndex = currentMuPDFIndex - 1;
			}
			if (currentMuPDFIndex < 0 ) {
				currentMuPDFIndex = 0;
			}
		}

		// Restored in onRestoreInstanceState and reopened by notifyIndexChangedPicker.
		if (bmWebView!=null && bmWebView.getVisibility() == View.VISIBLE) {
			outState.putBoolean("reloadbmWebview", true);
		}
		// thumbnailDir is saved with it because the dialog's URL needs it.
		if (webViewDialog != null && webViewDialog.isShowing()) {
			outState.putBoolean("reloadConfirmationWv", true);
			outState.putString("thumbnailDir", thumbnailDir);
		}
		// The search text is saved only while search results are up.
		if (reloadSearch) {
			outState.putBoolean("reloadSearch", true);
            if (deprecatedSearchDialogText != null) {
                outState.putString("deprecatedSearchDialogText", deprecatedSearchDialogText);
            }
		}
		
		if (hideButtons) {
			outState.putBoolean("hideButtons", true);
		}

		//Keep showing the same page when rotating the device
		if(savedPDFIndex != currentMuPDFIndex && savedPDFIndex == 0 ){
            // A stored start of 0 is replaced by the current index. Otherwise the larger of the
            // two is kept; e.g. saved 3 with current 7 stores 7, and saved 7 with current 3 stores
            // 7.
            outState.putInt("savedPDFIndex", currentMuPDFIndex);
		}else{
			if(currentMuPDFIndex > savedPDFIndex   ){
                outState.putInt("savedPDFIndex", currentMuPDFIndex);
            }else{
                outState.putInt("savedPDFIndex", savedPDFIndex);
            }
		}
		// onRestoreInstanceState runs after onCreate, so this value replaces the one onCreate read
		// from "savedPDFIndex".
		outState.putInt("currentMuPDFIndex", currentMuPDFIndex);
		
		// The recreated activity skips the startup loading dialog.
		outState.putBoolean(REMOVE_STARTUP_PROGRESS_DIALOG, true);
		// Dialogs do not survive recreation on these versions, so their state is saved and
		// onRestoreInstanceState rebuilds them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			if (mLazyChildBrowserLayout != null && mLazyChildBrowserLayout.dialog.isShowing()) {
				outState.putBoolean("mLazyChildBrowserLayout", true);
				outState.putString("mChildBrowserUrl", mLazyChildBrowserLayout.childWebView.getUrl());
			} else {
				outState.putBoolean("mLazyChildBrowserLayout", false);
			}

			if (mLazyChildBrowserLayoutEDCPlusPlus != null && mLazyChildBrowserLayoutEDCPlusPlus.dialog.isShowing()) {
				outState.putBoolean("mLazyChildBrowserLayoutEDCPlusPlus", true);
				String edcPlusPlusURL = mLazyChildBrowserLayoutEDCPlusPlus.childWebView.getUrl();
				outState.putString(AgfaStaticConvenience.edcPlusPlusURL, edcPlusPlusURL);
			} else {
				outState.putBoolean("mLazyChildBrowserLayoutEDCPlusPlus", false);
			}

            // A closed search dialog is dropped, so no stale dialog reference is kept.
            if (deprecatedSearchDialog != null && deprecatedSearchDialog.isShowing()) {
                outState.putBoolean(DEPRECATED_SEARCH_DIALOG_INTACT_ROTATION, true);

                outState.putString(DEPRECATED_SEARCH_DIALOG_TEXT, deprecatedSearchDialogText);
            } else {
                outState.putBoolean(DEPRECATED_SEARCH_DIALOG_INTACT_ROTATION, false);
                deprecatedSearchDialog = null;
            }

            // The imprint dialog's texts are saved so it can be shown again with the same content.
            if (imprintDialogLayout != null && imprintDialogLayout.dialog != null && imprintDialogLayout.dialog.isShowing()) {
                outState.putBoolean(IMPRINT_DIALOG_LAYOUT_INTACT_ROTATION, true);

                outState.putString(IMPRINT_DIALOG_LAYOUT_HEADERTEXT, imprintDialogLayoutHeaderText);

                outState.putString(IMPRINT_DIALOG_LAYOUT_HTMLCONTENT_TEXT, imprintDialogLayoutHTMLContentText);
            } else {
                outState.putBoolean(IMPRINT_DIALOG_LAYOUT_INTACT_ROTATION, false);
            }
		}
	}

	// Restores flags saved by onSaveInstanceState. Before Honeycomb it also reopens the browsers
	// and the imprint dialog, and keeps the search text for onPostRestoreInstanceStateDeprecated.
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Takes priority over the index onCreate read, because this runs later.
			currentMuPDFIndex = savedInstanceState.getInt("currentMuPDFIndex");
			reloadbmWebView = savedInstanceState.getBoolean("reloadbmWebview", false);
			reloadSearch=savedInstanceState.getBoolean("reloadSearch",false);
			hideButtons=savedInstanceState.getBoolean("hideButtons",false);
			reloadConfirmationWebView = savedInstanceState.getBoolean("reloadConfirmationWv", false);
			thumbnailDir = savedInstanceState.getString("thumbnailDir");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				boolean showingChildBrowserDialogFragment = false;
				boolean showingChildBrowserEPWebViewDialogFragment = false;
				boolean showingQuickActionDialogTempInterrupt = false;
				
				// Each dialog that was open is reopened, creating its layout if needed.
				boolean wasShowing = savedInstanceState.getBoolean("mLazyChildBrowserLayout");
				if (wasShowing) {
					showingChildBrowserDialogFragment = true;
					String mChildBrowserUrl = savedInstanceState.getString("mChildBrowserUrl");
					if (mLazyChildBrowserLayout == null) {
						LayoutInflater inflater = LayoutInflater.from(AgfaPDFActivity.this);
						mLazyChildBrowserLayout = new ChildBrowserLayout(this, inflater);
					}
					mLazyChildBrowserLayout.full();
					mLazyChildBrowserLayout.showWithUrl(mChildBrowserUrl);
				}
				
				wasShowing = savedInstanceState.getBoolean("mLazyChildBrowserLayoutEDCPlusPlus");
				if (wasShowing) {
					showingChildBrowserEPWebViewDialogFragment = true;
					String mChildBrowserUrl = savedInstanceState.getString(AgfaStaticConvenience.edcPlusPlusURL);
					if (mLazyChildBrowserLayoutEDCPlusPlus == null) {
						LayoutInflater inflater = LayoutInflater.from(AgfaPDFActivity.this);
						mLazyChildBrowserLayoutEDCPlusPlus = new ChildBrowserLayout(this, inflater, true);
					}
					mLazyChildBrowserLayoutEDCPlusPlus.showWithEDCPlusPlusURL(mChildBrowserUrl);
				}
				
				// The search itself is run again later, once initialization finishes.
				wasShowing = savedInstanceState.getBoolean(DEPRECATED_SEARCH_DIALOG_INTACT_ROTATION);
				if (wasShowing) {
					showingQuickActionDialogTempInterrupt = true;
					deprecatedSearchDialogText = savedInstanceState.getString(DEPRECATED_SEARCH_DIALOG_TEXT);
				} else {
					deprecatedSearchDialogText = null;
				}
				
				wasShowing = savedInstanceState.getBoolean(IMPRINT_DIALOG_LAYOUT_INTACT_ROTATION);
				if (wasShowing) {
					showingQuickActionDialogTempInterrupt = true;
					String headerTextFromArr = savedInstanceState.getString(IMPRINT_DIALOG_LAYOUT_HEADERTEXT);
					String htmlContentFromArr = savedInstanceState.getString(IMPRINT_DIALOG_LAYOUT_HTMLCONTENT_TEXT);
					showImprintDialog(headerTextFromArr, htmlContentFromArr);
				}
				
				// If anything was reopened, the controls are toggled so they do not sit over it.
				if (showingChildBrowserDialogFragment || showingChildBrowserEPWebViewDialogFragment || showingQuickActionDialogTempInterrupt) {
					toggleButtonAndPickerControlVisibility();
				}
			}
		}
	}

	// Runs after initialization on older versions and repeats a search that was showing before
	// recreation.
	void onPostRestoreInstanceStateDeprecated() {
        if (deprecatedSearchDialogText != null) {
		    edcPlusPlusBar_searchFunction(deprecatedSearchDialogText);
        }
	}

	// Before Honeycomb, back simply leaves. Later versions close open layers first: edc++ browser,
	// child browser, search results and imprint in one pass, then the bookmark list only if
	// nothing else closed. The activity is left only when nothing was closed.
	@Override
	public void onBackPressed() {
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			if (isSoftInputKeyboardOn) {
				isSoftInputKeyboardOn = false;
			}
			super.onBackPressed();
		}
		else
		{
			// The back-stack count is only logged; fragments are found by tag.
			int count = getFragmentManager().getBackStackEntryCount();
			Log.v(TAG, "count: " + count);
		    // Collects all hide and remove steps into one transaction, committed once at the end.
		    boolean didHideAFragment = false;
			FragmentTransaction transaction= getFragmentManager().beginTransaction();
		    transaction.setCustomAnimations(R.anim.fragment_slide_up_in,R.anim.fragment_slide_up_out);

			//1) Check if the edc++ child browser is present
			Fragment fragment = getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
			
			// The edc++ browser is hidden, not removed, so it can be shown again, unless it was
			// opened for an article link.
			if (!childBrowserIsOpenForArticleLinkHandler && fragment != null && fragment.isHidden() == false) {
				transaction.hide(fragment);
				didHideAFragment = true;
			}
			
			//2) Check if the child browser is present
			fragment = getFragmentManager().findFragmentByTag("ChildBrowserFragment");
			// The child browser is removed outright.
			if (fragment != null && fragment.isHidden() == false) {
				transaction.remove(fragment);
				didHideAFragment = true;
			}
			
			//3) Check if SearchDialogFragment is present
			fragment = getFragmentManager().findFragmentByTag("SearchDialogFragment");
			if (fragment != null && fragment.isHidden() == false) {
				// closeSearchResults commits its own transaction, separate from the one built
				// here.
				closeSearchResults();
				searchView.onActionViewCollapsed();
				hideMenuItems(hideMenu, true);
				didHideAFragment = true;
			}
			
			//4) Check if ImprintDialogFragment is present
		 	fragment = getFragmentManager().findFragmentByTag("ImprintDialogFragment");
			if (fragment!=null && fragment.isHidden() == false) {
				transaction.hide(fragment);
				didHideAFragment = true;
			}

			//5) Check if the bookmark list is showing
			if (!didHideAFragment && bmWebView != null && bmWebView.getVisibility() == View.VISIBLE) {
				// Back in bookmark mode closes the list through the same path as the home button.
				removeBookmaks(btn_home_back);
				didHideAFragment = true;
			}

            // The collected transaction is committed only if something changed; otherwise the
            // activity closes.
            if (didHideAFragment) {
                transaction.commit();
            } else {
                super.onBackPressed();
            }
		}
	    // Article-link mode lasts for one back press.
	    setChildBrowserForArticleLinkHandler(false);
	}

	// Opens a link: YouTube links go to the YouTube player, http media files to the stream player,
	// and anything else to the child browser, either a fragment or the older dialog layout.
	public void invokeChildBrowser(String url) {
		String videoString = canPlayOnYouTubePlayer(url);
		String genericVideoString = canPlayOnGenericVideoPlayer(url);
		
		if (videoString != null) {
			Intent intent = new Intent(AgfaPDFActivity.this, YouTubeVideoActivity.class);
			intent.putExtra("VID_ID", videoString);
			startActivity(intent);
		} else if (genericVideoString != null) {
			Intent videoOutOfWebViewIntent = new Intent(AgfaPDFActivity.this ,AgfaStreamPlayer.class); 
			videoOutOfWebViewIntent.putExtra("PATH", genericVideoString);
			startActivity(videoOutOfWebViewIntent);
		} 
		
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// An existing child browser fragment is reused and shown if hidden; otherwise a
			// retained one is added.
			FragmentTransaction transaction= getFragmentManager().beginTransaction();
		    transaction.setCustomAnimations(R.anim.fragment_slide_up_in,R.anim.fragment_slide_up_out);

				ChildBrowserFragment childBrowserFragment = (ChildBrowserFragment)getFragmentManager().findFragmentByTag("ChildBrowserFragment");
				if(childBrowserFragment!=null){
					childBrowserFragment.showWithUrl(url);
					if(childBrowserFragment.isHidden()){
						transaction.show(childBrowserFragment);
						transaction.commit();
					}
				}else{
				childBrowserFragment = new ChildBrowserFragment();
				childBrowserFragment.setRetainInstance(true);
				childBrowserFragment.showWithUrl(url);
				transaction.add(R.id.fragment_layout,childBrowserFragment,"ChildBrowserFragment");
			    transaction.commit();
				}
			}else
				{
				// On older versions, the dialog layout is created once and reused.
				if (mLazyChildBrowserLayout == null) {    	
					LayoutInflater inflater = LayoutInflater.from(AgfaPDFActivity.this);
					mLazyChildBrowserLayout = new ChildBrowserLayout(this, inflater);
				}
				mLazyChildBrowserLayout.full();
			    mLazyChildBrowserLayout.showWithUrl(url);
			}
	}

	//Returns the YouTube video id if the url can be played by the YouTube player, else null
	public String canPlayOnYouTubePlayer(String url) {
		// Without the YouTube service every URL returns null and falls through to the other
		// players.
		YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
		String videoId;
		if (YouTubeInitializationResult.SUCCESS != result) {
			videoId = null;
		} else {
			try {
				URL aURL = new URL(url);
				// Requires an http(s) protocol and a host containing "youtube"; other URLs give
				// null.
				if (aURL.getProtocol().contains("http") && aURL.getHost().contains("youtube")) {
					String query = aURL.getQuery();
					if (query == null) {
						return null;
					}
					// The id follows "v=" or else "v/" in the query and ends at the next "&", e.g.
					// query "v=abc&t=10" gives "abc". A query with neither marker gives null.
					int indexOf = query.indexOf("v=");
					if (indexOf == -1) {
						indexOf = query.indexOf("v/");
						if (indexOf == -1) {
							return null;
						}
					}
					videoId = query.substring(indexOf + 2);
					indexOf = videoId.indexOf("&");
					if (indexOf != -1) {
						videoId = videoId.substring(0, indexOf);
					}
				} else {
					videoId = null;
				}
			} catch (MalformedURLException e) {
				videoId = null;
			}
		}
		return videoId;
	}

	//Returns the url if it points to an http media file, else null
	private String canPlayOnGenericVideoPlayer(String url) {
		// Returns the URL when its protocol contains "http" (so https as well) and its path
		// contains ".mp3", ".mp4" or ".3gp"; otherwise null, including for malformed URLs.
		try {
			URL anURL = new URL(url);
			String scheme = anURL.getProtocol();
			String file = anURL.getFile();
			if (scheme.contains("http")) {
				if (file.contains(".mp3") || file.contains(".mp4")) {
					return url;
				}
				if (file.contains(".3gp")) {
					return url;
				}
			}
		} catch (MalformedURLException e) {
		}
		return null;
	}

	// Replaces the file name with index.html and passes the old name as the article parameter,
	// e.g. "/d/a/story.html" gives "/d/a/index.html?article=story.html".
	String buildIndexHtmlUrl(String absoluteUrl) {
		int lastSlash = absoluteUrl.lastIndexOf("/");
		String articleHtml = absoluteUrl.substring(lastSlash + 1);
		String uriPath = absoluteUrl.substring(0, lastSlash + 1);
		return new StringBuilder(uriPath).append("index.html").append("?article=").append(articleHtml).toString();
	}

	// Opens the first packaged HTML file whose name equals linkFileName, through its folder's
	// index.html, in the edc++ browser. With no matching file, nothing happens.
	public void invokeChildBrowserForEDCPlusPlusLink(String linkFileName) {
		Log.v(TAG, "buttonControlsHide invokeChildBrowserForEDCPlusPlusLink");
		for (String absolutePath : edcPlusPlusHTMLFiles) {
			int lastIndexOf = absolutePath.lastIndexOf("/");
			String edcFileName = absolutePath.substring(lastIndexOf + 1);
			if (!edcFileName.equals(linkFileName)) {
				continue;
			}
			// The file is not opened directly; its folder's index.html is loaded with the file as
			// the article parameter.
			String realPath = buildIndexHtmlUrl(absolutePath);
			String absolutePathFormat = "file://" + realPath;
			// The controls are hidden while the action bar stays hidden, so the browser covers the
			// page.
			buttonControlsHide(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.fragment_slide_up_in, R.anim.fragment_slide_up_out);
				// The edc++ browser has its own tag, so it can coexist with the ordinary child
				// browser.
				ChildBrowserFragment childBrowserFragment = (ChildBrowserFragment) getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
				if (childBrowserFragment == null) {
					childBrowserFragment = new ChildBrowserFragment(absolutePathFormat);
					childBrowserFragment.setRetainInstance(true);
					transaction.add(R.id.fragment_layout, childBrowserFragment, "ChildBrowserFragment_edcPlusPlus");
				} else {
					childBrowserFragment.showWithEDCPlusPlusURL(absolutePathFormat);
					transaction.show(childBrowserFragment);
				}
				transaction.commit();
			} else {
				if (mLazyChildBrowserLayoutEDCPlusPlus == null) {
					LayoutInflater inflater = LayoutInflater.from(this);
					mLazyChildBrowserLayoutEDCPlusPlus = new ChildBrowserLayout(this, inflater, true);
				}
				mLazyChildBrowserLayoutEDCPlusPlus.showWithEDCPlusPlusURL(absolutePathFormat);
			}
			// Stops after the first match.
			break;
		}
	}

	// Deletes the files in a folder under DCIM and then the folder. The name is appended directly,
	// so it must start with a separator, e.g. "/thumbs".
	public void cleanThumbnail(final String name) {
	    File dir = new File(Environment.getExternalStorageDirectory(),Environment.DIRECTORY_DCIM + name);
	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        // Only direct children are deleted; a subfolder that is not empty stays, and then the
	        // folder delete fails.
	        for (int i = 0; i < children.length; i++) {
	             new File(dir, children[i]).delete();
	        }
	    	dir.delete();
	    }
	}
	
	// Shortens the view's text one character at a time until it measures within width at 1.3×
	// horizontal scale. When anything was cut, three more characters are dropped and "..." is
	// appended. The text must be a plain String for the cast to work.
	public void cutOffTextAsNeeded(final TextView textView, final int width) {
		String text = (String)textView.getText(); 
	    
        Paint paint = new Paint();
        // Measuring at 1.3× scale makes the text appear wider than drawn, so the cut leaves a
        // margin.
        paint.setTextScaleX(1.3f);
        paint.setTextSize(textView.getTextSize());
        
        float currentWidth = paint.measureText(text);
        
        boolean didRemoveText = false;        
        
        while (currentWidth > width) {
        	didRemoveText = true;
            text=(String) text.subSequence(0, text.length()-1);	                	
            currentWidth = paint.measureText(text);	
        }
        
        //Lastly, append ... as needed
        if (didRemoveText) {
    		// Makes room for the ellipsis, so the result stays about as wide as the trimmed text.
    		text = text.substring(0, text.length()-3);
        	text = text+"...";
        } 
            
        textView.setText(text);
	}
	 
	// The single entry point for page changes. TOC and link sources give page numbers, which are
	// mapped to indexes first; out-of-range indexes change nothing except mPageNum. Then every
	// view other than the source is updated.
	public void notifyIndexChanged(int indexTo, int fromControl) {
        // Only picker and page-viewer values are already PDF indexes.
        if (NOTIFYINDEXCHANGED_PICKER != fromControl && NOTIFYINDEXCHANGED_PAGE != fromControl) {
			indexTo = getPdfIndex(indexTo);
		}
        // Stored before the range check, so an out-of-range request still changes mPageNum.
        mPageNum = indexTo;
        Log.v(TAG, "notifyIndexChanged to ----" + indexTo + " max is: " + mPages);
        
		if (indexTo >= 0 && indexTo < mPages) {
			currentMuPDFIndex = indexTo;
			// The viewer itself reported the change, so only the picker and contents list follow.
			// The visible panel is updated first.
			if (NOTIFYINDEXCHANGED_PAGE == fromControl) {
				if (isLandscape) {
					if (tableOfContentsLL.getVisibility() == View.VISIBLE) {
						notifyIndexChangedTOC(indexTo);
						notifyIndexChangedPicker(indexTo);
					} else {
						notifyIndexChangedPicker(indexTo);
						notifyIndexChangedTOC(indexTo);
					}
				} else {
					if (tableOfContents.getVisibility() == View.VISIBLE) {
						notifyIndexChangedTOC(indexTo);
						notifyIndexChangedPicker(indexTo);
					} else {
						notifyIndexChangedPicker(indexTo);
						notifyIndexChangedTOC(indexTo);
					}
				}
			} else if (NOTIFYINDEXCHANGED_PICKER == fromControl) {
				// A picker jump closes an open bookmark list, re-reads the bookmark file and
				// restores the home button.
				if(bmWebView != null && bmWebView.getVisibility() == View.VISIBLE){

					readBookMarkJson();

					bmWebView.setVisibility(View.GONE);

                    btn_home_back.setImageDrawable(AgfaPDFActivity.this.homeIcon);
                    btn_home_back.setTag(AgfaPDFActivity.this.homeIcon);
                    if (isBookMarks()) {
                        hideMenuItems(hideMenu, true);
                    }
                    bmWebView.clearHistory();
		            bmWebView.clearCache(true);
		            bmWebView.freeMemory();
                }
				// After a picker jump, all three views are updated, starting with the viewer.
				notifyIndexChangedPageViewer (indexTo);
                notifyIndexChangedPicker(indexTo);
                notifyIndexChangedTOC(indexTo);
            } else if (NOTIFYINDEXCHANGED_TOC == fromControl) {
                // Contents list first, so its selection logic runs before the viewer moves.
                notifyIndexChangedTOC(indexTo);
                notifyIndexChangedPageViewer (indexTo);
                notifyIndexChangedPicker(indexTo);
			}
            else if (NOTIFYINDEXCHANGED_PAGE_LINK == fromControl) {

				// A link followed from search results closes those results first.
				if(blankout != null && blankout.getVisibility() == View.VISIBLE){
					closeSearchResults();
					searchView.onActionViewCollapsed();
					hideMenuItems(hideMenu,true);
				}
				notifyIndexChangedPageViewer (indexTo);
				notifyIndexChangedPicker(indexTo);
				notifyIndexChangedTOC(indexTo);
			}
		}
	}

    // Moves the picker to the index and stops any fling first, so the old motion does not override
    // the new position. It then updates mPageNum and the bookmark button and reopens bookmark
    // views restored from saved state.
    private void notifyIndexChangedPicker(final int indexTo) {
    	mAgfaPDFPagePickerTweaked.onFlingTimer.purge ();
    	
		mAgfaPDFPagePickerTweaked.stopFling();
    	
		mAgfaPDFPagePickerTweaked.setPageIndex(indexTo);

		mAgfaPDFPagePickerTweaked.invalidate();
		
		// From here on, mPageNum is the 1-based page number, e.g. index 4 gives page 5.
		mPageNum=indexTo+1;
		toggleBookMark(editionKey, mPageNum);
		// Consumed once: the list reopens after rotation and the flag is cleared.
		if(reloadbmWebView){
			launchBookMarklistWebView();
			reloadbmWebView = false;
		}
        if(reloadConfirmationWebView){
            showWebviewInDialog();
            reloadConfirmationWebView = false;
        }
	    // In landscape, after a grouped toggle, the spread's second page is also checked for a
	    // bookmark.
	    if (mPageNum != 1 && isLandscape && groupToggle) {
    	    toggleGroup(mPageNum);
    		groupToggle = false;
    	}
    }
	
	// Maps the index to its section row and selects it, unless a contents click has just set the
	// selection. callingTime is then 1 and blocks this one update.
	private void notifyIndexChangedTOC(int indexTo) {
		if (tableOfContents != null) {
	    	mTOCPos = mapMuPDFIndexToSectionIndex(indexTo);
	    	
	    	// The row is selected only when it is within the currently attached row views.
	    	if(mTOCPos<tableOfContents.getChildCount() && callingTime == 0)
	    	mySelectedPageNum = mTOCPos;
	    	
			tableOfContents.invalidateViews();
		}
		// A contents click sets callingTime to 1, blocking the next update. Any other update
		// resets it to 0.
		if(isCallingFromTOC){
			callingTime = 0;
			isCallingFromTOC = false;
			callingTime++;
		}
		else
			callingTime=0;
	}
    
	private void notifyIndexChangedPageViewer(int indexTo) {
    	if (mAgfaPDFPageViewer != null) {
    		// The viewer returns the index it actually moved to, which becomes the current and
    		// saved index.
    		currentMuPDFIndex = mAgfaPDFPageViewer.setPageIndex(indexTo);
			savedPDFIndex = currentMuPDFIndex;
    	}
	}
	
	// Returns the last section whose first page is at or before muPDFIndex. Each section's first
	// page is taken as its PDF index when its page number is in mPdfPageIndex, otherwise as the
	// number itself. For example, starts 0, 4 and 9 with index 6 give 1, and index 9 gives 2.
	int mapMuPDFIndexToSectionIndex(final int muPDFIndex) {
    	int sectionIndex = 0;
    	ArrayList<String> beginningIndexes = mAgfaPDFPagePickerAdapterTweaked.pdfSectionBeginningIndexes;
    	ArrayList<String> beginningPdfIndexes = mAgfaPDFPagePickerAdapterTweaked.pdfSectionBeginningPdfIndexes;
    		int i = 0;
    		// The beginnings are walked in ascending order, so the walk stops at the first section
    		// that starts after the index.
    		while (i < beginningIndexes.size()) {
    				
    		String currentStringValue = beginningIndexes.get(i);
    		
    		String currentPdfValue = beginningPdfIndexes.get(i);
    		int valueInt = Integer.parseInt(currentStringValue);
    		int valueIntPdf = Integer.parseInt(currentPdfValue);
    		
    		boolean hasPageNumber = mPdfPageIndex.containsKey(String.valueOf(valueInt));
    		// If the beginning's page number is in the map, its PDF index is used; otherwise the
    		// page number is compared directly.
    		int tPage = hasPageNumber ? valueIntPdf : valueInt;
    		
    		if (tPage==muPDFIndex) {
    			sectionIndex = i;
    			break;
    		} else if (tPage<muPDFIndex) {
    			sectionIndex = i;
    		} else if (tPage>muPDFIndex) {
    			   break;   
    		}
    		i++;
    	}
    	
    	// An index before the first section start gives 0.
    	return sectionIndex;
    }

	// Hides all controls when the buttons row is visible, or shows them again when it is not.
	// Nothing happens while a slide (TranslateAnimation) is still running on the buttons row.
	public void toggleButtonAndPickerControlVisibility() {
		Animation animation = linearLayoutImagePickers.getAnimation();
		//Ignore while a slide animation is running
		if (animation == null || animation.getClass() != TranslateAnimation.class) {
			// Visible: an open contents list or picker slides down with a full-hide request,
			// otherwise the row and bar are hidden at once.
			if (linearLayoutImagePickers.getVisibility() == View.VISIBLE) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					deprecatedEDCPlusPlusBar.clearAnimation();
				}
				linearLayoutImagePickers.clearAnimation();
				if (isLandscape && tableOfContentsLL.getVisibility() == View.VISIBLE
						|| !isLandscape && tableOfContents.getVisibility() == View.VISIBLE) {
					// The slide's end handler sees this flag and hides every control.
					setInvisibilityToButtons = true;
					if (isLandscape) {
						slideUpDownFromToBottom(tableOfContentsLL, null, false);
					} else {
						slideUpDownFromToBottom(tableOfContents, null, false);
					}
				} else if (mAgfaPDFPagePickerTweaked.getVisibility() == View.VISIBLE) {
					// The picker slides away with the buttons row as follower, then everything is
					// hidden.
					setInvisibilityToButtons = true;
					slideUpDownFromToBottom(mAgfaPDFPagePickerTweaked, linearLayoutImagePickers, false);
				} else {
					// In search or imprint mode (hideButtons) the action bar stays.
					linearLayoutImagePickers.setVisibility(View.INVISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						if (!hideButtons) {
							getActionBar().hide();
						}
					} else {
						deprecatedEDCPlusPlusBar.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Showing: the buttons row and bar come back first.
				linearLayoutImagePickers.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					deprecatedEDCPlusPlusBar.setVisibility(View.VISIBLE);
					deprecatedEDCPlusPlusBar.clearAnimation();
				} else {
					getActionBar().show();
				}
				linearLayoutImagePickers.clearAnimation();
				RelativeLayout.LayoutParams lpRelCond = (RelativeLayout.LayoutParams) linearLayoutImagePickers.getLayoutParams();
				int[] rules = lpRelCond.getRules();
				boolean noPickersShown = true;
				// If the buttons row is laid out above the picker, the picker was open, so it is
				// shown again too.
				if (rules[RelativeLayout.ABOVE] == mAgfaPDFPagePickerTweaked.getId()) {
					mAgfaPDFPagePickerTweaked.setVisibility(View.VISIBLE);
					noPickersShown = false;
				}
				if (isLandscape && tableOfContentsLL.getVisibility() == View.VISIBLE
						|| !isLandscape && tableOfContents.getVisibility() == View.VISIBLE) {
					noPickersShown = false;
				}
				// When neither panel comes back, the new controls start their delayed fade.
				if (noPickersShown) {
					buttonControlsFadeOutIfNeeded(false, false);
				}
			}
		}
	}

	// After video playback launched from the child browser, the child browser reloads if it is
	// showing.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VIDEO_PLAYBACK_FROM_CHILDBROWSER) {
			Fragment fragment = getFragmentManager().findFragmentByTag("ChildBrowserFragment");
			if (fragment == null || fragment.isHidden()) {
			} else {
				ChildBrowserFragment childBrowserFragment = (ChildBrowserFragment)fragment;
				childBrowserFragment.childWebView.reload();
			}
		}
	}
	    
	// Maps a page number to its PDF index through the spec's displayOrder values. A number with no
	// entry is used as the index unchanged, e.g. 7 stays 7.
	public int getPdfIndex(int i) {
		
		if(mPdfPageIndex.containsKey(String.valueOf(i))){
			return mPdfPageIndex.get(String.valueOf(i));
		}
		else {
			return i;
		}
	}
}
