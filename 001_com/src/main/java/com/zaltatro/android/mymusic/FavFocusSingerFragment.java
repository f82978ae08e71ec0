package com.zaltatro.android.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.userCenter.FocusSingerResult;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Favourites page of the singers the user follows: tab 3 of FavMainFragment, or a page of its own when
 * the discovery singer list opens it. The list comes from the cloud's followed-singer list; a row opens
 * the singer's page.
 */
public class FavFocusSingerFragment extends FavAudioSubFragmentBase {

    /** Set by FavMainFragment: the tab has no title bar of its own. */
    private boolean embedded;

    private ListView listView;
    private View loadingView;
    private View emptyView;
    private SingerAdapter adapter;
    private Subscription loadSubscription;

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_fav_focus_singer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (embedded) {
            view.findViewById(R.id.common_title_bar).setVisibility(View.GONE);
        } else {
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setTitle(R.string.kg_my_fav_tab_focus_singer);
        }
        listView = (ListView) view.findViewById(R.id.listview);
        loadingView = view.findViewById(R.id.loading_bar);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = new SingerAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FollowedSingerInfo singer = adapter.getItem(position);
                NavigationUtils.startSingerDetail(FavFocusSingerFragment.this, singer.getSingerName(),
                        singer.getSingerId(), singer.getFollowCount(), true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSingers(null);
    }

    /**
     * Fetches the whole followed-singer list (version 0 asks for all of it). A logged-out user has no
     * list. The listener, when given, hears the start and whether the list came.
     */
    private void loadSingers(final CloudLoadCallback.CloudLoadListener listener) {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (!UserVipHelper.hasLoginUser()) {
            showSingers(new ArrayList<FollowedSingerInfo>());
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        if (adapter == null || adapter.getCount() == 0) {
            showLoading();
        }
        loadSubscription = Observable.just(0).observeOn(Schedulers.io()).map(new Func1<Integer, FocusSingerResult>() {
            @Override
            public FocusSingerResult call(Integer version) {
                return new FocusSingerListFetcher().fetchFocusSingers(version);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FocusSingerResult>() {
            @Override
            public void call(FocusSingerResult result) {
                boolean success = result.getStatus() == 1;
                if (success) {
                    showSingers(result.getSingerList());
                } else if (adapter == null || adapter.getCount() == 0) {
                    showSingers(new ArrayList<FollowedSingerInfo>());
                }
                if (listener != null) {
                    listener.onFinish(success);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (adapter == null || adapter.getCount() == 0) {
                    showSingers(new ArrayList<FollowedSingerInfo>());
                }
                if (listener != null) {
                    listener.onFinish(false);
                }
            }
        });
    }

    private void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showSingers(ArrayList<FollowedSingerInfo> singers) {
        if (adapter == null) {
            return;
        }
        adapter.setSingers(singers);
        boolean empty = adapter.getCount() == 0;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageEnter() {
    }

    @Override
    public int getPageIndex() {
        return 3;
    }

    @Override
    public boolean supportsDownload() {
        return false;
    }

    @Override
    public void onDataChanged() {
        loadSingers(null);
    }

    @Override
    public void onUserLogin() {
        loadSingers(null);
    }

    @Override
    public void onUserLogout() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        showSingers(new ArrayList<FollowedSingerInfo>());
    }

    @Override
    public void onCloudSync(CloudLoadCallback.CloudLoadListener cloudLoadListener) {
        loadSingers(cloudLoadListener);
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /** One row a singer: avatar and name. */
    private static class SingerAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<FollowedSingerInfo> singers = new ArrayList<>();

        SingerAdapter(Context context) {
            this.context = context;
        }

        void setSingers(ArrayList<FollowedSingerInfo> list) {
            singers.clear();
            if (list != null) {
                singers.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return singers.size();
        }

        @Override
        public FollowedSingerInfo getItem(int position) {
            return singers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return singers.get(position).getSingerId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kg_fav_focus_singer_item, parent, false);
            }
            FollowedSingerInfo singer = getItem(position);
            ((TextView) convertView.findViewById(R.id.singer_name_text)).setText(singer.getSingerName());
            Glide.with(context).load(singer.getAvatarUrl())
                    .placeholder(R.drawable.kg_common_singer_default_head_img)
                    .error(R.drawable.kg_common_singer_default_head_img)
                    .into((ImageView) convertView.findViewById(R.id.singer_img));
            return convertView;
        }
    }
}
