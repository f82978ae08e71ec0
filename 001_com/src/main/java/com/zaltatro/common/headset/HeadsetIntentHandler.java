package com.zaltatro.common.headset;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns a media-button key press into a playback command intent ("command" extra: togglepause,
 * stop, next or previous; "keycode" extra: the key) and hands it to the hook of that key. The
 * subclass decides which player receives it.
 */
public abstract class HeadsetIntentHandler {

    private final Context context;

    public HeadsetIntentHandler(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /** Play, play/pause and the headset hook: "togglepause". */
    protected abstract void onPlay(Intent intent);

    protected abstract void onStop(Intent intent);

    /** The pause key: also "togglepause". */
    protected abstract void onPause(Intent intent);

    protected abstract void onNext(Intent intent);

    protected abstract void onPrevious(Intent intent);

    /**
     * Acts on the first key-down of a press; its repeats and key-up are taken without acting.
     * Returns false for keys that are no playback command.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            default:
                return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return true;
        }
        Intent intent = new Intent();
        intent.putExtra("command", command);
        intent.putExtra("keycode", event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                onPause(intent);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                onStop(intent);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                onNext(intent);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                onPrevious(intent);
                break;
            default:
                onPlay(intent);
                break;
        }
        return true;
    }
}
