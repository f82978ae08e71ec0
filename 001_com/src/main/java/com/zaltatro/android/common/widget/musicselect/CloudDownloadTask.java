package com.zaltatro.android.common.widget.musicselect;

import android.os.Bundle;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongCountUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateTaskCallback;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateTaskListener;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class CloudDownloadTask extends MusicSelectDialog {
    public CloudDownloadTask(AbsFrameworkActivity activity, Bundle args, int registerType, DelegateTaskCallback delegateTaskCallback,
                             DelegateTaskListener downloadListener, DownloadFeeParams downloadFeeParams) {
        super(activity, args, registerType, delegateTaskCallback, downloadListener, downloadFeeParams);

        if (isCloudMode && downloadType != 1) {
            computeSizes();
            updateSizeText();
        }

    }

    @Override
    protected void buildDownloadItems() {
        if (isCloudMode) {
            downloadItems = new ArrayList<QualityItem>();

            QualityItem selitem = new QualityItem();
            StringBuilder otherQualityBuilder = new StringBuilder();
            int maxQuality = AudioQuality.QUALITY_HIGH.getCode();

            boolean songInCloud = true;
            songs.size();
            for (KGSong s : songs) {
                if (songInCloud) {
                    boolean blocked = FeeChecker.isBlockedSong(s.getFeeType()) || s.getSongId() <= 0;
                    if (!blocked && MusicCloudManager.getInstance().getSongStateMap() != null) {
                        songInCloud = MusicCloudManager.getInstance().getSongStateMap().containsKey(s);
                    } else {
                        songInCloud = blocked;
                    }
                }
            }


            boolean selectable = true;

            for (KGSong s : songs) {
                songSize = s.getCloudFile() == null ? 0 : s.getCloudFile().getFileSize();
                boolean cloud = s.getCloudFile() == null ? false : true;
                maxQuality = s.getCloudFile() == null ? s.getQuality() : s.getCloudFile().getQuality();
                this.cloudHash = cloud ? s.getCloudFile().getHash() : null;
                if (maxQuality == AudioQuality.QUALITY_LOW.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[AudioQuality.QUALITY_LOW.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[AudioQuality.QUALITY_LOW.getCode()], qualityNames[AudioQuality.QUALITY_LOW
                                .getCode()], qualityCodes[AudioQuality.QUALITY_LOW.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }
                } else if (maxQuality == AudioQuality.QUALITY_HIGH.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[AudioQuality.QUALITY_HIGH.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[AudioQuality.QUALITY_HIGH.getCode()], qualityNames[AudioQuality.QUALITY_HIGH
                                .getCode()], qualityCodes[AudioQuality.QUALITY_HIGH.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_HIGHEST.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[AudioQuality.QUALITY_HIGHEST.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[AudioQuality.QUALITY_HIGHEST.getCode()], qualityNames[AudioQuality.QUALITY_HIGHEST
                                .getCode()], qualityCodes[AudioQuality.QUALITY_HIGHEST.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_SUPER.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[AudioQuality.QUALITY_SUPER.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[AudioQuality.QUALITY_SUPER.getCode()], qualityNames[AudioQuality.QUALITY_SUPER
                                .getCode()], qualityCodes[AudioQuality.QUALITY_SUPER.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                } else if (maxQuality == AudioQuality.QUALITY_HI_RES.getCode()) {
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[AudioQuality.QUALITY_HI_RES.getCode()])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[AudioQuality.QUALITY_HI_RES.getCode()], qualityNames[AudioQuality.QUALITY_HI_RES
                                .getCode()], qualityCodes[AudioQuality.QUALITY_HI_RES.getCode()])) {
                            selectable = false;
                            break;
                        }
                    }

                }  else if (maxQuality == AudioQuality.QUALITY_DSD.getCode()) {
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_DSD);

                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else{
                        if (!isLocalQualityOk(qualityKeys[qualityIndex], qualityNames[qualityIndex], qualityCodes[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else if (maxQuality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR);


                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else{
                        if (!isLocalQualityOk(qualityKeys[qualityIndex], qualityNames[qualityIndex], qualityCodes[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else if (maxQuality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
                    int qualityIndex = this.qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE);
                    if (cloud) {
                        if (!isCloudQualityOk(qualityKeys[qualityIndex])) {
                            selectable = false;
                            break;
                        }
                    } else {
                        if (!isLocalQualityOk(qualityKeys[qualityIndex], qualityNames[qualityIndex], qualityCodes[qualityIndex])) {
                                selectable = false;
                                break;
                            }
                    }


                } else {
                    selectable = false;
                    break;
                }
            }
            if (localOnly || isThirdParty) {
                downloadItems = new ArrayList<QualityItem>(1);

            } else {
                if (this.downloadType == 0 && songInCloud) {
                    isThirdParty = true;
                    isDownloaded = true;
                    downloadItems = new ArrayList<QualityItem>(1);
                } else if (this.downloadType == 1 && songInCloud) {
                    isThirdParty = true;
                    isDownloaded = true;
                    downloadItems = new ArrayList<QualityItem>(1);
                } else {
                    super.buildDownloadItems();
                    if (this.downloadType != 0 && songs.size() > 1) {
                        return;
                    }
                }
            }


            selitem.title = "\u97f3\u4e50\u4e91\u76d8\u6587\u4ef6";
            selitem.subtitle = otherQualityBuilder.toString();
            selitem.quality = AudioQuality.fromCode(maxQuality);
            selitem.disabled = true;
            selitem.available = selectable;

            downloadItems.add(0, selitem);
        } else {
            super.buildDownloadItems();
        }
    }

    @Override
    protected void computeSizes() {
        if (!isCloudMode) {
            super.computeSizes();
        } else {
            if (localOnly) {
                for (KGSong s : songs) {
                    totalSize += s.getCloudFile() == null ? 0 : s.getCloudFile().getFileSize();
                }
            } else {
                super.computeSizes();
            }
        }
    }

    @Override
    protected void updateSizeText() {
        if (!isCloudMode) {
            super.updateSizeText();
        } else {
            if (localOnly) {
                if (downloadItems.size() == 1) {
                    QualityItem item = downloadItems.get(0);
                    if (songs.size() == 1) {
                        item.sizeText = DisplayUtils.formatFileSize(totalSize);
                    } else {
                        item.sizeText = "" + SongCountUtils.formatSize(totalSize);
                    }
                }
            } else {
                boolean done = false;
                if (downloadType == 1) {
                    super.updateSizeText();

                    if (songs.size() != 1) {
                        done = true;
                    }
                }

                if (!done) {
                    QualityItem item = downloadItems.get(0);
                    item.subtitle = "";
                    int qualityIndex = 0;
                    if (item.quality.getCode() >= 0) {
                        qualityIndex = this.qualityIndex(item.quality);
                    }
                    if (isCloudQualityOk(qualityKeys[qualityIndex])) {
                        item.sizeText = DisplayUtils.formatFileSize(songSize);
                        item.subtitle = item.subtitle + "";
                        item.available = true;
                    } else {

                        item.sizeText = item.sizeText + (DisplayUtils.formatFileSize(songSize));

                    }

                }


            }
        }
    }


    @Override
    protected void logHighestMusic() {
        if ((hasUndownloaded() && !isQualityDownloaded()) || (!localOnly && !(isThirdParty && isCloudMode))) {
            super.logHighestMusic();
            return;
        }

        String tips = null;

        if (this.downloadType == 1) {

            tips = activity.getResources().getString(R.string.kg_download_alreadydownlaod_multi_tips_title);
        } else {
            tips = activity.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title);
        }
        CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, tips, 1).show();

        dismissIfAliveFlag();
        if (this.completeListener != null) {
            this.completeListener.onComplete();
        }
    }

    @Override
    protected void downloadSelected() {
        if (!isCloudMode) {
            super.downloadSelected();
            return;
        }

        if (localOnly || isDownloaded || isThirdParty) {
            ApmModel.create().begin("42120");
            reportMusicFees();
            this.downloadWithAn(downloadType == 1);
        } else {
            super.downloadSelected();
        }
    }

    @Override
    protected void doDownload(boolean mvSync) {
        if (!isCloudMode) {
            super.doDownload(mvSync);
            return;
        }
        UserVipHelper.setFlag187(false);
        if (DebugLog.isDebug) {
            DebugLog.log("demo_downcloud", "from  " + localOnly + "  isDown ：" + isDownloaded + "  isThird：" + isThirdParty);

        }
        if (localOnly || isDownloaded || isThirdParty) {
            if (downloadListener != null) {
                UserVipHelper.setFlag187(true);
                getMusicFeeTask().setCloudDownload(true, true);
            } else {
                return;
            }
            downloadListener.onDownload(false, buildStatEntity(false, 4008));

        } else {
            super.doDownload(mvSync);
        }

    }

}
