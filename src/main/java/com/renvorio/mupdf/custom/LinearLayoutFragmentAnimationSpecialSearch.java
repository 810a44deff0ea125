/*
 * Keeps a LinearLayout at a fixed vertical position of 55 pixels, reapplied each time its size
 * changes, and offers a float yFraction property through a getter and setter that only store and
 * return the value.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class LinearLayoutFragmentAnimationSpecialSearch extends LinearLayout {

	static final String TAG = "LinearLayoutFragmentAnimation";

	/**
	 * Assigned only in onSizeChanged, so it stays 0 until the first size change is reported.
	 */
	private int mTopOffset;
	private float mYFraction;

	public LinearLayoutFragmentAnimationSpecialSearch(Context context) {
		super(context);
	}

	public LinearLayoutFragmentAnimationSpecialSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutFragmentAnimationSpecialSearch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTopOffset = 55;
		setY(mTopOffset);
	}

	public float getYFraction() {
		Log.v(TAG, "getYFraction: " + mYFraction);
		return this.mYFraction;
	}

	/**
	 * The fraction is stored, but the view is moved to mTopOffset no matter what value is passed.
	 */
	public void setYFraction(float yFraction) {
		this.mYFraction = yFraction;
		setY(mTopOffset);
	}
}
