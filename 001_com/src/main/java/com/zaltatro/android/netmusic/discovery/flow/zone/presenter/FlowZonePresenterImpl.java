package com.zaltatro.android.netmusic.discovery.flow.zone.presenter;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneFeedLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowCommentSender;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.FlowZoneManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ZonePreviewView;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Pages through the dynamics of the users the logged-in user follows (LISTEN_UCENTER_URL_GET_F_DYNAMIC,
 * reply {status, data:{list, has_more}}). The view's panels: 0 loading, 1 empty, 2 refresh, 3 content.
 */
public class FlowZonePresenterImpl implements FlowZonePresenter {
    private static final int PAGE_SIZE = 20;

    private final ZonePreviewView view;
    private Subscription subscription;
    private Subscription likeSubscription;
    private int page = 1;
    private boolean hasMore = true;

    public FlowZonePresenterImpl(ZonePreviewView view) {
        this.view = view;
    }

    @Override
    public void loadZones() {
        view.showStateView(0);
        request(1, new Action1<FeedPage>() {
            @Override
            public void call(FeedPage result) {
                if (result == null) {
                    view.showStateView(2);
                    return;
                }
                page = 1;
                hasMore = result.hasMore;
                view.getAdapter().setData(result.zones);
                view.getAdapter().notifyDataSetChanged();
                view.showStateView(result.zones.isEmpty() ? 1 : 3);
                view.setEndFooterVisible(!result.zones.isEmpty() && !hasMore);
            }
        });
    }

    @Override
    public void refresh() {
        if (!hasMore) {
            return;
        }
        view.setLoadingFooterVisible(true);
        request(page + 1, new Action1<FeedPage>() {
            @Override
            public void call(FeedPage result) {
                view.setLoadingFooterVisible(false);
                if (result == null) {
                    return;
                }
                page++;
                hasMore = result.hasMore;
                view.getAdapter().addData(result.zones);
                view.getAdapter().notifyDataSetChanged();
                view.setEndFooterVisible(!hasMore);
            }
        });
    }

    @Override
    public void loadMore() {
        request(1, new Action1<FeedPage>() {
            @Override
            public void call(FeedPage result) {
                if (result == null) {
                    view.showRefreshResult(0);
                    return;
                }
                List<FlowZoneBean> shown = view.getAdapter().getDataList();
                int fresh = 0;
                for (FlowZoneBean zone : result.zones) {
                    if (!contains(shown, zone)) {
                        fresh++;
                    }
                }
                // Posts still being sent stay on top of the reloaded page.
                ArrayList<FlowZoneBean> zones = new ArrayList<>();
                for (FlowZoneBean zone : shown) {
                    if (zone.publishState > 0) {
                        zones.add(zone);
                    }
                }
                zones.addAll(result.zones);
                page = 1;
                hasMore = result.hasMore;
                view.getAdapter().setData(zones);
                view.getAdapter().notifyDataSetChanged();
                view.showStateView(zones.isEmpty() ? 1 : 3);
                view.showRefreshResult(fresh);
            }
        });
    }

    @Override
    public void deleteZone(long zoneId) {
        FlowZoneManager.getInstance().removeZone(zoneId);
        List<FlowZoneBean> shown = view.getAdapter().getDataList();
        for (FlowZoneBean zone : shown) {
            if (zone.localId == zoneId) {
                shown.remove(zone);
                view.getAdapter().notifyDataSetChanged();
                break;
            }
        }
        if (view.getAdapter().getCount() == 0) {
            view.showStateView(1);
        }
    }

    @Override
    public void likeZone(final long zoneId, final long userId, final String msgInfo) {
        if (zoneId <= 0) {
            return;
        }
        SubscriptionUtils.unsubscribe(likeSubscription);
        likeSubscription = Observable.just(zoneId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long id) {
                        new FlowCommentSender("kugouaccountlike").sendComment(id.toString(), id.toString(), userId, msgInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public void cancelRequests() {
        SubscriptionUtils.unsubscribe(subscription);
        SubscriptionUtils.unsubscribe(likeSubscription);
    }

    private static boolean contains(List<FlowZoneBean> zones, FlowZoneBean zone) {
        for (FlowZoneBean item : zones) {
            if (item.uniqKey == zone.uniqKey && item.type == zone.type) {
                return true;
            }
        }
        return false;
    }

    private void request(final int pageIndex, Action1<FeedPage> onResult) {
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.just(pageIndex)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, FeedPage>() {
                    @Override
                    public FeedPage call(Integer index) {
                        return fetchPage(index);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setLoadingFooterVisible(false);
                        view.showStateView(view.getAdapter().getCount() == 0 ? 2 : 3);
                    }
                });
    }

    /** Null when the request fails or the status is not 1. */
    static FeedPage fetchPage(int pageIndex) {
        FeedRequest request = new FeedRequest(pageIndex);
        FeedCallback callback = new FeedCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            return null;
        }
        FeedPage result = new FeedPage();
        callback.getResponseData(result);
        return result.status == 1 ? result : null;
    }

    static class FeedPage {
        int status;
        boolean hasMore;
        ArrayList<FlowZoneBean> zones = new ArrayList<>();
    }

    private static class FeedRequest extends ProtocolRequest {
        FeedRequest(int pageIndex) {
            Hashtable<String, Object> query = new Hashtable<String, Object>();
            query.put("userid", UserVipHelper.getLoginUserId());
            query.put("token", UserVipHelper.getToken() == null ? "" : UserVipHelper.getToken());
            query.put("page", pageIndex);
            query.put("pagesize", PAGE_SIZE);
            setParams(query);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UCENTER_URL_GET_F_DYNAMIC;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }
    }

    private static class FeedCallback extends AbsResponseCallback<FeedPage> {
        @Override
        public void getResponseData(FeedPage result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        FlowZoneBean zone = FlowZoneFeedLoader.parseFlowZone(list.optJSONObject(i));
                        if (zone != null) {
                            result.zones.add(zone);
                        }
                    }
                }
                result.hasMore = data != null && data.optInt("has_more") == 1;
            } catch (Exception e) {
                result.status = 0;
            }
        }
    }
}
