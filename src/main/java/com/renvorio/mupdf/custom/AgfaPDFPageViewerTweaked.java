/*
 * Shows a paged document as three side-by-side child frames (previous, current, next), each
 * holding one page image in portrait or a two-page spread in landscape. The view rests with its
 * scroll X at one scaled page width, so the centre child fills the screen. Touches pass first to a
 * pinch detector and then to a gesture detector for flings and taps; whatever remains becomes a
 * drag, horizontal only at scale 1 and free when zoomed in. A drag or fling past the current page
 * changes mRegularIndex, blocks touch and asks the bitmap service to render pages for the new
 * index. The service answers through the attach callbacks, which set the images on the UI thread,
 * clear the touch block and re-centre the scroll. setAgfaBitmapService and setProperties must be
 * called, and a size change must have filled pageDimensions, before the first layout, because
 * layout and touch handling read all three.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.LinkInfoExternal;
import com.artifex.mupdfdemo.LinkInfoInternal;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * the backbone of our pageviewer paradigm
 * 
 * features:
 * Adapter-like population
 * three child frames (previous, current, next) filled with bitmaps from AgfaBitmapService
 * pinch zoom, double tap zoom and fling scrolling
 */

@SuppressLint("NewApi")
public class AgfaPDFPageViewerTweaked extends AdapterView<Adapter> implements AgfaBitmapService.PageViewerUIListener {

	static final String TAG = "AgfaPDFPageViewerTweaked";
	
	/**
	 * Static, so every instance shares it; it stays null until the first onSizeChanged, and
	 * positionItems, getImageConstraints and findFillableDimensions all read it.
	 */
	public static Point pageDimensions; //width, height measures of onSizeChanged;
	public static float MAX_SCALE_DEFAULT = 2.2f;
	
	//ints
	int mParentWidth, mParentHeight, mRegularIndex, mLength;
	int currentPageIndex;
	int leftCurrentPageIndex;
	int mSearchPage;
	
	//adapter
	Adapter mAdapter;

	//is in landscape mode
	boolean isLandscape = false; 
	
	//bitmaps sub system
	AgfaBitmapService mAgfaBitmapService;
	boolean showHighlightEffectOnAttachBitmap = false;
	/**
	 * Checked before a search highlight effect is started on a newly attached centre image.
	 */
	boolean showSearchHighlightEffectOnAttachBitmap = true;
	
	boolean isleft=false;
	boolean shouldGroupToggle=false;
	/**
	 * In landscape it is cleared when a pinch or double tap zoom starts and set again when the
	 * zoom ends; its value is passed to each highlight effect.
	 */
	boolean highlight=false;
	/**
	 * Remembers whether onDoubleTap cleared highlight, so the end of the zoom animation knows to
	 * set it again.
	 */
	boolean shouldhighlight=false;
	/**
	 * Position of the previous touch event; the drag handlers subtract the new position from it,
	 * and onTouchEvent updates it after they run.
	 */
	float currentX=0;
	float currentY=0;

	//scaling variables and tool
	float mScale = 1f;
	/**
	 * Shared with onTouchEvent, which reads isScaling and wasJustScaled to decide whether a drag
	 * may be handled.
	 */
	ScaleListener mScaleListener;
	ScaleGestureDetector mScaleGestureDetector;
	GestureDetector mGestureDetector;
	
	//blocks touch handling while bitmaps for a new index are being loaded
	AtomicBoolean mStopTouchFeedbackOnPage;
	
	//effects
	ArrayList<LinkInfo[]> linkInfos = new ArrayList<LinkInfo[]>();
	/**
	 * Filled by setLinkInfos; entry i holds the links or page size of document page i, and both
	 * lists must cover a page before a tap on it is checked for links.
	 */
	ArrayList<PointF> linkInfoPageSizes = new ArrayList<PointF>();
	/**
	 * Filled by setSearchResultsInfos; the attach callbacks read entry mRegularIndex (and
	 * mRegularIndex + 1 in landscape) to start highlight effects.
	 */
	ArrayList<RectF[]> searchInfos = new ArrayList<RectF[]>();
	ArrayList<PointF> searchInfoPageSizes = new ArrayList<PointF>();
	/**
	 * True while a double tap zoom animation runs; onTouchEvent ignores every event until the last
	 * zoom step clears it.
	 */
	boolean isZooming = false;
	/**
	 * Page index recorded when a double tap zoom starts; the zoom-out path writes it back to
	 * mRegularIndex at the end.
	 */
	int zoomPageIndex = 0;
		
	//on fling click
	float flingVelocityX, flingVelocityY; //used for animation fling simulation
	/**
	 * Fling velocity is multiplied by this on each step; 1000 px/s falls to about 599 px/s after
	 * ten steps.
	 */
	final float inertia_coefficient = 0.95f;
	/**
	 * Step delays in milliseconds; they also turn velocity into pixels per step, so 2000 px/s at
	 * 15 ms moves 30 px.
	 */
	final int update_delay_ms_landscape = 25;
	final int update_delay_ms_portrait = 15;
	/**
	 * One timer thread serves every fling step; each step schedules the next one on it.
	 */
	Timer onFlingTimer = new Timer();
	/**
	 * Set on a touch down while zoomed so that a running fling stops at its next step; onFling
	 * clears it before starting a new one.
	 */
	AtomicBoolean stopFling = new AtomicBoolean(false);
	/**
	 * True while a fling that overshot into a neighbouring page is being driven back; during that
	 * phase the horizontal velocity does not decay.
	 */
	AtomicBoolean doBounceBack = new AtomicBoolean(false);
	
	//double click zoom
	Timer zoomTimer;
	
	//on touch scale scroll adjustments
	float deltaScrollX = 0, deltaScrollY = 0;

	//dimensions the first attached bitmap fills inside its image view
	float fillableImgViewWidth = 0, fillableImgViewHeight = 0;
	
	//edge effect pull distances
	float pullPixelsX, pullPixelsY;
	
	/**
	 * Takes the page count, parent width and starting index directly; the parent height and
	 * orientation still come from setProperties.
	 */
	public AgfaPDFPageViewerTweaked(Context context, int length, int parentWidth, int regularIndex){
		super(context);
		
		mRegularIndex = regularIndex;
		mLength = length;
		mParentWidth = parentWidth;
		zoomTimer = new Timer();
		
		//scaling
		mScaleListener = new ScaleListener();
		// Gets the ScaleListener, which changes mScale and the scroll position while a pinch runs.
		mScaleGestureDetector = new ScaleGestureDetector(context, mScaleListener);
		// A double tap zooms in the viewer itself; the detector's double-tap scale would take the next drag
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mScaleGestureDetector.setQuickScaleEnabled(false);
		//onFling
		mGestureDetector = new GestureDetector(context, new GestureListener());
		
		// Starts false, so touch is accepted until a page move or a reload sets it.
		mStopTouchFeedbackOnPage = new AtomicBoolean();
	}
	
	/**
	 * The framework constructors build only the detectors; the page count and sizes stay zero
	 * until setProperties is called.
	 */
	public AgfaPDFPageViewerTweaked(Context context) {
		super(context);
		init(context);
	}

	public AgfaPDFPageViewerTweaked(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AgfaPDFPageViewerTweaked(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Builds the same timer, detectors and touch-block flag as the four-argument constructor.
	 */
	void init(Context context){
		zoomTimer = new Timer();
		
		//scaling
		mScaleListener = new ScaleListener();
		mScaleGestureDetector = new ScaleGestureDetector(context, mScaleListener);
		// A double tap zooms in the viewer itself; the detector's double-tap scale would take the next drag
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mScaleGestureDetector.setQuickScaleEnabled(false);
		//onFling
		mGestureDetector = new GestureDetector(context, new GestureListener());
				
		mStopTouchFeedbackOnPage = new AtomicBoolean();
	}

	/**
	 * Must run before the first layout: isLandscape picks the layout routine, the child view ids
	 * and the index step, and mParentHeight bounds vertical flings.
	 */
	public void setProperties(int length, int parentWidth, int parentHeight, boolean landscape){
		mLength = length;
		mParentWidth = parentWidth;
		mParentHeight = parentHeight;
		
		isLandscape = landscape;
	}
	
	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * There is no selection; the page shown is chosen through setPageIndex and the page moves.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Left empty, so AdapterView selection calls do not change the page.
	 */
	@Override
	public void setSelection(int position) {
	}
	
	public void setAgfaBitmapService(AgfaBitmapService agfaBitmapService){
		mAgfaBitmapService = agfaBitmapService;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Stored in the static field so layout and bitmap sizing can use the latest size of the
		// view.
		pageDimensions = new Point(w, h);
	}
	
	/**
	 * The first layout creates the children from the adapter and centres the scroll; later layouts
	 * only resize and reposition the existing children, keeping the current scroll.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){		
		if(mAdapter != null){
			
			//first layout: add all adapter views
			if(getChildCount() == 0){
				// One child per adapter item; the rest of the class treats children 0, 1 and 2 as
				// the previous, current and next page frames.
				for(int i = 0; i < mAdapter.getCount(); i++){
					View adaptersView = mAdapter.getView(i, null, this);
					
					ViewGroup.LayoutParams params = adaptersView.getLayoutParams();
					addViewInLayout(adaptersView, i, params, true /* layout now */);
				}
				
				// The flag is set only when the service has created it; then the service is asked
				// for the first bitmaps now that the frames exist.
				if(mAgfaBitmapService.onLayoutPageViewerLoaded!=null){
					mAgfaBitmapService.onLayoutPageViewerLoaded.set(true);
					mAgfaBitmapService.attachInitialBitmaps();
				}

				// At scale 1 each child is one view width wide, so a scroll X of one width shows
				// child 1 exactly.
				scrollTo(getWidth(), 0); //always point at center
				
				positionItems(); //and finally, position all children onLayout
			}
			else{
				//don't reset the scrollTo a-la onDoubleTap
				positionItems();
			}
		}
	}

	/**
	 * Called on every layout pass and after each double tap zoom step, so child sizes always
	 * follow mScale.
	 */
	void positionItems(){
		if(isLandscape){
			positionItemsLandscape();
		}else{
			positionItemsPortrait();
		}
	}
	
	/**
	 * Places the children in a row, each sized to the view size times mScale; with width 1000 and
	 * scale 2 they start at 0, 2000 and 4000 and are 2000 wide.
	 */
	void positionItemsPortrait(){
		int currentXPixelOffset = 0; //used to move across the screen per child
		
		// Position items
		int mChildCount = getChildCount();
		
		for (int i = 0; i < mChildCount; i++) {
			FrameLayout child = (FrameLayout) getChildAt(i);
			ImageView imageView;
			ProgressBar progressView;
			
			int pageWidth = (int) (pageDimensions.x * mScale);
			int pageHeight = (int) (pageDimensions.y * mScale);
			
			//scale-n-position on FrameLayout
			//xStart, yStart, xEnd, yEnd
			child.layout((currentXPixelOffset), 0, (currentXPixelOffset + pageWidth), pageHeight); //scale 
			
			//scale-n-position on child components
			imageView = (ImageView) child.findViewById(R.id.agfapdf_view_imageview);
			imageView.layout(0, 0, pageWidth, pageHeight);
			
			//center the progress view in the page
			progressView = (ProgressBar) child.findViewById(R.id.agfapdf_view_progressbar);
			// Keeps a 100 by 100 pixel spinner at the centre of the scaled page.
			progressView.layout((pageWidth/2 - 50), (pageHeight/2 - 50), (pageWidth/2 + 50), (pageHeight/2 + 50));
			
			//increment to the end of the next potential child, in preparation of setting that child to the appropriate x as well
			currentXPixelOffset += pageWidth;
		}
	}
	

	
	/**
	 * Same row layout as portrait, but each frame splits its width between a left and a right
	 * image view for the two pages of a spread.
	 */
	void positionItemsLandscape(){
		int currentXPixelOffset = 0; //used to move across the screen per child
		
		// Position items
		int mChildCount = getChildCount();
		
		for (int i = 0; i < mChildCount; i++) {

			FrameLayout leftChild = (FrameLayout) getChildAt(i);
			ImageView imageViewLeft;
			ImageView imageViewRight;

			ProgressBar progressView;
			
			int pageWidth = (int) (pageDimensions.x * mScale);
			int pageHeight = (int) (pageDimensions.y * mScale);
			
			//scale-n-position on FrameLayout
			//xStart, yStart, xEnd, yEnd
			leftChild.layout((currentXPixelOffset),
					0,
					(currentXPixelOffset + pageWidth),
					pageHeight); //scale 
			
			//scale-n-position on child components
			imageViewLeft = (ImageView) leftChild.findViewById(R.id.agfapdf_view_landscape_imageview_left);
			imageViewLeft.layout(0, 0, (pageWidth/2), pageHeight);
			
			imageViewRight = (ImageView) leftChild.findViewById(R.id.agfapdf_view_landscape_imageview_right);
			imageViewRight.layout(pageWidth/2, 0, pageWidth, pageHeight);
			
			// The image matrix is set again for each bitmap already shown, because the image view
			// has just changed size; the boolean tells the helper which half it is.
			BitmapDrawable bitmapLeft = (BitmapDrawable) imageViewLeft.getDrawable();

			if(bitmapLeft!=null){
				Bitmap mBitmapLeft = bitmapLeft.getBitmap();
				
				if(mBitmapLeft!=null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(imageViewLeft, mBitmapLeft, false);
				}
			}
			
			BitmapDrawable bitmapRight = (BitmapDrawable) imageViewRight.getDrawable();

			if(bitmapRight!=null){
				Bitmap mBitmapRight = bitmapRight.getBitmap();
				
				if(mBitmapRight!=null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(imageViewRight, mBitmapRight, true);
				}
			}
			
			//center the progress view in the page
			progressView = (ProgressBar) leftChild.findViewById(R.id.agfapdf_view_landscape_progressbar);
			progressView.layout((pageWidth/2 - 50), (pageHeight/2 - 50), (pageWidth/2 + 50), (pageHeight/2 + 50));
			
			//increment to the end of the next potential child, in preparation of setting that child to the appropriate x as well
			currentXPixelOffset += pageWidth;
		}
	}
	
	/**
	 * Returns false while a zoom animation runs or bitmaps are loading, and consumes touches on
	 * the visible page picker or search bar without acting on the page. Otherwise the pinch
	 * detector sees every event first; if no pinch is running, the gesture detector gets the
	 * event, and only when that does not consume it does the drag handling run.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean result = true; //default return value
		
		if(isZooming||mStopTouchFeedbackOnPage.get()){
			return false;
		}
		
		// The context must be the hosting activity, because the page picker, search bar, bookmark
		// toggle and edge effect overlay all live there.
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		
		//pagePicker variable
		AgfaPDFPagePickerTweaked pagePicker = (AgfaPDFPagePickerTweaked) act.findViewById(R.id.agfapdfactivity_agfapdfpagepickertweaked);   
		//searchbar variable
		View inputtedWordsSpace = act.findViewById(R.id.blankout);
		
		//touches inside a visible page picker or search bar are consumed
		//without acting on the pages
		if(
			(pagePicker != null && (pagePicker.getVisibility() == View.VISIBLE && event.getX() < pagePicker.getRight()) && (event.getX() > pagePicker.getLeft()) && (event.getY() > pagePicker.getTop()) && (event.getY() < pagePicker.getBottom()))||
			(inputtedWordsSpace != null && (inputtedWordsSpace.getVisibility() == View.VISIBLE && event.getX() < inputtedWordsSpace.getRight()) && (event.getX() > inputtedWordsSpace.getLeft()) && (event.getY() > inputtedWordsSpace.getTop()) && (event.getY() < inputtedWordsSpace.getBottom()))
		  )
		{
			return result;
		}
		
		// Fed on every event so the detector can notice a second finger at any time.
		mScaleGestureDetector.onTouchEvent(event);
		
		result = mScaleListener.isScaling;
		if(!result)
			result = mGestureDetector.onTouchEvent(event);
		
		if(!result){
			// After a pinch, the finger left on the screen must not start a drag, so drag handling
			// waits for the next ACTION_DOWN.
			if(mScaleListener.wasJustScaled){
				//only resume regular touch handling on a fresh touch down after scaling
	            if (event.getAction() == MotionEvent.ACTION_DOWN){
	            	mScaleListener.wasJustScaled = false;
	            	
					// Scale is compared with exactly 1, which holds after a pinch clamps below 1
					// or a zoom out ends, since both set 1f.
					if(mScale == 1)result = onTouchEventXOnly(event, result);
					else result = onTouchEventRegular(event, result);
	            }
			}
			else{
				if(mScale == 1){
					result = onTouchEventXOnly(event, result);
				}
				else{
					// The cap depends on orientation, so a scale above the current maximum is
					// lowered before a zoomed drag is handled.
					float maxScale = AgfaStaticConvenience.getMaxZoom(isLandscape);
					if(mScale > maxScale){
						mScale = maxScale;
					}
					result = onTouchEventRegular(event, result);
				}
			}
		}
		
		// Stored after the handlers ran, so the next MOVE computes its delta from this event.
		currentX = event.getX();
		currentY = event.getY();
		// In landscape the bookmark control follows whichever half of the screen was touched last.
		if(isLandscape){
			act.toggleBookMarkLandScape(isLeft(currentX));
		}

		if(result == false){
			result = mScaleGestureDetector.onTouchEvent(event);
		}
		
		return result;
	}
	
	//one finger onTouchEvent
	boolean onTouchEventXOnly(MotionEvent event, boolean result){
		boolean shouldInvalidate_mAgfaEdgeEffectOverlay = false;
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				//pageScroller
				int changeInPixelsX = (int) (currentX - event.getX());
				
				// The root view width is used as the page width here, so the centre child's left
				// edge sits at one width.
				int clientWidth = getRootView().getWidth();
				computeScroll();
				int curScrollX = getScrollX();
				if((mRegularIndex == 0 && (curScrollX + changeInPixelsX) < clientWidth) ||
				   (mRegularIndex == mLength - 1 && (curScrollX + changeInPixelsX) > clientWidth)){
					//pull left or right
					pullPixelsX += changeInPixelsX;
					
					shouldInvalidate_mAgfaEdgeEffectOverlay = act.mAgfaEdgeEffectOverlay.onPullX(pullPixelsX);
					
					//lock to edge
					scrollTo(clientWidth, 0); //always point at center
				}
				else{
					pullPixelsX = 0;
					
					scrollTo(curScrollX + changeInPixelsX, 0);
				}
				
				result = true;
				break;
			case MotionEvent.ACTION_UP: 
				// On release the edge glow fades and the view snaps to a neighbour page or back to
				// the centre.
				shouldInvalidate_mAgfaEdgeEffectOverlay = act.mAgfaEdgeEffectOverlay.onReleaseX();
	            
				//snap to the previous, next or current page
				moveToClosestIndex();
				
				result = true;
				break;
			default:
				break;
		}
		
		if(shouldInvalidate_mAgfaEdgeEffectOverlay){
			act.mAgfaEdgeEffectOverlay.invalidate();
		}
		
		return result;
	}
	
	//touch handling while zoomed in
	boolean onTouchEventRegular(MotionEvent event, boolean result){
		boolean shouldInvalidate_mAgfaEdgeEffectOverlay = false;
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN: // 0x0 (0) 
				if(!stopFling.get()){
					stopFling.set(true);
				}

				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int changeInPixelsX = (int) (currentX - event.getX()); //changeInPixelsX
				int changeInPixelsY = (int) (currentY - event.getY());
				
				//compare changeInPixelsX to boundaryParameter for boundaries matches, and if none, then pass -1
				int boundaryParameter = boundaryX(changeInPixelsX);
				int boundaryParameterY = boundaryY(changeInPixelsY);
				Log.v(TAG, "boundaryX: " + boundaryParameter);
				// When a clamp applies, the delta is replaced so that scrollBy lands exactly on
				// the clamp position (the boundary minus the current scroll, or minus the full
				// scroll when the boundary is 0), and the remaining movement feeds the edge glow.
				if(boundaryParameter != -1){
					//prevents page jump during flip
					if(boundaryParameter > 0){
						changeInPixelsX = boundaryParameter - getScrollX();
					}
					else{
						changeInPixelsX = -1 * getScrollX();
					}
					
					//pull left or right
					pullPixelsX -= changeInPixelsX;
					
					shouldInvalidate_mAgfaEdgeEffectOverlay = act.mAgfaEdgeEffectOverlay.onPullX(pullPixelsX);
				}
				else{
					pullPixelsX = 0;
				}
				Log.v(TAG, "boundaryY: " + boundaryParameterY);
				// Example: page height 1000 at scale 2 with root height 1000 gives a vertical
				// limit of 1000; at scroll Y 980 an upward move of 50 returns 1000, so the delta
				// becomes 20.
				if(boundaryParameterY != -1){
					//prevents page jump during flip
					if(boundaryParameterY > 0){
						changeInPixelsY = boundaryParameterY - getScrollY();
					}
					else{
						changeInPixelsY = -1 * getScrollY();
					}
					
					//pull up or down
					pullPixelsY += changeInPixelsY;
					
					shouldInvalidate_mAgfaEdgeEffectOverlay = act.mAgfaEdgeEffectOverlay.onPullY(pullPixelsY);
				}
				else{
					pullPixelsY = 0;
				}
				
				scrollBy(changeInPixelsX, changeInPixelsY);
				
				result = true;
				break;
			case MotionEvent.ACTION_UP:
				// Pull distances start from zero on the next drag.
				if(pullPixelsX != 0){
					pullPixelsX = 0;
					
				}
				if(pullPixelsY != 0){
					pullPixelsY = 0;
					
				}
				
				act.mAgfaEdgeEffectOverlay.onReleaseX();
				shouldInvalidate_mAgfaEdgeEffectOverlay = act.mAgfaEdgeEffectOverlay.onReleaseY();
				
				//bounce back, or slide into the neighbouring page
				result = willMoveToOverlappedPage();
				break;
			default:
				break;
		}
		if(shouldInvalidate_mAgfaEdgeEffectOverlay){
			act.mAgfaEdgeEffectOverlay.invalidate();
		}
		
		return result;
	}
	
	//used on touch up, check to see if we should bounce back, or slide into the next page
	boolean willMoveToOverlappedPage(){
		boolean willMoveOnTouchUp = true;
		
		computeScroll();
		
		float trueParentWidth = mParentWidth;
		
		int leftSidePixel = getScrollX();
		int rightSidePixel = getScrollX()+mParentWidth;
		
		int child1Side = getChildIndexFromPixel(leftSidePixel);
		int child2Side = getChildIndexFromPixel(rightSidePixel);

		//movefoward or moveback, within bounds
		if(child1Side<1){
			float leftPageDistanceCoveredOnScreen = getChildAt(1).getLeft() - leftSidePixel;
			
			if(leftPageDistanceCoveredOnScreen > trueParentWidth*0.5f){
				moveBackward();
			}
			else{
				bounceBackZoomedMode(false);
			}
		}
		else{
			if(child2Side>1){ //see if this page view is overlapping to the right of our parent width
				float rightPageDistanceCoveredOnScreen = (getScrollX() + trueParentWidth) - getChildAt(1).getRight();
				
				if(rightPageDistanceCoveredOnScreen > trueParentWidth*0.5f){
					moveForward();
				}
				else{
					bounceBackZoomedMode(true);
				}
			}
			willMoveOnTouchUp = false;
		}
		
		return willMoveOnTouchUp;
	}
	
	//clamp position for a horizontal drag, or -1 when inside bounds
	int boundaryX(int changeInPixelsX){
		computeScroll();
		
		float trueClientWidth = getRootView().getWidth();
		
		int clientWidth = (int) trueClientWidth;
		int scaledClientWidth = (int) (mScale * trueClientWidth);
		
		int curScrollX = getScrollX();
		
		int returnCode = -1;
		
		// scaledClientWidth is the left edge of the center child, i.e. the scaled width. Example:
		// width 1000, scale 2: the center child spans 2000..4000, so the left clamp is 2000 and
		// the right clamp is 2*2000-1000 = 3000, which puts the child's right edge at the screen
		// edge.
		if(mRegularIndex == 0 && (curScrollX + changeInPixelsX) < scaledClientWidth){
			returnCode = scaledClientWidth;
		}
		else if((mRegularIndex == mLength - 1  || (mLength%2==1 && isLandscape && mRegularIndex==(mLength-2))) && ((curScrollX + changeInPixelsX) > scaledClientWidth * 2 - clientWidth)){
			returnCode = scaledClientWidth*2 - clientWidth;
		}
		
		return returnCode;
	}
	
	//clamp position for a vertical drag, or -1 when inside bounds
	int boundaryY(int changeInPixelsY){
		View rootView = getChildAt(0);
		
		int clientHeightOfScrollBoundary = rootView.getBottom();
		
		rootView = getRootView();
		int heightOfScrollBoundary = clientHeightOfScrollBoundary - rootView.getHeight();
		
		computeScroll();
		int scrollY = getScrollY();
		
		int returnCode = -1;
		
		//Top Edge
		if(changeInPixelsY + scrollY < 0){
			returnCode = 0; 
		}
		//Bottom Edge
		else if(changeInPixelsY + scrollY > heightOfScrollBoundary){
			returnCode = heightOfScrollBoundary;
		}
			
		return returnCode;
	}
	
	//iterates all child to determine which block getXIndex resides in
	int getChildIndexFromPixel(int x){
		int rightmostBoundary = 0;
		
		float trueParentWidth = mParentWidth;
		
		for(int i = 0; i < getChildCount(); i++){
			rightmostBoundary+= (int) (trueParentWidth*mScale);
			
			if(rightmostBoundary > x)
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Child under the left screen edge, by integer division; at scale 1, width 1000 and scroll
	 * 1000 this is 1.
	 */
	int getLeftAlignedIndex(){
		int index = 0;
		float trueParentWidth = mParentWidth * mScale;
		
		float scrollXPosition = getScrollX();
		
		index = (int) ((scrollXPosition) / trueParentWidth);
		
		return index;
	}
	
	//select half way point on screen
	//then find out which pageview is filled most on the screen
	int getIndexOfViewMostFilledOnScreen(){
		int index=0;
		
		index = getChildIndexFromPixel((int) (getScrollX() + (mParentWidth/2)));
		
		return index;
	}
	
	//whether the x position is on the left half of the parent width
	boolean isLeft(float xLoc) {
	    boolean leftside = false;
	    // Integer division, so for a width of 1001 the halfway point is 500.
	    float pageSide = mParentWidth / 2;
	    if (xLoc < pageSide)
	        leftside = true;
	    return leftside;
	}
	
	//snaps to the closest page
	void moveToClosestIndex(){
		//get distance scrolled
		int scrollX = getScrollX();
		
		if(scrollX > ((getWidth()*3)/2)){
			Log.v(TAG, "moveForward, moveToClosestIndex");
			moveForward();
		}
		else if(scrollX < ((getWidth()*1)/2)){
			Log.v(TAG, "moveBackward, moveToClosestIndex");
			moveBackward();
		}
		else{
			bounceBack();
		}
	}
	
	/**
	 * Sets the scale field to 1 without requesting a layout, then re-centres the scroll.
	 */
	void bounceBack(){
		mScale = 1f;
		
		scrollTo(getWidth(), 0); //always point at center
	}
	
	//used to clamp view zooming drag
	void bounceBackZoomedMode(boolean isRight){
		float destinationCoord = (isRight)?(2*mParentWidth*mScale)-mParentWidth:(mParentWidth*mScale);

		scrollTo((int) destinationCoord, getScrollY());
	}
	
	/**
	 * Moves to the previous page, or in landscape the previous spread, by 2, and clamps at 0 so
	 * that going back from spread 1 reaches the single first page. The scroll jumps to child 0,
	 * which still shows the previous page, and touch stays blocked until an attach callback clears
	 * the flag; an attach asked to replace the index then scrolls back to the centre.
	 */
	void moveBackward(){
		//double check
		if(mRegularIndex == 0)return;
		
		//bounce back if needed
		if(mScale>1){
			mScale = 1;
			requestLayout();
		}
		
		// Spreads start on odd indexes, so stepping back from 1 gives -1, which the clamp below
		// turns into 0.
		if(isLandscape){
			mRegularIndex-=2;
		}
		else{
			mRegularIndex--;
		}
		
		if(mRegularIndex < 0)mRegularIndex = 0;
		
		mStopTouchFeedbackOnPage.set(true);
		
	    scrollTo(0, 0);
	    
	    showHighlightEffectOnAttachBitmap = true;
		highlight = false;
		loadBitmaps(AgfaBitmapService.THREAD_TYPE_BG);
	}
	
	/**
	 * Mirrors moveBackward: the guards stop at the last page or last spread, using the same odd
	 * and even count rule as boundaryX, and the view scrolls to child 2, which shows the next page
	 * while its new bitmaps load.
	 */
	void moveForward(){
		//sanity check
		if(isLandscape){
			if(mLength%2 == 0 && mRegularIndex == mLength - 1)return;
			if(mLength%2 == 1 && mRegularIndex == mLength - 2)return;
		}
		else{
			if(mRegularIndex == mLength - 1)return;
		}
		
		if(mScale>1){
			mScale = 1;
			requestLayout();
		}
		
		if(isLandscape){
			// Page 0 stands alone, so the first spread after it starts at 1; after that every
			// spread is two pages wide.
			if(mRegularIndex == 0){ //set to 1
				mRegularIndex++;
			}
			else{
				mRegularIndex+=2;
			}
		}
		else{
			mRegularIndex++;
		}
		
		if(mRegularIndex > mLength - 1)mRegularIndex = mLength - 1;
		
		mStopTouchFeedbackOnPage.set(true);
		
		scrollTo(getWidth()*2, 0);
		
		showHighlightEffectOnAttachBitmap = true;
		highlight = false;
		loadBitmaps(AgfaBitmapService.THREAD_TYPE_BG);
	}
	
	/**
	 * Clamps the requested index into range and, in landscape, moves an even non-zero index down
	 * one so it lands on the start of its spread; for example 4 becomes 3, the spread 3 and 4. The
	 * scale resets to 1, bitmaps are requested and the scroll re-centres; the corrected index is
	 * returned.
	 */
	public int setPageIndex(int indexTo) {
		mScale = 1f;
		
		if(indexTo < 0)indexTo = 0;
		mRegularIndex = (indexTo > mLength - 1) ? mLength - 1 : indexTo;
		
		if(isLandscape&&mRegularIndex!=0&&mRegularIndex%2==0)
			mRegularIndex = mRegularIndex-1;
		
		showHighlightEffectOnAttachBitmap = true;
		
		loadBitmaps(AgfaBitmapService.THREAD_TYPE_BG);
		scrollTo(getWidth(), 0);
		
		requestLayout();

		//return the index to the change event
		return mRegularIndex;
	}

	/**
	 * Asks the core for every page's size and link list in turn, on the calling thread, so the
	 * work grows with the page count; the lists are cleared first so indexes stay equal to page
	 * numbers.
	 */
	public void setLinkInfos(MuPDFCore core) {
		linkInfos.clear();
		linkInfoPageSizes.clear();
		
		for(int i = 0; i < core.countPages(); i++){
			
			PointF ps = core.getPageSize(i);
			LinkInfo[] li = core.getPageLinks(i);
			
	    	linkInfos.add(li);
			linkInfoPageSizes.add(ps);
		}
	}
	
	/**
	 * Runs the word search on every page in turn, on the calling thread, so both lists again hold
	 * one entry per page at the page's index.
	 */
	public void setSearchResultsInfos(MuPDFCore core, String word, int pageNum) {
		searchInfos.clear();
		searchInfoPageSizes.clear();
		
		for(int i = 0; i < core.countPages(); i++){
			
			PointF ps = core.getPageSize(i);
			RectF[] r = core.searchPage(i, word);
			
			searchInfos.add(r);
			searchInfoPageSizes.add(ps);
		}
	}
	
	//both for pinch zoom and double click zoom
	void positionScrollWithScaling(float focusX, float focusY, float scaleFactor){
		float dScrollWithScaleMinusOne = scaleFactor - 1f;
		computeScroll();
		deltaScrollX 	+= 	(getScrollX())*(dScrollWithScaleMinusOne) + 
				   			(focusX)*(dScrollWithScaleMinusOne);
		deltaScrollY 	+=	(getScrollY())*(dScrollWithScaleMinusOne) + 
				   			(focusY)*(dScrollWithScaleMinusOne);
		
		//only scroll whole pixels, keep the fraction for the next call
		if(Math.abs(deltaScrollX) > 1 && Math.abs(deltaScrollY) > 1){
			scrollBy((int) deltaScrollX, (int) deltaScrollY);
			
			// The remainder keeps its sign, so -2.7 leaves -0.7 for the next call.
			deltaScrollX %= 1;
			deltaScrollY %= 1;
		}
		else if(Math.abs(deltaScrollX) > 1){
			scrollBy((int) deltaScrollX, 0);
			
			deltaScrollX %= 1;
		}
		else if(Math.abs(deltaScrollY) > 1){
			scrollBy(0, (int) deltaScrollY);
			
			deltaScrollY %= 1;
		}
	}	
	
	/**
	 * Does nothing when either argument is null; only the portrait image view id is searched.
	 */
	void setBitmapOnFrameLayout(FrameLayout frameLayout, Bitmap bitmap){
		if(bitmap != null && frameLayout != null){
			ImageView imageView = (ImageView) frameLayout.findViewById(R.id.agfapdf_view_imageview);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Returns null when the image view holds no drawable or one that is not bitmap-backed.
	 */
	Bitmap getBitmapOffLayout(FrameLayout frameLayout){
		ImageView imageView = (ImageView) frameLayout.findViewById(R.id.agfapdf_view_imageview);
		Drawable drawable = imageView.getDrawable();
		Bitmap bitmap;
		if(drawable != null && drawable instanceof BitmapDrawable){
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		}
		else{
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Requests the current page and its neighbours at sizes matching the current scale; the
	 * service answers through the attach callbacks.
	 */
	void loadBitmaps(int threadType){
		int[] constraints = getImageConstraints();
		mAgfaBitmapService.loadBitmapsOnCurrentIndex(mRegularIndex, constraints[0], constraints[1], mScale, isLandscape, threadType, false);
	}
	
	/**
	 * Blocks touch and asks for only the centre page or spread again, at the resolution the
	 * current scale needs, usually after a zoom ends.
	 */
	void reloadCenterBitmaps(boolean isOffUIThread){
		mStopTouchFeedbackOnPage.set(true);
		int[] constraints = getImageConstraints();
		if(mAgfaBitmapService != null){
			mAgfaBitmapService.loadCenterBitmapsOnCurrentIndex(mRegularIndex, constraints[0], constraints[1], isLandscape, AgfaBitmapService.THREAD_TYPE_BG);
		}
		else{
			Log.v(TAG, "mAgfaBitmapService == null, add breakpoint");
		}
	}
	
	//width and height a single page bitmap should be rendered at
	private int[] getImageConstraints(){
		int constrainedWidth;
		if(isLandscape){
			constrainedWidth = (int) (pageDimensions.x / 2f * mScale);
		}
		else{
			constrainedWidth = (int) (pageDimensions.x * mScale);
		}
		int constrainedHeight = (int) (pageDimensions.y * mScale);
		return new int[]{constrainedWidth, constrainedHeight};
	}
	
	/**
	 * Portrait callback for a new centre page. It re-enables touch and, if any of the three frames
	 * does not exist yet, asks for the centre page again instead. On the UI thread it clears both
	 * neighbours and shows their spinners until the neighbour callback arrives, shows the centre
	 * bitmap with any search highlight, and when the index changed re-centres the scroll and tells
	 * the activity the new page.
	 */
	@Override
	public void attachBitmaps(final Bitmap center, final boolean shouldReplaceIndex){
		Log.v(TAG, "attachBitmaps center: " + center);
		mStopTouchFeedbackOnPage.set(false);
		
		FrameLayout leftFrameLayout = (FrameLayout) getChildAt(0);
		if(leftFrameLayout == null){
			Log.v(TAG, "attachBitmaps center leftFrameLayout == null");
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVL = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		final ProgressBar pL = (ProgressBar) leftFrameLayout.findViewById(R.id.agfapdf_view_progressbar);
		
		FrameLayout centerFrameLayout = (FrameLayout) getChildAt(1);
		if(centerFrameLayout == null){
			Log.v(TAG, "attachBitmaps center centerFrameLayout == null");
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVC = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		
		FrameLayout rightFrameLayout = (FrameLayout) getChildAt(2);
		if(rightFrameLayout == null){
			Log.v(TAG, "attachBitmaps center rightFrameLayout == null");
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVR = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		final ProgressBar pR = (ProgressBar) rightFrameLayout.findViewById(R.id.agfapdf_view_progressbar);
		
		// The fillable size is computed once, from the first centre bitmap that arrives.
		if(fillableImgViewWidth == 0 && center != null){
			findFillableDimensions(center);
			Log.v(TAG, "attachBitmaps center fillableImgWidth: " + fillableImgViewWidth);
		}
		
		final AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v(TAG, "attachBitmaps center main thread");
				if(AgfaPDFActivity.isCustomizedColor){
					int bGColor = AgfaPDFActivity.secondaryColor;
					if(iVL != null)iVL.setBackgroundColor(bGColor);
					if(iVC != null)iVC.setBackgroundColor(bGColor);
					if(iVR != null)iVR.setBackgroundColor(bGColor);
				}
				
				//clear the neighbours until their bitmaps arrive
				if(iVL != null){
					iVL.setImageBitmap(null);
					iVL.setImageDrawable(null);
				}
				if(pL != null)pL.setVisibility(View.VISIBLE);
				if(iVR != null){
					iVR.setImageBitmap(null);
					iVR.setImageDrawable(null);
				}
				if(pR != null)pR.setVisibility(View.VISIBLE);
				
				if(iVC != null){
					iVC.setImageBitmap(center);
					if(showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) iVC;
						// Search results are looked up by the current page index, so
						// setSearchResultsInfos must have covered every page.
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), highlight);
						showSearchHighlightEffectOnAttachBitmap = true;
					}
				}
				
				Log.v(TAG, "attachBitmaps center total memory: " + Runtime.getRuntime().totalMemory());
				
				if(shouldReplaceIndex){
					scrollTo(getWidth(), 0); //always point at center
					act.notifyIndexChanged(mRegularIndex, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE);
					requestLayout();
					invalidate();
				}
			}
		});
	}
	
	/**
	 * Scales a rectangle from page coordinates to the drawable's bounds; with a 600 unit wide page
	 * shown 1200 px wide, a left of 100 becomes 200.
	 */
	RectF getSearchDrawingRectFromLinkInfo(RectF searchInfo, Drawable drawable, float muPDFWidth, float muPDFHeight){
		RectF drawingRect = new RectF();
		int bitmapWidth = drawable.getBounds().width();
		int bitmapHeight = drawable.getBounds().height();
		drawingRect.left = searchInfo.left * bitmapWidth / muPDFWidth;
		drawingRect.right = searchInfo.right * bitmapWidth / muPDFWidth;
		drawingRect.top = searchInfo.top * bitmapHeight / muPDFHeight;
		drawingRect.bottom = searchInfo.bottom * bitmapHeight / muPDFHeight;
		return drawingRect;
	}
	
	/**
	 * Portrait callback for the neighbour pages: it hides both spinners and shows the previous and
	 * next bitmaps. A pending progress dialog on the activity is dismissed first.
	 */
	@Override
	public void attachBitmaps(final Bitmap left, final Bitmap right){
		FrameLayout leftFrameLayout = (FrameLayout) getChildAt(0);
		if(leftFrameLayout == null)return;
		final ImageView iVL = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		final ProgressBar pL = (ProgressBar) leftFrameLayout.findViewById(R.id.agfapdf_view_progressbar);
		
		FrameLayout rightFrameLayout = (FrameLayout) getChildAt(2);
		if(rightFrameLayout == null)return;
		final ImageView iVR = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		final ProgressBar pR = (ProgressBar) rightFrameLayout.findViewById(R.id.agfapdf_view_progressbar);
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		if(act.mProgressDialog != null){
			act.mProgressDialog.dismiss();
			act.mProgressDialog = null;
		}
		
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(pL != null)pL.setVisibility(View.INVISIBLE);
				if(pR != null)pR.setVisibility(View.INVISIBLE);
				if(iVL != null)iVL.setImageBitmap(left);
				if(iVR != null)iVR.setImageBitmap(right);
			}
		});
	}
	
	/**
	 * Swaps in a centre bitmap rendered again at a new scale; neighbours and scroll are left alone
	 * and touch is re-enabled.
	 */
	@Override
	public void reAttachCenterBitmap(final Bitmap center){
		mStopTouchFeedbackOnPage.set(false);
		
		FrameLayout centerFrameLayout = (FrameLayout) getChildAt(1);
		if(centerFrameLayout == null){
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView imageView = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_imageview);
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(imageView != null){
					imageView.setImageBitmap(center);
					if(showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) imageView;
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), highlight);
						showSearchHighlightEffectOnAttachBitmap = true;
					}
				}
			}
		});
	}
	
	/**
	 * Landscape callback for a new centre spread; it works like the portrait version but fills the
	 * left and right halves of each frame. At index 0 only the right half holds a page, page 0;
	 * otherwise the left half shows mRegularIndex and the right half mRegularIndex + 1.
	 */
	@Override
	public void attachBitmaps(final Bitmap centerLeft, final Bitmap centerRight, final boolean shouldReplaceIndex){
		mStopTouchFeedbackOnPage.set(false);
		
		FrameLayout leftFrameLayout = (FrameLayout) getChildAt(0);
		if(leftFrameLayout == null){
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVLL = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView iVLR = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		final ProgressBar pL = (ProgressBar) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_progressbar);
		
		FrameLayout centerFrameLayout = (FrameLayout) getChildAt(1);
		if(centerFrameLayout == null){
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVCL = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView iVCR = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		
		FrameLayout rightFrameLayout = (FrameLayout) getChildAt(2);
		if(rightFrameLayout == null){
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView iVRL = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView iVRR = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		final ProgressBar pR = (ProgressBar) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_progressbar);
		
		// The left half is null at index 0, so the right half's bitmap is used to measure the
		// fillable size.
		if(centerLeft != null){
			findFillableDimensions(centerLeft);
		}
		else{
			findFillableDimensions(centerRight);
		}
		
		final AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(AgfaPDFActivity.isCustomizedColor){
					int bGColor = AgfaPDFActivity.secondaryColor;
					if(iVLL != null)iVLL.setBackgroundColor(bGColor);
					if(iVLR != null)iVLR.setBackgroundColor(bGColor);
					if(iVCL != null)iVCL.setBackgroundColor(bGColor);
					if(iVCR != null)iVCR.setBackgroundColor(bGColor);
					if(iVRL != null)iVRL.setBackgroundColor(bGColor);
					if(iVRR != null)iVRR.setBackgroundColor(bGColor);
				}
				
				//clear the outer neighbours until their bitmaps arrive
				if(iVLL != null){
					iVLL.setImageBitmap(null);
					iVLL.setImageDrawable(null);
				}
				if(pL != null)pL.setVisibility(View.VISIBLE);
				if(iVRR != null){
					iVRR.setImageBitmap(null);
					iVRR.setImageDrawable(null);
				}
				if(pR != null)pR.setVisibility(View.VISIBLE);
				
				if(iVCL != null){
					// The matrix fitted to the half is also passed to the highlight effect, so
					// search rectangles land on the scaled page.
					Matrix matrix = AgfaStaticConvenience.addAndGetImageMatrixTransformToImageView(iVCL, centerLeft, false);
					iVCL.setImageBitmap(centerLeft);
					// Index 0 leaves the left image empty
					if(mRegularIndex > 0 && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) iVCL;
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), matrix, highlight);
					}
				}
				if(iVCR != null){
					Matrix matrix = AgfaStaticConvenience.addAndGetImageMatrixTransformToImageView(iVCR, centerRight, true);
					iVCR.setImageBitmap(centerRight);
					// At index 0 the right half shows page 0 itself; elsewhere it shows the
					// following page, which exists only while mRegularIndex + 1 is below the page
					// count.
					if(mRegularIndex == 0 && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) iVCR;
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), matrix, highlight);
					}
					else if(mRegularIndex + 1 < mLength && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) iVCR;
						highlights.startEffect(searchInfos.get(mRegularIndex + 1), searchInfoPageSizes.get(mRegularIndex + 1), matrix, highlight);
					}
				}
				
				showSearchHighlightEffectOnAttachBitmap = true;
				showHighlightEffectOnAttachBitmap = true;
				
				Log.v(TAG, "attachBitmaps center total memory: " + Runtime.getRuntime().totalMemory());
				
				if(shouldReplaceIndex){
					scrollTo(getWidth(), 0); //always point at center
					act.notifyIndexChanged(mRegularIndex, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE);
					requestLayout();
					invalidate();
				}
			}
		});
	}
	
	/**
	 * Landscape version of reAttachCenterBitmap: both halves of the centre spread get their new
	 * bitmaps, matrices and highlights, using the same page mapping as the spread callback.
	 */
	@Override
	public void reAttachCenterBitmaps(final Bitmap centerLeft, final Bitmap centerRight){
		mStopTouchFeedbackOnPage.set(false);
		
		FrameLayout centerFrameLayout = (FrameLayout) getChildAt(1);
		if(centerFrameLayout == null){
			reloadCenterBitmaps(true);
			return;
		}
		final ImageView imageViewL = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView imageViewR = (ImageView) centerFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(imageViewL != null){
					Matrix matrix = AgfaStaticConvenience.addAndGetImageMatrixTransformToImageView(imageViewL, centerLeft, false);
					imageViewL.setImageBitmap(centerLeft);
					if(mRegularIndex > 0 && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) imageViewL;
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), matrix, highlight);
					}
				}
				if(imageViewR != null){
					Matrix matrix = AgfaStaticConvenience.addAndGetImageMatrixTransformToImageView(imageViewR, centerRight, true);
					imageViewR.setImageBitmap(centerRight);
					if(mRegularIndex == 0 && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) imageViewR;
						highlights.startEffect(searchInfos.get(mRegularIndex), searchInfoPageSizes.get(mRegularIndex), matrix, highlight);
					}
					else if(mRegularIndex + 1 < mLength && showSearchHighlightEffectOnAttachBitmap && !searchInfos.isEmpty() && !searchInfoPageSizes.isEmpty()){
						AgfaPDFImageViewHighlights highlights = (AgfaPDFImageViewHighlights) imageViewR;
						highlights.startEffect(searchInfos.get(mRegularIndex + 1), searchInfoPageSizes.get(mRegularIndex + 1), matrix, highlight);
					}
				}
				
				showSearchHighlightEffectOnAttachBitmap = true;
				showHighlightEffectOnAttachBitmap = true;
			}
		});
	}
	
	/**
	 * Landscape callback for the neighbour spreads: each half is fitted with its image matrix
	 * before its bitmap is set, and both spinners are hidden.
	 */
	@Override
	public void attachBitmaps(final Bitmap leftLeft, final Bitmap leftRight, final Bitmap rightLeft, final Bitmap rightRight){
		FrameLayout leftFrameLayout = (FrameLayout) getChildAt(0);
		if(leftFrameLayout == null)return;
		final ImageView iVLL = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView iVLR = (ImageView) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		final ProgressBar pVL = (ProgressBar) leftFrameLayout.findViewById(R.id.agfapdf_view_landscape_progressbar);
		
		FrameLayout rightFrameLayout = (FrameLayout) getChildAt(2);
		if(rightFrameLayout == null)return;
		final ImageView iVRL = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
		final ImageView iVRR = (ImageView) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
		final ProgressBar pVR = (ProgressBar) rightFrameLayout.findViewById(R.id.agfapdf_view_landscape_progressbar);
		
		AgfaPDFActivity act = (AgfaPDFActivity) getContext();
		act.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(iVLL != null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(iVLL, leftLeft, false);
					iVLL.setImageBitmap(leftLeft);
				}
				if(pVL != null)pVL.setVisibility(View.INVISIBLE);
				if(iVLR != null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(iVLR, leftRight, true);
					iVLR.setImageBitmap(leftRight);
				}
				if(pVR != null)pVR.setVisibility(View.INVISIBLE);
				if(iVRL != null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(iVRL, rightLeft, false);
					iVRL.setImageBitmap(rightLeft);
				}
				if(iVRR != null){
					AgfaStaticConvenience.addImageMatrixTransformToImageView(iVRR, rightRight, true);
					iVRR.setImageBitmap(rightRight);
				}
			}
		});
	}
	
	//releases the image view showing the page at the given position, if it is on screen
	@Override
	public boolean removeBitmapOffUI(int position){
		// Maps a document page to the frame and half that show it and clears that image. In
		// landscape the window from mRegularIndex - 2 to mRegularIndex + 3 covers the previous,
		// current and next spreads; for example with spread 3 and 4 centred, page 1 is the left
		// half of child 0 and page 2 its right half. Page 0 sits alone in a right half, and with
		// an even count the last page sits alone in a left half, so both are handled first. The
		// result is false in every case.
		if(isLandscape){
			if(position >= mRegularIndex - 2 && position <= mRegularIndex + 3){
				if(position == 0){
					if(position == mRegularIndex - 2 || position == mRegularIndex - 1){
						releaseBitmapUIHelperLandscape(0, false);
					}
					else if(position == mRegularIndex || position == mRegularIndex + 1){
						releaseBitmapUIHelperLandscape(1, false);
					}
				}
				else if(position == mLength - 1 && mLength%2 == 0){
					if(position == mRegularIndex || position == mRegularIndex + 1){
						releaseBitmapUIHelperLandscape(1, true);
					}
					else if(position == mRegularIndex + 2 || position == mRegularIndex + 3){
						releaseBitmapUIHelperLandscape(2, true);
					}
				}
				else if(position == mRegularIndex - 2){
					releaseBitmapUIHelperLandscape(0, true);
				}
				else if(position == mRegularIndex - 1){
					releaseBitmapUIHelperLandscape(0, false);
				}
				else if(position == mRegularIndex){
					releaseBitmapUIHelperLandscape(1, true);
				}
				else if(position == mRegularIndex + 1){
					releaseBitmapUIHelperLandscape(1, false);
				}
				else if(position == mRegularIndex + 2){
					releaseBitmapUIHelperLandscape(2, true);
				}
				else if(position == mRegularIndex + 3){
					releaseBitmapUIHelperLandscape(2, false);
				}
			}
		}
		else if(position - 1 == mRegularIndex){
			// Portrait frames 0, 1 and 2 show pages mRegularIndex - 1, mRegularIndex and
			// mRegularIndex + 1.
			releaseBitmapUIHelperPortrait(2);
		}
		else if(position == mRegularIndex){
			releaseBitmapUIHelperPortrait(1);
		}
		else if(position + 1 == mRegularIndex){
			releaseBitmapUIHelperPortrait(0);
		}
		return false;
	}
	
	/**
	 * Clears every image in the three frames: both halves of each frame in landscape, the single
	 * image in portrait.
	 */
	public void onDestroyRemoveAllBitmapsOnUI(){
		if(isLandscape){
			for(int i = 0; i < 3; i++){
				releaseBitmapUIHelperLandscape(i, true);
				releaseBitmapUIHelperLandscape(i, false);
			}
		}
		else{
			for(int i = 0; i < 3; i++){
				releaseBitmapUIHelperPortrait(i);
			}
		}
	}
	
	/**
	 * The clearing is posted to the image view, so it runs on the UI thread even when called from
	 * elsewhere; true means a bitmap drawable was found and the clearing was queued.
	 */
	boolean releaseBitmapUIHelperPortrait(int childIndex){
		FrameLayout frameLayout = (FrameLayout) getChildAt(childIndex);
		if(frameLayout != null){
			final ImageView imageView = (ImageView) frameLayout.findViewById(R.id.agfapdf_view_imageview);
			Drawable drawable = imageView.getDrawable();
			if(drawable instanceof BitmapDrawable){
				final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if(bitmapDrawable != null){
					imageView.post(new Runnable(){
						@Override
						public void run(){
							Bitmap bitmap = bitmapDrawable.getBitmap();
							if(bitmap != null){
								imageView.setImageBitmap(null);
								imageView.setImageDrawable(null);
							}
						}
					});
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same as the portrait helper, but picks the left or right half of a landscape frame.
	 */
	boolean releaseBitmapUIHelperLandscape(int childIndex, boolean isLeftImageView){
		FrameLayout frameLayout = (FrameLayout) getChildAt(childIndex);
		if(frameLayout != null){
			ImageView imageView;
			if(isLeftImageView){
				imageView = (ImageView) frameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
			}
			else{
				imageView = (ImageView) frameLayout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
			}
			Drawable drawable = imageView.getDrawable();
			if(drawable instanceof BitmapDrawable){
				final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if(bitmapDrawable != null){
					final ImageView targetImageView = imageView;
					imageView.post(new Runnable(){
						@Override
						public void run(){
							Bitmap bitmap = bitmapDrawable.getBitmap();
							if(bitmap != null){
								targetImageView.setImageBitmap(null);
								targetImageView.setImageDrawable(null);
							}
						}
					});
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * isScaling is true while a pinch is accepted, wasJustScaled stays true from the end of a
	 * pinch until the next touch down, and disableScale ignores a pinch whose focus is not on the
	 * page that fills most of the screen.
	 */
	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		public boolean isScaling = false;
		float oldScaleFactor;
		public boolean wasJustScaled = false;
		boolean disableScale = false;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector){
			boolean result = false;
			
			if(!mStopTouchFeedbackOnPage.get()){
				if(highlight==true&&isLandscape){
					highlight=false;
					reloadCenterBitmaps(true);
				}
				int indexOfViewMostFilledOnScreen = getIndexOfViewMostFilledOnScreen();
				float pixelOfTouch = getScrollX()+detector.getFocusX();
				float width = mParentWidth;
				float focusChild = pixelOfTouch/((mScale)*width);
				int focusChildIndex = (int)(focusChild);
				
				//only scale when the focus lies on the view most visible on screen
				if(focusChildIndex != indexOfViewMostFilledOnScreen)disableScale = true;
				else	disableScale = false;
				
				//scaling scroll adjustments
				deltaScrollX=0;
				deltaScrollY=0;
				
				result = isScaling = true;
			}
			
			return result;
		}
		
		/**
		 * Multiplies the scale by the detector's factor. Below 1 it is set to exactly 1 and the
		 * pinch ends without moving the scroll. Above the maximum it is capped and the factor is
		 * recomputed from the real change, so the scroll follows it; from 2.0 with factor 1.2 and
		 * maximum 2.2, the factor becomes 1.1.
		 */
		void doScale(ScaleGestureDetector detector){
			if(!isScaling || disableScale) return;
			float oldScale = mScale;
			float lastScaleFactor = detector.getScaleFactor();
            mScale *= lastScaleFactor;

            float maxScale = AgfaStaticConvenience.getMaxZoom(isLandscape);
			if(mScale < 1f){	//True Zero
				mScale = 1f;
				isScaling = false;
			}
			else if (mScale > maxScale){//cap
				mScale = maxScale;
				lastScaleFactor = mScale/oldScale;
			}
			
			float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            	
            if(isScaling){
            	positionScrollWithScaling(focusX, focusY, lastScaleFactor);
            }
            
			requestLayout();
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector){
			doScale(detector);
			
			return isScaling;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector){
			if(highlight==false&&isLandscape){
				highlight=true;
			}
			
			doScale(detector);
			
			reloadCenterBitmaps(true);

			isScaling = false;
			
			wasJustScaled = true;
			disableScale = false;
			
			deltaScrollX = 0;
			deltaScrollY = 0;
		}
	}

	//dimensions the bitmap fills inside the page once scaled to fit
	void findFillableDimensions (Bitmap centerLeftRight){
		if(fillableImgViewWidth == 0 && centerLeftRight != null){
			if(((float) centerLeftRight.getWidth()/pageDimensions.x) > ((float) centerLeftRight.getHeight()/pageDimensions.y)){
				//width wins
				fillableImgViewWidth = pageDimensions.x;
				fillableImgViewHeight = (((float) centerLeftRight.getHeight()/centerLeftRight.getWidth())*pageDimensions.x);
			}
			else{
				//height wins
				fillableImgViewWidth = ((float) centerLeftRight.getWidth()/centerLeftRight.getHeight())*pageDimensions.y;
				fillableImgViewHeight = pageDimensions.y;
			}
			
			if(isLandscape){
				fillableImgViewWidth = fillableImgViewWidth/2;
			}
		}
	}
	
	/**
	 * One step of a zoomed fling; each step moves by velocity times the step delay and schedules
	 * the next step until both velocities drop to 0.1 or below. A fling that carries the centre
	 * page more than a tenth of a scaled page past its left edge, or the matching distance past
	 * its right edge, reverses and is driven back until the edge is reached again. On the first
	 * and last page, and at the top and bottom, the scroll stops at the edge and the activity's
	 * edge overlay takes the remaining velocity.
	 */
	class OnFlingTask extends TimerTask {
		 
		@Override
		public void run() {
			// The step scrolls the view and drives the edge effects, so it runs on the UI thread
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Timer steps run on the timer thread, so the step is posted to the UI thread and
				// runs from there.
				post(this);
				return;
			}
			if(stopFling.get())return;
			
			//reduce velocity by inertia on each firing cycle			
			if (doBounceBack.get() == false){
				flingVelocityX *= inertia_coefficient;
			}
			flingVelocityY *= inertia_coefficient;
			
			int update_delay_ms = (isLandscape)?update_delay_ms_landscape:update_delay_ms_portrait;
			
			int valueMovedX = (int) (flingVelocityX * update_delay_ms / 1000f);
			int valueMovedY = (int) (flingVelocityY * update_delay_ms / 1000f);
			
			computeScroll();
			int newScrollX = getScrollX() + valueMovedX;
			int newScrollY = getScrollY() + valueMovedY;
			
			//bounceback algorithm, stop once the page edge is reached again
			if(doBounceBack.get()){
				// Moving left means the fling had passed the right edge, so it stops where the
				// right edges meet; moving right stops at the left edge. With width 1000 and scale
				// 2 those are 3000 and 2000.
				if (flingVelocityX < 0){
					if (newScrollX <= mParentWidth*mScale*2 - mParentWidth){
						flingVelocityX = 0;
						newScrollX = (int) (mParentWidth*mScale*2 - mParentWidth);
						doBounceBack.set(false);
					}
				} else{
					if(newScrollX >= mParentWidth*mScale){
						flingVelocityX = 0;
						newScrollX = (int) (mParentWidth*mScale);
						doBounceBack.set(false);
					}
				}
			}
			else{
				//stick to the edge of the first page
				if(mRegularIndex == 0 && newScrollX < mParentWidth*mScale){
					newScrollX = (int) (mParentWidth*mScale);
					
					AgfaPDFActivity act = (AgfaPDFActivity) getContext();
					act.mAgfaEdgeEffectOverlay.onAbsorbX(flingVelocityX);
					
					flingVelocityX = 0;
				}
				else if(
					(newScrollX < mParentWidth*mScale*0.9f)
				){
					flingVelocityX = -flingVelocityX;
					doBounceBack.set(true);
				}
				//stick to the edge of the last page
				else if(
							(mRegularIndex == mLength-1 || (isLandscape && mLength%2 == 1 && mRegularIndex == mLength-2)) &&
							 (newScrollX > (mParentWidth*mScale*2 - mParentWidth)) 
						){
					newScrollX = (int) (mParentWidth*mScale*2 - mParentWidth);
					
					AgfaPDFActivity act = (AgfaPDFActivity) getContext();
					act.mAgfaEdgeEffectOverlay.onAbsorbX(flingVelocityX);
					
					flingVelocityX = 0;
				}
				else if(newScrollX > (mParentWidth*mScale*2.1f - mParentWidth)){
					flingVelocityX = -flingVelocityX;
					doBounceBack.set(true);
				}
			}
			
			//stick to the top and bottom edges
			if(newScrollY < 0){
				newScrollY = 0;
				
				AgfaPDFActivity act = (AgfaPDFActivity) getContext();
				act.mAgfaEdgeEffectOverlay.onAbsorbY(flingVelocityY);
				
				flingVelocityY = 0;
			}
			else if(newScrollY > (mParentHeight*mScale - mParentHeight)){
				newScrollY = (int) (mParentHeight*mScale - mParentHeight);
				
				AgfaPDFActivity act = (AgfaPDFActivity) getContext();
				act.mAgfaEdgeEffectOverlay.onAbsorbY(flingVelocityY);
				
				flingVelocityY = 0;
			}
			
			scrollTo(newScrollX, newScrollY);
			
			if ((Math.abs(flingVelocityX) > 0.1f) || (Math.abs(flingVelocityY) > 0.1f)){
				onFlingTimer.schedule(new OnFlingTask(), update_delay_ms);
			}
		}
	}
	
	/**
	 * The activity is read once, when the listener is created inside the constructor.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		final AgfaPDFActivity activity = (AgfaPDFActivity) getContext();
		
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			boolean result = false;
			
			if(mScale > 1){
				
				stopFling.set(false);
				
				flingVelocityX = -velocityX;
				flingVelocityY = -velocityY;
				
				stopFling.set(false);
				
				int update_delay_ms = (isLandscape)?update_delay_ms_landscape:update_delay_ms_portrait;
				onFlingTimer.schedule(new OnFlingTask(), update_delay_ms);
			}
			else if(Math.abs(velocityY) > Math.abs(velocityX)){
				//up/down
			}
			else{
				//left/right
				if(velocityX<0){
					int targetIndex = getLeftAlignedIndex()+1;
					
					if(targetIndex < getChildCount()){
						Log.v(TAG, "moveForward, onFling");
						moveForward();
						activity.groupToggle=true;
						
						result = true;
					}
				}
				else{
					int targetIndex = getLeftAlignedIndex();
					if(targetIndex >= 0){
						Log.v(TAG, "moveBackward, onFling");
						moveBackward();
						activity.groupToggle=true;
						
						result = true;
					}
				}
			}
		    
		    return result;
		}
		
		/**
		 * Chooses the image and page under the tap in the centre frame. In landscape at index 0
		 * only the right half holds a page, and at the last index only the left half is checked;
		 * otherwise the left half is tried first and, if the tap is not on it, the right half is
		 * checked as page mRegularIndex + 1.
		 */
		boolean checkForLinkTouch(MotionEvent event){
			boolean result = false;

			PointF tap = new PointF(event.getX(), event.getY());
			FrameLayout layout = (FrameLayout) getChildAt(1);
			
			if(isLandscape){
				ImageView imageView;
				
				if(mRegularIndex == 0){
					imageView = (ImageView) layout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
					boolean shouldCheckImageView = AgfaStaticConvenience.shouldCheckForLinkTouchOnImageView(tap, imageView);
					
					if(shouldCheckImageView)
						result = checkForLinkTouchOnImageView(imageView, mRegularIndex, tap);
				}
				else if(mRegularIndex == mLength-1){
					imageView = (ImageView) layout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
					boolean shouldCheckImageView = AgfaStaticConvenience.shouldCheckForLinkTouchOnImageView(tap, imageView);
					
					if(shouldCheckImageView)
						result = checkForLinkTouchOnImageView(imageView, mRegularIndex, tap);
				}
				else{
					imageView = (ImageView) layout.findViewById(R.id.agfapdf_view_landscape_imageview_left);
					boolean shouldCheckImageView = AgfaStaticConvenience.shouldCheckForLinkTouchOnImageView(tap, imageView);
					
					if(shouldCheckImageView)
						result = checkForLinkTouchOnImageView(imageView, mRegularIndex, tap);
					else{
						imageView = (ImageView) layout.findViewById(R.id.agfapdf_view_landscape_imageview_right);
						result = checkForLinkTouchOnImageView(imageView, mRegularIndex+1, tap);
					}
				}
			}
			else{
				ImageView imageView = (ImageView) layout.findViewById(R.id.agfapdf_view_imageview);
				result = checkForLinkTouchOnImageView(imageView, mRegularIndex, tap);
			}
		    
			return result;		
		}
		
		//maps the tap onto the page and follows the link hit, if any
		boolean checkForLinkTouchOnImageView(ImageView imageView, int index, PointF tap){
			Log.v(TAG, "checkForLinkTouchOnImageView muPDFIndex: " + index);

			PointF pageSize = linkInfoPageSizes.get(index);
			
			AgfaPDFActivity act = (AgfaPDFActivity) getContext();
			
			PointF bestMapping = AgfaStaticConvenience.mapDevicePointOntoPageSize(tap, imageView, pageSize);

			Log.v(TAG, "checkForLinkTouchOnImageView bestMapping x: " + bestMapping.x + ", y: " + bestMapping.y);
			
			LinkInfo[] linkInfo = linkInfos.get(index);
			
			for(LinkInfo l: linkInfo){
				Log.v(TAG, "checkForLinkTouchOnImageView link x: " + l.rect.left + " - " + l.rect.right + ", y: " + l.rect.top + " - " + l.rect.bottom);
				
				if(bestMapping.x > l.rect.left && bestMapping.x < l.rect.right && bestMapping.y > l.rect.top && bestMapping.y < l.rect.bottom){
					Log.v(TAG, "checkForLinkTouchOnImageView link HIT");

					if (l instanceof LinkInfoInternal) {
						LinkInfoInternal linkInfoInternal = (LinkInfoInternal) l;
						
						//returns a 0-index page number, so we add a plus one for notifyIndexChanged
						int pageNum = linkInfoInternal.pageNumber+1;
						
						act.notifyIndexChanged(pageNum, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK);
					  	
						return true;
					}
					else if (l instanceof LinkInfoExternal) {
						LinkInfoExternal linkInfoExternal = (LinkInfoExternal) l;
						
						//some files route outside urls through locally parseable pagination
						if(linkInfoExternal.url.startsWith("#page_") || linkInfoExternal.url.startsWith("#page=")){
							String aPageNum = linkInfoExternal.url.substring(6);
							
							try {
								int aPageNumInt = Integer.parseInt(aPageNum);
								act.notifyIndexChanged(aPageNumInt, AgfaPDFActivity.NOTIFYINDEXCHANGED_PAGE_LINK);
							} catch (NumberFormatException e) {
								// no page number: the link goes nowhere
							}
							
							return true;
						}
						else if(linkInfoExternal.url.startsWith("^")){
							String lastComponentEDCPlusPlusLink = linkInfoExternal.url.substring(1);
							
							act.invokeChildBrowserForEDCPlusPlusLink(lastComponentEDCPlusPlusLink);
							return true;
						}
						else{
							act.invokeChildBrowser(linkInfoExternal.url);
							
							return true;
						}
					}
				}
			}
			
			return false;
		}
		  
		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent){
			if(!checkForLinkTouch(motionEvent)){
				AgfaPDFActivity agfaPdfActivity = (AgfaPDFActivity) getContext();
				if(agfaPdfActivity.mAgfaPDFPagePickerTweaked.getVisibility() == View.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					//hide
					agfaPdfActivity.toggleThumbnailPicker(null);
				}
				else{
					//toggle
					agfaPdfActivity.toggleButtonAndPickerControlVisibility();
				}
			}
			return true;
		}
		
		@Override
	    public boolean onDoubleTap(MotionEvent event) {
			boolean result = false;
	    	
	    	if(!isZooming){
		    	if(highlight && isLandscape){
		    		highlight=false;
		    		reloadCenterBitmaps(true);
		    		shouldhighlight=true;
		    	}
		    	else shouldhighlight=false;
		    	
				float futureScale;
				boolean isZoomIn;
				float maxScale = AgfaStaticConvenience.getMaxZoom(isLandscape);
		    	if(mScale < (maxScale-0.5f)){
					futureScale = maxScale;
					isZoomIn = true;
				}
				else{
					futureScale = 1f;
					isZoomIn = false;
				}

		    	float focusX = event.getX();
		    	float focusY = event.getY();
					
				synchronized(zoomTimer){
					DoubleClickZoomTask doubleClickZoomTask = 
							new DoubleClickZoomTask(
								futureScale,
								focusX,
								focusY,
								isZoomIn,
								true);
					
					if(!doubleClickZoomTask.shouldStopZoom()){
						isZooming = true;
			    	    zoomTimer.schedule(doubleClickZoomTask, 0L);
			    	    result = true;
					}
				}
	    	}
	    	return result;
	    }
	}
	
	/**
	 * One step of the double tap animation: each task changes the scale by 0.1 and, until the
	 * target is reached, schedules a new task created with initialCall false, so going from 1 to
	 * 2.2 takes about twelve steps.
	 */
	class DoubleClickZoomTask extends TimerTask {
		final float mScaleInterval = 0.1f;
		public final int timeInterval = 0;
		
		final boolean mIsZoomIn;
		
		final float mFutureScale;
		final float mFocusX;
		final float mFocusY;
		
		//stop double click on zoom continuation from branching away from the
		//destination index, by checking against the index the zoom first started on
		boolean stopZoom;
		
		public DoubleClickZoomTask(float futureScale, float focusX, float focusY, boolean isZoomIn, boolean initialCall){
			mFutureScale = futureScale;
			mIsZoomIn = isZoomIn;
			
			// Only the first task records the page index; later steps reuse it.
			if(initialCall)zoomPageIndex = mRegularIndex;
			
			// Zooming out picks the screen point that matches the scroll's place within the centre
			// page's range, so the view shrinks toward what is shown. With width 1000 and scale
			// 2.2 the range runs from 2200 to 3400; scroll 2800 is halfway, giving focus X 500.
			if(initialCall && !isZoomIn){
				//zooming out focuses on the point matching the current scroll position
				float parentWidth = mParentWidth;
				float parentHeight = mParentHeight;
				
				float scrollX = getScrollX()-(mScale*1*parentWidth);
				float scrollXMes = (mScale*parentWidth - parentWidth);
				mFocusX = scrollX/scrollXMes*parentWidth;
				
				float scrollY = getScrollY();
				float scrollYMes = (mScale*parentHeight - parentHeight);
				mFocusY = scrollY/scrollYMes*parentHeight;
			}
			else{
				mFocusX = focusX;
				mFocusY = focusY;
			}
			
			// The zoom is refused when the tap is not on the centre child; with scale 1, width
			// 1000, scroll 1000 and tap X 300 the tap lands in child 1, so the page index is
			// unchanged and the zoom goes ahead. In landscape a zoom in on the empty left half of
			// index 0, or on the empty right half of the last index, is also refused.
			if(initialCall){
				float touchOnAdapter = getScrollX() + focusX;
				float parentWidth = mParentWidth;
				int indexOfViewTouch = (int) (touchOnAdapter/(mScale*parentWidth));
				int actualMuPDFIndex = indexOfViewTouch-1+mRegularIndex;
				float leftSideOfCenter = parentWidth/2f;
				
				if(actualMuPDFIndex != zoomPageIndex){
					stopZoom = true;
				}
				else
					stopZoom = false;
				
				//never let you zoom in on page position 1 of index 0
				if( (focusX < leftSideOfCenter) && mRegularIndex == 0 && mIsZoomIn && isLandscape )
					stopZoom = true;
				
				//no zoom on the right side of the last index, that page doesn't exist
				if(	(focusX > leftSideOfCenter) && (mLength-1 == mRegularIndex) && mIsZoomIn && isLandscape )
					stopZoom = true;
			}
		}
		
		public boolean shouldStopZoom(){
			return stopZoom;
		}

		@Override
	    public void run(){
	        if(mIsZoomIn)
	        	doZoomIn();
	        else
	        	doZoomOut();
	    }
		
		/**
		 * Raises the scale one step and then, on the UI thread, adjusts the scroll around the
		 * focus before resizing the children. On the last step it clears isZooming, sets the
		 * landscape highlight again if onDoubleTap had cleared it, and requests the centre page at
		 * the new resolution.
		 */
		void doZoomIn(){
			final float currentScale = mScale;
			
			mScale += mScaleInterval;
			
			boolean callRecursion = true;
			
			if(mScale > mFutureScale){
				callRecursion = false;
				
				mScale = mFutureScale;
			}
			
			final float finalScaleFactor = mScale / currentScale; //scale goal divided by current scale
			final boolean recurse = callRecursion;
			
			AgfaPDFActivity context = (AgfaPDFActivity) getContext();
			context.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					positionScrollWithScaling(mFocusX, mFocusY, finalScaleFactor);
					
					positionItems(); //rearrange width
					
					if(recurse){
			    		DoubleClickZoomTask doubleClickZoomTask = new DoubleClickZoomTask(
			    				mFutureScale,
			    				mFocusX,
			    				mFocusY,
			    				mIsZoomIn,
			    				false);
						zoomTimer.schedule(doubleClickZoomTask, timeInterval);
					}
					else{
						isZooming = false;
						
						showSearchHighlightEffectOnAttachBitmap = true;
						
						if(highlight==false && shouldhighlight!=false&&isLandscape==true)highlight=true;
						reloadCenterBitmaps(true);
					}
				}
			});
		}
		
	    /**
	     * Lowers the scale one step and resizes the children first; the scroll is moved around the
	     * focus only on steps that continue. The last step restores the page index recorded at the
	     * start and, like the zoom in, clears isZooming and requests the centre page again.
	     */
	    void doZoomOut(){
	    	final float currentScale = mScale;
			
			mScale -= mScaleInterval;
			
			boolean callRecursion = true;
			
			if(mScale < mFutureScale){
				callRecursion = false;
				
				mScale = mFutureScale;
			}
			
			final float finalScaleFactor = mScale / currentScale;
			final boolean recurse = callRecursion;
			
			AgfaPDFActivity context = (AgfaPDFActivity) getContext();
			context.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					positionItems(); //widths must be run first
					
					if(recurse){
						positionScrollWithScaling(mFocusX, mFocusY, finalScaleFactor);
			    				
			    		DoubleClickZoomTask doubleClickZoomTask = new DoubleClickZoomTask(
			    					mFutureScale,
			    					mFocusX,
			    					mFocusY,
			    					mIsZoomIn,
			    					false);
						zoomTimer.schedule(doubleClickZoomTask, timeInterval);
					}
					else{
						isZooming = false;
						
						mRegularIndex = zoomPageIndex;
						showSearchHighlightEffectOnAttachBitmap = true;
						
						if(highlight==false && shouldhighlight!=false&&isLandscape==true)highlight=true;
						reloadCenterBitmaps(true);
					}
				}
			});
	    }
	}
	
}
