/*
 * Records one share flow on one APM entry, from beginShare through a channel choice to a success
 * or failure report. reportShareChannel sets both the "sap" key and shareType, which the success
 * path reads along with the public zone fields to post a PlayCountEvent or call
 * MusicZoneUtils.syncShare through reflection. listenWxShareResult routes WeChat result codes into
 * the same success and failure methods.
 */
package com.zaltatro.framework.statistics.apm;

import android.text.TextUtils;

import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * 分享流程的 APM 统计
 */
public class ShareApm {
	private final ApmDataEnum dataEnum;
	private final ApmReporter apm;

	/**
	 * Stays 0 until reportShareChannel sees a known platform; the success hooks read it.
	 */
	private int shareType = 0;

	public int zoneSource;
	public long zoneId;
	public String shareChannel;

	public ShareApm(ApmDataEnum data) {
		dataEnum = data;
		apm = ApmReporter.getInstance();
	}

	public void beginShare() {
		apm.startData(dataEnum, -2);
	}

	public void reportShareChannel(String platform) {
		if (platform == null) {
			return;
		}
		// "weixin" gives sap "4" and shareType 2; an unknown platform gives sap "0" and leaves
		// shareType as it was.
		switch (platform) {
		case "qzone":
			apm.addKeyValue(dataEnum, "sap", String.valueOf(7));
			shareType = 5;
			break;
		case "weibo":
			apm.addKeyValue(dataEnum, "sap", String.valueOf(8));
			shareType = 3;
			break;
		case "weixin":
			apm.addKeyValue(dataEnum, "sap", String.valueOf(4));
			shareType = 2;
			break;
		case "wxtimeline":
			apm.addKeyValue(dataEnum, "sap", String.valueOf(5));
			shareType = 1;
			break;
		case "qq":
			apm.addKeyValue(dataEnum, "sap", String.valueOf(6));
			shareType = 4;
			break;

		default:
			apm.addKeyValue(dataEnum, "sap", String.valueOf(0));
			break;
		}
	}

	public void endShare() {
		apm.stopData(dataEnum, -2);
	}

	/**
	 * endData is called after stopData and the fs and flag keys, which is the order
	 * reportShareFailure follows.
	 */
	private void resetShareState() {
		apm.endData(dataEnum, -2);
	}

	/**
	 * 报告分享失败
	 * 
	 * @param reason
	 */
	public void reportShareFailure(String reason) {
		endShare();

		// A null reason keeps fs 13 without calling ShareApmReporter; "nosong" gives E5 with fs
		// 11, and any unlisted reason gives E5 with fs 0.
		int fstate = 13;
		if (reason != null) {
			switch (reason) {
			case "other":
				ShareApmReporter.failedToStat("E1", 8, String.valueOf(fstate));
				break;
			case "songcan_not":
				fstate = 12;
				ShareApmReporter.failedToStat("E5", 8, String.valueOf(fstate));
				break;
			case "nosong":
				fstate = 11;
				ShareApmReporter.failedToStat("E5", 8, String.valueOf(fstate));
				break;
			case "userdrop":
				fstate = 14;
				ShareApmReporter.failedToStat("E6", 8, String.valueOf(fstate));
				break;
			default:
				ShareApmReporter.failedToStat("E5", 8, "0");
				fstate = 0;
				break;
			}
		}
		apm.addKeyValue(dataEnum, "fs", String.valueOf(fstate));
		apm.reportFlag(dataEnum, false);
		resetShareState();
	}

	/**
	 * 分享成功
	 * */
	public void reportShareSuccess() {
		if (DebugLog.isDebug) {
			DebugLog.log("shareLog", "endWithSucceed: shareSuccess");
		}
		// Zone event and music-zone sync run before the success flag and endData; the flow-wide
		// success report comes last.
		reportZoneEvent();
		syncMusicZoneShare();
		apm.reportFlag(dataEnum, true);
		resetShareState();
		ShareApmReporter.successToGoOnTheWholeFlow();
	}

	private void reportZoneEvent() {
		// Posts only for the flow-zone entry, compared by id, and only with a positive zoneId.
		if (dataEnum.getId() == ApmDataEnum.APM_TING_SHARE_FLOWZONE.getId()
				&& zoneId > 0) {
			PlayCountEvent pce = new PlayCountEvent(zoneId, zoneSource,
					shareType);
			EventBus.getDefault().post(pce);
		}
	}

	@SuppressWarnings("rawtypes")
	private void syncMusicZoneShare() {
		if (dataEnum.getId() != ApmDataEnum.APM_TING_SHARE_SINGLE_SONG.getId()) {
			return;
		}
		// Needs the single-song entry, a known platform (shareType above 0) and a non-empty
		// shareChannel; a failure in the reflective call is printed and ignored.
		if (shareType <= 0 || TextUtils.isEmpty(shareChannel)) {
			return;
		}
		try {
			Class sendManager = Class
					.forName("com.zaltatro.android.musiccircle.MusicZoneUtils");
			Method method = sendManager.getMethod("syncShare", String.class,
					int.class);
			method.invoke(null, shareChannel, shareType);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 微信分享结果监听
	 * */
	public void listenWxShareResult() {
		WXEntryActivity
				.setWxShareResultListener(new WXEntryActivity.WxShareResultListener() {
					@Override
					public void onShareResult(int errCode) {
						// ERR_OK shows a toast and reports success; cancel maps to fs 14, denied
						// to fs 13, and any other code reaches the default case with fs 0.
						switch (errCode) {
						case BaseResp.ErrCode.ERR_OK:
							ToastUtils.show(KGCommonApplication.getContext(),
									"分享成功");
							reportShareSuccess();
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
							reportShareFailure("userdrop");
							break;
						case BaseResp.ErrCode.ERR_AUTH_DENIED: // 权限不允许
							reportShareFailure("other");
							break;
						default:
							reportShareFailure("wxapiChange");
							break;
						}
					}

				});
	}

	public void reportTab(int tab) {
		// A tab of 0 is reported as 23; any other value passes through unchanged.
		tab = tab == 0 ? 23 : tab;
		apm.addKeyValue(dataEnum, "tab", String.valueOf(tab));
	}

	/**
	 * @param success
	 */
	public void reportShareFlag(boolean success) {
		// Success writes fs 10 and state_2 1, failure fs 9 and state_2 2; neither sets the flag
		// nor ends the entry.
		apm.addKeyValue(dataEnum, "fs", String.valueOf(success ? 10 : 9));
		apm.addKeyValue(dataEnum, "state_2", String.valueOf(success ? 1 : 2));
	}
}
