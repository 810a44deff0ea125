/*
 * Plain data record for a page: kiosk title, edition name, page number and thumbnail string. Every
 * field carries Gson's @Expose, so a Gson instance built to include only exposed fields reads and
 * writes all four. The with methods set a field and return this same instance, so calls can be
 * chained.
 */
package com.renvorio.mupdf.custom;

import com.google.gson.annotations.Expose;

public class Page {
	@Expose
	private String kioskTitle;
	@Expose
	private String editionName;
	@Expose
	private int page;

	@Expose
	private String thumbnail;
	
	/**
	 * 
	 * @return
	 *     The page
	 */
	public int getPage() {
		return page;
	}
	
	/**
	 * 
	 * @param page
	 *     The page
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
	public Page withPage(int page) {
		this.page = page;
		return this;
	}
	
	/**
	 * 
	 * @return
	 *     The thumbnail
	 */
	public String getThumbnail() {
		return thumbnail;
	}
	
	/**
	 * 
	 * @param thumbnail
	 *     The thumbnail
	 */
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
		
	public Page withThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}

	public String getEditionName() {
		return editionName;
	}

	public String getKioskTitle() {
		return kioskTitle;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public void setKioskTitle(String kioskTitle) {
		this.kioskTitle = kioskTitle;
	}

	public Page withEditionName(String editionName) {
		this.editionName = editionName;
		return this;
	}
	
}
