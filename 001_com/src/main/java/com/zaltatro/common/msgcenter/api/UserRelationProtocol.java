/*
 * Fetches the relationship between the logged-in user and a target user, plus the target's profile
 * fields. getRelation stores the target id and source in the protocol's fields. The inner
 * UserRelationRequest reads them through UserRelationProtocol.this when it builds its body.
 * getRelation then runs the request and lets UserRelationResponseParser fill a RelationshipEntity.
 * Calls that share one protocol object also share those two fields.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用户关系
 */
public class UserRelationProtocol {
	private long targetUserId = 0;
	private int source = 0;

	public UserRelationProtocol() {
	}

	/**
	 * Always returns an entity, never null; on any failure the entity keeps its defaults.
	 */
	public RelationshipEntity getRelation(final long targetUserId1, int source)
	{

		// Must be set before execute, since the request body is built from these fields during the
		// call.
		this.targetUserId = targetUserId1;
		this.source = source;
		RelationshipEntity data = new RelationshipEntity();
		UserRelationRequest request = new UserRelationRequest();
		UserRelationResponseParser parser = new UserRelationResponseParser();
		try {
			RequestExecutor2.create().execute(request, (ResponseCallback) parser);
			parser.getResponseData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	class UserRelationResponseParser extends AbsResponseCallback<RelationshipEntity> {
		@Override
		public void getResponseData(RelationshipEntity obj) {
			if (responseString != null) {
				try {
					JSONObject json = new JSONObject(
							responseString);
					obj.status = json.getInt("status");
					/** 错误码信息 **/
					obj.errcode = json.getInt("error_code");
					// relation and the target's info are read only when status is 1.
					if (obj.status == 1) {
						JSONObject data = json.getJSONObject("data");
						obj.relation = data.getInt("relation");

						// A separate catch, so a missing or malformed ta_info keeps the status,
						// errcode and relation already set.
						try
						{
							JSONObject tainfo = data.getJSONObject("ta_info");

							// Each field has a default, so a ta_info missing some keys still fills
							// the rest; for example, no "pic" leaves headUrl "".
							obj.userId = tainfo.optLong("userId", 0);
							obj.nickname = tainfo.optString("nickname", "");
							obj.headUrl = tainfo.optString("pic", "");
							obj.isStar = tainfo.optInt("is_star", 0);

							obj.mNickname = tainfo.optString("m_nickname", "");
							obj.mHeadUrl = tainfo.optString("m_pic", "");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					if (DebugLog.isEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	class UserRelationRequest extends BaseUserInfoRequest {
		public UserRelationRequest() {

		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenRelationUrlGetRel;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				UserInfo info = UserVipHelper.getLoginInfo();
				long userId = info.userId;
				String token = info.token;
				JSONObject oJsonObject = new JSONObject();
				oJsonObject.put("userid", userId);
				// Every parameter held by the base request is copied in. One named "userid" would
				// replace the login user id put just above.
				for (final Map.Entry<String, Object> entry : params
						.entrySet()) {
					oJsonObject.put(entry.getKey(), entry.getValue());
				}

				// The client time, token and target id travel only inside "p", encrypted with the
				// key from the listenUsersdkparamApprsa config entry.
				JSONObject pObject = new JSONObject();
				pObject.put("clienttime", clientTime);
				pObject.put("token", token);
				pObject.put("t_userid", UserRelationProtocol.this.targetUserId);
				oJsonObject.put(
						"p",
						ParamEncryptor.encrypt(pObject.toString(),
								ConfigManager2
										.getInstance()
										.getString(
												ListenConfigKeys.listenUsersdkparamApprsa)));
				oJsonObject.put("source", UserRelationProtocol.this.source);

				String str = oJsonObject.toString();
				// No charset is given, so the entity uses the library's default charset rather
				// than UTF-8.
				StringEntity se = new StringEntity(str);

				return se;
			} catch (Exception ex) {
				if (DebugLog.isEnabled()) {
					ex.printStackTrace();
				}
				return null;
			}
		}
	}
}
