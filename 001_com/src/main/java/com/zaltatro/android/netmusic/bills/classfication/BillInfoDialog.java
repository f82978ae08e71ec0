/*
 * Shows a full-screen, translucent dialog that describes a list or a singer. It shows a title,
 * author, time, description and tags, a cover image with a blurred copy as the background, and
 * buttons to edit, report or close. The constructor turns the tag string into tagList; init then
 * reads every value from the Bundle and calls setupWindow, which measures the screen and runs
 * findViews, setupTags and bindData in that order before widening the window to the screen.
 * findViews also sizes the layout from the screen width, loads the cover and starts the slide-in
 * animation; closing slides the info block back down and dismisses when the animation ends.
 * Reports run on a TaskExecutor thread and reach the user as toasts through ToastHandler.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.musiczone.MyCloudPlayListEditFragment;
import com.zaltatro.android.musiczone.ReportDialog;
import com.zaltatro.android.musiczone.ReportRequest;
import com.zaltatro.android.musiczone.ReportReasonFragment;
import com.zaltatro.android.musiczone.UserStatusRequester;
import com.zaltatro.android.musiczone.util.TagParser;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialSimilarTagFragment;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.netmusic.bills.widget.TagLayout;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements OnClickListener itself, so one onClick switch on view id serves the close edges, the
 * cancel button, edit, report and the author row.
 */
public class BillInfoDialog extends SafeDialog implements View.OnClickListener {

    /**
     * Dialog types are matched against the Bundle's "type" value. TYPE_SINGER is also the value
     * used when that key is absent. The favorites type skips cover loading and gets a solid
     * background.
     */
    public static int TYPE_SINGER = 1;
    public static int TYPE_PLAYLIST = 1;
    public static int TYPE_USER_LIST = 1 << 1;
    public static int TYPE_CLOUD_LIST = 3;
    public static int TYPE_MY_FAVORITE = 1 << 2;
    public static int TYPE_LOCAL = 5;

    /**
     * Chosen once in init and read by findViews, setDefaultCover, applyBlurBackground, bindData
     * and onClick, so it must be set before setupWindow runs.
     */
    private int dialogType;

    /**
     * Compared with listSource. When they are equal, the author row is labelled as a singer and a
     * click opens singer details for userName and listUserId instead of a user center.
     */
    public static int SOURCE_SINGER = 1 << 1;


    private DelegateFragment fragment;
    private View shadowView;
    private KGCommonCircularImageView headImage;
    private AvatarImageLoader singerImageLoader;
    private EditText introEdit;


    private Context context;
    private RelativeLayout mainLayout;
    private ScrollView scrollView;
    private View scrollEmptyView;
    /**
     * Filled by setupWindow from DisplayUtils.getScreenSize. adjustLayoutSizes skips resizing when
     * either value is zero or negative, and screenHeight is also the distance the info block
     * slides.
     */
    private int screenHeight;
    private int screenWidth;
    private View infoLayout;
    private TextView titleView;
    private TextView authorView;
    private TextView timeView;
    private View timeLayout;
    private TextView pathTipView;
    private TextView timeTipView;
    private ImageView coverImage;
    private TagLayout tagLayout;

    private View nameLayout;
    private View tagTopLayout;

    private KGTransImageView reportButton;
    private KGTransImageView editButton;
    private ImageView cancelButton;

    private int albumId;

    /**
     * cloudUserId, cloudListId and playType are joined with dashes into ReportRequest.key, while
     * listUserId and createListId go in their own report fields. listUserId also decides where the
     * author row leads.
     */
    private long listUserId;
    private int createListId;
    private int cloudListId;
    private long cloudUserId;
    private int playType;
    private int singerId;


    private View closeViewRight;
    private View closeViewLeft;
    private View closeViewBottom;

    /**
     * Stays null unless the constructor parsed at least one non-empty tag name; setupTags treats
     * null and empty alike.
     */
    private ArrayList<Playlist.PlaylistTag> tagList;
    private final int tagSpanCount = 3;
    private final int tagMaxCount = 4;

    protected ImageLoader imageLoader;
    /**
     * Created in init. sendReport's worker thread posts to it so the toast is shown from the
     * handler's thread rather than the worker.
     */
    private ToastHandler messageHandler;
    private ReportDialog reportDialog;
    private boolean fromGuest;
    private String sourceKey;
    private String title;
    private String description;
    private String time;
    private String singer;
    private String path;
    private String imageUrl;
    private String userName;
    /**
     * Shown by bindData in the author row when userName is empty, or when singer is empty for the
     * singer type.
     */
    private final String unknownUserName = "未知用户";
    private final String unknownSingerName = "未知歌手";

    /**
     * A value of zero or less makes tag clicks do nothing.
     */
    private int specialId;
    /**
     * Defaults to 2 when absent. A value of 2 hides the edit button and, for a logged-in user, is
     * one way to show the report button; 0 blocks the author-row click for user lists and removes
     * its arrow.
     */
    private int listType;
    private int listSource;
    private int playlistId;
    private boolean fromSpecial;
    private View.OnClickListener tagClickListener;

    /**
     * Sends the report off the UI thread and turns the result into a toast. Status 1 shows
     * result.msg and any other status shows result.error, each only when non-empty; any exception
     * posts message 3 for the fixed network-failure text.
     */
    public void sendReport(final ReportRequest params) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                UserStatusRequester requester = new UserStatusRequester();

                try {
                    UserStatusRequester.StatusResult result = requester
                            .requestStatus(params.toParams());

                    // 举报已经提交
                    if (result.status == 1) {

                        if (DebugLog.isDebug) {
                            DebugLog.e("zhangsan", "status 1");
                        }

                        // 开一个handler 去显示toast
                        if (result.msg != null && !TextUtils.isEmpty(result.msg)) {
                            // Both outcomes use message 4 with the text in obj, and ToastHandler
                            // casts obj to String.
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = result.msg;
                            messageHandler.sendMessage(msg);
                        }

                        // 请求失败
                    } else {

                        if (DebugLog.isDebug) {
                            DebugLog.e("zhangsan", "status 0");
                        }

                        if (result.error != null && !TextUtils.isEmpty(result.error)) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = result.error;
                            messageHandler.sendMessage(msg);
                        }
                    }


                } catch (Exception ex) {

                    if (DebugLog.isDebug) {
                        DebugLog.e("zhangsan", "neterror ex:" + ex.toString());
                    }

                    // Message 3 carries no text; ToastHandler supplies its own.
                    Message msg = new Message();
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Uses the fragment's context with a full-screen style. Tags are parsed before init because
     * init reaches setupTags, which reads tagList.
     */
    public BillInfoDialog(DelegateFragment fragment, Bundle bundle, String sourceKey, String tags) {
        super(fragment.getContext(), R.style.PopMenuFullScreen);

        // 标签点击跳转到相似标签歌单
        tagClickListener = new View.OnClickListener() {
            // The checks run in order. Offline mode shows the offline dialog and a missing
            // specialId ends quietly. The view's tag must then hold a PlaylistTag with a name and
            // a non-negative id, and no network shows a toast. Only after all of these is the
            // similar-tag page opened and the dialog dismissed.
            @Override
            public void onClick(View view) {
                if (!LoginManager.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(BillInfoDialog.this.fragment.getActivity());
                    return;
                }
                if (specialId <= 0) {
                    return;
                }
                Playlist.PlaylistTag tag = (Playlist.PlaylistTag) view.getTag();
                if (!TextUtils.isEmpty(tag.getTagName()) && tag.getTagId() >= 0) {
                    Bundle bundle = new Bundle();
                    if (!DisplayUtils.isNetworkAvailable(BillInfoDialog.this.fragment.getApplicationContext())) {
                        BillInfoDialog.this.fragment.showToast(R.string.no_network);
                        return;
                    }
                    bundle.putString("title_key", tag.getTagName());
                    bundle.putInt("tag_id", tag.getTagId());
                    bundle.putString("key_custom_identifier", "乐库歌单");
                    BillInfoDialog.this.fragment.startFragment(SpecialSimilarTagFragment.class, bundle);
                    dismiss();
                }
            }
        };

        // Each non-empty parsed name becomes a PlaylistTag with only its name set. Empty names are
        // dropped, and tagList stays null when the string is empty or parsing yields nothing.
        if (!TextUtils.isEmpty(tags)) {
            ArrayList<String> tagNames = TagParser.parseTags(tags);
            if (tagNames != null && !tagNames.isEmpty()) {
                ArrayList<Playlist.PlaylistTag> listTags = new ArrayList<>();
                for (String tagName : tagNames) {
                    if (!TextUtils.isEmpty(tagName)) {
                        Playlist.PlaylistTag tag = new Playlist.PlaylistTag();
                        tag.setTagName(tagName);
                        listTags.add(tag);
                    }
                }
                this.tagList = listTags;
            }
        }

        init(fragment, bundle, sourceKey);
    }

    /**
     * Stores the fragment and context, inflates the layout and reads the Bundle, then builds the
     * window. Views found by setupWindow are used only after it returns.
     */
    private void init(DelegateFragment fragment, Bundle bundle, String sourceKey) {

        this.fragment = fragment;
        this.context = fragment.getContext();
        this.sourceKey = sourceKey;
        // Must come before findViews, which looks up every view in this layout.
        setContentView(R.layout.special_album_info_detail_fragment);

        // Translucent status and navigation bars let the dialog draw behind the system bars on
        // KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        title = bundle.getString("mTitle");
        singer = bundle.getString("singer");
        description = bundle.getString("description");
        time = bundle.getString("time");
        path = bundle.getString("path");
        imageUrl = bundle.getString("imageurl");
        userName = bundle.getString("USER_NAME");
        specialId = bundle.getInt("specialId", 0);
        fromSpecial = bundle.getBoolean("from_special");
        albumId = bundle.getInt("album_id");

        // An empty URL is replaced with a placeholder name, so getSizedImageUrl, and later the
        // cover cache key, always get a non-empty value.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "default.jpg";
        }
        //统一处理一下
        imageUrl = DisplayUtils.getSizedImageUrl(getContext(), imageUrl, 1, true);
        playlistId = bundle.getInt("playlistId");
        listUserId = bundle.getLong("listUserId");
        createListId = bundle.getInt("createListId");
        cloudListId = bundle.getInt("cloudListId");
        cloudUserId = bundle.getLong("cloudUserId");
        playType = bundle.getInt("playtype");
        // listType and listSource default to 2 when the Bundle lacks them, while specialId and
        // singerId default to 0.
        listType = bundle.getInt("listType", 2);
        listSource = bundle.getInt("listSource", 2);
        singerId = bundle.getInt("singerid", 0);
        fromGuest = bundle.getBoolean("fromGuest", false);
        dialogType = bundle.getInt("type", TYPE_SINGER);
        // Every value above must be read first, since findViews and bindData branch on dialogType,
        // path, imageUrl, listType, title and fromGuest.
        setupWindow();
        coverImage.setClickable(true);
        messageHandler = new ToastHandler();

        //防止editview抢占事件
        introEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.special_album_info_detail_intro) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Screen size is read first because adjustLayoutSizes, called from findViews, derives every
     * size from it. bindData comes after findViews because it reads the description height that
     * adjustLayoutSizes set.
     */
    private void setupWindow() {

        int[] sizes = DisplayUtils.getScreenSize(this.context);
        screenHeight = sizes[1];
        screenWidth = sizes[0];

        findViews();

        setupTags();

        bindData();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a 1080-pixel-wide screen the window becomes 1080 pixels wide and fills the height.
        lp.width = screenWidth;
        lp.height = LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Besides looking up views, this sizes the layout, fills the cover, sets the blurred
     * background and starts the slide-in. It also decides which of the edit and report buttons
     * show.
     */
    private void findViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.special_album_info_main_layout);
        scrollView = (ScrollView) findViewById(R.id.special_album_info_detail_container);
        editButton = (KGTransImageView) findViewById(R.id.special_album_info_detail_btn_edit);

        titleView = (TextView) findViewById(R.id.special_album_detail_title);
        pathTipView = (TextView) findViewById(R.id.special_album_detail_path_tip);
        authorView = (TextView) findViewById(R.id.special_album_detail_author_name);
        nameLayout = findViewById(R.id.special_album_detail_name_layout);
        nameLayout.setOnClickListener(this);
        headImage = (KGCommonCircularImageView) findViewById(R.id.special_album_detail_head_img);

        introEdit = (EditText) findViewById(R.id.special_album_info_detail_intro);
        shadowView = (View) findViewById(R.id.shadow_view);

        timeView = (TextView) findViewById(R.id.special_album_detail_time_view);
        timeTipView = (TextView) findViewById(R.id.special_album_detail_time_tip);
        timeLayout = findViewById(R.id.special_album_detail_time_layout);
        coverImage = (ImageView) findViewById(R.id.special_album_info_detail_img);

        tagLayout = (TagLayout) findViewById(R.id.special_album_detail_tag_layout);
        tagTopLayout = findViewById(R.id.tag_top_layout);
        infoLayout = findViewById(R.id.special_album_detail_info_detail_layout);

        reportButton = (KGTransImageView) findViewById(R.id.user_report);
        cancelButton = (ImageView) findViewById(R.id.special_album_info_btn_cancel);
        scrollEmptyView = findViewById(R.id.scroll_empty_view);

        // add clickevent for those edge views to cancel
        closeViewBottom = findViewById(R.id.close_view_bottom);
        closeViewLeft = findViewById(R.id.close_view_left);
        closeViewRight = findViewById(R.id.close_view_right);
        closeViewLeft.setOnClickListener(this);
        closeViewBottom.setOnClickListener(this);
        closeViewRight.setOnClickListener(this);

        // setDefaultCover runs before any loading, so coverImage holds a drawable that the
        // fallback blur can read.
        setBackgroundRes(mainLayout, R.drawable.special_album_detail_dialog_bg);
        adjustLayoutSizes();
        setDefaultCover();

        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        imageLoader = new ImageLoader(context);

        // success tracks whether the cover is settled, and starts false for every type but
        // favorites. A readable local file at path wins. Otherwise the remote load counts as
        // settled, whether its bitmap comes back now or later.
        boolean success = true;

        Bitmap bitmap = null;
        //我的收藏不加载封面图片
        if (dialogType != TYPE_MY_FAVORITE) {
            success = false;
            try {
                if (!TextUtils.isEmpty(path) && new FileHelper2(path).exists()) {
                    bitmap = ImageUtil.decodeFile(path);
                    if (bitmap != null) {
                        success = true;
                        coverImage.setImageBitmap(bitmap);
                    }
                }
                if (!success) {
                    success = true;
                    // The URL is stored as the view's tag so WeakCoverCallback can tell whether
                    // the bitmap it receives still belongs to this cover.
                    coverImage.setTag(imageUrl);
                    // The cache path is the image cache folder plus a file name derived from the
                    // URL, so the same URL maps to the same cache file.
                    String tag = CommonConstants.IMAGE_CACHE_PATH + StringUtils.toCacheFileName(imageUrl);
                    // A non-null return is shown and blurred at once. A null return shows the
                    // default cover and blurs it now, leaving the callback to replace it.
                    bitmap = imageLoader.loadBitmap(imageUrl, tag, new WeakCoverCallback(this));
                    if (bitmap == null) {
                        setDefaultCover();
                        BitmapDrawable basd = (BitmapDrawable) coverImage.getDrawable();
                        if (basd != null) {
                            Bitmap bb = basd.getBitmap();
                            // Recycled bitmaps are skipped because scaling or drawing them throws.
                            if (bb != null && !bb.isRecycled())
                                applyBlurBackground(bb, false);//put bitmap on view==false ,to avoid releasing
                        }
                    } else {
                        coverImage.setImageBitmap(bitmap);
                        applyBlurBackground(bitmap, true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only reached when an exception was thrown before the remote step set success. The
            // default cover is shown and blurred instead.
            if (!success) {
                success = true;
                setDefaultCover();
                BitmapDrawable basd = (BitmapDrawable) coverImage.getDrawable();
                if (basd != null) {
                    Bitmap bb = basd.getBitmap();
                    if (bb != null && !bb.isRecycled())
                        applyBlurBackground(bb, false);
                }
            }
        }
        // Runs for every type. For favorites this is the call that sets the solid background; for
        // others a null bitmap makes applyBlurBackground fall back to the cover's current
        // drawable.
        applyBlurBackground(bitmap, true);
        // Opens by moving the info block from one screen height below its place up to its layout
        // position.
        slideAnimate(screenHeight, 0);

        editButton.setOnClickListener(this);
        //默认收藏、我喜欢等歌单以及从访客页进入时不显示编辑按钮
        if (((dialogType == TYPE_USER_LIST) && (listType != 2)
                && (title != null && !title.equals("默认收藏"))
                && (title != null && !title.equals("我喜欢")))
                && (UserVipHelper.getLoginUserId() > 0)  &&  (!fromGuest)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        /**歌单举报按钮显示条件
         *1.未登录时，用户歌单且有创建者id才显示
         *2.登录后，listType为2的用户歌单或从访客页进入，且不是默认收藏、我喜欢时显示
         *3.其他情况不显示
         **/
        if (0 == UserVipHelper.getLoginUserId()) {
            //未登录
            if (dialogType == TYPE_USER_LIST && listUserId != -1) {
                reportButton.setVisibility(View.VISIBLE);
            } else {
                reportButton.setVisibility(View.GONE);
            }
        } else if (((dialogType == TYPE_USER_LIST)
                && (listType == 2)) || fromGuest) {
            //登录后
            if (title != null && !title.equals("默认收藏")
                    && !title.equals("我喜欢")) {
                // With a login, a null title hides the report button, as does either built-in list
                // name.
                reportButton.setVisibility(View.VISIBLE);
            } else {
                reportButton.setVisibility(View.GONE);
            }
        } else {
            reportButton.setVisibility(View.GONE);
        }
        // 无跳转时不显示箭头
        if (listType == 0 && !fromGuest) {
            // Matches onClick, where a user list with listType 0 that was not opened from a guest
            // page ignores author-row clicks.
            authorView.setCompoundDrawables(null, null, null, null);
        }
        // Runs last because setSingerMode hides edit and report for the singer type, overriding
        // the choices above.
        setTimeLabel(dialogType == TYPE_SINGER);
        setSingerMode(dialogType == TYPE_SINGER);
    }

    /**
     * Singer details label the time as a release date; everything else labels it as a creation
     * date.
     */
    private void setTimeLabel(boolean singer) {
        if (singer) {
            timeTipView.setText("发行时间");
        } else {
            timeTipView.setText("创建日期");
        }
    }

    /**
     * Switches the author row between two modes. Singer mode shows the circular avatar with no
     * source tip; list mode hides the avatar and shows a tip naming the source.
     */
    private void setSingerMode(boolean singer) {

        if (singer) {
            // 显示歌手图片 和 作者布局
            pathTipView.setVisibility(View.GONE);
            headImage.setVisibility(View.VISIBLE);

            // 隐藏编辑歌单和举报按钮
            editButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);

            // The avatar loader may return a cached bitmap at once, which is shown directly, or
            // deliver one later through the callback. Null or recycled bitmaps are ignored on both
            // paths.
            if (singerImageLoader != null) {

                // 加载歌手头像
                Bitmap bitmap = singerImageLoader.loadAvatar(this.singer, String.valueOf(singerId),
                        new ImageLoader.BitmapCallback() {

                            @Override
                            public void onBitmapLoaded(Bitmap b, String tag) {

                                if (b != null && !b.isRecycled()) {
                                    headImage.setImageBitmap(b);
                                }
                            }
                        });

                if (bitmap != null && !bitmap.isRecycled()) {
                    headImage.setImageBitmap(bitmap);
                }
            }

        } else {

            //显示歌单来源布局
            pathTipView.setVisibility(View.VISIBLE);
            headImage.setVisibility(View.GONE);

            if (listSource == SOURCE_SINGER) {
                pathTipView.setText("歌手");
            } else {
                pathTipView.setText("来自");
            }

        }
    }

    /**
     * Swallows out-of-memory and missing-resource errors, so the dialog still opens, just without
     * this background.
     */
    private void setBackgroundRes(View v, int resID) {

        if (v == null) {
            return;
        }

        try {
            v.setBackgroundResource(resID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes come from the screen width, except the spacer. For a 1080x1920 screen: margin 120,
     * cover side 705, description height 391 and bottom gap 108. The side close strips are 115
     * wide and 1204 tall, the spacer is (1920-705-391)/2-108 = 304, and the bottom strip is 103.
     * The casts assume each view's parent is a RelativeLayout.
     */
    private void adjustLayoutSizes() {

        // If the screen size could not be read, the layout's own XML sizes stay in place.
        if (screenWidth <= 0 || screenHeight <= 0) {
            //fix if getDisplay failed
            return;
        }

        LayoutParams lp = null;
        //adjust margin
        int margin = (int) (screenWidth / 9.0);
        lp = (LayoutParams) infoLayout.getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        infoLayout.setLayoutParams(lp);

        //adjust coverimg size
        int D = (int) (screenWidth / 1.53);
        lp = (LayoutParams) coverImage.getLayoutParams();
        lp.width = D;
        lp.height = D;
        coverImage.setLayoutParams(lp);

        //adjust introEdit size
        int intro_height = (int) (D / 1.8);
        lp = (LayoutParams) introEdit.getLayoutParams();
        lp.width = D;
        lp.height = intro_height;
        introEdit.setLayoutParams(lp);
        introEdit.setMinHeight(intro_height);
        //set shadowview
        lp = (LayoutParams) shadowView.getLayoutParams();
        lp.width = D;
        shadowView.setLayoutParams(lp);

        //adjust scrollview
        int bottom_h = screenWidth / 10;
        lp = (LayoutParams) scrollView.getLayoutParams();
        lp.bottomMargin = bottom_h;
        scrollView.setLayoutParams(lp);

        //adjust close button size
        lp = (LayoutParams) closeViewLeft.getLayoutParams();
        // Side close strips are 5 pixels narrower than the side margin and span the cover,
        // description and bottom gap, so taps beside the card close it.
        int closeWidth = margin - 5;
        lp.width = closeWidth;
        lp.height = intro_height + D + bottom_h;
        closeViewLeft.setLayoutParams(lp);

        lp = (LayoutParams) closeViewRight.getLayoutParams();
        lp.width = closeWidth;
        lp.height = intro_height + D + bottom_h;
        closeViewRight.setLayoutParams(lp);

        //set scroll empty height for adapting height
        int empty_h = (screenHeight - D - intro_height) / 2 - bottom_h;
        lp = (LayoutParams) scrollEmptyView.getLayoutParams();
        lp.height = empty_h;
        scrollEmptyView.setLayoutParams(lp);

        lp = (LayoutParams) closeViewBottom.getLayoutParams();
        lp.height = bottom_h - 5;
        closeViewBottom.setMinimumHeight(lp.height);
        closeViewBottom.setLayoutParams(lp);
    }

    /**
     * When start is greater than end (the opening call), mainLayout fades in and the cancel button
     * appears at the end. Otherwise mainLayout fades out and dismiss runs when the 500 ms
     * animation finishes. Both cases move infoLayout by translation only, so its layout position
     * is unchanged.
     */
    private void slideAnimate(int start, int end) {

        final boolean slideDown = ((start - end) > 0);

        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        int mDuration = 500; //in millis
        va.setDuration(mDuration);
        va.setInterpolator(new AccelerateInterpolator());//加速

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the Y offset in pixels. The fraction, from 0 to 1 over
                // time, drives alpha in either direction.
                Float value = (Float) animation.getAnimatedValue();
                Float alpha_value = (float) animation.getAnimatedFraction();
                //info block
                infoLayout.setTranslationY(value);
                // alpha bgLayout
                mainLayout.setAlpha(slideDown ? alpha_value : 1 - alpha_value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissing here, after the slide-out rather than at click time, lets the close
                // animation play.
                if (!slideDown) {
                    dismiss();
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });
        va.start();
    }


    /**
     * Favorites get their own head image and everything else gets the shared default. An
     * out-of-memory error leaves whatever drawable was there.
     */
    private void setDefaultCover() {
        try {
            if (dialogType == TYPE_MY_FAVORITE) {
                coverImage.setImageResource(R.drawable.special_my_fav_head_bg);
            } else {//其它情况使用通用的默认封面图片
                coverImage.setImageResource(R.drawable.playlist_default_mine_create);
            }
        } catch (OutOfMemoryError e){

        }
    }

    /**
     * Holds the dialog weakly so a pending image load does not keep a closed dialog in memory.
     * Once the dialog is collected, the result is dropped.
     */
    static class WeakCoverCallback extends ImageLoader.BitmapCallback {
        public WeakReference<BillInfoDialog> dialogRef;

        public WeakCoverCallback(BillInfoDialog dialog) {
            dialogRef = new WeakReference<BillInfoDialog>(dialog);
        }

        @Override
        public void onBitmapLoaded(Bitmap b, String tag) {
            if (dialogRef.get() == null) {
                return;
            }
            // The bitmap is shown when its tag equals the URL stored on coverImage or when the
            // cover has no tag. A non-null bitmap is then blurred into the background.
            if (tag.equals(dialogRef.get().coverImage.getTag()) || dialogRef.get().coverImage.getTag() == null) {
                dialogRef.get().coverImage.setImageBitmap(b);
            }
            if (b != null) {
                dialogRef.get().applyBlurBackground(b, true);
            }
        }
    }

    /**
     * Set to the putbitmap argument of the most recent blur that produced a background.
     */
    private boolean blurBackground = false;


    /**
     * Favorites get a solid color. Otherwise this blurs bitmap, or the cover's current drawable
     * when bitmap is null or recycled, and sets the result as mainLayout's background, which
     * Android stretches to fill the view. With no bitmap at all, the background stays unchanged.
     */
    public void applyBlurBackground(Bitmap bitmap, boolean putbitmap) {
        //我的收藏使用纯色背景
        if(dialogType == TYPE_MY_FAVORITE) {
            mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.special_my_fav_head_bg));
        }else {
            Long start_time = System.currentTimeMillis();
            if(bitmap==null || bitmap.isRecycled()) {
                BitmapDrawable dd = (BitmapDrawable) coverImage.getDrawable();
                if (dd != null) {
                    bitmap = dd.getBitmap();
                }
                if (bitmap == null) {
                    return;
                }
            }

            //scale to target 60 size for enhancement
            Bitmap bb = ImageUtil.scaleBitmap(bitmap, 60);
            if (bb != null && !bb.isRecycled()) {
                // Blurring the small scaled copy rather than the full cover keeps the cost low,
                // and the blur hides the lost detail when the copy is stretched.
                bitmap = BitmapBlur.blur(context, bb, 50);
                if (bitmap != null && !bitmap.isRecycled()) {
                    BitmapDrawable dd = new BitmapDrawable(bitmap);
                    mainLayout.setBackgroundDrawable(dd);
                    blurBackground = putbitmap;
                }
            }

            // Debug builds log how long scaling and blurring took.
            Long end_time = System.currentTimeMillis();
            if (DebugLog.isDebug) {
                DebugLog.log("lisiTime", "coast time : " + (end_time - start_time));
            }
        }
    }

    /**
     * Tag views are hidden in both branches. When tags exist, they are still handed to tagLayout
     * with no click listener attached.
     */
    private void setupTags() {
        if (tagList != null && !tagList.isEmpty()) {
            tagTopLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            tagLayout.setTagClickListener(null);
            tagLayout.setTagList(tagList);
        } else {
            tagTopLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills texts from the fields read in init. An empty time hides its row and an empty
     * description shows a fixed placeholder. The description is made non-focusable so it reads as
     * plain text and does not raise a keyboard.
     */
    private void bindData() {
        titleView.setText(title);

        if (TextUtils.isEmpty(time)) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            timeView.setText(time);
        }

        introEdit.setText(TextUtils.isEmpty(description) ?
                getContext().getResources().getString(R.string.bill_info_detail_empty_text) : description);
        introEdit.setFocusable(false);

        // The height was set by adjustLayoutSizes earlier in setupWindow; above 30 pixels, the
        // shadow over the description shows.
        if (((LayoutParams) introEdit.getLayoutParams()).height > 30) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }

        if (dialogType == TYPE_SINGER) {//只有是歌手详情页面的创建人，才显示“歌手”
            authorView.setText(!TextUtils.isEmpty(singer) ? singer : unknownSingerName);
        } else {
            authorView.setText(!TextUtils.isEmpty(userName) ? userName : unknownUserName);
        }
    }

    /**
     * Clears the image loader cache and stops the avatar loader after the window closes. The
     * close, edit, report, author and tag paths all end here.
     */
    @Override
    public void dismiss() {

        super.dismiss();

        if (imageLoader != null) {
            imageLoader.clearCache();
        }

        if (singerImageLoader != null) {
            singerImageLoader.shutdown();
        }
    }

    /**
     * This handler will receive message and display an appropriate message when
     * the result is returned.
     */
    public class ToastHandler extends Handler {

        /**
         * Runs on the Looper of the thread that built the handler in init. Message 3 shows the
         * fixed network-failure text, 4 shows obj as a String, and other values are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            String msgStr = null;

            switch (msg.what) {


                case 3:
                    Toast.makeText(getContext(), "举报失败请检查网络", Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    msgStr = (String) msg.obj;
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * The four close targets share one path: the cancel button is hidden, the cover cache is
     * cleared and the info block slides down. The dialog is dismissed when that animation ends,
     * not here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.special_album_info_btn_cancel://top right
            case R.id.close_view_left://left edge
            case R.id.close_view_right://right edge
            case R.id.close_view_bottom: //bottom edge
                // hide cancel button
                cancelButton.setVisibility(View.GONE);

                if (imageLoader != null) {
                    imageLoader.clearCache();
                }
                slideAnimate(0, screenHeight);
                break;
            case R.id.special_album_info_detail_btn_edit://编辑

                // Trace code 28 records the edit click for this listType before the edit page
                // opens with playlistId.
                PlaylistTraceReporter.getInstance()
                        .reportFolderTrace(listType, 28);
                Bundle deletebundle = new Bundle();
                deletebundle.putInt("playlistId", playlistId);
                fragment.startFragment(MyCloudPlayListEditFragment.class, deletebundle);

                this.dismiss();
                break;

            case R.id.user_report:// 举报

                // params starts with reportType 0 and is final so the ReportDialog listener can
                // set the chosen reason later. For example, cloudUserId 100, cloudListId 7 and
                // playType 1 give the key "100-7-1".
                final ReportRequest params = new ReportRequest();
                params.type = 2;// 举报对象类型

                params.key = cloudUserId + "-" + cloudListId + "-" + playType; // 举报对象id

                if (DebugLog.isDebug) {
                    DebugLog.e("KGHttpClient", "cloudUserId:" + cloudUserId
                            + "cloudListId:" + cloudListId
                            + "createListId:" + createListId
                            + "listUserId:" + listUserId);
                }
                params.title = title; // 举报对象主体名称
                params.userId = UserVipHelper.getLoginUserId(); // 用户id
                params.reportType = 0; // 举报原因
                params.listUserId = listUserId; // op_user_id
                params.createListId = createListId; // special_id

                // Without a login the dialog stays open: a toast asks the user to log in, the
                // event is traced and the login page opens.
                if (!UserVipHelper.hasLoginUser()) {
                    fragment.showToast(R.string.report_login);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.REPORT_NEED_LOGIN));
                    // 跳转登陆页
                    KGSystemUtil.startLoginFragment(getContext(), false, true);
                    return;
                }

                // This dialog closes before the reason picker shows.
                this.dismiss();

                reportDialog = new ReportDialog(context, 2);
                reportDialog.setListener(new ReportDialog.OnReportListener() {

                    @Override
                    public void onReport(int kind) {

                        // Kinds 0 and 1 send at once, with reportType 1 and 2. Kind 2 passes the
                        // whole request, serialized, to a page where the reason is chosen.
                        switch (kind) {
                            case 0:
                                params.reportType = 1;
                                sendReport(params);
                                break;

                            case 1:
                                params.reportType = 2;
                                sendReport(params);
                                break;

                            case 2:

                                Bundle bundle = new Bundle();
                                bundle.putSerializable(
                                        "REPORT_REQUEST_PARAMS",
                                        params);
                                fragment.startFragment(ReportReasonFragment.class, bundle);
                                break;
                        }
                    }
                });

                reportDialog.show();
                break;

            case R.id.special_album_detail_name_layout://歌单创建人
                // User lists with listType 0, and favorites, ignore clicks unless opened from a
                // guest page, matching the arrow removed in findViews.
                if ((dialogType == TYPE_USER_LIST && listType == 0 && !fromGuest)
                        || (dialogType == TYPE_MY_FAVORITE && !fromGuest)) {
                    return;
                }
                //歌手信息跳转
                if (dialogType == TYPE_SINGER) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.CLICK_SINGER_NAME));
                    startSingerDetail(singer, singerId);
                } else {
                    // For a list whose source is a singer, listUserId is passed as the singer id
                    // and userName as the singer name.
                    if (listSource == SOURCE_SINGER) {
                        startSingerDetail(userName, listUserId);
                    } else {
                        // Without a valid creator id nothing opens and the dialog stays up.
                        if (listUserId <= 0) {
                            return;
                        }
                        // 歌单创建人跳转
                        if (listUserId != UserVipHelper.getLoginUserId()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("guest_user_id", listUserId);
                            bundle.putString("guest_nick_name", userName);
                            bundle.putString("user_info_source_page", "歌单创建者");
                            NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) fragment, bundle);
                        } else if (fromSpecial || listType != 0) {
                            UserCenterNavigator.openUserCenter(fragment, "歌单创建者");
                        }

                        // Only listType 1 is traced, with code 26.
                        if (listType == 1) {
                            PlaylistTraceReporter.getInstance().reportFolderTrace(listType, 26);
                        }
                        this.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the page under this one is already a singer detail page, a new instance is started
     * relative to it with flag_new_instance set; otherwise a plain start is used. The dialog
     * dismisses either way.
     */
    private void startSingerDetail(String singer, long singerid) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singer);
        bundle.putLong("singer_id_search", singerid);
        bundle.putString("key_custom_identifier",
                "歌手");
        AbsFrameworkFragment lf = fragment.getLastFragment();

        if (lf instanceof SingerDetailFragment) {
            bundle.putBoolean("flag_new_instance", true);
            fragment.startFragmentWithTarget(lf, SingerDetailFragment.class, bundle,
                    true, true);
        } else {
            fragment.startFragment(SingerDetailFragment.class, bundle);
        }

        this.dismiss();
    }
}
