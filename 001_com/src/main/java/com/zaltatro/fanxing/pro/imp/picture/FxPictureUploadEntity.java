package com.zaltatro.fanxing.pro.imp.picture;

import java.io.Serializable;

/**
 * The answer to a picture upload: the stored file's name and the byte count the server holds.
 */
public class FxPictureUploadEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String filename;
    public long offset;
}
