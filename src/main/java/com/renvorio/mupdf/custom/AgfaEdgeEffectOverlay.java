/*
 * A transparent View that draws Android overscroll glows on three edges: a vertical effect at the
 * top or bottom, a horizontal effect on the left or right, and one for a thumbnail picker strip of
 * configurable height. Callers pass pull distances or fling velocities in pixels to the onPull and
 * onAbsorb methods, which pick the side from the sign and scale the value by 250. They call the
 * onRelease methods when the gesture ends. onDraw then renders each unfinished effect by rotating
 * and translating the canvas, and keeps invalidating while any effect still animates. On API 14
 * and up the platform EdgeEffect is used, below it the support EdgeEffectCompat.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EdgeEffect;

@TargetApi(14)
@SuppressLint({ "NewApi", "DrawAllocation" })
public class AgfaEdgeEffectOverlay extends View {

	static final String TAG = "AgfaEdgeEffectOverlay";

	// Every pull and fling input is divided by this, so a 125 px pull becomes onPull(0.5). The
	// value also sets the picker glow depth of 250 px in the draw methods.
	static final float PULL_PIXELS_DIVISOR = 250.f;

	// Each effect is paired with a side flag that is overwritten from the sign of its most recent
	// input.
	EdgeEffect mEdgeEffectPicker;
	boolean mEdgeEffectPickerIsLeft;

	EdgeEffect mEdgeEffectX;
	boolean mEdgeEffectXIsLeft;

	EdgeEffect mEdgeEffectY;
	boolean mEdgeEffectYIsBottom;
	
	
	// Created only below API 14; the platform EdgeEffect fields above are created only at 14 and
	// up, so the set that is not in use stays null.
	android.support.v4.widget.EdgeEffectCompat  mEdgeEffectCompatPicker;
	android.support.v4.widget.EdgeEffectCompat  mEdgeEffectCompatX;
	android.support.v4.widget.EdgeEffectCompat  mEdgeEffectCompatY;
	
	
	
	// Used as the picker glow's length and to position the right-side glow; it stays 0 until the
	// setter is called.
	int thumbnailPickerHeight;

	public AgfaEdgeEffectOverlay(Context context) {
		super(context);
		init(context);
	}

	public AgfaEdgeEffectOverlay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AgfaEdgeEffectOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// Only one set of effects is created, so every other method must branch on the same version
	// test or it would reach a null field.
	void init(Context context) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			mEdgeEffectPicker = new EdgeEffect(context);
			mEdgeEffectX = new EdgeEffect(context);
			mEdgeEffectY = new EdgeEffect(context);
			
		} else {
			
			mEdgeEffectCompatPicker= new android.support.v4.widget.EdgeEffectCompat(context);
			mEdgeEffectCompatX= new android.support.v4.widget.EdgeEffectCompat(context);
			mEdgeEffectCompatY= new android.support.v4.widget.EdgeEffectCompat(context);
			
		}

	}

	public void setThumbnailPickerHeight(int inPixels) {

		thumbnailPickerHeight = inPixels;
	}

	public boolean onPullPicker(float pixels) {
		if (pixels < 0)
			mEdgeEffectPickerIsLeft = true;
		else
			mEdgeEffectPickerIsLeft = false;
		
		
		// For example, a -50 px pull sets the left flag and pulls by -0.2.
		float pullDistance = pixels / PULL_PIXELS_DIVISOR;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectPicker.onPull(pullDistance);
		} else {
			// Below API 14 the compat result is returned; from 14 on the method always returns
			// true.
			return mEdgeEffectCompatPicker.onPull(pullDistance);
		}
		
        return true;
	}

	public boolean onAbsorbPicker(float pixelsPerSecond) {

		if (pixelsPerSecond < 0)
			mEdgeEffectPickerIsLeft = true;
		else
			mEdgeEffectPickerIsLeft = false;

		// The velocity is scaled like a distance and passed to onPull, so -1000 px/s becomes a
		// pull of -4 on the left side.
		float pullDistance = pixelsPerSecond / PULL_PIXELS_DIVISOR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectPicker.onPull(pullDistance);
		} else {
			return mEdgeEffectCompatPicker.onPull(pullDistance);
		}
		
		return true;
	}

	public boolean onReleasePicker() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectPicker.onRelease();
			return true;
		} else {
			return mEdgeEffectCompatPicker.onRelease();
		}
			
	}

	public boolean onAbsorbX(float pixelsPerSecond) {
		if (pixelsPerSecond < 0)
			mEdgeEffectXIsLeft = true;
		else
			mEdgeEffectXIsLeft = false;

		float pullDistance = pixelsPerSecond / PULL_PIXELS_DIVISOR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectX.onPull(pullDistance);
		} else {
			return mEdgeEffectCompatX.onPull(pullDistance);
		}
		
		return true;
	}

	public boolean onAbsorbY(float pixelsPerSecond) {
		// The sign mapping here is the reverse of onPullY: a negative velocity selects the top,
		// while in onPullY a negative distance selects the bottom.
		if (pixelsPerSecond < 0)
			mEdgeEffectYIsBottom = false;
		else
			mEdgeEffectYIsBottom = true;

		float pullDistance = pixelsPerSecond / PULL_PIXELS_DIVISOR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectY.onPull(pullDistance);
		} else {
			return mEdgeEffectCompatY.onPull(pullDistance);
		}
		return true;
	}

	public boolean onPullX(float pixels) {
		if (pixels < 0)
			mEdgeEffectXIsLeft = true;
		else
			mEdgeEffectXIsLeft = false;

		float pullDistance = pixels / PULL_PIXELS_DIVISOR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectX.onPull(pullDistance);
		
		} else {
			return mEdgeEffectCompatX.onPull(pullDistance);	
		}
		
		return true;
	}

	public boolean onReleaseX() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectX.onRelease();
			return true;
		} else {
			return mEdgeEffectCompatX.onRelease();	
		}
	}

	public boolean onPullY(float pixels) {

		Log.v(TAG, "onPullTop, pixels: " + pixels);

		if (pixels < 0)
			mEdgeEffectYIsBottom = true;
		else
			mEdgeEffectYIsBottom = false;

		float pullDistance = pixels / PULL_PIXELS_DIVISOR;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectY.onPull(pullDistance);
		} else {
			return mEdgeEffectCompatY.onPull(pullDistance);
		}
		
		return true;
	}

	public boolean onReleaseY() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mEdgeEffectY.onRelease();
			return true;
		} else {
			return mEdgeEffectCompatY.onRelease();
		}
		
	}

	// The Y effect draws at the top edge, or rotated by 180 degrees for the bottom;
	// the X and picker effects are rotated by 90 degrees onto the left or right edge.
	void onDrawReg(Canvas canvas) {
		boolean invalidate = false;
		int canvasSave = -1;

		// The vertical glow spans the full canvas width.
		if (!mEdgeEffectY.isFinished()) {
			mEdgeEffectY.setSize(canvas.getWidth(), canvas.getHeight());
			if (mEdgeEffectYIsBottom) {
				canvasSave = canvas.save();
				// Rotating 180 degrees about the origin and then translating by minus the width
				// and height maps a point (x, y) to (w - x, h - y). The glow drawn at the top edge
				// therefore lands on the bottom; on an 800x1200 canvas, y = 0 ends up at y = 1200.
				canvas.rotate(-180.f, 0, 0);
				canvas.translate(-canvas.getWidth(), -canvas.getHeight());
			}
			if (mEdgeEffectY.draw(canvas))
				invalidate = true;
		}

		if (!mEdgeEffectX.isFinished()) {

			// If Y saved and rotated the canvas, restoring undoes that. The canvas is saved again
			// here so later restores have a point to return to.
			if (canvasSave != -1)
				canvas.restoreToCount(canvasSave);
			canvasSave = canvas.save();

			// Width and height are swapped because after the quarter turn the glow runs along the
			// canvas height.
			mEdgeEffectX.setSize(canvas.getHeight(), canvas.getWidth());
			if (mEdgeEffectXIsLeft) {
				canvas.rotate(-90.0f, 0.0f, 0.0f);
				// The shift is taken along the rotated axes; on an 800x1200 canvas the left case
				// moves by -1200 and the right case by -800.
				canvas.translate(-canvas.getHeight(), 0.0f);
			} else {
				canvas.rotate(90.0f, 0.0f, 0.0f);
				canvas.translate(0.0f, -canvas.getWidth());
			}
			if (mEdgeEffectX.draw(canvas))
				invalidate = true;
		}

		if (!mEdgeEffectPicker.isFinished()) {

			if (canvasSave != -1)
				canvas.restoreToCount(canvasSave);

			// The picker glow is only as long as the picker strip and a fixed 250 px deep.
			mEdgeEffectPicker.setSize(thumbnailPickerHeight,
					(int) PULL_PIXELS_DIVISOR);

			if (mEdgeEffectPickerIsLeft) {
				canvas.rotate(-90.0f, 0.0f, 0.0f);
				canvas.translate(-canvas.getHeight(), 0.0f);
			} else {
				canvas.rotate(90.0f, 0.0f, 0.0f);
				logRect(canvas);
				// On the right, the glow is moved along the rotated axis by the canvas height
				// minus the strip height: with a 1200 px canvas and a 150 px picker it starts at
				// 1050.
				canvas.translate(canvas.getHeight() - thumbnailPickerHeight,
						-canvas.getWidth());
			}

			if (mEdgeEffectPicker.draw(canvas))
				invalidate = true;
		}

		// A draw call returns true while its animation is still running, so another frame is
		// requested until every drawn effect settles.
		if (invalidate)

			invalidate();
	}
	
	// Uses the same geometry as onDrawReg but on the compat objects; a change to the placement
	// must be made in both methods.
	void onDrawSupport(Canvas canvas) {
		boolean invalidate = false;
		int canvasSave = -1;

		if (!mEdgeEffectCompatY.isFinished()) {
			mEdgeEffectCompatY.setSize(canvas.getWidth(), canvas.getHeight());
			if (mEdgeEffectYIsBottom) {
				canvasSave = canvas.save();
				canvas.rotate(-180.f, 0, 0);
				canvas.translate(-canvas.getWidth(), -canvas.getHeight());
			}
			if (mEdgeEffectCompatY.draw(canvas))
				invalidate = true;
		}

		if (!mEdgeEffectCompatX.isFinished()) {

			if (canvasSave != -1)
				canvas.restoreToCount(canvasSave);
			canvasSave = canvas.save();

			mEdgeEffectCompatX.setSize(canvas.getHeight(), canvas.getWidth());
			if (mEdgeEffectXIsLeft) {
				canvas.rotate(-90.0f, 0.0f, 0.0f);
				canvas.translate(-canvas.getHeight(), 0.0f);
			} else {
				canvas.rotate(90.0f, 0.0f, 0.0f);
				canvas.translate(0.0f, -canvas.getWidth());
			}
			if (mEdgeEffectCompatX.draw(canvas))
				invalidate = true;
		}

		if (!mEdgeEffectCompatPicker.isFinished()) {

			if (canvasSave != -1)
				canvas.restoreToCount(canvasSave);

			mEdgeEffectCompatPicker.setSize(thumbnailPickerHeight,
					(int) PULL_PIXELS_DIVISOR);

			if (mEdgeEffectPickerIsLeft) {
				canvas.rotate(-90.0f, 0.0f, 0.0f);
				canvas.translate(-canvas.getHeight(), 0.0f);
			} else {
				canvas.rotate(90.0f, 0.0f, 0.0f);
				logRect(canvas);
				canvas.translate(canvas.getHeight() - thumbnailPickerHeight,
						-canvas.getWidth());
			}

			if (mEdgeEffectCompatPicker.draw(canvas))
				invalidate = true;
		}

		if (invalidate)

			invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// The same version test as in init picks the drawing path that matches the effect objects
		// that exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			onDrawReg(canvas);
		} else {
			onDrawSupport(canvas);
		}
		
		
	}

	// Logs the clip bounds after the right-side picker rotation, so the placement of the rotated
	// glow can be checked.
	void logRect(Canvas canvas) {

		Rect rect = canvas.getClipBounds();
		Log.v(TAG, "rect left: " + rect.left + ", top: " + rect.top
				+ ", right: " + rect.right + ", bottom: " + rect.bottom);
	}
}
