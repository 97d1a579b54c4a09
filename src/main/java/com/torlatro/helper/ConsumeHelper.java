/*
 * Parses two kinds of JSON response into record lists: consumption records from the "data" array
 * and pension records from the "money" array. Both methods follow the same pattern. An empty array
 * or any parsing exception yields null, so the caller cannot tell an empty result from a broken
 * response.
 */
package com.torlatro.helper;

import com.torlatro.entity.ConsumeRecordEntity;
import com.torlatro.entity.MyPensionEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeHelper {
    public static List<ConsumeRecordEntity> parseConsumeArray(String sResponse) {
        List<ConsumeRecordEntity> items=null;
        try {
            items = new ArrayList<ConsumeRecordEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            JSONArray consumeJsonArray = jsonObject.getJSONArray("data");
            if (consumeJsonArray.length() <= 0) {
                items = null;
            } else {
                for (int i = 0; i < consumeJsonArray.length(); i++) {
                    JSONObject childJsonObject = consumeJsonArray.getJSONObject(i);
                    ConsumeRecordEntity cRecord = new ConsumeRecordEntity();
                    cRecord.setShop_title(childJsonObject.getString("shop_title"));
                    cRecord.setJszx_benifit_amout(childJsonObject.getString("jszx_benifit_amout"));
                    // The response key "money" is stored through setJmoney.
                    cRecord.setJmoney(childJsonObject.getString("money"));
                    cRecord.setTime(childJsonObject.getString("time"));
                    // The response key is camel-case "memberMobile", while the setter uses snake
                    // case.
                    cRecord.setMember_mobile(childJsonObject.getString("memberMobile"));
                    cRecord.setF_pay_type(childJsonObject.getString("f_pay_type"));
                    items.add(cRecord);

                }
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }

    public static List<MyPensionEntity> parseMyPengionArray(String sResponse){
        List<MyPensionEntity> mPension=null;
        try {
            mPension = new ArrayList<MyPensionEntity>();
            JSONObject jsonObject = new JSONObject(sResponse);
            // Here "money" names the array itself. Each element inside it has its own "money"
            // string, read below.
            JSONArray pensionJsonArray = jsonObject.getJSONArray("money");
            if (pensionJsonArray.length() <= 0) {
                mPension = null;
            } else {
                for (int i = 0; i < pensionJsonArray.length(); i++) {
                    JSONObject childJsonObject = pensionJsonArray.getJSONObject(i);
                    MyPensionEntity cRecord = new MyPensionEntity();
                    // Each pension record keeps only four strings: shop title, benefit amount,
                    // money and time. No mobile number or pay type is read, unlike the consumption
                    // records.
                    cRecord.setShop_title(childJsonObject.getString("shop_title"));
                    cRecord.setJszx_benifit_amout(childJsonObject.getString("jszx_benifit_amout"));
                    cRecord.setMoney(childJsonObject.getString("money"));
                    cRecord.setTime(childJsonObject.getString("time"));
                    mPension.add(cRecord);
                }
            }
        } catch (Exception e) {
            mPension = null;
        }
        return mPension;
    }
}
