/*
 * Supplies the page views for a list or pager showing a PDF. getCount always reports three items,
 * and getView builds a view only when no recycled one is passed in. In portrait it inflates one
 * gray image view; in landscape it inflates a left and a right gray image view. The orientation is
 * fixed per adapter by the constructor flag.
 */
package com.renvorio.mupdf.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdfdemo.R;

public class AgfaPDFPageViewerAdapterTweaked extends ArrayAdapter<Object> {

	static final String TAG = "AgfaPDFPageViewerAdapterTweaked";

	int mLength;
	int mLengthLandscape;
	LayoutInflater inflater;
	int pageWidth;
	int pageHeight;
	boolean isLandscape;

	public AgfaPDFPageViewerAdapterTweaked(final Context ctx, int pdfLength, int width, int height, boolean shouldLandscape) {
		// Resource id 0 is passed because getView is overridden and inflates its own layouts.
		super(ctx, 0);
		this.inflater = LayoutInflater.from(ctx);
		mLength = pdfLength;
		// Integer division with the first page counted alone, e.g. pdfLength 5 gives 5/2+1 = 3 and
		// pdfLength 4 gives 4/2+1 = 3.
		mLengthLandscape = ((pdfLength/2) + 1);
		pageWidth = width;
		pageHeight = height;
		isLandscape = shouldLandscape;
	}

	public int getCount() { 
		//always three views, independent of mLength or mLengthLandscape
		return 3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A non-null convertView is returned as is, on the rule that this adapter only ever
		// recycles views it built for the same fixed orientation.
		if (convertView == null) {
			
			//portrait
			if (!isLandscape) {
			
				// With a null parent the inflater drops the layout_* attributes of the layout's
				// root.
				FrameLayout v = (FrameLayout)inflater.inflate(R.layout.agfapdf_view, null);
				
				ImageView imageView = (ImageView)v.findViewById(R.id.agfapdf_view_imageview);
				imageView.setBackgroundColor(Color.GRAY);
				
				convertView = v;
				
			}
			//landscape
			else {
				
				FrameLayout fl = (FrameLayout)inflater.inflate(R.layout.agfapdf_view_landscape, null);
				
				ImageView ivLeft = (ImageView)fl.findViewById(R.id.agfapdf_view_landscape_imageview_left);
				ivLeft.setBackgroundColor(Color.GRAY);

				ImageView ivRight = (ImageView)fl.findViewById(R.id.agfapdf_view_landscape_imageview_right);
				ivRight.setBackgroundColor(Color.GRAY);
				
				convertView = fl;
				
			}
			
		} 
		
		return convertView;
		
	}


}
