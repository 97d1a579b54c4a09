/*
 * Holds one order with its store, amounts, states and goods rows, all through plain accessors. It
 * is Serializable, so writing it out needs both the list object and its GoodsEntity elements to be
 * Serializable, which GoodsEntity is.
 */
package com.torlatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One order of one store.
 */
public class OrderInfoEntity implements Serializable {
	/**
	 * Fixed at 1, so a serialized order still reads back after fields are added, with the new
	 * fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String orderSn;
	private String addTime;
	/**
	 * Ids are strings here, unlike the int store_id of GoodsEntity, so matching an order to its
	 * goods' store means converting one side, for example "12" against 12.
	 */
	private String storeId;
	private String storeName;
	private String goodsAmount;
	private String orderAmount;
	private String paymentCode;
	private String orderId;
	/**
	 * shipping_fee keeps the underscore form while the other fields here are camelCase, and its
	 * accessors are getShipping_fee and setShipping_fee.
	 */
	private String shipping_fee;
	/**
	 * orderState is free text, and no transition between states is checked here.
	 */
	private String orderState;
	private String com;
	private String nu;
	private String evaluationState;
	private String evaluationStatename;
	private List<GoodsEntity> goodsItems;

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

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

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	public String getNu() {
		return nu;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public String getEvaluationState() {
		return evaluationState;
	}

	public void setEvaluationState(String evaluationState) {
		this.evaluationState = evaluationState;
	}

	public String getEvaluationStatename() {
		return evaluationStatename;
	}

	public void setEvaluationStatename(String evaluationStatename) {
		this.evaluationStatename = evaluationStatename;
	}

	public List<GoodsEntity> getGoodsItems() {
		return goodsItems;
	}

	public void setGoodsItems(List<GoodsEntity> goodsItems) {
		this.goodsItems = goodsItems;
	}
}
