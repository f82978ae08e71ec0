/*
 * Full-screen pager preview of album photos, where the user checks photos for sending and toggles
 * original-size sending. The photo list and start index come from AlbumSessionManager, and
 * selection state lives in the shared ImageSelectionManager. The activity only forwards taps and
 * page changes to AlbumPreviewPresenter and repaints what the presenter reports through
 * AlbumPreviewView. On send it finishes with result code 22 and an empty intent, so the caller
 * reads the picks from the selection manager rather than from the reply.
 */
package com.zaltatro.android.app.msgchat.image.send.albumpre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.manager.AlbumSessionManager;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;
import com.zaltatro.android.app.msgchat.image.widget.PreviewViewPager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

import java.util.List;

public class AlbumPreviewActivity extends KGSwipeBackActivity implements View.OnClickListener, AlbumPreviewView {
    private static final String TAG = AlbumPreviewActivity.class.getSimpleName();
    private AlbumPreviewPresenter presenter;
    private PreviewViewPager viewPager;
    private View sendContainer;
    private TextView sendTextView;
    private TextView selectedCountText;
    private ImageView selectedCountIcon;
    private View originalContainer;
    private ImageView originalCheckbox;
    private TextView originalCheckboxText;
    private int maxSelectedCount;
    private String confirmText;
    private ImageView titleCheckbox;
    /**
     * Read once in onCreate from the session, so a later mode change is not seen by this screen.
     */
    private boolean singleSelectMode = false;

    /**
     * Sends the inverse of what the check mark shows; the presenter decides whether the change is
     * allowed and repaints the mark only when it is.
     */
    private View.OnClickListener titleCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSelectChanged(!titleCheckbox.isSelected());
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            presenter.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    PreviewImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.kg_multi_images_preview_layout);
        // Falls back to 0 when the extra is missing, which makes canSelectMore refuse every
        // selection.
        maxSelectedCount = getIntent().getIntExtra("max_selected_image_count", 0);
        confirmText = getIntent().getStringExtra("confirm_text");
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = getString(ResourceIds.StringRes2.kg_multi_image_send);
        }
        singleSelectMode = AlbumSessionManager.getInstance().isSingleSelectMode();
        // Order matters: the title bar must exist before bindListeners uses titleCheckbox, and the
        // views must exist before the presenter starts, because start ends in showContentView and
        // onPageSelected.
        initTitleBar();
        initViews();
        bindListeners();
        // Must be assigned before start, because start calls back into showContentView, which in
        // turn calls presenter.onPageSelected.
        presenter = new AlbumPreviewPresenter(this);
        presenter.setMaxSelectedCount(maxSelectedCount);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        // Removes the presenter's listener from the shared selection manager, so it stops calling
        // into this finished screen.
        presenter.destroy();
        super.onDestroy();
    }

    private void initViews() {
        viewPager = (PreviewViewPager) findViewById(ResourceIds.Id.images_preview_viewpager);
        sendContainer = findViewById(ResourceIds.Id.images_send_container);
        sendTextView = (TextView) findViewById(ResourceIds.Id.images_send_textview);
        sendTextView.setText(confirmText);
        selectedCountText = (TextView) findViewById(ResourceIds.Id.images_selected_count_textview);
        selectedCountIcon = (ImageView) findViewById(ResourceIds.Id.images_selected_count_imageview);
        originalContainer = findViewById(ResourceIds.Id.original_checkbox_container);
        originalCheckbox = (ImageView) findViewById(ResourceIds.Id.original_checkbox);
        originalCheckboxText = (TextView) findViewById(ResourceIds.Id.original_checkbox_text);

        if (AlbumSessionManager.getInstance().isOriginalHidden()) {
            originalContainer.setVisibility(View.GONE);
        } else {
            originalContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        titleCheckbox.setOnClickListener(titleCheckClickListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
        sendContainer.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        originalContainer.setOnClickListener(this);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setShadowVisible(false);
        // The title check mark lives in the title bar, so it can only be found after the title
        // delegate is set up.
        titleCheckbox = (ImageView) getTitleDelegate().findTitleView(ResourceIds.Id.common_title_bar_checkbox);
    }

    @Override
    public void showOriginalSizeExceed() {
        ImageSizeUtil.showSizeExceedToast(this);
    }

    @Override
    public void showCannnotSelectedMore() {
        ImageSizeUtil.showCannotSelectMoreToast(this, maxSelectedCount);
    }

    @Override
    public void showImageFormatNotSupport() {
        ImageSizeUtil.showUnsupportedToast(this);
    }

    @Override
    public void showContentView(List<ImageItem> photos, int currentIndex) {
        adapter = new PreviewImagesAdapter(this, photos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // Called directly because the pager may not report a page change when the start index is
        // already the current item, for example index 0.
        presenter.onPageSelected(currentIndex);
    }

    @Override
    public void refreshPageInfo(String pageTitle) {
        getTitleDelegate().setTitle(pageTitle);
    }

    @Override
    public void refreshSelected(boolean selected) {
        titleCheckbox.setSelected(selected);
    }

    @Override
    public void refreshSelectedCount(int count) {
        // In single-select mode the count badge and the title check are hidden, and send stays
        // enabled whatever the count.
        if (singleSelectMode) {
            titleCheckbox.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.GONE);
            selectedCountIcon.setVisibility(View.GONE);
            sendContainer.setClickable(true);
            sendTextView.setClickable(true);
            return;
        }
        // Send is disabled while nothing is selected; otherwise the badge shows the count, such as
        // 3, tinted with the skin's widget color.
        sendContainer.setClickable(count > 0);
        sendTextView.setClickable(count > 0);
        if (count <= 0) {
            selectedCountText.setVisibility(View.GONE);
            selectedCountIcon.setVisibility(View.GONE);
        } else {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText(String.valueOf(count));
            selectedCountIcon.setVisibility(View.VISIBLE);
            selectedCountIcon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        }
    }

    @Override
    public void refreshOriginalSelected(boolean selected) {
        originalCheckbox.setSelected(selected);
    }

    @Override
    public void refreshOriginalInfo(String sizeText) {
        originalCheckboxText.setText(sizeText);
    }

    @Override
    public void showLoadingView() {
    }

    @Override
    public void showContentView() {
    }

    @Override
    public void showRefreshView() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.images_send_textview
                || id == ResourceIds.Id.images_send_container) {
            if (singleSelectMode) {
                // In single-select mode, sending toggles the current photo from the title check
                // state, so an unselected photo is selected first. The screen finishes even when
                // the presenter refuses that selection.
                sendAndFinish();
            } else {
                finishWithResult();
            }
        } else if (id == ResourceIds.Id.original_checkbox_container) {
            // Uses the same inverse pattern as the title check; the presenter may refuse the
            // change for an over-limit photo.
            presenter.onOriginalChanged(!originalCheckbox.isSelected());
        }
    }

    private void sendAndFinish() {
        presenter.onSelectChanged(!titleCheckbox.isSelected());
        Intent intent = new Intent();
        setResult(22, intent);
        finish();
    }

    private void finishWithResult() {
        // The intent carries no extras; result code 22 is the value ImagePicker checks for album
        // replies.
        Intent intent = new Intent();
        setResult(22, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
