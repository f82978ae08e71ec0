/*
 * Mutable profile record for nickname, portrait URL, registration time, email, phone and login
 * type, filled in through setters after the no-argument constructor.
 */
package com.zaltatro.common.useraccount.entity;

/**
 * 用户信息
 */
public class AccountProfile2
{
	/**
	 * 用户名
	 */
	private String nickName;

	/**
	 * 用户头像地址
	 */
	private String portraitUrl;

	/**
	 * 账号注册时间
	 */
	private long registerTime;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 登录方式
	 */
	private int loginType = -1;

	/**
	 * Leaves every field at its default: strings null, registerTime 0, and loginType -1 rather
	 * than 0.
	 */
	public AccountProfile2() {
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

    public void setLoginType(int loginType)
    {
        this.loginType = loginType;
    }

}
