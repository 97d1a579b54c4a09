/*
 * Holds one goods row as mutable fields with plain accessors, and the same row is used in list,
 * cart and order views. It is Serializable, so an instance can be written out and read back with
 * standard Java serialization. OrderEntity and OrderInfoEntity keep lists of it.
 */
package com.torlatro.entity;

import java.io.Serializable;

/**
 * A goods of a list, a cart purchase or an order.
 */
public class GoodsEntity implements Serializable {
	/**
	 * Fixed at 1, so a stream written before a field was added or removed still reads back, with
	 * any new field left at its default; changing this value makes such older streams fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	private int goods_id;
	private int goods_commonid;
	/**
	 * Money fields are boxed Double and start as null, so assigning a getter's result to a double
	 * without a null check throws NullPointerException when the value was never set.
	 */
	private Double oldAgePensionfrom;
	private String goods_name;
	private String goods_jingle;
	private int gc_id;
	private int store_id;
	private String store_name;
	private Double goods_price;
	private Double goods_marketprice;
	private int goods_storage;
	private String goods_image;
	/**
	 * Freight is boxed too, so a missing freight reads null rather than 0.0.
	 */
	private Double goods_freight;
	private int goods_salenum;
	private int color_id;
	private int evaluation_good_star;
	private int evaluation_count;
	/**
	 * goods_count and goods_storage are separate ints that both read 0 when unset, so a zero
	 * doesn't show whether either was ever set.
	 */
	private int goods_count;
	private int rec_id;
	private String goods_spec;
	/**
	 * Starts as the empty string rather than null, so getGevalcontent returns a non-null value
	 * until setGevalcontent is called with null.
	 */
	private String gevalcontent = "";
	/**
	 * A primitive int with no range check, so any value, a negative one included, is stored as
	 * given.
	 */
	private int gevalscores;

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public int getGoods_commonid() {
		return goods_commonid;
	}

	public void setGoods_commonid(int goods_commonid) {
		this.goods_commonid = goods_commonid;
	}

	public Double getOldAgePensionfrom() {
		return oldAgePensionfrom;
	}

	public void setOldAgePensionfrom(Double oldAgePensionfrom) {
		this.oldAgePensionfrom = oldAgePensionfrom;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_jingle() {
		return goods_jingle;
	}

	public void setGoods_jingle(String goods_jingle) {
		this.goods_jingle = goods_jingle;
	}

	public int getGc_id() {
		return gc_id;
	}

	public void setGc_id(int gc_id) {
		this.gc_id = gc_id;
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

	public Double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(Double goods_price) {
		this.goods_price = goods_price;
	}

	public Double getGoods_marketprice() {
		return goods_marketprice;
	}

	public void setGoods_marketprice(Double goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public int getGoods_storage() {
		return goods_storage;
	}

	public void setGoods_storage(int goods_storage) {
		this.goods_storage = goods_storage;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public Double getGoods_freight() {
		return goods_freight;
	}

	public void setGoods_freight(Double goods_freight) {
		this.goods_freight = goods_freight;
	}

	public int getGoods_salenum() {
		return goods_salenum;
	}

	public void setGoods_salenum(int goods_salenum) {
		this.goods_salenum = goods_salenum;
	}

	public int getColor_id() {
		return color_id;
	}

	public void setColor_id(int color_id) {
		this.color_id = color_id;
	}

	public int getEvaluation_good_star() {
		return evaluation_good_star;
	}

	public void setEvaluation_good_star(int evaluation_good_star) {
		this.evaluation_good_star = evaluation_good_star;
	}

	public int getEvaluation_count() {
		return evaluation_count;
	}

	public void setEvaluation_count(int evaluation_count) {
		this.evaluation_count = evaluation_count;
	}

	public int getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(int goods_count) {
		this.goods_count = goods_count;
	}

	public int getRec_id() {
		return rec_id;
	}

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public String getGoods_spec() {
		return goods_spec;
	}

	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}

	public String getGevalcontent() {
		return gevalcontent;
	}

	public void setGevalcontent(String gevalcontent) {
		this.gevalcontent = gevalcontent;
	}

	public int getGevalscores() {
		return gevalscores;
	}

	public void setGevalscores(int gevalscores) {
		this.gevalscores = gevalscores;
	}
}
