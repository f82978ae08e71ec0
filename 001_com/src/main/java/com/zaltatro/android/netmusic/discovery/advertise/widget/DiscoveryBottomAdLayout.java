/*
 * Discovery-page bottom ad card that implements DiscoveryBottomAdView. The constructor inflates
 * the layout, registers this view as click listener for the card and both close buttons, and
 * creates a DiscoveryBottomAdController bound to it. setAdData passes the ads to that controller,
 * which calls back setDisplayType, setTitleText and loadImage to render one of them. Clicks are
 * reported to an optional DiscoveryBottomAdListener first and then handed to the controller.
 * setImageLoader must be called before setAdData whenever an ad needs an image, because loadImage
 * uses imageLoader.
 */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.dialog.confirmdialog.VipPrivilegeDialog;
import com.zaltatro.android.netmusic.discovery.advertise.controller.DiscoveryBottomAdController;
import com.zaltatro.android.netmusic.discovery.advertise.controller.DiscoveryBottomAdView;
import com.zaltatro.android.netmusic.discovery.advertise.model.DiscoveryBottomAdInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedBlackTransReLayout;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 发现页底部卡片布局
 */
public class DiscoveryBottomAdLayout extends RelativeLayout implements View.OnClickListener, DiscoveryBottomAdView {

    private Context context;
    private KGPressedBlackTransReLayout rootView;
    private TextView titleView;
    private ImageView iconView;
    private ImageButton closeTopButton;
    private ImageButton closeRightButton;
    private View lineVertical;
    private View lineHorizontal;
    /**
     * Current layout mode. It stays ICON_TEXT until the controller sets another.
     */
    private int displayType = DisplayType.ICON_TEXT;

    private RequestManager imageLoader;
    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private DiscoveryApkDownloadDialog apkDialog;
    private VipPrivilegeDialog confirmDialog;

    /**
     * Replaces the controller's ads, shows one immediately and then calls the listener's onShow.
     * The controller's adType stays at 0 unless it is changed through getAdController.
     */
    public void setAdData(ArrayList<DiscoveryBottomAdInfo> adDatas) {
        adController.setAds(adDatas);
        adController.showCurrentAd();
        if (listener != null) {
            listener.onShow();
        }
    }

    public DiscoveryBottomAdController getAdController() {
        return adController;
    }

    private DiscoveryBottomAdController adController;

    /**
     * 开放自定义接口，可设置背景色
     *
     * @param color 十六进制ARGB
     */
    public void setLayoutBackgroudColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * The controller maps subtype 3 to BANNER, 1 to ICON_TEXT and 2 to TEXT.
     */
    @IntDef({DisplayType.BANNER, DisplayType.ICON_TEXT, DisplayType.TEXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayType {
        int BANNER = 0;
        int ICON_TEXT = 1;
        int TEXT = 2;
    }


    @Override
    public void showDownloadDialog(String downloadUrl) {
        if (apkDialog == null) {
            apkDialog = new DiscoveryApkDownloadDialog(context);
        }
        // The URL is reset on every call, so the reused dialog always carries the latest ad's
        // link.
        apkDialog.setDownloadUrl(downloadUrl);
        apkDialog.show();
    }

    @Override
    public void showConfirmDialog() {
        // VIP members never see the confirm dialog, yet the controller still resets the close
        // count after this call.
        if (UserVipHelper.isVipMember()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new VipPrivilegeDialog(context);
        }
        confirmDialog.show();
    }

    public interface DiscoveryBottomAdListener {
        void onCloseClicked();

        void onAdClicked();

        /**
         * A default no-op, so listeners only need to implement the two click callbacks.
         */
        default void onShow() {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close buttons share this handling. updateVisibility shows only one of them at a
            // time: the top one for banners and the right one otherwise.
            case R.id.discovery_ad_close_btn_right:
            case R.id.discovery_ad_close_btn_top:
                if (listener != null) {
                    listener.onCloseClicked();
                }
                // The listener runs first and then the controller, so the host sees the close
                // before the counter and dialog logic run.
                adController.onCloseClicked();
                break;
            case R.id.discovery_ad_root_view:
                if (listener != null) {
                    listener.onAdClicked();
                }
                adController.handleClick();
                break;
            default:
        }
    }

    public DiscoveryBottomAdLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.kg_discovery_ad_layout, this, true);
        titleView = findViewById(R.id.discovery_ad_title);
        iconView = findViewById(R.id.discovery_ad_icon);
        closeTopButton = findViewById(R.id.discovery_ad_close_btn_top);
        closeRightButton = findViewById(R.id.discovery_ad_close_btn_right);
        rootView = findViewById(R.id.discovery_ad_root_view);
        lineVertical = findViewById(R.id.ad_line_v);
        lineHorizontal = findViewById(R.id.ad_line_h);
        rootView.setOnClickListener(this);
        closeTopButton.setOnClickListener(this);
        closeRightButton.setOnClickListener(this);
        adController = new DiscoveryBottomAdController(context);
        adController.setAdView(this);
    }

    /**
     * Shows or hides parts for each mode. BANNER shows only the top close button and a full-width
     * image. ICON_TEXT shows the icon, title, right close button and both divider lines. TEXT
     * shows the title and the right close button, with no icon or lines. Outside banner mode the
     * icon is 58dp wide.
     */
    private void updateVisibility() {
        closeTopButton.setVisibility(displayType == DisplayType.BANNER ? View.VISIBLE : View.GONE);
        closeRightButton.setVisibility(displayType == DisplayType.BANNER ? View.GONE : View.VISIBLE);
        titleView.setVisibility(displayType == DisplayType.BANNER ? View.GONE : View.VISIBLE);
        iconView.setVisibility(displayType == DisplayType.TEXT ? View.GONE : View.VISIBLE);
        lineHorizontal.setVisibility(displayType == DisplayType.ICON_TEXT ? View.VISIBLE : View.GONE);
        lineVertical.setVisibility(displayType == DisplayType.ICON_TEXT ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = displayType == DisplayType.BANNER ? LayoutParams.MATCH_PARENT : DisplayUtils.dp2px(getContext(), 58.0F);
        iconView.setLayoutParams(params);
    }


    public void setImageLoader(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void setDisplayType(@DisplayType int type) {
        this.displayType = type;
        updateVisibility();
    }

    @Override
    public void setTitleText(String text) {
        titleView.setText(text);
    }


    @Override
    public void loadImage(String url, int defaultResource) {
        // Glide shows defaultResource if the load fails.
        imageLoader.load(url)
                .error(defaultResource)
                .into(iconView);
    }

    public void setDiscoveryBottomAdListener(DiscoveryBottomAdListener listener) {
        this.listener = listener;
    }

    private DiscoveryBottomAdListener listener;


}
