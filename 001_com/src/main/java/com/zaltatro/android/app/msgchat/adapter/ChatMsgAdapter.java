/*
 * Feeds chat messages into a list view, picking a renderer for each row from its message type,
 * binding sender avatars, and routing row menu actions and playlist share requests back to the
 * host. getItemViewType parses and caches a message's type, maps it to a view type (received
 * messages add 300) and shifts it to a holder index; getItemRenderer shifts the index back and
 * picks the renderer, with sent and received types sharing one renderer. A share callback from the
 * ShareDelegate renderers starts RxJava chains that query playlist info off the main thread and
 * then open the share screen. Every share subscription joins one composite, which
 * clearSubscriptions cancels.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.MsgViewTypes;
import com.zaltatro.android.app.msgchat.delegate.ActionListener;
import com.zaltatro.android.app.msgchat.delegate.ChorusDelegate;
import com.zaltatro.android.app.msgchat.delegate.DefaultDelegate;
import com.zaltatro.android.app.msgchat.delegate.ImageItem;
import com.zaltatro.android.app.msgchat.delegate.KtvChorusInviteItem;
import com.zaltatro.android.app.msgchat.delegate.KtvGetInfoItem;
import com.zaltatro.android.app.msgchat.delegate.KtvInviteDelegate;
import com.zaltatro.android.app.msgchat.delegate.KtvJumpUrlDelegate;
import com.zaltatro.android.app.msgchat.delegate.KtvOpusDelegate;
import com.zaltatro.android.app.msgchat.delegate.KtvSendContactDelegate;
import com.zaltatro.android.app.msgchat.delegate.KtvSongDelegate;
import com.zaltatro.android.app.msgchat.delegate.LocationDelegate;
import com.zaltatro.android.app.msgchat.delegate.PerfectInfoItem;
import com.zaltatro.android.app.msgchat.delegate.ShareDelegate;
import com.zaltatro.android.app.msgchat.delegate.TextDelegate;
import com.zaltatro.android.app.msgchat.delegate.VoiceMsgAdapter;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.revenuechat.RevenueChatListener;
import com.zaltatro.android.app.msgchat.revenuechat.delegate.SystemDelegate;
import com.zaltatro.android.app.msgchat.revenuechat.avatar.AvatarLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.playlist.ShareNavigator;
import com.zaltatro.android.msgcenter.notify.ThumbSizeUtil;
import com.zaltatro.android.msgui.base.ActionListenerHolder;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.renderer.MsgItemRenderer;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloud.CloudFileInfo;
import com.zaltatro.framework.mymusic.cloud.ListInfoResult;
import com.zaltatro.framework.mymusic.cloud.PlaylistInfoRequest;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Description: Adapter of MsgEntityBaseForUI
 */
public class ChatMsgAdapter<T extends MsgEntityBaseForUI> extends BaseChatMsgAdapter {

    // 头像加载
    private AvatarLoader avatarHelper;

    // 消息类型处理器
    Map<Integer, MsgItemRenderer> typeHandlers = new HashMap<>();

    // 默认处理器，用于处理不识别的类型
    private MsgItemRenderer defaultHandler = null;

    // 头像本地缓存加载器
    private AvatarImageLoader cacheHelper = null;

    /**
     * The host supplies chat info, selection state, the menus and permission to delete, and must
     * be set before initHandlers runs.
     */
    private RevenueChatListener host;
    private DelegateFragment fragment;
    private CompositeSubscription subscriptions;
    private StarStatusApi.StarStatusResult listener;

    // ActionListener，主要用于实现菜单触发
    private ActionListener actionListener = new ActionListener() {

        @Override
        public void onAction(View v, Object data) {

            // Renderers must pass the message entity as data, or this cast throws.
            MsgEntityBaseForUI message = (MsgEntityBaseForUI) data;

            // Received messages get the full or selection menu, but only while not in select mode;
            // messages the user sent always get the limited menu.
            if (message.isOther()) {
                // 如果处于选择模式，则禁用弹框
                if (!host.isSelecting()) {
                    if (host.getSelectedCount() > 0) {
                        host.showSelectedMenu();
                    } else {
                        host.showMenu();
                    }
                }
            } else {
                host.showLimitedMenu();
            }
        }
    };

    /**
     * Holds the latest private share chain; it is also added to the composite so
     * clearSubscriptions can cancel it.
     */
    private Subscription shareSubscription;

    /**
     * Both ShareDelegate renderers report here: private shares build the share from the server
     * info alone, others also need the local playlist copy.
     */
    ShareDelegate.ShareCallback shareCallback = new ShareDelegate.ShareCallback() {
        @Override
        public void onShare(ShareList shareList, boolean isPrivate, ArrayList<Integer> shareUserIds, ArrayList<Integer> vipUserIds) {
            if (isPrivate) {
                shareByIds(shareUserIds, vipUserIds, shareList, isPrivate);
            } else {
                shareByPlaylist(shareList, shareUserIds, vipUserIds, isPrivate);
            }
        }
    };
    /**
     * Kept in a field so the filters in shareByPlaylist can end their own chain early when a
     * lookup finds nothing.
     */
    private Subscription playlistShareSubscription;

    public AvatarImageLoader getCacheHelper() {
        // Created lazily on first use and reused afterwards.
        if (cacheHelper == null) {
            cacheHelper = new AvatarImageLoader(context);
        }

        return cacheHelper;
    }

    /**
     * ViewType转HolderIndex
     *
     * @param type ViewType
     * @return HolderIndex
     */
    private int toHolderIndex(int type) {
        // Shifts view types so 201 becomes index 0; for example 501 (received text) gives 300.
        int index = type - 201;
        // Anything outside 201..801 falls into the last index, 600, which getItemRenderer turns
        // back into 801 and serves with the default handler.
        if (index >= 0 && index < getViewTypeCount()) {
            return index;
        } else {
            // unknown
            return getViewTypeCount() - 1;
        }
    }

    /**
     * HolderIndex转ViewType
     *
     * @param type HolderIndex
     * @return ViewType
     */
    private int toViewType(int type) {
        // Exact inverse of toHolderIndex for in-range values, so 300 maps back to 501.
        return type + 201;
    }

    public ChatMsgAdapter(ChatFragment fragment, RevenueChatListener host) {
        // Needs the fragment's context, so the fragment must already be attached when the adapter
        // is built.
        super(fragment.getContext(), host.getChatInfo());
        this.fragment = fragment;
        this.host = host;
        this.avatarHelper = new AvatarLoader(this.host);
        // Must come after the field assignments, because the handlers are built with fragment and
        // host and read host's chat info.
        this.initHandlers();
    }

    private void initHandlers() {
        // Keys below are sent-side view types. Received types (key + 300) are routed to the same
        // handler in getItemRenderer.
        this.defaultHandler = new DefaultDelegate(context, this);

        this.typeHandlers.put(201, new TextDelegate(context, this));
        this.typeHandlers.put(202, new ImageItem(fragment, this));
        this.typeHandlers.put(203, new VoiceMsgAdapter(fragment, this));
        this.typeHandlers.put(251, new KtvSongDelegate(fragment, this));
        this.typeHandlers.put(208, new KtvGetInfoItem(fragment, this, host.getChatInfo()));
        this.typeHandlers.put(213, new KtvInviteDelegate(fragment, this));
        this.typeHandlers.put(210, new KtvSendContactDelegate(context, this));
        this.typeHandlers.put(252, new PerfectInfoItem(fragment, this, host.getPerfectInfoParams()));
        this.typeHandlers.put(250, new LocationDelegate(fragment, this));
        this.typeHandlers.put(223, new ChorusDelegate(fragment, this));
        this.typeHandlers.put(253, new KtvOpusDelegate(fragment, this));
        // The two ShareDelegate instances differ only in the int they receive (2 or 4), and both
        // report through shareCallback.
        this.typeHandlers.put(254, new ShareDelegate(fragment, this, 2, shareCallback));
        this.typeHandlers.put(255, new ShareDelegate(fragment, this, 4, shareCallback));
        this.typeHandlers.put(260, new KtvChorusInviteItem(fragment, this));
        this.typeHandlers.put(5, new SystemDelegate(fragment, this));
        this.typeHandlers.put(261, new KtvJumpUrlDelegate(fragment, this));

    }

    @Override
    protected void selectLatest(List list) {
        // Runs on every notifyDataSetChanged, before the views rebind.
        super.selectLatest(list);

        if (list != null && list.size() > 0) {
            MsgEntityBaseForUI temp = (MsgEntityBaseForUI) list.get(0);
            // Reapplies the first item's isLast value through its setter.
            temp.setLast(temp.isLast);
        }
    }

    public void refresh() {
        // Goes through the override below, so the latest-item flags are updated first.
        this.notifyDataSetChanged();
    }

    public void addItem(MsgEntityBaseForUI item) {
        // Calls the superclass directly; going through this.sendMessage would loop back into
        // addItem forever.
        super.sendMessage(item);
    }

    public MsgEntityBaseForUI getMessage(int position) {
        // The superclass stores plain objects; the cast assumes only message entities are ever
        // added.
        return (MsgEntityBaseForUI) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        // Routed through getMessage so callers of the untyped method get the same entity.
        return getMessage(position);
    }

    @Override
    public void insertItem(int position, Object data) {
        // The cast makes Java pick the typed overload, which calls the superclass, so this does
        // not recurse.
        insertItem(position, (MsgEntityBaseForUI) data);
    }

    @Override
    public void insertItems(int position, List dataList) {
        super.insertItems(position, dataList);
    }

    @Override
    public void clearItems() {
       super.clearItems();
    }

    @Override
    public void replaceItems(List list) {
        super.replaceItems(list);
    }

    public void addItems(MsgEntityBaseForUI[] items) {
        super.addItems(items);
    }

    // --------------------- 插入一条信息

    @Override
    public void sendMessage(Object data) {
        // The cast throws ClassCastException if data is not a message entity.
        addItem((MsgEntityBaseForUI) data);
    }

    public void insertItem(int index, MsgEntityBaseForUI item) {
        super.insertItem(index, item);
    }

    // --------------------- 插入多条信息

    @Override
    public void appendItems(List dataList) {
        super.appendItems(dataList);
    }

    @Override
    public void addItems(Object[] dataList) {
        // The array cast only works if the runtime array really is a MsgEntityBaseForUI[], not
        // just an Object[] holding entities.
        addItems((MsgEntityBaseForUI[]) dataList);
    }

    // ------------------- Overrides

    @Override
    public int getItemViewType(int position) {

        // Returns a holder index in 0..600, not a raw view type; getItemRenderer converts it back.
        MsgEntityBaseForUI message = getMessage(position);

        return resolveViewType(message);
    }

    private int resolveViewType(MsgEntityBaseForUI entityForUI) {
        int msgType = entityForUI.msgtype;
        // A msgtype of 0 means not yet parsed; the parsed value is written back so later calls
        // skip parsing.
        if (msgType == 0) {
            msgType = MsgParser.getMsgType(entityForUI.message);
            entityForUI.msgtype = msgType;
        }
        int viewType = MsgViewTypes.fromMsgType(msgType);
        // isOther() 为真时类型值加300
        if (entityForUI.isOther()) {
            // For example, a text view type of 201 on a received message becomes 501, which shares
            // the text renderer.
            viewType += 300;
        }
        return toHolderIndex(viewType);
    }

    @Override
    protected MsgItemRenderer getItemRenderer(int position) {
        // Converts the holder index back, so an unknown type arrives here as 801 and takes the
        // default branch.
        int viewType = toViewType(getItemViewType(position));

        MsgItemRenderer holder = null;

        // Each case pairs a sent view type with its received form (+300), so both directions share
        // one renderer instance.
        switch (viewType) {

            default:
                holder = this.defaultHandler;
                break;

            case 201:
            case 501:
                holder = this.typeHandlers.get(201);
                break;

            case 202:
            case 502:
                holder = this.typeHandlers.get(202);
                break;

            case 203:
            case 503:
                holder = this.typeHandlers.get(203);
                break;

            case 250:
            case 550:
                holder = this.typeHandlers.get(250);
                break;

            case 251:
            case 551:
                holder = this.typeHandlers.get(251);
                break;

            case 252:
            case 552:
                holder = this.typeHandlers.get(252);
                break;

            case 253:
            case 553:
                holder = this.typeHandlers.get(253);
                break;

            case 254:
            case 554:
                holder = this.typeHandlers.get(254);
                break;

            case 255:
            case 555:
                holder = this.typeHandlers.get(255);
                break;

            case 260:
            // Unlike the other cases this does not read the map, so each call hands out a fresh
            // renderer with no shared state.
            case 560:
                // 每次创建新的处理器
                holder = new KtvChorusInviteItem(fragment, this);
                break;

            case 261:
            case 561:
                holder = this.typeHandlers.get(261);
                break;

            case 5:
            // System messages use 5 and 305 rather than the 2xx and 5xx pairs.
            case 305:
                holder = this.typeHandlers.get(5);
                break;

            case 208:
            case 508:
                holder = this.typeHandlers.get(208);
                break;

            case 210:
            case 510:
                holder = this.typeHandlers.get(210);
                break;

            case 213:
            case 513:
                holder = this.typeHandlers.get(213);
                break;

            case 223:
            case 523:
                holder = this.typeHandlers.get(223);
                break;
        }

        // 如果处理器支持动作监听，设置
        if (holder instanceof ActionListenerHolder) {
            ((ActionListenerHolder) holder).setActionListener(this.createMenu());
        }
        // Every case reads a key that initHandlers put, and the default handler is set there too,
        // so this is never null after construction.
        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // Holder indexes 0..599 cover view types 201..800; index 600 is reserved for unknown
        // types.
        return 601;
    }

    /**
     * 绑定头像
     *
     * @param avatar 头像
     * @param item   聊天信息
     */
    @Override
    public void bindExtra(ImageView avatar, ChatMsgEntityForUI item) {
        super.bindExtra(avatar, item);

        if (avatar != null) {

            // Received messages show the other party's avatar; sent ones show the current user's
            // avatar.
            if (item.isOther()) {
                // When a bitmap is already cached it is used directly and no network load starts.
                if (this.avatarHelper.hasAvatarUrl()) {
                    avatar.setImageBitmap(this.avatarHelper.getAvatarBitmap());
                } else {
                    String avatarUrl = this.avatarHelper.getAvatarUrl(false);
                    // An empty URL shows the default avatar; a failed Glide load shows the failure
                    // resource instead.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatar.setImageResource(this.avatarHelper.getDefaultAvatarRes());
                    } else {
                        // 加载头像
                        Glide.with(fragment).load(ThumbSizeUtil.toLargeThumbUrl(avatarUrl)).error(this.avatarHelper.getFailedAvatarRes()).into(avatar);
                    }
                }

            } else {
                // Reads the user's saved avatar file; if no bitmap comes back, the view keeps
                // whatever image it already had.
                Bitmap bm = this.avatarHelper.getUrlBitmap(CommonSettingPrefs.getInstance().getUserImageSavePath());
                if (bm != null) {
                    avatar.setImageBitmap(bm);
                }
            }
        }
    }

    @Override
    public void deleteMessage(MsgEntityBaseForUI msg) {
        // 允许删除时才删除消息
        if (host.canDeleteMessage()) {
            super.deleteMessage(msg);
        }
    }

    // 行为监听
    @Override
    public ActionListener createMenu() {

        // Always the same instance, so getItemRenderer gives every renderer one shared listener.
        return this.actionListener;

    }

    @Override
    public void notifyDataSetChanged() {
        // Flags the newest item before the superclass tells the list to redraw, so rebinding rows
        // see the updated flag.
        this.selectLatest(getDataList());

        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }


    /**
     * Server lookup runs on an IO thread, UI checks on the main thread, the local database lookup
     * back on IO, then navigation on main. Both filters drop the item and show a toast when a
     * lookup returns null, and stay quiet once the fragment is gone.
     */
    private void shareByPlaylist(final ShareList shareList, final ArrayList<Integer> shareUserIds, final ArrayList<Integer> vipUserIds, final boolean privateShow) {
        // The empty string only triggers the chain; its value is never read.
        playlistShareSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CloudFileInfo>() {
                    @Override
                    public CloudFileInfo call(String s) {
                        return fetchPlaylistInfo(shareUserIds, vipUserIds, shareList.getListId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<CloudFileInfo, Boolean>() {
                    @Override
                    public Boolean call(CloudFileInfo info) {
                        // A dead fragment drops the item silently, with no toast.
                        if (fragment == null || !fragment.isAlive()) {
                            return false;
                        }
                        if (info == null) {
                            ToastUtils.showToast(context, "歌单已不存在,不支持跳转");
                            // Ends this chain's subscription as well as filtering the item out, so
                            // no later stage runs.
                            if (playlistShareSubscription != null && !playlistShareSubscription.isUnsubscribed()) {
                                playlistShareSubscription.unsubscribe();
                            }
                        }
                        return info != null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<CloudFileInfo, Playlist>() {
                    @Override
                    public Playlist call(CloudFileInfo playlistInfo) {
                        // Finds the local playlist by the server info's mix song id and the list
                        // owner's id; null means it is not synced locally yet.
                        return KGPlayListDao.getPlaylistByCreator(playlistInfo.getMixSongId(), shareList.getListUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Playlist, Boolean>() {
                    @Override
                    public Boolean call(Playlist playlist) {
                        if (fragment == null || !fragment.isAlive()) {
                            return false;
                        }
                        if (playlist == null) {
                            ToastUtils.showToast(context, "歌单正在同步,暂不支持跳转");
                            if (playlistShareSubscription != null && !playlistShareSubscription.isUnsubscribed()) {
                                playlistShareSubscription.unsubscribe();
                            }
                        }

                        return playlist != null;
                    }
                })
                .map(new Func1<Playlist, ShareList>() {
                    @Override
                    public ShareList call(Playlist p) {
                        // The filter above has already removed null playlists, so this copies
                        // playlist fields into the shared ShareList instance.
                        return fillShareFromPlaylist(p, shareList);
                    }
                })
                .subscribe(new Action1<ShareList>() {
                    @Override
                    public void call(ShareList shareList) {
                        // The null branch cannot be reached from fillShareFromPlaylist here,
                        // because its input is never null.
                        if (shareList != null) {
                            ShareNavigator.share(shareList, privateShow);
                        } else {
                            ToastUtils.showToast(context, "歌单已不存在,不支持跳转");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception in the chain, including a failed request in
                        // fetchPlaylistInfo, ends up here as the same toast.
                        if (fragment != null && fragment.isAlive()) {
                            ToastUtils.showToast(context, "歌单已不存在,不支持跳转");
                        }
                    }
                });
        // If clearSubscriptions ran earlier, getSubscriptions creates a new composite for this
        // subscription.
        getSubscriptions().add(playlistShareSubscription);
    }

    /**
     * A shorter chain than shareByPlaylist: it skips the local database and builds the share from
     * the server info alone, with the fragment check done only at the end.
     */
    private void shareByIds(final ArrayList<Integer> shareUserIds, final ArrayList<Integer> vipUserIds, final ShareList shareList, final boolean privateShow) {
        shareSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CloudFileInfo>() {
                    @Override
                    public CloudFileInfo call(String s) {
                        return fetchPlaylistInfo(shareUserIds, vipUserIds, shareList.getListId());
                    }
                })
                .map(new Func1<CloudFileInfo, ShareList>() {
                    @Override
                    public ShareList call(CloudFileInfo playlistInfo) {
                        // A null result means the list is missing on the server; it travels on as
                        // null and becomes the toast below.
                        if (playlistInfo != null) {
                            return fillShareFromInfo(playlistInfo, shareList);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareList>() {
                    @Override
                    public void call(ShareList shareList) {
                        // Checked on the main thread after the IO work, since the fragment may
                        // have closed meanwhile.
                        if (fragment != null && fragment.isAlive()) {
                            if (shareList != null) {
                                ShareNavigator.share(shareList, privateShow);
                            } else {
                                ToastUtils.showToast(context, "歌单已不存在,不支持跳转");
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (fragment != null && fragment.isAlive()) {
                            ToastUtils.showToast(context, "歌单已不存在,不支持跳转");
                        }
                    }
                });
        getSubscriptions().add(shareSubscription);
    }

    /**
     * Blocking network call, so it must run off the main thread. It returns the first item only
     * when status is 1 and the item list is non-empty, otherwise null.
     */
    private CloudFileInfo fetchPlaylistInfo(ArrayList<Integer> shareUserIds, ArrayList<Integer> vipUserIds, long listId) {
        PlaylistInfoRequest request = new PlaylistInfoRequest(shareUserIds, vipUserIds, listId);
        ListInfoResult result = request.requestListInfo();
        if (result.getStatus() == 1) {
            ArrayList<CloudFileInfo> list = result.getItems();
            if (list != null && list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        }
        return null;
    }

    private ShareList fillShareFromPlaylist(Playlist playlist, ShareList shareList) {

        if (playlist != null) {
            // Reuses the incoming ShareList, so its fields are overwritten in place rather than
            // copied.
            if (shareList == null)
                shareList = new ShareList();
            shareList.setPlaylistId(playlist.getPlaylistId());
            shareList.setPosition(playlist.getPosition());
            shareList.setMode(playlist.getPlayMode());
            shareList.setMediaType(playlist.getMediaType());
            shareList.setBackgroundImage(playlist.getBackgroundImage());
            shareList.setSubtitle(playlist.getIntroduction());
            shareList.setCreateTime(playlist.getCreateTime());
            shareList.setName(playlist.getName());
            shareList.setCount(playlist.getSongCount());
            shareList.setImageUrl(playlist.getIconUrl(0));
            return shareList;
        } else {
            return null;
        }
    }

    private ShareList fillShareFromInfo(CloudFileInfo info, ShareList shareList) {
        // Null info yields null, which the share chain turns into the not-found toast.
        if (info == null) {
            return null;
        }
        if (shareList == null)
            shareList = new ShareList();
        // Copies server fields into the caller's ShareList in place, keeping any fields not listed
        // here.
        shareList.setPosition(info.getFileId());
        shareList.setImageUrl(info.getMvHash());
        shareList.setBackgroundImage(info.getSongName());
        shareList.setMediaType(info.getPayType());
        shareList.setMode(info.getPrivilege());
        shareList.setSubtitle(info.getAlbumId());

        shareList.setCreateTime(info.getMixSongId());
        shareList.setCount(info.getLevel());
        return shareList;
    }


    private CompositeSubscription getSubscriptions() {
        // Lazily created; a new one is also needed after clearSubscriptions has nulled the old
        // one.
        if (subscriptions == null)
            subscriptions = new CompositeSubscription();
        return subscriptions;
    }

    public void clearSubscriptions() {
        if (subscriptions != null) {
            // Cancels every pending share chain; the field is then nulled because a composite that
            // has been unsubscribed immediately cancels anything added to it later.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    public void setListener(StarStatusApi.StarStatusResult listener) {
        this.listener = listener;
    }
}
