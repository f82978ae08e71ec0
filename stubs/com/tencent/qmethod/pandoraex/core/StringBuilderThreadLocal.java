// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): one reusable StringBuilder a thread.
package com.tencent.qmethod.pandoraex.core;

public class StringBuilderThreadLocal extends ThreadLocal<StringBuilder> {
    private final int capacity;

    public StringBuilderThreadLocal(int capacity) {
        this.capacity = capacity;
    }

    @Override
    protected StringBuilder initialValue() {
        return new StringBuilder(capacity);
    }
}
