/*
 * Abstract control surface for the KTV player and recorder service, obtained from
 * KtvTargetManager.getServiceController. Most methods take a leading int id, supplied by the
 * caller, whose meaning this class leaves to the subclass. The rest, such as getState, start,
 * stop, reset and release, act on the controller as a whole. Callbacks are attached with one
 * setter per listener type. A few setters declare android.os.RemoteException, a checked exception
 * their callers must catch or rethrow.
 */
package com.zaltatro.ktv.delegate;

import android.os.RemoteException;

import com.zaltatro.ktv.framework.common.entity.ByteData;
import com.zaltatro.ktv.framework.common.entity.RecordParam;
import com.zaltatro.ktv.framework.service.OnMergeSegmentListener;
import com.zaltatro.ktv.framework.service.OnPlayerBufferListener;
import com.zaltatro.ktv.framework.service.OnPlayerCompletionListener;
import com.zaltatro.ktv.framework.service.OnPlayerErrorListener;
import com.zaltatro.ktv.framework.service.OnPlayerEventListener;
import com.zaltatro.ktv.framework.service.OnPlayerInfo2Listener;
import com.zaltatro.ktv.framework.service.OnPlayerInfoListener;
import com.zaltatro.ktv.framework.service.OnPlayerPreparedListener;
import com.zaltatro.ktv.framework.service.OnPlayerStateListener;
import com.zaltatro.ktv.framework.service.OnRecordEventListener;
import com.zaltatro.ktv.framework.service.OnRecordStateListener;
import com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener;
import com.zaltatro.ktv.framework.service.PlayerStartRecordListener;
import com.zaltatro.ktv.framework.service.PlayerStopListener;

public abstract class KtvServiceController {

    public abstract int getPosition(int id);
    public abstract int getDuration(int id);
    public abstract boolean isPlaying(int id);
    public abstract void pause(int id);
    public abstract boolean isPrepared(int id);
    public abstract void resume(int id);
    public abstract long getCurrentTime(int id);
    public abstract void prepare(int id);
    public abstract boolean isRecording(int id);
    public abstract void stopRecord(int id);
    public abstract int getState();
    /**
     * writeData and setMode take no id, so they apply to the controller as a whole; writeData
     * passes one ByteData per call.
     */
    public abstract void writeData(ByteData data);
    public abstract void setMode(int mode);
    /**
     * Declares RemoteException, so a caller must catch or rethrow it. The double and stereo
     * variants below declare nothing and take either one double or separate left and right floats.
     */
    public abstract void setVolume(int id, float volume) throws RemoteException;
    public abstract void setVolumeDouble(int id, double volume);
    public abstract void setVolumeStereo(int id, float left, float right);
    public abstract void setIntValue(int id, int value);
    public abstract void setIntPair(int id, int first, int second);
    /**
     * setEffectParams and computeEffect take the same id plus four ints. computeEffect returns an
     * int, while setEffectParams returns nothing.
     */
    public abstract void setEffectParams(int id, int first, int second, int third, int fourth);
    public abstract void setEffectFlag(int id, int first, int second, boolean flag);
    public abstract void setLongValue(int id, long value);
    public abstract void setLongFlag(int id, long value, boolean flag);
    public abstract void setRecordParam(int id, RecordParam param);
    /**
     * Each setListener method takes an id and one listener interface from the service package, so
     * attaching several callbacks to one id takes one call per interface.
     */
    public abstract void setListenerB(int id, OnPlayerEventListener listener);
    public abstract void setListenerC(int id, OnPlayerStateListener listener);
    public abstract void setListenerD(int id, OnRecordEventListener listener);
    public abstract void setListenerE(int id, OnRecordStateListener listener);
    public abstract void setListenerG(int id, OnPlayerBufferListener listener);
    public abstract void setListenerH(int id, OnPlayerCompletionListener listener);
    public abstract void setListenerI(int id, OnPlayerErrorListener listener);
    public abstract void setListenerJ(int id, OnPlayerInfo2Listener listener);
    public abstract void setListenerK(int id, OnPlayerInfoListener listener);
    public abstract void setListenerM(int id, OnPlayerPreparedListener listener);
    public abstract void setListenerN(int id, PlayerSeekCompletionListener listener);
    public abstract void setListenerO(int id, PlayerStartRecordListener listener);
    public abstract void setListenerP(int id, PlayerStopListener listener);
    public abstract void setIntArray(int id, int[] values);
    /**
     * setStringValue, setStringLong, setStringLongParam, setStringParam, setStringB and setIntC
     * declare RemoteException; the other string setters do not, so their callers need no handler
     * for it.
     */
    public abstract void setStringValue(int id, String text) throws RemoteException;
    public abstract void setStringInt(int id, String text, int value);
    public abstract void setStringIntInt(int id, String text, int first, int second);
    public abstract void setStringLong(int id, String text, long value) throws RemoteException;
    public abstract void setStringLongLong(int id, String text, long first, long second);
    public abstract void setStringLongs(int id, String text, long first, long second, long third, boolean flag);
    public abstract void setStringLongParam(int id, String text, long value, RecordParam param) throws RemoteException;
    public abstract void setStringParam(int id, String text, RecordParam param) throws RemoteException;
    public abstract void setStringStringInt(int id, String text, String text2, int value);
    public abstract void setStringStringLongs(int id, String text, String text2, int value, long first, long second);
    /**
     * Both merge setters end in two longs and an OnMergeSegmentListener; they differ only in
     * taking two or three strings.
     */
    public abstract void setStringStringCallback(int id, String text, String text2, long first, long second, OnMergeSegmentListener listener);
    public abstract void setFourStringCallback(int id, String text, String text2, String text3, long first, long second, OnMergeSegmentListener listener);
    public abstract void setBoolValue(int id, boolean flag);
    /**
     * Unlike setIntArray above, setIntsArray takes no id. setPath, setEnabled, setEnabledPair,
     * release and setFlag likewise act without selecting an id.
     */
    public abstract void setIntsArray(int[] values);
    public abstract void setPath(String path);
    public abstract void setEnabled(boolean flag);
    public abstract void setEnabledPair(boolean first, boolean second);
    public abstract int computeEffect(int id, int first, int second, int third, int fourth);
    public abstract long getLongValue(int id);
    public abstract void release();
    public abstract void setFlag(boolean flag);
    /**
     * Same parameters as setRecordParam, so callers pick between the two by name, not by argument
     * types.
     */
    public abstract void setRecordParamB(int id, RecordParam param);
    public abstract void setStringB(int id, String text) throws RemoteException;
    public abstract void setStringStringLongsB(int id, String text, String text2, int value, long first, long second);
    public abstract void setBoolB(int id, boolean flag);
    public abstract void setIntPairB(int id, int value);
    public abstract void setLongValueB(int id, long value);
    /**
     * getCount, getIndex, getFloat, getStatus and getIntJ read a value without an id, and reset,
     * start and stop also take none.
     */
    public abstract int getCount();
    public abstract void setFlagC(boolean flag);
    public abstract long getLongC(int id);
    public abstract void setStringC(int id, String text);
    public abstract void setBoolC(int id, boolean flag);
    public abstract void setIntC(int id, int value) throws RemoteException;
    public abstract void setLongC(int id, long value);
    public abstract int getIndex();
    public abstract int getIntD(int id);
    public abstract void setStringD(int id, String text);
    public abstract void setBoolD(int id, boolean flag);
    public abstract void setIntD(int id, int value);
    public abstract void reset();
    public abstract int getIntE(int id);
    public abstract void setIntE(int id, int value);
    public abstract float getFloat();
    public abstract int getIntF(int id);
    /**
     * getIntPairF, getIntPairG and getIntPairH take an id and an int and return an int, beside
     * getIntF, getIntG and getIntH, which take only the id.
     */
    public abstract int getIntPairF(int id, int value);
    public abstract int getStatus();
    public abstract int getIntG(int id);
    public abstract int getIntPairG(int id, int value);
    public abstract void start();
    public abstract int getIntH(int id);
    public abstract int getIntPairH(int id, int value);
    public abstract void stop();
    public abstract void setIntI(int id);
    public abstract void setIntPairI(int id, int value);
    public abstract int getIntJ();
    public abstract void setIntJ(int id);
    public abstract void setIntPairJ(int id, int value);
    public abstract void setIntK(int id);
    public abstract void setIntPairK(int id, int value);
    public abstract void setIntL(int id);
    public abstract void setIntPairL(int id, int value);
    public abstract void setIntM(int id);
    public abstract void setIntPairM(int id, int value);
    public abstract void setIntN(int id);
    public abstract void setIntPairN(int id, int value);
    public abstract void setIntO(int id);
    public abstract void setIntPairO(int id, int value);
    public abstract void setIntP(int id);
    public abstract void setIntPairP(int id, int value);
    public abstract void setIntQ(int id);
    public abstract int getIntR(int id);
    public abstract void setIntS(int id);
    public abstract void setIntT(int id);
    /**
     * Id-keyed reads returning float, double or int; none of them declares an exception.
     */
    public abstract float getFloatU(int id);
    public abstract float getFloatV(int id);
    public abstract double getDouble(int id);
    public abstract int getIntX(int id);
    public abstract int getIntY(int id);
    public abstract void setIntZ(int id);

}
