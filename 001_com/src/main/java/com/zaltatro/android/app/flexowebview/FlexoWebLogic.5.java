package com.zaltatro.android.app.flexowebview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import com.zaltatro.android.app.eq.comment.protocol.upload.UploadResult;
import com.zaltatro.android.app.flexowebview.request.FileUploader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.android.ugc.auth.ui.AuthMainActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.PathConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PreferenceUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.lifecycle.android.FragmentEvent;
import com.zaltatro.framework.musicfees.dialog.BuySuccessListener;
import com.zaltatro.framework.musicfees.ui.BuyResultEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.FrameworkSetting;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlexoWebLogic extends com.zaltatro.common.web.BaseWebLogic implements
		com.zaltatro.android.app.flexowebview.request.ProgressMultipartEntity.ProgressListener, com.zaltatro.framework.netmusic.personalfm.NetRequestor.RequestCallback {
	private DelegateFragment fragment;
	private Context context;
	public int sourceType = -1;
	public boolean closeOnBack = false;

	protected boolean eqEnabled = false;
	protected int loadState = -3;

	private boolean awaitingMetaChanged;
	private com.zaltatro.android.mymusic.model.MyMusicModel myMusicModel;
	private com.zaltatro.common.useraccount.app.model.UserAccountModel userAccountModel;
	private boolean isClipboardBusy = false;
	private String extraInfo = "";

	private static class PayResultHandler extends Handler {
		
		private FlexoWebLogic mLogic;
		
		public PayResultHandler(FlexoWebLogic logic){
			WeakReference<FlexoWebLogic> reference = new WeakReference<FlexoWebLogic>(logic);
			mLogic = reference.get();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mLogic == null) return;
            if (msg.what == 1) {
                String result = (String) msg.obj;
                Log.d("wangxy","strRet = " + result);
                // Skips the 13-character key plus one more character, so in
                // "resultStatus={9000};memo=" the code taken is "9000". A result without "};memo="
                // gives end -1 and substring throws.
                int start = result.indexOf("resultStatus=")+14;
                int end = result.indexOf("};memo=");
        		String retCode = result.substring(start, end);
                // Only "9000" reports status "1". 6001 maps to status "2" with code "100009", and
                // any other code goes through PayErrorUtil with status "0". A non-numeric code
                // throws from parseInt.
                if (retCode.equals("9000")) {
        			mLogic.notifyPayStatus("1", "0");
                } else {
                	int retCodeInt = Integer.parseInt(retCode);
            		if (retCodeInt == 6001) {
            			mLogic.notifyPayStatus("2","100009");
            		} else {
            			mLogic.notifyPayStatus("0",""+ com.zaltatro.common.useraccount.utils.PayErrorUtil.toErrorCode(retCodeInt));
                	}
                }
            }
        } 
	};

	private String getStatusBarInfoJson() {
		String result = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("status", 1);
			//状态栏的高度
			int statusBarHeight = 0;
			int titleBarHeight = 0;
			// Below API 19 both heights stay 0, so the page gets zero for px and dp values alike.
			if (Build.VERSION.SDK_INT >= 19) {
				statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
				titleBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
			}
			jObj.put("statusBarHeight", statusBarHeight);
			jObj.put("titleBarHeight", titleBarHeight);
			jObj.put("dpStatusBarHeight", DisplayUtils.px2dp(KGCommonApplication.getContext(), statusBarHeight));
			jObj.put("dpTitleBarHeight", DisplayUtils.px2dp(KGCommonApplication.getContext(), titleBarHeight));
			jObj.put("dp",KGCommonApplication.getContext().getResources().getDisplayMetrics().density);
			result = jObj.toString();
		} catch (Exception e) {
		}
		// Returns "" rather than partial JSON if anything above throws.
		return result;
	}

	private void postMusicFeesEvent() {
		EventBus.getDefault().post(new com.zaltatro.framework.musicfees.ui.event.MusicFeesChangeEvent(-1));
	}

	private void uploadRecordFile() {
		// 绑定生命周期
		fragment.enableRxLifeDelegate();
		File recordFile = new File(PathConstants.TEMP_DIR, "temp.mp4");
		// The upload runs on the io scheduler and the result is delivered on the main thread. An
		// exception inside the upload turns into a null result, not an error.
		rx.e_2.a(recordFile).b(Schedulers.io()).d(new rx.b.f<File, UploadResult>() {
			@Override
			public UploadResult call(File file) {
				try {
					FileUploader fileUploader = new FileUploader();
					return fileUploader.upload(file, "mobileprotected");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).a(AndroidSchedulers.mainThread()).a(fragment.bindUntilEvent(FragmentEvent.STOP))
				.a(new rx.f_2<UploadResult>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						callJsCallback("KgWebMobileCall.kgUploadREC", "0", "");
					}

					@Override
					public void onNext(UploadResult result) {
						callJsCallback("KgWebMobileCall.kgUploadREC", result.isSuccess() ? "1" : "0", result.url);
					}
				});
	}

	/**
	 * For example, method "KgWebMobileCall.kgUploadREC" with status "1" loads
	 * javascript:KgWebMobileCall.kgUploadREC({"status":"1","url":"..."}).
	 */
	private void callJsCallback(String method, String status, String url) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("status", status);
			jObject.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webCallback.loadUrl("javascript:" + method + "(" + jObject.toString() + ")");
	}

	public void postBuyEvent() {
		EventBus.getDefault().post(new BuyResultEvent(100, "", "", ""));
	}

	/**
	 * The broadcast is sent even when the fragment is no longer attached to an activity.
	 */
	public void finishAfterBuySuccess() {
		BroadcastUtils.send(new Intent("com.zaltatro.viper.action.buy_music_success"));
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			if (activity instanceof BuySuccessListener) {
				((BuySuccessListener) activity).onBuySuccess("from-h5-cmd->165");
			}
			activity.finish();
		}
	}

	private void finishActivity() {
		if (fragment != null && fragment.isAlive()) {
			// 关闭当前页面
			fragment.getActivity().finish();
		}
	}

	/**
	 * Type 0 is also used when args is not valid JSON or has no "type". Any value other than 0 or
	 * 1 closes the host activity.
	 */
	private void handleCloseType(String args) {
		int type = 0;
		try {
			JSONObject json = new JSONObject(args);
			type = json.optInt("type");
		} catch (JSONException e) {
		}

		if (type == 0) {
			finishPage();
		} else if (type == 1) {
			//关闭当前窗口
			fragment.finish();
		} else {
			//关闭父窗口
			finishActivity();
		}
	}

	private String getSearchArguments() {
		Bundle b = fragment.getArguments();
		JSONObject jObj = new JSONObject();
		if (b != null) {
			try {
				jObj.put("keyName", b.getString("keyName"));
				jObj.put("searchNumber", b.getInt("searchNumber"));
				return jObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * The argument is changed before the history fragment starts, so it must come first.
	 */
	private void openSongSelectHistory() {
		fragment.getArguments().putBoolean("key_identifier_append_title", false);
		fragment.startFragment(NewSongSelectHistoryListFragment.class, null);
	}

	/**
	 * The balance refresh is started only for a logged-in user. Otherwise status is -1 and coin is
	 * 0.
	 */
	private String getMusicFeesStatus() {
		try {
			boolean isLogin = com.zaltatro.common.environment.UserVipHelper.hasLoginUser();
			JSONObject jSONObject = new JSONObject();
			if (isLogin) {
				new com.zaltatro.common.musicfees.protocol.balance.MusicFeesRequest().refresh(this.context);
			}
			jSONObject.put("status", isLogin ? 1 : -1);
			jSONObject.put("coin", isLogin ? com.zaltatro.common.environment.UserVipHelper.getString36() : 0);
			jSONObject.put("error", "");
			return jSONObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void reportEasyTrace(String args) {
		try {
			JSONObject json = new JSONObject(args);
			int id = json.optInt("id", 0);
			String name = json.optString("name");
			String category = json.optString("category");
			String source = json.optString("source", "");
			String dest = json.optString("dest", "");
			// Id 450 also increments a stored counter before the trace is sent.
			if (id == 450) {
				int ssnh = PreferenceUtil.getInt(fragment.getContext(), "kugou_high_listen_select_new_song", 0);
				PreferenceUtil.putInt(fragment.getContext(), "kugou_high_listen_select_new_song", ssnh + 1);
			}
			com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask task;
			// An empty source uses the constructor without a source argument.
			if (StringUtils.isEmpty(source)) {
				task = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(context, id,
						name, category);
			} else {
				task = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(context, id,
						name, category, source);
			}
			task.setDest(dest);
			BackgroundServiceUtil.trackTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void addSongToHighListenHistory(String args) {
		try {
			JSONObject json = new JSONObject(args);
			String previousPath = (fragment == null ? "" : fragment.getPreviousSourcePath());
			String sourcePath = com.zaltatro.framework.statistics.path.MediaPathConstants.newPathBuilder()
					.append(previousPath).build();

			// 构造歌曲对象
			KGSong song = new KGSong(sourcePath);
			com.zaltatro.framework.common.entity.SongNameInfo songInfo = SongTitleParser.parseBracketTitle(StringUtils.normalize(json.optString("name")));
			song.setSongSource(1);
			song.setSid(json.optLong("sid"));
			song.setDisplayName(songInfo.getSongName());
			String hash0 = json.optString("hash");
			// Hashes are stored lower-case so the lookups by hash below match.
			if (hash0 != null) {
				song.setHash(hash0.toLowerCase());
				song.setHashFlag(300);
			}
			song.setSize((long) json.optInt("size"));
			song.setExtName(json.optString("ext"));
			song.setDuration((long) json.optInt("time"));
			song.setBitrate(json.optInt("bitrate"));
			song.setSourceCode("10");
			song.setTrack(json.optInt("trac"));
			song.setM4aHash(json.optString("m4ahash").toLowerCase());
			song.setM4aSize(json.optInt("m4asize"));

			song.setHqHash(json.optString("320hash").toLowerCase());
			song.setHqSize(json.optInt("320size"));
			song.setApeHash(json.optString("hash_ape").toLowerCase());
			song.setApeSize((long) json.optInt("filesize_ape"));

			song.setMvHash(json.optString("mvhash").toLowerCase());
			// 是否为VIP歌曲
			song.setVip(json.optInt("vip"));
			song.setFailProcess(json.optInt("fail_process"));

			song.setPayType(json.optInt("pay_type"));
			song.setType(json.optString("type"));

			song.setAlbumAudioId(json.optLong("album_audio_id", 0));
			song.setPrivilege(json.optInt("privilege"));

			song.setOldCpy(json.optInt("old_cpy", -1));
			song.setAppVersion(DisplayUtils.getAppVersion());
			com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils.applyTransParam(json, song);
			// All three privilege fields must be present. If any is missing, getInt throws and
			// only the single privilege set above stays on the song.
			try {
				song.setPrivileges(json.getInt("privilege"), json.getInt("320privilege"),
						json.getInt("sqprivilege"));
				DebugLog.e("sunny", "privilege:" + json.getInt("privilege")
						+ "320privilege:" + json.getInt("320privilege") + "sqprivilege:"
						+ json.getInt("sqprivilege"));
			} catch (Exception e) {

			}
			song.setPicUrl(json.optString("pic"));
			//先生成一个假的高潮挑歌历史歌单
			Playlist highListenPlaylist = null;
			// The history playlist is found by name among type -1 playlists and created on first
			// use. Later calls therefore reuse a single list.
			List<Playlist> lists = KGPlayListDao.getPlaylistsByType(-1);

			if (lists != null && lists.size() > 0) {
				for (Playlist pl : lists) {
					if (pl.getName().equals("高潮挑歌历史log")) {
						highListenPlaylist = pl;
						break;
					}
				}
			}
			if (highListenPlaylist == null) {
				highListenPlaylist = new Playlist();
				highListenPlaylist.setName("高潮挑歌历史log");
				highListenPlaylist.setIntroduction("NewSongSelectHistoryFake");
				highListenPlaylist.setListType(-1);
				KGPlayListDao.insertPlaylistRow(highListenPlaylist, false);
			}

			// A count above zero means the hash is already in the history playlist. Then only its
			// addtime is refreshed, so the song is not added a second time.
			boolean isSongExistInHighListenDB = PlaylistSongDao.updateSongId(
					highListenPlaylist.getPlaylistId(), song.getHash()) > 0;
			//插入歌曲数据
			if (!isSongExistInHighListenDB) {
				List favoriteSongs = new ArrayList<>();
				favoriteSongs.add(song.toKGMusic());
				CloudFavoriteTool.getInstance().addToPlaylist(false, favoriteSongs, highListenPlaylist,
						false, false, null, NewSongSelectHistoryListFragment.class.getName(),
						false, fragment.getContext().getMusicFeesDelegate());
			} else { // 只更新addtime
				ContentValues values = new ContentValues();
				values.put("addtime", System.currentTimeMillis());
				long songId = 0;
				KGMusic mFake = SongDao.findByHash(song.getHash());
				if (mFake != null) {
					songId = mFake.getSongId();
				} else {
					songId = PlaylistSongDao.findByHash(highListenPlaylist.getPlaylistId(),
							song.getHash()).getMusic().getSongId();
				}
				int count2 = KGCommonApplication.getContext().getContentResolver().update(PlaylistSongTable.playlistSongTagUri, values, "songid = ?", new String[]{String.valueOf(songId)});
				if (DebugLog.isDebug) {
					DebugLog.d("hjk log 挑歌历史更新歌曲数据addtime:" + count2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is written even when the JSON fails to parse, because it sits outside the try.
		PreferenceUtil.putInt(context, "high_listen_fav", 1);
	}
	public void setToolbarVisibility(String jsonStr) {
		try {
			 JSONObject json = new JSONObject(jsonStr);
			int isHistory = json.optInt("history",0);
			int isCopy = json.optInt("link",1);
			int browser = json.optInt("browser",1);
			int isRefresh = json.optInt("refresh",1);
			// Packs the four 0/1 switches into bits, read as binary: history=8, link=4, browser=2,
			// refresh=1. The defaults give "0111", which is 7. Any value other than 0 or 1 makes
			// parseInt throw, so nothing is stored and the menu is left unchanged.
			int flag = Integer.parseInt(""+isHistory+isCopy+browser+isRefresh,2);
			if(flag == 0){
				//隐藏菜单
				fragment.getTitleDelegate().setMenuVisible(false);
			}
			String key ;
			// Pages that send "history" store their flags under a separate preference key from
			// pages that do not. showTitleMenu reads back whichever key was written.
			if(json.has("history")){
				key = "kg_immersion_web_fragment_show_hide_fun";
				PreferenceUtil.putInt(fragment.getActivity(),key, flag);
			}else {
				key = "kg_felxo_web_fragment_show_hide_fun";
				PreferenceUtil.putInt(fragment.getActivity(), key, flag);
			}
			showTitleMenu(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is the preference key that holds the menu flags, not a playlist id. Bit 0x1 is
	 * refresh, 0x2 is browser, 0x4 is copy link and 0x8 is history, matching the packing in
	 * setToolbarVisibility.
	 */
	protected void showTitleMenu(String PlaylistId) {
		List<FlexoMenuFactory.MenuItemData> menuItemDatas = new ArrayList<FlexoMenuFactory.MenuItemData>();
		// With no stored flags, refresh, open-in-browser and copy-link are shown (0x1|0x2|0x4) and
		// history (0x8) is not.
		int initFlags = 0x7;
		int flags  = PreferenceUtil.getInt(fragment.getActivity(), PlaylistId, initFlags);
		if ((flags & 0x1) == 0x1) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(0, R.string.web_menu_refresh, R.drawable.ic_title_menu_refresh));
		}
		if((flags & 0x2) == 0x2) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(1, R.string.web_menu_out_open_url, R.drawable.ic_title_menu_bowser));
		}
		if((flags & 0x4) == 0x4) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(2, R.string.web_menu_copy_url, R.drawable.ic_title_menu_copy_url));
		}
		if((flags & 0x8) == 0x8) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(3, R.string.web_menu_history, R.drawable.ic_title_menu_history_entrance));
		}
		//如果提供了分享功能，则显示分享按钮，否则不显示
		if(!StringUtils.isEmpty(PreferenceUtil.getString(fragment.getActivity(),"kg_felxo_web_fragment_show_hide_share",""))) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(4, R.string.web_menu_share, R.drawable.ic_title_menu_share));
		}
		// The input-URL item is added only for one logged-in account name.
		if (UserVipHelper.hasLoginUser() && "demotester".equalsIgnoreCase(UserVipHelper.getUserName())) {
			menuItemDatas.add(new FlexoMenuFactory.MenuItemData(5, R.string.web_menu_input_url, R.drawable.ic_title_menu_bowser));
		}
		FlexoMenuFactory flexoMenuFactory = new FlexoMenuFactory();
		fragment.getTitleDelegate().setMenuListener(flexoMenuFactory.createCallback(fragment,webCallback,menuItemDatas));
	}

	/**
	 * "browser" defaults to 0 and falls through to openInWebPage, like any unlisted value. 101
	 * does nothing when "url" is empty.
	 */
	private void handleBrowserAction(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int actionType = json.optInt("browser", 0);
			if (actionType == 1) {
				this.webCallback.openInBrowser(jsonStr);
			} else if (actionType == 2) {
				this.webCallback.openInNewWebPage(jsonStr);
			} else if (actionType == 3) {
				this.webCallback.openInFullScreenPage(jsonStr);
			}  else if (actionType == 4) {
				this.webCallback.openInTransparentPage(jsonStr);
			} else if (actionType == 20) {
				Intent intent = new Intent("com.zaltatro.viper.music.buy.action");
				Bundle bundle = new Bundle();
				// Launches the purchase screen with a fixed 60-second listen value and marks it as
				// opened from H5 with swiping disabled.
				bundle.putInt("listenSeconds", 60);
				bundle.putString("triggerType", "播放");
				bundle.putBoolean("extra_from_open_vip_h5", true);
				bundle.putBoolean("is_from_h5", true);
				bundle.putBoolean("canSwipe", false);
				intent.putExtras(bundle);
				this.fragment.startActivity(intent);
			} else if (actionType == 101) {
				String url = json.optString("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent("com.zaltatro.viper.music.buy.action");
					Bundle bundle = new Bundle();
					bundle.putBoolean("extra_from_other", true);
					bundle.putString("web_url", url);
					bundle.putBoolean("is_from_h5", true);
					bundle.putBoolean("canSwipe", false);
					intent.putExtras(bundle);
					this.fragment.startActivity(intent);
				}
			} else {
				//默认h5打开
				this.webCallback.openInWebPage(jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commands that only perform an action return "", and so do unknown commands.
	 */
	@Override
	public String dispatchCommand(int command) {
		if (DebugLog.isDebug) {
			DebugLog.log("zhaolei", "KugouTingWebLogic-->superCall,cmd="+command);
		}
		switch (command) {
			case 101:
				return getUserInfoJson();
			case 102:
				gotoLogin(null);
				return "";
			case 103:
				gotoRegister();
				return "";
			case 122:
				return this.webCallback.getPlayStatus();
			case 124:
				return this.webCallback.getWusingInfo();
			case 129:
				return this.webCallback.getWusingStatus();
			case 130:
				return this.webCallback.getRecommPlaylist();
			case 137:
				return getUnicomInfoJson();
			case 139:
				return getMusicFeesStatus();
			case 144:
				refreshUserAccount();
				return "";
			case 145:
				openSongSelectHistory();
				// 没有 break，继续返回 151 的结果
			case 151:
				return getTrafficInfoJson();
			case 157:
				return getSearchArguments();
			case 158:
				finishActivity();
				return "";
			case 165:
				finishAfterBuySuccess();
				return "";
			case 172: {
				Intent intent = new Intent(fragment.getContext(), AuthMainActivity.class);
				fragment.startActivity(intent);
				return "";
			}
			case 176:
				postBuyEvent();
				return "";
			case 189:
				return getPlayStatusJson();
			case 191:
				return this.webCallback.getShoppingAppsInstalled();
			case 196:
				postMusicFeesEvent();
				return "";
			case 199:
				uploadRecordFile();
				return "";
			case 211:
				refreshFlowUi();
				return "";
			case 229:
				uploadPicture();
				return "";
			case 231:
				return getStatusBarInfoJson();
			case 740:
				return getEQData();
			case 802:
				return getBatteryStatus();
			case 807:
				return buildLoginStatusJsonExt();
			case 1070: {
				String result = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("isSupport", 1);
					result = jsonObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
			case 10006:
				openBreakIn();
				return "";
			case 20001:
				// Share type 1 sends song fields; any other type sends playlist fields. Both
				// return "{}" when nothing is current.
				if (FrameworkSetting.getShareType() == 1) {
					//分享歌曲
					return buildShareSongJson();
				} else {
					return buildShareListJson();
				}
			case 20004: {
				return buildLoginStatusJson();
			}
			case 20006: {
				return buildLoginRealNameStatusJson();
			}
			case 20010:
				return this.webCallback.getPageData();
			case 20011:
				this.webCallback.clearPageData();
				return "";
			default:
				break;
		}

		return "";
	}

	private String buildShareSongJson() {
		JSONObject share = new JSONObject();
		ShareSong shareSong = FrameworkSetting.getCurrentSong();
		if (shareSong != null) {
			try {
				share.put("shareType", FrameworkSetting.getShareType());
				share.put("songName", shareSong.songName);
				share.put("singerName", shareSong.singerName);
				share.put("mixsongid", shareSong.mixSongId);
				share.put("fileHash", shareSong.fileHash);
				share.put("albumId", shareSong.albumId);
				share.put("qualitylevel", shareSong.qualityLevel);
				share.put("hqduration", shareSong.hqDuration);
				share.put("hqHash", shareSong.hqHash);
				share.put("hqSize", shareSong.hqSize);
				share.put("sqduration", shareSong.sqDuration);
				share.put("sqHash", shareSong.sqHash);
				share.put("sqSize", shareSong.sqSize);
				share.put("resduration", shareSong.resDuration);
				share.put("resfilehash", shareSong.resFileHash);
				share.put("resfilesize", shareSong.resFileSize);
				share.put("superduration", shareSong.superDuration);
				share.put("superfileHash", shareSong.superFileHash);
				share.put("superfileSize", shareSong.superFileSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return share.toString();
	}

	private String buildShareListJson() {
		JSONObject share = new JSONObject();
		ShareList shareList = FrameworkSetting.getCurrentList();
		if (shareList != null) {
			try {
				share.put("shareType", FrameworkSetting.getShareType());
				share.put("type", shareList.getType());
				share.put("id", shareList.getId());
				share.put("name", shareList.getName());
				share.put("img", shareList.getImg());
				share.put("singName", shareList.getSingerName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return share.toString();
	}

	private String buildLoginStatusJson() {
		String result = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("status", isNewUserWindowOpen());
			result = jobj.toString();
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * A stored time of 0 means the window was never shown, which counts as open. It stays closed
	 * for less than one day after the stored time.
	 */
	private boolean isNewUserWindowOpen() {
		final long time = SettingPreferences.getInstance().getMyCouponShow();
		if (time == 0) {
			return true;
		}
		final long nowtime = System.currentTimeMillis();
		if (DateCheckUtils.daysBetween(time, nowtime) < 1) {
			return false;
		}
		return true;
	}

	private void postUserCloseEvent(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				boolean isUserClose = object.optBoolean("isUserClose");
				EventBus.getDefault().post(new com.zaltatro.hw.app.ui.event.UserCloseEvent(isUserClose));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless the web callback is a FlowWebFragment. The refresh is posted through
	 * runOnUITread.
	 */
	private void refreshFlowUi() {
		if (this.webCallback instanceof com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment) {
			final com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment _mash = (com.zaltatro.android.netmusic.discovery.flow.ui.FlowWebFragment) this.webCallback;
			fragment.runOnUITread(new Runnable() {
				@Override
				public void run() {
					_mash.refreshFlow();
				}
			});
		}
	}
}
