package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Reply;
import com.torlatro.stubs.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: goods detail and the catalogue's other requests. Not part of the app.
 */
final class CatalogueEndpoints {

	static final String SHOP_DEV = "appdev.shop.example";
	static final String BODY_PATH = "/GoodsBody.aspx";

	private CatalogueEndpoints() {
	}

	static void register() {
		StubServer.on(SHOP_DEV, Endpoints.MOBILE + "?cmd=getGoodsDetailByGoodsID", CatalogueEndpoints::getGoodsDetailByGoodsID);
		StubServer.on(SHOP_DEV, BODY_PATH, CatalogueEndpoints::goodsBody);
	}

	private static StubData data() {
		return StubServer.data();
	}

	/**
	 * One goods with its variants (the goods of the same goods_commonid, the asked one first):
	 * goods_body (the URL of its description page), goods_freight, gc_id, goodstype, store_id,
	 * store_name, goods_image, spec_name, images ([{goods_image}]), color and size (the variants'
	 * distinct values joined by ",", "" when none), goodsitems (size, color, goods_id, goods_name,
	 * goods_marketprice, goods_price, oldAgePensionfrom, goods_storage).
	 */
	static Object getGoodsDetailByGoodsID(Request r) throws Exception {
		int goodsId = r.getInt("goodsID", 0);
		JSONObject goods = data().find("goods", "goods_id", goodsId);
		if (goods == null) {
			throw new BadRequest("商品不存在或已下架");
		}
		List<JSONObject> variants = new ArrayList<JSONObject>();
		variants.add(goods);
		for (JSONObject g : data().findAll("goods", "goods_commonid", goods.getString("goods_commonid"))) {
			if (g != goods) {
				variants.add(g);
			}
		}
		Set<String> colors = new LinkedHashSet<String>();
		Set<String> sizes = new LinkedHashSet<String>();
		JSONArray items = new JSONArray();
		for (JSONObject g : variants) {
			String color = g.optString("color", "");
			String size = g.optString("size", "");
			if (color.length() > 0) {
				colors.add(color);
			}
			if (size.length() > 0) {
				sizes.add(size);
			}
			JSONObject item = new JSONObject();
			item.put("size", size);
			item.put("color", color);
			item.put("goods_id", g.getInt("goods_id"));
			item.put("goods_name", g.getString("goods_name"));
			item.put("goods_marketprice", g.getDouble("goods_marketprice"));
			item.put("goods_price", g.getDouble("goods_price"));
			item.put("oldAgePensionfrom", g.getDouble("oldAgePensionfrom"));
			item.put("goods_storage", g.getInt("goods_storage"));
			items.put(item);
		}
		JSONArray images = new JSONArray();
		JSONArray own = goods.optJSONArray("goods_images");
		if (own == null) {
			own = new JSONArray().put(goods.getString("goods_image"));
		}
		for (int i = 0; i < own.length(); i++) {
			images.put(new JSONObject().put("goods_image", own.getString(i)));
		}
		List<String> specs = new ArrayList<String>();
		if (!colors.isEmpty()) {
			specs.add("颜色");
		}
		if (!sizes.isEmpty()) {
			specs.add("尺码");
		}
		JSONObject store = data().find("stores", "store_id", goods.getInt("store_id"));

		JSONObject detail = new JSONObject();
		detail.put("goods_body", "http://" + SHOP_DEV + BODY_PATH + "?goodsID=" + goodsId);
		detail.put("goods_freight", goods.getDouble("goods_freight"));
		detail.put("gc_id", goods.getInt("gc_id"));
		detail.put("goodstype", 0);
		detail.put("store_id", goods.getInt("store_id"));
		detail.put("store_name", store == null ? "" : store.getString("store_name"));
		detail.put("goods_image", goods.getString("goods_image"));
		detail.put("spec_name", String.join(",", specs));
		detail.put("images", images);
		detail.put("color", String.join(",", colors));
		detail.put("size", String.join(",", sizes));
		detail.put("goodsitems", items);
		return Endpoints.ok(new JSONArray().put(detail));
	}

	/** The description page goods_body names: the goods' name and slogan as HTML. */
	static Object goodsBody(Request r) throws Exception {
		JSONObject goods = data().find("goods", "goods_id", r.getInt("goodsID", 0));
		if (goods == null) {
			return new Reply(404, "text/html; charset=utf-8", "<html><body>商品不存在</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		String html = "<html><body><h3>" + goods.getString("goods_name") + "</h3><p>" + goods.optString("goods_jingle", "")
				+ "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
