/*
 * Reads and writes the music file table through the app's content resolver, mapping rows to and
 * from KGFile and to the scanner's ScanItem. Plain queries use FileColumns.fileUriWithName with a
 * normal selection, while queries that join file_holder or file_downloading pass a whole SELECT
 * statement as the selection to fileUriAlt or FileHolderColumns.holderUriAlt. Most KGFile queries
 * funnel their cursor into cursorToFiles, which closes it, and most writes build ContentValues
 * (buildContentValues for inserts) and then call notifyChange on a per-row URI with a suffix: 0
 * after inserts, 1 after deletes, 2 after field updates. Large inserts and user-key lookups are
 * split by splitRanges into chunks of at most BATCH_SIZE. Failures are mostly caught and turned
 * into -1, 0, false, null or an empty result, so callers have to check return values.
 */
package com.zaltatro.common.filemanager.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.DbErrorRecorder;
import com.zaltatro.common.filemanager.FileColumns;
import com.zaltatro.common.filemanager.FileDownloadingContract;
import com.zaltatro.common.filemanager.FileHolderColumns;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.database.utils.CursorUtil;
import com.zaltatro.framework.mirrordata.event.MirrorDataException;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileScanner.ScanItem;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件操作类
 */
public class KGFileDao
{
    /**
     * Projection for most KGFile queries. It covers every column that cursorToFiles reads with
     * getColumnIndexOrThrow, so dropping one of those columns would make the first row throw
     * inside cursorToFiles and the query would come back empty.
     */
    private static final String[] fileColumns = { 
        "fileid", "fileuserkey", "filehash", "filesize",
        "extname", "filepath", "parentpath", "source",
        "musicname", "musichash", "qualitytype", "bitrate",
        "sample_rate", "channels", "sample_fmt", "raw_bits_per_sample",
        "classid", "duration", "singer", "songname", "albumname",
        "downloadurl", "file_pinying_name", "file_pinying_name_simple",
        "file_digit_name", "file_digit_name_simple", "singer_pinying_name",
        "singer_pinying_name_simple", "singer_digit_name", "singer_digit_name_simple",
        "song_pinying_name", "song_pinying_name_simple", "song_digit_name",
        "song_digit_name_simple", "addedtime", "lastmotifytime",
        "author_id", "thumbnail", "mix_id"};
    
    /**
     * Returned for empty input by queryFilesInBatches and queryByUserKeys. The same instance goes
     * back to every such caller, so callers must treat it as read-only.
     */
    private static final ArrayList<KGFile> emptyList = new ArrayList<KGFile>(0);
    
    /**
     * Projection for getPathIdMap, which reads exactly these two columns.
     */
    private static final String[] idPathColumns = {
        "fileid", "filepath"};
    
    /**
     * Projection for queryItemsByMixIds and queryItemsByHashes. It holds every column those loops
     * read, including classid and mix_id.
     */
    private static final String[] scanColumns = {
        "fileid", "filepath", "extname", "qualitytype",
        "filesize", "musicname", "classid", "musichash",
        "mix_id"};
    
    /**
     * Projection for getDownloadStates on the downloading table.
     */
    private static final String[] idStateColumns = {
        "fileid", "downloadstate"};
    
    /**
     * Projection for getHolderTypes on the holder table.
     */
    private static final String[] idHolderColumns = {
        "fileid", "holdertype"};
    
    /**
     * 
     * @param fileId 文件id
     * @param path 文件路径
     * @param size 文件大小，不校验
     */
    public static boolean updatePathAndSize(@IntRange(from = -9223372036854775808L) long fileId, String path,
            @IntRange(from = -9223372036854775808L) long size)
    {
    	// An empty or null path is rejected before any write. The size is written as given, with
    	// no range check.
    	if(TextUtils.isEmpty(path)){
			return false;
		}
    	boolean success = false;
    	try {
    		ContentValues cv = new ContentValues();
            // resolvePath turns a relative "Download/..." path into an absolute external-storage
            // path, so the stored path is always the resolved form.
            cv.put("filepath", resolvePath(path));
            cv.put("filesize", size);
            
            // The selection is matched on fileid, so at most the one row of that id changes.
            int numUpdated = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "fileid =?", new String[] { fileId + "" });
            // Success and the notification both need exactly one updated row. Zero rows (an
            // unknown id) gives false and no change event.
            if(numUpdated == 1) {
            	// The change URI is fileUri/fileId/2, the same shape as the other field updates,
            	// so observers of that row's URI hear about path changes.
            	Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName, fileId);
            	Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri, 2L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri, null);
            	success = true;
            }
            
		} catch (Exception e) {
			DebugLog.logException(e);
		}
    	return success;
    }

    /** Keeps the hash worked out from a file's content as its music and file hash. */
    public static boolean updateHash(long fileId, String hash)
    {
        // The same hash goes into both hash columns. The result is true when any row matched, and
        // unlike the path updates no change notification is sent.
        try {
            ContentValues cv = new ContentValues();
            cv.put("musichash", hash);
            cv.put("filehash", hash);
            return KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "fileid =?", new String[] { fileId + "" }) > 0;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }

    /**
     * 插入一条文件记录
     * 
     * @param file
     * @return
     */
    public static long insertFile( KGFile file)
    {
        // A null file gives -1, the same value as a failed insert, so callers cannot tell the two
        // apart.
        if (file == null)
        {
            return -1;
        }

        // 映射相关参数
        ContentValues values = buildContentValues(file);

        try
        {
            // The provider returns the new row's URI, and parseId reads the row id from its last
            // path segment.
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(FileColumns.fileUriWithName, values);

            if(uri != null) {
            	// Inserts notify on the row URI with 0 appended, e.g. .../42/0 for new row 42.
            	Uri notifyFileUri = ContentUris.withAppendedId(uri, 0L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFileUri, null);
            	
            	return ContentUris.parseId(uri);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a provider rejection, only prints the stack trace and falls
            // through to -1.
            e.printStackTrace();
        }
        return -1;
    }

	/**
	 * Maps a KGFile to the full set of insert columns. Both time columns get
	 * System.currentTimeMillis() at build time, so a fresh row's added and modified times are the
	 * same moment, and parentpath is taken from the path as given, before resolvePath.
	 */
	private static ContentValues buildContentValues(KGFile file) {
		ContentValues values = new ContentValues();
        values.put("musicname", file.getMusicName());
        values.put("musichash", file.getMusicHash());
        values.put("filehash", file.getFileHash());
        values.put("singer", file.getSinger());
        values.put("songname", file.getSongName());
        values.put("albumname", file.getAlbumName());
        values.put("mimetype", file.getMimeType());
        values.put("fileuserkey", file.getFileUserKey());
        values.put("qualitytype", file.getQualityType());
        values.put("extname", file.getExtName());
        // Stored in resolved form, while parentpath on the next line comes from the unresolved
        // path.
        values.put("filepath", resolvePath(file.getFilePath()));
        values.put("parentpath", FileUtils.getParentPath(file.getFilePath()));

        values.put("source", file.getSource());
        values.put("classid", file.getClassId());
        values.put("downloadurl", file.getDownloadUrl());

        values.put("file_pinying_name", file.getFilePinyinName());
        values.put("file_pinying_name_simple", file.getFilePinyinNameSimple());
        values.put("file_digit_name", file.getFileDigitName());
        values.put("file_digit_name_simple", file.getFileDigitNameSimple());

        values.put("singer_pinying_name", file.getSingerPinyinName());
        values.put("singer_pinying_name_simple", file.getSingerPinyinNameSimple());
        values.put("bitrate", file.getBitrate());
        
        values.put("sample_rate", file.getSampleRate());
        values.put("channels", file.getChannels());
        values.put("sample_fmt", file.getSampleFmt());
        values.put("raw_bits_per_sample", file.getRawBitsPerSample());
        
        values.put("singer_digit_name", file.getSingerDigitName());
        values.put("singer_digit_name_simple", file.getSingerDigitNameSimple());
        values.put("song_pinying_name", file.getSongPinyinName());
        values.put("song_pinying_name_simple", file.getSongPinyinNameSimple());
        values.put("song_digit_name", file.getSongDigitName());
        values.put("song_digit_name_simple", file.getSongDigitNameSimple());
        values.put("addedtime", System.currentTimeMillis());
        values.put("duration", file.getDuration());
        values.put("filesize", file.getFileSize());
        values.put("lastmotifytime", System.currentTimeMillis());
        
        // 音乐家
        values.put("author_id", file.getAuthorId());
        // The boolean is stored as 1 or 0.
        values.put("is_form_yueku", file.isFormYueku()?1:0);
        
        values.put("thumbnail", file.getThumbnail());
        
        values.put("mix_id", file.getMixId());
		return values;
	}
    
    /**
     * Inserts the file row and then links it to a holder, returning the new fileid or -1.
     */
    public static long insertWithHolder(KGFile file, FileHolder holder)
    {
        // A class id of 0 becomes 1 for download, listen and cache holders. This happens before
        // the values are built, so the stored row gets 1, and it also changes the caller's KGFile
        // object.
        if (file.getClassId() == 0 && 
            (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue() || 
            holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() || 
            holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()))
        {
            file.setClassId(1);
        }
        DebugLog.log("KGFileDao", "test_sam===2" + file.getQualityType());

        // 映射相关参数
        ContentValues values = buildContentValues(file);

        try
        {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(FileColumns.fileUriWithName, values);

            if (uri != null)
            {
                // The holder is added only after the file row exists, because it needs the new
                // fileid. If FileHolderDao.addHolder throws, the catch below returns -1 even
                // though the file row stays inserted.
                long fileId = ContentUris.parseId(uri);
                // holder映射设一致
                FileHolderDao.addHolder(fileId, holder);
                
                // The notification comes after the holder is linked, so observers can see both
                // rows when they react.
                Uri notifyFileUri = ContentUris.withAppendedId(uri, 0L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFileUri, null);
                
                return (fileId);
            }
        }
        catch (Exception e)
        {
            // SQL errors are also passed to DbErrorRecorder, and every failure returns -1.
            if (e instanceof SQLException) {
                DbErrorRecorder.record((SQLException) e);
            }
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Upper bound for rows per batch insert and for keys per IN query in queryFilesInBatches.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * 拆分（长度不超过BATCH_SIZE）
     * @param length > 0
     * @return [offset, length]
     */
    private static int[][] splitRanges(int length){
    	// Zero or negative gives no ranges, so callers that loop over the result do nothing.
    	if(length <= 0){
    		return new int[0][];
    	}
    	int size = BATCH_SIZE;
		// Ceiling division: the fewest chunks that each hold at most BATCH_SIZE.
		int parts = (length+size-1)/size;
		// Ceiling of length/parts, so chunks differ in size by at most the remainder left for the
		// last one.
		int avg = (length+parts-1)/parts;
		int[][] sourceSizeArr = new int[parts][];
		for(int index = 0; index < sourceSizeArr.length; index++){
			// Each range takes avg until fewer than avg remain; the last range takes the rest, and
			// length drops to 0.
			int size2 = length > avg ? avg : length;
			length = length > avg ? length - avg : 0;
			//[offset, length]
			sourceSizeArr[index] = new int[]{index*avg, size2};
		}
    	return sourceSizeArr;
    }
    
	/**
	 * 批量插入。
	 * @param musicFiles 音乐文件
	 */
	public static int insertBatch(KGFile[] musicFiles) {
		// Returns the total number of rows inserted across all chunks. Null or empty input gives
		// 0.
		if(musicFiles == null || musicFiles.length == 0) {
			return 0;
		}
		int duration = 0;
		//100为一组
		for(int[] range : splitRanges(musicFiles.length)){
			// Copies the range [offset, offset + size) into its own array for insertBatchChunk.
			KGFile[] sub = new KGFile[range[1]];
			for(int i = 0, j = range[0]; i < sub.length; i++, j++) {
				sub[i] = musicFiles[j];
			}
			// Each chunk is applied on its own, so a failed chunk adds 0 while earlier and later
			// chunks still insert. The total can therefore be lower than the input length.
			int duration2 = insertBatchChunk(sub);
			duration += duration2;
		}
		return duration;
	}

	/**
	 * Inserts one chunk in a single applyBatch call with one insert operation per file. Any
	 * exception returns 0, and then no notifications are sent.
	 */
	private static int insertBatchChunk(KGFile[] musicFiles) {
		if(musicFiles == null || musicFiles.length == 0) {
			return 0;
		}
		ArrayList<ContentProviderOperation> ope = new ArrayList<ContentProviderOperation>();
		int k = 0;
		while (k < musicFiles.length) {
			ContentValues values = buildContentValues(musicFiles[k]);
			ContentProviderOperation operation = ContentProviderOperation.newInsert(FileColumns.fileUriWithName).withValues(values).build();
			ope.add(operation);
			k++;
		}
		int result = 0;
		try {
		    
			// The authority here is a literal string, whereas updateClassIds and the other batch
			// updates take it from FileColumns.fileUriWithName.
			ContentProviderResult[] contentProviderResults = KGCommonApplication.getContext().getContentResolver().applyBatch("com.zaltatro.viper.provider", ope);
			if(contentProviderResults != null) {
				// 批量插入后集中通知更新
				for (int i = 0; i < contentProviderResults.length; i++)
		        {
					Uri notifyFileUri = ContentUris.withAppendedId(contentProviderResults[i].uri, 0L);
		            KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFileUri, null);
		        }
				// The count is the number of results from applyBatch.
				result = contentProviderResults.length;
			}
		} catch (OperationApplicationException e) {
			return 0;
		} catch (RemoteException e) {
			return 0;
		}
		catch (Exception e)
        {
			return 0;
        }
		return result;
	}

    /**
     * 根据ID删除文件
     * 
     * @param fileId
     * @return
     */
    public static int deleteById(long fileId)
    {
        // Deletes the row of that id and returns the number of rows removed. Exceptions give 0.
        int ret = 0;
        
        try
        {
            ret = KGCommonApplication.getContext().getContentResolver().delete(FileColumns.fileUriWithName, "fileid =?",
                    new String[] { fileId + "" });
            
            // Deletes notify on fileUri/fileId/1, and only when something was removed.
            if(ret > 0) {
            	Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName, fileId);
            	Uri notifyFileExistUri = ContentUris.withAppendedId(notifyFileUri, 1L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFileExistUri, null);
            }
            
        }
        catch (Exception e)
        {
			e.printStackTrace();
			ret = 0;
        }
        return ret;
    }

    /**
     * Deletes several rows by id. Null or empty input gives -1, which differs from 0 rows deleted,
     * and any exception also gives -1.
     */
    public static int deleteByIds(long[] ids)
    {
        if(ids == null || ids.length == 0) {
            return -1;
        }
        // The ids are written as literals into the selection, e.g. {3, 7} gives "fileid in (3,7)".
        // The trailing comma is removed with deleteCharAt before the closing bracket.
        StringBuffer where = new StringBuffer();
        where.append("fileid");
        where.append(" in (");
        for (int k = 0; k < ids.length; k++) {
            where.append(ids[k]);
            where.append(",");
        }
        where.deleteCharAt(where.length()-1);
        where.append(")");
        
        int ret = 0;
        try
        {
            ret = KGCommonApplication.getContext().getContentResolver().delete(FileColumns.fileUriWithName, where.toString(), null);
            // Once at least one row is deleted, every requested id is notified on its "/1" URI,
            // including ids that had no row.
            if(ret > 0) {
            	for (int i = 0; i < ids.length; i++) {
	            	Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName, ids[i]);
	            	Uri notifyFileExistUri = ContentUris.withAppendedId(notifyFileUri, 1L);
	                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFileExistUri, null);
	            }
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();
            ret = -1;
        }
        
        return ret;
    }

	/**
	 * 根据HASH和音质查询文件的时长
	 * @param hash
	 * @param rate
	 * @return
	 */
	public static long getDuration(String hash, int rate){
		// Gets the duration of the lowest-fileid row with this hash and quality, leaving out rows
		// whose classid is 21. An empty hash, no match or an exception all give 0.
		if(TextUtils.isEmpty(hash)) {
            return 0;
        }
		Cursor cursor = null;
		long duration = 0;
		try{
			String where = "musichash=? AND qualitytype =? AND classid != 21";
            // The projection is null, so every column comes back and "duration" is found by name.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, null,
                    where, new String[] { hash, rate+"" }, "fileid");
            if (cursor != null)
            {
                // moveToFirst followed by the isAfterLast check handles an empty cursor without
                // reading.
                cursor.moveToFirst();
                if(!cursor.isAfterLast()){
                	duration = cursor.getLong(cursor.getColumnIndex("duration"));
                }
            }
		} catch(Exception e){
			e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return duration;
	}

	/**
     * 设置文件的模块
     */
    public static void updateClassId(int classId, long valueId)
    {
        // Ids of 0 or below are ignored. The id is written into the selection as a literal, no
        // notification is sent, and with no try block any resolver exception reaches the caller.
        if(valueId <= 0) {
            return;
        }
        
        ContentValues cv = new ContentValues();
        cv.put("classid", classId);

        KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "fileid = " + valueId, null);
    }
    
    /**
     * 设置文件的模块。批量。
     */
    public static void updateClassIds(HashMap<Long, Integer> maps)
    {
    	// Sets each map key's class id to its value in one applyBatch call. A null or empty map
    	// does nothing, any exception is only printed, and no change notification is sent.
    	if(maps == null || maps.isEmpty()) {
            return;
        }
    	try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			Iterator<Map.Entry<Long, Integer>> iterator = maps.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Long, Integer> map = iterator.next();
				ContentValues values = new ContentValues();
				// intValue unboxes the value, so a null value throws and the catch drops the whole
				// batch.
				values.put("classid", map.getValue().intValue());
				String fileId = String.valueOf(map.getKey());
				// One update operation per entry, matched on a literal fileid selection.
				ContentProviderOperation operation = ContentProviderOperation.newUpdate(FileColumns.fileUriWithName).withValues(values).withSelection("fileid=" + fileId,null).build();
				ops.add(operation);
			}
			KGCommonApplication.getContext().getContentResolver().applyBatch(FileColumns.fileUriWithName.getAuthority(), ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 根据fileUserKey查询文件
     * 
     * @param fileUserKey
     * @param selector  当有多个查询结果可选，如何处理，可传null
     * @return
     */
    public static KGFile findByUserKey(String fileUserKey, FileSelector selector)
    {
        // Rows come ordered by fileid. With no selector the lowest id wins; otherwise the selector
        // picks from the whole list. A failed query returns null, the same as no match.
        Cursor cursor = null;
        try
        {
        	String selection = "fileuserkey =?";
        	String[] selectionArgs = new String[] { fileUserKey };
        	String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
            		selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            return null;
        }
        // cursorToFiles returns an empty list for a null cursor and closes any non-null one, so
        // the size check covers both cases.
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
            if(selector == null) {
                return list.get(0);
            }else {
                return selector.select(list);
            }
        }
        return null;
    }

    /** The size of the file stored under the user key (the lowest fileid), or -1 when none is stored. */
    public static long getFileSize(String fileUserKey) {
        KGFile file = findByUserKey(fileUserKey, null);
        // A stored size of 0 comes back as 0; only a missing row gives -1.
        return file != null ? file.getFileSize() : -1L;
    }

    /** Every file stored under a user key, lowest fileid first. */
    public static List<KGFile> queryByUserKey(String fileUserKey) {
        return queryFiles("fileuserkey =?", new String[]{fileUserKey});
    }

    /** The file of that id, if it is stored under the user key. */
    public static List<KGFile> queryByUserKeyAndId(String fileUserKey, long fileId) {
        return queryFiles("fileuserkey =? AND fileid =?", new String[]{fileUserKey, String.valueOf(fileId)});
    }

    /** The files stored under a user key that a holder of the given type holds. */
    public static List<KGFile> queryByUserKeyAndHolder(String fileUserKey, int holderType) {
        // The selection is a whole statement sent through holderUriAlt. Because the WHERE tests
        // file_holder.holdertype, files with no holder row drop out, and a file with two holders
        // of that type appears twice. The joined fileid columns are equal, so cursorToFiles reads
        // the same id whichever one it finds.
        String sql = "SELECT * FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid"
                + " WHERE file.fileuserkey = ? AND file_holder.holdertype = ?";
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    FileHolderColumns.holderUriAlt, null, sql, new String[]{fileUserKey, String.valueOf(holderType)}, null);
        } catch (Exception e) {
            // nothing
        }
        // A failed query leaves the cursor null, which gives an empty list.
        return cursorToFiles(cursor);
    }

    /**
     * Shared plain query on the file table: fileColumns projection, ordered by fileid, with an
     * empty list on failure.
     */
    private static List<KGFile> queryFiles(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName,
                    fileColumns, selection, selectionArgs, "fileid");
        } catch (Exception e) {
            // nothing
        }
        return cursorToFiles(cursor);
    }

	/**
	 * 根据fileUserKey查询文件。分批查询
	 * @param fileUserKeyList
	 * @return
	 */
	public static ArrayList<KGFile> queryFilesInBatches(Collection<KGFile> fileUserKeyList) {
		// Looks up files by the user keys of the given KGFiles, at most BATCH_SIZE keys per query
		// so the IN list stays bounded. Only getFileUserKey is used from each input, and the
		// results of all chunks are concatenated in chunk order.
		if(fileUserKeyList == null || fileUserKeyList.size() == 0) {
            return emptyList;
        }
		ArrayList<KGFile> result = new ArrayList<KGFile>();
		//100为一组
		Iterator<KGFile> iterator = fileUserKeyList.iterator();
		for(int[] range : splitRanges(fileUserKeyList.size())){
			ArrayList<KGFile> sub = new ArrayList<KGFile>();
			for(int i = 0; i < range[1]; i++) {
				if(iterator.hasNext()){
					KGFile file = iterator.next();
					sub.add(file);
				}
			}
			ArrayList<KGFile> subResult = queryByUserKeys(sub);
			if(subResult != null && !subResult.isEmpty()) {
				result.addAll(subResult);
			}
		}
		return result;
	}

	/**
	 * Builds one placeholder per file, e.g. three files give "fileuserkey IN ( ?,?,?)" with their
	 * keys as arguments in the same order. No sort order is given, so rows come in the provider's
	 * default order.
	 */
	private static ArrayList<KGFile> queryByUserKeys(Collection<KGFile> fileUserKeyList) {
		if(fileUserKeyList == null || fileUserKeyList.size() == 0) {
            return emptyList;
        }
		StringBuilder where = new StringBuilder();
        where.append("fileuserkey");
        where.append(" IN ( ");
        ArrayList<String> whereArgs = new ArrayList<String>();
        int i = 0;
        for(KGFile file : fileUserKeyList) {
			where.append("?");
			whereArgs.add(file.getFileUserKey());
        	// The comma goes after every placeholder except the last, so there is no trailing
        	// comma.
        	if(i < fileUserKeyList.size()- 1) {
    			where.append(",");
        	}
        	i++;
		}
        where.append(")");
        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns, where.toString(),
                    whereArgs.toArray(new String[0]), null);
        }
        catch (Exception e)
        {
        	
        }
        return cursorToFiles(cursor);
	}
	/**
     * 根据文件路径查询路径与文件id的对应关系
     * 
     * @param downloadFiles
     * @return
     */
    public static HashMap<String,Long> getPathIdMap(Collection<KGFile> downloadFiles)
    {
    	// Maps each stored path to its fileid for the given files' paths. Empty input or a failure
    	// gives an empty map.
    	HashMap<String,Long> pathIdMap = new HashMap<String,Long>();
        Cursor cursor = null;
        if(downloadFiles == null || downloadFiles.size() == 0) {
            return pathIdMap;
        }
        StringBuilder where = new StringBuilder();
        where.append("filepath");
        where.append(" IN ( ");
        // One argument slot per file, matching the placeholders built below, e.g. two files give
        // "filepath IN ( ?,?)".
        String[] selectionArgs = new String[downloadFiles.size()];
        int i = 0;
        for(KGFile file : downloadFiles){
        	where.append("?");
        	// Paths are matched as given, not through resolvePath, so a relative "Download/" path
        	// will not find its stored absolute form.
        	selectionArgs[i] = file.getFilePath();
        	if(i < downloadFiles.size()-  1){
        		where.append(",");
        	}
        	i++;
        }
        where.append(")");
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, idPathColumns, where.toString(), selectionArgs, null);
            if(cursor != null){
            	int fileid = cursor.getColumnIndexOrThrow("fileid");
            	int filepath = cursor.getColumnIndexOrThrow("filepath");
            	cursor.moveToFirst();
            	while(!cursor.isAfterLast()){
            		// If two rows share a path, the later cursor row overwrites the earlier id in
            		// the map.
            		pathIdMap.put(cursor.getString(filepath), cursor.getLong(fileid));
        			cursor.moveToNext();
            	}
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return pathIdMap;
    }
    /**
     * 根据完整路径查询文件
     * 
     * @param path
     * @return
     */
    public static KGFile findByPath(String path)
    {
        // Returns the lowest-fileid row with exactly this path, or null when there is none or the
        // query failed.
        Cursor cursor = null;
        try
        {
        	String selection = "filepath =?";
        	String[] selectionArgs = new String[] { path };
        	String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
            		selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据hash和码率查询文件
     *
     * @param hash
     * @return
     */
    public static KGFile findByHashAndQuality(String hash, int quality, FileSelector selector)
    {
        // Finds files by music hash and quality, leaving out classid 21. It uses the same
        // selection rules as findByUserKey (lowest fileid first, optional selector) but asks for
        // every column instead of fileColumns.
        Cursor cursor = null;
        try
        {
        	String selection = "musichash =? AND qualitytype =? AND classid != 21";
        	String[] selectionArgs = new String[] { hash, quality+"" };
        	String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, null,
            		selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
        	if(selector == null) {
                return list.get(0);
            }else {
                return selector.select(list);
            }
        }
        return null;
    }

    /**
     * 根据hash和classId查询文件
     *
     * @param hash
     * @return
     */
    public static List<KGFile> queryByHashAndClass(String hash,int classId)
    {
        // Every row with this hash and class id, lowest fileid first. A failure gives an empty
        // list.
        Cursor cursor = null;
        try
        {
            String selection = "musichash =? AND classid=?";
            String[] selectionArgs = new String[]{hash,classId+""};
            String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

    /**
     * 根据hash查询文件
     *
     * @param hash
     * @return
     */
    public static List<KGFile> queryByHash(String hash)
    {
        // Every row with this music hash in any class, lowest fileid first.
        Cursor cursor = null;
        try
        {
            String selection = "musichash =?";
            String[] selectionArgs = new String[]{hash};
            String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }
    
    /**
     * isMergeRing picks rows whose classid equals 21 (true) or differs from it (false). The rest
     * of the condition comes from KGSystemUtil.checkMixIdHash given the mix_id column, the mix id,
     * the qualified hash column and the hash. No selection arguments are passed, so that text has
     * to carry its values itself.
     */
    public static List<KGFile> queryMusicInMix(String hash, long mixId, boolean isMergeRing) {
    	String where = "classid"
                + (isMergeRing ? "=" : "!=")
                + 21 +" AND "+
                KGSystemUtil.checkMixIdHash("mix_id", mixId, "file.musichash", hash);
    	
    	Cursor cursor = null;
        try {
        	cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns, where, null, "fileid");
		} catch (Exception e) {
		}
        return cursorToFiles(cursor);
    }

    /**
     * 根据 file hash 查询文件
     * 
     * @param fileHash
     * @return
     */
    public static KGFile findByFileHash(String fileHash)
    {
        // Returns the lowest-fileid row with this file hash, or null.
        Cursor cursor = null;
        try
        {

            String selection = "filehash =?";
            String[] selectionArgs = new String[] { fileHash };
            String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
            return list.get(0);

        }
        return null;
    }

	/**
	 * 根据 file hash 查询文件
	 * 
	 * @param fileHash
	 * @return
	 */
	public static List<KGFile> queryByFileHash(String fileHash) {
		// Every row with this file hash, lowest fileid first, with no class filter.
		Cursor cursor = null;
		try {

			String selection = "filehash =?";
			String[] selectionArgs = new String[] { fileHash };
			String sortOrder = "fileid";
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					FileColumns.fileUriWithName, fileColumns, selection,
					selectionArgs, sortOrder);
		} catch (Exception e) {
			// nothing
		}
		return cursorToFiles(cursor);
	}
	
	/**
	 * 根据 file hash 和 mixId 查询文件
	 * 
	 * @param fileHash
	 * @return
	 */
	public static List<KGFile> queryByFileHashInMix(String fileHash, long mixId) {
		// The condition comes wholly from KGSystemUtil.checkMixIdHash on mix_id and filehash, with
		// no arguments bound and no class filter.
		String selection = KGSystemUtil.checkMixIdHash("mix_id", mixId, "filehash", fileHash);
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(
					KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName,
					fileColumns, selection, null, "fileid");
		} catch (Exception e) {
			// nothing
		}
		return cursorToFiles(cursor);
	}
    
    /**
     * The files of a song (or MV) found the way KGSystemUtil.checkMixIdHash finds them: by the mix
     * id when it is positive, otherwise among the files without a mix id by any of the music
     * hashes. Values are bound as arguments; null when the query throws.
     */
    public static List<KGFile> queryByHashes(String[] hashes, long mixId) {
        String selection;
        String[] args;
        // With a positive mix id the hashes are ignored entirely.
        if (mixId > 0) {
            selection = "mix_id = ?";
            args = new String[]{String.valueOf(mixId)};
        } else {
            // Without a mix id there is nothing to match, so an empty list comes back without a
            // query.
            if (hashes == null || hashes.length == 0) {
                return new ArrayList<KGFile>();
            }
            StringBuilder marks = new StringBuilder();
            // One placeholder per hash, e.g. three hashes give "?, ?, ?", and the hashes array
            // itself serves as the argument array.
            for (int i = 0; i < hashes.length; i++) {
                marks.append(i == 0 ? "?" : ", ?");
            }
            selection = "mix_id <= 0 and musichash in (" + marks + ")";
            args = hashes;
        }
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    FileColumns.fileUriWithName, fileColumns, selection, args, "fileid");
            return cursorToFiles(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed here as well as inside cursorToFiles.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns rows matching any music hash (leaving out classid 21) or any file hash (with no
     * class filter). The selection is "(musichash in (?, ?) and classid != 21 ) or filehash in
     * (?)", with music hashes first and file hashes after them in args. A null array leaves its IN
     * list empty, and an exception gives null.
     */
    public static List<KGFile> queryByHashesOrFileHashes(String[] musicHashes, String[] fileHashes) {
    	Cursor cursor = null;
    	List<String> args = new ArrayList<String>();
    		
    	StringBuilder sb = new StringBuilder();
    	sb.append("(");
    	
    	StringBuilder musicHashesSb = new StringBuilder();
    	if (musicHashes != null) {
	    	for (String hash : musicHashes) {
	    		if (musicHashesSb.length() != 0) {
	    			musicHashesSb.append(", ");
	    		}
	    		
	    		musicHashesSb.append("?");
	    		args.add(hash);
	    	}
    	}
    	
    	// The class filter sits inside the brackets, so it applies only to the music-hash branch.
    	sb.append("musichash in (" + musicHashesSb.toString() + ")");
    	sb.append(" and ");
    	sb.append("classid != " + 21);
    	sb.append(" ) or ");
    	StringBuilder fileHashesSb = new StringBuilder();
    	if (fileHashes != null) {
	    	for (String fileHash : fileHashes) {
	    		if (fileHashesSb.length() != 0) {
	    			fileHashesSb.append(", ");
	    		}
	    		
	    		fileHashesSb.append("?");
	    		args.add(fileHash);
	    	}
    	}
    	
    	sb.append("filehash in (" + fileHashesSb.toString() + ")");
    	List<KGFile> files = null;
    	try {
    	cursor = ContactsMonitor.query(
				KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName,
				fileColumns, sb.toString(), args.toArray(new String[]{}), null);
    	files = cursorToFiles(cursor);
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
		return files;
    }

    /**
     * Whether the file table holds a file of this singer and song name (the play queue checks it
     * by the row's artist and track names).
     */
    public static boolean hasFile(String singer, String songName)
    {
        // An empty singer or song name is answered false without a query. Otherwise the result is
        // true when any row matches both exactly, and an exception also gives false.
        if (TextUtils.isEmpty(singer) || TextUtils.isEmpty(songName))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName,
                    new String[] { "fileid" }, "singer = ? and songname = ?", new String[] { singer, songName }, null);
            return cursor != null && cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Name lookup that leaves out classid 8 and 10.
     */
    public static List<KGFile> queryMusicByName(String fileName)
    {
        return queryByName(fileName, false);
    }

    /**
     * 查询与扫描项同hash或同名的本地文件
     * 
     * @param scanItemList 扫描项
     * @param isShowDownload 为true时包含已下载完成的缓存和试听文件
     * @return
     */
    public static ArrayList<ScanItem> queryScanItems(ArrayList<ScanItem> scanItemList,
            boolean isShowDownload)
    {
        // Argument layout: the first size slots are the queryHash values for the musichash IN list.
        // Then come pairs (queryName, pattern) at size+2i. For two items: [s0, s1, f0, p0, f1, p1],
        // the same order as the placeholders in the SQL.
        String[] selectionArgs = new String[scanItemList.size()*3];
        // inBuff collects one "?" per item for the hash IN list, and whereBuff one "musicname = ?
        // or filepath like ?" pair per item. Both are joined in the same item order that
        // selectionArgs uses.
        StringBuilder inBuff = new StringBuilder();
        StringBuilder whereBuff = new StringBuilder();
        int size = scanItemList.size();
        for(int i = 0; i < size; i++){
            inBuff.append("?");
            // String.valueOf binds a null queryHash as the text "null".
            selectionArgs[i] = String.valueOf(scanItemList.get(i).queryHash);
            whereBuff.append("file").append(".").append("musicname").append(" = ? or ").append("file").append(".").append("filepath").append(" like ? ");
            selectionArgs[size + i*2] = scanItemList.get(i).queryName;
            // The pattern matches any path with "/name." inside it, e.g. name "Song" matches
            // "/sdcard/music/Song.mp3". A "%" or "_" inside the name also acts as a wildcard.
            selectionArgs[size + i*2+1] = "%/" + scanItemList.get(i).queryName + ".%";
            if (i != size - 1) {
                inBuff.append(",");
                whereBuff.append(" or ");
            }
        }

        // Builds a raw statement: file left join file_holder, plus file_downloading when
        // isShowDownload is set, where (hash in list or any name/path match) and the holder
        // condition below.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("select ");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("filepath");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("extname");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("qualitytype");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("filesize");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("musicname");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("musichash");
        selectionBuilder.append(",");
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("classid");
        selectionBuilder.append(" from ");
        selectionBuilder.append("file");
        selectionBuilder.append(" left join ");
        selectionBuilder.append("file_holder"); 
        selectionBuilder.append(" on "); 
        selectionBuilder.append("file"); 
        selectionBuilder.append("."); 
        selectionBuilder.append("fileid"); 
        selectionBuilder.append(" = "); 
        selectionBuilder.append("file_holder"); 
        selectionBuilder.append("."); 
        selectionBuilder.append("fileid"); 
        // file_downloading is joined only when its downloadstate is tested further down. Without
        // the join, that column name would not exist in the statement.
        if (isShowDownload)
        {
            selectionBuilder.append(" left join ");
            selectionBuilder.append("file_downloading");
            selectionBuilder.append(" on ");
            selectionBuilder.append("file_downloading");
            selectionBuilder.append(".");
            selectionBuilder.append("fileid");
            selectionBuilder.append(" = ");
            selectionBuilder.append("file");
            selectionBuilder.append(".");
            selectionBuilder.append("fileid");
        }
        selectionBuilder.append(" where ("); 
        selectionBuilder.append("file"); 
        selectionBuilder.append("."); 
        selectionBuilder.append("musichash"); 
        selectionBuilder.append(" in ("); 
        selectionBuilder.append(inBuff.toString()); 
        selectionBuilder.append(" )"); 
        selectionBuilder.append(" or ");
        selectionBuilder.append(whereBuff.toString());
        selectionBuilder.append(" ) and "); 

        // The bracket opened here closes after the cache/listen clause, so the local-holder test
        // and that clause form one OR group.
        if (isShowDownload)
        {
            selectionBuilder.append(" (");
        }
        selectionBuilder.append("file_holder"); 
        selectionBuilder.append("."); 
        selectionBuilder.append("holdertype");
        selectionBuilder.append(" in ( "); 
        // Files held locally always qualify.
        selectionBuilder.append(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()); 
        selectionBuilder.append(")"); 
        if (isShowDownload)
        {
            // Cache and listen files qualify only when their downloading row has state 1.
            int cacheValue = FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue();
            int listenValue = FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue();
            
            selectionBuilder.append(" or (");
            selectionBuilder.append("file_holder");
            selectionBuilder.append(".");
            selectionBuilder.append("holdertype");
            selectionBuilder.append(" in ( ");
            selectionBuilder.append(cacheValue + "," + listenValue);
            selectionBuilder.append(") and ");

            String downloadingColumn = "file_downloading" + "." + "downloadstate";
            selectionBuilder.append(downloadingColumn);
            selectionBuilder.append(" = ");
            selectionBuilder.append(1);
            selectionBuilder.append(" ))");
        }

        ArrayList<ScanItem> scanItemLists=new ArrayList<ScanItem>();
    	Cursor cursor = null;
        try {
            try {
                // The whole statement goes through fileUriAlt as the selection, with selectionArgs
                // bound in placeholder order.
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriAlt, null,
                        selectionBuilder.toString(), selectionArgs, null);
                if (cursor != null) {
                	ScanItem scanItem = null;
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int classId = cursor.getInt(cursor.getColumnIndexOrThrow("classid"));
						// Rows with classid 21 are dropped here in Java rather than in the SQL.
						if (classId == 21) {
							cursor.moveToNext();
							continue;
						}
						scanItem = new ScanItem();
						// Result columns are copied into the candidate side of ScanItem:
						// musichash into hashValue, musicname into musicName, extname into
						// extName, and filesize into fileSize.
						scanItem.hashValue = cursor.getString(cursor.getColumnIndexOrThrow("musichash"));
						scanItem.musicName = cursor.getString(cursor.getColumnIndexOrThrow("musicname"));
						scanItem.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
						scanItem.extName = cursor.getString(cursor.getColumnIndexOrThrow("extname"));
	            	
						scanItem.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("filesize"));
						scanItem.quality = cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype"));
						
						// fileId and audioId stay unset on these items because the statement does
						// not select fileid or mix_id.
						scanItemLists.add(scanItem);
						cursor.moveToNext();
					}
				}
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // An exception mid-cursor still returns the items collected before it.
            e.printStackTrace();
        }
        return scanItemLists;
    }

    /**
     * 通过名字查找歌曲文件
     * 
     * @param name 名称
     * @param isMergeRing 为true时查找彩铃类的文件
     * @return
     */
    public static List<KGFile> queryByName(String name, boolean isMergeRing)
    {
        // An empty name gives null rather than an empty list. Results are ordered by qualitytype
        // descending, so the highest quality comes first.
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        
        StringBuilder where = new StringBuilder();
        where.append(" ( ");
        where.append("musicname");
        where.append(" = ?");
        where.append(" or ");
        where.append("filepath");
        where.append(" like ?");
        where.append(" ) and ");
        
        //是否合并彩铃
        if(!isMergeRing) {
            where.append(" ( classid <> 8");
            where.append(" and classid <> 10 ) ");
        }else {
            where.append(" ( classid = 8");
            where.append(" or classid = 10 ) ");
        }
        
        // Same path pattern as in the scan queries: "%/name.%" matches "/dir/name.ext".
        String[] selectionArgs = new String[] { name, "%/"+name+".%" };

        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    where.toString(), selectionArgs, "qualitytype DESC ");
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

    /**
     * Same as queryByNameQuality with classid 8 and 10 left out.
     */
    public static List<KGFile> queryByNameAndQuality(String name, int quality)
    {
        return queryByNameQuality(name, quality, false);
    }

    /**
     * Like queryByName, with an extra exact quality test. The arguments are name, path pattern and
     * quality, matching the placeholder order.
     */
    public static List<KGFile> queryByNameQuality(String name, int quality, boolean isMergeRing)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        
        StringBuilder where = new StringBuilder();
        where.append(" ( ");
        where.append("musicname");
        where.append(" = ?");
        where.append(" or ");
        where.append("filepath");
        where.append(" like ?");
        where.append(" ) ");
        where.append(" and ");
        where.append("qualitytype");
        where.append(" = ? ");
        where.append(" and ");
        //是否合并彩铃
        if(!isMergeRing) {
            where.append(" ( classid <> 8");
            where.append(" and classid <> 10 ) ");
        }else {
            where.append(" ( classid = 8");
            where.append(" or classid = 10 ) ");
        }
        
        String[] selectionArgs = new String[] { name, "%/"+name+".%", quality + ""};

        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    where.toString(), selectionArgs, "qualitytype DESC ");
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

    /**
     * Returns the row of this id, or null when it is missing or the query failed.
     */
    public static KGFile findById(long id)
    {
        Cursor cursor = null;
        try
        {
        	String selection = "fileid =?";
        	String[] selectionArgs = new String[] { id + "" };
        	String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
            		selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }

    /**
     * Null or empty input gives null. The ids go into the selection as literals, e.g. {5, 9} gives
     * "fileid in (5,9)", ordered by fileid.
     */
    public static List<KGFile> queryByIds(long[] ids)
    {
        String sortOrder = "fileid";
        Cursor cursor = null;
        
        if(ids == null || ids.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        where.append("fileid");
        where.append(" in (");
        for (int k = 0; k < ids.length; k++) {
            where.append(ids[k]);
            where.append(",");
        }
        where.deleteCharAt(where.length()-1);
        where.append(")");
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns, where.toString(),
                    null, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

	/**
	 * Null or empty input gives null. The commas are placed by checking length - k > 1, so the
	 * last id has none, e.g. {5, 9} gives "fileid IN (5,9)". The projection is null, so every
	 * column comes back.
	 */
	public static KGFile[] findByIdsArray(long[] ids) {
		if (ids == null || ids.length == 0) {
			return null;
		}
		int length = ids.length;
		StringBuilder where = new StringBuilder();
		where.append("fileid");
		where.append(" IN (");
		for (int k = 0; k < length; k++) {
			where.append(ids[k]);
			if (length - k > 1) {
				where.append(",");
			}
		}
		where.append(")");
		String sortOrder = "fileid";
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), FileColumns.fileUriWithName, null,
					where.toString(), null, sortOrder);
		} catch (Exception e) {
			// nothing
		}
		List<KGFile> files = cursorToFiles(cursor);
		// The list is copied into an array of exactly its size, in fileid order.
		return files == null ? null : files.toArray(new KGFile[files.size()]);
	}

    /**
     * Same lookup as findByPath but with every column in the projection. The lowest fileid wins.
     */
    public static KGFile findByPathExact(String path)
    {
        Cursor cursor = null;
        try
        {
            String where = "filepath=?";
            String[] selectionArgs = new String[] { path };
            String sortOrder = "fileid";
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, null,
                    where.toString(), selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        List<KGFile> list = cursorToFiles(cursor);
        if (list != null && list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }

    /**
     * 通过完整路径查找
     * 
     * @param path
     * @return
     */
    public static List<KGFile> queryByPath(String path)
    {
        // Every row with exactly this path, lowest fileid first.
        String selection = "filepath =?";
        String[] selectionArgs = new String[] { path };
        String sortOrder = "fileid";
        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns, selection,
                    selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

	/** 查询path列表中存在的KGFile */
	public static List<KGFile> queryByPaths(List<String> paths) {
		String sortOrder = "fileid";
		Cursor cursor = null;
		if (paths == null || paths.size() == 0) {
			return null;
		}
		StringBuilder sql = new StringBuilder("select ");
		sql.append("fileid");
		sql.append(",");
		sql.append("filepath");
		sql.append(",");
		sql.append("musicname");
		sql.append(",* from ");
		sql.append("file");
		sql.append(" where ");
		sql.append("filepath");
		sql.append(" in (");
		ArrayList<String> pathArgs = new ArrayList<String>();
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)) {
				sql.append("?");
				pathArgs.add(path);
				sql.append(",");
			}
		}
		// Each kept path appends "?" and a comma, so the last character removed here is the
		// trailing comma.
		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), FileColumns.fileUriAlt, null,
					sql.toString(), pathArgs.toArray(new String[0]), sortOrder);
		} catch (Exception e) {
			// nothing
		}
		return cursorToFiles(cursor);
	}

    /**
     * 批量更新文件的filehash
     * 
     * @param files
     * @return
     */
    public static boolean updateFileHashes(List<KGFile> files)
    {
        // Queues one filehash update per file and applies them all in one applyBatch call. true
        // means the batch ran, not that rows changed; a null list or any failure gives false, and
        // no notifications are sent.
        try
        {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < files.size(); i++)
            {
                KGFile file = files.get(i);
                ContentValues values = new ContentValues();
                values.put("filehash", file.getFileHash());
                long fileId = file.getFileId();
                ops.add(ContentProviderOperation.newUpdate(FileColumns.fileUriWithName).withValues(values)
                        .withSelection("fileid=" + fileId, null).build());
            }
            KGCommonApplication.getContext().getContentResolver().applyBatch(FileColumns.fileUriWithName.getAuthority(), ops);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 批量更新文件的mixid，只更新mixid大于0的文件
     * 
     * @param files
     * @return
     */
    public static boolean updateMixIds(List<KGFile> files)
    {
        // Files with a mix id of 0 or below are skipped, so existing values stay. The remaining
        // updates go in one applyBatch call, which runs even when none are left.
        try
        {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < files.size(); i++)
            {
                KGFile file = files.get(i);
                ContentValues values = new ContentValues();
                if (file.getMixId() > 0)
                {
                    values.put("mix_id", file.getMixId());
                    long fileId = file.getFileId();
                    ops.add(ContentProviderOperation.newUpdate(FileColumns.fileUriWithName).withValues(values)
                            .withSelection("fileid=" + fileId, null).build());
                }
            }
            KGCommonApplication.getContext().getContentResolver().applyBatch(FileColumns.fileUriWithName.getAuthority(), ops);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty prefix gives null. The prefix is matched with LIKE "prefix%", so "/sdcard/music/"
     * matches every path under it, and "%" or "_" in the prefix act as wildcards.
     */
    public static List<KGFile> queryByPathPrefix(String pathPrefix)
    {
        if (StringUtils.isEmpty(pathPrefix))
        {
            return null;
        }

        StringBuilder where = new StringBuilder();
        where.append("filepath");
        where.append(" LIKE ?");
        String[] selectionArgs = new String[] { pathPrefix + "%" };
        String sortOrder = "fileid";

        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, fileColumns,
                    where.toString(), selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

    /**
     * 根据holder类型查询file
     * 
     * @param holderTypes
     * @return
     */
    public static List<KGFile> queryByHolderTypes(int[] holderTypes)
    {
        // The holder types are joined as literal integers, e.g. {1, 3} gives "in (1,3)". A null
        // array leaves the list empty.
        String where;
        StringBuilder sb = new StringBuilder();
        int size = holderTypes == null ? 0 : holderTypes.length;
        for (int i = 0; i < size; i++)
        {
            if (sb.length() != 0)
            {
                sb.append(",");
            }
            sb.append(holderTypes[i]);
        }
        
        where = "SELECT * FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid WHERE file_holder.holdertype in ("
                + sb.toString() + ")";

        Cursor cursor = null;
        try
        {
            // Like the other joins, files with no matching holder row are left out, and a file
            // held by several of the types appears once per holder row.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileHolderColumns.holderUriAlt, null, where, null, null);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursorToFiles(cursor);
    }

    /**
     * Builds and runs the holder query, returning an open cursor that the caller must close, or
     * null when the query throws. An empty projection becomes "*".
     */
    private static Cursor queryHolderCursor(int holder, String holderName, String projection, String[] notFileUserKeys)
    {
        if (TextUtils.isEmpty(projection))
        {
            projection = "*";
        }
        String where = "SELECT " + projection
                + " FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid WHERE file_holder.holdertype = ? AND file_holder.holdername = ?";

        String[] holderArgs = null;
        
        // The args are [holder, holderName, key0, key1, ...], so the key placeholders start at
        // index 2. For example, two keys give "... not in (?,?)" and four args.
        if (notFileUserKeys != null && notFileUserKeys.length > 0)
        {
            holderArgs = new String[notFileUserKeys.length+2];
            // 过滤掉指定fileuserkey的文件
            where += " AND file.fileuserkey not in (";
            for (int i = 0; i < notFileUserKeys.length; i++)
            {
                holderArgs[i+2] = notFileUserKeys[i];
                if (i == 0)
                {
                    where += "?";
                }
                else
                {
                    where += ",?";
                }
            }
            where += ")";
        }
        else
        {
            holderArgs = new String[2];
        }
        
        // The first two slots are filled last for either array size, which matches the two
        // placeholders that come first in the statement.
        holderArgs[0] = String.valueOf(holder);
        holderArgs[1] = holderName;
        
        Cursor cursor = null;
        try
        {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileHolderColumns.holderUriAlt, null, where, holderArgs, null);
        }
        catch (Exception e)
        {
            // nothing
        }
        return cursor;
    }
    
    /**
     * Returns the ids of files held by this holder type and name, leaving out the given user keys.
     * An empty result gives an empty array, and an exception gives null.
     */
    public static long[] getIdsByHolder(int holder, String holderName, String[] notFileUserKeys)
    {
        ArrayList<Long> idsList = new ArrayList<Long>();
        Cursor cursor = null;
        try
        {
            // The projection is "file.fileid", which is read back below by the bare name "fileid".
            cursor = queryHolderCursor(holder, holderName, "file.fileid", notFileUserKeys);
            
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    idsList.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("fileid"))));
                    cursor.moveToNext();
                }
            }
            
            long[] ids = new long[idsList.size()];
            for (int i = 0; i < ids.length; i++)
            {
                ids[i] = idsList.get(i);
            }
            
            return ids;
        }
        catch (Exception e)
        {
        	if (DebugLog.enabled) {
			   e.printStackTrace();
		    }
        }
        finally
        {
        	// The cursor is closed on every path, including the early return from inside the try.
        	CursorUtils.closeQuietly(cursor);
        }
        
        return null;
    }
    
    /**
     * 判断local目录是否有同名文件
     * @param hash
     * @param fileName
     * @return
     */
    public static boolean existsLocalFile(String hash, String fileName){
    	// Local files count, and listen files count once their download has completed.
    	return hasPlayableFile(hash, fileName, true);
    }

	/**
	 * 判断本地（监听的文件夹可选）目录是否有同名文件，通过file表Path判断，hash与name查询结果拼一起，遍历
	 * 
	 * @param hash
	 * @param fileName
	 * @param isIntercept  true表示下载完成的监听文件也算在内
	 * @return
	 */
	public static boolean hasPlayableFile(String hash, String fileName,
			boolean isIntercept) {
		// extraWhere is the holder condition: local, or, when isIntercept is set, listen with a
		// completed downloading row. It is added to both halves of the WHERE.
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" (");
		extraWhere.append("file_holder");
		extraWhere.append(".");
		extraWhere.append("holdertype");
		extraWhere.append(" = ");
		extraWhere.append(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
		if (isIntercept) {
			extraWhere.append(" or ");
			extraWhere.append(" (");
			extraWhere.append("file_holder");
			extraWhere.append(".");
			extraWhere.append("holdertype");
			extraWhere.append(" = ");
			extraWhere.append(FileHolderType.FILE_HOLDER_TYPE_LISTEN
					.getValue());
			extraWhere.append(" and ");
			extraWhere.append("file_downloading");
			extraWhere.append(".");
			extraWhere.append("downloadstate");
			extraWhere.append(" = ");
			extraWhere.append(1);
			extraWhere.append(" )");
		}
		extraWhere.append(" )");

		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append("file");
		sql.append(".");
		sql.append("filepath");
		sql.append(",");
		sql.append("file");
		sql.append(".");
		sql.append("classid");
		sql.append(" from ");
		sql.append("file");
		sql.append(" left join ");
		sql.append("file_holder");
		sql.append(" on ");
		sql.append("file");
		sql.append(".");
		sql.append("fileid");
		sql.append(" = ");
		sql.append("file_holder");
		sql.append(".");
		sql.append("fileid");
		// file_downloading is joined only when its downloadstate is tested inside extraWhere.
		if (isIntercept) {
			sql.append(" left join ");
			sql.append("file_downloading");
			sql.append(" on ");
			sql.append("file");
			sql.append(".");
			sql.append("fileid");
			sql.append(" = ");
			sql.append("file_downloading");
			sql.append(".");
			sql.append("fileid");
		}
		// The statement is "(hash = ? and X) OR ((musicname = ? OR filepath like ?) and X)", where
		// X is extraWhere, and it is bound to hash, name and path pattern in that order.
		sql.append(" where ");
		sql.append(" (");
		sql.append("file");
		sql.append(".");
		sql.append("musichash");
		sql.append(" = ?");
		sql.append(" and ");
		sql.append(extraWhere);
		sql.append(" )");
		sql.append(" OR ");
		sql.append(" (");
		sql.append("(");
		sql.append("file");
		sql.append(".");
		sql.append("musicname");
		sql.append("= ?");
		sql.append(" OR ");
		sql.append("file");
		sql.append(".");
		sql.append("filepath");
		sql.append(" like ?");
		sql.append(")");
		sql.append(" and ");
		sql.append(extraWhere);
		sql.append(" )");
		// String.valueOf binds a null hash as the text "null".
		String[] args = new String[] { String.valueOf(hash), fileName,
				"%/" + fileName + ".%", };
		Cursor cursor = null;
		boolean result = false;
		try {
			try {
				cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
						FileHolderColumns.holderUriAlt, null,
						sql.toString(), args, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String path = cursor.getString(cursor.getColumnIndex("filepath"));
						int classId = cursor
								.getInt(cursor
										.getColumnIndex("classid"));
						// A row counts only if its classid is not 21, the file is on disk, and
						// isFileAvailable is false for its path. The first such row ends the loop.
						if (classId != 21 && FileUtils.exists(path)
								&& !isFileAvailable(path)) {
							result = true;
							break;
						}
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (MirrorDataException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only for paths with an encrypted audio extension while
	 * MusicFeeHelper.isFeeOffOrVip() is false. hasPlayableFile skips such paths.
	 */
	private static boolean isFileAvailable(String path) {
		if (FileTypeUtils.hasEncryptedAudioExtension(path)
				&& !MusicFeeHelper.isFeeOffOrVip()) {
			return true;
		}
		return false;
	}
    
	/**
	 * 通过歌曲的hash值和音质查询本地或试听的音乐文件是否存在
	 * 
	 * @param hash
	 * @param filterType 音质，-1表示不限
	 * @return
	 */
	public static boolean isExistByHashAndHolder(String hash,
			int filterType) {
		// Checks whether a local or listen file with this hash, not in class 21, exists on disk.
		// filterType -1 means any quality, and any other value requires that exact quality.
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append("file");
		sb.append(".");
		sb.append("fileid");
		sb.append(",");
		sb.append("file");
		sb.append(".");
		sb.append("qualitytype");
		sb.append(",");
		sb.append("file");
		sb.append(".");
		sb.append("filepath");
		sb.append(",");
		sb.append("file_holder");
		sb.append(".");
		sb.append("holdertype");
		sb.append(",");
		sb.append("file_holder");
		sb.append(".");
		sb.append("fileid");
		sb.append(" from ");
		sb.append("file");
		sb.append(" left join ");
		sb.append("file_holder");
		sb.append(" on ");
		sb.append("file");
		sb.append(".");
		sb.append("fileid");
		sb.append(" = ");
		sb.append("file_holder");
		sb.append(".");
		sb.append("fileid");
		sb.append(" where ");
		sb.append("file");
		sb.append(".");
		sb.append("musichash");
		sb.append(" =? and ");
		sb.append("file");
		sb.append(".");
		sb.append("classid");
		sb.append(" !=");
		sb.append(21);
		sb.append(" and ");
		// Both branches open the bracket that the holder OR closes, so the quality test (when
		// present) sits outside it.
		if (filterType == -1) {
			sb.append(" ( ");
		} else {
			sb.append("file");
			sb.append(".");
			sb.append("qualitytype");
			sb.append(" =? and (");
		}
		sb.append("file_holder");
		sb.append(".");
		sb.append("holdertype");
		sb.append(" =? or ");
		sb.append("file_holder");
		sb.append(".");
		sb.append("holdertype");
		sb.append(" =? )");
		if(DebugLog.enabled){
			DebugLog.logError("MusicFeesUtils",
				"isExistFileByHashAndHolder n" + sb);
		}
		boolean hasFile = false;
		// 参数顺序与sql中的占位符一致：musichash、(qualitytype)、holdertype、holdertype
		String hashArg = hash == null ? "" : hash;
		String[] selectionArgs = null;
		if (filterType == -1) {
			selectionArgs = new String[] {
					hashArg,
					FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue() + "",
					FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() + "" };
		} else {
			selectionArgs = new String[] {
					hashArg,
					filterType + "",
					FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue() + "",
					FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue() + "" };
		}
		Cursor cursor = null;
		try {
			try {
				cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
						FileHolderColumns.holderUriAlt, null, sb.toString(), selectionArgs,
						null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String path = cursor.getString(cursor
								.getColumnIndex("filepath"));
						// Every row's holder type is logged, without the DebugLog.enabled check
						// used above.
						DebugLog.logError("MusicFeesUtils",
							"isExistFileByHashAndHolder holder = "
									+ cursor.getInt(cursor
											.getColumnIndex("holdertype")));
						// The first row whose path exists ends the search with true.
						if (FileUtils.exists(path)) {
							hasFile = true;
							break;
						}
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (MirrorDataException e) {
			e.printStackTrace();
		}
		return hasFile;
	}
    
	/**
	 * Returns rows joined to holders of this type with this hash, with class 21 passed as a bound
	 * argument rather than inlined.
	 */
	public static List<KGFile> queryByHashAndHolder(String musicHash,
			int holdertype) {
		String sql = "SELECT * FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid WHERE musichash = ? AND file_holder.holdertype = ? AND file.classid != ?";
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					FileHolderColumns.holderUriAlt, null, sql, new String[] { musicHash,
							holdertype + "", "21" }, null);
		} catch (Exception e) {
			// nothing
		}
		return cursorToFiles(cursor);
	}
    
    /**
     * Either path empty gives false. The old path is matched exactly as given, while the new one
     * goes through resolvePath. The result is true when any row changed, and no notification is
     * sent.
     */
    public static boolean updatePathByPath(String oldFilePath, String newFilePath)
    {
    	if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
    		return false;
    	}
    	try {
    		ContentValues cv = new ContentValues();
            cv.put("filepath", resolvePath(newFilePath));
            int count = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "filepath =?", new String[] { oldFilePath + "" });

            if(count > 0)
            {
                return true;
            }
		} catch (Exception e) {
			DebugLog.logException(e);
			return false;
		}
        return false;
    }
    
    /**
     * 根据id修改文件路径信息
     * 
     */
    public static void updatePath(long fileId, String filePath)
    {
    	// Writes the resolved path for one id. The "/2" notification goes out only when exactly
    	// one row changed, and failures are only printed.
    	if(TextUtils.isEmpty(filePath)){
			return;
		}
    	try {
    		ContentValues cv = new ContentValues();
            cv.put("filepath", resolvePath(filePath));
            int numUpdated = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "fileid =?", new String[] { fileId + "" });
            
            if(numUpdated == 1) {
            	Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName, fileId);
            	Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri, 2L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri, null);
            }
            
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 根据id修改质量和fileHash
	 * 
	 */
	public static void updateQualityAndHash(long fileId,
			SoundQuality quality, String fileHash) {
		// Writes only what is given: the quality when non-null and the hash when non-empty. With
		// neither, nothing happens.
		if (quality == null && TextUtils.isEmpty(fileHash)) {
			return;
		}
		try {
			ContentValues cv = new ContentValues();
			if (quality != null) {
				cv.put("qualitytype", quality.getValue());
			}
			if (!TextUtils.isEmpty(fileHash)) {
				cv.put("filehash", fileHash);
			}
			int numUpdated = KGCommonApplication.getContext()
					.getContentResolver().update(FileColumns.fileUriWithName, cv,
							"fileid =?", new String[] { fileId + "" });

			if (numUpdated == 1) {
				Uri notifyFileUri = ContentUris.withAppendedId(
						FileColumns.fileUriWithName, fileId);
				Uri notifyFilePathUri = ContentUris.withAppendedId(
						notifyFileUri, 2L);
				KGCommonApplication.getContext().getContentResolver()
						.notifyChange(notifyFilePathUri, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes whichever of the two hashes is non-empty. When both are empty, no update is made and
	 * no notification is sent.
	 */
	public static void updateHashes(Long fileId, String fileHash,
			String musicHash) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(fileHash)) {
			values.put("filehash", fileHash);
		}
		if (!TextUtils.isEmpty(musicHash)) {
			values.put("musichash", musicHash);
		}
		if (values.size() == 0) {
			return;
		}
		try {
			int numUpdated = KGCommonApplication.getContext()
					.getContentResolver().update(FileColumns.fileUriWithName, values,
							"fileid =?", new String[] { fileId + "" });

			if (numUpdated == 1) {
				Uri notifyFileUri = ContentUris.withAppendedId(
						FileColumns.fileUriWithName, fileId);
				Uri notifyFilePathUri = ContentUris.withAppendedId(
						notifyFileUri, 2L);
				KGCommonApplication.getContext().getContentResolver()
						.notifyChange(notifyFilePathUri, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 更新歌曲作者id
	 * 
	 * */
	public static boolean updateAuthorId(int authorId, String hash) {
		// Sets the author id on every row with this music hash. An id of 0 or below is rejected,
		// and true means at least one row changed.
		boolean success = false;
		if (authorId <= 0) {
			return success;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("author_id", authorId);
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("musichash").append(" = ?");

			int numUpdated = KGCommonApplication.getContext()
					.getContentResolver().update(FileColumns.fileUriWithName, cv,
							whereClause.toString(), new String[] { hash });

			if (numUpdated > 0) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
    }
    
	/**
	 * 根据作者id获取歌手名
	 * 
	 * */
	public static String getSingerByAuthorId(int authorId) {
		// Returns the singer of the first row in the provider's order carrying this author id. Ids
		// of -1 and below give null, 0 is queried, and no match gives null.
		String singerStr = null;
		if (authorId <= -1) {
			return singerStr;
		}
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), FileColumns.fileUriWithName,
					new String[] { "singer" },
					"author_id =? ",
					new String[] { String.valueOf(authorId) }, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				singerStr = cursor.getString(cursor
						.getColumnIndexOrThrow("singer"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return singerStr;
    }
    
    /**
     * The time is stored as the given string, with no notification.
     */
    public static void updateAddedTime(long fileId, String time){
		try {
			ContentValues cv = new ContentValues();
			cv.put("addedtime", time);

			KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, cv, "fileid = ?", new String[] { String.valueOf(fileId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 将musichash为oldMusicHash 的相关数据批量修改为newMusicHash
	 * @param oldMusicHash
	 * @param newMusicHash
	 */
	public static void updateMusicHash(String oldMusicHash, String newMusicHash)
	{
		// Rewrites the music hash on every row carrying the old one. Either value empty does
		// nothing, and the count is only logged.
		if(TextUtils.isEmpty(oldMusicHash) || TextUtils.isEmpty(newMusicHash)) {
			return ;
		}
		
		try {
			ContentValues values = new ContentValues();
			values.put("musichash", newMusicHash);
			int count = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, values, "musichash =?", new String[] { oldMusicHash });

			if (DebugLog.enabled) {
				DebugLog.log("BLUE", "updateMusicHash success count is "
						+ count);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 将musichash为key的相关数据批量修改为对应的value
	 * @param maps
	 */
	public static void updateMusicHashes(HashMap<String,String> maps)
	{
	    // Builds one update per map entry that rewrites rows holding the key hash to the value
	    // hash, then applies them through BatchOperationUtil.applyOperations. A null map throws
	    // here.
	    ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

	    for(Map.Entry<String, String> item : maps.entrySet())
	    {
	        String localMusicHash = item.getKey();
	        String onlineMusicHash = item.getValue();
	        
            // Entries are skipped when either side is empty or the key ends with the value, which
            // includes the two being equal.
            if(TextUtils.isEmpty(localMusicHash) || TextUtils.isEmpty(onlineMusicHash) || localMusicHash.endsWith(onlineMusicHash)) {
	            continue;
	        }
            
            ContentValues values = new ContentValues();
            values.put("musichash", onlineMusicHash);
            ContentProviderOperation opt = ContentProviderOperation.newUpdate(FileColumns.fileUriWithName).withValues(values).withSelection("musichash =?", new String[] {localMusicHash}).build();
            cpos.add(opt);
	    }

	    BatchOperationUtil.applyOperations(KGCommonApplication.getContext(), cpos);
	}
    
    /**
     * Only positive numbers and a non-empty extension are written. If none are set, nothing is
     * updated and nothing is notified.
     */
    public static void updateMediaInfo(long fileId, int bitRate,long duration,long fileSize, String fileExt) {
    	ContentValues values = new ContentValues();
    	if (!TextUtils.isEmpty(fileExt)) {
    		values.put("extname", fileExt);
    	}
    	if(bitRate > 0) {
    		values.put("bitrate", bitRate);
    	}
    	if(duration > 0) {
    		values.put("duration", duration);
    	}
    	if(fileSize > 0) {
    		values.put("filesize", fileSize);
    	}
    	if (values.size() == 0) {
    		return;
    	}
    	
		try {
			int numUpdated = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, values, "fileid =?", new String[] { fileId + "" });

			if (numUpdated == 1) {
				Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName,
						fileId);
				Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri,
						2L);
				KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri,
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 更新文件信息
	 * @param fileId 文件id
	 * @param bitRate 码率
	 * @param duration 时长
	 * @param fileSize 文件大小
	 * @param fileExt 扩展名
	 * @param hash 文件hash
	 * @param userKey 用户userKey
	 * @param quality 质量
	 */
	public static int updateFileInfo(long fileId, int bitRate,
			long duration, long fileSize, String fileExt, String hash,
			String userKey, int quality) {
		// Like updateMediaInfo, and also writes the file hash and user key in lower case and a
		// quality above 0. The result is the number of rows updated, or 0 when nothing was given
		// or the update failed.
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(fileExt)) {
			values.put("extname", fileExt);
		}
		if (!TextUtils.isEmpty(hash)) {
			// Lower-casing here means later lookups by user key or file hash must use lower-case
			// values to match.
			values.put("filehash", hash.toLowerCase());
		}
		if (!TextUtils.isEmpty(userKey)) {
			values.put("fileuserkey", userKey.toLowerCase());
		}
		if (bitRate > 0) {
			values.put("bitrate", bitRate);
		}
		if (duration > 0) {
			values.put("duration", duration);
		}
		if (fileSize > 0) {
			values.put("filesize", fileSize);
		}
		if (quality > 0) {
			values.put("qualitytype", quality);
		}
		if (values.size() == 0) {
			return 0;
		}

		try {
			int numUpdated = KGCommonApplication.getContext()
					.getContentResolver().update(FileColumns.fileUriWithName,
							values, "fileid =?",
							new String[] { fileId + "" });

			if (numUpdated == 1) {
				Uri notifyFileUri = ContentUris.withAppendedId(
						FileColumns.fileUriWithName, fileId);
				Uri notifyFilePathUri = ContentUris.withAppendedId(
						notifyFileUri, 2L);
				KGCommonApplication.getContext().getContentResolver()
						.notifyChange(notifyFilePathUri, null);
			}
			return numUpdated;
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return 0;
	}
    
    /**
     * A size of 0 or below is ignored. Otherwise the size is written and the "/2" notification is
     * sent when exactly one row changed.
     */
    public static void updateFileSize(long fileId, long fileSize) {
    	ContentValues values = new ContentValues();
    	if(fileSize > 0) {
    		values.put("filesize", fileSize);
    	}
    	if (values.size() == 0) {
    		return;
    	}
    	
		try {
			int numUpdated = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, values, "fileid =?", new String[] { fileId + "" });

			if (numUpdated == 1) {
				Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName,
						fileId);
				Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri,
						2L);
				KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri,
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /** updateFile for each file: only their non-empty fields are written. */
    public static void updateKGFiles(List<KGFile> files) {
        if (files == null) {
            return;
        }
        for (KGFile file : files) {
            updateFile(file);
        }
    }

    /**
     * Partial update: strings are written only when non-empty and numbers only when 0 or above. A
     * null file or id -1 is skipped.
     */
    public static void updateFile(KGFile kgFile){
        if(kgFile == null || kgFile.getFileId() == -1){
            return ;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(kgFile.getFilePinyinName())) {
            values.put("file_pinying_name", kgFile.getFilePinyinName());
        }

        if (!TextUtils.isEmpty(kgFile.getFilePinyinNameSimple())) {
            values.put("file_pinying_name_simple", kgFile.getFilePinyinNameSimple());
        }

        if (!TextUtils.isEmpty(kgFile.getFileDigitName())) {
            values.put("file_digit_name", kgFile.getFileDigitName());
        }

        if (!TextUtils.isEmpty(kgFile.getFileDigitNameSimple())) {
            values.put("file_digit_name_simple", kgFile.getFileDigitNameSimple());
        }

        // A new path also rewrites parentpath, taken from the unresolved path as given.
        if (!TextUtils.isEmpty(kgFile.getFilePath())) {
            values.put("filepath", resolvePath(kgFile.getFilePath()));
            values.put("parentpath", FileUtils.getParentPath(kgFile.getFilePath()));
        }

        if (!TextUtils.isEmpty(kgFile.getExtName())) {
            values.put("extname", kgFile.getExtName());
        }

        if (!TextUtils.isEmpty(kgFile.getMimeType())) {
            values.put("mimetype", kgFile.getMimeType());
        }

        if (!TextUtils.isEmpty(kgFile.getMusicName())) {
            values.put("musicname", kgFile.getMusicName());
        }

        if (kgFile.getQualityType() >= 0) {
            values.put("qualitytype", kgFile.getQualityType());
        }

        if (!TextUtils.isEmpty(kgFile.getSinger())) {
            values.put("singer", kgFile.getSinger());
        }

        if (!TextUtils.isEmpty(kgFile.getSongName())) {
            values.put("songname", kgFile.getSongName());
        }

        if (!TextUtils.isEmpty(kgFile.getSingerPinyinName())) {
            values.put("singer_pinying_name", kgFile.getSingerPinyinName());
        }

        if (!TextUtils.isEmpty(kgFile.getSingerPinyinNameSimple())) {
            values.put("singer_pinying_name_simple", kgFile.getSingerPinyinNameSimple());
        }

        if (!TextUtils.isEmpty(kgFile.getSingerDigitName())) {
            values.put("singer_digit_name", kgFile.getSingerDigitName());
        }

        if (!TextUtils.isEmpty(kgFile.getSingerDigitNameSimple())) {
            values.put("singer_digit_name_simple", kgFile.getSingerDigitNameSimple());
        }

        if (!TextUtils.isEmpty(kgFile.getSongPinyinName())) {
            values.put("song_pinying_name", kgFile.getSongPinyinName());
        }

        if (!TextUtils.isEmpty(kgFile.getSongPinyinNameSimple())) {
            values.put("song_pinying_name_simple", kgFile.getSongPinyinNameSimple());
        }

        if (!TextUtils.isEmpty(kgFile.getSongDigitName())) {
            values.put("song_digit_name", kgFile.getSongDigitName());
        }

        if (!TextUtils.isEmpty(kgFile.getSongDigitNameSimple())) {
            values.put("song_digit_name_simple", kgFile.getSongDigitNameSimple());
        }

		if (!TextUtils.isEmpty(kgFile.getThumbnail())) {
			values.put("thumbnail", kgFile.getThumbnail());
		}

        if (kgFile.getBitrate() >= 0) {
            values.put("bitrate", kgFile.getBitrate());
        }
        
        if (kgFile.getSampleRate() >= 0) {
            values.put("sample_rate", kgFile.getSampleRate());
        }
        
        if (kgFile.getChannels() >= 0) {
            values.put("channels", kgFile.getChannels());
        }
        
        if (kgFile.getSampleFmt() >= 0) {
            values.put("sample_fmt", kgFile.getSampleFmt());
        }
        
        if (kgFile.getRawBitsPerSample() >= 0) {
            values.put("raw_bits_per_sample", kgFile.getRawBitsPerSample());
        }
        
        // mix_id is written unconditionally, so a KGFile with mix id 0 clears the stored value.
        values.put("mix_id", kgFile.getMixId());
        
        try {

            int numUpdated = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, values, "fileid =?", new String[] { kgFile.getFileId() + "" });

            if (numUpdated == 1) {
                Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName,
                        kgFile.getFileId());
                Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri,
                        2L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri,
                        null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns every cursor row into a KGFile by looking up each column by name, then always closes
     * the cursor. A null cursor gives an empty list, and an exception mid-way returns the rows
     * read before it.
     */
    private static ArrayList<KGFile> cursorToFiles(Cursor cursor)
    {
        ArrayList<KGFile> adds = new ArrayList<KGFile>();
        try
        {
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    KGFile file = new KGFile();
                    // getColumnIndexOrThrow means a projection without any of these columns fails
                    // on the first row, which leaves the list empty.
                    file.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    file.setFileUserKey(cursor.getString(cursor.getColumnIndexOrThrow("fileuserkey")));
                    file.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("filehash")));
                    file.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    file.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("extname")));
                    file.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filepath")));
                    file.setParentPath(cursor.getString(cursor.getColumnIndexOrThrow("parentpath")));
                    file.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
                    file.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow("musicname")));
                    file.setMusicHash(cursor.getString(cursor.getColumnIndexOrThrow("musichash")));
                    file.setQualityType(cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    file.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    file.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow("sample_rate")));
                    file.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("channels")));
                    file.setSampleFmt(cursor.getInt(cursor.getColumnIndexOrThrow("sample_fmt")));
                    file.setRawBitsPerSample(cursor.getInt(cursor.getColumnIndexOrThrow("raw_bits_per_sample")));
                    file.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    // The singer and song pinyin and digit columns selected by fileColumns are not
                    // copied, so those KGFile fields stay unset on returned files.
                    file.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
                    file.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("songname")));
                    file.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumname")));
                    file.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));
                    file.setFilePinyinName(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name")));
                    file.setFilePinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_pinying_name_simple")));
                    file.setFileDigitName(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name")));
                    file.setFileDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("file_digit_name_simple")));
                    file.setAddedTime(cursor.getString(cursor.getColumnIndexOrThrow("addedtime")));
                    file.setLastModifyTime(cursor.getString(cursor.getColumnIndexOrThrow("lastmotifytime")));
                    file.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    file.setAuthorId(cursor.getInt(cursor.getColumnIndexOrThrow("author_id")));
					file.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
                    // The mix id is read through CursorUtil.getMixId rather than by a direct
                    // column lookup.
                    file.setMixId(CursorUtil.getMixId(cursor));
                    adds.add(file);

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return adds;
    }

    /**
	 * 更新文件信息，信息包括singer,songname,musicname,file_pinying_name,
	 * file_pinying_name_simple,file_digit_name,file_digit_name_simple,parentpath
	 * singer_pinying_name,singer_pinying_name_simple,singer_digit_name,
	 * singer_digit_name_simple,song_pinying_name,song_pinying_name_simple,
	 * song_digit_name,song_digit_name_simple,thumbnail,mix_id
	 * 
	 * 然后通知更新
	 */
    public static boolean updateFileFields(KGFile mFile) {
        // Unlike updateFile, every listed field is written as is, so null or empty values
        // overwrite stored ones. filepath itself is not written, only parentpath derived from it.
        if (mFile == null || mFile.getFileId() == -1) {
            return false;
        }
        boolean ret = false;

        ContentValues values = new ContentValues();
        values.put("singer", mFile.getSinger());
        values.put("songname", mFile.getSongName());
        values.put("musicname", mFile.getMusicName());

        values.put("file_pinying_name", mFile.getFilePinyinName());
        values.put("file_pinying_name_simple", mFile.getFilePinyinNameSimple());
        values.put("file_digit_name", mFile.getFileDigitName());
        values.put("file_digit_name_simple", mFile.getFileDigitNameSimple());

        values.put("singer_pinying_name", mFile.getSingerPinyinName());
        values.put("singer_pinying_name_simple", mFile.getSingerPinyinNameSimple());

        values.put("singer_digit_name", mFile.getSingerDigitName());
        values.put("singer_digit_name_simple", mFile.getSingerDigitNameSimple());

        values.put("song_pinying_name", mFile.getSongPinyinName());
        values.put("song_pinying_name_simple", mFile.getSongPinyinNameSimple());

        values.put("song_digit_name", mFile.getSongDigitName());
        values.put("song_digit_name_simple", mFile.getSongDigitNameSimple());

        // 更新parentpath
        values.put("parentpath", FileUtils.getParentPath(mFile.getFilePath()));
		
		values.put("thumbnail", mFile.getThumbnail());

		values.put("mix_id", mFile.getMixId());
        
        try {
            int count = KGCommonApplication.getContext().getContentResolver().update(FileColumns.fileUriWithName, values,
                    "fileid =?", new String[] { mFile.getFileId() + "" });

            // The "/2" notification needs exactly one updated row, while the result is true for
            // any positive count.
            if (count == 1) {
                Uri notifyFileUri = ContentUris.withAppendedId(FileColumns.fileUriWithName,
                        mFile.getFileId());
                Uri notifyFilePathUri = ContentUris.withAppendedId(notifyFileUri,
                        2L);
                KGCommonApplication.getContext().getContentResolver().notifyChange(notifyFilePathUri,
                        null);
            }
            ret = count > 0;

        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }
        return ret;
    }
    
    /**
     * Gets the highest fileid through a raw statement on fileUriAlt. An empty table gives 0, and
     * because the query sits outside the try, an exception from it reaches the caller.
     */
    public static long getMaxFileId()
    {
        Cursor cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriAlt, null,
                "select fileid from file order by fileid desc limit 1", null, null);
        long id = 0;
        try
        {
            if (cursor != null)
            {
                if(cursor.getCount()>0)
                {
                    cursor.moveToFirst();
                     id = cursor.getLong(cursor.getColumnIndex("fileid"));
                }
            }
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 查询歌曲的作者id
     * 
     * @param fileId
     * @param musichash
     * @param musicName
     * @param mixId
     */
    public static int getAuthorId(long fileId, String musichash, String musicName, long mixId)
    {
        int authorId = 0;
        
        Cursor cursor = null;
        try {
            
            // An empty name becomes the literal "null". If the hash is also empty and the id is 0,
            // 0 comes back without a query.
            if (TextUtils.isEmpty(musicName)) {
                musicName = "null";
                if (TextUtils.isEmpty(musichash) && fileId == 0) {
                    return 0;
                }
            }
            if (TextUtils.isEmpty(musichash)) {
                musichash = "null";
            }
            
            // Any single condition matching is enough, e.g. a row sharing only the music name
            // supplies its author id. The first row in the provider's order is used.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), FileColumns.fileUriWithName, 
                    new String[]{"author_id"},
                    "fileid =? OR musichash =? OR mix_id =? OR musicname =? ",
                    new String[] { String.valueOf(fileId), musichash, String.valueOf(mixId), musicName }, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                authorId = cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch(Throwable ty){
                    ty.printStackTrace();
                }
            }
        }
        return authorId;
    }
    
    /**
	 * 按mixid或hash查询扫描项对应的本地文件
	 */
	public static ArrayList<ScanItem> fetchScanItems(ArrayList<ScanItem> scanItems) {
		// Null or empty input gives an empty list. Results from the mix-id lookup come first,
		// followed by those from the hash/name lookup.
		ArrayList<ScanItem> results = new ArrayList<ScanItem>();
		if (scanItems == null || scanItems.size() <= 0) {
			return results;
		}
		// 有mixid的扫描项
		ArrayList<ScanItem> softItems = new ArrayList<ScanItem>();
		// 没有mixid的扫描项
		ArrayList<ScanItem> othItems = new ArrayList<ScanItem>();
		
		ScanItem item = null;
		int softLen = scanItems.size();
		for (int i = 0; i < softLen; i++) {
			item = scanItems.get(i);
			if (item == null)
				continue;
			// Items with a positive queryAudioId are looked up by mix_id using that value; the
			// rest are looked up by hash and name. Null items are dropped.
			if (item.queryAudioId > 0)
				softItems.add(item);
			else
				othItems.add(item);
		}
		int softS = softItems.size();
		if (softS > 0) {
			results.addAll(queryItemsByMixIds(softItems));
		}
		if (othItems.size() > 0) {
			results.addAll(queryItemsByHashes(othItems));
		}
		return results;
	}

	/**
	 * The mix ids are written as quoted literals, e.g. 11 and 12 give "file.mix_id in ('11','12')
	 * and classid != 21". Each row becomes a ScanItem carrying its fileid and mix id.
	 */
	private static ArrayList<ScanItem> queryItemsByMixIds(ArrayList<ScanItem> scanItems) {
		ArrayList<ScanItem> results = new ArrayList<ScanItem>();
		if (scanItems == null || scanItems.size() <= 0) {
			return results;
		}
		StringBuilder mixBuff = new StringBuilder();

		int size = scanItems.size();
		for (int i = 0; i < size; i++) {
			mixBuff.append("'").append(scanItems.get(i).queryAudioId).append("'");
			mixBuff.append(",");
		}
		// Removes the comma left after the last id.
		mixBuff.deleteCharAt(mixBuff.length() - 1);
		StringBuilder selectionBuilder = new StringBuilder();
		selectionBuilder.append("file").append(".")
				.append("mix_id");
		selectionBuilder.append(" in (").append(mixBuff.toString())
				.append(")");
		selectionBuilder.append(" and ");
		selectionBuilder.append("classid").append(" != ")
				.append(21);
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(
					KGCommonApplication.getContext().getContentResolver(),
					FileColumns.fileUriWithName, scanColumns,
					selectionBuilder.toString(), null, null);
			if (cursor != null) {
				ScanItem scanItem = null;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					scanItem = new ScanItem();
					scanItem.fileId = cursor.getLong(cursor
							.getColumnIndexOrThrow("fileid"));
					scanItem.audioId = cursor.getLong(cursor
							.getColumnIndexOrThrow("mix_id"));

					scanItem.hashValue = cursor.getString(cursor
							.getColumnIndexOrThrow("musichash"));
					scanItem.musicName = cursor.getString(cursor
							.getColumnIndexOrThrow("musicname"));
					scanItem.filePath = cursor.getString(cursor
							.getColumnIndexOrThrow("filepath"));
					scanItem.extName = cursor.getString(cursor
							.getColumnIndexOrThrow("extname"));

					scanItem.fileSize = cursor.getLong(cursor
							.getColumnIndexOrThrow("filesize"));
					scanItem.quality = cursor.getInt(cursor
							.getColumnIndexOrThrow("qualitytype"));
					results.add(scanItem);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// closeQuietly logs a failed close instead of throwing from the finally block.
				closeQuietly(cursor);
			}
		}
		return results;
	}

	/**
	 * 根据hash或名称查询扫描项对应的文件
	 * 
	 * @param downloadFiles
	 * @return
	 */
	public static ArrayList<ScanItem> queryItemsByHashes(ArrayList<ScanItem> downloadFiles) {
        // Same argument layout as queryScanItems: the queryHash values first, then (queryName,
        // pattern) pairs from offset size.
        String[] selectionArgs = new String[downloadFiles.size()*3];
        StringBuilder inBuff = new StringBuilder();
        StringBuilder whereBuff = new StringBuilder();
        int size = downloadFiles.size();
        for(int i = 0; i < size; i++){
            inBuff.append("?");
            selectionArgs[i] = String.valueOf(downloadFiles.get(i).queryHash);
            whereBuff.append("file").append(".").append("musicname").append(" = ? or ").append("file").append(".").append("filepath").append(" like ? ");
            selectionArgs[size + i*2] = downloadFiles.get(i).queryName;
            selectionArgs[size + i*2+1] = "%/" + downloadFiles.get(i).queryName + ".%";
            if (i != size - 1) {
                inBuff.append(",");
                whereBuff.append(" or ");
            }
        }

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("file");
        selectionBuilder.append(".");
        selectionBuilder.append("musichash");
        selectionBuilder.append(" in (");
        selectionBuilder.append(inBuff.toString());
        selectionBuilder.append(" )");
        selectionBuilder.append(" or ");
        selectionBuilder.append(whereBuff.toString());

        ArrayList<ScanItem> scanItems = new ArrayList<ScanItem>();
        Cursor cursor = null;
    	try {
    		try {
				cursor = ContactsMonitor.query(KGCommonApplication.getContext()
						.getContentResolver(), FileColumns.fileUriWithName,
						scanColumns, selectionBuilder.toString(), selectionArgs, null);
		        if (cursor != null) {
		        	ScanItem item;
		        	cursor.moveToFirst();
	        		while (!cursor.isAfterLast()) {
	        			cursor.getInt(cursor.getColumnIndexOrThrow("classid"));
						item = new ScanItem();

						item.fileId = cursor.getLong(cursor
								.getColumnIndexOrThrow("fileid"));
						item.audioId = cursor.getLong(cursor
								.getColumnIndexOrThrow("mix_id"));
						item.hashValue = cursor.getString(cursor
								.getColumnIndexOrThrow("musichash"));
						item.musicName = cursor.getString(cursor
								.getColumnIndexOrThrow("musicname"));
						item.filePath = cursor.getString(cursor
								.getColumnIndexOrThrow("filepath"));
						item.extName = cursor.getString(cursor
								.getColumnIndexOrThrow("extname"));
						item.fileSize = cursor.getLong(cursor
								.getColumnIndexOrThrow("filesize"));
						item.quality = cursor.getInt(cursor
								.getColumnIndexOrThrow("qualitytype"));
						scanItems.add(item);
						cursor.moveToNext();
					}
				}
    		} finally {
	            if (cursor != null) {
	                cursor.close();
	            }
    		}
        } catch (Exception e) {
            e.printStackTrace();
        }
		return scanItems;
	}
	
	/**
	 * 查询扫描项是否已下载
	 * 
	 * @param scanItemList
	 * @return
	 */
	public static HashMap<Long, Integer> getDownloadStates(
			ArrayList<ScanItem> scanItemList) {
		// Returns fileid to 1 for each given item whose downloading row has state 1. Items with
		// any other state, or with no row, have no key.
		StringBuilder where = new StringBuilder();
        where.append("fileid");
        where.append(" in (");
        int size = scanItemList.size();
        // The item file ids go into the selection as literals, e.g. ids 4 and 8 give "fileid in
        // (4,8)" after the trailing comma is removed.
        for (int k = 0; k < size; k++) {
            where.append(scanItemList.get(k).fileId);
            where.append(",");
        }
        where.deleteCharAt(where.length()-1);
        where.append(")");

		HashMap<Long, Integer> states = new HashMap<Long, Integer>();
		Cursor cursor = null;
		try {
			try {
				cursor = ContactsMonitor.query(KGCommonApplication.getContext()
						.getContentResolver(),
						FileDownloadingContract.downloadingClassUri,
						idStateColumns, where.toString(), null, null);
				if (cursor != null) {
					// 先找到下载完成的
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int downloadState = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("downloadstate"));
						if (downloadState == 1) {
							states.put(
									cursor.getLong(cursor
											.getColumnIndexOrThrow("fileid")),
									1);
						}

						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return states;
	}
	
	/**
	 * 获得holder信息
	 * @param scanItemList
	 * @return
	 */
	public static HashMap<Long, ArrayList<Integer>> getHolderTypes(
			ArrayList<ScanItem> scanItemList) {
		// Groups holder types by fileid for the given items. Files with no holder row have no key,
		// and a file's types are listed in cursor order.
		StringBuilder where = new StringBuilder();
        where.append("fileid");
        where.append(" in (");
        int size = scanItemList.size();
        for (int k = 0; k < size; k++) {
            where.append(scanItemList.get(k).fileId);
            where.append(",");
        }
        where.deleteCharAt(where.length()-1);
        where.append(")");

		HashMap<Long, ArrayList<Integer>> holderTypes = new HashMap<Long, ArrayList<Integer>>();
		Cursor cursor = null;
		try {
			try {
				cursor = ContactsMonitor.query(KGCommonApplication.getContext()
						.getContentResolver(),
						FileHolderColumns.holderUriWithName,
						idHolderColumns, where.toString(), null, null);
				
				if (cursor != null) {
					// 找到该歌曲的holder
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						long fileId = cursor.getLong(cursor
								.getColumnIndexOrThrow("fileid"));
						// The list for an id is created on its first row and then reused for that
						// id's later rows.
						ArrayList<Integer> list = holderTypes.get(fileId);
						if(list == null){
							list = new ArrayList<Integer>();
							holderTypes.put(fileId, list);
						}
						int holderType = cursor.getInt(cursor
								.getColumnIndexOrThrow("holdertype"));
						list.add(holderType);
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holderTypes;
	}
	
	/**
	 * 通过歌曲的mixid或hash值和holder类型查询本地音乐
	 * 
	 * @param mixId
	 * @param hash
	 * @param holdertype
	 * @return
	 */
	public static List<KGFile> queryByMixIdAndHolder(long mixId,
			String hash, int holdertype) {
		// The holder type and class 21 are bound as arguments, and the mix-id-or-hash condition
		// from KGSystemUtil.checkMixIdHash is appended as text.
		String where2 = " and "
				+ KGSystemUtil.checkMixIdHash("file.mix_id", mixId, "file.musichash", hash);
		String sql = "SELECT * FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid WHERE file_holder.holdertype = ? AND file.classid != ?"
				+ where2;
		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext()
					.getContentResolver(), FileHolderColumns.holderUriAlt, null,
					sql, new String[] { holdertype + "", "21" },
					null);
		} catch (Exception e) {
			// nothing
		}
		return cursorToFiles(cursor);
	}
    
    
    /**
     * Picks one file out of the matches, which findByUserKey and findByHashAndQuality pass in
     * fileid order. Its result is returned as is, null included.
     */
    public static interface FileSelector
    {
        public KGFile select(Collection<KGFile> files);
    }
    
    /**
     * Exceptions from close are logged rather than thrown, so it can run in finally blocks.
     */
    public static void closeQuietly(Cursor cursor) {
		if (cursor == null)
			return ;
		try {
			cursor.close();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
    
    /**
     * 以Download/开头的相对路径转换为外部存储上的全路径
     */
	private static String resolvePath(String filePath) {
		// The prefix test is case-sensitive. "Download/a.mp3" becomes the external storage
		// directory plus "/Download/a.mp3", while absolute paths and null pass through unchanged.
		if (filePath != null && filePath.startsWith("Download/")) {
			return Environment.getExternalStorageDirectory().toString() + "/" + filePath;
		}
		return filePath;
	}
}
