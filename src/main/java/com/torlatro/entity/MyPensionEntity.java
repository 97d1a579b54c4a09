/*
 * Holds one record as four string fields with plain accessors. It shares shop_title,
 * jszx_benifit_amout and time with ConsumeRecordEntity but keeps money where that class keeps
 * jmoney.
 */
package com.torlatro.entity;

/**
 * A pension record of the member.
 */
public class MyPensionEntity {
	private String shop_title;
	private String jszx_benifit_amout;
	/**
	 * The amount is kept as text, and nothing here parses it.
	 */
	private String money;
	private String time;

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getJszx_benifit_amout() {
		return jszx_benifit_amout;
	}

	public void setJszx_benifit_amout(String jszx_benifit_amout) {
		this.jszx_benifit_amout = jszx_benifit_amout;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
