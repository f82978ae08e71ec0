/*
 * Shows each SpecialInfo item as a card whose width is set so that three cards fit across the
 * screen after fixed margins. onCreateViewHolder inflates the card layout, and the ViewHold
 * constructor sizes the card and its square cover once per holder. onBindViewHolder looks up the
 * item by position and passes it to bind. bind cancels the holder's earlier cover request, shows
 * the default cover, starts a new Glide load, and shows or hides the name and nickname texts
 * depending on whether each is empty.
 */
package com.zaltatro.android.app.player.recommpage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public class RelativeSpecialAdapter extends AbstractKGRecyclerAdapter<PlayerRecommendDetailEntity.SpecialInfo> {

    private LayoutInflater inflater;

    public RelativeSpecialAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.viper_player_relative_special_card_item, viewGroup, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        final ViewHold hold = (ViewHold) viewHolder;
        final PlayerRecommendDetailEntity.SpecialInfo item = getItem(i);
        hold.bind(item, i);
    }

    public class ViewHold extends KGRecyclerView.ViewHolder<PlayerRecommendDetailEntity.SpecialInfo> {

        private View itemView;
        private KGCornerImageView coverImage;
        private TextView singerText;
        private TextView countText;
        private TextView nameText;
        private SimpleTarget<GlideDrawable> coverTarget;


        public ViewHold(View itemView) {
            super(itemView);
            this.itemView = itemView;
            initViews();
        }

        private void initViews() {
            int screenWidth = DisplayUtils.getScreenWidth(itemView.getContext());
            // Three cards per row: subtract two 30dp gaps and two 14dp gaps from the screen width,
            // then divide by three; for example, a 1080 px screen at 3 px per dp gives (1080 - 180
            // - 84) / 3 = 272 px.
            int itemWidth = (screenWidth - DisplayUtils.dip2px(30.0f) * 2 - DisplayUtils.dip2px(14f) * 2) / 3;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            itemView.setLayoutParams(lp);

            coverImage = (KGCornerImageView) itemView.findViewById(R.id.iv_special);
            // The cover is square and 8 px narrower than the card, which is 264 px in the example
            // above.
            int imgWidth = itemWidth - 8;
            ViewGroup.LayoutParams lp1 = coverImage.getLayoutParams();
            lp1.width = lp1.height = imgWidth;
            coverImage.setLayoutParams(lp1);

            nameText = (TextView) itemView.findViewById(R.id.special_name);
            singerText = (TextView) itemView.findViewById(R.id.singer_name);
            countText = (TextView) itemView.findViewById(R.id.song_count);
        }

        @Override
        public void bind(PlayerRecommendDetailEntity.SpecialInfo info, int position) {
            if (info == null) {
                return;
            }
            // Holders are recycled, so the earlier request is cleared first; otherwise a late
            // image for the old item could land in this cover.
            if (coverTarget != null) {
                Glide.clear(coverTarget);
            }
            // The placeholder stays until onResourceReady replaces it, and it remains if no
            // drawable is delivered.
            coverImage.setImageResource(R.drawable.viper_special_default_bg);
            String imgUrl = info.image;
            // The "{size}" token in the URL template is replaced with 150, and a null or empty URL
            // is passed to Glide as an empty string.
            coverTarget = Glide.with(coverImage.getContext()).load(TextUtils.isEmpty(imgUrl) ? "" : imgUrl.replace("{size}", "150"))
                    .error(R.drawable.viper_special_default_bg)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            if (drawable != null) {
                                coverImage.setImageDrawable(drawable);
                            }
                        }
                    });

            // GONE rather than an empty text, so a missing name takes no space in the card.
            if (!TextUtils.isEmpty(info.specialName)) {
                nameText.setText(info.specialName);
                nameText.setVisibility(View.VISIBLE);
            } else {
                nameText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.nickname)) {
                singerText.setText(info.nickname);
                singerText.setVisibility(View.VISIBLE);
            } else {
                singerText.setVisibility(View.GONE);
            }
        }
    }
}
