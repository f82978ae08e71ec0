package com.zaltatro.common.player.kugouplayer;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.ktv.framework.common.entity.KtvFileMediaProbeEntity;

import java.nio.charset.Charset;

public class MediaProbe {
    static final String TAG = "KugouPlayer/MediaProbe";

    /**
     * Result codes compared against mMediaProbeState; only MediaProbe_Success (0) leads to
     * decoding the tag bytes.
     */
    static final int MediaProbe_Success = 0;
    static final int MediaProbe_NO_SUCH_FILE = 1;
    static final int MediaProbe_File_Analysis_Fail = 2;
    static final int MediaProbe_Not_Auido_Stream = 3;

    /**
     * Stays -1 if probe throws (without the library, HostMediaProbe probes instead). All decoding is then skipped.
     */
    public int mMediaProbeState = -1;

    public String mArtist = null;
    /**
     * Raw tag bytes set during probing and read once by a constructor; the public arrays stay
     * visible afterwards next to the decoded strings.
     */
    public byte[] _artist = null;
    public String mTitle = null;
    public byte[] _title = null;
    public String mAlbum = null;
    public byte[] _album = null;
    public String mGenre = null;
    private byte[] _genre = null;
    public String mComment = null;
    private byte[] _comment = null;
    public String mCopyright = null;
    private byte[] _copyright = null;
    public String mMimetype = null;
    private byte[] _mimetype = null;

    public String mCodeName = null;
    private byte[] _codeName = null;
    public String mCodeTag = null;
    private byte[] _code_tag = null;

    public String mExtend = null; // KG TAG的extend
    private byte[] _extend = null;
    public String mKghash = null; // KG TAG的kghash
    private byte[] _kghash = null;

    /**
     * The decoding step leaves these as the probe set them; a failed probe leaves these defaults.
     */
    public long mDuration = 0;
    public int mBitrate = 0;
    public int mSampleRate = 0;
    public int mChannels = 0;
    /**
     * AV_SAMPLE_FMT_NONE (-1) marks an unknown sample format until a probe reports one of the
     * values below.
     */
    public int mSample_fmt = AV_SAMPLE_FMT_NONE;
    public int mRawBitsPerSample = 0;

    /**
     * Private and assigned by no Java code in this class; it is shown in the failure log and by
     * getLastError, and keeps 0 unless set during probing.
     */
    private int mLastErrorCode = 0;

    public static final int AV_SAMPLE_FMT_NONE = -1;

    /*
    AV_SAMPLE_FMT_U8 ///< packed unsigned 8 bits
    AV_SAMPLE_FMT_S16 ///< packed signed 16 bits
    AV_SAMPLE_FMT_S32 ///< packed signed 32 bits
    AV_SAMPLE_FMT_FLT ///< packed float
    AV_SAMPLE_FMT_DBL ///< packed double
    AV_SAMPLE_FMT_U8P ///< planar unsigned 8 bits
    AV_SAMPLE_FMT_S16P ///< planar signed16 bits
    AV_SAMPLE_FMT_S32P ///< planar signed 32 bits
    AV_SAMPLE_FMT_FLTP ///< planar float
    AV_SAMPLE_FMT_DBLP ///< planar double
    AV_SAMPLE_FMT_NB ///< Number of sample formats. DO NOT USE if linking dynamically
     */
    public static final int AV_SAMPLE_FMT_U8 = 0;
    public static final int AV_SAMPLE_FMT_S16 = 1;
    public static final int AV_SAMPLE_FMT_S32 = 2;
    public static final int AV_SAMPLE_FMT_FLT = 3;
    public static final int AV_SAMPLE_FMT_DBL = 4;
    public static final int AV_SAMPLE_FMT_U8P = 5;
    public static final int AV_SAMPLE_FMT_S16P = 6;
    public static final int AV_SAMPLE_FMT_S32P = 7;
    public static final int AV_SAMPLE_FMT_FLTP = 8;
    public static final int AV_SAMPLE_FMT_DBLP = 9;
    public static final int AV_SAMPLE_FMT_NB = 10;

    public MediaProbe(String path) {
        try {
            // Exceptions from either probe route are swallowed, leaving the state at its initial
            // value.
            if(LibraryManager.loadLibrary())
                mMediaProbeState = probe(path);
            else
                mMediaProbeState = HostMediaProbe.probe(this, path);
        } catch (Exception e) {
	    }
	    if (mMediaProbeState == MediaProbe_Success) {
            // One charset serves the seven general tags: UTF-8 only when UTF8Util.isAllValidUTF8
            // accepts all seven arrays together, otherwise GBK, so a single GBK-encoded artist
            // makes the title and album decode as GBK too.
            boolean bUtf8Encoding = UTF8Util.isAllValidUTF8(_artist,_title,_album,_genre,_comment,_copyright,_mimetype);
            String encodingGB = "GBK";
            String encodingTemp = "UTF-8";
            String baseEncoding = bUtf8Encoding ? encodingTemp : encodingGB;

            if (_artist != null)
                mArtist = new String(_artist, Charset.forName(baseEncoding));
            if (_title != null)
                mTitle = new String(_title, Charset.forName(baseEncoding));
            if (_album != null)
                mAlbum = new String(_album, Charset.forName(baseEncoding));
            if (_genre != null)
                mGenre = new String(_genre, Charset.forName(baseEncoding));
            if (_comment != null)
                mComment = new String(_comment, Charset.forName(baseEncoding));
            if (_copyright != null)
                mCopyright = new String(_copyright, Charset.forName(baseEncoding));
            if (_mimetype != null)
                mMimetype = new String(_mimetype, Charset.forName(baseEncoding));

            // codeName follows the shared charset, while code tag, extend and kghash below are
            // always decoded as GBK whatever the check found.
            if (_codeName != null)
                mCodeName = new String(_codeName, Charset.forName(baseEncoding));
            if (_code_tag != null)
                mCodeTag = new String(_code_tag, Charset.forName(encodingGB));
            if (_extend != null)
                mExtend = new String(_extend, Charset.forName(encodingGB));
            if (_kghash != null)
                mKghash = new String(_kghash, Charset.forName(encodingGB));
        } else {
            // Failure details go to AppLog only in processes for which
            // KGCommonApplication.isSupportProcess returns true.
            if (KGCommonApplication.isSupportProcess()) {
				String msg = "scan path=" + path + ", state=" + mMediaProbeState + ", lastError=" + mLastErrorCode;
				AppLog.log("MediaProbe", msg);
            }
        }
    }
    /**
     * Same decoding as the path constructor, but with no HostMediaProbe fallback and no failure
     * log: if the library fails to load, the state stays -1 and every string stays null.
     */
    public MediaProbe(long fileHandle) {
        try {
            if(LibraryManager.loadLibrary()){
                DebugLog.log(TAG,"start probe ..."+fileHandle);
                mMediaProbeState = probe(fileHandle);
                DebugLog.log(TAG,"finish probe ..."+fileHandle);
            }
        } catch (Exception e) {
	    }
	    if (mMediaProbeState == MediaProbe_Success) {
            boolean bUtf8Encoding = UTF8Util.isAllValidUTF8(_artist,_title,_album,_genre,_comment,_copyright,_mimetype);
            String encodingGB = "GBK";
            String encodingTemp = "UTF-8";
            String baseEncoding = bUtf8Encoding ? encodingTemp : encodingGB;

            if (_artist != null)
                mArtist = new String(_artist, Charset.forName(baseEncoding));
            if (_title != null)
                mTitle = new String(_title, Charset.forName(baseEncoding));
            if (_album != null)
                mAlbum = new String(_album, Charset.forName(baseEncoding));
            if (_genre != null)
                mGenre = new String(_genre, Charset.forName(baseEncoding));
            if (_comment != null)
                mComment = new String(_comment, Charset.forName(baseEncoding));
            if (_copyright != null)
                mCopyright = new String(_copyright, Charset.forName(baseEncoding));
            if (_mimetype != null)
                mMimetype = new String(_mimetype, Charset.forName(baseEncoding));

            if (_codeName != null)
                mCodeName = new String(_codeName, Charset.forName(baseEncoding));
            if (_code_tag != null)
                mCodeTag = new String(_code_tag, Charset.forName(encodingGB));
            if (_extend != null)
                mExtend = new String(_extend, Charset.forName(encodingGB));
            if (_kghash != null)
                mKghash = new String(_kghash, Charset.forName(encodingGB));
        }
    }

    public String getmMimetype() {
        // Reports a mimetype of "iff", in any letter case, as "dff"; other values, including null,
        // pass through unchanged.
        if ("iff".equalsIgnoreCase(mMimetype)) {
            return "dff";
        }
        return mMimetype;
    }

    public int getLastError() {
        return mLastErrorCode;
    }

    public static KtvFileMediaProbeEntity isKtvOpusFile(String mFilePath) {

        KtvFileMediaProbeEntity fileEntity = new KtvFileMediaProbeEntity();
        if (TextUtils.isEmpty(mFilePath)) {
            fileEntity.setKtvOpus(false);
            fileEntity.setImei("");
            fileEntity.setFileParseData(new int[2]);
            return fileEntity;
        }
        try {
            MediaProbe mediaProbe = new MediaProbe(mFilePath);
            if (mediaProbe.mMediaProbeState == MediaProbe_Success) {
                android.util.Log.i(TAG, "Copyright:" + mediaProbe.mCopyright);
                fileEntity.setKtvOpus(mediaProbe.mCopyright != null && mediaProbe.mCopyright.contains("kugouktv"));
                fileEntity.setFileParseData(new int[]{mediaProbe.mMediaProbeState, mediaProbe.getLastError()});
                fileEntity.setImei(mediaProbe.mComment);

                android.util.Log.i(TAG, "isKtvOpusFile mComment:" + mediaProbe.mComment);
                return fileEntity;
            } else {
                fileEntity.setKtvOpus(false);
                fileEntity.setImei("");
                fileEntity.setFileParseData(new int[2]);
                return fileEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d(TAG, "isKtvOpusFile " + e.getMessage());
            // An exception while probing or filling the entity takes the opposite default from a
            // failed probe: the file counts as KTV and the IMEI is marked "noCheck".
            fileEntity.setKtvOpus(true);
            fileEntity.setImei("noCheck");
            fileEntity.setFileParseData(new int[2]);
            return fileEntity;
        }

    }

    /**
     * Unlike isKtvOpusFile there is no empty-path shortcut or exception handler, and parse data
     * always carries the real state and last error, so a failed probe can yield, say, {-1, 0}
     * instead of {0, 0}.
     */
    public static KtvFileMediaProbeEntity checkAudioFile(String mRecordingFilePath) {
        int[] code = new int[2];
        MediaProbe mediaProbe = new MediaProbe(mRecordingFilePath);
        code[0] = mediaProbe.mMediaProbeState;
        code[1] = mediaProbe.getLastError();
        android.util.Log.i(TAG, "code:" + code[0] + "  what:" + code[1]);

        KtvFileMediaProbeEntity fileEntity = new KtvFileMediaProbeEntity();
        fileEntity.setFileParseData(code);
        if (mediaProbe.mMediaProbeState == MediaProbe_Success) {
            fileEntity.setKtvOpus(mediaProbe.mCopyright != null && mediaProbe.mCopyright.contains("kugouktv"));
            fileEntity.setImei(mediaProbe.mComment);
            android.util.Log.i(TAG, "checkAudioFile mComment:" + mediaProbe.mComment);
        } else {
            fileEntity.setKtvOpus(false);
            fileEntity.setImei("");
        }
        return fileEntity;
    }


    private native int probe(String path);
    private native int probe(long fileHandle);
}
