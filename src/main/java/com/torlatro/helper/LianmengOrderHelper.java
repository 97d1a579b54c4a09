/*
 * Converts JSON order responses into entity lists, with one parser for shop orders and one for
 * Taobao orders. Each parser reads the top-level "data" array, builds one entity per element by
 * copying named fields, and returns null instead of throwing when anything fails.
 */
package com.torlatro.helper;

import com.torlatro.entity.LianmengShopEntity;
import com.torlatro.entity.LianmengTaobaoEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LianmengOrderHelper {
	/**
	 * @return the parsed shop orders, or null if the response cannot be parsed
	 */
	public static List<LianmengShopEntity> parseShopOrderResponse(
			String sResponse) {
		// Any failure in this block is caught below and makes the whole result null, so one bad
		// element discards the orders already parsed. Failures include bad JSON, a missing "data"
		// array, or a missing field in any element.
		try {
			List<LianmengShopEntity> list = new ArrayList<LianmengShopEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// There is no empty check here, unlike the address and order parsers, so an empty
			// "data" array yields an empty list rather than null.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				LianmengShopEntity shopEntity = new LianmengShopEntity();
				shopEntity
						.setOrder_time(childJsonObject.getString("order_time"));
				// The mall name arrives URL-encoded. The one-argument decode turns percent escapes
				// and '+' into characters using the platform default charset.
				shopEntity.setMall_name(URLDecoder.decode(childJsonObject
						.getString("mall_name")));
				shopEntity.setUid(childJsonObject.getString("uid"));
				shopEntity
						.setItem_count(childJsonObject.getString("item_count"));
				shopEntity.setFxje(childJsonObject.getString("fxje"));
				shopEntity
						.setOrder_code(childJsonObject.getString("order_code"));
				shopEntity.setSales(childJsonObject.getString("sales"));
				shopEntity.setStatus(childJsonObject.getInt("status"));
				list.add(shopEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the parsed Taobao orders, or null if the response cannot be
	 *         parsed
	 */
	public static List<LianmengTaobaoEntity> parseTaobaoOrderResponse(
			String sResponse) {
		try {
			List<LianmengTaobaoEntity> list = new ArrayList<LianmengTaobaoEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				LianmengTaobaoEntity taobaoEntity = new LianmengTaobaoEntity();
				// Some JSON keys differ from the setter names: "create_time" fills addtime and
				// "real_pay_fee" fills pay_price. The item title below is URL-decoded like the
				// mall name.
				taobaoEntity.setAddtime(childJsonObject
						.getString("create_time"));
				taobaoEntity.setItem_num(childJsonObject.getString("item_num"));
				taobaoEntity.setItem_title(URLDecoder.decode(childJsonObject
						.getString("item_title")));
				taobaoEntity.setJifenbao(childJsonObject.getString("jifenbao"));
				taobaoEntity.setPay_price(childJsonObject
						.getString("real_pay_fee"));
				taobaoEntity.setPic_url(childJsonObject.getString("pic_url"));
				taobaoEntity.setShop_title(childJsonObject
						.getString("shop_title"));
				taobaoEntity.setTrade_id_former(childJsonObject
						.getString("trade_id_former"));
				taobaoEntity.setUid(childJsonObject.getString("uid"));
				taobaoEntity.setStatus(childJsonObject.getInt("status"));
				list.add(taobaoEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

}
