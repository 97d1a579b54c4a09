package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: group buys and their orders. Not part of the app.
 *
 * Tables (stubs/data/groups.json): "groups" (g_id, name, gc_id, store_id, city_id, area_id,
 * before_price, g_price, fan_price, image, buyNum = sold, num = offered in all, oncemax = most per
 * order, 0 no limit, endDate), "groupStores" (a store's tel, address, coordinates, area_info) and
 * "groupOrders" (what groupOrder took). Each group order adds its pay number to "payments".
 */
final class GroupEndpoints {

	static final String GROUP_API = "api.groupshop.example";

	private GroupEndpoints() {
	}

	static void register() {
		StubServer.on(Endpoints.MALL_API, Endpoints.MOBILE + "?cmd=groupPage", GroupEndpoints::groupPage);
		StubServer.on(GROUP_API, Endpoints.MOBILE + "?cmd=getGroupsDetailByID", GroupEndpoints::getGroupsDetailByID);
		StubServer.onTls(GROUP_API, Endpoints.MOBILE + "?cmd=groupOrder", GroupEndpoints::groupOrder);
	}

	private static StubData data() {
		return StubServer.data();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * One page of group buys: areaID (0 everywhere; else the city, or the district when areaType is
	 * 1), gcID (-1 or 0 all; else that category and those below it), groupName (part of the name),
	 * orderType (1 sold, 3 price, else id), orderOrient (0 ascending, else descending), baseid (how
	 * many the caller already holds), pageSize.
	 */
	static Object groupPage(Request r) throws Exception {
		int areaId = r.getInt("areaID", 0);
		String areaField = r.getInt("areaType", 0) == 1 ? "area_id" : "city_id";
		int gcId = r.getInt("gcID", -1);
		String name = r.get("groupName", "").trim().toLowerCase();
		int orderType = r.getInt("orderType", 0);
		int orient = r.getInt("orderOrient", 1);
		int baseid = r.getInt("baseid", 0);
		int pageSize = r.getInt("pageSize", 10);
		if (pageSize <= 0 || baseid < 0) {
			throw new BadRequest("pageSize must be positive and baseid not negative");
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject g : data().table("groups")) {
			if (areaId != 0 && g.optInt(areaField) != areaId) {
				continue;
			}
			if (gcId > 0 && !data().inCategory(g.getString("gc_id"), String.valueOf(gcId))) {
				continue;
			}
			if (name.length() > 0 && !g.getString("name").toLowerCase().contains(name)) {
				continue;
			}
			hits.add(g);
		}
		final String key = orderType == 1 ? "buyNum" : orderType == 3 ? "g_price" : "g_id";
		Comparator<JSONObject> order = Comparator.comparingDouble(g -> g.optDouble(key, 0));
		if (orient != 0) {
			order = order.reversed();
		}
		hits.sort(order.thenComparingInt(g -> g.optInt("g_id")));

		JSONArray items = new JSONArray();
		for (int i = baseid; i < hits.size() && i < baseid + pageSize; i++) {
			items.put(item(hits.get(i)));
		}
		JSONObject answer = Endpoints.ok(items);
		answer.put("total", hits.size());
		return answer;
	}

	/** One group buy with its kind (className) and its store (name, tel, coordinates, address). */
	static Object getGroupsDetailByID(Request r) throws Exception {
		JSONObject g = data().find("groups", "g_id", r.getInt("groupID", 0));
		if (g == null) {
			throw new BadRequest("团购商品不存在");
		}
		JSONObject item = item(g);
		JSONObject category = data().find("categories", "gc_id", g.getString("gc_id"));
		JSONObject store = data().find("stores", "store_id", g.getString("store_id"));
		JSONObject place = data().find("groupStores", "store_id", g.getString("store_id"));
		item.put("className", category == null ? "" : category.getString("gc_name"));
		item.put("store_id", g.getInt("store_id"));
		item.put("store_name", store == null ? "" : store.getString("store_name"));
		item.put("store_tel", place == null ? "" : place.optString("store_tel"));
		item.put("store_long", place == null ? 0 : place.optDouble("store_long", 0));
		item.put("store_latitude", place == null ? 0 : place.optDouble("store_latitude", 0));
		item.put("store_address", place == null ? "" : place.optString("store_address"));
		item.put("area_info", place == null ? "" : place.optString("area_info"));
		item.put("path", new URI(g.getString("image")).getPath());
		return Endpoints.ok(new JSONArray().put(item));
	}

	/**
	 * A member orders buyNum of a group buy (name/value pairs memberID, groupID, buyNum). More than
	 * oncemax: errcode 9; more than is left (num - buyNum): errcode 4; both with errmsg and one item
	 * naming the group buy (the app words its message per item). Else the sold count grows, the
	 * order is kept and its pay number (items[0].paySn) is added to "payments", unpaid.
	 */
	static Object groupOrder(Request r) throws Exception {
		String memberId = r.require("memberID");
		if (data().find("members", "member_id", memberId) == null) {
			throw new BadRequest("会员不存在");
		}
		JSONObject g = data().find("groups", "g_id", r.require("groupID"));
		if (g == null) {
			throw new BadRequest("团购商品不存在");
		}
		int count = r.getInt("buyNum", 0);
		if (count <= 0) {
			throw new BadRequest("购买数量必须大于0");
		}
		int oncemax = g.getInt("oncemax");
		int left = g.getInt("num") - g.getInt("buyNum");
		if (oncemax > 0 && count > oncemax) {
			return refusal(9, "已超出最大购买量", new JSONObject().put("g_id", g.getInt("g_id")).put("oncemax", oncemax));
		}
		if (count > left) {
			return refusal(4, "库存不足", new JSONObject().put("g_id", g.getInt("g_id")).put("num", left));
		}
		g.put("buyNum", g.getInt("buyNum") + count);
		int orderId = data().nextId("groupOrders", "order_id");
		String paySn = CartEndpoints.nextPaySn();
		double amount = Math.round(g.getDouble("g_price") * count * 100) / 100.0;
		JSONObject order = new JSONObject();
		order.put("order_id", orderId);
		order.put("paySn", paySn);
		order.put("member_id", memberId);
		order.put("g_id", g.getInt("g_id"));
		order.put("buyNum", count);
		order.put("g_price", g.getDouble("g_price"));
		order.put("amount", amount);
		order.put("add_time", now());
		data().table("groupOrders").add(order);

		JSONObject payment = new JSONObject();
		payment.put("paySn", paySn);
		payment.put("member_id", memberId);
		payment.put("amount", amount);
		payment.put("source", "group");
		payment.put("paid", false);
		data().table("payments").add(payment);

		return Endpoints.ok(new JSONArray().put(new JSONObject().put("paySn", paySn).put("order_id", orderId).put("amount", amount)));
	}

	/** A list row: the fields the app's parser reads, nowDate being the server's time. */
	private static JSONObject item(JSONObject g) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "g_id", "name", "before_price", "g_price", "fan_price", "image", "buyNum", "num", "oncemax", "endDate" }) {
			o.put(k, g.get(k));
		}
		o.put("nowDate", now());
		return o;
	}

	private static JSONObject refusal(int errcode, String errmsg, JSONObject item) throws Exception {
		JSONObject o = new JSONObject();
		o.put("errcode", errcode);
		o.put("errmsg", errmsg);
		o.put("items", new JSONArray().put(item));
		return o;
	}
}
