/*
 * Turns a banner's jump data into a JSON string and hands it to InterviewLauncher. openBanner
 * copies the page type, sub page id and banner params into an object under "extra", adding fields
 * chosen by page type. openRedirectUrl sends only the redirect URL with page id 1019. Both methods
 * catch every exception, print it and return without launching.
 */
package com.zaltatro.fanxing.kugoulive.jump;

import android.content.Context;

import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.fanxing.kugoulive.entity.KugouLiveBanner;

import org.json.JSONObject;

public class BannerJumper
{

    /**
     * Builds {"extra": {...}} from the banner and hands it to InterviewLauncher as a string. Any
     * exception, including a null banner, jsonStr or params, is printed and nothing is opened.
     */
    public static void openBanner(Context context, KugouLiveBanner kugoulivebanner)
    {
        try
        {
            KugouLiveBanner.JsonObj jsonStr = kugoulivebanner.getJsonStr();
            // getJsonStr is called a second time here. A null jsonStr or params throws at this
            // line or at the reads just below.
            KugouLiveBanner.JsonObj.ParamsObj params = kugoulivebanner.getJsonStr().getParams();
            int pageType = jsonStr.getPageType();
            int subPageId = jsonStr.getSubPageId();
            String mvId = params.getMvId();
            String roomId = params.getRoomId();
            String tag = params.getTag();
            String typeName = params.getTypeName();
            int typeId = params.getTypeId();
            String fxUserId = params.getFxUserId();
            String concertId = params.getConcertId();
            int concertType = params.getConcertType();
            String enterRoomCondition = params.getEnterRoomCondition();
            String isPushToHome = params.getIsPushToHome();
            long starNum = 0L;
            long startTime;
            // The two parses share one try. If starNum fails, both stay 0. If only startTime
            // fails, starNum keeps its parsed value; for example "12" and "abc" give starNum 12
            // and startTime 0.
            try
            {
                starNum = Long.parseLong(params.getStarNum());
                startTime = Long.parseLong(params.getStartTime());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                startTime = 0L;
            }
            String summaryContent = params.getSummaryContent();
            String coverImg = params.getCoverImg();
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("kanchangid", pageType);
            jsonobject1.put("kanchangziid", subPageId);
            // Page types 1002 and 1018 send the room id as kanchangparams, and 1018 also adds
            // concertType. 1017 sends the mv id. 1020 sends the star count, start time, summary
            // and cover. 1501 sends the launcher info. Any other type adds no type-specific field.
            switch (pageType)
            {
            case 1002:
                jsonobject1.put("kanchangparams", roomId);
                break;

            case 1017:
                jsonobject1.put("kanchangparams", mvId);
                break;

            case 1018:
                jsonobject1.put("kanchangparams", roomId);
                jsonobject1.put("concertType", concertType);
                break;

            case 1020:
                jsonobject1.put("starNum", starNum);
                jsonobject1.put("startTime", startTime);
                jsonobject1.put("summaryContent", summaryContent);
                jsonobject1.put("coverImg", coverImg);
                break;

            case 1501:
                jsonobject1.put("activityInfo", params.getLauncherInfo());
                break;

            default:
                break;
            }
            // These fields are added for every page type. org.json's put with a null value removes
            // the key, so null params are left out of the object.
            jsonobject1.put("kanchangtypeid", typeId);
            jsonobject1.put("kanchangtag", tag);
            jsonobject1.put("kanchangtypename", typeName);
            jsonobject1.put("fxUserId", fxUserId);
            jsonobject1.put("concertId", concertId);
            jsonobject1.put("enterRoomCondition", enterRoomCondition);
            jsonobject1.put("isPushToHome", isPushToHome);
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("extra", jsonobject1);
            // The launcher receives a string of the form {"extra":{...}}.
            InterviewLauncher.launch(context, jsonobject.toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the banner's redirect URL under "extra" with the fixed page id 1019. A null banner or
     * jsonStr throws and is printed.
     */
    public static void openRedirectUrl(Context context, KugouLiveBanner kugoulivebanner)
    {
        try
        {
            String s = kugoulivebanner.getJsonStr().getRedirectUrl();
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("redirectUrl", s);
            // 1019 is set after redirectUrl, with no page type read from the banner.
            jsonobject.put("kanchangid", 1019);
            JSONObject extraObject = new JSONObject();
            extraObject.put("extra", jsonobject);
            InterviewLauncher.launch(context, extraObject.toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
