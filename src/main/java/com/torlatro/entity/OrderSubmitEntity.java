/*
 * Holds one store's share of an order being built: its id and name, an amount, freight and a list
 * of OrderSubmitGoodsEntity rows. Nothing here recomputes orderAmount from the rows.
 */
package com.torlatro.entity;

import java.util.List;

/**
 * The part of an order being submitted that one store ships.
 */
public class OrderSubmitEntity {
	private String storeId;
	private String storeName;
	/**
	 * orderAmount and freight are doubles set by the caller, and each reads 0.0 both when unset
	 * and when set to zero.
	 */
	private double orderAmount;
	private double freight;
	private List<OrderSubmitGoodsEntity> goodsLst;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public List<OrderSubmitGoodsEntity> getGoodsLst() {
		return goodsLst;
	}

	public void setGoodsLst(List<OrderSubmitGoodsEntity> goodsLst) {
		this.goodsLst = goodsLst;
	}
}
