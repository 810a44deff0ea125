package com.renvorio.mupdf.custom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class AgfaStaticConvenience{

	static final String TAG = "AgfaStaticConvenience";

	public static String edcPlusPlusURL = "edcPlusPlusURL";

	/**
	 * removes other references to the current bitmap on the 
	 * imageview thereby ensuring that its bitmap will 
	 * never be accidentally reused
	 */
	public static void releaseBitmapOnImageView(ImageView iv){
		iv.setImageBitmap(null);
		// Clears both the bitmap and the drawable references, so the view holds nothing that could
		// be drawn after the bitmap is recycled elsewhere.
		iv.setImageDrawable(null);
	};

	/**
	 * ensures that an already freed bitmap will never be accidentally 
	 * reused
	 */
	public static void recycleBitmapOnImageView(ImageView iv){
		Drawable drawable = iv.getDrawable();
		if(null != drawable){
			// Assumes the drawable is a BitmapDrawable. The debug check below tests this with
			// instanceof, but this method does not.
			BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
			Bitmap bmp = bmpDrawable.getBitmap();
			if(null != bmp){
				bmp.recycle();
			}
		}
	}
	
	/**
	 * checks if [bitmapBeingRemoved] is the same object as the one
	 * drawn on [iv]
	 */
	public static boolean debugLogIfBitmapBeingRemovedIsCorrectOne(Bitmap bitmapBeingRemoved, ImageView iv){
		boolean retVal = false;
		final String fnTAG = "debugLogIfBitmapBeingRemovedIsCorrectOne ";

		Drawable drawable = iv.getDrawable();
		// Compares object identity (==), not pixel content.
		if(null != drawable && drawable instanceof BitmapDrawable){
			BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
			Bitmap ivBmp = bmpDrawable.getBitmap();
			if(null != ivBmp && null != bitmapBeingRemoved){
				if(bitmapBeingRemoved == ivBmp){
					Log.v(TAG, fnTAG + "success");
					retVal = true;
				}
				else{
					Log.v(TAG, fnTAG + "fail");	
				}
				
			}
			else{
				Log.v(TAG, fnTAG + "bitmap null");
			}
		}
		else{
			Log.v(TAG, fnTAG + "imageview no bitmap");
		}
		return retVal;
		
	}

	/**
	 * transforms an imageview's bitmap so that it fits into the imageview,
	 * aligned to the left or right and centered vertically
	 */
	public static void addImageMatrixTransformToImageView(ImageView iv, Bitmap bm, boolean onLeft){
		if(null != iv && null != bm){
			
			
			float mShownWidth;		//area of imageview that bitmap occupies
			float mShownHeight;		//area of imageview that bitmap occupies
			float tmpWidth = iv.getWidth();
			float tmpHeight = iv.getHeight();
			float tmpBmWidth = bm.getWidth();
			float tmpBmHeight = bm.getHeight();
			float mMatrixScale;
			//if the "size ratio" of the bitmap along the width axis is bigger than the "size ratio" of the bitmap along the height axis
			//scale the bitmap to fill the whole width of the imageview
			if(tmpBmWidth/tmpWidth > tmpBmHeight/tmpHeight){
				mShownWidth = tmpWidth;
				mShownHeight = (tmpWidth * tmpBmHeight)/tmpBmWidth;
				mMatrixScale = tmpWidth/tmpBmWidth;
			}
			else{
				//scale the bitmap to fill the whole height of the imageview
				mShownWidth = (tmpHeight * tmpBmWidth)/tmpBmHeight;
				mShownHeight = tmpHeight;
				mMatrixScale = tmpHeight/tmpBmHeight;
			}
			// setImageMatrix has no visible effect unless the scale type is MATRIX.
			if (iv.getScaleType() != ImageView.ScaleType.MATRIX) {
				iv.setScaleType(ImageView.ScaleType.MATRIX);
			}
			
			float mTransX = 0;
			float mTransY = 0;
			mTransY = (tmpHeight - mShownHeight)/2;
			if(onLeft){
				mTransX = 0;
			}
			else{
				// Right alignment example: a 300x600 bitmap in a 400x300 view is scaled 0.5 to
				// 150x300, so transX = 400-150 = 250.
				mTransX = tmpWidth - mShownWidth;
			}

			Matrix m = new Matrix();
			// Scale first, then translate, so the offsets stay in view pixels. The reverse order
			// would scale the offsets too.
			m.postScale(mMatrixScale, mMatrixScale);
			m.postTranslate(mTransX, mTransY);
			iv.setImageMatrix(m);
			
					
		}
	}

	/**
	 * Same fit as addImageMatrixTransformToImageView. It also returns the applied matrix, or null
	 * when iv or bm is null.
	 */
	public static Matrix addAndGetImageMatrixTransformToImageView(ImageView iv, Bitmap bm, boolean onLeft){
		Matrix retVal = null;
		if(null != iv && null != bm){
			
			
			float mShownWidth;		//area of imageview that bitmap occupies
			float mShownHeight;		//area of imageview that bitmap occupies
			float tmpWidth = iv.getWidth();
			float tmpHeight = iv.getHeight();
			float tmpBmWidth = bm.getWidth();
			float tmpBmHeight = bm.getHeight();
			float mMatrixScale;
			//if the "size ratio" of the bitmap along the width axis is bigger than the "size ratio" of the bitmap along the height axis
			//scale the bitmap to fill the whole width of the imageview
			if(tmpBmWidth/tmpWidth > tmpBmHeight/tmpHeight){
				mShownWidth = tmpWidth;
				mShownHeight = (tmpWidth * tmpBmHeight)/tmpBmWidth;
				mMatrixScale = tmpWidth/tmpBmWidth;
			}
			else{
				//scale the bitmap to fill the whole height of the imageview
				mShownWidth = (tmpHeight * tmpBmWidth)/tmpBmHeight;
				mShownHeight = tmpHeight;
				mMatrixScale = tmpHeight/tmpBmHeight;
			}
			if (iv.getScaleType() != ImageView.ScaleType.MATRIX) {
				iv.setScaleType(ImageView.ScaleType.MATRIX);
			}
			
			float mTransX = 0;
			float mTransY = 0;
			mTransY = (tmpHeight - mShownHeight)/2;
			if(onLeft){
				mTransX = 0;
			}
			else{
				mTransX = tmpWidth - mShownWidth;
			}

			Matrix m = new Matrix();
			m.postScale(mMatrixScale, mMatrixScale);
			m.postTranslate(mTransX, mTransY);
			iv.setImageMatrix(m);
			retVal = m;
					
		}
		return retVal;

	}

	public static float getMaxZoom(boolean shouldLandscape){
		// This starting value is always overwritten by one of the branches below.
		float retVal = 2;
		
		if(shouldLandscape){
			if(AgfaPDFActivity.isZoomCustomized){
				retVal = AgfaPDFActivity.maxLandscapeZoom;
			}
			else{
				retVal = AgfaPDFPageViewerTweaked.MAX_SCALE_DEFAULT;
			}
		}
		else{
			if(AgfaPDFActivity.isZoomCustomized){
				retVal = AgfaPDFActivity.maxPortraitZoom;
			}
			else{
				retVal = AgfaPDFPageViewerTweaked.MAX_SCALE_DEFAULT;
			}
		}
		return retVal;
	}

	/**
	 * maps a mupdf page index to a landscape view position; the first page
	 * has a view of its own, every following view holds two pages
	 * 
	 * mupdf pages are in a range of %0..%pdfLength-1
	 */
	public static int muPDFIndexToLandscapeViewPosition(int pageIndex){
		int retVal = 0;
		if(0 == pageIndex){
			retVal = 0;
		}
		else{
			// Example: page 0 maps to view 0, pages 1 and 2 map to view 1, and pages 3 and 4 map
			// to view 2.
			retVal = (pageIndex+1)/2;			
		}
		return retVal;
	}

	/**
	 * reverse of muPDFIndexToLandscapeViewPosition
	 */
	public static int landscapeViewPositionToMuPDFIndex(int viewPosition){
		int retVal = 0;
		if(0 == viewPosition){
			retVal = 0;
		}
		else{
			// Returns the left page of a pair. For example, view 1 maps to page 1 and view 2 maps
			// to page 3.
			retVal = viewPosition*2-1;			
		}
		return retVal;
	}

	/**
	 * converts a touch "device" coordinate to an image view coordinate and checks
	 * whether it lies inside the image view, which must show a drawable
	 */
	public static boolean shouldCheckForLinkTouchOnImageView(PointF touchPointOnScreen, ImageView iv) {

		boolean retVal = false;

		int[] xy = new int[2];
		// Window coordinates, so touchPointOnScreen must be relative to the same window for the
		// subtraction to give a view-local point.
		iv.getLocationInWindow(xy);
		float ivTouchPointX = touchPointOnScreen.x - xy[0];
		float ivTouchPointY = touchPointOnScreen.y - xy[1];

		if(null != iv && null != iv.getDrawable()){

			float tmpWidth = iv.getWidth();
			float tmpHeight = iv.getHeight();

			//if x or y of image view coord is negative or above the width or height of the image 
			//view it follows that the touch point is not on the image
			if(ivTouchPointX > 0 
					&& ivTouchPointX < tmpWidth 
					&& ivTouchPointY > 0 
					&& ivTouchPointY < tmpHeight){
				retVal = true;
			}
		}
		else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * converts a touch coordinate into an absolute pdf page coordinate
	 * 
	 * note: converted touch coordinates outside of the range of the imageview will cause problems, 
	 * although it is ok if they are outside the bounds of the mupdf displayed page
	 */
	public static PointF mapDevicePointOntoPageSize(PointF touchPointDevice, ImageView iv, PointF pdfSize) {

		int[] xy = new int[2];
		iv.getLocationInWindow(xy);
		float ivTouchPointX = touchPointDevice.x - xy[0];
		float ivTouchPointY = touchPointDevice.y - xy[1];

		//find visible width and height of displayed bitmap
		float mShownWidth;		//area of imageview that bitmap occupies
		float mShownHeight;		//area of imageview that bitmap occupies
		float tmpWidth = iv.getWidth();
		float tmpHeight = iv.getHeight();
		// Requires a drawable on iv. Its intrinsic size stands in for the bitmap size.
		float bmWidth = iv.getDrawable().getIntrinsicWidth();
		float bmHeight = iv.getDrawable().getIntrinsicHeight();
		//if the "size ratio" of the bitmap along the width axis is bigger than the "size ratio" of the bitmap along the height axis
		//scale the bitmap to fill the whole width of the imageview
		if(bmWidth/tmpWidth > bmHeight/tmpHeight){
			mShownWidth = tmpWidth;
			mShownHeight = tmpWidth * (bmHeight/bmWidth);
		}
		else{
			//scale the bitmap to fill the whole height of the imageview
			mShownWidth = tmpHeight * (bmWidth/bmHeight);
			mShownHeight = tmpHeight;
		}

		Matrix invertedMatrix = new Matrix();
		Matrix mMatrix = iv.getImageMatrix();
		// The inverse of the image matrix maps a view point back to bitmap pixels. The postScale
		// below then converts that to shown-image units.
		mMatrix.invert(invertedMatrix);
		float[] tmpPoint = new float[]{ivTouchPointX, ivTouchPointY};
		//scale from bitmap coordinates to shown image coordinates
		float bmToShownScale = mShownWidth / bmWidth;
		invertedMatrix.postScale(bmToShownScale, bmToShownScale);
		invertedMatrix.mapPoints(tmpPoint);

		float transX = tmpPoint[0];
		float transY = tmpPoint[1];

		PointF tmpPdfCoord = new PointF();
		// Linear rescale from the shown size to the pdf size. For example, if pdfSize is 600x800
		// and the shown size is 300x400, the point (150,200) maps to (300,400).
		tmpPdfCoord.x = (float)pdfSize.x/mShownWidth*transX;
		tmpPdfCoord.y = (float)pdfSize.y/mShownHeight*transY;


		return tmpPdfCoord;
	}

	public static void setTextViewFont(TextView tv){
		// A null TextView is ignored.
		if(null != tv)
			tv.setTypeface(Settings.getPlainTypeface());
	}
	public static void setTextViewFontBold(TextView tv){
		if(null != tv)
			tv.setTypeface(Settings.getPlainTypefaceBold());
	}
}
