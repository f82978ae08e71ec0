package com.zaltatro.framework.avatar.protocol;

import android.text.TextUtils;

import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.avatar.util.AvatarPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The singer picture that the avatar service answers for a song at one requested size: its url
 * and the size it comes in (as text, the way it goes into the cached file's path). Both stay null
 * when the service answered nothing.
 */
public class AvatarInfo {

    private String url;
    private String size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Starts the download of the picture into the singer-avatar cache (the file
     * AvatarPathUtils.getSingerAvatarPath gives for the url), in the background; nothing happens
     * without a url or when the file is already there.
     */
    public void start() {
        final String imageUrl = url;
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final File file = new File(AvatarPathUtils.getSingerAvatarPath(imageUrl));
        if (file.exists()) {
            return;
        }
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                save(imageUrl, file);
            }
        });
    }

    /** Writes the answer of imageUrl to file (through a temporary file); failures leave no file. */
    static void save(String imageUrl, File file) {
        HttpURLConnection connection = null;
        File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (Exception e) {
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
