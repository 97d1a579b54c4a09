/*
 * Parses the "data" array of a JSON response into LianmengEntity records with id, title, link,
 * sort key and image, all read as strings.
 */
package com.torlatro.helper;

import com.torlatro.entity.LianmengEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LianmengHelper {
    /**
     * An empty array gives an empty list, and any parse error gives null.
     */
    public static List<LianmengEntity> parseLianmengArray(String sResponse) {
        List<LianmengEntity> items;
        try {
            items = new ArrayList<LianmengEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject childJsonObject = jsonArray.getJSONObject(i);
                LianmengEntity lianmengEntity = new LianmengEntity();
                lianmengEntity.setId(childJsonObject.getString("id"));
                // Only the title is URL-decoded, turning percent escapes and plus signs into text
                // with the platform default charset. The link and image are stored as received.
                lianmengEntity.setTitle(URLDecoder.decode(childJsonObject.getString("title")));
                lianmengEntity.setYiqifaurl(childJsonObject.getString("yiqifaurl"));
                lianmengEntity.setSort(childJsonObject.getString("sort"));
                lianmengEntity.setImg(childJsonObject.getString("img"));
                items.add(lianmengEntity);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
}
