/*
 * Sends a flagged POST for a given user id and turns the server's JSON reply into a FollowResult2.
 * addFriend builds a FriendAddRequest and a FriendAddResponse, runs them through RequestExecutor2,
 * then asks the response to fill the result. The response keeps the decoded body from setContent
 * and the NetTaskInfo from setNetTaskInfo, and both must arrive before getResponseData reads them.
 * On success addFriend updates the nickname store, the follow flag in RegisterUserDao and the
 * stored relationship, and posts two EventBus events.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.FlaggedRequest;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.userCenter.NickNameEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.FollowRelationNotifier;
import com.zaltatro.framework.database.contact.RegisterUserDao;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class FriendAddProtocol
{
  public FollowResult2 addFriend(int type, long userId)
  {
    FollowResult2 result = new FollowResult2();
    // A zero or negative id returns a fresh result without any network call or local update.
    if (userId <= 0L)
    {
      return result;
    }
    AbstractUserPostRequest request = new FriendAddRequest(type, userId);
    FriendAddResponse response = new FriendAddResponse(userId);
    try
    {
      RequestExecutor2.create().execute(request, response);
        response.getResponseData(result);

    } catch (Exception e) {
      e.printStackTrace();
    }
    // This is copied even when execute threw, so the result carries whatever network info the
    // response received, possibly null.
    result.setNetTaskInfo(response.netInfo);
    if (result.isSuccess()) {
      FollowUtils.updateNickName(userId, "");
      NickNameEvent nickNameEvent = new NickNameEvent(userId, "");
      EventBus.getDefault().post(nickNameEvent);
      // Marks the follow status flag false for this friend under the current login user.
      removeFriendRecord(userId);
      FollowChangedEvent2 followChangedEvent = new FollowChangedEvent2(userId, 2, 3);
      EventBus.getDefault().post(followChangedEvent);
      // The relationship is written with relation 0 a second time here, after the parser's own
      // write.
      RelationshipEntity relationshipEntity = new RelationshipEntity();
      relationshipEntity.userId = userId;
      relationshipEntity.relation = 0;
      MsgParser.saveRelationship(relationshipEntity);
    }
    return result;
  }

  public void removeFriendRecord(long friendId) {
    long loginUserId = UserVipHelper.getLoginUserId();
    RegisterUserDao.updateFollowStatusFlag(false, friendId, loginUserId);
  }

  class FriendAddRequest extends AbstractUserPostRequest implements FlaggedRequest {
    FriendAddRequest(int type, long userId) {
      super(type, userId);
    }

    @Override
    public ConfigKey getConfigKey()
    {
      return ListenConfigKeys.listenRelationUrlUnfollow;
    }

    @Override
    public boolean isFlagged()
    {
      return true;
    }
  }

  class FriendAddResponse extends ApmListener<FollowResult2>
  {
    public NetTaskInfo netInfo;
    private String responseBody;
    private long friendId;

    FriendAddResponse(long friendId)
    {
      this.friendId = friendId;
    }

    @Override
    public void setContent(byte[] bytes)
    {
      super.setContent(bytes);
      // A null or empty body leaves responseBody null, so getResponseData returns without touching
      // the result. A decoding failure is ignored the same way.
      if ((bytes != null) && (bytes.length > 0))
        try {
          this.responseBody = new String(bytes, "UTF-8");
        }
        catch (Exception e) {
        }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType()
    {
      return ResponseTypeChecker.ResponseChecker.xmlChecker;
    }

    @Override
    public void getResponseData(FollowResult2 followResult) {
      if (this.responseBody == null) {
        return;
      }
      try {
        JSONObject json = new JSONObject(this.responseBody);
        int status = json.getInt("status");
        // Any status other than 1 reads error_code. If that key is missing, getInt throws, the
        // catch swallows it and the result keeps its defaults.
        if (status == 1) {
          followResult.setStatus(1);
          FollowRelationNotifier.onRelationChanged();
          long loginUserId = UserVipHelper.getLoginUserId();
          // The stored relation is updated inside the parser, before addFriend runs its own success
          // handling.
          RelationshipEntity none = new RelationshipEntity();
          none.userId = this.friendId;
          none.relation = 0;
          MsgParser.saveRelationship(none);
        } else {
          int errorCode = json.getInt("error_code");
          followResult.setErrorCode(errorCode);
        }
      } catch (Exception e) {
        if (DebugLog.isDebug())
          e.printStackTrace();
      }
    }

    @Override
    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
      this.netInfo = netTaskInfo;
    }
  }
}
