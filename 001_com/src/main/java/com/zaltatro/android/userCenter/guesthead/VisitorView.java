package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.userCenter.visitors.VisitorsFragment;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.protocol.UserListApi;
import com.zaltatro.viper.R;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Section of a user page with the latest visitors' avatars, from the first page of the visitor
 * list. A click opens the whole list. Without visitors the section hides and reports loading true,
 * as the other sections do.
 */
public class VisitorView extends GuestBaseHeader {
    private TextView titleText;
    private ViewGroup avatarRow;
    private VisitorListener listener;

    public VisitorView(Context context, long uid) {
        super(context, R.layout.kg_user_info_guest_main_fragment_header_visitor, uid);
        registerSection(5, headerView);
        titleText = (TextView) rootView.findViewById(R.id.guest_visitor_title);
        avatarRow = (ViewGroup) rootView.findViewById(R.id.guest_visitor_avatars);
        headerView.setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment == null) {
                    return;
                }
                Bundle data = new Bundle();
                data.putLong("guest_id", userId);
                fragment.startFragment(VisitorsFragment.class, data);
            }
        });
    }

    public void setListener(VisitorListener listener) {
        this.listener = listener;
    }

    public void refreshVisitors(final long uid) {
        Subscription subscription = Observable.just(uid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, UserListResult>() {
                    @Override
                    public UserListResult call(Long id) {
                        return UserListApi.fetchUserList(1, id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserListResult>() {
                    @Override
                    public void call(UserListResult result) {
                        showVisitors(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showVisitors(null);
                    }
                });
        subscriptions.add(subscription);
    }

    private void showVisitors(UserListResult result) {
        List<UserListEntry> users = result != null && result.isSuccess() ? result.getUsers() : null;
        if (users == null || users.isEmpty()) {
            headerView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadingChanged(false);
        }
        // Slots past the list stay INVISIBLE so the row keeps its layout.
        for (int i = 0, size = avatarRow.getChildCount(); i < size; i++) {
            ImageView avatar = (ImageView) avatarRow.getChildAt(i);
            if (i >= users.size()) {
                avatar.setVisibility(View.INVISIBLE);
                continue;
            }
            avatar.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(users.get(i).getPic())
                    .error(R.drawable.kg_ting_user_center_fx_item_default_bg).into(avatar);
        }
    }

    public interface VisitorListener {
        void onLoadingChanged(boolean loading);
    }
}
