package com.zaltatro.android.app.msgchat;

import com.zaltatro.android.kuqun.kuqunchat.entities.KuqunChatEntity;

import java.util.ArrayList;

/**
 * The chat page's side of the group (kuqun) chat controller: the page actions and list events that
 * the controller hands to the chat page it runs in (ChatBaseFragment implements them).
 */
public class ChatPageCallbacks {

    public interface Callback {

        /** Opens the gallery to pick pictures to send. */
        void openGallery();

        /** Opens the preview of the pictures to send. */
        void openPicturePreview();

        /** Opens the user's KTV opus list to share one. */
        void shareKtvClick();

        void onEditModeChanged(boolean editing);

        /** The messages of a group came in from the store or the server. */
        void onMessagesLoaded(String tag, ArrayList<KuqunChatEntity> messages);

        void onRefresh();

        void onScreenStateChanged(int state);

        void onFragmentPause2();

        /** Whether the page may be closed now. */
        boolean isFinishable();
    }
}
