package com.zaltatro.android.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The songs tab of the download manager: the song download tasks (file type 1, as DownloadManager makes them) still running and
 * those finished, in DownloadManagerFragmentListAdapter's two sections. The list is read on a
 * worker thread and bound on the main thread; refreshContent reads it again.
 */
public class DownloadManagerFragment extends DownloadManagerBaseFragment {

    /** The tab's title-bar menu; DownloadManagerMainFragment takes it when it builds the tab. */
    TitleBarDelegate.MenuListener menuListener;

    private DownloadManagerFragmentListAdapter adapter;

    private final RecyclerViewDelegate.RecyclerViewCallback recyclerListener = new RecyclerViewDelegate.RecyclerViewCallback() {
        @Override
        public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_download_manager_list_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableRecyclerViewDelegate(recyclerListener);
        initDelegates();
        refreshContent();
    }

    @Override
    public void refreshContent() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> downloading = nonNull(DownloadTaskDao.queryActiveTasksByType(1));
                final List<DownloadTask> downloaded = nonNull(DownloadTaskDao.queryFinishedTasksWithDetails(1));
                List<DownloadTask> all = new ArrayList<DownloadTask>(downloading);
                all.addAll(downloaded);
                long[] ids = new long[all.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = all.get(i).getFileId();
                }
                final Map<Long, KGFile> files = DownloadFacade.getFilesByIds(ids);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTasks(downloading, downloaded, files);
                    }
                });
            }
        });
    }

    private void showTasks(List<DownloadTask> downloading, List<DownloadTask> downloaded, Map<Long, KGFile> files) {
        if (!isAlive() || getRecyclerViewDelegate() == null) {
            return;
        }
        if (adapter == null) {
            adapter = new DownloadManagerFragmentListAdapter(this, downloading, downloaded, files, null, null, null);
            adapter.setEditBars(findViewById(R.id.top_float_edit_bar), findViewById(R.id.bottom_float_edit_bar));
            getRecyclerViewDelegate().setAdapter(adapter);
            getRecyclerViewDelegate().init();
        } else {
            adapter.updateAll(downloading, downloaded, files);
        }
    }

    private static List<DownloadTask> nonNull(List<DownloadTask> tasks) {
        return tasks != null ? tasks : new ArrayList<DownloadTask>();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
