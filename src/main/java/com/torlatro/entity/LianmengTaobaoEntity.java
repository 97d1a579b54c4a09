/*
 * Holds one order as ten mutable fields with plain accessors; nine of them are strings and status
 * is the only int.
 */
package com.torlatro.entity;

/**
 * A union order placed on Taobao.
 */
public class LianmengTaobaoEntity {
	/**
	 * addtime is kept as text, and no format is checked.
	 */
	private String addtime;
	/**
	 * item_num and pay_price are text, so a total such as 2 items at 5.50 must be parsed from "2"
	 * and "5.50" before multiplying to get 11.00.
	 */
	private String item_num;
	private String item_title;
	private String jifenbao;
	private String pay_price;
	private String pic_url;
	private String shop_title;
	private String trade_id_former;
	private String uid;
	/**
	 * status defaults to 0 and accepts any int, and this class gives no list of valid codes.
	 */
	private int status;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getItem_num() {
		return item_num;
	}

	public void setItem_num(String item_num) {
		this.item_num = item_num;
	}

	public String getItem_title() {
		return item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	public String getJifenbao() {
		return jifenbao;
	}

	public void setJifenbao(String jifenbao) {
		this.jifenbao = jifenbao;
	}

	public String getPay_price() {
		return pay_price;
	}

	public void setPay_price(String pay_price) {
		this.pay_price = pay_price;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getTrade_id_former() {
		return trade_id_former;
	}

	public void setTrade_id_former(String trade_id_former) {
		this.trade_id_former = trade_id_former;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
