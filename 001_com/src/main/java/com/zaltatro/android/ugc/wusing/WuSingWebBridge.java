/*
 * Connects a web page hosted in WuSingCmmFragment with native code. JSON strings from the page are
 * parsed into WuSingLocalSong records or a status number. Results go back to the page by loading
 * javascript: URLs that call functions on its KgWebMobileCall object, each with a Gson-built JSON
 * object as the argument. The fragment is fixed at construction, and every outgoing call and the
 * quit dialog go through it.
 */
package com.zaltatro.android.ugc.wusing;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.ugc.wusing.entity.WuSingPageData;
import com.zaltatro.android.ugc.wusing.entity.UploadStatus;
import com.zaltatro.android.ugc.wusing.entity.WuSingLocalSong;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.viper.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WuSingWebBridge {

    private WuSingCmmFragment fragment = null;

    /**
     * The fragment is required because every outgoing call and the quit dialog use it, so a null
     * fails here instead of at the first callback.
     */
    public WuSingWebBridge(WuSingCmmFragment fragment) {
        if (fragment == null) {
            throw new NullPointerException("fragment cannot be null");
        }
        this.fragment = fragment;
    }

    /**
     * Returns an empty string when there is no page data, instead of handing null to Gson.
     */
    public String toJsonString(WuSingPageData contract) {
        if(contract == null) {
            return "";
        } else {
            Gson toJson = new Gson();
            return toJson.toJson(contract);
        }
    }

    /**
     * Needs both a non-empty "file" and a non-empty "hash". A missing or empty field, or text that
     * is not a JSON object, gives null instead of a partly filled song. For example,
     * {"file":"a.mp3"} returns null.
     */
    public WuSingLocalSong parseFileInfo(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String filePath = jsonObject.optString("file");
            if (TextUtils.isEmpty(filePath)) return null;

            WuSingLocalSong localMusic = new WuSingLocalSong();
            localMusic.setFile(filePath);

            String hash = jsonObject.optString("hash");
            if (TextUtils.isEmpty(hash)) return null;

            localMusic.setHash(hash);
            return localMusic;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns -1 only when the text is not a JSON object. A parsed object without "status" gives
     * 0, because optInt defaults to 0.
     */
    public int parseStatus(String jsonStr) {
        int status = -1;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            status = jsonObject.optInt("status");
        } catch (JSONException e) {
        }

        return status;
    }

    /**
     * Applies the same checks as parseFileInfo, and also needs non-empty "singerName" and
     * "songName". The first empty field stops parsing and returns null.
     */
    public WuSingLocalSong parseSongInfo(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String filePath = jsonObject.optString("file");
            if (TextUtils.isEmpty(filePath)) return null;

            WuSingLocalSong localMusic = new WuSingLocalSong();
            localMusic.setFile(filePath);

            String hash = jsonObject.optString("hash");
            if (TextUtils.isEmpty(hash)) return null;
            localMusic.setHash(hash);

            String singer = jsonObject.optString("singerName");
            if (TextUtils.isEmpty(singer)) return null;
            localMusic.setSingerName(singer);

            String songName = jsonObject.optString("songName");
            if (TextUtils.isEmpty(songName)) return null;
            localMusic.setSongName(songName);

            return localMusic;
        } catch (JSONException e) {
            return null;
        }
    }

    private String toJsonStatus(UploadStatus status) {
        Gson toJson = new Gson();
        return toJson.toJson(status);
    }

    /**
     * The caller's listener receives the button clicks; this method only sets the texts and shows
     * the dialog without a title.
     */
    public void showQuitDialog(DialogClickListener listener) {
        MessageDialog quitConfirmDialog = new MessageDialog(fragment.getContext());
        quitConfirmDialog.setTitleVisible(false);
        quitConfirmDialog.setMessageRes(R.string.ws_quit_message);
        quitConfirmDialog.setPositiveTextRes(R.string.ws_quit_confirm);
        quitConfirmDialog.setNegativeTextRes(R.string.ws_quit_cancel);
        quitConfirmDialog.setClickListener(listener);
        quitConfirmDialog.show();
    }

    /**
     * The Gson form of the status becomes the single argument of the page's changeUgcUploadStatus.
     */
    public void notifyUploadStatus(UploadStatus status) {
        fragment.loadUrl("javascript:KgWebMobileCall.changeUgcUploadStatus("
                + toJsonStatus(status) + ")");
    }

    /**
     * Booleans reach the page as 1 or 0. For example, isAbort true gives
     * ugcPopBoxCallback({"isAbort":1}).
     */
    public void notifyPopBoxCallback(boolean isAbort) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put("isAbort", isAbort ? 1 : 0);
        Gson toJson = new Gson();
        fragment.loadUrl("javascript:KgWebMobileCall.ugcPopBoxCallback(" + toJson.toJson(result) + ")");
    }

    /**
     * Success is sent as 1 or 0 next to the message, for example {"success":1,"message":"ok"};
     * HashMap does not fix the key order.
     */
    public void notifyUploadResult(boolean isSuccess, String message) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("success", isSuccess ? 1 : 0);
        result.put("message", message);
        Gson toJson = new Gson();
        fragment.loadUrl("javascript:KgWebMobileCall.ugcUploadRes(" + toJson.toJson(result) + ")");
    }

    public void goBack() {
        fragment.loadUrl("javascript:KgWebMobileCall.goBack()");
    }

    /**
     * Reports the quit choice to quitFromEditCallback as {"isQuit":1} or {"isQuit":0}.
     */
    public void notifyQuitFromEdit(boolean isQuit) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put("isQuit", isQuit ? 1 : 0);
        Gson toJson = new Gson();
        fragment.loadUrl("javascript:KgWebMobileCall.quitFromEditCallback(" + toJson.toJson(result) + ")");
    }
}
