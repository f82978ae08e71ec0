/*
 * Binds each album row in the album list. The cover is loaded through Glide from the cover path,
 * with a default drawable on error, and the name and count text are colored from the current skin.
 * A check mark shows only on the row whose position equals selectedPosition. A row tap records its
 * position and reports it, with the album, to the ItemClickListener passed in.
 */
package com.zaltatro.android.app.msgchat.image.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.image.ImageUrlHelper;
import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonImageView;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class ImageAlbumAdapter extends AbstractKGAdapter<AlbumItem> {
    private ItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first album is marked as selected before any tap.
     */
    private int selectedPosition = 0;

    public ImageAlbumAdapter(Context context, ArrayList<AlbumItem> list, ItemClickListener itemClickListener) {
        super(list);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = itemClickListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AlbumItem item = getItem(i);
        // A null view is inflated; otherwise a recycled row is rebound, so every widget below is
        // set again on each call.
        if (view == null) {
            view = inflater.inflate(ResourceIds.Layout2.kg_multi_images_album_list_item, viewGroup, false);
        }

        final ImageView imageView = (ImageView) ViewHolderUtils.findViewCached(view, ResourceIds.Id.album_item_image);
        final TextView textView = (TextView) ViewHolderUtils.findViewCached(view, ResourceIds.Id.album_item_name);
        final TextView countView = (TextView) ViewHolderUtils.findViewCached(view, ResourceIds.Id.album_item_count);

        final SkinCommonImageView checkBox = (SkinCommonImageView) ViewHolderUtils.findViewCached(view, ResourceIds.Id.album_select);

        checkBox.setVisibility(View.GONE);

        // fully qualified: the position parameter "i" would hide the image loader class name
        com.bumptech.glide.Glide.with(this.inflater.getContext()).load(ImageUrlHelper.buildUrl(item.getCoverPath())).error(ResourceIds.DrawableRes2.kg_multi_images_item_default).into(imageView);
        textView.setText(item.getName());
        textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));

        countView.setText(item.getCount()+ "\u5f20");
        countView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));

        // The listener is replaced on every bind so that it captures this call's position and
        // item; otherwise a recycled row would report the album it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the field changes here and no redraw is requested, so check marks follow
                // the new position when rows are next bound.
                selectedPosition = i;
                if (listener != null) {
                    listener.onItemClick(i, item);
                }
            }
        });

        // Visibility is set in both branches because a recycled row keeps whatever state its last
        // bind left.
        if (selectedPosition == i) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.applySkin();
        } else {
            checkBox.setVisibility(View.GONE);
        }

        return view;
    }

    public interface ItemClickListener {
        void onItemClick(int selectedIndex, AlbumItem item);
    }
}
