/*
 * Holds the logged-in store's ids and title as four string fields with plain accessors. The ids
 * are text, so no numeric check or ordering is applied.
 */
package com.torlatro.entity;

/**
 * The store that has logged in.
 */
public class StoreEntity {
	/**
	 * Any of these fields may be null until set.
	 */
	private String parent_user_id;
	private String branch_id;
	private String user_id;
	private String user_title;

	public String getParent_user_id() {
		return parent_user_id;
	}

	public void setParent_user_id(String parent_user_id) {
		this.parent_user_id = parent_user_id;
	}

	public String getBranch_id() {
		return branch_id;
	}

	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}
}
