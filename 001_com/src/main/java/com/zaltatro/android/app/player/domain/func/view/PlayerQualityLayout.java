/*
 * Shows the current track's audio quality as an icon, a quality name and a bit-rate text, plus
 * either an arrow or a progress bar. The nested QualityLayoutPresenter reads playback state from
 * PlaybackServiceUtil and the cloud-file records, then drives the layout through updateQuality or
 * setQualityInfo. The layout builds its presenter in its constructor and hands it out through
 * getPresenter. Callers set the bit-rate text with setBitRateText and show or hide it with
 * setSongInfoVisible, separately from refreshQuality.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.uilib.widget.layout.linearlayout.KGUILinearLayout;
import com.zaltatro.viper.R;

public class PlayerQualityLayout extends KGUILinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView bitRateView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private final QualityLayoutPresenter presenter;

    public PlayerQualityLayout(@NonNull Context context) {
        // Both shorter constructors chain to the three-argument one, so every construction path
        // inflates the layout and creates the presenter.
        this(context, null);
    }

    public PlayerQualityLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerQualityLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Inflates into this view as root; the orientation and gravity set above lay the inflated
        // children out in a vertically centred row.
        LayoutInflater.from(context).inflate(R.layout.layout_player_quality, this);
        iconView = (ImageView) findViewById(R.id.player_quality_icon);
        nameView = (TextView) findViewById(R.id.player_quality_name);
        bitRateView = (TextView) findViewById(R.id.player_quality_bit_rate);
        arrowView = (ImageView)findViewById(R.id.player_tone_quality_bottom_arrow);
        progressBar = (ProgressBar)findViewById(R.id.player_tone_quality_progress);
        presenter = new QualityLayoutPresenter(this);
    }

    public void setQualityInfo(boolean isVisible,String text,@DrawableRes int resId){
        // Passes QUALITY_NONE's code as the quality, which updateQuality compares with the hi-res
        // and super codes when deciding whether to strip 最高 from the bit-rate text.
        updateQuality(isVisible,text,resId, AudioQuality.QUALITY_NONE.getCode());
    }

    public void updateQuality(boolean isVisible, String text, @DrawableRes int resId, int quality) {
        nameView.setText(text);
        iconView.setImageResource(resId);

        // Works on the bit-rate text already shown, so text set by setBitRateText after this call
        // is not filtered. For any quality other than hi-res or super, every 最高 ("highest") is
        // removed: "最高 320kbps" becomes " 320kbps".
        String originalBitRateStr = bitRateView.getText()!=null?bitRateView.getText().toString():"";
        if (quality != AudioQuality.QUALITY_HI_RES.getCode() &&
                quality != AudioQuality.QUALITY_SUPER.getCode()){
            originalBitRateStr = originalBitRateStr.replace("最高","");
            bitRateView.setText(originalBitRateStr);
        }

        // The icon needs a non-zero resource id and the name needs non-empty text, and both also
        // need isVisible; for example isVisible true, text "HQ" and resId 0 show the name alone.
        boolean isIconVisible = isVisible && (resId != 0);
        boolean isTextVisible = isVisible && !TextUtils.isEmpty(text);

        PlayerUtils.setViewsVisible(isIconVisible, iconView);
        PlayerUtils.setViewsVisible(isTextVisible, nameView);

        // Margins follow visibility, so hidden items leave no gap: the name gets 3dp on its right
        // only when the icon shows, and the bit-rate text gets 6dp when the icon or the name
        // shows. With only the name visible the margins are 0 and 6dp.
        int rightMargin = isIconVisible ? DeviceUtils.dpToPxDefault(3f) : 0;
        ViewUtils.setRightMargin(nameView, rightMargin);

        rightMargin = (isTextVisible || isIconVisible) ? DeviceUtils.dpToPxDefault(6f) : 0;
        ViewUtils.setRightMargin(bitRateView, rightMargin);
    }

    public void setBitRateText(String bitRateText1, String bitRateText2) {
        // Joins the two parts with one space, such as "320kbps" and "44.1kHz" giving "320kbps
        // 44.1kHz".
        bitRateView.setText(bitRateText1+" "+bitRateText2);
    }

    public void setSongInfoVisible(boolean isVisible) {
        PlayerUtils.setViewsVisible(isVisible, bitRateView);
    }

    public QualityLayoutPresenter getPresenter() {
        return presenter;
    }

    public void setArrowAndProgressVisible(boolean isSwitchHearing){
        // The arrow and the progress bar are shown in turn: when the flag is true the progress bar
        // shows and the arrow hides, and the reverse when it is false.
        PlayerUtils.setViewsVisible(!isSwitchHearing, arrowView);
        PlayerUtils.setViewsVisible(isSwitchHearing, progressBar);
    }

    public static class QualityLayoutPresenter{
        private PlayerQualityLayout layout;

        public QualityLayoutPresenter(PlayerQualityLayout layout) {
            this.layout = layout;
        }

        /**
         * Picks what to show in order. An empty queue hides the whole layout, and a cloud track
         * may show the 云盘文件 ("cloud drive file") label with no icon. Otherwise the current quality
         * code sets the name and icon, while a code of -1 or a ring-back track hides both.
         */
        public void refreshQuality(boolean isPullOut) {
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();

            // A queue size of zero or less hides the layout and stops before the wrapper is
            // inspected; any other size makes the layout visible again.
            if (PlaybackServiceUtil.getQueueSize() <= 0) {
                PlayerUtils.setViewsVisible(false, layout);
                return;
            } else {
                PlayerUtils.setViewsVisible(true, layout);
            }

            // Source types 1 and 2, or a wrapper flagged as ring-back, count as ring-back music,
            // which later suppresses the quality display; a null wrapper is never ring-back.
            boolean isRingBackMusic = wrapper != null && (wrapper.getSourceType() == 2
                    || wrapper.getSourceType() == 1 || wrapper.isRingBack());

            if (MusicCloudManager.getInstance().isWrapperCloud(wrapper, true)) {
                // With caching enabled, a cloud track shows the cloud label at once, without
                // checking file id, fees or paths.
                if (PlaybackServiceUtil.isCacheEnabled()){
                    layout.setQualityInfo(true,"云盘文件",0);
                    return;
                }

                // A file id of zero or less, or a fee-limited track, turns on looping and shows
                // the cloud label.
                if (wrapper.getFileId() <= 0L || FeeChecker.isFeeLimited(wrapper.getFeeInfo())) {
                    PlaybackServiceUtil.setLooping(true);
                    layout.setQualityInfo(true,"云盘文件",0);
                    return;
                }

                KGFile file = PlaybackServiceUtil.getCurrentKGFile();
                if (file != null) {
                    MusicCloudFile cloudFile = MusicCloudManager.getInstance().
                            getCloudFileByIdOrPath(wrapper.getFileId(), file.getFilePath());
                    if (cloudFile != null) {
                        String cloudPath = cloudFile.getCloudPath();
                        // The cloud label is also used, with looping turned on, when three things
                        // hold: the cloud record's path equals the current file's path, the
                        // wrapper is a cloud source, and ScanUtil.checkLocalFile returns false for
                        // the file. Otherwise the cloud branch falls through to the quality
                        // display.
                        if (!TextUtils.isEmpty(cloudPath) && wrapper.isCloudSource()
                                && cloudPath.equals(file.getFilePath())
                                && !ScanUtil.checkLocalFile(file,false)) {
                            PlaybackServiceUtil.setLooping(true);
                            layout.setQualityInfo(true,"云盘文件",0);
                            return;
                        }
                    }
                }
            }

            int quality = PlaybackServiceUtil.getCurrentQuality();
            // A quality of -1 or ring-back music hides the icon and name and clears both through
            // setQualityInfo.
            if (quality != -1 && !isRingBackMusic) {
                String qualityText = StringUtils.getQualityText(quality);
                // The helper gives -1 for a quality without an icon; 0 hides the icon.
                int resId = Math.max(0, QualityIconHelper.getQualityIconRes(quality));
                layout.updateQuality(true,qualityText,resId,quality);
            } else {
                layout.setQualityInfo(false,"",0);
            }
        }
    }
}
