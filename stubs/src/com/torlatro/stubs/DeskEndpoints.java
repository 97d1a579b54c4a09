package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: merchant cooperation, the store desk and pensions. Not part of the app.
 *
 * Every request here is signed: all its parameters but {@code key}, sorted by name, joined as
 * {@code k=v&k=v}, MD5 in upper-case hex, sent as {@code key} (SignCommon). Answers are
 * {"status":"success"|"error","message":...} (ErrCodeParse.parseWeixinError); a refusal is a
 * {@link BadRequest}, which StubServer answers with status "error" and the message.
 * Tables: "cooperations" (applications), "traders" (store accounts: user_id, parent_user_id,
 * branch_id, user_title, username, password as MD5, pension_rate, insurance_rate), "trades"
 * (trade_id, user_id, mobile, money, pay_type, jszx_benifit_amout, time in seconds) and
 * "pensions" (mobile, shop_title, money, jszx_benifit_amout, insurance, time in seconds).
 */
final class DeskEndpoints {

	static final String MERCHANT = "m.merchant-service.example";
	static final String STORE = "m.store-api.example";
	static final String PENSION = "m.pension-service.example";
	static final String APP_ID = "YOUR_APP_ID";
	/** Pay types a store may record: 1 cash, 2 card, 3 Alipay, 4 WeChat. */
	static final String[] PAY_TYPES = { "1", "2", "3", "4" };

	private DeskEndpoints() {
	}

	static void register() {
		StubServer.onTls(MERCHANT, "/interface/set/businessCooperation", DeskEndpoints::businessCooperation);
		StubServer.on(STORE, "/interface/set/traderLogin", DeskEndpoints::traderLogin);
		StubServer.on(STORE, "/interface/set/memberTrade", DeskEndpoints::memberTrade);
		StubServer.on(STORE, "/interface/set/consumeLog", DeskEndpoints::consumeLog);
		StubServer.on(PENSION, "/interface/set/memberInsurance", DeskEndpoints::memberInsurance);
	}

	private static StubData data() {
		return StubServer.data();
	}

	/** The text SignCommon signs, MD5 upper-case: what the caller must send as key. */
	static String sign(Map<String, String> params) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getKey().equals("key")) {
				continue;
			}
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(text.toString()).toUpperCase();
	}

	/** Refuses a request from an unknown app or whose key is not its parameters' sign. */
	private static void checkSign(Request r) throws Exception {
		if (!APP_ID.equals(r.get("appid"))) {
			throw new BadRequest("appid无效");
		}
		if (!sign(r.params).equals(r.get("key"))) {
			throw new BadRequest("签名错误");
		}
	}

	private static JSONObject success(String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("status", "success");
		o.put("message", message);
		return o;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * An application for cooperation: shop_title, name, contact_number (a mobile), shop_area and
	 * staff_number (whole numbers), address, types (1..4). One open application per phone and kind.
	 */
	static Object businessCooperation(Request r) throws Exception {
		checkSign(r);
		String[] fields = { "shop_title", "name", "contact_number", "shop_area", "staff_number", "address", "types" };
		JSONObject row = new JSONObject();
		for (String f : fields) {
			row.put(f, r.require(f));
		}
		if (!row.getString("contact_number").matches("1\\d{10}")) {
			throw new BadRequest("联系电话格式不正确");
		}
		if (!row.getString("shop_area").matches("\\d+") || !row.getString("staff_number").matches("\\d+")) {
			throw new BadRequest("店铺面积和员工人数须为数字");
		}
		if (!row.getString("types").matches("[1-4]")) {
			throw new BadRequest("合作方式无效");
		}
		for (JSONObject c : data().findAll("cooperations", "contact_number", row.getString("contact_number"))) {
			if (c.getString("types").equals(row.getString("types"))) {
				throw new BadRequest("该手机号已提交过此类合作申请,请等待我们联系");
			}
		}
		row.put("id", data().nextId("cooperations", "id"));
		row.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		data().table("cooperations").add(row);
		return success("申请已提交");
	}

	/** A store's log-in: username, password (plain; kept as MD5). Answers the store's ids under data. */
	static Object traderLogin(Request r) throws Exception {
		checkSign(r);
		JSONObject trader = data().find("traders", "username", r.require("username"));
		String password = r.require("password");
		if (trader == null || !trader.getString("password").equalsIgnoreCase(md5(password))) {
			throw new BadRequest("账号或密码错误");
		}
		JSONObject store = new JSONObject();
		for (String f : new String[] { "parent_user_id", "branch_id", "user_id", "user_title" }) {
			store.put(f, trader.getString(f));
		}
		JSONObject answer = success("登录成功");
		answer.put("data", store);
		return answer;
	}

	/** The store named by user_id, parent_user_id and branch_id together; refused when they do not match one. */
	private static JSONObject trader(Request r) throws Exception {
		JSONObject trader = data().find("traders", "user_id", r.require("user_id"));
		if (trader == null || !trader.getString("parent_user_id").equals(r.get("parent_user_id"))
				|| !trader.getString("branch_id").equals(r.get("branch_id"))) {
			throw new BadRequest("门店账号无效,请重新登录");
		}
		return trader;
	}

	/**
	 * A member's purchase at the store: mobile (a member), money (positive, at most 2 decimals),
	 * pay_type (1..4). Earns the member pension and accident insurance at the store's rates
	 * (a record in "pensions").
	 */
	static Object memberTrade(Request r) throws Exception {
		checkSign(r);
		JSONObject trader = trader(r);
		String mobile = r.require("mobile");
		if (data().find("members", "mobile", mobile) == null) {
			throw new BadRequest("该手机号不是会员");
		}
		String sMoney = r.require("money");
		if (!sMoney.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(sMoney).signum() <= 0) {
			throw new BadRequest("消费金额不正确");
		}
		String payType = r.require("pay_type");
		if (!Arrays.asList(PAY_TYPES).contains(payType)) {
			throw new BadRequest("支付方式无效");
		}
		BigDecimal amount = new BigDecimal(sMoney);
		String benefit = money(amount.multiply(new BigDecimal(trader.getString("pension_rate"))));
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject trade = new JSONObject();
		trade.put("trade_id", data().nextId("trades", "trade_id"));
		trade.put("user_id", trader.getString("user_id"));
		trade.put("mobile", mobile);
		trade.put("money", money(amount));
		trade.put("pay_type", payType);
		trade.put("jszx_benifit_amout", benefit);
		trade.put("time", time);
		data().table("trades").add(trade);

		JSONObject pension = new JSONObject();
		pension.put("mobile", mobile);
		pension.put("shop_title", trader.getString("user_title"));
		pension.put("money", money(amount));
		pension.put("jszx_benifit_amout", benefit);
		pension.put("insurance", money(amount.multiply(new BigDecimal(trader.getString("insurance_rate")))));
		pension.put("time", time);
		data().table("pensions").add(pension);
		return success("交易成功");
	}

	/**
	 * The store's trades, newest first; mobile and pay_type narrow them (empty or "0": all). Rows:
	 * shop_title, jszx_benifit_amout, money, time, memberMobile, f_pay_type.
	 */
	static Object consumeLog(Request r) throws Exception {
		checkSign(r);
		JSONObject trader = trader(r);
		String mobile = r.get("mobile", "").trim();
		String payType = r.get("pay_type", "").trim();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject t : data().findAll("trades", "user_id", trader.getString("user_id"))) {
			if (mobile.length() > 0 && !mobile.equals("0") && !mobile.equals(t.getString("mobile"))) {
				continue;
			}
			if (payType.length() > 0 && !payType.equals("0") && !payType.equals(t.getString("pay_type"))) {
				continue;
			}
			hits.add(t);
		}
		hits.sort(Comparator.comparingLong((JSONObject t) -> Long.parseLong(t.optString("time")))
				.thenComparingInt(t -> t.optInt("trade_id")).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject t : hits) {
			JSONObject row = new JSONObject();
			row.put("shop_title", trader.getString("user_title"));
			row.put("jszx_benifit_amout", t.getString("jszx_benifit_amout"));
			row.put("money", t.getString("money"));
			row.put("time", t.getString("time"));
			row.put("memberMobile", t.getString("mobile"));
			row.put("f_pay_type", t.getString("pay_type"));
			rows.put(row);
		}
		JSONObject answer = success("");
		answer.put("data", rows);
		return answer;
	}

	/**
	 * The member's pension records, newest first, one page (limit, offset) under "money", and the
	 * sums of all of them under "insurance" ("养老保险" pension, "意外保险" accident insurance).
	 */
	static Object memberInsurance(Request r) throws Exception {
		checkSign(r);
		String mobile = r.require("mobile");
		int limit = r.getInt("limit", 20);
		int offset = r.getInt("offset", 0);
		if (limit <= 0 || offset < 0) {
			throw new BadRequest("limit须为正数,offset不可为负");
		}
		List<JSONObject> records = new ArrayList<JSONObject>(data().findAll("pensions", "mobile", mobile));
		records.sort(Comparator.comparingLong((JSONObject p) -> Long.parseLong(p.optString("time"))).reversed());
		BigDecimal pension = BigDecimal.ZERO;
		BigDecimal insurance = BigDecimal.ZERO;
		JSONArray page = new JSONArray();
		for (int i = 0; i < records.size(); i++) {
			JSONObject p = records.get(i);
			pension = pension.add(new BigDecimal(p.getString("jszx_benifit_amout")));
			insurance = insurance.add(new BigDecimal(p.getString("insurance")));
			if (i >= offset && i < offset + limit) {
				JSONObject row = new JSONObject();
				for (String f : new String[] { "shop_title", "jszx_benifit_amout", "money", "time" }) {
					row.put(f, p.getString(f));
				}
				page.put(row);
			}
		}
		JSONObject sums = new JSONObject();
		sums.put("养老保险", money(pension));
		sums.put("意外保险", money(insurance));
		JSONObject answer = success("");
		answer.put("money", page);
		answer.put("insurance", sums);
		return answer;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
