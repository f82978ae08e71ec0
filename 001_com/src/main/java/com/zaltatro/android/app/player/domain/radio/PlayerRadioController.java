/*
 * Drives the player's radio and kuqun panel: it reacts to channel, data, state, player and kuqun
 * events, keeps the current channel's fm ids, selection and icon bitmap, and pushes the results to
 * the PlayerRadioPanel. A radio channel change goes through handleChannel, then either
 * tryLoadFromCache or setAlbumId, and later onRadioItemsLoaded builds the fm id list, saves it to
 * RadioFmRepository and posts a RadioListEvent. Album images arrive as RadioChannelEvent 6, are
 * loaded with Glide into channelBitmap, and are shown when RadioStateEvent 9 reaches the main
 * thread. In KuqunMode a registered push callback refreshes the channel name and image instead.
 * State is held in plain fields touched from background, main and Glide callback threads, and UI
 * work is routed through posted events or panel.post.
 */
package com.zaltatro.android.app.player.domain.radio;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerViewUtil;
import com.zaltatro.android.app.player.domain.BaseDomainController;
import com.zaltatro.android.app.player.domain.func.list.event.RadioListEvent;
import com.zaltatro.android.app.player.domain.radio.cache.RadioAlbumCache;
import com.zaltatro.android.app.player.domain.radio.cache.RadioFmRepository;
import com.zaltatro.android.app.player.domain.radio.event.RadioChannelEvent;
import com.zaltatro.android.app.player.domain.radio.event.RadioDataEvent;
import com.zaltatro.android.app.player.domain.radio.event.RadioStateEvent;
import com.zaltatro.android.app.player.domain.radio.icon.RadioIconProvider;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.kuqunchat.event.KuqunEvent;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PlayerRadioController extends BaseDomainController implements View.OnClickListener {

    private PlayerRadioPanel panel;
    /**
     * Mirror of whether sub radios exist; every change goes through setHaveSubRadio so the panel
     * is refreshed at once.
     */
    private boolean haveSubRadio = false;
    private RadioDataSource radioDataSource;
    /**
     * Set to true on the first tryLoadFromCache call, even when the cache misses, and nothing in
     * this class clears it, so the repository is consulted at most once per controller.
     */
    private boolean requestingFmList = false;
    private String imageUrl;
    private int defaultIndex = 0;
    private String albumId;
    /**
     * Id of the channel last handled. It is -1 until set, 0 after a Normal or KuqunMode switch,
     * and -1 again when channelTypeOf matches a known name. Any of these makes the next channel
     * with a real id pass the equality check in handleChannel.
     */
    private int currentChannelId = -1;
    /**
     * Icon shown by RadioStateEvent 9. It is written by Glide callbacks and read on the main
     * thread.
     */
    private Bitmap channelBitmap;
    /**
     * fmId and index of the channel that opened the radio. onRadioItemsLoaded copies them into the
     * selection.
     */
    private int entryFmId = -1;
    private int entryIndex = 0;
    private int selectedFmId = 0;
    private int selectedIndex = 0;
    private String channelName = null;
    /**
     * Ids of the current radio family. After onRadioItemsLoaded the selected id comes first,
     * followed by every sub item id. containsFmId uses this list to decide whether a new channel
     * belongs to the same family.
     */
    private List<Integer> fmIds = new ArrayList<>(8);
    /**
     * 2 is the type that waits for the sub list before showing an image. Other values show the
     * default icon and hide the sub list.
     */
    private int channelType = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {
    }

    /**
     * Registers this controller for both the entry group and the panel root. onClick tells the two
     * apart by view id.
     */
    public PlayerRadioController(PlayerRadioPanel panel) {
        this.panel = panel;
        panel.setEntryClickListener(this);
        panel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected String getTag() {
        return PlayerRadioController.class.getSimpleName();
    }

    public void hideRadioEntry() {
        if ("KuqunMode".equals(PlayerConfig.playerMode)) {
            PlayerUtils.hideViews(new View[]{});
        } else {
            panel.hide();
        }
    }

    public void updateEntryVisibility() {
        if ("KuqunMode".equals(PlayerConfig.playerMode)) {
            PlayerUtils.hideViews(new View[]{});
        } else {
            panel.hide();
        }
    }

    public void showPanel() {
        PlayerUtils.showViews(new View[]{panel});
    }

    /**
     * Only the KuqunMode branch registers pushCallback. Normal and Radio unregister it, so kuqun
     * pushes are handled only while that mode is active.
     */
    public void onPlayerModeChanged(@PlayerMode String mode) {
        switch (mode) {
            case "Normal":
                BackgroundServiceUtil.unregisterPushCallback("TAG_ALL", pushCallback);
                panel.hide();
                // Normal hides the panel without resetState, so fmIds and the selection survive. A
                // zero id only forces the next channel to be handled again.
                currentChannelId = 0;
                if (DebugLog.isDebug) {
                    DebugLog.debug("", "kuqun unregisterPushCallback");
                }
                break;
            case "Radio":
                resetState();
                BackgroundServiceUtil.unregisterPushCallback("TAG_ALL", pushCallback);
                panel.hide();
                if (DebugLog.isDebug) {
                    DebugLog.debug("", "kuqun unregisterPushCallback");
                }
                break;

            case "KuqunMode":
                resetState();
                if (!PlayerUtils.isVisible(panel)) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("", "radio kuqun show panel with anim");
                    }
                    panel.showWithAnim();
                }

                // Reset after resetState so that a later radio channel is not skipped as equal to
                // the old id.
                currentChannelId = 0;
                panel.setSubRadioVisible(true, true);
                updateChannelInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunImageUrl());
                int type = PlaybackServiceUtil.getKuqunEntryType();
                panel.setRadioOrKuqunEntryText(PlayerViewUtil.getEntryText(type));
                if (DebugLog.isDebug) {
                    DebugLog.debug("", "kuqun registerPushCallback");
                }
                BackgroundServiceUtil.registerPushCallback("TAG_ALL", pushCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selection and image state. It then posts RadioStateEvent 9, which redraws the
     * icon, and since channelBitmap is null here the default icon for channelType is shown.
     * Clearing channelName makes the next updateChannelInfo call apply even for an unchanged name.
     */
    private void resetState() {
        imageUrl = "";
        selectedFmId = 0;
        selectedIndex = 0;
        fmIds.clear();
        channelBitmap = null;
        channelName = null;
        panel.setRadioOrKuqunEntryText("");
        EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
        setHaveSubRadio(false);
    }

    public void onEventBackgroundThread(RadioChannelEvent event) {
        switch (event.what) {
            // The current channel is read from the playback service rather than from the event.
            // Only type 2 channels are processed, and channelType is recomputed inside
            // handleChannel through setAlbumId.
            case 1:
                Channel channel = PlaybackServiceUtil.getChannel();
                if (channelType == 2)
                    handleChannel(channel);
                break;

            // event.data may be null, as posted by onRadioItemsLoaded; resolveAlbumUrl then falls
            // back to the url cached for albumId.
            case 6:
                String url = (String) event.data;
                requestAlbumImage(url);
                break;
            case 7:
                handleChannelEvent(event);
                break;
            default:
                break;
        }
    }

    public void onEvent(KuqunEvent event) {
        // Entry text is refreshed from here only outside KuqunMode. Inside it, onPlayerModeChanged
        // and updateChannelInfo set the text.
        if (event == null || event.getType() == 0 || "KuqunMode".equals(PlayerConfig.playerMode)) {
            return;
        }
        int type = PlaybackServiceUtil.getKuqunEntryType();
        panel.setRadioOrKuqunEntryText(PlayerViewUtil.getEntryText(type));
    }

    private MsgCallback pushCallback = new MsgCallback() {
        @Override
        public int onNewMsgs(MsgEntity[] msgEntities, boolean fromCache, int source) throws RemoteException {
            for (MsgEntity msgEntity : msgEntities) {
                if (DebugLog.isDebug) DebugLog.debug("", "kuqun: " + msgEntity.toString());
                if (msgEntity.msgtype == 121) {
                    // updateChannelInfo reloads the bitmap only when the name changed. The
                    // following call reloads it even when the name is the same.
                    updateChannelInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunImageUrl());
                    loadKuqunBitmap(PlaybackServiceUtil.getKuqunImageUrl());

                    return 1;
                }
            }
            return 0;
        }
    };

    public void onEvent(RadioDataEvent event) {
        switch (event.what) {
            case 16: {
                // Sub radios are switched on only for type 2 with more than one known fm id. In
                // every other case the UI is redrawn with the current flag.
                if (channelType == 2) {
                    if (fmIds.size() > 1) {
                        setHaveSubRadio(true);
                    }
                }
                refreshSubRadioUi();
                break;
            }

            case 51:
                Preconditions.checkMainThread();

                RadioDataSource.RadioFmItem latestPlayItem = (RadioDataSource.RadioFmItem) event.data;
                // Clearing imageUrl lets setChannelNameAndAlbumUrl post the same url again for the
                // next item.
                imageUrl = "";

                // Forwards the item's fmId together with defaultIndex, which was taken from the
                // cache or from the first sub list.
                EventPoster.postPlayerEvent(new RadioDataEvent((short) 3,
                        new int[]{latestPlayItem.fmId, defaultIndex}));
                break;
            default:
                break;
        }
    }

    public void onEvent(PlayerEvent event) {
        switch (event.what()) {
            case 80: {
                int percent = (Integer) event.data();
                // View.post queues the update on the UI thread. percent is effectively final, so
                // the Runnable can capture it.
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        panel.setBufferingPercent(percent);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    public void onEventMainThread(RadioStateEvent event) {
        switch (event.what) {
            case 9:
                // A recycled bitmap cannot be drawn, so the default icon for the current type is
                // used in its place.
                boolean has = channelBitmap != null && !channelBitmap.isRecycled();
                if (DebugLog.isDebug) DebugLog.debug("", "radio set channel img: " + has);
                panel.setChannelIcon(has ? channelBitmap : RadioIconProvider.getDefaultIcon(channelType));
                break;

            case 5:
                panel.setRoundBg(event.roundBg);
                break;

            case 2:
                RadioDataSource.RadioSubList subRadioList = (RadioDataSource.RadioSubList) event.data;
                if (DebugLog.isDebug) DebugLog.debug("", "radio onProcess data finish： " + subRadioList);
                Preconditions.checkNotNull(subRadioList);
                setHaveSubRadio(subRadioList.hasSubRadio);
                break;
            // Posted by handleChannel when the new channel is not in fmIds. The reset therefore
            // runs on the main thread after the channel switch.
            case 52:
                resetState();
                break;
            default:
                break;
        }
    }

    private void handleChannelEvent(RadioChannelEvent event) {
        if (event.data != null && event.data instanceof String) {
            String name = (String) event.data;
            if (DebugLog.isDebug) DebugLog.debug("", "radio channelName: " + name + " channelType: " + channelType);
            int newChannelType = channelTypeOf(name);
            // Only a non-2 result replaces channelType. A type 2 name leaves the field as it is
            // and waits for the sub list image.
            if (newChannelType != 2) {
                channelType = newChannelType;

                //不是电台的情况下直接显示图片
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        panel.setChannelIcon(RadioIconProvider.getDefaultIcon(channelType));
                        setHaveSubRadio(false);
                    }
                });
                if (DebugLog.isDebug) DebugLog.debug("", "radio show album default");
            } else {
                // Null rather than an empty string. Either way, the next non-empty url differs and
                // gets posted.
                imageUrl = null;
                //是电台的情况下等列表获取成功后显示列表的图片
                if (DebugLog.isDebug) DebugLog.debug("", "radio show album wait request sub list to set");
            }
        }
    }

    private void handleChannel(Channel channel) {
        // A channel with the same id as the last handled one is ignored, so repeated events for
        // one channel do nothing.
        if (channel == null || currentChannelId == channel.getFmId()) {
            return;
        }
        // Needed before tryLoadFromCache, which calls radioDataSource.setCurrentFm on a cache hit.
        ensureDataSource();
        if (tryLoadFromCache(channel))
            return;

        currentChannelId = channel.getFmId();
        // A channel outside the current family triggers resetState through event 52. A sibling
        // keeps the list and the selection.
        if (!containsFmId(currentChannelId)) {
            EventPoster.postPlayerEvent(new RadioStateEvent((short) 52));
        }

        setEntryFmId(currentChannelId, channel.getFmIndex());
        radioDataSource.setCurrentFm(currentChannelId, channel.getFmIndex());
        if (DebugLog.isDebug) DebugLog.debug("", "radio channel: " + channel.getFmName() + "" + channel.getFmId());
        // The fm name doubles as albumId. It keys RadioAlbumCache and the saved image file, and it
        // sets channelType.
        setAlbumId(channel.getFmName());

    }

    private void setEntryFmId(int fmId, int fmIndex) {
        entryFmId = fmId;
        entryIndex = fmIndex;
    }

    /**
     * Returns true only when the cached list contains the channel's fmId. On a hit it fills fmIds
     * with every cached id and fixes the selection. On a miss it leaves fmIds empty. Example:
     * cached ids 10, 11 and 12, where channel 11 has parentFmId 10, give selectedFmId 10 and
     * selectedIndex equal to the cached index.
     */
    private boolean tryLoadFromCache(final Channel channel) {
        if (!requestingFmList && fmIds.isEmpty()) {
            final Pair<List<RadioDataSource.RadioFmItem>, Integer> result = RadioFmRepository.load(channel.getFmId());
            requestingFmList = true;
            if (result == null) return false;

            final int channelId = channel.getFmId();
            boolean result1 = false;
            List<RadioDataSource.RadioFmItem> items = result.first;
            for (int i = 0; i < items.size(); i++) {
                final List<RadioDataSource.RadioFmItem> fmItems = result.first;
                RadioDataSource.RadioFmItem fmItem = fmItems.get(i);
                Preconditions.checkNotNull(fmItem);
                fmIds.add(fmItem.fmId);

                // Only the first matching item sets the selection; later duplicates just add their
                // ids.
                if (!result1 && channelId == fmItem.fmId) {
                    // A parentFmId of -1 marks a top-level item. This matches the head item that
                    // onRadioItemsLoaded inserts before saving.
                    selectedFmId = fmItem.parentFmId == -1 ? fmItem.fmId : fmItem.parentFmId;
                    selectedIndex = result.second;
                    defaultIndex = result.second;
                    // The sub list request is queued on the panel's UI thread, after this loop has
                    // finished filling fmIds.
                    panel.post(new Runnable() {
                        @Override
                        public void run() {
                            requestSubList(fmItems, channelId);
                        }
                    });

                    currentChannelId = channelId;

                    setEntryFmId(currentChannelId, result.second);
                    radioDataSource.setCurrentFm(currentChannelId, result.second);
                    result1 = true;
                }
            }
            if (!result1) {
                fmIds.clear();
            }
            return result1;
        }


        return false;
    }

    private boolean containsFmId(int fmId) {
        Preconditions.checkFalse(fmIds == null);
        boolean result = fmIds.contains(fmId);
        if (DebugLog.isDebug) DebugLog.debug("", "radio check contain fmId: " + result);
        return result;
    }

    private void ensureDataSource() {
        if (radioDataSource == null) {
            radioDataSource = new RadioDataSource();
        }
    }

    /**
     * 有url时按albumId缓存, 没有url时取缓存中的url
     */
    private String resolveAlbumUrl(String url) {
        if (!TextUtils.isEmpty(albumId)) {
            if (TextUtils.isEmpty(url)) {
                url = RadioAlbumCache.get(albumId);
            } else {
                RadioAlbumCache.put(albumId, url);
            }
        }
        return url;
    }

    public String getAlbumImageUrl() {
        if (TextUtils.isEmpty(albumId)) {
            return "";
        }
        // Example: albumId "abc" gives RADIO_ALBUM_DIR followed by "abc.jpg". loadRadioBitmap
        // saves the scaled image to this path.
        return CommonConstants.RADIO_ALBUM_DIR.concat(albumId).concat(".jpg");
    }

    private void requestAlbumImage(String url) {
        String albumImageUrl = resolveAlbumUrl(url);
        if (DebugLog.isDebug) DebugLog.debug("", "radio request Radio Album url 2: " + albumImageUrl);
        loadRadioBitmap(albumImageUrl);

    }

    /**
     * Whether the url is empty, the load succeeds or it fails, channelBitmap is updated and event
     * 9 redraws the icon. A bitmap that arrives null or recycled changes nothing.
     */
    private void loadKuqunBitmap(final String url) {
        if (TextUtils.isEmpty(url)) {
            channelBitmap = RadioIconProvider.getDefaultIcon(channelType);
            EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
            return;
        }
        if (DebugLog.isDebug) DebugLog.debug("", "kuqun requestKuqunBmpByUrl: " + url);
        Glide.with(KGApplication.getContext()).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap o, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                if (DebugLog.isDebug) DebugLog.debug("", "kuqun get url img success： " + url);
                if (o != null && !o.isRecycled()) {
                    // Scaled to a fifth of each side. For example, a 500x400 image becomes 100x80.
                    channelBitmap = Bitmap.createScaledBitmap(o, o.getWidth() / 5, o.getHeight() / 5, true);
                    EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                channelBitmap = RadioIconProvider.getDefaultIcon(channelType);
                EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
                if (DebugLog.isDebug) DebugLog.debug("", "kuqun get url img failed and show default");
            }

        });
    }

    private void loadRadioBitmap(final String url) {
        // Returning false from both listener methods lets Glide carry on with its normal handling
        // after the field is updated.
        Glide.with(KGApplication.getContext()).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                channelBitmap = RadioIconProvider.getDefaultIcon(channelType);
                EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
                if (DebugLog.isDebug) DebugLog.debug("", "radio get url img failed and show default");
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap o, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (DebugLog.isDebug) DebugLog.debug("", "radio get url img success： " + url);
                if (o != null && !o.isRecycled()) {
                    channelBitmap = Bitmap.createScaledBitmap(o, o.getWidth() / 5, o.getHeight() / 5, true);
                    // Persists the scaled icon under the albumId file path, next to the url kept
                    // by RadioAlbumCache.
                    ImageUtil.saveBitmap(channelBitmap, getAlbumImageUrl(), Bitmap.CompressFormat.JPEG);
                    EventPoster.postPlayerEvent(new RadioStateEvent((short) 9));
                }
                return false;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private void setAlbumId(String albumId) {
        this.albumId = albumId;
        channelType = channelTypeOf(albumId);
    }

    /**
     * Compares the trimmed name against known names, first by hash code and then by text. Names
     * that match none of them give 2. Match 0 gives type 0, and matches 1 and 2 both give type 1.
     * Both non-2 results set currentChannelId back to -1.
     */
    private int channelTypeOf(String channelId) {
        // known channel names are matched by hash code first, then by text
        String name = channelId.trim();
        int hashCode = name.hashCode();
        int match;
        if (hashCode != 844535827) {
            if (hashCode != 898115530) {
                if (hashCode == 927685482 && name.equals("")) {
                    match = 2;
                } else {
                    match = -1;
                }
            } else if (name.equals("")) {
                match = 0;
            } else {
                match = -1;
            }
        } else if (name.equals("")) {
            match = 1;
        } else {
            match = -1;
        }
        switch (match) {
            case 0:
                currentChannelId = -1;
                return 0;

            case 1:
            case 2:
                currentChannelId = -1;
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Sets the visibility to GONE directly, then calls the panel's own hide.
     */
    public void hidePanel() {
        panel.setVisibility(View.GONE);
        panel.hide();
    }

    public void setChannelNameAndAlbum(String albumId) {
        // Besides naming the panel, this recomputes channelType from the same string.
        setAlbumId(albumId);
        panel.setChannelName(albumId);

    }

    public void updateChannelInfo(String albumName, String albumUrl) {
        // A null channelName, as left by resetState, always passes this check, so the first update
        // after a reset is applied.
        if (channelName == null || !channelName.equals(albumName)) {
            channelName = albumName;
            panel.setChannelName(albumName);
            int type = PlaybackServiceUtil.getKuqunEntryType();
            panel.setRadioOrKuqunEntryText(PlayerViewUtil.getEntryText(type));
            loadKuqunBitmap(albumUrl);
        }
    }

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        //过滤频繁点击
        long curTime = System.currentTimeMillis();
        // Debounce of 800 ms measured from the last accepted click. For example, clicks at 1000
        // and 1500 ms drop the second one, while a third at 1900 ms is accepted because 900 ms
        // have passed since 1000.
        if (curTime - lastClickTime < 800) {
            if (DebugLog.isDebug) DebugLog.info("", "PlayerRadioController onClick 过滤频繁点击");
            return;
        } else {
            lastClickTime = curTime;
        }

        int id = v.getId();
        // Both targets post CommandEvent 21 only in KuqunMode. Outside that mode, clicks are
        // consumed by the debounce and do nothing else.
        if (id == R.id.player_fragment_radio_or_kuqun_entry_group) {
            if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                EventPoster.postPlayerEvent(new CommandEvent((short) 21));
            }
        } else if (id == R.id.player_radio_panel_root) {
            if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                EventPoster.postPlayerEvent(new CommandEvent((short) 21));
            }
        }

    }

    /**
     * Handles the sub list response. It gives up when the list is empty, only notifies when the
     * current channel is already a known sibling, and otherwise rebuilds fmIds, saves the list and
     * requests the sub list.
     */
    public void onRadioItemsLoaded(List<RadioDataSource.RadioSubList.RadioSubItem> listResponse) {
        if (listResponse == null || listResponse.size() == 0) {
            if (DebugLog.isDebug) DebugLog.debug("", "radio items is Empty");

            panel.hideSubRadioList();

            // With an empty response and an unknown channel, event 6 is posted with null data, so
            // the image comes from the cached album url.
            if (!containsFmId(currentChannelId)) {
                setHaveSubRadio(false);
                EventPoster.postPlayerEvent(new RadioChannelEvent((short) 6, null));
            }
            return;
        }

        RadioDataSource.RadioSubList.RadioSubItem radioSubItem = listResponse.get(0);
        // The first sub item supplies the panel image url. The call posts event 6 only when the
        // url changed.
        setChannelNameAndAlbumUrl(radioSubItem.imageUrl);
        // A channel inside the current family just posts event 86 with its id, and the list and
        // cache are left as they are.
        if (containsFmId(currentChannelId)) {
            RadioListEvent radioListEvent = new RadioListEvent((short) 86, null);
            radioListEvent.setFmId(currentChannelId);
            EventPoster.postPlayerEvent(radioListEvent);
            return;
        }

        // The entry channel becomes the selection and the head of the family.
        selectedFmId = entryFmId;
        selectedIndex = entryIndex;
        List<RadioDataSource.RadioFmItem> radioFmItems = radioSubItem.fmItems;
        if (radioFmItems == null || radioFmItems.size() < 1) {
            setHaveSubRadio(false);
            RadioListEvent radioListEvent = new RadioListEvent((short) 82, null);
            radioListEvent.setFmId(radioSubItem.fmId);
            EventPoster.postPlayerEvent(radioListEvent);
            return;
        }

        // Rebuilt as the selected id followed by each sub item id. For example, entry 10 with sub
        // items 11 and 12 gives 10, 11, 12.
        fmIds.clear();
        fmIds.add(selectedFmId);

        for (RadioDataSource.RadioFmItem radioFmItem : radioFmItems) {
            fmIds.add(radioFmItem.fmId);
        }

        logFmIds();


        // Synthetic head item for the entry channel. parentFmId -1 makes a later cache hit select
        // it by its own id.
        RadioDataSource.RadioFmItem latestPLayFmItem = new RadioDataSource.RadioFmItem();
        latestPLayFmItem.fmId = selectedFmId;
        latestPLayFmItem.detail = null;
        latestPLayFmItem.parentFmId = -1;
        // Inserts into the response's own list, so the saved list, the posted event and
        // radioSubItem.fmItems all contain the head item.
        radioFmItems.add(0, latestPLayFmItem);

        // Stores selectedIndex, the entry index, which tryLoadFromCache later reads back as
        // Pair.second.
        RadioFmRepository.save(radioFmItems, selectedIndex);

        defaultIndex = listResponse.get(0).index;
        // The first item is the inserted head, so the sub list is requested for selectedFmId.
        playFirstItem(radioFmItems);
    }

    private void playFirstItem(List<RadioDataSource.RadioFmItem> radioFmItems) {

        Preconditions.checkTrue(radioFmItems.size() > 0);

        Preconditions.checkNotNull(radioFmItems.get(0));
        requestSubList(radioFmItems, radioFmItems.get(0).fmId);
    }

    /**
     * Enables sub radios before posting the list. RadioListEvent 82 carries the items and the fmId
     * to mark.
     */
    private void requestSubList(List<RadioDataSource.RadioFmItem> radioFmItems, int fmId) {
        setHaveSubRadio(true);
        if (DebugLog.isDebug) DebugLog.debug("", "subEntityList size: " + radioFmItems.size() + " index: " + fmId);
        RadioListEvent radioListEvent = new RadioListEvent((short) 82, radioFmItems);
        radioListEvent.setFmId(fmId);
        EventPoster.postPlayerEvent(radioListEvent);
    }

    private void logFmIds() {
        if (DebugLog.isLogEnabled()) {
            StringBuilder parentIdsBuilder = new StringBuilder("parent fmId");
            for (int parentId : fmIds) {
                parentIdsBuilder.append(" ");
                parentIdsBuilder.append(parentId);
            }
            if (DebugLog.isDebug) DebugLog.debug("", "radio fmIds: " + parentIdsBuilder.toString());
        }
    }

    private void setChannelNameAndAlbumUrl(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // Example: ".../{size}/a.jpg" becomes ".../240/a.jpg". The comparison uses the
            // replaced form, so equal urls are not posted twice.
            imgUrl = imgUrl.replace("{size}", "240");
            if (!imgUrl.equals(imageUrl)) {
                imageUrl = imgUrl;
                EventPoster.postPlayerEvent(new RadioChannelEvent((short) 6, imageUrl));
            }
        }
    }

    private void setHaveSubRadio(boolean isHave) {
        haveSubRadio = isHave;
        if (DebugLog.isDebug) DebugLog.debug("", "radio setHaveSubRadio: " + isHave);
        refreshSubRadioUi();
    }

    /**
     * Visibility follows haveSubRadio. For any type other than 2, the sub list is hidden even when
     * the flag is true.
     */
    private void refreshSubRadioUi() {
        if (DebugLog.isDebug) DebugLog.debug("", "radio checkSubRadio: " + haveSubRadio);
        panel.setSubRadioVisible(haveSubRadio, false);

        if (channelType != 2) {
            panel.hideSubRadioList();
        }
    }
}
