/*
 * Renders a singer's albums as list rows and opens an album's detail page when a row is tapped.
 * getView inflates or recycles a row and fills in the name, date, song count, cover, quality badge
 * and charge tag. It also stores the SingerAlbum on the row layout's tag. The one shared click
 * listener reads that tag back, checks the network, packs album and singer fields into a Bundle,
 * sets the play path and starts AlbumDetailFragment. A tap does nothing until setSingerInfo has
 * supplied a non-null singer, and setFolderPath and setFromMyFav only feed values used at click
 * time.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SingerAlbumAdapter extends BaseListAdapter<SingerAlbum> {

    private DelegateFragment fragment;
    private LayoutInflater   inflater;
    private boolean          showTitle   = true;
    private boolean          fromMyFav   = false;
    private SingerInfo       singerInfo;
    private String folderPath;
    /**
     * Four badge bitmaps are decoded once in the constructor and shared by every row, so binding a
     * row never decodes a resource again.
     */
    private Bitmap lqBitmap, cdBitmap, hiresBitmap, dsdBitmap;

    public SingerAlbumAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        // Field initializers run before the constructor body, so onClickListener is already built
        // when it is copied here.
        albumClickListener = onClickListener;
        lqBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_quality_album_lq);
        cdBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_quality_album_cd);
        hiresBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_quality_album_hires);
        dsdBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_quality_album_dsd);
    }

    public void setFromMyFav(boolean fromMyFav) {
        this.fromMyFav = fromMyFav;
    }

    public void setFolderPath(String fp) {
        this.folderPath = fp;
    }

    @Override
    public View getView(final int position, View convertView, @Nullable ViewGroup parent) {
        final AlbumViewHolder holder;
        View view = convertView;
        // A new holder is made only for a freshly inflated row; a recycled row brings its holder
        // back through its tag.
        if (view == null) {
            holder = new AlbumViewHolder();
            view = inflater.inflate(R.layout.kg_singer_album_list_item, null);
            holder.icon = (ImageView) view.findViewById(androidx.media.R.id.icon);
            holder.layout = (LinearLayout) view.findViewById(R.id.album_layout);
            holder.layout.setBackgroundDrawable(SkinEngine.getInstance().getListSelectorDrawable());
            holder.nameText = (TextView) view.findViewById(R.id.album_name);
            holder.singleSongTag = (ImageView) view.findViewById(R.id.album_single_song_tag_img);
            // The placeholder is set only when the row is first inflated, not on each bind.
            holder.icon.setImageResource(R.drawable.kg_new_album_default);
            holder.timeText = (TextView) view.findViewById(R.id.album_time);
            holder.songCountText = (TextView) view.findViewById(R.id.album_song_count);
            holder.qualityIcon = (ImageView) view.findViewById(R.id.album_quality_icon);

            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }
        // A position past the end of the list, or a missing list, returns the row without filling
        // it.
        if (dataList != null && position < dataList.size()) {
            SingerAlbum album = getItem(position);
            holder.nameText.setText(album.getAlbumName());
            // formatDate ignores its first argument, so only the publish time decides the text
            // shown.
            holder.timeText.setText(formatDate(album.getSingerName(), album.getPublishTime()));
            holder.songCountText.setText(String.valueOf(album.getSongCount()));

            // A null image URL becomes an empty string, which skips Glide below and only logs in
            // debug builds.
            String url = (album.getImageUrl() == null ? "" : DisplayUtils.getSizedImageUrl(fragment.getContext(), album.getImageUrl(),
                            2, false));
            holder.icon.setTag(url);
            if (!TextUtils.isEmpty(url))
                Glide.with(fragment).load(url)
                        .error(R.drawable.kg_new_album_default).dontAnimate().fitCenter().into(holder.icon);
            else if (DebugLog.isDebug)
                DebugLog.debug("SingerAlbumAdapter", "imge null:" + album.getAlbumName());
            holder.nameText.setVisibility(showTitle ? View.VISIBLE : View.GONE);

            // The badge tag joins the URL and the position as text, so an album with no image at
            // position 3 is tagged "3".
            holder.qualityIcon.setTag(url+position);
            // Quality 2, 3 and 4 pick the cd, hires and dsd bitmaps; 0, 1 and any other value fall
            // back to the lq bitmap.
            switch (album.getQuality()) {
                case 2:
                    holder.qualityIcon.setImageBitmap(cdBitmap);
                    break;
                case 3:
                    holder.qualityIcon.setImageBitmap(hiresBitmap);
                    break;
                case 4:
                    holder.qualityIcon.setImageBitmap(dsdBitmap);
                    break;
                case 0:
                case 1:
                default:
                    holder.qualityIcon.setImageBitmap(lqBitmap);
                    break;
            }

            // The charge tag is shown only when FeeChecker reports a charge; otherwise it is
            // hidden, which also clears a tag left on a recycled row.
            boolean single = false;
            boolean charge = FeeChecker.isCharge(album.getCharge());
            if (charge) {
                single = true;
                holder.singleSongTag.setImageResource(R.drawable.kg_singer_album_charge);
            }

            // The album rides on the layout's tag because one listener serves every row and needs
            // to know which album was tapped.
            holder.layout.setTag(album);
            holder.layout.setOnClickListener(albumClickListener);
            holder.singleSongTag
                    .setVisibility(single ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private View.OnClickListener albumClickListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network the tap only shows a toast and stops.
            if (!DisplayUtils.isNetworkAvailable(fragment
                    .getActivity())) {
                fragment.showToast(R.string.no_network);
                return;
            }
            SingerAlbum album = (SingerAlbum) v.getTag();
            // A tap does nothing if the row has no album tag or setSingerInfo was never called.
            if (album != null && singerInfo != null) {
                Bundle bundle = new Bundle();
                // The album id and singer id are cast to int, so values beyond int range wrap.
                bundle.putInt("albumid", (int) album.getAlbumId());
                bundle.putString("time", album.getPublishTime());
                bundle.putString("singer", album.getSingerName());
                bundle.putString("description", album.getDescription());
                // The detail page gets a URL sized with 1 and true, not the 2 and false used for
                // the row thumbnail.
                bundle.putString(
                        "imageurl",
                        DisplayUtils.getSizedImageUrl(
                                fragment.getContext(), album.getImageUrl(),
                                1, true));
                bundle.putString("mTitle", album.getAlbumName());
                bundle.putString("mTitleClass", album.getAlbumName());

                bundle.putInt("singerid", (int) singerInfo.id);
                bundle.putInt("album_charge", album.getCharge());
                bundle.putInt("album_count", album.getSongCount());
                bundle.putBoolean("is_from_my_fav", fromMyFav);
                bundle.putBoolean("is_from_singer", true);

                // The play path is folderPath, a fixed segment and the album name; an unset
                // folderPath is joined as the text null.
                ViperUtils.setPlayPath(folderPath+"/\u4e13\u8f91/"+album.getAlbumName());


                fragment.startFragment(AlbumDetailFragment.class, bundle);
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    private String formatDate(String albumId, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date date = format.parse(time);
            time = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception pe) {
            pe.printStackTrace();
            return "";
        }
        return time;
    }

    class AlbumViewHolder {
        LinearLayout layout;
        ImageView icon;
        ImageView qualityIcon;
        TextView nameText;
        TextView timeText;
        TextView songCountText;
        ImageView singleSongTag;
    }

    @Override
    public int getCount() {
        // A null or empty list both report zero rows.
        if (dataList != null && dataList.size() > 0)
            return dataList.size();
        return 0;
    }

    public void setSingerInfo(SingerInfo singerInfo) {
        this.singerInfo = singerInfo;
    }
}
