/*
 * Holds one banner picture as ten mutable fields with plain accessors. The id and category values
 * are ints, and the path, texts and times are strings.
 */
package com.torlatro.entity;

/**
 * A banner picture.
 */
public class PicEntity {
	private int ID;
	private String imgPath;
	/**
	 * The field is spelled categoey and its accessors follow it as getCategoey and setCategoey, so
	 * renaming one without the others breaks callers.
	 */
	private int categoey;
	private int commonCategoryValue;
	private String title;
	private String description;
	/**
	 * Times are plain strings with no format parsed, so deciding whether a picture falls in its
	 * time window needs the caller to parse them.
	 */
	private String beginTime;
	private String endTime;
	private String createTime;
	private String showDirection;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getCategoey() {
		return categoey;
	}

	public void setCategoey(int categoey) {
		this.categoey = categoey;
	}

	public int getCommonCategoryValue() {
		return commonCategoryValue;
	}

	public void setCommonCategoryValue(int commonCategoryValue) {
		this.commonCategoryValue = commonCategoryValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getShowDirection() {
		return showDirection;
	}

	public void setShowDirection(String showDirection) {
		this.showDirection = showDirection;
	}
}
