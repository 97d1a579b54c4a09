package com.torlatro.helper;

import com.torlatro.entity.LianmengEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LianmengHelper {
    /**
     * Reads "data"; an empty array gives an empty list, while bad input or a missing field gives
     * null.
     */
    public static List<LianmengEntity> parseLianmengArray(String sResponse) {
        List<LianmengEntity> items;
        try {
            items = new ArrayList<LianmengEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray cycJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < cycJsonArray.length(); i++) {
                JSONObject childJsonObject = cycJsonArray.getJSONObject(i);
                LianmengEntity picclass = new LianmengEntity();
                picclass.setId(childJsonObject.getString("id"));
                // Only the title is URL-decoded, using the platform default charset; the other
                // fields are stored as received.
                picclass.setTitle(URLDecoder.decode(childJsonObject.getString("title")));
                picclass.setYiqifaurl(childJsonObject.getString("yiqifaurl"));
                picclass.setSort(childJsonObject.getString("sort"));
                picclass.setImg(childJsonObject.getString("img"));
                items.add(picclass);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }
}
