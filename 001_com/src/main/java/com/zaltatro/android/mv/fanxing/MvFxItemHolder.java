/*
 * Inflates one list item and fills it from FanxingBubbleData with a title, a subtitle and a cover
 * that Glide loads. bindData can be called again on the same views to rebind them.
 * releaseResources stops the wave view's timer and any running frame animation.
 */
package com.zaltatro.android.mv.fanxing;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class MvFxItemHolder {

    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;

    private MvWaveView waveView;
    private AnimationDrawable animation;

    private View itemView;

    public MvFxItemHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the caller must add getItemView to its parent.
        itemView = inflater.inflate(R.layout.kg_mv_detail_list_fx_item, viewGroup, false);

        coverImage = (ImageView) itemView.findViewById(R.id.mv_item_image);
        titleText = (TextView) itemView.findViewById(R.id.mv_item_text_title);
        subtitleText = (TextView) itemView.findViewById(R.id.mv_item_text_small);

        waveView = (MvWaveView) itemView.findViewById(R.id.fx_song_image_view);
    }

    public void bindData(FanxingBubbleData fanxingBubble) {
        if (fanxingBubble == null) {
            return;
        }

        titleText.setText(DisplayUtils.toSafeString(fanxingBubble.getTitle()));
        subtitleText.setText(DisplayUtils.toSafeString(fanxingBubble.getSubtitle()));

        String path = DisplayUtils.toSafeString(fanxingBubble.getAvatarPath());
        // Removes the size suffix from the cover URL, so "cover_100x100.jpg" becomes "cover"; a
        // URL without that ending stays as it is.
        path = stripCoverSuffix(path);
        // On a load failure the default small icon is shown, and dontAnimate turns off Glide's
        // transition.
        Glide.with(KGApplication.getContext()).load(path).error(R.drawable.mv_v8_rec_item_default_small_icon).dontAnimate().fitCenter().into(coverImage);
    }

    private String stripCoverSuffix(String path) {
        String suffix = "_100x100.jpg";
        if (path.endsWith(suffix)) {
            // indexOf finds the first occurrence, so if the suffix text also appears earlier in
            // the path, the cut happens there and not at the end.
            path = path.substring(0, path.indexOf(suffix));
        }
        return path;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Stops the wave timer. It starts again if the view is attached to a window again.
     */
    public void releaseResources() {
        if (waveView != null) {
            waveView.stopWave();
        }

        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }
}
