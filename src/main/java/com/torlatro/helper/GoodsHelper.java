/*
 * Parses product JSON into entities: a list of GoodsEntity for listings, and one GoodsDtailEntity
 * for a product detail. The detail's images and variant items are parsed from nested JSON text by
 * parseGoodsImages and parseGoodsCommonArray. Each method reports an empty array or any exception
 * as null. The nested parsers catch their own errors, so a bad element inside those arrays leaves
 * null in that field without failing the detail.
 */
package com.torlatro.helper;

import com.torlatro.entity.GoodsCommon;
import com.torlatro.entity.GoodsDtailEntity;
import com.torlatro.entity.GoodsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsHelper {
    /**
     * The list is created before the try and replaced by null on an empty "items" array or on any
     * exception, so a partly filled list is never returned.
     */
    public static List<GoodsEntity> parseGoodsArray(String sResponse) {
        List<GoodsEntity> goodslst = new ArrayList<GoodsEntity>();
        try {

            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray goodJsonArray = jsonObject.getJSONArray("items");
            if (goodJsonArray.length() <= 0) {
                goodslst = null;
            } else {
                for (int i = 0; i < goodJsonArray.length(); i++) {
                    JSONObject childJsonObject = goodJsonArray.getJSONObject(i);
                    GoodsEntity gEntity = new GoodsEntity();
                    gEntity.setGoods_id(childJsonObject.getInt("goods_id"));
                    gEntity.setGoods_commonid(childJsonObject.getInt("goods_commonid"));
                    gEntity.setOldAgePensionfrom(childJsonObject.getDouble("oldAgePensionfrom"));
                    gEntity.setGoods_name(childJsonObject.getString("goods_name"));
                    gEntity.setGoods_jingle(childJsonObject.getString("goods_jingle"));
                    gEntity.setGc_id(childJsonObject.getInt("gc_id"));
                    gEntity.setStore_id(childJsonObject.getInt("store_id"));
                    gEntity.setStore_name(childJsonObject.getString("store_name"));
                    gEntity.setGoods_price(childJsonObject.getDouble("goods_price"));
                    gEntity.setGoods_marketprice(childJsonObject.getDouble("goods_marketprice"));
                    gEntity.setGoods_storage(childJsonObject.getInt("goods_storage"));
                    gEntity.setGoods_image(childJsonObject.getString("goods_image"));
                    gEntity.setGoods_freight(childJsonObject.getDouble("goods_freight"));
                    gEntity.setGoods_salenum(childJsonObject.getInt("goods_salenum"));
                    gEntity.setColor_id(childJsonObject.getInt("color_id"));
                    gEntity.setEvaluation_good_star(childJsonObject.getInt("evaluation_good_star"));
                    gEntity.setEvaluation_count(childJsonObject.getInt("evaluation_count"));
                    goodslst.add(gEntity);
                }
            }
        } catch (Exception e) {
            goodslst = null;
        }
        return goodslst;
    }

    /**
     * Writes every element of "items" into the same entity, so later elements overwrite earlier
     * ones. With two elements, the result holds the second element's values. An empty array, or a
     * missing top-level key in any element, returns null.
     */
    public static GoodsDtailEntity parseGoods(String sResponse) {
        GoodsDtailEntity gDetailEntity = new GoodsDtailEntity();
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray gArray = jsonObject.getJSONArray("items");
            if (gArray.length() <= 0) {
                gDetailEntity = null;
            } else {
                for (int i = 0; i < gArray.length(); i++) {
                    JSONObject childJsonObject = gArray.getJSONObject(i);
                    gDetailEntity.setGoods_body(childJsonObject.getString("goods_body"));
                    gDetailEntity.setGoods_freight(childJsonObject.getDouble("goods_freight"));
                    gDetailEntity.setGc_id(childJsonObject.getInt("gc_id"));
                    // The response key is "goodstype", with no underscore, unlike the setter.
                    gDetailEntity.setGoods_type(childJsonObject.getInt("goodstype"));
                    gDetailEntity.setStore_id(childJsonObject.getInt("store_id"));
                    gDetailEntity.setStore_name(childJsonObject.getString("store_name"));
                    gDetailEntity.setGoods_image(childJsonObject.getString("goods_image"));
                    gDetailEntity.setSpec_name(childJsonObject.getString("spec_name"));
                    // fails the parse when "images" is missing or not an array
                    childJsonObject.getString("images");
                    childJsonObject.getJSONArray("images").toString();
                    // parseGoodsImages returns null instead of throwing. An element without
                    // "goods_image" therefore nulls only the image array, not the whole detail.
                    gDetailEntity.setImages(parseGoodsImages(childJsonObject.getString("images")));
                    gDetailEntity.setsColor(childJsonObject.getString("color"));
                    gDetailEntity.setsSize(childJsonObject.getString("size"));
                    // Variant items go through parseGoodsCommonArray, which likewise returns null
                    // on an empty array or a bad element rather than failing the detail.
                    gDetailEntity.setGoodsitems(parseGoodsCommonArray(childJsonObject.getString("goodsitems")));
                }
            }
        } catch (Exception ex) {
            gDetailEntity = null;
        }
        return gDetailEntity;
    }

    /**
     * Collects the "goods_image" string of each element, in order, into an array of the same
     * length. An empty array or any exception falls through to the final return of null.
     */
    public static String[] parseGoodsImages(String goodsImages) {
        try {
            List<String> imgLst = new ArrayList<String>();
            JSONArray jImgs = new JSONArray(goodsImages);
            if (jImgs.length() > 0) {
                for (int i = 0; i < jImgs.length(); i++) {
                    JSONObject childJsonObject = jImgs.getJSONObject(i);
                    imgLst.add(childJsonObject.getString("goods_image"));
                }
                // toArray fills this pre-sized array and returns it, which gives a String[] rather
                // than an Object[].
                String[] images = new String[imgLst.size()];
                return imgLst.toArray(images);

            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Each element becomes one GoodsCommon with its own size, color, prices and stock. An empty
     * array, or a missing key in any element, returns null for the whole list.
     */
    public static List<GoodsCommon> parseGoodsCommonArray(String sGoodsitems) {
        List<GoodsCommon> goodsCommonLst;
        try {
            goodsCommonLst = new ArrayList<GoodsCommon>();
            JSONArray itemsArray = new JSONArray(sGoodsitems);
            if (itemsArray.length() <= 0) {
                goodsCommonLst = null;
            } else {
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject childJsonObject = itemsArray.getJSONObject(j);
                    GoodsCommon goodsCommon = new GoodsCommon();
                    goodsCommon.setSize(childJsonObject.getString("size"));
                    goodsCommon.setColor(childJsonObject.getString("color"));
                    goodsCommon.setGoods_id(childJsonObject.getInt("goods_id"));
                    goodsCommon.setGoods_name(childJsonObject.getString("goods_name"));
                    goodsCommon.setGoods_marketprice(childJsonObject.getDouble("goods_marketprice"));
                    goodsCommon.setGoods_price(childJsonObject.getDouble("goods_price"));
                    goodsCommon.setOldAgePensionfrom(childJsonObject.getDouble("oldAgePensionfrom"));
                    goodsCommon.setGoods_storage(childJsonObject.getInt("goods_storage"));
                    goodsCommonLst.add(goodsCommon);
                }
            }
        } catch (Exception ex) {
            goodsCommonLst = null;
        }
        return goodsCommonLst;
    }
}
