package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in servers' endpoints, one method each, registered in {@link #register()} by host,
 * path and cmd exactly as the app's URLs name them. To add one: write a method
 * {@code static Object name(Request r)} that reads r's parameters, works on {@link #data()} and
 * returns the answer (usually {@link #ok}), then add one {@code StubServer.on(...)} line below.
 * Not part of the app.
 */
final class Endpoints {

	static final String MALL_API = "api.mall.example";
	static final String MALL_DEV = "appdev.mall.example";
	static final String SHOP_API = "api.shop.example";
	static final String MOBILE = "/MobileService.ashx";

	private Endpoints() {
	}

	static void register() {
		StubServer.on(MALL_API + " " + MALL_DEV, MOBILE + "?cmd=goodsPage", Endpoints::goodsPage);
		StubServer.on(MALL_API, MOBILE + "?cmd=getGoodsClass", Endpoints::getGoodsClass);
		StubServer.on(MALL_API, MOBILE + "?cmd=getShopCart", Endpoints::getShopCart);
		StubServer.on(SHOP_API, MOBILE + "?cmd=getArea", Endpoints::getArea);
		CatalogueEndpoints.register();
		AccountEndpoints.register();
		AddressEndpoints.register();
		CartEndpoints.register();
		OrderEndpoints.register();
		GroupEndpoints.register();
		PartnerEndpoints.register();
		DeskEndpoints.register();
	}

	private static StubData data() {
		return StubServer.data();
	}

	/** {"errcode":1,"errmsg":"","items":items} */
	static JSONObject ok(JSONArray items) throws Exception {
		JSONObject o = new JSONObject();
		o.put("errcode", 1);
		o.put("errmsg", "");
		o.put("items", items);
		return o;
	}

	/** A copy of a record (answers never hand out the stored object). */
	static JSONObject copy(JSONObject row) throws Exception {
		return new JSONObject(row.toString());
	}

	/**
	 * One page of goods: gcID (0 all; else that category and those below it), goodsName (part of
	 * the name, any case), orderType (1 sales, 2 hot = clicks, 3 price, else goods id), orderOrient
	 * (0 ascending, else descending), baseid (how many the caller already holds), pageSize.
	 */
	static Object goodsPage(Request r) throws Exception {
		final int gcId = r.getInt("gcID", 0);
		String name = r.get("goodsName", "").trim().toLowerCase();
		int pageSize = r.getInt("pageSize", 10);
		int orient = r.getInt("orderOrient", 1);
		int orderType = r.getInt("orderType", 0);
		int baseid = r.getInt("baseid", 0);
		if (pageSize <= 0 || baseid < 0) {
			throw new BadRequest("pageSize must be positive and baseid not negative");
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject g : data().table("goods")) {
			if (gcId != 0 && !data().inCategory(g.getString("gc_id"), String.valueOf(gcId))) {
				continue;
			}
			if (name.length() > 0 && !g.getString("goods_name").toLowerCase().contains(name)) {
				continue;
			}
			hits.add(g);
		}
		final String key = orderType == 1 ? "goods_salenum" : orderType == 2 ? "goods_click"
				: orderType == 3 ? "goods_price" : "goods_id";
		Comparator<JSONObject> order = Comparator.comparingDouble(g -> g.optDouble(key, 0));
		if (orient != 0) {
			order = order.reversed();
		}
		hits.sort(order.thenComparingInt(g -> g.optInt("goods_id")));

		JSONArray items = new JSONArray();
		for (int i = baseid; i < hits.size() && i < baseid + pageSize; i++) {
			JSONObject item = copy(hits.get(i));
			JSONObject store = data().find("stores", "store_id", item.getInt("store_id"));
			item.put("store_name", store == null ? "" : store.getString("store_name"));
			items.put(item);
		}
		JSONObject answer = ok(items);
		answer.put("total", hits.size());
		return answer;
	}

	/**
	 * Every category, flat: gc_id, gc_name, gc_parent_id ("0" at the top), gc_thumb. A row
	 * {"page": text} instead answers that text as it is, as a failing server's page (not JSON).
	 */
	static Object getGoodsClass(Request r) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject c : data().table("categories")) {
			if (c.has("page")) {
				return c.getString("page");
			}
			items.put(copy(c));
		}
		return ok(items);
	}

	/**
	 * The member's cart grouped by store: store_id, store_name, shopnccartitems (cart_id,
	 * goods_id, goods_num, goods_name, goods_image, goods_price, goods_freight, total_price).
	 * No rows (unknown member) gives an empty items array.
	 */
	static Object getShopCart(Request r) throws Exception {
		String member = r.require("memberID");
		Map<String, JSONObject> stores = new LinkedHashMap<String, JSONObject>();
		for (JSONObject row : data().findAll("carts", "member_id", member)) {
			JSONObject g = data().find("goods", "goods_id", row.getInt("goods_id"));
			if (g == null) {
				continue;
			}
			String storeId = g.getString("store_id");
			JSONObject store = stores.get(storeId);
			if (store == null) {
				JSONObject s = data().find("stores", "store_id", storeId);
				store = new JSONObject();
				store.put("store_id", storeId);
				store.put("store_name", s == null ? "" : s.getString("store_name"));
				store.put("shopnccartitems", new JSONArray());
				stores.put(storeId, store);
			}
			int num = row.getInt("goods_num");
			double price = g.getDouble("goods_price");
			JSONObject item = new JSONObject();
			item.put("cart_id", row.getString("cart_id"));
			item.put("goods_id", g.getString("goods_id"));
			item.put("store_id", storeId);
			item.put("goods_num", num);
			item.put("goods_name", g.getString("goods_name"));
			item.put("goods_image", g.getString("goods_image"));
			item.put("goods_price", price);
			item.put("goods_freight", g.getDouble("goods_freight"));
			item.put("total_price", Math.round(price * num * 100) / 100.0);
			store.getJSONArray("shopnccartitems").put(item);
		}
		return ok(new JSONArray(new ArrayList<Object>(stores.values())));
	}

	/**
	 * The whole area tree, flat: code, type (1 province, 2 city, 3 district), name, superior ("1" for provinces).
	 * Each download is logged in the table "area_downloads" (at: the time), as a server's access log would.
	 */
	static Object getArea(Request r) throws Exception {
		data().table("area_downloads").add(new JSONObject().put("at", System.currentTimeMillis()));
		JSONArray items = new JSONArray();
		for (JSONObject a : data().table("areas")) {
			items.put(copy(a));
		}
		return ok(items);
	}
}
