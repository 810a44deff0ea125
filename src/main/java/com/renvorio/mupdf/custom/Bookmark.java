package com.renvorio.mupdf.custom;

import com.google.gson.annotations.Expose;

/**
 * - Represents one bookmarked page of an edition
 */
public class Bookmark {

	@Expose
	private Integer page;
	
	@Expose
	private Integer isBookmarked;
	
	//holds the name of the edition the bookmark belongs to
	@Expose
	private String editionName;
	
	//holds the image to be shown as a thumbnail for the bookmark
	@Expose
	private String thumbnail;
	
	//holds the kiosk title of the edition this bookmark belongs to
	@Expose
	private String kioskTitle;
	
	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	/**
	 * The with* methods mutate this object and return it for chaining. They do not create a copy.
	 */
	public Bookmark withPage(Integer page) {
		this.page = page;
		return this;
	}

	public Integer getIsBookmarked() {
		return isBookmarked;
	}

	public void setIsBookmarked(Integer isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public Bookmark withIsBookmarked(Integer isBookmarked) {
		this.isBookmarked = isBookmarked;
		return this;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public Bookmark withEditionName(String editionName) {
		this.editionName = editionName;
		return this;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Bookmark withThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}

	public String getKioskTitle() {
		return kioskTitle;
	}

	public void setKioskTitle(String kioskTitle) {
		this.kioskTitle = kioskTitle;
	}

	public Bookmark withKioskTitle(String kioskTitle) {
		this.kioskTitle = kioskTitle;
		return this;
	}

}
