/*
 * Footer layout that switches between an empty placeholder and a body showing a magazine cover
 * loaded with Glide. setData fills and shows the body, while setEmptyView and setBodyView let
 * callers switch the two parts directly. Taps on the body go to the MagazineBottomListener when
 * one is set, and hasData records whether content was set, as reported by hasContent.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.viper.R;

public class ViperMagazineBottomLayout extends RelativeLayout {
    private Context context;
    private View emptyView;
    private View bodyView;
    private KGImageView coverImage;
    private TextView titleView;
    private MagazineBottomListener bottomListener;
    private boolean hasData;

    public interface MagazineBottomListener {//设置接口
        void onMagazineClick();
    }

    protected ViperMagazineBottomLayout() {
        super(null);
    }

    /** The album and playlist pages' footer: a tap on the magazine goes to the listener. */
    public ViperMagazineBottomLayout(Context context) {
        super(context);
        this.context = context;
        // Inflates into this layout itself, so the views found below are children of this
        // RelativeLayout.
        View root = View.inflate(context, R.layout.hw_magazine_bottom_layout, this);
        emptyView = root.findViewById(R.id.magazine_bottom_empty);
        bodyView = root.findViewById(R.id.magazine_bottom_body);
        titleView = (TextView) root.findViewById(R.id.magazine_bottom_title);
        coverImage = (KGImageView) root.findViewById(R.id.magazine_bottom_cover);
        bodyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set is ignored.
                if (bottomListener != null) {
                    bottomListener.onMagazineClick();
                }
            }
        });
    }

    public void setData(MagazineEntity mData) {
        // Shows the body and hides the placeholder before the image loads. mData must be non-null
        // because its image URL is read directly.
        hasData = true;
        setBodyView(View.VISIBLE);
        setEmptyView(View.GONE);
        if (hasData) {
            // The URL is first passed through ViperUtils.applyScreenSizeToUrl for this context. If
            // the load fails, Glide shows hw_magazine_default_bg instead.
            String url = ViperUtils.applyScreenSizeToUrl(context, mData.getImgurl());
            Glide.with(context)
                    .load(url)
                    .error(R.drawable.hw_magazine_default_bg)
                    .into(coverImage);
        }
    }

    public void setEmptyView(int visibilty) {
        emptyView.setVisibility(visibilty);
    }

    /**
     * Title and cover are toggled together with the body, so all three stay in step.
     */
    public void setBodyView(int visibilty) {
        bodyView.setVisibility(visibilty);
        titleView.setVisibility(visibilty);
        coverImage.setVisibility(visibilty);
    }

    public void setMagazineBottomListener(MagazineBottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    /**
     * Changes only the flag; the visible views stay as they are.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    /** Whether a magazine was set to show (setData, or setHasData(true)). */
    public boolean hasContent() {
        return hasData;
    }
}
