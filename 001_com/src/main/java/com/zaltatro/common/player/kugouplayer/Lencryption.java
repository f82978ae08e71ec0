/*
 * Wraps two native byte-array transforms, Encode and Decode, behind a lazy library load. loadLibs
 * loads the library once and caches success in a static flag. On failure it reports the throwable
 * to CrashHandler and leaves the flag false, so the next encode or decode tries the load again.
 * encode and decode return null whenever the library is not loaded.
 */
package com.zaltatro.common.player.kugouplayer;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.crash.CrashHandler;

public class Lencryption {
    private static final String TAG="Lencryption";
    private static boolean loadSuccess=false;
    public static boolean loadLibs(){
        Log.d(TAG,"loadLibs  loadSuccess="+loadSuccess);
        if(loadSuccess){
            return true;
        }
        Throwable throwable=null;
        try{
            NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_LENCRYPTION);
            loadSuccess=true;
            Log.d(TAG,"loadLibs arm loadSuccess="+loadSuccess);
        }catch (UnsatisfiedLinkError| NoClassDefFoundError |Exception e){
            throwable=e;
            loadSuccess=false;
        }
        if(!loadSuccess&&throwable!=null){
            CrashHandler.reportThrowable(throwable);
        }
        return loadSuccess;
    }

    /**
     * 加密，返回加密后的数据
     * @param source 加密前的数据
     * @return  加密后的数据
     */
    public static byte[] encode(byte[] source,int len){
        if(loadLibs()) {
            return Encode(source, len);
        }
        return null;
    }

    /**
     * 解密，返回解密后的数据
     * @param source 加密后的数据
     * @return  解密后的数据
     */
    public static byte[] decode(byte[] source,int len){
        if(loadLibs()) {
            return Decode(source, len);
        }
      return null;
    }


    public static native byte[] Encode(byte[] source,int len);

    public static  native byte[] Decode(byte[] source,int len);
}
