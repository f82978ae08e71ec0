package com.zaltatro.fanxing.livelist;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;

import org.json.JSONObject;

import java.util.Iterator;

import rx.functions.Action1;

/**
 * Opens the live pages that notifications and system messages lead to, through the live module
 * once it is loaded. Without the module nothing opens.
 */
public class LiveRoomJumpHelper {

    /** A live push (a followed star went live, a wake-up, a daily task): opens its room. */
    public static void enterRoomFromNotification(final MsgEntity msg) {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager manager) {
                manager.getFanxingTargetWrapper().enterRoomFromNotificationBar(msg);
            }
        }, new SimpleErrorAction1());
    }

    /**
     * A short-video push: opens the video player with the push's extras (each as a string) and
     * the platform it came from under "source".
     */
    public static void handlePushMessage(String source, final Context context, MsgEntity msg) {
        final Bundle bundle = new Bundle();
        bundle.putString("source", source);
        try {
            JSONObject extras = new JSONObject(msg.message).optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, extras.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager manager) {
                manager.getFanxingTargetWrapper().toSVPlayerFromNotificationMsg(context, bundle);
            }
        }, new SimpleErrorAction1());
    }

    /**
     * A system message's live link: opens room roomId of the star kugouId; flag 1 live, 2 its
     * other kind of room, 3 a PK; sourceType is where the room id came from.
     */
    public static void jumpToLive(final int flag, final String roomId, final Long kugouId, final int sourceType) {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
            @Override
            public void call(IFanxingTargetWrapperManager manager) {
                manager.getFanxingTargetWrapper().jump2FanxingLive(sourceType, roomId, kugouId, flag);
            }
        }, new SimpleErrorAction1());
    }
}
