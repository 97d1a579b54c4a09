/*
 * Example: {b=2, a=1} gives a=1&b=2; values are joined as they are, with no URL encoding.
 */
package com.torlatro.common;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名：参数按键名排序，以 k=v 用 & 连接
 */
public class SignCommon {

	public static String createSignString(Map<String, String> params) {
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sign.length() > 0) {
				sign.append("&");
			}
			sign.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sign.toString();
	}
}
