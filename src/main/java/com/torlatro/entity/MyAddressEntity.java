/*
 * Holds one delivery address as mutable fields with plain accessors. It is Serializable with a
 * fixed version id of 1.
 */
package com.torlatro.entity;

import java.io.Serializable;

/**
 * A delivery address of the member.
 */
public class MyAddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The three ids are primitive ints, so an unset address_id reads 0, and no check ties area_id
	 * to city_id.
	 */
	private int address_id;
	private int area_id;
	private int city_id;
	private String true_name;
	private String address;
	/**
	 * The two phone fields are kept apart, and neither is required or checked for format, so
	 * either may be null.
	 */
	private String tel_phone;
	private String mob_phone;
	private String area_info;

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel_phone() {
		return tel_phone;
	}

	public void setTel_phone(String tel_phone) {
		this.tel_phone = tel_phone;
	}

	public String getMob_phone() {
		return mob_phone;
	}

	public void setMob_phone(String mob_phone) {
		this.mob_phone = mob_phone;
	}

	public String getArea_info() {
		return area_info;
	}

	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}
}
