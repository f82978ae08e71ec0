/*
 * Registers an account through RequestExecutor2 and parses the reply into UserData. The public
 * methods first set instance state (regType, code, forceReg). register or registerFull then builds
 * a RegUserRequest, runs it with a UserDataParser and reports the outcome to LoginStatistics. The
 * inner request reads that state when it builds its body and URL, and the state persists across
 * calls on one instance: after registerMobile, a plain registerFull call still registers as
 * mobile.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.app.LoginStatistics;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserDataParser;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class RegUserProtocol
{

	/**
	 * 注册
	 */
	public UserData register(String email, int sex, String pwd, String nickname,String security_email, String id_card, String truename)
	{
		// Starts as an empty UserData for the parser to fill. It becomes null when executing or
		// parsing throws, so callers must handle a null return.
		UserData result = UserData.newInstance();
		RegUserRequest req = new RegUserRequest(email, sex, pwd, nickname,security_email, id_card, truename);
		// The listener keeps the last URL the client reports in its own field, which shadows the
		// outer result. getResponse ignores its key.
		BaseRequestClient.ResponseListener listen = new BaseRequestClient.ResponseListener()
		{
			String result = null;

			@Override
			public void setValue(String jsonStr)
			{
				result = jsonStr;
			}

			@Override
			public void updateValue(String jsonStr)
			{
				result = jsonStr;

			}

			@Override
			public String getResponse(String key)
			{
				return result;
			}

			@Override
			public void onRequestUrl(String key, boolean bValue)
			{
				// 不需要实现
			}

		};

		ResponseCallback<UserData> call = new UserDataParser();
		try
		{
			RequestExecutor2 executor = RequestExecutor2.create();

			executor.setListener(listen);
			executor.request(req, call);
			// Runs after request returns and is handed the outer UserData, not the listener's
			// string of the same name.
			call.getResponseData(result);
		} catch (Exception e)
		{
			result = null;
		}
		// Reports under "40026" whether the result is filled or null, together with the raw reply
		// text the parser kept.
		LoginStatistics.reportLoginResult("40026", result, ((UserDataParser) call).rawResponse);
		if (DebugLog.isDebug)
			DebugLog.log(logTag, logTag);
		return result;
	}
    /**
     * Same flow as register, but it also passes verifycode and verifykey, which getEntity sends
     * only in TYPE_USERNAME mode. regType is not set here, so on a fresh instance it is 0. Then no
     * identity field is added and getUrl uses the address under listenUsermoduleRegByUsernameV2.
     */
    public UserData registerFull(String email, int sex, String pwd, String nickname,String security_email,
                             String id_card, String truename,String verifycode,String verifykey)
    {
        UserData result = UserData.newInstance();
        RegUserRequest req = new RegUserRequest(email, sex, pwd, nickname,security_email, id_card, truename,verifycode,verifykey);
        BaseRequestClient.ResponseListener listen = new BaseRequestClient.ResponseListener()
        {
            String result = null;

            @Override
            public void setValue(String jsonStr)
            {
                result = jsonStr;
            }

            @Override
            public void updateValue(String jsonStr)
            {
                result = jsonStr;

            }

            @Override
            public String getResponse(String key)
            {
                return result;
            }

            @Override
            public void onRequestUrl(String key, boolean bValue)
            {
                // 不需要实现
            }

        };

        ResponseCallback<UserData> call = new UserDataParser();
        try
        {
            RequestExecutor2 executor = RequestExecutor2.create();

            executor.setListener(listen);
            executor.request(req, call);
            call.getResponseData(result);
        } catch (Exception e)
        {
            result = null;
        }
        LoginStatistics.reportLoginResult("40026", result, ((UserDataParser) call).rawResponse);
        if (DebugLog.isDebug)
            DebugLog.log(logTag, logTag);
        return result;
    }
    public UserData registerWithType(String email, int sex, String pwd, String nickname,String security_email,
                                             String id_card, String truename,String verifycode,String verifykey)
    {
        // Username mode sends the email argument as "username", together with the two verify
        // fields.
        regType = TYPE_USERNAME;
        return  registerFull(email, sex, pwd, nickname, security_email,
                id_card, truename,verifycode,verifykey);
    }
	
	/**
	 * The mobile number travels in the email argument and is sent as "mobile". code enters the
	 * encrypted block only when it is non-empty, and forceReg becomes force_reg 1 or 0.
	 */
	public UserData registerMobile(String mobileNo, int sex, String pwd, String nickname,String code, boolean forceReg)
    {
        regType = TYPE_MOBILE;
        this.code = code;
        this.forceReg = forceReg;
        return register(mobileNo, sex, pwd, nickname, null, null, null);
    }
    private String logTag = "RegUser";
	private boolean forceReg;
    String code;

    /**
     * Modes compared against regType; the default of 0 matches none of them.
     */
    private static int TYPE_USERNAME = 1;
    private static int TYPE_EMAIL = 2;
    private static int TYPE_MOBILE = 3;
    private static int TYPE_MOBILE_CODE = 4;
    private int regType =0;

	/**
	 * As an inner class it reads the enclosing instance's regType, code and forceReg when
	 * getEntity or getUrl runs, not when it is constructed.
	 */
	class RegUserRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage
	{

        public RegUserRequest(String email, int sex, String pwd,
                              String nickname, String security_email, String id_card, String truename)
		{
			super();
			this.email = email;
			this.sex = sex;
			this.pwd = pwd;
			this.nickname= nickname;
            this.security_email = security_email;
            this.id_card = id_card;
            this.truename = truename;
		}

        public RegUserRequest(String email, int sex, String pwd,
                              String nickname, String security_email, String id_card, String truename,String verifycode,String verifykey)
        {
            super();
            this.email = email;
            this.sex = sex;
            this.pwd = pwd;
            this.nickname= nickname;
            this.security_email = security_email;
            this.id_card = id_card;
            this.truename = truename;
            this.verifycode = verifycode;
            this.verifykey = verifykey;
        }
		
		String email;
		int sex;
		String pwd;
        String nickname;
        String security_email;
        String id_card;
        String truename;
        String verifycode;
        String verifykey;

		/**
		 * clienttime and the MD5 of pwd are encrypted into "p" with the key configured under
		 * listenUsersdkparamApprsa. The identity field, sex, non-empty profile fields and
		 * businessid 5 go in clear into the inherited requestParams. Any exception is printed and
		 * yields a null entity.
		 */
		@Override
		public HttpEntity getEntity()
		{

			try
			{
				StringEntity ent = null;
				String params = null;
				{
					Map<String, Object> encParams = new HashMap<String, Object>();
					encParams.put("clienttime", clientTime);
					encParams.put("pwd", new Md5Helper().getMd5(pwd));
					
					// One argument fills whichever identity key the mode uses: "email", "mobile"
					// or "username".
					if(regType == TYPE_EMAIL){
					    requestParams.put("email", email);
					}else if(regType == TYPE_MOBILE){
					    requestParams.put("mobile", email);
					    if(!TextUtils.isEmpty(code)){
					        encParams.put("code", code);
					    }
						requestParams.put("force_reg", forceReg?1:0);
					}else if(regType == TYPE_USERNAME){
					    requestParams.put("username", email);
						requestParams.put("verifycode",verifycode);
						requestParams.put("verifykey",verifykey);
					}else if(regType == TYPE_MOBILE_CODE){
					    // Unlike TYPE_MOBILE, this mode puts code even when it is empty and sends
					    // no force_reg.
					    requestParams.put("mobile", email);
                        encParams.put("code", code);
					}
					String enc = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(encParams), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
					requestParams.put("p", enc);
					
					// sex is left out only in TYPE_MOBILE_CODE mode.
					if(regType != TYPE_MOBILE_CODE){
					    requestParams.put("sex", sex);
					}
	                // Profile fields are skipped when they are null or empty.
	                if (!TextUtils.isEmpty(nickname))
	                    requestParams.put("nickname", nickname);
	                if (!TextUtils.isEmpty(security_email))
	                    requestParams.put("security_email", security_email);
	                if (!TextUtils.isEmpty(id_card))
	                    requestParams.put("id_card", id_card);
	                if (!TextUtils.isEmpty(truename))
	                    requestParams.put("truename", truename);
	                requestParams.put("businessid", 5);
					params = CodeUtils.mapToJsonLegacy(requestParams);
				}

				ent = new StringEntity(params, "UTF-8");

				if (DebugLog.isDebug)
					DebugLog.e(logTag, params);
				return ent;

			}

			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

		}

        @Override
        public String getUrl() {
    		// TYPE_MOBILE appends "_code" to the configured mobile address, so a value ending in
    		// "reg" becomes "reg_code".
    		if(regType == TYPE_MOBILE)
    			return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegBymobile)+"_code";
    		else if(regType == TYPE_EMAIL)
    			return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegByemail);
            else if(regType == TYPE_MOBILE)
                return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegBymobile);
            else if(regType == TYPE_USERNAME)
                return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegByUsernameV2);
            else if(regType == TYPE_MOBILE_CODE)
                return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegByMobileCodeV3);
            // regType 0, or any value that matches no branch, uses the username V2 address.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleRegByUsernameV2);
        }

		@Override
		public String getMethod()
		{
			return "POST";
		}

		@Override
		public String getModuleName()
		{
			return "User";
		}

		@Override
		public String getUrlSuffix()
		{
			return "";
		}

		@Override
		public ConfigKey getConfigKey() {
			return null;
		}

		@Override
		public boolean isNewProtocol() {
			// Only TYPE_MOBILE_CODE marks the request as the new protocol.
			return regType == TYPE_MOBILE_CODE;
		}

	}

	
}
