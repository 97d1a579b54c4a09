/*
 * Holds one entry as five string fields with plain accessors and no checks.
 */
package com.torlatro.entity;

/**
 * A partner mall of the union.
 */
public class LianmengEntity {
	private String id;
	private String title;
	private String yiqifaurl;
	/**
	 * sort is a string, so ordering entries by it compares text: "10" sorts before "9" unless the
	 * caller parses it first.
	 */
	private String sort;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYiqifaurl() {
		return yiqifaurl;
	}

	public void setYiqifaurl(String yiqifaurl) {
		this.yiqifaurl = yiqifaurl;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
