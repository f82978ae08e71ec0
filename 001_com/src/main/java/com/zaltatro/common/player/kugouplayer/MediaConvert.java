/*
 * Wraps a PlayController to convert a source into one or two output files. Each call is forwarded
 * only while the controller exists. The controller's prepared, completion and error callbacks are
 * routed to convert-level listeners that receive this wrapper. If no prepared listener is set,
 * preparation starts the conversion automatically. After release the controller is null: every
 * method then does nothing or returns 0, 0f or false.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

public class MediaConvert {

    public interface OnConvertPreparedListener {
        void onPrepared(MediaConvert convert);
    }

    public interface OnConvertCompletionListener {
        void onCompletion(MediaConvert convert);
    }

    public interface OnConvertErrorListener {
        void onError(MediaConvert convert, int errCode, int extra);
    }

    /**
     * Null when PlayController.create() returned null or after release().
     */
    public PlayController mPlayController = null;
    private OnConvertPreparedListener mOnConvertPreparedListener;
    private OnConvertCompletionListener mOnConvertCompletionListener;
    private OnConvertErrorListener mOnConvertErrorListener = null;


    public MediaConvert() {
        mPlayController = PlayController.create();
        if (mPlayController != null) {
            // With a prepared listener set, the caller must call start() itself; without one,
            // start() runs here as soon as the controller is prepared.
            mPlayController.setOnPreparedListener(new PlayController.OnPreparedListener() {
                @Override
                public void onPrepared(PlayController mp) {
                    if (mOnConvertPreparedListener != null) {
                        mOnConvertPreparedListener.onPrepared(MediaConvert.this);
                    } else {
                        start();
                    }
                }
            });

            mPlayController.setOnCompletionListener(new PlayController.OnCompletionListener() {
                @Override
                public void onCompletion(PlayController mp) {
                    if (mOnConvertCompletionListener != null) {
                        mOnConvertCompletionListener.onCompletion(MediaConvert.this);
                    }
                }
            });

            mPlayController.setOnErrorListener(new PlayController.OnErrorListener() {
                @Override
                public void onError(PlayController mp, int what, int msg) {
                    // The controller's what and msg values are passed on unchanged as errCode and
                    // extra.
                    if (mOnConvertErrorListener != null) {
                        mOnConvertErrorListener.onError(MediaConvert.this, what, msg);
                    }
                }
            });
        }
    }

    public void startConvert(final String url, final String dest) {
        if (mPlayController != null) {
            mPlayController.startConvert(url, dest);
        }
    }

    /**
     * Builds a ConvertParam from the arguments; mixMode true becomes 1 and false becomes 0. A null
     * recordParam leaves both mute-interval fields unset.
     */
    public void startConvert(final String url, final String dest,final String dest2,
                             final boolean mixMode,
                             final RecordController.RecordParam recordParam) {
        if (mPlayController != null) {
            PlayController.ConvertParam convertParam=new PlayController.ConvertParam();
            convertParam.setPath(url).setDest(dest).setDest2(dest2)
                    .setMixMode(mixMode?1:0);
            if(recordParam!=null){
                convertParam.setIntervalsExtend(recordParam.recordMuteIntervals)
                        .setIntervalsThird(recordParam.accompany2MuteIntervals);
            }
            mPlayController.startConvert(convertParam);
        }
    }

    /**
     * startPosition is passed on unchanged with the source and destination.
     */
    public void startConvert(final String url, final String dest, final int startPosition) {
        if (mPlayController != null) {
            mPlayController.startConvert(url, dest, startPosition);
        }
    }

    public void startConvert(PlayController.ConvertParam convertParam) {
        if (mPlayController != null) {
            mPlayController.startConvert(convertParam);
        }
    }

    public void start() {
        if (mPlayController != null) {
            mPlayController.start();
        }
    }

    public void stop() {
        if (mPlayController != null) {
            mPlayController.stop();
        }
    }

    /**
     * Returns 0 when there is no controller.
     */
    public long getCurrentPosition() {
        if (mPlayController != null) {
            return mPlayController.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (mPlayController != null) {
            return mPlayController.getDuration();
        }
        return 0;
    }

    public void setVolume(int left, int right) {
        if (mPlayController != null) {
            mPlayController.setVolume(left, right);
        }
    }

    public void setVolumeRate(float leftVol, float rightVol) {
        if(mPlayController != null){
            mPlayController.setVolumeRate(leftVol, rightVol);
        }
    }

    /**
     * Returns true whenever a controller exists, whatever addEffect did.
     */
    public boolean addEffect(AudioEffect audioEffect, int index) {
        if (mPlayController != null) {
            mPlayController.addEffect(audioEffect, index);
            return true;
        }
        return false;
    }

    public void setVoiceMoveStep(int type) {
		if (null != mPlayController) {
			mPlayController.setVoiceMoveStep(type);
		}
	}

    /**
     * Sets the field to null, so a second release() and all later calls do nothing.
     */
    public void release() {
        if (mPlayController != null) {
            mPlayController.release();
            mPlayController = null;
        }
    }

    public void setOnConvertPreparedListener(OnConvertPreparedListener listener) {
        mOnConvertPreparedListener = listener;
    }

    public void setOnConvertCompletionListener(OnConvertCompletionListener listener) {
        mOnConvertCompletionListener = listener;
    }

    public void setOnConvertErrorListener(OnConvertErrorListener listener) {
        mOnConvertErrorListener = listener;
    }

    /**
     * Returns 0f when there is no controller.
     */
    public float getVolumnParameters(){
        if (mPlayController != null) {
            return mPlayController.getVolumnParameters();
        }
        return 0f;
    }
}
