/*
 * Abstract share sheet shown as a bottom dialog whose header holds a title and an ad image and
 * whose body is a grid of share targets. getBackgroundDrawable assembles the dialog; grid taps go
 * to onShareItemClick by position, and ad taps go to the AdClickListener. loadAd stores the ad and
 * fetches its image with Glide, revealing the image view when the bitmap arrives. The grid's
 * entries come from getShareItems.
 */
package com.zaltatro.common.sharev2.dialog;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.share.adapter.ShareGridAdapter;
import com.zaltatro.common.sharev2.tools.DialogExecutor;
import com.zaltatro.android.common.widget.KGFitImageView;

public abstract class AdShareDialog extends DialogExecutor {

    /**
     * Set by loadAd, possibly to null, and passed to the listener when the ad image is tapped.
     */
    private ShareAdEntity adData;
    private AdClickListener adClickListener;

    @Override
    protected BottomDialog getBackgroundDrawable() {
        // The title comes from getColorFilter and the grid from createContentView. All three dividers
        // use one color, and dismissal is reported to this object.
        BottomDialog pop = new BottomDialog(activity);
        pop.setTitleView(getColorFilter());
        pop.addBodyView(createContentView());
        pop.setSkinType(4);
        pop.setNegativeText("关闭");
        pop.setOnDismissListener(this);

        pop.setTitleDividerColor(getResources2().getColor(ResourceIds.ColorIds.white_6alpha));
        pop.setBoldDividerColor(getResources2().getColor(ResourceIds.ColorIds.white_6alpha));
        pop.setBottomDividerColor(getResources2().getColor(ResourceIds.ColorIds.white_6alpha));

        return pop;
    }

    /**
     * 获取标题
     *
     * @return
     */
    protected String getTitle() {
        // Called once while the header is built, so a different title after the dialog exists has
        // no effect.
        return getResources2().getString(ResourceIds.StringRes2.share_dialog_title);
    }

    /**
     * Inflates the header and stores its title and ad image views in inherited fields, which
     * loadAd later relies on.
     */
    private View getColorFilter() {
        View view = LayoutInflater.from(activity).inflate(ResourceIds.Layout2.comm_share_bottom_title, null);

        titleView = (TextView) view.findViewById(ResourceIds.Id.common_share_bottom_tv_title);
        titleView.setText(getTitle());

        imageView = (KGFitImageView) view.findViewById(ResourceIds.Id.iv_ads);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set through setAdClickListener before the image can be
                // tapped, since it is called without a null check.
                adClickListener.onAdClick(adData);
            }
        });
        return view;
    }

    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void loadAd(ShareAdEntity adData) {
        this.adData = adData;
        // A null ad only clears the stored data; the image view stays as the layout declares it.
        if (adData != null) {
            Glide.with(getActivity())
                    .load(adData.imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation animation) {
                            showBitmap((Bitmap) resource, animation);
                        }

                        public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> arg1) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(ResourceIds.Layout2.comm_share_layout, null);

        MenuGridView shareGrid = (MenuGridView) view.findViewById(ResourceIds.Id.share_grid_id);
        // Uses the default, non-mini cell layout of ShareGridAdapter.
        gridAdapter = new ShareGridAdapter(activity, getShareItems(), new ShareGridAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                onShareItemClick(position);
            }
        });
        shareGrid.setAdapter(gridAdapter);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Clearing the field stops a second back press from dismissing again; true is returned
        // even with no dialog, so the press is always consumed here.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        return true;
    }

    public interface AdClickListener {
        void onAdClick(ShareAdEntity adData);
    }
}
