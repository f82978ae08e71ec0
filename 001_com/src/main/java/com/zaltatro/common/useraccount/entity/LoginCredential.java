/*
 * Holds a login token, its expiry time and the user's open id; token and open id have getters and
 * setters, while the expiry has only a setter.
 */
package com.zaltatro.common.useraccount.entity;

/**
 * 登录凭证
 */
public class LoginCredential
{
	/**
	 * token有效期
	 */
	private long expireTime;

	/**
	 * token
	 */
	private String token;

	/**
	 * 用户id
	 */
	private String openId;

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }
}
