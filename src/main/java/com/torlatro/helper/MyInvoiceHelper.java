/*
 * Parses an invoice-list JSON response so that each element of "items" becomes an InvoiceEntity.
 * An empty array or any parse error yields null.
 */
package com.torlatro.helper;

import com.torlatro.entity.InvoiceEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvoiceHelper {
	

/**
 * @return the parsed invoices, or null if there are none or the response
 *         cannot be parsed
 */
public static List<InvoiceEntity> parseInvoiceResponse(String sResponse) {
	try {
		List<InvoiceEntity> list = new ArrayList<InvoiceEntity>();
		JSONObject jsonObject = new JSONObject(sResponse);
		JSONArray jsonArray = jsonObject.getJSONArray("items");
		if (jsonArray.length() <= 0)
			return null;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject childJsonObject = jsonArray.getJSONObject(i);
			InvoiceEntity invoiceEntity = new InvoiceEntity();
			// Only inv_id is read as an int. A missing field in any one element discards every
			// invoice and returns null.
			invoiceEntity.setInv_id(childJsonObject.getInt("inv_id"));
			invoiceEntity.setInv_state(childJsonObject.getString("inv_state"));
			invoiceEntity.setInv_title(childJsonObject.getString("inv_title"));
			invoiceEntity.setInv_content(childJsonObject.getString("inv_content"));
			
			list.add(invoiceEntity);
		}
		return list;
	} catch (Exception e) {
		return null;
	}
}
}
