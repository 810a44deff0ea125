/*
 * Gson model holding one exposed list of Bookmark objects. It starts empty, so a fresh object
 * serializes to an empty array, and withBookmarks keeps the caller's list itself, not a copy.
 */
package com.renvorio.mupdf.custom;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * - What the bookmark confirmation page is given: the shown page, or both pages of a spread
 */
public class BookMarksConfirmation {
	@Expose
	private List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	/**
	 * Changes this object and returns it for chaining.
	 */
	public BookMarksConfirmation withBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
		return this;
	}
}
