/*
 * Holds one store's share of the cart: its id, its name, whether it is checked and its goods. It
 * implements Serializable, as its goods type also does.
 */
package com.torlatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One store of the shopping cart with the goods put in from it.
 */
public class CartEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String store_id;
	private String store_name;
	/**
	 * Set by the store check box, and set by CartAdapter to true only once every goods line of the
	 * store is checked.
	 */
	private boolean isCheck;
	/**
	 * May be null; CartAdapter then shows the store with no goods.
	 */
	private List<CartGoodsEntity> shopnccartitems;

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public List<CartGoodsEntity> getShopnccartitems() {
		return shopnccartitems;
	}

	public void setShopnccartitems(List<CartGoodsEntity> shopnccartitems) {
		this.shopnccartitems = shopnccartitems;
	}
}
