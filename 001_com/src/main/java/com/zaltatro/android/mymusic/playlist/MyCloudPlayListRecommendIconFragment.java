/*
 * Shows a grid of recommended playlist covers, lets the user pick one and saves it for the
 * playlist given in the fragment arguments. On start and on each refresh tap, the fragment posts
 * message 1 to the work handler to request the list. isRequestSuccess stores the fetched items,
 * and onRequestSucceeded either builds a fresh grid adapter or falls back to the refresh bar.
 * Tapping Save posts msgDoSave to uiHandler4, which reads the selected item and passes its id,
 * with the uid and rid arguments, to saveRecommendIcon on a background executor. That task reports
 * back through uiHandler4, broadcasts the change, updates the stored playlist icon and closes the
 * fragment.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.mymusic.playlist.recommend.RecommendIconFetcher;
import com.zaltatro.android.mymusic.playlist.recommend.RecommendIconRequester;
import com.zaltatro.android.mymusic.playlist.recommend.RecommendItem;
import com.zaltatro.android.mymusic.playlist.recommend.RecommendResult;
import com.zaltatro.android.netmusic.bills.AbstractNetRequestFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MyCloudPlayListRecommendIconFragment extends AbstractNetRequestFragment {

    private RecommendGridAdapter adapter;

    private GridView gridView;
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;

    private RequestHandler requestHandler;

    /**
     * Last fetch result, kept so iconItems can be read from it; it stays null when the fetch
     * returned nothing.
     */
    private RecommendResult iconListData;

    /**
     * Items shown in the grid; onRequestSucceeded treats null or empty the same as a failed
     * request.
     */
    private ArrayList<RecommendItem> iconItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playlist_recommend_icon_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupTitleDelegate();
        getTitleDelegate().setTitleRes(R.string.title_playlist_recommend_icon);
        getTitleDelegate().setCustomVisible(true);
        getTitleDelegate().setCustomTextRes(R.string.save);
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {

            @Override
            public void onCustomTextClick(View view) {
                // Dropping any pending save before posting a new one collapses rapid taps within
                // the 100 ms delay into a single save request.
                uiHandler4.removeMessages(msgDoSave);
                uiHandler4.sendEmptyMessageDelayed(msgDoSave, 100);
            }
        });

        initViews();
        showLoading();
        requestHandler = getWorkHandler();
        // Removing a queued request first keeps at most one pending copy of message 1, so a
        // refresh tap during start-up does not queue a second fetch.
        requestHandler.removeMessages(1);
        requestHandler.sendEmptyMessage(1);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection lives in the adapter, so the grid redraws all rows to move the highlight;
            // msgDoSave later reads the same position.
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }

    };

    private void initViews() {
        gridView = (GridView) findViewById(R.id.skin_grid);
        // A transparent selector stops the grid's default press highlight from hiding the
        // adapter's own selected-state drawing.
        gridView.setSelector(new ColorDrawable(0));

        gridView.setOnItemClickListener(itemClickListener);

        loadingBar = (LinearLayout) getView().findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) getView().findViewById(R.id.refresh_bar);

        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Network is checked before login, so an offline user only sees the no-network
                // toast; a logged-out user gets the login dialog and no request is sent.
                if (DisplayUtils.isNetworkAvailable(getContext())) {
                    if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }
                    showLoading();
                    requestHandler.removeMessages(1);
                    requestHandler.sendEmptyMessage(1);
                } else {
                    showToast(R.string.no_network);
                }
            }
        });
    }


    private void setupTitleDelegate() {
        enableTitleDelegate();
        getTitleDelegate().setSearchVisible(false);
        initDelegates();
    }

    private final int msgSaveSuccess = 1;
    private final int msgSaveFailed = 2;
    private final int msgDoSave = 3;
    /**
     * Created with the no-argument Handler, so messages run on the looper of the thread that
     * constructs the fragment; the save task posts here from its worker thread.
     */
    public Handler uiHandler4 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSaveSuccess:
                {
                    showToast("设置推荐封面成功");
                }
                break;

                case msgSaveFailed:
                {
                    showToast("设置推荐封面失败");
                }
                break;

                case msgDoSave:
                {
                    // Saving needs a selection inside the adapter's range; a position at or past
                    // getCount() does nothing and shows no toast.
                    if (adapter != null && adapter.getSelectedPosition() != -1 && adapter.getSelectedPosition() < adapter.getCount()) {
                        RecommendItem item = (RecommendItem) adapter.getItem(adapter.getSelectedPosition());
                        if (item == null) {
                            return;
                        }
                        int recomId = item.getRecomId();
                        Bundle intent = getArguments();
                        // The uid and rid arguments identify the user and playlist sent to the
                        // server; an absent key reads as 0.
                        long uid = intent.getLong("uid");
                        int rid = intent.getInt("rid");
                        saveRecommendIcon(uid, rid, recomId);
                    } else if (adapter != null && adapter.getSelectedPosition() == -1) {
                        // A selected position of -1 means nothing has been picked yet, so the user
                        // is asked to choose a cover first.
                        Toast.makeText(getContext(), "请先选择推荐封面", Toast.LENGTH_LONG).show();
                    }

                }

                default:
                    break;
            }
        };
    };

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Redraws existing rows on resume only when the grid has items; with no adapter,
        // getCount() is 0 and nothing happens.
        if (gridView != null && gridView.getCount() > 0) {
            gridView.invalidateViews();
        }
    }


    @Override
    protected boolean isRequestSuccess() {
        RecommendIconFetcher recommendIconFetcher = new RecommendIconFetcher(getContext());
        iconListData = recommendIconFetcher.fetch();
        // A non-null result counts as success even when its list is empty; onRequestSucceeded then
        // routes that case to the refresh bar.
        if (iconListData != null) {
            iconItems = iconListData.getList();
            return true;
        }
        return false;
    }

    @Override
    protected void onRequestSucceeded() {
        Bundle intent = getArguments();
        String iconName = intent.getString("currenticonName");
        // With no items, no adapter is set and the refresh bar is shown so the user can retry.
        if (iconItems != null && iconItems.size() > 0) {
            // The old adapter's loading is cancelled before it is replaced, so its pending work
            // does not keep running for a grid it no longer backs.
            releaseAdapter();
            adapter = new RecommendGridAdapter(this, iconItems);
            // The current icon name from the arguments is handed to the adapter.
            adapter.setKeyword(iconName);
            gridView.setAdapter(adapter);
            showGrid();
        } else {
            onRequestFailed();
        }
    }

    private void releaseAdapter() {
        if (adapter != null) {
            adapter.cancelLoading();
        }
    }

    @Override
    protected void onRequestFailed() {
        // Each view-state method shows exactly one of the loading bar, the refresh bar and the
        // grid, and hides the other two.
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    private void showGrid() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    private void saveRecommendIcon(final long uid, final int rid, final int recomId) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                RecommendIconRequester infoRequester = new RecommendIconRequester(getContext());
                // Ids travel as decimal strings, for example uid 12345 becomes "12345".
                RecommendIconRequester.IconInfo userData = infoRequester.fetchIcon(uid + "", rid + "", recomId + "");
                if (userData != null && userData.isSucceed()) {
                    uiHandler4.sendEmptyMessage(msgSaveSuccess);

                    Intent intent = new Intent("com.zaltatro.viper.action.action_playlist_recommend_icon_save_success");
                    intent.putExtra("iconurl", userData.getIcon());
                    Bundle intentData = getArguments();
                    // The rid argument doubles as the local list id, so the stored playlist row
                    // gets the new icon URL the server returned.
                    int listId = intentData.getInt("rid");
                    BroadcastUtils.send(intent);
                    KGPlayListDao.updateIconByListId(listId, userData.getIcon());
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.update_list_success_refresh"));
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.add_net_fav_success"));
                } else {
                    uiHandler4.sendEmptyMessage(msgSaveFailed);
                }
                // The fragment closes after every save attempt, success or failure, once the
                // result toast message has been posted.
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels the adapter's loading before the views go away, as in the replace path of
        // onRequestSucceeded.
        releaseAdapter();
        super.onDestroyView();
    }
}
