package com.zaltatro.android.app.msgchat.image.send.allalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;
import com.zaltatro.android.app.msgchat.image.widget.CountBadgeDrawable;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.io.File;
import java.util.List;

/**
 * Binds ImageItem entries to square cells, three per row, loading each file as a bitmap with Glide
 * and marking GIFs. Selection state lives on each ImageItem, so every bind first resets the
 * recycled cell and then reapplies the item's flag. A tap on the select area flips the flag and
 * reports the change to the ImageSelectListener; selecting also checks the format and the limit
 * first. A tap on the image reports its position.
 */
public class ImageGridAdapter extends AbstractKGAdapter<ImageItem> {
    private LayoutInflater inflater;
    private int itemSize;
    private Context context;
    private ImageSelectListener listener;
    private CountBadgeDrawable placeholderDrawable;

    public ImageGridAdapter(Context context, List<ImageItem> albums, ImageSelectListener listener) {
        super(albums);
        this.listener = listener;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        int screenWidth = DisplayUtils.getRealScreenSize(context)[0];
        // Three columns with four 10dp gaps. At 1080 px wide and density 3: 1080 - 4*30 = 960, and
        // 960 / 3 = 320 px per cell.
        itemSize = (screenWidth - DisplayUtils.dipToPx(context, 10.0F) * 4) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ImageItem item = getItem(position);
        if (convertView == null) {
            // The square size is set only on fresh inflation; recycled views keep the size they
            // already have.
            convertView = inflater.inflate(ResourceIds.Layout2.kg_multi_images_gallery_item, null);
            ImageView imgView = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_image);
            ViewGroup.LayoutParams lp = imgView.getLayoutParams();
            if (lp != null) {
                int wh = itemSize;
                lp.height = (lp.width = wh);
            }
        }
        ImageView image = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_image);
        View selectContainer = ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_select_container);
        final ImageButton selectButton = (ImageButton) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_select);
        final View coverView = ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_cover);
        final ImageView gifSign = (ImageView) ViewHolderUtils.findViewCached(convertView, ResourceIds.Id.image_item_sign_gif);
        // A single CountBadgeDrawable is created lazily and shared by the GIF sign of every cell.
        if (this.placeholderDrawable == null)
            this.placeholderDrawable = new CountBadgeDrawable(this.context);
        gifSign.setImageDrawable(this.placeholderDrawable);
        // Resets the cell to its unselected look, since a recycled convertView may still show the
        // previous item; the selected look is reapplied at the end.
        coverView.setVisibility(View.GONE);
        selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_unselected);
        gifSign.setVisibility(View.GONE);
        // An OutOfMemoryError while starting the load falls back to the default image.
        try {
            if (LoadingStateUtil.isGif(item.getPath()))
                gifSign.setVisibility(View.VISIBLE);
            Glide.with(this.context).load(new File(item.getPath())).asBitmap().placeholder(ResourceIds.DrawableRes2.kg_multi_images_item_default).into(image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            image.setImageResource(ResourceIds.DrawableRes2.kg_multi_images_item_default);
        }
        // Listeners are rebound on every bind, so a recycled cell acts on its current item and
        // position.
        selectContainer.setOnClickListener(new View.OnClickListener() {// 选中监听
            @Override
            public void onClick(View v) {
                // Deselecting is always allowed; no format or limit check applies.
                if (item.isSelected()) {// 已经选中了，现在取消选中
                    selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_unselected);
                    coverView.setVisibility(View.GONE);
                    item.setSelected(false);
                } else {
                    if (!ImageSizeUtil.isSupportedFormat(item.getPath())) {
                        ImageSizeUtil.showUnsupportedToast(context);
                        return;// 不支持的格式弹出toast
                    }
                    // With no listener there is no limit check, and selection proceeds.
                    if ((listener != null) && (!listener.canSelectedMore()))
                        return;
                    // 现在选中
                    selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_selected);
                    coverView.setVisibility(View.VISIBLE);
                    item.setSelected(true);
                }
                // Reported after the flag flips, so isSelected() gives the new state.
                if (listener != null) {
                    listener.onItemSelectedChange(item.isSelected(), item);
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {// 图片点击监听
            @Override
            public void onClick(View v) {
                if (listener != null)// 进入到预览界面
                    listener.onItemClick(position, item);
            }
        });
        // Reapplies the selected look for items already marked, after the reset above.
        if (item.isSelected()) {// 初始绘制时选中
            selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_selected);
            coverView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Implemented by AlbumMainActivity, which forwards these events to its presenter.
     */
    public interface ImageSelectListener {

        /**
         * 监听是否选中了图片
         *
         * @param isSelected
         * @param item
         */
        void onItemSelectedChange(boolean isSelected, ImageItem item);

        /**
         * 用户点击了
         *
         * @param position
         * @param item
         */
        void onItemClick(int position, ImageItem item);

        /**
         * 是否可以选择更多图片(根据最大选中数量来判断)
         *
         * @return
         */
        boolean canSelectedMore();
    }
}
