package com.zaltatro.framework.musicfees;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zaltatro.common.musicfees.protocol.pay.WalletPayProtocol;
import com.zaltatro.common.musicfees.protocol.pay.WalletPayResult;
import com.zaltatro.common.pay.PayManager;
import com.zaltatro.common.musicfees.protocol.balance.WalletBalanceProtocol;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.entity.PrivilegeRequestParams;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fee code's list helpers and the type, source and module values that fee queries carry.
 * Types "audio" and "album" are the media types that the fee dialogs compare against.
 */
public class ListUtils {

    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_SONG = "song";
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_IMPORT = "import";
    /** Songs downloaded through the user's music package. */
    public static final String TYPE_PACKAGE = "musicpack";
    /** A media item whose kind is not said is a song. */
    public static final String DEFAULT_TYPE = TYPE_AUDIO;
    public static final String DEFAULT_MODULE = "default";
    public static final String SOURCE_DOWNLOAD_MANAGER = "download";

    /** Privilege types of a fee query: the right to listen, or to download. */
    public static final int LISTEN_TYPE = 1;
    public static final int DOWNLOAD_TYPE = 2;

    /**
     * list cut into consecutive batches of at most size items, in order; the last one may be
     * shorter. A null or empty list gives no batches.
     */
    public static <T> ArrayList<ArrayList<T>> split(List<T> list, int size) {
        ArrayList<ArrayList<T>> batches = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return batches;
        }
        if (size <= 0) {
            size = list.size();
        }
        for (int i = 0; i < list.size(); i += size) {
            batches.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return batches;
    }

    public static <T> ArrayList<ArrayList<T>> partition(List<T> list, int size) {
        return split(list, size);
    }

    /** The most songs that one fee query carries. */
    private static final int BATCH_SIZE = 100;

    /**
     * What the user may do (behavior "play", "download" or "buy") with items, as the media store
     * answers it for module; relate 1 asks for the related goods too. batched sends the items in
     * queries of at most BATCH_SIZE and joins the songs of the answers in order; the first answer
     * that fails or is not status 1 is returned as it is. Null when a request fails.
     */
    public MusicFeesResponse queryFees(List<MediaItemEntity> items, String module, String behavior, int relate,
                                       long requestId, boolean batched) {
        return queryFees(items, module, behavior, relate, requestId, batched, null);
    }

    /** As queryFees, each query carrying the privilege options params (null: none). */
    private MusicFeesResponse queryFees(List<MediaItemEntity> items, String module, String behavior, int relate,
                                        long requestId, boolean batched, PrivilegeRequestParams params) {
        if (!batched) {
            return new BuyRequester().request(toModule(module), behavior, relate, items, requestId, params);
        }
        BuyRequester requester = new BuyRequester();
        requester.prepare();
        MusicFeesResponse result = null;
        for (ArrayList<MediaItemEntity> batch : split(items, BATCH_SIZE)) {
            MusicFeesResponse response = requester.request(toModule(module), behavior, relate, batch, requestId, params);
            if (response == null || response.getStatus() != 1) {
                return response;
            }
            if (result == null) {
                result = response;
                result.setFeeSongs(response.getFeeSongs() == null ? new ArrayList<>() : new ArrayList<>(response.getFeeSongs()));
            } else if (response.getFeeSongs() != null) {
                result.getFeeSongs().addAll(response.getFeeSongs());
            }
        }
        return result;
    }

    /**
     * The privileges of items as queryFees asks them, in batches, each query carrying params'
     * options; a query made again with the same songs and params within PrivilegeCache's window
     * is answered from the cache, and an answer of status 1 is kept there.
     */
    public MusicFeesResponse requestPrivileges(List<MediaItemEntity> items, String module, String behavior, int relate,
                                               long requestId, boolean isImport, PrivilegeRequestParams params) {
        MusicFeesResponse cached = PrivilegeCache.getCachedResult(items, module, behavior, relate, 0, isImport, params);
        if (cached != null) {
            return cached;
        }
        MusicFeesResponse response = queryFees(items, module, behavior, relate, requestId, true, params);
        if (response != null && response.getStatus() == 1) {
            PrivilegeCache.putCachedResult(items, module, behavior, relate, 0, isImport, params, response);
        }
        return response;
    }

    public MusicFeesResponse fetchFees(List<MediaItemEntity> items, String module, String behavior, int relate, long requestId) {
        return queryFees(items, module, behavior, relate, requestId, false);
    }

    public MusicFeesResponse requestFees(List<MediaItemEntity> items, String module, String behavior, int relate) {
        return fetchFees(items, module, behavior, relate, 0);
    }

    public MusicFeesResponse requestFees(MediaItemEntity item, String module, String behavior, int relate) {
        return fetchFees(Collections.singletonList(item), module, behavior, relate, 0);
    }

    /** What the user may play of one item (an album skin's album) for module; no related goods. */
    public MusicFeesResponse requestFees(MediaItemEntity item, String module) {
        return requestFees(item, module, TYPE_PLAY, 0);
    }

    public MusicFeesResponse query(MediaItemEntity item, String module, String behavior, int relate) {
        return requestFees(item, module, behavior, relate);
    }

    /** Buys items for module; a non-empty type names the kind of goods for all of them. */
    public MusicFeesResponse buy(List<MediaItemEntity> items, String module, String type, String action) {
        ModuleInfo info = toModule(module);
        if (type != null && type.length() > 0) {
            info.type = type;
        }
        return new BuyRequester().request(info, "buy", 0, items, 0);
    }

    /**
     * What the user may play of albums, one answer item an album in their order; source is the
     * asking page's path, kept with each item.
     */
    public MusicFeesResponse queryAlbumFees(List<SingerAlbum> albums, String source) {
        List<MediaItemEntity> items = FeeChecker.mediaItemsFromAlbums(albums);
        for (MediaItemEntity item : items) {
            item.setSource(source);
        }
        return requestFees(items, DEFAULT_MODULE, TYPE_PLAY, 0);
    }

    /** One page (from 1) of the albums that the user has bought. */
    public MusicFeesResponse queryAlbums(int page, int pageSize) {
        return new BuyRequester().requestOwned(TYPE_ALBUM, page, pageSize);
    }

    /** One page (from 1) of the songs that the user has bought. */
    public MusicFeesResponse queryPurchasedMusic(int page, int pageSize) {
        return new BuyRequester().requestOwned(TYPE_AUDIO, page, pageSize);
    }

    /** One page (from 1) of the songs that the user has downloaded through the music package. */
    public MusicFeesResponse queryPackSongs(int page, int pageSize) {
        return new BuyRequester().requestOwned(TYPE_PACKAGE, page, pageSize);
    }

    /** Asks the wallet service for the user's balance and keeps it; runs on the calling thread. */
    public void fetchWalletBalance(Context context) {
        new WalletBalanceProtocol().requestBalance(context);
    }

    /**
     * Pays months of VIP, costing fees (in fen), from the wallet; hash and sourceId name the song
     * that led there, if any. Runs on the calling thread; null when the service can't be reached.
     */
    public WalletPayResult payByWallet(int months, int fees, String hash, String sourceId) {
        return new WalletPayProtocol().pay(months, fees, hash, sourceId);
    }

    /**
     * Recharges the wallet with amount (in yuan) through UnionPay: gets the order and opens the
     * UnionPay screen with it, which answers activity through onActivityResult. Returns the order,
     * WalletPayProtocol.CERTIFICATE_EXCEPTION, or null when there is none.
     */
    public String rechargeByUnionPay(Activity activity, float amount, long userId, String hash, String sourceId) {
        return rechargeByCard(activity, 1, amount, userId, hash, sourceId);
    }

    /** The same as rechargeByUnionPay, paid with a credit card. */
    public String rechargeByCreditCard(Activity activity, float amount, long userId, String hash, String sourceId) {
        return rechargeByCard(activity, 2, amount, userId, hash, sourceId);
    }

    private String rechargeByCard(final Activity activity, int cardType, float amount, long userId, String hash,
                                  String sourceId) {
        final String order = new WalletPayProtocol().recharge(WalletPayProtocol.PAY_TYPE_CARD, cardType,
                amount, userId, hash, sourceId);
        if (isOrder(order)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, order, "00");
                }
            });
        }
        return order;
    }

    /**
     * Recharges the wallet with amount (in yuan) through Alipay: gets the order and pays it, and
     * Alipay's answer reaches handler as message 1. Returns the order as rechargeByUnionPay does.
     */
    public String rechargeByAlipay(Activity activity, float amount, long userId, String hash, String sourceId,
                                   Handler handler) {
        String order = new WalletPayProtocol().recharge(WalletPayProtocol.PAY_TYPE_ALIPAY, 0, amount, userId,
                hash, sourceId);
        if (isOrder(order)) {
            new PayManager().pay(activity, handler, 1, order);
        }
        return order;
    }

    /**
     * The WeChat pay request (JSON) for recharging the wallet with amount (in yuan), which the
     * caller hands to WeChat; or WalletPayProtocol.CERTIFICATE_EXCEPTION, or null.
     */
    public String rechargeByWeixin(Activity activity, float amount, long userId, String hash, String sourceId) {
        return new WalletPayProtocol().recharge(WalletPayProtocol.PAY_TYPE_WEIXIN, 0, amount, userId, hash,
                sourceId);
    }

    private static boolean isOrder(String order) {
        return order != null && order.length() > 0 && !WalletPayProtocol.CERTIFICATE_EXCEPTION.equals(order);
    }

    /** Fetches again, off the calling thread, the downloads left in the user's music package. */
    public static void refresh() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new BuyRequester().requestRemain();
            }
        });
    }

    private static ModuleInfo toModule(String module) {
        ModuleInfo info = new ModuleInfo();
        info.module = module;
        return info;
    }
}
