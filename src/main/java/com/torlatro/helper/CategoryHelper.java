/*
 * Parses the "items" array of a JSON response into CategoryEntity objects, keeping id, name,
 * parent id and thumbnail as strings.
 */
package com.torlatro.helper;

import com.torlatro.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryHelper {
    /**
     * An empty "items" array gives an empty list. A malformed body, or a missing key in any
     * element, gives null for the whole result. Parent ids are stored as given and are not linked
     * into a tree here.
     */
    public static List<CategoryEntity> parseCategoryResponse(String sResponse) {
        List<CategoryEntity> items;
        try {
            items = new ArrayList<CategoryEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray categoryJsonArray = jsonObject.getJSONArray("items");

            for (int i = 0; i < categoryJsonArray.length(); i++) {
                JSONObject childJsonObject = categoryJsonArray.getJSONObject(i);
                CategoryEntity categoryclass = new CategoryEntity();
                categoryclass.setGc_id(childJsonObject.getString("gc_id"));
                categoryclass.setGc_name(childJsonObject.getString("gc_name"));
                categoryclass.setGc_parent_id(childJsonObject.getString("gc_parent_id"));
                categoryclass.setGc_thumb(childJsonObject.getString("gc_thumb"));
                items.add(categoryclass);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
}
