/*
 * Holds a group-buying goods as mutable fields with plain accessors and is Serializable.
 * GroupGoodInfoEntity extends it, so the fields declared here belong to both types.
 */
package com.torlatro.entity;

import java.io.Serializable;

/**
 * A group-buying goods.
 */
public class GroupGoodsEntity implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable across field changes, with any new field
	 * taking its default value.
	 */
	private static final long serialVersionUID = 1L;

	private int g_id;
	private String name;
	/**
	 * The three prices are primitive doubles that read 0.0 when unset, and no relation among them
	 * is enforced here.
	 */
	private double before_price;
	private double g_price;
	private double fan_price;
	private String image;
	private int buyNum;
	private int num;
	private int oncemax;
	/**
	 * Both dates are plain strings with no format parsed or checked, so comparing them needs the
	 * caller to parse them first.
	 */
	private String nowDate;
	private String endDate;

	public int getG_id() {
		return g_id;
	}

	public void setG_id(int g_id) {
		this.g_id = g_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getBefore_price() {
		return before_price;
	}

	public void setBefore_price(double before_price) {
		this.before_price = before_price;
	}

	public double getG_price() {
		return g_price;
	}

	public void setG_price(double g_price) {
		this.g_price = g_price;
	}

	public double getFan_price() {
		return fan_price;
	}

	public void setFan_price(double fan_price) {
		this.fan_price = fan_price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getOncemax() {
		return oncemax;
	}

	public void setOncemax(int oncemax) {
		this.oncemax = oncemax;
	}

	public String getNowDate() {
		return nowDate;
	}

	public void setNowDate(String nowDate) {
		this.nowDate = nowDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
