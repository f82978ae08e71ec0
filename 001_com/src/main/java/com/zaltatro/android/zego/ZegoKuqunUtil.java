/*
 * Static helpers for group voice streams: they build and parse the id strings for users and
 * streams, set the device's call and music volumes from ratios, and pack or unpack side-info byte
 * frames. Stream ids nest user ids: generateStreamID wraps the output of generateStreamUserID, and
 * the parse methods undo that by looking for the "_u_" and "_t_" markers. Each volume method
 * fetches AudioManager from the application context on its own and does nothing, or returns -1,
 * when it is unavailable.
 */
package com.zaltatro.android.zego;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.helper.ByteConverter;
import com.zaltatro.common.utils.DebugLog;

import java.nio.ByteBuffer;

public class ZegoKuqunUtil
{
	
	/**
	 * 构造streamuserid
	 * g_groupid_u_userid
	 */
	public static String generateStreamUserID(int groupid,int userId) {
	    // For example, group 12 and user 34 give "g_12_u_34".
	    return String.format("g_%d_u_%d", groupid,userId);
	}
	
	/**
	 * 构造streamusername
	 */
	public static String generateStreamUserName(int userId) {
	    return String.valueOf(userId);
	}
	
	/**
	 * 构造streamid，在 userid 的基础上加上时间戳
	 * @param isOwner   群主true
	 */
	public static String generateStreamID(String userId,boolean isOwner) {
	    if(isOwner) {
	        // Owner ids start with "m_s_", which judgeIsOwnerStream detects; the millisecond
	        // suffix makes repeated calls for one user differ.
	        return "m_s_" + userId + "_t_" + System.currentTimeMillis();
	    }else{
	        return "s_" + userId + "_t_" + System.currentTimeMillis();
	    }
	}
	
	/**
	 * 从streamid中解析出用户id
	 */
	public static long parserUserIdFromStreamID(String streamid) {
	    if(TextUtils.isEmpty(streamid)) {
	        return 0;
	    }
	    String startFlag = "_u_";
	    String endFlag = "_t_";
	    // Both searches find the first occurrence. For "s_g_12_u_34_t_..." the text between the
	    // markers is "34", so the result is 34.
	    int sIndex = streamid.indexOf(startFlag);
	    int eIndex = streamid.indexOf(endFlag);
	    // A missing marker gives -1 and fails this test, as does "_u_" at index 0 or "_t_" placed
	    // before "_u_"; all of these return 0.
	    if(eIndex > sIndex && sIndex > 0) {
	        String useridStr = streamid.substring(sIndex+startFlag.length(),eIndex);
	        try {
	            // Text that is not a number, such as an empty span, is logged and gives 0.
	            return Long.valueOf(useridStr);
	        }catch (Exception e) {
                DebugLog.logException("kuqun zego", e);
            }
	    }
	    return 0;
	}
	
	/**
	 * 从streamuserid中解析出用户id
	 */
	public static int parserUserIdFromStreamUserId(String streamuserid) {
	    if(TextUtils.isEmpty(streamuserid)) {
	        return 0;
	    }
	    String startFlag = "_u_";
	    int sIndex = streamuserid.indexOf(startFlag);
	    if(sIndex > 0) {
	        // Everything after the first "_u_" is taken, so "g_12_u_34" gives 34, while any
	        // trailing text makes Integer.valueOf fail and the method returns 0.
	        String useridStr = streamuserid.substring(sIndex+startFlag.length());
	        try {
                return Integer.valueOf(useridStr);
            } catch (Exception e) {
                DebugLog.logException("kuqun zego", e);
            }
	    }
	    return 0;
	}
	
	public static boolean judgeIsOwnerStream(String streamid) {
	    if(TextUtils.isEmpty(streamid)) {
	        return false;
	    }
	    // Ids built with isOwner=true start with "m_s_" and match; the test accepts "m_" anywhere
	    // in the string.
	    return streamid.contains("m_");
	}
	
	/**
	 * 获取媒体音量百分比（最大100），失败返回-1
	 */
	public static int getZegoLineVolume()
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			int max_media = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current_media = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A zero maximum would divide by zero, so it falls through to -1.
			if (max_media != 0)
			{
				// Integer division truncates; current 7 of max 15 gives 700/15 = 46.
				int need_Voice = (current_media * 100) / max_media;
				if (DebugLog.isDebug())
					DebugLog.log("orionlog ZegoKuqunUtil",
							"getZegoLineVolume :\n" + "要设置zego音量（最大100）:"
									+ need_Voice + "\n当前媒体音量:"
									+ current_media + "\n最大媒体音量:"
									+ max_media);
				return need_Voice;
			}
		} else
		{
			if (DebugLog.isDebug())
				DebugLog.d("orionlog ZegoKuqunPlayer",
						"startTogetherLive --- mAudioManager为空:");
		}
		return -1;
	}

	/**
	 * 调整通话音量
	 * 
	 * @param addVoice
	 *            等于0时通话音量增加一格，否则设为最大通话音量加addVoice
	 */
	public static void ensureCallVolumeMax(int addVoice)
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			int max_call = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int current_call = mAudioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (max_call != 0)
			{
				if (DebugLog.isDebug())
					DebugLog.e(
							"orionlog ZegoKuqunUtil",
							"ensureCallVolumeMax --- \n"
									+ "current:"
									+ current_call
									+ " -- add:"
									+ addVoice);

				// With 0 the volume rises one step, and flag 0 shows no system UI. Any other value
				// sets an absolute level, for example max 5 with addVoice -1 sets 4.
				if (addVoice == 0)
				{
					mAudioManager.adjustStreamVolume(
							AudioManager.STREAM_VOICE_CALL,
							AudioManager.ADJUST_RAISE, 0);
				} else
				{
					mAudioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, max_call + addVoice,
							0);
				}
			}
		}
	}
	
	/**
	 * 按当前通话音量比例换算到媒体最大音量，设置通话音量（至少为1）
	 */
	public static void adjustCallVolumeMax()
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			int max_call = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int current_call = mAudioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			
			int current_media = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max_media = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (max_call != 0 && max_media !=0)
			{
				if (DebugLog.isDebug())
					DebugLog.e(
							"orionlog ZegoKuqunUtil",
							"ensureCallVolumeMax --- \n"
									+ "max:"
									+ max_call+
									"\ncurrent:"
									+ current_call+
									"\ncurrent_m:"
									+ current_media+
									" -- max_m:"
									+ max_media);

				// The call ratio is scaled onto the music range and truncated; call 3 of 5 with a
				// media max of 15 gives 15*0.6 = 9. A call volume of 0 gives 0, which is raised to
				// 1 below.
				int need_Voice = (int)(max_media*(current_call*1.0f/max_call));
				if(need_Voice <=0)
					need_Voice = 1;
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_VOICE_CALL,need_Voice,0);
			}
		}
	}

	public static void setCallVolume(final int cur, final int total)
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			int max_call = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			// total 0 would divide by zero, so the method returns without changing anything.
			if (total == 0 || max_call == 0)
			{
				return;
			}
			// With max_call 7: cur 30 of 100 gives 2; cur 1 of 100 gives 0, which is raised to 1
			// because cur is non-zero; cur 0 stays at 0; cur above total is capped at max_call.
			int need_Voice = (max_call * cur) / total;
			if (need_Voice == 0 && cur!=0)
			{
				need_Voice = 1;
			}
			if (need_Voice > max_call)
			{
				need_Voice = max_call;
			}
			if (DebugLog.isDebug())
				DebugLog.e("orionlog ZegoKuqunUtil",
						"setCallVolume --- need_Voice:" + need_Voice
								+ "\nmax_call:" + max_call);
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					need_Voice, 0);
		}
	}
	
	/**
	 * 调节通话音量增加一格或减小一格
	 */
	public static void adjustCallVolume(boolean isUp)
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			// Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel appears here, while
			// the other setters in this class pass 0.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					isUp?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER, 1);
		}
	}

	/**
	 * 按 cur/total 的比例调节音乐音量
	 */
	public static void setMusicVolume(final int cur, final int total)
	{
		AudioManager mAudioManager = (AudioManager) KGCommonApplication
				.getContext().getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null)
		{
			int max_music = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (DebugLog.isDebug())
				DebugLog.e("orionlog ZegoKuqunUtil", "setMusicVolume 音乐音量:\n"
						+ "max_music:" + max_music);

			if (total == 0 || max_music == 0)
			{
				return;
			}
			// Same scaling as setCallVolume; max 15 with cur 50 of 100 gives 750/100 = 7, and the
			// same raise-to-1 and cap rules follow.
			int need_Voice = (max_music * cur) / total;

			if (need_Voice == 0 && cur!=0)
			{
				need_Voice = 1;
			}
			if (need_Voice > max_music)
			{
				need_Voice = max_music;
			}
			if (DebugLog.isDebug())
				DebugLog.log("orionlog ZegoKuqunUtil", "setMusicVolume --- "
						+ "need_Voice:" + need_Voice);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					need_Voice, 0);
		}
	}
	
	
	/**
	 * @param bodyType 本地封装的消息类型
	 * @param body 本地封装的消息内容 
	 * */
	public static ByteBuffer packageMediaSideInfo(int bodyType,byte[] body){
		
		/**封装sideinfo格式 [NALU]
		 * 
		 * 4个字节的长度 
		 * payloadSize = payload的长度+1
		 * 1个字节的NALU类型
		 * 
		 * */
		int payloadSize =  body.length+2;
		// payloadSize counts the body plus the NALU type byte and the bodyType byte; a 10-byte
		// body gives payloadSize 12 and totalLen 17.
		final int offset = 4; 
		final int totalLen = payloadSize+offset+1;
		
		/**payloadSize len*/
		byte[] s2i = ByteConverter.intToBytes(payloadSize);
		
		ByteBuffer mBuffer = ByteBuffer.allocateDirect(totalLen);
		//NALU type =31
		mBuffer.put(s2i);
		// The NALU type byte 31 follows the length prefix, and bodyType follows it, so a reader
		// sees length, 31, bodyType, body.
		mBuffer.put((byte)31);
		
		mBuffer.put((byte)bodyType); 
		mBuffer.put(body);
		
		if(DebugLog.isDebug()){
			DebugLog.log("liminghao ", "sendMetaDataForZego---type:"+bodyType+" content:"+new String(body));
		} 
		
		// The buffer is returned without flip or rewind, so its position sits after the last byte
		// written.
		return  mBuffer;
	}
	/***
	 * kuqun 拆包
	 * **/
	public static byte[] parseMediaSideInfo(ByteBuffer szulger,int len){
		
		int totalLen = len;
		
		// len minus 5 leaves out the 4-byte length and the NALU type byte; b[0] is the bodyType
		// byte and the rest is the body. For len 17, b has 12 bytes.
		byte[] b  = new byte[totalLen-5];
		
		// The reads start at the buffer's current position and advance it by 5 plus b.length
		// bytes.
		int slen = szulger.getInt();
		byte neluType =  szulger.get();
		szulger.get(b);
		if(DebugLog.isDebug()){
			 // The debug log decodes the bytes after the type byte as text.
			 byte[] c = new byte[b.length-1];
			 System.arraycopy(b, 1, c, 0, b.length-1);
			 String ww = new String(c);
			 DebugLog.log("liminghao ", "len:"+slen+ " NALU type:"+(neluType&0xff)+" kuqun type:"+(b[0]&0xff)+" data:"+ww);
		}
		
		
		return b;
	} 
	/**
	 * 拼接麦位规则命令
	 * */ 
	public static String getSeatRuleCommand(String seatNum, String rules) { 
		// For example, seat "3" with rules "abc" gives "3-abc".
		return seatNum + "-" + rules;
	}	
	
}
