package com.zaltatro.framework.avatar.util;

/**
 * The address of a singer portrait from its file name, as the avatar preview lists them: the same
 * address the avatar answers' portraits get (AvatarUrlUtils.buildPortraitUrl).
 */
public class AvatarNameBuilder {

    public static String buildFileName(String folder, String name, boolean hashMode) {
        return AvatarUrlUtils.buildPortraitUrl(folder, name, hashMode);
    }
}
