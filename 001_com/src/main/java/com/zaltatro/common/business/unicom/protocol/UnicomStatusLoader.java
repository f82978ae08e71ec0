/*
 * Queries or unsubscribes the bound product and maps the returned SessionInfo into a UnicomResult.
 * With isShownPrompt true it calls queryProduct for the current SIM and may dispatch a traffic
 * stats report; with false it unsubscribes. Any non-null session key is copied as the result code
 * along with the user name. Success, phone number, period times and expiry are filled in only for
 * key "000000". Both branches can overwrite the static UnicomProxyHelper.moonNumber from the
 * extra.
 */
package com.zaltatro.common.business.unicom.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.carrier.SubscribeOperation;
import com.zaltatro.common.business.carrier.UnsubscribeProduct;
import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.statistics.StatisticsDispatcher;

import java.text.ParseException;

public class UnicomStatusLoader {

  public UnicomResult fetchUnicomStatus(
        String imei,
        String imsi,
        String sid,
        boolean isShownPrompt) {
    UnicomResult result = new UnicomResult();
    String productId = UnicomSettings.getInstance().getBindInfo();
    SubscribeOperation subscribeOperation=new SubscribeOperation();
    SessionInfo session=new SessionInfo();
    if (isShownPrompt) {
    	// True only when the carrier type is 6 and the SIM type is 1; only then does a "000000"
    	// query send report 44.
    	boolean isFirstCheck=(UnicomSettings.getInstance().getCarrierType()==6)&&(UnicomSettings.getInstance().getSimType()==1);
       session = subscribeOperation.queryProduct(KGCommonApplication.getContext(), productId,PeriodUtils.getSim(),
        null);
       if(isFirstCheck&&session!=null&&"000000".equals(session.getSessionKey())){
    	   StatisticsDispatcher.dispatch(new TrafficStatsReport(KGCommonApplication.getContext(), 44, -1));
       }
    } else {
      UnsubscribeProduct unsubscribeProduct = new UnsubscribeProduct();
      session = unsubscribeProduct
          .unsubscribe(KGCommonApplication.getContext(), productId);
    }
    // A null session or null key returns the result exactly as constructed.
    if (session != null && session.getSessionKey() != null) {
      result.setResultCode(session.getSessionKey());
      result.setUserName(session.getUserName());
      if ("000000".equals(session.getSessionKey())) {
        // 只有 sessionkey=000000 且 detail 不为空的情况 才设置成功标识
        if (session.getDetail() != null) {
          // Success is set before any parsing, so a ParseException later still leaves it true. The
          // detail timestamp is taken as seconds and multiplied by 1000, so "1500" becomes 1500000
          // ms. A non-numeric timestamp throws out of the method.
          result.setSuccess(true);
          try {
            // The extra's code replaces "000000" as the result code; a null extra throws
            // NullPointerException, which is caught, so the code stays "000000".
            result.setResultCode(session.getExtra().getCode());
          } catch (NullPointerException e) {
          }
          // 用户手机号码
          result.setPhoneNumber(session.getDeviceId());
        // 产品生效起止时间
          try {
            // Sets both times when their text is present; a ParseException on the start text skips
            // the end parse and the moonNumber update.
            if (!TextUtils.isEmpty(session.getDetail().getStartTimeText())) {
              result.setStartTime(PeriodUtils.parseTimestamp(session
                  .getDetail().getStartTimeText()));
            }
            if (!TextUtils.isEmpty(session.getDetail().getEndTimeText())) {
              result.setEndTime(PeriodUtils.parseTimestamp(session
                  .getDetail().getEndTimeText()));
            }
            // This second parse runs only when the text is present. If it throws ParseException, the
            // moonNumber update below is skipped but the expire time is still set.
            if (isShownPrompt) {
              if (!TextUtils.isEmpty(session.getDetail().getStartTimeText())) {
                result.setStartTime(PeriodUtils.parseTimestamp(session
                    .getDetail().getStartTimeText()));
              }
            } else if (!TextUtils.isEmpty(session.getDetail().getEndTimeText())) {
              result.setEndTime(PeriodUtils.parseTimestamp(session
                  .getDetail().getEndTimeText()));
            }
            if(session.getExtra()!=null){
            	// moonNumber is a static field shared across callers, so each response with an
            	// extra overwrites it.
            	UnicomProxyHelper.moonNumber=session.getExtra().getMoonNumber();
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
          // 时间戳
          result.setExpireTime(Long.valueOf(session.getDetail().getTimestamp())
              .longValue() * 1000);
        } else {
            result.setSuccess(false);
        }
      } else {
        // For any other key, the extra's code overrides the key as the result code; success is not
        // set on this path.
        if(session.getExtra()!=null){
          result.setResultCode(session.getExtra().getCode());
          UnicomProxyHelper.moonNumber=session.getExtra().getMoonNumber();
        }
      }
    }
    return result;
  }
}
