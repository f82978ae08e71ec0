/*
 * Shows the car models of one brand, passed in the arguments, as a list fetched from the network,
 * and lets the user pick one. Picking a row builds a car entity from that row and posts it on the
 * default EventBus. The picked row is then drawn as loading until an EqStateEvent of type 1
 * arrives, which ends loading and either keeps or clears the pick. The fragment owns selectedId
 * and loadingId and copies them into ModelAdapter before each redraw, so the adapter only reads
 * them. Comment counts on each row open the comment list, and CommentItem events refresh them.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.entity.ViperListResponse;
import com.zaltatro.android.app.eq.event.ViperCarEvent;
import com.zaltatro.android.app.eq.net.ViperItemFetcher;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentMediaHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 车型列表页
 */
public class ViperCarModelFragment extends DelegateFragment {

    private ViperCarEntity.Brand brand;
    private ModelAdapter adapter;
    private View loadingBar;
    private View refreshBar;
    /**
     * Pending fetch started by loadModels, kept so that a new fetch or onDestroy can cancel it.
     */
    private Subscription subscription;
    /**
     * Id of the picked model, or 0 when nothing is picked.
     */
    private int selectedId;
    /**
     * Id of the model whose row shows the loading indicator instead of the check, or 0 when
     * nothing is loading.
     */
    private int loadingId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brand = (ViperCarEntity.Brand) getArguments().getParcelable("args_brand");
        // With args_loading set, the model passed as selected starts out loading. For example,
        // args_select 12 with args_loading true gives selectedId 12 and loadingId 12, so that row
        // shows the spinner until a state event clears it.
        selectedId = getArguments().getInt("args_select",0);
        boolean switching = getArguments().getBoolean("args_loading",false);
        loadingId = switching ? selectedId : 0;
        EventBusKeys.register(getContext().getClassLoader(), ViperCarModelFragment.class.getName(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viper_car_model, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Must run before bindViews, which sets the adapter on the list view that the list
        // delegate enabled here provides.
        setupTitleAndList();
        bindViews();
    }

    private void setupTitleAndList() {
        enableTitleDelegate();
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onMenuItemClick(MenuItem item, int containerPosition, View view) {
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }

            @Override
            public void onItemClick(ListView listView, View v, int position, long id) {
                ViperItem item = (ViperItem) listView.getAdapter().getItem(position);
                // Records the click with the brand and model names joined by a dash, so brand A
                // and model B give "A-B", and with the model id as text.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_CAR_MODEL).setSvar1(brand.getName() + "-" + item.getName()).setIvar4(String.valueOf(item.getId())));
                // The entity copies the row's url, hash, comment count and version, so a receiver
                // of the event does not need the list item.
                ViperCarEntity.Car carEntity = new ViperCarEntity.Car();
                carEntity.setBrand(brand);
                carEntity.setId(item.getId());
                carEntity.setName(item.getName());
                carEntity.setDownloadUrl(item.getViperUrl());
                carEntity.setFileHash(item.getViperHash());
                carEntity.setCommentCount(item.getCommentCount());
                carEntity.setVersion(item.getVersion());

                // Marking the row as both selected and loading makes getView show the spinner and
                // hide the check until onEvent clears loadingId.
                selectedId = item.getId(); // 标记当前已选
                loadingId = item.getId(); // 标记当前正在加载
                adapter.setSelection(selectedId, loadingId);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ViperCarEvent(carEntity));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        // The title delegate calls below come only after initDelegates has set up the delegates
        // enabled above.
        initDelegates();
        getTitleDelegate().setTitle(brand.getName());
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(getContext().getResources().getColor(R.color.kg_eq_title));
    }

    private void bindViews() {
        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        TextView textInfo = refreshBar.findViewById(R.id.refresh_bar_text);
        textInfo.setTextColor(Color.WHITE);
        View btnRefresh = refreshBar.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the fetch; loadModels runs its network and login checks again.
                loadModels();
            }
        });
        adapter = new ModelAdapter(getContext(), new ModelAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(String commentId, String commentName) {//评论
                // The row's id and name arrive as strings taken from the CommentTag of the clicked
                // view.
                Bundle eqBundle = CommentMediaHelper.buildMediaBundle(null, commentName, "", 2);
                eqBundle.putString("request_children_id", commentId);
                eqBundle.putString("request_children_name", commentName);
                eqBundle.putString("cmt_code_generator", "YOUR_CMT_CODE_GENERATOR");
                eqBundle.putString("entry_name", "车型列表页");
                startFragment(EqCommentsListFragment.class, eqBundle);
            }
        });
        getListDelegate().getListView().setAdapter(adapter);
        loadModels();
    }

    private void loadModels() {
        // Without network or login the fetch is skipped and the refresh bar is shown, so the user
        // can retry with btn_refresh once the cause is gone.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            showRefresh();
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            showRefresh();
            return;
        }
        showLoading();
        // Cancels any earlier fetch so that only the latest request can fill the list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The fetch runs on the io scheduler. The map ignores its argument and reads the
        // fragment's brand field, which is the same object that just emits.
        subscription = Observable.just(brand)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ViperCarEntity.Brand, ViperListResponse>() {
                    @Override
                    public ViperListResponse call(ViperCarEntity.Brand brand) {
                        return new ViperItemFetcher().fetchViperItems(1, 1, 100, new int[]{5}, ViperCarModelFragment.this.brand.getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ViperListResponse>() {
                    @Override
                    public void call(ViperListResponse response) {
                        // A null or empty result shows the refresh bar rather than an empty list.
                        if (response.getItems() == null || response.getItems().size() == 0) {
                            showRefresh();
                            return;
                        }
                        adapter.setItems(response.getItems());
                        // Reapplies the fragment's ids so that a reloaded list still marks the
                        // current pick and any loading row.
                        adapter.setSelection(selectedId, loadingId);
                        adapter.notifyDataSetChanged();
                        showList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error from the fetch also falls back to the refresh bar.
                        showRefresh();
                    }
                });
    }

    /**
     * Only type 1 is handled. It always ends loading, keeps the pick when the state is open and
     * clears it otherwise. For example, after picking id 12, an open state leaves 12 checked and a
     * closed state leaves no row checked.
     */
    public void onEvent(ViperCarFragment.EqStateEvent stateEvent) {
        if (stateEvent.getType() == 1) {
            loadingId = 0;
            selectedId = stateEvent.isOpen() ? selectedId : 0;
            adapter.setSelection(selectedId, loadingId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each of these three methods makes exactly one of the loading bar, the refresh bar and the
     * list visible. INVISIBLE keeps the space of the hidden views in the layout.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        getListDelegate().getListView().setVisibility(View.INVISIBLE);
    }

    private void showRefresh() {
        loadingBar.setVisibility(View.INVISIBLE);
        refreshBar.setVisibility(View.VISIBLE);
        getListDelegate().getListView().setVisibility(View.INVISIBLE);
    }

    private void showList() {
        loadingBar.setVisibility(View.INVISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        getListDelegate().getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the fetch so that its callbacks do not update views after the fragment is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * EventBus delivers this on the main thread. It finds the row whose id equals the event's
     * children id read as an integer and sets that row's count; the loop stops at the first match.
     */
    public void onEventMainThread(CommentItem commentItem) {
        String itemId = commentItem.getChildrenId();
        long totalCount = commentItem.getCommentCount();
        List<ViperItem> items = adapter.getItems();
        // Before the first successful load there is no row to update.
        if (items == null || items.size() == 0) {
            return;
        }
        for (ViperItem item : items) {
            if (Integer.valueOf(itemId) == item.getId()) {
                item.setCommentCount(totalCount);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the fetched items and copies of the fragment's two ids, and draws each row from them.
     */
    private static class ModelAdapter extends BaseAdapter {

        private Context context;
        private List<ViperItem> items;
        private OnCommentClickListener commentListener;
        /**
         * Set only through setSelection; getView compares each item's id with these two values.
         */
        private int selectedId;
        private int loadingId;

        public ModelAdapter(Context context, OnCommentClickListener commentListener) {
            this.context = context;
            this.commentListener = commentListener;
        }

        public void setItems(List<ViperItem> items) {
            this.items = items;
        }

        public List<ViperItem> getItems() {
            return items;
        }

        public void setSelection(int selectedId, int loadingId) {
            this.selectedId = selectedId;
            this.loadingId = loadingId;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setItems has been called with a list.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public ViperItem getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A fresh row view gets a ViewHolder in its tag; recycled views reuse that holder
            // instead of looking up their children again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.viper_car_model_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.tv_model_name);
                holder.checkView = view.findViewById(R.id.iv_model_check);
                holder.commentIcon = view.findViewById(R.id.iv_ic_comment);
                holder.commentText = view.findViewById(R.id.tv_comment);
                holder.loadingView = view.findViewById(R.id.iv_loading);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ViperItem item = getItemAt(i);
            holder.nameView.setText(item.getName());
            // A row counts as picked only when it is selected and not loading. Then the name is
            // activated, the check shows, and the comment icon and text take the highlighted look.
            // A loading row shows only the spinner.
            boolean selected = item.getId() == selectedId;
            boolean loading = item.getId() == loadingId;
            holder.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            holder.nameView.setActivated(selected && !loading);
            holder.checkView.setVisibility(selected && !loading ? View.VISIBLE : View.GONE);
            holder.commentIcon.setImageResource(selected && !loading ? R.drawable.ic_eq_comment_selected : R.drawable.ic_eq_comment);
            holder.commentText.setTextColor(selected && !loading ? context.getResources().getColor(R.color.kg_viper_color_style) : context.getResources().getColor(R.color.white_50alpha));

            String commentCount = formatCount(item.getCommentCount());
            holder.commentText.setText(commentCount);
            // The tag is set again on every bind because a recycled view would otherwise keep the
            // tag of its earlier row.
            CommentTag tag = new CommentTag(String.valueOf(item.getId()), String.valueOf(item.getName()));
            holder.commentIcon.setTag(tag);
            holder.commentText.setTag(tag);
            holder.commentIcon.setOnClickListener(clickListener);
            holder.commentText.setOnClickListener(clickListener);

            return view;
        }

        /**
         * Counts of 0 or below show as "0", and counts under 10000 show as they are, such as
         * "9999". Larger counts are divided by 10000 and passed to EQFunctionUtil.roundTo with 1,
         * so 25000 gives 2.5 before rounding. A result above 99.9 shows as 99+ followed by the
         * same character.
         */
        private String formatCount(long commentCount) {
            String commentCountW = "";
            if (commentCount <= 0) {
                commentCountW = "0";
            } else if (commentCount < 10000) {
                commentCountW = String.valueOf(commentCount);
            } else {
                double v = EQFunctionUtil.roundTo(commentCount / 10000d, 1);
                if (v > 99.9) {
                    commentCountW = "99+" + "\u4E07"; //汉字的万
                } else {
                    commentCountW = v + "\u4E07";
                }
            }
            return commentCountW;
        }

        /**
         * One listener serves every row. It finds the row through the CommentTag attached to the
         * clicked view.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                // Both the icon and the count lead to the same callback, and clicks are ignored
                // when no listener was given.
                if ((i == R.id.iv_ic_comment || i == R.id.tv_comment) && commentListener != null) {
                    CommentTag tag = (CommentTag) v.getTag();
                    commentListener.onCommentClick(tag.commentId, tag.commentName);
                }
            }
        };

        static class ViewHolder {
            TextView nameView;
            ImageView checkView;
            ImageView commentIcon;
            TextView commentText;
            View loadingView;
        }

        public interface OnCommentClickListener {
            void onCommentClick(String specId, String specName);
        }

        /**
         * Carries a row's id and name as strings from getView to the click listener.
         */
        private class CommentTag {
            String commentId;
            String commentName;

            public CommentTag(String commentId, String commentName) {
                this.commentId = commentId;
                this.commentName = commentName;
            }
        }
    }
}
