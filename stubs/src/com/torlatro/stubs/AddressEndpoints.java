package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: delivery addresses and invoices, kept per member in the tables "addresses"
 * (address_id, member_id, true_name, area_id, city_id, area_info, address, tel_phone, mob_phone)
 * and "invoices" (inv_id, member_id, inv_state "1" = ordinary invoice, inv_title, inv_content).
 * Not part of the app.
 */
final class AddressEndpoints {

	private static final String SHOP_SERVICE = "appdev.shop-service.example";
	/** The host the app's delete buttons call. */
	private static final String API = "api.example";

	private AddressEndpoints() {
	}

	static void register() {
		StubServer.onTls(Endpoints.SHOP_API, Endpoints.MOBILE + "?cmd=getAddress", AddressEndpoints::getAddress);
		StubServer.on(Endpoints.SHOP_API, Endpoints.MOBILE + "?cmd=insertAddress", AddressEndpoints::insertAddress);
		StubServer.on(API, Endpoints.MOBILE + "?cmd=deleteAddress", AddressEndpoints::deleteAddress);
		StubServer.on(Endpoints.SHOP_API + " " + SHOP_SERVICE, Endpoints.MOBILE + "?cmd=getInvoice", AddressEndpoints::getInvoice);
		StubServer.on(SHOP_SERVICE, Endpoints.MOBILE + "?cmd=addInvoice", AddressEndpoints::addInvoice);
		StubServer.on(API, Endpoints.MOBILE + "?cmd=deleteInvoce", AddressEndpoints::deleteInvoice);
	}

	private static StubData data() {
		return StubServer.data();
	}

	/** {"errcode":1,"errmsg":"","items":[]}: a change that was made. */
	private static JSONObject done() throws Exception {
		return Endpoints.ok(new JSONArray());
	}

	/** The known member of parameter memberID; a BadRequest otherwise. */
	private static String member(Request r) {
		String id = r.require("memberID");
		if (data().find("members", "member_id", id) == null) {
			throw new BadRequest("会员不存在");
		}
		return id;
	}

	/** The rows of table that belong to member, as copies without member_id, oldest first. */
	private static JSONArray rowsOf(String table, String member) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject row : data().findAll(table, "member_id", member)) {
			JSONObject item = Endpoints.copy(row);
			item.remove("member_id");
			items.put(item);
		}
		return items;
	}

	/** The member's addresses (memberID); none gives an empty items array. */
	static Object getAddress(Request r) throws Exception {
		return Endpoints.ok(rowsOf("addresses", member(r)));
	}

	/**
	 * Adds an address (JSON body: memberID, trueName, provinceID, cityID, areaID, address, telphone,
	 * mobilePhone). The district must lie in the city and the city in the province; area_info is
	 * their names joined by spaces.
	 */
	static Object insertAddress(Request r) throws Exception {
		String member = member(r);
		String name = r.require("trueName");
		String mobile = r.require("mobilePhone");
		String street = r.require("address");
		JSONObject district = area(r.get("areaID"), 3);
		JSONObject city = area(r.get("cityID"), 2);
		JSONObject province = area(r.get("provinceID"), 1);
		if (!district.getString("superior").equals(city.getString("code"))
				|| !city.getString("superior").equals(province.getString("code"))) {
			throw new BadRequest("所在地区不正确");
		}
		JSONObject row = new JSONObject();
		row.put("address_id", data().nextId("addresses", "address_id"));
		row.put("member_id", Integer.parseInt(member));
		row.put("true_name", name);
		row.put("area_id", district.getInt("code"));
		row.put("city_id", city.getInt("code"));
		row.put("area_info", province.getString("name") + " " + city.getString("name") + " " + district.getString("name"));
		row.put("address", street);
		row.put("tel_phone", r.get("telphone", ""));
		row.put("mob_phone", mobile);
		data().table("addresses").add(row);
		return done();
	}

	/** The area of that code and level (1 province, 2 city, 3 district); a BadRequest otherwise. */
	private static JSONObject area(String code, int type) {
		JSONObject a = code == null ? null : data().find("areas", "code", code.trim());
		if (a == null || a.optInt("type") != type) {
			throw new BadRequest("所在地区不正确");
		}
		return a;
	}

	/** Deletes the address addressID. */
	static Object deleteAddress(Request r) throws Exception {
		remove("addresses", "address_id", r.require("addressID"), "地址不存在");
		return done();
	}

	/** The member's invoices (memberID); none gives an empty items array. */
	static Object getInvoice(Request r) throws Exception {
		return Endpoints.ok(rowsOf("invoices", member(r)));
	}

	/** Adds an ordinary invoice (memberID, title, content; the body's values win over the query's). */
	static Object addInvoice(Request r) throws Exception {
		JSONObject row = new JSONObject();
		row.put("member_id", Integer.parseInt(member(r)));
		row.put("inv_title", r.require("title"));
		row.put("inv_content", r.require("content"));
		row.put("inv_state", "1");
		row.put("inv_id", data().nextId("invoices", "inv_id"));
		data().table("invoices").add(row);
		return done();
	}

	/** Deletes the invoice invoiceID. */
	static Object deleteInvoice(Request r) throws Exception {
		remove("invoices", "inv_id", r.require("invoiceID"), "发票不存在");
		return done();
	}

	private static void remove(String table, String field, String id, String missing) {
		for (Iterator<JSONObject> it = data().table(table).iterator(); it.hasNext();) {
			if (id.equals(it.next().optString(field))) {
				it.remove();
				return;
			}
		}
		throw new BadRequest(missing);
	}
}
