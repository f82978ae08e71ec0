/*
 * Lists users whose music circle posts are hidden, taken from the parcelable list in the
 * BLACK_USERS intent extra, and lets the user remove one with a tap. Removal sends the network
 * request on an IO thread, then on the main thread drops the user from the adapter, posts a
 * UserRemovedEvent and shows the empty view once nothing is left. The latest request's
 * subscription is kept so onDestroy can cancel it.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.musiccircle.adapter.BlackUserAdapter;
import com.zaltatro.android.musiccircle.bean.BlackUser;
import com.zaltatro.android.musiccircle.event.UserRemovedEvent;
import com.zaltatro.android.musiccircle.protocol.BlackUserProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MZTaSettingActivity extends KGSwipeBackActivity {

    public static final String BLACK_USERS = "black_users";
    BlackUserAdapter adapter;
    private Subscription subscription;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_music_zone_setting_fragment);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("不看TA的音乐圈");
        getTitleDelegate().setSearchVisible(false);

        ListView listView = (ListView) findViewById(android.R.id.list);
        // The field initializer has already run before onCreate, so the listener handed to the
        // adapter is not null.
        adapter = new BlackUserAdapter(Glide.with(this), itemClickListener);
        if (getIntent() != null) {
            ArrayList<BlackUser> users = getIntent().getParcelableArrayListExtra(BLACK_USERS);
            // When the list counts as empty, the empty view is shown and the adapter is still
            // attached with no data.
            if (CollectionUtils.isEmpty((Collection) users)) {
                showEmptyView();
            } else {
                adapter.setData(users);
            }
        } else {
            showEmptyView();
        }
        listView.setAdapter(adapter);
    }

    private void showEmptyView() {
        // The empty view's icon and text are set up once; later calls only make it visible.
        if (emptyView == null) {
            emptyView = findViewById(R.id.common_empty);
            ((ImageView) emptyView.findViewById(R.id.common_empty_imageview))
                    .setImageResource(R.drawable.unserinfo_main_empty_icon);
            TextView textView = (TextView) emptyView.findViewById(R.id.show_tips);
            textView.setText("你没有屏蔽过任何人的音乐圈");
            textView.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The BlackUser is read from the clicked view's tag; without network the removal is
            // skipped.
            final BlackUser user = (BlackUser) v.getTag();
            if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                return;
            }
            removeBlackUser(user);
        }
    };

    private void removeBlackUser(final BlackUser user) {
        showProgressDialog();
        // just(null) only starts the chain: the map after observeOn(io) sends the request on an IO
        // thread, and the subscriber after observeOn(mainThread) updates views on the UI thread.
        // Each call replaces the stored subscription.
        subscription = rx.Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            public BlackUserProtocol.BlackUserResponse requestBlackUser(Object o) {
                return new BlackUserProtocol().updateBlackUser(1, user.userid);
            }

            @Override
            public Object call(Object o) {
                return requestBlackUser(o);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            void handleResult(BlackUserProtocol.BlackUserResponse response) {
                dismissProgressDialog();
                // Only status 1 counts as success; any other status leaves the list unchanged and
                // shows a failure toast.
                if (response.status == 1) {
                    // Removes the first entry with the same userid, then stops.
                    Iterator<BlackUser> iterator = adapter.getDataList().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().userid == user.userid) {
                            iterator.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new UserRemovedEvent(user.userid));

                    // When the last user is removed, the empty view is shown.
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                    }
                } else {
                    showToast("移除失败");
                }

            }

            @Override
            public void call(Object o) {
                handleResult((BlackUserProtocol.BlackUserResponse) o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A request error also dismisses the progress dialog and shows the same failure
                // toast.
                dismissProgressDialog();
                showToast("移除失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a still running removal so its callbacks do not touch views after destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
