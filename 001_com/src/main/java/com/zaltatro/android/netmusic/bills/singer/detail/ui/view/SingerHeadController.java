/*
 * Runs the header of a singer detail page. It finds the header views through the owning fragment,
 * sizes them from dimension resources, and fills them with the singer's name, a remote avatar
 * bitmap and a follower count. The constructor reads dimensions before it looks up views, because
 * looking up views ends with a first layout pass with no stretch. bind then starts the image load
 * and the summary fetch, and the fetch callback later sets the follower label. The fragment
 * forwards lifecycle calls: resume schedules a delayed readiness check, pause and stop close the
 * title bar menu, and destroy sets the destroyed flag.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.singer.a.DetailInfoDialog;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.misc.MainThreadRunner;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class SingerHeadController implements View.OnClickListener {
    protected SingerDetailFragment fragment;

    private View headLayout;
    private ImageView headImage;
    private View variableLayout;
    private View headWrapLayout;//视差头部包裹布局
    private View headImgLayout;//视差头部图片布局
    private TextView nameText;
    private TextView focusNumText;

    private int screenWidth;
    /**
     * Base pixel height of the header image, read once at construction; layoutHeader adds the tab
     * height to it to size the outer header.
     */
    private int headImgHeight;
    /**
     * Set when the info dialog opens and cleared only by its dismiss listener, so repeated clicks
     * cannot stack a second dialog.
     */
    private boolean dialogShowing;

    /**
     * Readiness flags that checkReady needs to be all true; onResume sets headerReady and
     * onDestroy sets destroyed.
     */
    private boolean headerReady;
    private boolean dataReady;
    private boolean pageReady;
    private boolean destroyed;

    private TitleAlphaHelper tabCallback;
    private int focusNum;

    public SingerHeadController(SingerDetailFragment fragment) {
        this.fragment = fragment;

        // Must run before initViews, since initViews ends in refreshLayout, which reads
        // headImgHeight.
        initDimensions();
        initViews();
    }

    private void initDimensions() {
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        headImgHeight = DisplayUtils.getDimensionPixelSize(KGCommonApplication.getContext(),R.dimen.singer_detail_head_img_height_new);//头部图片测量高度
    }

    private void initViews() {
        headLayout = fragment.findViewById(R.id.kg_singer_head_layout);

        variableLayout = fragment.findViewById(R.id.singer_detail_variable_layout);
        headWrapLayout = fragment.findViewById(R.id.singer_detail_head_wrap_layout);
        headImgLayout = fragment.findViewById(R.id.singer_detail_head_img_layout);
        headImage = (ImageView) fragment.findViewById(R.id.singer_detail_head_img);
        nameText = (TextView) fragment.findViewById(R.id.singer_detail_name);
        focusNumText = (TextView) fragment.findViewById(R.id.singer_focus_num);

        // The name area and the avatar share this listener, and onClick tells them apart by view
        // id.
        variableLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        // The default icon stays in place until Glide delivers a bitmap, and also if the load
        // fails.
        headImage.setImageResource(R.drawable.kg_singer_detail_default_icon);
        refreshLayout();
    }

    /**
     * A null singer returns at once, leaving the previous helper and header content unchanged.
     */
    public void bind(SingerInfo singerInfo, long flag, TitleAlphaHelper helper) {
        if (singerInfo == null) {
            return;
        }
        tabCallback = helper;
        loadSinger(singerInfo, flag);
    }

    private void loadSinger(SingerInfo singerInfo, long flag) {
        if (singerInfo != null) {
            nameText.setText(singerInfo.name);

            getTitleDelegate().setTitle(singerInfo.name);
            // Requests the image URL sized to 480 and decodes it as a bitmap; onResourceReady
            // casts the untyped resource to Bitmap before it replaces the avatar.
            Glide.with(getFragment()).load(StringUtils.getSizedImageUrl(singerInfo.imgUrl, 480))
                    .asBitmap().into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            setBitmap((Bitmap) resource, glideAnimation);
                        }

                        public void setBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            headImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        }
                    });
            // Fetches the summary for the singer id; the follower count it reports goes through
            // updateFocusNum.
            SingerDetailFetcher.loadSingerSummary(getFragment(), singerInfo.id, new SingerDetailFetcher.FetchCallback() {
                @Override
                public void onResult(int singerFocusNum) {
                    updateFocusNum(singerFocusNum);
                }
            });
        }
    }

    public TitleBarDelegate getTitleDelegate() {
        return getFragment().getTitleDelegate();
    }

    public void onStart() {

    }

    public void onResume() {
        // The check runs 500 ms later on the main thread, through postRefresh.
        headerReady = true;
        postRefresh();
    }

    private void postRefresh() {
        ErrorReporter.check();
        MainThreadRunner.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                checkReady();
            }
        }, 500L);
    }

    private void checkReady() {
        if (headerReady && dataReady && pageReady) {
            if (destroyed) {
                return;
            }
        }
    }

    public void onPause() {
        // getTitleDelegate can return null, so the menu is dismissed only when a delegate exists.
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
    }

    public void onStop() {
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
    }

    public void onDetach() {

    }

    public void onDestroy() {
        // Set first so that a delayed check already posted by postRefresh sees the controller as
        // destroyed.
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 歌手头部文字布局或歌手头像
        if (id == R.id.singer_detail_variable_layout || id == R.id.singer_detail_head_img) {
            showSingerInfoDialog();
        }
    }

    private void showSingerInfoDialog() {
        // The click is tracked before the guards, so it is counted even when no dialog opens.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_SINGER_HEAD).setSource(getFragment().getSourcePath()));
        SingerInfo singer = fragment.getSingerInfo();
        // Opens only when no dialog is showing, singer info exists, and DisplayUtils reports the
        // context as available.
        if (!dialogShowing && singer != null && DisplayUtils.isAvailable(getContext())) {
            dialogShowing = true;
            // The description falls back from intro to the detailed intro to a placeholder text.
            String description = "该歌手暂无介绍资料";
            if (!TextUtils.isEmpty(singer.intro)) {
                description = singer.intro;
            } else if (!TextUtils.isEmpty(singer.detailIntro)) {
                description = singer.detailIntro;
            }
            // Keys read by DetailInfoDialog; the image is sized to 400 here rather than the 480
            // used for the header.
            Bundle bundle = new Bundle();
            bundle.putString("singer", fragment.getSingerName());
            bundle.putString("description", description);
            bundle.putString("imageurl", StringUtils.getSizedImageUrl(fragment.getSingerInfo().imgUrl, 400));
            bundle.putString("path", "");
            bundle.putInt("type", DetailInfoDialog.TYPE_SINGER);

            DetailInfoDialog stringDetailInfoDialog = new DetailInfoDialog(getFragment(), bundle, getFragment().getSourcePath());
            stringDetailInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // Clearing the flag on dismiss lets the next click open the dialog again.
                    dialogShowing = false;
                }
            });
            stringDetailInfoDialog.show();
        }
    }

    /**
     * A count of zero or less hides the label completely; a positive count is formatted and shown
     * with the follower suffix.
     */
    private void updateFocusNum(int focusNum) {
        this.focusNum = focusNum;
        if (focusNum > 0) {
            focusNumText.setVisibility(View.VISIBLE);
            focusNumText.setText(NumberFormatUtils.formatNumber(focusNum) + "粉丝");
        } else {
            focusNumText.setVisibility(View.GONE);
        }
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public void refreshLayout() {
        layoutHeader(0);
    }

    /**
     * A positive translationY stretches the image layouts and the outer header by the same amount;
     * zero or negative keeps the base sizes. With image 600, tab 120 and status bar 60,
     * translationY 0 gives image layouts 600, outer header 720 and max scroll 540; translationY
     * 100 gives 700, 820 and 640.
     */
    public void layoutHeader(int translationY) {
        int tabHeight = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.kg_common_swip_tab_height);
        int headerHeight = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.singer_detail_head_img_height_new);
        int headHeight = headImgHeight + tabHeight;
        if (translationY > 0) {
            headHeight += translationY;
            headerHeight += translationY;
        }
        ViewUtils.setViewSize(headWrapLayout, -1, headerHeight);
        ViewUtils.setViewSize(headImgLayout, -1, headerHeight);
        headWrapLayout.setPadding(0, 0, 0, 0);

        ViewUtils.setViewSize(headLayout, -1, headHeight);

        // The fragment may scroll the header by its full height less the tab and the status bar.
        int translation = headHeight - tabHeight - DisplayUtils.getStatusBarHeight(getContext());
        fragment.setScrollMaxY(translation);
    }
}
