/*
 * Declares the contract for a live-streaming module, covering live-room entry, page and web-page
 * launching, resource loading, notification-bar routing, user profile edits and download
 * reporting. The class implements IFanxingModule typed on itself, so its chaining methods return
 * this same type. The only concrete behaviour is onLoadCompleted, and every other member is
 * abstract and left to a subclass. Several launch and load methods return an rx Observable rather
 * than a result, so callers must subscribe to them.
 */
package com.zaltatro.fanxing.delegate.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.fanxing.delegate.Component;
import com.zaltatro.fanxing.delegate.FxResource;
import com.zaltatro.fanxing.delegate.IFanxingModule;

import rx.Observable;

public abstract class AbsFanxingModule implements IFanxingModule<AbsFanxingModule> {

	/**
	 * Runs the callback at once on the calling thread, before returning, and a null callback is
	 * simply skipped. Returning this lets a caller chain further module calls after it.
	 */
	@Override
	public AbsFanxingModule onLoadCompleted(Runnable done) {
		if (done != null) {
			done.run();
		}
		return this;
	}

	/**
	 * 跳转酷狗直播页面通用方法
	 */
	public abstract void jump2FanxingLive(int type, String value, long kugouId, int flag);

	/**
	 * 根据uri跳转酷狗直播页面
	 */
	public abstract void enterKugouliveroomFromUri(Context context, String uri);

	public abstract void handleEnterJson(Context context, String uri);

	/**
	 * 查询酷狗直播是否在前台 已经开房间了
	 */
	public abstract boolean isLiveRoomOpen();

	/**
	 * 歌曲信息检测
	 */
	public abstract void songNameChecker(String songName);

	/**
	 * 设置歌曲名称
	 */
	public abstract void setSongName(String songName);

	/**
	 * 修改用户名
	 */
	public abstract void modifyUserName(String userName);

	/**
	 * 修改用户头像
	 */
	public abstract void modifyUserLogo(Context context, Bitmap bmp);


	/**
	 * The three overloads differ by host and arguments: the first takes any Context plus a
	 * requestCode, the second a framework fragment with no requestCode, and the third a fragment
	 * with a requestCode.
	 */
	public abstract <T extends Context> Observable<?> startFanxingComponentAsObservable(@Component String component, T context, Bundle param, int requestCode);
	public abstract <T extends AbsFrameworkFragment> Observable<?> startFanxingComponentAsObservable(@Component String component, T context, Bundle param);
	public abstract <T extends AbsFrameworkFragment> Observable<?> startFanxingComponentAsObservableForResult(@Component String component, T context, Bundle param, int requestCode);

	/**
	 * Takes the resource to load, a Context and an Intent, and hands back an Observable, so
	 * nothing is known about completion until it is subscribed to.
	 */
	public abstract Observable<?> loadResource(FxResource res, Context context, Intent data);

	public abstract void gdxAnimInit(Context context);

	public abstract void gdxAnimUpdateAnimOnlineRes(Context context);


	public abstract void replaceKugouLiveDevConfig();

	public abstract void fxSignNotice(Activity activity);


	/**
	 * The room id is an int here, while the user id is a long.
	 */
	public abstract void handleBannerClickInterview(Context context, int roomid, long kugouId);

	/**
	 * 处理消息中心通知栏跳转
	 * @param path
	 */
	public abstract void enterKugouLivePageFromNotificationBar(String path);

	/**
	 * 从通知栏消息进入直播间
	 * @param msg
	 */
	public abstract void enterRoomFromNotificationBar(MsgEntity msg);


	public abstract Observable<?> startFxWebPageAsObservable(String pageId, String url);

	/**
	 * 上报直播客户端下载信息
	 * @param from ：模块来源
	 * @param status ：下载状态
	 */
	public abstract void reportFanxingDownloadInfo(Context context,int from,int status);

	/**
	 * Both ids are passed as long.
	 */
	public abstract void enterUserWork(Context context, long kugouId, long workId);

	/** 处理分享入口 */
	public abstract void handleShareEntrance(Context context,String fxModelName);
	/** 解析消息中心小视频播放页跳转协议的KEY */
	public abstract void toSVPlayerFromNotificationMsg(Context context,Bundle svMsg);
	/** 解析消息中心小视频topic页跳转协议的KEY */
	public abstract void toSVTopicFromNotificationMsg(Context context,Bundle topicMsg);

}
