package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Bound service that renders pages through MuPDFCore into a page cache and a thumbnail cache. A
 * client reaches it through LocalBinder.
 */
@SuppressLint("NewApi")
public class AgfaBitmapService extends Service {

	final String TAG = "AgfaBitmapService";

	/**
	 * Page count. Page indices run from 0 to mLength - 1.
	 */
	int mLength;
	/**
	 * Must be set before any load call, since it is used without a null check.
	 */
	MuPDFCore core;

	// Divisor applied to the quality size to get the blurry neighbour size
	final int scaleDownDivisor = 3;

	// Page bitmap cache (7/10 of the available memory)
	SoftBitmapCachePages mBitmapPageCache;
	

	/**
	 * Must be set before thumbnails are rendered, since they size every new picker bitmap.
	 */
	int mImagePickerConstraintWidth;
	int mImagePickerConstraintHeight;

	
	AtomicBoolean initialBitmapsLoaded;

	private final IBinder mBinder = new LocalBinder();
	
	// Two different caches
	// -----------------------------------------------------------
	
	// 2nd level cache for the thumbnail picker
	// miniBitmapUIListener lets us detach bitmaps from the picker UI
	// when entries are removed from this cache
	public SoftBitmapCacheThumbnails mBitmapPickerCache; 
	
	public void setMiniBitmapUIListener(BitmapUIListener listener) {
		miniBitmapUIListener = listener;
	}
	BitmapUIListener miniBitmapUIListener;
	interface BitmapUIListener {
		public void attachBitmapAtPosition(Bitmap bitmap, int position);
		public void removeBitmapAtPosition(int position, Bitmap nullable);
		public void attachBitmapInLandscape(Bitmap leftBitmap, Bitmap rightBitmap, int pickerPosition);
	}
	
	// For Thumbnails
	public String thumbnailCacheDirectory = null;
	/**
	 * mkdir creates only the last path component, so the parent must already exist.
	 */
	public synchronized void setThumbnailCacheLocation(String cacheName) {
		thumbnailCacheDirectory = cacheName;
		File file = new File(thumbnailCacheDirectory);
		boolean created = file.exists();
		if (!created) {
			created = file.mkdir();
		}
		Log.v(TAG, "created: " + created);
	}
	synchronized Bitmap getBitmapFromThumbnailCache(int position) {
		if (thumbnailCacheDirectory == null) {
			return null;
		}
		
		// One file per page, named by its position. With no directory set there is no file cache,
		// and the result is null.
		String fileName = thumbnailCacheDirectory + "/" + String.valueOf(position) + ".png";
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		return bitmap;
	}
	
	/**
	 * Each call starts a new thread, so synchronized covers only starting it, not the write. PNG
	 * is lossless, so the 100 quality value has no effect.
	 */
	synchronized void storeThumbnailToFileCache(final int position, final Bitmap bitmap) {
		// do all this work in the background!
		new Thread(
		new Runnable(){
			@Override
			public void run() {
				if (thumbnailCacheDirectory == null) {
					return;
				}
				
				String fileName = thumbnailCacheDirectory + "/" + String.valueOf(position) + ".png";
				File file = new File(fileName);
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(fileName);

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	
	}
	

	int maxSizeConstraint;
	Handler mHandlerPageCache;
	Handler mHandlerPickerCache;
	Handler mHandlerMisc;

	// class for the master Page Bitmap Cache
	class SoftBitmapCachePages extends SoftBitmapCache{
		
		public SoftBitmapCachePages(int aSize) {
			super(aSize);
		}
		
		@Override
		protected int sizeOf(Bitmap value) {
			int size;
			if (value != null) {
				synchronized (this) {
					// Counts row bytes times height times 4. For a 100 by 50 bitmap with 400 row
					// bytes, that is 400 * 50 * 4 = 80000 units against the 7/10-of-heap budget.
					size = value.getRowBytes() * value.getHeight() * 4 ;
				}
			} else {
				// A null value still counts as 1, so every entry has a positive size.
				size = 1;
			}
			return size;
		}
		
		@Override
		public void entryRemoved (int position, SoftReference<Bitmap> sfBitmap) {
			synchronized (this) {
				if (pageViewerUIListener != null) {
					boolean didRemove = pageViewerUIListener.removeBitmapOffUI(position);
					if (!didRemove){
						sfBitmap.get();
					}
				}
			}
		}
	}
	
	// Returns the cached page bitmap if it is usable, otherwise renders it and caches it
	Bitmap loadPageToCache(int aPosition, int bitmapWidth, int bitmapHeight, boolean isQuality) {
		Log.v(TAG, "totalMemory, loadPageToCache: " + Runtime.getRuntime().totalMemory());
		// if it exists
		Bitmap cachedBitmap = mBitmapPageCache.get(aPosition);
		// A non-quality request takes whatever is cached, even a full quality bitmap. Only a
		// quality request can replace a smaller entry, and putBitmap overwrites the old one at the
		// same position.
		if (cachedBitmap != null) {

			// handle existence cases
			if (! isQuality) {
				return cachedBitmap;
				
			} else { // isQuality
				// our quality level is greater than or equal to requested level
				if (cachedBitmap.getWidth() >= bitmapWidth || cachedBitmap.getHeight() >= bitmapHeight) {
					return cachedBitmap;
				}
			}
			
		} 
		
		// handle bitmap doesn't exists
		if (isQuality) {

			cachedBitmap = getQualityBitmapWithLinkAnnotations(aPosition, bitmapWidth, bitmapHeight, false);
			
			// quality put on 2nd level cache
			mBitmapPageCache.putBitmap(aPosition, cachedBitmap);
			
		} else { // blurry version then

			// We added the blurry version to show something on the screen
			cachedBitmap = core.drawPage(aPosition, bitmapWidth, bitmapHeight, 0, 0, bitmapWidth, bitmapHeight);
			mBitmapPageCache.putBitmap(aPosition, cachedBitmap);
		}
		
		return cachedBitmap;
	}
	
	AtomicBoolean onLayoutPickerLoaded;
	AtomicBoolean onLayoutPageViewerLoaded;
	
	/**
	 * BG starts a new thread for each call, PRIORITY queues on the page thread, and UI runs on the
	 * calling thread. Any other value does nothing.
	 */
	public void loadCenterBitmapsOnCurrentIndex(final int currentMuPDFIndex, 
			final int constrainedWidth, final int constrainedHeight, final boolean isLandscape, int threadType){
		Log.v(TAG, "loadCenterBitmapsOnCurrentIndex");
		if (threadType == THREAD_TYPE_BG) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					loadCenterBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, isLandscape);
				}
			}).start();
		} else if (threadType == THREAD_TYPE_PRIORITY) {
			mHandlerPageCache.post( new Runnable() {
				@Override
				public void run() {
					loadCenterBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, isLandscape);
				}
			});
		} else if (threadType == THREAD_TYPE_UI) {
			loadCenterBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, isLandscape);
		}
	}
	
	/**
	 * Like loadBitmapsOnCurrentIndex, but only for the centre pages, with no blurry neighbours,
	 * and it always re-attaches them.
	 */
	private void loadCenterBitmapsOnCurrentIndex(int currentMuPDFIndex, int constrainedWidth, int constrainedHeight, boolean isLandscape){
		int widthApplied;
		int heightApplied;

		// based on selected index
		PointF pageSize = core.getPageSize(currentMuPDFIndex);


		// SCALE To FIT CENTER OF IMAGE
	    if ((constrainedWidth / pageSize.x) < (constrainedHeight / pageSize.y)) {
	    	
	    	// width constraint is small
	    	// scale down image because default scale based on width
	    	//   therefore we will scale down more if the image width cannot fit into screen
	    	// similar to our height applied
    		// pageSize.x / pageSize.y = x / heightApplied 
    		float widthApply;
    		if (constrainedWidth < pageSize.x) {
    			widthApply = constrainedWidth;
    		} else {
    			widthApply = pageSize.x;
    		}
	    	heightApplied = (int) ( widthApply * (pageSize.y / pageSize.x) );
	    	widthApplied = (int) widthApply;
	    	
	    	
	    	
	    } else { // height is smaller per aspect ratio
	    	// height constraint is small
	    	// pageSize.x / pageSize.y = x / heightApplied 
	    	float heightApply;
	    	if (constrainedHeight < pageSize.y) {
	    		heightApply = constrainedHeight;
	    	} else {
	    		heightApply = pageSize.y;
	    	}
	    	widthApplied = (int) ( heightApply * (pageSize.x / pageSize.y) );
	    	heightApplied = (int) heightApply;
	    }

	 // constraint check
 		if (maxSizeConstraint > 0 ) {
 			if (isLandscape) { // 2 in 1 view
 				if (widthApplied > maxSizeConstraint / 2) { // square held by bounds of maximum
 					heightApplied = (((maxSizeConstraint * heightApplied) / 2) / widthApplied);
 					widthApplied = (maxSizeConstraint / 2);
 				}
 			} else {
 				if (widthApplied > maxSizeConstraint) { // square held by bounds of maximum
 					heightApplied = ((maxSizeConstraint * heightApplied) / widthApplied);
 					widthApplied = maxSizeConstraint;
 				}
 			}
 			
 			
 			if (heightApplied > maxSizeConstraint) { // square held by bounds of maximum
 				widthApplied = ((maxSizeConstraint * widthApplied) / heightApplied);
 				heightApplied = maxSizeConstraint;
 			} 
 		}

	    // ---------------------------------------------------
		// after scaling PDF bounding box,
		// initialize the base bitmap loading sequence 
		// ---------------------------------------------------

		if (isLandscape){
	    	Bitmap centerBitmapLeftQuality = null;
	    	Bitmap centerBitmapRightQuality = null;
	    	
	    	if (currentMuPDFIndex != 0) {
	    		centerBitmapLeftQuality = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied , true);
	    	}
	    	
	    	if (currentMuPDFIndex == 0) {
	    		centerBitmapRightQuality = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied, true);
        	} else if (currentMuPDFIndex + 1 < mLength) {
        		centerBitmapRightQuality = loadPageToCache(currentMuPDFIndex + 1, widthApplied, heightApplied, true);
        	}
	    	// pageViewerUIListener must be set before this runs, since it is called without a null
	    	// check.
	    	pageViewerUIListener.reAttachCenterBitmaps(centerBitmapLeftQuality, centerBitmapRightQuality);
	    } else {
	    	Bitmap qualityBitmap = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied , true);
	    	pageViewerUIListener.reAttachCenterBitmap(qualityBitmap);
	    }
	}
	

	public static final int THREAD_TYPE_BG = 0;
	public static final int THREAD_TYPE_PRIORITY = 1;
	public static final int THREAD_TYPE_UI = 2;
	
	public void loadBitmapsOnCurrentIndex(final int currentMuPDFIndex, final int constrainedWidth, 
			final int constrainedHeight, final float qualityFactor, final boolean isLandscape, int threadType, 
			final boolean initialLoad){
		
		if (threadType == THREAD_TYPE_BG) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					loadBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, qualityFactor, isLandscape, initialLoad);
				}
			}).start();
		} else if (threadType == THREAD_TYPE_PRIORITY) {
			mHandlerPageCache.post( new Runnable() {
				@Override
				public void run() {
					loadBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, qualityFactor, isLandscape, initialLoad);
				}
			});
		} else if (threadType == THREAD_TYPE_UI) {
			loadBitmapsOnCurrentIndex(currentMuPDFIndex, constrainedWidth, constrainedHeight, qualityFactor, isLandscape, initialLoad);
		}
	}
	
	private void loadBitmapsOnCurrentIndex(final int currentMuPDFIndex, final int constrainedWidth, final int constrainedHeight, final float qualityFactor, final boolean isLandscape, final boolean initialLoad){
		int widthApplied;
		int heightApplied;

		// based on selected index
		PointF pageSize = core.getPageSize(currentMuPDFIndex);

		// SCALE To FIT CENTER OF IMAGE
	    if ((constrainedWidth / pageSize.x) < (constrainedHeight / pageSize.y)) {
	    	
	    	// width constraint is small
	    	// scale down image because default scale based on width
	    	//   therefore we will scale down more if the image width cannot fit into screen
	    	// similar to our height applied
    		// pageSize.x / pageSize.y = x / heightApplied 
    		float widthApply;
    		if (constrainedWidth < pageSize.x) {
    			widthApply = constrainedWidth;
    		} else {
    			widthApply = pageSize.x;
    		}
	    	heightApplied = (int) ( widthApply * (pageSize.y / pageSize.x) );
	    	widthApplied = (int) widthApply;
	    	
	    } else { // height is smaller per aspect ratio
	    	// height constraint is small
	    	// pageSize.x / pageSize.y = x / heightApplied 
	    	float heightApply;
	    	if (constrainedHeight < pageSize.y) {
	    		heightApply = constrainedHeight;
	    	} else {
	    		heightApply = pageSize.y;
	    	}
	    	widthApplied = (int) ( heightApply * (pageSize.x / pageSize.y) );
	    	heightApplied = (int) heightApply;
	    }

	 // constraint check
 		if (maxSizeConstraint > 0 ) {
 			
 			if (isLandscape) { // 2 in 1 view
 				if (widthApplied > maxSizeConstraint / 2) { // square held by bounds of maximum
 					heightApplied = (((maxSizeConstraint * heightApplied) / 2) / widthApplied);
 					widthApplied = (maxSizeConstraint / 2);
 				}
 			} else {
 				if (widthApplied > maxSizeConstraint) { // square held by bounds of maximum
 					heightApplied = ((maxSizeConstraint * heightApplied) / widthApplied);
 					widthApplied = maxSizeConstraint;
 				}
 			}
 			
 			
 			// The height clamp runs after the width clamp, so both dimensions end at or below
 			// maxSizeConstraint. The multiply comes before the divide to keep integer precision.
 			if (heightApplied > maxSizeConstraint) { // square held by bounds of maximum
 				widthApplied = ((maxSizeConstraint * widthApplied) / heightApplied);
 				heightApplied = maxSizeConstraint;
 			} 
 		}

	    // ---------------------------------------------------
		// after scaling PDF bounding box,
		// initialize the base bitmap loading sequence 
		// ---------------------------------------------------

		// blurry not full size version
		int blurryWidth = widthApplied / scaleDownDivisor / (int) qualityFactor;
		int blurryHeight = heightApplied / scaleDownDivisor / (int) qualityFactor;
		
		if (isLandscape){
			
			Bitmap centerBitmapLeftQuality = null;
			Bitmap centerBitmapRightQuality = null;
			
			
			// Landscape spreads pair page 0 alone, then (1,2), (3,4) and so on. Index 0 is shown
			// alone as the right page, and any other index is the left page, with index + 1 as its
			// partner if it exists.
			if (currentMuPDFIndex != 0) {
				centerBitmapLeftQuality = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied , true);
			}
			
			
			
	    	if (currentMuPDFIndex == 0) {
	    		centerBitmapRightQuality = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied, true);
        	} else if (currentMuPDFIndex + 1 < mLength) {
        		centerBitmapRightQuality = loadPageToCache(currentMuPDFIndex + 1, widthApplied, heightApplied, true);
        	}
	    	
	    	// On an initial load the bitmaps only go into the cache. Attaching them to the UI
	    	// waits for attachInitialBitmaps.
	    	if (! initialLoad) {
	    		pageViewerUIListener.attachBitmaps(centerBitmapLeftQuality, centerBitmapRightQuality, true);
	    	}
	    	
	    	
			// ---------------------------------------------------
			// Blurry neighbour Bitmaps
			// ---------------------------------------------------
			Bitmap leftLeftBitmapBlurry = null;
	    	Bitmap leftRightBitmapBlurry = null;
	    	Bitmap rightLeftBitmapBlurry = null;
	    	Bitmap rightRightBitmapBlurry = null;
	    	
	    	// Neighbour spreads sit two pages away on each side. From the lone page 0, the next
	    	// spread starts at page 1, so the right side loads pages 1 and 2 instead of 2 and 3.
	    	int i = currentMuPDFIndex - 2;
	    	if (i >= 0) {
	    		leftLeftBitmapBlurry = loadPageToCache(i, blurryWidth, blurryHeight , false);
	    	}
	    	
	    	i = currentMuPDFIndex - 1;
	    	if (i >= 0) {
	    		leftRightBitmapBlurry = loadPageToCache(i, blurryWidth, blurryHeight , false);
	    	}
	    	
        	i = currentMuPDFIndex + 2;
        	if (i < mLength) {
        		if (currentMuPDFIndex == 0) {
        			rightLeftBitmapBlurry = loadPageToCache(currentMuPDFIndex + 1, blurryWidth, blurryHeight , false);
        		} else {
        			rightLeftBitmapBlurry = loadPageToCache(currentMuPDFIndex + 2, blurryWidth, blurryHeight , false);
        		}
        	}
        	
        	i = currentMuPDFIndex + 3;
        	if (i < mLength) {
        		if (currentMuPDFIndex == 0) {
        			rightRightBitmapBlurry = loadPageToCache(currentMuPDFIndex + 2, blurryWidth, blurryHeight , false);
        		} else {
        			rightRightBitmapBlurry = loadPageToCache(currentMuPDFIndex + 3, blurryWidth, blurryHeight , false);
        		}
        		
        	}

        	if (! initialLoad) {
        		pageViewerUIListener.attachBitmaps(leftLeftBitmapBlurry, leftRightBitmapBlurry, rightLeftBitmapBlurry, rightRightBitmapBlurry);
        	}
	    	
	    } else {


			Bitmap qualityBitmap = loadPageToCache(currentMuPDFIndex, widthApplied, heightApplied , true);

	    	if (! initialLoad) {
	    		pageViewerUIListener.attachBitmaps(qualityBitmap, true);
	    	}
	    	
			// ---------------------------------------------------
			// Blurry neighbour Bitmaps
			// ---------------------------------------------------
			
			Bitmap leftBlurryBitmap = null;
        	Bitmap rightBlurryBitmap = null;
        	
        	// for end in bitmap level
        	if (currentMuPDFIndex - 1 >= 0 ) {
        		leftBlurryBitmap = loadPageToCache(currentMuPDFIndex - 1, blurryWidth, blurryHeight , false);
        	}
        	
        	// for end in bitmap level
        	if (currentMuPDFIndex + 1 < mLength) {
        		rightBlurryBitmap = loadPageToCache(currentMuPDFIndex + 1, blurryWidth, blurryHeight , false);
        	}
        	
        	if (! initialLoad) {
        		pageViewerUIListener.attachBitmaps(leftBlurryBitmap, rightBlurryBitmap);
        	}
	    }
	    
	    // Marks the bitmaps ready and tries the joint attach. Whichever of picker layout, viewer
	    // layout or this load finishes last performs it.
	    if (initialLoad && initialBitmapsLoaded != null) {
	    	initialBitmapsLoaded.set(true);
	    	attachInitialBitmaps();
	    }
	    

	}
	
	/**
	 * Runs its body only when all the flags are set. It clears them first, so one set of loads
	 * attaches once. pageViewerUIListener must be an AgfaPDFPageViewerTweaked whose context is an
	 * AgfaPDFActivity, or the casts throw ClassCastException.
	 */
	public void attachInitialBitmaps() {

			// Test both initializations are done 
			// Only the caller that clears initialBitmapsLoaded goes on, so two callers cannot both pass
			if (onLayoutPickerLoaded.get() && onLayoutPageViewerLoaded.get() && initialBitmapsLoaded.compareAndSet(true, false)) {

				onLayoutPickerLoaded.set(false);
				onLayoutPageViewerLoaded.set(false);
				initialBitmapsLoaded.set(false);
				
				// Attach initial Bitmaps !! central loading
				AgfaPDFPageViewerTweaked pageViewer = (AgfaPDFPageViewerTweaked) pageViewerUIListener;
				
				// attach the initial bitmaps to the UI
				AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) pageViewer.getContext();
				
				int width = agfaPDFActivity.mParentWidth;
				int height = agfaPDFActivity.mParentHeight;
				int currentMuPDFIndex = agfaPDFActivity.currentMuPDFIndex;
				boolean isLandscape = agfaPDFActivity.isLandscape;
				
				// Reruns with factor 1 and initialLoad false. The quality pages come straight from
				// the cache, blurry neighbours are built at 1/3 size, and everything is attached.
				loadBitmapsOnCurrentIndex(currentMuPDFIndex, width, height, 1, isLandscape, false);
				
			}
		
	}


	// QUALITY
	Bitmap getQualityBitmapWithLinkAnnotations (int muPDFIndex, int qualityWidth, int qualityHeight, boolean isLandscape) {
		
		Bitmap bitmap = core.drawPage(muPDFIndex, qualityWidth, qualityHeight, 0, 0, qualityWidth , qualityHeight);
		
		
		// Link Annotations
		if (AgfaPDFActivity.developerMode) {
			addDebugToBitmap (bitmap, muPDFIndex, qualityWidth, qualityHeight, isLandscape);
		}
		
		return bitmap;
	}
	
	// Highlights the link areas of the page on the bitmap
	void addDebugToBitmap (Bitmap bitmap, int muPDFIndex, int qualityWidth, int qualityHeight, boolean isLandscape) {
		LinkInfo[] pageLinks;
		PointF pageSize;
		
		// Both reads come from one locked section, so they reflect the same page state.
		synchronized (core) {
			 pageLinks = core.getPageLinks(muPDFIndex);
			 pageSize = core.getPageSize(muPDFIndex);
		}
		
		// Draw on the full size bitmap
		Canvas canvas = new Canvas(bitmap);
		Paint myPaint = new Paint();

		// Half-transparent yellow, so the page content stays visible under the link boxes.
		myPaint.setARGB (125, 255, 255, 0);

		if (pageLinks != null) {
			// Scales page coordinates to bitmap pixels. A 612-wide page drawn 1224 wide gives
			// zoomX 2, so a link at x 100 lands at 200.
			float zoomX = (float) qualityWidth / pageSize.x;
			float zoomY = (float) qualityHeight / pageSize.y;
			
			for (LinkInfo link : pageLinks) {
				Rect bgColor = new Rect();
				bgColor.left = (int) (link.rect.left * zoomX);
				bgColor.top= (int) (link.rect.top * zoomY);
				bgColor.right= (int) (link.rect.right * zoomX);
				bgColor.bottom = (int) (link.rect.bottom * zoomY);

				canvas.drawRect(bgColor, myPaint);

			}
		}
	}
	
	// for the picker service
	// portrait and landscape differ slightly
	public void setPickerImageContraints(int widthConstraint, int heightConstraint){
		mImagePickerConstraintWidth = widthConstraint;
		mImagePickerConstraintHeight = heightConstraint;
	}
	
	private void loadPortraitThumbnails(int firstIndex, int lastIndex, int range, boolean reverseOrder, boolean initialLoad){
		Log.v(TAG, "loadPortraitBitmaps: " + Thread.currentThread());
		
		// Widens the visible window by range on each side, held to 0..mLength. The forward loop
		// stops before lastI.
		int startI = firstIndex - range;
		int lastI = lastIndex + range;
		
		if (startI < 0) {
			startI = 0;
		}
		
		if (lastI > mLength) {
			lastI = mLength;
		}
		
		int i = startI; // one before first
		if (reverseOrder) {
			// set i again: lastI is one past the last page to load
			i = lastI - 1;
			for (;i >= startI; --i) {
				// set the ui bitmap
				Bitmap bitmapLoaded = loadThumbnailToCache(i);
				if ( bitmapLoaded != null && ! initialLoad ) {
					miniBitmapUIListener.attachBitmapAtPosition(bitmapLoaded, i);
				}
			}
		} else { // fwd order
			
			for (int o = i; o < lastI; ++o) {
				// set the ui bitmap
				Bitmap bitmapLoaded = loadThumbnailToCache(o);
				
				if ( bitmapLoaded != null ) {
					if (! initialLoad) {
						miniBitmapUIListener.attachBitmapAtPosition(bitmapLoaded, o);
					}
				}

			}
		}
		
	}

	public void retryThumbnailLoad(final int viewIndex, final boolean isLandscape) {

		mHandlerPickerCache.post(new Runnable() {

			@Override
			public void run() {
				// viewIndex is a spread position, converted to the muPDF index of its first page.
				// The partner page is loaded only when it exists.
				if (isLandscape) {
					
					int muPDFIndex = AgfaStaticConvenience.landscapeViewPositionToMuPDFIndex(viewIndex);
					Bitmap bitmapLoadedLeft = loadThumbnailToCache(muPDFIndex);
					Bitmap bitmapLoadedRight = null;
					if (muPDFIndex + 1 < mLength) {
						bitmapLoadedRight = loadThumbnailToCache(muPDFIndex + 1);
					}
					
					miniBitmapUIListener.attachBitmapInLandscape(bitmapLoadedLeft, bitmapLoadedRight, viewIndex);

				} else {
					Bitmap bitmap = loadThumbnailToCache(viewIndex);
					miniBitmapUIListener.attachBitmapAtPosition(bitmap, viewIndex);
				}
			}
		});
		
	}
	
	// landscape loads thumbnails in pairs
	public void loadLandscapeThumbnails(int firstIndex, int lastIndex, int range, boolean reverseOrder, boolean initialLoad){
		// reverse order
		if (reverseOrder) {
			int startI = lastIndex + range; // first renders
			int lastI = firstIndex - range;
			
			// not odd
			if (startI % 2 == 0) {
				startI = startI + 1;
			}
			
			// the last spread starts on the last page only when the page count is even
			if (startI >= mLength ) {
				startI = (mLength % 2 == 0) ? mLength - 1 : mLength - 2;
			}

			// Once the range reaches within the first spreads, the loop runs down to page 0. The i
			// < 0 guard turns -1 into 0, so page 0 is loaded, and its branch returns.
			if (lastI < 0) {
				lastI = -1;
			} else if (lastI <= 3 ) {
				lastI = -1;
			}
			
			for (int i = startI; i >= lastI; i--) {
				if (i < 0) {
					i = 0;
				}
				
				Bitmap bitmapLoadedLeft =  loadThumbnailToCache(i);
				Bitmap bitmapLoadedRight = null;
				int viewPosition = AgfaStaticConvenience.muPDFIndexToLandscapeViewPosition(i);

				// && binds tighter than ||. A pair is skipped for page 0, and for the last page
				// only when the page count is even, because then that page stands alone.
				if (i == 0 || i == mLength-1 && mLength % 2 == 0) {
					// skip the full layout
					if (i == 0) {
						Log.v(TAG, "initial or end");
						if ( bitmapLoadedLeft != null ) {
							if (! initialLoad) {
								miniBitmapUIListener.attachBitmapInLandscape(bitmapLoadedLeft, bitmapLoadedRight, viewPosition);
							}
						}
						return;
					}
				} else {
					// right
					bitmapLoadedRight =  loadThumbnailToCache(i+1);
					// Skips the right page of the pair just loaded.
					i--;
				}
				
				if ( bitmapLoadedLeft != null ) {
					if (! initialLoad) {
						miniBitmapUIListener.attachBitmapInLandscape(bitmapLoadedLeft, bitmapLoadedRight, viewPosition);
					}
				}
				
			}
			
		} else { // fwd order
		
			int startI = firstIndex - range;
			int lastI = lastIndex + range;
			
			// not odd is even
			if (startI % 2 == 0) {
				startI = startI - 1;
			}
			
			if (startI < 0) {
				startI = 0;
			}
			
			if (lastI >= mLength) {
				lastI = mLength;
			} else if (lastI >= mLength - 3 ) {
				lastI = mLength;	
			}
			
			for (int i = startI; i < lastI; i++) {
				Bitmap bitmapLoadedLeft =  loadThumbnailToCache(i);
				Bitmap bitmapLoadedRight = null;
				int viewPosition = AgfaStaticConvenience.muPDFIndexToLandscapeViewPosition(i);

				if (i == 0 || i+1 >= mLength ) {
					// skip the full layout
					Log.v(TAG, "first or last");
				} else {
					// right
					bitmapLoadedRight =  loadThumbnailToCache(i+1);
					// Skips the right page of the pair just loaded.
					i++;
				}
				
				// use the position // page
				if ( bitmapLoadedLeft != null ) {
					if (! initialLoad) {
						miniBitmapUIListener.attachBitmapInLandscape(bitmapLoadedLeft, bitmapLoadedRight, viewPosition);
					}
				}
			}
		
		}
	}
	
	public void loadPickerBitmaps(final int firstIndex, final int lastIndex, final int range, final boolean isLandscape, final boolean reverseOrder, int threadType, final boolean initialLoad){
		if (threadType == THREAD_TYPE_BG) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "loadPickerBitmaps: " + Thread.currentThread());
					loadPickerBitmaps(firstIndex, lastIndex, range, isLandscape,
							reverseOrder, initialLoad);
				}
			}).start();
		} else if (THREAD_TYPE_PRIORITY == threadType ) {
			// Remove existing posts
			mHandlerPickerCache.removeCallbacksAndMessages(null);
			
			mHandlerPickerCache.post( new Runnable() {
				@Override
				public void run() {
					loadPickerBitmaps(firstIndex, lastIndex, range, isLandscape, reverseOrder, initialLoad);
				}
			});
		} else if (THREAD_TYPE_UI == threadType) {
			loadPickerBitmaps(firstIndex, lastIndex, range, isLandscape, reverseOrder, initialLoad);
		}
	}
	
	private void loadPickerBitmaps(int firstIndex, int lastIndex, int range, boolean isLandscape, boolean reverseOrder, boolean initialLoad){
		if (isLandscape){
			loadLandscapeThumbnails(firstIndex, lastIndex, range, reverseOrder, initialLoad);
		} else {
			loadPortraitThumbnails(firstIndex, lastIndex, range, reverseOrder, initialLoad );
		}
	}
	
	// registration method
	interface PageViewerUIListener {
		boolean removeBitmapOffUI(int bitmapRemoveIndex); 
		void attachBitmaps(Bitmap left, Bitmap right);
		void attachBitmaps(Bitmap leftLeftBitmapBlurry, Bitmap leftRightBitmapBlurry, Bitmap rightLeftBitmapBlurry, Bitmap rightRightBitmapBlurry);
		void attachBitmaps(Bitmap leftBitmap, Bitmap rightBitmap, boolean isQuality);
		void attachBitmaps(Bitmap bitmap, boolean isQuality);
		void reAttachCenterBitmaps(Bitmap leftBitmap, Bitmap rightBitmap);
		void reAttachCenterBitmap(Bitmap qualityBitmap);
	}
	
	AgfaBitmapService.PageViewerUIListener pageViewerUIListener;
	public void setPageViewerUIListener(AgfaBitmapService.PageViewerUIListener listener) {
		pageViewerUIListener = listener;
	}

	/**
	 * Sets the document to render and its page count; null when the activity lets go of it.
	 */
	public void setMuPDFCore(MuPDFCore muPDFCore) {
		core = muPDFCore;
		mLength = (muPDFCore != null) ? muPDFCore.countPages() : 0;
	}
	
	// Memory cache first, then file cache, then rendered from the document
	Bitmap loadThumbnailToCache(int aPosition) {
		
		Log.v(TAG, "totalMemory, loadThumbnailToCache: " + Runtime.getRuntime().totalMemory());
		// if it exists
		Bitmap cachedBitmap = mBitmapPickerCache.get(aPosition);
		
		// if exists return early
		if (cachedBitmap == null) {
			// check filecache first!
			cachedBitmap = getBitmapFromThumbnailCache(aPosition);
			if (cachedBitmap != null) {
				mBitmapPickerCache.putBitmap(aPosition, cachedBitmap);
			} else {
				
				PointF pageSize = core.getPageSize(aPosition);
				float widthApply;
				float heightApply;
				
				int widthApplied;
				int heightApplied;
				// SCALE To FIT CENTER OF IMAGE
			    if ((mImagePickerConstraintWidth / pageSize.x) < (mImagePickerConstraintHeight / pageSize.y)) {
			    	
			    	// width constraint is small
			    	// scale down image because default scale based on width
			    	//   therefore we will scale down more if the image width cannot fit into screen
			    	// similar to our height applied
		    		// pageSize.x / pageSize.y = x / heightApplied 
		    		if (mImagePickerConstraintWidth < pageSize.x) {
		    			widthApply = mImagePickerConstraintWidth;
		    		} else {
		    			widthApply = pageSize.x;
		    		}
			    	heightApplied = (int) ( widthApply * (pageSize.y / pageSize.x) );
			    	widthApplied = (int) widthApply;
			    } else { // height is smaller per aspect ratio
			    	// height constraint is small
			    	// pageSize.x / pageSize.y = x / heightApplied 
			    	if (mImagePickerConstraintHeight < pageSize.y) {
			    		heightApply = mImagePickerConstraintHeight;
			    	} else {
			    		heightApply = pageSize.y;
			    	}
			    	widthApplied = (int) ( heightApply * (pageSize.x / pageSize.y) );
			    	heightApplied = (int) heightApply;
			    }
				
				if (cachedBitmap == null){
					cachedBitmap = core.drawPage(aPosition, widthApplied, heightApplied, 0, 0, widthApplied , heightApplied);
					// layer 2 of caching
					mBitmapPickerCache.putBitmap(aPosition, cachedBitmap);
					
					// layer 3 of caching
					storeThumbnailToFileCache(aPosition, cachedBitmap);
					
				}
			}
		}
		return cachedBitmap;
	}
	
	
	
	public class LocalBinder extends Binder {
		public AgfaBitmapService getService() {
			// Return this instance so clients can call public methods
			return AgfaBitmapService.this;
		}
	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		onLayoutPickerLoaded = new AtomicBoolean();
		onLayoutPageViewerLoaded = new AtomicBoolean();
		initialBitmapsLoaded = new AtomicBoolean();
		int sizeFromGL = 0;
	    int params[] = new int[1];
	    // glGetIntegerv leaves params at 0 when it writes nothing. Each API is tried in turn, and
	    // the EGL pbuffer width is the last resort.
	    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, params, 0);
	    sizeFromGL = params[0];
	    if (sizeFromGL == 0) {
	    	GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, params, 0);
	    	sizeFromGL = params[0];
	    	if (sizeFromGL == 0) {
	    		GLES11.glGetIntegerv(GLES11.GL_MAX_TEXTURE_SIZE, params, 0);
	    		sizeFromGL = params[0];
	    		if (AgfaPDFActivity.developerMode && sizeFromGL == 0 ) {
	    			Toast.makeText(this, "Error: Bitmap may go blank on zoom! OpenGL does not know what the max texture size is!", Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	if (sizeFromGL == 0) {
	    		sizeFromGL = getMaxTextureSize();
	    	}
	    }
	    // This is never 0 here, because getMaxTextureSize returns at least 2048. The clamping in
	    // the load methods therefore always applies.
	    maxSizeConstraint = sizeFromGL;
	    
	    // Start up the thread for sync operations
	    HandlerThread threadPicker = new HandlerThread("HandlerThread Picker BitmapCache", Process.THREAD_PRIORITY_URGENT_DISPLAY);
	    threadPicker.start();
	    
	    // Get the HandlerThread's Looper and use it with our Handler
	    Looper mServiceLooperPickerCache = threadPicker.getLooper();
	    // associate with this looper obtained from the thread above
	    mHandlerPickerCache = new Handler(mServiceLooperPickerCache);
	    
	    // Start up the thread for sync operations
	    HandlerThread threadPage = new HandlerThread("HandlerThread Page BitmapCache", Process.THREAD_PRIORITY_URGENT_DISPLAY);
	    threadPage.start();
	    
	    // Get the HandlerThread's Looper and use it with our Handler
	    Looper mServiceLooperPageCache = threadPage.getLooper();
	    // associate with this looper obtained from the thread above
	    mHandlerPageCache = new Handler(mServiceLooperPageCache);
	    
	    // Start up the thread for sync operations
	    HandlerThread threadMisc = new HandlerThread("HandlerThread Misc", Process.THREAD_PRIORITY_BACKGROUND);
	    threadMisc.start();
	    
	    // Get the HandlerThread's Looper and use it with our Handler
	    Looper mServiceLooperMisc = threadMisc.getLooper();
	    // associate with this looper obtained from the thread above
	    mHandlerMisc = new Handler(mServiceLooperMisc);
	    
		// initialize cache
		// Computed in long: in int the heap size wraps negative on large heaps, and a negative
		// limit keeps putBitmap evicting forever
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// Use 1/10th of the available memory for this memory cache.
	    final int cacheSizePicker = (int) Math.min(Integer.MAX_VALUE, maxMemory * 1 / 10);
	    mBitmapPickerCache = new SoftBitmapCacheThumbnails(cacheSizePicker);
	    
	    final int cacheSizePage = (int) Math.min(Integer.MAX_VALUE, maxMemory * 7 / 10);
		mBitmapPageCache = new SoftBitmapCachePages(cacheSizePage );
	}
	
	
	// Largest pbuffer width over all EGL configs, at least 2048
    public static int getMaxTextureSize() { 
    // Takes the largest EGL_MAX_PBUFFER_WIDTH over all configs and terminates the display
    // afterwards. The result is never below 2048.
    int MAX_TEXTURE_DIM = 2048 ;
    EGL10 egl = (EGL10) EGLContext.getEGL() ;
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY) ;

    int[] version = new int[2] ;
    egl.eglInitialize(display,version) ;

    int[] totalConfigurations = new int[1] ;
    egl.eglGetConfigs(display, null, 0, totalConfigurations) ;

    EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]] ;
    egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations) ;

    int[] textureSize = new int[1] ;
    int maximumTextureSize = 0 ;

    for(int i=0 ; i<totalConfigurations[0] ; i++) {
        egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize) ;

        if(maximumTextureSize < textureSize[0])
            maximumTextureSize = textureSize[0] ;
    }

    egl.eglTerminate(display) ;
    return Math.max(maximumTextureSize, MAX_TEXTURE_DIM) ;
}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties both caches, which calls entryRemoved for each entry so the UI lets go of its
		// bitmaps.
		mBitmapPageCache.removeAllBitmapsInCache();
		mBitmapPickerCache.removeAllBitmapsInCache();
		mHandlerPickerCache.getLooper().quit();
		mHandlerPageCache.getLooper().quit();
		mHandlerMisc.getLooper().quit();
	}
	
	
	private class SoftBitmapCacheThumbnails extends SoftBitmapCache { //stores Bitmap objects in one of the SoftReference values

		
		public SoftBitmapCacheThumbnails(int cacheSize) {
			super(cacheSize);
		}
		
		@Override
		protected int sizeOf(Bitmap value) {
			int size;
			if (value != null) {
				synchronized (this) {
					// Same formula as the page cache. A 120 by 160 thumbnail with 480 row bytes
					// counts as 480 * 160 * 4 = 307200.
					size = value.getRowBytes() * value.getHeight() * 4;
				}
			} else {
				size = 1;
			}
			return size;
	    }
		
		@Override
		public void	entryRemoved (int position, SoftReference<Bitmap> sfBitmap) {
			synchronized (this) {
				if (miniBitmapUIListener != null) {
			        // get() may return null if the soft reference was already cleared. The
			        // listener must accept a null bitmap.
			        miniBitmapUIListener.removeBitmapAtPosition(position, sfBitmap.get());
				}
			}
		}
	}
}
