/*
 * Parses the "items" array of a JSON response into AreaEntity objects that carry code, type, name
 * and superior.
 */
package com.torlatro.helper;

import com.torlatro.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaHelper {
    /**
     * An empty "items" array gives an empty list, unlike the picture and cart parsers. Null comes
     * back only when parsing throws, for example when an element lacks "superior".
     */
    public static List<AreaEntity> parseAreaResponse(String sResponse) {
        List<AreaEntity> items;
        try {
            items = new ArrayList<AreaEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray areaJsonArray = jsonObject.getJSONArray("items");

            for (int i = 0; i < areaJsonArray.length(); i++) {
                JSONObject childJsonObject = areaJsonArray.getJSONObject(i);
                AreaEntity areaclass = new AreaEntity();
                areaclass.setCode(childJsonObject.getInt("code"));
                areaclass.setType(childJsonObject.getInt("type"));
                areaclass.setName(childJsonObject.getString("name"));
                areaclass.setSuperior(childJsonObject.getString("superior"));
                items.add(areaclass);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
}
