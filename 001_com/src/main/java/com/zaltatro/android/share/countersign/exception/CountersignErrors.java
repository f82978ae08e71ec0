package com.zaltatro.android.share.countersign.exception;

/**
 * The failures of sharing a list by its countersign text.
 */
public class CountersignErrors {

    /** The share service gave no countersign text for the list, or the list may not be shared. */
    public class EmptyResult extends Exception {
        public EmptyResult(String message) {
            super(message);
        }
    }
}
