/*
 * Draws translucent rectangles over a page image to mark search hits and links. Rectangles arrive
 * in page coordinates with the page size and an optional matrix. onDraw scales each rectangle to
 * the drawable's bounds, then maps it through that matrix, or through the image matrix when there
 * is none. Link marks fade in over 300 ms on a CountDownTimer and stay for 30 s. A java.util.Timer
 * then posts a 300 ms fade-out back to the view's thread, which ends the effect. The two paints'
 * alpha is the state that the timers and onDraw share, and each alpha change is followed by
 * invalidate.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.artifex.mupdfdemo.LinkInfo;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DrawAllocation")
public class AgfaPDFImageViewHighlights extends ImageView {
	
	Paint highlightColor = new Paint();
	Paint highlightColorLink;
	/**
	 * Peak alpha of the link paint, out of 255; the fade-in ramps up to it and the fade-out ramps
	 * down from it.
	 */
	int maxAlpha = 90;
	boolean effectOn = false;
	boolean shouldHighlight = false;
	boolean turnoffHighlight = false;
	static final String TAG = "PDFImageViewHighlights";
	AgfaPDFActivity agfaPDFActivity;
	
	
	
	public AgfaPDFImageViewHighlights(Context context) {
		super(context);
		init(context);
	}

	public AgfaPDFImageViewHighlights(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AgfaPDFImageViewHighlights(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	RectF[] searchInfoArr = null;
	LinkInfo[] linkInfoArr = null;
	PointF pageSize = null;
	/**
	 * Matrix from drawable space to view space; null makes onDraw fall back to getImageMatrix at
	 * draw time.
	 */
	Matrix matrixSpec = null;
	public void startEffect(RectF[] searchInfoArr, PointF pageSize, boolean shouldHighlight) {
		// Clearing a matrix left by an earlier call makes onDraw follow the image's current
		// matrix.
		matrixSpec = null;
		effectOn = true;
		this.shouldHighlight = shouldHighlight;
		this.searchInfoArr = searchInfoArr;
		this.pageSize = pageSize;
		// Alpha 0 keeps search hits invisible unless shouldHighlight is true, because only
		// onDraw's highlight branch gives this paint a visible color.
		highlightColor.setAlpha(0);
	}
	
	public void startEffect(RectF[] searchInfoArr, PointF pageSize, Matrix matrix, boolean shouldHighlight) {
		
		effectOn = true;
		this.searchInfoArr = searchInfoArr;
		this.shouldHighlight = shouldHighlight;
		this.pageSize = pageSize;
		highlightColor.setAlpha(0);
		this.matrixSpec = matrix;
	}
	
	public void startLinkEffect(LinkInfo[] linkInfoArr, PointF pageSize) {
		matrixSpec = null;
		effectOn = true;
		this.linkInfoArr = linkInfoArr;
		this.pageSize = pageSize;
		highlightColorLink.setAlpha(0);
		
		long startAnimationDuration = 300;
		// Fade the link highlight in
		new CountDownTimer(startAnimationDuration, 1) {
			
				@Override
				public void onTick(long millisUntilFinished) {
					long timePassed = startAnimationDuration - millisUntilFinished;
					// Linear ramp: with 150 ms left of 300, timePassed is 150 and alpha is 90 *
					// 150 / 300 = 45. Multiplying before dividing keeps the long arithmetic from
					// truncating to 0.
					long currentAlpha = maxAlpha * timePassed / startAnimationDuration;
					highlightColorLink.setAlpha((int)currentAlpha);
					invalidate();
					
				}
				
				@Override
				public void onFinish() {
					highlightColorLink.setAlpha(maxAlpha);
					invalidate();
					// Once the highlight is fully visible it stays 30000 ms, then fades out over
					// the same 300 ms used to fade in.
					showHighlight(1, startAnimationDuration, 30000);
				}
			}
			.start();
		
	}
	
	
	/**
	 * Same fade as the three-argument form, but onDraw uses the given matrix instead of the image
	 * matrix.
	 */
	public void startLinkEffect(LinkInfo[] linkInfoArr, PointF pageSize, Matrix matrix) {
		
		effectOn = true;
		this.linkInfoArr = linkInfoArr;
		this.pageSize = pageSize;
		highlightColorLink.setAlpha(0);
		this.matrixSpec = matrix;
		
		long startAnimationDuration = 300;
		// Fade the link highlight in
		new CountDownTimer(startAnimationDuration, 1) {
			
				@Override
				public void onTick(long millisUntilFinished) {
					long timePassed = startAnimationDuration - millisUntilFinished;
					long currentAlpha = maxAlpha * timePassed / startAnimationDuration;
					highlightColorLink.setAlpha((int)currentAlpha);
					invalidate();
					
				}
				
				@Override
				public void onFinish() {
					highlightColorLink.setAlpha(maxAlpha);
					invalidate();
					showHighlight(1, startAnimationDuration, 30000);
				}
			}
			.start();
		
	}
	

	
	// The fade-out timer of the latest highlight; a newer highlight cancels it
	Timer highlightTimer;

	/**
	 * stayHighlight is the delay before fading. A background Timer waits it out and then posts
	 * showFadeOut to the view's thread, because CountDownTimer and invalidate need that thread.
	 */
	void showHighlight(final long fadeInterval, final long fadeInAndOutTime, long stayHighlight) {
			
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					// one task a timer: its thread ends here
					timer.cancel();
					
					AgfaPDFImageViewHighlights.this.post(new Runnable() {
						
						
						
						@Override
						public void run() {
							showFadeOut(fadeInterval, fadeInAndOutTime);
						}
					});
				}
			};
			// Cancelling the previous timer stops an older highlight from fading out one that
			// started later.
			if (highlightTimer != null) {
				highlightTimer.cancel();
			}
			highlightTimer = timer;
			timer.schedule(timerTask, stayHighlight);
		}
	
	void showFadeOut(long fadeInterval, final long fadeInAndOutTime) {
		
		new CountDownTimer(fadeInAndOutTime, fadeInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				long timePassed = fadeInAndOutTime - millisUntilFinished;
				// Mirror of the fade-in: with 150 ms left of 300, alpha is 90 - 45 = 45, and it
				// reaches 0 at the end.
				long currentAlpha = (maxAlpha - (maxAlpha * timePassed / fadeInAndOutTime)); // fade out
				
				highlightColorLink.setAlpha((int)currentAlpha);
				invalidate();
			}
			@Override
			public void onFinish() {
				// With effectOn false, onDraw draws neither links nor search hits until a start
				// method runs again.
				effectOn = false;
				highlightColorLink.setAlpha(0);
				invalidate();
			}
		}
		.start();
		
	}
	
	void init(Context context) {
		highlightColorLink = new Paint();
		
		// The context must be an AgfaPDFActivity or this cast throws ClassCastException; the link
		// color is read from it.
		agfaPDFActivity = (AgfaPDFActivity) context;
		highlightColorLink.setColor(agfaPDFActivity.highlightColor);
		// setColor also replaces the alpha with the color's own, so the alpha is set after it.
		highlightColorLink.setAlpha(maxAlpha);
	}

	
	int count = 0;
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(effectOn) {
			
			float muPDFWidth = pageSize.x;
			float muPDFHeight = pageSize.y;
			
			Matrix matrix;
			if(matrixSpec == null) {
				matrix = this.getImageMatrix();
			}
			else matrix = matrixSpec;
			Drawable d = this.getDrawable();
		
			// A view without a drawable has no bounds to scale against, so no search rectangles
			// are drawn.
			if(searchInfoArr != null && d != null)
			for(RectF searchInfo: searchInfoArr) { 
				
				// count only numbers these log lines and grows with every rectangle drawn.
				Log.e(TAG, "SearchInfo traverse: " + searchInfo+(count++));
				RectF drawingRect = getDrawingRectFromSearchInfo(searchInfo, d, muPDFWidth, muPDFHeight);
				RectF newDrawingRect = new RectF();
				
				
				// mapRect turns drawable coordinates into view coordinates, applying the image's
				// scale and translation.
				matrix.mapRect(newDrawingRect, drawingRect);
				
				if(shouldHighlight) {
					highlightColor.setColor(Color.YELLOW);
					highlightColor.setAlpha(110);
					highlightColor.setStyle(Paint.Style.FILL_AND_STROKE);
				}
				
				canvas.drawRect(newDrawingRect, highlightColor);
			}
			
			if(linkInfoArr != null && d != null)
				for(LinkInfo linkInfo: linkInfoArr) { 
					
					Log.v(TAG, "linkInfo traverse: " + linkInfo.rect);
					RectF drawingRect = getDrawingRectFromLinkInfo(linkInfo, d, muPDFWidth, muPDFHeight);
					RectF newDrawingRect = new RectF();
					
					
					matrix.mapRect(newDrawingRect, drawingRect);
					
					canvas.drawRect(newDrawingRect, highlightColorLink);
				}
			
		}
		
	}
	
	
	// Scales a rectangle from PDF page coordinates to the drawable's bounds
	RectF getDrawingRectFromSearchInfo(RectF searchInfo, Drawable d, float muPDFWidth, float muPDFHeight) {
		RectF drawingRect = new RectF();
		int drawableW = d.getBounds().width();
		int drawableH = d.getBounds().height();
		// Example: page width 600, bounds width 1200, left 100 gives 100 * 1200 / 600 = 200. Each
		// axis is scaled separately, so bounds with a different aspect ratio stretch the
		// rectangle.
		drawingRect.left = ( searchInfo.left * drawableW ) / muPDFWidth;
		drawingRect.right = (searchInfo.right * drawableW) / muPDFWidth;
		drawingRect.top = (searchInfo.top * drawableH) / muPDFHeight;
		drawingRect.bottom = (searchInfo.bottom * drawableH) / muPDFHeight;
		
		
		
		
		return drawingRect;
	}
	
	// Scales a link rectangle from PDF page coordinates to the drawable's bounds
	RectF getDrawingRectFromLinkInfo(LinkInfo linkInfo, Drawable d, float muPDFWidth, float muPDFHeight) {
		RectF drawingRect = new RectF();
		int drawableW = d.getBounds().width();
		int drawableH = d.getBounds().height();
		// Same per-axis scaling as getDrawingRectFromSearchInfo, applied to the link's rect.
		drawingRect.left = ( linkInfo.rect.left * drawableW ) / muPDFWidth;
		drawingRect.right = (linkInfo.rect.right * drawableW) / muPDFWidth;
		drawingRect.top = (linkInfo.rect.top * drawableH) / muPDFHeight;
		drawingRect.bottom = (linkInfo.rect.bottom * drawableH) / muPDFHeight;
		
		
		
		
		return drawingRect;
	}
	
	
}
