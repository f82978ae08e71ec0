/*
 * Runs a single quality-purchase check for one audio quality code and one scene, and keeps no song
 * items. The constructor fills the task info and starts a fee-dialog measurement in
 * ListenDownloadApm. isReady, execute, convertStatus and checkComplete each ask QualityPrivilege
 * whether listening at that quality is allowed. When it is allowed, they save the choice through
 * QualitySwitcher. When it is not, checkComplete notifies the inherited listener, and isReady and
 * checkComplete end the measurement on their paths.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.privilege.QualitySwitcher;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.apm.ListenDownloadApm;

import java.util.List;

public class BuyFeeTask extends FeeTask<Object> {

	private int scene = 1;
	/**
	 * The constructor always overwrites this default.
	 */
	private int quality = AudioQuality.QUALITY_SUPER.getCode();
	
	public BuyFeeTask(int quality, int scene) {
		this.quality = quality;
		this.scene = scene;
		FeeTaskInfo info = new FeeTaskInfo();
		info.setSource("buy");
		info.setCount(0);
		info.setName("Listen"); // always set listen task type.
		// The subtitle goes through toQuality, so an unknown code is shown with the QUALITY_SUPER
		// name, while the field keeps the raw code.
		info.setSubtitle(AudioQuality.getQualityName(toQuality(quality).getCode()));
		setInfo(info);
		// Opens the dialog measurement that the endFeeDialog calls in isReady and checkComplete
		// close.
		ListenDownloadApm.beginFeeDialog();
		ListenDownloadApm.reportMType(UserVipHelper.getVipLevelRaw());
		ListenDownloadApm.setParamValue(2);
	}
	
	/**
	 * Maps the four known codes to their constants; any other code falls back to QUALITY_SUPER.
	 */
	public AudioQuality toQuality(int code) {
		if (code == AudioQuality.QUALITY_HI_RES.getCode()) {
			return AudioQuality.QUALITY_HI_RES;
		} else if (code == AudioQuality.QUALITY_DSD.getCode()) {
			return AudioQuality.QUALITY_DSD;
		} else if (code == AudioQuality.QUALITY_HIGHEST.getCode()) {
			return AudioQuality.QUALITY_HIGHEST;
		} else if (code == AudioQuality.QUALITY_SUPER.getCode()) {
			return AudioQuality.QUALITY_SUPER;
		} else {
			return AudioQuality.QUALITY_SUPER;
		}
	}
	
	@Override
	public List<FeeTaskItem<Object>> loadItems() {
		return null;
	}

	@Override
	public boolean isItemValid(FeeTaskItem<Object> item) {
		return false;
	}
	
	/**
	 * 未获得试听权限时返回 true
	 */
	@Override
	public boolean isReady() {
		// Privilege is checked with second argument 0 everywhere in this class.
		if (!QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
			return true;
		}
		// The task is not ready here, so for a low-VIP user choosing HIGHEST or SUPER the
		// measurement is closed now with flag true.
		if (UserVipHelper.isVipLevelLow()) {
			if (quality == AudioQuality.QUALITY_HIGHEST.getCode() || 
				quality == AudioQuality.QUALITY_SUPER.getCode()) {
				ListenDownloadApm.reportFlag(true);
				ListenDownloadApm.endFeeDialog();
			}
		}
		return false;
	}
	
	@Override
	public void execute() {
		if (QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
			QualitySwitcher.saveQualityChoice(quality, scene);
		}
	}
	
	@Override
	public int convertStatus(int status) {
		// Saves the choice the same way execute does and returns 0 whatever status is passed.
		if (QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
			QualitySwitcher.saveQualityChoice(quality, scene);
		}
		return 0;
	}
	
	public void cancelTask() {
		// The listener may be null, in which case cancelling does nothing.
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	@Override
	public boolean checkComplete() {
        // With no logged-in user the task is cancelled and reported complete.
        if(!UserVipHelper.hasLoginUser()) {
            cancelTask();
            return true;
        }
        
		// If privilege is missing but the listener is null, this block is skipped and the later
		// save is not made either, so false is returned.
		if (listener != null && !QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
			// Sends the quality with the values 1 and -1 and a null payload.
			listener.onTaskEvent(quality, 1, -1, null);
			if (UserVipHelper.isVipLevelLow()) {
				// Low-VIP users get a net report and flag false; other users get flag true.
				ListenDownloadApm.reportNetResult(ApmNetReports.createReport100010());
				ListenDownloadApm.reportFlag(false);
				ListenDownloadApm.endFeeDialog();
			} else {
				ListenDownloadApm.reportFlag(true);
				ListenDownloadApm.endFeeDialog();
			}
			return true;
		}
		// Reached when privilege is held or the listener is null.
		if (UserVipHelper.isVipLevelLow()) {
			ListenDownloadApm.reportFlag(true);
			ListenDownloadApm.endFeeDialog();
		}
		if (QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
			QualitySwitcher.saveQualityChoice(quality, scene);
		}
		return false;
	}

	@Override
	public MediaItemEntity createRecord(Object item) {
		return null;
	}

}
