/*
 * Drives the multi-select edit mode of the music cloud list. loadFiles picks mode 1 (local files
 * not yet backed up) or mode 2 (files already in the cloud), fills that adapter group, builds a
 * key-to-position map and enters edit mode through the fragment's EditModeDelegate2. Selection is
 * held in two places that must agree. One is selectedFiles and positionMap here, keyed by keyOf;
 * the other is the position and item-id set passed to LoginManager, whose count drives the count
 * text and the select-all box. Long-press, item toggles, select-all and async reloads each update
 * both. The edit-mode exit callback clears them and sets loaded back to false, so loadFiles can
 * run again.
 */
package com.zaltatro.android.musiccloud.ui.presenter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.EditModeDelegate2;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.adapter.MusicCloudMainAdapter;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 云盘歌曲业务处理器
 * <p/>
 * <p>封装云盘歌曲列表的编辑模式逻辑，包括加载本地备份/网盘已备份文件、
 * 多选状态管理、长按选中、批量上传、数据刷新等功能。
 */
public class MusicCloudPresenter {

    private MusicCloudMainFragment fragment;
    private MusicCloudMainAdapter adapter;

    private int mode; // 当前模式: 1=本地备份, 2=网盘已备份
    private Callback callback;

    /**
     * True from the end of loadFiles until onExit. While it is true, loadFiles returns at once and
     * long-presses are swallowed; reset acts only while it is true.
     */
    private boolean loaded;
    private String sourceKey;

    private Map<Long, MusicCloudFile> selectedFiles;   // 已选文件: key -> MusicCloudFile
    private Map<Long, Integer> positionMap;            // key -> 列表位置(1 based)
    /**
     * Raised or lowered one file at a time by handleLongPress and toggleItem, and rebuilt from
     * scratch by recalcSelectedSize.
     */
    private long selectedSize = 0;                      // 已选总大小

    private EditModeDelegate2.EditModeCallback editModeCallback;
    private KGRecyclerView.OnItemLongClickListener longClickListener;

    /** 编辑模式状态回调 */
    public interface Callback {
        /** 进入编辑模式后触发 */
        void onLoaded();
        /** 编辑模式重置后触发 */
        void onReset();
    }

    public MusicCloudPresenter(MusicCloudMainFragment fragment, MusicCloudMainAdapter adapter) {
        selectedFiles = new ConcurrentHashMap<>();
        positionMap = new ConcurrentHashMap<>();
        editModeCallback = new EditModeDelegate2.EditModeCallback() {
            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onSelectAllChanged(boolean selectAll) {
            }

            @Override
            public void onDownload(KGSong[] kgSongs, String sourceName) {
            }

            @Override
            public void onExit() {
                // reset is called first, while loaded is still true, so its refresh is not skipped
                // before the fields below are cleared.
                MusicCloudPresenter.this.reset();
                selectedFiles.clear();
                positionMap.clear();
                LoginManager.clearSelection();
                LoginManager.setMusicCloudVisible(false);
                if (MusicCloudPresenter.this.callback != null) {
                    MusicCloudPresenter.this.callback.onReset();
                }
                loaded = false;
                mode=0;
                selectedSize=0;
                sourceKey="";
            }

            @Override
            public void onToggle() {
            }
        };
        longClickListener = new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView recyclerView, View view, int position, long itemId) {
                // A negative position, or an edit session that is already loaded, consumes the
                // press without selecting anything. true is returned in every case, so the press
                // is always reported as handled.
                if (position < 0) {
                    return true;
                }
                if (MusicCloudPresenter.this.isLoaded()) {
                    return true;
                }
                handleLongPress(recyclerView, view, position, itemId);
                return true;
            }
        };
        this.fragment = fragment;
        this.adapter = adapter;
        mode = 0;
        bindListeners();
    }

    /** 注册 Adapter 回调、编辑模式回调、长按监听 */
    private void bindListeners() {
        adapter.setGroupClickListener(new MusicCloudMainAdapter.GroupClickListener() {
            @Override
            public void onGroupClick(String groupKey) {
                if (groupKey.equals("group_music_cloud")) {
                    loadCloudFiles();
                } else {
                    loadLocalFiles();
                }
            }
        });

        adapter.setEditDoneListener(new MusicCloudMainAdapter.EditDoneListener() {
            @Override
            public void onEditDone() {
                reset();
            }
        });

        editDelegate().setEditModeCallback(editModeCallback);

        editDelegate().setAddToListener(new EditModeDelegate2.OnAddToListener() {
            @Override
            public void onAddTo() {
                // recalcSelectedSize flips the select-all box and rebuilds the selection and byte
                // total from the box's new state.
                recalcSelectedSize();
            }
        });

        editDelegate().setUploadListener(new EditModeDelegate2.OnUploadListener() {
            @Override
            public void onUpload() {
                if(MusicCloudManager.getInstance().isUploadDisabled()){
                    showToast("");
                }else {
                    uploadSelected();
                }


            }
        });

        viewDelegate().getRecyclerView().setOnItemLongClickListener(longClickListener);
    }

    private View emptyView;
    private TextView emptyText;

    public void setEmptyViews(View emptyView,TextView emptyText){
        this.emptyView=emptyView;
        this.emptyText=emptyText;
    }
    public void updateEmptyTip() {
        if(mode==1){
            // The empty view is made visible in modes 1 and 2 regardless of the count. In mode 1
            // the text is the adapter's file count followed by a fixed suffix, and mode 2 shows a
            // fixed line. setEmptyViews must have been called first, because both views are used
            // without null checks.
            String emptyTipString=adapter.getFileCount()+"\u9996本地可备份歌曲";
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(emptyTipString);
        }else if(mode==2){
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("云盘歌曲永不丢失，多终端随时听");
        }
    }

    /** 加载本地可备份文件 */
    public void loadLocalFiles() {
        loadFiles(1);
    }

    /** 加载网盘已备份文件 */
    public void loadCloudFiles() {
        loadFiles(2);
    }

    /** 刷新当前模式的文件列表 */
    public void refresh() {
        // With mode 0, which applies before loadFiles or after exit, loadAsync takes the cloud
        // branch.
        loadAsync(mode);
    }

    /** 异步从 MusicCloudManager 拉取文件列表并更新Adapter */
    public void loadAsync(final int source) {
        // The list is built on an io thread and applied on the main thread. The empty string only
        // starts the chain; the map ignores it.
        Observable.just("").map(new Func1<String, ArrayList<MusicCloudFile>>() {
            @Override
            public ArrayList<MusicCloudFile> call(String params) {
                // Source 1 builds local files. Any other value fetches the cloud list with true,
                // whereas loadFiles and refreshData pass false.
                if (source == 1) {
                    return buildLocalFiles();
                }
                ArrayList<MusicCloudFile> files = MusicCloudManager.getInstance().getCloudFileArrayList(true);
                return files;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<MusicCloudFile>>() {
            @Override
            public void call(ArrayList<MusicCloudFile> files) {
                adapter.setGroupFiles(files, source == 1 ? "group_local_music_un_backup" : "group_music_cloud");
                // Restore mode clears LoginManager's selection and re-selects every file whose key
                // is still in selectedFiles, at its new position, so a selection survives a reload
                // that reorders the list. selectedSize is reused as it stands.
                buildPositions(files,true);
                updateCountText(LoginManager.getSelectedCount(), selectedSize);
                updateSelectAllState();
                adapter.notifyDataSetChanged();
                updateEmptyTip();
            }
        });
    }

    /** 重新计算已选文件总大小并刷新列表和顶部栏 */
    public void recalcSelectedSize() {
        selectedSize = 0;
        if (adapter == null) {
            return;
        }
        if (editDelegate().getCheckBox() != null) {
            // The box is toggled first, and selectAll is then applied from its new state, so each
            // call alternates between selecting every file of the mode and none. Sizes are then
            // summed over LoginManager's positions, skipping group header rows. Example: with the
            // box unchecked and local files of 2, 3 and 5 MB, a call checks the box and sets the
            // total to 10 MB.
            toggleSelectAllBox();
            selectAll(editDelegate().getCheckBox().isChecked());
            for (int position : LoginManager.getSelectedPositions()) {
                Object item = adapter.getItemAt(position, false);
                if (item != null && !(item instanceof MusicCloudMainAdapter.GroupInfo)) {
                    long size = ((MusicCloudMainAdapter.ChildItem) item).getFile().getSize();
                    selectedSize += size;
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateCountText(LoginManager.getSelectedCount(), selectedSize);
    }

    public void toggleSelectAllBox() {
        if (editDelegate().getCheckBox() != null) {
            editDelegate().getCheckBox().toggle();
        }
    }

    /** 更新顶部计数文字
     * @param count 已选数量
     * @param size 已选总大小
     *  */
    public void updateCountText(int count, long size) {
        if (editDelegate().getCountText() == null) {
            return;
        }
        // The over-quota form applies only outside mode 2, when at least one file is selected and
        // the selected bytes exceed the remaining space. The colour span covers just the size
        // text, from the end of the count to the end of the size. Example: 3 files totalling 600
        // MB against 500 MB remaining takes this branch.
        if (mode != 2 && size > MusicCloudManager.getInstance().getRemainingSpace() && count > 0) {
            String countString = (new StringBuilder()).append("").append(count).append("").toString();
            String sizeString = MusicCloudUtils.formatSize(size);
            String total ="/"+MusicCloudUtils.formatSize(MusicCloudManager.getInstance().getRemainingSpace());
            String content = countString + sizeString + total;
            SpannableStringBuilder build = new SpannableStringBuilder();
            build.append(content);
            build.setSpan(new ForegroundColorSpan(Color.parseColor("")), countString.length(), countString.length() + sizeString.length(), 34);
            editDelegate().getCountText().setText(build);
        } else {
            StringBuilder builder = (new StringBuilder()).append("")
                    .append(count)
                    .append("");
            // In mode 2 the size is shown only when something is selected, and the remaining space
            // never is. In other modes both are always shown, so entering edit mode shows a zero
            // size over the remaining space.
            if (mode == 2) {
                if (count > 0) {
                    builder.append("");
                    builder.append(MusicCloudUtils.formatSize(size));
                }
            } else {
                builder.append("");
                builder.append(MusicCloudUtils.formatSize(size));
                builder.append("/"+MusicCloudUtils.formatSize(MusicCloudManager.getInstance().getRemainingSpace()));
            }
            editDelegate().getCountText().setText(builder.toString());
        }
    }


    public void setSelectAllChecked(boolean checked) {
        if (editDelegate().getCheckBox() != null) {
            editDelegate().getCheckBox().setChecked(checked);
        }
    }

    /** 获取EditModeDelegate2引用 */
    private EditModeDelegate2 editDelegate() {
        return fragment.getRecyclerEditModeDelegate();
    }

    /** 获取RecyclerViewDelegate引用 */
    private RecyclerViewDelegate viewDelegate() {
        return fragment.getRecyclerViewDelegate();
    }

    private String sourcePath() {
        return fragment.getSourcePath();
    }

    public AbsBaseActivity activity() {
        return fragment.getContext();
    }

    private void showToast(String msg) {
        fragment.showToast(msg);
    }

    public void setDeleteListener(EditModeDelegate2.OnDeleteListener listener) {
        editDelegate().setDeleteListener(listener);
    }

    /** 重置编辑模式: 重新加载数据、退出编辑模式、触发 onReset 回调 */
    public void reset() {
        // Does nothing before loadFiles has finished, or after the exit callback has cleared
        // loaded.
        if (editDelegate() == null || !loaded) {
            return;
        }
        // Data is rebuilt before exitEditMode, so the list leaves edit mode with both groups
        // refreshed.
        refreshData();
        editDelegate().exitEditMode();
        if (callback != null) {
            callback.onReset();
        }
    }

    /** 刷新数据：重新加载本地和网盘文件列表 */
    private void refreshData() {
        ArrayList<MusicCloudFile> localFiles = buildLocalFiles();
        // The cloud list is copied into a new list for the adapter. The ready flag cleared here is
        // set to true again by loadFiles.
        ArrayList<MusicCloudFile> cloudFiles =  new ArrayList(MusicCloudManager.getInstance().getCloudFileArrayList(false));
        adapter.setDataReady(false);
        adapter.setFiles(localFiles, cloudFiles);
    }

    /**
     * 构建本地备份文件列表
     *
     * <p>域对象映射为MusicCloudFile
     *
     * @return 本地文件列表
     */
    private ArrayList<MusicCloudFile> buildLocalFiles() {
        ArrayList<MusicCloudFile> files = new ArrayList<MusicCloudFile>();
        for (LocalMusic m : MusicCloudManager.getInstance().getLocalCloudMusics()) {
            files.add(new MusicCloudFile(m));
        }
        return files;
    }

    /** 执行批量上传：从Adapter中获取已选文件，交给Fragment上传 */
    private void uploadSelected() {
        // The trace event is sent before the empty check, so it is logged even when nothing is
        // uploaded.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity(), EasyTraceEvent.EVENT_20254).setSvar1(""));
        int[] indexes = LoginManager.getSelectedPositions();
        ArrayList<MusicCloudFile> selectedList = adapter.getFilesAt(indexes);
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }
        // Selected positions come from LoginManager, not from selectedFiles. With 5 local files,
        // selecting all 5 gives originType 3 and selecting 4 gives 2.
        int originType = selectedList.size() == adapter.getLocalFiles().size() ? 3 : 2;
        fragment.uploadFiles(selectedList, originType);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 处理长按选中事件
     *
     * @param recyclerView RecyclerView实例
     * @param view         被长按的Item视图
     * @param position     Item位置
     * @param itemId       Item的ID
     */
    public void handleLongPress(KGRecyclerView recyclerView, View view, int position, long itemId) {
        // Header rows and rows without a file are ignored. For a file row, its size is added,
        // loadFiles is run for its group, and only then is the file marked selected. The order
        // matters because loadFiles sets mode and positionMap, which setSelected reads through
        // keyOf.
        Object item = adapter.getItemAt(position, false);
        if (item == null) {
            return;
        }
        if ((item instanceof MusicCloudMainAdapter.GroupInfo)) {
            return;
        }
        MusicCloudMainAdapter.ChildItem child = (MusicCloudMainAdapter.ChildItem) item;
        if (child.getFile() == null) {
            return;
        }
        long size = child.getFile().getSize();
        String sourceKey = child.getGroupKey();
        selectedSize += size;
        if ("group_local_music_un_backup".equals(sourceKey)) {
            loadLocalFiles();
        } else {
            loadCloudFiles();
        }
        MusicCloudFile selectedFile = child.getFile();
        setSelected(selectedFile, itemId, true);
        if (editDelegate().isAllSelected()) {
            setSelectAllChecked(true);
        } else {
            setSelectAllChecked(false);
        }
        adapter.notifyDataSetChanged();
        updateCountText(LoginManager.getSelectedCount(), selectedSize);
    }

    /**
     * 设置文件选中/取消选中状态
     *
     * @param file     目标文件
     * @param itemId   Item的ID
     * @param selected true=选中, false=取消选中
     */
    private void setSelected(MusicCloudFile file, long itemId, boolean selected) {
        long key = keyOf(file);
        // The key must already be in positionMap; an absent key makes this Integer unboxing throw
        // a NullPointerException. When two files share a key, the key holds the later file's
        // position.
        int position = (Integer) positionMap.get(key);
        if (selected) {
            selectedFiles.put(key, file);
            LoginManager.select(position, itemId);
        } else {
            selectedFiles.remove(key);
            LoginManager.unselect(position, itemId);
        }
    }

    /**
     * 全选或全不选
     *
     * <p>全选时记录所有文件到LoginManager，全不选时清空选中Map
     *
     * @param selectAll true=全选, false=全不选
     */
    private void selectAll(boolean selectAll) {
        LoginManager.clearSelection();
        if (selectAll) {
            // Selecting all rebuilds positions without restore and puts every file of the current
            // mode into selectedFiles. Clearing empties only selectedFiles, because LoginManager's
            // selection was already cleared above in both cases.
            ArrayList<MusicCloudFile> files = mode == 1?adapter.getLocalFiles():adapter.getCloudFiles();
            buildPositions(files,false);
            buildSelectedMap(files);
            LoginManager.selectAll(adapter.getAllPositions(), adapter.getSongIds());
        } else {
            selectedFiles.clear();
        }
    }

    /**
     * 构建位置映射表: key -> 1-based position
     *
     * <p>将文件列表中的每个文件唯一键映射到其在列表中的位置。
     * 如果需要同时恢复已选状态,传入true。
     *
     * @param files       文件列表
     * @param restoreMode 是否恢复选中状态
     */
    private void buildPositions(List<MusicCloudFile> files, boolean restoreMode) {
        positionMap.clear();
        if (restoreMode) {
            LoginManager.clearSelection();
        }
        for (int i = 0; i < files.size(); i++) {
            MusicCloudFile file = files.get(i);
            long key = keyOf(file);
            int position = i + 1;
            positionMap.put(key, position);
            if (restoreMode && selectedFiles.containsKey(key)) {
                // In mode 2 the item id is the file's uploaded byte count; in other modes it is
                // the position itself. For example, the third local file is selected as position 3
                // with item id 3.
                long itemId = mode == 2 ? file.getUploadedBytes() : position;
                LoginManager.select(position, itemId);
            }
        }
    }

    /**
     * 构建选中状态映射表
     *
     * @param files 文件列表
     */
    private void buildSelectedMap(List<MusicCloudFile> files) {
        selectedFiles.clear();
        for (int i = 0; i < files.size(); i++) {
            MusicCloudFile file = files.get(i);
            selectedFiles.put(keyOf(file), file);
        }
    }

    /** 根据全选状态更新CheckBox显示 */
    private void updateSelectAllState() {
        // The box is checked only when the selected count equals the adapter's file count exactly,
        // so 0 files with 0 selected also checks it.
        if (adapter.getFileCount() != LoginManager.getSelectedCount()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
    }

    /**
     * 文件在positionMap/selectedFiles中的key
     * 本地模式使用AudioId作为key
     * 其他模式使用UploadedBytes作为key
     *
     * @param musicCloudFile file
     * @return key
     */
    private long keyOf(MusicCloudFile musicCloudFile) {
        // mode must be set before this is used, because the same file gets a different key in mode
        // 1. Mode 0 uses uploaded bytes, as mode 2 does.
        if (mode == 1) {
            return musicCloudFile.getAudioId();
        }
        return musicCloudFile.getUploadedBytes();
    }


    /**
     * 加载并展示指定模式的云盘文件列表，并进入编辑模式
     *
     * @param fileMode 1=本地备份, 2=网盘已备份
     */
    public void loadFiles(int fileMode) {
        // After the first call, later calls from group clicks or long-presses leave mode and the
        // lists untouched until onExit clears loaded.
        if (loaded) {
           return;
        }
        // mode is set before buildPositions calls keyOf, so the keys match the chosen group.
        mode = fileMode;
        adapter.setDataReady(true);
        if (mode == 2) {
            ArrayList<MusicCloudFile> files = new ArrayList<>(MusicCloudManager.getInstance().getCloudFileArrayList(false));
            adapter.setGroupFiles(files, "group_music_cloud");
            editDelegate().setListType(23);
            buildPositions(files,false);
        } else {
            ArrayList<MusicCloudFile> files = new ArrayList<>(buildLocalFiles());
            adapter.setGroupFiles(files, "group_local_music_un_backup");
            editDelegate().setListType(26);
            buildPositions(files,false);
        }

        editDelegate().setAllDownloadVisible(false);
        editDelegate().setSourceName(sourcePath());
        editDelegate().setTitle(activity().getString(R.string.kg_listen_slide_menu_music_cloud));
        editDelegate().enterEditMode(adapter, viewDelegate().getRecyclerView());
        // The count text starts at zero even if handleLongPress has already raised selectedSize;
        // that caller updates the text right afterwards.
        updateCountText(0, 0);
        LoginManager.setMusicCloudVisible(true);
        if (callback != null) {
            callback.onLoaded();
        }
        updateEmptyTip();
        // loaded is set last, so onLoaded and the empty tip above still run while it is false.
        loaded=true;
    }

    public void toggleItem(KGRecyclerView kgRecyclerView, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        if (checkBox == null) {
            return;
        }
        // The new state is read from the row's checkbox before the box is toggled, which keeps the
        // selection and the box in step; rows without a checkBox are ignored. Example: after 6 MB
        // are chosen, selecting a 4 MB file shows 10 MB, and unselecting it returns the total to 6
        // MB.
        boolean selected = !checkBox.isChecked();
        MusicCloudFile file = adapter.getFileAt(position);
        setSelected(file, id, selected);
        if (adapter.getFileCount() != LoginManager.getSelectedCount()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        checkBox.toggle();
        long size = file.getSize();
        if (selected) {
            selectedSize += size;
        } else {
            selectedSize -= size;
        }
        updateCountText(LoginManager.getSelectedCount(), selectedSize);
    }

}
