/*
 * Header for an all-creations list. It inflates a layout with three preview images, a creation
 * label, an empty-state text and a favourite area, and wires three click targets to itself. A
 * click on the favourite area goes to a FavClickListener along with the current favState. A click
 * on the head or the favourite-count area copies entityId into the PlaylistRef given through
 * setInfoEntity. The favourite icon gets the skin's primary text color unless favState is true,
 * and applySkin reapplies that rule after a skin change.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistRef;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

/**
 * Both constructors take an AttributeSet, so this view is built from XML or with attributes passed
 * in code.
 */
public class AllCreationHeadView extends LinearLayout implements View.OnClickListener, SkinAware {

    public AllCreationHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AllCreationHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View contentView;
    private View headLayout;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;
    private TextView creationText;
    private View favCountLayout;
    private TextView emptyText;
    private ImageView favIcon;
    private TextView favText;
    private View headFavLayout;

    private PlaylistRef infoEntity;
    private Playlist playlist;
    private long entityId;
    private boolean favState;
    private DelegateFragment fragment;

    public void setOnFavClickListener(FavClickListener favClickListener) {
        this.favClickListener = favClickListener;
    }

    /**
     * Optional. Without it, a click on the favourite area has no effect.
     */
    private FavClickListener favClickListener;

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.kg_all_creation_head_img_layout, this, true);

        headLayout = contentView.findViewById(R.id.all_creation_head_layout);
        leftImage = contentView.findViewById(R.id.all_creation_head_left);
        middleImage = contentView.findViewById(R.id.all_creation_head_middle);
        rightImage = contentView.findViewById(R.id.all_creation_head_right);
        creationText = contentView.findViewById(R.id.all_creation_text);
        favCountLayout = contentView.findViewById(R.id.all_creation_fav_count_layout);
        emptyText = contentView.findViewById(R.id.all_creation_empty_text);
        favIcon = contentView.findViewById(R.id.all_creation_fav_icon);
        favText = contentView.findViewById(R.id.all_creation_fav_tv);
        headFavLayout = contentView.findViewById(R.id.all_creation_head_fav_layout);

        // All three targets share this instance's onClick, which tells them apart by view id.
        headLayout.setOnClickListener(this);
        favCountLayout.setOnClickListener(this);
        headFavLayout.setOnClickListener(this);

        // Runs once at creation so the icon has the right tint before any skin change.
        updateFavIconTint();
    }

    public void setInfoEntity(PlaylistRef infoEntity) {
        this.infoEntity = infoEntity;
    }

    @Override
    public void applySkin() {
        updateFavIconTint();
    }

    private void updateFavIconTint() {
        if (favState) {
            // A favourited icon keeps its own colors. Otherwise it gets the current skin's primary
            // text color, read at call time.
            favIcon.clearColorFilter();
        } else {
            favIcon.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT)));
        }
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    private void applyEntityId() {
        // There is nothing to write into until setInfoEntity has been called.
        if (infoEntity == null) {
            return;
        }
        infoEntity.playlistId = entityId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_creation_head_fav_layout:
                if (favClickListener != null) {
                    // The listener gets the state from before the click; onClick itself never
                    // changes favState.
                    favClickListener.onFavClick(favState, v);
                }
                break;

            case R.id.all_creation_head_layout:
            // Both areas share one action.
            case R.id.all_creation_fav_count_layout:
                applyEntityId();
                break;
        }
    }


    public interface FavClickListener {
        void onFavClick(boolean favState, View v);
    }

}
