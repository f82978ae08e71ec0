package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DeviceUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The follow section of a user's profile page: the relation of the signed-in user to the page's
 * user (as the userinfo_relation table keeps it: 0 none, 1 following, 2 followed by, 3 mutual) on
 * the primary action, an entry to the user's comments, and a secondary action. The page decides
 * what the actions do (GuestActionListener). The last relation loaded is kept per user in a cache
 * file, so the page can show it before the table is read again.
 */
public class GuestActionView {

    private static final String CACHE_TOPIC = "UserCenterFollowStatus";

    private final Context context;
    private final LinearLayout rootView;
    private final TextView primaryView;
    private final TextView commentView;
    private final TextView secondaryView;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private GuestActionListener listener;

    public GuestActionView(Context context, long userId, String userName) {
        this.context = context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DeviceUtils.dpToPx(context, 10.0F);
        rootView.setPadding(padding, padding, padding, padding);
        primaryView = addAction("关注");
        commentView = addAction("评论");
        secondaryView = addAction("更多");
        primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrimaryClick();
                }
            }
        });
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        });
        secondaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondaryClick();
                }
            }
        });
    }

    private TextView addAction(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        rootView.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        return view;
    }

    public View getView() {
        return rootView;
    }

    public void setActionListener(GuestActionListener listener) {
        this.listener = listener;
    }

    /** Marks the primary action as taken, until the next relation is shown. */
    public void markClicked() {
        primaryView.setSelected(true);
    }

    /** Shows the relation kept from the last load for the user, if any. */
    public void loadCachedStatus(long uid) {
        String cached = CacheManager.open(context, CACHE_TOPIC).getString(uid + "-relation");
        if (!TextUtils.isEmpty(cached)) {
            try {
                showRelation(Integer.parseInt(cached));
            } catch (NumberFormatException e) {
                // a damaged entry is ignored; the next load replaces it
            }
        }
    }

    /** Reads the signed-in user's relation to uid off the main thread, shows it and keeps it. */
    public void loadStatus(final long uid, String name) {
        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long id) {
                        return queryRelation(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer relation) {
                        showRelation(relation);
                        CacheManager.open(context, CACHE_TOPIC).putString(uid + "-relation", String.valueOf(relation));
                    }
                });
        subscriptions.add(subscription);
    }

    /** The relation row of the signed-in user to uid; 0 when there is none or nobody is signed in. */
    private int queryRelation(long uid) {
        long self = UserVipHelper.getLoginUserId();
        if (self <= 0 || uid <= 0) {
            return 0;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(UserInfoRelationContract.RELATION_ENTITY_URI, new String[]{"relation"},
                    "user_id = ? and self_user_id = ?", new String[]{String.valueOf(uid), String.valueOf(self)}, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    private void showRelation(int relation) {
        primaryView.setSelected(false);
        if (relation == 3) {
            primaryView.setText("互相关注");
        } else if (relation == 1) {
            primaryView.setText("已关注");
        } else {
            primaryView.setText("关注");
        }
    }

    /** Ends the section's loads; the page calls it when it is destroyed. */
    public void release() {
        subscriptions.clear();
    }

    public interface GuestActionListener {
        void onPrimaryClick();

        void onCommentClick();

        void onSecondaryClick();
    }
}
