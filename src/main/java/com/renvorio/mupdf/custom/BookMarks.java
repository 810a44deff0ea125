/*
 * Gson model of the bookmark file: a list of Edition entries, each holding its pages. The list
 * starts empty rather than null, and withEditions stores the caller's list itself.
 */
package com.renvorio.mupdf.custom;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * - The contents of bookmarks.json: every edition with bookmarked pages
 */
public class BookMarks {
	@Expose
	private List<Edition> editions = new ArrayList<Edition>();

	public List<Edition> getEditions() {
		return editions;
	}

	/**
	 * Changes this object and returns it for chaining.
	 */
	public BookMarks withEditions(List<Edition> editions) {
		this.editions = editions;
		return this;
	}
}
