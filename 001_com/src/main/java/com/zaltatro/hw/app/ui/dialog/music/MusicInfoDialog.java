/*
 * Shows a bottom sheet with a song's title, singer, an optional file path and a three-column grid
 * of technical details. The constructor adds the inflated body, hides the stock title, divider and
 * negative button, then fills the header, builds the grid and wires the close button; each later
 * step looks up views of that body by id, so the body must be added first. When the host is a
 * PlayerFragment, the details come from the current playback wrapper and quality. Otherwise they
 * come from a local-file lookup by hash and file name, with quality taken from the file or guessed
 * from its hashes and the song's flags. Both paths append duration (when known), size, quality,
 * audio-format cells and a status cell to a list that the adapter shows in order.
 */
package com.zaltatro.hw.app.ui.dialog.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicTypeChecker;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.playlist.HistoryListFragment;
import com.zaltatro.android.netmusic.bills.AbsNetSongListFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.constant.CachePaths;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.ui.dialog.music.adapter.InfoAdapter;
import com.zaltatro.hw.app.ui.dialog.music.adapter.InfoItem;
import com.zaltatro.hw.app.ui.dialog.music.decoration.InfoDecoration;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 音乐信息对话框
 */
public class MusicInfoDialog extends BottomDialog {
    /**
     * Host fragment: its concrete type picks the player or file branch, decides whether local file
     * tags are used, and hides the quality cell for history hosts.
     */
    private final DelegateFragment fragment;

    /**
     * Builds and shows the dialog in one call; all content is filled during construction, so
     * nothing needs to be set afterwards.
     */
    public static void open(Context context, DelegateFragment fragment, KGMusic music){
        new MusicInfoDialog(context,music,fragment).show();
    }

    /**
     * Song being described; its name, singer, duration, size and quality flags feed both branches.
     */
    private final KGMusic music;

    private MusicInfoDialog(Context context, KGMusic music,DelegateFragment fragment) {
        super(context);
        this.music = music;
        this.fragment = fragment;
        hideNegativeButton();
        View view = LayoutInflater.from(context).inflate(R.layout.hw_viper_dialog_music_info, null);
        addBodyView(view);
        hideBoldDivider();
        setTitleVisible(false);
        // Order matters: the grid builders may hide the path view, which the header step does not
        // touch, and the close button is wired last.
        bindSongInfo();
        initList();
        bindCloseButton();
    }

    /**
     * The title is always set; the singer line is removed from the layout (GONE) when the name is
     * empty rather than left blank.
     */
    private void bindSongInfo() {
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSinger = findViewById(R.id.tv_singer);
        tvTitle.setText(music.getSongName());


        if(!TextUtil.isEmpty(music.getSingerName())){
            tvSinger.setText(music.getSingerName());
        }else{
            tvSinger.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the path only for files ScanUtil reports as local; otherwise, and for favourites, the
     * path becomes empty and the view is hidden.
     */
    private void fillPath(KGFile kgFile){
        boolean bytelocal = ScanUtil.checkLocalFile(kgFile, false);
        TextView tvPath = findViewById(R.id.tv_path);
        String path = kgFile.getFilePath();

            if (bytelocal) {
                String lowerCase = path.toLowerCase(Locale.ROOT);
                boolean endsWith = lowerCase.endsWith(CommonConstants.STRIP_SUFFIX);
                // Strips the suffix only when the name has another dot before its last one: for
                // 'a.b.c' the last dot is at 3 and another is found at 1, so stripping applies,
                // while 'a.c' finds none and keeps it.
                if (endsWith && lowerCase.lastIndexOf(".", lowerCase.lastIndexOf(".") - 1) != -1) {
                    //多级后缀时去掉该后缀
                    path = path.replace(CommonConstants.STRIP_SUFFIX, "");
                }
                // 收藏目录下的文件不显示路径
                String dir = StringUtils.getParentPath(path);
                if (dir != null && dir.contains(CachePaths.favoriteDir)){
                    path = "";
                }
            }else{
                path = "";
            }

        // An empty path from the non-local or favourite case hides the view instead of leaving a
        // blank line.
        if(!TextUtil.isEmpty(path)){
            tvPath.setText(path);
        }else{
            tvPath.setVisibility(View.GONE);
        }
    }

    /**
     * Describes the file now playing; returns an empty list when there is no current wrapper or no
     * file can be found, which leaves the grid empty.
     */
    private List<InfoItem> buildPlayerInfo() {
        List<InfoItem> ret = new ArrayList<>();

        KGMusicWrapper kgPlaybackService = PlaybackServiceUtil.getCurrentWrapper();
        if (kgPlaybackService == null)
            return ret;
        // The cast holds because buildInfoItems calls this only for PlayerFragment hosts; the
        // fragment's file wins, and the wrapper's file, completed from music, is the fallback.
        KGFile file = ((PlayerFragment) fragment).getCurrentKGFile();
        if (file == null) {
            file = kgPlaybackService.getKGFile();
            if (file != null) {
                file.fillMusicInfo(file, music);
            }
        }
        if (file == null) {
            return ret;
        }


        // The player branch never shows a path.
        TextView tvPath = findViewById(R.id.tv_path);
        tvPath.setVisibility(View.GONE);

        String fileName = file.getExtName();
        // Current quality code; it drives the size lookup, the master-tape override and the
        // quality label.
        int q = PlaybackServiceUtil.getCurrentQuality();
        int quality = QualityIconHelper.getQualityValue(AudioQuality.fromCode(q));
        // A size of zero means none is recorded for this quality, so the on-disk size is read
        // instead.
        long size = QualityIconHelper.getFileSizeForQuality(file, quality, true);
        if (size == 0) {
            size = FileUtils.getFileSize(file.getFilePath());
        }
        long duration = QualityIconHelper.getFileSizeWithFallback(file, quality, true);

        AudioInfo audioInfo = ViperUtils.buildAudioInfo(file, PlaybackServiceUtil.getCurrentQuality());
        int bitRate = audioInfo.getBitrate();
        int samplingRate = audioInfo.getSampleRate();
        int bitDepth = audioInfo.getBitDepth();
        int channelCount = audioInfo.getChannels();

        // An empty extension falls back to the format reported by the audio info.
        if (TextUtil.isEmpty(fileName)) {
            fileName = audioInfo.getFormat();
        }
        // For master tape, size and bit rate come from the song length instead of the file: 240 s
        // gives 240*24*192000*2/8 = 276,480,000 bytes and 276480000*8/240/1000 = 9216 kbps. A zero
        // length keeps the bit rate read above but sets size to 0.
        if (q == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() ) {
            long dlen = music.getDuration() / 1000;
            //大小按 24bit*192Khz*2ch/8 计算
            long minsize = (dlen * 24 * 192000 * 2) / 8;
            if (dlen != 0) {
                int minbitRate = (int) (minsize * 8 / dlen / 1000);
                bitRate = minbitRate;
            }
            size = minsize;
        }

        // Cells are appended in a fixed order that sets their place in the grid, so adding or
        // removing one shifts every later cell.
        addDurationItem(ret, file, duration);

        String sizeText = DisplayUtils.formatFileSize(size);
        ret.add(new InfoItem(sizeText, ""));
        String qualityText = StringUtils.getPlayQualityText(q);
        ret.add(new InfoItem(qualityText, ""));
        // Rates above 1000 are shown in thousands as a float, so 44100 becomes "44.1"; zero gives
        // an empty cell that still takes its slot.
        String samplingRateText =  (samplingRate == 0) ? "" :  (samplingRate > 1000) ? samplingRate / 1000f +"" : samplingRate +"" ;
        ret.add(new InfoItem(samplingRateText, ""));
        String bitRateText =  (bitRate == 0) ? "" :  bitRate +"" ;
        ret.add(new InfoItem(bitRateText, ""));
        String bitDepthText =  (bitDepth == 0) ? "" :   bitDepth + "bit";
        ret.add(new InfoItem(bitDepthText, ""));
        // The extension cell is dropped when empty, unlike the numeric cells, which keep a blank
        // slot.
        if (!TextUtil.isEmpty(fileName)) {
            ret.add(new InfoItem(fileName, ""));
        }
        String channelCountText =  (channelCount == 0) ? "" :  channelCount +"" ;
        ret.add(new InfoItem(channelCountText, ""));
        addStatusItem(ret, file);
        return ret;
    }

    /**
     * For the current song the live player duration is used and the passed value ignored;
     * milliseconds are rounded to seconds, e.g. 185600 gives 185.6 + 0.5 = 186. No cell is added
     * when the chosen source is not positive.
     */
    private void addDurationItem(List<InfoItem> in, KGFile file, long duration) {
        String durationText ="";
        if (PlaybackServiceUtil.isCurrentSong(file)) {
            if (PlaybackServiceUtil.getDuration() > 0) {
                durationText = DateFormatUtils.formatDuration(context, (long) (PlaybackServiceUtil.getDuration() / 1000f + 0.5f));
            }else{
                durationText = "" ;
            }
        } else if (duration > 0) {
            durationText = DateFormatUtils.formatDuration(context, (long) (duration / 1000f + 0.5f));
        }

        if ( !TextUtil.isEmpty(durationText)) {
            in.add(new InfoItem(durationText, ""));
        }
    }

    /**
     * Resolves a playable file using the quality of the song's local match, sets the path line,
     * then picks between the file's own tags and its per-quality data before building the cells.
     */
    private List<InfoItem> buildFileInfo() {
        List<InfoItem> ret = new ArrayList<>();
        ScanUtil.LocalFileMatch localFileMatch = ScanUtil.findLocalFileInfo(music.getHash(), music.getFileName());
        KGFile kgFile = AudioPlaybackUtils.getKGFileToPlay(music, new AudioQuality[]{AudioQuality.fromCode(localFileMatch.quality)});
        kgFile.fillMusicInfo(kgFile, music);
        fillPath(kgFile);
        boolean bytelocal = ScanUtil.checkLocalFile(kgFile, false);
        int bitDepth = music.getBitDepth();
        int channelCount = music.getChannelCount();
        int samplingRate = music.getSamplingRate();
        int songBitRate = music.getBitRate();
        String audioFileType = kgFile.getExtName();

        // File tags are used only for a local file whose host is none of the five excluded
        // fragment types.
        boolean useDlnaInfo = bytelocal
                && !(fragment instanceof SearchMainFragment)
                && !(fragment instanceof HistoryListFragment)
                && !(fragment instanceof SpecialDetailFragment)
                && !(fragment instanceof SingerDetailFragment)
                && !(fragment instanceof AbsNetSongListFragment);

        int quality;
        int bitRate;
        long size, duration;
        if (useDlnaInfo) {
            size = kgFile.getSize();
            duration = kgFile.getDuration();
            bitRate = ViperUtils.resolveBitRate(kgFile.getBitrate(), size, duration);
            // Clear and master-tape codes stored on the file are kept; any other quality is
            // inferred from bit rate, depth, channels and extension.
            if (kgFile.getQuality() == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
                quality = AudioQuality.QUALITY_VIPER_CLEAR.getCode();
            } else if (kgFile.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                //母带
                quality = AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
            } else {
                quality = QualityIconHelper.detectQuality(bitRate, bitDepth, channelCount, kgFile.getExtName());
            }
        } else {
            // A quality type of 0 is treated as unset and replaced by a guess from the hashes and
            // quality flags, stored back on the file; 1 is used when nothing matches.
            if (kgFile.getQualityType() == 0) {
                int qualityType = 1;
                if (!TextUtils.isEmpty(kgFile.getSuperQualityHash())) {
                    qualityType = 4;
                } else if (MusicTypeChecker.hasViperMasterTape(music.getQualityFlags())) {
                    qualityType = 30;
                } else if (MusicTypeChecker.hasViperClear(music.getQualityFlags())) {
                    qualityType = 33;
                } else if (!TextUtils.isEmpty(kgFile.getSuperQualityHash())) {
                    qualityType = 4;
                } else if (!TextUtils.isEmpty(kgFile.getHighestHash())) {
                    qualityType = 3;
                } else if (!TextUtils.isEmpty(kgFile.getStandardQualityHash())) {
                    qualityType = 2;
                }
                kgFile.setQualityType(qualityType);
            }
            // Size and duration are looked up for the chosen type, and the bit rate is resolved
            // from them.
            size = QualityIconHelper.getFileSizeForQuality(kgFile, kgFile.getQualityType(), true);
            duration = QualityIconHelper.getFileSizeWithFallback(kgFile, kgFile.getQualityType(), true);
            bitRate = ViperUtils.resolveBitRate(QualityIconHelper.getFileBitrate(kgFile), size, duration);
            quality = QualityIconHelper.toQualityCode(kgFile.getQualityType());
        }

        // For clear quality the song's recorded size wins when positive, and the bit rate is in
        // bits per second with no division by 1000: 30,000,000 bytes over 200 s gives 1,200,000.
        if (quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            long dlen = music.getDuration() / 1000;
            if (music.getFileSize() > 0) {
                size = music.getFileSize();
            }

            if (dlen != 0) bitRate = (int) (size * 8 / dlen);
        }

        // Same master-tape formula as the player branch, but the bit rate stays in bits per
        // second: 240 s gives 9,216,000.
        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() ) {
            long dlen = music.getDuration() / 1000;
            //大小按 24bit*192Khz*2ch/8 计算
            long minsize = (dlen * 24 * 192000 * 2) / 8;
            if (dlen != 0) bitRate = (int) (minsize * 8 / dlen);
            size = minsize;
        }
        // The values are passed through buildAudioInfoFromParams and read back; rate, depth,
        // channels and bit rate are replaced, size and duration are not, and the format only fills
        // an empty extension.
        AudioInfo audioInfo = ViperUtils.buildAudioInfoFromParams(bitRate, bitDepth, channelCount, samplingRate,
                songBitRate,size,duration,audioFileType,quality,bytelocal,kgFile.getFilePath());

        bitRate = audioInfo.getBitrate();
        samplingRate = audioInfo.getSampleRate();
        bitDepth = audioInfo.getBitDepth();
        channelCount = audioInfo.getChannels();
        if (TextUtil.isEmpty(audioFileType)) {
            audioFileType = audioInfo.getFormat();
        }

        addDurationItem(ret, kgFile, duration);

        String sizeText = DisplayUtils.formatFileSize(size);
        ret.add(new InfoItem(sizeText, ""));
        // History hosts get no quality cell, so their later cells sit one slot earlier.
        if (!(fragment instanceof HistoryListFragment)) {
            String qualityText = StringUtils.getQualityText(quality);
            ret.add(new InfoItem(qualityText, ""));
        }

        // Non-local files show only format and status after duration, size and quality; local
        // files also get sample rate, bit rate, depth and channels.
        if(!bytelocal){
            ret.add(new InfoItem(audioFileType, ""));
            addStatusItem(ret, kgFile);
        }else{
            // ISO images blank the numeric cells but keep their slots.
            boolean isIso = "iso".equals(audioFileType);
            String samplingRateText = (samplingRate == 0 || isIso) ? "" :  (samplingRate + "") ;
            ret.add(new InfoItem(samplingRateText, ""));
            String bitRateText = (bitRate == 0 || isIso) ? "" :  (bitRate + "") ;
            ret.add(new InfoItem(bitRateText, ""));
            String bitDepthText = (bitDepth == 0 || isIso) ? "" :   (bitDepth + "bit");
            ret.add(new InfoItem(bitDepthText, ""));
            if (!TextUtil.isEmpty(audioFileType)) {
                ret.add(new InfoItem(audioFileType, ""));
            }
            String channelCountText = (channelCount == 0 || isIso) ? "" :  (channelCount + "") ;
            ret.add(new InfoItem(channelCountText, ""));
            addStatusItem(ret, kgFile);
        }

        return ret;
    }

    /**
     * PlayerFragment hosts describe what is playing; any other host describes the given song's
     * file.
     */
    private List<InfoItem> buildInfoItems() {
        if (fragment instanceof PlayerFragment) {
            return buildPlayerInfo();
        } else {
            return buildFileInfo();
        }
    }

    /**
     * Appends status cells with empty text in each branch; the branch taken depends on special
     * playback, the cloud flag, source type 22, the cloud id and the cloud manager's lookup.
     */
    private void addStatusItem(List<InfoItem> in, KGFile kgFile) {

        String fileName = kgFile.getFilePath();
        if (SpecialSongHelper.isSpecialPlaying()) {
            in.add(new InfoItem("", ""));
        } else if (!kgFile.isCloudFile() && kgFile.getSourceType() != 22) {
            boolean isUser =false;
            if (!TextUtil.isEmpty(fileName) && fileName.lastIndexOf("") == -1) {
                if (kgFile.getCloudFileId() > 0) {
                    in.add(new InfoItem("", ""));
                }
            } else {
                if (MusicCloudManager.getInstance().isCloudMusicByIdOrPath(kgFile.getCloudFileId(), kgFile.getFileKey())
                        && kgFile.getCloudFileId() <= 0) {
                    in.add(new InfoItem("", ""));
                    isUser =true;
                }
                if (!isUser){
                    in.add(new InfoItem("", ""));
                }
            }
        } else {
            in.add(new InfoItem("", ""));
        }
    }

    /**
     * Cells are built once, during construction, and laid out three per row, so six cells fill two
     * rows.
     */
    private void initList() {
        List<InfoItem> infoItems = buildInfoItems();
        RecyclerView rvInfo = findViewById(R.id.rv_music_info);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        rvInfo.setLayoutManager(gridLayoutManager);
        InfoAdapter adapter = new InfoAdapter(infoItems);
        InfoDecoration decoration = new InfoDecoration(context);
        rvInfo.addItemDecoration(decoration);
        rvInfo.setAdapter(adapter);
    }

    /**
     * The stock negative button is hidden in the constructor, so this text view provides the
     * dismiss action.
     */
    private void bindCloseButton() {
        TextView tvClose = findViewById(R.id.tv_music_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
