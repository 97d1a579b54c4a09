/*
 * Holds one purchase record as six text fields with plain getters and setters; nothing is parsed
 * or checked, so every field, the amounts and time included, starts as null and keeps whatever
 * text is set.
 */
package com.torlatro.entity;

/**
 * A member's purchase recorded by a store.
 */
public class ConsumeRecordEntity {
	private String shop_title;
	/**
	 * Both amounts are strings, so any arithmetic on them needs the caller to parse them first.
	 */
	private String jszx_benifit_amout;
	private String jmoney;
	private String time;
	private String member_mobile;
	private String f_pay_type;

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

	public String getJmoney() {
		return jmoney;
	}

	public void setJmoney(String jmoney) {
		this.jmoney = jmoney;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMember_mobile() {
		return member_mobile;
	}

	public void setMember_mobile(String member_mobile) {
		this.member_mobile = member_mobile;
	}

	public String getF_pay_type() {
		return f_pay_type;
	}

	public void setF_pay_type(String f_pay_type) {
		this.f_pay_type = f_pay_type;
	}
}
