/*
 * Composite download control. Every constructor inflates a fixed layout into this view, sets its
 * background selector and keeps references to the progress bar, state button and loading image
 * found in that layout. Re-skinning only rebuilds the progress bar's drawable.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.widget.SkinAware;

public abstract class AbsSkinDownloadButton extends RelativeLayout implements SkinAware {

    protected SkinDownloadProgressBar progressBar;
    protected SkinStateButton stateButton;
    protected ImageView loadingView;

    public AbsSkinDownloadButton(Context context) {
        super(context);
        initViews();
    }

    public AbsSkinDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbsSkinDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated children become children of this layout; the casts
        // below fail if the layout's ids point at other view types.
        LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.skin_download_button_layout, this, true);
        setBackgroundResource(ResourceIds.DrawableRes2.kg_skin_preview_download_btn_selector);
        progressBar = (SkinDownloadProgressBar) findViewById(ResourceIds.Id.skin_download_progress_bar);
        stateButton = (SkinStateButton) findViewById(ResourceIds.Id.skin_state_button);
        loadingView = (ImageView) findViewById(ResourceIds.Id.skin_loading);
    }

    @Override
    public void applySkin() {
        // findViewById returns null when an id is absent from the layout, hence the guard.
        if (progressBar != null)
            progressBar.refresh();
    }
}
