package com.zaltatro.android.app.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeManager;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.entity.model.PlayerPageData;
import com.zaltatro.android.app.player.eventbus.PlayerEventBus;
import com.zaltatro.android.app.player.helper.PlayerStatistics;
import com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest;
import com.zaltatro.android.app.player.musicpkg.MusicPackageManager.MusicPackageListener;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.mymusic.CloudMusicHelper;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.localmusic.LocalMusicManager;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.netmusic.core.NetMusicManager.NetMusicListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;
import java.lang.ref.WeakReference;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener, MusicPackageListener, ResultCallback<LyricLoadRequest, Void>, BaseListener, NetMusicListener {
    /**
     * Static, so one value is shared by all instances of this fragment.
     */
    public static boolean isPlayerShown = false;
    public boolean isActive = false;
    public View rootView;
    public ImageView leftImage, rightImage;
    private String currentLyricPath = null;
    private String avatarPath = null;
    private PlayerPercentRelativeLayout.PercentLayoutListener percentLayoutListener;
    private ImageView blurImage;
    private HandlerThread handlerThread;
    /**
     * Worked example: arg1 = 20 gives applyLyricLayout(36, 18.0F). The offset is saved only after
     * the new layout is applied.
     */
    private PlayerController playerController;
    private PlayerImageButton lyricButton;
    private PlayerPanelHost lyricPanel;
    private boolean isAutoScroll = true;
    private EqPrivilegeManager eqPrivilege;
    private String currentLyricText = "";

    /**
     * Static nested handler that holds the fragment only through a WeakReference, so queued
     * messages do not keep a closed fragment in memory.
     */
    public static class FragmentHandler extends Handler {
        public final WeakReference<OldPlayerFragment> fragmentRef;

        public FragmentHandler(OldPlayerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OldPlayerFragment f = fragmentRef.get();
            // Messages that arrive after the fragment is collected or no longer alive are dropped
            // here, before any field is touched.
            if (f == null || !f.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // arg1 chooses the switch state and arg2 == 1 adds the broadcast. Both
                    // branches send the same broadcast.
                    final boolean isShowToast = msg.arg2 == 1;
                    if (msg.arg1 == 1) {
                        PlayerEventBus.post(new FuncSwitchEvent((short) 0x30, true));

                        if (isShowToast) {
                            Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                            BroadcastSender.send(intent);
                        }
                    } else {
                        PlayerEventBus.post(new FuncSwitchEvent((short) 0x30, false));

                        if (isShowToast) {
                            Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                            BroadcastSender.send(intent);
                        }
                    }
                    break;
                case 5:
                    f.playerController.refreshPlayer();
                    break;
                case 64:
                    // Dismissing the dialog clears isAutoScroll, so later 64 messages show
                    // nothing.
                    if (f.isAutoScroll) {
                        f.showProgressDialog(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                f.isAutoScroll = false;
                            }
                        });
                    }
                    break;
                case 7:
                    f.setLyricBitmap((Bitmap) msg.obj);
                    break;
                case 8:
                    boolean isDownLoaderSong = false;
                    KGMusicWrapper[] musicList = (KGMusicWrapper[]) msg.obj;
                    // A null or empty list counts as a downloader song. The lyric button shows
                    // only for a non-empty list in mode 1.
                    if (musicList == null || musicList.length == 0) {
                        isDownLoaderSong = true;
                    }

                    if (isDownLoaderSong || PlayerState.currentMode != 1) {
                        f.lyricButton.setVisibility(View.GONE);
                    } else {
                        f.lyricButton.setVisibility(View.VISIBLE);
                    }

                    f.updateLyricDefaultMsg(!isDownLoaderSong);
                    break;
                case 71:
                    f.updateSongInfo((KGFile) msg.obj);
                    break;
                case 68:
                    ((PlayerDialog) msg.obj).dismiss();
                    break;
                case 69:
                    // msg.obj must be a boxed Integer; a null obj throws NullPointerException on
                    // unboxing.
                    int count = (int) msg.obj;
                    f.updateRedDot(count);
                    break;
                case 70:
                    // The toast is shown only in mode 3; in every other mode this message does
                    // nothing.
                    if (PlayerState.currentMode == 3) {
                        ToastUtils.showShortToast(f.getContext(), "\u70b9\u51fb\u53ef\u9000\u51fa\u5168\u5c4f");
                    }
                    break;
                case 57:
                    final String uuid = PlaybackServiceUtil.getCurrentHash();
                    // The controller index changes only when the current hash belongs to local
                    // music; otherwise it keeps its old value.
                    if (LocalMusicManager.getInstance().isLocal(uuid)) {
                        int index = LocalMusicManager.getInstance().getIndex(uuid);
                        f.playerController.setIndex(index);
                    }
                    break;
                case 72:
                    // msg.obj must be a non-null Boolean, or unboxing throws. Cases 4 and 38 have
                    // the same rule.
                    boolean enable = (boolean) msg.obj;
                    if (null != f && null != f.playerController) {
                        f.playerController.setEnabledState(enable);
                    }
                    break;
                case 19:
                    // Only a String hash updates the favorite state, using arg1. Any other obj
                    // turns the 0x30 switch off.
                    if (msg.obj != null && msg.obj instanceof String) {
                        final String hash = (String) msg.obj;
                        f.updateSongFavoriteState(false, msg.arg1, hash);
                    } else {
                        PlayerEventBus.post(new FuncSwitchEvent((short) 0x30, false));
                    }
                    break;
                case 4:
                    f.switchLyricMode(true, (boolean) msg.obj, false);
                    break;
                case 2:
                    PlayerEventBus.post(new FuncSwitchEvent((short) 0x32, (Boolean) msg.obj));
                    break;
                case 25:
                    String mfile = (String) msg.obj;
                    f.playerController.updateSourcePath(mfile);
                    break;
                case 50:
                    String songName = (String) msg.obj;
                    f.playerController.updateSourcePath(songName);
                    break;
                case 55:
                    f.openKuqunPage();
                    break;
                case 3:
                    PlayerDownloadHelper.DownloadRequest request = (PlayerDownloadHelper.DownloadRequest) msg.obj;
                    request.music.setRequestCode(10003);
                    ((AbsBaseActivity) f.getActivity()).downloadMusicWithSelectorWithType(request.music, request.type, true);
                    StatisticsReporter.report(request.music.getHash());
                    break;
                case 37:
                    f.lyricPanel.setOffset(0, false);
                    break;
                case 54:
                    int time = msg.arg1;
                    f.applyLyricLayout(time + 16, time / 2.0F + 8.0F);
                    f.saveLyricOffset();
                    break;
                case 21:
                    // A null obj shows the literal text "null"; any other non-String obj throws
                    // ClassCastException.
                    String msgToast = msg.obj == null ? "null" : (String) msg.obj;
                    f.showToast(msgToast);
                    break;
                case 56:
                    // Anything that is not PlayerPageData, including null, is passed on as null.
                    if (msg.obj instanceof PlayerPageData) {
                        f.applyLyricData((PlayerPageData) msg.obj);
                    } else {
                        f.applyLyricData(null);
                    }
                    break;
                case 38:
                    boolean isConnSuc = (boolean) msg.obj;
                    int musicType = msg.arg1;
                    if (isConnSuc) {
                        PlayerStatistics.trace(f.getContext(), EasyTraceIds.OnlineFailed);
                    } else {
                        PlayerStatistics.trace(f.getContext(), EasyTraceIds.HasNetConn);
                    }

                    // Toasts appear only when connected and musicType is 2 or 1; other types show
                    // none. The switch event is posted in every case, and cloud state is updated
                    // only when cloud is enabled.
                    if (isConnSuc) {
                        if (musicType == 2) {
                            f.showToast(R.string.fees_cloud_fail_need_buy);
                        } else if (musicType == 1) {
                            f.showToast(R.string.fees_cloud_success_some_need_buy);
                        }
                    }
                    PlayerEventBus.post(new FuncSwitchEvent((short) 0x30, isConnSuc));
                    if (MyMusicUtils.isCloudEnabled()) {
                        CloudMusicHelper.updateCloudState(isConnSuc);
                    }
                    break;
                case 73:
                    f.getTopFuncView().setSongInfoVisible(View.GONE);
                    break;
                default:
                    break;
            }
            // Runs after every message that passes the alive check, including unknown codes, but
            // not after the early return.
            DebugLog.flush();
        }
    }

    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {
    }
}
