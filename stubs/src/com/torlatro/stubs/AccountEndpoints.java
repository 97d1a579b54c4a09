package com.torlatro.stubs;

import com.torlatro.stubs.StubServer.BadRequest;
import com.torlatro.stubs.StubServer.Reply;
import com.torlatro.stubs.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in endpoints: members: log-in, register, SMS codes, passwords, avatar, real-name data, version. Not part of the app.
 *
 * Members live in "members" (member_id, mobile, password = MD5 hex, member_name, jszxId, member_level,
 * member_avatar; real-name data true_name, idcard_no, sex, jszx_area_id, idcard_pic1, idcard_pic2),
 * SMS codes in "smscodes" (mobile, type 1 register / 2 reset, smscode; one per phone and type, used up
 * by the step it allows), versions in "versions" (versionCode, versionName, url; the highest is the newest).
 */
final class AccountEndpoints {

	static final String SHOP_WWW = "www.shop.example";
	static final String MALL_WWW = "www.mall.example";
	static final String MALL = "mall.example";
	static final String MEMBER_SERVICE = "appdev.member-service.example";
	static final String MEMBER_API = "m.member-api.example";
	static final String LOGIN_PATH = "/shop/index.php";
	static final String DOWNLOAD_PATH = "/download/torlatro.apk";
	/** The appid the app signs the member interface's requests with. */
	static final String APP_ID = "YOUR_APP_ID";

	private static final Random random = new Random();
	private static int pictureCount = 0;

	private AccountEndpoints() {
	}

	static void register() {
		StubServer.onTls(MALL, LOGIN_PATH + "?cmd=login", AccountEndpoints::login);
		StubServer.on(SHOP_WWW + " " + MALL_WWW, LOGIN_PATH + "?cmd=smscode", AccountEndpoints::smscode);
		StubServer.onTls(SHOP_WWW, LOGIN_PATH + "?cmd=register", AccountEndpoints::register);
		StubServer.onTls(Endpoints.MALL_DEV, Endpoints.MOBILE + "?cmd=updatePwd", AccountEndpoints::updatePwd);
		StubServer.on(MEMBER_SERVICE, Endpoints.MOBILE + "?cmd=head", AccountEndpoints::head);
		StubServer.on(MEMBER_API, "/interface/set/getMemberInfo", AccountEndpoints::getMemberInfo);
		StubServer.onTls(MEMBER_API, "/interface/set/addMember", AccountEndpoints::addMember);
		StubServer.on(Endpoints.MALL_DEV, Endpoints.MOBILE + "?cmd=getVersion", AccountEndpoints::getVersion);
		StubServer.on(Endpoints.MALL_DEV, DOWNLOAD_PATH, AccountEndpoints::download);
	}

	private static StubData data() {
		return StubServer.data();
	}

	/** {"errcode":code,"errmsg":msg} */
	private static JSONObject answer(int code, String msg) throws Exception {
		JSONObject o = new JSONObject();
		o.put("errcode", code);
		o.put("errmsg", msg);
		return o;
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static JSONObject member(String mobile) {
		return data().find("members", "mobile", mobile);
	}

	/**
	 * The code last sent to mobile for type, or null. use: the step it allows is done, so it is
	 * thrown away.
	 */
	private static JSONObject smsCode(String mobile, int type) {
		for (JSONObject row : data().table("smscodes")) {
			if (mobile.equals(row.optString("mobile")) && row.optInt("type") == type) {
				return row;
			}
		}
		return null;
	}

	/** JSON body user.mobilephone, user.password (MD5): errcode 1001 with the member, else errcode 0 and why. */
	static Object login(Request r) throws Exception {
		String mobile = r.require("user.mobilephone");
		String password = r.require("user.password");
		JSONObject m = member(mobile);
		if (m == null) {
			throw new BadRequest("该手机号尚未注册");
		}
		if (!m.getString("password").equalsIgnoreCase(password)) {
			throw new BadRequest("密码错误");
		}
		JSONObject o = answer(1001, "登录成功");
		o.put("member_id", m.getInt("member_id"));
		o.put("jszxId", m.getString("jszxId"));
		o.put("member_name", m.optString("member_name", ""));
		o.put("member_avatar", m.optString("member_avatar", ""));
		o.put("member_level", m.optInt("member_level", 1));
		return o;
	}

	/**
	 * type (query) 1: a code to register, refused for a phone already registered; 2: a code to
	 * reset the password, refused for a phone not registered. JSON body user.mobilephone. Answers
	 * errcode 1001 and the code as smscode (the app checks what the user types against it).
	 */
	static Object smscode(Request r) throws Exception {
		int type = r.getInt("type", 0);
		String mobile = r.require("user.mobilephone");
		if (!mobile.matches("1\\d{10}")) {
			throw new BadRequest("手机号格式不正确");
		}
		if (type == 1 && member(mobile) != null) {
			throw new BadRequest("该手机号已注册");
		} else if (type == 2 && member(mobile) == null) {
			throw new BadRequest("该手机号尚未注册");
		} else if (type != 1 && type != 2) {
			throw new BadRequest("验证码类型不正确");
		}
		JSONObject row = smsCode(mobile, type);
		if (row == null) {
			row = new JSONObject();
			row.put("mobile", mobile);
			row.put("type", type);
			data().table("smscodes").add(row);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		row.put("smscode", code);
		JSONObject o = answer(1001, "");
		o.put("smscode", code);
		return o;
	}

	/**
	 * JSON body user.mobilephone, user.password (MD5), user.areaid, user.cityid, user.provinceid,
	 * user.sex: a new member, once a register code was sent to the phone. errcode 1001 with
	 * memberid, else errcode 0 and why.
	 */
	static Object register(Request r) throws Exception {
		String mobile = r.require("user.mobilephone");
		String password = r.require("user.password");
		if (member(mobile) != null) {
			throw new BadRequest("该手机号已注册");
		}
		JSONObject code = smsCode(mobile, 1);
		if (code == null) {
			throw new BadRequest("请先获取短信验证码");
		}
		if (!password.matches("[0-9a-fA-F]{32}")) {
			throw new BadRequest("密码格式不正确");
		}
		int id = data().nextId("members", "member_id");
		JSONObject m = new JSONObject();
		m.put("member_id", id);
		m.put("mobile", mobile);
		m.put("password", password.toLowerCase());
		m.put("member_name", mobile);
		m.put("jszxId", String.valueOf(88000 + id));
		m.put("member_level", 1);
		m.put("member_avatar", "");
		m.put("areaid", r.getInt("user.areaid", 0));
		m.put("cityid", r.getInt("user.cityid", 0));
		m.put("provinceid", r.getInt("user.provinceid", 0));
		m.put("sex", r.getInt("user.sex", 0));
		data().table("members").add(m);
		data().table("smscodes").remove(code);
		JSONObject o = answer(1001, "注册成功");
		o.put("memberid", id);
		return o;
	}

	/** GET phone, newPwd (plain): sets the password once a reset code was sent to the phone; errcode 1. */
	static Object updatePwd(Request r) throws Exception {
		String mobile = r.require("phone");
		String password = r.get("newPwd", "");
		JSONObject m = member(mobile);
		if (m == null) {
			throw new BadRequest("该手机号尚未注册");
		}
		JSONObject code = smsCode(mobile, 2);
		if (code == null) {
			throw new BadRequest("请先获取短信验证码");
		}
		if (password.length() == 0) {
			throw new BadRequest("新密码不能为空");
		}
		m.put("password", md5(password));
		data().table("smscodes").remove(code);
		return Endpoints.ok(new JSONArray());
	}

	/** True when the bytes start as a JPEG, PNG or GIF does. */
	static boolean isPicture(byte[] b) {
		return b != null && b.length > 8 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8
				|| (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
				|| b[0] == 'G' && b[1] == 'I' && b[2] == 'F');
	}

	/** Serves the picture from now on; returns its URL. */
	private static String keepPicture(String folder, String name, byte[] bytes) {
		String url = "http://img.example/" + folder + "/" + name + "_" + (++pictureCount) + ".jpg";
		data().putPicture(url, bytes);
		return url;
	}

	/** POST memberID, headImg (Base64 of the picture): the member's new avatar; errcode 1, items [{imgPath}]. */
	static Object head(Request r) throws Exception {
		JSONObject m = data().find("members", "member_id", r.getInt("memberID", 0));
		if (m == null) {
			throw new BadRequest("会员不存在");
		}
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(r.require("headImg"));
		} catch (IllegalArgumentException e) {
			picture = null;
		}
		if (!isPicture(picture)) {
			throw new BadRequest("头像不是图片");
		}
		String url = keepPicture("avatar", String.valueOf(m.getInt("member_id")), picture);
		m.put("member_avatar", url);
		JSONObject item = new JSONObject();
		item.put("imgPath", url);
		return Endpoints.ok(new JSONArray().put(item));
	}

	/** The member interface's answers: status, message, responseCode. */
	private static JSONObject status(boolean success, String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("status", success ? "success" : "error");
		o.put("message", message);
		o.put("responseCode", success ? 1110 : 1120);
		return o;
	}

	/** The sign SignCommon makes: MD5 of the parameters but key sorted by name as k=v joined by &, upper case. */
	private static boolean signed(Request r) throws Exception {
		Map<String, String> sorted = new TreeMap<String, String>(r.params);
		sorted.remove("key");
		StringBuilder s = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> it = sorted.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			s.append(e.getKey()).append('=').append(e.getValue()).append(it.hasNext() ? "&" : "");
		}
		return APP_ID.equals(r.get("appid")) && md5(s.toString()).toUpperCase().equals(r.get("key"));
	}

	/** POST mobile, appid, key: the member's real-name data under data (member_name, member_idcard; "" until given). */
	static Object getMemberInfo(Request r) throws Exception {
		if (!signed(r)) {
			return status(false, "签名错误");
		}
		JSONObject m = member(r.get("mobile", ""));
		if (m == null) {
			return status(false, "会员不存在");
		}
		JSONObject info = new JSONObject();
		info.put("member_name", m.optString("true_name", ""));
		info.put("member_idcard", m.optString("idcard_no", ""));
		JSONObject o = status(true, "");
		o.put("data", info);
		return o;
	}

	/**
	 * Multipart: name, idCardNo, sex, jszxAreaId, mobile, id (the member's jszxId), cardNo,
	 * issuing_point, appid, key, and the two ID-card pictures idCardPic1, idCardPic2 as files:
	 * keeps the member's real-name data for review.
	 */
	static Object addMember(Request r) throws Exception {
		if (!r.multipart) {
			return status(false, "请上传身份证照片");
		}
		if (!signed(r)) {
			return status(false, "签名错误");
		}
		JSONObject m = member(r.get("mobile", ""));
		if (m == null || !m.getString("jszxId").equals(r.get("id"))) {
			return status(false, "会员不存在");
		}
		String name = r.get("name", "").trim();
		String idCard = r.get("idCardNo", "").trim();
		if (name.length() == 0) {
			return status(false, "真实姓名不能为空");
		}
		if (!idCard.matches("\\d{17}[\\dXx]")) {
			return status(false, "身份证号格式不正确");
		}
		byte[] pic1 = r.files.get("idCardPic1");
		byte[] pic2 = r.files.get("idCardPic2");
		if (!isPicture(pic1) || !isPicture(pic2)) {
			return status(false, "身份证照片不是图片");
		}
		String id = String.valueOf(m.getInt("member_id"));
		m.put("true_name", name);
		m.put("idcard_no", idCard.toUpperCase());
		m.put("sex", r.getInt("sex", 0));
		m.put("jszx_area_id", r.getInt("jszxAreaId", 0));
		m.put("idcard_pic1", keepPicture("idcard", id + "a", pic1));
		m.put("idcard_pic2", keepPicture("idcard", id + "b", pic2));
		return status(true, "提交成功,等待审核");
	}

	/** The newest version: errcode 1, items [{versionCode, versionName, url}]. */
	static Object getVersion(Request r) throws Exception {
		JSONObject newest = null;
		for (JSONObject v : data().table("versions")) {
			if (newest == null || v.getInt("versionCode") > newest.getInt("versionCode")) {
				newest = v;
			}
		}
		if (newest == null) {
			throw new BadRequest("没有版本信息");
		}
		return Endpoints.ok(new JSONArray().put(Endpoints.copy(newest)));
	}

	/** The installer file the version record names: a small payload. */
	static Object download(Request r) throws Exception {
		byte[] apk = new byte[20000];
		new Random(7).nextBytes(apk);
		apk[0] = 'P';
		apk[1] = 'K';
		return new Reply(200, "application/vnd.android.package-archive", apk);
	}
}
