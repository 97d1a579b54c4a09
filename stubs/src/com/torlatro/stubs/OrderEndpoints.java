package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: order lists, cancel, receipt, reviews and the express track. Not part of the app.
 *
 * An order's order_state: 10 awaiting payment, 20 paid (only through {@link CartEndpoints#markPaid}),
 * 30 shipped (only through {@link #ship}, which gives it com and nu), 40 received, 0 cancelled;
 * a received order's evaluation_state turns 1 when it is reviewed (goodsEvaluation). Parcels live
 * in "parcels" (com, nu, data: [{time, context}] newest first, as the express service answers).
 */
public final class OrderEndpoints {

	static final String SHOP_SERVICE = "app.shopservice.example";
	static final String EXPRESS = "api.express.example";

	private OrderEndpoints() {
	}

	static void register() {
		String dev = CartEndpoints.SHOP_DEV;
		StubServer.on(dev, Endpoints.MOBILE + "?cmd=getPaySnList", OrderEndpoints::getPaySnList);
		StubServer.on(dev, Endpoints.MOBILE + "?cmd=cancelPaySn", OrderEndpoints::cancelPaySn);
		StubServer.on(dev, Endpoints.MOBILE + "?cmd=getOrderListByPaySn", OrderEndpoints::getOrderListByPaySn);
		StubServer.on(SHOP_SERVICE, Endpoints.MOBILE + "?cmd=cancelOrder", OrderEndpoints::cancelOrder);
		StubServer.on(SHOP_SERVICE, Endpoints.MOBILE + "?cmd=confirmReceipt", OrderEndpoints::confirmReceipt);
		StubServer.on(dev, Endpoints.MOBILE + "?cmd=getMyOrderList", OrderEndpoints::getMyOrderList);
		StubServer.on(dev, Endpoints.MOBILE + "?cmd=goodsEvaluation", OrderEndpoints::goodsEvaluation);
		StubServer.on(EXPRESS, "/showapi/express", OrderEndpoints::express);
	}

	private static StubData data() {
		return StubServer.data();
	}

	static String stateName(int state) {
		switch (state) {
		case 0:
			return "已取消";
		case 10:
			return "待付款";
		case 20:
			return "已付款";
		case 30:
			return "已发货";
		case 40:
			return "已收货";
		default:
			return "";
		}
	}

	/** True when pay number paySn has an order that is not cancelled. */
	static boolean hasLiveOrders(String paySn) {
		for (JSONObject o : data().findAll("orders", "pay_sn", paySn)) {
			if (o.optInt("order_state") != 0) {
				return true;
			}
		}
		return false;
	}

	/** The member's pay numbers with their orders, newest first. */
	private static Map<String, List<JSONObject>> payNumbers(String member) {
		List<JSONObject> orders = new ArrayList<JSONObject>(data().findAll("orders", "member_id", member));
		orders.sort((a, b) -> {
			int c = b.optString("add_time").compareTo(a.optString("add_time"));
			return c != 0 ? c : b.optString("pay_sn").compareTo(a.optString("pay_sn"));
		});
		Map<String, List<JSONObject>> out = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject o : orders) {
			out.computeIfAbsent(o.optString("pay_sn"), k -> new ArrayList<JSONObject>()).add(o);
		}
		return out;
	}

	/**
	 * The member's pay numbers (memberID), newest first, paged by baseid and pageSize: orderState -1
	 * every pay number with an order not cancelled, else those with an order in that state. Each:
	 * pay_sn, add_time, order_state (the asked state; for -1 the least advanced of its live orders)
	 * and its name, the sums of its live orders (goods_amountpaysn, shipping_feepaysn,
	 * order_amountpaysn, oldAgePensionfrom: the pension its goods give), evaluation_state, and
	 * goodsitems (goods_id, goods_num, goods_name, goods_image, goods_price).
	 */
	static Object getPaySnList(Request r) throws Exception {
		String member = CartEndpoints.member(r.require("memberID"));
		int state = r.getInt("orderState", -1);
		int baseid = r.getInt("baseid", 0);
		int pageSize = r.getInt("pageSize", 15);
		if (pageSize <= 0 || baseid < 0) {
			throw new BadRequest("pageSize must be positive and baseid not negative");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> e : payNumbers(member).entrySet()) {
			List<JSONObject> live = new ArrayList<JSONObject>();
			boolean match = false;
			int least = Integer.MAX_VALUE;
			boolean evaluated = true;
			for (JSONObject o : e.getValue()) {
				int s = o.getInt("order_state");
				if (s != 0) {
					live.add(o);
					least = Math.min(least, s);
					evaluated &= o.optInt("evaluation_state") == 1;
					match |= state == -1 || s == state;
				}
			}
			if (!match) {
				continue;
			}
			int shown = state == -1 ? least : state;
			double goodsAmount = 0, freight = 0, pension = 0;
			JSONArray goodsItems = new JSONArray();
			for (JSONObject o : live) {
				goodsAmount += o.getDouble("goods_amount");
				freight += o.getDouble("shipping_fee");
				JSONArray lines = o.getJSONArray("goodsitems");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject line = lines.getJSONObject(i);
					JSONObject g = data().find("goods", "goods_id", line.getInt("goods_id"));
					pension += (g == null ? 0 : g.optDouble("oldAgePensionfrom", 0)) * line.getInt("goods_num");
					goodsItems.put(new JSONObject().put("goods_id", line.getInt("goods_id"))
							.put("goods_num", line.getInt("goods_num")).put("goods_name", line.getString("goods_name"))
							.put("goods_image", line.getString("goods_image")).put("goods_price", line.getDouble("goods_price")));
				}
			}
			JSONObject row = new JSONObject();
			row.put("pay_sn", e.getKey());
			row.put("add_time", e.getValue().get(0).getString("add_time"));
			row.put("goods_amountpaysn", CartEndpoints.money(goodsAmount));
			row.put("shipping_feepaysn", CartEndpoints.money(freight));
			row.put("order_amountpaysn", CartEndpoints.money(goodsAmount + freight));
			row.put("oldAgePensionfrom", CartEndpoints.money(pension));
			row.put("order_state", shown);
			row.put("order_statename", stateName(shown));
			row.put("evaluation_state", evaluated ? 1 : 0);
			row.put("evaluation_statename", evaluated ? "已评价" : "未评价");
			row.put("goodsitems", goodsItems);
			rows.add(row);
		}
		JSONArray items = new JSONArray();
		for (int i = baseid; i < rows.size() && i < baseid + pageSize; i++) {
			items.put(rows.get(i));
		}
		JSONObject answer = Endpoints.ok(items);
		answer.put("total", rows.size());
		return answer;
	}

	/** Cancels every order of pay number paySn; refused once it is paid. The stock comes back. */
	static Object cancelPaySn(Request r) throws Exception {
		String paySn = r.require("paySn");
		List<JSONObject> orders = data().findAll("orders", "pay_sn", paySn);
		if (orders.isEmpty()) {
			throw new BadRequest("支付单不存在");
		}
		if (!hasLiveOrders(paySn)) {
			throw new BadRequest("订单已取消");
		}
		for (JSONObject o : orders) {
			int s = o.getInt("order_state");
			if (s != 0 && s != 10) {
				throw new BadRequest("订单已付款,不能取消");
			}
		}
		for (JSONObject o : orders) {
			if (o.getInt("order_state") == 10) {
				cancel(o);
			}
		}
		return Endpoints.ok(new JSONArray());
	}

	/** Cancels one order awaiting payment: state 0, its stock back, its amount off its pay number. */
	private static void cancel(JSONObject o) throws Exception {
		o.put("order_state", 0);
		JSONArray lines = o.getJSONArray("goodsitems");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject g = data().find("goods", "goods_id", line.getInt("goods_id"));
			if (g != null) {
				g.put("goods_storage", g.getInt("goods_storage") + line.getInt("goods_num"));
			}
		}
		JSONObject payment = data().find("payments", "paySn", o.getString("pay_sn"));
		if (payment != null) {
			payment.put("amount", CartEndpoints.money(payment.getDouble("amount") - o.getDouble("order_amount")));
		}
	}

	/** An order as the order parsers read it (goods with rec_id and goods_spec). */
	private static JSONObject orderItem(JSONObject o) throws Exception {
		JSONObject item = new JSONObject();
		for (String k : new String[] { "order_id", "order_sn", "pay_sn", "add_time", "store_id", "store_name", "goods_amount",
				"order_amount", "payment_code", "shipping_fee", "order_state", "com", "nu", "evaluation_state" }) {
			item.put(k, o.get(k));
		}
		item.put("order_statename", stateName(o.getInt("order_state")));
		item.put("evaluation_statename", o.optInt("evaluation_state") == 1 ? "已评价" : "未评价");
		item.put("goodsitems", new JSONArray(o.getJSONArray("goodsitems").toString()));
		return item;
	}

	/** Every order of pay number paySn (cancelled ones too), one per store; none: an error. */
	static Object getOrderListByPaySn(Request r) throws Exception {
		List<JSONObject> orders = data().findAll("orders", "pay_sn", r.require("paySn"));
		if (orders.isEmpty()) {
			throw new BadRequest("支付单不存在");
		}
		JSONArray items = new JSONArray();
		for (JSONObject o : orders) {
			items.put(orderItem(o));
		}
		return Endpoints.ok(items);
	}

	private static JSONObject order(String id) {
		JSONObject o = data().find("orders", "order_id", id);
		if (o == null) {
			throw new BadRequest("订单不存在");
		}
		return o;
	}

	/** Cancels order orderID, only while it awaits payment. */
	static Object cancelOrder(Request r) throws Exception {
		JSONObject o = order(r.require("orderID"));
		if (o.getInt("order_state") != 10) {
			throw new BadRequest(o.getInt("order_state") == 0 ? "订单已取消" : "订单已付款,不能取消");
		}
		cancel(o);
		return Endpoints.ok(new JSONArray());
	}

	/** Confirms receipt of order OrderID, only once it is shipped: state 40. */
	static Object confirmReceipt(Request r) throws Exception {
		JSONObject o = order(r.require("OrderID"));
		if (o.getInt("order_state") != 30) {
			throw new BadRequest(o.getInt("order_state") == 40 ? "订单已确认收货" : "订单还未发货,不能确认收货");
		}
		o.put("order_state", 40);
		o.put("finnshed_time", CartEndpoints.now());
		return Endpoints.ok(new JSONArray());
	}

	/**
	 * The member's orders (memberID), newest first, paged by baseid and pageSize: orderState 40 the
	 * received ones not reviewed yet, -1 all, else those in that state.
	 */
	static Object getMyOrderList(Request r) throws Exception {
		String member = CartEndpoints.member(r.require("memberID"));
		int state = r.getInt("orderState", -1);
		int baseid = r.getInt("baseid", 0);
		int pageSize = r.getInt("pageSize", 15);
		if (pageSize <= 0 || baseid < 0) {
			throw new BadRequest("pageSize must be positive and baseid not negative");
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (List<JSONObject> orders : payNumbers(member).values()) {
			for (JSONObject o : orders) {
				int s = o.getInt("order_state");
				if (state == -1 || (s == state && (state != 40 || o.optInt("evaluation_state") == 0))) {
					hits.add(o);
				}
			}
		}
		JSONArray items = new JSONArray();
		for (int i = baseid; i < hits.size() && i < baseid + pageSize; i++) {
			items.put(orderItem(hits.get(i)));
		}
		JSONObject answer = Endpoints.ok(items);
		answer.put("total", hits.size());
		return answer;
	}

	/**
	 * Reviews a received order (JSON body: orderid, sevaldesccredit, sevalservicecredit,
	 * sevaldeliverycredit, gevalisanonymous, evaluationgoodsitems [{recid, goodsid, gevalscores 1-5,
	 * gevalcontent}], one for each goods of the order). Stores the stars and words on the order's goods
	 * (geval_scores, geval_content) and marks it reviewed.
	 */
	static Object goodsEvaluation(Request r) throws Exception {
		JSONObject body = r.json;
		if (body == null) {
			throw new BadRequest("评价数据不完整");
		}
		JSONObject o = order(body.optString("orderid"));
		if (o.getInt("order_state") != 40) {
			throw new BadRequest("订单还未确认收货,不能评价");
		}
		if (o.optInt("evaluation_state") == 1) {
			throw new BadRequest("订单已评价");
		}
		JSONArray given = body.optJSONArray("evaluationgoodsitems");
		JSONArray lines = o.getJSONArray("goodsitems");
		if (given == null || given.length() != lines.length()) {
			throw new BadRequest("请对该订单下每个商品评价");
		}
		Map<JSONObject, JSONObject> reviews = new LinkedHashMap<JSONObject, JSONObject>();
		for (int i = 0; i < given.length(); i++) {
			JSONObject g = given.getJSONObject(i);
			JSONObject line = null;
			for (int j = 0; j < lines.length(); j++) {
				if (lines.getJSONObject(j).getInt("rec_id") == g.optInt("recid")) {
					line = lines.getJSONObject(j);
				}
			}
			if (line == null || line.getInt("goods_id") != g.optInt("goodsid") || reviews.containsKey(line)) {
				throw new BadRequest("评价的商品不属于该订单");
			}
			int scores = g.optInt("gevalscores");
			if (scores < 1 || scores > 5) {
				throw new BadRequest("评分应为1到5星");
			}
			reviews.put(line, g);
		}
		for (int k : new int[] { body.optInt("sevaldesccredit"), body.optInt("sevalservicecredit"), body.optInt("sevaldeliverycredit") }) {
			if (k < 1 || k > 5) {
				throw new BadRequest("评分应为1到5星");
			}
		}
		for (Map.Entry<JSONObject, JSONObject> e : reviews.entrySet()) {
			e.getKey().put("geval_scores", e.getValue().getInt("gevalscores"));
			e.getKey().put("geval_content", e.getValue().optString("gevalcontent", ""));
		}
		o.put("seval_desccredit", body.getInt("sevaldesccredit"));
		o.put("seval_servicecredit", body.getInt("sevalservicecredit"));
		o.put("seval_deliverycredit", body.getInt("sevaldeliverycredit"));
		o.put("geval_isanonymous", body.optInt("gevalisanonymous", 1));
		o.put("evaluation_state", 1);
		return Endpoints.ok(new JSONArray());
	}

	/** The express service: the track of parcel com + nu, newest first; unknown: showapi_res_code -1. */
	static Object express(Request r) throws Exception {
		String com = r.get("com", "").trim();
		String nu = r.get("nu", "").trim();
		JSONObject answer = new JSONObject();
		JSONObject parcel = null;
		for (JSONObject p : data().findAll("parcels", "nu", nu)) {
			if (p.optString("com").equals(com)) {
				parcel = p;
			}
		}
		if (com.length() == 0 || nu.length() == 0 || parcel == null) {
			answer.put("showapi_res_code", -1);
			answer.put("showapi_res_error", "没有查到该运单的物流信息");
			answer.put("showapi_res_body", new JSONObject());
			return answer;
		}
		answer.put("showapi_res_code", 0);
		answer.put("showapi_res_error", "");
		answer.put("showapi_res_body", new JSONObject().put("mailNo", nu).put("expSpellName", com)
				.put("data", new JSONArray(parcel.getJSONArray("data").toString())));
		return answer;
	}

	/**
	 * For tests only (the store shipping): paid order orderId is shipped with parcel com + nu, whose
	 * track starts with the pick-up.
	 */
	public static void ship(int orderId, String com, String nu) throws Exception {
		synchronized (StubServer.class) {
			JSONObject o = data().find("orders", "order_id", orderId);
			if (o == null || o.getInt("order_state") != 20) {
				throw new IllegalStateException("order " + orderId + " is not a paid order");
			}
			o.put("order_state", 30);
			o.put("com", com);
			o.put("nu", nu);
			o.put("shipping_time", CartEndpoints.now());
			JSONObject parcel = new JSONObject();
			parcel.put("com", com);
			parcel.put("nu", nu);
			parcel.put("data", new JSONArray());
			data().table("parcels").add(parcel);
			trackParcel(com, nu, "卖家已发货,快递已揽收");
		}
	}

	/** For tests only (the express company): a newer step of parcel com + nu. */
	public static void trackParcel(String com, String nu, String context) throws Exception {
		synchronized (StubServer.class) {
			for (JSONObject p : data().findAll("parcels", "nu", nu)) {
				if (p.optString("com").equals(com)) {
					JSONArray steps = new JSONArray().put(new JSONObject().put("time", CartEndpoints.now()).put("context", context));
					JSONArray old = p.getJSONArray("data");
					for (int i = 0; i < old.length(); i++) {
						steps.put(old.get(i));
					}
					p.put("data", steps);
					return;
				}
			}
			throw new IllegalArgumentException("no parcel " + com + " " + nu);
		}
	}
}
