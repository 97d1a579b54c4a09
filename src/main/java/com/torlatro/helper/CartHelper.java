/*
 * Builds a two-level cart from JSON. Each element of "items" becomes a CartEntity for one store,
 * and its nested "shopnccartitems" value is handed as text to parseCartGoodsArray, which turns it
 * into CartGoodsEntity lines. Both levels start every entry unchecked and report an empty array or
 * any parse error as null.
 */
package com.torlatro.helper;

import com.torlatro.entity.CartEntity;
import com.torlatro.entity.CartGoodsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartHelper {
    /**
     * A failure inside the goods parser does not fail this method. parseCartGoodsArray catches its
     * own errors and returns null, and that null is stored as the store's goods list.
     */
    public static List<CartEntity> parseCartItemString(String sResponse) {
        List<CartEntity> items;
        try {
            items = new ArrayList<CartEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray cartJsonArray = jsonObject.getJSONArray("items");
            if (cartJsonArray.length() <= 0) {
                items = null;
            } else {
                for (int i = 0; i < cartJsonArray.length(); i++) {
                    JSONObject childJsonObject = cartJsonArray.getJSONObject(i);
                    CartEntity cartclass = new CartEntity();
                    cartclass.setStore_id(childJsonObject.getString("store_id"));
                    cartclass.setStore_name(childJsonObject.getString("store_name"));
                    // Every store starts unselected; the flag is not read from the response.
                    cartclass.setIsCheck(false);
                    cartclass.setShopnccartitems(parseCartGoodsArray(childJsonObject.getString("shopnccartitems")));
                    items.add(cartclass);
                }
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }

    public static List<CartGoodsEntity> parseCartGoodsArray(String sGoodsArray) {
        List<CartGoodsEntity> cartgoods;
        try {
            cartgoods = new ArrayList<CartGoodsEntity>();
            JSONArray jsonarray = new JSONArray(sGoodsArray);
            if (jsonarray.length() <= 0) {
                cartgoods = null;
            } else {
                for (int j = 0; j < jsonarray.length(); j++) {
                    JSONObject childJsonObject = jsonarray.getJSONObject(j);
                    CartGoodsEntity cartentity = new CartGoodsEntity();
                    cartentity.setCart_id(childJsonObject.getString("cart_id"));
                    cartentity.setGoods_id(childJsonObject.getString("goods_id"));
                    cartentity.setGoods_num(childJsonObject.getInt("goods_num"));
                    cartentity.setGoods_name(childJsonObject.getString("goods_name"));
                    // Type and category id are set to fixed values on every goods line, whatever
                    // the response holds.
                    cartentity.setGoods_type("1");
                    cartentity.setGoods_gc_id("168");
                    cartentity.setGoods_image(childJsonObject.getString("goods_image"));
                    // Prices are taken from the response as they stand. total_price is not
                    // recomputed from goods_price and goods_num.
                    cartentity.setGoods_price(childJsonObject.getDouble("goods_price"));
                    cartentity.setGoods_freight(childJsonObject.getDouble("goods_freight"));
                    cartentity.setTotal_price(childJsonObject.getDouble("total_price"));
                    cartentity.setIsCheck(false);
                    cartgoods.add(cartentity);
                }
            }
        } catch (Exception e) {
            cartgoods = null;
        }
        return cartgoods;
    }
}
