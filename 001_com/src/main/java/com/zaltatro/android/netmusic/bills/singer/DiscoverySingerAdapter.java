/*
 * Drives a RecyclerView of singer rows of nine kinds: a category header, a followed-singers
 * header, a recommend header, recommended singers, a hot/rising rank header, rank singers, a
 * loading row, a bottom bar and a divider line. Each element of items reports a view type from 0
 * to 8. onCreateViewHolder maps that type to a holder, and onBindViewHolder maps it to that
 * holder's bind call. A follow tap on a recommended or rank row builds a FollowClickHandler, which
 * checks the network and login and then either follows the singer on an IO thread or opens an
 * unfollow confirmation. On success the row is marked, the list redraws and loadFollowHeader runs
 * again. That method loads and sorts the followed list, fills the header's avatars and count, and
 * has syncFollowState copy follow marks onto the recommend and rank items. Every Rx subscription
 * goes to the shared RequestManager, and hotSort is shared by the heat header, follow tracking and
 * detail navigation.
 */
package com.zaltatro.android.netmusic.bills.singer;

import com.zaltatro.common.utils.PreferenceUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.FavFocusSingerFragment;
import com.zaltatro.android.mymusic.FocusSingerListFetcher;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.netmusic.bills.singer.c.FollowedSingerEntry;
import com.zaltatro.android.netmusic.bills.singer.c.FollowedSingerItem;
import com.zaltatro.android.netmusic.bills.singer.c.SingerBillItem;
import com.zaltatro.android.netmusic.bills.singer.c.ViewTyped;
import com.zaltatro.android.netmusic.bills.singer.b.SingerSortEvent;
import com.zaltatro.android.netmusic.bills.singer.b.TypedPayload;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerFocusLayout;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.userCenter.FocusSingerResult;
import com.zaltatro.android.userCenter.FollowChangeEvent;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.FollowedSingerStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.singer2.FocusSingerFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;
import com.zaltatro.framework.netmusic.bills.singer2.UnfocusSingerFetcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.rx.ViewClickObservable;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Rows are bound from items, while rankSingers and recommendSingers are the lists whose follow
 * marks syncFollowState rewrites. A mark only shows in a row when those lists hold the same
 * objects as items.
 */
public class DiscoverySingerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = getClass().getSimpleName();
    private DelegateFragment fragment;
    /**
     * Assigned when a HeatHeaderViewHolder is constructed. LoadingViewHolder.showLoading reads its
     * bottom edge, so a heat header holder must exist before a loading row binds.
     */
    private View heatHeaderView;
    /**
     * Updated to the adapter position of the heat header each time that header binds.
     */
    private int heatPosition;

    /**
     * Forwarded as "is_from_my_fav" in the bundle that opens the singer detail screen from either
     * kind of singer row.
     */
    private boolean fromMyFav;//是否是从我的关注进来的

    /**
     * The rows in display order, held as the caller's own list object. getItemCount treats null as
     * zero rows, and clearItems empties this same object in place.
     */
    private ArrayList<ViewTyped> items;
    /**
     * Rank singers that syncFollowState updates. The left (rising) tab of the heat header sets it
     * to null when tapped.
     */
    private ArrayList<SingerBillItem> rankSingers;
    private ArrayList<FollowedSingerEntry> recommendSingers;
    /**
     * Written on the IO thread inside loadFollowHeader and read on the main thread by
     * syncFollowState and getFollowedSingers. It becomes null when no user is logged in.
     */
    private ArrayList<FollowedSingerInfo> followedSingers;

    /**
     * Set by the FocusHeaderViewHolder constructor. Follow and unfollow successes reload the
     * header through this view.
     */
    private View focusHeaderView;
    private LayoutInflater inflater;

    /**
     * The handler for the most recent follow tap. It is kept so that resumeFollowTask can replay a
     * tap that stopped to ask for login.
     */
    private FollowClickHandler followTask;

    /**
     * The unfollow confirmation dialog, created anew on every unfollow request.
     */
    private PopDialog optionDialog;
    /**
     * Created lazily on the first logged-out tap on the followed-singers header, then reused for
     * later taps.
     */
    private MessageDialog loginDialog;

    /**
     * Height in pixels given by setListHeight. The loading row takes listHeight minus the heat
     * header's bottom, so 1600 minus 700 gives a 900 px row.
     */
    private int listHeight;//用于计算加载项的高度

    /**
     * False selects the rising list and true the hot list. It picks the selected heat tab, the
     * source path labels and whether the rising follow event is tracked.
     */
    private boolean hotSort = false;//标志是否是热门排序

    /** Whether the list may scroll back to its top; handed in by the fragment. */
    private boolean scrollTopEnabled;

    /**
     * Computed once when the adapter is created: screen width minus 218 dp. On a 1080 px screen
     * where 218 dp is 654 px, the limit is 426 px. Rank rows use it as the singer name's maximum
     * width while the settled label shows.
     */
    private int maxWidthWithLabel = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dip2px
            (KGApplication.getContext(), 218.0F);
    /**
     * Screen width minus 188 dp, which is 30 dp more than the rank-row limit. Recommended rows,
     * whose level badge is hidden, use it as the name's maximum width.
     */
    private int maxWidthNoLabel = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dip2px
            (KGApplication.getContext(), 188.0F);
    /**
     * Width in pixels of the settled label. It is added to a name's maximum width when the label
     * is hidden, so the name can use that space.
     */
    private int labelWidth = DisplayUtils.dip2px(KGApplication.getContext(), 37.0F);

    /**
     * The shared RequestManager instance. Every subscription this adapter makes is added to it:
     * follow, unfollow, header loads and click streams.
     */
    public RequestManager subscriptions;
    /**
     * Assigned by the most recently constructed category header holder. It is posted as the
     * payload of category tap events and returned by getCategoryIcon.
     */
    private ImageView categoryIcon;

    public void setFromMyFav(boolean fromMyFav) {
        this.fromMyFav = fromMyFav;
    }

    public boolean isFromMyFav() {
        return fromMyFav;
    }

    /**
     * Builds the prompt shown when a logged-out user taps the followed-singers header. Only the
     * positive button acts: it opens the login screen. The negative and option callbacks are
     * empty.
     */
    private MessageDialog createLoginDialog() {
        MessageDialog dialog = new MessageDialog(fragment.getContext());
        dialog.setMessage("登录后，才能查看关注歌手");
        dialog.setPositiveText("登录");
        dialog.setTitleVisible(true);
        dialog.setTitle("提示");
        dialog.setButtonMode(2);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                KGSystemUtil.startLoginFragment(fragment.getContext(), false, true);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        return dialog;
    }

    /**
     * All holders inflate their layouts with the LayoutInflater taken here from the fragment's
     * context.
     */
    public DiscoverySingerAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        subscriptions = RequestManager.getInstance();
        inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 5 inflate the same item layout but use different holders. Any type outside 0
        // to 8 returns null.
        switch (viewType) {
            case 0:
                return new CategoryHeaderViewHolder(inflater.inflate(R.layout
                        .kg_discovery_singer_header_category, parent, false));
            case 1:
                return new FocusHeaderViewHolder(inflater.inflate(R.layout.kg_discovery_singer_header_focus,
                        parent, false));
            case 2:
                return new RecommendHeaderViewHolder(inflater.inflate(R.layout.kg_discovery_singer_header_recommend, parent,
                        false));
            case 3:
                return new RecommendSingerViewHolder(inflater.inflate(R.layout.kg_discovery_singer_item,
                        parent, false));
            case 4:
                return new HeatHeaderViewHolder(inflater.inflate(R.layout.kg_discovery_singer_header_heat_2, parent,
                        false));
            case 5://热门，飙升歌手
                return new HotSingerViewHolder(inflater.inflate(R.layout.kg_discovery_singer_item, parent, false));
            case 6://正在加载
                return new LoadingViewHolder(inflater.inflate(R.layout.kg_discovery_singer_header_loading, parent,
                        false));
            case 7://底部提示条
                return new BottomBarViewHolder(inflater.inflate(R.layout.kg_discovery_singer_header_bottom_bar,
                        parent, false));
            case 8:
                return new LineViewHolder(inflater.inflate(R.layout.skin_line, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (DebugLog.enabled) {
            DebugLog.log(tag, "itemViewType:" + holder1.getItemViewType() + "position:" + position);
        }
        // Types 1, 2 and 8 have no bind step. Their holders do all their work in the constructor,
        // so the followed-singers header only refreshes through loadFollowHeader.
        switch (holder1.getItemViewType()) {
            case 0:
                ((CategoryHeaderViewHolder) holder1).bind();
                break;
            case 3:
                ((RecommendSingerViewHolder) holder1).bindRecommend((FollowedSingerEntry) items.get(position));
                break;
            case 4:
                heatPosition = position;
                ((HeatHeaderViewHolder) holder1).refreshSelection();
                if (DebugLog.enabled) {
                    DebugLog.log(tag, "热门/飙升 头 位置:" + heatPosition);
                }
                break;
            case 5:
                ((HotSingerViewHolder) holder1).bindHot((SingerBillItem) items.get(position));
                break;
            case 6:
                ((LoadingViewHolder) holder1).showLoading();
                break;
            case 7:
                ((BottomBarViewHolder) holder1).bind();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so this is never reached while
        // items is null.
        return items.get(position).getViewType();
    }

    /**
     * Replays a follow tap that stopped to ask for login. loginPending is cleared before the
     * check, so the tap replays at most once, and it is dropped when no user is logged in. The
     * replay uses the item, position and follow state saved at tap time.
     */
    public void resumeFollowTask() {
        if (followTask != null && followTask.loginPending) {
            this.followTask.loginPending = false;
            if (UserVipHelper.hasLoginUser()) {
                this.followTask.onFollowClick();
            }
        }
    }

    /**
     * A snapshot of one follow tap. followedInfo is captured when the handler is built and decides
     * between follow and unfollow, so a replay after login acts on the state at tap time.
     */
    class FollowClickHandler {
        View itemView;
        FollowedSingerItem singerInfo;
        int singerId;
        FollowedSingerInfo followedInfo;
        int position;
        boolean loginPending;
        boolean recommended;

        public FollowClickHandler(FollowedSingerItem singerInfo, View itemView, int position, boolean recommended) {
            this.singerInfo = singerInfo;
            this.itemView = itemView;
            // The item's sort index serves as the singer id here and in syncFollowState, which
            // matches it against FollowedSingerInfo.getSingerId.
            this.singerId = singerInfo.getSortIndex();
            this.followedInfo = singerInfo.getFollowedInfo();
            this.position = position;
            this.recommended = recommended;
        }

        /**
         * Checks run in a fixed order: network first (return with no request), then login (mark
         * pending and open login), then the item's validity. Only after all three does the follow
         * or unfollow start.
         */
        public void onFollowClick() {
            if (DebugLog.enabled)
                DebugLog.log(tag, "点击关注按钮");
            if (!NetworkUtils.ensureNetworkAvailable(fragment.getContext())) {
                return;
            }
            if (UserVipHelper.getLoginUserId() <= 0) {
                this.loginPending = true;
                KGSystemUtil.startLoginFragment(fragment.getContext(), false, false);
                return;
            }
            // A null item, or a sort index of zero or less, shows the missing-singer toast and
            // sends no request.
            if (singerInfo != null && singerId > 0) {
                // If the item already had follow info when tapped, the tap means unfollow and the
                // confirmation dialog opens instead.
                if (followedInfo != null) {
                    unfollowSinger(singerInfo, position);
                } else {
                    // Recommended rows track one event and rank rows track another, but only while
                    // the rising sort is active. Rank taps under the hot sort send no event before
                    // the request.
                    if (recommended) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.RECOMMEND_SINGER_FOLLOW)
                                .setSource("主页/乐库歌手tab/乐库歌手tab/点击小编推荐关注"));
                    } else if (!isHotSort()) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.RISING_SINGER_FOLLOW)
                                .setSource("主页/乐库歌手tab/乐库歌手tab/点击飙升歌手关注"));
                    }
                    // The map runs after observeOn(Schedulers.io()), so the follow request runs on
                    // an IO thread. The result then comes back to the main thread for the UI work.
                    Subscription sub = Observable.just(singerId)
                            .observeOn(Schedulers.io())
                            .map(new Func1<Integer, ResponseBean>() {
                                @Override
                                public ResponseBean call(Integer singerId) {
                                    //请求关注歌手
                                    return new FocusSingerFetcher(fragment.getContext())
                                            .focusSinger(singerId);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ResponseBean>() {
                                @Override
                                public void call(ResponseBean responseBean) {
                                    //关注成功
                                    if (responseBean != null && responseBean.getStatus() == 1) {
                                        // A minimal info object holding just the singer id lets
                                        // the row show as followed right away. The row check
                                        // compares this id with the sort index, and the two match.
                                        FollowedSingerInfo info = new FollowedSingerInfo();
                                        info.setSingerId(singerInfo.getSortIndex());
                                        singerInfo.setFollowedInfo(info);
                                        notifyDataSetChanged();
                                        // Fetches the followed list from the server again and
                                        // posts a FollowChangeEvent. That rebuilds the header and
                                        // re-syncs every row's mark.
                                        loadFollowHeader((ViewGroup) focusHeaderView);
                                        // The "first_follow_toast" preference defaults to true and
                                        // is set to false before the dialog shows. Only the first
                                        // success ever shows this dialog, and later successes show
                                        // the short toast.
                                        if (PreferenceUtils.getBoolean(fragment.getContext(),
                                                "first_follow_toast", true)) {
                                            PreferenceUtils.putBoolean(fragment.getContext(),
                                                    "first_follow_toast", false);
                                            MessageDialog dialog = new MessageDialog(fragment
                                                    .getContext());
                                            dialog.setTitleVisible(false);
                                            dialog.setButtonMode(1);
                                            dialog.setPositiveText("我知道了");
                                            dialog.setMessage("关注成功，现在可以在\"喜欢·收藏\"里面查看关注的歌手了");
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        } else {
                                            SingerFocusHelper.showFocusSuccess(fragment
                                                    .getContext());
                                        }
                                        //uploadFocusStat
                                        String source = "/乐库/歌手";
                                        String sName = null;
                                        if (singerInfo instanceof FollowedSingerEntry) {//小编推荐
                                            sName = ((FollowedSingerEntry) singerInfo).getSingerName();
                                            source += "/小编推荐";
                                        } else if (singerInfo instanceof SingerBillItem) {//热门、飙升
                                            sName = ((SingerBillItem) singerInfo).getSingerName();
                                            source += "/排行榜/" + (hotSort ? "热门" : "飙升");
                                        }
                                        // The success event carries the built source path with the
                                        // singer name appended, the singer id as ivar4 and the
                                        // name as ft.
                                        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(),
                                                EasyTraceIds.SINGER_FOLLOW_SUCCESS).setSource(source + "/" + sName).setIvar4(String.valueOf
                                                (singerId)).setFt(sName));
                                    } else {
                                        SingerFocusHelper.showFocusFailureToast(fragment
                                                .getContext(), true);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors are only printed. No toast appears and the row keeps
                                    // its old state.
                                    throwable.printStackTrace();
                                }
                            });
                    subscriptions.add(sub);
                }
            } else {
                fragment.showToast("未获取到歌手信息");
            }
        }
    }

    /**
     * Shorthand for a server fetch that also posts a FollowChangeEvent.
     */
    protected void loadFollowHeader(ViewGroup header) {
        loadFollowHeader(header, false, false);

    }

    /**
     * hasLoginUser() is evaluated on the calling thread when just() is built, not on the IO
     * thread. The mapping then runs on IO: it loads, sorts, optionally posts an event, and returns
     * the list for the main-thread bind. Any exception thrown in the map reaches the error action
     * below, which only logs and leaves the header as it was.
     */
    protected void loadFollowHeader(final ViewGroup header, final boolean fromLocal, final boolean silent) {
        final Observable<ArrayList<FollowedSingerInfo>> obs = Observable.just(UserVipHelper.hasLoginUser())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, ArrayList<FollowedSingerInfo>>() {
                    @Override
                    public ArrayList<FollowedSingerInfo> call(Boolean hasLogin) {
                        if (hasLogin) {
                            // fromLocal reads the list stored for the logged-in user id. Otherwise
                            // fetchFocusSingers(0) asks the server.
                            if (fromLocal) {
                                DiscoverySingerAdapter.this.followedSingers = FollowedSingerStore
                                        .getFollowedSingers(UserVipHelper.getLoginUserId());
                            } else {
                                FocusSingerListFetcher fetcher = new FocusSingerListFetcher();
                                FocusSingerResult list = fetcher.fetchFocusSingers(0);
                                DiscoverySingerAdapter.this.followedSingers = list.getSingerList();
                            }
                            // 排序
                            if (followedSingers != null && followedSingers.size() > 0) {
                                // Sorts in place by follow count, highest first. Equal counts
                                // compare as 0, and Collections.sort is stable, so ties keep their
                                // fetched order. For example, counts 5, 20, 20, 1 become 20, 20,
                                // 5, 1.
                                Collections.sort(followedSingers, new Comparator() {
                                    @Override
                                    public int compare(Object lhs, Object rhs) {
                                        FollowedSingerInfo left = (FollowedSingerInfo) lhs;
                                        FollowedSingerInfo right = (FollowedSingerInfo) rhs;
                                        return compareByCount(left, right);
                                    }

                                    public int compareByCount(FollowedSingerInfo lhs, FollowedSingerInfo rhs) {
                                        if (lhs.getFollowCount() == rhs.getFollowCount()) {
                                            return 0;
                                        }
                                        return lhs.getFollowCount() < rhs
                                                .getFollowCount() ? 1 : -1;
                                    }
                                });
                            }

                            // Unless silent, a FollowChangeEvent asking for a refresh is posted
                            // from the IO thread this map runs on.
                            if (!silent) {
                                FollowChangeEvent event = new FollowChangeEvent(true);
                                event.setNeedRefresh(true);
                                EventBus.getDefault().post(event);
                            }
                            return followedSingers;
                        } else {
                            // When logged out the shared list is cleared, so the later
                            // syncFollowState removes every follow mark.
                            followedSingers = null;
                            return null;
                        }
                    }
                });

        Subscription sub = obs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FollowedSingerInfo>>() {

                    @Override
                    public void call(ArrayList<FollowedSingerInfo> list) {
                        bindHeader(list);
                    }

                    public void bindHeader(ArrayList<FollowedSingerInfo> singers) {
                        ImageView singer1 = (ImageView) header.findViewById(R.id
                                .kg_discovery_singer_header_focus_1st_singer);
                        ImageView singer2 = (ImageView) header.findViewById(R.id
                                .kg_discovery_singer_header_focus_2nd_singer);
                        ImageView singer3 = (ImageView) header.findViewById(R.id
                                .kg_discovery_singer_header_focus_3rd_singer);
                        TextView textView = (TextView) header.findViewById(R.id.kg_discovery_singer_header_focus_text_count);
                        if (singers != null && singers.size() > 0) {
                            // gridCount is the list size capped at 3, and the avatar slots fill
                            // from the right. One singer uses slot 3, two use slots 2 and 3, and
                            // three or more use all three slots with the top three by follow
                            // count.
                            int gridCount = singers.size() <= 3 ? singers.size() : 3;
                            switch (gridCount) {
                                case 3:
                                    singer1.setVisibility(View.VISIBLE);
                                    singer2.setVisibility(View.VISIBLE);
                                    singer3.setVisibility(View.VISIBLE);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(0).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer1);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(1).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer2);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(2).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer3);
                                    break;
                                case 2:
                                    singer1.setVisibility(View.GONE);
                                    singer2.setVisibility(View.VISIBLE);
                                    singer3.setVisibility(View.VISIBLE);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(0).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer2);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(1).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer3);
                                    break;
                                case 1:
                                    singer1.setVisibility(View.GONE);
                                    singer2.setVisibility(View.GONE);
                                    singer3.setVisibility(View.VISIBLE);
                                    Glide
                                            .with(fragment)
                                            .load(singers.get(0).getAvatarUrl())
                                            .error(R.drawable.kg_discovery_singer_avatar_default)
                                            .fitCenter()
                                            .into(singer3);
                                    break;
                            }
                            // The count text uses the full list size, not gridCount. Five followed
                            // singers show three avatars and a count of 5.
                            textView.setText(String.format(Locale.CHINA, "/ %s个", singers.size()));
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            singer1.setVisibility(View.GONE);
                            singer2.setVisibility(View.GONE);
                            singer3.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                        }
                        // Follow marks are synced before the redraw, so the rebound rows read the
                        // updated follow info.
                        syncFollowState();
                        notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onHeaderError(throwable);
                    }

                    // Logs only when debug logging is on. The header and rows keep their previous
                    // content.
                    public void onHeaderError(Throwable e) {
                        if (DebugLog.enabled) {
                            DebugLog.log(tag, "关注header出错误了");
                        }
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * Also the list that syncFollowState updates. Marks only show in rows when these objects are
     * the ones held in items.
     */
    public void setRankSingers(ArrayList<SingerBillItem> rankSingers) {
        this.rankSingers = rankSingers;
    }

    public ArrayList<SingerBillItem> getRankSingers() {
        return rankSingers;
    }

    public ArrayList<ViewTyped> getItems() {
        return items;
    }

    /**
     * Only stores the reference and sends no notification. The caller has to trigger a redraw.
     */
    public void setItems(ArrayList<ViewTyped> items) {
        this.items = items;
    }

    public View getFocusHeaderView() {
        return focusHeaderView;
    }

    /** The skin changed: rows rebind and pick up the new skin colours. */
    public void refreshSkin() {
        notifyDataSetChanged();
    }

    /** Empties the row list in place; setItems then hands in the new rows. */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setScrollTopEnabled(boolean scrollTopEnabled) {
        this.scrollTopEnabled = scrollTopEnabled;
    }

    public boolean isScrollTopEnabled() {
        return scrollTopEnabled;
    }

    /** Reloads the followed singers into the focus header (after login or logout). */
    public void refreshFollowViews(ViewGroup header) {
        // A null header is ignored, so nothing loads.
        if (header != null) {
            loadFollowHeader(header);
        }
    }

    /**
     * Login state changed or the login screen closed: replays a follow tap that waited for login
     * (dropped when still logged out) and redraws the rows' follow marks.
     */
    public void notifyLoginChanged() {
        resumeFollowTask();
        notifyDataSetChanged();
    }

    /**
     * A follow or unfollow happened elsewhere: reloads the focus header, from the local list when
     * fromLocal is set, and without posting a FollowChangeEvent when silent is set.
     */
    public void updateFollowState(ViewGroup header, boolean fromLocal, boolean silent) {
        if (header != null) {
            loadFollowHeader(header, fromLocal, silent);
        }
    }

    public ArrayList<FollowedSingerInfo> getFollowedSingers() {
        return followedSingers;
    }

    /**
     * Shows a confirmation dialog. Confirming sends the unfollow request on an IO thread. Success
     * clears the item's follow info, redraws and reloads the header, while failure shows the
     * unfollow failure toast.
     */
    private void unfollowSinger(final FollowedSingerItem item, final int position) {
        optionDialog = SingerFocusHelper.createUnfocusDialog(fragment.getContext());
        optionDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // subscribeOn(Schedulers.io()) moves the request off the main thread. observeOn
                // brings the result back to the main thread for the UI updates.
                Subscription sub = Observable.just(item.getSortIndex())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Integer, ResponseBean>() {
                            @Override
                            public ResponseBean call(Integer singerId) {
                                return new UnfocusSingerFetcher(fragment.getContext()).unfocusSinger(item.getSortIndex());
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseBean>() {
                            @Override
                            public void call(ResponseBean responseBean) {
                                onUnfollowResult(responseBean);
                            }

                            public void onUnfollowResult(ResponseBean responseBean) {
                                if (responseBean != null && responseBean.getStatus() == 1) {
                                    SingerFocusHelper.showUnfocusSuccess(fragment.getContext());
                                    // Clearing the info makes the row show as not followed before
                                    // the header reload re-syncs all marks.
                                    item.setFollowedInfo(null);
                                    notifyDataSetChanged();
                                    loadFollowHeader((ViewGroup) focusHeaderView);
                                } else {
                                    SingerFocusHelper.showFocusFailureToast(fragment.getContext
                                            (), false);
                                }
                            }
                        });
                subscriptions.add(sub);
            }

            @Override
            public void onNegativeClick() {
                // The negative button only dismisses the dialog and sends no request.
                optionDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        optionDialog.show();
    }

    /**
     * Rebuilds every recommend and rank item's follow mark from followedSingers. Each item is
     * reset to null, then takes the followed entry whose singer id equals its sort index, and with
     * duplicate ids the last match wins. For example, followed ids 7 and 12 with rank indices 12
     * and 30 mark 12 and clear 30. A null or empty followed list clears every mark.
     */
    public void syncFollowState() {
        if (followedSingers != null && followedSingers.size() > 0) {
            //同步小编推荐关注状态
            if (recommendSingers != null && recommendSingers.size() > 0) {
                for (int i = 0; i < recommendSingers.size(); i++) {
                    FollowedSingerEntry entry = recommendSingers.get(i);
                    entry.setFollowedInfo(null);
                    for (int j = 0; j < followedSingers.size(); j++) {
                        FollowedSingerInfo info = followedSingers.get(j);
                        if (info.getSingerId() == entry.getSortIndex()) {
                            entry.setFollowedInfo(info);
                        }
                    }
                }
            }
            //同步排行榜关注状态
            if (rankSingers != null && rankSingers.size() > 0) {
                for (int i = 0; i < rankSingers.size(); i++) {
                    SingerBillItem bill = rankSingers.get(i);
                    bill.setFollowedInfo(null);
                    for (int j = 0; j < followedSingers.size(); j++) {
                        FollowedSingerInfo info = followedSingers.get(j);
                        if (info.getSingerId() == bill.getSortIndex()) {
                            bill.setFollowedInfo(info);
                        }
                    }
                }
            }
        } else {
            if (recommendSingers != null && recommendSingers.size() > 0) {
                for (int i = 0; i < recommendSingers.size(); i++) {
                    recommendSingers.get(i).setFollowedInfo(null);
                }
            }
            if (rankSingers != null && rankSingers.size() > 0) {
                for (int i = 0; i < rankSingers.size(); i++) {
                    rankSingers.get(i).setFollowedInfo(null);
                }
            }
        }
    }

    /**
     * A hot or rising rank row: avatar, name, the two formatted counts, a rank badge, a follow
     * button and a verified label.
     */
    class HotSingerViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameText;
        private TextView fansText;
        private DiscoverySingerFocusLayout focusLayout;
        private TextView followText;
        private DiscoverySingerLevelImageView levelImage;
        private TextView settledText;
        private Subscription followSub;
        private SingerBillItem boundBill;

        public HotSingerViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.kg_discovery_singer_item_avatar);
            nameText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_item_1st_text);
            fansText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_item_2nd_text);
            focusLayout = (DiscoverySingerFocusLayout) itemView.findViewById(R.id
                    .kg_discovery_singer_follow_layout);
            followText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_follow_text);
            levelImage = (DiscoverySingerLevelImageView) itemView.findViewById(R.id
                    .kg_discovery_singer_item_level_layout);
            settledText = (TextView) itemView.findViewById(R.id.text_view_singer_settled);
        }

        public void bindHot(final SingerBillItem bill) {
            // The avatar URL comes from getTags() with "{size}" replaced by "150". Glide shows the
            // default avatar drawable if loading fails.
            Glide
                    .with(fragment)
                    .load(bill.getTags().replace("{size}", "150"))
                    .error(R.drawable.kg_discovery_singer_avatar_default)
                    .fitCenter()
                    .into(avatarView);
            nameText.setText(bill.getSingerName());
            // Both counts go through formatCount, so a value of "123456" shows as 12.3 followed by
            // the ten-thousand unit.
            fansText.setText(String.format(Locale.CHINA, "热度:%s,粉丝数:%s",
                    formatCount(bill.getLocation()), formatCount(bill.getDescription())));
            // Ranks 0, 1 and 2 get their own circle colours with white 10 dp text. Every other
            // rank gets a transparent circle with the skin's primary text colour at 12 dp.
            switch (bill.rank) {
                case 0:
                    levelImage.setCirclePaint(0xFFE80000);
                    levelImage.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(),
                            10));
                    break;
                case 1:
                    levelImage.setCirclePaint(0xFFFF7200);
                    levelImage.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(),
                            10));
                    break;
                case 2:
                    levelImage.setCirclePaint(0xFFFFAE00);
                    levelImage.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(),
                            10));
                    break;
                default:
                    levelImage.setCirclePaint(Color.TRANSPARENT);
                    levelImage.setTextStyle(SkinEngine.getInstance().getColorByType
                                    (SkinColorType.PRIMARY_TEXT),
                            DisplayUtils.dip2px(fragment.getContext(), 12));
                    break;
            }
            // The tag holds the 1-based rank, so rank 0 stores 1.
            levelImage.setTag(bill.rank + 1);
            // Replaced on every bind so the click captures the item currently shown in this
            // holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DebugLog.enabled) {
                        DebugLog.log(tag, "点击热门/飙升歌手");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("singer_search", bill.getSingerName());
                    bundle.putInt("singer_id_search", bill.sortIndex);
                    bundle.putString("key_identifier",
                            "/乐库/歌手/排行榜/" +
                                    (hotSort ? "热门" : "飙升"));
                    bundle.putBoolean("is_from_my_fav", isFromMyFav());
                    FragmentLauncher.startFragment(SingerDetailFragment.class, bundle);
                    if (isHotSort()) {
                    }
                    if (bill.isVerified()) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(itemView.getContext(), EasyTraceIds.VERIFIED_SINGER_CLICK));
                    }
                }
            });
            // The first bind adds a subscription to the shared request manager; later binds only
            // swap the item it reads. The position is read when the tap happens, not when the row
            // is bound.
            boundBill = bill;
            if (followSub == null) {
                // throttleFirst lets the first tap through and drops any further taps within the
                // next 500 ms.
                followSub = ViewClickObservable.clicks(focusLayout).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void ignore) {
                        onFollowTap(ignore);
                    }

                    public void onFollowTap(Void ignore) {
                        // Each tap replaces the adapter-wide followTask with a handler for the
                        // item bound at that moment. The false flag marks the tap as coming from a
                        // rank row.
                        followTask = new FollowClickHandler(boundBill, focusLayout, getPosition(), false);
                        followTask.onFollowClick();
                    }
                });
                subscriptions.add(followSub);
            }
            // The row shows as followed only when follow info exists and its singer id equals this
            // item's sort index.
            if (bill.getFollowedInfo() != null && bill.getFollowedInfo().getSingerId() == bill
                    .getSortIndex()) {
                followText.setText("已关注");
                focusLayout.setFocus(true);
            } else {
                followText.setText("+ 关注");
                focusLayout.setFocus(false);
            }

            // Verified singers show the settled label and are capped at maxWidthWithLabel. Others
            // hide it and gain labelWidth: at 3 px per dp, 426 + 111 = 537 px.
            if (bill.isVerified()) {//认证标识
                nameText.setMaxWidth(maxWidthWithLabel);
                settledText.setVisibility(View.VISIBLE);
            } else {
                nameText.setMaxWidth(maxWidthWithLabel + labelWidth);
                settledText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The left tab selects the rising list and the right tab the hot list. Tapping the tab that is
     * not selected flips the selection, sets hotSort, posts a SingerSortEvent and tracks the
     * switch. Tapping the selected tab does nothing.
     */
    class HeatHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView leftText;
        private TextView rightText;

        public HeatHeaderViewHolder(View itemView) {
            super(itemView);
            // Publishes this header's view for LoadingViewHolder, which sizes itself from its
            // bottom edge.
            heatHeaderView = itemView;
            leftText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_header_heat_left);
            rightText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_header_heat_right);
            if (hotSort) {//热门
                leftText.setSelected(false);
                rightText.setSelected(true);
            } else {//飙升
                leftText.setSelected(true);
                rightText.setSelected(false);
            }
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DebugLog.enabled) {
                        DebugLog.log(tag, "点击热门/飙升歌手头 左边");
                    }
                    // Switching to rising also nulls rankSingers before posting
                    // SingerSortEvent(2). Switching to hot posts SingerSortEvent(1) and keeps
                    // rankSingers.
                    if (rightText.isSelected()) {
                        leftText.setSelected(true);
                        rightText.setSelected(false);
                        setRankSingers(null);
                        setHotSort(false);
                        EventBus.getDefault().post(new SingerSortEvent(2));
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.RANK_SWITCH_RISING));
                    }
                }
            });
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftText.isSelected()) {
                        if (DebugLog.enabled) {
                            DebugLog.log(tag, "点击热门/飙升歌手头 右边");
                        }
                        leftText.setSelected(false);
                        rightText.setSelected(true);
                        setHotSort(true);
                        EventBus.getDefault().post(new SingerSortEvent(1));
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.RANK_SWITCH_HOT));
                    }
                }
            });
        }

        /**
         * Reapplies the selection from hotSort on every bind, because setHotSort can change the
         * flag while this holder is offscreen or being reused.
         */
        public void refreshSelection() {
            if (hotSort) {//热门
                leftText.setSelected(false);
                rightText.setSelected(true);
            } else {//飙升
                leftText.setSelected(true);
                rightText.setSelected(false);
            }
        }

    }

    /**
     * A recommended-singer row. It shares the item layout with rank rows, but hides the level
     * badge and shows the description line only when there is one.
     */
    class RecommendSingerViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameText;
        private TextView fansText;
        private DiscoverySingerFocusLayout focusLayout;
        private TextView followText;
        private TextView settledText;
        private Subscription followSub;
        private FollowedSingerEntry boundEntry;

        public RecommendSingerViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.kg_discovery_singer_item_avatar);
            nameText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_item_1st_text);
            fansText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_item_2nd_text);
            focusLayout = (DiscoverySingerFocusLayout) itemView.findViewById(R.id
                    .kg_discovery_singer_follow_layout);
            followText = (TextView) itemView.findViewById(R.id.kg_discovery_singer_follow_text);
            settledText = (TextView) itemView.findViewById(R.id.text_view_singer_settled);
        }

        public void bindRecommend(final FollowedSingerEntry entry) {
            // The 18 dp left padding is set on every bind. The rank-row holder does not set
            // padding.
            itemView.setPadding(DisplayUtils.dip2px(itemView.getContext(), 18), 0, 0, 0);
            Glide
                    .with(fragment)
                    .load(entry.getImageUrl().replace("{size}", "150"))
                    .error(R.drawable.kg_discovery_singer_avatar_default)
                    .fitCenter()
                    .into(avatarView);
            nameText.setText(entry.getSingerName());
            // An empty or missing description hides the second text line entirely.
            if (!StringUtils.isEmpty(entry.getDescription())) {
                fansText.setText(entry.getDescription());
                fansText.setVisibility(View.VISIBLE);
            } else {
                fansText.setVisibility(View.GONE);
            }
            itemView.findViewById(R.id.kg_discovery_singer_item_level_layout).setVisibility(View
                    .GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DebugLog.enabled) {
                        DebugLog.log(tag, "点击小编推荐歌手");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("singer_search", entry.getSingerName());
                    bundle.putInt("singer_id_search", entry.sortIndex);
                    bundle.putString("key_identifier", "/乐库/歌手/小编推荐");
                    bundle.putBoolean("is_from_my_fav", isFromMyFav());
                    FragmentLauncher.startFragment(SingerDetailFragment.class, bundle);

                    BackgroundServiceUtil.trackTask(new EasyTraceTask(itemView.getContext(), EasyTraceIds.RECOMMEND_SINGER_CLICK)
                            .setSource("主页/乐库歌手tab/乐库歌手tab/点击小编推荐歌手"));
                    if (entry.isVerified()) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(itemView.getContext(), EasyTraceIds.VERIFIED_SINGER_CLICK));
                    }
                }
            });
            boundEntry = entry;
            // Subscribes once per holder, like rank rows. Later binds only change boundEntry,
            // which the tap reads.
            if (followSub == null) {
                followSub = ViewClickObservable.clicks(focusLayout).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void ignore) {
                        onFollowTap(ignore);
                    }

                    public void onFollowTap(Void ignore) {
                        // The true flag makes onFollowClick track the recommend follow event and
                        // build the recommend source path on success.
                        followTask = new FollowClickHandler(boundEntry, focusLayout, getPosition(), true);
                        followTask.onFollowClick();
                    }
                });
                subscriptions.add(followSub);
            }
            if (entry.getFollowedInfo() != null && entry.getFollowedInfo().getSingerId() == entry
                    .getSortIndex()) {
                followText.setText("已关注");
                focusLayout.setFocus(true);
            } else {
                followText.setText("+ 关注");
                focusLayout.setFocus(false);
            }

            // The same verified-label logic as rank rows, but based on the wider maxWidthNoLabel.
            if (entry.isVerified()) {//认证标识
                nameText.setMaxWidth(maxWidthNoLabel);
                settledText.setVisibility(View.VISIBLE);
            } else {
                nameText.setMaxWidth(maxWidthNoLabel + labelWidth);
                settledText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Its more button opens the recommended-singers screen with the current followed list as
     * "follow_list". That list is null when no user is logged in.
     */
    class RecommendHeaderViewHolder extends RecyclerView.ViewHolder {

        public RecommendHeaderViewHolder(final View itemView) {
            super(itemView);
            itemView.findViewById(R.id.kg_discovery_singer_header_recommend_more_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DebugLog.enabled) {
                                DebugLog.log(tag, "点击小编推荐更多");
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("follow_list", getFollowedSingers());
                            fragment.startFragment(DiscoverySingerRecommendFragment.class, bundle);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(itemView.getContext(), EasyTraceIds.RECOMMEND_MORE_CLICK)
                                    .setSource("主页/乐库歌手tab/乐库歌手tab/点击小编推荐歌手"));

                        }
                    });
        }
    }

    public boolean isHotSort() {
        return hotSort;
    }

    /**
     * Only sets the flag and does not redraw. The heat header reapplies it on its next bind.
     */
    public void setHotSort(boolean hotSort) {
        this.hotSort = hotSort;
    }

    /**
     * Two tap targets each post a TypedPayload(305) with the header's bottom at tap time and
     * categoryIcon as payload. A tap on the whole header sends rangeStart 2. A tap on the category
     * layout, throttled to one per 500 ms, sends rangeStart 3.
     */
    class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {

        public CategoryHeaderViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TypedPayload payload = new TypedPayload(305);
                    payload.rangeStart = 2;
                    payload.rangeEnd = itemView.getBottom();

                    payload.payload = categoryIcon;
                    EventBus.getDefault().post(payload);
                }
            });

            Subscription sub = ViewClickObservable
                    .clicks(itemView.findViewById(R.id.kg_discovery_singer_header_category_layout))
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void ignore) {
                            onTap(ignore);
                        }

                        public void onTap(Void ignore) {
                            if (DebugLog.enabled) {
                                DebugLog.log(tag, "点击歌手分类");
                            }

                            TypedPayload payload = new TypedPayload(305);
                            payload.rangeStart = 3;
                            payload.rangeEnd = itemView.getBottom();
                            payload.payload = categoryIcon;
                            EventBus.getDefault().post(payload);
                        }
                    });
            subscriptions.add(sub);
            // Assigned at the end of the constructor. The click handlers read the field only when
            // a tap happens, so they see it set.
            categoryIcon = (ImageView) itemView.findViewById(R.id
                    .kg_discovery_singer_header_category_ic);
        }

        public void bind() {
        }
    }

    /**
     * The constructor stores the view as focusHeaderView and starts a server load of the header
     * right away. A tap shows the login dialog when logged out, or opens the followed-singers
     * screen when logged in, and tracks the click either way.
     */
    class FocusHeaderViewHolder extends RecyclerView.ViewHolder {

        public FocusHeaderViewHolder(View itemView) {
            super(itemView);
            focusHeaderView = itemView;
            loadFollowHeader((ViewGroup) itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DebugLog.enabled) {
                        DebugLog.log(tag, "点击我关注的歌手");
                    }
                    if (!UserVipHelper.hasLoginUser()) {
                        if (loginDialog == null) {
                            loginDialog = createLoginDialog();
                        }
                        if (loginDialog != null) {
                            loginDialog.show();
                        }
                    } else {
                        //进入已关注的歌手页面
                        Bundle bundle = new Bundle();
                        // "fromDiscovery" is set to true for the followed-singers screen opened
                        // from here.
                        bundle.putBoolean("fromDiscovery", true);
                        fragment.startFragment(FavFocusSingerFragment.class, bundle);
                    }
                    // Tracked on both the logged-in and the logged-out path.
                    BackgroundServiceUtil.
                            trackTask(
                                    new EasyTraceTask(
                                            fragment.getContext(),
                                            EasyTraceIds.FOLLOWED_SINGERS_CLICK
                                    ).setSource(
                                            "首页/乐库歌手tab/乐库歌手页/点击已关注的歌手"
                                    )
                            );
                }
            });
        }
    }

    /**
     * A divider row with nothing to bind.
     */
    class LineViewHolder extends RecyclerView.ViewHolder {

        public LineViewHolder(View itemView) {
            super(itemView);
        }
    }

    class BottomBarViewHolder extends RecyclerView.ViewHolder {

        public BottomBarViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sizes the loading row to fill the space below the heat header, using listHeight minus
         * heatHeaderView.getBottom(). It changes the existing layout params object in place and
         * reads heatHeaderView, so a heat header holder must already exist.
         */
        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.height = listHeight - heatHeaderView.getBottom();
            if (DebugLog.enabled) {
                DebugLog.log(tag, "执行loadingview 刷新");
            }
        }
    }

    /**
     * The list's height in pixels. It must be set before a loading row binds, since showLoading
     * uses it.
     */
    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    public ImageView getCategoryIcon() {
        return categoryIcon;
    }

    /**
     * Shows counts up to 9999 as plain numbers and larger ones as one-decimal values in the
     * ten-thousand unit. A string that fails to parse, including null, leaves n2 at 0 and returns
     * "0". Negative numbers are also returned as they are.
     */
    private String formatCount(String num) {
        long n2 = 0;
        try {
            n2 = Long.parseLong(num);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        String ret = n2 + "";
        if (n2 > 9999) {
            // n2 / 1000 is integer division, so it truncates before floor, and dividing by 10.0
            // leaves one decimal. For example, 123456 gives 123 and then 12.3, while 10000 gives
            // 10 and then "1.0".
            double dd = Math.floor((double) (n2 / 1000)) / 10.0;
            ret = dd + "万";
        }
        return ret;
    }

    public void refresh() {

    }
}
