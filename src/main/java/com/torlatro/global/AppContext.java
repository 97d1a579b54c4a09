/*
 * Keeps the logged-in member in the private preference file userInfo, which getUserEntity,
 * saveUserInfo and doLoginOut all use. onCreate must run first, because it opens that file into
 * the field the three methods read.
 */
package com.torlatro.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torlatro.entity.UserEntity;
import com.torlatro.service.AreaDivideServeice;

/**
 * 全局应用对象：保存登录用户，启动时初始化图片加载并下载地区数据
 */
public class AppContext extends Application {

	public SharedPreferences userPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		userPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, AreaDivideServeice.class));
	}

	/**
	 * 当前登录用户，未登录时返回 null
	 */
	public UserEntity getUserEntity() {
		// The memberid key alone marks a login: when it is present, any other missing key falls
		// back to 0 or an empty string.
		if (!userPreferences.contains("memberid")) {
			return null;
		}
		UserEntity user = new UserEntity();
		user.setMember_id(userPreferences.getInt("memberid", 0));
		user.setMember_jszxId(userPreferences.getString("jszxid", ""));
		user.setMember_name(userPreferences.getString("membername", ""));
		user.setMember_level(userPreferences.getInt("memberlevel", 0));
		user.setMember_avatar(userPreferences.getString("memberavatar", ""));
		user.setMember_mobile(userPreferences.getString("memberqq", ""));
		user.setMember_passwd(userPreferences.getString("memberpasswd", ""));
		return user;
	}

	public void saveUserInfo(UserEntity user) {
		// commit writes synchronously on the calling thread, and its boolean result is not read; a
		// null user throws NullPointerException.
		userPreferences.edit()
				.putInt("memberid", user.getMember_id())
				.putString("jszxid", user.getMember_jszxId())
				.putString("membername", user.getMember_name())
				.putInt("memberlevel", user.getMember_level())
				.putString("memberavatar", user.getMember_avatar())
				.putString("memberqq", user.getMember_mobile())
				.remove("memberpasswd") // no password is kept on the device
				.commit();
	}

	public void doLoginOut() {
		// clear removes every key in userInfo, not only the member keys, and after it
		// getUserEntity returns null.
		userPreferences.edit().clear().commit();
	}
}
