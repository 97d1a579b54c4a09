package com.torlatro.entity;

/**
 * A project with its title.
 */
public class ProjectInfo {
	/**
	 * The only field. Null until set.
	 */
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
