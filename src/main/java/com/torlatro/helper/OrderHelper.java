/*
 * Parses order-list JSON responses into order entities together with their nested goods. Each
 * order parser walks the top-level "items" array and maps fields into OrderEntity or
 * OrderInfoEntity. It then hands each order's "goodsitems" text to one of the two goods parsers,
 * which build GoodsEntity lists. Every method returns null on an empty array or any parse error. A
 * failure inside a goods parser only leaves that order's goods null, while a failure at order
 * level drops the whole list.
 */
package com.torlatro.helper;

import com.torlatro.entity.GoodsEntity;
import com.torlatro.entity.OrderEntity;
import com.torlatro.entity.OrderInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHelper {

	/**
	 * 解析订单列表
	 * 
	 * @return the parsed orders, or null if there are none or the response
	 *         cannot be parsed
	 */
	public static List<OrderEntity> parseOrderString(String sResponse) {
		// Anything thrown while reading the response or any order field is caught below. For
		// example, three orders where the second lacks "pay_sn" give null, not one order.
		try {
			List<OrderEntity> list = new ArrayList<OrderEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			if (jsonArray.length() <= 0)
				return null;
			// Orders are appended in the response's array order, so list positions match the JSON.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				OrderEntity payOrderEntity = new OrderEntity();
				payOrderEntity.setPaySn(childJsonObject.getString("pay_sn"));
				payOrderEntity.setAddTime(childJsonObject.getString("add_time"));
				// Several JSON keys differ from the setter names: "goods_amountpaysn" fills
				// goodsAmount, "oldAgePensionfrom" fills ylGold, and "shipping_feepaysn" fills
				// shippingFee. The order_state fields go into the pay state setters.
				payOrderEntity.setGoodsAmount(childJsonObject
						.getString("goods_amountpaysn"));
				payOrderEntity.setOrderAmountpaysn(childJsonObject
						.getString("order_amountpaysn"));
				payOrderEntity.setYlGold(childJsonObject
						.getString("oldAgePensionfrom"));
				payOrderEntity.setShippingFee(childJsonObject
						.getString("shipping_feepaysn"));
				payOrderEntity.setPayState(childJsonObject
						.getString("order_state"));
				payOrderEntity.setPayStateName(childJsonObject
						.getString("order_statename"));
				payOrderEntity
						.setEvaluationState(childJsonObject
								.getString("evaluation_state"));
				payOrderEntity.setEvaluationStatename(childJsonObject
						.getString("evaluation_statename"));
				// goodsitems is read as a string and reparsed as an array. parseGoodsArray catches
				// its own errors, so an empty or malformed goods list sets null here without
				// failing the order. A missing "goodsitems" key, however, throws and fails the
				// whole list.
				payOrderEntity.setGoodsItems(parseGoodsArray(childJsonObject
						.getString("goodsitems")));
				list.add(payOrderEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析订单信息列表
	 * 
	 * @return the parsed orders, or null if there are none or the response
	 *         cannot be parsed
	 */
	public static List<OrderInfoEntity> parseOrderItemString(String sResponse) {
		// This parser reads the same order fields as parseMyOrderString; the two differ only in
		// which goods parser handles "goodsitems".
		try {
			List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			if (jsonArray.length() <= 0)
				return null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				OrderInfoEntity orderEntity = new OrderInfoEntity();
				// Every order field, including ids and amounts, is stored as a string, so no
				// numeric conversion or rounding happens here.
				orderEntity.setOrderSn(childJsonObject.getString("order_sn"));
				orderEntity.setAddTime(childJsonObject.getString("add_time"));
				orderEntity.setStoreId(childJsonObject.getString("store_id"));
				orderEntity
						.setStoreName(childJsonObject.getString("store_name"));
				orderEntity.setGoodsAmount(childJsonObject
						.getString("goods_amount"));
				orderEntity.setOrderAmount(childJsonObject
						.getString("order_amount"));
				orderEntity.setPaymentCode(childJsonObject
						.getString("payment_code"));
				orderEntity.setOrderId(childJsonObject.getString("order_id"));
				orderEntity.setShipping_fee(childJsonObject
						.getString("shipping_fee"));
				orderEntity.setOrderState(childJsonObject
						.getString("order_state"));
				orderEntity.setCom(childJsonObject.getString("com"));
				orderEntity.setNu(childJsonObject.getString("nu"));
				orderEntity
						.setEvaluationState(childJsonObject
								.getString("evaluation_state"));
				orderEntity.setEvaluationStatename(childJsonObject
						.getString("evaluation_statename"));
				orderEntity.setGoodsItems(parseGoodsArray(childJsonObject
						.getString("goodsitems")));
				list.add(orderEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * {"goods_id": "商品ID", "goods_num": "购买数量", "goods_price":
	 * "商品价格", "goods_name": "商品名称","goods_image": "商品图片"}
	 * 
	 * @return the parsed goods, or null if there are none or the array
	 *         cannot be parsed
	 */
	public static List<GoodsEntity> parseGoodsArray(String sResponse) {
		try {
			List<GoodsEntity> list = new ArrayList<GoodsEntity>();
			// The input here is the array text itself, not an object wrapping "items". A string
			// that is not a JSON array throws and yields null.
			JSONArray jsonArray = new JSONArray(sResponse);

			if (jsonArray.length() <= 0)
				return null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				GoodsEntity goodEntity = new GoodsEntity();
				// goods_id and goods_num are read as ints and goods_price as a double, and
				// goods_num fills goods_count. This parser never sets rec_id.
				goodEntity.setGoods_id(childJsonObject.getInt("goods_id"));
				goodEntity.setGoods_count(childJsonObject.getInt("goods_num"));
				goodEntity.setGoods_name(childJsonObject
						.getString("goods_name"));
				goodEntity.setGoods_image(childJsonObject
						.getString("goods_image"));
				goodEntity.setGoods_price(childJsonObject
						.getDouble("goods_price"));
				list.add(goodEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析订单列表
	 * 
	 * @return the parsed orders, or null if there are none or the response
	 *         cannot be parsed
	 */
	public static List<OrderInfoEntity> parseMyOrderString(String sResponse) {
		try {
			List<OrderInfoEntity> list = new ArrayList<OrderInfoEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			if (jsonArray.length() <= 0)
				return null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				OrderInfoEntity orderEntity = new OrderInfoEntity();
				orderEntity.setOrderSn(childJsonObject.getString("order_sn"));
				orderEntity.setAddTime(childJsonObject.getString("add_time"));
				orderEntity.setStoreId(childJsonObject.getString("store_id"));
				orderEntity
						.setStoreName(childJsonObject.getString("store_name"));
				orderEntity.setGoodsAmount(childJsonObject
						.getString("goods_amount"));
				orderEntity.setOrderAmount(childJsonObject
						.getString("order_amount"));
				orderEntity.setPaymentCode(childJsonObject
						.getString("payment_code"));
				orderEntity.setOrderId(childJsonObject.getString("order_id"));
				orderEntity.setShipping_fee(childJsonObject
						.getString("shipping_fee"));
				orderEntity.setOrderState(childJsonObject
						.getString("order_state"));
				orderEntity.setCom(childJsonObject.getString("com"));
				orderEntity.setNu(childJsonObject.getString("nu"));
				orderEntity
						.setEvaluationState(childJsonObject
								.getString("evaluation_state"));
				orderEntity.setEvaluationStatename(childJsonObject
						.getString("evaluation_statename"));
				// This line is the only difference from parseOrderItemString: goods go through
				// parseMyGoodsArray, which also captures rec_id.
				orderEntity.setGoodsItems(parseMyGoodsArray(childJsonObject
						.getString("goodsitems")));
				list.add(orderEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * { "rec_id": "rec_id", "goods_id": "商品ID", "goods_name": "商品名称",
	 * "goods_price": "商品价格","goods_num": "购买数量","goods_image": "商品图片" }
	 * 
	 * @return the parsed goods, or null if there are none or the array
	 *         cannot be parsed
	 */
	public static List<GoodsEntity> parseMyGoodsArray(String sResponse) {
		try {
			List<GoodsEntity> list = new ArrayList<GoodsEntity>();
			JSONArray jsonArray = new JSONArray(sResponse);

			if (jsonArray.length() <= 0)
				return null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				GoodsEntity goodEntity = new GoodsEntity();
				// rec_id is required here. An element without it makes this parser return null,
				// which leaves the enclosing order's goods null rather than failing the order.
				goodEntity.setRec_id(childJsonObject.getInt("rec_id"));
				goodEntity.setGoods_id(childJsonObject.getInt("goods_id"));
				goodEntity.setGoods_name(childJsonObject
						.getString("goods_name"));
				goodEntity.setGoods_price(childJsonObject
						.getDouble("goods_price"));
				goodEntity.setGoods_count(childJsonObject.getInt("goods_num"));
				goodEntity.setGoods_image(childJsonObject
						.getString("goods_image"));
				list.add(goodEntity);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

}
