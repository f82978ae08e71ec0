/*
 * Shows a full-screen detail sheet for a playlist, album, singer or chart, with a title, an intro,
 * up to three tags and a square cover over a blurred copy of that cover. The constructor reads its
 * values from the Bundle, then builds the views. It picks which edit, report and uploader buttons
 * show from the list type and the login state, and slides the sheet up. The cover comes from a
 * local file or from an asynchronous Glide load, whose target re-blurs the backdrop when it
 * finishes. Reports run on a background executor and come back as toasts through ResultHandler,
 * and closing slides the sheet down before it dismisses.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.musiczone.MyCloudPlayListEditFragment;
import com.zaltatro.android.musiczone.ReportDialog;
import com.zaltatro.android.musiczone.ReportReasonFragment;
import com.zaltatro.android.musiczone.ReportRequest;
import com.zaltatro.android.musiczone.UserStatusRequester;
import com.zaltatro.android.musiczone.util.TagParser;
import com.zaltatro.android.ugc.songdetail.UgcUploaderFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BillInfoDetailDialog extends SafeDialog implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * 最小滑动距离以关闭对话框
     */
    private int mFlingDistance = 100;

    private ReportDialog mReportDialog;

    private DelegateFragment mFragment;

    private TextView mTitleView;

    private TextView mIntroView;

    private ImageView mCoverImage = null;

    /**
     * Shut down when the close button is pressed, before the closing slide starts.
     */
    protected ImageLoader mProgressDialog;

    private ImageView mCloseButton;

    private GestureDetector mGestureDetector;

    private TextView mTimeView;

    private View mTagsContainer;

    /**
     * Sizes mTagViews and caps how many parsed tags fillTags and fillTitle show; any tags past the
     * third are dropped.
     */
    private final int mMaxTagCount = 3;

    private TextView[] mTagViews = new TextView[mMaxTagCount];

    private View mEditButton;

    private ScrollView mScrollView;

    private ArrayList<String> mTags;

    private final int mDefaultPadding = 4;

    private FrameLayout mMainLayout;

    private LinearLayout mDetailLayout;

    public static int TYPE_DEFAULT = 1;

    public static int TYPE_MINE = 2;

    public static int TYPE_SINGER = 3;

    public static int TYPE_FAVORITE = 4;

    public static int TYPE_RANK = 5;

    public static int TYPE_OTHER = 6;

    /** A list of the user's uploads (UGC history): no rule above applies, so neither edit nor report shows. */
    public static int TYPE_UGC = 7;

    /**
     * Has the same value as TYPE_DEFAULT, so a check against either matches both; it is also the
     * type used when the Bundle has no "type".
     */
    public static int TYPE_CREATE = 1;

    /**
     * Set in initData before setupWindow runs, because setDefaultCover, fillTitle and the
     * button-visibility rules in initViews all branch on it.
     */
    private int mType;

    private String mDescription;

    private String mTitle;

    private String mSinger;

    private String mRankTitle;

    private String mTime;

    private String mImageUrl;

    private String mPath;

    /**
     * Used as the off-screen start and end point of the slide animation.
     */
    private int mScreenHeight;

    private int mPlaylistId;

    private int mCreateListId;

    private int mCloudListId;

    private long mListUserId;

    private long mCloudUserId;

    private int mPlayType;

    private int mListType;
    private int mListSource;

    private Context mContext;

    /**
     * Created on the thread that builds the dialog, so report results posted from the executor are
     * shown as toasts on that thread.
     */
    private ResultHandler mHandler;

    private String mSource;

    private ArrayList<KGSong> mSongs;
    private SingerAlbum mAlbum;

    private int mCoverSize;

    private TextView mReportView;

    private View mUploaderButton;

    /**
     * Builds the whole dialog at once; by the time the constructor returns, the open animation has
     * already started.
     */
    public BillInfoDetailDialog(DelegateFragment fragment, Bundle bundle, String source) {
        super(fragment.getContext(), R.style.PopMenuFullScreen);
        initData(fragment, bundle, source);
    }

    /**
     * Sends the report off the calling thread and reports back only through mHandler: what 4
     * carries the server's message or error text, and what 3 signals that the request threw. When
     * the status is 1 with an empty message, or another status with an empty error, nothing is
     * posted and no toast shows.
     */
    public void submitReport(final ReportRequest request) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserStatusRequester stateRequester = new UserStatusRequester();
                try {
                    UserStatusRequester.StatusResult result = stateRequester.requestStatus(request.toParams());
                    if (result.status == 1) {
                        if (DebugLog.DEBUG) {
                            DebugLog.e("bawalong", "status 1");
                        }
                        if (result.msg != null && !TextUtils.isEmpty(result.msg)) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = result.msg;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (DebugLog.DEBUG) {
                            DebugLog.e("bawalong", "status 0");
                        }
                        if (result.error != null && !TextUtils.isEmpty(result.error)) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = result.error;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("bawalong", "neterror ex:" + e.toString());
                    }

                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The order of steps matters: the type, tags, image URL and mCoverSize must be set before
     * setupWindow, because initViews and the fill methods read them. mCoverImage only exists after
     * setupWindow, so the touch wiring has to come later.
     */
    private void initData(DelegateFragment fragment, Bundle bundle, String source) {
        mFragment = fragment;
        mContext = fragment.getContext();
        mSource = source;
        setContentView(R.layout.bills_info_detail_fragment);
        mTitle = bundle.getString("mTitle");
        mRankTitle = bundle.getString("rank_title");
        mSinger = bundle.getString("singer");
        mDescription = bundle.getString("description");
        mTime = bundle.getString("time");
        mPath = bundle.getString("path");
        mImageUrl = bundle.getString("imageurl");

        // A missing URL is swapped for a fixed file name, so getSizedImageUrl and the Glide load
        // always get a non-empty string.
        if (TextUtils.isEmpty(mImageUrl)) {
            mImageUrl = "default.jpg";
        }
        mImageUrl = DisplayUtils.getSizedImageUrl(getContext(), mImageUrl, 1, true);
        mPlaylistId = bundle.getInt("playlistId");
        mListUserId = bundle.getLong("listUserId");
        mCreateListId = bundle.getInt("createListId");
        mCloudListId = bundle.getInt("cloudListId");
        mCloudUserId = bundle.getLong("cloudUserId");
        mPlayType = bundle.getInt("playtype");
        mListType = bundle.getInt("listType", 2);
        mListSource = bundle.getInt("listSource", 2);

        String tags = bundle.getString("tags");
        if (tags != null) {
            mTags = TagParser.parseTags(tags);
        }

        // Makes the cover a square as wide as the screen minus the padding on both sides; for
        // example, a 1080px screen with 30px padding gives a 1020px cover.
        mCoverSize = (int) (DisplayUtils.getScreenSize(getContext())[0] - mContext.getResources().getDimension(
                R.dimen.bills_info_detail_padding) * 2);

        mType = bundle.getInt("type", TYPE_CREATE);
        setupWindow();
        mGestureDetector = new GestureDetector(this);

        // The cover has to be clickable. The touch listener returns false on the down event
        // because onDown returns false, so View.onTouchEvent then consumes it, and the later move
        // and up events the detector needs for a fling still arrive.
        mCoverImage.setClickable(true);
        mCoverImage.setOnTouchListener(this);
        mHandler = new ResultHandler();
    }

    /**
     * fillTitle runs after fillTags so it can hide the tag container again for the create and
     * singer types.
     */
    private void setupWindow() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final int width = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        initViews();
        initTagViews();
        fillTags();
        fillTitle();
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = width;
        // Widens the dialog window to the full display width and full height, so the sheet and its
        // blurred backdrop cover the whole screen.
        p.height = ViewGroup.LayoutParams.FILL_PARENT;
        window.setAttributes(p);
    }

    private void initViews() {
        mScrollView = (ScrollView) findViewById(R.id.bill_info_detail_container);
        mEditButton = findViewById(R.id.bill_info_detail_btn_edit);
        mTagsContainer = findViewById(R.id.bill_info_tags_container);
        mTitleView = (TextView) findViewById(R.id.bill_info_detail_title);
        mIntroView = (TextView) findViewById(R.id.bill_info_detail_intro);
        mTimeView = (TextView) findViewById(R.id.bill_info_detail_time);
        mCoverImage = (ImageView) findViewById(R.id.bill_info_detail_img);
        mMainLayout = (FrameLayout) findViewById(R.id.bill_info_main_layout);
        mDetailLayout = (LinearLayout) findViewById(R.id.bill_info_detail_layout);
        mUploaderButton = findViewById(R.id.album_ugc_check_uploader);
        // Opens the uploader page with the songs, the title and the album id, which falls back to
        // 0 when there is no album, then closes this dialog.
        mUploaderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putParcelableArrayList("albumSongs", mSongs);
                bundle.putString("albumName", mTitle);
                bundle.putLong("albumId", mAlbum == null ? 0 : mAlbum.getAlbumId());
                mFragment.startFragment(UgcUploaderFragment.class, bundle);
                BillInfoDetailDialog.this.dismiss();

                BackgroundServiceUtil.trackTask(new EasyTraceTask(BillInfoDetailDialog.this.getContext(),
                        EasyTraceIds.CLICK_CHECK_UPLOADER));
            }
        });
        ViewGroup.LayoutParams layoutParams = mCoverImage.getLayoutParams();

        mReportView = (TextView) findViewById(R.id.user_report);
        // Captured once when the dialog is built. The visibility rules below use this value,
        // while the click reads the login user live.
        final long loginUserId = UserVipHelper.getLoginUserId();
        // Builds the report request on the click. The key joins the cloud user id, cloud list id
        // and play type with dashes, so 123, 45 and 1 give "123-45-1".
        mReportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ReportRequest report = new ReportRequest();
                report.type = 2;
                report.key = mCloudUserId + "-" + mCloudListId + "-" + mPlayType;

                if (DebugLog.DEBUG) {
                    DebugLog.e("KGHttpClient", "cloudUserId:" + mCloudUserId + "cloudListId:" + mCloudListId
                            + "createListId:" + mCreateListId + "listUserId:" + mListUserId);
                }

                report.title = mTitle;
                report.userId = UserVipHelper.getLoginUserId();
                report.reportType = 0;

                report.listUserId = mListUserId;
                report.createListId = mCreateListId;

                // A user who is not logged in gets a toast and the login page. The detail dialog
                // stays open and no report dialog appears.
                if (!UserVipHelper.hasLoginUser()) // 未登陆
                {
                    mFragment.showToast(R.string.report_login);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(mContext, EasyTraceIds.REPORT_NOT_LOGIN));
                    KGSystemUtil.startLoginFragment(getContext(), false, true);
                    return;
                }

                // This dialog closes before the report dialog opens. The report choice then sets
                // reportType to 1 or 2 and submits, or, for choice 2, hands the whole request to
                // the reason page.
                BillInfoDetailDialog.this.dismiss();
                mReportDialog = new ReportDialog(mContext, 2);
                mReportDialog.setListener(new ReportDialog.OnReportListener() {
                    @Override
                    public void onReport(int which) {

                        switch (which) {
                            case 0:
                                report.reportType = 1;
                                submitReport(report);
                                break;
                            case 1:
                                report.reportType = 2;
                                submitReport(report);
                                break;
                            case 2: // 其他原因
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("REPORT_REQUEST_PARAMS", report);
                                mFragment.startFragment(ReportReasonFragment.class, bundle);
                            default:
                                break;
                        }
                    }
                });
                mReportDialog.show();
            }
        });
        // Applies the square size computed in initData, then puts the placeholder up before any
        // real cover is decoded or loaded.
        layoutParams.height = layoutParams.width = mCoverSize;
        mCoverImage.setLayoutParams(layoutParams);
        setDefaultCover();
        mCloseButton = (ImageView) findViewById(R.id.bill_info_btn_cancel);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mProgressDialog != null) {
                    mProgressDialog.shutdown();
                }
                animateTranslation(0, mScreenHeight);
            }
        });

        // A non-empty local path wins over the URL: the file is decoded only if it exists, so a
        // missing file leaves the placeholder showing. Without a path, Glide loads the URL
        // asynchronously into CoverLoadTarget.
        mProgressDialog = new ImageLoader(mContext);
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(mPath)) {
                FileHelper2 help = new FileHelper2(mPath);
                if (help.exists()) {
                    bitmap = ImageUtil.decodeFile(mPath);
                    if (bitmap != null) {
                        mCoverImage.setImageBitmap(bitmap);
                    }
                }
            } else {
                mCoverImage.setTag(mImageUrl);
                try {
                    mCoverImage.setImageResource(R.drawable.playlist_default_mine_create);
                    Glide.with(mContext).load(mImageUrl).asBitmap().into(new CoverLoadTarget(this));
                } catch (OutOfMemoryError err) {
                    // do nothing, 照样不妨碍应用继续使用
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bitmap is null unless a local file was decoded, and then applyBlurBackground blurs the
        // placeholder. For the URL case, CoverLoadTarget blurs again once the real image arrives.
        applyBlurBackground(bitmap);
        // Opens the sheet by sliding it from one screen height below up to its resting place.
        animateTranslation(mScreenHeight, 0);
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(mContext, EasyTraceIds.CLICK_EDIT_PLAYLIST).setSource(mSource));
                Bundle bundle = new Bundle();
                bundle.putInt("playlistId", mPlaylistId);
                mFragment.startFragment(MyCloudPlayListEditFragment.class, bundle);
                BillInfoDetailDialog.this.dismiss();
            }
        });

        // Edit shows only for TYPE_MINE lists whose listType is not 2, with a non-null title that
        // is neither of the two fixed names, and only when a user is logged in at this moment.
        if (mType == TYPE_MINE && mListType != 2 && mTitle != null
                && !mTitle.equals("默认收藏") && !mTitle.equals("我喜欢")) {
            if (UserVipHelper.getLoginUserId() > 0) {
                mEditButton.setVisibility(View.VISIBLE);
            } else {
                mEditButton.setVisibility(View.GONE);
            }
        } else {
            mEditButton.setVisibility(View.GONE);
        }

        // With no login user, report shows for TYPE_MINE unless mListUserId is -1. With a login
        // user, it shows only for TYPE_MINE lists whose listType is 2.
        if (loginUserId == 0) {
            if (mType == TYPE_MINE && mListUserId != -1) {
                mReportView.setVisibility(View.VISIBLE);
            } else {
                mReportView.setVisibility(View.GONE);
            }

        } else if (mType == TYPE_MINE && mListType == 2) {
            mReportView.setVisibility(View.VISIBLE);
        } else {
            mReportView.setVisibility(View.GONE);
        }

        // These later checks override the rules above: rank and other types never show edit or
        // report, and the other type also hides the uploader.
        if (mType == TYPE_RANK) {
            mEditButton.setVisibility(View.GONE);
            mReportView.setVisibility(View.GONE);
        }
        if (mType == TYPE_OTHER) {
            mEditButton.setVisibility(View.GONE);
            mReportView.setVisibility(View.GONE);

            mUploaderButton.setVisibility(View.GONE);
        }
        
        // Only the create type forces the uploader button visible; every other type keeps whatever
        // the layout or the earlier checks set.
        if(mType == TYPE_CREATE){
            mUploaderButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The direction follows the arguments: moving up, from a larger value to a smaller one, fades
     * the backdrop in with the animated fraction. Moving down fades it out and dismisses when the
     * slide ends. For example, opening on a 1920px screen at fraction 0.25 puts the sheet at
     * 1440px with alpha 0.25.
     */
    private void animateTranslation(int heightFrom, int heightTo) {
        final boolean up = heightFrom - heightTo > 0 ? true : false;
        ValueAnimator va = ValueAnimator.ofFloat(heightFrom, heightTo);
        int mDuration = 500; // milliseconds
        va.setDuration(mDuration);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valva) {
                float h = (Float) valva.getAnimatedValue();
                Float alpha = valva.getAnimatedFraction();
                mDetailLayout.setTranslationY(h);
                mMainLayout.setAlpha(up ? alpha : (1 - alpha));
            }
        });
        if (!up) {
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    dismiss();
                }
            });
        }
        va.start();
    }

    /**
     * Favorite lists get their own placeholder, and every other type gets the create-list
     * placeholder. An OutOfMemoryError just leaves the image empty.
     */
    private void setDefaultCover() {
        try {
            if (mType == TYPE_FAVORITE) {
                mCoverImage.setImageResource(R.drawable.kg_mine_fav_playlist_default);
            } else {
                mCoverImage.setImageResource(R.drawable.playlist_default_mine_create);
            }
        } catch (OutOfMemoryError e) {
            // do nothing,图片死活显示不了,也不影响它
        }
    }

    /**
     * With no bitmap given, it blurs whatever bitmap the cover view currently shows, and does
     * nothing if there is none. Before setting the new backdrop it recycles the previous backdrop
     * bitmap, so repeated calls from the loader free the old one.
     */
    public void applyBlurBackground(Bitmap bitmap) {
        if (null == bitmap) {
            BitmapDrawable drawable = (BitmapDrawable) mCoverImage.getDrawable();
            if (drawable != null) {
                bitmap = drawable.getBitmap();
            }
            if (null == bitmap) {
                return;
            }
        }
        bitmap = ImageUtil.scaleBitmap(bitmap, 60);
        Bitmap bitmapBlur = BitmapBlur.blur(mContext, bitmap, 50);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) mMainLayout.getBackground();
        if (bitmapDrawable != null) {
            Bitmap lastBackground = bitmapDrawable.getBitmap();
            if (lastBackground != null && !lastBackground.isRecycled())
                lastBackground.recycle();
        }

        bitmapDrawable = new BitmapDrawable(bitmapBlur);
        mMainLayout.setBackgroundDrawable(bitmapDrawable);
    }

    /**
     * Holds the dialog only weakly, so a pending Glide load does not keep a closed dialog alive;
     * each callback returns early once the dialog is gone.
     */
    static class CoverLoadTarget extends SimpleTarget<Bitmap> {
        public final WeakReference<BillInfoDetailDialog> mOwner;// 弱引用传中间值

        public CoverLoadTarget(BillInfoDetailDialog dialog) {
            mOwner = new WeakReference<BillInfoDetailDialog>(dialog);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            showCover(resource, glideAnimation);
        }

        /**
         * Sets the loaded bitmap when it is non-null, then blurs whatever bitmap the cover shows,
         * provided it has not been recycled.
         */
        public void showCover(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            if (mOwner.get() == null) {
                return;
            }

            if (null != bitmap) {
                mOwner.get().mCoverImage.setImageBitmap(bitmap);
            }

            BitmapDrawable drawable = (BitmapDrawable) mOwner.get().mCoverImage.getDrawable();
            if (drawable != null) {
                Bitmap drawImage = drawable.getBitmap();
                if (drawImage != null && !drawImage.isRecycled()) {
                    mOwner.get().applyBlurBackground(drawImage);
                }
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (mOwner.get() == null) {
                return;
            }
            BitmapDrawable drawable = (BitmapDrawable) mOwner.get().mCoverImage.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    mOwner.get().applyBlurBackground(bitmap);
                }
            }
        }
    }

    /**
     * 初始化tag显示控件
     */
    private void initTagViews() {
        mTagViews[0] = (TextView) findViewById(R.id.tags1);
        mTagViews[1] = (TextView) findViewById(R.id.tags2);
        mTagViews[2] = (TextView) findViewById(R.id.tags3);
    }

    private void fillTags() {
        // With no tags the whole container is hidden; otherwise the first min(size, 3) views are
        // filled, so five tags fill three views and one tag fills only the first.
        if (mTags == null || (mTags != null && mTags.size() <= 0)) {
            /** null or 没有标签数据 则隐藏标签控件 */
            mTagsContainer.setVisibility(View.GONE);
        } else { /** 填充标签数据 */
            int viewSize = (mTags.size() > mMaxTagCount) ? mMaxTagCount : mTags.size();
            for (int i = 0; i < viewSize; i++) {
                mTagViews[i].setText(mTags.get(i));
            }
        }
    }

    private void fillTitle() {
        // Because TYPE_CREATE equals TYPE_DEFAULT, default lists also take this branch: they show
        // mTitle and hide the tags.
        if (mType == TYPE_CREATE || mType == TYPE_SINGER) {
            if (mType == TYPE_CREATE) {
                mTitleView.setText(mTitle);
            } else if (mType == TYPE_SINGER) {
                mTitleView.setText(mSinger);
            }
            mTagsContainer.setVisibility(View.GONE); // 隐藏tags
        } else if (mType == TYPE_RANK) {
            mTitleView.setText(mRankTitle);
        } else {
            // Titles every type other than create, singer and rank from mTitle, and fills the tag
            // views again as fillTags did.
            mTitleView.setText(mTitle);
            // 设置标签名字
            if (mTags != null && mTags.size() > 0) {
                int viewSize = (mTags.size() < mMaxTagCount) ? mTags.size() : mMaxTagCount;
                for (int i = 0; i < viewSize; i++) {
                    mTagViews[i].setText(mTags.get(i));
                }
            }
        }
        // The time view is always hidden, and an empty description falls back to a fixed
        // placeholder string.
        mTimeView.setVisibility(View.GONE);// 隐藏时间控件
        mIntroView.setText(TextUtils.isEmpty(mDescription) ? getContext().getResources().getString(
                R.string.bill_info_detail_empty_text) : mDescription);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Dismisses at once, without the slide animation, only when the scroll view is at its top and
     * the finger moved down more than mFlingDistance. For example, raw Y going from 300 to 450
     * gives 150, which closes the dialog; an upward fling gives a negative distance and never
     * closes it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e2 != null && e1 != null) {
            float distance = e2.getRawY() - e1.getRawY();
            if (mScrollView != null) {
                if (mScrollView.getScrollY() <= 0) {
                    if (distance > mFlingDistance) { /** 如果当前可以向下滚动说明有内容隐藏，此时不关闭对话框*/
                        dismiss();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what 3 shows a fixed network-failure toast, and what 4 shows the text the report
            // request put in obj.
            switch (msg.what) {
                case 3:
                    Toast.makeText(getContext(), "举报失败请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    String str = (String) msg.obj;
                    Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }

    }
}
