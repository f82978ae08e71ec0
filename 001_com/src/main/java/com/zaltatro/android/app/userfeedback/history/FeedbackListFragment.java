package com.zaltatro.android.app.userfeedback.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.entity.FeedbackListItem;
import com.zaltatro.android.app.userfeedback.history.net.FeedbackListParser;
import com.zaltatro.android.app.userfeedback.history.net.FeedbackListRequest;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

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
 * The user's feedback history: each feedback the user sent, newest as the server lists them. A row
 * opens FeedbackDetailFragment, the conversation with the replies to that feedback. The list is
 * asked for by the user id and the device id that the feedback was sent with.
 */
public class FeedbackListFragment extends KGSwipeBackActivity {

    private final List<FeedbackListItem> items = new ArrayList<FeedbackListItem>();
    private ListAdapter adapter;
    private TextView tipsView;
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(buildContent());
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(getString(R.string.my_feedback));
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    private View buildContent() {
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(items.get(position));
            }
        });
        root.addView(listView);
        tipsView = new TextView(this);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setText("正在加载...");
        root.addView(tipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private void loadList() {
        loadSubscription = Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, List<FeedbackListItem>>() {
                    @Override
                    public List<FeedbackListItem> call(Integer ignored) {
                        Hashtable<String, Object> params = new Hashtable<String, Object>();
                        params.put("uid", String.valueOf(UserVipHelper.getLoginUserId()));
                        params.put("deviceid", CommonSettingPrefs.getInstance().getUuid());
                        // The sign is computed over the table before it holds "sign".
                        params.put("sign", FeedbackSigner.sign(params, "FEEDBACK_SIGN_SALT"));
                        List<FeedbackListItem> list = new ArrayList<FeedbackListItem>();
                        FeedbackListParser parser = new FeedbackListParser();
                        try {
                            RequestExecutor2.create().execute(new FeedbackListRequest(params), parser);
                            parser.getResponseData(list);
                        } catch (Exception e) {
                            if (DebugLog.isDebug) {
                                DebugLog.logError("zlx_fb", "fb list request failed: " + e.getMessage());
                            }
                            return null;
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FeedbackListItem>>() {
                    @Override
                    public void call(List<FeedbackListItem> list) {
                        items.clear();
                        if (list != null) {
                            items.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        if (list == null) {
                            tipsView.setText("未找到可用网络..");
                        } else {
                            tipsView.setText("还没有任何反馈...");
                        }
                        tipsView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void openDetail(FeedbackListItem item) {
        Intent intent = new Intent(this, FeedbackDetailFragment.class);
        intent.putExtra("EXTRA_FID", String.valueOf(item.getFid()));
        intent.putExtra("EXTRA_INIT_CONTENT", item.getContent());
        intent.putExtra("EXTRA_INIT_TIME", item.getAddTime());
        startActivity(intent);
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getFid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(FeedbackListFragment.this);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                row.addView(new TextView(FeedbackListFragment.this));
                row.addView(new TextView(FeedbackListFragment.this));
            }
            FeedbackListItem item = items.get(position);
            ((TextView) row.getChildAt(0)).setText(item.getContent());
            ((TextView) row.getChildAt(1)).setText(item.getAddTime());
            return row;
        }
    }
}
