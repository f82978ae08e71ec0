/*
 * Declares the player contract that the service layer drives. ZegoPlayer joins room and publishing
 * control from ZegoMediaControl with playback control from ZegoStreamControl, and adds volume,
 * mute, recording, preview and side-data calls. It holds only interfaces and no implementation.
 */
package com.zaltatro.android.zego;

public interface ZegoApi {

	/**
	 * ZegoService holds a single instance of this type, loaded by reflection, and its binder
	 * forwards client calls to these methods.
	 */
	public interface ZegoPlayer extends ZegoMediaControl, ZegoStreamControl {

		void setCaptureMode(int parameter);

		void sendSeatRule(int parameter, String command);

		void setVolumeLevel(int parameter);

		void setPlayStreamId(String token);

		void setPlayRange(int parameter, int i, boolean parameter2);

		void setMute(boolean flag);

		void setMuteStates(boolean recordEnabled, boolean otherEnable);

		void setListener(ZegoStateListener callback);

		int getVolume();

		int getLatency();

		boolean isRecording();

		void startRecord();

		boolean isConnected();

		/**
		 * The service calls this and then drops its reference, so an instance is not reused after
		 * destroy.
		 */
		void destroy();

		boolean isMuted();

		void stopRecord();

		void startPreview();

		void stopPreview();

		/**
		 * The binder's sendCommand discards this return value and always answers 0.
		 */
		int sendMediaSideInfo(int parameter, int parameter2, int parameter3, String jsonString);

		/**
		 * The binder's queryCommand discards this string and always answers "".
		 */
		String queryMediaInfo(int type, int messageLength, int msgStartTime, String message);

		int sendExtraData(int parameter, int parameter2, int parameter3, String jsonString);
	}

	public interface ZegoMediaControl {

		/**
		 * The binder's connect hands this code back to the client, or 0 when no player is loaded.
		 */
		int joinRoom(String token, String userId, boolean publish);

		void stopPublishing();

		void setPlayVolume(int volume);

		void setExtraInfo(String roomId);
	}

	public interface ZegoStreamControl {
		void setStreamId(String userId);

		void startPlay();

		void stopPlaying();

		void setMicVolume(int volume);

		void pausePlaying();

		boolean isPlaying();

		int getPlayQuality();

		String getStreamId();

		void setVideoMode(int parameter);
	}
}
