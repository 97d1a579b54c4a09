/*
 * Parses group-purchase JSON. parseGroupGoodsArray turns each element of "items" into a
 * GroupGoodsEntity for a listing. parseGoodInfo fills one GroupGoodInfoEntity with the same fields
 * plus class name, store contact and location. Both return null for an empty "items" array, or
 * when any element lacks a key or holds a value of the wrong type. They share no state and are
 * called independently.
 */
package com.torlatro.helper;

import com.torlatro.entity.GroupGoodInfoEntity;
import com.torlatro.entity.GroupGoodsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupGoodsHelper {
    /**
     * The list is allocated before the try, but an empty array or any exception replaces it with
     * null, so callers never receive an empty or half-filled list.
     */
    public static List<GroupGoodsEntity> parseGroupGoodsArray(String sResponse) {
        List<GroupGoodsEntity> groupGoodsLst = new ArrayList<GroupGoodsEntity>();
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray goodJsonArray = jsonObject.getJSONArray("items");
            if (goodJsonArray.length() <= 0) {
                groupGoodsLst = null;
            } else {
                for (int i = 0; i < goodJsonArray.length(); i++) {
                    JSONObject childJsonObject = goodJsonArray.getJSONObject(i);
                    GroupGoodsEntity gEntity = new GroupGoodsEntity();
                    gEntity.setG_id(childJsonObject.getInt("g_id"));
                    gEntity.setName(childJsonObject.getString("name"));
                    gEntity.setBefore_price(childJsonObject.getDouble("before_price"));
                    gEntity.setG_price(childJsonObject.getDouble("g_price"));
                    gEntity.setFan_price(childJsonObject.getDouble("fan_price"));
                    gEntity.setImage(childJsonObject.getString("image"));
                    gEntity.setBuyNum(childJsonObject.getInt("buyNum"));
                    gEntity.setNum(childJsonObject.getInt("num"));
                    gEntity.setOncemax(childJsonObject.getInt("oncemax"));
                    // Both dates are kept as strings exactly as sent. Nothing here parses them or
                    // compares them with the current time.
                    gEntity.setNowDate(childJsonObject.getString("nowDate"));
                    gEntity.setEndDate(childJsonObject.getString("endDate"));
                    groupGoodsLst.add(gEntity);

                }
            }
        } catch (Exception e) {
            groupGoodsLst = null;
        }
        return groupGoodsLst;

    }

    /**
     * Writes each element of "items" into the one entity in turn. With elements A and B, every
     * field ends with B's value. If B lacks "path", the whole result is null even though A was
     * complete.
     */
    public static GroupGoodInfoEntity parseGoodInfo(String sResponse) {
        GroupGoodInfoEntity goodsInfoEx = new GroupGoodInfoEntity();
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray gInfoArray = jsonObject.getJSONArray("items");
            if (gInfoArray.length() <= 0) {
                goodsInfoEx = null;
            } else {
                for (int i = 0; i < gInfoArray.length(); i++) {
                    JSONObject childJsonObject = gInfoArray.getJSONObject(i);
                    goodsInfoEx.setG_id(childJsonObject.getInt("g_id"));
                    goodsInfoEx.setName(childJsonObject.getString("name"));
                    goodsInfoEx.setBefore_price(childJsonObject.getDouble("before_price"));
                    goodsInfoEx.setG_price(childJsonObject.getDouble("g_price"));
                    goodsInfoEx.setFan_price(childJsonObject.getDouble("fan_price"));
                    goodsInfoEx.setImage(childJsonObject.getString("image"));
                    goodsInfoEx.setBuyNum(childJsonObject.getInt("buyNum"));
                    goodsInfoEx.setNum(childJsonObject.getInt("num"));
                    goodsInfoEx.setOncemax(childJsonObject.getInt("oncemax"));
                    goodsInfoEx.setNowDate(childJsonObject.getString("nowDate"));
                    goodsInfoEx.setEndDate(childJsonObject.getString("endDate"));
                    goodsInfoEx.setClassName(childJsonObject.getString("className"));
                    goodsInfoEx.setStore_id(childJsonObject.getInt("store_id"));
                    goodsInfoEx.setStore_name(childJsonObject.getString("store_name"));
                    goodsInfoEx.setStore_tel(childJsonObject.getString("store_tel"));
                    // Longitude and latitude are read as doubles from "store_long" and
                    // "store_latitude"; a missing coordinate nulls the whole result.
                    goodsInfoEx.setStore_long(childJsonObject.getDouble("store_long"));
                    goodsInfoEx.setStore_latitude(childJsonObject.getDouble("store_latitude"));
                    goodsInfoEx.setStore_address(childJsonObject.getString("store_address"));
                    goodsInfoEx.setArea_info(childJsonObject.getString("area_info"));
                    // "path" is the last key read, so an element without it fails only after all
                    // earlier setters have run. The catch still discards the entity.
                    goodsInfoEx.setPath(childJsonObject.getString("path"));

                }
            }
        } catch (Exception e) {
            goodsInfoEx = null;
        }
        return goodsInfoEx;

    }

}
