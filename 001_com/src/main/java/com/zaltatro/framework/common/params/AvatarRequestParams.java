package com.zaltatro.framework.common.params;

/**
 * The song whose avatars AvatarPrefetchTask fetches ahead of its play: its key (empty: nothing to
 * fetch), the avatar and singer ids, its hash and the file name sent with the hash.
 */
public class AvatarRequestParams {

    private final String key;
    private final int avatarId;
    private final int authorId;
    private final String hash;
    private final String fileHash;

    public AvatarRequestParams(String key, int avatarId, int authorId, String hash, String fileHash) {
        this.key = key;
        this.avatarId = avatarId;
        this.authorId = authorId;
        this.hash = hash;
        this.fileHash = fileHash;
    }

    public String getKey() {
        return key;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getHash() {
        return hash;
    }

    public String getFileHash() {
        return fileHash;
    }
}
