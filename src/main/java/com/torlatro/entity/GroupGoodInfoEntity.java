/*
 * Extends GroupGoodsEntity with a class name and the selling store's contact and location fields,
 * so one object carries both the goods and its store. It inherits Serializable from its parent.
 */
package com.torlatro.entity;

/**
 * A group-buying goods with its class and the store that sells it.
 */
public class GroupGoodInfoEntity extends GroupGoodsEntity {
	private String className;
	/**
	 * store_id is a primitive int and reads 0 when unset.
	 */
	private int store_id;
	private String store_name;
	private String store_tel;
	/**
	 * Longitude and latitude are primitive doubles, so a store without coordinates reads 0.0,
	 * which is a real point on the map and not a missing one.
	 */
	private double store_long;
	private double store_latitude;
	private String store_address;
	private String area_info;
	private String path;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_tel() {
		return store_tel;
	}

	public void setStore_tel(String store_tel) {
		this.store_tel = store_tel;
	}

	public double getStore_long() {
		return store_long;
	}

	public void setStore_long(double store_long) {
		this.store_long = store_long;
	}

	public double getStore_latitude() {
		return store_latitude;
	}

	public void setStore_latitude(double store_latitude) {
		this.store_latitude = store_latitude;
	}

	public String getStore_address() {
		return store_address;
	}

	public void setStore_address(String store_address) {
		this.store_address = store_address;
	}

	public String getArea_info() {
		return area_info;
	}

	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
