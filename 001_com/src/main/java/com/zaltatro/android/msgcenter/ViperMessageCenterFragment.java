package com.zaltatro.android.msgcenter;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.adapter.MessageCenterAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgCenterItem;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTypes;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The message centre: a row for each of the app's notification accounts (MsgTypes.viperHifiKeys)
 * that holds messages for the signed-in user, newest first, with its latest message and unread
 * count. A row opens that account's messages (the community account on its own page) and counts
 * them as read.
 */
public class ViperMessageCenterFragment extends DelegateFragment implements AdapterView.OnItemClickListener {

    private static final String COMMUNITY_TAG = "viperhifi_community";

    private MessageCenterAdapter adapter;
    private View loadingBar;
    private View contentLayout;
    private View emptyView;
    private Subscription loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_msg_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("消息");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        loadingBar = findViewById(R.id.loading_bar);
        contentLayout = findViewById(R.id.content_layout);
        emptyView = findViewById(R.id.msg_empty_view);
        ListView listView = (ListView) findViewById(R.id.kg_msg_listview);
        adapter = new MessageCenterAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloaded on every return, so counts read in an account's page are gone.
        load();
    }

    private void load() {
        if (loading != null) {
            loading.unsubscribe();
        }
        loadingBar.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        loading = Observable.just(UserVipHelper.getLoginUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, ArrayList<MsgCenterItem>>() {
                    @Override
                    public ArrayList<MsgCenterItem> call(Long uid) {
                        return loadItems(uid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MsgCenterItem>>() {
                    @Override
                    public void call(ArrayList<MsgCenterItem> items) {
                        showItems(items);
                    }
                });
    }

    private static ArrayList<MsgCenterItem> loadItems(long uid) {
        ArrayList<MsgCenterItem> items = new ArrayList<MsgCenterItem>();
        List<Pair<MsgEntity, Integer>> conversations = MsgManager.loadSortedMsgs(uid, false);
        if (conversations == null) {
            return items;
        }
        for (Pair<MsgEntity, Integer> conversation : conversations) {
            MsgEntity last = conversation.first;
            if (last == null || !MsgFilter.isViperMsgTag(last.tag)) {
                continue;
            }
            MsgCenterItem item = new MsgCenterItem();
            item.tag = last.tag;
            item.msgEntity = last;
            item.message = last.message;
            item.msgType = last.msgtype;
            item.addTime = last.addtime;
            item.unreadCount = conversation.second;
            item.title = MsgTypes.getViperHifiName(last.tag);
            items.add(item);
        }
        return items;
    }

    private void showItems(ArrayList<MsgCenterItem> items) {
        loadingBar.setVisibility(View.GONE);
        adapter.setItems(items);
        contentLayout.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgCenterItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.unreadCount > 0) {
            MsgStatistics.markRead(UserVipHelper.getLoginUserId(), item.tag, item.msgEntity.msgid);
        }
        Bundle args = new Bundle();
        if (COMMUNITY_TAG.equals(item.tag)) {
            args.putString(ViperMsgSheQuFragment.MSG_TAG_KEY, item.tag);
            startFragment(ViperMsgSheQuFragment.class, args);
        } else {
            args.putString(ViperMsgDetailFragment.MSG_TAG_KEY, item.tag);
            startFragment(ViperMsgDetailFragment.class, args);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            loading.unsubscribe();
        }
    }
}
