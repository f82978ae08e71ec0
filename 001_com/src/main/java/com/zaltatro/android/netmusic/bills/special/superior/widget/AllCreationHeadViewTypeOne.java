/*
 * Variant of the all-creations header built from its own layout. It binds three preview images, an
 * arrow, a creation label and an empty-state text, and only the favourite-count area listens for
 * clicks. Each click copies entityId into the PlaylistRef set through setInfoEntity, if one is
 * set. setBg paints the whole content view with a skin color. setVisibleToUsers records whether
 * the header is shown and closes the popup window when it is hidden.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistRef;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class AllCreationHeadViewTypeOne extends LinearLayout implements View.OnClickListener, SkinAware {

    public AllCreationHeadViewTypeOne(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AllCreationHeadViewTypeOne(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    private ImageView arrowImage;

    private PlaylistRef infoEntity;
    private Playlist playlist;
    private long entityId;
    private DelegateFragment fragment;
    private PopupWindow popupWindow;

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this layout itself, so contentView is this view
        // and setBg colors it directly.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.kg_all_creation_head_img_layout_type1, this, true);

        headLayout = contentView.findViewById(R.id.all_creation_head_layout);
        leftImage = contentView.findViewById(R.id.all_creation_head_left);
        middleImage = contentView.findViewById(R.id.all_creation_head_middle);
        rightImage = contentView.findViewById(R.id.all_creation_head_right);
        arrowImage = contentView.findViewById(R.id.iv_arrow);
        creationText = contentView.findViewById(R.id.all_creation_text);
        favCountLayout = contentView.findViewById(R.id.all_creation_fav_count_layout);
        emptyText = contentView.findViewById(R.id.all_creation_empty_text);
        // Only this area is registered, so onClick needs no id check.
        favCountLayout.setOnClickListener(this);
        location = new int[2];
    }

    /**
     * Reads the color at call time. applySkin does nothing, so call this again after a skin
     * change.
     */
    public void setBg(SkinColorType typeOne) {
        int color = SkinEngine.getInstance().getColorByType(typeOne);
        contentView.setBackgroundColor(color);
    }

    public void setInfoEntity(PlaylistRef infoEntity) {
        this.infoEntity = infoEntity;
    }

    @Override
    public void applySkin() {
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
        applyEntityId();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    private int[] location;
    /**
     * Starts true, so a first call with true returns early.
     */
    private boolean visible = true;

    public void setVisibleToUsers(boolean visible) {
        // Dismissal runs before the equality check, so every hide call closes an open popup, even
        // when the header was already hidden.
        if (popupWindow != null && !visible) {
            popupWindow.dismiss();
        }
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
    }


}
