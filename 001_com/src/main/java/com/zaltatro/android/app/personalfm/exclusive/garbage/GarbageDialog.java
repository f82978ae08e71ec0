/*
 * Shows a bottom sheet listing the current song followed by the given singer tags, and turns a tap
 * on a row into a personal FM dislike. The constructor builds the row list, hands a copy to
 * GarbageDialogAdapter, sizes the list, and adds it as the dialog body. Taps are mapped back to
 * the same row list by index. A tag row blocks that singer. A song row removes the song from
 * playback unless an optional filter claims it. Every tap that passes the network and service
 * checks ends by dismissing the dialog.
 */
package com.zaltatro.android.app.personalfm.exclusive.garbage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.PersonalFmUpdater;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.sizebottom.SizeBottomDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GarbageDialog extends SizeBottomDialog {

    /**
     * Must not be null: its display name and hash fill the first row in the constructor.
     */
    private KGMusic song;
    /**
     * Passed back unchanged as the arg of the refresh event posted after a singer is blocked.
     */
    private int source;
    /**
     * Row list in display order, with the song at index 0 and the tags after it. Click indices are
     * read from this list, so it must keep the same order as the adapter's copy.
     */
    private ArrayList<GarbageItems.GarbageItem> entries;
    private ArrayList<GarbageItems.GarbageTag> tags;
    private GarbageDialogAdapter adapter;
    private TextView titleText;
    private LayoutInflater inflater;
    private View contentView;
    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    // set by initLayout() while the superclass is being constructed
    private View titleLayout;
    private DelegateFragment fragment;
    /**
     * Only set for singer rows while the FM is activated, and cleared again within the same tap
     * once the event is posted.
     */
    private boolean needRefresh = false;

    /**
     * Optional; while it is null, tapping the song row always removes the song.
     */
    private GarbageFilter filter;

    public GarbageDialog(DelegateFragment fragment, ArrayList<GarbageItems.GarbageTag> tags,
                         int source, KGMusic song) {
        super(fragment.getContext());
        this.song = song;
        this.source = source;
        entries = new ArrayList<>();
        this.fragment = fragment;
        this.tags = tags;
        // The song row goes first, so the tags occupy indices 1 and up.
        entries.add(new GarbageItems.GarbageSong(song.getDisplayName(), song.getHash()));
        entries.addAll(tags);
        adapter = new GarbageDialogAdapter(getContext());
        adapter.setItems(entries);

        titleText = titleLayout.findViewById(R.id.common_botton_dialog_titleview);

        inflater = LayoutInflater.from(fragment.getContext());
        contentView = inflater.inflate(R.layout.mv_singer_dialog_content, null, false);
        recyclerView = contentView.findViewById(R.id.mv_singer_dialog_recycle_view);
        layoutManager = new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int index, long id) {

                // Network and service checks run before anything changes; if either fails, the
                // dialog stays open.
                if (!DisplayUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, "未找到可用网络");
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(context);
                    return;
                }
                // When the FM is not activated, PersonalFmManager drops its first song before
                // either row branch runs.
                if (!FavPlaylistLoader.isFmActivated()) {
                    PersonalFmManager.getInstance().removeFirstSong();
                }
                GarbageItems.GarbageItem entry = entries.get(index);
                PersonalFmManager.getInstance().setLastIndex(-1);
                if (entry instanceof GarbageItems.GarbageTag) {
                    if (FavPlaylistLoader.isFmActivated()) {
                        needRefresh = true;
                    }
                    GarbageItems.GarbageTag tag = (GarbageItems.GarbageTag) entry;
                    // The singer goes on the personal FM's black list (and into its trash can).
                    SingerInfo singerInfo = new SingerInfo();
                    singerInfo.setId(tag.getTagId());
                    singerInfo.setName(tag.getName());
                    PersonalFmUpdater.blockSinger(singerInfo);
                    ToastUtils.showToast(context, "已移除，将不再为您推荐该歌手的歌曲");
                } else if (entry instanceof GarbageItems.GarbageSong) {
                    // A filter whose accept() returns true takes over the song row: nothing is
                    // removed or tracked, but the dialog is still dismissed.
                    if (filter == null || !filter.accept()) {
                        PlaybackServiceUtil.removeMusic(song);
                        ToastUtils.showToast(context, "已移除，将不再为您推荐该歌曲");
                        if (song != null) {
                            BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.GUESS_LIKE_FM_TRASH)
                                    .setFt("猜你喜欢电台-垃圾桶")
                                    .setSh(song.getHash())
                                    .setSn(song.getSongName())
                                    .setFo(song.getSourcePath()));
                        }
                    }
                }
                // Only a singer row tapped while the FM is activated reaches here with the flag
                // set; the posted event carries source in arg.
                if (needRefresh) {
                    needRefresh = false;
                    PersonalFmEvent event1 = new PersonalFmEvent(288);
                    event1.arg = source;
                    EventBus.getDefault().post(event1);
                }
                dismiss();
            }
        });
        int entriesCount = entries.size();
        // Above five rows the list gets a fixed height and can over-scroll. For example, the song
        // plus two tags gives 3 rows, sized at three times the row height with over-scroll off,
        // while 7 rows use the mv_singer_dialog_height dimension.
        if (entriesCount > 5) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        } else {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        titleText.setText("选择原因");
        // The height is written into the list's existing params before the list is added as the
        // dialog body.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = (entriesCount > 5) ? getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mv_singer_dialog_height) : entriesCount *
                getContext().getResources().getDimensionPixelOffset(R.dimen.dialog8_row_height);
        setNegativeText("取消");
        // contentView must already be inflated, since createBodyViews returns it.
        addBodyViews(createBodyViews());
    }

    @Override
    protected View initLayout() {
        // Inflated with no parent; the returned view becomes the title area, and the constructor
        // later looks up the title text inside it.
        titleLayout = getLayoutInflater().inflate(R.layout.comm_bottom_dialog_title_layout, null);
        return titleLayout;
    }

    @Override
    protected View[] createBodyViews() {
        // The single body view is the list container inflated in the constructor.
        return new View[]{contentView};
    }

    /**
     * Takes effect for taps after the call; passing null restores the default song removal.
     */
    public void setFilter(GarbageFilter filter) {
        this.filter = filter;
    }

    /**
     * accept() is asked only when the song row is tapped; returning true means the caller has
     * handled it.
     */
    public interface GarbageFilter {
        boolean accept();
    }

}
