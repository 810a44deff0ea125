/*
 * Shows the document's pages as a horizontally scrolling strip of thumbnails, one page per cell in
 * portrait or two-page spreads in landscape, and reports taps back to the hosting activity. On the
 * first layout with an adapter, every adapter view is inflated once and kept, and a section-title
 * TextView is appended after them for each section entry; later layouts only reposition and
 * recolour those children by hand. Drags scroll directly, while flings run as a chain of Timer
 * ticks that post scroll steps to the UI thread. Scrolling and page changes ask the bitmap service
 * to load thumbnails, and the service calls back through the BitmapUIListener methods to attach or
 * release bitmaps. setProperties, setAgfaBitmapService and setAdapter must all be called before
 * the first layout pass, because onLayout and the positioning code read their values.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.renvorio.mupdf.custom.AgfaPDFPagePickerAdapterTweaked.ViewHolder;
import com.renvorio.mupdf.custom.AgfaPDFPagePickerAdapterTweaked.ViewHolderLandscape;
import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Horizontal page picker showing the PDF page thumbnails, either one page per
 * thumbnail (portrait) or two pages per thumbnail (landscape). Based on
 * {@link AdapterView}.
 */

@SuppressLint("NewApi")
public class AgfaPDFPagePickerTweaked extends AdapterView<Adapter> implements AgfaBitmapService.BitmapUIListener {
	final static String TAG = "PDFPagePickerTweaked";

	/**
	 * Read by onLayout without a null check, so it must be set through setAgfaBitmapService before
	 * the first layout that has an adapter.
	 */
	AgfaBitmapService mAgfaBitmapService;
	Adapter mAdapter;

	/**
	 * Only mThumbnailHeight has an explicit initialiser, but all of these fields start at 0. A
	 * mThumbnailHeight of 0 means "not yet computed": the first cell laid out fills it in and
	 * every later cell reuses it. mPageIndex is the child index of the highlighted cell, and
	 * mFirstIndex is the first visible column for which bitmaps were last requested.
	 */
	int mThumbnailWidth, mColorStripHeight, mSectionHeight, mPDFImgWidth,
			mPDFImgHeight, mPageIndex, mFirstIndex, mParentWidth,
			mThumbnailHeight = 0;
	/**
	 * Total page count. It sets the fling and scroll limits and, in landscape, decides whether the
	 * last cell holds one page (even count) or two.
	 */
	int mPages;

	final int mSpaceInterval = 10;
	/**
	 * Added to the measured page number text to get the size of its rounded backdrop, for example
	 * a 20 px line height gives a 30 px tall backdrop.
	 */
	final int mPageNumBackdropVerticalMargin = 10;
	final int mPageNumBackdropHorizontalMargin = 30;

	/**
	 * Page positions of the section that holds the last tapped page, copied from the view holder
	 * by getSections. It stays null until the first tap, and isInSection treats null as "in no
	 * section".
	 */
	public List<Integer> sectionPages = null;

	// For scrolling the picker by dragging around
	GestureDetector mGestureDetector;
	/**
	 * X of the previous touch event. The next move event scrolls by currentX - x, so a finger
	 * moving left scrolls the content right.
	 */
	int currentX;

	/**
	 * One timer created in init that runs the OnFlingTask ticks off the UI thread. Each tick
	 * schedules the next one only after its scroll has been posted and applied.
	 */
	public Timer onFlingTimer = null;
	/**
	 * Written on the UI thread (touch down, stopFling(), onFling) and read on the timer thread by
	 * each fling tick, which is why it is atomic.
	 */
	AtomicBoolean stopFling;
	/**
	 * Fling speed in pixels per second, with its sign flipped from the gesture so that a positive
	 * value increases scrollX. Each tick multiplies it by inertia_coefficient.
	 */
	float flingVelocityX;

	boolean isLandscape = false;

	/**
	 * Accumulated drag distance past either end of the strip, passed to the edge effect overlay. A
	 * drag that lands back inside the scroll range resets it to 0.
	 */
	float pullPixelsX;

	/**
	 * One section JSON object per entry, each with an "id" field filled in by onLayout. Entry k
	 * owns the TextView child at index adapterCount + k.
	 */
	JSONArray pdfSectionTextsArray;

	/**
	 * Applied once per tick, so after 100 ticks the speed has fallen to about 0.366 of its start
	 * (0.99^100).
	 */
	final float inertia_coefficient = 0.99f;
	/**
	 * Delay between fling ticks in milliseconds. It is also the time step used to turn velocity
	 * into distance.
	 */
	final int update_delay_ms_landscape = 25;
	final int update_delay_ms_portrait = 15;

	public AgfaPDFPagePickerTweaked(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Same as the one-argument constructor followed by setProperties, so a view built this way
	 * only needs a bitmap service and an adapter before its first layout.
	 */
	public AgfaPDFPagePickerTweaked(Context context, int parentWidth,
			int pickerThumbnailWidth, int pickerThumbnailHeight, int pDFImgW,
			int pDFImgH, int pages, boolean isLandscape) {
		super(context);
		init(context);
		setProperties(parentWidth, pickerThumbnailWidth, pickerThumbnailHeight,
				pDFImgW, pDFImgH, pages, isLandscape);
	}

	public AgfaPDFPagePickerTweaked(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AgfaPDFPagePickerTweaked(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Creates the per-instance touch and fling machinery. The gesture listener starts flings and
	 * handles taps, and the timer and flag run and stop them. No children are added here.
	 */
	void init(Context context) {
		mGestureDetector = new GestureDetector(new MyGestureListener());
		onFlingTimer = new Timer();
		stopFling = new AtomicBoolean();
		isReverseFling = false;

		// onLayout will inject the views

		mContext = context;
	}

	Context mContext;

	/**
	 * PROPERTIES
	 * 
	 * Invoked after a new instance of this class is created
	 * 
	 * @param parentWidth
	 * @param pickerThumbnailWidth
	 * @param pDFImgW
	 * @param pDFImgH
	 * @param pages
	 * @param isLandscape
	 */
	public void setProperties(int parentWidth, int pickerThumbnailWidth,
			int pickerThumbnailHeight, int pDFImgW, int pDFImgH, int pages,
			boolean isLandscape) {
		mPageIndex = 0;
		mFirstIndex = 0;
		mParentWidth = parentWidth;
		// Each cell is 35 px wider than the requested thumbnail width. Every x position, scroll
		// limit and tap index is computed from this padded width, so 100 becomes 135.
		mThumbnailWidth = pickerThumbnailWidth + 35;
		// The image box is 20 px wider than the page bitmap. In portrait the image is centred with
		// (mThumbnailWidth - mPDFImgWidth) / 2, so a thumbnail width of 100 and a bitmap width of
		// 100 give (135 - 120) / 2 = 7 px on each side.
		mPDFImgWidth = pDFImgW + 20;
		mPDFImgHeight = pDFImgH;
		// Both are integer fractions of the image height, for example 140 gives a strip of 10 px
		// and a section band of 17 px.
		mColorStripHeight = mPDFImgHeight / 14;
		mSectionHeight = mPDFImgHeight / 8;
		mPages = pages;
		this.isLandscape = isLandscape;
	}

	public void setAgfaBitmapService(AgfaBitmapService agfaBitmapService) {
		mAgfaBitmapService = agfaBitmapService;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Only stores the adapter. Children are built in onLayout, and only while the picker has no
	 * children, so swapping adapters after the first layout adds no new views.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;

		// onLayout will inject the views
	}

	/**
	 * The AdapterView selection API is not used here. The highlighted cell is driven through
	 * setPageIndex and mPageIndex instead.
	 */
	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public View getSelectedView() {
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * Set on the first layout by casting the context, so this view must be hosted in an
	 * AgfaPDFActivity.
	 */
	AgfaPDFActivity agfaPDFActivity;

	// To track the last retried picker thumbnail
	// Prevents retrying the same position over and over
	int lastRetryLoad = -1;

	/**
	 * The first pass with an adapter and no children builds the whole child list. Thumbnails go at
	 * indices 0 to count-1 and section labels follow them, and the positioning and hit-test code
	 * depend on this order. That pass also starts the initial bitmap load and publishes the
	 * thumbnail height to the activity. Every later pass only re-runs positionItems, which
	 * re-applies the highlight for the current mPageIndex.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		if (mAdapter != null) {
			// An empty child list marks the first usable layout pass.
			if (getChildCount() == 0) {
				// Initial trigger
				agfaPDFActivity = (AgfaPDFActivity) getContext();

				int mAdapterCount = mAdapter.getCount();

				// Add the thumbnail views from the adapter
				for (int i = 0; i < mAdapterCount; i++) {
					// A null convertView makes the adapter create a fresh view for each item. All
					// items stay attached for the life of the picker and are never recycled.
					View adaptersView = mAdapter.getView(i, null, this);
					ViewGroup.LayoutParams childParams = adaptersView
							.getLayoutParams();
					// addViewInLayout adds the child without calling requestLayout, so adding
					// views during onLayout does not schedule another layout pass.
					addViewInLayout(adaptersView, i, childParams, true);

				}

				// Let the bitmap service attach the initial bitmaps
				if (mAgfaBitmapService.onLayoutPickerLoaded != null) {
					mAgfaBitmapService.onLayoutPickerLoaded.set(true);
					mAgfaBitmapService.attachInitialBitmaps();
				}

				// The adapter must be an AgfaPDFPagePickerAdapterTweaked, because its section map
				// is read directly.
				AgfaPDFPagePickerAdapterTweaked pickerAdapter = (AgfaPDFPagePickerAdapterTweaked) mAdapter;

				JSONObject pdfSectionTexts = pickerAdapter.pdfSectionTexts;

				pdfSectionTextsArray = new JSONArray();

				if (isLandscape) {
					int totalLandscapePositions = 2 * mAdapterCount - 1;

				}

				// Store the pdf index of each section, used later on to
				// position the section texts
				if (pdfSectionTexts.length() > 0) {
					// Each key must be a decimal page index. Integer.parseInt throws
					// NumberFormatException for any other key, and that exception is not caught by
					// the JSONException handler. An entry with no "name" throws JSONException
					// before the put calls, so it is logged and left out of the array.
					for (Iterator keys = pdfSectionTexts.keys(); keys.hasNext();) {
						Object obj = keys.next();

						JSONObject section = null;
						String keyName;
						try {
							keyName = obj.toString();
							section = (JSONObject) pdfSectionTexts.get(keyName);
							int realIndexTo = agfaPDFActivity
									.getPdfIndex(Integer.parseInt(keyName));
							String sectionName = section.getString("name");
							Log.v(TAG, "Object: " + keyName + ", section name: "
									+ sectionName);
							// The stored "id" is the index returned by getPdfIndex.
							// programSectionText later multiplies it by the cell width to place
							// the label. The object is the one held in the adapter's map, so the
							// adapter sees the new field too.
							section.put("id", realIndexTo);
							pdfSectionTextsArray.put(section);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// These params are only a placeholder. The label's real bounds come from
				// programSectionText calling layout() on it.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// Labels are appended in array order right after the thumbnails, so label k sits
				// at child index adapterCount + k.
				for (int i = mAdapterCount; i < pdfSectionTextsArray.length()
						+ mAdapterCount; i++) {

					TextView textView = getTextView();
					addViewInLayout(textView, i, params);

					JSONObject pdfSectObj;
					int index = i - mAdapterCount;
					try {
						pdfSectObj = pdfSectionTextsArray.getJSONObject(index);
						String name = pdfSectObj.getString("name");
						AgfaStaticConvenience.setTextViewFont(textView);
						textView.setText(name);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// mThumbnailHeight only becomes non-zero inside this call, when the first cell is
				// laid out, so it must run before the height is handed to the activity.
				positionItems();


				// The thumbnail height is only known after positioning the
				// items
				agfaPDFActivity.mThumbnailHeight = mThumbnailHeight;

			} else {
				positionItems();
			}
		}
	}

	/**
	 * Builds a one-line, transparent, black section label whose pixel text size is a tenth of the
	 * image height, for example 140 gives 14 px.
	 */
	TextView getTextView() {
		TextView textView = new TextView(this.getContext());
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setLines(1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mPDFImgHeight / 10);
		AgfaStaticConvenience.setTextViewFont(textView);
		return textView;
	}

	/**
	 * Chooses the layout scheme from the orientation flag set in setProperties.
	 */
	void positionItems() {
		if (isLandscape) {
			positionItemsLandscape();
		} else {
			positionItemsPortrait();
		}
	}

	/**
	 * Places cell n at x = n * mThumbnailWidth, for example the fourth cell at 3 * 135 = 405. Only
	 * the cell at mPageIndex is highlighted. Every thumbnail child must be a FrameLayout whose tag
	 * is a ViewHolder. The section labels are positioned after all thumbnails.
	 */
	void positionItemsPortrait() {

		int deltaX = 0;

		int mAdapterCount = mAdapter.getCount();
		for (int index = 0; index < mAdapterCount; index++) {


			FrameLayout child = (FrameLayout) getChildAt(index);

			boolean shouldHighlight = false;
			if (index == mPageIndex) {
				shouldHighlight = true;
			}
			programChildLayout(child, shouldHighlight, deltaX);

			deltaX += mThumbnailWidth;
		}

		int pdfSectionTextsLength = pdfSectionTextsArray.length();
		for (int i = mAdapterCount; i < mAdapterCount + pdfSectionTextsLength; i++) {
			int index = i - mAdapterCount;
			programSectionText(index, i);
		}

	}

	/**
	 * The first cell, and the last cell when mPages is even, hold a single page one width wide;
	 * every other cell is a two-page spread twice as wide. With 6 pages (1 | 2-3 | 4-5 | 6) the
	 * four cells start at 0, W, 3W and 5W. With 5 pages the last of three cells is laid out as a
	 * spread.
	 */
	void positionItemsLandscape() {
		int deltaX = 0;

		int mAdapterCount = mAdapter.getCount();
		for (int index = 0; index < mAdapterCount; index++) {
			FrameLayout child = (FrameLayout) getChildAt(index);

			if ((index == 0)
					|| (index == mAdapterCount - 1 && mPages % 2 == 0)) {
				// Single page image so just left align is on left side

				boolean shouldHighlight = false;
				if (index == mPageIndex) {
					shouldHighlight = true;
				}
				programChildLayout(child, shouldHighlight, deltaX);
				deltaX += mThumbnailWidth;
			} else {
				boolean shouldHighlight = false;
				if (index == mPageIndex) {
					shouldHighlight = true;
				}
				programChildLayoutLandscape(child, shouldHighlight, deltaX);
				deltaX += 2 * mThumbnailWidth;
			}

		}

		int pdfSectionTextsLength = pdfSectionTextsArray.length();
		for (int i = mAdapterCount; i < mAdapterCount + pdfSectionTextsLength; i++) {
			int index = i - mAdapterCount;
			programSectionText(index, i);
		}

		return;
	}

	/**
	 * Returns false until a tap has filled sectionPages, and otherwise reports whether the index
	 * is in that list.
	 */
	boolean isInSection(int currentIndex) {
		if (sectionPages != null) {
			if (sectionPages.contains(currentIndex)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Lays out one single-page cell at deltaX. From top to bottom it places the colour strip, the
	 * section band, the image, and the page number with its backdrop, all in cell-local
	 * coordinates, and then sets the highlight colours. The cell's tag must be a ViewHolder whose
	 * page number text is a String.
	 */
	void programChildLayout(FrameLayout parent, boolean shouldHighlight,
			int deltaX) {
		// Views in getView(int position, View child, ViewGroup parent)
		// are recycled, so the view holder keeps track of the child views
		AgfaPDFPagePickerAdapterTweaked.ViewHolder holder = (AgfaPDFPagePickerAdapterTweaked.ViewHolder) parent
				.getTag();

		int offsetTB = 0;
		int offsetLR = 0;
		int paddingTopFirstBar = 0;

		// A cell that ends a section shortens its colour strip by 3 px on the right, which leaves
		// a visible gap before the next section's strip.
		if (holder.isEndingSection) {
			offsetLR = -3;
		}

		// The override is applied before the strip is read back below as the highlight colour, so
		// the highlighted page number takes on primaryColor too.
		if (AgfaPDFActivity.isSwissCustomizedColor) {
			holder.stripColor.setBackgroundColor(AgfaPDFActivity.primaryColor);
		}

		// Color strip
		holder.stripColor.layout(0, offsetTB + paddingTopFirstBar,
				mThumbnailWidth + offsetLR, offsetTB + paddingTopFirstBar
						+ mColorStripHeight);
		offsetTB += mColorStripHeight;

		// Slightly taller section backdrop in landscape view
		int extraHeightFrmSectionAsh = 1;
		if (isLandscape) {
			extraHeightFrmSectionAsh = 5;
		}

		// Section text area
		holder.sectionBackdrop.layout(0, 0,
				mThumbnailWidth, offsetTB + mSectionHeight + extraHeightFrmSectionAsh);
		offsetTB += mSectionHeight;

		// Get the height and width of the page number (before it is layed
		// out) so we can program the actual bitmap height

		int pageNumHeight = holder.pageNum.getLineHeight();
		TextPaint pageNumTextPaint = holder.pageNum.getPaint();
		int pageNumWidth = (int) pageNumTextPaint.measureText((String) holder.pageNum.getText());

		int pageNumBackdropHeight = pageNumHeight + mPageNumBackdropVerticalMargin;
		int pageNumBackdropWidth = pageNumWidth + mPageNumBackdropHorizontalMargin;

		// Set the height of the view-holder parent
		if (mThumbnailHeight == 0) {
			mThumbnailHeight = mColorStripHeight + mSectionHeight + 30
					+ mPDFImgHeight + pageNumBackdropHeight;
		}

		// this is mostly the image box
		parent.layout(deltaX, 0, deltaX
				+ mThumbnailWidth, mThumbnailHeight);

		// Centres the image horizontally. Its box runs from 5 px below the section band down to 10
		// px plus the image height, so it is 5 px taller than the bitmap.
		offsetLR = (mThumbnailWidth - mPDFImgWidth) / 2;
		holder.pdfImg.layout(offsetLR, offsetTB + 10 - 5, mThumbnailWidth - offsetLR, offsetTB + 10 + mPDFImgHeight);
		// No margin between image and border for now
		holder.pdfImg.setBackgroundColor(0x00000000);

		// Bring back down to the top padding of the page num backdrop box
		offsetTB += mPDFImgHeight + 20;

		if (holder.pageNum.getText() != null) {
			AgfaStaticConvenience.setTextViewFont(holder.pageNum);
			// The number starts half its width left of centre, and its backdrop is centred on the
			// cell with the margins added.
			holder.pageNum.layout(mThumbnailWidth / 2 - pageNumWidth / 2,
					offsetTB, mThumbnailWidth / 2 + pageNumWidth, offsetTB
							+ pageNumHeight);
			// No horizontal offsetLR because page number does not begin at x=0
			holder.pageNumBackdrop.layout(mThumbnailWidth / 2 - pageNumBackdropWidth / 2,
					offsetTB, mThumbnailWidth / 2 + pageNumBackdropWidth / 2,
					offsetTB + pageNumBackdropHeight - 3);
		}

		Integer.parseInt((String) holder.pageNum.getText());

		// Reset on every pass so that a cell which loses its highlight returns to plain colours.
		holder.sectionBackdrop.setBackgroundColor(Color.WHITE);
		// The highlighted cell gets a rounded page number backdrop in its strip colour and a white
		// background. On API 11 and later the strip background must be a ColorDrawable for the
		// cast to succeed.
		if (shouldHighlight) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int colorPrimary = ((ColorDrawable) holder.stripColor
						.getBackground()).getColor();

				// Create a ShapeDrawable with rounded corners
				ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
						new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

				sd.getPaint().setColor(colorPrimary);

				// Set the background of the page number backdrop to the
				// colored, rounded ShapeDrawable
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holder.pageNumBackdrop.setBackgroundDrawable(sd); // deprecated
																		// on
																		// API
																		// 16+
				} else {
					holder.pageNumBackdrop.setBackground(sd);
				}
			} else {
				Drawable leftStripColorDrawable = (Drawable) holder.stripColor
						.getBackground();
				holder.pageNumBackdrop
						.setBackgroundDrawable(leftStripColorDrawable);
			}
		
			parent.setBackgroundColor(Color.WHITE);
		} else {				

			// A new rounded drawable is created for each non-highlighted pass. Its paint is
			// recoloured to primaryColor after it is attached, and the drawable paints with
			// whatever colour the paint holds when it is drawn.
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
					new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

			sd.getPaint().setColor(Color.parseColor("#333333"));

			// Set the background of the page number backdrop to the
			// colored, rounded ShapeDrawable
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.pageNumBackdrop.setBackgroundDrawable(sd); // deprecated
																	// on
																	// API
																	// 16+
			} else {
				holder.pageNumBackdrop.setBackground(sd);
			}

			parent.setBackgroundColor(AgfaPDFActivity.tertiaryColor);
			sd.getPaint().setColor(AgfaPDFActivity.primaryColor);

		}

		// Set the progress bar in the middle of the ImageView
		ImageView pdfImgView = holder.pdfImg;
		// Uses the image bounds set above (getWidth works right after layout). The bar is half the
		// image width and centred on the image, so a 120 px image at x 7 gives a 60 px bar from 37
		// to 97.
		int progressBarSize = pdfImgView.getWidth() / 2;
		int centerX = pdfImgView.getLeft() + pdfImgView.getWidth() / 2;
		int centerY = pdfImgView.getTop() + pdfImgView.getHeight() / 2;

		holder.progressBar.layout(centerX - (progressBarSize / 2), centerY
				- (progressBarSize / 2), centerX + progressBarSize / 2, centerY
				+ progressBarSize / 2);

	}

	/**
	 * Places the label at child i using section entry index. Its horizontal centre is
	 * mThumbnailWidth * id + mThumbnailWidth / 2, moved half a cell further right when
	 * "isSectionTotalEven" is true. With W 135, id 3 and an even total that is 405 + 67 + 67 =
	 * 539. An entry missing either field throws JSONException and the label keeps its previous
	 * bounds.
	 */
	void programSectionText(int index, int i) {
		// Section text stuff

		TextView textView = (TextView) getChildAt(i);
		JSONObject pdfSectObj;
		try {

			pdfSectObj = pdfSectionTextsArray.getJSONObject(index);
			int landscapeIndex = pdfSectObj.getInt("id");
			boolean isSectionTotalEven = pdfSectObj
					.getBoolean("isSectionTotalEven");

			String name = (String) textView.getText();
			TextPaint textPaint = textView.getPaint();

			AgfaStaticConvenience.setTextViewFont(textView);

			Rect bounds = new Rect();
			textPaint.getTextBounds(name, 0, name.length(), bounds);
			// bounds.left + bounds.width() is the right edge of the measured text, used as its
			// width.
			int widthSingle = bounds.left + bounds.width();
			int heightSingle = textView.getLineHeight() + 1;
			int leftSingle = mThumbnailWidth * landscapeIndex
					+ mThumbnailWidth / 2;
			if (isSectionTotalEven) {
				leftSingle += mThumbnailWidth / 2;
			}

			// The label's top sits 4 px above the bottom of the colour strip, so it overlaps the
			// section band's upper edge.
			textView.layout(leftSingle - widthSingle / 2,
					mColorStripHeight - 4, leftSingle + widthSingle / 2 + 3,
					mColorStripHeight + heightSingle);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A spread cell is laid out in two passes, left half and then right half, on the same parent
	 * and ViewHolderLandscape. Its tag must be of that type.
	 */
	void programChildLayoutLandscape(FrameLayout parent,
			boolean shouldHighlight, int deltaX) {

		AgfaPDFPagePickerAdapterTweaked.ViewHolderLandscape holderLS = (AgfaPDFPagePickerAdapterTweaked.ViewHolderLandscape) parent
				.getTag();

		// Program the center
		programChildLayoutLandscapeLSCenter(parent, holderLS, shouldHighlight,
				deltaX);

		// Program the right side
		programChildLayoutLandscapeRS(parent, holderLS, shouldHighlight);

	}

	/**
	 * 
	 * @param parent
	 * @param holderLS
	 * @param shouldHighlight
	 * @param deltaX
	 *            : horizontal position of the parent view
	 */
	void programChildLayoutLandscapeLSCenter(FrameLayout parent,
			AgfaPDFPagePickerAdapterTweaked.ViewHolderLandscape holderLS,
			boolean shouldHighlight, int deltaX) {

		int offsetTB = 0;
		int offsetLR = 0;
		int paddingTopFirstBar = 0;

		// The same 3 px strip gap as in single cells, for a left page that ends a section.
		if (holderLS.leftIsEndingSection) {
			offsetLR = -3;
		}

		if (AgfaPDFActivity.isSwissCustomizedColor) {
			holderLS.leftStripColor
					.setBackgroundColor(AgfaPDFActivity.primaryColor);
		}

		// Color strip
		holderLS.leftStripColor.layout(0, 0 + paddingTopFirstBar,
				mThumbnailWidth + offsetLR, 0 + paddingTopFirstBar
						+ mColorStripHeight);
		// The left half's strip spans from x 0 to mThumbnailWidth.
		offsetTB += mColorStripHeight;

		// Section text area
		holderLS.leftSectionBackdrop.layout(0, 0, mThumbnailWidth, offsetTB
				+ mSectionHeight + 5);
		offsetTB += mSectionHeight;

		// Get the height and width of the page number (before it is layed
		// out) so we can program the actual bitmap height

		int pageNumHeight = holderLS.pageNumL.getLineHeight();
		TextPaint pageNumTextPaint = holderLS.pageNumL.getPaint();
		int pageNumWidth = (int) pageNumTextPaint.measureText((String) holderLS.pageNumL.getText());

		int pageNumBackdropHeight = pageNumHeight + 10;
		int pageNumBackdropWidth = pageNumWidth + 30;

		// Computes the shared cell height when a spread is the first cell laid out. In practice
		// cell 0 is always single and gets there first.
		if (mThumbnailHeight == 0) {
			mThumbnailHeight = mColorStripHeight + mSectionHeight + 30
					+ mPDFImgHeight + pageNumBackdropHeight;
		}

		// A spread is two thumbnail widths wide, for example 270 px for W 135.
		parent.layout(deltaX, 0 + paddingTopFirstBar,
				(mThumbnailWidth * 2) + deltaX, 0 + paddingTopFirstBar
						+ mThumbnailHeight);

		Integer.parseInt((String) holderLS.pageNumL.getText());

		// Adaptive Color Stuff
		holderLS.leftSectionBackdrop.setBackgroundColor(Color.WHITE);
		// Highlight colours come from the left strip's current background, as in single cells. The
		// cell background ends up white.
		if (shouldHighlight) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int colorPrimary = ((ColorDrawable) holderLS.leftStripColor
						.getBackground()).getColor();
				parent.setBackgroundColor(Color.parseColor("#B1B1B1"));

				// Create a ShapeDrawable with rounded corners
				ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
						new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

				sd.getPaint().setColor(colorPrimary);

				// Set the background of the page number backdrop to the
				// colored, rounded ShapeDrawable
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holderLS.leftPageNumBackdrop
							.setBackgroundDrawable(sd); // deprecated on API
														// 16+
				} else {
					holderLS.leftPageNumBackdrop.setBackground(sd);
				}

			} else {

				// Before API 11 the left strip's drawable is shared directly as the backdrop
				// rather than copied into a rounded shape.
				Drawable d = (Drawable) holderLS.leftStripColor
						.getBackground();

				holderLS.leftPageNumBackdrop
						.setBackgroundDrawable(d);
			}
			parent.setBackgroundColor(Color.WHITE);
		} else {

			// Create a ShapeDrawable with rounded corners
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
					new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

			sd.getPaint().setColor(Color.parseColor("#333333"));

			// Set the background of the page number backdrop to the
			// colored, rounded ShapeDrawable
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holderLS.leftPageNumBackdrop
						.setBackgroundDrawable(sd); // deprecated on API
													// 16+
			} else {
				holderLS.leftPageNumBackdrop.setBackground(sd);
			}

			parent.setBackgroundColor(AgfaPDFActivity.tertiaryColor);
			sd.getPaint().setColor(AgfaPDFActivity.primaryColor);
			AgfaStaticConvenience.setTextViewFont(holderLS.pageNumL);

		}

		// The LEFT PDFIMG stuff
		holderLS.leftPdfImg.setBackgroundColor(Color.WHITE);
		// The negative left padding and matching right padding shift the left image's content
		// toward the spine.
		int padding = 5;
		holderLS.leftPdfImg.setPadding(-padding, 0, padding, 0);

		// Right-aligns the left image within its half so it meets the spine. With W 135 and an
		// image width of 120 it runs from x 15 to 140, 5 px into the right half.
		offsetLR = mThumbnailWidth - mPDFImgWidth;
		holderLS.leftPdfImg.layout(offsetLR, offsetTB + 10,
				mPDFImgWidth + offsetLR + padding, offsetTB + 10
						+ mPDFImgHeight);

		offsetTB += mPDFImgHeight + 20;

		// The pagenum and backdrop for the LEFT SIDE
		holderLS.pageNumL.layout(mThumbnailWidth / 2 - pageNumWidth / 2 + 9,
				offsetTB, mThumbnailWidth + pageNumWidth + 7, offsetTB
						+ pageNumHeight);
		// Backdrop centred 9 px right of the left half's centre, matching the number's 9 px shift.
		holderLS.leftPageNumBackdrop.layout(mThumbnailWidth / 2
				- pageNumBackdropWidth / 2 + 9, offsetTB, mThumbnailWidth / 2
				+ pageNumBackdropWidth / 2 + 9, offsetTB + pageNumBackdropHeight
				- 3);

	}

	/**
	 * Lays out the right page of a spread in the x range from mThumbnailWidth to twice that, using
	 * the same top-to-bottom order as the left half. It does not resize the parent, which the
	 * left-half pass has already placed.
	 */
	void programChildLayoutLandscapeRS(FrameLayout parent,
			AgfaPDFPagePickerAdapterTweaked.ViewHolderLandscape holderLS, boolean shouldHighlight) {

		int offsetTB = 0;
		int paddingTopFirstBar = 0;

		int offsetLR = 0;
		// The same 3 px strip gap, at the spread's right edge, for a right page that ends a
		// section.
		if (holderLS.rightIsEndingSection) {
			offsetLR = -3;
		}

		if (AgfaPDFActivity.isSwissCustomizedColor) {
			holderLS.rightStripColor
					.setBackgroundColor(AgfaPDFActivity.primaryColor);
		}

		// The color top strip
		holderLS.rightStripColor.layout(mThumbnailWidth + 0, paddingTopFirstBar
				+ offsetTB, mThumbnailWidth * 2 + offsetLR, offsetTB
				+ mColorStripHeight);
		offsetTB += mColorStripHeight;

		// Section name backdrop when we have one
		holderLS.rightSectionBackdrop.layout(mThumbnailWidth, 0,
				mThumbnailWidth * 2, offsetTB + mSectionHeight + 5);
		offsetTB += mSectionHeight;

		// The pagenum and backdrop for the RIGHT SIDE
		// Get the height and width of the page number (before it is layed
		// out) so we can program the actual bitmap height
		int pageNumHeight = holderLS.pageNumR.getLineHeight();
		TextPaint pageNumTextPaint = holderLS.pageNumR.getPaint();
		int pageNumWidth = (int) pageNumTextPaint.measureText((String) holderLS.pageNumR.getText());

		// The backdrop size uses literal margins of 10 and 30, the same values as the margin
		// fields.
		int pageNumBackdropHeight = pageNumHeight + 10;
		int pageNumBackdropWidth = pageNumWidth + 30;

		Integer.parseInt((String) holderLS.pageNumR.getText());

		holderLS.rightSectionBackdrop.setBackgroundColor(Color.WHITE);

		// Highlighting re-applies the strip's own colour and gives the right page number backdrop
		// a rounded shape in that colour. The final cell background is white, set after the grey.
		if (shouldHighlight) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int colorPrimary = ((ColorDrawable) holderLS.rightStripColor
						.getBackground()).getColor();
				parent.setBackgroundColor(Color.parseColor("#B1B1B1"));
				holderLS.rightStripColor.setBackgroundColor(colorPrimary);

				// Create a ShapeDrawable with rounded corners
				ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
						new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

				sd.getPaint().setColor(colorPrimary);

				// Set the background of the page number backdrop to the
				// colored, rounded ShapeDrawable
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					holderLS.rightPageNumBackdrop
							.setBackgroundDrawable(sd); // deprecated on API
														// 16+
				} else {
					holderLS.rightPageNumBackdrop.setBackground(sd);
				}

			} else {
				Drawable d = (Drawable) holderLS.rightStripColor
						.getBackground();
				parent.setBackgroundColor(Color.parseColor("#B1B1B1"));
				holderLS.rightStripColor.setBackgroundDrawable(d);
				holderLS.rightPageNumBackdrop
						.setBackgroundDrawable(d);
			}
			parent.setBackgroundColor(Color.WHITE);

		} else {
			// Create a ShapeDrawable with rounded corners
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
					new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

			sd.getPaint().setColor(Color.parseColor("#333333"));

			// Set the background of the page number backdrop to the
			// colored, rounded ShapeDrawable
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holderLS.rightPageNumBackdrop
						.setBackgroundDrawable(sd); // deprecated on API 16+
			} else {
				holderLS.rightPageNumBackdrop.setBackground(sd);
			}

			parent.setBackgroundColor(AgfaPDFActivity.tertiaryColor);
			sd.getPaint().setColor(AgfaPDFActivity.primaryColor);
			AgfaStaticConvenience.setTextViewFont(holderLS.pageNumR);

		}

		// The PDFimg stuff
		holderLS.rightPdfImg.setBackgroundColor(Color.WHITE);
		// With W 135 and an image width of 120, the right image runs from x 140 to 263, starting 5
		// px right of the spine.
		int padding = 5;
		holderLS.rightPdfImg.setPadding(padding, 0, 0, 0);

		// layout the PDFImg height
		holderLS.rightPdfImg.layout(mThumbnailWidth + padding, offsetTB + 10,
				mThumbnailWidth + mPDFImgWidth + 8, offsetTB + 10
						+ mPDFImgHeight);

		offsetTB += mPDFImgHeight + 20;

		// layout the page numbers and backdrops with offsets
		int temp = 2 * mThumbnailWidth;
		// The right page's number is centred at three quarters of the spread width: 270 - 270 / 4
		// = 270 - 67 = 203.
		int mOffSet = temp / 4;
		int mRightPage = temp - mOffSet;
		holderLS.pageNumR.layout(mRightPage - pageNumWidth / 2, offsetTB,
				mRightPage + pageNumWidth, offsetTB + pageNumHeight);
		holderLS.rightPageNumBackdrop.layout(mRightPage - pageNumBackdropWidth
				/ 2, offsetTB, mRightPage + pageNumBackdropWidth / 2, offsetTB
				+ pageNumBackdropHeight - 3);

		// Progress bar stuff
		ImageView pdfImgView = holderLS.rightPdfImg;
		int progressBarSize = pdfImgView.getWidth() / 2;
		// centerX is the right image's left edge, so the bar is centred on the spine between the
		// two pages.
		int centerX = pdfImgView.getLeft();
		int centerY = pdfImgView.getTop() + pdfImgView.getHeight() / 2;

		holderLS.progressBar.layout(centerX - (progressBarSize / 2), centerY
				- (progressBarSize / 2), centerX + progressBarSize / 2, centerY
				+ progressBarSize / 2);

	}

	/**
	 * Check are the total pages less than two
	 */
	public boolean isLessthanTwo() {

		// Returns true for fewer than three adapter items. Dragging, flinging, stopping a fling
		// and the section lookup are all skipped in that case.
		if (mAdapter.getCount() < 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only raises the flag. A running fling stops at its next tick, which then schedules nothing
	 * further.
	 */
	public synchronized void stopFling() {
		stopFling.set(true);
	}

	/**
	 * Every event goes first to the gesture detector, which starts flings and confirms taps, and
	 * every event also triggers a bitmap load check. The switch then handles direct drag scrolling
	 * and edge pulls. The return value is true when the detector consumed the event or a down
	 * event landed on a thumbnail.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumeTouch = mGestureDetector.onTouchEvent(event);

		// initate reloading the bitmaps into the views
		loadImageContentIfNeeded();

		int x;
		int deltaX;

		AgfaPDFActivity pdfActivity = (AgfaPDFActivity) getContext();

		boolean shouldInvalidate_mAgfaEdgeEffectOverlay = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Stop any running fling
			if (!isLessthanTwo()) {
				// Touching the strip halts any running fling, but only when there is enough
				// content to fling.
				stopFling.set(true);
			}

			// Returning true for a down event on a thumbnail keeps the following move and up
			// events coming to this view.
			if (getContainingChildIndex((int) event.getX(),
					(int) event.getY()) != -1) {
				consumeTouch = true;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release is always called, whether fling or not.
			// Clicks are handled in onSingleTapConfirmed
			shouldInvalidate_mAgfaEdgeEffectOverlay = pdfActivity.mAgfaEdgeEffectOverlay
					.onReleasePicker();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isLessthanTwo()) {
				// Moves only scroll while the finger is over a thumbnail. currentX is still
				// updated below, so a move off the cells is not added to the next delta.
				if (getContainingChildIndex((int) event.getX(),
						(int) event.getY()) != -1) {
					x = (int) event.getX();
					// For example a previous x of 300 and a current x of 280 give deltaX 20, which
					// scrolls right by 20 px.
					deltaX = currentX - x;
					// The scroll limit is the right edge of the last thumbnail minus the root
					// width. Section labels are ignored.
					int maxWidthPicker = getChildAt(mAdapter.getCount() - 1)
							.getRight();
					int rootWidth = getRootView().getWidth();
					int maxWidth = maxWidthPicker - rootWidth;

					computeScroll();
					int scrollX = getScrollX();

					pdfActivity.mAgfaEdgeEffectOverlay
							.setThumbnailPickerHeight(getHeight());

					// A drag past the left end becomes a pull on the edge effect and pins the
					// scroll at 0. For example scrollX 5 with deltaX -10 gives -5, so pullPixelsX
					// grows by -10.
					if (deltaX + scrollX < 0) {
						// turn into pull by minusing scrollX
						pullPixelsX += deltaX;
						shouldInvalidate_mAgfaEdgeEffectOverlay = pdfActivity.mAgfaEdgeEffectOverlay
								.onPullPicker(pullPixelsX);

						this.scrollTo(0, 0);
						break;
					}

					// A drag past the right end also becomes a pull. The scroll is pinned at
					// maxWidth only when the pages are wider than the parent, and otherwise stays
					// where it is.
					if (deltaX + scrollX > maxWidth) {
						// turn into pull by minusing scrollX
						pullPixelsX += deltaX;
						shouldInvalidate_mAgfaEdgeEffectOverlay = pdfActivity.mAgfaEdgeEffectOverlay
								.onPullPicker(pullPixelsX);

						// Don't overscroll if got to max even if pulling it
						// later, except if thumbnail total width < parent width
						if (mParentWidth <= mPages
								* mThumbnailWidth) {

							this.scrollTo(maxWidth, 0);
						}

						break;
					} else {
						// if while pulling scroll back to the middle somehow
						pullPixelsX = 0;
					}

					// Inside the range the view scrolls by exactly the finger movement since the
					// previous event.
					this.scrollBy(deltaX, 0);

				}
			}
			break;
		default:
			break;
		}

		// The overlay is redrawn at most once per event, and only when one of its calls reported a
		// change.
		if (shouldInvalidate_mAgfaEdgeEffectOverlay) 
			pdfActivity.mAgfaEdgeEffectOverlay.invalidate();
		

		// Saved for every action, so the down event seeds the delta for the first move.
		currentX = (int) event.getX();
		return consumeTouch;
	}

	/**
	 * Counts in single thumbnail widths, for example scrollX 700 / 135 = 5. In landscape this is
	 * therefore not the index of a spread cell.
	 */
	int getFirstIndex() {
		int firstPageIndex = getScrollX() / mThumbnailWidth;
		return firstPageIndex;
	}

	/**
	 * Invoke frequently. Load the bitmaps for the imageviews when appropriate.
	 */
	void loadImageContentIfNeeded() {
		Log.v(TAG, "loadImageContentIfNeeded thread: " + Thread.currentThread());

		// A new load is requested only when the first visible column has moved more than 3 columns
		// since the last request, which keeps frequent calls from flooding the service. For
		// example, moving from column 0 to column 4 with a parent of 1080 and W 135 requests
		// columns 4 to 4 + 8 + 1 = 13 with a prefetch of 3, in the current fling direction.
		int currentFirstIndex = getFirstIndex();

		// As long as delta index is greater than padding, do it
		int padding = 3;
		int preFetch = 3;

		int boundsDeltaPos = 1;

		int deltaMFirstIndex = Math.abs(mFirstIndex - currentFirstIndex);
		if (deltaMFirstIndex > padding) {

			mFirstIndex = currentFirstIndex;

			int numViewsOnScreen = mParentWidth / mThumbnailWidth;
			int lastViewOnScreen = mFirstIndex + numViewsOnScreen + boundsDeltaPos;

			Log.v(TAG, "bitmaps mFirstIndex: " + mFirstIndex
					+ ", latViewOnScreen: " + lastViewOnScreen);

			mAgfaBitmapService.loadPickerBitmaps(mFirstIndex, lastViewOnScreen,
					preFetch, isLandscape, isReverseFling, AgfaBitmapService.THREAD_TYPE_PRIORITY, false);

		}
	}

	/**
	 * Hit-tests only the thumbnail children, not the section labels, and returns the first whose
	 * hit rect contains the point, or -1. The shared Rect is created lazily and reused.
	 */
	private int getContainingChildIndex(int x, int y) {
		if (mRect == null) {
			mRect = new Rect();
		}
		for (int index = 0; index < mAdapter.getCount(); index++) {
			getChildAt(index).getHitRect(mRect);
			if (mRect.contains(x, y)) {
				return index;
			}
		}
		return -1;
	}

	private Rect mRect;

	/**
	 * A tap clears the page viewer's highlight flag. A tap on a thumbnail then converts the
	 * scrolled x into a column, tells the activity the picker chose that page and, when there is
	 * enough content, records its section. Returns whether a thumbnail was hit.
	 */
	private boolean clickChildAt(int x, int y) {
		boolean clicked = false;

		AgfaPDFActivity agfaPDFPageActivity = (AgfaPDFActivity) getContext();

		if (agfaPDFPageActivity.mAgfaPDFPageViewer.highlight) {
			agfaPDFPageActivity.mAgfaPDFPageViewer.highlight = false;
		}

		if (getContainingChildIndex(x, y) != -1) {
			// Column in single widths, for example (270 + 100) / 135 = 2.
			int actualPosition = (getScrollX() + x) / mThumbnailWidth;

			agfaPDFPageActivity.notifyIndexChanged(actualPosition, AgfaPDFActivity.NOTIFYINDEXCHANGED_PICKER);
			if(!isLessthanTwo()){				
				getSections(actualPosition);
			}
			clicked = true;
		}
		return clicked;
	}

	/********************* SELECT SECTION INDIVIDUALLY ***********************************/

	void getSections(int currentIndex) {
		// The 0-based index becomes a page number in pos, and an even page number is the left page
		// of a spread, for example index 3 gives page 4, on the left. In landscape the cell is
		// found through the landscape mapping. A spread holder supplies its left or right list,
		// and a single-page holder supplies its own list. The selected list is copied so later
		// changes to the holder do not alter sectionPages.
		int landscapeIndex = AgfaStaticConvenience.muPDFIndexToLandscapeViewPosition(currentIndex);

		boolean leftside = false;	
		
		int pos = currentIndex + 1;
		
		if (pos % 2 == 0) {
			leftside = true;
		}
		
		//// IF LANDSCAPE
		if (isLandscape) {
			View view = (View) getChildAt(landscapeIndex);
			Object object = view.getTag();
			
			if (object != null) {

				if (object instanceof ViewHolderLandscape) {
					ViewHolderLandscape holderLS = (ViewHolderLandscape) view.getTag();
					if (leftside) {
						sectionPages = new ArrayList<Integer>(holderLS.pagePosLeft);
					} else {
						sectionPages = new ArrayList<Integer>(holderLS.pagePosRight);
					}
					
					Log.e("PICKER", "\n");
					Log.e("PICKER", "********LANDSCAPE*********");
					Log.e("PICKER", "\n");
					Log.e("PICKER", "Page #: " + pos);
					Log.e("PICKER", "Current page index: " + currentIndex);
					Log.e("PICKER", "Landpage page index " + landscapeIndex);
					Log.e("PICKER", "LEFT sectoin name: " + holderLS.sectionNameLeft + holderLS.pagePosLeft);
					Log.e("PICKER", "RIGHT sectoin name: " + holderLS.sectionNameRight + holderLS.pagePosRight);
					Log.e("PICKER", "Pages in SECLECTED: " + sectionPages);
					Log.e("PICKER", "mPages: " + mPages);
					Log.e("PICKER", "mAdapter.getCount(): " + mAdapter.getCount());
					Log.e("PICKER", "");
					Log.e("PICKER", "*******************");
					Log.e("PICKER", "\n");
					
				} else {// this is portrait in landscape mode
					ViewHolder holder = (ViewHolder) view.getTag();
					sectionPages = new ArrayList<Integer>(holder.pagePos);					

					Log.e("PICKER", "*********PORTRAIT IN LS*********");
					Log.e("PICKER", "\n");
					Log.e("PICKER", "Page #: " + pos);
					Log.e("PICKER", "Current page index: " + currentIndex);
					Log.e("PICKER", "Landpage page index: " + landscapeIndex);
					Log.e("PICKER", "Sectoin name: " + holder.sectionName + sectionPages);
					Log.e("PICKER", "mPages: " + mPages);
					Log.e("PICKER", "mAdapter.getCount(): " + mAdapter.getCount());
					Log.e("PICKER", "\n");
					Log.e("PICKER", "*******************");
					Log.e("PICKER", "\n");
					
				}
			} else {
				// No tag on the view, look at the parent's tag instead
				ViewParent p = view.getParent();
				// When the cell has no tag, the parent's tag is read as a ViewHolderLandscape
				// instead. If that is also missing, only a log line is written.
				if (p == null) {
					Log.d("PICKER", "this.getParent() is null");
				} else {
					if (p instanceof ViewGroup) {
						ViewHolderLandscape holderLS = (ViewHolderLandscape) ((ViewGroup) p).getTag();
						if (holderLS == null) {
							Log.d("PICKER", "((ViewGroup) this.getParent()).getParent() is null");
						} else {
							if (leftside) {
								sectionPages = new ArrayList<Integer>(holderLS.pagePosLeft);
							} else {
								sectionPages = new ArrayList<Integer>(holderLS.pagePosRight);
							}
							
						}
					} else {
						Log.d("PICKER", "this.getParent() is null" + String.valueOf(p.getClass()));
					}
				}
			}	

		} else {
			//// IF PORTRAIT
			View view = (View) getChildAt(currentIndex);
			// In portrait the cell index equals the page index.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {

				sectionPages = new ArrayList<Integer>(holder.pagePos);
			}

			Log.e("PICKER", "\n");
			Log.e("PICKER", "*********PORTRAIT*********");
			Log.e("PICKER", "\n");
			Log.e("PICKER", "Page #: " + pos);
			Log.e("PICKER", "Current page index: " + currentIndex);
			Log.e("PICKER", "Sectoin name: " + holder.sectionName + sectionPages);
			Log.e("PICKER", "mPages: " + mPages);
			Log.e("PICKER", "mAdapter.getCount(): " + mAdapter.getCount());
			Log.e("PICKER", "\n");
			Log.e("PICKER", "*******************");
			Log.e("PICKER", "\n");
		}
	}

	/********************* BITMAP ATTACHING AND REMOVING ***********************************/

	@Override
	public void attachBitmapAtPosition(Bitmap bitmap, int viewPosition) {
		// viewPosition is a child index. A null bitmap for a position different from the last
		// retried one triggers a single retry, and only when that cell's image is still empty. Any
		// other call attaches the bitmap on the UI thread, again only into an empty image, and
		// hides the spinner. Images that already show a bitmap are never replaced here.
		Log.v(TAG, "attachBitmap: " + Runtime.getRuntime().totalMemory());

		if (bitmap == null && lastRetryLoad != viewPosition) {
			// Recording the position before retrying means a second null result for the same
			// position falls through to the attach branch instead of retrying in a loop.
			lastRetryLoad = viewPosition;

			// Double check an actual view is in this position before
			// asynchronously retrying the load
			View view = (View) getChildAt(viewPosition);
			if (view != null) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview);
				if (imageView.getDrawable() == null) {
					mAgfaBitmapService.retryThumbnailLoad(viewPosition, isLandscape);
				}
			}

		} else {
			// Double check an actual view is in this position before
			// asynchronously attaching the Bitmap
			View view = (View) getChildAt(viewPosition);
			if (view != null) {
				final ViewHolder vh = (ViewHolder) view.getTag();
				if (vh != null) {
					final ImageView imageView = vh.pdfImg;

					if (imageView != null) {
						if (imageView.getDrawable() == null) {
							// Set the imageView asynchronously on the UI
							// thread of activity

							Activity activity = (Activity) getContext();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
									vh.progressBar.setVisibility(View.INVISIBLE);
								}
							});
						}
					}
				}
			}
		}
	}

	public void setPageIndex(int pageIndex) {
		// Page changes from outside default to the background thread priority for their bitmap
		// loads.
		setPageIndex(pageIndex, AgfaBitmapService.THREAD_TYPE_BG);
	}
	
	/**
	 * Sets the page index, scrolls the picker to it and loads the bitmaps
	 * around it
	 */
	public void setPageIndex(int pageIndex, int picker_priority) {

		// In landscape the page index is mapped to the spread cell that contains it, so mPageIndex
		// is always a child index.
		if (isLandscape) {
			mPageIndex = AgfaStaticConvenience.muPDFIndexToLandscapeViewPosition(pageIndex);
		} else {
			mPageIndex = pageIndex;
		}

		View view = (View) getChildAt(mPageIndex);
		if (view != null) {
			int scrollTo;

			if (isLandscape) {
				// Centres the chosen cell in the parent: W for a spread's midpoint, W / 2 for a
				// single cell. In portrait, a cell at 675 with a parent of 1080 and W 135 gives
				// 675 - 540 + 67 = 202.
				scrollTo = view.getLeft() - mParentWidth / 2 + mThumbnailWidth;
			} else {
				// Portrait
				//Aligns on the center of the chosen thumbnail.
				scrollTo = view.getLeft() - mParentWidth / 2 + mThumbnailWidth / 2;
			}

			// Clamped to the range from 0 to the right edge of the last thumbnail minus the parent
			// width, so the strip never shows empty space at either end.
			if (scrollTo < 0) {
				scrollTo = 0;
			} else {
				int rightBoundary = getChildAt(mAdapter.getCount() - 1)
						.getRight() - mParentWidth;
				if (scrollTo > rightBoundary) {
					scrollTo = rightBoundary;
				}
			}
			
			// Only scroll thumbnails if they are more than the available parent width
			if(mParentWidth <= mPages * mThumbnailWidth){
				this.scrollTo(scrollTo, 0);
			}
			// after the scroll: the thumbnails on screen now
			mFirstIndex = getFirstIndex();

			// Loads the visible columns plus a prefetch of 3 in the forward direction, at the
			// caller's priority.
			mAgfaBitmapService.loadPickerBitmaps(mFirstIndex, mFirstIndex + mParentWidth	/ mThumbnailWidth, 3, 
					isLandscape, false, picker_priority, false);
		}

	}

	/**
	 * index is a page index, mapped to a cell in landscape. In a spread, an odd page number (index
	 * + 1) is the right image and an even one the left, for example index 2 is page 3, on the
	 * right. Bitmaps are released on the UI thread and the spinner is shown again, but only when
	 * the image currently has a drawable. A missing cell only logs.
	 */
	@Override
	public void removeBitmapAtPosition(int index, final Bitmap bitmapBeingRemoved) {
		Log.v(TAG, "removeBitmapAtPosition: " + index);
		final AgfaPDFActivity activity = (AgfaPDFActivity) getContext();
		final int viewPosition;
		if (isLandscape) {
			Log.v(TAG, "isLandscape ? YES");
			viewPosition = AgfaStaticConvenience
					.muPDFIndexToLandscapeViewPosition(index);
		} else {
			Log.v(TAG, "isLandscape ? NO");
			viewPosition = index;
		}

		View view = (View) getChildAt(viewPosition);

		if (view == null) {
			Log.v(TAG, "isLandscape: " + isLandscape);
			Log.v(TAG, "position: " + viewPosition);

		} else {
			if (isLandscape) {
				Object object = view.getTag();
				if (object != null) {

					if (object instanceof ViewHolderLandscape) {
						final ViewHolderLandscape vh = (ViewHolderLandscape) object;

						final ImageView imageView;

						int landscapePDFPagePageNumIndex = index + 1;
						if (landscapePDFPagePageNumIndex % 2 == 1) // on right side
						{
							imageView = vh.rightPdfImg;
						} else {
							imageView = vh.leftPdfImg;
						}

						if (imageView != null) {
							Drawable drawable = imageView.getDrawable();
							if (drawable != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AgfaStaticConvenience.releaseBitmapOnImageView(imageView);
										vh.progressBar.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					} else if (object instanceof ViewHolder) {
						final ViewHolder vh = (ViewHolder) object;

						if (vh != null) {
							final ImageView imageView = vh.pdfImg;

							if (imageView != null) {
								Drawable drawable = imageView.getDrawable();
								if (drawable != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AgfaStaticConvenience.releaseBitmapOnImageView(imageView);
											vh.progressBar.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}

					}
				}
			} else {
				final ViewHolder vh = (ViewHolder) view.getTag();

				if (vh != null) {
					final ImageView imageView = vh.pdfImg;

					if (imageView != null) {
						Drawable drawable = imageView.getDrawable();
						if (drawable != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only the portrait path checks that the image is showing the
									// bitmap the service believes it is removing.
									AgfaStaticConvenience.debugLogIfBitmapBeingRemovedIsCorrectOne(
											bitmapBeingRemoved, imageView);
									AgfaStaticConvenience.releaseBitmapOnImageView(imageView);
									vh.progressBar.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Like other attachBitmap methods, check to make sure the viewPosition
	 * actually currently corresponds to an actual child view
	 * 
	 * @param bitmapLeft
	 * @param bitmapRight
	 * @param viewPosition
	 */
	@Override
	public void attachBitmapInLandscape(Bitmap bitmapLeft, Bitmap bitmapRight,
			int viewPosition) {
		Log.v(TAG, "attachBitmap: " + Runtime.getRuntime().totalMemory());

		// The retry window covers the columns visible since the last load request, counted in
		// single widths. Missing bitmaps outside it are not retried.
		int firstIndex = mFirstIndex;
		int lastIndex = mFirstIndex + mParentWidth / mThumbnailWidth;

		Activity activity = (Activity) getContext();

		View frameLayout = (View) getChildAt(viewPosition);
		if (frameLayout != null) {
			if (frameLayout instanceof FrameLayout) {
				int numViews = mAdapter.getCount();

				// Same single-page test as positionItemsLandscape. A single cell uses only
				// bitmapLeft.
				if ((viewPosition == 0)
						|| (viewPosition == numViews - 1 && mPages % 2 == 0)) {

					final ViewHolder vh = (ViewHolder) frameLayout.getTag();
					if (vh != null) {

						if (bitmapLeft != null) {
							final ImageView pdfImg = vh.pdfImg;
							if (pdfImg != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pdfImg.setImageBitmap(bitmapLeft);
										vh.progressBar.setVisibility(View.INVISIBLE);
									}
								});
							}
						} else 
							// Retry the load of the missing single page thumbnail
							if (vh.pdfImg != null
								&& lastRetryLoad != viewPosition
								&& viewPosition >= firstIndex
								&& viewPosition <= lastIndex) {
								

							lastRetryLoad = viewPosition;
							mAgfaBitmapService.retryThumbnailLoad(viewPosition, isLandscape);
						}
						
					}

				} else {

					// Guard against a child whose tag is not a
					// ViewHolderLandscape, to prevent a ClassCastException
					if(!(frameLayout.getTag() instanceof ViewHolderLandscape)) {
						
						Log.e(TAG, "prevent classcastexception crash");
						
						Log.e(TAG, "object: " + String.valueOf(frameLayout.getTag().getClass()));
						Log.e(TAG, "viewPosition: " + viewPosition);
						Log.e(TAG, "mPages: " + mPages);
						Log.e(TAG, "numViews: " + numViews);
						Log.e(TAG, "mAdapter.getCount(): " + mAdapter.getCount());
						
						return;
					}

					final ViewHolderLandscape vh = (ViewHolderLandscape) frameLayout
							.getTag();

					if (vh != null) {

						// A spread is filled only when both bitmaps arrived. Otherwise it is
						// retried once per position while inside the window.
						if (bitmapLeft != null && bitmapRight != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// The image matrix is set up only while the view is not yet in
									// MATRIX scale mode, so it is built once per image view and
									// reused for later bitmaps. The boolean marks the right-hand
									// page.
									if (vh.leftPdfImg.getScaleType() != ScaleType.MATRIX) {
										AgfaStaticConvenience.addImageMatrixTransformToImageView(vh.leftPdfImg, bitmapLeft, false);
									}
									vh.leftPdfImg.setImageBitmap(bitmapLeft);

									if (vh.rightPdfImg.getScaleType() != ScaleType.MATRIX) {
										AgfaStaticConvenience.addImageMatrixTransformToImageView(vh.rightPdfImg, bitmapRight, true);
									}
									vh.rightPdfImg.setImageBitmap(bitmapRight);

									vh.progressBar.setVisibility(View.INVISIBLE);
								}
							});
							
						} else if (lastRetryLoad != viewPosition && viewPosition >= firstIndex
								&& viewPosition <= lastIndex) {
							lastRetryLoad = viewPosition;
							mAgfaBitmapService.retryThumbnailLoad(viewPosition, isLandscape);
						}
					}

				}
			}

		}
	}

	/**
	 * Releases the bitmaps on all the thumbnail image views (left and right
	 * ones in landscape)
	 */
	public void onDestroyRemoveAllBitmapsOnUI() {
		// Walks the same single and spread layout rule as positionItemsLandscape, finding the
		// image views by id. The thumbnail children must already exist, so this should only run
		// after the first layout.
		if (mAdapter != null) {
			if (isLandscape) {
				int mAdapterCount = mAdapter.getCount();
				for (int index = 0; index < mAdapterCount; index++) {

					FrameLayout child = (FrameLayout) getChildAt(index);

					if ((index == 0)
							|| (index == mAdapterCount - 1 && mPages % 2 == 0)) {
						// Single page image so just left align is on left side
						ImageView imageView = (ImageView) child
								.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview);
						AgfaStaticConvenience.releaseBitmapOnImageView(imageView);
					} else {
						ImageView imageViewL = (ImageView) child
								.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_left);
						ImageView imageViewR = (ImageView) child
								.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_right);
						AgfaStaticConvenience.releaseBitmapOnImageView(imageViewL);
						AgfaStaticConvenience.releaseBitmapOnImageView(imageViewR);
					}

				}
			} else {
				int mAdapterCount = mAdapter.getCount();
				for (int index = 0; index < mAdapterCount; index++) {

					FrameLayout child = (FrameLayout) getChildAt(index);

					ImageView imageView = (ImageView) child
							.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview);
					AgfaStaticConvenience.releaseBitmapOnImageView(imageView);

				}
			}
		}
	}

	/*********************** FLING BEHAVIOUR*****************************/
	boolean isReverseFling;

	/**
	 * One fling step, run on the timer thread. Each tick decays the velocity and converts it into
	 * a pixel step for one delay. If the new position stays strictly inside the strip and the step
	 * is larger than 1 px, it posts the scroll to the UI thread, which then schedules the next
	 * tick. Otherwise it hits the edge, absorbs the remaining speed into the edge effect and ends.
	 * For example 2000 px/s decays to 1980, which moves (int)(1980 * 15 / 1000) = 29 px in
	 * portrait.
	 */
	class OnFlingTask extends TimerTask {

		@Override
		public void run() {
			flingVelocityX *= inertia_coefficient;
			
			int update_delay_ms;
	
			if (isLandscape) {
				update_delay_ms = update_delay_ms_landscape;
			} else {
				update_delay_ms = update_delay_ms_portrait;
			}

			// flingVelocityX has units of pixels/second
			int valueMoved = (int) (flingVelocityX * update_delay_ms / 1000.0f);

			computeScroll();
			int scrollX = getScrollX();
			int newScrollX = scrollX + valueMoved;

			
			// The upper limit is the total width of mPages thumbnails minus the parent width.
			if (newScrollX > 0
					&& newScrollX < mThumbnailWidth * mPages - mParentWidth) {

				// The chain stops once the step is 1 px or less, or when stopFling is set. In
				// portrait that is below about 133 px/s, where 133 * 15 / 1000 rounds down to 1.
				if (Math.abs(valueMoved) > 1 && !stopFling.get()) {
					final int newScrollXFinal = newScrollX;
					// The direction is recorded so that loadImageContentIfNeeded prefetches ahead
					// of the motion.
					if (newScrollXFinal > scrollX) {
						isReverseFling = false;
					} else {
						isReverseFling = true;
					}
					final int i = update_delay_ms; 

					post(new Runnable() {
						@Override
						public void run() {
							scrollTo(newScrollXFinal, 0);
							// on the UI thread, which also scrolls and sets mFirstIndex
							loadImageContentIfNeeded();
							// Scheduling the next tick from inside the posted runnable keeps a
							// single chain going, with each step applied before the next is
							// computed.
							onFlingTimer.schedule(new OnFlingTask(), i);
						}
					});
				}
			} else {
				// Hits end of screen, invoke the Android edge effect (overscroll)
				float seconds;
				
				// Tick length in seconds, used to turn the last step back into a velocity, for
				// example -29 px / 0.015 s ≈ -1933 px/s.
				if(isLandscape){
					// 25 milliseconds
					seconds = update_delay_ms_landscape / 1000.0f;
				}else{
					// 15 milliseconds
					seconds = 0.015000001f;
				}
				
				final float absorbVelocity = (float) (newScrollX - scrollX)/ (seconds);

				AgfaPDFActivity agfaPDFActivity = (AgfaPDFActivity) getContext();
				final boolean shouldInvalidate_mAgfaEdgeEffectOverlay = agfaPDFActivity.mAgfaEdgeEffectOverlay
						.onAbsorbPicker(absorbVelocity);

				// Snaps to whichever end was crossed. No further tick is scheduled, so the fling
				// ends here.
				if (newScrollX <= 0) {
					newScrollX = 0;
				} else {
					newScrollX = mThumbnailWidth * mPages - mParentWidth;
				}

				final int newScrollXFinal = newScrollX;
				if (newScrollXFinal > scrollX) {
					isReverseFling = false;
				} else {
					isReverseFling = true;
				}
				
				post(new Runnable() {
					@Override
					public void run() {
						if (shouldInvalidate_mAgfaEdgeEffectOverlay) {
							 agfaPDFActivity.mAgfaEdgeEffectOverlay.invalidate();
						}

						scrollTo(newScrollXFinal, 0);

					}
				});
			}
		}

	}
	

	/**
	 * Starts the fling animation and handles taps on the thumbnails
	 */
	class MyGestureListener extends SimpleOnGestureListener {

		/**
		 * The gesture velocity is negated, so a leftward finger fling (negative velocityX)
		 * increases scrollX. The stop flag is cleared and the first tick is scheduled one delay
		 * later when there is enough content. Returns true to consume the fling.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			flingVelocityX = -velocityX;
			stopFling.set(false);
			
			int update_delay_ms;
			if (isLandscape) {
				update_delay_ms = update_delay_ms_landscape;
			} else {
				update_delay_ms = update_delay_ms_portrait;
			}

			if (!isLessthanTwo()) {
				onFlingTimer.schedule(new OnFlingTask(), update_delay_ms);
			}
			return true;
		}

		/**
		 * Runs only once the detector has ruled out a double tap, then delegates hit-testing and
		 * page selection to clickChildAt.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			clickChildAt((int) e.getX(), (int) e.getY());
			
			return true;
		}

	}

}
