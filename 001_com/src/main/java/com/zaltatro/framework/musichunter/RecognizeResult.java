package com.zaltatro.framework.musichunter;

/**
 * The outcome of one recognition request: whether the server answered, its parsed response, and
 * whether it came from the file-compare (FC) or quick (QC) recognizer.
 */
public class RecognizeResult {
    /** Stands for a request that was not sent (no file, or a stale slice): no answer, not valid. */
    public static final RecognizeResult FAKE_INSTANCE = new RecognizeResult(false, null, false);

    private final boolean success;
    private final NetSongResponse response;
    private final boolean fromFC;
    private boolean quickRecognized;

    public RecognizeResult(boolean success, NetSongResponse response, boolean fromFC) {
        this.success = success;
        this.response = response;
        this.fromFC = fromFC;
    }

    /** Whether the server answered the request. */
    public boolean isSuccess() {
        return success;
    }

    /** Whether the answer names at least one song. */
    public boolean isValid() {
        return success && response != null && response.getSongs() != null && !response.getSongs().isEmpty();
    }

    public NetSongResponse getResponse() {
        return response;
    }

    public boolean isFromFC() {
        return fromFC;
    }

    public void setQuickRecognized(boolean quickRecognized) {
        this.quickRecognized = quickRecognized;
    }
}
