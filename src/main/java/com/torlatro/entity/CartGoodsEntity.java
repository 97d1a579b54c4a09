/*
 * Holds one goods line of the cart, with plain getters and setters: ids, name, type, category id,
 * image address, count, unit price, freight, line total and whether it is checked. CartAdapter
 * reads and changes the count, total and check state in place, so screens that hold the same
 * objects see the new values.
 */
package com.torlatro.entity;

import java.io.Serializable;

/**
 * One goods line of the shopping cart.
 */
public class CartGoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cart_id;
	private String goods_id;
	/**
	 * CartAdapter's -/+ buttons keep this at 1 or more.
	 */
	private int goods_num;
	private String goods_name;
	private String goods_type;
	private String goods_gc_id;
	private String goods_image;
	/**
	 * Unit price; CartAdapter shows it to two decimals.
	 */
	private double goods_price;
	private double goods_freight;
	/**
	 * Kept by CartAdapter as goods_price times goods_num, rounded to cents: a price of 12.5 with a
	 * count of 3 gives 37.5.
	 */
	private double total_price;
	/**
	 * This line's own check box state, which CartAdapter reads when it works out the store's check
	 * box.
	 */
	private boolean isCheck;

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getGoods_gc_id() {
		return goods_gc_id;
	}

	public void setGoods_gc_id(String goods_gc_id) {
		this.goods_gc_id = goods_gc_id;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public double getGoods_freight() {
		return goods_freight;
	}

	public void setGoods_freight(double goods_freight) {
		this.goods_freight = goods_freight;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
