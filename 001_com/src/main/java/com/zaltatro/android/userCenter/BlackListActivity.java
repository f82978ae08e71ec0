package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.useraccount.entity.BlackUser;
import com.zaltatro.common.userinfo.protocol.BlackListProtocol;
import com.zaltatro.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's blacklist, opened from the message settings: every blocked user with a
 * button that takes them off the list.
 */
public class BlackListActivity extends KGSwipeBackActivity {
    private static final int PAGE_SIZE = 100;

    private final List<BlackUser> users = new ArrayList<>();
    private final UserAdapter adapter = new UserAdapter();
    private TextView emptyText;
    private final List<Subscription> subscriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("黑名单");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        emptyText = new TextView(this);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setPadding(0, 48, 0, 48);
        root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        loadList();
    }

    /** Loads every page of the list, then shows it. */
    private void loadList() {
        emptyText.setText("加载中…");
        emptyText.setVisibility(View.VISIBLE);
        subscriptions.add(Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, List<BlackUser>>() {
                    @Override
                    public List<BlackUser> call(Integer start) {
                        List<BlackUser> all = new ArrayList<>();
                        int index = start;
                        while (true) {
                            BlackListProtocol.BlackListResult result = BlackListProtocol.getBlackListPage(index, PAGE_SIZE);
                            if (result == null || result.status != 1 || result.page == null || result.page.list == null) {
                                return index == start ? null : all;
                            }
                            all.addAll(result.page.list);
                            index += result.page.list.size();
                            if (result.page.list.isEmpty() || index >= result.page.total) {
                                return all;
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BlackUser>>() {
                    @Override
                    public void call(List<BlackUser> loaded) {
                        if (loaded == null) {
                            emptyText.setText("加载失败");
                            return;
                        }
                        users.clear();
                        users.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        showEmptyIfNeeded();
                    }
                }));
    }

    private void showEmptyIfNeeded() {
        emptyText.setText("黑名单为空");
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Takes a user off the list on the server, then off the screen. */
    private void remove(final BlackUser user) {
        subscriptions.add(Observable.just(user)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BlackUser, BlackListProtocol.BlackListOperationResult>() {
                    @Override
                    public BlackListProtocol.BlackListOperationResult call(BlackUser target) {
                        return BlackListProtocol.operateBlackList(String.valueOf(target.userId), target.source, 2, 0, "", 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BlackListProtocol.BlackListOperationResult>() {
                    @Override
                    public void call(BlackListProtocol.BlackListOperationResult result) {
                        if (result != null && result.status == 1) {
                            users.remove(user);
                            adapter.notifyDataSetChanged();
                            showEmptyIfNeeded();
                        } else {
                            ToastUtils.showToast(BlackListActivity.this, "移除失败，请稍后再试");
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public BlackUser getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return users.get(position).userId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(BlackListActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(32, 24, 32, 24);
                TextView name = new TextView(BlackListActivity.this);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                Button removeButton = new Button(BlackListActivity.this);
                removeButton.setText("移除");
                row.addView(removeButton);
            }
            final BlackUser user = getItem(position);
            ((TextView) row.getChildAt(0)).setText(user.nickName);
            row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(user);
                }
            });
            return row;
        }
    }
}
