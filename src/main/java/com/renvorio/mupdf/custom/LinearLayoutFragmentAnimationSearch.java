/*
 * Keeps a LinearLayout at a fixed vertical position of 75 pixels, reapplied each time its size
 * changes, and exposes a float yFraction property through a getter and setter.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class LinearLayoutFragmentAnimationSearch extends LinearLayout {

	static final String TAG = "LinearLayoutFragmentAnimation";

	/**
	 * Set only in onSizeChanged, so it stays 0 until the first layout pass reports a size.
	 */
	private int mTopOffset;
	private float mYFraction;

	public LinearLayoutFragmentAnimationSearch(Context context) {
		super(context);
	}

	public LinearLayoutFragmentAnimationSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutFragmentAnimationSearch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTopOffset = 75;
		setY(mTopOffset);
	}

	public float getYFraction() {
		Log.v(TAG, "getYFraction: " + mYFraction);
		return this.mYFraction;
	}

	/**
	 * Records the fraction for getYFraction but places the view at mTopOffset, not at a position
	 * worked out from the fraction.
	 */
	public void setYFraction(float yFraction) {
		this.mYFraction = yFraction;
		setY(mTopOffset);
	}
}
