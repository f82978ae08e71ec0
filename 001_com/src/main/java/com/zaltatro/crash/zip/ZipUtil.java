/*
 * Packs files and directories into zip archives, and extracts archives to a directory from either
 * a File or a stream. addToZip walks directories and keeps relative paths, while copyToZip writes
 * every file under its bare name. The public methods open and close their own ZipOutputStream or
 * ZipFile. Callers of addToZip and copyToZip pass in an open stream and keep ownership of it.
 * Depending on the method, failures are printed, thrown or reported through ZipCallback.
 */
package com.zaltatro.crash.zip;

import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.FileHelper2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** 压缩文件或者文件夹 */
    public void compressToZip(String sourcePath, String zipFilePath) {
        File sourceFile = new FileHelper2(sourcePath);
        // The boolean from zipFile is dropped, so a caller only sees a failure as a printed stack
        // trace.
        this.zipFile(zipFilePath, sourceFile);
    }

    /**
     * Returns true once the whole tree is written; a failed close is caught and printed inside
     * finally, so it does not change that result.
     */
    private boolean zipFile(String zipFileName, File inputFile) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFileName));
            // Starting with an empty name puts a source directory's contents at the archive root
            // rather than under the directory's own name.
            addToZip(out, inputFile, "");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /** inputFile 压缩成 zip */
    public void addToZip(ZipOutputStream out, File inputFile, String fileName) throws Exception {
        // Example: a directory holding a.txt and sub/b.txt, called with "", yields the entries
        // "/", "a.txt", "sub/" and "sub/b.txt", because an empty prefix stays empty while a
        // non-empty one gains a slash.
        if (inputFile.isDirectory()) {
            File[] files = inputFile.listFiles();
            out.putNextEntry(new ZipEntry(fileName + "/"));
            fileName = fileName.length() == 0 ? "" : fileName + "/";
            for (int i = 0; i < files.length; i++) {
                addToZip(out, files[i], fileName + files[i].getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(fileName));
        FileInputStream in = null;
        try {
            in = new FileInputStream(inputFile);
            // 2 << 15 is 65536, a 64 KiB copy buffer.
            byte[] buffer = new byte[2 << 15];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Only the input is closed here; the zip stream stays open for later entries and
            // belongs to the caller.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * @param zipFile 压缩文件路径
     * @param descDir 解压路径
     * @throws ZipException
     * @throws IOException
     */
    public void unzip(File zipFile, String descDir) throws ZipException, IOException {
        File pathFile = new FileHelper2(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                // Directory entries are skipped too; their folders are made later from each file's
                // parent path.
                if (zipEntryName.contains("../")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                InputStream in = null;
                OutputStream out = null;
                // Each entry's streams are closed in this finally, but an exception still ends the
                // loop and propagates, leaving the files already written in place.
                try {
                    in = zip.getInputStream(entry);
                    String outPath = (descDir + "/" + zipEntryName);
                    File descFile = new FileHelper2(outPath);
                    if (!descFile.exists()) {
                        File parentFile = descFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        descFile.createNewFile();
                    }
                    out = new FileOutputStream(descFile);

                    byte[] buf1 = new byte[2048];
                    int len;
                    while ((len = in.read(buf1)) > 0) {
                        out.write(buf1, 0, len);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } finally {
            if (zip != null) {
                try {
                    // Close errors are ignored so they cannot replace an exception already thrown
                    // from the loop.
                    zip.close();
                } catch (Exception e) {
                }
            }
        }

    }


    /**
     * Extracts a zip read from a stream (e.g. a bundled asset) into descDir, skipping entries whose
     * name contains "../" and directory entries, as unzip(File, String) does. Failures are not
     * thrown: the callback, if any, gets onFailure with the files written so far, else the failure
     * is printed. The callback gets onSuccess with the extracted files and descDir. The stream is
     * closed in every case; a null stream counts as a failure.
     */
    public void unzip(InputStream in, String descDir, ZipCallback callback) {
        List<File> extracted = new ArrayList<File>();
        ZipInputStream zin = null;
        try {
            if (in == null) {
                throw new IOException("no zip stream");
            }
            zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buf = new byte[2048];
            // read returns -1 at the end of the current entry, so the inner loop copies one file,
            // and getNextEntry then moves on over the same stream.
            while ((entry = zin.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (zipEntryName.contains("../") || entry.isDirectory()) {
                    continue;
                }
                File descFile = new FileHelper2(descDir + "/" + zipEntryName);
                File parentFile = descFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                OutputStream out = new FileOutputStream(descFile);
                try {
                    int len;
                    while ((len = zin.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
                // A file is listed only after its copy completes, so on failure the list holds the
                // fully written files and leaves out the one in progress.
                extracted.add(descFile);
            }
            if (callback != null) {
                callback.onSuccess(extracted, descDir);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(extracted, descDir, e);
            } else {
                e.printStackTrace();
            }
        } finally {
            // Closing the ZipInputStream also closes the wrapped stream; if no wrapper was made,
            // the raw stream is closed directly.
            CursorUtils.closeQuietly(zin != null ? zin : in);
        }
    }

    /**
     * 文件压缩
     */
    public void zipFiles(List<File> files, String zipfilename) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipfilename));
            // copyToZip catches and prints its own errors, so this catch only sees failures to
            // create the archive or to walk the list.
            for (File inputFile : files) {
                copyToZip(inputFile, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every regular file under srcFile goes in under its own name, with no directory entries or
     * parent paths. So two files named a.txt make putNextEntry throw a ZipException for the
     * duplicate; it is printed, and the second file is skipped. A missing source is ignored.
     */
    public static void copyToZip(File srcFile, ZipOutputStream out) {
        if (!srcFile.exists())
            return;
        if (srcFile.isFile()) {
            try {
                BufferedInputStream bins = null;
                FileInputStream ins = null;
                try {
                    ins = new FileInputStream(srcFile);
                    bins = new BufferedInputStream(ins, 512);
                    ZipEntry entry = new ZipEntry(srcFile.getName());
                    out.putNextEntry(entry);
                    byte[] data = new byte[512];
                    int count = -1;
                    while ((count = bins.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    if (bins != null) {
                        bins.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                File[] dirs = srcFile.listFiles();
                for (int i = 0; i < dirs.length; i++) {
                    copyToZip(dirs[i], out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * unzip(InputStream, String, ZipCallback) also reports here; it passes the extracted files and
     * the extraction directory in place of the inputs and the zip path.
     */
    public interface ZipCallback {

        void onSuccess(List<File> prepareFiles, String zipFilePath);

        void onFailure(List<File> prepareFiles, String zipFilePath, Exception exception);
    }

    /**
     * 文件压缩
     */
    public static void zipFilesWithCallback(List<File> files, String zipfilename, ZipCallback callback) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipfilename));
            for (File inputFile : files) {
                copyToZip(inputFile, out);
            }
            // The stream is closed before onSuccess, so the zip's central directory is written
            // when the callback executes.
            out.close();
            // Reached even if some files were skipped, since copyToZip only prints its errors.
            if (callback != null) {
                callback.onSuccess(files, zipfilename);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(files, zipfilename, e);
            }
        } finally {
            // Covers paths where an exception skipped out.close(); closing an already closed
            // ZipOutputStream does nothing.
            CursorUtils.closeQuietly(out);
        }
    }
}
