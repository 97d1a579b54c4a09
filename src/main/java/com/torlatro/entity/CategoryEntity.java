/*
 * Holds a goods category's id, name, parent id and thumbnail address, all as strings.
 * CategoryAdapter shows the name and loads the thumbnail.
 */
package com.torlatro.entity;

/**
 * A goods category.
 */
public class CategoryEntity {
	private String gc_id;
	private String gc_name;
	private String gc_parent_id;
	private String gc_thumb;

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public String getGc_parent_id() {
		return gc_parent_id;
	}

	public void setGc_parent_id(String gc_parent_id) {
		this.gc_parent_id = gc_parent_id;
	}

	public String getGc_thumb() {
		return gc_thumb;
	}

	public void setGc_thumb(String gc_thumb) {
		this.gc_thumb = gc_thumb;
	}
}
