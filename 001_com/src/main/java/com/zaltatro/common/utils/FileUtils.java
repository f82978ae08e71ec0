package com.zaltatro.common.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zaltatro.common.constant.CommonConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The app's file helper. It extends the Fanxing FileUtils (exists, deleteRecursively) with the
 * reads, writes, deletes and path checks that the app calls.
 * <p>
 * An int "mode" argument: for createFile/prepareFile/ensureFile, 1 replaces an existing file with an
 * empty one and any other value keeps it; for the delete and clear calls it is the caller's reason
 * code and does not change what is removed.
 */
public class FileUtils extends com.zaltatro.fanxing.util2.FileUtils {

	/** Bytes that an encrypted audio file holds before its audio data. */
	public static final int HEADER_SIZE = 16;

	/** The extension of the app's encrypted audio files. */
	private static final String ENCRYPTED_SUFFIX = ".vpr";

	/** Marks a song hash stored at the end of a file: marker plus 32 hex digits. */
	private static final String HASH_MARKER = "#vhash:";
	private static final int HASH_LENGTH = 32;

	private static final String[] AUDIO_SUFFIXES = {".mp3", ".m4a", ".flac", ".ape", ".wav", ".aac", ".ogg", ".wma", ".dsf", ".dff", ".amr"};

	// ---------------------------------------------------------------- existence and kind

	public static boolean isFileExist(String path) {
		return exists(path);
	}

	public static boolean isFileExists(String path) {
		return exists(path);
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	public static boolean isExist(String path) {
		return exists(path);
	}

	public static boolean isFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	public static boolean isRegularFile(String path) {
		return isFile(path);
	}

	public static boolean isDirectory(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isDirectory();
	}

	public static boolean isReadableFile(String path) {
		return isFile(path) && new File(path).canRead();
	}

	/** A file that exists and is not empty. */
	public static boolean isValidFile(String path) {
		return isFile(path) && new File(path).length() > 0;
	}

	public static boolean isInvalidFile(String path) {
		return !isValidFile(path);
	}

	public static boolean isFileAvailable(String path) {
		return isValidFile(path);
	}

	public static boolean isFileReady(String path) {
		return isValidFile(path);
	}

	public static boolean isValidPath(String path) {
		return !TextUtils.isEmpty(path) && path.trim().length() > 0 && !"null".equals(path);
	}

	public static boolean isHiddenFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).getName().startsWith(".");
	}

	public static boolean isAudioFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		for (String suffix : AUDIO_SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFlacFile(String path) {
		return path != null && path.toLowerCase(Locale.US).endsWith(".flac");
	}

	// ---------------------------------------------------------------- where a path lies

	private static boolean isUnder(String path, String dir) {
		return path != null && dir != null && path.startsWith(dir);
	}

	/** A path on the device's storage rather than a URL. */
	public static boolean isLocalFile(String path) {
		return !TextUtils.isEmpty(path) && path.startsWith("/");
	}

	public static boolean isLocalFilePath(String path) {
		return isLocalFile(path);
	}

	public static boolean isLocalStorage(String path) {
		return isLocalFile(path);
	}

	public static boolean isOnSdCard(String path) {
		return isUnder(path, CommonConstants.SDCARD_PATH);
	}

	public static boolean isOnSdcard(String path) {
		return isOnSdCard(path);
	}

	/** Paths inside the app's own folder. */
	public static boolean isManagedPath(String path) {
		return isUnder(path, CommonConstants.ROOT_PATH);
	}

	public static boolean isSpecialPath(String path) {
		return isManagedPath(path);
	}

	public static boolean isInCacheDir(String path) {
		return isUnder(path, CommonConstants.CACHE_DIR) || isUnder(path, CommonConstants.MUSIC_CACHE_DIR)
				|| isUnder(path, CommonConstants.LISTEN_CACHE_DIR);
	}

	public static boolean isCacheFile(String path) {
		return path != null && (path.endsWith(CommonConstants.CACHE_SUFFIX) || isInCacheDir(path));
	}

	public static boolean isCacheFilePath(String path) {
		return isCacheFile(path);
	}

	/** A download in progress: "name.tmp" or the app's download temp suffix or folder. */
	public static boolean isTempFile(String path) {
		return path != null && (path.endsWith(".tmp") || path.endsWith(CommonConstants.DOWNLOAD_TEMP_SUFFIX)
				|| isUnder(path, CommonConstants.DOWNLOAD_TEMP_DIR));
	}

	public static boolean isTempCachePath(String path) {
		return isTempFile(path);
	}

	/** Files in the public download folder, which the user sees. */
	public static boolean isInPublicDir(String path) {
		return isUnder(path, CommonConstants.DOWNLOAD_DIR) || isUnder(path, CommonConstants.DEFAULT_DOWNLOAD_DIR);
	}

	/** A file that the app wrote and may overwrite: one in its own folder and not a user download. */
	public static boolean isReplaceableFile(String path) {
		return isManagedPath(path) && !isInPublicDir(path);
	}

	/** The name needs changing when the target differs from the current path. */
	public static boolean isRenameNeeded(String path, String newPath) {
		return !TextUtils.isEmpty(newPath) && !newPath.equals(path);
	}

	/** A path given as a file:// URI or plain path, as a path. */
	public static String toLocalPath(String path) {
		if (path == null) {
			return "";
		}
		return path.startsWith("file://") ? path.substring("file://".length()) : path;
	}

	// ---------------------------------------------------------------- encrypted audio

	public static boolean isEncrypted(String path) {
		return path != null && path.toLowerCase(Locale.US).endsWith(ENCRYPTED_SUFFIX);
	}

	public static boolean isEncryptedPath(String path) {
		return isEncrypted(path);
	}

	public static boolean needDecrypt(String path) {
		return isEncrypted(path) && exists(path);
	}

	/** The encrypted file's path, or null when the path is not an encrypted file. */
	public static String getEncryptedPath(String path) {
		return isEncrypted(path) ? path : null;
	}

	// ---------------------------------------------------------------- the embedded song hash

	public static boolean isHashEmbedded(String path) {
		return getEmbeddedHash(path) != null;
	}

	/** The song hash stored at the end of the file by updateFileHash, or null. */
	public static String getEmbeddedHash(String path) {
		if (!isFile(path)) {
			return null;
		}
		int tail = HASH_MARKER.length() + HASH_LENGTH;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			if (file.length() < tail) {
				return null;
			}
			byte[] buffer = new byte[tail];
			file.seek(file.length() - tail);
			file.readFully(buffer);
			String text = new String(buffer, StandardCharsets.US_ASCII);
			return text.startsWith(HASH_MARKER) ? text.substring(HASH_MARKER.length()) : null;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(file);
		}
	}

	/** Stores the hash at the end of the file, replacing one stored before. */
	public static boolean updateFileHash(String path, String hash) {
		if (!isFile(path) || hash == null || hash.length() != HASH_LENGTH) {
			return false;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "rw");
			long end = file.length();
			if (getEmbeddedHash(path) != null) {
				end -= HASH_MARKER.length() + HASH_LENGTH;
			}
			file.setLength(end);
			file.seek(end);
			file.write((HASH_MARKER + hash).getBytes(StandardCharsets.US_ASCII));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(file);
		}
	}

	// ---------------------------------------------------------------- names

	public static String getFileName(String path) {
		return StringUtils.getFileName(path);
	}

	public static String getBaseName(String path) {
		return StringUtils.getBaseName(path);
	}

	/** The singer of a "Singer - Song.ext" file name, or "" when the name has no " - ". */
	public static String getArtistFromFileName(String fileName) {
		String name = StringUtils.getBaseName(fileName);
		int dash = name.indexOf(" - ");
		return dash > 0 ? name.substring(0, dash).trim() : "";
	}

	public static String getNameWithoutSuffix(String path) {
		return StringUtils.getBaseName(path);
	}

	/** The extension without its dot ("mp3"). */
	public static String getExtension(String path) {
		return StringUtils.getFileExtension(path);
	}

	public static String getSuffix(String path) {
		return StringUtils.getFileExtension(path);
	}

	public static String getFileType(String path) {
		return StringUtils.getFileExtension(path).toLowerCase(Locale.US);
	}

	public static String getParentPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	public static String getMimeType(String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(path));
		return type == null ? "*/*" : type;
	}

	/** A folder name for a URL: its digest. */
	public static String toDirName(String url) {
		return Md5Helper.md5(url);
	}

	/** dir/name when the folder exists or can be made, else the default path. */
	public static String resolveFilePath(String dir, String name, String defaultPath) {
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
			return defaultPath;
		}
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return defaultPath;
		}
		return new File(folder, name).getAbsolutePath();
	}

	// ---------------------------------------------------------------- sizes and stamps

	public static long getFileSize(String path) {
		return TextUtils.isEmpty(path) ? 0 : new File(path).length();
	}

	public static long getFileSize(File file) {
		return file == null ? 0 : file.length();
	}

	public static long getFileLength(String path) {
		return getFileSize(path);
	}

	public static long getSize(String path) {
		return getFileSize(path);
	}

	public static long getLastModified(String path) {
		return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
	}

	/** "exists/dir/size/canRead/canWrite" for a log line. */
	public static String getFileInfo(String path) {
		if (TextUtils.isEmpty(path)) {
			return "empty path";
		}
		File file = new File(path);
		return "exists:" + file.exists() + ",dir:" + file.isDirectory() + ",size:" + file.length()
				+ ",read:" + file.canRead() + ",write:" + file.canWrite();
	}

	public static String getFileMd5(String path) {
		return TextUtils.isEmpty(path) ? "" : Md5Helper.md5(new File(path));
	}

	// ---------------------------------------------------------------- files and folders

	public static File getFile(String path) {
		return TextUtils.isEmpty(path) ? null : new File(path);
	}

	/** The file when it exists, else null. */
	public static File getExistingFile(String path) {
		return exists(path) ? new File(path) : null;
	}

	public static File[] listFiles(String dir) {
		return TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
	}

	public static File[] listFilesWithFilter(String dir, FileFilter filter) {
		return TextUtils.isEmpty(dir) ? null : new File(dir).listFiles(filter);
	}

	public static File[] listFilesByFilter(String dir, FilenameFilter filter) {
		return TextUtils.isEmpty(dir) ? null : new File(dir).listFiles(filter);
	}

	public static boolean mkdirs(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean createDir(String dir) {
		return mkdirs(dir);
	}

	public static boolean createDirs(String dir) {
		return mkdirs(dir);
	}

	public static boolean makeDir(String dir) {
		return mkdirs(dir);
	}

	public static boolean makeDirs(String dir) {
		return mkdirs(dir);
	}

	public static boolean ensureDirectory(String dir) {
		return mkdirs(dir);
	}

	public static boolean createDirectory(String dir) {
		return mkdirs(dir);
	}

	public static boolean createDirectory(String dir, int mode) {
		return mkdirs(dir);
	}

	/** Creates the file and its folders; mode 1 replaces an existing file with an empty one. */
	public static boolean createFile(String path, int mode) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			File file = new File(path);
			if (file.exists()) {
				if (mode != 1) {
					return true;
				}
				file.delete();
			} else if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** The file, created with its folders when missing; null when it cannot be made. */
	public static File createFile(String path) {
		return createFile(path, 0) ? new File(path) : null;
	}

	public static boolean prepareFile(String path, int mode) {
		return createFile(path, mode);
	}

	public static boolean prepareFile(String path) {
		return createFile(path, 1);
	}

	public static boolean ensureFile(String path, int mode) {
		return createFile(path, mode);
	}

	/** Whether the file, or the folder it would go in, may be written. */
	public static boolean canWrite(String path, int mode) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			return file.canWrite();
		}
		File parent = file.getParentFile();
		return parent != null && (parent.exists() ? parent.canWrite() : parent.mkdirs());
	}

	/** Sets read/write/execute for everyone on mode bit 4, 2 and 1 (12 = read and write). */
	public static boolean setAccess(File file, int mode) {
		if (file == null || !file.exists()) {
			return false;
		}
		boolean ok = file.setReadable((mode & 4) != 0 || (mode & 8) != 0, false);
		ok &= file.setWritable((mode & 2) != 0 || (mode & 8) != 0, false);
		if ((mode & 1) != 0) {
			ok &= file.setExecutable(true, false);
		}
		return ok;
	}

	// ---------------------------------------------------------------- deleting

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(File file) {
		return file != null && deleteRecursively(file.getAbsolutePath()) && !file.exists();
	}

	public static boolean deleteFile(File file, int mode) {
		return deleteFile(file);
	}

	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && deleteFile(new File(path));
	}

	public static boolean deleteFile(String path, int mode) {
		return deleteFile(path);
	}

	public static boolean deleteFileWithMode(File file, int mode) {
		return deleteFile(file);
	}

	public static boolean removeFile(File file, int mode) {
		return deleteFile(file);
	}

	public static boolean delete(File file) {
		return deleteFile(file);
	}

	public static boolean delete(String path) {
		return deleteFile(path);
	}

	public static boolean deleteFileByPath(String path) {
		return deleteFile(path);
	}

	public static boolean deletePath(String path) {
		return deleteFile(path);
	}

	public static boolean deleteDir(String path) {
		return deleteFile(path);
	}

	public static boolean deleteDirectory(String path) {
		return deleteFile(path);
	}

	/** Deletes what the folder holds and keeps the folder. */
	public static boolean clearDir(String dir) {
		return !TextUtils.isEmpty(dir) && clearFile(new File(dir), 0);
	}

	public static boolean clearFile(File dir, int mode) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		boolean ok = true;
		if (files != null) {
			for (File child : files) {
				ok &= deleteFile(child);
			}
		}
		return ok;
	}

	public static boolean clearPath(File dir, int mode) {
		return clearFile(dir, mode);
	}

	public static boolean trimFile(File dir, int mode) {
		return clearFile(dir, mode);
	}

	/** Deletes the files in dir that the filter accepts, except the one at keepPath. */
	public static void deleteFiles(String dir, String keepPath, FilenameFilter filter) {
		File[] files = listFilesByFilter(dir, filter);
		if (files == null) {
			return;
		}
		String keep = TextUtils.isEmpty(keepPath) ? null : new File(keepPath).getAbsolutePath();
		for (File file : files) {
			if (!file.getAbsolutePath().equals(keep)) {
				deleteFile(file);
			}
		}
	}

	// ---------------------------------------------------------------- copy, move, rename

	public static boolean copyFile(String from, String to) {
		if (!isFile(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(from);
			return writeToFile(to, in);
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/** Renames the file, creating the target's folder; false when the source is missing. */
	public static boolean rename(String from, String to) {
		if (!exists(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		return new File(from).renameTo(target);
	}

	public static boolean renameFile(String from, String to) {
		return rename(from, to);
	}

	/** Renames, or copies and deletes when the target is on another volume. */
	public static boolean moveFile(String from, String to) {
		if (rename(from, to)) {
			return true;
		}
		return copyFile(from, to) && deleteFile(from);
	}

	// ---------------------------------------------------------------- reading

	/** A stream on the file, or null when it cannot be opened. */
	public static InputStream openInputStream(String path) {
		if (!isFile(path)) {
			return null;
		}
		try {
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** All the stream's bytes; the stream is left open. */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The whole file, or null when it cannot be read. */
	public static byte[] readBytes(String path) {
		if (!isFile(path)) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return readBytes(in);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static byte[] readFile(String path) {
		return readBytes(path);
	}

	/** Up to length bytes from offset; null when the file cannot be read. */
	public static byte[] readRange(String path, int offset, int length) {
		if (!isFile(path) || offset < 0 || length < 0) {
			return null;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			int count = (int) Math.max(0, Math.min(length, file.length() - offset));
			byte[] data = new byte[count];
			file.seek(offset);
			file.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(file);
		}
	}

	/** Up to length bytes from offset: the arguments come as (path, length, offset). */
	public static byte[] readFileRange(String path, int length, int offset) {
		return readRange(path, offset, length);
	}

	/** Up to length bytes from offset. */
	public static byte[] readBytes(String path, int offset, int length) {
		return readRange(path, offset, length);
	}

	/** The bytes from offset to the end. */
	public static byte[] readFrom(String path, int offset) {
		return readRange(path, offset, Integer.MAX_VALUE);
	}

	public static byte[] readBytesFrom(String path, int offset) {
		return readFrom(path, offset);
	}

	public static String readString(String path, String charset) {
		byte[] data = readBytes(path);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, charset == null ? "UTF-8" : charset);
		} catch (IOException e) {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	public static String readString(String path) {
		return readString(path, "UTF-8");
	}

	public static String readFile(String path, String charset) {
		return readString(path, charset);
	}

	public static String readText(String path, String charset) {
		return readString(path, charset);
	}

	public static String readText(String path) {
		return readString(path, "UTF-8");
	}

	public static String readFileText(String path) throws UnsupportedEncodingException {
		byte[] data = readBytes(path);
		return data == null ? null : new String(data, "UTF-8");
	}

	public static String readTextFile(String path) throws UnsupportedEncodingException {
		return readFileText(path);
	}

	// ---------------------------------------------------------------- writing

	private static boolean write(String path, byte[] data, boolean append) {
		if (TextUtils.isEmpty(path) || data == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public static boolean writeBytes(String path, byte[] data) {
		return write(path, data, false);
	}

	public static boolean writeFile(String path, byte[] data) {
		return write(path, data, false);
	}

	public static boolean appendBytes(String path, byte[] data) {
		return write(path, data, true);
	}

	/** Writes text as UTF-8: the arguments come as (path, text). */
	public static boolean writeText(String path, String text) {
		return text != null && write(path, text.getBytes(StandardCharsets.UTF_8), false);
	}

	public static boolean writeTextFile(String path, String text) {
		return writeText(path, text);
	}

	/** Writes text as UTF-8: the arguments come as (text, path). */
	public static boolean writeString(String text, String path) {
		return writeText(path, text);
	}

	public static boolean writeFile(String text, String path) {
		return writeText(path, text);
	}

	public static boolean writeToFile(String text, String path) {
		return writeText(path, text);
	}

	/** Copies the stream into the file; the stream is left open. */
	public static boolean writeToFile(String path, InputStream in) {
		if (TextUtils.isEmpty(path) || in == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public static boolean writeStream(InputStream in, String path) {
		return writeToFile(path, in);
	}

	/** Cuts the file to length bytes. */
	public static boolean truncate(String path, int length) {
		if (!isFile(path)) {
			return false;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "rw");
			file.setLength(Math.max(0, length));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(file);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public static boolean checkFile(String path, int mode) {
		return createFile(path, mode);
	}

	public static boolean ensureDir(String dir) {
		return mkdirs(dir);
	}

	public static boolean createParentDirs(File file) {
		File parent = file == null ? null : file.getParentFile();
		return parent != null && (parent.isDirectory() || parent.mkdirs());
	}

	/** A missing file counts as empty. */
	public static boolean isEmptyFile(File file) {
		return file == null || !file.exists() || file.length() == 0;
	}

	public static boolean isNonEncryptedFile(String path) {
		return exists(path) && !isEncrypted(path);
	}

	public static byte[] readFileBytes(String path) {
		return readBytes(path);
	}

	/** Stores a small int (a flag or a version) as the file's text. */
	public static boolean writeFlag(String path, int value) {
		return writeText(path, String.valueOf(value));
	}

	public static boolean writeVersion(String path, int value) {
		return writeText(path, String.valueOf(value));
	}

	/** Deletes what the folder holds and keeps the folder. */
	public static boolean deleteFiles(String dir) {
		return clearDir(dir);
	}

	/** Deletes what the folder holds except the file at keepPath. */
	public static void deleteFilesExcept(String dir, String keepPath) {
		deleteFiles(dir, keepPath, null);
	}
}
