package com.zaltatro.common.share.provider;

/**
 * The download statistics the file manager hands out (FileManager.getDownloadStats). Nothing
 * reads a figure from it yet, so it holds none.
 */
public class ShareProvider {
}
