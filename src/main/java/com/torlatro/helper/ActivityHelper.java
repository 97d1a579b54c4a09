/*
 * Parses the "items" array of a JSON response into PicEntity objects, one per array element, kept
 * in array order.
 */
package com.torlatro.helper;

import com.torlatro.entity.PicEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHelper {
    /**
     * Returns null, not an empty list, when "items" is empty. It also returns null for the whole
     * list if any element lacks one of its ten keys or holds a value of the wrong type, so one bad
     * entry discards every other entry.
     */
    public static List<PicEntity> parseImgCycResponse(String sResponse) {
        List<PicEntity> items;
        try {
            items = new ArrayList<PicEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray cycJsonArray = jsonObject.getJSONArray("items");
            if (cycJsonArray.length() <= 0) {
                items = null;
            } else {
                for (int i = 0; i < cycJsonArray.length(); i++) {
                    JSONObject childJsonObject = cycJsonArray.getJSONObject(i);
                    PicEntity picclass = new PicEntity();
                    picclass.setID(childJsonObject.getInt("ID"));
                    picclass.setImgPath(childJsonObject.getString("imgPath"));
                    picclass.setCategoey(childJsonObject.getInt("categoey"));
                    picclass.setCommonCategoryValue(childJsonObject.getInt("commonCategoryValue"));
                    picclass.setTitle(childJsonObject.getString("title"));
                    picclass.setDescription(childJsonObject.getString("description"));
                    picclass.setBeginTime(childJsonObject.getString("beginTime"));
                    picclass.setEndTime(childJsonObject.getString("endTime"));
                    picclass.setCreateTime(childJsonObject.getString("createTime"));
                    picclass.setShowDirection(childJsonObject.getString("showDirection"));
                    items.add(picclass);
                }
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
}
