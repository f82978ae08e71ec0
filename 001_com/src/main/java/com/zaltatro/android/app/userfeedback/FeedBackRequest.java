/*
 * Sends a recording's saved file as the raw POST body to the configured fingerprint upload
 * address, with signed parameters built in the constructor.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.audioidentify.IdentifyConfig;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.Md5Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

public class FeedBackRequest extends BaseProtocol {


	/**
	 * The field initializers for mid and fpid run before this body, so getMid and getFpid already
	 * return built values here. key is the MD5 of appid + identify key + version code +
	 * clientTime, where clientTime is in seconds.
	 */
	public FeedBackRequest(MusicHunterRecord feedback) {
		this.feedback = feedback;
		long clientTime = System.currentTimeMillis() / 1000;
		int clientVer = DisplayUtils.getVersionCode(KGApplication.getContext());

		String key = new Md5Helper().getMd5(String.valueOf(IdentifyConfig.getIdentifyAppId()) + IdentifyConfig.getIdentifyKey() + clientVer + clientTime);
		params = new Hashtable<String, Object>();
		params.put("appid", IdentifyConfig.getIdentifyAppId()+"");
		params.put("clientver", clientVer+"");
		params.put("clienttime", clientTime+"");
		params.put("mid", getMid());
		params.put("key", key);
		params.put("fpid", getFpid());
		// Result type 2 is sent as status 0, type 0 as status 1, and any other value as status 2.
		if(this.feedback.getResultType() == 2){
			params.put("status", "0");
		}else if(this.feedback.getResultType() == 0){
			params.put("status", "1");
		}else{
			params.put("status", "2");
		}
	}
	
	/**
	 * fpid is computed from mid, so these two declarations must stay in this order; swapped,
	 * buildFpid would read mid as 0.
	 */
	private long mid = buildMid();
	private long fpid = buildFpid();
	MusicHunterRecord feedback;

	@Override
	public HttpEntity getPostRequestEntity() {
		File mp3PcmFile = new FileHelper2(feedback.getSavePath());
		// A missing file yields a null entity; an existing one is streamed with its length as the
		// content length.
		if(mp3PcmFile.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(mp3PcmFile);
				InputStreamEntity ise = new InputStreamEntity(fis,
						mp3PcmFile.length());
				return ise;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getUrl() {
		return ConfigManager2.getInstance().getString(
				AppConfigKeys.LISTEN_FINGERPRINT_URL_POSTPCM);
	}

	private long buildMid() {
		long mid = 0;
		try {
			String uuid = new Md5Helper().getMd5(CommonSettingPrefs
					.getInstance().getUuid(false)).substring(0, 8);
			// The first 8 hex digits give a 32-bit value that is moved into the high half:
			// "1a2b3c4d" gives 0x1a2b3c4d00000000. Any exception falls back to the current time.
			mid = Long.parseLong(uuid, 16);
		} catch (Exception e) {
			return buildFallbackMid();
		}
		return (mid & 0xFFFFFFFFL) << 32;
	}

	private long buildFallbackMid() {
		long mid = System.currentTimeMillis();
		return (mid & 0xFFFFFFFFL) << 32;
	}
	
	private long buildFpid() {
		long fpid = 0;
		long timeStampe = System.currentTimeMillis();
		// mid has its low 32 bits at zero, so this addition just fills them with the low 32 bits
		// of the current millisecond time.
		fpid = mid + (0xFFFFFFFFL & timeStampe);
		return fpid;
	}

	public String getMid() {
		return String.valueOf(mid);
	}

	public String getFpid() {
		return String.valueOf(fpid);
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getRequestModuleName() {
		return "FeedBackFragment";
	}

}
