/*
 * Fills the album picker list. Each row shows an album's cover loaded through Glide, its name and
 * its item count, with the text colors taken from the current skin. A row click records that
 * position as selected and passes the position and album to the AlbumClickListener given at
 * construction. The check icon is drawn on whichever row matches the recorded position the next
 * time rows are bound.
 */
package com.zaltatro.android.gallery.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.ImageUrlHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonImageView;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.android.gallery.data.AlbumInfo;

import java.util.ArrayList;

/**
 * {@link AlbumSelectDialog} 相册列表弹窗适配器
 *
 */
public class AlbumListAdapter extends AbstractKGAdapter<AlbumInfo> {

    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first row carries the check icon until a row is clicked.
     */
    private int selectedPosition = 0;
    private AlbumClickListener listener;

    public AlbumListAdapter(Context context, ArrayList<AlbumInfo> albums
            , AlbumClickListener listener) {
        super(albums);
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE, so this fetches the system
        // LayoutInflater.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumInfo album = getItem(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(
                    ResourceIds.Layout2.kg_multi_images_album_list_item, parent, false);
        }

        ImageView image = (ImageView) ViewHolderUtils.findViewCached(
                convertView, ResourceIds.Id.album_item_image);
        TextView text = (TextView) ViewHolderUtils.findViewCached(
                convertView, ResourceIds.Id.album_item_name);
        TextView countView = (TextView) ViewHolderUtils.findViewCached(
                convertView, ResourceIds.Id.album_item_count);
        SkinCommonImageView selectIcon = (SkinCommonImageView) ViewHolderUtils.findViewCached(
                convertView, ResourceIds.Id.album_select);

        selectIcon.setVisibility(View.GONE);

        // 加载图片
        Glide.with(this.inflater.getContext()).
                load(ImageUrlHelper.buildUrl(album.coverPath)).
                error(ResourceIds.DrawableRes2.kg_multi_images_item_default).
                into(image);

        // 设置名称
        text.setText(album.name);
        text.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));

        // 设置数量
        countView.setText(album.count+"张");
        countView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the position; the icon moves when getView runs again for the rows,
                // e.g. after notifyDataSetChanged.
                selectedPosition = position;
                if (listener != null) {
                    listener.onAlbumClick(position, album);
                }
            }
        });

        // A recycled row may still show the icon from another position, so both branches set
        // visibility explicitly; the shown icon then has its skin applied again.
        if (selectedPosition == position) {
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.applySkin();
        } else {
            selectIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface AlbumClickListener {
        void onAlbumClick(int pos, AlbumInfo album);
    }
}
