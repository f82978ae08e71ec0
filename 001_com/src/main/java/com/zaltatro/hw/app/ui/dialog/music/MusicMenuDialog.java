/*
 * Shows a bottom-sheet menu for one song: its cover, title and singer, a grid of menu entries, an
 * optional volume bar, and purchase or VIP prompts. Callers build it through the nested
 * MusicMenuBuilder, whose loadAndShow may first fetch the song's fee data on an IO thread, add
 * entries and fill in prices, and then construct and show the dialog on the main thread. The
 * constructor inflates the layout and then fills each section, so every findViewById call depends
 * on addBodyView having run first. A static subscription in the builder blocks a second load while
 * one is running, and the volume broadcast receiver is registered by initVolume and released in
 * dismiss.
 */
package com.zaltatro.hw.app.ui.dialog.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.AsyncQueryUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.limitedfree.FeeLimitedFreeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.ui.dialog.music.adapter.MenuAdapter;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.BoughtMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.BuySongMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.InfoMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.MenuBuilderHolder;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.state.MusicMenuFlags;
import com.zaltatro.hw.app.ui.dialog.music.volume.SystemVolumeDisplayStyle;
import com.zaltatro.hw.app.ui.dialog.music.volume.UsbDisplayStyle;
import com.zaltatro.hw.app.ui.dialog.music.volume.SampleRateDisplayStyle;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicMenuDialog extends BottomDialog {

    /**
     * The song shown; loadAndShow may fill in its viper prices and add time before the dialog is
     * built.
     */
    private final KGMusic music;
    private final DelegateFragment fragment;
    private final List<IconEntry> menuItems;
    private final boolean showShare;
    private final boolean volumeEnabled;
    /**
     * Picked once in the constructor from the output route, and used for all reads and writes of
     * volume, its maximum and its key step.
     */
    private final DisplayStyle volumeController;
    private final boolean showVipTip;
    private final EasyTraceIds traceInfo;
    /**
     * Starts true and is overwritten by setLoaded, which the builder calls only after
     * construction.
     */
    private boolean loaded = true;
    /**
     * Purchase flag that drives both the bought badge and the VIP entry; the builder sets it and
     * the fee query in loadBuyState overwrites it.
     */
    private boolean bought;

    private MusicMenuDialog(Context context, KGMusic music, boolean showShare, boolean volumeEnabled,
            boolean showVipTip, List<IconEntry> menuItems, DelegateFragment fragment,
            EasyTraceIds traceInfo) {
        super(context);
        this.music = music;
        this.showShare = showShare;
        this.volumeEnabled = volumeEnabled;
        this.showVipTip = showVipTip;
        this.menuItems = menuItems;
        this.fragment = fragment;
        this.traceInfo = traceInfo;
        // USB output is checked before DLNA, so a USB connection wins even when both report
        // connected; otherwise the system volume style is used.
        if (PlaybackServiceUtil.isUsbConnected()) {
            volumeController = new UsbDisplayStyle();
        } else if (PlaybackServiceUtil.isDlnaConnected()) {
            volumeController = new SampleRateDisplayStyle();
        } else {
            volumeController = new SystemVolumeDisplayStyle();
        }
        hideNegativeButton();
        // The root view must be attached with addBodyView before any init method below, because
        // they all look up their views from it.
        View root = LayoutInflater.from(context).inflate(R.layout.hw_viper_dialog_music_menu, null);
        addBodyView(root);
        hideBoldDivider();
        setTitleVisible(false);
        releaseBlur();
        // Grid entries come before the volume bar; loadBuyState runs last because its callbacks
        // change sections that must already exist.
        initMenu();
        initVolume();
        initCloseButton();
        loadBuyState();
    }

    /**
     * Fills the header: cover image, title, singer, the VIP badge and the share button.
     */
    private void releaseBlur() {
        final ImageView headView = findViewById(R.id.iv_music_cover);
        // A positive song id means the cover URL is looked up through AlbumCoverLoader off the
        // main thread; otherwise the song's own image URL is used, and with neither the view keeps
        // its layout default.
        if (music.getSongId() > 0) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(AlbumCoverLoader.getCoverUrl(music.getSongId()));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onNext(String url) {
                    RequestManager rm = Glide.with(MusicMenuDialog.this.getContext());
                    // The "{size}" placeholder in the URL is replaced with 240 to request that
                    // image size; the placeholder and error drawables cover a slow load and a
                    // failed one.
                    rm.load(url.replace("{size}", "240"))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.viper_special_default_bg2)
                            .error(R.drawable.viper_special_default_bg2)
                            .into(headView);
                }
            });
        } else if (!TextUtils.isEmpty(music.getImageUrl())) {
            String url = music.getImageUrl();
            RequestManager rm = Glide.with(MusicMenuDialog.this.getContext());
            rm.load(url.replace("{size}", "240"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.viper_special_default_bg2)
                    .error(R.drawable.viper_special_default_bg2)
                    .into(headView);
        }
        TextView musicTitle = findViewById(R.id.tv_music_title);
        TextView musicSinger = findViewById(R.id.tv_music_singer);
        musicTitle.setText(music.getSongName());
        musicSinger.setText(music.getSingerName());
        ImageView musicFree = findViewById(R.id.iv_vip);
        // The badge is shown only when the song's converted fee info has the trans param enabled.
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(music))) {
            musicFree.setVisibility(View.VISIBLE);
        } else {
            musicFree.setVisibility(View.GONE);
        }
        ImageView iv_share = findViewById(R.id.iv_music_share);
        if (showShare) {
            iv_share.setVisibility(View.VISIBLE);
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses after sharing, and records the tap only when trace ids were given
                    // to the dialog.
                    ShareMenuItem.shareMusic(fragment.getActivity(), music);
                    dismiss();
                    if (traceInfo != null) {
                        TraceDispatcher.runTask(new ItemTask(context, traceInfo)
                                .setIvar1("" + music.getSongId())
                                .setSvar1("分享"));
                    }
                }
            });
        } else {
            iv_share.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // With the volume bar hidden, volume keys fall through to the default handling.
        if (!volumeEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // Volume keys move the in-dialog volume and are consumed here
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // While the exclusive USB volume lock is on, the key is still consumed so that no
                // volume change happens at all.
                if (com.zaltatro.hw.app.ui.view.VolumeLockHelper.rejectIfUsbLocked(context)) return true;
                // Adds one step from getStyle to the current value and clamps it to the maximum
                // from getColor; for example, current 14, step 1 and maximum 15 give 15, and
                // pressing again stays at 15.
                int temp = volumeController.getTextColor(context)
                        + volumeController.getStyle();
                int max = volumeController.getColor(context);
                if (temp > max) {
                    temp = max;
                }
                volumeController.applyColor(context, temp);
                // The bar is set from the value read back from the controller rather than from
                // temp, so it shows whatever the controller actually applied.
                setVolumeProgress(volumeController.getTextColor(context));
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (com.zaltatro.hw.app.ui.view.VolumeLockHelper.rejectIfUsbLocked(context)) return true;
                // Mirror of the up key: subtracts one step and clamps at 0, so current 1 with step
                // 2 gives 0.
                int temp = volumeController.getTextColor(context)
                        - volumeController.getStyle();
                if (temp < 0) {
                    temp = 0;
                }
                volumeController.applyColor(context, temp);
                setVolumeProgress(volumeController.getTextColor(context));
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void setVolumeProgress(int progress) {
        KGSeekBar seek = findViewById(R.id.player_menu_volume_seeker);
        seek.setProgress(progress);
    }

    /**
     * Paints the text with a two-colour horizontal gradient running from the end colour at the
     * left to the start colour at the right.
     */
    private void setGradientText(TextView tv, String text) {
        Context ctx = getContext();
        int[] colors = new int[2];
        colors[0] = ctx.getResources().getColor(R.color.hw_viper_hires_vip_message_color_end);
        colors[1] = ctx.getResources().getColor(R.color.hw_viper_hires_vip_message_color_start);
        float[] positions = new float[2];
        positions[0] = 0f;
        positions[1] = 1f;
        int width = tv.getWidth();
        // Before layout the view width is 0, and a gradient of zero width would show no colour
        // spread, so the measured text width is used instead.
        if (width == 0) {
            width = (int) tv.getPaint().measureText(text);
        }
        LinearGradient gradient = new LinearGradient(0, 0, width, tv.getHeight()
                , colors, positions, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(gradient);
        tv.setText(text);
    }

    /**
     * Works out whether the song is bought and refreshes the bought badge and the VIP entry from
     * that.
     */
    private void loadBuyState() {
        if (!loaded && bought) {
            updateBoughtView();
            updateVipEntry();
            return;
        }
        // A local check can mark the song bought at once; the async query below then runs anyway
        // and its result replaces this one, which can turn the flag back to false.
        if (FeeLimitedFreeHelper.isBoughtMix(music.getSongId(), music.getAlbumId())) {
            bought = true;
            updateBoughtView();
            updateVipEntry();
        }
        // A null FeeSong from the query counts as not bought.
        AsyncQueryUtil.query(FeeChecker.mediaItemFromMusic(music), "", new AsyncQueryUtil.Callback() {
            @Override
            public void onResult(FeeSong song) {
                if (song != null) {
                    bought = FeeChecker.isBought(song);
                } else {
                    bought = false;
                }
                updateBoughtView();
                updateVipEntry();
            }
        });
    }

    public void setBought(boolean hasBought) {
        bought = hasBought;
    }

    public void setLoaded(boolean load) {
        loaded = load;
    }

    private void updateBoughtView() {
        View view = findViewById(R.id.ll_buyed);
        // The badge is shown exactly when bought is true.
        if (!bought) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the VIP prompt only when the tip was requested and the song is not bought; otherwise
     * the entry stays hidden.
     */
    private void updateVipEntry() {
        View view = findViewById(R.id.ll_entry);
        if (showVipTip && !bought) {
            view.setVisibility(View.VISIBLE);
            TextView tv_hires_vip_tip = view.findViewById(R.id.tv_hires_vip_tip);
            // Each call sets the click listener again, so repeated refreshes replace it instead of
            // stacking listeners.
            tv_hires_vip_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViperUtils.openPlayCoupon(context, "", "");
                    dismiss();
                    if (traceInfo != null) {
                        TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                                .setSvar1("开通会员"));
                    }
                }
            });
            // Chooses the button text: a coupon takes priority over everything else; with no
            // coupon, a price of 0 and a nonzero auto price show the auto price in the text (auto
            // price 3 gives "首开3元"); in every other case the layout's own text stays.
            int price = UserVipHelper.getInt104();
            int autoPrice = UserVipHelper.getInt105();
            if (SettingPreferences.getInstance().hasCoupon()) {
                tv_hires_vip_tip.setText("会员半价");
            } else if (price == 0) {
                if (autoPrice != 0) {
                    tv_hires_vip_tip.setText("首开" + autoPrice + "元");
                }
            }
            setGradientText((TextView) findViewById(R.id.tv_hires_vip_message),
                    context.getString(R.string.hw_viper_music_vip_tip));
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Lays the entries out four per row; the adapter calls the action on each tap so that the
     * entry's title can be traced.
     */
    private void initMenu() {
        RecyclerView recyclerView = findViewById(R.id.rv_music_menu);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(new MenuAdapter(fragment, menuItems, this, new Action1<IconEntry>() {
            @Override
            public void call(IconEntry item) {
                if (traceInfo != null) {
                    TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                            .setSvar1(item.getTitle()));
                }
            }
        }));
    }

    /**
     * Sets up the volume row: the bar, the mute icon, the percent text and the boost button, all
     * driven by volumeController.
     */
    private void initVolume() {
        View volumeLl = findViewById(R.id.fl_music_volume_seekbar);
        if (!volumeEnabled) {
            volumeLl.setVisibility(View.GONE);
            return;
        }
        volumeLl.setVisibility(View.VISIBLE);
        final KGSeekBar seekBar = findViewById(R.id.player_menu_volume_seeker);
        final TextView boostView = findViewById(R.id.tv_volume_boost);
        // The boost toggle runs through KGSystemUtil.oneKeyInc, and the boolean it calls back with
        // restyles the button.
        boostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.zaltatro.hw.app.ui.view.VolumeLockHelper.rejectIfUsbLocked(MusicMenuDialog.this.context)) return;
                KGSystemUtil.oneKeyInc(fragment.getContext(), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        setVipStyle(boostView, aBoolean);
                        if (traceInfo != null) {
                            TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                                    .setSvar1("增强"));
                        }
                    }
                });
            }
        });
        final TextView volume = findViewById(R.id.tv_volume);
        final ImageView icon = findViewById(R.id.iv_volume);
        // The maximum is read once and used as the bar's max; updateVolumeIcon and the percent
        // trace read it again on each call.
        final int max = volumeController.getColor(context);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.zaltatro.hw.app.ui.view.VolumeLockHelper.rejectIfUsbLocked(MusicMenuDialog.this.context)) return;
                // Toggle mute: restore the saved volume, or save the current one and mute
                boolean isMute = volumeController.getTextColor(context) == 0;
                if (isMute) {
                    int saved = SettingPreferences.getInstance().getVolumeSavedSize();
                    seekBar.setProgress(saved);
                    volumeController.applyColor(context, saved);
                } else {
                    SettingPreferences.getInstance().setVolumeSavedSize(seekBar.getProgress());
                    volumeController.applyColor(context, 0);
                    seekBar.setProgress(0);
                }
                if (traceInfo != null) {
                    TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                            .setSvar1("音量键"));
                }
            }
        });
        int progress = volumeController.getTextColor(context);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        updateVolumeIcon(icon, volume, boostView, progress);
        // Under the USB lock, taps and drags on the bar are disabled, and a toast explains that
        // the lock must be turned off first.
        if (com.zaltatro.hw.app.ui.view.VolumeLockHelper.isUsbExclusiveLocked()) {
            seekBar.setDisableTapAndDrag(true);
            seekBar.setOnUnableTapCallback(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, "请先关闭独占USB最大音量锁定");
                }
            });
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are pushed to the controller; progress set from code (key
                // presses, mute, the DLNA broadcast) just updates the icon and text, so the value
                // is never applied twice.
                if (fromUser) {
                    volumeController.applyColor(context, progress);
                }
                updateVolumeIcon(icon, volume, boostView, progress);
                if (fromUser && traceInfo != null) {
                    // Integer percent of the controller's maximum: progress 7 with maximum 15
                    // gives 700 / 15 = 46.
                    int percent = progress * 100 / volumeController.getColor(context);
                    TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                            .setSvar1("调节音量至" + percent));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Registered here only, so the receiver is active only when the volume row is shown.
        registerVolumeReceiver();
    }

    private void registerVolumeReceiver() {
        IntentFilter volumeCastFilter = new IntentFilter();
        // Listens for the DLNA volume-changed action so that volume changes made elsewhere move
        // the bar.
        volumeCastFilter.addAction("com.zaltatro.android.music.dlnavolumechanged");
        BroadcastUtils.registerAll(volumeReceiver, volumeCastFilter);
    }

    private void unregisterVolumeReceiver() {
        BroadcastUtils.unregisterReceiver(volumeReceiver);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releases the receiver after the dialog closes; each dismiss path, including share, VIP
        // and close, goes through this method.
        unregisterVolumeReceiver();
    }

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0; setProgress then fires the change listener with fromUser
            // false, which refreshes the icon and text without writing the volume back.
            int volume = intent.getIntExtra("volume", 0);
            SeekBar seekBar = findViewById(R.id.player_menu_volume_seeker);
            seekBar.setProgress(volume);
        }
    };

    /**
     * The icon switches to the closed-sound image at 0; the text shows the integer percent of the
     * maximum.
     */
    private void updateVolumeIcon(ImageView icon, TextView volume, TextView boostView, int progress) {
        if (progress == 0) {
            icon.setImageResource(R.drawable.hw_viper_icon_music_sound_close);
        } else {
            icon.setImageResource(R.drawable.hw_viper_icon_music_sound);
        }
        int max = volumeController.getColor(context);
        volume.setText("" + progress * 100 / max);
        // At full volume, with a controller whose isEnabled returns true, the percent text gives
        // way to the boost button styled by the current one-key boost state.
        if (progress == max && volumeController.isEnabled()) {
            volume.setVisibility(View.GONE);
            boostView.setVisibility(View.VISIBLE);
            setVipStyle(boostView, AudioPlaybackUtils.isOneKeyBoostEnabled());
        } else {
            volume.setVisibility(View.VISIBLE);
            boostView.setVisibility(View.GONE);
        }
    }

    /**
     * The highlighted style, black text on the benefits background, marks boost as on; white text
     * on a translucent white background marks it as off.
     */
    private void setVipStyle(TextView boostView, boolean boost) {
        if (boost) {
            boostView.setTextColor(context.getResources().getColor(R.color.black));
            boostView.setBackground(context.getResources().getDrawable(R.drawable.viper_benefits_layout_bg));
        } else {
            boostView.setTextColor(context.getResources().getColor(R.color.white));
            boostView.setBackgroundColor(context.getResources().getColor(R.color.white_10_alpha));
        }
    }

    private void initCloseButton() {
        TextView closeView = findViewById(R.id.tv_music_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (traceInfo != null) {
                    TraceDispatcher.runTask(new ItemTask(context, traceInfo).setIvar1("" + music.getSongId())
                            .setSvar1("关闭"));
                }
            }
        });
    }

    /**
     * Walks backwards so that removing an entry never shifts entries not yet visited; the match is
     * on the exact class, so subclasses of clazz stay in the list.
     */
    public static void removeMenuItems(List<IconEntry> items, Class<? extends IconEntry> clazz) {
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            IconEntry item = items.get(i);
            if (item.getClass() == clazz) {
                items.remove(i);
            }
        }
    }

    public static void show(Context context, DelegateFragment fragment, KGMusic music, boolean onlineId) {
        showWithCallback(context, fragment, music, onlineId, true, null);
    }

    /**
     * Builds the basic entries, drops the buy entry for songs without an online id and the info
     * entry when info is false, and appends an upload entry only when a callback is given.
     */
    public static void showWithCallback(Context context, DelegateFragment fragment, KGMusic music, boolean onlineId, boolean info, rx.functions.Action0 uploadCallback) {
        BasicMenuFactory factory = new BasicMenuFactory();
        List<IconEntry> items = factory.createMenuItems(context, fragment, music);
        if (!onlineId) {
            removeMenuItems(items, BuySongMenuItem.class);
        }
        if (!info) {
            removeMenuItems(items, InfoMenuItem.class);
        }
        if (uploadCallback != null) {
            items.add(new UploadMenuItem(context, fragment, uploadCallback));
        }
        // This path always hides share, shows the volume bar, traces exposure and clicks with the
        // song-list codes, and asks for the VIP tip only when needsVip holds.
        new MusicMenuBuilder(fragment, music, items)
                .setShowShare(false)
                .setShowVip(true)
                .setTraceInfo(ViperTraceCodes.songListPageExpose)
                .setTraceInfoSecondary(ViperTraceCodes.songListPageClick)
                .setShowVipTip(needsVip(music))
                .loadAndShow();
    }

    /**
     * True only for a non-null song whose trans param is on while the user has no valid VIP; every
     * other case gives false.
     */
    public static boolean needsVip(KGMusic music) {
        if (music == null) {
            return false;
        }
        if (MusicTransParamUtils.isTransParamOn(music.getMusicTransParamEnenty())) {
            if (!UserVipHelper.isVipValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the options for one dialog, optionally loads fee data, and then builds and shows
     * MusicMenuDialog.
     */
    public static class MusicMenuBuilder {
        private final DelegateFragment fragment;
        private final KGMusic music;
        private List<IconEntry> menuItems;
        /**
         * Static, so it is shared by all builders: while any load is running, every further
         * loadAndShow call returns without showing anything; it is cleared on both success and
         * error.
         */
        private static Subscription loadSubscription;
        private boolean showShare = false;
        private boolean showVip = false;
        private boolean showVipTip = false;
        private boolean needsLoad = true;
        private boolean fromVipEntry = false;
        private EasyTraceIds traceInfo;
        private EasyTraceIds traceInfoSecondary;

        public MusicMenuBuilder(DelegateFragment fragment, KGMusic music, List<IconEntry> menuItems) {
            this.fragment = fragment;
            this.music = music;
            this.menuItems = menuItems;
            // The default needs a fee load only for songs with a positive id that are not local
            // files; setNeedsLoad can override it.
            this.needsLoad = music.getSongId() > 0 && !(music instanceof LocalMusic);
        }

        public MusicMenuBuilder setFromVipEntry(boolean fromVipEntry) {
            this.fromVipEntry = fromVipEntry;
            return this;
        }

        public MusicMenuBuilder setMenuItems(List<IconEntry> items) {
            menuItems = items;
            return this;
        }

        public List<IconEntry> getMenuItems() {
            return menuItems;
        }

        public MusicMenuBuilder setShowVip(boolean showVip) {
            this.showVip = showVip;
            return this;
        }

        public MusicMenuBuilder setShowShare(boolean showShare) {
            this.showShare = showShare;
            return this;
        }

        public MusicMenuBuilder setNeedsLoad(boolean needsLoad) {
            this.needsLoad = needsLoad;
            return this;
        }

        public MusicMenuBuilder setShowVipTip(boolean showVipTip) {
            this.showVipTip = showVipTip;
            return this;
        }

        public MusicMenuBuilder setTraceInfo(EasyTraceIds traceInfo) {
            this.traceInfo = traceInfo;
            return this;
        }

        public MusicMenuBuilder setTraceInfoSecondary(EasyTraceIds traceInfoSecondary) {
            this.traceInfoSecondary = traceInfoSecondary;
            return this;
        }

        /** Whether the menu shows the song title; the lists that show it on the row turn it off. */
        private boolean showTitle = true;
        /** Whether the menu offers deleting the song; the online lists turn it off. */
        private boolean showDelete = true;
        /** The song comes from an online list rather than the local library. */
        private boolean online;
        /** The menu closes once an entry is tapped. */
        private boolean dismissOnItemClick;

        public MusicMenuBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public MusicMenuBuilder setShowDelete(boolean showDelete) {
            this.showDelete = showDelete;
            return this;
        }

        public MusicMenuBuilder setOnline(boolean online) {
            this.online = online;
            return this;
        }

        public MusicMenuBuilder setDismissOnItemClick(boolean dismissOnItemClick) {
            this.dismissOnItemClick = dismissOnItemClick;
            return this;
        }

        /**
         * Reports the business param and finish time to the foreground APM model, then builds the
         * dialog; traceInfo is sent once here as the exposure event, while traceInfoSecondary goes
         * to the dialog for click events.
         */
        private void showDialog() {
            ApmForegroundModel.getInstance().addBusinessParam("113505", "state", "1");
            ApmForegroundModel.getInstance().addBusinessParam("113505", "state_1", "1");
            ApmForegroundModel.getInstance().finishAt("113505", SystemClock.elapsedRealtime());
            MusicMenuDialog dialog = new MusicMenuDialog(fragment.getContext(), music, showShare, showVip,
                    showVipTip, menuItems, fragment, traceInfoSecondary);
            // Bought and loaded are set after the constructor has already run loadBuyState.
            dialog.setBought(fromVipEntry);
            dialog.setLoaded(needsLoad);
            dialog.show();
            if (traceInfo != null) {
                TraceDispatcher.runTask(new ItemTask(fragment.getContext(), traceInfo)
                        .setIvar1("" + music.getSongId()));
            }
            // Keeps this builder in MenuBuilderHolder after the dialog is shown.
            MenuBuilderHolder.setBuilder(this);
        }

        /**
         * Entry point: loads fee data when needed, then shows the dialog; a load that is still
         * running makes the call do nothing.
         */
        public void loadAndShow() {
            if (loadSubscription != null) {
                return;
            }
            // The song id is checked again here because setNeedsLoad may have forced loading on
            // for a song without an id.
            if (needsLoad && music.getSongId() > 0) {
                fragment.showProgressDialog(200L);
                loadSubscription = Observable.create(new Observable.OnSubscribe<MusicMenuFlags>() {
                    @Override
                    public void call(Subscriber<? super MusicMenuFlags> subscriber) {
                        try {
                            // Query the purchase info of the song, filling in the viper track prices on the way
                            ListUtils utils = new ListUtils();
                            MusicFeesResponse response = utils.requestFees(FeeChecker.mediaItemFromMusic(
                                    music), music.getHash(), "buy", 1);
                            // The response counts only with status 1 and at least one fee song;
                            // otherwise isVip stays false and the song is left as it is.
                            boolean isVip = false, isVipValid = response != null
                                    && response.getStatus() == 1
                                    && !response.getFeeSongs().isEmpty();
                            if (isVipValid) {
                                FeeSong item = (FeeSong) response.getFeeSongs().get(0);
                                if (item.getSubSongs() != null) {
                                    for (FeeSong song : item.getSubSongs()) {
                                        // Sub-songs of type viper_tape and viper_clear copy their
                                        // value and price into the song; other types are ignored.
                                        if (TextUtils.equals(song.getType(), "viper_tape")) {
                                            music.setViperTapeValue(song.getValue());
                                            music.setViperTapePrice((long) song.getPrice());
                                        } else if (TextUtils.equals(song.getType(), "viper_clear")) {
                                            music.setViperClearValue(song.getValue());
                                            music.setViperClearPrice((long) song.getPrice());
                                        }
                                    }
                                }
                                // Only audio items can set isVip: either free on trial with the
                                // track privilege, or trial-only, not special-free and in a
                                // category that is not blocked.
                                if (TextUtils.equals("audio", item.getMediaType())) {
                                    if (FeeChecker.isTrialFree(item) && FeeChecker.checkPrivilege(item.getTrackInfo())) {
                                        isVip = true;
                                    } else if (!FeeChecker.isCategoryBlocked(item.getCategory()) && MusicFeeUtils.isTrialOnly(item) && !MusicFeeUtils.isSpecialFree(item)) {
                                        isVip = true;
                                    }
                                }
                                // The add time is filled from the response only when the song has
                                // none; text that cannot be parsed gives 0.
                                if (music.getAddTime() <= 0) {
                                    music.setAddTime(StringUtils.parseLongOrDefault(item.getAddTime(), 0L));
                                }
                            }
                            subscriber.onNext(new MusicMenuFlags(false, isVip));
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            // Any exception goes to onError, which still shows the dialog, only
                            // without the fee-based entries.
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<MusicMenuFlags>() {
                    @Override
                    public void onNext(MusicMenuFlags map) {
                        super.onNext(map);
                        loadSubscription = null;
                        fragment.dismissProgressDialog();
                        // The bought entry goes right after the singer entry, or before the last
                        // entry when there is none; for [A, Singer, B, C] the index is 2, and for
                        // four entries without a singer it is 3.
                        if (map.isVisible()) {
                            // Insert right after the header item, or before the last item if there is none
                            int index = menuItems.size() - 1;
                            for (int i = 0; i < menuItems.size(); i++) {
                                IconEntry item = menuItems.get(i);
                                if (item instanceof SingerMenuItem) {
                                    index = i + 1;
                                    break;
                                }
                            }
                            menuItems.add(index, new BoughtMenuItem(fragment.getContext(),
                                    fragment, music));
                        }
                        // A buy entry is added at position 1 only when none is present, so the
                        // entry removed by showWithCallback for songs without an online id comes
                        // back after a successful load.
                        boolean hasBuyItem = false;
                        for (IconEntry item : menuItems) {
                            if (item instanceof BuySongMenuItem) {
                                hasBuyItem = true;
                                break;
                            }
                        }
                        if (!hasBuyItem) {
                            menuItems.add(1, new BuySongMenuItem(fragment.getContext(), fragment, music));
                        }
                        showDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadSubscription = null;
                        fragment.dismissProgressDialog();
                        showDialog();
                    }
                });
            } else {
                showDialog();
            }
        }

        public KGMusic getMusic() {
            return music;
        }
    }

}
