package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.ktv.delegate.ClassName;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

import rx.functions.Action1;

/**
 * Opens live rooms from outside the live pages (banners, ads, messages, shortcuts): the room is
 * entered through the live media module, loaded on first use.
 */
public class InterviewLauncher {

    private InterviewLauncher() {
    }

    /** Whether the live media module is installed, so that rooms can be entered. */
    public static boolean isAvailable() {
        return Small.isInstalled(AppBundle.ANDROIDFANXINGMEDIA);
    }

    /** Enters the room, counted under the given source. */
    public static void launch(Context context, String roomId, Source source) {
        enterRoom(context, new EnterParams.RoomParams().setRoomId(roomId).setSource(source));
    }

    /**
     * Enters the room by its id. isInterview tells whether the room was announced as an interview
     * room; it is entered as any room.
     */
    public static void launch(Context context, String roomId, int isInterview) {
        enterRoom(context, new EnterParams.RoomParams().setRoomId(roomId));
    }

    /** Enters the room that the JSON payload of an ad or a page names. */
    public static void launch(final Context context, String json) {
        final EnterParams.JsonParams params = new EnterParams.JsonParams().setJson(json);
        MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule module) {
                module.handleEnterJson(context, params).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean entered) {
                    }
                }, new SimpleErrorAction1());
            }
        }, new SimpleErrorAction1());
    }

    public static void launch(String json) {
        launch(KGCommonApplication.getContext(), json);
    }

    /**
     * Opens the KTV plug-in's record page for the song, once the plug-in has loaded. traceKey is
     * the entry's click event; sourcePath is handed on as the page's source.
     */
    public static void startKtvRecord(String songName, String singerName, String hash, Activity activity,
                                      String traceKey, String sourcePath) {
        FanxingStatistics.onEvent(activity, traceKey);
        final Bundle args = new Bundle();
        args.putString("song_name", songName);
        args.putString("singer_name", singerName);
        args.putString("hash", hash);
        args.putString("source_path", sourcePath);
        KtvModuleLoader.loadOnMain("InterviewLauncher#startKtvRecord").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager target) {
                target.getPanelDelegate().startPage(ClassName.RecordFragment, args);
            }
        }, new ErrorReporter());
    }

    /**
     * The KTV record page for a song given by its id, singer and hash (the pick history's
     * accompaniment item): opened as startKtvRecord does, the song id going with it.
     */
    public static void launch(long songId, String singerName, String hash, Activity activity,
                              String traceKey, String sourcePath) {
        FanxingStatistics.onEvent(activity, traceKey);
        final Bundle args = new Bundle();
        args.putLong("song_id", songId);
        args.putString("singer_name", singerName);
        args.putString("hash", hash);
        args.putString("source_path", sourcePath);
        KtvModuleLoader.loadOnMain("InterviewLauncher#launch").subscribe(new Action1<KtvTargetManager>() {
            @Override
            public void call(KtvTargetManager target) {
                target.getPanelDelegate().startPage(ClassName.RecordFragment, args);
            }
        }, new ErrorReporter());
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void enterRoom(final Context context, final EnterParams.Marker params) {
        MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule module) {
                module.enterLiveRoom(context, params);
            }
        }, new SimpleErrorAction1());
    }
}
