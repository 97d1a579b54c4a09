/*
 * Holds one order as mutable fields with plain accessors, and every field is text except status.
 */
package com.torlatro.entity;

/**
 * A union order placed in a partner mall.
 */
public class LianmengShopEntity {
	private String order_time;
	private String mall_name;
	private String uid;
	/**
	 * Counts and amounts here are strings, so summing them needs the caller to parse them, and
	 * that parse fails on null or non-numeric text.
	 */
	private String item_count;
	private String fxje;
	private String order_code;
	private String sales;
	/**
	 * status is a primitive int that reads 0 when unset, and this class defines no meaning for its
	 * values.
	 */
	private int status;

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getItem_count() {
		return item_count;
	}

	public void setItem_count(String item_count) {
		this.item_count = item_count;
	}

	public String getFxje() {
		return fxje;
	}

	public void setFxje(String fxje) {
		this.fxje = fxje;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
