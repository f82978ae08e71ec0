package com.zaltatro.android.netmusic.discovery.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The local videos to pick from: each cell shows the video's first frame and its length (m:ss).
 */
public class VideoListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<VideoItem> videos = new ArrayList<VideoItem>();

    public VideoListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<VideoItem> data) {
        videos.clear();
        if (data != null) {
            videos.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        ImageView frame;
        TextView length;
        if (convertView instanceof FrameLayout) {
            cell = (FrameLayout) convertView;
            frame = (ImageView) cell.getChildAt(0);
            length = (TextView) cell.getChildAt(1);
        } else {
            cell = new FrameLayout(activity);
            int side = DisplayUtils.dipToPx(activity, 110f);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
            frame = new ImageView(activity);
            frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            length = new TextView(activity);
            length.setTextColor(0xFFFFFFFF);
            length.setShadowLayer(2f, 0f, 0f, 0xFF000000);
            FrameLayout.LayoutParams lengthParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
            cell.addView(length, lengthParams);
        }
        VideoItem video = getItem(position);
        long seconds = video.getDuration() / 1000;
        length.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        Glide.with(activity).load(new File(video.getPath())).centerCrop().into(frame);
        return cell;
    }
}
