/*
 * Caches bitmaps by integer position under string keys, holding each through a SoftReference so
 * the garbage collector may clear it under memory pressure. putBitmap trims the map by removing
 * entries whose position lies furthest from the one being added, and get returns null for missing
 * or cleared entries. The unsynchronized helpers are only called from the synchronized methods.
 */
package com.renvorio.mupdf.custom;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class SoftBitmapCache {
	HashMap<String, SoftReference<Bitmap>> mReusableBitmaps;
	static String TAG = "SoftBitmapCache";
	/**
	 * Compared with totalSize; a value of 0 turns off trimming.
	 */
	private final int maxSize;

	public SoftBitmapCache(int size) {
		mReusableBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		this.maxSize = size;
	}

	/**
	 * The count is checked before the insert, so with maxSize 3 and three entries nothing is
	 * evicted and the map grows to four; putting an existing position replaces its entry.
	 */
	public synchronized boolean putBitmap(int position, Bitmap bitmap) {
		if (maxSize != 0) {
			while (totalSize() > maxSize) {
				this.removeFurthestBitmap(position);
			}
		}

		SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(bitmap);
		String posKeyStr = String.valueOf(position);
		mReusableBitmaps.put(posKeyStr, bitmapReference);

		return true;
	}

	int totalSize() {
		Bitmap tempBitmap;
		int size = 0;

		Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.values().iterator();
		while (iterator.hasNext()) {
			SoftReference<Bitmap> reference = iterator.next();
			tempBitmap = reference.get();
			size += sizeOf(tempBitmap);
		}
		return size;
	}

	/**
	 * Each entry counts as 1, so totalSize is the entry count; the argument is null when the
	 * reference has been cleared.
	 */
	protected int sizeOf(Bitmap bitmap) {
		return 1;
	}

	public synchronized SoftReference<Bitmap> removeBitmap(int position) {
		String posKeyStr = String.valueOf(position);
		return mReusableBitmaps.remove(posKeyStr);

	}

	/**
	 * Called only from removeFurthestBitmap, not from removeBitmap or removeAllBitmapsInCache.
	 */
	protected synchronized void entryRemoved(int position, SoftReference<Bitmap> sfBitmap) {
		Log.v(TAG, "entryRemoved called");
	}

	/**
	 * Returns false only when the map is empty; among equally distant keys, the one HashMap
	 * iteration reaches first is removed.
	 */
	public synchronized boolean removeFurthestBitmap(int position) {
		int furthestPosition;
		boolean removed = false;
		String previousPositionString;
		String positionString;
		SoftReference<Bitmap> sfBitmap;

		Iterator<String> iterator = mReusableBitmaps.keySet().iterator();

		if (iterator.hasNext()) {

			previousPositionString = iterator.next();
			furthestPosition = Integer.valueOf(previousPositionString);

			while (iterator.hasNext()) {
				previousPositionString = iterator.next();
				positionString = previousPositionString;
				int positionKey = Integer.valueOf(positionString);
				furthestPosition = this.furthestFromPosition(position, positionKey, furthestPosition);
			}
			previousPositionString = String.valueOf(furthestPosition);
			sfBitmap = mReusableBitmaps.remove(previousPositionString);
			removed = true;

			entryRemoved(furthestPosition, sfBitmap);
		}
		return removed;
	}

	public synchronized Bitmap get(int position) {
		Bitmap bmp = null;

		String positionKeyStr = String.valueOf(position);
		SoftReference<Bitmap> bitmapReference = mReusableBitmaps.get(positionKeyStr);

		if (bitmapReference != null) {
			bmp = bitmapReference.get();
		}
		return bmp;
	}

	/**
	 * Returns whichever key lies further from reference, keeping key2 on a tie; for example
	 * reference 10, key1 4 and key2 13 give distances 6 and 3, so 4 is returned.
	 */
	int furthestFromPosition(int reference, int key1, int key2) {

		int deltaPosition1 = Math.abs(reference - key1);
		int deltaPosition2 = Math.abs(reference - key2);

		return (deltaPosition1 <= deltaPosition2 ? key2 : key1);
	}

	public synchronized void removeAllBitmapsInCache() {
		mReusableBitmaps.clear();
	}
}
