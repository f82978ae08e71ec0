package com.zaltatro.fm.protocol;

import com.zaltatro.common.module.fm.model.RadioEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One answer of the FM server's radio lists: whether it came (status 1) and the radios it holds.
 * The reply has the FM server's usual form, {"status":1,"error_code":0,"data":{"radio_list":[...]}},
 * each radio with radio_key, radio_name, image_url, channel_key, channel_name, channel_hz,
 * program_name and listener_count.
 */
public class RadioLoadResult {

    private boolean success;
    private int errorCode;
    private final ArrayList<RadioEntry> radios = new ArrayList<RadioEntry>();

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<RadioEntry> getRadioList() {
        return radios;
    }

    /** The first count radios, or all of them when there are fewer. */
    public ArrayList<RadioEntry> getTopList(int count) {
        return new ArrayList<RadioEntry>(radios.subList(0, Math.min(count, radios.size())));
    }

    /** A failed load: no reply or an unreadable one, with the code that says why. */
    static RadioLoadResult failed(int errorCode) {
        RadioLoadResult result = new RadioLoadResult();
        result.errorCode = errorCode;
        return result;
    }

    /** Reads a reply; a malformed one reads as a failure. */
    static RadioLoadResult parse(String json) {
        RadioLoadResult result = new RadioLoadResult();
        try {
            JSONObject reply = new JSONObject(json);
            result.errorCode = reply.optInt("error_code");
            if (reply.optInt("status") != 1) {
                return result;
            }
            JSONObject data = reply.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("radio_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                RadioEntry radio = new RadioEntry();
                radio.setRadioKey(item.optLong("radio_key"));
                radio.setRadioName(item.optString("radio_name"));
                radio.setUrl(item.optString("url"));
                radio.setImageUrl(item.optString("image_url"));
                radio.setChannelKey(item.optLong("channel_key"));
                radio.setChannelName(item.optString("channel_name"));
                radio.setChannelFrequency(item.optString("channel_hz"));
                radio.setProgramName(item.optString("program_name"));
                radio.setListenerCount(item.optInt("listener_count"));
                result.radios.add(radio);
            }
            result.success = true;
        } catch (Exception e) {
            result.success = false;
        }
        return result;
    }
}
