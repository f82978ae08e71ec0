package com.zaltatro.common.useraccount.entity;

/**
 * 第三方账号
 */
public class ThirdPartyAccount extends Account
{
	/**
	 * These fields are added on top of Account; the getters return them as stored, null until set.
	 */
	private String openId;

	private String nickname;

	/**
	 * platform is 0 until setPlatform is called.
	 */
	private int platform;

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public int getPlatform()
    {
        return platform;
    }

    public void setPlatform(int platform)
    {
        this.platform = platform;
    }

	/**
	 * Filled by password retrieval: the code the server sent ("msg") and how many more
	 * verification mails may be sent today ("count").
	 */
	private String code;

	private int remainTimes;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public int getRemainTimes()
    {
        return remainTimes;
    }

    public void setRemainTimes(int remainTimes)
    {
        this.remainTimes = remainTimes;
    }
}
