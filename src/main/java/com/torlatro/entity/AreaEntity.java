/*
 * Holds one area row: a numeric code, a numeric type, a display name and its superior, each with a
 * plain getter and setter. AreaAdapter shows the name.
 */
package com.torlatro.entity;

/**
 * An area (province, city or district) of the area table.
 */
public class AreaEntity {
	private int code;
	private int type;
	private String name;
	private String superior;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuperior() {
		return superior;
	}

	public void setSuperior(String superior) {
		this.superior = superior;
	}
}
