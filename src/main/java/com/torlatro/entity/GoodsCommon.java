/*
 * Holds one variant of a goods as plain mutable fields with getters and setters, with no check on
 * any value.
 */
package com.torlatro.entity;

/**
 * One variant (colour and size) of a goods.
 */
public class GoodsCommon {
	private String size;
	private String color;
	/**
	 * A primitive id, so a variant whose id was never set reads 0.
	 */
	private int goods_id;
	private String goods_name;
	/**
	 * Prices are doubles, so sums of them can carry binary rounding error, and an unset price
	 * reads 0.0 rather than null.
	 */
	private double goods_marketprice;
	private double goods_price;
	private double oldAgePensionfrom;
	/**
	 * The stock count is an int with no range check, and an unset count reads 0, the same value as
	 * an empty stock.
	 */
	private int goods_storage;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public double getGoods_marketprice() {
		return goods_marketprice;
	}

	public void setGoods_marketprice(double goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public double getOldAgePensionfrom() {
		return oldAgePensionfrom;
	}

	public void setOldAgePensionfrom(double oldAgePensionfrom) {
		this.oldAgePensionfrom = oldAgePensionfrom;
	}

	public int getGoods_storage() {
		return goods_storage;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}
}
