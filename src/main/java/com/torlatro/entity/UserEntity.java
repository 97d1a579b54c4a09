/*
 * Holds the logged-in member's fields; AppContext builds one from saved preferences in
 * getUserEntity and writes one back in saveUserInfo.
 */
package com.torlatro.entity;

/**
 * The member who has logged in.
 */
public class UserEntity {
	/**
	 * member_id is a primitive int, so an instance built without it reads 0.
	 */
	private int member_id;
	private String member_jszxId;
	private String member_name;
	private int member_level;
	private String member_avatar;
	/**
	 * AppContext stores this value under the preference key memberqq and reads it back from the
	 * same key.
	 */
	private String member_mobile;
	/**
	 * saveUserInfo does not keep this value, so a UserEntity read back through getUserEntity has
	 * an empty string here.
	 */
	private String member_passwd;

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getMember_jszxId() {
		return member_jszxId;
	}

	public void setMember_jszxId(String member_jszxId) {
		this.member_jszxId = member_jszxId;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public int getMember_level() {
		return member_level;
	}

	public void setMember_level(int member_level) {
		this.member_level = member_level;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getMember_mobile() {
		return member_mobile;
	}

	public void setMember_mobile(String member_mobile) {
		this.member_mobile = member_mobile;
	}

	public String getMember_passwd() {
		return member_passwd;
	}

	public void setMember_passwd(String member_passwd) {
		this.member_passwd = member_passwd;
	}
}
