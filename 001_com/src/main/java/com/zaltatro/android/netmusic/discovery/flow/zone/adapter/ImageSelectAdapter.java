/*
 * Holds up to nine picked images for a grid of square cells, plus a trailing "add" cell while
 * fewer than nine are picked. The caller builds each cell with createItemView and then fills it
 * with bindItemView, using getItemType to decide between the add cell and an image cell. Tapping
 * an image opens a preview of all picked paths. Tapping the delete mark removes that image,
 * reports the new cell count through OnImageCountListener and then forwards the click to the
 * caller's remove listener.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.widget.CountBadgeDrawable;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.PreviewActivity;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter {
    /**
     * One badge drawable, created on first use, is shared by the GIF marker of every cell.
     */
    private CountBadgeDrawable gifDrawable;

    static class ImageItemHolder {
        public ImageView imageView;
        public ImageView deleteView;
        public ImageView gifView;
    }

    private Context context;
    /**
     * The picked images in display order; cell positions index into this list.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    private View.OnClickListener addClickListener;
    private View.OnClickListener removeClickListener;
    /**
     * Edge length in pixels of each square cell, so that four cells and their gaps fill the screen
     * width.
     */
    private int itemSize;
    private Drawable addDrawable;
    private OnImageCountListener changeListener;

    public ImageSelectAdapter(Context context, View.OnClickListener addClickListener, View.OnClickListener
            removeClickListener) {
        this.context = context;
        this.addClickListener = addClickListener;
        this.removeClickListener = removeClickListener;
        int screenWidth = DeviceUtils.getScreenWidth(context);
        screenWidth -= DeviceUtils.dpToPx(context, 15) * 2;
        screenWidth -= DeviceUtils.dpToPx(context, 10) * 3;
        // The width minus two 15 dp outer margins and three 10 dp gaps, split four ways; at 3 px
        // per dp, 1080 − 90 − 90 = 900, giving 225 px cells.
        itemSize = screenWidth / 4;

        addDrawable = context.getResources().getDrawable(R.drawable.kg_dynamic_image_text_input_add_image);
        // An alpha of 76 out of 255 draws the add icon at about 30% opacity; updateAddIconTint
        // sets it again after tinting.
        addDrawable.setAlpha(76);
        updateAddIconTint();
    }

    /**
     * One extra cell is counted for the add button until the limit is reached; for example, 3
     * images give 4 cells, while 9 or more give 9.
     */
    public int getItemCount() {
        if (selectedImages.size() >= getMaxCount()) {
            return getMaxCount();
        }
        return selectedImages.size() + 1;
    }

    public int getMaxCount() {
        return 9;
    }

    public ImageItem getItem(int position) {
        if (position < selectedImages.size()) {
            return selectedImages.get(position);
        }
        return null;
    }

    /**
     * Opens the preview at the tapped image's index, passing the paths of all picked images in
     * list order.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object imageFile = v.getTag(R.id.it_select_item_image);
            if (imageFile != null && (imageFile instanceof ImageItem) && selectedImages.size() > 0) {
                ImageItem item = (ImageItem) imageFile;
                int currentIndex = selectedImages.indexOf(item);
                ArrayList<String> imageList = new ArrayList<>();
                for (ImageItem imgItem : selectedImages) {
                    imageList.add(imgItem.getPath());
                }
                PreviewActivity.start(context, currentIndex, imageList);
            }
        }
    };


    /**
     * The delete mark's tag holds its image; the caller's listener is notified only when that
     * image was actually in the list and has been removed.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedImages.contains(v.getTag())) {
                selectedImages.remove(v.getTag());
                notifyCountChanged();
                if (removeClickListener != null) {
                    removeClickListener.onClick(v);
                }
            }
        }
    };


    /**
     * Always inflates a new view and ignores the view passed in, then sizes it to itemSize ×
     * itemSize.
     */
    public View createItemView(int type, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.kg_dynamic_image_text_input_item, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        convertView.setLayoutParams(params);
        ImageItemHolder holder = new ImageItemHolder();
        convertView.setTag(holder);
        holder.imageView = (ImageView) convertView.findViewById(R.id.it_select_item_image);
        holder.deleteView = (ImageView) convertView.findViewById(R.id.it_select_item_delete);
        holder.gifView = (ImageView) convertView.findViewById(R.id.it_select_sign_gif);
        if (gifDrawable == null) {
            gifDrawable = new CountBadgeDrawable(context);
        }
        holder.gifView.setImageDrawable(gifDrawable);
        holder.gifView.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * The type argument is the cell position: it picks the cell type and also indexes the image
     * list.
     */
    public View bindItemView(int type, View convertView) {
        ImageItemHolder holder = (ImageItemHolder) convertView.getTag();
        switch (getItemType(type)) {
            case 0:
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(addDrawable);
                holder.imageView.setOnClickListener(addClickListener);
                // The add cell clears the delete tag, so an earlier image cannot be removed
                // through this view.
                holder.deleteView.setTag(null);
                holder.gifView.setVisibility(View.GONE);
                break;
            case 1:
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.imageView.setOnClickListener(previewClickListener);
                ImageItem imageItem = getItem(type);
                holder.gifView.setVisibility(View.GONE);
                if (LoadingStateUtil.isGif(imageItem.getPath())) {
                    holder.gifView.setVisibility(View.VISIBLE);
                }
                if (imageItem != null) {
                    Glide.with(context).load(new File(imageItem.getPath())).asBitmap().into(holder
                            .imageView);
                    holder.deleteView.setOnClickListener(deleteClickListener);
                    holder.deleteView.setTag(imageItem);
                    holder.imageView.setTag(R.id.it_select_item_image, imageItem);
                }
                break;

        }

        return convertView;
    }


    /**
     * 0:添加按钮 1:显示一个Item
     */
    public int getItemType(int position) {
        // With nine or more images every cell is an image; with one to eight, only the cell just
        // past the last image is the add cell; with none, the single cell is the add cell.
        if (selectedImages.size() >= getMaxCount()) {
            return 1;
        } else if (selectedImages.size() > 0 && selectedImages.size() < getMaxCount()) {

            if (position == selectedImages.size()) {//添加图片Item
                return 0;
            } else {
                return 1;//图片
            }
        } else {
            return 0;
        }

    }

    /**
     * Re-tints the add icon with the skin's current basic-widget color and keeps it at the same
     * reduced opacity.
     */
    public void updateAddIconTint() {
        int colorPrimaryMusic = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        ColorFilter filter = SkinEngine.getInstance().createTintFilter(colorPrimaryMusic);
        addDrawable.setColorFilter(filter);
        addDrawable.setAlpha(76);
        addDrawable.invalidateSelf();
    }

    public void addImages(List<ImageItem> images) {
        if (images == null) {
            return;
        }
        // All or nothing: if the batch would take the total past nine, nothing is added and no
        // listener is called; for example, 7 picked plus 3 more is ignored.
        if (images.size() + selectedImages.size() <= getMaxCount()) {
            selectedImages.addAll(images);
            notifyCountChanged();
        }
    }
    public void addImage(ImageItem image){
        if(image != null){
            selectedImages.add(image);
            notifyCountChanged();
        }
    }
    public void setChangeListener(OnImageCountListener changeListener) {
        this.changeListener = changeListener;
    }

    public void notifyCountChanged() {
        if (changeListener != null) {
            changeListener.onCountChanged(getItemCount());
        }
    }

    /**
     * Returns the backing list itself, so a caller that changes it does not trigger
     * notifyCountChanged.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Nine minus the number of picked images.
     */
    public int getRemainingCount() {
        return getMaxCount() - selectedImages.size();
    }

    public interface OnImageCountListener {
        void onCountChanged(int count);
    }


}
