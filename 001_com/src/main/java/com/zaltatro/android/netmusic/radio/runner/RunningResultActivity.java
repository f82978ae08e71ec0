/*
 * Shows the summary page after a run and lets the user save or share it as an image. When the view
 * is created, the page registers with RunnerLifecycleHelper and hides the title bar controls. It
 * then binds its views and fills them from the user profile, the playback service and the fragment
 * arguments. Save and share both switch the page into share mode, capture the result layout, then
 * switch back. Saving renders the layout to a JPEG once per page and announces it to the media
 * scanner. Back is swallowed here, so only the exit button closes the page.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.UUID;

public class RunningResultActivity extends AbstractRunningRadioFragment implements View.OnClickListener {
    private KGImageView userIcon;
    private TextView userNameView;
    private TextView dateView;
    private TextView distanceView;
    private TextView runningTimeView;
    private TextView speedView;
    private TextView bpmView;
    private TextView songCountView;
    private TextView distanceTipsView;
    private TextView stepCountView;

    private Button saveButton;
    private Button exitButton;
    private View shareLayout;
    private View shareLogo;
    private View saveAndReturnLayout;

    /**
     * File name of the last saved image within IMAGE_SAVE_DIR. While that file still exists,
     * further saves report success without writing again. The name is cleared on exit and on
     * destroy.
     */
    private String savedImageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout_ attributes are not applied.
        View v = inflater.inflate(R.layout.kg_radio_running_result_activity, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered first so the helper knows the page exists, and the matching onHostDestroy
        // call is in onDestroy. populateData needs the views that bindViews sets just before it.
        RunnerLifecycleHelper.getInstance().onHostCreate(RunningResultActivity.this);
        setupTitleBar();
        bindViews();
        populateData();
    }

    private void setupTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.transparent);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setShareVisible(false);

        // The back button is hidden and its listener does nothing, so the title bar offers no way
        // out of the page.
        findViewById(R.id.common_title_bar_btn_back).setVisibility(View.GONE);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
            }
        });
        findViewById(R.id.common_titile_shadow).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        savedImageName = null;
        RunnerLifecycleHelper.getInstance().onHostDestroy(RunningResultActivity.this);
    }

    private void bindViews() {
        userIcon = (KGImageView) findViewById(R.id.iv_user_icon);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        runningTimeView = (TextView) findViewById(R.id.tv_running_time);
        speedView = (TextView) findViewById(R.id.tv_speed);
        bpmView = (TextView) findViewById(R.id.tv_bpm);
        songCountView = (TextView) findViewById(R.id.tv_song_count);
        distanceTipsView = (TextView) findViewById(R.id.tv_distance_tips);
        stepCountView = (TextView) findViewById(R.id.tv_step_count);

        shareLayout = findViewById(R.id.view_share);
        shareLogo = findViewById(R.id.view_share_logo);
        saveAndReturnLayout = findViewById(R.id.layout_save_and_return);

        saveButton = (Button) findViewById(R.id.btn_save);
        exitButton = (Button) findViewById(R.id.btn_exit);

        // Only the share area and the save and exit buttons are clickable, and all three go to
        // onClick.
        shareLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void populateData() {
        String userName = UserVipHelper.getNickname();
        String filePath = CommonSettingPrefs.getInstance().getUserImageSavePath();
        Bitmap bitmap = null;
        // If decoding throws, bitmap stays null and the default icon is shown. If only the
        // rounding throws, the decoded but unrounded image is kept.
        if (!TextUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
            try {
                bitmap = ImageUtil.decodeFile(filePath);
                bitmap = ImageUtil.toRoundBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty nickname falls back to a fixed default name.
        if (!StringUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        } else {
            userNameView.setText("狂奔的酷小狗");
        }
        if (bitmap != null) {
            userIcon.setImageBitmap(bitmap);
        } else {
            userIcon.setImageResource(R.drawable.kg_runner_user_icon_default);
        }

        String dateStr = DateFormatUtils.format(new Date(), "MM月dd日");
        dateView.setText(dateStr);

        // The song count shown is the running radio's counter of songs played this run.
        int downloadNumber = PlaybackServiceUtil.getRunnerSongCount();
        songCountView.setText("" + downloadNumber);

        // All run figures come from the arguments. Missing ints become 0, and empty strings leave
        // the layout's own text in place. Step count and bpm are always set when arguments exist.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String usedTime = bundle.getString("usedTime");
            String distance = bundle.getString("distance");
            int bpm = bundle.getInt("bpm", 0);
            int steps = bundle.getInt("steps", 0);
            String peisu = bundle.getString("peisu");

            if(DebugLog.DEBUG){
                DebugLog.info("RunningResultActivity","usedTime:"+usedTime);
            }
            if(DebugLog.DEBUG){
                DebugLog.info("RunningResultActivity","bpm:"+bpm);
            }
            if(DebugLog.DEBUG){
                DebugLog.info("RunningResultActivity","steps:"+steps);
            }
            if(DebugLog.DEBUG){
                DebugLog.info("RunningResultActivity","peisu:"+peisu);
            }

            stepCountView.setText(""+steps);

            if (!StringUtils.isEmpty(usedTime)) {
                runningTimeView.setText(usedTime);
            }
            if (!StringUtils.isEmpty(distance)) {
                distanceView.setText(distance);
            }
            // The bpm template takes the integer as its single argument.
            String bpmStr = String.format(getResources().getString(R.string.kg_runner_bpm_tips), bpm);
            bpmView.setText(bpmStr);
            if (!StringUtils.isEmpty(peisu)) {
                speedView.setText(peisu);
            }
            // distance must parse as a number such as 5.2. A null or non-numeric value throws and
            // is caught, leaving the tip view unchanged, and so does a null or empty tip.
            try {
                String tip = DistanceTips.buildDistanceTip(Float.parseFloat(distance));
                if (!StringUtils.isEmpty(tip)) {
                    distanceTipsView.setText(tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ClickEventTrace.ignoreClick(id);
        switch (id) {
            case R.id.btn_save:
                // Saving resets the service's song counter for the run. The count already on
                // screen, and so in the captured image, is unchanged.
                PlaybackServiceUtil.resetRunnerSongCount();
                // Share mode is set before the capture and cleared right after, so the image shows
                // the logo and none of the buttons.
                setShareMode(true);
                if (saveViewAsImage(getContext(), findViewById(R.id.layout_running_result))) {
                    showToast("图片已保存到相册");
                } else {
                    showToast("图片保存失败");
                }
                setShareMode(false);
                break;
            case R.id.view_share:
                setShareMode(true);
                // ViewSharer gets the same result layout while share mode is on.
                ViewSharer.share(getActivity(), findViewById(R.id.layout_running_result));
                setShareMode(false);
                break;
            case R.id.btn_exit:
                savedImageName = null;
                finish();
        }
    }

    // Renders the view into a JPEG in the image directory and asks the media scanner to index it.
    private boolean saveViewAsImage(Context context, View view) {
        FileOutputStream os = null;
        try {
            if (savedImageName != null) {
                if (FileUtils.exists(CommonConstants.IMAGE_SAVE_DIR + savedImageName)) {
                    return true;
                }
            }
            // The bitmap matches the view's current size. A view not yet laid out has zero size,
            // so createBitmap throws and the method returns false.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // A random UUID without dashes gives a 32-character name. If a file with that name
            // already exists, the method reports failure instead of overwriting it.
            savedImageName = UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
            FileHelper2 file = new FileHelper2(CommonConstants.IMAGE_SAVE_DIR, savedImageName);
            if (file.exists()) return false;
            File pFile = file.getParentFile();
            if (!pFile.exists()) pFile.mkdirs();
            os = new FileOutputStream(file);
            // Written as JPEG at quality 100. The bitmap is recycled once written, since only the
            // file is used afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            bitmap.recycle();
            String path = file.getAbsolutePath();
            // The scan broadcast is sent only when the written path is a regular file, so the
            // image becomes visible to media apps.
            if (FileUtils.isFile(path)) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new FileHelper2(path));
                intent.setData(uri);
                BroadcastUtils.sendGlobal(intent);
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            CursorUtils.closeQuietly(os);
        }
    }

    /**
     * true hides the share area and the save/return row and shows the logo; false restores the
     * on-screen layout.
     */
    private void setShareMode(boolean mode) {
        if (mode) {
            shareLayout.setVisibility(View.INVISIBLE);
            shareLogo.setVisibility(View.VISIBLE);
            saveAndReturnLayout.setVisibility(View.INVISIBLE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            shareLogo.setVisibility(View.INVISIBLE);
            saveAndReturnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty, so the back key handled by the base class is consumed without closing the page;
     * the exit button calls finish directly.
     */
    @Override
    public void finishPage() {

    }
}
