/*
 * Plain Gson model pairing an id with its Page list. The list starts empty, so a new Edition never
 * returns null pages, but setPages may store null or the caller's own list.
 */
package com.renvorio.mupdf.custom;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * - The bookmarked pages of one edition, keyed by the edition's PDF path below "editions"
 */
public class Edition {
	@Expose
	private String id;
	@Expose
	private List<Page> pages = new ArrayList<Page>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}
}
