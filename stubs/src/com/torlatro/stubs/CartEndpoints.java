package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: cart changes, order submit and the payment stand-in. Not part of the app.
 *
 * Cart rows live in "carts" (cart_id, member_id, goods_id, goods_num). An order submit makes one
 * record in "orders" per store (order_id, order_sn, pay_sn, member_id, store_id, store_name,
 * add_time, goods_amount, shipping_fee, order_amount, payment_code, order_state 10, address_id,
 * invoice_id, remarks, com, nu, evaluation_state, goodsitems: rec_id, goods_id, goods_name,
 * goods_price, goods_num, goods_image, goods_spec) and one record in "payments" for their pay number.
 * The payment stand-in answers unpaid until a test calls {@link #markPaid}.
 */
public final class CartEndpoints {

	static final String SHOP_DEV = "appdev.shop.example";

	/** Errcode of an order refused for goods short of stock; items name them (goodsName). */
	static final int SHORT_OF_STOCK = 4;

	private CartEndpoints() {
	}

	static void register() {
		StubServer.on(SHOP_DEV, Endpoints.MOBILE + "?cmd=addShopCart", CartEndpoints::addShopCart);
		StubServer.on(Endpoints.MALL_API, Endpoints.MOBILE + "?cmd=deleteShopCartBat", CartEndpoints::deleteShopCartBat);
		StubServer.on(Endpoints.SHOP_API, Endpoints.MOBILE + "?cmd=order", CartEndpoints::order);
		StubServer.on(SHOP_DEV, Endpoints.MOBILE + "?cmd=payOrder", CartEndpoints::payOrder);
	}

	private static StubData data() {
		return StubServer.data();
	}

	/** The time as the shop's answers give it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** The known member of that id; a BadRequest otherwise. */
	static String member(String id) {
		if (id == null || data().find("members", "member_id", id.trim()) == null) {
			throw new BadRequest("会员不存在");
		}
		return id.trim();
	}

	/**
	 * Puts goodsNum of goodsID (a colour/size variant of storeID) in memberID's cart; goods already
	 * there get the count added. The cart may not hold more than the stock.
	 */
	static Object addShopCart(Request r) throws Exception {
		String member = member(r.require("memberID"));
		int goodsId = r.getInt("goodsID", 0);
		int num = r.getInt("goodsNum", 0);
		JSONObject goods = data().find("goods", "goods_id", goodsId);
		if (goods == null) {
			throw new BadRequest("商品不存在或已下架");
		}
		if (!goods.getString("store_id").equals(r.require("storeID"))) {
			throw new BadRequest("商品不属于该店铺");
		}
		if (num <= 0) {
			throw new BadRequest("购买数量不正确");
		}
		JSONObject row = null;
		for (JSONObject c : data().findAll("carts", "member_id", member)) {
			if (c.getInt("goods_id") == goodsId) {
				row = c;
			}
		}
		int total = num + (row == null ? 0 : row.getInt("goods_num"));
		if (total > goods.getInt("goods_storage")) {
			throw new BadRequest("库存不足");
		}
		if (row == null) {
			row = new JSONObject();
			row.put("cart_id", data().nextId("carts", "cart_id"));
			row.put("member_id", member);
			row.put("goods_id", goodsId);
			data().table("carts").add(row);
		}
		row.put("goods_num", total);
		return Endpoints.ok(new JSONArray());
	}

	/** Deletes the cart rows cartIDList ("1,2,3"); one unknown id refuses them all. */
	static Object deleteShopCartBat(Request r) throws Exception {
		Set<String> ids = idSet(r.require("cartIDList"));
		for (String id : ids) {
			if (data().find("carts", "cart_id", id) == null) {
				throw new BadRequest("购物车中没有该商品");
			}
		}
		removeCartRows(ids, null);
		return Endpoints.ok(new JSONArray());
	}

	private static Set<String> idSet(String list) {
		Set<String> ids = new HashSet<String>();
		for (String id : list.split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** Removes the cart rows of ids (of member, when not null). */
	private static void removeCartRows(Set<String> ids, String member) {
		for (Iterator<JSONObject> it = data().table("carts").iterator(); it.hasNext();) {
			JSONObject row = it.next();
			if (ids.contains(row.optString("cart_id")) && (member == null || member.equals(row.optString("member_id")))) {
				it.remove();
			}
		}
	}

	/**
	 * Submits an order (JSON body as OrderSubmitActivity posts it: User {MemberID, AddressID,
	 * InvoiceID, Remarks, OrderSource, CartIDList}, Shop [{Storeid, StoreName, OrderAmount, Freight,
	 * OrderItems [{GoodsID, GoodsCount, ...}]}], Pay {PayType}). The address and invoice must be the
	 * member's; every goods must be its store's and in stock (else errcode 4, items [{goodsName}]).
	 * Prices and freight (each goods line its goods' freight) come from the goods table. Makes one
	 * order per store under one new pay number, lowers the stock, deletes the ordered cart rows and
	 * answers items [{paySn}].
	 */
	static Object order(Request r) throws Exception {
		JSONObject body = r.json;
		if (body == null || body.optJSONObject("User") == null || body.optJSONArray("Shop") == null) {
			throw new BadRequest("订单数据不完整");
		}
		JSONObject user = body.getJSONObject("User");
		String member = member(user.optString("MemberID", null));
		JSONObject address = data().find("addresses", "address_id", user.optString("AddressID", "0"));
		if (address == null || !member.equals(address.optString("member_id"))) {
			throw new BadRequest("请选择收货地址");
		}
		int invoiceId = user.optInt("InvoiceID", 0);
		if (invoiceId != 0) {
			JSONObject invoice = data().find("invoices", "inv_id", invoiceId);
			if (invoice == null || !member.equals(invoice.optString("member_id"))) {
				throw new BadRequest("发票不存在");
			}
		}
		JSONArray shops = body.getJSONArray("Shop");
		if (shops.length() == 0) {
			throw new BadRequest("订单中没有商品");
		}
		// Counts wanted per goods, checked against the stock before anything changes.
		Map<JSONObject, Integer> wanted = new LinkedHashMap<JSONObject, Integer>();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			JSONArray items = shop.optJSONArray("OrderItems");
			if (items == null || items.length() == 0) {
				throw new BadRequest("订单中没有商品");
			}
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				JSONObject goods = data().find("goods", "goods_id", item.optInt("GoodsID"));
				if (goods == null) {
					throw new BadRequest("商品不存在或已下架");
				}
				if (!goods.getString("store_id").equals(shop.optString("Storeid"))) {
					throw new BadRequest("商品不属于该店铺");
				}
				int count = item.optInt("GoodsCount");
				if (count <= 0) {
					throw new BadRequest("购买数量不正确");
				}
				Integer before = wanted.get(goods);
				wanted.put(goods, count + (before == null ? 0 : before));
			}
		}
		JSONArray shortOf = new JSONArray();
		for (Map.Entry<JSONObject, Integer> e : wanted.entrySet()) {
			if (e.getValue() > e.getKey().getInt("goods_storage")) {
				shortOf.put(new JSONObject().put("goodsID", e.getKey().getInt("goods_id"))
						.put("goodsName", e.getKey().getString("goods_name")));
			}
		}
		if (shortOf.length() > 0) {
			JSONObject answer = new JSONObject();
			answer.put("errcode", SHORT_OF_STOCK);
			answer.put("errmsg", "库存不足");
			answer.put("items", shortOf);
			return answer;
		}

		String paySn = nextPaySn();
		String time = now();
		double payAmount = 0;
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			JSONObject store = data().find("stores", "store_id", shop.getString("Storeid"));
			JSONArray items = shop.getJSONArray("OrderItems");
			JSONArray lines = new JSONArray();
			double goodsAmount = 0, freight = 0;
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				JSONObject goods = data().find("goods", "goods_id", item.getInt("GoodsID"));
				int count = item.getInt("GoodsCount");
				JSONObject line = new JSONObject();
				line.put("rec_id", nextRecId() + j);
				line.put("goods_id", goods.getInt("goods_id"));
				line.put("goods_name", goods.getString("goods_name"));
				line.put("goods_price", goods.getDouble("goods_price"));
				line.put("goods_num", count);
				line.put("goods_image", goods.getString("goods_image"));
				line.put("goods_spec", spec(goods));
				lines.put(line);
				goodsAmount += goods.getDouble("goods_price") * count;
				freight += goods.optDouble("goods_freight", 0);
				goods.put("goods_storage", goods.getInt("goods_storage") - count);
			}
			int orderId = data().nextId("orders", "order_id");
			JSONObject o = new JSONObject();
			o.put("order_id", orderId);
			o.put("order_sn", String.valueOf(9000000000L + orderId));
			o.put("pay_sn", paySn);
			o.put("member_id", member);
			o.put("store_id", shop.getString("Storeid"));
			o.put("store_name", store == null ? shop.optString("StoreName") : store.getString("store_name"));
			o.put("add_time", time);
			o.put("goods_amount", money(goodsAmount));
			o.put("shipping_fee", money(freight));
			o.put("order_amount", money(goodsAmount + freight));
			o.put("payment_code", body.optJSONObject("Pay") == null ? "online" : body.getJSONObject("Pay").optString("PayType", "online"));
			o.put("order_state", 10);
			o.put("address_id", address.getInt("address_id"));
			o.put("invoice_id", invoiceId);
			o.put("remarks", user.optString("Remarks", ""));
			o.put("com", "");
			o.put("nu", "");
			o.put("evaluation_state", 0);
			o.put("goodsitems", lines);
			data().table("orders").add(o);
			payAmount += goodsAmount + freight;
		}
		JSONObject payment = new JSONObject();
		payment.put("paySn", paySn);
		payment.put("member_id", member);
		payment.put("amount", money(payAmount));
		payment.put("source", "shop");
		payment.put("paid", false);
		data().table("payments").add(payment);
		if ("1".equals(user.optString("OrderSource"))) {
			removeCartRows(idSet(user.optString("CartIDList", "")), member);
		}
		return Endpoints.ok(new JSONArray().put(new JSONObject().put("paySn", paySn)));
	}

	/** "颜色:白色 尺码:M" of a goods with a colour/size, else "". */
	private static String spec(JSONObject goods) throws Exception {
		String s = "";
		if (goods.optString("color", "").length() > 0) {
			s += "颜色:" + goods.getString("color");
		}
		if (goods.optString("size", "").length() > 0) {
			s += (s.length() > 0 ? " " : "") + "尺码:" + goods.getString("size");
		}
		return s;
	}

	private static int nextRecId() throws Exception {
		int max = 0;
		for (JSONObject o : data().table("orders")) {
			JSONArray lines = o.getJSONArray("goodsitems");
			for (int i = 0; i < lines.length(); i++) {
				max = Math.max(max, lines.getJSONObject(i).getInt("rec_id"));
			}
		}
		return max + 1;
	}

	/** One more than the largest numeric pay number of any source. */
	static String nextPaySn() {
		long max = 800000000000000000L;
		for (JSONObject p : data().table("payments")) {
			try {
				max = Math.max(max, Long.parseLong(p.optString("paySn")));
			} catch (NumberFormatException e) {
				// another source's pay number that is not a number
			}
		}
		return String.valueOf(max + 1);
	}

	/**
	 * The billing stand-in (paySn, of shop or group orders): errcode 1 once the pay number is
	 * paid, else errcode 0 "未支付". Nothing the app sends can pay it; only {@link #markPaid}.
	 */
	static Object payOrder(Request r) throws Exception {
		JSONObject payment = data().find("payments", "paySn", r.require("paySn"));
		if (payment == null) {
			throw new BadRequest("支付单不存在");
		}
		if (payment.optBoolean("paid")) {
			return Endpoints.ok(new JSONArray());
		}
		if ("shop".equals(payment.optString("source")) && !OrderEndpoints.hasLiveOrders(payment.getString("paySn"))) {
			throw new BadRequest("订单已取消");
		}
		throw new BadRequest("未支付");
	}

	/**
	 * For tests only (the billing side receiving the money): marks pay number paySn paid; its shop
	 * orders awaiting payment become paid (20).
	 */
	public static void markPaid(String paySn) throws Exception {
		synchronized (StubServer.class) {
			JSONObject payment = data().find("payments", "paySn", paySn);
			if (payment == null) {
				throw new IllegalArgumentException("no pay number " + paySn);
			}
			payment.put("paid", true);
			List<JSONObject> orders = new ArrayList<JSONObject>(data().findAll("orders", "pay_sn", paySn));
			for (JSONObject o : orders) {
				if (o.getInt("order_state") == 10) {
					o.put("order_state", 20);
					o.put("payment_time", now());
				}
			}
		}
	}
}
