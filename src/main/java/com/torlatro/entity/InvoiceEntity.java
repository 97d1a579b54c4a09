/*
 * Holds one invoice title as four mutable fields with plain accessors. It is Serializable with a
 * fixed version id of 1, so its serialized form survives field additions.
 */
package com.torlatro.entity;

import java.io.Serializable;

/**
 * An invoice title of the member.
 */
public class InvoiceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int inv_id;
	/**
	 * The state is free text, and no set of allowed values is enforced.
	 */
	private String inv_state;
	private String inv_title;
	private String inv_content;

	public int getInv_id() {
		return inv_id;
	}

	public void setInv_id(int inv_id) {
		this.inv_id = inv_id;
	}

	public String getInv_state() {
		return inv_state;
	}

	public void setInv_state(String inv_state) {
		this.inv_state = inv_state;
	}

	public String getInv_title() {
		return inv_title;
	}

	public void setInv_title(String inv_title) {
		this.inv_title = inv_title;
	}

	public String getInv_content() {
		return inv_content;
	}

	public void setInv_content(String inv_content) {
		this.inv_content = inv_content;
	}
}
