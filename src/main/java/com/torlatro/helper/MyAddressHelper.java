/*
 * Turns an address-list JSON response into MyAddressEntity objects by reading each element of the
 * "items" array field by field. It returns null when the list is empty or any parse error occurs.
 */
package com.torlatro.helper;

import com.torlatro.entity.MyAddressEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressHelper {
	/**
	 * @return the parsed addresses, or null if there are none or the response
	 *         cannot be parsed
	 */
	public static List<MyAddressEntity> parseAddressResponse(String sResponse) {
		try {
			List<MyAddressEntity> list = new ArrayList<MyAddressEntity>();
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			// A length is never negative, so this means an empty array; null therefore stands for
			// either no addresses or a failure.
			if (jsonArray.length() <= 0)
				return null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				MyAddressEntity addressclass = new MyAddressEntity();
				// The three ids are read as ints and the rest as strings. A missing key in any
				// element throws, and the whole call returns null.
				addressclass.setAddress_id(childJsonObject.getInt("address_id"));
				addressclass.setArea_id(childJsonObject.getInt("area_id"));
				addressclass.setCity_id(childJsonObject.getInt("city_id"));
				addressclass.setTrue_name(childJsonObject.getString("true_name"));
				addressclass.setAddress(childJsonObject.getString("address"));
				addressclass.setTel_phone(childJsonObject.getString("tel_phone"));
				addressclass.setMob_phone(childJsonObject.getString("mob_phone"));
				addressclass.setArea_info(childJsonObject.getString("area_info"));
				
				list.add(addressclass);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
