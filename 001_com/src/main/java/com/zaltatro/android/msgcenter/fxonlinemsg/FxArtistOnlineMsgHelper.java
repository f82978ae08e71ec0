/*
 * Listens for a broadcast carrying a parcelled message entity and room details, records two click
 * statistics on the io scheduler, and opens the matching live room. Creating a helper registers
 * its inner receiver and stores the helper in a static instance; release() unregisters that
 * instance and clears it. The static enterLiveRoom sends its own broadcast, builds room parameters
 * and hands them to the media module once that module loads asynchronously.
 */
package com.zaltatro.android.msgcenter.fxonlinemsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util2.FanxingUtils;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FxArtistOnlineMsgHelper {

    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // With no intent, or with no extras, neither the statistics nor the room entry happen.
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The statistics for this message run through Observable with the io scheduler; room
                // entry below is started in onReceive whatever happens to them.
                Observable.just((MsgEntity) bundle.getParcelable("msgEntity"))
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<MsgEntity>() {
                            @Override
                            public void call(MsgEntity msgEntity) {
                                try {
                                    // If message is not valid JSON the first event is skipped, but
                                    // the catch lets the second event still be sent.
                                    JSONObject json = new JSONObject(msgEntity.message);
                                    JSONObject extras = json.optJSONObject("extras");
                                    String templateId = "";
                                    if (extras != null) {
                                        // optString gives "" for a missing key, so templateId is
                                        // empty whenever extras or its key is absent.
                                        templateId = extras.optString("templateId");
                                    }
                                    FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_liveroom_open_click",
                                            DisplayUtils.getPlatformSource(), msgEntity.msgid + "", templateId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FanxingStatistics.onEvent(context, "fx_message_push_click",
                                        DisplayUtils.getPlatformSource(), msgEntity.msgid + "", FanxingUtils.getClientInfo(context));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // errors are ignored
                            }
                        });

                int type = bundle.getInt("msgType");
                // Only 306 selects MOBILE; any other value, including the 0 that getInt returns
                // for a missing key, selects PC.
                LiveRoomType roomType = type == 306 ? LiveRoomType.MOBILE : LiveRoomType.PC;
                // The room id is read as an int and passed on as a string, e.g. 1024 becomes
                // "1024"; a missing key gives "0".
                enterLiveRoom(context, String.valueOf(bundle.getInt("roomId")),
                        bundle.getLong("kugouId"), roomType);
            }
        }
    }

    public static void enterLiveRoom(final Context context, String rid, long kugouId, LiveRoomType roomType) {
        // This action differs from the one the receiver is registered for, so sending it does not
        // re-enter onReceive.
        Intent intent = new Intent("android.intent.action.fx.artist.online.notice");
        BroadcastUtils.send(intent);

        // Android needs the new-task flag to start an activity from a context that is not an
        // activity, such as the one handed to a receiver.
        final EnterParams.Marker marker = new EnterParams.RoomParams()
                .setRoomId(rid)
                .setLiveStatus(roomType)
                .setKugouId(kugouId)
                .setSource(Source.MESSAGE_START_LIVE)
                .setFlag(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The context and marker are held until the module loads; a load failure goes to
        // SimpleErrorAction1 and no room is entered.
        MediaModuleLoader.getMediaModuleAsync()
                .subscribe(new Action1<IFanxingMediaModule>() {
                    @Override
                    public void call(IFanxingMediaModule fanxingMediaModule) {
                        fanxingMediaModule.enterLiveRoom(context, marker);
                    }
                }, new SimpleErrorAction1());
    }


    private NotificationClickReceiver clickReceiver = new NotificationClickReceiver();

    /**
     * 注册广播
     */
    public FxArtistOnlineMsgHelper() {

        // Registration happens in the constructor, so building a helper is what starts listening.
        BroadcastUtils.registerReceiver2(clickReceiver, new IntentFilter("com.zaltatro.android.action.fx_artist_online_notice"));
        synchronized (FxArtistOnlineMsgHelper.class) {
            instance = this;
        }
    }

    /**
     * Holds only the most recently constructed helper; each new one replaces it.
     */
    private static FxArtistOnlineMsgHelper instance;

    public static void release() {
        if (instance != null) {
            synchronized (FxArtistOnlineMsgHelper.class) {
                // Clearing instance after unregistering makes a second release do nothing.
                instance.unregisterReceiver();
                instance = null;
            }

        }
    }

    private void unregisterReceiver() {
        if (clickReceiver != null) {
            BroadcastUtils.unregisterGlobal(clickReceiver);
        }
    }

}
