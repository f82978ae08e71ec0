/*
 * Renders a feed card with optional text, up to three image tiles and an optional song row, and
 * handles taps on them. createView inflates the layout and stores a DynamicViewHolder as a view
 * tag. bindData reads that holder back, sets the text, passes image sizing and loading to
 * bindImages, then fills the song row. Each image is first requested at a resized URL; if that
 * fails, the original URL is recorded in loadedUrls and loaded instead, so later binds skip
 * resizing for it. Tile taps open a full preview, song-row taps toggle or start playback, and
 * other taps go to performItemClick.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.image.widget.CountBadgeDrawable;
import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.GroupExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SongExtra;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.FlowTextView;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态图文
 */
public class DynamicTextAdapter extends BaseFlowAdapter implements View.OnClickListener {

    /**
     * Pixel sizes computed once from the screen width in the constructor and reused by every
     * bindImages call.
     */
    private int singleImageSize;
    private int doubleImageWidth;
    private int tripleImageWidth;
    private int imageHeight;

    /**
     * Translucent black shown while each tile loads; one instance is shared by all requests.
     */
    private ColorDrawable placeholderDrawable = new ColorDrawable(Color.argb(38, 0, 0, 0));
    /**
     * Original image URLs whose resized load failed; kept for the adapter's lifetime so later
     * binds request the original directly.
     */
    private List<String> loadedUrls = new ArrayList<>();

    public DynamicTextAdapter(FlowAdapterHost host) {
        super(host);


        Context context = KGApplication.getContext();
        singleImageSize = DisplayUtils.dp2px(context, 200.0F);
        // Two tiles split the screen width minus 33dp and are square; e.g. a 1080px screen at
        // density 3 gives (1080 - 99) / 2 = 490px.
        doubleImageWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 33.0F)) / 2;
        // Three tiles split the width minus 36dp, e.g. (1080 - 108) / 3 = 324px; the height keeps
        // an 85:108 ratio with integer division, 324 * 85 / 108 = 255px.
        tripleImageWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 36.0F)) / 3;
        imageHeight = (tripleImageWidth * 85 / 108);
    }

    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.kg_discovery_flow_list_item_dynamic_text, parent, false);
        DynamicViewHolder holder = new DynamicViewHolder(view);
        // A click anywhere on the card reaches onClick, which forwards it to performItemClick.
        holder.itemView.setOnClickListener(this);

        // bindData looks the holder up with this same key, so createView must run on a view before
        // it is bound.
        view.setTag(R.layout.kg_discovery_flow_list_item_dynamic_text, holder);
        return view;
    }

    @Override
    public void bindData(View view, FlowBean item) {
        DynamicViewHolder holder = (DynamicViewHolder) view.getTag(R.layout.kg_discovery_flow_list_item_dynamic_text);
        holder.bind(item);

        // The cast assumes each item bound here carries a GroupExtra; any other extra type throws
        // ClassCastException.
        GroupExtra groupExtra = (GroupExtra) item.getExtra();

        //如果没有文字，不显示文字控件
        if (!StringUtils.isEmpty(groupExtra.getName())) {
            holder.contentText.setText(groupExtra.getName());
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        //Image
        bindImages(holder, groupExtra);

        //Song
        SongExtra songExtra = groupExtra.getFirstSong();
        if (songExtra != null) {
            // The song row's texts and head image all come from the first song; the head image URL
            // is passed through getResizedImageUrl with 400.
            holder.songHolder.singerName.setText(songExtra.getCover());
            holder.songHolder.songName.setText(songExtra.getUrl());
            host.requestManager.load(StringUtils.getResizedImageUrl(songExtra.getLyric(), 400))
                    .asBitmap().into(holder.songHolder.headImage);

            // Stores host and item so that a later tap on the song row can build and play the
            // song.
            holder.songHolder.bind(host, item);
            holder.songHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.songHolder.itemView.setVisibility(View.GONE);
        }


    }

    private void bindImages(DynamicViewHolder holder, GroupExtra groupExtra) {
        //图片
        int articleCount = groupExtra.getArticleCount();
        // With no images the whole image row is hidden and no tile state is touched.
        if (articleCount == 0) {
            holder.imageLayout.setVisibility(View.GONE);
            return;
        }
        holder.imageLayout.setVisibility(View.VISIBLE);

        // Only the third tile carries a count, and only above three images; e.g. 5 images show the
        // first three tiles, and the third reads 5 followed by the suffix.
        TextView countText = holder.imageHolders.get(2).countText;
        if (articleCount > 3) {
            countText.setText(articleCount + "图");
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }

        int displayWidth;
        int displayHeight;
        // A single image keeps its aspect ratio with the longer side set to singleImageSize S;
        // e.g. 400x800 gives height S and width S / 2, and equal sides take the else branch and
        // give a square.
        if (articleCount == 1) {
            int width = groupExtra.getArticles().get(0).getWidth();
            int height = groupExtra.getArticles().get(0).getHeight();

            if (height > width) {
                displayHeight = singleImageSize;
                displayWidth = (int) (singleImageSize * 1.0f / height * width);
            } else {
                displayWidth = singleImageSize;
                displayHeight = (int) (singleImageSize * 1.0f / width * height);
            }

        } else if (articleCount == 2) {
            displayWidth = doubleImageWidth;
            displayHeight = doubleImageWidth;
        } else if (articleCount >= 3) {
            displayWidth = tripleImageWidth;
            displayHeight = imageHeight;
        } else {
            displayWidth = 0;
            displayHeight = 0;
        }

        // All three tiles get the same size and the full image list, hidden ones too, so a tapped
        // tile can preview the whole set.
        for (int i = 0; i < holder.imageHolders.size(); i++) {
            ImageHolder imageHolder = holder.imageHolders.get(i);
            imageHolder.images = groupExtra.getArticles();
            View rootView = imageHolder.rootView;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            params.width = displayWidth;
            params.height = displayHeight;
            rootView.setLayoutParams(params);

            // Tiles past the image count are hidden; e.g. two images show tiles 0 and 1 and hide
            // tile 2.
            if (i < articleCount) {
                final ImageView imageView = imageHolder.imageView;
                final GroupExtra.ImageSpec spec = groupExtra.getArticles().get(i);
                String url = spec.getText();

                //缩略图加载失败过的地址直接加载原图
                if (!loadedUrls.contains(spec.getText())) {
                    // Otherwise the URL is rewritten by resizeImageUrl using the image's own width
                    // and height.
                    url = resizeImageUrl(spec.getText(), spec.getWidth(), spec.getHeight());
                }

                host.requestManager
                        .load(url)
                        .asBitmap().placeholder(placeholderDrawable)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String
                                    model, Target<Bitmap> target, boolean isFirstResource) {
                                // The contains check keeps each failing URL in the list only once.
                                if (!loadedUrls.contains(spec.getText())) {
                                    loadedUrls.add(spec.getText());
                                }

                                // Retries with the original URL into the same ImageView captured
                                // above.
                                host.requestManager.load(spec.getText()).asBitmap().placeholder(placeholderDrawable).into(imageView);
                                // Returning true tells Glide the failure is handled, so it does
                                // not apply its own failure handling to the target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String
                                    model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide set the bitmap on the target as
                                // usual.
                                return false;
                            }
                        })
                        .into(imageHolder.imageView);

                // The GIF badge is decided from the original URL, not the possibly resized one.
                if (LoadingStateUtil.isGif(groupExtra.getArticles().get(i).getText())) {
                    imageHolder.gifSign.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.gifSign.setVisibility(View.GONE);
                }


                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

        // Every click on the card goes to the base class handler.
        performItemClick(v);
    }

    /**
     * Holds the card's views; the three tiles are added in fixed order, so list position matches
     * tile index.
     */
    class DynamicViewHolder extends DynamicHolder {

        FlowTextView contentText;
        View imageLayout;
        List<ImageHolder> imageHolders = new ArrayList<>();

        SongHolder songHolder;


        public DynamicViewHolder(View itemView) {
            super(itemView);

            contentText = (FlowTextView) itemView.findViewById(R.id.kg_flow_content);
            imageLayout = itemView.findViewById(R.id.kg_flow_image_layout);

            imageHolders.add(new ImageHolder(itemView, R.id.kg_flow_item_image_layout_1, 0));
            imageHolders.add(new ImageHolder(itemView, R.id.kg_flow_item_image_layout_2, 1));
            imageHolders.add(new ImageHolder(itemView, R.id.kg_flow_item_image_layout_3, 2));

            for (int i = 0; i < imageHolders.size(); i++) {
                View v = imageHolders.get(i).rootView;
                v.setVisibility(View.GONE);

                // Tiles after the first get a 3dp left margin as spacing.
                if (i != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.setMargins(DeviceUtils.dpToPx(KGApplication.getContext(), 3.0F), 0, 0, 0);
                    v.setLayoutParams(layoutParams);
                }
            }
            songHolder = new SongHolder(itemView, R.id.kg_discovery_flow_list_item_song);
            // SongHolder hides the row background when built, and this card shows it again.
            songHolder.layoutBg.setVisibility(View.VISIBLE);


        }
    }

    /**
     * One image tile; index is its position and picks the image the preview starts at.
     */
    class ImageHolder implements View.OnClickListener {

        int index;
        View rootView;
        ImageView imageView;
        ImageView gifSign;
        TextView countText;

        List<GroupExtra.ImageSpec> images;

        public ImageHolder(View parent, int id, int i) {
            this.index = i;
            rootView = parent.findViewById(id);
            imageView = (ImageView) rootView.findViewById(R.id.kg_flow_image);
            gifSign = (ImageView) rootView.findViewById(R.id.kg_flow_image_gif_sign);
            countText = (TextView) rootView.findViewById(R.id.kg_flow_image_count);
            countText.setVisibility(View.GONE);
            rootView.setOnClickListener(this);
            gifSign.setImageDrawable(new CountBadgeDrawable(KGApplication.getContext()));
        }

        @Override
        public void onClick(View v) {

            // images stays null until the first bindImages, so taps before that do nothing.
            if (images != null) {
                showPreview(images, index);
            }
        }

        private void showPreview(List<GroupExtra.ImageSpec> groups, int index) {
            if (groups == null || groups.size() <= 0) {
                return;
            }

            // The preview receives the original URLs, never resized ones.
            ArrayList<String> urls = new ArrayList<String>();
            for (GroupExtra.ImageSpec spec : groups) {
                urls.add(spec.getText());
            }
            ImgPreviewActivity.start(host.fragment.getContext(), urls, index);

        }
    }

    /**
     * Song row bound to a feed item; a tap pauses or resumes the current song, or queues a new
     * one.
     */
    public static class SongHolder implements View.OnClickListener {
        public View itemView;
        public View layoutBg;
        public ImageView headImage;
        public TextView songName;
        public ImageView playButton;
        public TextView singerName;

        private FlowAdapterHost host;
        private FlowBean flowItem;

        public SongHolder(View item, int id) {
            itemView = item.findViewById(id);
            layoutBg = itemView.findViewById(R.id.main_layout_bg);
            headImage = (ImageView) itemView.findViewById(R.id.kg_discovery_flow_list_item_head_image);
            songName = (TextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_song_name);
            playButton = (ImageView) itemView.findViewById(R.id.kg_discovery_flow_list_item_song_play);
            singerName = (TextView) itemView.findViewById(R.id.kg_discovery_flow_list_item_singer);
            // The whole row, not only the play button, reacts to taps.
            itemView.setOnClickListener(this);

            layoutBg.setVisibility(View.GONE);
        }

        public void bind(FlowAdapterHost host, FlowBean item) {
            this.flowItem = item;
            this.host = host;

        }


        @Override
        public void onClick(View view) {
            // Nothing happens until bind has set the item and host, or when the item's extra is
            // not a GroupExtra.
            if (flowItem == null) {
                return;
            }

            if (!(flowItem.getExtra() instanceof GroupExtra)) {
                return;
            }
            if (host == null) {
                return;
            }

            GroupExtra groupExtra = (GroupExtra) flowItem.getExtra();

            // The song is built from the first song's artist value as hash and its name as display
            // name, with type 1.
            final KGSong song = new KGSong(host.fragment.getSourcePath());
            song.setHashValue(groupExtra.getFirstSong().getArtist());
            song.setDisplayName(groupExtra.getFirstSong().getName());
            song.setType(1);
            // For the current song this only toggles pause and play, with no network check.
            if (PlaybackServiceUtil.isCurrentSong(song)) {//判断是不是当前歌曲
                if (PlaybackServiceUtil.isPlaying()) {//是否在播放
                    PlaybackServiceUtil.pause();
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                // A new song needs a network connection or a local file for its hash; the fly
                // animation starts from the play button and the song is added only when it
                // finishes.
                if (DisplayUtils.isNetworkAvailable(host.fragment.getContext()) || ScanUtil.hasLocalFile(song.getHashValue())) {
                    FlyAnimationUtil.flyFromViewPosition(KGApplication.getContext(), playButton,
                            new FlyAnimationUtil.AnimationCallback() {
                                @Override
                                public void onAnimationFinished() {
                                    PlaybackServiceUtil.addSong(KGApplication.getContext(), song, true, host.fragment.getSourcePath(),
                                            host.fragment.getContext().getMusicFeesDelegate());
                                }
                            });
                } else {
                    DisplayUtils.showNoNetworkToast(host.fragment.getContext());
                    // Returns early so no click is reported when playback could not start.
                    return;
                }
            }

            // Reported right after the toggle or the start of the animation, before addSong runs.
            reportClick();
        }

        void reportClick() {
            EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogFeedSongPlayClick);
            task.setSource("/乐库/音浪号/动态单曲播放");
            task.setSvar1("图文动态");
            // The feed item id goes into svar2; onClick's null guard ensures flowItem is set.
            task.setSvar2(String.valueOf(flowItem.getId()));
            BackgroundServiceUtil.trackTask(task);
        }

    }
}
