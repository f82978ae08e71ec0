package com.zaltatro.android.app.fanxing.recbanner;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

/**
 * The recommended-singer banner at the top of the Kan lists: the video preview with its play count
 * and length, the singer's icon, name and settled badge, a follow switch, a close button, the
 * video description and the comment count. KanRecBannerController fills it and handles its clicks.
 */
public class KanRecBannerView extends FrameLayout {
    private final LinearLayout contentView;
    private final ImageView previewView;
    private final TextView playCountView;
    private final TextView durationView;
    private final ImageView singerIconView;
    private final TextView singerNameView;
    private final TextView settledView;
    private final CheckBox followView;
    private final TextView closeView;
    private final TextView descriptionView;
    private final TextView commentCountView;
    private CompoundButton.OnCheckedChangeListener followListener;
    private View.OnClickListener descriptionListener;

    public KanRecBannerView(Context context) {
        super(context);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout singerRow = new LinearLayout(context);
        singerRow.setOrientation(LinearLayout.HORIZONTAL);
        singerRow.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        singerRow.setPadding(padding, padding, padding, padding);
        singerIconView = new ImageView(context);
        singerIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        singerRow.addView(singerIconView, new LinearLayout.LayoutParams(dp(36), dp(36)));
        singerNameView = newText(context, 15);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = padding;
        singerRow.addView(singerNameView, nameParams);
        settledView = newText(context, 12);
        settledView.setText(R.string.kan_rec_banner_settled);
        singerRow.addView(settledView);
        followView = new CheckBox(context);
        followView.setText(R.string.kan_rec_banner_follow);
        singerRow.addView(followView);
        closeView = newText(context, 14);
        closeView.setText(R.string.dialog_close);
        closeView.setPadding(padding, 0, 0, 0);
        singerRow.addView(closeView);
        contentView.addView(singerRow);

        FrameLayout previewFrame = new FrameLayout(context);
        previewView = new ImageView(context);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewView.setBackgroundColor(Color.DKGRAY);
        previewFrame.addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(180)));
        playCountView = newText(context, 12);
        playCountView.setTextColor(Color.WHITE);
        previewFrame.addView(playCountView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        durationView = newText(context, 12);
        durationView.setTextColor(Color.WHITE);
        previewFrame.addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        contentView.addView(previewFrame);

        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setPadding(padding, padding, padding, padding);
        descriptionView = newText(context, 14);
        infoRow.addView(descriptionView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        commentCountView = newText(context, 12);
        infoRow.addView(commentCountView);
        contentView.addView(infoRow);

        contentView.setVisibility(View.GONE);
    }

    private TextView newText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setCloseBannerListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setFollowSingerListener(CompoundButton.OnCheckedChangeListener listener) {
        followListener = listener;
        followView.setOnCheckedChangeListener(listener);
    }

    public void setShowSingerDetailListener(View.OnClickListener listener) {
        singerIconView.setOnClickListener(listener);
        singerNameView.setOnClickListener(listener);
    }

    public void setOnClickBannerListener(View.OnClickListener listener) {
        previewView.setOnClickListener(listener);
    }

    public void setOnClickVideoDescriptionListener(View.OnClickListener listener) {
        descriptionListener = listener;
        descriptionView.setOnClickListener(listener);
    }

    /** A description that is not clickable takes no clicks. */
    public void setVideoDescriptionClickable(boolean clickable) {
        descriptionView.setOnClickListener(clickable ? descriptionListener : null);
        descriptionView.setClickable(clickable);
    }

    /** Shows the follow state without reporting it to the follow listener as a user change. */
    public void setSingerFollowed(boolean followed) {
        followView.setOnCheckedChangeListener(null);
        followView.setChecked(followed);
        followView.setOnCheckedChangeListener(followListener);
    }

    public void setSingerIcon(int resId) {
        singerIconView.setImageResource(resId);
    }

    public void setSingerIcon(String url) {
        Glide.with(getContext()).load(url).into(singerIconView);
    }

    public void setVideoPreview(String url) {
        Glide.with(getContext()).load(url).into(previewView);
    }

    public void setSingerName(String name) {
        singerNameView.setText(name);
    }

    public void setVideoDescription(String description) {
        descriptionView.setText(description);
    }

    public void setPlayCount(int count) {
        playCountView.setText(StringUtils.formatCount(count));
    }

    /** The video's length in seconds. */
    public void setVideoDuration(long seconds) {
        durationView.setText(DateFormatUtils.formatSeconds(seconds));
    }

    public void setCommentCount(int count) {
        commentCountView.setText(StringUtils.formatCount(count));
    }

    public void setContentViewVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public void setSingerSettledVisibility(boolean visible) {
        settledView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
