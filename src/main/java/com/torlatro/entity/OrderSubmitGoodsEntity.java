/*
 * Holds one goods line of an order being built as seven mutable fields with plain accessors, and
 * OrderSubmitEntity keeps a list of these lines.
 */
package com.torlatro.entity;

/**
 * A goods of an order being submitted.
 */
public class OrderSubmitGoodsEntity {
	private int goodsID;
	/**
	 * goodsCount is not checked, so zero or negative counts are kept as given, and a line total
	 * such as 3 × 19.90 = 59.70 has to be computed by the caller.
	 */
	private int goodsCount;
	private String goodsName;
	private String goodsImages;
	private double goodsPrice;
	private int goodsClass;
	private int goodsType;

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImages() {
		return goodsImages;
	}

	public void setGoodsImages(String goodsImages) {
		this.goodsImages = goodsImages;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsClass() {
		return goodsClass;
	}

	public void setGoodsClass(int goodsClass) {
		this.goodsClass = goodsClass;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}
}
