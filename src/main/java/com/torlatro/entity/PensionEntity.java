/*
 * Holds three string fields with plain accessors, and every field is null until set;
 * insurance_money is text, so it has to be parsed before any arithmetic.
 */
package com.torlatro.entity;

/**
 * A member's pension insurance.
 */
public class PensionEntity {
	private String member_name;
	private String insurance_name;
	private String insurance_money;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getInsurance_name() {
		return insurance_name;
	}

	public void setInsurance_name(String insurance_name) {
		this.insurance_name = insurance_name;
	}

	public String getInsurance_money() {
		return insurance_money;
	}

	public void setInsurance_money(String insurance_money) {
		this.insurance_money = insurance_money;
	}
}
