/*
 * Activity screen where the user enters a title, a description and tags for a picked video and
 * then publishes it. initViews reads the video, its duration in milliseconds and a flow-zone flag
 * from the launching intent, and shows the shared cover bitmap held in VideoFrameUtil.frameBitmap.
 * Tag choices and cover changes come back through CoverSelectedEvent, which rebuilds the
 * comma-separated tag id strings from the static mSingerTags and mVideoTags lists. The title-bar
 * publish button validates input, builds a VideoReleaseParams and hands a VideoPublishRequest to
 * FlowZoneManager. onDestroy recycles the shared bitmap and drops the static tag lists.
 */
package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.discovery.flow.zone.publish.FlowZoneManager;
import com.zaltatro.android.netmusic.discovery.video.media.CloseVideoPageEvent;
import com.zaltatro.android.netmusic.discovery.video.media.ReleaseStartEvent;
import com.zaltatro.android.netmusic.discovery.video.media.VideoFrameUtil;
import com.zaltatro.android.netmusic.discovery.video.media.VideoPublishRequest;
import com.zaltatro.android.netmusic.discovery.video.media.VideoReleaseParams;
import com.zaltatro.android.netmusic.discovery.video.media.VideoTag;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.ugc.selectsinger.entity.SingerTag;
import com.zaltatro.android.userCenter.newest.UserCenterStatusHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.useraccount.app.SoftKeyboardHelper;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReleaseContentFragment extends DelegateActivity implements View.OnClickListener {

    private EmoticonsEditText titleEditText;
    private EmoticonsEditText contentEditText;
    private ImageView coverImage;
    private TextView durationText;
    private TextView tagText;
    private FlowLayout2 tagFlowLayout;
    private View editTagLayout;
    private View contentContainer;
    private View textCountLayout;
    private TextView textCountText;

    /**
     * Selected video passed in as the "video" intent extra. Its path, width, height and title feed
     * the publish request and the cover file name.
     */
    private VideoItem videoItem;
    /**
     * Comes from the isEndStartFlowZone extra. When it is true, a ReleaseStartEvent is posted
     * before publishing.
     */
    private boolean endStartFlowZone;
    /**
     * Video length in milliseconds. It is divided by 1000 both for display and for the request.
     */
    private int duration;
    /**
     * Comma-separated ids of the chosen singer tags, rebuilt on every tag update. An empty string
     * means no singer tag, which is allowed.
     */
    private String singerTagIds = "";
    /**
     * Comma-separated ids of the chosen video tags. Publishing is refused while this is empty.
     */
    private String videoTagIds = "";
    /**
     * These lists are static, so they are shared with whatever screen fills them and outlive this
     * instance. releaseStaticData clears them and sets them to null, so readers must allow for
     * null.
     */
    public static ArrayList<SingerTag> mSingerTags = new ArrayList<>();
    public static ArrayList<VideoTag> mVideoTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_release_content_fragment_layout);
        initViews();
        // Runs after initViews, so any CoverSelectedEvent delivered from here on finds the views
        // already bound.
        EventBusKeys.register(getActivity().getClassLoader(), ReleaseContentFragment.class.getName(), this);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("发布动态");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setCustomTextVisible(true);
        // The title bar's custom text button acts as the publish button.
        getTitleDelegate().setCustomText("发布");
        getTitleDelegate().getCustomTextButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                showExitConfirm();
            }
        });
        getTitleDelegate().setCustomTextListener(new TitleBarDelegate.CustomTextListener() {
            @Override
            public void onCustomTextClick(View v) {
                // Validation checks the title first and then requires at least one video tag.
                // Singer tags are optional. Each failure shows a toast and leaves the screen open.
                hideSoftInput();
                if (TextUtils.isEmpty(titleEditText.getText().toString())) {
                    showToast("请输入视频标题");
                    return;
                }
                if (TextUtils.isEmpty(videoTagIds)) {
                    showToast("请选择视频标签");
                    return;
                }
                if (endStartFlowZone) {
                    EventBus.getDefault().post(new ReleaseStartEvent());
                }
                // The cover file must be written before finish(), because onDestroy recycles
                // frameBitmap through releaseStaticData. The file is named from the video's title.
                videoItem.setCoverPath(VideoFrameUtil.saveBitmap(VideoFrameUtil.frameBitmap, videoItem.getTitle()));
                VideoReleaseParams params = new VideoReleaseParams();
                params.setTitle(titleEditText.getText().toString());
                params.setContent(contentEditText.getText().toString());
                params.setUserId(UserVipHelper.getUserId());
                params.setVideoPath(videoItem.getPath());
                params.setSingerTags(singerTagIds);
                params.setVideoTags(videoTagIds);
                params.setWidth(videoItem.getWidth());
                params.setHeight(videoItem.getHeight());
                // Converts milliseconds to whole seconds by integer division, so 15800 becomes 15.
                params.setDuration(duration / 1000);
                params.setVideo(videoItem);
                // The screen finishes right after the hand-off. The publish itself is left to
                // FlowZoneManager.
                FlowZoneManager.getInstance().publish(new VideoPublishRequest(params));
                finish();
            }
        });
    }

    private void initViews() {
        titleEditText = findViewById(R.id.release_title);
        contentEditText = findViewById(R.id.release_content);
        coverImage = findViewById(R.id.release_cover);
        durationText = findViewById(R.id.release_video_duration);
        tagText = findViewById(R.id.release_tag);
        tagFlowLayout = findViewById(R.id.release_tag_flow);
        editTagLayout = findViewById(R.id.edit_tag_layout);
        contentContainer = findViewById(R.id.release_content_container);
        textCountLayout = findViewById(R.id.it_text_count_layout);
        textCountText = findViewById(R.id.it_text_count);

        editTagLayout.setOnClickListener(this);
        videoItem = (VideoItem) getIntent().getSerializableExtra("video");
        duration = getIntent().getIntExtra("duration", 0);
        endStartFlowZone = getIntent().getBooleanExtra("isEndStartFlowZone", false);
        // Uses the same millisecond-to-second conversion as publishing, so the shown duration
        // matches what is sent.
        durationText.setText(UserCenterStatusHelper.formatDuration(duration / 1000));
        coverImage.setOnClickListener(this);
        textCountLayout.setOnClickListener(this);
        // One second after the screen is built, CloseVideoPageEvent is posted. SelectVideoFragment
        // finishes when it receives this event.
        titleEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CloseVideoPageEvent());
            }
        }, 1000);
        if (VideoFrameUtil.frameBitmap != null && !VideoFrameUtil.frameBitmap.isRecycled()) {
            coverImage.setImageBitmap(VideoFrameUtil.frameBitmap);
        }
        // Touching a field switches the shared counter to that field's limit: 30 for the title and
        // 140 for the content. Returning false lets the EditText still handle the touch.
        titleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int length = titleEditText.getText().toString() != null ? titleEditText.getText().toString().length() : 0;
                textCountText.setText(length + "/30");
                return false;
            }
        });
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int length = contentEditText.getText().toString() != null ? contentEditText.getText().toString().length() : 0;
                textCountText.setText(length + "/140");
                return false;
            }
        });
        titleEditText.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast appears once the length reaches 30, including exactly 30, and again on
                // every later change at that length. The counter updates either way.
                if (s.length() >= 30) {
                    showToast("最多可输入30个字");
                }
                textCountText.setText(String.valueOf(s.length()) + "/30");
            }
        });
        contentEditText.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 140) {
                    showToast("最多可输入140个字");
                }
                textCountText.setText(String.valueOf(s.length()) + "/140");
            }
        });
        // The counter stays hidden until the keyboard appears. updateTextCountMargin shows it only
        // while the keyboard is up.
        textCountLayout.setVisibility(View.GONE);
        new SoftKeyboardHelper(getActivity()).setOnKeyboardChangeListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                updateTextCountMargin(keyboardHeight, true);
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                updateTextCountMargin(keyboardHeight, false);
            }
        });
    }

    /**
     * Sets the counter's bottom margin to the reported keyboard height so it sits just above the
     * keyboard, and shows or hides it along with the keyboard. The cast assumes the counter's
     * parent is a FrameLayout.
     */
    private void updateTextCountMargin(int bottomMargin, boolean isShow) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textCountLayout.getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = bottomMargin;
        }
        if (isShow) {
            textCountLayout.setVisibility(View.VISIBLE);
        } else {
            textCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The negative button is the exit action and finishes the screen, while the positive button
     * only dismisses the dialog. Both the title-bar back button and the hardware back key come
     * here.
     */
    private void showExitConfirm() {
        final MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setTitleVisible(false);
        messageDialog.setMessage("确定退出视频编辑吗？");
        messageDialog.setNegativeText("退出");
        messageDialog.setPositiveText("取消");
        messageDialog.setButtonMode(2);
        messageDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                messageDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        messageDialog.show();
    }

    /**
     * Recycling frameBitmap makes it unusable for anything else still holding it, which is why
     * this runs from onDestroy. Both tag lists are set to null after clearing.
     */
    private void releaseStaticData() {
        if (VideoFrameUtil.frameBitmap != null && !VideoFrameUtil.frameBitmap.isRecycled()) {
            VideoFrameUtil.frameBitmap.recycle();
            VideoFrameUtil.frameBitmap = null;
        }
        if (mSingerTags != null) {
            mSingerTags.clear();
            mSingerTags = null;
        }
        if (mVideoTags != null) {
            mVideoTags.clear();
            mVideoTags = null;
        }
    }

    /**
     * The tag area opens EditTagFragment. The cover opens EditVideoCoverActivity with the current
     * videoItem.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_tag_layout) {
            Intent intent = new Intent(this, EditTagFragment.class);
            startActivity(intent);
        } else if (id == R.id.release_cover) {
            Intent intent = new Intent(this, EditVideoCoverActivity.class);
            intent.putExtra("video", videoItem);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends it through the exit dialog instead of closing the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One event type carries two cases. A cover change refreshes the image from the shared bitmap,
     * and anything else is treated as a tag update.
     */
    public void onEventMainThread(CoverSelectedEvent event) {
        if (event.isCoverChanged()) {
            if (VideoFrameUtil.frameBitmap != null && !VideoFrameUtil.frameBitmap.isRecycled()) {
                coverImage.setImageBitmap(VideoFrameUtil.frameBitmap);
            }
        } else {
            List<String> tagStrings = new ArrayList<>();
            // Both id strings are reset first so repeated events do not append to the previous
            // ids. For example, singer tags with ids 12 and 34 give "12,34". Names are collected
            // singers first, then video tags.
            singerTagIds = "";
            videoTagIds = "";
            if (mSingerTags != null && mSingerTags.size() > 0) {
                for (int i = 0; i < mSingerTags.size(); i++) {
                    if (i == mSingerTags.size() - 1) {
                        singerTagIds += mSingerTags.get(i).getId();
                    } else {
                        singerTagIds += mSingerTags.get(i).getId() + ",";
                    }
                    tagStrings.add(mSingerTags.get(i).getName());
                }
            } else {
                singerTagIds = "";
            }

            if (mVideoTags != null && mVideoTags.size() > 0) {
                for (int i = 0; i < mVideoTags.size(); i++) {
                    if (i == mVideoTags.size() - 1) {
                        videoTagIds += mVideoTags.get(i).getId();
                    } else {
                        videoTagIds += mVideoTags.get(i).getId() + ",";
                    }
                    tagStrings.add(mVideoTags.get(i).getName());
                }
            } else {
                videoTagIds = "";
            }
            showTags(tagStrings);
        }
    }

    /**
     * Rebuilds the tag chips from scratch. An empty list switches back to the placeholder tagText.
     */
    private void showTags(List<String> tagStrings) {
        if (tagFlowLayout != null) {
            tagFlowLayout.removeAllViews();
        }
        if (tagStrings.size() <= 0) {
            tagFlowLayout.setVisibility(View.GONE);
            tagText.setVisibility(View.VISIBLE);
        } else {
            tagFlowLayout.setVisibility(View.VISIBLE);
            tagText.setVisibility(View.GONE);
            // Chips get 10dp horizontal and 5dp vertical padding. The text size is converted to
            // pixels and set with COMPLEX_UNIT_PX, so it is not scaled a second time.
            int padding13 = DisplayUtils.dip2px(getActivity(), 10);
            int padding5 = DisplayUtils.dip2px(getActivity(), 5);

            int textColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
            int textSize = DisplayUtils.dip2px(getActivity(), 13);
            for (int i = 0, size = tagStrings.size(); i < size; i++) {
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int paddingMargin0_5 = DisplayUtils.dip2px(getActivity(), 2.5f);
                layoutParams.topMargin = paddingMargin0_5;
                layoutParams.bottomMargin = paddingMargin0_5;
                int padding10 = DisplayUtils.dip2px(getActivity(), 10);
                layoutParams.leftMargin = padding10;

                textView.setText(tagStrings.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setLayoutParams(layoutParams);
                textView.setClickable(true);
                textView.setIncludeFontPadding(false);
                textView.setTextColor(textColor);
                // Chips are single-line and ellipsized at the end. Each one carries its name as
                // the view tag and shares tagClickListener.
                textView.setTag(tagStrings.get(i));
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setOnClickListener(tagClickListener);
                textView.setPadding(padding13, padding5, padding13, padding5);
                setViewBackground(textView, createTagBackground());
                tagFlowLayout.addView(textView);
            }
        }
    }

    /**
     * setBackgroundDrawable can replace a view's padding with the drawable's, so the current
     * padding is read first and put back afterwards.
     */
    private void setViewBackground(View v, Drawable drawable) {
        int left = v.getPaddingLeft();
        int top = v.getPaddingTop();
        int right = v.getPaddingRight();
        int bottom = v.getPaddingBottom();
        v.setBackgroundDrawable(drawable);
        v.setPadding(left, top, right, bottom);
    }

    /**
     * Builds a transparent pill with 15dp corners and a 0.5dp outline in the secondary text colour
     * at 25% alpha.
     */
    private Drawable createTagBackground() {
        int mTagTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(DisplayUtils.dip2px(getActivity(), 15));
        d.setColor(Color.TRANSPARENT);
        d.setStroke(DisplayUtils.dip2px(getActivity(), 0.5f), ColorUtils.withAlpha(mTagTextColor, 0.25f));
        return d;
    }

    /**
     * Shared by every tag chip. A click on any chip reopens the tag editor rather than acting on
     * that one tag.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ReleaseContentFragment.this, EditTagFragment.class);
            startActivity(intent);
        }
    };

    /**
     * Unregisters from the EventBus and frees the shared bitmap and the static tag lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseStaticData();
    }
}
