/*
 * Maps a download id to its percent progress, and only ids added with register() can later take a
 * value from setProgress(). register() never resets an id that is already present. getProgress()
 * gives 0 for an unknown id.
 */
package com.zaltatro.android.skin.download;

import java.util.Hashtable;

public class ProgressStore {

    private Hashtable<String, Integer> progress;

    public ProgressStore() {
        this.progress = new Hashtable<String, Integer>();
    }

    public void register(String id) {
        if (!this.progress.containsKey(id)) {
            this.progress.put(id, new Integer(0));
        }
    }

    public synchronized void remove(String id) {
        this.progress.remove(id);
    }

    public synchronized boolean contains(String id) {
        return this.progress.containsKey(id);
    }

    /**
     * An update for an id that was removed, for example by a cancel, is dropped instead of adding
     * the id back.
     */
    public synchronized void setProgress(String id, int progress) {
        if (this.progress == null)
            return;
        if (contains(id)) {
            this.progress.put(id, new Integer(progress));
        }
    }

    public int getProgress(String id) {
        if (this.progress == null)
            return 0;
        if ((contains(id)) && (this.progress.get(id) != null)) {
            try {
                return this.progress.get(id).intValue();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }


    public void clear() {
        if (this.progress != null)
            this.progress.clear();
    }

}
