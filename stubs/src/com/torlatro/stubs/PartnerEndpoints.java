package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: partner malls, their orders and claiming an order. Not part of the app.
 *
 * Tables (stubs/data/partner.json): partner_malls (id, type 1 shopping / 2 travel, jszxId of the
 * member, title, yiqifaurl, sort, img: a full URL or a path on img.example when it holds "upload"),
 * partner_shop_orders (order_code, jszxid, uid, mall_name, order_time in seconds, item_count, sales,
 * fxje, status 0 / 1 / -1) and partner_taobao_orders (trade_id_former, jszxid and uid, both "" while
 * nobody has claimed it, item_title, shop_title, item_num, real_pay_fee, jifenbao, pic_url,
 * create_time, status 1..5). The app posts JSON bodies.
 */
final class PartnerEndpoints {

	static final String MALLS = "union.partner.example";
	static final String ORDERS = "orders.example";
	static final String CLAIM = "union.shop.example";
	static final String PATH = "/index.php";
	/** errcode of a page of orders; any other code is "no orders (on this page)". */
	static final int ORDERS_OK = 1001;
	static final int NO_ORDERS = 1002;

	private PartnerEndpoints() {
	}

	static void register() {
		StubServer.onTls(MALLS, PATH + "?act=mall", PartnerEndpoints::mall);
		StubServer.on(ORDERS, PATH + "?act=mall_order", r -> orders(r, "partner_shop_orders", "order_time"));
		StubServer.on(ORDERS, PATH + "?act=tradelist", r -> orders(r, "partner_taobao_orders", "create_time"));
		StubServer.onTls(CLAIM, PATH + "?act=comfirm", PartnerEndpoints::comfirm);
	}

	private static StubData data() {
		return StubServer.data();
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The member whose jszxId the app posts as jszxid; a BadRequest when there is none. */
	private static JSONObject member(Request r) {
		JSONObject m = data().find("members", "jszxId", r.require("jszxid"));
		if (m == null) {
			throw new BadRequest("用户不存在");
		}
		return m;
	}

	/**
	 * The member's partner malls of one type (1 or 2), by sort: {"errcode":1,"errmsg":"","data":[id,
	 * title (URL-encoded), yiqifaurl, sort, img]}. Pictures under img.example are served.
	 */
	static Object mall(Request r) throws Exception {
		int type = r.getInt("type", 0);
		if (type != 1 && type != 2) {
			throw new BadRequest("type must be 1 or 2");
		}
		String jszxId = member(r).optString("jszxId");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject m : data().findAll("partner_malls", "jszxId", jszxId)) {
			if (m.getInt("type") == type) {
				hits.add(m);
			}
		}
		hits.sort(Comparator.comparingInt(m -> m.optInt("sort")));
		JSONArray items = new JSONArray();
		for (JSONObject m : hits) {
			JSONObject item = new JSONObject();
			item.put("id", m.getString("id"));
			item.put("title", encode(m.getString("title")));
			item.put("yiqifaurl", m.getString("yiqifaurl"));
			item.put("sort", m.getString("sort"));
			item.put("img", m.getString("img"));
			items.put(item);
			String img = m.getString("img");
			String url = img.contains("upload") ? "http://img.example/" + img : img;
			if (url.startsWith("http://img.example/") && data().picture("img.example", URI.create(url).getPath()) == null) {
				data().putPicture(url, Pictures.solid(160, 80, Pictures.colourOf(url)));
			}
		}
		JSONObject o = new JSONObject();
		o.put("errcode", 1);
		o.put("errmsg", "");
		o.put("data", items);
		return o;
	}

	/**
	 * One page (page from 1, pagesize) of the member's orders, newest first:
	 * {"errcode":1001,"errmsg":"","data":[...]}; a page with none answers errcode 1002.
	 * Text fields the app decodes (mall_name, item_title, errmsg) are URL-encoded.
	 */
	static Object orders(Request r, String table, final String timeField) throws Exception {
		int page = r.getInt("page", 1);
		int size = r.getInt("pagesize", 10);
		if (page < 1 || size < 1) {
			throw new BadRequest("page and pagesize must be positive");
		}
		String jszxId = member(r).optString("jszxId");
		List<JSONObject> hits = data().findAll(table, "jszxid", jszxId);
		hits.sort(Comparator.comparing((JSONObject o) -> o.optString(timeField)).reversed());
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
			JSONObject item = Endpoints.copy(hits.get(i));
			item.remove("jszxid");
			for (String key : new String[] { "mall_name", "item_title" }) {
				if (item.has(key)) {
					item.put(key, encode(item.getString(key)));
				}
			}
			items.put(item);
		}
		JSONObject o = new JSONObject();
		if (items.length() == 0) {
			o.put("errcode", NO_ORDERS);
			o.put("errmsg", encode("没有订单"));
		} else {
			o.put("errcode", ORDERS_OK);
			o.put("errmsg", "");
		}
		o.put("data", items);
		return o;
	}

	/**
	 * Claims a Taobao order (q: its number) for the member with mobile tel: errcode 1 when it was
	 * unclaimed (it is the member's from now on), 0 when no member has that mobile, -1 when no
	 * unclaimed order has that number.
	 */
	static Object comfirm(Request r) throws Exception {
		String q = r.require("q");
		JSONObject m = data().find("members", "mobile", r.get("tel", "").trim());
		JSONObject o = new JSONObject();
		if (m == null) {
			o.put("errcode", 0);
			o.put("errmsg", "用户不存在");
			return o;
		}
		JSONObject order = data().find("partner_taobao_orders", "trade_id_former", q);
		if (order == null || order.optString("jszxid").length() > 0) {
			o.put("errcode", -1);
			o.put("errmsg", "订单不存在或已被认领");
			return o;
		}
		order.put("jszxid", m.optString("jszxId"));
		order.put("uid", m.optString("member_id"));
		o.put("errcode", 1);
		o.put("errmsg", "认领成功");
		return o;
	}
}
