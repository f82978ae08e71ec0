/*
 * Fetches the signed-in user's account details over a binary POST and pushes the decoded result
 * into the login state. requestAccountInfo builds an AccountInfoRequest, which serialises the
 * loader's userId, typeCode and context-derived device data, and passes it to RequestExecutor2
 * together with an AccountInfoResponseHandler. It then reads the handler right after execute
 * returns, so the body must already have reached setContent by then. The decoded AccountInfoResult
 * goes to LoginManager whether or not decoding succeeded. VIP acoustics are then switched off when
 * the VIP state is not valid.
 */
package com.zaltatro.framework.useraccount.query;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.PacketCodec;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.android.app.config.AppConfigKeys;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class AccountInfoLoader
{
  /**
   * Must hold a decimal number that fits a short, because the request body parses it with
   * Short.valueOf.
   */
  private String typeCode;
  private long userId;
  /**
   * Used only to read the app version code and the device ID while the request body is built.
   */
  private Context context;

  public AccountInfoLoader(Context context,long userId, String typeCode)
  {
    this.userId = userId;
    this.typeCode = typeCode;
    this.context = context;
  }

  public void requestAccountInfo()
  {
    AccountInfoRequest request = new AccountInfoRequest();
    AccountInfoResponseHandler handler = new AccountInfoResponseHandler();
    AccountInfoResult result = new AccountInfoResult();
    try
    {
      // Failures are only printed, so the steps below still run and publish whatever the handler
      // holds.
      RequestExecutor2.create().execute(request, handler);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // With no stored body, the result keeps status 0 and null strings, and that empty result is
    // still passed to LoginManager.
    handler.getResponseData(result);
    LoginManager.updateAccountInfo(result);
    // This check runs after LoginManager has been updated.
    if (!UserVipHelper.isVipValid())
      AudioSettingsPreferences.getInstance().setVipAcousticsEnabled(false);
  }

  /**
   * Each field is filled from the decoded body only when status is 144; numeric values are stored
   * as decimal strings.
   */
  public static class AccountInfoResult
  {
    public int status;
    public String id;
    public String code;
    public String type;
    public String level;
    public String flagA;
    public String flagB;
    public String timeA;
    public String timeB;
    public String kind;
    public String flagC;
    public String userTime;
    public String nickname;
  }

  private class AccountInfoResponseHandler
    implements ResponseCallback<AccountInfoLoader.AccountInfoResult>
  {
    /**
     * Stays null until setContent receives a non-empty array.
     */
    private byte[] response = null;

    private AccountInfoResponseHandler()
    {
    }

    @Override
    public void onResponseHeaders(int errorType, String message, int statusCode, Header[] headers)
    {
    }

    @Override
    public void onResponseBody(int errorType, String message, int statusCode, byte[] data)
    {
    }

    // Decoded layout: a status byte (144 on success), fixed-width fields, then a length-prefixed GBK nickname.
    @Override
    public void getResponseData(AccountInfoLoader.AccountInfoResult result)
    {
      if (this.response != null)
      try
      {
        // The decoded buffer is 10 bytes shorter than the raw body. A body under 10 bytes gives a
        // negative size, and the catch below absorbs that, leaving status at 0.
        byte[] decoded = new byte[-10 + this.response.length];
        PacketCodec.decode(this.response, decoded);
        byte[] statusBytes = new byte[1];
        System.arraycopy(decoded, 0, statusBytes, 0, statusBytes.length);
        // Masking makes the byte unsigned, so a raw byte of -112 becomes 144.
        result.status = (0xFF & statusBytes[0]);
        if (result.status == 144)
        {
          // A decoded buffer shorter than a field's offset plus its width throws inside this
          // block. The fields set before that point keep their values and the rest stay null.
          byte[] codeBytes = new byte[2];
          System.arraycopy(decoded, 1, codeBytes, 0, codeBytes.length);
          result.code = String.valueOf(ByteUtil.toShort(codeBytes));
          byte[] typeBytes = new byte[1];
          System.arraycopy(decoded, 3, typeBytes, 0, typeBytes.length);
          result.type = String.valueOf(0xFF & typeBytes[0]);
          byte[] idBytes = new byte[2];
          System.arraycopy(decoded, 4, idBytes, 0, idBytes.length);
          result.id = String.valueOf(ByteUtil.toShort(idBytes));
          byte[] levelBytes = new byte[1];
          System.arraycopy(decoded, 6, levelBytes, 0, levelBytes.length);
          result.level = String.valueOf(0xFF & levelBytes[0]);
          byte[] flagABytes = new byte[1];
          System.arraycopy(decoded, 7, flagABytes, 0, flagABytes.length);
          result.flagA = String.valueOf(0xFF & flagABytes[0]);
          byte[] flagBBytes = new byte[1];
          System.arraycopy(decoded, 8, flagBBytes, 0, flagBBytes.length);
          result.flagB = String.valueOf(0xFF & flagBBytes[0]);
          byte[] timeABytes = new byte[4];
          System.arraycopy(decoded, 9, timeABytes, 0, timeABytes.length);
          result.timeA = String.valueOf(ByteUtil.toInt(timeABytes));
          byte[] timeBBytes = new byte[4];
          System.arraycopy(decoded, 13, timeBBytes, 0, timeBBytes.length);
          result.timeB = String.valueOf(ByteUtil.toInt(timeBBytes));
          byte[] kindBytes = new byte[1];
          System.arraycopy(decoded, 17, kindBytes, 0, kindBytes.length);
          result.kind = String.valueOf(0xFF & kindBytes[0]);
          byte[] flagCBytes = new byte[1];
          System.arraycopy(decoded, 18, flagCBytes, 0, flagCBytes.length);
          result.flagC = String.valueOf(0xFF & flagCBytes[0]);
          byte[] userTimeBytes = new byte[4];
          System.arraycopy(decoded, 19, userTimeBytes, 0, userTimeBytes.length);
          result.userTime = String.valueOf(ByteUtil.toInt(userTimeBytes));
          // The length is one unsigned byte, so the nickname is 0 to 255 bytes. For example, a
          // length byte of 5 copies decoded bytes 24 through 28.
          byte[] nicknameLengthBytes = new byte[1];
          System.arraycopy(decoded, 23, nicknameLengthBytes, 0, nicknameLengthBytes.length);
          byte[] nicknameBytes = new byte[0xFF & nicknameLengthBytes[0]];
          System.arraycopy(decoded, 24, nicknameBytes, 0, nicknameBytes.length);
          // If the gbk charset is unavailable, the exception is caught below and nickname stays
          // null.
          result.nickname = new String(nicknameBytes, "gbk");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType()
    {
      return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    @Override
    public void setContent(byte[] data)
    {
      // Null or empty input is ignored, so an earlier non-empty body is kept.
      if ((data != null) && (data.length > 0))
        this.response = data;
    }
  }

  private class AccountInfoRequest
    implements NetworkRequest2
  {
    private AccountInfoRequest()
    {
    }

    @Override
    public HttpEntity getPostRequestEntity()
    {
      // 10 is only the starting capacity; the buffer grows as the fields are appended.
      ByteArrayBuffer buffer = new ByteArrayBuffer(10);
      // Body order: 2-byte command, a zero byte, the version code as a short, userId, typeCode as
      // a short, account flag, VIP start and end times, a VIP-type byte, then the length-prefixed
      // device ID. All of it is passed through PacketCodec.encode.
      byte[] commandBytes = ByteUtil.toBytes((short)10170);
      buffer.append(commandBytes, 0, commandBytes.length);
      byte[] zeroBytes = new byte[1];
      Integer zero = new Integer(0);
      zeroBytes[0] = zero.byteValue();
      buffer.append(zeroBytes, 0, zeroBytes.length);
      // A version code above 32767 makes Short.parseShort throw.
      byte[] versionBytes = ByteUtil.toBytes(Short.parseShort("" + DisplayUtils.getVersionCode(AccountInfoLoader.this.context)));
      buffer.append(versionBytes, 0, versionBytes.length);
      byte[] userIdBytes = ByteUtil.toBytes(AccountInfoLoader.this.userId);
      buffer.append(userIdBytes, 0, userIdBytes.length);
      byte[] typeCodeBytes = ByteUtil.toBytes(Short.valueOf(AccountInfoLoader.this.typeCode).shortValue());
      buffer.append(typeCodeBytes, 0, typeCodeBytes.length);
      byte[] accountFlagBytes = ByteUtil.toBytes(UserVipHelper.getAccountFlag());
      buffer.append(accountFlagBytes, 0, accountFlagBytes.length);
      // Both VIP times must be numeric strings, or Long.parseLong throws NumberFormatException.
      byte[] vipStartBytes = ByteUtil.toBytes(Long.parseLong(UserVipHelper.getVipStartTime()));
      buffer.append(vipStartBytes, 0, vipStartBytes.length);
      byte[] vipEndBytes = ByteUtil.toBytes(Long.parseLong(UserVipHelper.getVipEndTime()));
      buffer.append(vipEndBytes, 0, vipEndBytes.length);
      // Any value other than the literal string "null" must parse as an int. Only its low byte is
      // sent, so 300 goes out as 44.
      String vipType = CommonSettingPrefs.getInstance().getLocalVipTypeString();
      // A missing value is sent as 65536, whose low byte is 0
      int vipTypeValue = vipType.equals("null") ? 65536 : Integer.parseInt(vipType);
      byte[] vipTypeBytes = new byte[1];
      Integer vipTypeByte = new Integer(vipTypeValue & 0xFF);
      vipTypeBytes[0] = vipTypeByte.byteValue();
      buffer.append(vipTypeBytes, 0, vipTypeBytes.length);
      // The bytes use the platform default charset. The length prefix keeps only the low 8 bits of
      // the byte count.
      byte[] deviceIdBytes = StringUtils.toSafeString(DisplayUtils.getDeviceInfo(AccountInfoLoader.this.context).getDeviceId()).getBytes();
      byte[] deviceIdLengthBytes = new byte[1];
      Integer deviceIdLength = new Integer(0xFF & deviceIdBytes.length);
      deviceIdLengthBytes[0] = deviceIdLength.byteValue();
      buffer.append(deviceIdLengthBytes, 0, deviceIdLengthBytes.length);
      buffer.append(deviceIdBytes, 0, deviceIdBytes.length);
      ByteArrayEntity entity = new ByteArrayEntity(PacketCodec.encode(buffer.toByteArray()));
      entity.setContentType("application/octet-stream");
      return entity;
    }

    @Override
    public Header[] getHeaders()
    {
      // No extra headers are supplied; the content type is carried by the entity instead.
      return null;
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

    @Override
    public String getUrl()
    {
      // The endpoint is taken from configuration on every call rather than cached.
      return ConfigManager2.getInstance().getString(AppConfigKeys.ACCOUNT_INFO_URL);
    }

    /**
     * Empty because all parameters travel in the POST body.
     */
    @Override
    public String getGetRequestParams()
    {
      return "";
    }
  }
}
