package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The strip of pictures under the portrait card: the song's own picture first, then a picture the
 * user cropped (when there is one) and the singers' pictures. The selected one is framed.
 */
class SingerPicAdapter extends KGRecyclerView.Adapter {

    /** The name the portrait card gives the pictures a user picks and crops. */
    private static final String CUSTOM_PIC_PREFIX = "customsingerphoto";

    private final Context context;
    private ArrayList<String> pictures;
    private int selectedPosition = 0;

    SingerPicAdapter(Context context, ArrayList<String> pictures) {
        this.context = context;
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
    }

    void setData(ArrayList<String> pictures) {
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Back to the song's own picture. */
    void reset() {
        selectedPosition = 0;
    }

    /** Drops the pictures; the strip shows nothing until new data is set. */
    void release() {
        pictures = new ArrayList<String>();
        notifyDataSetChanged();
    }

    /** Whether the selected picture is one the user cropped rather than the song's or a singer's. */
    boolean isCustomPicSelected() {
        if (selectedPosition < 0 || selectedPosition >= pictures.size()) {
            return false;
        }
        String path = pictures.get(selectedPosition);
        return path != null && path.contains(CUSTOM_PIC_PREFIX);
    }

    @Override
    public int getDataCount() {
        return pictures.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.share_lyr_singer_pic_layout_height);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 8;
        image.setLayoutParams(params);
        return new KGRecyclerView.ViewHolder<String>(image);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        boolean selected = position == selectedPosition;
        int frame = selected ? image.getLayoutParams().width / 16 : 0;
        image.setPadding(frame, frame, frame, frame);
        image.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        Glide.with(context).load(pictures.get(position)).error(R.drawable.default_album).into(image);
    }
}
