/*
 * Groups a goods' text, freight, store and pictures with a list of its GoodsCommon variants, all
 * set and read through plain accessors with no checks.
 */
package com.torlatro.entity;

import java.util.List;

/**
 * The detail of a goods with its pictures and variants.
 */
public class GoodsDtailEntity {
	private String goods_body;
	private double goods_freight;
	private int gc_id;
	private int goods_type;
	private int store_id;
	private String store_name;
	private String goods_image;
	private String spec_name;
	/**
	 * setImages stores the caller's array itself and getImages hands that same array back, so a
	 * change made through either side shows up in this object.
	 */
	private String[] images;
	/**
	 * The accessors for these two fields are named getsColor, setsColor, getsSize and setsSize,
	 * keeping the lowercase s of the field names.
	 */
	private String sColor;
	private String sSize;
	/**
	 * The list is stored by reference and stays null until it is set, so a caller must check for
	 * null before looping over it.
	 */
	private List<GoodsCommon> goodsitems;

	public String getGoods_body() {
		return goods_body;
	}

	public void setGoods_body(String goods_body) {
		this.goods_body = goods_body;
	}

	public double getGoods_freight() {
		return goods_freight;
	}

	public void setGoods_freight(double goods_freight) {
		this.goods_freight = goods_freight;
	}

	public int getGc_id() {
		return gc_id;
	}

	public void setGc_id(int gc_id) {
		this.gc_id = gc_id;
	}

	public int getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(int goods_type) {
		this.goods_type = goods_type;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getSpec_name() {
		return spec_name;
	}

	public void setSpec_name(String spec_name) {
		this.spec_name = spec_name;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getsColor() {
		return sColor;
	}

	public void setsColor(String sColor) {
		this.sColor = sColor;
	}

	public String getsSize() {
		return sSize;
	}

	public void setsSize(String sSize) {
		this.sSize = sSize;
	}

	public List<GoodsCommon> getGoodsitems() {
		return goodsitems;
	}

	public void setGoodsitems(List<GoodsCommon> goodsitems) {
		this.goodsitems = goodsitems;
	}
}
