package com.zaltatro.android.netmusic.discovery.dailybills;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyBillSongParser {

	public static KGSong parseSong(JSONObject obj, boolean fromFanxing, String strAreaCodeExt, boolean isLocalListShow) {
		KGSong song = new KGSong("\u4e50\u5e93/\u4eca\u65e5\u6b4c\u5355");

		String fileName = obj.optString("filename", "");
		// The file name is split into a display title and its bracket text, which becomes the
		// subtitle.
		SongNameInfo songParseInfo = SongTitleParser.parseBracketTitle(fileName);
		song.setDisplayName(songParseInfo.getTitle());
		song.setSongName(obj.optString("songname"));

		song.setSingerName(obj.optString("author_name"));
		song.setTopic(obj.optString("topic"));
		song.setHasAccompany(obj.optInt("has_accompany", 0));
		song.setSubTitle(songParseInfo.getBracketText());
		song.setExtName(obj.optString("extname", ""));

		// The source gives seconds: a timelength of 245 becomes 245000 milliseconds. Fanxing data
		// uses the underscored key names.
		song.setDuration(obj.optInt(fromFanxing ? "time_length" : "timelength", 0) * 1000);//时长，秒转为毫秒
		song.setMvHash(obj.optString(fromFanxing ? "mv_hash" : "mvhash", ""));//mv信息

		song.setFileSize(obj.optInt("filesize_128", 0));

		song.setSongId(obj.optLong("songid", -1));

		song.setBitrate(obj.optInt("bitrate", 0));
		song.setOwnerCount(obj.optInt("owner_count", 0));
		song.setHash(obj.optString("hash_128", ""));
		song.setFileSize320(obj.optInt("filesize_320", 0));
		song.setHash320(obj.optString("hash_320", ""));

		String ztc_mark = obj.optString("ztc_mark");

		int filesize_ape = obj.optInt("filesize_ape");
		int filesize_flac = obj.optInt("filesize_flac");
		int filesize_high = obj.optInt("filesize_high");
		int filesize_super = obj.optInt("filesize_super");

		// Size and hash are chosen separately: the flac size is used when above 0, and the flac
		// hash when non-empty, otherwise the ape value.
		if (filesize_flac > 0) {
			song.setSQFileSize(filesize_flac);
		} else {
			song.setSQFileSize(filesize_ape);
		}

		song.setHighFileSize(filesize_high);
		song.setSuperFileSize(filesize_super);

		String hash_ape = obj.optString("hash_ape");
		String hash_flac = obj.optString("hash_flac");
		String hash_high = obj.optString("hash_high");
		String hash_super = obj.optString("hash_super");

		if (!TextUtils.isEmpty(hash_flac)) {
			song.setSQHash(hash_flac);
		} else {
			song.setSQHash(hash_ape);
		}
		song.setHighHash(hash_high);

		song.setSuperHash(hash_super);

		song.setSingerId(obj.optInt("singerid", -1));

		song.setPrivileges(obj.optInt("privilege", 0),obj.optInt("320privilege", 0), obj.optInt("sqprivilege", 0));
		song.setSourceType(1);

		song.setModuleId(300);

		song.setSourceFlag("1");
		song.setAlbumId(obj.optString("album_id"));

		MusicTransParamUtils.applyTransParam(obj, song);

		song.setAlbumAudioId(obj.optLong("album_audio_id", 0));

		song.setType(obj.optString("type"));

		song.setOldCopyright(obj.optInt("old_cpy", -1));
		song.setFailProcess(obj.optInt("fail_process", 0));
		song.setPayType(obj.optInt("pay_type", 0));
		song.setAlbumAudioId(obj.optLong("album_audio_id", 0));

		song.setCoverSize(DisplayUtils.getCoverSize());
		String sizable_cover = obj.optString("sizable_cover");
		// A cover such as "a/{size}/b.jpg" becomes "a/120/b.jpg"; a missing cover or one without
		// the placeholder gets the fixed value "album".
		if (!TextUtils.isEmpty(sizable_cover) && sizable_cover.contains("{size}"))
			song.setImgUrl(sizable_cover.replace("{size}", "120"));
		else
			song.setImgUrl("album");

		try {
			JSONArray singerInfoArr = obj.optJSONArray("singerinfo");
			SingerInfo[] singerInfo = null;
			// Each array element gives an id and a name. A missing or empty array leaves
			// singerInfo null, and an element that is not an object throws, which is caught below.
			if (singerInfoArr != null && singerInfoArr.length() > 0) {
				singerInfo = new SingerInfo[singerInfoArr.length()];
				for (int i = 0; i < singerInfoArr.length(); i++) {
					SingerInfo info = new SingerInfo();
					JSONObject json = singerInfoArr.getJSONObject(i);
					info.setId(json.optInt("id"));
					info.setName(json.optString("name"));
					singerInfo[i] = info;
				}
				song.setSingerInfos(singerInfo);
			}
			song.setSingerInfos(singerInfo);
		} catch (JSONException e) {
			DebugLog.printException(e);
		}

		String remark = obj.optString("album_audio_remark", "");
		song.setAlbumAudioRemark(remark);

		try {
			// getInt throws when "inlist" is missing or not a number, which leaves the song's
			// value unset; 0 maps to -1 and any other number to 1.
			int inList = obj.getInt("inlist");
			if(inList == 0){
				song.setInList(-1);
			}else{
				song.setInList(1);
			}
		} catch (Exception e) {
			DebugLog.printException(e);
		}

		if(DebugLog.isDebug){
			DebugLog.d("dev log 是否在版权列表中："+song.getInList());
		}

		return song;
	}
}
