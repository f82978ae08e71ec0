/*
 * Binds one media item per grid cell: a square thumbnail loaded from its file through Glide, a
 * badge for GIF paths, and a selection control. That control shows either an empty checkbox or the
 * item's place in the selection order. Selection state is not stored here; each bind asks the
 * AlbumsPresenter, and taps are reported to the MediaItemListener, which decides what changes.
 * With hideSelect set, the selection control is hidden entirely.
 */
package com.zaltatro.android.gallery.albums;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.widget.CountBadgeDrawable;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.android.gallery.util.MediaItemChecker;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.io.File;
import java.util.List;

/**
 * 相册内容适配器
 */
public class MediaGridAdapter extends AbstractKGAdapter<MediaItem> {
    private Activity  activity;
    /**
     * Pixel side length of each square thumbnail, computed once from the screen width.
     */
    private int itemSize;
    private MediaItemListener listener;
    private boolean hideSelect = false;
    private final AlbumsPresenter presenter;

    public MediaGridAdapter(Activity activity, List<MediaItem> datas
            , boolean hideSelect, AlbumsPresenter presenter,
                            MediaItemListener listener) {
        super(datas);
        this.activity = activity;
        this.hideSelect = hideSelect;
        this.listener = listener;
        int[] size = DisplayUtils.getScreenSize(activity);
        int dpm = DisplayUtils.dipToPx(activity, 10.0F);
        // Three columns with four 10 dp gaps; e.g. a 1080 px wide screen at 3x density gives (1080
        // - 4*30) / 3 = 320 px per cell.
        itemSize = (size[0] - 4 * dpm) / 3;
        this.presenter = presenter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final MediaItem item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.kg_album_square_select_photo_item, null);
            ImageView imageView = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_image);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                // Sizing happens only on fresh inflation; recycled cells keep the size they were
                // first given.
                layoutParams.height = layoutParams.width = itemSize;
            }
        }

        final ImageView imageView = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_image);
        final RelativeLayout layout = (RelativeLayout) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_select_container);
        ImageButton selected = (ImageButton) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_select);
        View cover = (View) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_cover);
        ImageView gif = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_sign_gif);
        TextView textSelected = (TextView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_select_2);

        // One badge drawable, created from the first bound cell's context, is shared by every
        // cell.
        if (gifDrawable == null) {
            gifDrawable =  new CountBadgeDrawable(context);
        }
        gif.setImageDrawable(gifDrawable);

        cover.setVisibility(View.GONE);
        selected.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_unselected);

        // Reset before the check because a recycled cell may have shown the badge for a GIF.
        gif.setVisibility(View.GONE);
        try {
            if (LoadingStateUtil.isGif(item.getPath())) {
                gif.setVisibility(View.VISIBLE);
            }

            Glide.with(context).load(new File(item.getPath())).asBitmap()
                    .placeholder(ResourceIds.DrawableRes2.kg_multi_images_item_default)
                    .into(imageView);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            // When loading throws OutOfMemoryError, the cell shows the default image instead of a
            // thumbnail.
            imageView.setImageResource(ResourceIds.DrawableRes2.kg_multi_images_item_default);
        }

        if (hideSelect) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Unselecting always goes through; selecting needs trySelectedMore to
                        // return true and then checkSelectable to accept the item, and
                        // checkSelectable is skipped when trySelectedMore refuses.
                        if (presenter.isSelected(item) || listener.trySelectedMore()) {
                            if (presenter.isSelected(item) || MediaItemChecker.checkSelectable(activity, item)) {
                                // Passes the state before the tap, so true means the item is
                                // currently selected.
                                listener.onItemSelectedChange(presenter.isSelected(item), item);
                            }
                        }
                    }
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });

        // Selected cells show the presenter's order number and the cover and hide the checkbox.
        // INVISIBLE rather than GONE keeps each view's layout space, so cells do not shift.
        if (presenter.isSelected(item)) {
            textSelected.setVisibility(View.VISIBLE);
            textSelected.setText(String.valueOf(presenter.getSelectionOrder(item)));
            cover.setVisibility(View.VISIBLE);
            selected.setVisibility(View.INVISIBLE);

        } else {
            textSelected.setVisibility(View.INVISIBLE);
            selected.setVisibility(View.VISIBLE);
            cover.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Created lazily in getView; null until the first cell is bound.
     */
    private CountBadgeDrawable gifDrawable;

    public interface MediaItemListener {
        void onItemSelectedChange(boolean selected, MediaItem item);
        void onItemClick(int position, MediaItem item);
        boolean trySelectedMore();
    }
}
