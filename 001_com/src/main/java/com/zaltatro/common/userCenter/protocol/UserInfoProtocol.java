/*
 * Fetches the logged-in user's profile with a POST whose body is JSON, and maps the reply onto a
 * PersonalInfo. requestUserInfo builds a UserInfoRequest from the id type and expand flag,
 * executes it with RequestExecutor2, and then lets UserInfoResponse fill the PersonalInfo from the
 * response string. The request puts the user id in plain JSON and wraps the client time and token
 * inside an encrypted p field. A reply with status 0 and error code 20018 posts a
 * UserAccountEvent. Any other failure returns the PersonalInfo without setStatus(1).
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoProtocol
{
  public PersonalInfo requestUserInfo(int expand, int idType)
  {
    PersonalInfo personalInfo = new PersonalInfo();
    UserInfoRequest request = new UserInfoRequest(idType, expand);
    com.zaltatro.common.network.protocol.ResponseCallback callback = new UserInfoResponse();
    try
    {
      RequestExecutor2.create().execute(request, callback);
        // This runs after execute returns. If execute throws, parsing is skipped and the empty
        // PersonalInfo is returned.
        callback.getResponseData(personalInfo);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return personalInfo;
  }

  public PersonalInfo requestUserInfoBrief(int expand, int idType) {
    // Passes idType 0 in place of the argument. Since 0 passes the idType >= 0 check, this method
    // always sends id_type 0, while expand is forwarded as given.
    return requestUserInfo(expand, 0);
  }

  class UserInfoResponse extends AbsResponseCallback<PersonalInfo>
  {
    @Override
    public void getResponseData(PersonalInfo personalInfo) {
      // A null response string skips parsing, leaving the PersonalInfo as constructed.
      if (this.responseString != null) {
        try {
          JSONObject json = new JSONObject(this.responseString);
          int status = json.getInt("status");
          if (status == 1) {
            // data, userId, t_nickname, t_pic, friends, follows, fans and groups are read with get
            // methods, which throw when the key is missing. The other fields use opt methods,
            // which give an empty string or 0 instead.
            JSONObject data = json.getJSONObject("data");
            long userId = data.getLong("userId");
            personalInfo.setUserId(userId);
            String nickname = data.getString("t_nickname");
            personalInfo.setNickname(nickname);
            String pic = data.getString("t_pic");
            personalInfo.setPic(pic);
            String kNickname = data.optString("k_nickname");
            personalInfo.setKNickname(kNickname);
            String kPic = data.optString("k_pic");
            personalInfo.setKPic(kPic);
            String fxNickname = data.optString("fx_nickname");
            personalInfo.setFxNickname(fxNickname);
            String fxPic = data.optString("fx_pic");
            personalInfo.setFxPic(fxPic);
            int vipType = data.optInt("vip_type");
            personalInfo.setVipType(vipType);
            int mType = data.optInt("m_type");
            personalInfo.setMType(mType);
            int yType = data.optInt("y_type");
            personalInfo.setYType(yType);
            String vipEndTime = data.optString("vip_end_time");
            personalInfo.setVipEndTime(vipEndTime);
            String svipEndTime = data.optString("svip_end_time");
            personalInfo.setSvipEndTime(svipEndTime);
            String mEndTime = data.optString("m_end_time");
            personalInfo.setMEndTime(mEndTime);
            int friends = data.getInt("friends");
            personalInfo.setFriends(friends);
            int follows = data.getInt("follows");
            personalInfo.setFollows(follows);
            int fans = data.getInt("fans");
            personalInfo.setFans(fans);
            int groups = data.getInt("groups");
            personalInfo.setGroups(groups);
            String serverTime = data.optString("servertime");
            personalInfo.setServerTime(serverTime);
            int newFriend = data.optInt("new_friend");
            personalInfo.setNewFriend(newFriend);
            String description = data.optString("descri");
            personalInfo.setDescription(description);
            int gender = data.optInt("gender");
            personalInfo.setGender(gender);
            int kStar = data.optInt("k_star");
            personalInfo.setKStar(kStar);
            int isStar = data.optInt("is_star");
            personalInfo.setIsStar(isStar);
            int showFxIcon = data.optInt("show_fx_icon");
            personalInfo.setShowFxIcon(showFxIcon);
            int kAnchor = data.optInt("k_anchor");
            personalInfo.setKAnchor(kAnchor);
            String authExplain = data.optString("auth_explain");
            personalInfo.setAuthExplain(authExplain);
            int constellation = data.optInt("constellation");
            personalInfo.setConstellation(constellation);
            String birthday = data.optString("birthday");
            personalInfo.setBirthday(birthday);
            personalInfo.setSyncFlag(data.optInt("sync_flag"));
            personalInfo.setUserType(data.optInt("user_type"));
            personalInfo.setExtraInfo(data.optString("extra_info"));
            personalInfo.setKtvState(data.optInt("ktv_state"));
            // Set last, so status 1 appears only when every required field parsed. A throw earlier
            // leaves the fields read so far filled but status untouched.
            personalInfo.setStatus(1);
          } else if (status == 0) {
            int errorCode = json.getInt("error_code");
            // Only this error code raises a UserAccountEvent. Other failure codes are dropped
            // without any signal.
            if (errorCode == 20018) {
              UserAccountEvent event = new UserAccountEvent("self_user_center");
              EventBus.getDefault().post(event);
            }
          }
          return;
        } catch (Exception e) {
          if (DebugLog.isDebug())
            e.printStackTrace();
        }
      }
    }
  }

  class UserInfoRequest extends BaseUserInfoRequest
  {
    /**
     * -1 means the field is left out of the body. id_type is sent for any value of 0 or more.
     */
    private int idType = -1;
    /**
     * expand is sent only when it is exactly 1. Any other value, including the default -1, leaves
     * it out.
     */
    private int expand = -1;

    public UserInfoRequest(int idType, int expand)
    {
      this.idType = idType;
      this.expand = expand;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
      try {
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        long userId = userInfo.userId;
        String token = userInfo.token;
        JSONObject json = new JSONObject();
        json.put("userid", userId);
        if (this.idType >= 0) {
          json.put("id_type", this.idType);
        }
        if (this.expand == 1) {
          json.put("expand", this.expand);
        }
        // Entries from the inherited params map are copied after userid, id_type and expand, so a
        // params key with the same name replaces those values.
        Iterator iterator = this.params.entrySet().iterator();
        while (true)
        {
          if (!iterator.hasNext())
          {
            // The loop ends here once params are exhausted. clienttime and token are wrapped in
            // their own JSON text and encrypted with the key from listenUsersdkparamApprsa, so the
            // token appears only inside p.
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", this.clientTime);
            pJson.put("token", token);
            String pText = pJson.toString();
            String rsaKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
            String encrypted = ParamEncryptor.encrypt(pText, rsaKey);
            json.put("p", encrypted);
            String bodyText = json.toString();
            // No content type or charset is set on this entity, so the StringEntity defaults
            // apply.
            return new StringEntity(bodyText);
          }
          Map.Entry entry = (Map.Entry)iterator.next();
          json.put((String)entry.getKey(), entry.getValue());
        }
      } catch (Exception e) {
        // Any exception while building the body returns a null entity, and the trace prints only
        // when debug logging is on.
        if (DebugLog.isDebug())
          e.printStackTrace();
      }return null;
    }

    @Override
    public ConfigKey getConfigKey()
    {
      return ListenConfigKeys.listenRelationUrlUserinfo;
    }

    @Override
    public String getRequestType()
    {
      return "POST";
    }

    @Override
    public String getRequestModuleName()
    {
      return "User";
    }
  }
}
