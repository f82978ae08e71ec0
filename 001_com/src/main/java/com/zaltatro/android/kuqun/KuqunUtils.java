/*
 * Static helpers for the kuqun feature. getSongFeeType builds a request with buildFeeRequest and
 * grades the first returned song with checkPlayable. startTimer and endTimer share the timers map.
 * hasSentRecently and saveSendTime use the same SendTimeHistory entry per hash. addSongsToCloud
 * and buildFavSongJson get a KuqunNavigator from ObserverRegistry to build favourite info. The
 * rest format counts, build HTTP parameters, dedupe Handler messages, clear stale group messages
 * and update tip and badge views.
 */
package com.zaltatro.android.kuqun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.userfeedback.history.cache.SendTimeHistory;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.core.MsgLocalStore;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.router.registry.ObserverRegistry;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 酷群工具类
 */
public class KuqunUtils {

	/**
	 * Maps a timer tag to a Long: the start time in ms after startTimer, replaced by the elapsed
	 * ms after endTimer, so each endTimer needs a fresh startTimer to give a true total.
	 */
	public static ConcurrentHashMap<String, Object> timers = new ConcurrentHashMap<String, Object>();

	/**
	 * 重连时，对与当前用户相关的酷群系统消息，删除该群之前的本地消息
	 */
	public static void clearStaleGroupMsgs(MsgEntity[] msgs) {
		// A null array is treated as empty. A group's local messages are deleted only when the
		// message concerns the logged-in user, has tag "gfmsys", and its msgid is above the last
		// msg id recorded for that group's gfm tag; a recorded id of 0 or less deletes nothing.
		for (int i = 0; msgs != null && i < msgs.length; i++) {
			if (isKuqunSystemMsgForMe(msgs[i])) {
				if (msgs[i].tag.equals("gfmsys")) {
					long lastSentTime = MsgStatistics.getLastMsgId(MsgEntity.makeGfmTag((int) msgs[i].groupId));
					if (lastSentTime > 0 && msgs[i].msgid > lastSentTime) {
						if (DebugLog.isDebug) {
							DebugLog.error("torahlog", "Reconnect detele kuqun msg " + msgs[i].groupId);
						}
						MsgLocalStore.getInstance().deleteGroupMsgs(msgs[i].groupId, UserVipHelper.getLoginUserId());
					}
				}
			}
		}
	}

	private static boolean isKuqunSystemMsgForMe(MsgEntity msg) {
		if (msg == null || TextUtils.isEmpty(msg.message)) {
			return false;
		}
		try {
			if (!TextUtils.isEmpty(msg.message)) {
				JSONObject root = new JSONObject(msg.message);
				int type = root.optInt("msgtype", 0);
				long userId = root.optLong("userid", 0);
				// 踢出群成员，需要登陆用户id需要==evictee的值
				long evicteeValue = root.optLong("evictee", Integer.MIN_VALUE);
				// Types 108 and 109 need userid to equal the logged-in user and 123 needs evictee
				// to equal it; 111 matches for any user, every other type returns false, and
				// invalid JSON is caught and also gives false.
				if (type == 108 || type == 109) {
					if (userId == UserVipHelper.getLoginUserId()) {
						return true;
					}
				} else if (123 == type) {
					if (evicteeValue == UserVipHelper.getLoginUserId()) {
						return true;
					}
				} else if (111 == type) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	public static String formatCount(long count) {
		// Negatives give "0" and values below 10000 print as they are. Below 10,000,000 the result
		// shows ten-thousands to one decimal (12345 gives "1.2万"). Below 100,000,000 it shows
		// whole ten-thousands (23,456,789 gives "2345万"). Anything larger is capped at "9999万".
		if (count < 0) {
			return "0";
		}

		if (count < 10000) { // 1w
			return "" + count;
		}

		if (count < 10000 * 1000) { // 1000w
			double contv = (float) count / 10000.0;
			String cont = String.format("%.1f", contv) + "万";

			return cont;
		}

		if (count < 10000 * 10000) { // 1个亿
			return (count / 10000) + "万";
		}

		return "9999万";
	}

	/**
	 * 构造公共参数，直接用于http
	 */
	public static Hashtable<String, Object> buildParams(boolean plat, boolean version, boolean imei, boolean appid,
			boolean token) {
		// Each flag adds one entry; Hashtable rejects null values, so every getter used for an
		// enabled flag must return non-null or put throws.
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		if (plat)
			params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));

		if (version) {
			params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		}

		if (appid) {
			// The configured appid string is parsed with Long.valueOf, so a null or non-numeric
			// value throws NumberFormatException.
			params.put("appid", Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)));
		}

		if (imei)
			params.put("imei", StringUtils.encrypt(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));

		if (token) {
			params.put("token", UserVipHelper.getTokenOrCloud());
		}

		return params;
	}

	/**
	 * 构造基础公共参数，直接用于http
	 */
	public static Hashtable<String, Object> buildBaseParams() {
		// Same entries as buildParams(true, true, true, false, false).
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));// 平台

		params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));// 版本号

		params.put("imei", StringUtils.encrypt(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));// device id

		return params;
	}

	/**
	 * 歌曲准入检测
	 */
	public static int getSongFeeType(KGMusic kgMusic) {
		// Returns 0 when no fee song comes back. It returns 4 when the first fee song lacks a
		// positive quality or quality privilege. Otherwise it returns checkPlayable's 1, 2 or 3.
		MusicFeesResponse feeResponse = buildFeeRequest(kgMusic);
		if (feeResponse == null || feeResponse.getFeeSongs() == null || feeResponse.getFeeSongs().size() <= 0) {
			return 0;
		}

		FeeSong fsong = (FeeSong) feeResponse.getFeeSongs().get(0);

		// 音质准入检测
		if (fsong.getQuality() <= 0 || fsong.getQualityPrivilege() <= 0) {
			return 4;
		}
		int playable = checkPlayable(fsong);

		return playable;

	}

	/**
	 * 准入
	 */
	public static int checkPlayable(FeeSong fsong) {
		// Null gives 0; a VIP-fee song for a non-VIP user gives 1 before any fee-mode check.
		if (fsong != null) {
			if (FeeChecker.isVipFee(fsong) && !UserVipHelper.isVipMember()) {
				return 1;
			}
			// && binds tighter than ||: fee mode 0 tests monthly playability, mode 1 tests album
			// playability, and any other mode goes straight to 3.
			if (FeeChecker.getFeeMode() == 0 && !FeeChecker.isMonthlyPlayable(fsong)
					|| FeeChecker.getFeeMode() == 1 && !FeeChecker.isAlbumPlayable(fsong)) {
				return 2;
			}
			return 3;
		}
		return 0;
	}

	/**
	 * 构造后台歌曲准入请求并返回结果
	 */
	public static MusicFeesResponse buildFeeRequest(KGMusic kgMusic) {

		// kgMusic must be non-null; the hash is lowercased, a null hash is left unset, and the
		// song id is always 0.
		MediaItemEntity mediaItem = new MediaItemEntity();
		if (kgMusic.getHash() != null) {
			mediaItem.setHash((kgMusic.getHash().toLowerCase()));
		}
		mediaItem.setSongName(kgMusic.getName());
		mediaItem.setSongId(0);
		mediaItem.setType(ListUtils.DEFAULT_TYPE);

		return new ListUtils().requestFees(mediaItem, "kKuqunSong", "play", 0);
	}

	public static void startTimer(String tag) {
		// Does nothing unless DebugLog is enabled; a null or empty tag is logged but not stored,
		// so endTimer finds no start for it.
		if (!DebugLog.isEnabled()) {
			return;
		}
		long now = System.currentTimeMillis();
		if (DebugLog.isDebug)
			DebugLog.log("vz-" + tag, threadName() + "开始时间：===" + now);
		if (!TextUtils.isEmpty(tag)) {
			timers.put(tag, now);
		}

	}

	private static String threadName() {
		Thread t = Looper.getMainLooper() == Looper.myLooper() ? Looper.getMainLooper().getThread() : Thread
				.currentThread();
		if (t == Looper.getMainLooper().getThread()) {
			return "  main  ";
		}
		return "  thread  ";
	}

	public static void endTimer(String tag) {
		if (!DebugLog.isEnabled()) {
			return;
		}
		// tag must be non-null, since ConcurrentHashMap.get throws on a null key; an unknown tag
		// does nothing.
		Object obj = timers.get(tag);
		if (obj != null) {
			long started = ((Long) obj).longValue();
			long now = System.currentTimeMillis();
			if (DebugLog.isDebug)
				DebugLog.log("vz-" + tag, threadName() + "结束时间：===" + now);
			if (DebugLog.isDebug)
				DebugLog.log("vz-" + tag + "-total", threadName() + "总耗时：===" + (now - started));
			// Overwrites the start time with the duration; a start of 1000 and an end of 1250
			// store 250.
			timers.put(tag, now - started);
		}
	}

	public static int getDefaultHeightPx(Context context) {
		// Converts 20dp and 30dp separately, truncating each: at density 1.5 the result is 30 + 45
		// = 75px, and at density 2.75 it is 55 + 82 = 137px.
		int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
				.getDisplayMetrics());
		return defaultHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
				.getDisplayMetrics());
	}


	/**
	 * 尝试恢复播放
	 */

	public static void tryResumePlayback() {

		if ((PlaybackServiceUtil.getCurrentWrapper() != null)) {

			if (!PlaybackServiceUtil.isPlaying()) {

				PlaybackServiceUtil.play();

			}

		}
	}

	/**
	 * 执行相同的message只执行最后一个
	 */

	public static void postUniqueMessage(Handler handler, int what) {
		if (handler != null) {
			// Removing pending messages with the same what first leaves at most one queued; a
			// message already being handled is not affected.
			handler.removeMessages(what);
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 执行带obj的消息， 执行相同的message只执行最后一个
	 */

	public static void postUniqueMessageWithObj(Handler handler, int what, Object obj) {
		if (handler != null) {
			// removeMessages(what) drops every pending message with this what whatever its obj, so
			// only the newest obj stays queued.
			handler.removeMessages(what);
			Message msg = Message.obtain(handler, what, obj);
			msg.sendToTarget();
		}
	}

	/**
	 * 是否已推送此消息
	 */
	public static boolean hasSentRecently(Context context, String hash) {
		SendTimeHistory sth = SendTimeHistory.getInstance(context);
		String d = sth.get(hash);

		// Any non-empty stored value for the hash counts as sent, whatever its content.
		if (TextUtils.isEmpty(d)) {
			if (DebugLog.isDebug) {
				DebugLog.log("zhpu_valid", "no send");
			}
			return false;
		} else {
			if (DebugLog.isDebug) {
				DebugLog.log("zhpu_valid", "send");
			}
			return true;
		}
	}

	/**
	 * 保存推送时间，有效期到当天结束
	 */

	public static void saveSendTime(Context context, String hash) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);

		String nowTime = sdf.format(System.currentTimeMillis());

		String t[] = nowTime.split(":");

		// Minutes left until midnight in the device time zone: at 22:30 it is 1440 − 1320 − 30 =
		// 90, stored below as 5400 seconds, and at 00:00 a full 1440.
		int leftMinutes = 24 * 60 - Integer.parseInt(t[0]) * 60 - Integer.parseInt(t[1]);

		SendTimeHistory sth = SendTimeHistory.getInstance(context);

		sth.put(hash, System.currentTimeMillis(), leftMinutes * 60);

		if (DebugLog.isDebug) {
			DebugLog.log("zhpu_valid", "save send time");
		}

	}

	
	public static void reportNetStats(String key, NetTaskInfo info, String position) {
		// info must be non-null; its code and detail go under "te" and "fs" beside the position,
		// all for the same key.
		ApmForegroundModel.getInstance().addBusinessParam(key, "te", info.getCode());
		ApmForegroundModel.getInstance().addBusinessParam(key, "position", position);
		ApmForegroundModel.getInstance().addBusinessParam(key, "fs", info.getDetail());

	}

	/**
	 * 更新无网络提示文本
	 */
	public static void updateNoNetTip(AbsFrameworkFragment fragment, int errorCode, String message) {
		// Nothing happens before the fragment has a view; the view must contain noNetlayout with
		// the tip text and arrow.
		if (fragment.getView() == null) {
			return;
		}

		View noNetlayout = (View) fragment.getView().findViewById(R.id.noNetlayout);
		final TextView tip = (TextView) noNetlayout.findViewById(R.id.textviewNoNetTip);
		final ImageView arrow = (ImageView) noNetlayout.findViewById(R.id.imageArrow);
		// 0 hides the tip. Codes 1 to 4 show the not-available text and 5 the not-stable text;
		// both show the arrow and add a click that opens KuqunNoNetTipFragment. Other codes leave
		// the tip as it was.
		switch (errorCode) {
		case 0:
			noNetlayout.setVisibility(View.GONE);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			tip.setText(fragment.getString(R.string.network_not_available));
			arrow.setVisibility(View.VISIBLE);
			noNetlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@KuqunNoNetTipFragment", null);

				}
			});
			noNetlayout.setVisibility(View.VISIBLE);
			break;
		case 5:
			tip.setText(fragment.getString(R.string.network_not_stable));
			arrow.setVisibility(View.VISIBLE);
			noNetlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@KuqunNoNetTipFragment", null);

				}
			});
			noNetlayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	};

	public static void addSongsToCloud(final Playlist playlist, final List<KGMusic> songs, final String source, final FeeCallback callback) {
		final CloudMusicModel cloudMusicModel = new CloudMusicModel(false, true, null, source, false);
		ObserverRegistry.getInstance().register(KuqunNavigator.class, new KuqunCallback() {
			@Override
			public void onSuccess(Object data) {
				invokeNavigator((KuqunNavigator) data);
			}

			// If the navigator never arrives, no songs are added and the FeeCallback is not called
			// from here.
			@Override
			public void onError(Object data) {
			}

			private void invokeNavigator(KuqunNavigator kuqunNavigator) {
				// Favourite info built from PlaybackServiceUtil's kuqun fav wrapper is set as the
				// model's extra before the songs are added to the playlist.
				String favInfo = kuqunNavigator.buildFavInfo(PlaybackServiceUtil.getKuqunFavWrapper());
				cloudMusicModel.setExtra(favInfo);
				CloudFavoriteTool.getInstance().addToPlaylist(true, songs, playlist, cloudMusicModel, callback);

			}
		});
	}

	public static String buildFavSongJson(KGMusicWrapper fav) {
    if (fav == null || fav.getKgMusic() == null) {
      return null;
    }
    KGMusicFavWrapper wrapper = PlaybackServiceUtil.getKuqunFavWrapper(fav.getKgMusic().getHash());
    // A song with a kuqun fav wrapper gets its info from a navigator fetched directly with get.
    // Other songs get a small JSON with source, display name and song_src 3, or null if building
    // it fails.
    if (wrapper != null) {
      return ObserverRegistry.getInstance().get(KuqunNavigator.class).buildFavInfo(wrapper);
    }

    String result = null;
    try {
      JSONObject object = new JSONObject();
      object.put("song_source", fav.getKgMusic().getSource());
      object.put("song_name", getSongDisplayName(fav.getKgMusic()));
      object.put("song_src", 3);
      result = object.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }


    return result;
  }

  public static String getSongDisplayName(KGMusic music) {
    // Picks the first non-empty of display name, name, "artist-track" and track alone; empty names
    // with artist A and track T give "A-T", and all empty gives "".
    String name = "";
    if (!TextUtils.isEmpty(music.getDisplayName())) {
      name = music.getDisplayName();
    } else if (!TextUtils.isEmpty(music.getName())) {
      name = music.getName();
    } else if (!TextUtils.isEmpty(music.getTrackName()) && !TextUtils.isEmpty(music.getArtistName())) {
      name = music.getArtistName() + "-" + music.getTrackName();
    } else if (!TextUtils.isEmpty(music.getTrackName())) {
      name = music.getTrackName();
    }
    return name;
  }

  public static void updateLiveBadge(int onlineNum, int liveType, KuqunBgTransTextView liveBadge) {
    // A negative liveType falls back to onlineNum: shown in the living style when non-zero, hidden
    // when zero. 0 hides the badge, 3 uses the multi-person icon and color, and any other positive
    // type uses the living style.
    if (liveType < 0) {
      liveBadge.setVisibility(onlineNum != 0 ? View.VISIBLE : View.GONE);
      if (onlineNum != 0) {
        liveBadge.setIconAndText(R.drawable.kg_kuqun_living, "直播中");
        liveBadge.setTintColor(R.color.comm_kuqun_living_clor);

      }
    } else if (liveType == 0) {
      liveBadge.setVisibility(View.GONE);
    } else {
      if(liveType == 3){
        liveBadge.setVisibility(View.VISIBLE);
        liveBadge.setIconAndText(R.drawable.kg_kuqun_multi, "多人交友");
        liveBadge.setTintColor(R.color.comm_kuqun_living_multi);
      } else {
        liveBadge.setVisibility(View.VISIBLE);
        liveBadge.setIconAndText(R.drawable.kg_kuqun_living, "直播中");
        liveBadge.setTintColor(R.color.comm_kuqun_living_clor);
      }
    }
  }
}
