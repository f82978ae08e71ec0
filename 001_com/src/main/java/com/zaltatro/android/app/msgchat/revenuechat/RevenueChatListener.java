package com.zaltatro.android.app.msgchat.revenuechat;

/**
 * What a chat screen tells its message list: the chat it shows, whether messages are being
 * selected and may be deleted, which menu a long-pressed message opens, and the other side's
 * avatar.
 */
public interface RevenueChatListener {

    /** The id of the chat that the list shows. */
    long getChatInfo();

    /** The parameters of the "complete your info" message rows. */
    String getPerfectInfoParams();

    boolean isSelecting();

    int getSelectedCount();

    /** The menu for the messages already selected. */
    void showSelectedMenu();

    /** The full menu of a received message. */
    void showMenu();

    /** The reduced menu of a sent message. */
    void showLimitedMenu();

    boolean canDeleteMessage();

    /** The local file of the other side's avatar; null or empty when there is none. */
    String getAvatarFilePath();

    String getOriginalAvatarUrl();

    String getThumbAvatarUrl();
}
