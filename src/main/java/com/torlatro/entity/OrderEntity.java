/*
 * Gathers the pay-level amounts, fees and states with a list of GoodsEntity rows. Every scalar
 * field is a string, so this class does no arithmetic or state checks, and callers parse what they
 * need.
 */
package com.torlatro.entity;

import java.util.List;

/**
 * The orders paid under one pay number.
 */
public class OrderEntity {
	private String paySn;
	private String addTime;
	/**
	 * Amounts are text, so with goodsAmount "100.00" and shippingFee "10.00", adding them to get
	 * 110.00 needs both parsed first.
	 */
	private String goodsAmount;
	private String orderAmountpaysn;
	private String ylGold;
	private String shippingFee;
	/**
	 * Each state has a name field beside it; the two are set separately, and nothing keeps them in
	 * step.
	 */
	private String payState;
	private String payStateName;
	private String evaluationState;
	private String evaluationStatename;
	/**
	 * The list is held by reference and is null until set. getGoodsItems returns that same list,
	 * so edits to it change this object.
	 */
	private List<GoodsEntity> goodsItems;

	public String getPaySn() {
		return paySn;
	}

	public void setPaySn(String paySn) {
		this.paySn = paySn;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getOrderAmountpaysn() {
		return orderAmountpaysn;
	}

	public void setOrderAmountpaysn(String orderAmountpaysn) {
		this.orderAmountpaysn = orderAmountpaysn;
	}

	public String getYlGold() {
		return ylGold;
	}

	public void setYlGold(String ylGold) {
		this.ylGold = ylGold;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getPayStateName() {
		return payStateName;
	}

	public void setPayStateName(String payStateName) {
		this.payStateName = payStateName;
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
