/*
 * Turns a list of RecommendItem objects into a three-column grid of square icon cells and loads
 * each icon with Glide after putting a fixed size into its URL. One selected position shows a tip
 * on its cell. The position is either set from outside or found during getView, when an icon's URL
 * key matches the keyword ignoring case. The adapter also owns a NetRequestor whose callbacks do
 * nothing and which is released through cancelLoading.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.playlist.recommend.RecommendItem;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/** 推荐图标 gridview 的 adapter */
public class RecommendGridAdapter extends AbstractKGAdapter<RecommendItem> implements NetRequestor.RequestCallback {

    private DelegateFragment fragment;

    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemHeight;

    private NetRequestor netHelper;

    private final static String emptyKey = null;

    private String keyword;

    // for recommend image url
    private static final String SIZE_FEILD = "{size}";

    public RecommendGridAdapter(DelegateFragment fragment, ArrayList<RecommendItem> objList) {
        super(objList);

        this.fragment = fragment;
        this.context = fragment.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The key passed here is always null.
        netHelper = new NetRequestor(fragment, this, emptyKey);

        // to cal item layout width and height
        int pagePaddng = context.getResources().getDimensionPixelSize(R.dimen.skin_grid_view_padding);
        int hSpacing = context.getResources().getDimensionPixelSize(R.dimen.skin_item_horizontal_spacing);

        // Three columns share the screen width less two paddings and two spacings. For a 1080 px
        // screen with 30 px padding and 20 px spacing, (1080 - 60 - 40) / 3 = 326 px, rounded down
        // by integer division. The height equals the width, so cells are square.
        this.itemWidth = (DisplayUtils.getScreenSize(this.context)[0] - 2 * pagePaddng - 2 * hSpacing) / 3;
        this.itemHeight = itemWidth;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return getDataList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playlist_recommend_icon_grid_item, null);
            holder = new GridItemHolder();
            holder.background = (KGImageView) convertView.findViewById(R.id.skin_bg);

            holder.selectedTip = (KGImageView) convertView.findViewById(R.id.selected_bg_tip);
            convertView.setTag(holder);

            // Size is set only when a cell is first inflated, and recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        RecommendItem recommendItem = getItem(position);
        if (recommendItem != null) {
            String iconUrl = recommendItem.getIcon();

            // Keyword matching only fills an empty selection, so the first matching cell drawn
            // wins. Later matches, or a changed keyword, leave it in place until
            // setSelectedPosition resets it, and which cell wins depends on the order getView
            // runs.
            if (keyword != null) {

                if (StringUtils.getUrlKey(iconUrl).equalsIgnoreCase(keyword)) {
                    if (selectedPosition == -1)
                        selectedPosition = position;
                }

            }
            // The {size} placeholder becomes 150 before loading, and URLs without it load
            // unchanged.
            iconUrl = iconUrl.replace(SIZE_FEILD, String.valueOf(150));
            holder.background.setTag(iconUrl);
            Glide.with(fragment)
                    .load(iconUrl)
                    .error(R.drawable.ic_playlist_recommend_icon_default)
                    .into(holder.background);

            // Visibility is set both ways so a recycled cell does not keep the tip from an earlier
            // position.
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.selectedTip.setVisibility(View.VISIBLE);
            } else {
                holder.selectedTip.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class GridItemHolder {
        KGImageView background;
        KGImageView selectedTip;
    }

    public void cancelLoading() {
        netHelper.release();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onSongsLoaded(KGSong[] songs) {

    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] songs, long playlistId, int result) {

    }

    @Override
    public void onRadioSongsLoaded(KGSong[] songs, int errCode, int queueId, Channel chi) {
    }
}
