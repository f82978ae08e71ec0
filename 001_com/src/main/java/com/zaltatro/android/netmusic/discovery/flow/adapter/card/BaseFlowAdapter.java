/*
 * Base for feed card adapters whose cards have a user header (avatar, name, badge, follow button,
 * info line) and a footer of like, comment and share buttons with counts. DynamicHolder finds
 * these views once. Its bind fills them from a FlowBean and the adapter's two followed-id lists.
 * Its onClick turns taps into user-page navigation, local like toggling, comment or share screens,
 * or follow requests, each followed by a trace event. Likes and follows change shared state and
 * then call notifyDataSetChanged on the host adapter. resizeImageUrl is a standalone helper that
 * appends a size suffix to image URLs.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;
import com.zaltatro.android.netmusic.discovery.flow.update.FlowJsonUpdater;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowCommentSender;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SkinIconText;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 动态条目适配器基类
 */
public abstract class BaseFlowAdapter extends BaseFlowAdapter2 {

    int layoutId = R.layout.kg_discovery_flow_list_item_dynamic_footer;

    public BaseFlowAdapter(FlowAdapterHost host) {
        super(host);
    }

    /**
     * Holds the header and footer views shared by dynamic cards; subclass holders find their own
     * extra views after this constructor has run. item is set by bind and read by every click
     * handler, so a tap before the first bind is ignored.
     */
    class DynamicHolder extends BaseFlowAdapter2.BaseFlowHolder implements View.OnClickListener {
        FlowBean item;

        ImageView userImage;
        ImageView authIcon;
        TextView userName;
        TextView userInfo;
        FollowTextView followButton;

        View bottomCountLayout;
        TextView displayCount;
        TextView playCount;

        View likeFrame;// 点赞
        ImageView supportIcon;
        SkinIconText likeText;

        FrameLayout commentFrame;// 评论
        SkinIconText commentText;

        FrameLayout shareFrame;// 分享
        SkinIconText shareText;

        View userLayout;

        public DynamicHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * Looks up every header and footer view and sends taps on them to onClick; the four
         * user-row views all lead to the user page. playCount and authIcon start hidden: bind
         * decides authIcon, and subclasses decide playCount.
         */
        private void initViews() {
            userLayout = findView(R.id.kg_flow_user_layout);
            userImage = (ImageView) findView(R.id.kg_flow_user_img);
            authIcon = (ImageView) findView(R.id.kg_flow_user_auth);
            userName = (TextView) findView(R.id.kg_flow_user_name);
            userInfo = (TextView) findView(R.id.kg_flow_user_info);
            followButton = (FollowTextView) findView(R.id.kg_flow_follow);

            userName.setOnClickListener(this);
            authIcon.setOnClickListener(this);
            followButton.setOnClickListener(this);
            userImage.setOnClickListener(this);
            userInfo.setOnClickListener(this);

            bottomCountLayout = findView(R.id.bottom_count_layout);
            playCount = (TextView) findView(R.id.play_count);
            displayCount = (TextView) findView(R.id.displayCount);

            likeFrame = findView(R.id.frameLike);
            likeText = (SkinIconText) findView(R.id.tvLike);

            supportIcon = (ImageView) findView(R.id.comment_support_icon);

            commentFrame = (FrameLayout) findView(R.id.frameComment);
            commentText = (SkinIconText) findView(R.id.tvComment);

            shareFrame = (FrameLayout) findView(R.id.frameShare);
            shareText = (SkinIconText) findView(R.id.tvShare);

            likeFrame.setOnClickListener(this);
            commentFrame.setOnClickListener(this);
            shareFrame.setOnClickListener(this);

            playCount.setVisibility(View.GONE);
            authIcon.setVisibility(View.GONE);
        }

        /**
         * Rebinds every view from item and sets each visibility in both directions, because the
         * holder is reused for other items.
         */
        public void bind(FlowBean item) {
            this.item = item;

            // A non-empty avatar is loaded circle-cropped and falls back to the default icon on
            // error. An empty one sets the default icon directly, so a recycled view does not keep
            // the previous avatar.
            if (!StringUtils.isEmpty(item.getUserAvatar())) {
                host.requestManager.load(item.getUserAvatar())
                        .error(R.drawable.icon_user_image_default)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(itemView.getContext())})
                        .into(userImage);
            }else {
                userImage.setImageResource(R.drawable.icon_user_image_default);
            }

            userName.setText(item.getUserNameValue());
            // Only a verified value of exactly 3 shows the badge; every other value hides it.
            if (item.getVerified() == 3) {
                authIcon.setVisibility(View.VISIBLE);
            } else {
                authIcon.setVisibility(View.GONE);
            }

            String info = null;
            // On the viewer's own card the follow button is hidden and the info line is just the
            // tag.
            if (item.getUserId() == UserVipHelper.getLoginUserId()) {
                info = item.getTag();
                followButton.setVisibility(View.GONE);
            } else {
                // Follow state comes from two adapter id lists that follow() adds to. An id in
                // both lists shows the button in its followed state. An id only in the followed
                // list hides the button and prefixes the tag with a followed label. Any other id
                // shows the unfollowed button.
                List<Long> atList = host.adapter.getFollowedIds();
                List<Long> mutuallList = host.adapter.getNewlyFollowedIds();
                info = item.getTag();
                if (atList.contains(item.getUserId())) {
                    if (mutuallList.contains(item.getUserId())) {
                        followButton.updateFollowState(true, false);
                        followButton.setVisibility(View.VISIBLE);
                    } else {
                        if (!StringUtils.isEmpty(item.getTag())) {
                            info = "已关注" + " · " + info;
                        } else {
                            info = "已关注";
                        }
                        followButton.setVisibility(View.GONE);
                    }
                } else {
                    followButton.updateFollowState(false, false);
                    followButton.setVisibility(View.VISIBLE);
                }
            }

            // An empty info value, which means no tag and no followed prefix, hides the info line.
            if(!StringUtils.isEmpty(info)){
                userInfo.setText(info);
                userInfo.setVisibility(View.VISIBLE);
            }else {
                userInfo.setVisibility(View.GONE);
            }

            PlayStatExtra stat = item.getStat();
            if (stat != null) {
                // Each footer counter shows its formatted count when above zero, and a fixed
                // placeholder word otherwise.
                likeText.setText(stat.getShareCount() > 0 ? NumberFormatUtils.formatCount(stat.getShareCount()) : "点赞");
                commentText.setText(stat.getCommentCount() > 0 ? NumberFormatUtils.formatCount(stat.getCommentCount()) : "评论");
                shareText.setText(stat.getLikeCount() > 0 ? NumberFormatUtils.formatCount(stat.getLikeCount()) : "分享");
                // The reading count is the stored click count plus one, so 41 displays as 42 and 0
                // displays as 1.
                long clickCount = stat.getClickCount() + 1;
                displayCount.setText(clickCount > 0 ? NumberFormatUtils.formatCount(clickCount) + "阅读" : "0阅读");

                // The liked state and the COMMON_WIDGET tint follow stat.isLiked() only for a
                // logged-in user; a logged-out viewer always sees the unliked look with the
                // BASIC_WIDGET tint.
                if (UserVipHelper.hasLoginUser()) {
                    likeText.setLike(stat.isLiked());
                } else {
                    likeText.setLike(false);
                }
                if (UserVipHelper.hasLoginUser() && stat.isLiked()) {
                    int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
                    supportIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(color));
                }else {
                    int color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
                    supportIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(color));
                }

            } else {
                // Without stats, every counter falls back to its placeholder word and the like
                // views get the basic, unliked colour.
                likeText.setLike(false);
                likeText.setText("点赞");
                commentText.setText("评论");
                shareText.setText("分享");
                displayCount.setText("0阅读");
                int color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
                supportIcon.setColorFilter(SkinEngine.getInstance().createTintFilter(color));
                likeText.setTextColor(color);
            }
        }

        /**
         * Unchecked cast to the caller's target type; an id whose view has another type surfaces
         * as a ClassCastException at the assignment.
         */
        public <T extends View> T findView(int id) {
            return (T) itemView.findViewById(id);
        }

        @Override
        public void onClick(View v) {
            if (item == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.kg_flow_user_name:
                case R.id.kg_flow_user_img:
                case R.id.kg_flow_user_auth:
                case R.id.kg_flow_user_info:
                    openUserPage();
                    break;
                case R.id.frameLike:
                    // The like action silently does nothing without a network connection. A
                    // logged-out user is sent to login, and a failed network check also
                    // stops it.
                    if (!DisplayUtils.isNetworkAvailable(host.fragment.getContext())) {
                        return;
                    }

                    if (!UserVipHelper.hasLoginUser()) {
                        KGSystemUtil.startLoginFragment(host.fragment.getContext(), host.fragment.getSourcePath(), false);
                        return;
                    }

                    if (!NetworkUtils.ensureNetworkAvailable(KGApplication.getContext())) {
                        return;
                    }

                    // Liking needs stats with an end time above zero, and that end time is also
                    // sent as the resource id; otherwise a failure toast is shown. The change is
                    // applied locally first: the count moves by one, the liked flag flips, the
                    // liker is recorded and the stored JSON is updated. Then the request goes out
                    // in the background and the whole list is redrawn.
                    PlayStatExtra stat = item.getStat();
                    if (stat != null && stat.getEndTime() > 0) {
                        if (stat.isLiked()) {
                            stat.setShareCount(stat.getShareCount() - 1);
                            stat.setLiked(false);
                        } else {
                            stat.setShareCount(stat.getShareCount() + 1);
                            stat.setLiked(true);
                            stat.setRequestUserId(UserVipHelper.getLoginUserId());
                            // Only liking, not unliking, plays the shared scale animation.
                            supportIcon.startAnimation(getSupportAnim());
                        }

                        FlowJsonUpdater.setDynamicLikeInfo(item, stat);

                        reportAccountLike(stat.getEndTime(), item.getUserId(),
                                FlowZoneUtils.buildMsgInfo(item.getType(), item.getId(), item.getUserAvatarValue()));
                        host.adapter.notifyDataSetChanged();

                        reportLikeClick();
                    } else {
                        ToastUtils.show(host.fragment.getContext(), "点赞失败");
                    }
                    break;
                case R.id.frameComment:
                    // The end time is passed to the comment screen only when it is positive;
                    // otherwise the overload without it is used.
                    if (item.getStat() != null && item.getStat().getEndTime() > 0) {
                        FlowZoneUtils.openComments(host.fragment, item.getType(), item.getId(),
                                item.getStat().getEndTime(), true);
                    } else {
                        FlowZoneUtils.openComments(host.fragment, item.getType(), item.getId(), true);
                    }
                    reportCommentClick();
                    break;
                case R.id.frameShare:
                    share(item);
                    reportShareClick();
                    break;
                case R.id.kg_flow_follow:
                    // A follow button already in its followed state acts as a link to the user
                    // page. A card without stats cannot be followed, and no report is sent.
                    if (followButton.isFollowed()) {
                        openUserPage();
                        return;
                    }
                    if (item.getStat() == null) {
                        return;
                    }
                    follow(item);
                    reportFollowClick();
                    break;
                default:
                    break;
            }

        }

        /**
         * Opens the author's user center from whatever fragment is current, not necessarily the
         * host fragment, then logs the tap.
         */
        void openUserPage() {
            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", item.getUserId());
            bundle.putString("guest_nick_name", item.getUserNameValue());
            bundle.putString("guest_pic", item.getUserAvatar());
            bundle.putString("user_info_source_page", "乐库/酷狗号");
            NavigationUtils.startNewestUserCenter(FragmentLauncher.getCurrentFragment(), bundle);

            reportUserClick();
        }

        /**
         * Types 4 and 5 get a label; any other type leaves an empty segment in the source path.
         */
        private void reportUserClick() {
            EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogDynamicAvatarTap);
            String type = "";
            if (item.getType() == 4) {
                type = "图文动态";
            } else if (item.getType() == 5) {
                type = "视频动态";
            }
            task.setSource("/乐库/酷狗号/" + type + "/头像");
            BackgroundServiceUtil.trackTask(task);
        }

        private void reportShareClick() {
            reportEvent(FlowTraceEvent.dogFeedShareClick, "/乐库/酷狗号/动态分享");
        }

        private void reportLikeClick() {
            reportEvent(FlowTraceEvent.dogFeedLikeClick, "/乐库/酷狗号/动态点赞");
        }

        private void reportCommentClick() {
            reportEvent(FlowTraceEvent.dogFeedCommentClick, "/乐库/酷狗号/动态评论");
        }

        private void reportFollowClick() {
            reportEvent(FlowTraceEvent.dogFeedFollowClick, "/乐库/酷狗号/动态关注");
        }

        /**
         * Shared by the four footer reports. svar1 carries the type label for types 4 and 5 only,
         * and svar2 carries the item id.
         */
        private void reportEvent(TraceEvent event, String source) {
            EasyTraceTask task = new EasyTraceTask(event);
            task.setSource(source);
            if (item.getType() == 4) {
                task.setSvar1("图文动态");
            } else if (item.getType() == 5) {
                task.setSvar1("视频动态");
            }
            task.setSvar2(String.valueOf(item.getId()));
            BackgroundServiceUtil.trackTask(task);
        }
    }

    /**
     * 加载动画
     */
    private Animation supportAnim;
    /**
     * Loaded on first use and then reused by every holder of this adapter, so all cards share one
     * Animation instance.
     */
    private Animation getSupportAnim() {
        if (supportAnim == null) {
            supportAnim = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.kg_comment_support_icon_scale);
        }
        return supportAnim;
    }

    /**
     * 动态点赞
     * @param resourceId 资源ID
     * @param modelId 被点赞用户id
     * @param user 动态信息
     */
    public void reportAccountLike(final long resourceId, final long modelId, final String user) {
        // Runs off the calling thread on TaskExecutor. The resource id is passed as a string
        // twice, followed by the author id and the message info built in onClick.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new FlowCommentSender("kugouaccountlike").sendComment(resourceId + "", resourceId + "", modelId, user);
            }
        });
    }

    /**
     * 分享动态
     */
    private void share(FlowBean item) {
        // Does nothing when offline. A card without a positive end time shows a share-failure
        // toast instead of opening the share sheet.
        if (!DisplayUtils.isNetworkAvailable(host.fragment.getContext())) {
            return;
        }
        if (item.getStat() != null && item.getStat().getEndTime() > 0) {
            ShareHelper.shareEntity(host.fragment.getActivity(),
                    FlowZoneUtils.buildShareDataFromEntity(item, host.fragment.getSourcePath()), 3);
        } else {
            ToastUtils.show(host.fragment.getContext(), "分享失败");
        }
    }

    /**
     * 关注动态用户
     */
    protected void follow(final FlowBean entity) {
        // After the network and login checks, the follow request runs on the io scheduler and its
        // result is handled on the main thread. A successful result, or error code 31702, records
        // the author in both id lists so that the rebind shows the button as followed. The
        // progress dialog is dismissed on success, failure and error alike.
        if (!DisplayUtils.isNetworkAvailable(host.fragment.getContext())) {
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(host.fragment.getContext(), host.fragment.getSourcePath(), false);
            return;
        }
        host.fragment.showProgressDialog();
        rx.Observable.just(Long.valueOf(entity.getUserId())).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return new UserRelationApi().requestFollowState(0, ((Long) o).longValue());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        FollowResult2 rs = (FollowResult2) o;
                        if (rs != null && (rs.isSuccess() || rs.getErrorCode() == 31702)) {
                            host.adapter.addFollowedId(entity.getUserId());
                            host.adapter.addNewlyFollowedId(entity.getUserId());
                            host.adapter.notifyDataSetChanged();
                            host.fragment.showSuccessedToast("关注成功");
                        } else {
                            host.fragment.showFailToast("关注失败");
                        }
                        host.fragment.dismissProgressDialog();
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        host.fragment.dismissProgressDialog();
                        host.fragment.showFailToast("关注失败");
                    }

                });
    }


    /**
     * Appends a size suffix only to jpg, png and bmp URLs when either requested side exceeds 400.
     * The extension is taken after the last dot and must be lowercase. The longer side is scaled
     * to 400 and the aspect ratio kept. For "a.jpg", 800x600 gives "a.jpg_400x300.jpg" and 300x600
     * gives "a.jpg_200x400.jpg". Null or empty input gives "", and any other URL is returned
     * unchanged.
     */
    public static String resizeImageUrl(String imgUrl, int w, int h) {
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        }

        String pfx = "";
        if (imgUrl.lastIndexOf(".") >= 0) {
            pfx = imgUrl.substring(imgUrl.lastIndexOf(".") + 1);
        }
        if ("jpg".equals(pfx) || "png".equals(pfx) || "bmp".equals(pfx)) {
            int defW = 400;
            int defH = 400;

            if (w > defW || h > defH) {
                pfx = "." + pfx;
                if (h > w) {//自适应 长边
                    // The division is done in float before truncating: 400 / 600 * 300 = 200.
                    int _w = (int) ((float) defH / h * w);
                    imgUrl += "_" + _w + "x" + defH + pfx;
                } else if (h < w) {
                    int _h = (int) ((float) defW / w * h);
                    imgUrl += "_" + defW + "x" + _h + pfx;
                } else {
                    imgUrl += "_" + defW + "x" + defH + pfx;
                }
            }
        }
        return imgUrl;
    }
}
